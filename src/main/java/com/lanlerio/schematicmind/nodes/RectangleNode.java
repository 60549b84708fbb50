/*
 * Draws a node as a bordered box with slightly rounded corners that holds one or more lines of
 * text and an optional icon, and answers the geometry queries used for connecting lines and hit
 * tests. getNodeBounds (reached through onMeasure) and onDraw measure the text the same way, so
 * the drawn box matches the measured size. getNodeBounds also stores width and height, which
 * getLineConnection and doesIntersect read, so a measure pass has to happen before those queries.
 * When focused, the box is grown by one border width on every side to leave room for a shadow
 * ring.
 */
package com.lanlerio.schematicmind.nodes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lanlerio.schematicmind.Attributes;
import com.lanlerio.schematicmind.CommonResources;

public class RectangleNode extends Node {

	private static final int paddingX = 10;
	private static final int paddingY = 10;
	private static final int borderRadius = 3;
	private static final int fillRadius = 1;
	private static final int shadowRadius = 5;
	private static final int iconPadding = 5;
	/**
	 * Split lines and their text bounds, rebuilt from scratch by both onDraw and getNodeBounds on
	 * every call.
	 */
	Rect[] bounds;
	String[] lines;
	Rect r = new Rect();
	Rect defaultBounds = new Rect();
	Rect minBounds = new Rect();
	public RectangleNode(Context context, float locationX, float locationY, int id, Node parent, Attributes attributes, CommonResources commonResources) {
		super(context, locationX, locationY, id, parent, attributes, commonResources);
	}
	public RectangleNode(Context context, int x, int y, int id, Node parent, CommonResources commonResources, Attributes attributes) {
		super(context, x, y, id, parent, commonResources, attributes);
	}
	public RectangleNode(Context context, Node oldNode) {
		super(context, oldNode);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = commonResources.getZoom();
		textPaint.setTextSize(textSize*size);
		backgroundPaint.setColor(attributes.getBackgroundColor());
		borderPaint.setColor(attributes.getBorderColor());
		// Lines are split on newline only; each one is trimmed just before drawing but measured
		// untrimmed.
		lines = text.split("\n");
		if (lines.length == 0) {
			lines = new String[]{""};
		}
		bounds = new Rect[lines.length];
		float totalHeight = 0;
		float maxWidth = 0;
		// Truncated to an int and clamped to 1 so a tiny zoom never gives a zero text size, e.g. a
		// size of 10 at zoom 0.05 casts 0.5 to 0, which becomes 1.
		int actualTextSize = (int)(textSize*size);
		if(actualTextSize == 0) {
			actualTextSize = 1;
		}
		textPaint.setTextSize(actualTextSize);
		textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);
		for(int i = 0; i < bounds.length; i++) {
			bounds[i] = new Rect();
			// Empty lines are measured as "e" so they still take up a line of height.
			if(lines[i].equals("") || lines[i] == null) {
				textPaint.getTextBounds("e", 0, "e".length(), bounds[i]);
			} else {
				textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
			}
			// Stretches each line's top and bottom to sit at least as far from the baseline as
			// those of fullHeightText, so every line gets the same height whatever glyphs it
			// holds.
			if(Math.abs(defaultBounds.bottom) > Math.abs(bounds[i].bottom)) {
				bounds[i].bottom = defaultBounds.bottom;
			}
			if(Math.abs(defaultBounds.top) > Math.abs(bounds[i].top)) {
				bounds[i].top = defaultBounds.top;
			}
			totalHeight += bounds[i].height();
			if(bounds[i].width() > maxWidth) {
				maxWidth = bounds[i].width();
			}
		}
		// Keeps the text area at least one "e" high and wide, which covers text that measures
		// smaller.
		textPaint.getTextBounds("e", 0, "e".length(), minBounds);
		if(totalHeight < minBounds.height()) {
			totalHeight = minBounds.height();
		}
		if(minBounds.width() > maxWidth) {
			maxWidth = minBounds.width();
		}
		// Rounding can give 0 at small zoom; it is forced to 1 so an outline is always drawn.
		int border = Math.round(borderSize*size);
		if(border == 0) {
			border = 1;
		}
		int focus = 0;
		if(isFocused) {
			focus = border;
		}
		int pX = Math.round(paddingX*size);
		int pY = Math.round(paddingY*size);
		int tp = Math.round(textPadding*size);
		int iX = Math.round(iconPadding*size);
		int bh = border*2 + pY*2 + Math.round(totalHeight) + (bounds.length-1)*tp;
		int bw = border*2 + pX*2 + Math.round(maxWidth);
		if(attributes.getShowIcon() && icon != null) {
			bw = bw + iX + Math.round(bounds[0].height());
		}
		int r1 = Math.round(borderRadius*size);
		int r2 = Math.round(fillRadius*size);
		if(isFocused) {
			int r3 = Math.round(shadowRadius*size);
			// The shadow covers the whole measured area; the border box drawn next is inset by
			// focus, so only a ring of shadow stays visible.
			canvas.drawRoundRect(new RectF(0,0, bw + focus*2, bh + focus*2), r3, r3, shadowPaint);
		}
		canvas.drawRoundRect(new RectF(focus, focus, bw + focus, bh + focus), r1, r1, borderPaint);
		// Shrinking to the inner size makes the fill sit one border width inside the outline and
		// paint over it, leaving the outline as a ring.
		bh -= border*2;
		bw -= border*2;

