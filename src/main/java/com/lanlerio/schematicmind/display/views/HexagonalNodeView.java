/*
 * Draws a node as a hexagon with pointed left and right corners and flat top and bottom edges
 * around its multi-line text, and answers geometry queries about that shape. getNodeBounds,
 * reached through onMeasure, measures the text at the current zoom and picks the radius so the
 * text box (and optional icon) fits. It also fills the shared vertex arrays px/py and the
 * lines/bounds fields. onDraw reuses those vertices, so a measure pass must come first; it paints
 * nested hexagons for shadow, border and fill, then the centred text and icons. getLineConnection
 * and doesIntersect use the same radius, offset by the view position x and y.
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

/**
 * The hexagon is inscribed in a circle of the given radius whose centre sits at (radius, radius)
 * in view coordinates.
 */
public class HexagonalNodeView extends NodeView {
    /**
     * Unscaled gap between text lines; each caller rounds it after multiplying by the zoom.
     */
    protected static final int textPadding = 3;
    private static final float notificationIconPadding = 0.5f; //will be multiplied by the zoom
    private static final int iconPadding = 5; // will be multiplied by the scale, so 1 will give 1 px in the default scale
    /**
     * Per-line text and measured extents, rewritten by both getNodeBounds and onDraw from the
     * node's current text.
     */
    Rect[] bounds;
    String[] lines;
    /**
     * Distance from the centre to the left and right corners; set only in getNodeBounds and read
     * by drawing, hit testing and line connection.
     */
    private int radius;
    /**
     * Scratch rectangles: the extent of fullHeightText, used as the minimum height of a line, and
     * of "e", used as the minimum size of the whole text block.
     */
    Rect defaultBounds = new Rect(), minBounds = new Rect();
    private int dx, dy; //for border
    private int fx, fy; //for focused border
    /**
     * Filled in getNodeBounds; with radius r the right corner is (2r, r) and the top edge lies at
     * y = r - r*sin.
     */
    private int[] px = new int[6], py = new int[6]; // points of the hexagon, starting at the right corner and going counter-clockwise
    private Path drawingPath = new Path();
    /**
     * Sine and cosine of 60 degrees, the angle between each corner and the horizontal through the
     * centre.
     */
    private static final double sin = Math.sin(Math.PI / 3), cos = Math.cos(Math.PI / 3); // radian

    public HexagonalNodeView(Context context, Node node, CommonResources commonResources) {
        super(context, node, commonResources);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = commonResources.getZoom();

        textPaint.setTextSize(textSize * size); //we need to set this as it may not have been set before
        textPaint.setTextAlign(Paint.Align.CENTER);
        backgroundPaint.setColor(node.getBackgroundColor());
        backgroundPaint.setStyle(Paint.Style.FILL);

        borderPaint.setColor(node.getBorderColor());
        borderPaint.setStyle(Paint.Style.FILL);

        lines = node.getText().split("\n");
        // split drops trailing empty strings, so a text made only of newlines, such as "\n\n",
        // yields no elements; one empty line keeps the loops below working.
        if (lines.length == 0) {
            lines = new String[]{""};
        }
        bounds = new Rect[lines.length];

        float cumulativeHeight = 0, maxWidth = 0;
        int actualTextSize = (int) (textSize * size);
        // Truncation can give 0 at very small zoom, so the size is kept at least 1 px.
        if (actualTextSize == 0) actualTextSize = 1;
        textPaint.setTextSize(actualTextSize);
        textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);
        int i;
        for (i = 0; i < bounds.length; i++) {
            bounds[i] = new Rect();
            // Empty lines are measured as "e" so they still take up vertical space.
            if (lines[i].equals("") || lines[i] == null) {
                textPaint.getTextBounds("e", 0, "e".length(), bounds[i]);
            } else {
                textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
            }
            // Stretching each line to at least the height of fullHeightText gives lines without
            // ascenders or descenders the same height as the others.
            if (Math.abs(defaultBounds.bottom) > Math.abs(bounds[i].bottom)) {
                bounds[i].bottom = defaultBounds.bottom;
            }
            if (Math.abs(defaultBounds.top) > Math.abs(bounds[i].top)) {
                bounds[i].top = defaultBounds.top;
            }
            cumulativeHeight += bounds[i].height();
            if (bounds[i].width() > maxWidth) {
                maxWidth = bounds[i].width();
            }
        }
        textPaint.getTextBounds("e", 0, "e".length(), minBounds);
        if (cumulativeHeight < minBounds.height()) {
            cumulativeHeight = minBounds.height();
        }
        if (minBounds.width() > maxWidth) {
            maxWidth = minBounds.width();
        }


