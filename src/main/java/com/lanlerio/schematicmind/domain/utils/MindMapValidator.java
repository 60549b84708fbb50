/*
 * Checks that a deserialized mind map uses only the icons and colours offered through
 * DialogHandler and that its node tree is consistent. The constructor loads the allowed icon names
 * and colour values once. validateMindMap then checks the map's own icon and surface colour. After
 * that it walks the tree from the root, checking each node's parent link, shape, icon and colours
 * and recursing into its children.
 */
package com.lanlerio.schematicmind.domain.utils;

import android.content.Context;

import com.lanlerio.schematicmind.display.mindmap.dialogs.DialogHandler;
import com.lanlerio.schematicmind.domain.Line;
import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.Node;

import java.util.List;

public class MindMapValidator {

    /**
     * Allowed icon ids and colour ints; every icon or colour checked must equal one of these
     * entries.
     */
    private String[] icons;
    private List<Integer> colors;

    public MindMapValidator(Context context) {
        icons = DialogHandler.initializeIcons(context);
        colors = DialogHandler.initializeColors(context);
    }

    public boolean validateMindMap(MindMap mindMap) {
        if(mindMap == null) {
            return false;
        }

        // The checks short-circuit, so the tree is walked only after the map's icon and surface
        // colour pass.
        if(!validateIcon(mindMap.getIcon())
            || !validateColor(mindMap.getSurfaceColor())
            || !validateNode(mindMap.getRootNode(), mindMap.getRootNode())) {
            return false;
        }

        return true;
    }

    private boolean validateNode(Node node, Node rootNode) {
        // The root node's parent should be null and every other node's parent should be in the node tree
        if(node == rootNode) {
            if(node.getParent() != null) {
                return false;
            }
        } else {
            // A non-root node with a null parent fails here, because isNodeInNodeTree never
            // matches null against an existing root.
            if(!isNodeInNodeTree(node.getParent(), rootNode)) {
                return false;
            }
        }

        if(node.getShape() == null
                || ! validateIcon(node.getIconDrawable())
                || ! validateColor(node.getBackgroundColor())
                || ! validateColor(node.getBorderColor())) {
            return false;
        }

        // The result of the line validation does not affect the outcome
        for(Line line: node.getLines()) {
            validateLine(line, rootNode);
        }
        // All children should be valid as well
        for(Node child: node.getChildren()) {
            // The first invalid child stops the walk and fails the whole map.
            if(!validateNode(child, rootNode)) {
                return false;
            }
        }

        return true;
    }

    private boolean validateLine(Line line, Node rootNode) {
        // The line object itself is validated
        if(!validateColor(line.getLineColor())
                || line.getShape() == null
                || line.getStyle() == null) {
            return false;
        }

        // The line object parent and target are part of the node tree
        if(line.getParent() == null || !isNodeInNodeTree(line.getParent(), rootNode)) {
            return false;
        }
        if(line.getTarget() == null || !isNodeInNodeTree(line.getTarget(), rootNode)) {
            return false;
        }
        if(line.getParent() == line.getTarget()) {
            return false;
        }

        return true;
    }

    /**
     * A null icon id is accepted; a non-null one must equal an entry of icons.
     */
    private boolean validateIcon(String iconId) {
        if(iconId != null) {
            for (String icon : icons) {
                if (icon.equals(iconId)) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    /**
     * Depth-first identity search below rootNode. It runs for each node and each line end, so
     * validating a tree of n nodes can visit up to n squared nodes.
     */
    private boolean isNodeInNodeTree(Node node, Node rootNode) {
        if(node == rootNode) {
            return true;
        }

        for(Node child: rootNode.getChildren()) {
            if(isNodeInNodeTree(node, child)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Requires an exact int match, so the same RGB value with a different alpha byte does not
     * pass. An empty colour list rejects every colour.
     */
    private boolean validateColor(int color) {
        for(Integer c: colors) {
            if(c == color) {
                return true;
            }
        }

        return false;
    }
}
