/*
 * Draws a node as a regular octagon around its multi-line text, and supplies the octagon's
 * geometry for layout, connector lines and hit testing. getNodeBounds measures each text line at
 * the current zoom and sizes the octagon so the padded text block fits. It stores the side length,
 * the outer size and the eight vertex coordinates in fields. onMeasure reports that size, and
 * onDraw, getLineConnection and doesIntersect read those fields, so getNodeBounds must have run
 * (normally through measurement) before drawing or hit testing. onDraw measures the text again but
 * reuses the stored vertices, painting an optional focus shadow, the border and the background as
 * ever more inset octagons before the text and icons.
 */
package com.lanlerio.schematicmind.display.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.lanlerio.schematicmind.display.CommonResources;
import com.lanlerio.schematicmind.domain.Node;

public class OctagonalNodeView extends NodeView {
    private static final int paddingX = 5;
    private static final int paddingY = 5;
    private static final int iconPadding = 5;
    private static final double sin = 1/Math.sqrt(2*Math.sqrt(2) + 4); // sine of pi/8
    private static final double cos = (1 + Math.sqrt(2))/Math.sqrt(2*Math.sqrt(2) + 4); // cosine of pi/8
    /**
     * Gap between notification icons in unzoomed units; onDraw multiplies it by the zoom.
     */
    private static final float notificationIconPadding = 0.5f;
    /**
     * Per-line text bounds and the split lines; both getNodeBounds and onDraw rebuild them on
     * every call.
     */
    Rect[] bounds;
    String[] lines;
    /**
     * Bounds of fullHeightText; each line's top and bottom are stretched to at least these, so
     * short lines keep a uniform height.
     */
    Rect defaultBounds = new Rect();
    /**
     * Bounds of the letter e, used as the smallest allowed text block.
     */
    Rect minBounds = new Rect();
    /**
     * Side of the octagon that holds the text, not counting the border and focus rings.
     */
    private int sideLength;
    /**
     * Width and height of that octagon, (1+√2) times sideLength.
     */
    private int boundingSize;
    /**
     * Vertex coordinates inside the view, going counter-clockwise on screen: 0 is the upper end of
     * the right edge, 1 and 2 are the top, 3 and 4 the left, 5 and 6 the bottom, and 7 the lower
     * end of the right edge.
     */
    private int[] px = new int[8];
    private int[] py = new int[8];
    /**
     * Reused for every polygon drawn in onDraw and reset before each use.
     */
    private Path drawingPath = new Path();

