/*
 * Base Android view for one node of a tree drawn on a RelativeLayout: it holds the node's text,
 * icon, paints, parent link, child list and Line, and keeps two copies of its position, a
 * zoom-independent float location and a pixel top-left converted through CommonResources.
 * Subclasses supply the shape by overriding the measuring, drawing, hit-test and line-attachment
 * methods, which here return empty or false results. Moving or relaying a node rewrites its layout
 * margins from the pixel position, then asks its own Line and each child's Line to relayout so
 * they follow the node.
 */
package com.lanlerio.schematicmind.nodes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanlerio.schematicmind.Attributes;
import com.lanlerio.schematicmind.CommonResources;

import java.util.LinkedList;

public class Node extends View
{
    /**
     * Base sizes in unzoomed units; OvalNode multiplies each by the zoom factor before using it.
     */
    protected static final int borderSize = 5;
    protected static final int textSize = 30;
    protected static final int textPadding = 2;
    public Attributes attributes;
    public CommonResources commonResources;
    protected Node parent = null;
    /**
     * Child nodes; after this node's position changes, each child's Line is relaid because it
     * depends on this node.
     */
    protected LinkedList<Node> children = new LinkedList<Node>();
    protected String text = "";
    protected int width = 0;
    protected int height = 0;
    protected Bitmap icon = null;
    protected Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read by subclasses when drawing; OvalNode widens its bounds and draws a shadow ring when it
     * is set.
     */
    protected boolean isFocused = false;
    public Line line;
    /**
     * Zoom-independent location; converted to pixels through CommonResources whenever the layout
     * is rebuilt from it.
     */
    protected float locationX;
    protected float locationY;
    /**
     * Pixel top-left used as the RelativeLayout left and top margins; the constructors, move and
     * both updateLayoutParams methods keep it in step with locationX and locationY.
     */
    protected int x;
    protected int y;
    protected int id;
    /**
     * Sample with tall and descending glyphs; its measured top and bottom serve as the minimum
     * vertical extent of each text line, so lines without ascenders or descenders get the same
     * height.
     */
    protected static final String fullHeightText = "K|p";

    public Node(Context c)
    {
        super(c);
    }

