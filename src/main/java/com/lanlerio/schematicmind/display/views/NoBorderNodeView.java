package com.lanlerio.schematicmind.display.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import com.lanlerio.schematicmind.display.CommonResources;
import com.lanlerio.schematicmind.domain.Node;

/**
 * Draws a node as text with an optional leading icon and no visible frame. getNodeBounds and
 * onDraw repeat the same measuring steps, so a change to one must be made in the other.
 */
public class NoBorderNodeView extends NodeView {
	protected static final int paddingX = 10;
	protected static final int paddingY = 10;
	private static final int iconPadding = 5;
	private static final int notificationIconPadding = 1;
	private static final int cornerRadius = 3;
	
	String lines[];
	Rect bounds[];
	Rect r = new Rect();
	Rect minBounds = new Rect();
	Rect defaultBounds = new Rect();
	public NoBorderNodeView(Context context,Node node,CommonResources commonResources) {
		super(context,node,commonResources);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		//For a faster method to measure, we will use the Paint already loaded
		//and get the text bounds with getTextBounds.
		float size=commonResources.getZoom();
		int actualTextSize;
		textPaint.setTextSize(textSize*size);
		
		//We separate the text in different lines using as a divider "\n"
		lines = node.getText().split("\n");
		if (lines.length == 0) {
			lines = new String[]{""};
		}
		bounds= new Rect[lines.length];
				
		float textWidth = 0;
		float textHeight = 0;
		actualTextSize = (int)(textSize*size);
		// The cast truncates, so a small zoom can give 0. The size is held at a minimum of 1 px.
		if(actualTextSize == 0) actualTextSize = 1;
		textPaint.setTextSize(actualTextSize);
		//We set these text bounds so that letters that don’t exceed bottom line keep
		//all lines equaly separated.
		textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);
		//we map each line to get each width and each height
		for(int i=0;i<bounds.length;i++){
			bounds[i] = new Rect();
			//We will determine the separation between letters with the
			//default lowercase letter "e".
			if(!lines[i].equals("") && lines[i] != null)
				textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
			else
				textPaint.getTextBounds("e", 0, "e".length(), bounds[i]);
			
			//Set the bottom part of the box if this is not in the default
			if(Math.abs(defaultBounds.bottom) > Math.abs(bounds[i].bottom))
				bounds[i].bottom = defaultBounds.bottom;
			
			//Set the upper part of the box if this is not in the default
			if(Math.abs(defaultBounds.top) > Math.abs(bounds[i].top))
				bounds[i].top = defaultBounds.top;
			
			//define the height
			textHeight += bounds[i].height();
			//determine the largest width
			if(bounds[i].width() > textWidth) textWidth = bounds[i].width();
		}
		// The text block is never smaller than a single "e", so text that measures smaller still
		// gets room.
		textPaint.getTextBounds("e", 0, "e".length(), minBounds);
		//Finally, the largest and lowest value is selected so that the text is always centered.
		if(textHeight<minBounds.height()) textHeight= minBounds.height();
		if(minBounds.width()>textWidth) textWidth = minBounds.width();

				
		//set the size of the border and the padding
		//We always make sure to have at least one pixel of border
		int border = Math.round(borderSize*size);
		if(border == 0) border = 1;
		int xPadding=Math.round(paddingX*size);
		int yPadding=Math.round(paddingY*size);
		
		int textPadding=Math.round(NodeView.textPadding*size);
		int iPadding=Math.round(iconPadding*size);
		

		//We get the height and width of the designated space for this text
		int heightBounds = border*2+yPadding*2+Math.round(textHeight)+(bounds.length-1)*textPadding;
		int widthBounds = border*2+xPadding*2+Math.round(textWidth);
		
		//if you display an icon, you extend the width an extra to the left
		//the width also gives space left to the location of the icon.
		if(node.isShowIcon() && icon!=null)
		{
			widthBounds += iPadding;
			// The icon is a square whose side equals the first line's height.
			widthBounds += Math.round(bounds[0].height());	
		}
			
		//Size of the inner area without the border
		int innerHeight = heightBounds-border*2;
		int innerWidth = widthBounds-border*2;
		
