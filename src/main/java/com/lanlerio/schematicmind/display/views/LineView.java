package com.lanlerio.schematicmind.display.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanlerio.schematicmind.display.CommonResources;
import com.lanlerio.schematicmind.domain.Line;
import com.lanlerio.schematicmind.domain.LineShapeType;

/**
 * Connector between two nodes, drawn in a view covering the box spanned by its end points. Drawing
 * is offset by the half thickness b so the stroke is not clipped at the view's edges.
 */
public class LineView extends View {
    private static final int MAX_DISTANCE_FROM_LINE = 24;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int nodeX, nodeY, parentX, parentY, thickness;
    int w, h, b, t;
    Path path = new Path();
    private Line line;
    private CommonResources commonResources;
    float cpX, cpY, cnX, cnY, fx, fy, hx, hy, m, k;
    Point childP, parentP;
    int leftX, topY, rightX, bottomY;
    double d;

    public LineView(Context context, Line line, CommonResources commonResources) {
        super(context);
        this.line = line;
        this.commonResources = commonResources;
        paint.setStyle(Paint.Style.STROKE);
        // Base stroke width; it is multiplied by the zoom wherever it is used.
        thickness = line.isLineToParent() ? 4 : 2; //default thickness
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updatePaint();


        w = Math.abs(nodeX - parentX);
        h = Math.abs(nodeY - parentY);
        // Half the stroke width. This local shadows the field b.
        int b = Math.round(thickness * commonResources.getZoom() / 2);


        //draw the lines relative to the top left corner of the box spanned by both end points
        if (line.getTarget().getNodeView().doesIntersect(parentX, parentY) || line.getParent().getNodeView().doesIntersect(nodeX, nodeY)){
            return; //an end point lies inside the other node
        }

        if (line.getShape() == LineShapeType.STRAIGHT) {
            drawLine(canvas, b);
        } else {
            drawPath(canvas, b);
        }
    }

    private void drawPath(Canvas canvas, int b) {
        // True when both coordinates grow together, so the line runs from top-left to bottom-right
        // of the box; otherwise it runs from bottom-left to top-right.
        if ((nodeX > parentX && nodeY > parentY) || (parentX > nodeX && parentY > nodeY)) {
            path.reset();
            path.moveTo(b, b);
            // Control points at a quarter and three quarters of the width, both at half height,
            // give an S-shaped curve.
            path.cubicTo(Math.round(w / 4) + b, Math.round(h / 2) + b, (b * 2) + Math.round((w * 3) / 4), (b * 2) + Math.round(h / 2), b * 3 + w, b * 3 + h);
            canvas.drawPath(path, paint);
        } else {
            path.reset();
            path.moveTo(b, h + b * 3);
            path.cubicTo(Math.round(w / 4) + b, Math.round(h / 2) + b, (b * 2) + Math.round((w * 3) / 4), (b * 2) + Math.round(h / 2), b * 3 + w, b);
            canvas.drawPath(path, paint);
        }
    }

    private void drawLine(Canvas canvas, int b) {
        if ((nodeX > parentX && nodeY > parentY) || (parentX > nodeX && parentY > nodeY)) {
            path.reset();
            path.moveTo(b, b);
            // Ending at w + 3b stays inside the measured width w + 4b. Example: thickness 4 at
            // zoom 1 gives b 2, so w 100 is measured as 108 and the line ends at 106.
            path.lineTo(b * 3 + w, b * 3 + h);
            canvas.drawPath(path, paint);
        } else {
            path.reset();
            path.moveTo(b, h + b * 3);
            path.lineTo(b * 3 + w, b);
            canvas.drawPath(path, paint);
        }
    }

