package com.lanlerio.schematicmind.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanlerio.schematicmind.domain.Line;
import com.lanlerio.schematicmind.domain.LineShapeType;
import com.lanlerio.schematicmind.domain.LineStyleType;
import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.MindMapThumbnail;
import com.lanlerio.schematicmind.domain.Node;
import com.lanlerio.schematicmind.domain.ShapeType;

import java.util.Arrays;
import java.util.List;

/**
 * This class helps to interact with a SQLiteDatabase object.
 * It provides functions that turn domain objects into database entries.
 *
 */
public class DatabaseHelper {

    /**
     * Returns a list of the creation statements for SQLiteDatabase.Open()
     * @return list of creation statements
     */
    public List<String> getCreationStatements() {

        // Order matters: nodes reference mindmaps and lines reference both, so each table is
        // created after the tables it points to.
        return Arrays.asList(
            DatabaseConstants.CREATE_MINDMAPS_TABLE,
            DatabaseConstants.CREATE_NODES_TABLE,
            DatabaseConstants.CREATE_LINES_TABLE
        );
    }

    /* MIND MAP THUMBNAILS QUERIES */

    /**
     * Fetches all mind map thumbnails from the database. (The meta data, not all node structure data.)
     * @param database the SQLiteDatabase
     * @return an SQLiteCursor over the thumbnail data
     */
    public Cursor fetchAllMindMapThumbnails(SQLiteDatabase database) {

        // The query has no placeholders, so no selection arguments are passed. The caller owns the
        // returned cursor and must close it.
        return database.rawQuery(DatabaseConstants.FETCH_ALL_THUMBNAILS_QUERY, null);
    }

    /**
     * Saves a mind map thumbnail in the database.
     * @param database the SQLiteDatabase
     * @param mindMap the mindmap thumbnail (only attribute columns will be affected.)
     */
    public void updateMindMap(SQLiteDatabase database, MindMapThumbnail mindMap) {

        // An id of -1 marks a map that has no row yet. Surface color is not written here, so the
        // stored value is kept.
        if (mindMap.getId() != -1) {
            ContentValues initialValues = new ContentValues();
            initialValues.put(DatabaseConstants.COLUMN_MINDMAP_ICON, mindMap.getIcon());
            initialValues.put(DatabaseConstants.COLUMN_MINDMAP_NAME, mindMap.getName());
            initialValues.put(DatabaseConstants.COLUMN_MINDMAP_LAST_EDITED, mindMap.getLastEdited());
            // The count of updated rows is ignored, so an id with no matching row changes nothing
            // and raises no error.
            database.update(DatabaseConstants.TABLE_MINDMAPS, initialValues,
                    DatabaseConstants.WHERE_MINDMAP_ID, new String[]{"" + mindMap.getId()});
        } else {
            // Thrown only for a thumbnail whose id is -1.
            throw new SQLException("Error: Sudoku table does not exist in database");
        }
    }

    /**
     * Deletes a mind map together with all its lines and nodes from the database.
     * @param database the SQLiteDatabase
     * @param mindMapId id of the mind map to delete
     */
    public void deleteMindMap(SQLiteDatabase database, long mindMapId) {

        // Lines go first, then nodes, then the map row, so no remaining row refers to a deleted
        // one. An id of -1 deletes nothing.
        if (mindMapId != -1) {

            // delete all the lines associated with that mind map.
            database.delete(DatabaseConstants.TABLE_LINES,
                    DatabaseConstants.WHERE_MINDMAP_ID, new String[]{"" + mindMapId});

            // delete all the nodes associated with the mind map.
            database.delete(DatabaseConstants.TABLE_NODES,
                    DatabaseConstants.WHERE_MINDMAP_ID, new String[]{"" + mindMapId});

            // delete the mind map.
            database.delete(DatabaseConstants.TABLE_MINDMAPS, DatabaseConstants.WHERE_MINDMAP_ID, new String[]{"" + mindMapId});
        }
    }

    /* MIND MAP QUERIES */

    /**
     * Fetches the meta data of a mind map entry.
     * @param database the SQLiteDatabase
     * @param mindMapId id of the mind map.
     * @return the SQLiteCursor over the mind map entry.
     */
    public Cursor loadMindMap(SQLiteDatabase database, long mindMapId) {

        // For -1 this returns null, and DatabaseMapper turns a null cursor into an SQLException.
        return mindMapId == -1 ? null : database.rawQuery(DatabaseConstants.FETCH_MIND_MAP_QUERY, new String[]{"" + mindMapId});
    }

