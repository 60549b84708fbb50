/*
 * Plain holder of a named look for a map: the node shape, the border and background colours, and
 * the surface colour, read and set through accessors that do no checks.
 */
package com.lanlerio.schematicmind.domain;

/**
 * A named look for a whole mind map: node shape, border, background and surface colour.
 */
public class Style {

    /**
     * No default is given, so the shape stays null until it is set.
     */
    private ShapeType shape;
    private int borderColor;
    private int backgroundColor;
    private int surfaceColor;
    /**
     * Nothing here checks the name for null, for emptiness or against the names of other styles.
     */
    private String name;

    public ShapeType getShape() {
        return shape;
    }

    public void setShape(ShapeType shape) {
        this.shape = shape;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getSurfaceColor() {
        return surfaceColor;
    }

    public void setSurfaceColor(int surfaceColor) {
        this.surfaceColor = surfaceColor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