		//Above we set and measure the text.
		//We proceed to draw them
		if(node.isShowIcon() && icon!=null){
			int xCoor = border+xPadding;
			int yCoor = border + Math.round((innerHeight-bounds[0].height())/2f);
			int nh = Math.round(bounds[0].height());
			canvas.drawBitmap(icon, null, new Rect(xCoor, yCoor, xCoor+nh, yCoor+nh), null);
		}
		//we always give it the color to draw only in the cases
		//that selects this node
		if(isFocused){
			textPaint.setColor(shadowPaint.getColor());
		// Otherwise a weighted brightness of the surface colour on a 0–255 scale picks the colour.
		// White gives 255 and black text; grey (100,100,100) gives exactly 100 and white text.
		}else if(((Color.red(commonResources.getSurfaceColor())*299)+(Color.green(commonResources.getSurfaceColor())*587)+(Color.blue(commonResources.getSurfaceColor())*114))/1000  > 100){
			textPaint.setColor(Color.BLACK);
		}else{
			textPaint.setColor(Color.WHITE);
		}
		
		//now we set the coordinates in which to write the text.
		int xCoor = border+xPadding;
		//we need to have the margin on the left side of the icon if it exists
		if(node.isShowIcon() && icon!=null)
			xCoor += iPadding+bounds[0].height();
		
		int yCoor = border+yPadding;
		//We’re going to have to write the text line by line.
		//We walk all the lines and draw
		for(int i=0;i<lines.length;i++){
			
			//It is valid to have the spaces before and after the text
			//in order to center properly.
			lines[i]=lines[i].trim();
			yCoor += Math.abs(bounds[i].top);
			
			int offset = 0;
			// A negative left means the glyph reaches left of its origin. It is shifted right so
			// it starts at xCoor.
			if(bounds[i].left<0){
				offset = bounds[i].left;
			}
			canvas.drawText(lines[i], xCoor-offset, yCoor, textPaint);
			yCoor += bounds[i].bottom+textPadding;
		}
	
	if(node.isShowNotificationIcons()){
		// The border is at least 1, so the icons are at least 3 px wide.
		int iconSize = 3*border;
		int marginLeft = border/2;
		int marginTop = border/2;
		int secondIconXPos = marginLeft + Math.round(notificationIconPadding*size)+iconSize;
		drawNotificationIcons(canvas, marginLeft, marginTop, secondIconXPos, marginTop, iconSize);
	}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Rect r = getNodeBounds();
		
