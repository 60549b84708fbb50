/*
 * Positions and sizes a node on a RelativeLayout from the node's location, converted to pixels,
 * and holds the paints, icon and focus flag that drawing subclasses use. The base bounds, measure,
 * connection point and hit test are empty, so subclasses supply the geometry; their getNodeBounds
 * also fills width and height. Both updateLayoutParams methods move the view and then relayout
 * every attached line view, so lines follow the node.
 */
package com.lanlerio.schematicmind.display.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanlerio.schematicmind.display.CommonResources;
import com.lanlerio.schematicmind.domain.Line;
import com.lanlerio.schematicmind.domain.Node;

public class NodeView extends View {
	//estos es el tamaño que debe de tener el borde del cuador
	protected static final int borderSize = 5;
	/**
	 * Unzoomed text size; at zoom 1.5 the subclass draws it at 45.
	 */
	protected static final int textSize = 30;
	/**
	 * Has a tall capital and a descender; subclasses stretch each line's measured top and bottom
	 * to this string's so lines are evenly spaced.
	 */
	protected static final String fullHeightText = "K|p";
	protected static final int textPadding = 2;
	/**
	 * Set only by a subclass's getNodeBounds; stays 0 here.
	 */
	protected int width = 0;
	protected int height = 0;
	public CommonResources commonResources;
	/**
	 * Null when the icon is hidden or decoding ran out of memory, and drawing then skips the icon.
	 */
	protected Bitmap icon=null;

	protected Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected boolean isFocused = false;
	
	protected Node node;
	
	/**
	 * Pixel coordinates of the top-left corner, also used as the layout margins.
	 */
	protected int x;
	protected int y;
	
	public NodeView(Context context,Node node,CommonResources commonResources) {
		super(context);
		this.commonResources=commonResources;
		
		this.node = node;
		
		//calculamos la posición tranformando la escala
		x = commonResources.pixelCoordinateX(node.getLocationX());
		y = commonResources.pixelCoordinateY(node.getLocationY());
		
		//Establecemos si el bitmap existe (si no la hemos DESeleccionado)
		setIcon(node.isShowIcon());
				
		shadowPaint.setColor(Color.parseColor("#33B5E5"));		
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Zero size here; subclasses report their own bounds.
		setMeasuredDimension(0,0);
	}
	public Rect getNodeBounds(){
		return new Rect();
	}
	
	public void updateLayoutParams(){
		// Bounds start at 0,0, so right and bottom are the width and height.
		Rect r = getNodeBounds();
		int w = r.right;
		int h = r.bottom;
		
		//calculamos la posición tranformando la escala
				x = commonResources.pixelCoordinateX(node.getLocationX());
				y = commonResources.pixelCoordinateY(node.getLocationY());
				
				RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(w, h);
				
				//colocamos los coordenadas calculadas con la transformación de escala
				lp.leftMargin = x;
				lp.topMargin = y;
				
				this.setLayoutParams(lp);
				
				// Redraws because size or text may have changed along with position.
				invalidate();
					
				// Runs after the node's params are set, so each line is laid out against the
				// node's new position.
				for(Line line:node.getLines()){
					if(line.getLineView()!=null){
						line.getLineView().updateLayoutParams();
					}
				}
	}
	//Este metodo se llama cuando se desea cambiar la posición de donde se dibuja el Node.
	public void updateLayoutParams(int x,int y){

		// Copies the current params, keeping the size; only the margins change. The node's stored
		// location is not touched until updateLocationXY is called.
		RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(getLayoutParams());
		
		this.x = x;
		this.y = y;
		
		//colocamos las coordenadas recibidas
		lp.leftMargin = x;
		lp.topMargin = y;
		
		this.setLayoutParams(lp);
		
		for(Line line:node.getLines()){
			if(line.getLineView()!=null){
				line.getLineView().updateLayoutParams();
			}
		}
	}
	
	/**
	 * Reverses the constructor's mapping, turning the pixel position back into the node's float
	 * coordinates.
	 */
	public void updateLocationXY(){
		node.setLocationX(commonResources.floatCoordinateX(x));
		node.setLocationY(commonResources.floatCoordinateY(y));
	}
	
	
	
	public Point getLineConnection(float originX,float originY){
		return new Point();
	}