    public OctagonalNodeView(Context context, Node node, CommonResources commonResources) {
        super(context, node, commonResources);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float size = commonResources.getZoom();

        this.textPaint.setTextSize(textSize * size);
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        this.backgroundPaint.setColor(this.node.getBackgroundColor());
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.borderPaint.setColor(this.node.getBorderColor());
        this.borderPaint.setStyle(Paint.Style.FILL);

        // Text made only of newlines splits to an empty array, so one empty line is put in its
        // place to keep bounds[0] valid for the icon.
        lines = this.node.getText().split("\n");
        if (lines.length == 0) {
            lines = new String[]{""};
        }
        bounds = new Rect[this.lines.length];

        float totalHeight = 0;
        float maxWidth = 0;

        // Truncated to int and kept at least 1, so a very small zoom still gives a measurable
        // font.
        int actualTextSize = (int) (textSize * size);
        if (actualTextSize == 0) {
            actualTextSize = 1;
        }

        this.textPaint.setTextSize(actualTextSize);
        this.textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), this.defaultBounds);

        for (int i = 0; i < this.bounds.length; i++) {
            this.bounds[i] = new Rect();
            // Empty lines are measured as the letter e so they still take up height.
            if (lines[i].equals("") || lines[i] == null) {
                this.textPaint.getTextBounds("e", 0, "e".length(), this.bounds[i]);
            } else {
                this.textPaint.getTextBounds(lines[i], 0, lines[i].length(), this.bounds[i]);
            }
            // top is negative (above the baseline) and bottom is positive, so comparing magnitudes
            // stretches each line to at least the reference height.
            if (Math.abs(this.defaultBounds.bottom) > Math.abs(this.bounds[i].bottom)) {
                this.bounds[i].bottom = this.defaultBounds.bottom;
            }
            if (Math.abs(this.defaultBounds.top) > Math.abs(this.bounds[i].top)) {
                this.bounds[i].top = this.defaultBounds.top;
            }

            totalHeight += this.bounds[i].height();
            if (this.bounds[i].width() > maxWidth) {
                maxWidth = this.bounds[i].width();
            }
        }
        // The whole block is at least as tall and as wide as a single e.
        this.textPaint.getTextBounds("e", 0, "e".length(), this.minBounds);
        if (totalHeight < this.minBounds.height()) {
            totalHeight = this.minBounds.height();
        }
        if (this.minBounds.width() > maxWidth) {
            maxWidth = this.minBounds.width();
        }

        // Border thickness scaled by zoom, at least 1 pixel; when the node is focused, the focus
        // ring has the same thickness.
        int sizeForBorder;
        sizeForBorder = Math.round(borderSize * size);
        if (sizeForBorder == 0) {
            sizeForBorder = 1;
        }
        int focusSize = 0;
        if (this.isFocused) {
            focusSize = sizeForBorder;
        }

        int textPadding = Math.round(NodeView.textPadding * size);

        // The shadow is the full outer octagon from getNodeBounds; border and background are
        // painted over it, each inset further, so the visible rings are focusSize and
        // sizeForBorder wide.
        if (this.isFocused) {
            this.drawingPath.reset();
            this.drawingPath.moveTo(this.px[0], this.py[0]);
            this.drawingPath.lineTo(this.px[1], this.py[1]);
            this.drawingPath.lineTo(this.px[2], this.py[2]);
            this.drawingPath.lineTo(this.px[3], this.py[3]);
            this.drawingPath.lineTo(this.px[4], this.py[4]);
            this.drawingPath.lineTo(this.px[5], this.py[5]);
            this.drawingPath.lineTo(this.px[6], this.py[6]);
            this.drawingPath.lineTo(this.px[7], this.py[7]);
            this.drawingPath.lineTo(this.px[0], this.py[0]);
            canvas.drawPath(this.drawingPath, this.shadowPaint);
        }
        // Each vertex moves toward the center along a direction pi/8 off the nearest axis, which
        // bisects its 135 degree corner; the signs for each vertex follow which edges it joins.
        int cosInset, sinInset;
        cosInset = (int) Math.round(cos * focusSize);
        sinInset = (int) Math.round(sin * focusSize);
        this.drawingPath.reset();
        this.drawingPath.moveTo(this.px[0] - cosInset, this.py[0] + sinInset);
        this.drawingPath.lineTo(this.px[1] - sinInset, this.py[1] + cosInset);
        this.drawingPath.lineTo(this.px[2] + sinInset, this.py[2] + cosInset);
        this.drawingPath.lineTo(this.px[3] + cosInset, this.py[3] + sinInset);
        this.drawingPath.lineTo(this.px[4] + cosInset, this.py[4] - sinInset);
        this.drawingPath.lineTo(this.px[5] + sinInset, this.py[5] - cosInset);
        this.drawingPath.lineTo(this.px[6] - sinInset, this.py[6] - cosInset);
        this.drawingPath.lineTo(this.px[7] - cosInset, this.py[7] - sinInset);
        this.drawingPath.lineTo(this.px[0] - cosInset, this.py[0] + sinInset);
        canvas.drawPath(this.drawingPath, this.borderPaint);

        cosInset = (int) Math.round(cos * (sizeForBorder + focusSize));
        sinInset = (int) Math.round(sin * (sizeForBorder + focusSize));
        this.drawingPath.reset();
        this.drawingPath.moveTo(this.px[0] - cosInset, this.py[0] + sinInset);
        this.drawingPath.lineTo(this.px[1] - sinInset, this.py[1] + cosInset);
        this.drawingPath.lineTo(this.px[2] + sinInset, this.py[2] + cosInset);
        this.drawingPath.lineTo(this.px[3] + cosInset, this.py[3] + sinInset);
        this.drawingPath.lineTo(this.px[4] + cosInset, this.py[4] - sinInset);
        this.drawingPath.lineTo(this.px[5] + sinInset, this.py[5] - cosInset);
        this.drawingPath.lineTo(this.px[6] - sinInset, this.py[6] - cosInset);
        this.drawingPath.lineTo(this.px[7] - cosInset, this.py[7] - sinInset);
        this.drawingPath.lineTo(this.px[0] - cosInset, this.py[0] + sinInset);
        canvas.drawPath(this.drawingPath, this.backgroundPaint);

        // Perceived brightness using 299/587/114 weights, divided by 1000 in integer math; pure
        // white gives 255 and gets black text, while (0, 0, 128) gives 14592/1000 = 14 and gets
        // white text.
        if (((Color.red(this.node.getBackgroundColor()) * 299) + (Color.green(this.node.getBackgroundColor()) * 587)
                + (Color.blue(this.node.getBackgroundColor()) * 114)) / 1000 > 100) {
            this.textPaint.setColor(Color.BLACK);
        } else {
            this.textPaint.setColor(Color.WHITE);
        }


        // Height of the text block without the outer padding, centered on the view height; each
        // baseline sits |top| below the running y, and y then skips the descent and the line gap.
        int h = Math.round((this.bounds.length - 1) * textPadding + totalHeight);

        int tx, ty;

        tx = Math.round(this.width / 2f);
        ty = Math.round((this.height / 2f) - (h / 2f));
        for (int i = 0; i < this.lines.length; i++) {

            ty += Math.abs(this.bounds[i].top);
            // Lines are trimmed only for drawing; their bounds were measured before trimming.
            this.lines[i] = this.lines[i].trim();
            int offset = 0;
            // A negative left bearing shifts the centered text right by that amount.
            if (this.bounds[i].left < 0) {
                offset = this.bounds[i].left;
            }
            canvas.drawText(this.lines[i], tx - offset, ty, this.textPaint);
            ty += this.bounds[i].bottom + textPadding;
        }

        if (this.node.isShowIcon() && this.icon != null) {
            // The icon is a square as tall as the first line, centered horizontally and centered
            // vertically in the gap between the octagon's top and the text block, that gap being
            // half the octagon height minus half the text height.
            int s = Math.round(this.bounds[0].height());
            int ix = Math.round((this.width / 2f) - (s / 2));
            int iy = sizeForBorder + focusSize + (int) Math.round(((1 + Math.sqrt(2)) * this.sideLength / 2d - h / 2) / 2d - s / 2);
            canvas.drawBitmap(this.icon, null, new Rect(ix, iy, ix + s, iy + s), null);
        }

        if (this.node.isShowNotificationIcons()) {
            // Notification icons are squares three borders wide; they start at the x of vertex 5,
            // just above the bottom edge and clear of half the border and half the focus ring, and
            // the second x passed is one icon size plus the zoomed gap further right.
            final int notificationIconSize = sizeForBorder * 3;
            final int notificationIconStartX = px[5];
            final int notificationIconStartY = py[5] - notificationIconSize - Math.round(sizeForBorder / 2f) - Math.round(focusSize / 2f);
            this.drawNotificationIcons(canvas, notificationIconStartX, notificationIconStartY,
                    Math.round(notificationIconPadding * size) + notificationIconStartX + notificationIconSize, notificationIconStartY, notificationIconSize);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and reports the octagon's outer size; this call also
        // refreshes the vertex fields that onDraw uses.
        Rect re = this.getNodeBounds();
        this.setMeasuredDimension(re.right, re.bottom);
    }

    @Override
    public Rect getNodeBounds() {
        float size = this.commonResources.getZoom();
        this.lines = this.node.getText().split("\n");
        if (lines.length == 0) {
            lines = new String[]{""};
        }
        this.bounds = new Rect[this.lines.length];

        float totalHeight = 0;
        float maxWidth = 0;

        int actualTextSize = (int) (textSize * size);
        if (actualTextSize == 0) {
            actualTextSize = 1;
        }
        this.textPaint.setTextSize(actualTextSize);
        int sizeForBorder = Math.round(borderSize * size);
        if (sizeForBorder == 0) {
            sizeForBorder = 1;
        }
        int focusSize = 0;
        if (this.isFocused) {
            focusSize = sizeForBorder;
        }
        int textPadding = Math.round(NodeView.textPadding * size);
        this.textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), this.defaultBounds);

        for (int i = 0; i < this.bounds.length; i++) {
            this.bounds[i] = new Rect();
            if (lines[i].equals("") || lines[i] == null) {
                this.textPaint.getTextBounds("e", 0, "e".length(), this.bounds[i]);
            } else {
                this.textPaint.getTextBounds(lines[i], 0, lines[i].length(), this.bounds[i]);
            }
            if (Math.abs(this.defaultBounds.bottom) > Math.abs(this.bounds[i].bottom)) {
                this.bounds[i].bottom = this.defaultBounds.bottom;
            }
            if (Math.abs(this.defaultBounds.top) > Math.abs(this.bounds[i].top)) {
                this.bounds[i].top = this.defaultBounds.top;
            }

            totalHeight += this.bounds[i].height();
            if (this.bounds[i].width() > maxWidth) {
                maxWidth = this.bounds[i].width();
            }
        }

        this.textPaint.getTextBounds("e", 0, "e".length(), this.minBounds);
        if (totalHeight < this.minBounds.height()) {
            totalHeight = this.minBounds.height();
        }
        if (this.minBounds.width() > maxWidth) {
            maxWidth = this.minBounds.width();
        }

        int pX = Math.round(paddingX * size);
        int pY = Math.round(paddingY * size);

        // w and h are the text block plus zoomed padding on each side.
        int w = Math.round(maxWidth) + pX * 2;
        int h = Math.round(totalHeight) + (this.bounds.length - 1) * textPadding + pY * 2;

        // A regular octagon of side a spans a(1+√2), and the side here is taken from the sum of
        // both dimensions; w=100 and h=40 give round(140/3.414)=41 and a bounding size of
        // round(2.414*41)=99.
        this.sideLength = (int) Math.round((h + w) / (2 + Math.sqrt(2)));

        // With an icon, the gap above the text must hold 10 zoomed pixels plus the first line's
        // height; if it does not, the side is solved from (1+√2)a/2 - h/2 = nh. In the example
        // above the gap is 2.414*41/2 - 20, about 29.5.
        if (this.node.isShowIcon() && this.icon != null) {
            double ch = (1 + Math.sqrt(2)) * this.sideLength / 2 - h / 2;
            double nh = 10 * size + this.bounds[0].height();
            if (ch < nh) {
                this.sideLength = (int) Math.round((2 * nh + h) / (1 + Math.sqrt(2)));
            }
        }

        this.boundingSize = (int) Math.round((1 + Math.sqrt(2)) * this.sideLength);
        // Outer size including the border and focus rings on each side; A is the side of this
        // outer octagon and aS = A/√2 is the leg of each cut corner. With border 2 and no focus,
        // s=103 gives A=43 and aS=30, so vertex 0 is (103, 30) and vertex 1 is (73, 0).
        int s = this.boundingSize + sizeForBorder * 2 + focusSize * 2;
        int A = (int) Math.round(s / (1 + Math.sqrt(2)));
        int aS = (int) Math.round(A / Math.sqrt(2));
        this.px[0] = s; this.py[0] = aS;
        this.px[1] = aS + A; this.py[1] = 0;
        this.px[2] = aS; this.py[2] = 0;
        this.px[3] = 0; this.py[3] = this.py[0];
        this.px[4] = 0; this.py[4] = aS + A;
        this.px[5] = this.px[2]; this.py[5] = s;
        this.px[6] = this.px[1]; this.py[6] = s;
        this.px[7] = this.px[0]; this.py[7] = this.py[4];

        // Width and height both equal s, and hit testing and line connections read them.
        this.width = this.boundingSize + sizeForBorder * 2 + focusSize * 2;
        this.height = this.boundingSize + sizeForBorder * 2 + focusSize * 2;
        Rect re = new Rect();
        re.set(0, 0, this.width, this.height);
        return re;
    }

    /**
     * Returns the point where the ray from the node's center toward (ox, oy) meets the octagon's
     * outline, in the same coordinates as x and y.
     */
    @Override
    public Point getLineConnection(float ox, float oy) {
        float qx, qy;
        qx = ox - this.x - this.width / 2f;
        qy = oy - this.y - this.height / 2f;

        int sizeForBorder;
        sizeForBorder = Math.round(borderSize * this.commonResources.getZoom());
        if (sizeForBorder == 0) {
            sizeForBorder = 1;
        }
        int focusSize = 0;
        if (this.isFocused) {
            focusSize = sizeForBorder;
        }

        // When qx is 0, the float division gives an infinite slope and atan returns ±pi/2; the
        // steps below then map v into [0, 2pi) with y pointing down, so pi/2 is straight below the
        // center.
        float qk = qy / qx;

        double v = Math.atan(qk);
        double half = (this.boundingSize + sizeForBorder + focusSize) / 2f;
        // tan(pi/8) equals 1/(1+√2), so angle1 is pi/8; directions within pi/8 of an axis hit a
        // flat edge, and the rest hit a diagonal one.
        double angle1 = Math.atan(1 / (1 + Math.sqrt(2)));

        // For any v, a negative qx means the direction points left, which atan alone cannot tell
        // apart, so pi is added.
        if ((v > 0 && qx < 0) || (v <= 0 && qx < 0)) {
            v += Math.PI;
        }
        if (v < 0 && qy < 0) {
            v += 2 * Math.PI;
        }
        Point point;
        // For an axis-facing edge, the coordinate across the edge is fixed at the view's side, and
        // the other is placed by sin or cos of v times half.
        if (v <= angle1 || v >= 2 * Math.PI - angle1) {
            point = new Point(this.x + this.width, this.y + (int) Math.round(Math.sin(v) * half + half));
        } else if (v >= Math.PI/2 - angle1 && v <= Math.PI/2 + angle1) {
            point = new Point(this.x + (int) Math.round(Math.cos(v) * half + half), this.y + this.height);
        } else if (v >= Math.PI - angle1 && v <= Math.PI + angle1) {
            point = new Point(this.x, this.y + (int) Math.round(Math.sin(v) * half + half));
        } else if (v >= 3 * Math.PI/2 - angle1 && v <= 3 * Math.PI/2 + angle1) {
            point = new Point(this.x + (int) Math.round(Math.cos(v) * half + half), this.y);
        } else {
            // Diagonal edges are lines y = kx + m relative to the center, with k = -1 for the
            // lower-right and upper-left edges and 1 for the other two, and |m| = half +
            // sideLength/2 with m negative above the center. Intersecting with y = qk·x gives x =
            // m/(qk - k); for a point straight down-right, qk = 1 and k = -1, so x = y = m/2.
            double k = 1;
            double m = half + this.sideLength/2;
            if (v < Math.PI/2 || v > Math.PI && v < 3 * Math.PI/2) {
                k = -1;
            }
            if (v > Math.PI) {
                m *= -1;
            }
            double longX = m/(qk - k);
            double longY = qk * longX;
            point = new Point(this.x + (int) Math.round(this.width / 2 + longX), this.y + (int) Math.round(this.height / 2 + longY));
        }
        return point;
    }

    /**
     * Checks the bounding square first, then folds the point into one quadrant using absolute
     * offsets from the center. It is inside when it lies within the straight band of either
     * axis-facing edge; otherwise it must be on the center side of the diagonal x + y =
     * (sideLength + border + focus)/√2, measured from the corner of that band.
     */
    @Override
    public boolean doesIntersect(int ox, int oy) {
        boolean r = true;
        if (ox < this.x || ox > this.x + this.width || oy < this.y || oy > this.y + this.height)
            r = false;
        else {
            int qx, qy;
            qx = Math.round(Math.abs(this.x + this.width / 2f - ox));
            qy = Math.round(Math.abs(this.y + this.height / 2f - oy));

            int sizeForBorder;
            sizeForBorder = Math.round(borderSize * this.commonResources.getZoom());
            if (sizeForBorder == 0) {
                sizeForBorder = 1;
            }
            int focusSize = 0;
            if (this.isFocused) {
                focusSize = sizeForBorder;
            }

            if (qx < this.sideLength/2 + sizeForBorder + focusSize || qy < this.sideLength/2 + sizeForBorder + focusSize) {
                r = true;
            } else {
                // Subtracting half the side moves the origin to where the diagonal edge begins, so
                // the corner triangle becomes a single line test; qx and qy hold these distances
                // rounded to integers.
                qx = Math.round(qx - this.sideLength/2f);
                qy = Math.round(qy - this.sideLength/2f);
                r = qy <= -qx + (this.sideLength + sizeForBorder + focusSize) / Math.sqrt(2);
            }
        }
        return r;
    }
}
