/*
 * Draws a node as a rounded box. When the node is focused it adds a drop shadow, then draws a
 * border ring, an inner fill, an optional icon left of the text, the text lines and optional
 * notification icons. getNodeBounds measures the text at the zoom from commonResources and stores
 * width and height. onMeasure reports those values, and getLineConnection and doesIntersect use
 * them together with x and y. onDraw repeats the same measurement with its own locals, so the two
 * size formulas must stay in step or the drawing will not fit the measured view.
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

public class RoundedRectangleNodeView extends NodeView {

    /**
     * Gap in unzoomed units between the two notification icon positions; it is multiplied by the
     * zoom where used.
     */
    private static final int notificationIconPadding = 1;

    /**
     * Corner radii in unzoomed units, each multiplied by the zoom before drawing; borderRadius is
     * also the corner circle used by getLineConnection.
     */
    private static final int borderRadius = 21;
    private static final int fillRadius = 16;
    private static final int shadowRadius = 24;

    /**
     * Unzoomed gap between the icon and the first text column.
     */
    private static final int iconPadding = 5;
    protected static final int paddingX = 10;// The padding between the text and the border
    protected static final int paddingY = 10;// The padding between the text and the border

    //These rects are kept as fields so they don't have to be re-created on every call
    Rect defaultBounds = new Rect();

    /**
     * getNodeBounds fills and returns this same instance on every call, so a result kept by a
     * caller is overwritten by the next call.
     */
    Rect r = new Rect();

    /**
     * Bounds of a single "e", used as the smallest box the text area may shrink to.
     */
    Rect minBounds = new Rect();

    int bh;
    int actualTextSize;
    int bw;
    float maxWidth;

    /**
     * Zoom factor and zoom-scaled sizes that onDraw stores while computing its layout.
     */
    float size;
    int pX;
    int pY;
    int tp;
    int iX;
    float totalHeight;
    int border;
    int focus;
    /**
     * Split text and per-line bounds from the last getNodeBounds call; onDraw works on its own
     * local arrays instead.
     */
    String[] lines;

    Rect[] bounds;

    public RoundedRectangleNodeView(Context context, Node node, CommonResources commonResources) {
        super(context, node, commonResources);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Every pixel size below is the unzoomed constant times this factor.
        size = commonResources.getZoom();

        textPaint.setTextSize(textSize * size);
        backgroundPaint.setColor(node.getBackgroundColor());
        borderPaint.setColor(node.getBorderColor());

        // First compute how big we need to make the canvas.
        String[] lines = this.node.getText().split("\n");
        // A text made only of newlines splits into zero elements because split drops trailing
        // empty strings, so one empty row is substituted.
        if (lines.length == 0) {
            lines = new String[]{""};
        }

        Rect[] bounds = new Rect[lines.length];
        totalHeight = 0;
        maxWidth = 0;
        // The int cast can reach 0 at small zoom, for example 12 times 0.05 gives 0.6 and then 0,
        // so the size is clamped to 1.
        actualTextSize = (int) (textSize * size);
        if (actualTextSize == 0)
            actualTextSize = 1;
        textPaint.setTextSize(actualTextSize);
        // fullHeightText supplies a reference top and bottom that every line is stretched to,
        // keeping line heights equal.
        textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);

        int i;
        for (i = 0; i < bounds.length; i++) {
            bounds[i] = new Rect();
            // Empty lines are measured as "e" so they still take a row of height.
            if (!lines[i].equals("") && lines[i] != null)
                textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
            else
                textPaint.getTextBounds("e", 0, "e".length(), bounds[i]);
            // top is negative above the baseline and bottom positive below it; a line without
            // ascenders or descenders is widened to the reference extents.
            if (Math.abs(defaultBounds.bottom) > Math.abs(bounds[i].bottom))
                bounds[i].bottom = defaultBounds.bottom;
            if (Math.abs(defaultBounds.top) > Math.abs(bounds[i].top))
                bounds[i].top = defaultBounds.top;
            totalHeight += bounds[i].height();
            if (bounds[i].width() > maxWidth)
                maxWidth = bounds[i].width();
        }
        // Guarantees the text area is at least one "e" tall and wide.
        textPaint.getTextBounds("e", 0, "e".length(), minBounds);
        if (totalHeight < minBounds.height()) {
            totalHeight = minBounds.height();
        }
        if (minBounds.width() > maxWidth) {
            maxWidth = minBounds.width();
        }

        // A border that rounds to 0 at low zoom is kept at 1 pixel.
        border = Math.round(borderSize * size);
        if (border == 0)
            border = 1;

        // When focused, the box is shifted by one border width so the shadow can show in the
        // margin around it.
        focus = 0;
        if (isFocused)
            focus = border;

        pX = Math.round(paddingX * size);
        pY = Math.round(paddingY * size);
        tp = Math.round(textPadding * size);
        iX = Math.round(iconPadding * size);

        // Two borders, two vertical paddings, the summed line heights and one tp gap between each
        // pair of lines; border 2, pY 10, height 40 over 2 lines and tp 4 give 4+20+40+4 = 68.
        int bh = (border * 2) + (pY * 2) + Math.round(totalHeight) + ((bounds.length - 1) * tp);
        int bw = (border * 2) + (pX * 2) + Math.round(maxWidth);

        // The icon is a square as tall as the first line, plus the iX gap.
        if (node.isShowIcon() && icon != null) {
            bw = bw + iX + Math.round(bounds[0].height());
        }

        int r1 = Math.round(size * borderRadius);// Border radius
        int r2 = Math.round(size * fillRadius);// Fill radius

        if (isFocused) {
            int r3 = Math.round(size * shadowRadius);// Shadow radius
            // The shadow spans the whole focused area, and the border box drawn next is offset by
            // focus inside it.
            canvas.drawRoundRect(new RectF(0, 0, bw + (focus * 2), bh + (focus * 2)), r3, r3, shadowPaint);// Draw the shadow
        }
        canvas.drawRoundRect(new RectF(0 + focus, 0 + focus, bw + focus, bh + focus), r1, r1, borderPaint);// Draw the border

        // Shrinking by the border makes the fill rectangle sit inside the border ring, leaving a
        // ring border pixels wide.
        bh = bh - (border * 2);
        bw = bw - (border * 2);
        canvas.drawRoundRect(
                new RectF(
                        0 + border + focus, 0 + border + focus,
                        bw + border + focus, bh + border + focus),
                r2, r2, backgroundPaint);// Draw the inner box.

        if (node.isShowIcon() && icon != null) {
            int ix = border + focus + pX;
            // Centres the icon vertically within the inner height.
            int iy = border + focus + Math.round((bh - bounds[0].height()) / 2.0f);
            int s = Math.round(bounds[0].height());
            canvas.drawBitmap(icon, null, new Rect(ix, iy, ix + s, iy + s), null);
        }

        // Decide the text color based on the brightness value of the background color
        if (((Color.red(node.getBackgroundColor()) * 299)
                + (Color.green(node.getBackgroundColor()) * 587)
                + (Color.blue(node.getBackgroundColor()) * 114)) / 1000 > 100) {
            textPaint.setColor(Color.BLACK);
        } else {
            textPaint.setColor(Color.WHITE);
        }

        // Text starts after the border, focus offset and padding, and also after the icon and its
        // gap when an icon is shown.
        int tx = border + focus + pX;
        if (node.isShowIcon() && icon != null) {
            tx = tx + iX + bounds[0].height();
        }
        int ty = border + focus + pY;
        int offset;
        // Each line's baseline drops by its ascent (absolute top), the line is drawn, then ty
        // advances by its descent plus tp; a negative left bearing is offset so glyphs do not
        // spill left.
        for (i = 0; i < lines.length; i++) {
            ty += Math.abs(bounds[i].top);
            // Trimming happens only for drawing, after widths were measured on the untrimmed text.
            lines[i] = lines[i].trim();
            offset = 0;
            if (bounds[i].left < 0)
                offset = bounds[i].left;
            canvas.drawText(lines[i], tx - offset, ty, textPaint);// Draw the text.
            ty += bounds[i].bottom + tp;
        }

        // Icons are three border widths square, start three borders in from the left and half a
        // border down; the second position lies one icon plus the scaled padding to the right.
        if (node.isShowNotificationIcons()) {
            int notificationIconSize = border * 3;
            int notificationIconStartX = focus + border * 3;
            int notificationIconStartY = focus + border / 2;
            drawNotificationIcons(canvas, notificationIconStartX, notificationIconStartY, notificationIconStartX + Math.round(notificationIconPadding * size) + notificationIconSize, notificationIconStartY, notificationIconSize);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Bounds always start at 0,0, so right and bottom are the full width and height.
        Rect r = getNodeBounds();
        setMeasuredDimension(r.right, r.bottom);

    }

    @Override
    public Rect getNodeBounds() {
        // Same measurement as onDraw, but focus is added on both sides of width and height here,
        // and the results are stored in width and height for hit tests and line connections.
        float size = commonResources.getZoom();
        lines = this.node.getText().split("\n");
        if (lines.length == 0) {
            lines = new String[]{""};
        }
        bounds = new Rect[lines.length];

        float totalHeight = 0;
        float maxWidth = 0;
        int actualTextSize = (int) (textSize * size);
        if (actualTextSize == 0) {
            actualTextSize = 1;
        }
        textPaint.setTextSize(actualTextSize);
        int border = Math.round(borderSize * size);
        if (border == 0) {
            border = 1;
        }
        int focus = 0;
        if (isFocused) {
            focus = border;
        }
        int pX = Math.round(paddingX * size);
        int pY = Math.round(paddingY * size);
        int tp = Math.round(textPadding * size);

        textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);

        for (int i = 0; i < bounds.length; i++) {
            bounds[i] = new Rect();

            if (!lines[i].equals("") && lines[i] != null)
                textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
            else
                textPaint.getTextBounds("e", 0, "e".length(), bounds[i]);
            if (Math.abs(defaultBounds.bottom) > Math.abs(bounds[i].bottom))
                bounds[i].bottom = defaultBounds.bottom;
            if (Math.abs(defaultBounds.top) > Math.abs(bounds[i].top))
                bounds[i].top = defaultBounds.top;
            totalHeight += bounds[i].height();
            if (bounds[i].width() > maxWidth)
                maxWidth = bounds[i].width();
        }
        textPaint.getTextBounds("e", 0, "e".length(), minBounds);
        if (totalHeight < minBounds.height()) {
            totalHeight = minBounds.height();
        }
        if (minBounds.width() > maxWidth) {
            maxWidth = minBounds.width();
        }

        int w = (border * 2) + (focus * 2) + (pX * 2) + Math.round(maxWidth);

        if (node.isShowIcon() && icon != null) {
            int iX = Math.round(iconPadding * size);
            w = w + iX + Math.round(bounds[0].height());
        }

        int h = (border * 2) + (pY * 2) + (focus * 2) + Math.round(totalHeight) + ((bounds.length - 1) * tp);
        // These fields are read by getLineConnection and doesIntersect.
        width = w;
        height = h;

        r.set(0, 0, w, h);

        return r;
    }


    /**
     * Finds where the segment from the centre toward (ox, oy) crosses the box edge. If the slope
     * is steeper than the diagonal it hits the top or bottom at half the height, otherwise the
     * left or right side; for width 100, height 50 and a point 100 right and 100 down, cs 1 > 0.5
     * gives ny 25, k 0.25, nx 25. When ox equals cx, cs is infinite, so the top or bottom branch
     * gives nx 0.
     */
    @Override
    public Point getLineConnection(float ox, float oy) {
        float cx = x + width / 2f;
        float cy = y + height / 2f;

        int nx, ny;

        float cs = Math.abs(cy - oy) / Math.abs(cx - ox);//Connection Slope
        float d = height / (float) width;//Diagonal Slope
        if (cs > d) {
            ny = Math.round(height / 2f);
            float k = ny / Math.abs(cy - oy);
            nx = Math.round(Math.abs(cx - ox) * k);
        } else {
            nx = Math.round(width / 2f);
            float k = nx / Math.abs(cx - ox);
            ny = Math.round(Math.abs(cy - oy) * k);
        }

        // Turns the offsets into absolute coordinates on the side facing the other point.
        if (cx > ox) nx = Math.round(cx) - nx;
        else nx = nx + Math.round(cx);
        if (cy > oy) ny = Math.round(cy) - ny;
        else ny = ny + Math.round(cy);

        // Adjustment so lines look clean at the corners
        int r = Math.round(commonResources.getZoom() * borderRadius);

        double Cx;
        double Cy;

        // A point within r of a corner in both axes is moved onto that corner's arc, whose centre
        // is C.
        if (nx < x + r && ny < y + r) {
            Cx = x + r;
            Cy = y + r;
        } else if (nx < x + r && ny > y + height - r) {
            Cx = (x + r);
            Cy = (y + height - r);
        } else if (nx > x + width - r && ny < y + r) {
            Cx = (x + width - r);
            Cy = (y + r);
        } else if (nx > x + width - r && ny > y + height - r) {
            Cx = (x + width - r);
            Cy = (y + height - r);
        } else return new Point(nx, ny);

        // D is the unit direction from N to the other point, t is the distance to the foot E of
        // the perpendicular from C, and dt is the half-chord, so t + dt is the circle intersection
        // farther toward the other point; when the line misses the circle the root is NaN and E
        // itself is used.
        double LAB = Math.sqrt(Math.pow(ox - nx, 2) + Math.pow(oy - ny, 2));
        double Dx = (ox - nx) / LAB;
        double Dy = (oy - ny) / LAB;
        double t = (Cx - nx) * Dx + (Cy - ny) * Dy;
        double Ex = t * Dx + nx;
        double Ey = t * Dy + ny;
        double LEC = Math.sqrt(Math.pow(Ex - Cx, 2) + Math.pow(Ey - Cy, 2));


        double dt = Math.sqrt(Math.pow(r, 2) - Math.pow(LEC, 2));
        if (Double.isNaN(dt)) dt = 0;
        int Fx = (int) Math.round((t + dt) * Dx + nx);
        int Fy = (int) Math.round((t + dt) * Dy + ny);

        return new Point(Fx, Fy);
    }

    @Override
    public boolean doesIntersect(int ox, int oy) {
        if (ox >= x && ox <= x + width
                && oy >= y && oy <= y + height) return true;
        else return false;
    }
}