		canvas.drawRoundRect(new RectF(border + focus, border + focus, bw + border + focus, bh + border + focus), r2, r2, backgroundPaint);
		if(attributes.getShowIcon()) {
			if (icon != null) {
				int ix = border+focus+pX;
				// The icon is a square whose side is the first line's height, centred vertically
				// in the inner height.
				int iy = border+focus+Math.round((bh-bounds[0].height())/2f);
				int s = Math.round(bounds[0].height());
				canvas.drawBitmap(icon, null, new Rect(ix, iy, ix+s, iy+s),null);
			}
		}
		// Text colour comes from the background's weighted brightness on a 0 to 255 scale: above
		// 100 gives black, otherwise white; pure red gives 255*299/1000 = 76, so white text.
		if((Color.red(attributes.getBackgroundColor()) * 299 + Color.green(attributes.getBackgroundColor()) * 587 + Color.blue(attributes.getBackgroundColor()) * 114) / 1000 > 100) {
			textPaint.setColor(Color.BLACK);
		} else {
			textPaint.setColor(Color.WHITE);
		}
		int tx = border + focus + pX;
		if(attributes.getShowIcon() && icon != null) {
			tx = tx + iX + bounds[0].height();
		}
		int ty = border + focus + pY;
		for(int i = 0; i < lines.length; i++) {
			// Moving down by the ascent (the top is negative) reaches the baseline; after drawing,
			// moving past the descent plus tp reaches the next line's top.
			ty = ty + Math.abs(bounds[i].top);
			lines[i] = lines[i].trim();
			int adjustX = 0;
			// A negative left bearing would put ink left of tx, so the text is shifted right by
			// that amount.
			if(bounds[i].left < 0) {
				adjustX = bounds[i].left;
			}
			canvas.drawText(lines[i], tx - adjustX, ty, textPaint);
			ty = ty + bounds[i].bottom + tp;
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Rect r = getNodeBounds();
		// The parent's measure specs are not consulted; the view is always exactly the node
		// bounds.
		setMeasuredDimension(r.right, r.bottom);
	}
	@Override
	public Rect getNodeBounds() {
		float size = commonResources.getZoom();
		lines = text.split("\n");
		if (lines.length == 0) {
			lines = new String[]{""};
		}
		bounds = new Rect[lines.length];
		float totalHeight = 0;
		float maxWidth = 0;
		int actualTextSize = (int)(textSize*size);
		if(actualTextSize == 0) {
			actualTextSize = 1;
		}
		textPaint.setTextSize(actualTextSize);
		int border = Math.round(borderSize*size);
		if(border == 0) {
			border = 1;
		}
		int focus = 0;
		if(isFocused) {
			focus = border;
		}
		int pX = Math.round(paddingX*size);
		int pY = Math.round(paddingY*size);
		int tp = Math.round(textPadding*size);
		textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);
		for(int i = 0; i < bounds.length; i++) {
			bounds[i] = new Rect();
			if(lines[i].equals("") || lines[i] == null) {
				textPaint.getTextBounds("e", 0, "e".length(), bounds[i]);
			} else {
                textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
			}
			if(Math.abs(defaultBounds.bottom) > Math.abs(bounds[i].bottom)) {
				bounds[i].bottom = defaultBounds.bottom;
			}
			if(Math.abs(defaultBounds.top) > Math.abs(bounds[i].top)) {
				bounds[i].top = defaultBounds.top;
			}
			totalHeight += bounds[i].height();
			if(bounds[i].width() > maxWidth) {
				maxWidth = bounds[i].width();
			}
		}
		textPaint.getTextBounds("e", 0, "e".length(), minBounds);
		if(totalHeight < minBounds.height()) {
			totalHeight = minBounds.height();
		}
		if(minBounds.width() > maxWidth) {
			maxWidth = minBounds.width();
		}
		// Unlike onDraw's box, this size includes the focus margin on both sides, matching the
		// shadow's extent.
		int w = border*2 + focus*2 + pX*2 + Math.round(maxWidth);
		if(attributes.getShowIcon() && icon != null) {
			int iX = Math.round(iconPadding*size);
			w = w + iX + Math.round(bounds[0].height());
		}
		int h = border*2 + pY*2 + focus*2 + Math.round(totalHeight) + (bounds.length-1)*tp;
		// Stored for getLineConnection and doesIntersect, which read these instead of measuring.
		width = w;
		height = h;
		Rect r = new Rect();
		r.set(0,0,w,h);
		return r;
	}
	@Override
	public Point getLineConnection(float ox, float oy) {
		float cx = x + width/2f;
		float cy = y + height/2f;
		// Comparing the line's slope cs with the box's diagonal slope d picks the edge: steeper
		// exits top or bottom, else left or right, and k scales the other offset by similar
		// triangles; a box at 0,0 sized 100 by 50 and a point at (150, 75) give cs 0.5, not above
		// d 0.5, so nx 50, ny 25 and the corner (100, 50).
		float cs = Math.abs(cy - oy)/Math.abs(cx - ox);
		float d = height/(float)width;
		int nx, ny;
		if(cs > d) {
			ny = Math.round(height/2f);
			float k = ny/Math.abs(cy - oy);
			nx = Math.round(Math.abs(cx - ox)*k);
		} else {
			nx = Math.round(width/2f);
			float k = nx/Math.abs(cx - ox);
			ny = Math.round(Math.abs(cy - oy)*k);
		}
		if(cx > ox)
			nx = Math.round(cx) - nx;
		else
			nx = Math.round(cx) + nx;
		if(cy > oy)
			ny = Math.round(cy) - ny;
		else
			ny = Math.round(cy) + ny;
		// Rounded corners: move the point onto the corner arc when it falls into a corner
		int r = Math.round(commonResources.getZoom()*borderRadius);
		double Cx;
		double Cy;
		// A point within r of two edges lies in a corner square, and (Cx, Cy) becomes that corner
		// arc's centre; in the example at zoom 1, r is 3 and (100, 50) passes 97 and 47, so the
		// centre is (97, 47).
		if(nx < x + r && ny < y + r) {
			Cx = x + r;
			Cy = y + r;
		} else if(nx < x + r && ny > y + height - r) {
			Cx = x + r;
			Cy = y + height - r;
		} else if(nx > x + width - r && ny < y + r) {
			Cx = x + width - r;
			Cy = y + r;
		} else if(nx > x + width - r && ny > y + height - r) {
			Cx = x + width - r;
			Cy = y + height - r;
		} else {
			return new Point(nx, ny);
		}
		// Calculate intersection
		double LAB = Math.sqrt(Math.pow(ox - nx, 2) + Math.pow(oy - ny, 2));
		// D is the unit direction from the edge point toward (ox, oy), and t is the arc centre's
		// projection onto that line.
		double Dx = (ox - nx) / LAB;
		double Dy = (oy - ny) / LAB;

		double t = Dx *(Cx - nx) + Dy *(Cy - ny);

		// Point on a line that is nearest to circle center
		double Ex = t * Dx + nx;
		double Ey = t * Dy + ny;

		double LEC = Math.sqrt(Math.pow(Ex - Cx, 2) + Math.pow(Ey - Cy, 2));

		// dt is half the chord, so t + dt is the crossing on the side facing (ox, oy); if the line
		// misses the circle the root is NaN, dt becomes 0 and the nearest point E is used.
		double dt = Math.sqrt(Math.pow(r, 2) - Math.pow(LEC, 2));
		if(Double.isNaN(dt)) {
			dt = 0;
		}
		int Fx = (int)Math.round(Dx * (t + dt) + nx);
		int Fy = (int)Math.round(Dy * (t + dt) + ny);
		return new Point(Fx, Fy);
	}
	@Override
	public boolean doesIntersect(int ox, int oy) {
		// Edges count as inside; uses the stored position and size from the last measure.
		return ox >= x && ox <= x+width && oy >= y && oy <= y+height;
	}
}