    /**
     * Starts from a float location and derives the pixel position from it.
     */
    public Node(Context c, float x, float y, int id, Node parent, Attributes attributes, CommonResources commonResources)
    {
        super(c);
        this.locationX = x;
        this.locationY = y;
        this.commonResources = commonResources;
        this.x = commonResources.pixelCoordinateX(x);
        this.y = commonResources.pixelCoordinateY(y);
        this.id = id;
        this.parent = parent;
        this.attributes = attributes;
        setIcon(attributes.getShowIcon());
        shadowPaint.setColor(Color.parseColor("#33B5E5"));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Mirror of the float constructor: takes pixel coordinates and derives the float location from
     * them.
     */
    public Node(Context c, int x, int y, int id, Node parent, CommonResources commonResources, Attributes attributes)
    {
        super(c);
        this.commonResources = commonResources;
        this.x = x;
        this.y = y;
        this.locationX = commonResources.floatCoordinateX(x);
        this.locationY = commonResources.floatCoordinateY(y);
        this.id = id;
        this.parent = parent;
        this.attributes = attributes;
        setIcon(attributes.getShowIcon());
        shadowPaint.setColor(Color.parseColor("#33B5E5"));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Builds a replacement view for oldNode, taking its position, id, parent, attributes, text and
     * a copy of its child list, then pointing each child back at this node so the tree references
     * the new view; the icon is decoded again by setIcon rather than shared.
     */
    public Node(Context c, Node oldNode)
    {
        super(c);
        this.commonResources = oldNode.commonResources;
        this.x = oldNode.getNodeX();
        this.y = oldNode.getNodeY();
        this.locationX = commonResources.floatCoordinateX(x);
        this.locationY = commonResources.floatCoordinateY(y);
        this.id = oldNode.getID();
        this.parent = oldNode.getParentNode();
        if (this.line != null)
        {
            this.line.parent = oldNode.getParentNode();
        }
        this.attributes = oldNode.attributes;
        this.children = oldNode.getChildren();
        this.text = oldNode.getText();
        setIcon(attributes.getShowIcon());
        for (int i = 0; i < children.size(); i++)
            children.get(i).setParent(this);
        shadowPaint.setColor(Color.parseColor("#33B5E5"));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Zero size here; subclasses measure from getNodeBounds.
        setMeasuredDimension(0, 0);
    }

    public Rect getNodeBounds()
    {
        return new Rect();
    }

    /**
     * Shifts the pixel position by a delta rounded to whole pixels, so a delta below 0.5 in
     * magnitude moves nothing on that call; the float location is then recomputed from the new
     * pixels.
     */
    public void move(float dx, float dy)
    {
        x += Math.round(dx);
        y += Math.round(dy);
        locationX = commonResources.floatCoordinateX(x);
        locationY = commonResources.floatCoordinateY(y);
        // Copies the current params so the view keeps its width and height and only the margins
        // change.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getLayoutParams());
        lp.leftMargin = x;
        lp.topMargin = y;
        setLayoutParams(lp);
        // Lines read this node's position, so they are refreshed after the new margins are set.
        if (line != null)
            line.updateLayoutParams();
        for (int i = 0; i < children.size(); i++)
            children.get(i).line.updateLayoutParams();
    }

    /**
     * Recomputes the pixel position from the float location, for example after the zoom changes,
     * and resizes the view to the shape from getNodeBounds before refreshing this node's Line and
     * its children's Lines.
     */
    public void updateLayoutParams()
    {
        final Rect r = getNodeBounds();
        int w = r.right;
        int h = r.bottom;
        x = commonResources.pixelCoordinateX(locationX);
        y = commonResources.pixelCoordinateY(locationY);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        lp.leftMargin = x;
        lp.topMargin = y;
        setLayoutParams(lp);
        invalidate();
        if (line != null)
        {
            line.updateLayoutParams();
            line.invalidate();
        }
        for (int i = 0; i < children.size(); i++)
            children.get(i).line.updateLayoutParams();
    }

    /**
     * Inverse of the no-argument form: the pixel position is given and the float location derived;
     * the size is left unchanged.
     */
    public void updateLayoutParams(int x, int y)
    {
        this.x = x;
        this.y = y;
        locationX = commonResources.floatCoordinateX(x);
        locationY = commonResources.floatCoordinateY(y);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getLayoutParams());
        lp.leftMargin = x;
        lp.topMargin = y;
        setLayoutParams(lp);
        if (line != null)
            line.updateLayoutParams();
        for (int i = 0; i < children.size(); i++)
            children.get(i).line.updateLayoutParams();
    }

    /**
     * Relays the whole subtree depth-first, each node before its children.
     */
    public void updateAllLayout()
    {
        updateLayoutParams();
        for (int i = 0; i < children.size(); i++)
            children.get(i).updateAllLayout();
    }

    /**
     * Sets only the float pair; the pixel pair keeps its old value until updateLayoutParams()
     * recomputes it.
     */
    public void setFloatLocation(float x, float y)
    {
        locationX = x;
        locationY = y;
    }

    /**
     * Sets only the pixel pair, leaving the float location unchanged.
     */
    public void setIntLocation(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void setStyle(int backgroundColor, int borderColor)
    {
        attributes.setBackgroundColor(backgroundColor);
        attributes.setBorderColor(borderColor);
    }

    public Point getLineConnection(float x, float y) //x and y are the coordinates of the other node
    {
        return new Point();
    }

    public boolean doesIntersect(int x, int y)
    {
        return false;
    }

    public int getNodeX()
    {
        return x;
    }

    public int getNodeY()
    {
        return y;
    }

    public int getNodeWidth()
    {
        return width;
    }

    public int getNodeHeight()
    {
        return height;
    }

    public void addChild(Node node)
    {
        children.add(node);
    }

    public void setParent(Node parent)
    {
        this.parent = parent;
        this.line.parent = parent;
    }

    public int getID()
    {
        return id;
    }

    public String getText()
    {
        return text;
    }

    public Node getParentNode()
    {
        return parent;
    }

    public float getLocationX()
    {
        return locationX;
    }

    public float getLocationY()
    {
        return locationY;
    }

    /**
     * Returns a shallow copy of the list; the nodes are shared, but changes to the returned list
     * do not reach this node's list.
     */
    public LinkedList<Node> getChildren()
    {
        return (LinkedList<Node>) children.clone();
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void removeChild(Node child)
    {
        children.remove(child);
    }

    /**
     * Decodes the attribute's drawable into icon when true and recycles any bitmap when false; if
     * decoding runs out of memory, the bitmap held before the call is recycled and icon ends up
     * null, which OvalNode treats as no icon.
     */
    public void setIcon(boolean setIcon)
    {
        if (setIcon)
        {
            try
            {
                int dId = commonResources.getDrawableID(attributes.getIconDrawable());
                icon = BitmapFactory.decodeResource(getResources(), dId);
            }
            catch (OutOfMemoryError e)
            {
                if (icon != null)
                {
                    icon.recycle();
                    icon = null;
                }
            }
        }
        else
        {
            if (icon != null)
            {
                icon.recycle();
                icon = null;
            }
        }
    }

    /**
     * Recycles icon bitmaps across the whole subtree, depth-first.
     */
    public void recycleAllNodes()
    {
        if (icon != null)
            icon.recycle();
        for(int i = 0; i < children.size(); i++)
        {
            children.get(i).recycleAllNodes();
        }
    }

    public void setFocus(boolean focus)
    {
        isFocused = focus;
    }
}