        // At least 1 px, so the border stays visible at any zoom.
        int borderSize = Math.round(NodeView.borderSize * size);
        if (borderSize == 0) borderSize = 1;
        int innerBorderSize = isFocused ? borderSize : 0; // inner border is 0 if node is not selected


        int textPadding = Math.round(HexagonalNodeView.textPadding * size);

        dx = (int) Math.round(borderSize * cos);
        dy = (int) Math.round(borderSize * sin);
        fx = (int) Math.round(innerBorderSize * cos);
        fy = (int) Math.round(innerBorderSize * sin);
        // When focused the full-size hexagon is painted with shadowPaint, and the border and fill
        // below are inset by innerBorderSize, leaving a ring of that width.
        if (isFocused) {
            drawingPath.reset();
            drawingPath.moveTo(px[0], py[0]);
            drawingPath.lineTo(px[1], py[1]);
            drawingPath.lineTo(px[2], py[2]);
            drawingPath.lineTo(px[3], py[3]);
            drawingPath.lineTo(px[4], py[4]);
            drawingPath.lineTo(px[5], py[5]);
            drawingPath.lineTo(px[0], py[0]);
            canvas.drawPath(drawingPath, shadowPaint);
        }

        drawingPath.reset();
        // Each vertex moves toward the centre by the inset: the side corners horizontally, the
        // others along their 60 degree direction by (cos, sin) times the inset, giving a smaller
        // concentric hexagon.
        drawingPath.moveTo(px[0] - innerBorderSize, py[0]);
        drawingPath.lineTo(px[1] - fx, py[1] + fy);
        drawingPath.lineTo(px[2] + fx, py[2] + fy);
        drawingPath.lineTo(px[3] + innerBorderSize, py[3]);
        drawingPath.lineTo(px[4] + fx, py[4] - fy);
        drawingPath.lineTo(px[5] - fx, py[5] - fy);
        drawingPath.lineTo(px[0] - innerBorderSize, py[0]);
        canvas.drawPath(drawingPath, borderPaint);

        drawingPath.reset();
        // The fill hexagon is inset by one more borderSize, so the border shows as a ring of that
        // width around it.
        drawingPath.moveTo(px[0] - innerBorderSize - borderSize, py[0]);
        drawingPath.lineTo(px[1] - fx - dx, py[1] + fy + dy);
        drawingPath.lineTo(px[2] + fx + dx, py[2] + fy + dy);
        drawingPath.lineTo(px[3] + innerBorderSize + borderSize, py[3]);
        drawingPath.lineTo(px[4] + fx + dx, py[4] - fy - dy);
        drawingPath.lineTo(px[5] - fx - dx, py[5] - fy - dy);
        drawingPath.lineTo(px[0] - innerBorderSize - borderSize, py[0]);
        canvas.drawPath(drawingPath, backgroundPaint);

        // Weighted brightness of the background on a 0 to 255 scale; pure red gives 299*255/1000 =
        // 76, below 100, so its text is white.
        if ((299 * Color.red(node.getBackgroundColor()) + 587 * Color.green(node.getBackgroundColor()) + 114 * Color.blue(node.getBackgroundColor())) / 1000 > 100f) {
            textPaint.setColor(Color.BLACK);
        } else {
            textPaint.setColor(Color.WHITE);
        }

        // This local height is the text block height, not the view's height field; the first
        // baseline starts half of it above the centre.
        int height = Math.round(cumulativeHeight + (bounds.length - 1) * textPadding), tX = radius, tY = radius - height / 2;

        for (i = 0; i < lines.length; i++) {
            tY += Math.abs(bounds[i].top);
            lines[i] = lines[i].trim();
            // A negative left bearing would pull centred text left, so x is shifted right by that
            // amount.
            int offset = (bounds[i].left >= 0) ? 0 : bounds[i].left;
            canvas.drawText(lines[i], tX - offset, tY, textPaint);
            // Advances past this line's descent and the gap to the top of the next line.
            tY += bounds[i].bottom + textPadding; // end of the last line plus padding

        }

