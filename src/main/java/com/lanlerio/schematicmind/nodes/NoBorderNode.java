package com.lanlerio.schematicmind.nodes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import com.lanlerio.schematicmind.Attributes;
import com.lanlerio.schematicmind.CommonResources;

/**
 * Rectangular node with no drawn outline. Border width is still reserved in getNodeBounds.
 */
public class NoBorderNode extends Node {

    protected final static int paddingX = 10;
    protected final static int paddingY = 10;

    private final static int cornerRadius = 3;
    private final static int iconPadding = 5;
    Rect[] bounds;

    /** The lines of the node's text. */
    String[] lines;

    Rect r = new Rect();    //Rect for node
    Rect minBounds = new Rect();  //Initialize a bounds rectangle

    Rect defaultBounds = new Rect();

    /**
     * @see Node#Node(Context, float, float, int, Node, Attributes, CommonResources)
     */
    public NoBorderNode(Context context, float locationX, float locationY, int nodeID, Node parentNode,
                        Attributes attributes, CommonResources commonResources) {
        super(context, locationX, locationY, nodeID, parentNode, attributes, commonResources);
    }

    /**
     * @see Node#Node(Context, int, int, int, Node, CommonResources, Attributes)
     */
    public NoBorderNode(Context context, int x, int y, int nodeID, Node parentNode,
                        CommonResources r, Attributes a){
        super(context, x, y, nodeID , parentNode, r, a);
    }

    /**
     * @see Node#Node(Context, Node)
     */
    public NoBorderNode(Context context, Node oldNode){
        super(context, oldNode);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float zoom = commonResources.getZoom();

        textPaint.setTextSize(textSize *zoom);

        lines = text.split("\n");           //Split text into lines

        if (lines.length == 0) {
            lines = new String[] { "" };
        }

        bounds = new Rect[lines.length];

        float textHeight = 0, textWidth = 0;
        int actualTextSize = (int) (textSize * zoom);
        if (actualTextSize == 0) actualTextSize = 1;
        textPaint.setTextSize(actualTextSize);

        int border = Math.round(borderSize*zoom);
        if (border == 0) border = 1;
        // Inner padding is 10 px on each axis, scaled by zoom.
        int pX = Math.round(paddingX*zoom);
        int pY = Math.round(paddingY*zoom);
        int textSpacing = Math.round(textPadding*zoom);
        int iconSpacing = Math.round(iconPadding*zoom);

        textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);
        for (int i = 0; i < bounds.length; i++) {

            //Get and estimate text bounding rectangles
            bounds[i] = new Rect();
            // An empty line is measured as "e", so it still takes a full line's height.
            if(!lines[i].equals("") && lines[i] != null) {
                textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
            } else {
                //empty line: measure as "e"
                textPaint.getTextBounds("e", 0, "e".length(), bounds[i]);
            }


            // Pads each line box out to the "K|p" reference extents so all lines share one height.
            if (Math.abs(defaultBounds.bottom) > Math.abs(bounds[i].bottom))
                bounds[i].bottom = defaultBounds.bottom;


            if (Math.abs(defaultBounds.top) > Math.abs(bounds[i].top))
                bounds[i].top = defaultBounds.top;




            textHeight += (bounds[i].height());           //Add current height

            if (bounds[i].width() > textWidth)
                textWidth = bounds[i].width();

        }

        // Text is never shorter or narrower than "e".
        textPaint.getTextBounds("e", 0, "e".length(), minBounds);
        if (textHeight < minBounds.height())
            textHeight = minBounds.height();

        //Maxwidth > minimumbounds width check
        if (minBounds.width() > textWidth) {
            textWidth = minBounds.width();
        }



        //width is already current zoom level based on previous measurement
        int totalHeight = (border * 2) + (pY * 2) + Math.round(textHeight) + ((bounds.length-1)*textSpacing);
        // Width is padding and border on both sides plus the widest line. For example, at zoom 1
        // and a widest line of 120 this is 10 + 20 + 120 = 150. Showing the icon adds a gap plus a
        // square the height of the first line.
        int totalWidth = (border*2) + (pX*2) + Math.round(textWidth);

        if (attributes.getShowIcon() && icon != null){
            int iconWidth = Math.round(iconPadding*zoom);
            totalWidth += iconWidth + Math.round(bounds[0].height());
        }


        // Coordinates below start border in from the left and top.
        totalHeight = totalHeight - 2*border;
        totalWidth = totalWidth - 2*border;

