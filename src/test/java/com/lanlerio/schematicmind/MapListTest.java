/*
 * Drives the map list screen under Robolectric the way a user would. Each test launches the list
 * and acts through its rows, its long-press menu, its options menu and its dialogs, then checks
 * both the rows shown and the database behind them. The helpers share one application, its default
 * database and the SchematicMind preferences, so launch counts and saved maps carry over between
 * launches within a test. The unqualified MindMapActivity is the list in this package; the editor
 * is the class of the same name under display.mindmap.
 */
package com.lanlerio.schematicmind;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.GridView;

import com.lanlerio.schematicmind.database.Database;
import com.lanlerio.schematicmind.database.DefaultDatabase;
import com.lanlerio.schematicmind.display.others.HelpActivity;
import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.MindMapList;
import com.lanlerio.schematicmind.domain.MindMapThumbnail;
import com.lanlerio.schematicmind.domain.utils.DomainUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map list, the program's start, used as a user uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapListTest extends AppTest {

    private static MindMapActivity launch() {
        // setup() takes the activity through create, start and resume, so the list is filled and
        // any start-up dialog is showing before the test acts.
        return Robolectric.buildActivity(MindMapActivity.class).setup().get();
    }

    private static Database database() {
        // The same singleton the activity uses, so the test reads what the screen saved.
        return DefaultDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    private static SharedPreferences preferences() {
        // The preferences that hold the launch counter nrTimes, which the rating tests seed before
        // they launch.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SchematicMind", 0);
    }

    /**
     * Opens the long-press menu for a row and clicks an item by its index. The tests use 0 to
     * open, 1 to rename, 2 to change the icon, 3 to export and 4 to delete.
     */
    private static void longPress(MindMapActivity list, int row, int item) {
        list.onItemLongClick(list.lv, list.lv.getChildAt(row), row, 0);
        Ui.clickItem(item);
    }

    private static File cacheFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /**
     * Deserializes the one object written to the file; the caller casts it to MindMap or
     * MindMapList, depending on which export wrote it.
     */
    private static Object readBack(File file) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        }
    }

    @Test
    public void firstLaunchImportsGettingStartedAndLaterLaunchesCount() {
        MindMapActivity list = launch();
        // Row 0 is the New Map entry; the first launch adds Getting started below it.
        assertEquals("New Map\nGetting started\n", Ui.texts(list.lv));
        launch();
        // The second launch raises the counter to 2 but does not import again, so only one map is
        // stored.
        assertEquals(2, preferences().getInt("nrTimes", 0));
        assertEquals(1, database().loadAllMindMaps().size());
    }

    @Test
    public void newMapCutsTheTitleAndOpensTheEditor() {
        MindMapActivity list = launch();
        list.lv.performItemClick(list.lv.getChildAt(0), 0, 0);
        // A title of 120 characters; the map name and the root node's text both keep only the
        // first 100.
        String title = new String(new char[120]).replace('\0', 'a');
        Ui.type(title);
        // The editor gets the new map's id as the long extra id; -1 is only the fallback when that
        // extra is missing.
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals(com.lanlerio.schematicmind.display.mindmap.MindMapActivity.class.getName(),
                editor.getComponent().getClassName());
        MindMap created = database().loadMindMap(editor.getLongExtra("id", -1));
        assertEquals(title.substring(0, 100), created.getName());
        assertEquals(title.substring(0, 100), created.getRootNode().getText());

        // The options menu's new item goes through the same title dialog.
        shadowOf(list).clickMenuItem(R.id.menu_new);
        Ui.type("Plans");
        long id = shadowOf(list).getNextStartedActivity().getLongExtra("id", -1);
        assertEquals("Plans", database().loadMindMap(id).getName());
    }

    @Test
    public void tappingAndViewOpenTheMap() {
        MindMapActivity list = launch();
        long id = database().loadAllMindMaps().get(0).getId();
        // Row 1 holds the only stored map, so tapping it must open that map's id.
        list.lv.performItemClick(list.lv.getChildAt(1), 1, 0);
        assertEquals(id, shadowOf(list).getNextStartedActivity().getLongExtra("id", -1));
        longPress(list, 1, 0);
        assertEquals(id, shadowOf(list).getNextStartedActivity().getLongExtra("id", -1));
    }

    @Test
    public void editNameRenamesTheMap() {
        MindMapActivity list = launch();
        longPress(list, 1, 1);
        Ui.type("Renamed");
        assertEquals("New Map\nRenamed\n", Ui.texts(list.lv));
        assertEquals("Renamed", database().loadAllMindMaps().get(0).getName());
    }

    @Test
    public void changeIconTakesTheIconFromTheGrid() {
        MindMapActivity list = launch();
        longPress(list, 1, 2);
        // The icon dialog holds a GridView. Clicking cell 1 must store the name at index 1 of the
        // list's icons array.
        GridView grid = Ui.find(Ui.dialog().getWindow().getDecorView(), GridView.class);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(list.icons[1], database().loadAllMindMaps().get(0).getIcon());
    }

    @Test
    public void deleteRemovesTheMap() {
        MindMapActivity list = launch();
        // Delete needs no confirming click: afterwards only the New Map row is left.
        longPress(list, 1, 4);
        assertEquals("New Map\n", Ui.texts(list.lv));
        assertTrue(database().loadAllMindMaps().isEmpty());
    }

    @Test
    public void exportSharesTheMapFile() throws Exception {
        MindMapActivity list = launch();
        longPress(list, 1, 3);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream Uri must come from the app's
        // FileProvider authority.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lanlerio.schematicmind.fileprovider", uri.getAuthority());
        // A single map is written as a MindMap to SchematicMind.smm in the cache folder; Getting
        // started has three children under its root.
        MindMap exported = (MindMap) readBack(cacheFile("SchematicMind.smm"));
        assertEquals("Getting started", exported.getName());
        assertEquals(3, exported.getRootNode().getChildren().size());
    }

    @Test
    public void exportAllWritesEveryMap() throws Exception {
        // Saved before the launch, so the list holds two maps, and exporting all writes both as
        // one MindMapList to the same file.
        database().saveMindMap(DomainUtils.createNewMindMap("Second"));
        MindMapActivity list = launch();
        shadowOf(list).clickMenuItem(R.id.menu_export);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(list).getNextStartedActivity().getAction());
        List<MindMap> maps = ((MindMapList) readBack(cacheFile("SchematicMind.smm"))).getMindMaps();
        assertEquals(2, maps.size());
    }

    @Test
    public void importReadsBackAnExportedFile() {
        MindMapActivity list = launch();
        // The test exports first and then empties the database, so any rows shown after the import
        // can only come from the file.
        shadowOf(list).clickMenuItem(R.id.menu_export);
        for (MindMapThumbnail map : database().loadAllMindMaps()) {
            database().deleteMindMap(map);
        }
        shadowOf(list).clickMenuItem(R.id.menu_import);
        // The import dialog takes the path of the file as typed text.
        Ui.type(cacheFile("SchematicMind.smm").getPath());
        assertEquals("New Map\nGetting started\n", Ui.texts(list.lv));
        assertEquals("The mind maps were imported.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importReadsAnEarlierVersionXmlFile() throws Exception {
        File xml = cacheFile("earlier.xml");
        try (FileWriter out = new FileWriter(xml)) {
            // An XML file in the older format: a tree element holding node elements, where the
            // child names its parent through parentID 7.
            out.write("<tree name=\"Old\" icon=\"ic_mm_star\" surfaceColor=\"-1\">"
                    + "<node id=\"7\" text=\"Old\" locationX=\"0.0\" locationY=\"0.0\" parentID=\"-1\""
                    + " backgroundColor=\"-1\" borderColor=\"-13336523\" iconDrawable=\"null\" showIcon=\"0\" shape=\"1\" />"
                    + "<node id=\"8\" text=\"Child\" locationX=\"5.0\" locationY=\"90.0\" parentID=\"7\""
                    + " backgroundColor=\"-1\" borderColor=\"-13336523\" iconDrawable=\"ic_mm_star\" showIcon=\"1\" shape=\"3\" />"
                    + "</tree>");
        }
        MindMapActivity list = launch();
        shadowOf(list).clickMenuItem(R.id.menu_import);
        Ui.type(xml.getPath());
        // The imported map is listed after Getting started, which is why it is read at index 1.
        assertEquals("New Map\nGetting started\nOld\n", Ui.texts(list.lv));
        MindMap old = database().loadMindMap(database().loadAllMindMaps().get(1).getId());
        assertEquals("Child", old.getRootNode().getChildren().get(0).getText());
        // Linking the child to its parent also creates the one line between them.
        assertEquals(1, old.getRootNode().getLines().size());
    }

    @Test
    public void importOfAMissingFileSaysSo() {
        MindMapActivity list = launch();
        shadowOf(list).clickMenuItem(R.id.menu_import);
        Ui.type(cacheFile("missing.xml").getPath());
        // A file that can't be read gives a toast and leaves the list unchanged.
        assertEquals("Error: the file could not be read.", ShadowToast.getTextOfLatestToast());
        assertEquals("New Map\nGetting started\n", Ui.texts(list.lv));
    }

    @Test
    public void helpOpensTheHelpScreen() {
        MindMapActivity list = launch();
        shadowOf(list).clickMenuItem(R.id.menu_help);
        assertEquals(HelpActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyFifthLaunchAsksForARatingUntilRated() {
        // Seeded at 3, the next two launches are the fourth and the fifth; the fifth shows the
        // rating dialog.
        preferences().edit().putInt("nrTimes", 3).commit();
        launch();
        MindMapActivity fifth = launch();
        AlertDialog rating = Ui.dialog();
        assertTrue(rating.isShowing());
        // Five stars is at or above the store threshold, so the store page opens.
        rating.findViewById(R.id.rate_button_5).performClick();
        assertEquals("market://details?id=com.lanlerio.schematicmind",
                shadowOf(fifth).getNextStartedActivity().getDataString());
        // At 9, the next launch makes the counter 10, which would ask again, but the map has been
        // rated, so no dialog is set.
        preferences().edit().putInt("nrTimes", 9).commit();
        assertNull(launch().dialog);
    }

    @Test
    public void aLowRatingAsksForFeedbackByMail() {
        // Seeded at 4, this launch is the fifth and shows the rating dialog.
        preferences().edit().putInt("nrTimes", 4).commit();
        MindMapActivity list = launch();
        // Two stars is below the threshold, so a feedback dialog opens instead; its positive
        // button starts a mail.
        Ui.dialog().findViewById(R.id.rate_button_2).performClick();
        Ui.clickButton(AlertDialog.BUTTON_POSITIVE);
        Intent mail = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@docs.example", mail.getDataString());
    }

    @Test
    public void neverStopsTheRatingDialog() {
        preferences().edit().putInt("nrTimes", 4).commit();
        launch();
        // The negative button stops the dialog for good, as the later launch that reaches 10
        // shows.
        Ui.clickButton(AlertDialog.BUTTON_NEGATIVE);
        preferences().edit().putInt("nrTimes", 9).commit();
        assertNull(launch().dialog);
    }

    @Test
    public void withoutPlayServicesTheAdViewIsRemoved() {
        MindMapActivity list = launch();
        // Robolectric provides no Play services, so the ad view is removed from the layout and its
        // field stays null.
        assertNull(list.findViewById(R.id.adViewMain));
        assertNull(list.adView);
    }
}
