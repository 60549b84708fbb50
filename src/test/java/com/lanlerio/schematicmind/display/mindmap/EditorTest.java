/*
 * Exercises MindMapActivity as a user would, under Robolectric with native graphics. Before each
 * test a four-node map is saved and the editor is opened on its id, and then each test taps,
 * presses, drags and pinches through Ui and checks the domain nodes and their views. Node and line
 * panels come up as the latest popup window, and their buttons open dialogs driven through Ui.
 * Menu actions go through the activity shadow's clickMenuItem. Every helper idles the main looper
 * afterwards, so assertions see settled state. Nodes are looked up by text in the editor's live
 * tree, so a renamed node is found under its new text.
 */
package com.lanlerio.schematicmind.display.mindmap;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lanlerio.schematicmind.AppTest;
import com.lanlerio.schematicmind.R;
import com.lanlerio.schematicmind.Ui;
import com.lanlerio.schematicmind.database.Database;
import com.lanlerio.schematicmind.database.DefaultDatabase;
import com.lanlerio.schematicmind.display.views.HexagonalNodeView;
import com.lanlerio.schematicmind.display.views.LineView;
import com.lanlerio.schematicmind.display.views.NoBorderNodeView;
import com.lanlerio.schematicmind.display.views.NodeView;
import com.lanlerio.schematicmind.display.views.OctagonalNodeView;
import com.lanlerio.schematicmind.display.views.OvalNodeView;
import com.lanlerio.schematicmind.display.views.RectangleNodeView;
import com.lanlerio.schematicmind.display.views.RoundedRectangleNodeView;
import com.lanlerio.schematicmind.display.views.CircularNodeView;
import com.lanlerio.schematicmind.domain.Line;
import com.lanlerio.schematicmind.domain.LineShapeType;
import com.lanlerio.schematicmind.domain.LineStyleType;
import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.Node;
import com.lanlerio.schematicmind.domain.utils.DomainUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor, used as a user uses it, on a map with the root "Trip", its children "Car" (with
 * the child "Wheel") and "Bus".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest extends AppTest {

    /**
     * The saved map's id, the controller that tests use for lifecycle steps such as pause, and the
     * running editor.
     */
    private long id;
    private ActivityController<MindMapActivity> controller;
    private MindMapActivity editor;

    private static Database database() {
        return DefaultDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() takes the activity through creation to a visible, resumed state, and idling then
     * runs the work it posted.
     */
    private static ActivityController<MindMapActivity> open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MindMapActivity.class).putExtra("id", id);
        ActivityController<MindMapActivity> controller = Robolectric.buildActivity(MindMapActivity.class, intent).setup();
        Ui.idle();
        return controller;
    }

    @Before
    public void openMap() {
        MindMap map = DomainUtils.createNewMindMap("Trip");
        // Car sits at (-80, 130) under the root, Wheel at (100, 100) under Car, and Bus at (60,
        // -150) under the root.
        Node car = DomainUtils.createNode(map.getRootNode(), "Car", -80, 130);
        DomainUtils.createNode(car, "Wheel", 100, 100);
        DomainUtils.createNode(map.getRootNode(), "Bus", 60, -150);
        database().saveMindMap(map);
        id = map.getId();
        controller = open(id);
        editor = controller.get();
    }

    private Node node(String text) {
        return find(editor.getRoot(), text);
    }

    /**
     * Depth first, returning the first node whose text matches, or null; several tests rely on the
     * null to show a node is gone.
     */
    private static Node find(Node node, String text) {
        if (text.equals(node.getText())) {
            return node;
        }
        for (Node child : node.getChildren()) {
            Node found = find(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The popup shown most recently, which is the panel opened by the last tap.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the node, then the panel's button. */
    private void panel(String node, int button) {
        // Ui.tap waits past the double-tap time, so this counts as a single tap that opens the
        // node panel.
        Ui.tap(editor, Ui.centre(node(node).getNodeView()));
        popup().getContentView().findViewById(button).performClick();
        Ui.idle();
    }

    private void more(String node, int item) {
        panel(node, R.id.panelMore);
        Ui.clickItem(item);
    }

    private static void pickFromGrid(int position) {
        GridView grid = Ui.find(Ui.dialog().getWindow().getDecorView(), GridView.class);
        // The grid position is passed both as position and as id, with no item view.
        grid.performItemClick(null, position, position);
        Ui.idle();
    }

    private void menu(int item) {
        shadowOf(editor).clickMenuItem(item);
        Ui.idle();
    }

    /**
     * A node counts as shown only while its view exists and is a direct child of the editor's
     * relativeLayout; deleted, cut or collapsed nodes fail this.
     */
    private boolean shown(Node node) {
        return node.getNodeView() != null && node.getNodeView().getParent() == editor.relativeLayout;
    }

    @Test
    public void openingShowsTheMapWithTheRootInFocus() {
        assertEquals("Trip", editor.getSupportActionBar().getTitle());
        assertTrue(shown(node("Trip")) && shown(node("Car")) && shown(node("Wheel")) && shown(node("Bus")));
        assertSame(editor.getRoot(), editor.getFocus());
        assertTrue(editor.getRoot().getNodeView().getIsFocus());

        // An id 100 past the saved one; the editor shows an error toast and finishes.
        MindMapActivity unknown = open(id + 100).get();
        assertEquals("Error: the mind map could not be loaded.", ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void nodesAreAddedFromThePanelAndTheSurface() {
        panel("Car", R.id.panelNew);
        Ui.type("Hotel");
        Node hotel = node("Hotel");
        assertSame(node("Car"), hotel.getParent());
        assertSame(hotel, editor.getFocus());
        assertNotNull(hotel.getLineToParent().getLineView());

        NodeView hotelView = hotel.getNodeView();
        int[] point = Ui.centre(hotelView);
        point[1] += 150;
        // The press point is straight below the centre, so the horizontal term is zero and Beach
        // is expected at Hotel's x plus half its view width: width 120 gives x + 60, within 1.
        float expectedX = hotel.getLocationX() + (point[0] - Ui.centre(hotelView)[0] + hotelView.getWidth() / 2);
        Ui.longPress(editor, point);
        Ui.type("Beach");
        assertSame(hotel, node("Beach").getParent());
        assertEquals(expectedX, node("Beach").getLocationX(), 1f);

        // A double tap at (20, 100); as asserted, the new node goes under Beach, the node focused
        // after the last add.
        Ui.doubleTap(editor, new int[]{20, 100});
        Ui.type("Hill");
        assertSame(node("Beach"), node("Hill").getParent());
        assertNotNull(node("Hill").getNodeView());
    }

    @Test
    public void textIsEditedFromThePanelAndOnTheNode() {
        panel("Car", R.id.panelText);
        Ui.type("Van");
        // Width with the short text, compared with the width after a longer rename.
        int narrow = node("Van").getNodeView().getNodeWidth();
        Ui.longPress(editor, Ui.centre(node("Van").getNodeView()));
        Ui.type("Big lorry");
        assertTrue(node("Big lorry").getNodeView().getNodeWidth() > narrow);
        // A double tap on a node also opens the text dialog, and the renamed node takes the focus.
        Ui.doubleTap(editor, Ui.centre(node("Bus").getNodeView()));
        Ui.type("Coach");
        assertSame(node("Coach"), editor.getFocus());
    }

    @Test
    public void eachShapeGivesItsView() {
        // Listed in the order of the shape dialog's items 0 to 6.
        Class<?>[] views = {RectangleNodeView.class, RoundedRectangleNodeView.class, OvalNodeView.class,
                CircularNodeView.class, NoBorderNodeView.class, HexagonalNodeView.class, OctagonalNodeView.class};
        for (int shape = 0; shape < views.length; shape++) {
            panel("Car", R.id.panelShape);
            Ui.clickItem(shape);
            assertEquals(views[shape], node("Car").getNodeView().getClass());
            assertTrue(shown(node("Car")));
        }
    }

    @Test
    public void coloursAndIconsArePicked() {
        // Grid positions match indices into R.array.colors, parsed as the assertions do.
        String[] colors = editor.getResources().getStringArray(R.array.colors);
        panel("Car", R.id.panelBackground);
        pickFromGrid(9);
        assertEquals(android.graphics.Color.parseColor(colors[9]), node("Car").getBackgroundColor());
        panel("Car", R.id.panelBorder);
        pickFromGrid(6);
        assertEquals(android.graphics.Color.parseColor(colors[6]), node("Car").getBorderColor());
        panel("Car", R.id.panelIcon);
        // Icon grid position 2 gives "ic_mm_star", and the icon dialog's neutral button turns the
        // icon off again.
        pickFromGrid(2);
        assertTrue(node("Car").isShowIcon());
        assertEquals("ic_mm_star", node("Car").getIconDrawable());
        panel("Car", R.id.panelIcon);
        Ui.clickButton(AlertDialog.BUTTON_NEUTRAL);
        assertFalse(node("Car").isShowIcon());
    }

    @Test
    public void deletingANodeTakesItsSubtreeButNotTheRoot() {
        Node car = node("Car");
        Node wheel = node("Wheel");
        // Held before deleting, since Wheel can't be found by text afterwards.
        Line toWheel = wheel.getLineToParent();
        panel("Car", R.id.panelDelete);
        assertNull(node("Car"));
        assertFalse(shown(car) || shown(wheel));
        // The deleted subtree's line view must be taken off the layout as well.
        assertNull(toWheel.getLineView().getParent());
        assertSame(editor.getRoot(), editor.getFocus());
        // Deleting the root is refused with a toast and the node stays.
        panel("Trip", R.id.panelDelete);
        assertEquals("The root node can't be deleted.", ShadowToast.getTextOfLatestToast());
        assertNotNull(node("Trip"));
    }

    @Test
    public void moreKeepsNotesAndCollapsesTheChildren() {
        // As the tests use them, more items 0 to 4 are notes, collapse toggle, copy, cut and
        // paste; the same item 1 collapses and then expands.
        more("Car", 0);
        Ui.type("Check the tyres");
        assertEquals("Check the tyres", node("Car").getNotes());
        more("Car", 1);
        assertTrue(node("Wheel").getIsHidden());
        assertFalse(shown(node("Wheel")));
        more("Car", 1);
        assertFalse(node("Wheel").getIsHidden());
        assertTrue(shown(node("Wheel")));
        assertNotNull(node("Wheel").getLineToParent().getLineView());
    }

    @Test
    public void cutCopyAndPasteUnderTheFocus() {
        // Cutting the root is refused with the same toast as deleting it.
        more("Trip", 3);
        assertEquals("The root node can't be deleted.", ShadowToast.getTextOfLatestToast());
        Node wheel = node("Wheel");
        more("Wheel", 3);
        assertTrue(node("Car").getChildren().isEmpty());
        assertFalse(shown(wheel));
        // Pasting the cut Wheel under Bus moves that same node there.
        more("Bus", 4);
        assertSame(node("Bus"), node("Wheel").getParent());

        // Bus, now with Wheel under it, is copied and pasted under Trip; the copy becomes Trip's
        // third child, with its own views and line.
        more("Bus", 2);
        more("Trip", 4);
        Node copy = editor.getRoot().getChildren().get(2);
        assertEquals("Bus", copy.getText());
        assertEquals("Wheel", copy.getChildren().get(0).getText());
        assertTrue(shown(copy) && shown(copy.getChildren().get(0)));
        assertNotNull(copy.getLineToParent().getLineView());
    }

    @Test
    public void uncollapseAllShowsEveryNode() {
        more("Car", 1);
        menu(R.id.menu_uncollapse_all);
        assertTrue(shown(node("Wheel")));
        assertFalse(node("Wheel").getIsHidden());
    }

    @Test
    public void aStyleRestylesTheWholeMapAndTheSurfaceColourChanges() {
        menu(R.id.menu_styles);
        // Style item 1 makes every node a rounded rectangle with background #a4c8f0 and leaves the
        // surface white.
        Ui.clickItem(1);
        for (String text : new String[]{"Trip", "Car", "Wheel", "Bus"}) {
            assertEquals(RoundedRectangleNodeView.class, node(text).getNodeView().getClass());
            assertEquals(android.graphics.Color.parseColor("#a4c8f0"), node(text).getBackgroundColor());
        }
        assertEquals(android.graphics.Color.WHITE, editor.getSurfaceColor());

        menu(R.id.menu_surface);
        // Surface grid position 2 gives #333333, which is also the layout's background colour.
        pickFromGrid(2);
        assertEquals(android.graphics.Color.parseColor("#333333"), editor.getSurfaceColor());
        assertEquals(editor.getSurfaceColor(),
                ((android.graphics.drawable.ColorDrawable) editor.relativeLayout.getBackground()).getColor());
    }

    @Test
    public void zoomInOutOverviewAndHome() {
        int width = node("Trip").getNodeView().getNodeWidth();
        NodeView bus = node("Bus").getNodeView();
        android.view.Display display = editor.getWindowManager().getDefaultDisplay();
        int x = bus.getNodeX(), y = bus.getNodeY();
        menu(R.id.menu_zoom_in);
        assertTrue(node("Trip").getNodeView().getNodeWidth() > width);
        // From zoom 1 to 2 about the display's centre, which stays where it was.
        assertEquals(display.getWidth() / 2 + 2 * (x - display.getWidth() / 2), bus.getNodeX(), 2);
        // With a display 320 wide and Bus at x 200: 160 + 2 × 40 = 240, within 2 px.
        assertEquals(display.getHeight() / 2 + 2 * (y - display.getHeight() / 2), bus.getNodeY(), 2);
        menu(R.id.menu_zoom_out);
        // One zoom out brings the width back to the start, within 1 px.
        assertEquals(width, node("Trip").getNodeView().getNodeWidth(), 1);
        // A second zoom out goes below the start, so the overview must fit all four node centres
        // inside the bounds checked below.
        menu(R.id.menu_zoom_out);
        menu(R.id.menu_zoom_overview);
        for (String text : new String[]{"Trip", "Car", "Wheel", "Bus"}) {
            int[] centre = Ui.centre(node(text).getNodeView());
            assertTrue(text, centre[0] > 0 && centre[0] < 320 && centre[1] > 56 && centre[1] < 470);
        }
        // The first home returns to the start zoom; a second home, already at the start, finishes
        // the editor.
        menu(R.id.menu_zoom_home);
        assertEquals(width, node("Trip").getNodeView().getNodeWidth(), 1);
        assertFalse(editor.isFinishing());
        menu(R.id.menu_zoom_home);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void undoAndRedoEachEdit() {
        // Two edits, a rename then a delete: the first undo brings back Bus, the second brings
        // back Car, and the redos apply them again in the original order.
        panel("Car", R.id.panelText);
        Ui.type("Van");
        panel("Bus", R.id.panelDelete);
        menu(R.id.menu_undo);
        assertTrue(shown(node("Bus")));
        menu(R.id.menu_undo);
        assertNull(node("Van"));
        assertTrue(shown(node("Car")));
        menu(R.id.menu_redo);
        assertTrue(shown(node("Van")));
        menu(R.id.menu_redo);
        assertNull(node("Bus"));
    }

    @Test
    public void linesAreAddedToOtherNodesOnce() {
        panel("Wheel", R.id.panelLine);
        // Line mode opens with a prompt; tapping the starting node itself is refused with a toast.
        assertEquals("Tap the node that the line should lead to.", ShadowToast.getTextOfLatestToast());
        Ui.tap(editor, Ui.centre(node("Wheel").getNodeView()));
        assertEquals("A line can't lead from a node to itself.", ShadowToast.getTextOfLatestToast());
        panel("Wheel", R.id.panelLine);
        Ui.tap(editor, Ui.centre(node("Car").getNodeView()));
        // Tapping Wheel's own parent adds no line, so Wheel keeps only its line to Car.
        assertEquals(1, node("Wheel").getLines().size());
        panel("Wheel", R.id.panelLine);
        Ui.tap(editor, Ui.centre(node("Bus").getNodeView()));
        Line line = node("Wheel").getLines().get(1);
        assertSame(node("Bus"), line.getTarget());
        assertSame(editor.relativeLayout, line.getLineView().getParent());
        // The new line is listed on both ends: second on Wheel, and as a second line on Bus.
        assertEquals(2, node("Bus").getLines().size());
    }

    @Test
    public void theLinePanelSetsColourShapeAndStyleAndDeletes() {
        panel("Wheel", R.id.panelLine);
        Ui.tap(editor, Ui.centre(node("Bus").getNodeView()));
        Line line = node("Wheel").getLines().get(1);
        linePanel(line, R.id.linePanelColor);
        // Colour position 10 gives #a12b2b, shape item 1 STRAIGHT and style item 4 DASHES_DOTS.
        pickFromGrid(10);
        assertEquals(android.graphics.Color.parseColor("#a12b2b"), line.getLineColor());
        linePanel(line, R.id.linePanelShape);
        Ui.clickItem(1);
        assertEquals(LineShapeType.STRAIGHT, line.getShape());
        linePanel(line, R.id.linePanelStyle);
        Ui.clickItem(4);
        assertEquals(LineStyleType.DASHES_DOTS, line.getStyle());
        linePanel(line, R.id.linePanelDelete);
        assertEquals(1, node("Wheel").getLines().size());
        // Deleting takes the line off Wheel and its view off the layout.
        assertNull(line.getLineView().getParent());

        // A line to a parent is refused, and Bus keeps its single line.
        linePanel(node("Bus").getLineToParent(), R.id.linePanelDelete);
        assertEquals("The line to the parent node can't be deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, node("Bus").getLines().size());
    }

    @Test
    public void aLineMeetsAHexagonAndAnOctagonOnTheSideOfTheOtherEnd() {
        // Shape items 5 and 6 are the hexagonal and octagonal views, in the order used in
        // eachShapeGivesItsView.
        for (int shape : new int[]{5, 6}) {
            panel("Car", R.id.panelShape);
            Ui.clickItem(shape);
            NodeView car = node("Car").getNodeView();
            // A point 100 px left of the node at mid-height; the connection must land on the
            // node's left edge, within 1 px.
            Point left = car.getLineConnection(car.getNodeX() - 100, car.getNodeY() + car.getNodeHeight() / 2f);
            assertEquals(car.getNodeX(), left.x, 1);
        }
    }

    @Test
    public void onlyAClickNearAStraightUpLineIsOnIt() {
        MindMap map = DomainUtils.createNewMindMap("Pole");
        // Pole is straight below the root at x 0, so the line between them is vertical.
        DomainUtils.createNode(map.getRootNode(), "Pole", 0, 200);
        DomainUtils.createNode(map.getRootNode(), "Aside", 0, -130);
        database().saveMindMap(map);
        editor = open(map.getId()).get();
        Ui.tap(editor, Ui.centre(node("Aside").getNodeView()));
        NodeView top = editor.getRoot().getNodeView();
        NodeView bottom = editor.getRoot().getChildren().get(0).getNodeView();
        LineView line = editor.getRoot().getChildren().get(0).getLineToParent().getLineView();
        int x = bottom.getNodeX() + bottom.getNodeWidth() / 2;
        // Horizontally centred on the bottom node, and midway between the top node's lower edge
        // and the bottom node's top: top y 100, height 60 and bottom y 300 give 230.
        int y = (top.getNodeY() + top.getNodeHeight() + bottom.getNodeY()) / 2;
        assertTrue(line.isClickEventCloseToLine(x, y));
        // 100 px to the side of the line is no longer on it.
        assertFalse(line.isClickEventCloseToLine(x + 100, y));
    }

    private static Bitmap draw(NodeView view) {
        // createBitmap throws when the view has zero width or height, so drawing also checks the
        // view was laid out with a size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void aFocusedNodeWithoutBorderHasTheFocusColour() {
        panel("Car", R.id.panelShape);
        // Item 4 is the no-border shape; after a draw, the focused node's text paint has the focus
        // colour.
        Ui.clickItem(4);
        NodeView car = node("Car").getNodeView();
        assertTrue(car.getIsFocus());
        draw(car);
        assertEquals(android.graphics.Color.parseColor("#33B5E5"), car.textPaint.getColor());
    }

    @Test
    public void textOfLineBreaksOnlyWithAnIconShowsInEveryShape() {
        panel("Car", R.id.panelIcon);
        pickFromGrid(2);
        panel("Car", R.id.panelText);
        // Text of only line breaks, with an icon shown, must still lay out and draw in all seven
        // shapes.
        Ui.type("\n\n");
        for (int shape = 0; shape < 7; shape++) {
            panel("\n\n", R.id.panelShape);
            Ui.clickItem(shape);
            assertTrue(shown(node("\n\n")));
            assertTrue(draw(node("\n\n").getNodeView()).getWidth() > 0);
        }
    }

    /** Taps the middle of the line, then the line panel's button. */
    private void linePanel(Line line, int button) {
        // The tap goes to the middle of the line view and opens the line panel.
        Ui.tap(editor, Ui.centre(line.getLineView()));
        popup().getContentView().findViewById(button).performClick();
        Ui.idle();
    }

    @Test
    public void draggingMovesANodeAndUndoTakesItBack() {
        Node bus = node("Bus");
        float x = bus.getLocationX();
        Ui.drag(editor, Ui.centre(bus.getNodeView()), 60, 30);
        // Dragging by (60, 30) moves Bus about 60 to the right, within 2, and one undo puts it
        // back exactly.
        assertEquals(x + 60, bus.getLocationX(), 2f);
        menu(R.id.menu_undo);
        assertEquals(x, node("Bus").getLocationX(), 0f);
    }

    @Test
    public void panningAndPinchingMoveTheView() {
        int[] before = Ui.centre(node("Trip").getNodeView());
        // A drag starting at (40, 100) pans the view: Trip moves with the finger, within 3 px.
        Ui.drag(editor, new int[]{40, 100}, 50, 40);
        int[] after = Ui.centre(node("Trip").getNodeView());
        assertEquals(before[0] + 50, after[0], 3);
        assertEquals(before[1] + 40, after[1], 3);
        int width = node("Trip").getNodeView().getNodeWidth();
        // Fingers moving from 180 to 300 px apart about (160, 215) zoom in, so Trip's view widens.
        Ui.pinch(editor, new int[]{160, 215}, 180, 300);
        assertTrue(node("Trip").getNodeView().getNodeWidth() > width);
    }

    @Test
    public void leavingTheEditorSavesTheMap() {
        panel("Car", R.id.panelText);
        Ui.type("Van");
        controller.pause();
        // Pausing alone writes the rename to the database, read back as the root's first child.
        assertEquals("Van", database().loadMindMap(id).getRootNode().getChildren().get(0).getText());
    }

    @Test
    public void printAsksForStorageThenWritesThePng() throws Exception {
        menu(R.id.menu_print_png);
        // Printing first asks for storage permission, and no picture folder exists before it is
        // granted.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "SchematicMind");
        assertFalse(folder.exists());
        // Takes any activity started so far off the queue, so the next one read is the viewer.
        shadowOf(editor).getNextStartedActivity();

        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted on the application, and the result is then delivered to the
        // editor by hand.
        editor.onRequestPermissionsResult(PngExporter.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        File[] pictures = folder.listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().startsWith("Trip-"));
        try (DataInputStream png = new DataInputStream(new FileInputStream(pictures[0]))) {
            // A PNG has an 8-byte signature, a 4-byte chunk length and the 4-byte IHDR type, then
            // width and height as big-endian ints; the larger side must be about 2048.
            png.skipBytes(16);
            assertEquals(2048, Math.max(png.readInt(), png.readInt()), 100);
        }
        Intent view = shadowOf(editor).getNextStartedActivity();
        // After writing, the editor starts a view intent for the PNG.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
    }

    @Test
    public void panelsStayInsideTheDisplay() {
        // Pans 80 px to the left before tapping Wheel, then Car's line, checking each panel's
        // position.
        Ui.drag(editor, new int[]{300, 120}, -80, 0);
        Ui.tap(editor, Ui.centre(node("Wheel").getNodeView()));
        assertInsideTheDisplay();
        popup().dismiss();
        Ui.tap(editor, Ui.centre(node("Car").getLineToParent().getLineView()));
        assertInsideTheDisplay();
    }

    private void assertInsideTheDisplay() {
        // The popup's window layout parameters give its position on the display, and its content
        // size must fit within the display metrics.
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) popup().getContentView().getRootView().getLayoutParams();
        android.util.DisplayMetrics display = editor.getResources().getDisplayMetrics();
        assertTrue(at.x >= 0 && at.x + popup().getContentView().getWidth() <= display.widthPixels);
        assertTrue(at.y >= 0 && at.y + popup().getContentView().getHeight() <= display.heightPixels);
    }
}