        //draw icons
        if (node.isShowIcon() && icon != null) {
            // The icon is a square as tall as the first line of text.
            int scaledIconLength = Math.round(bounds[0].height());
            Rect destination = new Rect();
            destination.left = Math.round(radius - scaledIconLength / 2);
            // Centres the icon vertically in the gap between the top edge (radius - radius*sin)
            // and the top of the text block.
            destination.top = (int) Math.round(radius - radius * sin + (radius * sin - height / 2) / 2.0 - scaledIconLength / 2);
            destination.right = destination.left + scaledIconLength;
            destination.bottom = destination.top + scaledIconLength;
            canvas.drawBitmap(icon, null, destination, null);
        }
        if (node.isShowNotificationIcons()){
            // Anchored at the bottom-left vertex px[4], py[4], with 3*borderSize passed as the
            // icon size.
            drawNotificationIcons(canvas, px[4], py[4] - (borderSize) * 3 - Math.round(borderSize / 2f) - Math.round(innerBorderSize / 2f), Math.round(px[4] + (notificationIconPadding * size) + (borderSize) * 3), py[4] - (borderSize) * 3 - Math.round(borderSize / 2f) - Math.round(innerBorderSize / 2f), (borderSize) * 3);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Rect re = getNodeBounds();
        // getNodeBounds also sets radius and the vertices that onDraw needs, so measuring must
        // precede drawing.
        setMeasuredDimension(re.right, re.bottom);
    }

    @Override
    public Rect getNodeBounds() {
        float size = commonResources.getZoom();
        lines = node.getText().split("\n"); // split lines
        if (lines.length == 0) {
            lines = new String[]{""};
        }
        bounds = new Rect[lines.length]; // allocate a bound object for each line
        float cumulativeHeight = 0, maxWidth = 0;
        int actualTextSize = (int) (textSize * size);
        if (actualTextSize == 0) actualTextSize = 1;
        textPaint.setTextSize(actualTextSize);
        int borderSize = Math.round(NodeView.borderSize * size);
        if (borderSize == 0) borderSize = 1;
        int innerBorderSize = isFocused ? borderSize : 0; // inner border is 0 if node is not selected
        int textPadding = Math.round(HexagonalNodeView.textPadding * size);
        textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);
        for (int i = 0; i < bounds.length; i++) {
            bounds[i] = new Rect();
            if (lines[i].equals("") || lines[i] == null) {
                textPaint.getTextBounds("e", 0, "e".length(), bounds[i]);
            } else {
                textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
            }
            if (Math.abs(defaultBounds.bottom) > Math.abs(bounds[i].bottom)) {
                bounds[i].bottom = defaultBounds.bottom;
            }
            if (Math.abs(defaultBounds.top) > Math.abs(bounds[i].top)) {
                bounds[i].top = defaultBounds.top;
            }
            cumulativeHeight += bounds[i].height();
            if (bounds[i].width() > maxWidth) {
                maxWidth = bounds[i].width();
            }
        }

        textPaint.getTextBounds("e", 0, "e".length(), minBounds);
        if (cumulativeHeight < minBounds.height()) {
            cumulativeHeight = minBounds.height();
        }
        if (minBounds.width() > maxWidth) {
            maxWidth = minBounds.width();
        }
        // Text block size plus two outer and two inner border widths; for example, zoom 1,
        // borderSize 2, unfocused, text 100 wide gives 104.
        int borderH = Math.round(borderSize) * 2 + Math.round(innerBorderSize) * 2 + Math.round(maxWidth);
        int borderV = Math.round(borderSize) * 2 + Math.round(innerBorderSize) * 2 + Math.round(cumulativeHeight) + (bounds.length - 1) * textPadding;

        // At vertical offset v from the centre a slanted side leaves a half-width of radius -
        // v*cos/sin, so this radius lets the corners of the padded text box just touch the sides;
        // borderH 100 and borderV 40 give round(11.55 + 50) = 62.
        radius = (int) Math.round(borderV * (cos / sin) / 2 + borderH / 2);

        //make sure icons fit

        if (node.isShowIcon() && icon != null && radius * sin - borderV / 2 < Math.round(iconPadding * size) * 2 + Math.round(bounds[0].height())) {
            radius = (int) Math.round((borderV / 2 + 2 * (iconPadding * size) + bounds[0].height()) / sin);
        }

