/*
 * Holds several whole mind maps so they can be serialized together as one object.
 */
package com.lanlerio.schematicmind.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Several whole mind maps, written to one export file.
 */
public class MindMapList implements Serializable {

    private static final long serialVersionUID = 3381043316429875914L;

    private ArrayList<MindMap> mindMaps;

    public MindMapList(List<MindMap> mindMaps) {
        // The copy is an ArrayList, which is Serializable whatever kind of list the caller passed.
        this.mindMaps = new ArrayList<>(mindMaps);
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<MindMap> getMindMaps() {
        return mindMaps;
    }
}