    /**
     * Loads the data of all nodes from a mind map from the database.
     * @param database the SQLiteDatabase
     * @param mindMapId id of the mind map.
     * @return a SQLiteCursor over the amount of nodes from the mind map.
     */
    public Cursor loadNodes(SQLiteDatabase database, long mindMapId) {

        return mindMapId == -1 ? null : database.rawQuery(DatabaseConstants.FETCH_NODES_QUERY, new String[]{"" + mindMapId});
    }

    /**
     * Loads the data of all lines from a mind map from the database.
     * @param database the SQLiteDatabase
     * @param mindMapId id of the mind map.
     * @return a SQLiteCursor over the amount of lines of the mind map.
     */
    public Cursor loadLines(SQLiteDatabase database, long mindMapId) {

        return mindMapId == -1 ? null : database.rawQuery(DatabaseConstants.FETCH_LINES_QUERY, new String[]{"" + mindMapId});
    }

    /**
     * Deletes all stuff from a mind map without actually deleting the entry of the mind map.
     * @param database the SQLiteDatabase
     * @param mindMapId the id of the mind map.
     */
    public void deleteMindMapContent(SQLiteDatabase database, long mindMapId) {

        // Same order as deleteMindMap, but the map row stays, so its id remains valid for
        // re-inserting the content.
        if (mindMapId != -1) {

            // delete all the lines associated with that mind map.
            database.delete(DatabaseConstants.TABLE_LINES,
                    DatabaseConstants.WHERE_MINDMAP_ID, new String[]{"" + mindMapId});

            // delete all the nodes associated with the mind map.
            database.delete(DatabaseConstants.TABLE_NODES,
                    DatabaseConstants.WHERE_MINDMAP_ID, new String[]{"" + mindMapId});
        }
    }

    /**
     * Insert all data of a mind map.
     * @param database the SQLiteDatabase
     * @param mindMap the mind map
     */
    public void insertMindMap(SQLiteDatabase database, MindMap mindMap) {

        ContentValues initialValues = new ContentValues();
        initialValues.put(DatabaseConstants.COLUMN_MINDMAP_NAME, mindMap.getName());
        initialValues.put(DatabaseConstants.COLUMN_MINDMAP_ICON, mindMap.getIcon());
        initialValues.put(DatabaseConstants.COLUMN_MINDMAP_SURFACE_COLOR, mindMap.getSurfaceColor());
        initialValues.put(DatabaseConstants.COLUMN_MINDMAP_LAST_EDITED, mindMap.getLastEdited());

        // insert and set the mind map id to the resulting rowId.
        long id = database.insert(DatabaseConstants.TABLE_MINDMAPS, null, initialValues);
        // SQLiteDatabase.insert returns -1 on failure. The map then carries -1, which the other
        // methods here treat as unsaved.
        mindMap.setId(id);
    }

    /**
     * Updates the data of the mind map in the database.
     * Only affects non-node and non-line content.
     * @param database the SQLiteDatabase
     * @param mindMap the mind map
     */
    public void updateMindMap(SQLiteDatabase database, MindMap mindMap) {

        // Unlike the thumbnail overload there is no -1 check. An id of -1 simply matches no row.
        ContentValues initialValues = new ContentValues();
        initialValues.put(DatabaseConstants.COLUMN_MINDMAP_NAME, mindMap.getName());
        initialValues.put(DatabaseConstants.COLUMN_MINDMAP_ICON, mindMap.getIcon());
        initialValues.put(DatabaseConstants.COLUMN_MINDMAP_SURFACE_COLOR, mindMap.getSurfaceColor());
        initialValues.put(DatabaseConstants.COLUMN_MINDMAP_LAST_EDITED, mindMap.getLastEdited());

        // update the existing mind map entry.
        database.update(DatabaseConstants.TABLE_MINDMAPS, initialValues,
                DatabaseConstants.WHERE_MINDMAP_ID, new String[]{"" + mindMap.getId()});
    }

    /**
     * Inserts all nodes of a mind map.
     * Note: will not delete the nodes already existing!
     * @param database the SQLiteDatabase
     * @param mindMap the mind map.
     */
    public void insertNodes(SQLiteDatabase database, MindMap mindMap) {

        // Must run before insertLines. Lines store the node ids that are assigned here.
        insertNode(database, mindMap.getRootNode(), mindMap.getId(), true);
    }

