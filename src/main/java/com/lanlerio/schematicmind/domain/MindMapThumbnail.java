package com.lanlerio.schematicmind.domain;

/**
 * The meta data of a mind map, as the map list shows it: no nodes and no surface colour.
 */
public class MindMapThumbnail {

    private long id;
    private String name;
    private String icon;
    private long lastEdited;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getLastEdited() {
        return lastEdited;
    }

    public void setLastEdited(long lastEdited) {
        this.lastEdited = lastEdited;
    }
}
