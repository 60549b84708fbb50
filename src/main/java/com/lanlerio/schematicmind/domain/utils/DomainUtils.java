/*
 * Builds, deep-copies and resets the object graph of MindMap, Node and Line objects. New maps and
 * nodes start from the DEFAULT_* constants. A child node takes its look from its parent and is
 * linked to it twice: through the parent's children list and through a Line stored on both nodes.
 * Copying runs in two passes: the node tree is cloned depth-first while original/copy pairs are
 * recorded, then lines are rebuilt by mapping each original endpoint to its copy. New and reset
 * objects get DEFAULT_ID, while copies either keep or drop the source ids.
 */
package com.lanlerio.schematicmind.domain.utils;

import android.graphics.Color;
import android.util.Pair;

import com.lanlerio.schematicmind.domain.Line;
import com.lanlerio.schematicmind.domain.LineShapeType;
import com.lanlerio.schematicmind.domain.LineStyleType;
import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.Node;
import com.lanlerio.schematicmind.domain.ShapeType;

import java.util.ArrayList;
import java.util.List;

public class DomainUtils {

    /**
     * Id given to freshly created or reset objects; removeAllIds writes it across a whole map
     * before an import is saved.
     */
    private static final long DEFAULT_ID = -1;

    /**
     * The colour constants are hex strings that Color.parseColor turns into int colours each time
     * an object is created.
     */
    public static final String DEFAULT_SURFACE_COLOR = "#e9e9e9";
    public static final String DEFAULT_MINDMAP_ICON = "ic_mm_lightbulb";
    public static final boolean DEFAULT_NODE_IS_HIDDEN = false;
    public static final ShapeType DEFAULT_NODE_SHAPE = ShapeType.CIRCULAR;
    public static final String DEFAULT_NODE_BACKGROUND_COLOR = "#93d393";
    public static final String DEFAULT_NODE_BORDER_COLOR = "#348035";
    public static final boolean DEFAULT_NODE_SHOW_ICON = false;
    public static final String DEFAULT_NODE_ICON = "ic_mm_lightbulb";
    public static final String DEFAULT_NODE_NOTE = "";
    public static final LineShapeType DEFAULT_LINE_SHAPE = LineShapeType.CURVED;
    public static final LineStyleType DEFAULT_LINE_STYLE = LineStyleType.SOLID;
    public static final float DEFAULT_NODE_LOCATION_X = 0;
    public static final float DEFAULT_NODE_LOCATION_Y = 0;

    /**
     * Creates a map with the default surface colour and icon, stamped with the current time. Its
     * single root node carries the map's name as its text.
     */
    public static MindMap createNewMindMap(String mindMapName) {
        MindMap mindMap = new MindMap();
        mindMap.setId(DEFAULT_ID);
        mindMap.setSurfaceColor(Color.parseColor(DEFAULT_SURFACE_COLOR));
        mindMap.setIcon(DEFAULT_MINDMAP_ICON);
        mindMap.setLastEdited(System.currentTimeMillis());
        mindMap.setName(mindMapName);
        // A null parent makes createNode use the default node style and skip the line, so the root
        // has no parent and no incoming line.
        Node rootNode = createNode(null, mindMapName);
        mindMap.setRootNode(rootNode);

        return mindMap;
    }

    /**
     * Places the node at the default origin (0, 0).
     */
    public static Node createNode(Node parentNode, String nodeText) {
        return createNode(parentNode, nodeText, DEFAULT_NODE_LOCATION_X, DEFAULT_NODE_LOCATION_Y);
    }

