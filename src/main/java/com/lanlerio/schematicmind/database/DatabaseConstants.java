/*
 * Defines the SQLite schema for stored mind maps as string constants: table and column names, the
 * CREATE TABLE statements for the mind map, node and line tables, and SELECT and WHERE clauses
 * with a "?" placeholder for a mind map id. Each statement is built by concatenating the name
 * constants, so renaming a column changes every statement that uses it. Node and line rows refer
 * back to their map through the shared mindmap id column, and each line row names a node id at
 * both ends.
 */
package com.lanlerio.schematicmind.database;

public class DatabaseConstants {

    public static String generateBase64EncodedPublicKeyPartTwo() {
        return "YOUR_BASE64_PUBLIC_KEY_PART_TWO";
    }

    public static final String TABLE_MINDMAPS = "mindmaps_table";
    public static final String TABLE_NODES = "nodes_table";
    public static final String TABLE_LINES = "lines_table";

    /**
     * This one name serves as the primary key of the mind maps table and as the foreign key column
     * in the nodes and lines tables. That is why WHERE_MINDMAP_ID and the fetch queries can filter
     * any of the three tables with it.
     */
    public static final String COLUMN_MINDMAP_ID = "mindmap_id";
    public static final String COLUMN_MINDMAP_NAME = "mindmap_name";
    public static final String COLUMN_MINDMAP_ICON = "mindmap_icon";
    public static final String COLUMN_MINDMAP_SURFACE_COLOR = "surface_color";
    public static final String COLUMN_MINDMAP_LAST_EDITED = "last_edited";

    public static final String COLUMN_NODE_ID = "node_id";
    public static final String COLUMN_NODE_SHAPE = "node_shape";
    public static final String COLUMN_NODE_TEXT = "node_text";
    public static final String COLUMN_NODE_LOCATION_X = "location_x";
    public static final String COLUMN_NODE_LOCATION_Y = "location_y";
    public static final String COLUMN_NODE_BACKGROUND_COLOR = "background_color";
    public static final String COLUMN_NODE_BORDER_COLOR = "border_color";
    /**
     * Holds the id of another row in the nodes table and has no foreign key. The root row stores
     * -1, which the tree builder uses to recognise the root.
     */
    public static final String COLUMN_NODE_PARENT_ID = "parent_id";
    public static final String COLUMN_NODE_ICON = "icon_drawable";
    /**
     * The columns declared BOOLEAN get numeric affinity in SQLite, so true and false come back as
     * 1 and 0.
     */
    public static final String COLUMN_NODE_SHOW_ICON = "show_icon";
    public static final String COLUMN_NODE_IS_HIDDEN = "hidden";
    public static final String COLUMN_NODE_NOTES = "notes";

    public static final String COLUMN_LINE_ID = "line_id";
    /**
     * A line row stores the node ids at both of its ends. The mapper skips lines whose two ids are
     * equal.
     */
    public static final String COLUMN_LINE_PARENT = "line_parent";
    public static final String COLUMN_LINE_TARGET = "line_target";
    public static final String COLUMN_LINE_COLOR = "line_color";
    public static final String COLUMN_LINE_SHAPE = "line_shape";
    public static final String COLUMN_LINE_STYLE = "line_style";

    /**
     * AUTOINCREMENT lets an insert without an id return a new rowid. That rowid becomes the map id
     * written into later node and line rows.
     */
    public static final String CREATE_MINDMAPS_TABLE = "CREATE TABLE " + TABLE_MINDMAPS + " (" +
            " " + COLUMN_MINDMAP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            " " + COLUMN_MINDMAP_NAME + " TEXT," +
            " " + COLUMN_MINDMAP_ICON + " TEXT," +
            " " + COLUMN_MINDMAP_SURFACE_COLOR + " INTEGER," +
            " " + COLUMN_MINDMAP_LAST_EDITED + " INTEGER" +
            " );";

    public static final String CREATE_NODES_TABLE = "CREATE TABLE " + TABLE_NODES + " (" +
        " " + COLUMN_NODE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
        " " + COLUMN_NODE_SHAPE + " INTEGER," +
        " " + COLUMN_NODE_TEXT + " TEXT," +
        " " + COLUMN_NODE_LOCATION_X + " INTEGER," +
        " " + COLUMN_NODE_LOCATION_Y + " INTEGER," +
        " " + COLUMN_NODE_BACKGROUND_COLOR + " INTEGER," +
        " " + COLUMN_NODE_BORDER_COLOR + " INTEGER," +
        " " + COLUMN_NODE_ICON + " TEXT," +
        " " + COLUMN_NODE_SHOW_ICON + " BOOLEAN," +
        " " + COLUMN_NODE_PARENT_ID + " INTEGER," +
        " " + COLUMN_NODE_IS_HIDDEN + " BOOLEAN," +
        " " + COLUMN_NODE_NOTES + " TEXT," +
        " " + COLUMN_MINDMAP_ID + " INTEGER," +
        " FOREIGN KEY (" + COLUMN_MINDMAP_ID + ") REFERENCES " + TABLE_MINDMAPS + " (" + COLUMN_MINDMAP_ID + ")" +
        ");";