        if (attributes.getShowIcon()) {
            if (icon != null) {

                Rect ri;
                int x, y, iconSize;

                x = border+pX;
                // The icon is vertically centred on the first line's height.
                y = border + Math.round((float)(totalHeight - bounds[0].height())/2);
                iconSize = Math.round(bounds[0].height());

                ri = new Rect(x, y, x+iconSize, y+iconSize);
                canvas.drawBitmap(icon, null, ri, null);

            }
        }


        if(isFocused){
            textPaint.setColor(shadowPaint.getColor());
        }
        //AUTOCOLOR TEXT, unless the node is focused
        else if( ( (Color.red(commonResources.surfaceColor) * 299) +
                (Color.green(commonResources.surfaceColor) * 587) +
                (Color.blue(commonResources.surfaceColor) * 114)) / 1000 > 100 )
            textPaint.setColor(Color.BLACK);
        else
            textPaint.setColor(Color.WHITE);



        int x = border+pX;              //border + padding of x
        int y = border + pY;

        // Text starts after the icon and its gap.
        if(attributes.getShowIcon() && icon != null)
            x = x+ iconSpacing + bounds[0].height();


        for(int i =0; i <lines.length; i++){

            lines[i] = lines[i].trim(); //Returns the substring omitting trailing and leading all whitespace

            // Moves from the line's top to its baseline.
            y += Math.abs(bounds[i].top);

            int adjustX = 0;

            // A negative left bearing is undone so the glyphs start at x.
            if (bounds[i].left < 0)
                adjustX = bounds[i].left;

            canvas.drawText(lines[i], x - adjustX,  y, textPaint);

            //Set y to next bounds' top relative to this one plus the height in between
            y += bounds[i].bottom + textSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Rect r = getNodeBounds();

        setMeasuredDimension(r.right, r.bottom);
    }

    /**
     * Recomputes lines and bounds, stores width and height, and returns the shared Rect r.
     */
    @Override
    public Rect getNodeBounds(){
        float zoom = commonResources.getZoom();

        lines = text.split("\n");           //Split text into lines

        if (lines.length == 0) {
            lines = new String[] { "" };
        }

        bounds = new Rect[lines.length];

        float textHeight = 0, textWidth = 0;
        int actualTextSize = (int) (textSize * zoom);
        if (actualTextSize == 0) actualTextSize = 1;
        textPaint.setTextSize(actualTextSize);

        int border = Math.round(borderSize*zoom);
        if (border == 0) border = 1;
        int pX = Math.round(paddingX*zoom);
        int pY = Math.round(paddingY*zoom);
        int textSpacing = Math.round(textPadding*zoom);

        textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);
        for (int i = 0; i < bounds.length; i++) {
            //Get and estimate text bounding rectangles
            bounds[i] = new Rect();

            if(!lines[i].equals("") && lines[i] != null) {
                textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
            } else {
                //empty line: measure as "e"
                textPaint.getTextBounds("e", 0, "e".length(), bounds[i]);
            }


            if (Math.abs(defaultBounds.bottom) > Math.abs(bounds[i].bottom))
                bounds[i].bottom = defaultBounds.bottom;

            if (Math.abs(defaultBounds.top) > Math.abs(bounds[i].top))
                bounds[i].top = defaultBounds.top;



            textHeight += bounds[i].height();           //Add current height


            if (bounds[i].width() > textWidth)
                textWidth = bounds[i].width();

        }

            textPaint.getTextBounds("e", 0, "e".length(), minBounds);
            if (textHeight < minBounds.height())
                textHeight = minBounds.height();

            //Maxwidth > minimumbounds width check
            if (minBounds.width() > textWidth) {
                textWidth = minBounds.width();
            }



        int totalWidth = (border * 2) + (pX * 2) + Math.round(textWidth);

        if(attributes.getShowIcon()) {
            if (icon != null){
                int iconWidth = Math.round(iconPadding * zoom);
                totalWidth += iconWidth + Math.round(bounds[0].height());
            }
        }

        // Height is border and padding on both sides, plus line heights and the gaps between them.
        // For example, at zoom 1 two 40 px lines give 10 + 20 + 80 + 2 = 112.
        int totalHeight = (border*2) + (pY*2) +  Math.round(textHeight)   + ((bounds.length-1)*textSpacing);

        width = totalWidth;
        height = totalHeight;

