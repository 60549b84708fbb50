/*
 * Feeds files to the importers and checks that maps breaking the content rules never reach the
 * database, while a valid map does. Each serialized map is written to a temporary file and
 * imported. The map count that comes back accumulates over a test, because the same database
 * instance is used throughout. A legacy XML file and a serialized object of a class outside the
 * allow-list are also tried, and the toast shown after each refusal is checked.
 */
package com.lanlerio.schematicmind.io;

import android.graphics.Color;

import com.lanlerio.schematicmind.AppTest;
import com.lanlerio.schematicmind.database.Database;
import com.lanlerio.schematicmind.database.DefaultDatabase;
import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.Node;
import com.lanlerio.schematicmind.domain.utils.DomainUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ImportTest extends AppTest {

    private static Database database() {
        return DefaultDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The object is written with Java serialization to a temporary .smm file in the app cache
     * directory.
     */
    private static File write(Object object) throws Exception {
        File file = File.createTempFile("import", ".smm", RuntimeEnvironment.getApplication().getCacheDir());
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        }
        return file;
    }

    /**
     * Returns the total number of maps in the database after the import, not a per-import result,
     * so the expected values add up: three refusals stay at 0, then the good map gives 1.
     */
    private static int importFile(Object object) throws Exception {
        new Importer(RuntimeEnvironment.getApplication()).importFile(database(), write(object));
        return database().loadAllMindMaps().size();
    }

    @Test
    public void colorsIconsAndTreesOutsideTheRulesAreRefused() throws Exception {
        MindMap badColor = DomainUtils.createNewMindMap("Bad colour");
        // The border colour is set to an arbitrary RGB value, which the importer must refuse.
        DomainUtils.createNode(badColor.getRootNode(), "Child").setBorderColor(Color.rgb(1, 2, 3));
        assertEquals(0, importFile(badColor));

        MindMap badIcon = DomainUtils.createNewMindMap("Bad icon");
        badIcon.getRootNode().setIconDrawable("ic_unknown");
        assertEquals(0, importFile(badIcon));

        MindMap badTree = DomainUtils.createNewMindMap("Bad tree");
        // Stray has no parent, yet its child Lost is attached under the root, so the parent link
        // of Lost does not match the tree that holds it.
        Node stray = DomainUtils.createNode(null, "Stray");
        badTree.getRootNode().addChild(DomainUtils.createNode(stray, "Lost"));
        assertEquals(0, importFile(badTree));
        assertEquals("Error: the file could not be imported.", ShadowToast.getTextOfLatestToast());

        assertEquals(1, importFile(DomainUtils.createNewMindMap("Good")));

        File xml = new File(RuntimeEnvironment.getApplication().getCacheDir(), "colour.xml");
        try (FileWriter out = new FileWriter(xml)) {
            // The node's backgroundColor of 12 breaks the colour rule, so the count stays at 1 and
            // a partial failure is reported instead of a hard error.
            out.write("<tree name=\"Old\" icon=\"ic_mm_star\" surfaceColor=\"-1\">"
                    + "<node id=\"1\" text=\"Old\" locationX=\"0\" locationY=\"0\" parentID=\"-1\" backgroundColor=\"12\""
                    + " borderColor=\"-1\" iconDrawable=\"null\" showIcon=\"0\" shape=\"1\" /></tree>");
        }
        new LegacyImporter(RuntimeEnvironment.getApplication()).ImportFile(database(), xml);
        assertEquals(1, database().loadAllMindMaps().size());
        assertEquals("Some mind maps could not be imported.", ShadowToast.getTextOfLatestToast());
    }

    /** Would note that a file made it build an object of a class outside the allow-list. */
    static class Intruder implements Serializable {
        /**
         * Static, so the test can read it after the importer has run.
         */
        static boolean built;

        private void readObject(ObjectInputStream in) {
            built = true;
        }
    }

    @Test
    public void aClassOutsideTheAllowListIsNotBuilt() throws Exception {
        // A count of 0 together with a false flag shows that the class was refused before its
        // readObject could run.
        assertEquals(0, importFile(new Intruder()));
        assertFalse(Intruder.built);
        assertEquals("Error: the file could not be imported.", ShadowToast.getTextOfLatestToast());
    }
}