    public static final String CREATE_LINES_TABLE = "CREATE TABLE " + TABLE_LINES + " (" +
        " " + COLUMN_LINE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
        " " + COLUMN_LINE_PARENT + " INTEGER," +
        " " + COLUMN_LINE_TARGET + " INTEGER," +
        " " + COLUMN_LINE_COLOR + " INTEGER," +
        " " + COLUMN_LINE_SHAPE + " INTEGER," +
        " " + COLUMN_LINE_STYLE + " INTEGER," +
        " " + COLUMN_MINDMAP_ID + " INTEGER," +
        " FOREIGN KEY (" + COLUMN_MINDMAP_ID + ") REFERENCES "+ TABLE_MINDMAPS + " (" + COLUMN_MINDMAP_ID + ")," +
        "FOREIGN KEY (" + COLUMN_LINE_PARENT + ") REFERENCES "+ TABLE_NODES + " (" + COLUMN_NODE_ID + ")," +
        "FOREIGN KEY (" + COLUMN_LINE_TARGET + ") REFERENCES "+ TABLE_NODES + " (" + COLUMN_NODE_ID + ")" +
        ");";

    /**
     * Selection for update and delete calls. The placeholder is bound to the id as a string, so id
     * 7 is passed as {"7"}.
     */
    public static final String WHERE_MINDMAP_ID = COLUMN_MINDMAP_ID + " = ?";

    /**
     * Readers fetch these columns by position: id 0, name 1, icon 2, last edited 3. Surface color
     * is left out of thumbnails, and reordering the columns would break index-based reads.
     */
    private static final String FETCH_ALL_THUMBNAILS_COLUMNS = COLUMN_MINDMAP_ID + ", " + COLUMN_MINDMAP_NAME + ", " +
                                                        COLUMN_MINDMAP_ICON + ", " + COLUMN_MINDMAP_LAST_EDITED;
    public static final String FETCH_ALL_THUMBNAILS_QUERY = "SELECT " + FETCH_ALL_THUMBNAILS_COLUMNS +
            " FROM " + TABLE_MINDMAPS + ";";

    /**
     * Same order as the thumbnail columns, except that surface color sits at index 3 and last
     * edited moves to index 4.
     */
    private static final String FETCH_MIND_MAP_COLUMNS = COLUMN_MINDMAP_ID + ", " + COLUMN_MINDMAP_NAME + ", " +
                                                        COLUMN_MINDMAP_ICON + ", " + COLUMN_MINDMAP_SURFACE_COLOR + ", " +
                                                        COLUMN_MINDMAP_LAST_EDITED;
    public static final String FETCH_MIND_MAP_QUERY = "SELECT " + FETCH_MIND_MAP_COLUMNS +
            " FROM " + TABLE_MINDMAPS + " WHERE " + COLUMN_MINDMAP_ID + " = ? ;";

    /**
     * Parent id is at index 9, between show icon and hidden, which differs from the table's
     * declaration order. The mapper reads each value at these positions.
     */
    private static final String FETCH_NODES_COLUMNS = COLUMN_NODE_ID + ", " + COLUMN_NODE_SHAPE + ", " + COLUMN_NODE_TEXT + ", " +
                                                COLUMN_NODE_LOCATION_X + ", " + COLUMN_NODE_LOCATION_Y + ", " + COLUMN_NODE_BACKGROUND_COLOR + ", " +
                                                COLUMN_NODE_BORDER_COLOR + ", " + COLUMN_NODE_ICON + ", " + COLUMN_NODE_SHOW_ICON + ", " +
                                                COLUMN_NODE_PARENT_ID + ", " + COLUMN_NODE_IS_HIDDEN + ", " + COLUMN_NODE_NOTES;
    public static final String FETCH_NODES_QUERY = "SELECT " + FETCH_NODES_COLUMNS + " FROM " + TABLE_NODES + " WHERE " + COLUMN_MINDMAP_ID + " = ? ;";

    /**
     * Lists id, parent, target, color, shape and style. The mindmap id is not selected because the
     * query already filters on it.
     */
    private static final String FETCH_LINES_COLUMNS =   COLUMN_LINE_ID + ", " + COLUMN_LINE_PARENT + ", " +
                                                        COLUMN_LINE_TARGET + ", " + COLUMN_LINE_COLOR + ", " +
                                                        COLUMN_LINE_SHAPE + ", " + COLUMN_LINE_STYLE;
    public static final String FETCH_LINES_QUERY = "SELECT " + FETCH_LINES_COLUMNS + " FROM " + TABLE_LINES + " WHERE " + COLUMN_MINDMAP_ID + " = ? ;";

}
