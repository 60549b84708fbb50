/*
 * Draws a node as an ellipse around its text lines and optional icon, and supplies the ellipse
 * geometry used for layout, connector lines and touch tests. onDraw and getNodeBounds run the same
 * measuring pass at the current zoom (per-line text bounds, border, focus ring, line padding) and
 * then fit an ellipse around the content box. getNodeBounds stores the resulting size in width and
 * height, which getLineConnection and doesIntersect read together with x and y. The pixel fields
 * declared here are scratch state shared by these methods and hold whatever the last call left in
 * them.
 */
package com.lanlerio.schematicmind.display.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lanlerio.schematicmind.display.CommonResources;
import com.lanlerio.schematicmind.domain.Node;

/**
 *	Extends NodeView
 *	Defines an Oval-shaped NodeView widget
 */

public class OvalNodeView extends NodeView {

	/**
	 * Scratch state rewritten by each onDraw and getNodeBounds call; getLineConnection reuses dx
	 * and dy, and doesIntersect reuses radiusX, radiusY, deltaX and deltaY, so values here
	 * describe only the most recent call.
	 */
	String[] lines;
	Rect[] bounds;
	float maxWidth,totalHeight,size;
	int borderInt,focusInt, dx, dy;
	double radiusX, radiusY, contentWidth, contentHeight, x1, y1, x2, y2, deltaX, deltaY;
	
	// Icon notifications code
	private int iconPadding = 10;
	
	/**
	 * Gap between the two notification icons, multiplied by zoom before use; at zoom 1,
	 * Math.round(0.5) gives 1 pixel.
	 */
	private final static float notificationIconPadding = 0.5f;
	
	public OvalNodeView(Context context, Node node, CommonResources commonResources) {
		super(context, node, commonResources);
	}
	
	/**
	 * Reused measurement targets: getTextBounds overwrites defaultBounds and minBounds on every
	 * pass.
	 */
	Rect r = new Rect();
	Rect defaultBounds = new Rect();
	Rect minBounds = new Rect();
	int actualTextSize;
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		size = commonResources.getZoom();
		
		textPaint.setTextSize(textSize*size);
		backgroundPaint.setColor(node.getBackgroundColor());
		borderPaint.setColor(node.getBorderColor());
		
		// Canvas dimensions
		lines = node.getText().split("\n");
		// String.split drops trailing empty strings, so text made only of newlines yields zero
		// lines; substituting one empty line keeps bounds[0] and the loops below valid.
		if (lines.length == 0) {
			lines = new String[]{""};
		}
		
		bounds = new Rect[lines.length];
		
		totalHeight = 0;
		maxWidth = 0;
		
		// Scales text to size of zoom
		actualTextSize = (int) (textSize * size);
		// Truncating textSize times zoom can reach 0 at small zoom (a size of 14 at zoom 0.05
		// gives 0.7, truncated to 0), so the size is held at 1 or more.
		if(actualTextSize==0)
			actualTextSize=1;
		textPaint.setTextSize(actualTextSize);
		
		textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);
		
		// Find relational text bounds
		for(int i=0;i<bounds.length;i++) {
			bounds[i]=new Rect();
			// Blank lines are measured as "e" so they still take a line's height and some width.
			if(!lines[i].equals("") && lines[i]!=null)
				textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
			else
				textPaint.getTextBounds("e", 0, "e".length(), bounds[i]);
			// Text bounds are relative to the baseline, with top negative and bottom positive;
			// each line is stretched to at least the ascent and descent of fullHeightText so that
			// lines without tall or descending glyphs get a common height.
			if(Math.abs(defaultBounds.bottom) > Math.abs(bounds[i].bottom))
				bounds[i].bottom = defaultBounds.bottom;
			if(Math.abs(defaultBounds.top) > Math.abs(bounds[i].top))
				bounds[i].top = defaultBounds.top;
			totalHeight+=bounds[i].height();
			if(bounds[i].width() > maxWidth)
				maxWidth = bounds[i].width();
		}
		
		// Safety measure
		textPaint.getTextBounds("e", 0, "e".length(), minBounds);
		// The content box is never smaller than a single "e".
		if(totalHeight < minBounds.height())
			totalHeight = minBounds.height();
		if(minBounds.width() > maxWidth)
			maxWidth = minBounds.width();
		
		// The border is at least 1 pixel; when focused, a ring of the same thickness is added
		// outside it for the shadow.
		borderInt = Math.round(borderSize*size);
		if(borderInt==0)
			borderInt=1;
		int tp = Math.round(textPadding*size);
		focusInt = 0;
		if(isFocused)
			focusInt = (borderInt);
		
		// Find total height, including padding between each line
		contentHeight = totalHeight + ((bounds.length-1) * (tp));
		contentWidth = maxWidth;
		
		// Add icon width
		float po = (iconPadding*size);
		// The icon is a square whose side equals the first line's height, followed by po of gap
		// before the text.
		if(node.isShowIcon() && icon!=null)
			contentWidth = contentWidth + bounds[0].height() + po;
		
		// Ellipse passing through the points (x1, y1) and (x2, y2) around the text
		dx = Math.round(20f*size);
		dy = Math.round(10f*size);
		x1 = contentWidth/2;
		x2 = (contentWidth/2)+dx;
		y1 = (contentHeight/2)+dy;
		y2 = contentHeight/2;
		// This solves x²/a² + y²/b² = 1 through both points: b² = (x2²y1² − x1²y2²)/(x2² − x1²).
		// The denominator equals dx(contentWidth + dx), so dx must be nonzero. Example at zoom 1 with
		// contentWidth=100, contentHeight=40: x1=50, y1=30, x2=70, y2=20 gives b² ≈ 1420.8, b ≈ 37.7.
		radiusY = Math.sqrt((  ( Math.pow(x2, 2) * Math.pow(y1, 2) ) - ( Math.pow(x1, 2)*Math.pow(y2, 2) )  )  / (  Math.pow(x2, 2) - Math.pow(x1, 2)  ));
		// Solves the same equation for a using (x1, y1); continuing the example, a² =
		// 2500·1420.8/(1420.8 − 900) ≈ 6820, so a ≈ 82.6.
		double radiusX = Math.sqrt( (   Math.pow(x1, 2) * Math.pow(radiusY, 2)  ) / ( Math.pow(radiusY, 2) - Math.pow(y1, 2)  ) );
		
		// Creates node using proportions above
		int w = (int)Math.round(radiusX*2);
		int h = (int)Math.round(radiusY*2);
		
		// Layers are drawn back to front: the shadow over the whole view including the focus ring,
		// then the border oval inset by the ring, then the fill inset by border and ring;
		// unfocused, focusInt is 0 and no shadow is drawn.
		if(isFocused) {
			canvas.drawOval(new RectF(0, 0, w + (borderInt*2) + (focusInt*2), h + (borderInt*2) + (focusInt*2)), shadowPaint);
			
		}
		canvas.drawOval(new RectF(focusInt, focusInt, (borderInt*2) + w + focusInt, (borderInt*2) + h + (focusInt)), borderPaint);
		canvas.drawOval(new RectF(borderInt+focusInt, borderInt+focusInt, borderInt+ focusInt + w, borderInt+ focusInt + h), backgroundPaint);
		
		// Draw icon if exist
		if(node.isShowIcon() && icon!=null) {
			// The content box is centred horizontally in the ellipse, so the icon sits at its left
			// edge, vertically centred on the ellipse's middle.
			int ix = (int) Math.round(((2*radiusX) - contentWidth)/2) + (borderInt) + (focusInt);
			int iy = (int) Math.round(radiusY - (bounds[0].height()/2)) + borderInt + (focusInt);
			int s = Math.round(bounds[0].height());
			canvas.drawBitmap(icon, null, new Rect(ix,iy, ix + s, iy + s), null);
		}
		
		// Pick text color from background brightness
		if( ((Color.red(node.getBackgroundColor()) * 299)
			+ (Color.green(node.getBackgroundColor()) * 587)
			+ (Color.blue(node.getBackgroundColor()) * 114))/1000
			> 100)
			textPaint.setColor(Color.BLACK);
		else
			textPaint.setColor(Color.WHITE);		
		
		// Center and draw text
		int tX = (int) Math.round(((2*radiusX) - contentWidth)/2) + (borderInt) + (focusInt);
		// With an icon, text starts after the icon's side and the icon gap, so icon and text
		// together fill the centred content box.
		if(node.isShowIcon() && icon!=null)
			tX += Math.round(po) + Math.round(bounds[0].height());
		// tY starts at the top of the centred content box; each line moves it down by |top| to
		// reach the baseline, then by bottom plus tp to reach the next line's top.
		int tY = (int) Math.round(((2*radiusY) - contentHeight)/2) + (borderInt) + focusInt;
		for(int i=0;i<lines.length;i++) {
			tY+=Math.abs(bounds[i].top);
			lines[i] = lines[i].trim();
			int offset = 0;
			// A negative left bearing would draw glyphs left of tX, so the line is shifted right
			// by that amount.
			if(bounds[i].left < 0)
				offset = bounds[i].left;
			canvas.drawText(lines[i], tX - offset, tY,textPaint);
			tY += bounds[i].bottom + tp;
		}
		
		// Draw notifications icons if exist
		if(node.isShowNotificationIcons()){
			// Icons are three border widths square, with their lower edge half a border width
			// above the oval's outer bottom.
			int notificationIconSize = 3*borderInt;
			int notificationIconStartX;
			int notificationIconStartY;
			// With both notes and hidden children, the first icon ends one padding gap left of the
			// centre and the second starts at the centre; otherwise the first icon is centred on
			// the vertical axis.
			if(node.hasNotes() && node.isChildrenHidden()){
				notificationIconStartX = (int) Math.round(radiusX) + (borderInt) + (focusInt) - notificationIconSize - Math.round(notificationIconPadding*size);
				notificationIconStartY = Math.round(borderInt*1.5f) + h + (focusInt) - notificationIconSize;
			}else{
				notificationIconStartX = (int) Math.round(radiusX) + (borderInt) + (focusInt) - Math.round(notificationIconSize / 2f);
				notificationIconStartY = Math.round(borderInt*1.5f) + h + (focusInt) - notificationIconSize;
			}
			drawNotificationIcons(canvas, notificationIconStartX, notificationIconStartY,
					notificationIconStartX +  Math.round(notificationIconPadding*size) + notificationIconSize, notificationIconStartY,
					notificationIconSize);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is sized to the node's own bounds; the parent's measure specs are not
		// consulted.
		Rect r = getNodeBounds();
		setMeasuredDimension(r.right, r.bottom);
	}
	
	/**
	 * Repeats onDraw's measuring and ellipse fit without drawing, then stores the full size
	 * (ellipse diameters plus two borders and two focus rings) in width and height for
	 * getLineConnection and doesIntersect.
	 */
	@Override
	public Rect getNodeBounds() {
		lines = node.getText().split("\n");
		if (lines.length == 0) {
			lines = new String[]{""};
		}
		
		bounds = new Rect[lines.length];
		
		totalHeight = 0;
		maxWidth = 0;
		
		size = commonResources.getZoom();
		
		actualTextSize = (int) (textSize * size);
		if(actualTextSize==0)
			actualTextSize=1;
		textPaint.setTextSize(actualTextSize);
		
		textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);
		
		for(int i=0;i<bounds.length;i++) {
			bounds[i] = new Rect();
			if(!lines[i].equals("") && lines[i]!=null)
				textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
			else
				textPaint.getTextBounds("e", 0, "e".length(), bounds[i]);
			if(Math.abs(defaultBounds.bottom) > Math.abs(bounds[i].bottom))
				bounds[i].bottom = defaultBounds.bottom;
			if(Math.abs(defaultBounds.top) > Math.abs(bounds[i].top))
				bounds[i].top = defaultBounds.top;
			totalHeight+=bounds[i].height();
			if(bounds[i].width() > maxWidth)
				maxWidth = bounds[i].width();
		}
		
		// Safety measure
		textPaint.getTextBounds("e", 0, "e".length(), minBounds);
		if(totalHeight < minBounds.height())
			totalHeight = minBounds.height();
		if(minBounds.width() > maxWidth)
			maxWidth = minBounds.width();
		
		borderInt = Math.round(borderSize*size);
		if(borderInt==0)
			borderInt=1;
		int tp = Math.round(textPadding*size);
		focusInt = 0;
		if(isFocused)
			focusInt = (borderInt);
		
		// Find total height, including padding between each line
		contentHeight = totalHeight + ((bounds.length-1) * (tp));
		contentWidth = maxWidth;
		
		// Add icon width
		double po = (iconPadding*size);
		if(node.isShowIcon() && icon!=null)
			contentWidth = contentWidth + bounds[0].height() + po;
		
		x1 = contentWidth/2;
		x2 = (contentWidth/2) + Math.round(20f*size);
		y1 = (contentHeight/2) + Math.round(10f*size);
		y2 = contentHeight/2;
		radiusY = Math.sqrt((  ( Math.pow(x2, 2) * Math.pow(y1, 2) ) - ( Math.pow(x1, 2)*Math.pow(y2, 2) )  )  / (  Math.pow(x2, 2) - Math.pow(x1, 2)  ));
		radiusX = Math.sqrt( (   Math.pow(x1, 2) * Math.pow(radiusY, 2)  ) / ( Math.pow(radiusY, 2) - Math.pow(y1, 2)  ) );
		
		
		width = (int) Math.round(radiusX*2) + (borderInt*2) + (focusInt*2);
		height = (int) Math.round(radiusY*2) + (borderInt*2) + (focusInt*2);
		
		r = new Rect();
		r.set(0, 0, width, height);
		
		return r;
	}
	
	float nx, ny;
	float halfWidth,halfHeight,cx,cy,slope;
	/**
	 * Finds where the line from the view's centre towards (ox, oy) meets the ellipse filling the
	 * whole view: for squared semi-axes a², b² and |slope| m, nx = √(a²b²/(b² + a²m²)) and ny =
	 * m·nx, and the signs follow the side on which (ox, oy) lies.
	 */
	@Override
	public Point getLineConnection(float ox, float oy) {
		cx = x + (width/2f);
		cy = y + (height/2f);
		halfWidth = width/2f;
		halfHeight = height/2f;
		halfWidth *= halfWidth;
		halfHeight *= halfHeight;
		slope = 0;
		// A vertical line uses a huge slope instead of dividing by zero, driving nx towards 0 and
		// ny towards the half-height.
		if(cx==ox)
			slope=(Integer.MAX_VALUE);
		else
			slope = (cy-oy) / (cx - ox);
		slope = Math.abs(slope);
		nx = (float) Math.sqrt(((double) halfWidth*halfHeight)/(halfHeight + (halfWidth*slope*slope)));
		ny = slope*nx;
		dx=0;
		dy=0;
		// Example with x = y = 0, width 100, height 50 and (ox, oy) = (150, 25): slope 0 gives nx
		// = 50 and ny = 0, so the result is (100, 25), at the right end.
		if(cx > ox)
			dx = Math.round(cx-nx);
		else
			dx = Math.round(cx + nx);
		if(cy > oy)
			dy = Math.round(cy-ny);
		else
			dy = Math.round(cy+ny);
		return new Point(dx, dy);
	}
	
	/**
	 * Point-in-ellipse test over the full view size: the normalised squared offsets from the
	 * centre must sum to at most 1; this overwrites the shared radiusX and radiusY fields.
	 */
	@Override
	public boolean doesIntersect(int ox, int oy) {
		radiusX = width / 2.0;
		radiusY = height / 2.0;
		deltaX = ox - (x+radiusX);
		deltaY = oy - (y+radiusY);
		return ((deltaX * deltaX) / (radiusX * radiusX)) + ((deltaY * deltaY) / (radiusY * radiusY)) <= 1;
	}
}