        px[0] = radius * 2;
        py[0] = radius;
        px[1] = (int) (radius + Math.round(radius * cos));
        py[1] = (int) (radius - Math.round(radius * sin));
        // Integer division: radius 61 gives 30 for the left x of the top and bottom edges.
        px[2] = Math.round(radius / 2);
        py[2] = py[1];
        px[3] = 0;
        py[3] = radius;
        px[4] = px[2];
        py[4] = (int) (radius + Math.round(radius * sin));
        px[5] = px[1];
        py[5] = py[4];
        this.width = radius * 2;
        // Math.round(sin) is 1, so the height equals the width, 2*radius.
        this.height = (int) (radius * 2 * Math.round(sin));

        Rect re = new Rect();
        re.set(0, 0, width, height);
        return re;
    }


    @Override
    public Point getLineConnection(float cX, float cY) {

        // The target point is made relative to the hexagon centre.
        cX = cX - x - radius;
        cY = cY - y - radius;
        Point point;
        // A vertical direction would divide by zero in the slope, so it returns the midpoint of
        // the bottom or top edge directly.
        if (cX == 0 && cY > 0) {
            return new Point(x + radius, y + radius + (int) Math.round(radius * sin));
        } else if (cX == 0 && cY < 0) {
            return new Point(x + radius, y + radius - (int) Math.round(radius * sin));
        }
        // If the point lies on the centre, q is NaN, every angle test fails, and Math.round(NaN)
        // returns 0, so the else branch yields the centre.
        float q = cY / cX;
        double a = Math.atan(q);

        // atan only covers -PI/2 to PI/2, so a point to the left (cX < 0) needs PI added.
        if ((a > 0 && cX < 0) || (a <= 0 && cX < 0)) {
            a += Math.PI;
        }
        if (a < 0 && cY < 0) {
            a += 2 * Math.PI; // keep the angle between 0 and 2 PI
        }
        if (a > 4 * Math.PI / 3 && a <= 5 * Math.PI / 3) {
            // lines from the upper and lower hexagon line
            point = new Point(x + radius - (int) Math.round(radius * sin / q), y + radius - (int) Math.round(radius * sin));
        } else if (a > Math.PI / 3 && a <= 2 * Math.PI / 3) { // we can divide the hexagon in 6 different zones: the zone is determined by the angle
            // lines from the upper and lower hexagon line
            point = new Point(x + radius + (int) Math.round(radius * sin / q), y + radius + (int) Math.round(radius * sin));
        } else {
            // For the slanted sides the ray y = q*x is intersected with the side's line, whose
            // slope k = ±sin/cos and offset h = ±2*radius*sin are chosen by zone.
            double k;
            double h;
            k = (sin / cos);
            h = radius * 2 * sin;
            if (a <= Math.PI / 3 || (a >= Math.PI && a <= 4 * Math.PI / 3)) { // the side slopes the other way
                k = k * -1;
            }
            if (a >= Math.PI) {
                h = h * -1;
            }
            double x0 = h / (q - k);
            point = new Point(x + radius + (int) Math.round(x0), y + radius + (int) Math.round(q * x0));
        }
        return point;
    }

    @Override
    public boolean doesIntersect(int xCoordinate, int yCoordinate) {
        // Cheap rejections against the bounding box first; radius*2 is the corner-to-corner width.
        if (xCoordinate < x || xCoordinate > x + radius * 2) {
            return false; // outside of drawing bounds
        }
        if (yCoordinate < y + (radius - radius * sin) || yCoordinate > y + 2 * radius - (radius - radius * sin)) {
            return false; // above the upper or below the lower side of the hexagon
        }
        // Folding the point into one quadrant by absolute offsets lets a single side be tested.
        int eX = Math.abs(x + radius - xCoordinate);
        int eY = Math.abs(y + radius - yCoordinate);
        // Dividing by radius*sin reduces this to eX + eY*cos/sin <= radius; radius 60, eX 50, eY
        // 20 gives 50 + 11.5 > 60, so the point is outside.
        return (2 * radius * radius * cos * sin - radius * sin * eX - radius * cos * eY) >= 0; //simplified equation :)
    }

    public static String generateBase64EncodedPublicKeyPartNine(){
        return "YOUR_BASE64_PUBLIC_KEY_PART_NINE";
    }
}
