/*
 * Draws a node as an ellipse sized so its text block, plus an optional icon, fits inside with a
 * zoom-scaled margin. getNodeBounds and onDraw measure the text the same way, splitting it into
 * lines and padding each line to a common height, then fit an ellipse through two points just
 * outside the block's corner. getNodeBounds stores the resulting width and height, which
 * getLineConnection and doesIntersect read, so those two depend on a prior measure. Many working
 * values live in fields that each of these methods overwrites.
 */
package com.lanlerio.schematicmind.nodes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.FloatMath;

import com.lanlerio.schematicmind.Attributes;
import com.lanlerio.schematicmind.CommonResources;

public class OvalNode extends Node
{
    /**
     * Semi-axes in pixels; getNodeBounds fills them from the fitted ellipse, while doesIntersect
     * overwrites them with half the stored width and height, border and focus ring included.
     */
    double semiAxisA;
    double semiAxisB;
    /**
     * Gap between icon and text before zoom scaling.
     */
    private int iconPadding = 10;
    double deltaY;
    double deltaX;
    Rect[] bounds;
    int actualTextSize;
    String[] lines;
    float size;
    int borderInt;
    int focusInt;
    float maxWidth;
    float totalHeight;
    float cx;
    float cy;
    float halfWidth;
    float halfHeight;
    float slope;
    float nx;
    float ny;
    double x1;
    double x2;
    double y1;
    double y2;
    int dx;
    int dy;
    Rect r = new Rect();
    Rect defaultBounds = new Rect();
    Rect minBounds = new Rect();
    double tx;
    double ty;

    public OvalNode(Context c, float x, float y, int id, Node parent, Attributes attributes, CommonResources commonResources)
    {
        super(c, x, y, id, parent, attributes, commonResources);
    }

    public OvalNode(Context c, int x, int y, int id, Node parent, CommonResources commonResources, Attributes attributes)
    {
        super(c, x, y, id, parent, commonResources, attributes);
    }

    public OvalNode(Context c, Node oldNode)
    {
        super(c, oldNode);
    }

