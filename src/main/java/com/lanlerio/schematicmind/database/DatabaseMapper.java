package com.lanlerio.schematicmind.database;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Pair;

import com.lanlerio.schematicmind.domain.Line;
import com.lanlerio.schematicmind.domain.LineShapeType;
import com.lanlerio.schematicmind.domain.LineStyleType;
import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.MindMapThumbnail;
import com.lanlerio.schematicmind.domain.Node;
import com.lanlerio.schematicmind.domain.ShapeType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class can turn a cursor over a database entry into data objects.
 */
public class DatabaseMapper {

    /**
     * Turns a cursor over a mind map entry into a mind map thumbnail.
     * Note: will not set its 'root-node'.
     * @param cursor cursor over mind-map-entry.
     * @return a mind map thumbnail
     */
    public static MindMapThumbnail createMindMapThumbnailFromCursor(Cursor cursor) {

        // Reads the row the cursor is already on. The caller positions the cursor first.
        if (cursor != null) {

            MindMapThumbnail mindMapThumbnail = new MindMapThumbnail();
            mindMapThumbnail.setId(cursor.getInt(0));
            mindMapThumbnail.setName(cursor.getString(1));
            mindMapThumbnail.setIcon(cursor.getString(2));
            mindMapThumbnail.setLastEdited(cursor.getLong(3));

            return mindMapThumbnail;
        } else {
            throw new SQLException("Error reading table: Mind maps");
        }
    }

    /**
     * Turns a cursor over a mind map entry into a mind map.
     * Note: will not set its root-node childs.
     * @param cursor cursor over mind-map-entry.
     * @return a mind map without nodes or lines
     */
    public static MindMap createMindMapFromCursor(Cursor cursor) {

        // The caller must have moved to the first row. An empty result is after-last and raises an
        // SQLException.
        if (cursor != null && !cursor.isAfterLast()) {

            MindMap mindMap = new MindMap();
            mindMap.setId(cursor.getInt(0));
            mindMap.setName(cursor.getString(1));
            mindMap.setIcon(cursor.getString(2));
            mindMap.setSurfaceColor(cursor.getInt(3));
            mindMap.setLastEdited(cursor.getLong(4));

            return mindMap;
        } else {
            throw new SQLException("Error reading table: Mind maps");
        }
    }

    /**
     * Turns a cursor over node entries into a node with children.
     * @param nodeEntries a the node-cursor of a mind map.
     * @return a node with its children.
     */
    public static Node createNodeTreeFromCursor(Cursor nodeEntries) {

        if (nodeEntries != null) {
            // Two passes. Every row is read first and linked afterwards, because a child row may
            // come before its parent's row.
            List<Pair<Integer, Node>> nodePairs = new ArrayList<Pair<Integer, Node>>();

            // Starts at the current position, so the caller must have called moveToFirst. The
            // cursor is consumed to its end.
            while (!nodeEntries.isAfterLast()) {

                Node node = new Node();
                node.setId(nodeEntries.getInt(0));
                node.setShape(ShapeType.getEnumFromDatabase(nodeEntries.getInt(1)));
                node.setText(nodeEntries.getString(2));
                node.setLocationX(nodeEntries.getFloat(3));
                node.setLocationY(nodeEntries.getFloat(4));
                node.setBackgroundColor(nodeEntries.getInt(5));
                node.setBorderColor(nodeEntries.getInt(6));
                node.setIconDrawable(nodeEntries.getString(7));
                node.setShowIcon(integerToBoolean(nodeEntries.getInt(8)));
                // The parent id is kept in the pair and resolved in the second pass.
                int parentId = nodeEntries.getInt(9);
                node.setIsHidden(integerToBoolean(nodeEntries.getInt(10)));
                node.setNotes(nodeEntries.getString(11));

                nodePairs.add(new Pair<Integer, Node>(parentId, node));
                nodeEntries.moveToNext();
            }

            Node root = null;

            // With no row holding -1 the method returns null. With two such rows it throws.
            for (Pair<Integer, Node> pair : nodePairs) {

                // if this is the root node
                if (pair.first == -1) {

                    // if there was already a root node.
                    if (root != null) {
                        throw new IllegalStateException("Multiple roots identified");
                    }
                    root = pair.second;
                } else {
                    setParentNode(pair, nodePairs);
                }
            }

            return root;
        } else {
            throw new SQLException("Error reading table: Nodes");
        }
    }

    /**
     * Finds the parent node for a given node pair and sets it as parent.
     * @param currentPair the pair to set the parent for
     * @param allPairs all pairs
     */
    private static void setParentNode(Pair<Integer,Node> currentPair, List<Pair<Integer, Node>> allPairs) {

        // Linear scan per node, so linking is quadratic: 100 nodes take up to 10,000 id
        // comparisons.
        for (Pair<Integer, Node> parentPair : allPairs) {

            // if this parentPair is the parent for the currentPair.
            if (parentPair.second.getId() == currentPair.first) {

                // set the parent as the parent.
                currentPair.second.setParent(parentPair.second);

                // add the currentPair as a child of the parentPair.
                parentPair.second.addChild(currentPair.second);
                return;
            }
        }

        // A parent id that matches no node of this map aborts the whole load.
        throw new IllegalStateException("No parent was identified for node.");
    }

    /**
     * Takes the lines cursor and sets the lines of all nodes given in the node map
     * @param lineEntries the cursor over all lines of a mind map
     * @param node the root node of a mind map
     */
    public static void createLinesFromCursor(Cursor lineEntries, Node node) {

        // Each line is attached to both of its nodes. This mirrors insertAllLines, which stores it
        // once from the parent side.
        if (lineEntries != null) {
            while (!lineEntries.isAfterLast()) {

                Line line = new Line();
                line.setId(lineEntries.getInt(0));
                int parentNodeId = lineEntries.getInt(1);
                int targetNodeId = lineEntries.getInt(2);
                line.setLineColor(lineEntries.getInt(3));
                line.setShape(LineShapeType.getEnumFromDatabase(lineEntries.getInt(4)));
                line.setStyle(LineStyleType.getEnumFromDatabase(lineEntries.getInt(5)));

                Node parentNode = findNode(parentNodeId, node);
                Node targetNode = findNode(targetNodeId, node);
                // only process the line, if it's not a line leading from the node to itself
                // and both of its nodes exist.
                if (parentNodeId != targetNodeId && parentNode != null && targetNode != null) {
                    line.setParent(parentNode);
                    parentNode.addLine(line);

                    line.setTarget(targetNode);
                    targetNode.addLine(line);

                }

                lineEntries.moveToNext();
            }
        } else {
            throw new SQLException("Error reading table: Lines");
        }
    }

    /**
     * Tries to find a node with a certain id in the tree node structure
     * @param id node id
     * @param node root node
     * @return the node with the requested id
     */
    private static Node findNode(int id, Node node) {

        // Depth-first; returns the first match, or null when the id is absent.
        if (node.getId() == id) {
            return node;
        } else {
            for (Node child : node.getChildren()) {
                Node result;
                result = findNode(id, child);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Parses an integer to a boolean value.
     * @param integer 0 == false, 1 == true.
     * @return the boolean representation of the integer.
     */
    private static boolean integerToBoolean(int integer) {

        // Only 1 is true. Any other value, for example 2, reads as false.
        return integer == 1;
    }

    public static String generateDeveloperPayloadPartTwo() {
        return "YOUR_DEVELOPER_PAYLOAD_PART_TWO";
    }
}