    private void updatePaint() {
        paint.setColor(line.getLineColor());
        paint.setStrokeWidth(thickness * commonResources.getZoom());
        switch (line.getStyle()) {
            case ROUND_DOTS:
                paint.setStrokeCap(Paint.Cap.ROUND);
                // Dash lengths scale with the zoom so the pattern keeps its proportions. Round
                // caps widen each short dash into a dot.
                paint.setPathEffect(new DashPathEffect(new float[]{2 * commonResources.getZoom(), 7 * commonResources.getZoom()}, 0));
                break;
            case SQUARE_DOTS:
                paint.setStrokeCap(Paint.Cap.BUTT);
                // On and off lengths equal to the stroke width draw square dots.
                paint.setPathEffect(new DashPathEffect(new float[]{thickness * commonResources.getZoom(), thickness * commonResources.getZoom()}, 0));
                break;
            case DASHES:
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setPathEffect(new DashPathEffect(new float[]{10 * commonResources.getZoom(), 7 * commonResources.getZoom()}, 0));
                break;
            case DASHES_DOTS:
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setPathEffect(new DashPathEffect(new float[]{12 * commonResources.getZoom(), 7 * commonResources.getZoom(), 4 * commonResources.getZoom(), 7 * commonResources.getZoom()}, 0));
                break;
            default:
                paint.setStrokeCap(Paint.Cap.BUTT);
                // The paint is reused, so a solid style must clear the effect left by an earlier
                // dashed one.
                paint.setPathEffect(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        w = Math.abs(nodeX - parentX);
        h = Math.abs(nodeY - parentY);
        t = Math.round(thickness * commonResources.getZoom());
        b = Math.round(thickness * commonResources.getZoom() / 2);

        // A horizontal or vertical line would get a view of zero size; keeping at least one stroke
        // width keeps it visible.
        if (w < t) {
            w = t;
        }
        if (h < t) {
            h = t;
        }

        setMeasuredDimension(w + b * 4, h + b * 4);
    }

    /**
     * Updates and re-applies the layout parameters to the line.
     */
    public void updateLayoutParams() {
        // The end points are refreshed first because the size and margins are taken from them.
        updatePoints();
        b = Math.round(thickness * commonResources.getZoom());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.abs(nodeX - parentX), Math.abs(nodeY - parentY));
        lp.topMargin = Math.min(nodeY, parentY) - b;
        lp.leftMargin = Math.min(nodeX, parentX) - b;

        setLayoutParams(lp);
    }

    public RelativeLayout.LayoutParams getRelativeLayoutParams() {
        updatePoints();
        b = Math.round(thickness * commonResources.getZoom());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.abs(nodeX - parentX), Math.abs(nodeY - parentY));
        lp.leftMargin = Math.min(nodeX, parentX) - b;
        lp.topMargin = Math.min(nodeY, parentY) - b;

        return lp;
    }


    private void updatePoints() {
        // Each end is where the line toward the other node's centre meets that node's outline.
        cnX = line.getTarget().getNodeView().getNodeX() + line.getTarget().getNodeView().getNodeWidth() / 2f;
        cnY = line.getTarget().getNodeView().getNodeY() + line.getTarget().getNodeView().getNodeHeight() / 2f;
        cpX = line.getParent().getNodeView().getNodeX() + line.getParent().getNodeView().getNodeWidth() / 2f;
        cpY = line.getParent().getNodeView().getNodeY() + line.getParent().getNodeView().getNodeHeight() / 2f;
        parentP = line.getParent().getNodeView().getLineConnection(cnX, cnY);
        parentX = parentP.x;
        parentY = parentP.y;
        childP = line.getTarget().getNodeView().getLineConnection(cpX, cpY);
        nodeX = childP.x;
        nodeY = childP.y;
    }


    public boolean isClickEventCloseToLine(int clickX, int clickY) {
        // Uses the end points from the last updatePoints, so the click must be in the same
        // coordinate space.
        leftX = Math.min(nodeX, parentX);
        topY = Math.min(nodeY, parentY);
        rightX = Math.max(nodeX, parentX);
        bottomY = Math.max(nodeY, parentY);

        // k is the slope and m the y intercept in the formula y = kx + m; m is 0 if y increases when x increases,
        // else it is the height of the box spanned by the line
        if ((nodeX > parentX && nodeY > parentY) || (parentX > nodeX && parentY > nodeY)) {
            k = (bottomY - topY) / (float) (rightX - leftX);
            m = 0f;
        } else {
            // y decreases when x increases
            k = (bottomY - topY) / (float) (leftX - rightX);
            m = bottomY - topY;
        }

        // Below, hx is the horizontal and hy the vertical offset from the click to the line. d is
        // the altitude of the right triangle with those legs: the perpendicular distance to the
        // infinite line through both ends, not limited to the segment. Example: k 1, m 0 and click
        // (10, 0) give hx 10, hy 10, d 7.07.
        fx = clickX - leftX; // make the point relative to the corresponding corner
        fy = clickY - topY;

        // get the other point with the same y at the line
        hx = fx + (m - fy) / k;

        // get the other pont with the same x but at the line
        hy = fx * k + m - fy;

        // calculate the distance between that point (f) and the segment joining p and h. This value is in pixels not in dip.
        // A vertical line (k infinite) or a horizontal one (k 0) has no such triangle: the distance is the offset itself.
        if (rightX == leftX) {
            d = Math.abs(fx);
        } else if (bottomY == topY) {
            d = Math.abs(fy);
        } else {
            d = Math.abs(hx * hy) / Math.sqrt(hx * hx + hy * hy);
        }

        // return true if d is smaller than the maximum allowed distance from the line
        return (commonResources.convertPxToDp((int) d) <= MAX_DISTANCE_FROM_LINE);
    }


    public Line getLine() {
        return line;
    }

    public void setLine(Line line) {
        this.line = line;
    }
}
