/*
 * A serializable connection between a parent node and a target node, with its colour, shape and
 * style. The LineView reference is transient, so it is not serialized and is null after
 * deserialization until set again. isLineToParent and getIsHidden read both ends, so parent and
 * target must be set before either is called.
 */
package com.lanlerio.schematicmind.domain;

import com.lanlerio.schematicmind.display.views.LineView;

import java.io.Serializable;

public class Line implements Serializable {

    private static final long serialVersionUID = 266574290723447214L;
    private long id;
    private int lineColor;
    private Node parent;
    private Node target;
    private transient LineView lineView;
    private LineShapeType shape;
    private LineStyleType style;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public Node getTarget() {
        return target;
    }

    public void setTarget(Node target) {
        this.target = target;
    }

    public LineView getLineView() {
        return lineView;
    }

    public void setLineView(LineView lineView) {
        this.lineView = lineView;
    }

    /**
     * Compares by reference identity, and null never matches.
     */
    public boolean isParent(Node node) {
        if (node != null) {
            if (node == parent) return true;
            else return false;
        } else return false;

    }

    public boolean isTarget(Node node) {
        if (node != null) {
            if (node == target) return true;
            else return false;
        } else return false;
    }

    /**
     * True when the line joins a node to its direct tree parent, in either direction.
     */
    public boolean isLineToParent() {
        return (parent.getParent() != null && parent.getParent() == target) ||
                (target.getParent() != null && target.getParent() == parent);
    }

    /**
     * Hidden if either end is hidden.
     */
    public boolean getIsHidden() {
        return parent.getIsHidden() || target.getIsHidden();
    }

    public LineShapeType getShape() {
        return shape;
    }

    public void setShape(LineShapeType shape) {
        this.shape = shape;
    }

    public LineStyleType getStyle() {
        return style;
    }

    public void setStyle(LineStyleType style) {
        this.style = style;
    }
}
