/*
 * Checks the storage behind DefaultDatabase under Robolectric. One test saves a map with nested
 * nodes, a hidden node and an extra line, then checks what comes back. Another fills a file
 * through the version-1 DatabaseHelper and reads it back through the current layer. A third checks
 * that the same helper opened at version 2 starts with empty tables. Each test gets the database
 * from DefaultDatabase.getInstance on the Robolectric application.
 */
package com.lanlerio.schematicmind.database;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.lanlerio.schematicmind.AppTest;
import com.lanlerio.schematicmind.domain.Line;
import com.lanlerio.schematicmind.domain.LineShapeType;
import com.lanlerio.schematicmind.domain.LineStyleType;
import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.Node;
import com.lanlerio.schematicmind.domain.ShapeType;
import com.lanlerio.schematicmind.domain.utils.DomainUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DefaultDatabaseTest extends AppTest {

    private static Database database() {
        return DefaultDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aWholeMapIsSavedAndLoadedBackOnce() {
        MindMap map = DomainUtils.createNewMindMap("Plan");
        Node root = map.getRootNode();
        Node first = DomainUtils.createNode(root, "First", 10.5f, 20f);
        first.setNotes("a note");
        first.setShape(ShapeType.HEXAGONAL);
        // Hidden is a grandchild under First with a negative x, so signed and fractional locations
        // are both covered.
        Node hidden = DomainUtils.createNode(first, "Hidden", -30f, 40f);
        hidden.setIsHidden(true);
        Node second = DomainUtils.createNode(root, "Second");
        // A line from Second to Hidden besides their lines to parents; after loading, Hidden has
        // two lines and the cross line is Second's second.
        Line cross = DomainUtils.createLine(second, hidden);
        cross.setShape(LineShapeType.STRAIGHT);
        cross.setStyle(LineStyleType.DASHES);
        cross.setLineColor(Color.RED);
        database().saveMindMap(map);
        // Saving the same map twice must still leave only one map, as the count below checks.
        database().saveMindMap(map);

        MindMap loaded = database().loadMindMap(map.getId());
        assertEquals(1, database().loadAllMindMaps().size());
        assertEquals("Plan", loaded.getName());
        // Indexing children assumes they load in the order they were created.
        Node loadedFirst = loaded.getRootNode().getChildren().get(0);
        assertEquals("a note", loadedFirst.getNotes());
        assertEquals(ShapeType.HEXAGONAL, loadedFirst.getShape());
        assertEquals(10.5f, loadedFirst.getLocationX(), 0f);
        Node loadedHidden = loadedFirst.getChildren().get(0);
        assertTrue(loadedHidden.getIsHidden());
        // assertSame requires parent links to point at the loaded node objects themselves, not at
        // equal copies.
        assertSame(loadedFirst, loadedHidden.getParent());
        assertEquals(2, loadedHidden.getLines().size());
        Line loadedCross = loaded.getRootNode().getChildren().get(1).getLines().get(1);
        // The loaded line's target must be the very node object found through the tree.
        assertSame(loadedHidden, loadedCross.getTarget());
        assertEquals(LineShapeType.STRAIGHT, loadedCross.getShape());
        assertEquals(LineStyleType.DASHES, loadedCross.getStyle());
        assertEquals(Color.RED, loadedCross.getLineColor());
    }

    @Test
    public void aVersionOneFileIsUpgraded() {
        // Opens a file named "mindmap" through the version-1 helper and writes its rows directly.
        com.lanlerio.schematicmind.DatabaseHelper v1 = new com.lanlerio.schematicmind.DatabaseHelper(
                RuntimeEnvironment.getApplication(), "mindmap", null, 1);
        SQLiteDatabase db = v1.getWritableDatabase();
        ContentValues tree = new ContentValues();
        tree.put("_id", 3);
        tree.put("treeName", "Old map");
        tree.put("icon", "ic_mm_star");
        tree.put("surfaceColor", Color.WHITE);
        // Map row 3 matches the treeID 3 that v1Node puts on every node.
        db.insert("mindmap", null, tree);
        // The root has parentID -1 and shape code 4; the child hangs under row 5 with shape code
        // 0.
        db.insert("nodes", null, v1Node(5, "Old root", -1, 4));
        db.insert("nodes", null, v1Node(6, "Old child", 5, 0));
        // Closed first so the current layer can open the same file.
        v1.close();

        List<?> maps = database().loadAllMindMaps();
        assertEquals(1, maps.size());
        // The id comes from the loaded list instead of assuming the old row id 3.
        MindMap upgraded = database().loadMindMap(database().loadAllMindMaps().get(0).getId());
        assertEquals("Old map", upgraded.getName());
        assertEquals(Color.WHITE, upgraded.getSurfaceColor());
        Node root = upgraded.getRootNode();
        assertEquals("Old root", root.getText());
        // As asserted, old shape code 4 reads as CIRCULAR and 0 as NOBORDER, and showIcon 0 reads
        // as false.
        assertEquals(ShapeType.CIRCULAR, root.getShape());
        Node child = root.getChildren().get(0);
        assertEquals(ShapeType.NOBORDER, child.getShape());
        assertFalse(child.isShowIcon());
        assertSame(root, child.getLineToParent().getParent());
    }

    @Test
    public void theEarlierHelperMakesItsTablesAnewOnAnUpgrade() {
        // Uses its own file name, so the "mindmap" file of the other tests is untouched.
        com.lanlerio.schematicmind.DatabaseHelper v1 = new com.lanlerio.schematicmind.DatabaseHelper(
                RuntimeEnvironment.getApplication(), "earlier", null, 1);
        v1.getWritableDatabase().insert("nodes", null, v1Node(5, "Old root", -1, 4));
        v1.close();
        // Opening the same file at version 2 runs the helper's upgrade on the first database
        // access, after which both tables are empty.
        com.lanlerio.schematicmind.DatabaseHelper v2 = new com.lanlerio.schematicmind.DatabaseHelper(
                RuntimeEnvironment.getApplication(), "earlier", null, 2);
        assertEquals(0, DatabaseUtils.queryNumEntries(v2.getReadableDatabase(), "nodes"));
        assertEquals(0, DatabaseUtils.queryNumEntries(v2.getReadableDatabase(), "mindmap"));
        v2.close();
    }

    /**
     * Only id, text, parent and shape vary; location (1, 2), colours, icon, showIcon 0 and treeID
     * 3 are fixed.
     */
    private static ContentValues v1Node(int id, String text, int parent, int shape) {
        ContentValues node = new ContentValues();
        node.put("_id", id);
        node.put("text", text);
        node.put("locationX", 1f);
        node.put("locationY", 2f);
        node.put("parentID", parent);
        node.put("backgroundColor", Color.YELLOW);
        node.put("borderColor", Color.BLACK);
        node.put("iconDrawable", "ic_mm_star");
        node.put("showIcon", 0);
        node.put("shape", shape);
        node.put("treeID", 3);
        return node;
    }
}
