/*
 * Draws a node as a rounded rectangle sized to its text lines, inner padding, border and optional
 * icon, and supplies the geometry used for layout, connector lines and touch tests. onDraw and
 * getNodeBounds run the same text-measuring pass at the current zoom, and getNodeBounds stores the
 * total size in width and height, which getLineConnection and doesIntersect combine with x and y.
 * Connector end points are found on the rectangle's edge and then moved onto a corner arc when
 * they land in a rounded corner. Text is black when the background's weighted brightness (299, 587
 * and 114 per mille of red, green and blue) exceeds 100, and white otherwise.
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
 *	Defines a Rectangle-shaped NodeView widget
 */

public class RectangleNodeView extends NodeView {

	/**
	 * Inner padding between border and content on each side, scaled by zoom.
	 */
	private static final int paddingX = 10;
	private static final int paddingY = 10;
	/**
	 * Corner radii for border, fill and focus shadow, each multiplied by zoom when drawing.
	 */
	private static final int borderRadius = 3, fillRadius = 1, shadowRadius = 5;
	
	// Icon notifications code
	private static final int iconPadding = 5;
	/**
	 * Gap between the two notification icons before zoom scaling.
	 */
	private static final int notificationIconPadding = 1;
	
	public RectangleNodeView(Context context, Node node, CommonResources commonResources) {
		super(context, node, commonResources);
	}
	
	/**
	 * Measurement state rewritten on each onDraw or getNodeBounds call; getTextBounds overwrites
	 * defaultBounds and minBounds on every pass.
	 */
	String[] lines;
	Rect[] bounds;
	Rect r = new Rect();
	Rect defaultBounds = new Rect();
	Rect minBounds = new Rect();
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float size = commonResources.getZoom();
		
		textPaint.setTextSize(textSize*size);
		backgroundPaint.setColor(node.getBackgroundColor());
		borderPaint.setColor(node.getBorderColor());
		
		// Get text dimensions relative to zoom
		lines = node.getText().split("\n");
		// split drops trailing empty strings, so text of only newlines gives no lines; one empty
		// line keeps bounds[0] usable.
		if (lines.length == 0) {
			lines = new String[]{""};
		}
		
		bounds = new Rect[lines.length];
		
		float totalHeight = 0;
		float maxWidth = 0;
		
		int actualTextSize = (int) (textSize * size);
		// At small zoom the truncated size can be 0, so it is held at 1.
		if(actualTextSize==0)
			actualTextSize=1;
		textPaint.setTextSize(actualTextSize);
		
		textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);
		
		for(int i=0;i<bounds.length;i++) {
			bounds[i]=new Rect();
			if(!lines[i].equals("") && lines[i]!=null)
				textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
			else
				textPaint.getTextBounds("e", 0, "e".length(), bounds[i]);
			// Each line is stretched to at least fullHeightText's ascent and descent, so lines
			// share a common height.
			if(Math.abs(defaultBounds.bottom) > Math.abs(bounds[i].bottom))
				bounds[i].bottom = defaultBounds.bottom;
			if(Math.abs(defaultBounds.top) > Math.abs(bounds[i].top))
				bounds[i].top = defaultBounds.top;
			totalHeight+=bounds[i].height();
			if(bounds[i].width() > maxWidth)
				maxWidth = bounds[i].width();
		}
		
		// Safety Measure
		textPaint.getTextBounds("e", 0, "e".length(), minBounds);
		if(totalHeight < minBounds.height())
			totalHeight = minBounds.height();
		if(minBounds.width() > maxWidth)
			maxWidth = minBounds.width();
		
		int border = Math.round(borderSize*size);
		if(border==0)
			border=1;
		// When focused, the shadow ring is as thick as the border.
		int focus = 0;
		if(isFocused)
			focus = (border);
		
		int pX = Math.round(paddingX * size);
		int pY = Math.round(paddingY * size); 
		int tp = Math.round(textPadding*size);
		// Add icon distance padding relative to size
		int iX = Math.round(iconPadding*size);
		// Find total height, add padding between each line
		int bh = border*2 + pY*2 + (Math.round(totalHeight)) + ((bounds.length-1)*(tp));
		// Add border, horizontal text padding, and width of icon to total width
		int bw = border*2 + pX*2 + Math.round(maxWidth);
		// The icon is a square as tall as the first line, followed by iX of gap.
		if(node.isShowIcon() && icon!=null)
			bw += iX + Math.round(bounds[0].height());
		
		// Radii scale with zoom; at zoom 2 they are 6, 2 and 10 pixels.
		int r1 = Math.round(borderRadius*size);
		int r2 = Math.round(fillRadius*size);
		int r3;
		
		// Draw node
		if(isFocused) {
			r3 = Math.round(shadowRadius*size);
			canvas.drawRoundRect(new RectF(0, 0, bw + (focus*2), bh + (focus*2)), r3, r3, shadowPaint);
		}
		
		// bw and bh exclude the focus ring, so the border shape is offset by focus on both axes,
		// and the shadow behind it extends focus further on each side.
		canvas.drawRoundRect(new RectF(focus, focus, bw + focus, bh + focus), r1, r1, borderPaint);
		
		// From here on, bw and bh are the inner fill size; the icon's vertical centring below uses
		// this inner height.
		bh -= border*2;
		bw -= border*2;
		canvas.drawRoundRect(new RectF(border + focus, border + focus, bw + border + focus, bh + border + focus), r2, r2, backgroundPaint);
		
		// Draw icon
		if(node.isShowIcon() && icon!=null) {
			int ix = border + focus + pX;
			// The icon is centred vertically within the padded inner area.
			int iy = border + focus + Math.round((bh-bounds[0].height())/2f);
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
		int tx = border + focus + pX;
		if(node.isShowIcon() && icon!=null)
			tx += iX + bounds[0].height();
		// ty begins at the top of the text area; each line adds |top| to reach its baseline, then
		// bottom plus tp to reach the next line's top.
		int ty = border + focus + pY;
		for(int i=0;i<lines.length;i++) {
			ty+=Math.abs(bounds[i].top);
			lines[i] = lines[i].trim();
			int offset = 0;
			// A negative left bearing is cancelled by shifting the line right.
			if(bounds[i].left < 0)
				offset = bounds[i].left;
			canvas.drawText(lines[i], tx - offset , ty,textPaint);
			ty += bounds[i].bottom + tp;
		}
		
		// Draw notifications icons
		if(node.isShowNotificationIcons()){
			// Icons are three border widths square and start half a border width inside the border
			// shape's top-left corner, with the second icon notificationIconSize plus the padding
			// to the right of the first.
			int notificationIconSize = 3*border;
			int notificationIconStart = focus + border / 2;
			drawNotificationIcons(canvas, notificationIconStart, notificationIconStart,
					notificationIconStart +  Math.round(notificationIconPadding*size) + notificationIconSize, notificationIconStart,
					notificationIconSize);
		}
	}
	
	/**
	 * The measured size comes only from getNodeBounds; the parent's measure specs are not
	 * consulted.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Rect r = getNodeBounds();
		setMeasuredDimension(r.right, r.bottom);
	}
	
	/**
	 * Does the same measuring as onDraw without drawing; unlike onDraw's bw and bh, the result
	 * includes two focus rings, so width and height also cover the shadow.
	 */
	@Override
	public Rect getNodeBounds() {
		float size = commonResources.getZoom();
		
		lines = node.getText().split("\n");
		if (lines.length == 0) {
			lines = new String[]{""};
		}
		
		bounds = new Rect[lines.length];
		
		float totalHeight = 0;
		float maxWidth = 0;
		
		int actualTextSize = (int) (textSize * size);
		if(actualTextSize==0)
			actualTextSize=1;
		textPaint.setTextSize(actualTextSize);
		int border = Math.round(borderSize*size);
		if(border==0)
			border=1;
		int focus = 0;
		if(isFocused)
			focus = (border);
		int pX = Math.round(paddingX * size);
		int pY = Math.round(paddingY * size);
		int tp = Math.round(textPadding*size);
		
		textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);
		
		for(int i=0;i<bounds.length;i++) {
			bounds[i]=new Rect();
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
		
		// Safety Measure
		textPaint.getTextBounds("e", 0, "e".length(), minBounds);
		if(totalHeight < minBounds.height())
			totalHeight = minBounds.height();
		if(minBounds.width() > maxWidth)
			maxWidth = minBounds.width();
	
		int w = border*2 + focus * 2 + pX*2 + Math.round(maxWidth);
		if(node.isShowIcon() && icon!=null) {
			int iX = Math.round(iconPadding*size);
			w += iX + Math.round(bounds[0].height());
		}
		
		int h = border*2 + pY*2 + focus * 2 + (Math.round(totalHeight)) + ((bounds.length-1)*(tp));
		
		this.width = w;
		this.height = h;
		
		Rect r = new Rect();
		r.set(0, 0, w, h);
		
		return r;
	}
	
	/**
	 * cs is the absolute slope from the centre to (ox, oy) and d the slope of the box diagonal; a
	 * steeper line leaves through the top or bottom edge, otherwise through a side, and the
	 * half-extent on that axis is scaled to find the other coordinate.
	 */
	@Override
	public Point getLineConnection(float ox, float oy) {
		int nx,ny;
		float cx = x + (width/2f);
		float cy = y + (height/2f);
		
		float cs = Math.abs(cy - oy) / Math.abs(cx - ox);
		float d = height / (float) width;
		
		
		// Example with x = y = 0, width 100, height 40 and (ox, oy) = (250, 60): cs = 0.2 < d =
		// 0.4, so nx = 50, k = 0.25 and ny = 10, giving the edge point (100, 30). When cx equals
		// ox, cs is Infinity in float arithmetic, the top/bottom branch runs and nx is 0.
		if(cs > d) {
			// len is along y axis
			ny = Math.round(height / 2f);
			float k = ny / Math.abs(cy - oy);
			nx = Math.round(Math.abs(cx - ox) * k);
		} else {
			// len is along x axis
			nx = Math.round(width / 2f);
			float k = nx / Math.abs(cx - ox);
			ny = Math.round(Math.abs(cy - oy) * k);
		}
		
		if(cx > ox)
			nx = Math.round(cx) - nx;
		else
			nx += Math.round(cx);
		if(cy > oy)
			ny = Math.round(cy) - ny;
		else
			ny += Math.round(cy);
		
		// This matches borderRadius (3) used for the border corners in onDraw.
		int r = Math.round(borderRadius * commonResources.getZoom());
		
		double Cx = 0, Cy = 0;
		
		// An edge point is moved only if it lies within r of a corner on both axes; the arc's
		// centre is r inside that corner.
		if(nx < (x+r) && ny < (y+r)) {
			// top left
			Cx = (x + r);
			Cy = (y + r);
		}else if(nx < (x+r) && ny > (y+height-r)) {
			// bottom left
			Cx = (x + r);
			Cy = (y + height - r);
		}else if(nx > (x+width-r) && ny < (y+r)) {
			// top right
			Cx = (x+width-r);
			Cy = (y + r);
		}else if(nx > (x+width-r) && ny > (y+height-r)) {
			// bottom right
			Cx = (x+width-r);
			Cy = (y+height-r);
		} else {
			return new Point(nx,ny);
		}
		
		// Intersect the line with the rounded corner's circle
		double LAB = Math.sqrt( Math.pow((ox-nx),2) + Math.pow((oy-ny),2));
		double Dx = (ox-nx)/LAB;
		double Dy = (oy-ny)/LAB;
		
		double t = (Cx-nx)*Dx + (Cy-ny)*Dy;
		
		double Ex = t*Dx+nx;
		double Ey = t*Dy+ny;
		
		double LEC = Math.sqrt(Math.pow((Ex-Cx),2) + Math.pow((Ey-Cy),2));
		
		double dt = Math.sqrt(Math.pow(r, 2)-Math.pow(LEC, 2));
		
		// A line that misses the circle takes the square root of a negative number, giving NaN;
		// then dt is 0 and the nearest point E is returned.
		if(Double.isNaN(dt))
			dt = 0;
		
		// t + dt takes the crossing farther along D, on the side of the arc facing (ox, oy).
		int Fx = (int) Math.round((t+dt)*Dx+nx);
		int Fy = (int) Math.round((t+dt)*Dy+ny);
		
		return new Point(Fx, Fy);
	}
	/**
	 * Axis-aligned box test with all edges inclusive; the rounded corners are ignored.
	 */
	@Override
	public boolean doesIntersect(int ox, int oy) {
		return ox >= x && ox <= x + width && oy >= y && oy <= y + height;
	}
}