    /**
     * When parentNode is given, it is modified: it gains the new node as a child and gets a new
     * connecting line.
     */
    public static Node createNode(Node parentNode, String nodeText, float positionX, float positionY) {
        Node node = new Node();
        node.setId(DEFAULT_ID);

        node.setNotes(DEFAULT_NODE_NOTE);
        node.setIsHidden(DEFAULT_NODE_IS_HIDDEN);


        // Only a root takes the default style. Any other node inherits icon visibility, shape,
        // icon and both colours from its parent, so a new subtree matches its parent's look until
        // edited.
        if(parentNode == null) {
            node.setShowIcon(DEFAULT_NODE_SHOW_ICON);
            node.setShape(DEFAULT_NODE_SHAPE);
            node.setIconDrawable(DEFAULT_NODE_ICON);
            node.setBorderColor(Color.parseColor(DEFAULT_NODE_BORDER_COLOR));
            node.setBackgroundColor(Color.parseColor(DEFAULT_NODE_BACKGROUND_COLOR));
        } else {
            node.setShowIcon(parentNode.isShowIcon());
            node.setShape(parentNode.getShape());
            node.setIconDrawable(parentNode.getIconDrawable() + "");
            node.setBorderColor(parentNode.getBorderColor());
            node.setBackgroundColor(parentNode.getBackgroundColor());
        }

        node.setLocationX(positionX);
        node.setLocationY(positionY);

        node.setParent(parentNode);
        node.setText(nodeText);

        // The line returned by createLine is not kept here because createLine has already
        // registered it on both nodes' line lists.
        if(parentNode != null) {
            parentNode.addChild(node);
            createLine(parentNode, node);
        }

        return node;
    }

    /**
     * Builds a line from parentNode to targetNode in the default shape and style, coloured like
     * the parent's border. Both nodes must be non-null, since each receives the line in its own
     * list.
     */
    public static Line createLine(Node parentNode, Node targetNode) {
        Line line = new Line();
        line.setParent(parentNode);
        line.setTarget(targetNode);

        // Storing the line on both ends lets later code reach it from either node; copy and reset
        // code use isParent to handle each line from one end only.
        parentNode.addLine(line);
        targetNode.addLine(line);

        line.setLineColor(parentNode.getBorderColor());
        line.setId(DEFAULT_ID);
        line.setShape(DEFAULT_LINE_SHAPE);
        line.setStyle(DEFAULT_LINE_STYLE);

        return line;
    }

    /**
     * Copies the map's fields as they are and clones its node tree with node and line ids kept, so
     * no Node or Line object is shared with the original.
     */
    public static MindMap copyMindMap(MindMap originalMindMap) {
        MindMap newMindMap = new MindMap();
        newMindMap.setId(originalMindMap.getId());
        newMindMap.setName(originalMindMap.getName());
        newMindMap.setSurfaceColor(originalMindMap.getSurfaceColor());
        newMindMap.setIcon(originalMindMap.getIcon());
        newMindMap.setLastEdited(originalMindMap.getLastEdited());
        newMindMap.setRootNode(copyNodeTreeWithIds(originalMindMap.getRootNode()));

        return newMindMap;
    }

    private static Node copyNodeTreeWithIds(Node originalRootNode) {
        return copyNodeTree(originalRootNode, true);
    }

    /**
     * Clones a tree or subtree without copying ids. The copy's root has no parent, and lines
     * leading outside the subtree are not copied.
     */
    public static Node copyNodeTreeWithoutIds(Node originalRootNode) {
        return copyNodeTree(originalRootNode, false);
    }

    /**
     * Nodes are copied before lines so that every line endpoint already has a copy. The pair list
     * serves as the original-to-copy map that both passes share.
     */
    private static Node copyNodeTree(Node originalRootNode, boolean copyIds) {
        List<Pair<Node, Node>> nodePairs = new ArrayList<>();
        Node newRootNode = copyNode(originalRootNode, null, nodePairs, copyIds);
        copyLines(nodePairs, copyIds);

        return newRootNode;
    }

    /**
     * Pre-order walk: a node's pair is recorded before its children's pairs. Example: root R with
     * children A (which has child A1) and B yields pairs R, A, A1, B.
     */
    private static Node copyNode(Node originalNode, Node newParent, List<Pair<Node, Node>> nodes, boolean copyIds) {
        Node newNode = copyNode(originalNode, newParent, copyIds);
        nodes.add(new Pair(originalNode, newNode));

        for(Node originalChild: originalNode.getChildren()) {
            copyNode(originalChild, newNode, nodes, copyIds);
        }

        return newNode;
    }