        r.set(0, 0, totalWidth, totalHeight);
        return r;
    }


    /**
     * A method to return the point at which a line should connect to this node
     * @param xCenter The x position of the center of the other node
     * @param yCenter The y position of the center of the other node
     * @return A point at which a line should connect this node to the specified center
     */
    @Override
    public Point getLineConnection(float xCenter, float yCenter) {

        // Finds where the ray from this centre toward the other centre leaves the rectangle. A
        // slope steeper than height / width exits through the top or bottom, and otherwise through
        // a side. For example, a 200×100 node with the other centre straight to the right gives
        // the midpoint of the right edge.
        float nXCenter = x + ((float) width / 2);
        float nYCenter = y + ((float) height / 2);

        float slope = Math.abs(nYCenter - yCenter) / Math.abs(nXCenter - xCenter);

        float width_height = (float) height / width;

        float coeff;
        int deltaX, deltaY;
        if(slope > width_height){

            deltaY = Math.round((float) (height) / 2);
            coeff = deltaY / Math.abs(nYCenter - yCenter);
            deltaX = Math.round( Math.abs( (nXCenter - xCenter) * coeff ) );
        } else {
            deltaX = Math.round((float) (width) / 2);
            coeff = deltaX / Math.abs(nXCenter - xCenter);
            deltaY = Math.round( Math.abs( (nYCenter - yCenter) * coeff ) );
        }

        // Turns offsets into absolute coordinates on the side facing the other centre.
        if (nXCenter > xCenter){
            deltaX = Math.round(nXCenter) - deltaX;
        } else {
            deltaX = deltaX + Math.round(nXCenter);
        }

        if (nYCenter > yCenter){
            deltaY = Math.round(nYCenter) - deltaY;
        } else {
            deltaY = deltaY + Math.round(nYCenter);
        }

        // Corners are treated as arcs of radius 3 * zoom. An edge hit that falls inside a corner
        // square is moved onto that arc.
        int radiusPrime = Math.round(commonResources.getZoom()*cornerRadius);

        //Near a corner, move the connection point onto a corner arc of radius radiusPrime

        double Cx, Cy;


        if(deltaX < x + radiusPrime && deltaY < y + radiusPrime) {
            //TOP-LEFT
            Cx = x + radiusPrime;
            Cy = y + radiusPrime;
        } else if(deltaX < x + radiusPrime && deltaY > y + height - radiusPrime) {
            //BOTTOM-LEFT
            Cx = x + radiusPrime;
            Cy = y + height - radiusPrime;
        } else if(deltaX > x + width - radiusPrime && deltaY < y + radiusPrime) {
            //TOP-RIGHT
            Cx = x+width-radiusPrime;
            Cy = y + radiusPrime;
        } else if(deltaX > x + width - radiusPrime && deltaY > y + height - radiusPrime) {
            //BOTTOM-RIGHT
            Cx = x+width-radiusPrime;
            Cy = y+height - radiusPrime;

        } else {
            return new Point(deltaX,deltaY);
        }


        //Distance between the point on the rectangle and the other center
        double LAB = Math.sqrt( Math.pow( (xCenter- deltaX),2 ) + Math.pow( (yCenter-deltaY),2) );

        //Find unit vector components
        double Dx = (xCenter-deltaX) / LAB;
        double Dy = (yCenter-deltaY) / LAB;



        //Projection of the corner center C onto the line, giving point E
        double t = Dx * (Cx - deltaX) + Dy * (Cy - deltaY);

        // E is the point on the line closest to the corner centre C.
        double Ex = t * Dx + deltaX;
        double Ey = t * Dy + deltaY;



        //Magnitude from E to C
        double LEC = Math.sqrt(Math.pow((Ex- Cx),2) + Math.pow((Ey-Cy),2));

        //Distance along the line from E to the corner arc
        double dt = Math.sqrt(Math.pow((radiusPrime),2) - Math.pow(LEC,2));

        // When the line misses the arc, LEC exceeds the radius and sqrt returns NaN. dt is then 0,
        // so E is used.
        if(Double.isNaN(dt)){dt = 0;}

        // t + dt picks the intersection nearer the other centre.
        int Fx = (int) Math.round((t+dt) * Dx + deltaX);
        int Fy = (int) Math.round((t+dt) * Dy + deltaY);

        return new Point(Fx, Fy);
    }


    @Override
    public boolean doesIntersect(int px, int py)
    {
        // Edges count as inside.
        return ((px >= x) && (px <= x + width) && (py >= y) && (py <= y + height));
    }


}
