package com.lanlerio.schematicmind.nodes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanlerio.schematicmind.CommonResources;

/**
 * WARNING!!! Line needs to render the diagonal corners of bezier curve at (0,0)(0,h)(w,0)(w,h) where h= top view height and w = top view width
 */
public class Line extends View {

    /**
     * A view covering the box between the two connection points. The curve runs between opposite
     * corners of that box.
     */
    public Node parent;
    private Node node;

    /** Stroke thickness before zoom. */
    private final int thickness = 3;


    /**
     * Stroke paint for the connecting curve.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


    private CommonResources commonResources;

    int margin;

    float cnX, cnY, cpX, cpY;       //Node Center and Parent Node Center used for line connection calculation

    private int parentX, parentY;
    private int nodeX, nodeY;

    Point parentP, childP;      //Connection Points

    int spanWidth, spanHeight, minSpan;

    Path path = new Path();

    /**
     * Construct a line from a node to its parent.
     *
     * @param context The application context
     * @param node The child node the line starts from
     */
    public Line(Context context, Node node, CommonResources commonResources) {

        super(context);

        this.node = node;
        this.parent = node.getParentNode();
        this.commonResources = commonResources;


        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The colour follows the parent's border colour, and the stroke is 3 px scaled by zoom.
        paint.setColor(parent.attributes.getBorderColor());
        paint.setStrokeWidth(thickness * commonResources.getZoom());

        spanWidth = Math.abs(nodeX-parentX);
        spanHeight = Math.abs(nodeY-parentY);
        // This local margin is half the stroke, so ends are inset enough to keep the stroke
        // unclipped. It hides the field.
        int margin = Math.round((thickness * commonResources.getZoom()) / 2);

        //Cubic Line
        if (!(node.doesIntersect(parentX,parentY)) && !(parent.doesIntersect(nodeX,nodeY))) {

            // Reached only when neither point lies inside the other node. Points on a down-right
            // diagonal run top-left to bottom-right, and otherwise bottom-left to top-right.
            // Control points at a quarter and three quarters of the width, at mid height, give the
            // S shape.
            if ((nodeX > parentX && nodeY > parentY) || (parentX > nodeX && parentY > nodeY)) {

                path.reset();
                path.moveTo(margin, margin);
                path.cubicTo(spanWidth / 4 + margin, spanHeight / 2 + margin, (spanWidth * 3) / 4 + margin * 2, spanHeight / 2 + margin * 2, spanWidth + margin * 3, spanHeight + margin * 3);
                canvas.drawPath(path, paint);
            } else {
                path.reset();
                path.moveTo(margin, spanHeight + margin * 3);
                path.cubicTo(spanWidth / 4 + margin, spanHeight / 2 + margin, (spanWidth * 3) / 4 + margin * 2, spanHeight / 2 + margin * 2, spanWidth + margin * 3, margin);
                canvas.drawPath(path, paint);
            }
        }
    }


    /**
     * Spans are held at 3 * zoom or more, so purely horizontal or vertical lines still get area.
     * For example, zoom 2 and a vertical 0×200 span give 6 + 12 by 200 + 12, that is 18×212.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        spanWidth = Math.abs(nodeX-parentX);
        spanHeight = Math.abs(nodeY-parentY);
        minSpan = Math.round(thickness * commonResources.getZoom());
        margin = Math.round((thickness * commonResources.getZoom()) / 2);

        //FOR PROPER CUBIC CURVING WE NEED A SPAN AT LEAST THE SIZE OF THE MARGIN, OTHERWISE CURVING CANNOT BE DONE WELL
        if (spanWidth < minSpan) spanWidth = minSpan;
        if (spanHeight < minSpan) spanHeight = minSpan;

        setMeasuredDimension(spanWidth + margin*4, spanHeight + margin*4);
    }

    /**
     * Update a line's parameters on the graph
     */
    public void updateLayoutParams(){

        // Points are refreshed before sizing. The origin is shifted up-left by a full stroke
        // width, 3 * zoom.
        updatePoints();

        margin = Math.round(thickness * commonResources.getZoom());

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.abs(nodeX - parentX), Math.abs(nodeY - parentY));

        lp.topMargin = Math.min(nodeY, parentY) - margin;
        lp.leftMargin = Math.min(nodeX, parentX) - margin;

        setLayoutParams(lp);
    }

    /**
     * Same computation as updateLayoutParams, but it returns the params instead of applying them.
     */
    public RelativeLayout.LayoutParams getRelativeLayoutParams(){

        updatePoints();
        margin = Math.round((thickness * commonResources.getZoom()));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.abs(nodeX - parentX), Math.abs(nodeY - parentY));

        lp.leftMargin = Math.min(nodeX, parentX) - margin;
        lp.topMargin = Math.min(nodeY, parentY) - margin;

        return lp;
    }

    /**
     * Both centres are taken before either connection, and each node's connection point aims at
     * the other's centre.
     */
    private void updatePoints(){

        cnX = node.getNodeX() + ((float) node.getNodeWidth()/2);
        cnY = node.getNodeY() +((float) node.getNodeHeight()/2);

        cpX = parent.getNodeX() + ((float) parent.getNodeWidth()/2);
        cpY = parent.getNodeY() + ((float) parent.getNodeHeight()/2);

        //objects are drawn from top left and we want our connection points
        //to originate from the center of each object
        parentP = parent.getLineConnection(cnX, cnY);
        parentX = parentP.x;
        parentY = parentP.y;


        childP = node.getLineConnection(cpX, cpY);
        nodeX = childP.x;
        nodeY = childP.y;
    }

}