    /**
     * Repeats the measurement from getNodeBounds, then paints the ovals, the icon at the left of
     * the content and each text line; text is black on a background whose weighted brightness (red
     * 0.299, green 0.587, blue 0.114) exceeds 100 and white otherwise, so pure red, scoring 76,
     * gets white.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        size = commonResources.getZoom();
        textPaint.setTextSize(textSize * size);
        backgroundPaint.setColor(attributes.getBackgroundColor());
        borderPaint.setColor(attributes.getBorderColor());
        lines = text.split("\n");
        // A text made only of newlines splits to an empty array, so one empty line is used
        // instead.
        if (lines.length == 0) {
            lines = new String[]{""};
        }
        bounds = new Rect[lines.length];
        totalHeight = 0;
        maxWidth = 0;
        actualTextSize = (int) (textSize * size);
        // Truncation can give zero at small zoom, e.g. 30 × 0.03 = 0.9 becomes 0, so the size is
        // kept at least 1.
        if (actualTextSize == 0) actualTextSize = 1;
        textPaint.setTextSize(actualTextSize);
        // Reference extent of the full-height sample at the current text size.
        textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);
        for (int i = 0; i < bounds.length; i++)
        {
            bounds[i] = new Rect();
            // An empty line is measured as "e" so it still takes vertical space.
            if (lines[i].equals("") || lines[i] == null)
                textPaint.getTextBounds("e", 0, "e".length(), bounds[i]);
            else
                textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
            // Tops are negative (above the baseline) and bottoms positive, so comparing magnitudes
            // widens each line to at least the sample's ascent and descent.
            if (Math.abs(defaultBounds.bottom) > Math.abs(bounds[i].bottom))
                bounds[i].bottom = defaultBounds.bottom;
            if (Math.abs(defaultBounds.top) > Math.abs(bounds[i].top))
                bounds[i].top = defaultBounds.top;
            totalHeight += bounds[i].height();
            if (bounds[i].width() > maxWidth)
                maxWidth = bounds[i].width();
        }
        // Keeps the block from being smaller than a single "e".
        textPaint.getTextBounds("e", 0, "e".length(), minBounds);
        if (totalHeight < minBounds.height()) totalHeight = minBounds.height();
        if (minBounds.width() > maxWidth) maxWidth = minBounds.width();
        // Border width scales with zoom but never drops below 1 pixel.
        borderInt = Math.round(borderSize * size);
        if (borderInt == 0) borderInt = 1;
        int tp = Math.round(textPadding * size);
        focusInt = 0;
        // When focused, an extra ring as wide as the border surrounds the oval for the shadow.
        if (isFocused) focusInt = borderInt;
        // Block height: all line heights plus the zoomed padding between consecutive lines.
        ty = totalHeight + (bounds.length - 1) * tp;
        tx = maxWidth;
        float po = iconPadding * size;
        // The icon is a square as tall as the first line, followed by the icon padding.
        if (attributes.getShowIcon() && icon != null)
            tx += bounds[0].height() + po;
        // Extra room beyond the block's corner, dx horizontally and dy vertically, scaled by zoom.
        dx = Math.round(20 * size);
        dy = Math.round(10 * size);
        x1 = tx / 2;
        x2 = tx / 2 + dx;
        y1 = ty / 2 + dy;
        y2 = ty / 2;
        //semi-axes of the ellipse passing through (x1, y1) and (x2, y2)
        semiAxisB = Math.sqrt((Math.pow(x2, 2) * Math.pow(y1, 2) - Math.pow(x1, 2) * Math.pow(y2, 2)) / (Math.pow(x2, 2) - Math.pow(x1, 2)));
        // Solving x²/a² + y²/b² = 1 for both points gives b² as above and a² = x1²b²/(b² − y1²);
        // e.g. tx 100, ty 40 at zoom 1 gives x1 50, x2 70, y1 30, y2 20, b² ≈ 1420.8 and a² ≈
        // 6820, so the oval is 165 × 75 before the border.
        double semiAxisA = Math.sqrt((Math.pow(x1, 2) * Math.pow(semiAxisB, 2)) / (Math.pow(semiAxisB, 2) - Math.pow(y1, 2)));
        final int ovalWidth = (int) Math.round(semiAxisA * 2);
        final int ovalHeight = (int) Math.round(semiAxisB * 2);
        // Outermost layer; border and background are drawn over it, leaving a ring focusInt wide
        // visible.
        if (isFocused)
            canvas.drawOval(new RectF(0, 0, ovalWidth + borderInt * 2 + 2 * focusInt, ovalHeight + borderInt * 2 + 2 * focusInt), shadowPaint);
        canvas.drawOval(new RectF(focusInt, focusInt, ovalWidth + borderInt * 2 + focusInt, ovalHeight + borderInt * 2 + focusInt), borderPaint); //Draw the border
        canvas.drawOval(new RectF(borderInt + focusInt, borderInt + focusInt, ovalWidth + borderInt + focusInt, ovalHeight + borderInt + focusInt), backgroundPaint); //Draw the inner
        if (attributes.getShowIcon() && icon != null)
        {
            // The icon starts at the left edge of the centred content block and is centred
            // vertically on the oval's middle.
            int ix = (int) Math.round((semiAxisA * 2 - tx) / 2) + borderInt + focusInt;
            int iy = (int) Math.round(semiAxisB - bounds[0].height() / 2) + borderInt + focusInt;
            int s = Math.round(bounds[0].height());
            canvas.drawBitmap(icon, null, new Rect(ix, iy, ix + s, iy + s), null);
        }
        //Set text color
        if ((((Color.red(attributes.getBackgroundColor()) * 299 + Color.green(attributes.getBackgroundColor()) * 587 + Color.blue(attributes.getBackgroundColor()) * 114) / 1000) > 100f))
            textPaint.setColor(Color.BLACK);
        else
            textPaint.setColor(Color.WHITE);
        // Text starts at that same left edge, moved past the icon and its padding when one is
        // shown.
        int tX = (int) Math.round((semiAxisA * 2 - tx) / 2) + borderInt + focusInt;
        if (attributes.getShowIcon() && icon != null)
            tX += Math.round(po) + Math.round(bounds[0].height());
        // Top of the text block, placed so the block is centred vertically in the oval.
        int tY = (int) Math.round((semiAxisB * 2 - ty) / 2) + borderInt + focusInt;
        for (int i = 0; i < lines.length; i++)
        {
            // Moves from the line's top to its baseline, since drawText positions text by
            // baseline.
            tY += Math.abs(bounds[i].top);
            lines[i] = lines[i].trim();
            int adjustX = 0;
            // A negative left bearing would draw part of the glyph left of tX, so the line is
            // shifted right by that amount.
            if (bounds[i].left < 0) adjustX = bounds[i].left;
            canvas.drawText(lines[i], tX - adjustX, tY, textPaint);
            // Advances past the descent plus the inter-line padding to the next line's top.
            tY += bounds[i].bottom + tp;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measures to the oval bounds so the view's size matches what onDraw paints.
        final Rect r = getNodeBounds();
        setMeasuredDimension(r.right, r.bottom);
    }

    /**
     * Measures the text as onDraw does and returns a rect from the origin to the total size, also
     * storing it in width and height for the hit test and line attachment.
     */
    @Override
    public Rect getNodeBounds()
    {
        lines = text.split("\n");
        if (lines.length == 0) {
            lines = new String[]{""};
        }
        bounds = new Rect[lines.length];
        totalHeight = 0;
        maxWidth = 0;
        size = commonResources.getZoom();
        actualTextSize = (int) (textSize * size);
        if (actualTextSize == 0) actualTextSize = 1;
        textPaint.setTextSize(actualTextSize);
        textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);
        for (int i = 0; i < bounds.length; i++)
        {
            bounds[i] = new Rect();
            if (lines[i].equals("") || lines[i] == null)
                textPaint.getTextBounds("e", 0, "e".length(), bounds[i]);
            else
                textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
            if (Math.abs(defaultBounds.bottom) > Math.abs(bounds[i].bottom))
                bounds[i].bottom = defaultBounds.bottom;
            if (Math.abs(defaultBounds.top) > Math.abs(bounds[i].top))
                bounds[i].top = defaultBounds.top;
            totalHeight += bounds[i].height();
            if (bounds[i].width() > maxWidth)
                maxWidth = bounds[i].width();
        }
        textPaint.getTextBounds("e", 0, "e".length(), minBounds);
        if (totalHeight < minBounds.height()) totalHeight = minBounds.height();
        if (minBounds.width() > maxWidth) maxWidth = minBounds.width();
        borderInt = Math.round(borderSize * size);
        if (borderInt == 0) borderInt = 1;
        int tp = Math.round(textPadding * size);
        focusInt = 0;
        if (isFocused) focusInt = borderInt;
        ty = totalHeight + (bounds.length - 1) * tp;
        tx = maxWidth;
        double po = iconPadding * size;
        if (attributes.getShowIcon() && icon != null)
            tx += bounds[0].height() + po;
        x1 = tx / 2;
        x2 = tx / 2 + Math.round(20 * size);
        y1 = ty / 2 + Math.round(10 * size);
        y2 = ty / 2;
        //semi-axes of the ellipse passing through (x1, y1) and (x2, y2)
        semiAxisB = Math.sqrt((Math.pow(x2, 2) * Math.pow(y1, 2) - Math.pow(x1, 2) * Math.pow(y2, 2)) / (Math.pow(x2, 2) - Math.pow(x1, 2)));
        semiAxisA = Math.sqrt((Math.pow(x1, 2) * Math.pow(semiAxisB, 2)) / (Math.pow(semiAxisB, 2) - Math.pow(y1, 2)));
        // Full size adds the border on both sides and the focus ring; the 165 × 75 example becomes
        // 175 × 85 with border 5 and no focus.
        width = (int) Math.round(semiAxisA * 2) + borderInt * 2 + 2 * focusInt;
        height = (int) Math.round(semiAxisB * 2) + borderInt * 2 + 2 * focusInt;
        r = new Rect();
        r.set(0, 0, width, height);
        return r;
    }

    /**
     * Finds where the line from this oval's centre toward (x, y) meets the ellipse spanned by the
     * view's width and height; the half-axes are squared in place to feed the formula below.
     */
    @Override
    public Point getLineConnection(float x, float y)
    {
        cx = this.x + width / 2.0f;
        cy = this.y + height / 2.0f;
        halfWidth = (float) width / 2;
        halfHeight = (float) height / 2;
        halfWidth *= halfWidth;
        halfHeight *= halfHeight;
        slope = 0;
        // A vertical line has no finite slope, so a huge one is used; nx then comes out near 0 and
        // ny near the half height.
        if (cx == x) slope = Integer.MAX_VALUE;//vertical line: use a very large slope
        else slope = (cy - y) / (cx - x);
        // The slope is taken positive; the quadrant is chosen afterwards by comparing the centre
        // with (x, y).
        slope = Math.abs(slope);
        //Using the slope, solve for the coordinates
        nx = FloatMath.sqrt((halfWidth * halfHeight) / (halfWidth * slope * slope + halfHeight));
        ny = slope * nx;
        dx = 0;
        dy = 0;
        // Offsets are applied toward the other point, so the result lies on the side of the
        // ellipse facing it.
        if (cx > x) dx = Math.round(cx - nx);
        else dx = Math.round(cx + nx);
        if (cy > y) dy = Math.round(cy - ny);
        else dy = Math.round(cy + ny);
        return new Point(dx, dy);
    }

    /**
     * Tests whether the pixel point lies inside or on the ellipse filling the measured bounds,
     * using (Δx/a)² + (Δy/b)² ≤ 1 about the centre; with bounds 175 × 85 at the origin the centre
     * is (87.5, 42.5), and (170, 42) gives about 0.89, so it counts as a hit.
     */
    @Override
    public boolean doesIntersect(int tx, int ty)
    {
        semiAxisA = (double) width / 2;
        semiAxisB = (double) height / 2;
        deltaX = tx - (this.x + semiAxisA);
        deltaY = ty - (this.y + semiAxisB);
        if ((deltaX * deltaX) / (semiAxisA * semiAxisA) + (deltaY * deltaY) / (semiAxisB * semiAxisB) <= 1)
            return true;
        return false;
    }
}
