/*
 * A serializable description of one mind map: its id, name, icon string, surface colour, root node
 * and lastEdited value. Serializing it also carries the root Node reference. The four-argument
 * constructor sets the descriptive fields, and the rest are filled through setters.
 */
package com.lanlerio.schematicmind.domain;

import java.io.Serializable;

public class MindMap implements Serializable {
    private static final long serialVersionUID = 1895290375299660555L;

    private long id;
    private String name;

    private String icon;

    /**
     * Colour stored as a packed int.
     */
    private int surfaceColor;

    private Node rootNode;
    /**
     * A long counter that stays 0 until set.
     */
    private long lastEdited;

    /**
     * The root node stays null and lastEdited stays 0 until they are set.
     */
    public MindMap(long id, String name, String icon, int surfaceColor) {
        this.id = id;
        this.name = name;
        this.surfaceColor = surfaceColor;
        this.icon = icon;
    }

    /**
     * Leaves every field at its default, with null references and zero numbers.
     */
    public MindMap() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Node getRootNode() {
        return rootNode;
    }

    public void setRootNode(Node rootNode) {
        this.rootNode = rootNode;
    }

    public long getLastEdited() {
        return lastEdited;
    }

    public void setLastEdited(long lastEdited) {
        this.lastEdited = lastEdited;
    }

    public void setIcon(String newIcon) {
        this.icon = newIcon;
    }

    public String getIcon() {
        return icon;
    }

    public int getSurfaceColor() {
        return surfaceColor;
    }

    public void setSurfaceColor(int newSurface) {
        this.surfaceColor = newSurface;
    }
}