    /**
     * Insert a node, which is part of a mind map into the database.
     * @param database the SQLiteDatabase
     * @param node the node
     * @param mindMapId id of the mind map
     * @param isRoot true if this is the root of the mind map, else false.
     */
    private void insertNode(SQLiteDatabase database, Node node, long mindMapId, boolean isRoot) {

        // Pre-order walk: a node is inserted and gets its new id before its children, so each
        // child reads its parent's fresh id.
        ContentValues initialValues = new ContentValues();
        initialValues.put(DatabaseConstants.COLUMN_NODE_SHAPE, ShapeType.getDatabaseRepresentation(node.getShape()));
        initialValues.put(DatabaseConstants.COLUMN_NODE_TEXT, node.getText());
        initialValues.put(DatabaseConstants.COLUMN_NODE_LOCATION_X, node.getLocationX());
        initialValues.put(DatabaseConstants.COLUMN_NODE_LOCATION_Y, node.getLocationY());
        initialValues.put(DatabaseConstants.COLUMN_NODE_BACKGROUND_COLOR, node.getBackgroundColor());
        initialValues.put(DatabaseConstants.COLUMN_NODE_BORDER_COLOR, node.getBorderColor());
        initialValues.put(DatabaseConstants.COLUMN_NODE_ICON, node.getIconDrawable());
        initialValues.put(DatabaseConstants.COLUMN_NODE_SHOW_ICON, node.isShowIcon());
        initialValues.put(DatabaseConstants.COLUMN_NODE_IS_HIDDEN, node.getIsHidden());
        initialValues.put(DatabaseConstants.COLUMN_NODE_NOTES, node.getNotes());
        initialValues.put(DatabaseConstants.COLUMN_MINDMAP_ID, mindMapId);
        // -1 marks the root. createNodeTreeFromCursor expects exactly one row with -1 and throws
        // on a second.
        long parent_id = -1;

        // if the node is not the root and the node has a parent
        if (!isRoot && node.getParent() != null) {

            // set the id of the parent node.
            parent_id = node.getParent().getId();
        }
        initialValues.put(DatabaseConstants.COLUMN_NODE_PARENT_ID, parent_id);

        // insert the values and set the rowId as id for the node.
        long nodeId = database.insert(DatabaseConstants.TABLE_NODES, null, initialValues);
        // Replaces the in-memory id with the new row id. Ids from before the save no longer point
        // at rows.
        node.setId(nodeId);

        for (Node child : node.getChildren()) {

            insertNode(database, child, mindMapId, false);
        }
    }

    /**
     * Inserts all lines of a mind map, walking the node tree recursively.
     * Note: will not delete the lines already existing!
     * @param database the SQLiteDatabase
     * @param mindMap the mind map.
     */
    public void insertLines(SQLiteDatabase database, MindMap mindMap) {

        insertAllLines(database, mindMap.getRootNode(), mindMap.getId());
    }

    /**
     * Insert all lines from a node with its children into the database.
     * Only lines starting at the node are inserted, so each line is stored once.
     * @param database the SQLiteDatabase
     * @param node the node.
     * @param mindMapId id of the mind map the lines belong to
     */
    private void insertAllLines(SQLiteDatabase database, Node node, long mindMapId) {

        // A line sits in the line lists of both its ends. The id check compares ids set by
        // insertNodes, so it only holds after that call.
        for (Line line : node.getLines()) {

            if (line.getParent().getId() == node.getId()) {

                ContentValues initialValues = new ContentValues();
                initialValues.put(DatabaseConstants.COLUMN_LINE_PARENT, line.getParent().getId());
                initialValues.put(DatabaseConstants.COLUMN_LINE_TARGET, line.getTarget().getId());
                initialValues.put(DatabaseConstants.COLUMN_LINE_COLOR, line.getLineColor());
                initialValues.put(DatabaseConstants.COLUMN_LINE_SHAPE, LineShapeType.getDatabaseRepresentation(line.getShape()));
                initialValues.put(DatabaseConstants.COLUMN_LINE_STYLE, LineStyleType.getDatabaseRepresentation(line.getStyle()));
                initialValues.put(DatabaseConstants.COLUMN_MINDMAP_ID, mindMapId);

                long id = database.insert(DatabaseConstants.TABLE_LINES, null, initialValues);
                line.setId(id);
            }
        }

        for(Node child : node.getChildren()) {

            insertAllLines(database, child, mindMapId);
        }
    }

}
