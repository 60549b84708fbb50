/*
 * Draws a node as a filled circle with a border, with its multi-line text centred inside and an
 * optional icon above the text. getNodeBounds splits the text, measures each line with textPaint
 * at the current zoom, and picks a radius large enough to hold every line's corners and the icon;
 * it stores the diameter in width and height. onDraw measures the lines again into the same shared
 * lines and bounds fields, then lays the circles out from the width of the last measurement, so
 * onMeasure must run at the current zoom before drawing. getLineConnection and doesIntersect treat
 * the node as a circle of diameter width.
 */
package com.lanlerio.schematicmind.nodes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.lanlerio.schematicmind.Attributes;
import com.lanlerio.schematicmind.CommonResources;

public class CircularNode extends Node{

    /**
     * Unzoomed gap added on both axes around each text corner when the radius is found.
     */
    private static int padding = 5;

    /**
     * Unzoomed gap between the top of the text block and the bottom of the icon.
     */
    private static int iconPadding = 5;
    /**
     * Bounds of fullHeightText, used as a floor for each line's top and bottom; onDraw and
     * getNodeBounds both overwrite it.
     */
    Rect defaultBounds = new Rect();  //Initialize a bounds rectangle

    Rect minBounds = new Rect();  //Initialize a bounds rectangle

    /**
     * Per-line text bounds, rebuilt on every draw or measure pass.
     */
    Rect[] bounds;

    /** The lines of the node's text. */
    String[] lines;

    /**
     * getNodeBounds returns this same instance each time, so the next call changes a rectangle a
     * caller still holds.
     */
    Rect rect = new Rect();     //Node Rectangle (Dimensions, Coords)

    /**
     * @see Node#Node(Context, float, float, int, Node, Attributes, CommonResources)
     */
    public CircularNode(Context context, float locationX, float locationY,
                        int id, Node parent, Attributes a, CommonResources r) {
        super(context, locationX, locationY, id, parent, a, r);
    }

    /**
     * @see Node#Node(Context, int, int, int, Node, CommonResources, Attributes)
     */
    public CircularNode(Context context, int x, int y, int nodeID, Node parentNode,
                  CommonResources r, Attributes a){
        super(context, x, y, nodeID , parentNode, r, a);
    }

    /**
     * @see Node#Node(Context, Node)
     */
    public CircularNode(Context context, Node oldNode){
        super(context, oldNode);
    }


    // VISUALIZE NODE
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float zoom = commonResources.getZoom();
        textPaint.setTextSize(textSize *zoom);
        backgroundPaint.setColor(attributes.getBackgroundColor());
        borderPaint.setColor(attributes.getBorderColor());

        textPaint.setTextAlign(Paint.Align.CENTER);

        lines = text.split("\n");           //Split text into lines

        // A text made only of newlines, such as "\n\n", splits to an empty array, so one empty
        // line is kept to measure.
        if (lines.length == 0) {
            lines = new String[] { "" };
        }

        bounds = new Rect[lines.length];

        float textHeight = 0;
        int actualTextSize = (int) (textSize * zoom);
        // At very small zoom the size truncates to 0, for example 14 * 0.05 = 0.7, so it is kept
        // at 1.
        if (actualTextSize == 0) actualTextSize = 1;
        textPaint.setTextSize(actualTextSize);

        int border = Math.round(borderSize*zoom);
        if (border == 0)
            border = 1;

        // When focused, a ring as wide as the border is set aside outside the border for the
        // shadow circle.
        int focusBorder = 0;
        if (isFocused)
            focusBorder = border;

        int textSpacing = Math.round(textPadding*zoom);


        textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);
        for (int i = 0; i < bounds.length; i++) {

            //Get and estimate text bounding rectangles
            bounds[i] = new Rect();
            if(lines[i]!="" && lines[i] != null) {
                textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
            } else {
                // Empty lines are measured as a single space so they still take up a line's
                // height.
                textPaint.getTextBounds(" ", 0, " ".length(), bounds[i]);
            }


            // Text bounds have a negative top above the baseline, so the larger absolute value is
            // kept. Every line is therefore at least as tall as fullHeightText.
            if (Math.abs(defaultBounds.top) > Math.abs(bounds[i].top))
                bounds[i].top = defaultBounds.top;
            if (defaultBounds.bottom > bounds[i].bottom)
                bounds[i].bottom = defaultBounds.bottom;

            textHeight += bounds[i].height();           //Add current height

        }

        textPaint.getTextBounds("e", 0, "e".length(), minBounds);
        // Keeps the block at least as tall as a lowercase "e".
        if (textHeight < minBounds.height())
            textHeight = minBounds.height();



        //width is already current zoom level based on previous measurement

        //Circle Radius
        int cr = Math.round( (width / 2f) - (border) - (focusBorder));

        if (isFocused){
            //Draw Hover Shadow
            canvas.drawCircle(cr + border + focusBorder, cr + border + focusBorder, cr + border + focusBorder, shadowPaint);
        }

        //Draw Border
        canvas.drawCircle(cr + border + focusBorder, cr + border + focusBorder, (cr + border), borderPaint);

        //Draw Fill
        canvas.drawCircle(cr + border + focusBorder, cr + border + focusBorder, cr , backgroundPaint);

        //Autocolor Text
        if( ( (Color.red(attributes.getBackgroundColor()) * 299) +
                (Color.green(attributes.getBackgroundColor()) * 587) +
                (Color.blue(attributes.getBackgroundColor()) * 114)) / 1000 > 100 )
            textPaint.setColor(Color.BLACK);
        else
            textPaint.setColor(Color.WHITE);



        int totalHeight = Math.round(textHeight) + ((bounds.length-1)*textSpacing);

        //Make y for text automatically centered
        int y = cr + border + focusBorder - Math.round(totalHeight/2);
        int x = cr + border + focusBorder;

        for(int i =0; i <bounds.length; i++){

            // Moving down by the line's top offset puts y on that line's baseline. The next step
            // skips its descent and the spacing.
            y += Math.abs(bounds[i].top);

            lines[i] = lines[i].trim();    //Returns the substring omitting trailing and leading all whitespace

            canvas.drawText(lines[i], x, y, textPaint);

            y += bounds[i].bottom + textSpacing;

        }

        if (attributes.getShowIcon()) {
            if (icon != null) {

                // The icon is a square as tall as the first line's bounds.
                int iconSize = bounds[0].height();

                int i_p = Math.round(iconPadding*zoom);

                int iX =  cr + border + focusBorder - Math.round(iconSize/2f);
                // Places the icon's bottom i_p above the top of the centred text block.
                int iY =  cr + border + focusBorder - Math.round((totalHeight/2f) + (float) iconSize) - i_p;

                Rect ri = new Rect(iX, iY, iX + iconSize, iY + iconSize);

                canvas.drawBitmap(icon, null, ri, null);

            }
        }

    }

    //MEASURE NODE
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Rect r = getNodeBounds();

        // The rectangle starts at 0,0, so right and bottom are the diameter.
        setMeasuredDimension(r.right, r.bottom);
    }

    @Override
    public Rect getNodeBounds(){
        float zoom = commonResources.getZoom();

        lines = text.split("\n");           //Split text into lines

        if (lines.length == 0) {
            lines = new String[] { "" };
        }

        bounds = new Rect[lines.length];

        float textHeight = 0;
        int actualTextSize = (int) (textSize * zoom);
        if (actualTextSize == 0) actualTextSize = 1;
        textPaint.setTextSize(actualTextSize);

        int border = Math.round(borderSize*zoom);
        if (border == 0)
            border = 1;
        int offsetPadding = Math.round(padding*zoom);
        int textSpacing = Math.round(textPadding*zoom);

        int focusBorder = 0;
        if (isFocused)
            focusBorder = border;


        textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);
        for (int i = 0; i < bounds.length; i++) {
            //Get and estimate text bounding rectangles
            bounds[i] = new Rect();
            if(lines[i]!="" && lines[i] != null) {
                textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
            } else {
                textPaint.getTextBounds(" ", 0, " ".length(), bounds[i]);
            }


            if (Math.abs(defaultBounds.bottom) > Math.abs(bounds[i].bottom))
                bounds[i].bottom = defaultBounds.bottom;

            if (Math.abs(defaultBounds.top) > Math.abs(bounds[i].top))
                bounds[i].top = defaultBounds.top;

            textHeight += bounds[i].height();           //Add current height

        }

        textPaint.getTextBounds("e", 0, "e".length(), minBounds);
        if (textHeight < minBounds.height())
            textHeight = minBounds.height();

        int r = 0;

        int maxY = Math.round(textHeight) + ((bounds.length-1)*textSpacing);

        // ny is the line's top edge measured from the circle centre, starting at half the block
        // height.
        int ny = Math.round(maxY /2F);

        for(int i =0; i <bounds.length; i++){           //find circle radius (distance to four corners of rect)

            int nx = Math.round(bounds[i].width()/2F);
            int dC = ((int) Math.round(Math.sqrt(Math.pow(nx + offsetPadding, 2) + Math.pow(Math.abs(ny) + offsetPadding, 2))));
            if (dC > r )
                r = dC;

            // Same distance for the line's bottom corners, so whichever edge lies farther from the
            // centre decides the radius.
            dC = ((int) Math.round(Math.sqrt(Math.pow(nx + offsetPadding, 2) + Math.pow(Math.abs(ny - bounds[i].height()) + offsetPadding, 2))));
            if (dC > r )
                r = dC;

            // Moves ny down to the next line's top edge.
            ny = ny - bounds[i].height() - textSpacing;

        }

        if (attributes.getShowIcon()) {
            if (icon != null) {

                int iconSize = bounds[0].height();

                int i_p = Math.round(iconPadding*zoom);

                // Vertical distance from the centre to the icon's far edge: half the text block,
                // the icon gap, the icon size and the padding.
                int ix = Math.round(maxY /2F) + i_p + iconSize + offsetPadding;

                int d = ((int) Math.round(Math.sqrt(Math.pow((Math.round(iconSize/2F)) + offsetPadding, 2) + Math.pow(ix, 2))));
                if (d > r)
                    r = d;
            }
        }

        // The diameter plus the border, and the shadow ring on each side. With r 38, border 2 and
        // not focused, this gives 80.
        int wh = 2 * r + border * 2 + focusBorder * 2;;

        width = wh;
        height = wh;

        rect.set(0, 0, width, height);
        return rect;
    }


    /**
     * A method to return the point at which a line should connect to this node
     * @param xCenter The x position of the center of the other node
     * @param yCenter The y position of the center of the other node
     * @return A point at which a line should connect this node to the specified center
     */
    @Override
    public Point getLineConnection(float xCenter, float yCenter) {
        Point r;
        float nXCenter = x + ((float) width / 2);
        float nYCenter = y + ((float) height / 2);
        // Equal centres would make dist zero, so the centre itself is returned instead.
        if (nXCenter == xCenter && nYCenter == yCenter){
            r = new Point(Math.round(nXCenter), Math.round(nYCenter));
        } else{
            float radius = (float) width / 2;
            float dist = (float) Math.sqrt( Math.pow(Math.abs(nYCenter - yCenter), 2) + Math.pow(Math.abs(nXCenter - xCenter), 2));
            // Scales the offset between the centres down to the radius. For centre (50,50), radius
            // 50 and other centre (150,50), coeff is 0.5, giving deltaX 50 and the point (100,50).
            float coeff = radius / dist;
            int deltaX = Math.round( Math.abs(nXCenter - xCenter) * coeff );
            int deltaY = Math.round( Math.abs(nYCenter - yCenter) * coeff );
            int newX = Math.round(nXCenter);
            int newY = Math.round(nYCenter);
            // The offsets are absolute, so the sign is chosen by which side the other centre lies
            // on.
            if (newX > xCenter) {
                newX -= deltaX;
            } else {
                newX += deltaX;
            }
            if (newY > yCenter) {
                newY -= deltaY;
            } else {
                newY += deltaY;
            }
            r = new Point(newX,newY);
        }
        return r;
    }


    @Override
    public boolean doesIntersect(int px, int py)
    {
        // The hit test uses width as the diameter, and a point exactly on the edge counts as
        // inside.
        double radius = width / 2.0;
        double deltaX = (double) px - (((double)x)+radius);
        double deltaY = (double) py - (((double)y)+radius);

        double deltaLen = Math.sqrt(deltaX*deltaX + deltaY*deltaY);
        return (deltaLen <= radius);
    }

}
