/*
 * Holds the visual settings of one mind-map node: its border shape, its border and background
 * colors, an icon name and whether that icon is shown. BackEnd reads these through the getters and
 * writes each value into its own column of the nodes table.
 */
package com.lanlerio.schematicmind;

// possible shapes: SHAPE_NOBORDER, SHAPE_RECTANGLE, SHAPE_ROUNDEDRECTANGLE, SHAPE_OVAL, SHAPE_CIRCULAR

public class Attributes {
	
	//possible border shapes - in order to pass in this order in backend
	public final static int SHAPE_NOBORDER = 0;
	public final static int SHAPE_RECTANGLE = 1;
	public final static int SHAPE_ROUNDEDRECTANGLE = 2;
	public final static int SHAPE_OVAL = 3;
	public final static int SHAPE_CIRCULAR = 4;
	
	private int shape;
	private int backgroundColor;
	private boolean showIcon;
	private String iconDrawable;
	private int borderColor;
	
	/**
	 * Callers must pass border color before background color, which differs from the order of the
	 * fields.
	 */
	public Attributes(int shape, int borderColor, int backgroundColor, boolean showIcon, String iconDrawable){
		// construct default node attributes
		this.shape = shape;
		this.backgroundColor = backgroundColor;
		this.showIcon = showIcon;
		this.iconDrawable = iconDrawable;
		this.borderColor = borderColor;
	}
	
	/**
	 * Every field is a primitive or an immutable String, so a setter on the copy never changes the
	 * source.
	 */
	public Attributes(Attributes copy){
		// copy constructor
		this.shape = copy.getShape();
		this.borderColor = copy.getBorderColor();
		this.backgroundColor = copy.getBackgroundColor();
		this.showIcon = copy.getShowIcon();
		this.iconDrawable = copy.getIconDrawable();
 	}
	
	public void setShape(int shape){
		this.shape = shape;
	}
	
	public void setBorderColor(int borderColor){
		this.borderColor = borderColor;
	}
	
	public void setBackgroundColor(int backgroundColor){
		this.backgroundColor = backgroundColor;
	}
	
	public void setShowIcon(boolean showIcon){
		this.showIcon = showIcon;
	}
	
	public void setIconDrawable(String iconDrawable){
		this.iconDrawable = iconDrawable;
	}
	
	public int getShape(){
		return shape;
	}
	
	public int getBorderColor(){
		return borderColor;
	}
	
	public int getBackgroundColor(){
		return backgroundColor;
	}
	
	public boolean getShowIcon(){
		return showIcon;
	}
	
	public String getIconDrawable(){
		return iconDrawable;
	}
}