	public boolean doesIntersect(int X,int Y){
		return false;
	}

	
	public int getNodeX(){
		return this.x;
	}
	public int getNodeY(){
		return this.y;
	}
	public int getNodeWidth(){
		return width;
	}
	public int getNodeHeight() {
		return height;
	}
	public void updateIcon(){
		setIcon(node.isShowIcon());
	}
	private void setIcon(boolean setIcon){
		if(setIcon){
			// If decoding throws OutOfMemoryError, any earlier bitmap is recycled and icon becomes
			// null.
			try{
				int dId = commonResources.getDrawableID(node.getIconDrawable());
				icon = BitmapFactory.decodeResource(getResources(), dId);
			} catch (OutOfMemoryError e) {
				if (icon != null) {
					icon.recycle();
					icon = null;
				}
			}
		}else{
			if(icon!=null){
				icon.recycle();
    			icon = null;
			}
		}
	}
	public void recycle() {
		if (icon != null) {
			icon.recycle();
		}
	}

	//elements of note collapsing icons
	private RectF iconRect;
	protected Paint iconBackgroundPaint;
	protected Paint iconLinePaint;
	private float iconLineSize;
	
	{	
		iconRect = new RectF();

		iconBackgroundPaint =  new Paint(Paint.ANTI_ALIAS_FLAG);
		iconLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		iconLinePaint.setStrokeCap(Paint.Cap.ROUND);
		iconLinePaint.setStyle(Paint.Style.FILL);
		iconLinePaint.setColor(Color.BLACK);
		iconLinePaint.setStrokeCap(Paint.Cap.ROUND);
		
		iconBackgroundPaint.setStyle(Paint.Style.FILL);
		iconBackgroundPaint.setColor(Color.LTGRAY);
	
	}
	
	/**
	 * The collapse icon takes the first slot when children are hidden, pushing the notes icon to
	 * the second slot; otherwise the notes icon uses the first slot.
	 */
	protected void drawNotificationIcons(Canvas canvas, int xFirstIcon, int yFirstIcon, int xSecondIcon, int ySecondIcon, int size) {
		if (node.isChildrenHidden()) {
			drawCollapseIcon(canvas, xFirstIcon, yFirstIcon, size);
			if (node.hasNotes()) {
				drawNotesIcon(canvas, xSecondIcon, ySecondIcon, size);
			}
		} else {
			if (node.hasNotes()) {
				drawNotesIcon(canvas, xFirstIcon, yFirstIcon, size);
			}
		}
	}	
	private void drawCollapseIcon(Canvas canvas, int x, int y, int size) {
		// Integer division: with a border of 5 the size is 15, so stroke 1, corner radius 2 and
		// insets of 3.
		iconLineSize = size / 10;
		iconLinePaint.setStrokeWidth(iconLineSize);
		iconRect.left = x;
		iconRect.top = y;
		iconRect.right = x + size;
		iconRect.bottom = y + size;
		canvas.drawRoundRect(iconRect, size / 6, size / 6, iconBackgroundPaint);
		// Lines from the top-left and bottom-left insets meet at the right middle, forming a
		// right-pointing chevron.
		canvas.drawLine(size / 5 + x, size / 5 + y, iconRect.right - size / 5, size / 2 + y, iconLinePaint);
		canvas.drawLine(size / 5 + x, iconRect.bottom - size / 5, iconRect.right - size / 5, size / 2 + y, iconLinePaint);
	}

	private void drawNotesIcon(Canvas canvas, int x, int y, int size) {
		iconLineSize = size / 10;
		iconLinePaint.setStrokeWidth(iconLineSize);
		iconRect.left = x;
		iconRect.top = y;
		iconRect.right = x + size;
		iconRect.bottom = y + size;
		canvas.drawRoundRect(iconRect, size / 6, size / 6, iconBackgroundPaint);
		// Three horizontal strokes at a quarter, half and three quarters of the height.
		canvas.drawLine(size / 5 + x, size / 4 + y, iconRect.right - size / 5, size / 4 + y, iconLinePaint);
		canvas.drawLine(size / 5 + x, size / 2 + y, iconRect.right - size / 5, size / 2 + y, iconLinePaint);
		canvas.drawLine(size / 5 + x, iconRect.bottom - size / 4, iconRect.right - size / 5, iconRect.bottom - size / 4, iconLinePaint);
	}
	
	/**
	 * Only stores the flag; the focus colour appears on the next onDraw.
	 */
	public void setFocus(boolean isFocused){
		this.isFocused = isFocused;
		
	}
	public boolean getIsFocus(){
		return this.isFocused;
	}
	public Node getNode() {
		return node;
	}
	public void setNode(Node node) {
		this.node = node;
	}
}