    /**
     * Copies one node's fields and attaches the copy under newParent; the callers handle children
     * and lines.
     */
    private static Node copyNode(Node originalNode, Node newParent, boolean copyIds) {
        Node newNode = new Node();
        // Without copyIds, the id is left at whatever value the new Node object starts with.
        if(copyIds) {
            newNode.setId(originalNode.getId());
        }
        newNode.setShape(originalNode.getShape());
        newNode.setBackgroundColor(originalNode.getBackgroundColor());
        newNode.setBorderColor(originalNode.getBorderColor());
        newNode.setShowIcon(originalNode.isShowIcon());
        newNode.setIconDrawable(originalNode.getIconDrawable());
        newNode.setText(originalNode.getText());
        newNode.setNotes(originalNode.getNotes());
        newNode.setIsHidden(originalNode.getIsHidden());
        newNode.setLocationX(originalNode.getLocationX());
        newNode.setLocationY(originalNode.getLocationY());
        newNode.setParent(newParent);

        if(newParent != null) {
            newParent.addChild(newNode);
        }

        return newNode;
    }

    /**
     * Runs only after every node copy exists, so findNewNode can resolve any target inside the
     * copied tree.
     */
    private static void copyLines(List<Pair<Node, Node>> nodes, boolean copyIds) {
        for(Pair<Node, Node> nodePair: nodes) {
            copyLinesForNode(nodePair.first, nodePair.second, nodes, copyIds);
        }
    }

    private static void copyLinesForNode(Node originalNode, Node newNode, List<Pair<Node, Node>> nodes, boolean copyIds) {
        for(Line originalLine: originalNode.getLines()) {
            if(originalLine.isParent(originalNode)) {
                // Only copy lines this node is the parent of, so each line is copied once
                Node newTargetNode = findNewNode(nodes, originalLine.getTarget());
                // A target outside the copied nodes maps to null, and that line is dropped.
                // Example: a line from a copied subtree to a node that was not copied.
                if(newTargetNode != null) {
                    copyLine(originalLine, newNode, newTargetNode, copyIds);
                }
            }
        }
    }

    /**
     * Linear search that matches by object identity, not equals. Copying n nodes therefore costs
     * up to n lookups, each over n pairs.
     */
    private static Node findNewNode(List<Pair<Node, Node>> nodes, Node sourceNode) {
        for(Pair<Node, Node> nodePair: nodes) {
            if(nodePair.first == sourceNode) {
                return nodePair.second;
            }
        }

        return null;
    }

    /**
     * Puts the original line's colour, shape and style on a new line between the two copied nodes
     * and registers it on both, as createLine does for new lines.
     */
    private static Line copyLine(Line originalLine, Node newParent, Node newTarget, boolean copyIds) {
        Line newLine = new Line();
        if(copyIds) {
            newLine.setId(originalLine.getId());
        }
        newLine.setLineColor(originalLine.getLineColor());
        newLine.setShape(originalLine.getShape());
        newLine.setStyle(originalLine.getStyle());
        newLine.setParent(newParent);
        newLine.setTarget(newTarget);

        newParent.addLine(newLine);
        newTarget.addLine(newLine);

        return newLine;
    }

    /**
     * Sets the map, every node in its tree and their lines to DEFAULT_ID in place.
     */
    public static void removeAllIds(MindMap mindMap) {
        mindMap.setId(DEFAULT_ID);
        removeAllIds(mindMap.getRootNode());
    }

    private static void removeAllIds(Node node) {
        node.setId(DEFAULT_ID);

        // A line is reset when its parent node is visited, so a line shared by two tree nodes is
        // handled once. A line whose parent end is outside the tree keeps its id.
        for(Line line: node.getLines()) {
            if(line.isParent(node)) {
                line.setId(DEFAULT_ID);
            }
        }

        for(Node child: node.getChildren()) {
            removeAllIds(child);
        }
    }
}
