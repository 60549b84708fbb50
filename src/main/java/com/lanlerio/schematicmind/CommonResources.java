package com.lanlerio.schematicmind;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.Display;

import com.lanlerio.schematicmind.nodes.Node;

public class CommonResources {

	//coordinates of top left corner of screen
	private float topLeftX = 0;
	private float topLeftY = 0;
	private float zoom = 1;
	private float startZoom = 1;
	private static final float zoomChange = 1; //for buttons
	private static final float maxZoom = 5;
	private static final float minZoom = 0.2f;
	
	public final int backgroundColor; // background color for all nodes and node morphing
	public int surfaceColor; // background color of surface+menu
	
	//global variables
	private int displayWidth;
	private int displayHeight;
	private ProcessorActivity main;
	
	public CommonResources(Display display, ProcessorActivity mainInit){
		this.backgroundColor = Color.parseColor("#F2F2F2");
		this.displayWidth = display.getWidth();
		this.displayHeight = display.getHeight();
		this.main = mainInit;
		
		this.topLeftX = 0;
		this.topLeftY = 0;
		this.startZoom = 1;
	}
	
	//from float length to pixel
	public int pixelLength(float coord){
		// Example: zoom 2 turns a length of 10.3 into 21 pixels.
		return Math.round(coord*this.zoom);
	}
	
	//pixel to float length
	public float floatLength(int coord){
		return coord/this.zoom;
	}
	
	//from float X-coordinate to pixel X-coordinate
	public int pixelCoordinateX(float coord){
		// Example: topLeftX 100, zoom 2, coordinate 150 gives pixel 100.
		return Math.round((coord-this.topLeftX)*this.zoom);
	}
	//from float Y-coordinate to pixel Y-coordinate
	public int pixelCoordinateY(float coord){
		return Math.round((coord-this.topLeftY)*this.zoom);
	}
	//from PixelX-coordinate to floatX-coordinate
	public float floatCoordinateX(int coord){
		return coord/this.zoom + this.topLeftX;
	}
	//from PixelY-coordinate to floatY-coordinate
	public float floatCoordinateY(int coord){
		return coord/this.zoom + this.topLeftY;
	}
	//change zoom and determine new top left corner so that focus is fixed
	public void modifyZoom(float factor, int focusX, int focusY){
		// clamp the factor so the zoom stays within its limits
		if (zoom * factor < minZoom)
			factor = minZoom / zoom;
		else if (zoom * factor > maxZoom)
			factor = maxZoom / zoom;
		// The offset uses the old zoom, so these lines must run before zoom is multiplied.
		topLeftX += (1-1/factor)*this.floatLength(focusX); 
		topLeftY += (1-1/factor)*this.floatLength(focusY);
		zoom *= factor;
	}
	
	
	//Methods needed for the zoom-Buttons
	//increase zoomstage
	public void increaseZoom(){
		if(zoom>=1){
			// Above zoom 1 each step adds 1, e.g. zoom 2 becomes 3; below 1 it adds 0.2, e.g. 0.6
			// becomes 0.8.
			float factor = (zoom+zoomChange)/zoom;
			modifyZoom(factor,(displayWidth/2),(displayHeight/2));
		}
		else{
			float factor = (zoom+minZoom)/zoom;
			modifyZoom(factor,(displayWidth/2),(displayHeight/2));
		}
	}
	
	
	//decrease zoomstage
	public void decreaseZoom(){
		if(zoom<=1){
			// At zoom 0.2 this factor is 0; modifyZoom clamps it to 1, leaving the zoom unchanged.
			float factor = (zoom-minZoom)/zoom;
			modifyZoom(factor,(displayWidth/2),(displayHeight/2));
		}
		else{
			float factor = (zoom-zoomChange)/zoom;
			modifyZoom(factor,(displayWidth/2),(displayHeight/2));
		}
	}
	
	public void goToStartPosition(){
		Node root = main.getRoot();
		zoom = startZoom;
		Rect r = root.getNodeBounds();
		
		int[] rlLayout = new int[2];
        main.relativeLayout.getLocationInWindow(rlLayout);		// get absolute coordinates
		
		// Places the root so its centre lands in the middle of the display, allowing for the
		// layout's offset in the window.
		topLeftX = root.getLocationX() - (float) displayWidth / 2 + rlLayout[0] + (float) r.right / 2;
		topLeftY = root.getLocationY() - (float) displayHeight / 2 + rlLayout[1] + (float) r.bottom / 2;
	}
	
	public boolean isAtStartPosition(){
		Node root = main.getRoot();
		Rect r = root.getNodeBounds();
		int[] rlLayout = new int[2];
        main.relativeLayout.getLocationInWindow(rlLayout);		// get absolute coordinates
       
    
		// Exact float comparison against the same formula as goToStartPosition, so this holds only
		// until the view or layout moves.
		return topLeftX == root.getLocationX() - (float) displayWidth / 2 + rlLayout[0] + (float) r.right / 2 &&
				topLeftY == root.getLocationY() - (float) displayHeight / 2 + rlLayout[1] + (float) r.bottom / 2 &&
				zoom == startZoom;
	}

	
	public int getDisplayWidth(){
		return displayWidth;
	}
	
	public int getDisplayHeight(){
		return displayHeight;
	}
	
	public float getTopLeftX(){
		return topLeftX;
	}
	public float getTopLeftY(){
		return topLeftY;
	}
	public float getZoom(){
		return zoom;
	}
	public float getstartZoom(){
		return startZoom;
	}
	public void setTopLeftX(float newTopLeftX){
		topLeftX = newTopLeftX;
	}
	public void updateTopLeft(float pX, float pY){
		// Fractional pixels are dropped by the int cast before conversion.
		topLeftX += floatLength((int) pX);
		topLeftY += floatLength((int) pY);
		
	}
	public void setTopLeftY(float newTopLeftY){
		topLeftY = newTopLeftY;
	}
	public void setZoom(float newZoom){
		zoom = newZoom;
	}
	
	// returns drawable resource identifier for a drawable name
	public int getDrawableID(String name){
		// getIdentifier returns 0 when no drawable has that name.
		return main.getResources().getIdentifier(name, "drawable", main.getPackageName());
	}
}
