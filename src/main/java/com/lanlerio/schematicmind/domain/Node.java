package com.lanlerio.schematicmind.domain;

import com.lanlerio.schematicmind.display.views.NodeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a mind map with its children and the lines that end at it. The view is not
 * serialized.
 */
public class Node implements Serializable {

    private static final long serialVersionUID = 4712380652281417306L;

    private long id;
    private String text;
    private String notes;
    private ShapeType shape;
    private int backgroundColor;
    private int borderColor;
    private boolean showIcon;
    private String iconDrawable;
    private boolean isHidden;
    private float locationX;
    private float locationY;
    private Node parent;
    private List<Node> children = new ArrayList<>();
    private List<Line> lines = new ArrayList<>();
    private boolean showNotificationIcons = true;
    private transient NodeView nodeView;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean hasNotes() {
        return notes != null && !notes.isEmpty();
    }

    public ShapeType getShape() {
        return shape;
    }

    public void setShape(ShapeType shape) {
        this.shape = shape;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public String getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(String iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public boolean getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public float getLocationX() {
        return locationX;
    }

    public void setLocationX(float locationX) {
        this.locationX = locationX;
    }

    public float getLocationY() {
        return locationY;
    }

    public void setLocationY(float locationY) {
        this.locationY = locationY;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    /**
     * The live list: callers add to it and remove from it.
     */
    public List<Node> getChildren() {
        return children;
    }

    public void addChild(Node child) {
        children.add(child);
    }

    /**
     * The live list of every line that starts or ends at this node.
     */
    public List<Line> getLines() {
        return lines;
    }

    public void addLine(Line line) {
        lines.add(line);
    }

    /**
     * The line between this node and its parent, or null for the root.
     */
    public Line getLineToParent() {
        for (Line line : lines) {
            if (parent != null && (line.isParent(parent) || line.isTarget(parent))) {
                return line;
            }
        }
        return null;
    }

    /**
     * True when a child is collapsed.
     */
    public boolean isChildrenHidden() {
        for (Node child : children) {
            if (child.getIsHidden()) {
                return true;
            }
        }
        return false;
    }

    public boolean isShowNotificationIcons() {
        return showNotificationIcons;
    }

    public void setShowNotificationIcons(boolean showNotificationIcons) {
        this.showNotificationIcons = showNotificationIcons;
    }

    public NodeView getNodeView() {
        return nodeView;
    }

    public void setNodeView(NodeView nodeView) {
        this.nodeView = nodeView;
    }

    /**
     * Lays out the views of this node and its subtree again. Nodes without a view are skipped.
     */
    public void updateAllLayout() {
        if (nodeView != null) {
            nodeView.updateLayoutParams();
        }
        for (Node child : children) {
            child.updateAllLayout();
        }
    }

    /**
     * Frees the icons of the views of this node and its subtree.
     */
    public void recycleAllNodes() {
        if (nodeView != null) {
            nodeView.recycle();
        }
        for (Node child : children) {
            child.recycleAllNodes();
        }
    }
}
