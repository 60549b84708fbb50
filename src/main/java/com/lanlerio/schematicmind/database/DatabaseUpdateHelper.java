package com.lanlerio.schematicmind.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanlerio.schematicmind.domain.Line;
import com.lanlerio.schematicmind.domain.LineShapeType;
import com.lanlerio.schematicmind.domain.LineStyleType;
import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.Node;
import com.lanlerio.schematicmind.domain.ShapeType;

import java.util.LinkedList;

/**
 * Class which helps to update the databases from the first database version
 * until the current version.
 *
 */
public class DatabaseUpdateHelper {

    public static String generateBase64EncodedPublicKeyPartThree() {
        return "YOUR_BASE64_PUBLIC_KEY_PART_THREE";
    }

    /**
     * Loads all mindmaps from a database in the V1 schema.
     * @param database the Sqlite database (V1 format)
     * @return a list of mindmaps in the V2 format
     */
    public LinkedList<MindMap> loadMindMapsFromV1(SQLiteDatabase database) {

        // create the list of mind maps.
        LinkedList<MindMap> mindMaps = new LinkedList<MindMap>();

        // V1 columns are read by position: 0 id, 1 name, 2 icon, 3 surface color.
        String sMindMapQuery = "SELECT * FROM mindmap;";
        Cursor mindMapCursor = database.rawQuery(sMindMapQuery, null);

        mindMapCursor.moveToFirst();

        // go through all values of the mindmaps table
        while (!mindMapCursor.isAfterLast()) {

            int mindMapId = mindMapCursor.getInt(0);
            String mindMapName = mindMapCursor.getString(1);
            String mindMapIcon = mindMapCursor.getString(2);
            int mindMapSurfaceColor = mindMapCursor.getInt(3);

            // The V1 row supplies no last-edited time, so every migrated map gets the time of
            // migration.
            MindMap mindMap = new MindMap(mindMapId, mindMapName, mindMapIcon, mindMapSurfaceColor);

            // set the last edited value to the current time stamp.
            mindMap.setLastEdited(System.currentTimeMillis());
            mindMaps.add(mindMap);

            mindMapCursor.moveToNext();
        }
        // The map cursor is closed before nodes are loaded, so only one cursor is open at a time.
        mindMapCursor.close();

        for (MindMap mm : mindMaps) {

            // for each mind map, load the nodes.
            loadNodesForTreeV1(database, mm);
        }

        return mindMaps;
    }
    
    /**
     * The index is the V1 shape number: 0 is NOBORDER and 4 is CIRCULAR. Reordering changes how
     * old data maps. Out-of-range numbers become RECTANGLE.
     */
    public static final ShapeType[] V1_SHAPE_TYPES = new ShapeType[]{
            ShapeType.NOBORDER,
            ShapeType.RECTANGLE,
            ShapeType.ROUNDEDRECTANGLE,
            ShapeType.OVAL,
            ShapeType.CIRCULAR
    };

    /**
     * Function that goes through the nodes of a mindmap to fetch them from the database.
     * @param database V1 schema sqlite database
     * @param mindMap the mind map to load the nodes for.
     */
    private void loadNodesForTreeV1(SQLiteDatabase database, MindMap mindMap) {

        // take the nodes that have the selected treeID as parent ID.
        String sNodeQuery = "SELECT * FROM nodes WHERE treeID=" + mindMap.getId() + ";";
        Cursor nodesCursor = database.rawQuery(sNodeQuery, null);

        // On an empty result moveToFirst leaves the cursor after-last, so no nodes are read.
        nodesCursor.moveToFirst();

        // go through all nodes that should be included in this mind map.
        if (!nodesCursor.isAfterLast()){

            Node root = createNodeV1(nodesCursor, null);

            // the first node will be the root.
            if (!nodesCursor.isAfterLast()) {

                root = createNodeV1(nodesCursor, null);
                // save the mind map with the root-node.
                mindMap.setRootNode(root);
            }
            nodesCursor.moveToNext();

            // Rows are attached in cursor order, so a parent row must come before its children.
            // findNodeByIdV1 only sees nodes already in the tree.
            while (!nodesCursor.isAfterLast()) {

                createNodeV1(nodesCursor, root);

                nodesCursor.moveToNext();
            }
        }
        nodesCursor.close();
    }

    /**
     * Parse the node data of a cursor. Sets nodes as children of the parent node, if its a sub node
     * @param nodesCursor the Cursor with the current node pointer
     * @param root the root node to find nodes for and set as parent
     * @return a Node V2
     */
    private Node createNodeV1(Cursor nodesCursor, Node root) {

        int iId = nodesCursor.getInt(0);
        String sText = nodesCursor.getString(1);
        float fLocationX = nodesCursor.getFloat(2);
        float fLocationY = nodesCursor.getFloat(3);
        // V1 node columns: 0 id, 1 text, 2 and 3 location, 4 parent id, 5 background, 6 border, 7
        // icon, 8 show icon, 9 shape.
        int iParentId = nodesCursor.getInt(4);

        // try to find the node by parent id to set it as parent.
        Node parentNode = findNodeByIdV1(iParentId, root);

        int iBackgroundColor = nodesCursor.getInt(5);
        int iBorderColor = nodesCursor.getInt(6);
        String sIconDrawable = nodesCursor.getString(7);
        boolean bShowIcon = false;
        // Only 1 counts as showing the icon.
        if(nodesCursor.getInt(8) == 1){
            bShowIcon = true;
        }
        int iShapeType = nodesCursor.getInt(9);

        ShapeType shapeType;

        if (iShapeType >= 0 && iShapeType < V1_SHAPE_TYPES.length) {
            shapeType = V1_SHAPE_TYPES[iShapeType];
        } else {
            shapeType = ShapeType.RECTANGLE;
        }
        // create a new node with the given parameters.
        Node node = new Node();
        node.setId(iId);
        node.setText(sText);
        node.setLocationX(fLocationX);
        node.setLocationY(fLocationY);
        node.setParent(parentNode);
        node.setBackgroundColor(iBackgroundColor);
        node.setBorderColor(iBorderColor);
        node.setIconDrawable(sIconDrawable);
        node.setShowIcon(bShowIcon);
        node.setShape(shapeType);
        // Hidden state and notes are not read from the V1 row. Every migrated node starts visible
        // with no notes.
        node.setIsHidden(false);
        node.setNotes(null);

        if (parentNode != null) {

            parentNode.addChild(node);

            // No line data is read from V1. Each parent-child link gets a curved, solid line in
            // the parent's border color.
            Line line = new Line();
            // -1 marks a line not yet stored. insertAllLines sets the real id.
            line.setId(-1L);
            line.setLineColor(parentNode.getBorderColor());
            line.setShape(LineShapeType.CURVED);
            line.setStyle(LineStyleType.SOLID);
            line.setParent(parentNode);
            line.setTarget(node);

            // Added to both ends, matching DatabaseMapper. insertAllLines stores it once, from the
            // parent side.
            parentNode.addLine(line);
            node.addLine(line);
        }

        return node;
    }

    /**
     * Tries to find a child node with a certain id in the tree node structure (in V1 format)
     * @param id the id of the node that should be found
     * @param root the root of the tree to search in
     * @return the Node with the searched id (V1 format)
     */
    private Node findNodeByIdV1(int id, Node root) {

        // -1 is the V1 value for no parent. A null root means no tree has been built yet.
        if (id == -1 || root == null) {
            return null;
        } else if (root.getId() == id) {
            return root;
        } else {
            for (Node child : root.getChildren()) {
                Node result = findNodeByIdV1(id, child);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

}