		// The bounds start at 0,0, so right and bottom are the width and height.
		setMeasuredDimension(r.right, r.bottom);
	}
	
	@Override
	public Rect getNodeBounds(){
		float size = commonResources.getZoom();
		
		//will measure the text without loading other objects
		//we will use the MinBounds
		//For a faster method to measure, we will use the Paint already loaded
		//and get the text bounds with getTextBounds.
		
		lines = node.getText().split("\n");
		if (lines.length == 0) {
			lines = new String[]{""};
		}
		bounds= new Rect[lines.length];
				
		float textWidth = 0;
		float textHeight = 0;
		
		//set the size of the text
		int actualTextSize = (int)(textSize*size);
		if(actualTextSize == 0) actualTextSize = 1;
		textPaint.setTextSize(actualTextSize);
				
		//we store the size of the border and the padding

		//We always make sure to have at least one pixel of border
		int border = Math.round(borderSize*size);
		if(border == 0) border = 1;
		int xPadding=Math.round(paddingX*size);
		int yPadding=Math.round(paddingY*size);
		int textPadding=Math.round(NodeView.textPadding*size);
		
		//We will determine the separation between letters with the default uppercase letter «K|p»
		textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);
		
		
		for(int i=0;i<bounds.length;i++){
			bounds[i] = new Rect();
			//We will determine the separation between letters with the default lowercase letter "e".
			if(!lines[i].equals("") && lines[i] != null)
				textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
			else
				textPaint.getTextBounds("e", 0, "e".length(), bounds[i]);
			
			//We set the bottom of the box if it is not in the default
			if(Math.abs(defaultBounds.bottom) > Math.abs(bounds[i].bottom))
				bounds[i].bottom = defaultBounds.bottom;
			
			//We set the upper portion of the box if it is not in the default
			if(Math.abs(defaultBounds.top) > Math.abs(bounds[i].top))
				bounds[i].top = defaultBounds.top;
			
			//We defined the height
			textHeight+=bounds[i].height();
			//We determinate the highest width
			if(bounds[i].width()>textWidth) textWidth = bounds[i].width();
		}
		textPaint.getTextBounds("e", 0, "e".length(), minBounds);
		if(textHeight<minBounds.height()) textHeight= minBounds.height();
		if(minBounds.width()>textWidth) textWidth = minBounds.width();
		
		//Finally set the bounds for the text element
		width = border*2+xPadding*2+Math.round(textWidth);
		
		//if you display an icon, you extend the width an extra to the left
		//the width also provides space left to you for the location of the icon.
		if(node.isShowIcon() && icon!=null){
			int iPadding=Math.round(iconPadding*size);
			width+= iPadding;
			width += Math.round(bounds[0].height());
			
		}
		height = border*2+yPadding*2+Math.round(textHeight)+(bounds.length-1)*textPadding;
		
		r.set(0, 0, width, height);
		return r;
	}
	
	/**
	 * Finds where the straight line from the origin to the box centre meets the box edge, then
	 * rounds the corners with a radius of cornerRadius × zoom.
	 */
	public Point getLineConnection(float originX,float originY){
		int nowPointX,nowPointY;
		float cx = x+width/2f;
		float cy = y+height/2f;
		// This slope is compared with the box diagonal's slope. When the origin is straight above
		// or below the centre, it is infinite and the top/bottom branch is taken.
		float cs = Math.abs(cy-originY)/Math.abs(cx-originX);
		float d = (float)height/width;
		if(cs > d ){
			//need to analyze if the point intersects with the top or bottom
			nowPointY = Math.round(height/2f);
			// k scales the offset until it reaches the edge. With width 100, height 50, and origin
			// 100 px across and 100 px up: slope 1 > 0.5, y offset 25, k 0.25, x offset 25.
			float k = nowPointY/Math.abs(cy-originY);
			nowPointX = Math.round(Math.abs(cx-originX)*k);
			
		}else{
			//need to analyze if the point intersects with the left or right
			nowPointX = Math.round(width/2f);
			float k = nowPointX/Math.abs(cx-originX);
			nowPointY = Math.round(Math.abs(cy-originY)*k);
		}
		
		if(cx>originX)
			nowPointX = Math.round(cx) - nowPointX;
		else
			nowPointX = nowPointX + Math.round(cx);
		if(cy>originY)
			nowPointY = Math.round(cy) - nowPointY;
		else
			nowPointY = nowPointY + Math.round(cy);
		
		//fix the radius
		int radius = Math.round(cornerRadius*commonResources.getZoom());
		//It is necessary to analyze if the zenith is on the edges, corners or within the node

		double Cx,Cy;
		//If the point is not in a corner, it is not necessary to analyze more and return Point
		if(nowPointX<x+radius && nowPointY<y+radius){
			//It is necessary to check the radius at the top left.
			Cx = x+radius;
			Cy = y+radius;
		}else if(nowPointX<x+radius && nowPointY>y+height-radius){
			//It is necessary to check the radius at the bottom left.
			Cx = x+radius;
			Cy = y+height-radius;
		}else if(nowPointX>x+width-radius && nowPointY<y+radius){
			//It is necessary to check the radius in the upper right.
			Cx = x+width-radius;
			Cy = y+radius;
		}else if(nowPointX>x+width-radius && nowPointY>y+height-radius){
			//It is necessary to check the radius to the lower right.
			Cx = x+width-radius;
			Cy = y+height-radius;
		}else{
			return new Point(nowPointX,nowPointY);
		}

		//This analysis is made only when the line point is within the corner radius
		//(circle-line intersection)
		double LAB = Math.sqrt(Math.pow(originX-nowPointX, 2)+Math.pow(originY-nowPointY, 2));
		// D is the unit direction from the edge point toward the origin. t is where the circle
		// centre projects onto that line, and E is the closest point to the centre.
		double Dx = (originX-nowPointX)/LAB;
		double Dy = (originY-nowPointY)/LAB;
		double t = Dx*(Cx-nowPointX)+Dy*(Cy-nowPointY);

		double Ex=t*Dx+nowPointX;
		double Ey=t*Dy+nowPointY;

		//distance from the center of the circle to point E
		double LEC = Math.sqrt(Math.pow(Ex-Cx, 2)+Math.pow(Ey-Cy, 2));

		//distance from the point which intersects with the radius
		double dt = Math.sqrt(Math.pow(radius, 2)-Math.pow(LEC, 2));

		// When the line misses the corner circle, the square root is NaN. dt is set to 0 so the
		// point E nearest the corner is used.
		if(Double.isNaN(dt)) dt = 0;

		//definite point Fx and Fy which intersects with the radius
		int Fx=(int)Math.round((t+dt)*Dx + nowPointX);
		int Fy=(int)Math.round((t+dt)*Dy + nowPointY);

		return new Point(Fx,Fy);
		
	}

	@Override
	public boolean doesIntersect(int X,int Y){
		// Edges are inclusive, and x, y are the top-left pixel position.
		if(X>=x && X<=x+width && Y>=y && Y<=y+height) return true;
		return false;
	}
}
