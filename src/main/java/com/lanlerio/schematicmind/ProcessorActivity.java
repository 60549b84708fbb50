/*
 * Shows and edits one stored mind map. On creation it reads the tree id and surface color from the
 * launching intent, opens BackEnd and rebuilds the node hierarchy from a database cursor. Each
 * node and its connecting Line are added to a single RelativeLayout whose touches go to
 * UserInterface. The activity keeps the root and the focused node; most edits act on the focus,
 * write the change through BackEnd, then call root.updateAllLayout to reposition views.
 * CommonResources holds the shared zoom, position and surface-color state used to convert stored
 * float coordinates to pixel positions.
 */
package com.lanlerio.schematicmind;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanlerio.schematicmind.dialogs.DialogHandler;
import com.lanlerio.schematicmind.nodes.CircularNode;
import com.lanlerio.schematicmind.nodes.Line;
import com.lanlerio.schematicmind.nodes.NoBorderNode;
import com.lanlerio.schematicmind.nodes.Node;
import com.lanlerio.schematicmind.nodes.OvalNode;
import com.lanlerio.schematicmind.nodes.RectangleNode;
import com.lanlerio.schematicmind.nodes.RoundedRectangleNode;

import java.util.LinkedList;

public class ProcessorActivity extends ActionBarActivity {
    private static final String AD_UNIT_OLD = "YOUR_OLD_AD_UNIT_ID";
    private static final String AD_UNIT = "YOUR_AD_UNIT_ID";
    /**
     * Ads are shown only when this key exists in the "SchematicMind" preferences and is set to
     * true.
     */
    private static final String showAdsKey = "SHOW_ADS";
    public RelativeLayout relativeLayout;
    /**
     * root is the node built from the first cursor row; focus is the node that editing actions
     * apply to and should only change through setFocus so the old and new nodes are both re-laid
     * out.
     */
    private Node root, focus;
    private UserInterface ui;
    private CommonResources commonResources;
    private DialogHandler dialogHandler;
    private BackEnd backEnd;
    /**
     * When true, addNode(String) places the new node at the touch point stored in ui.newX and
     * ui.newY instead of below the focus.
     */
    public boolean fromUI = false;
    /**
     * treeID keys every BackEnd query and update for this map; surfaceColor mirrors
     * commonResources.surfaceColor and the layout background.
     */
    private int treeID, surfaceColor;
    /**
     * Stays null when ads are off, so every use is guarded by a null check.
     */
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // CommonResources must exist before DialogHandler and UserInterface, which both receive
        // it.
        backEnd = new BackEnd(this);
        commonResources = new CommonResources(getWindowManager().getDefaultDisplay(), this);
        dialogHandler = new DialogHandler(this, commonResources);
        ui = new UserInterface(this, commonResources);

        relativeLayout = new RelativeLayout(this);
        relativeLayout.setOnTouchListener(ui);

        setContentView(relativeLayout);


        // Missing "id" or "surfaceColor" keys read as 0 through Bundle.getInt.
        Bundle extras = getIntent().getExtras();
        treeID = extras.getInt("id");

        surfaceColor = extras.getInt("surfaceColor");
        commonResources.surfaceColor = surfaceColor;
        relativeLayout.setBackgroundColor(surfaceColor);

        // The back end must be open before getNodes reads the cursor, and getNodes sets root,
        // which ui.setRoot and updateAllLayout both need.
        backEnd.open();

        getNodes();
        ui.setRoot(root);

        commonResources.goToStartPosition();
        root.updateAllLayout();

        //if Google Play Services is available and ads should be displayed
        SharedPreferences settings = getSharedPreferences("SchematicMind", MODE_PRIVATE);
        // The contains check plus the false default mean ads appear only after the preference is
        // explicitly stored as true. The banner is pinned to the bottom-right corner, and later
        // node insertions bring it back to the front so nodes do not cover it.
        if (settings.contains(showAdsKey) && settings.getBoolean(showAdsKey, false) && isGooglePlayServicesAvaliable()) {
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AD_UNIT);

            RelativeLayout.LayoutParams lpA = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpA.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpA.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            relativeLayout.addView(adView, lpA);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }


    /**
     * Checks whether Google Play Services is available on the device.
     *
     * @return true if Google Play Services is available
     */
    private boolean isGooglePlayServicesAvaliable() {
        // Returns true only for ConnectionResult.SUCCESS; any other result code gives false and no
        // banner is created.
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);
        }
        return resultCode == ConnectionResult.SUCCESS ? true : false;
    }


    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        // A panel popup still showing is dismissed before the back end is closed.
        if (dialogHandler.panelPop.isShowing()) {
            dialogHandler.panelPop.dismiss();
        }
        // BackEnd is closed here and reopened in onResume, so database calls are only valid while
        // the activity is resumed.
        backEnd.close();
        super.onPause();
    }


    @Override
    public void onResume() {
        if (this.adView != null) {
            this.adView.resume();
        }
        super.onResume();
        backEnd.open();
    }


    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        if (dialogHandler.panelPop.isShowing()) {
            dialogHandler.panelPop.dismiss();
        }
        backEnd.close();
        if (this.adView != null) {
            this.adView.destroy();
        }
        // root is set at the end of getNodes, so it can be null only if loading did not complete.
        if (root != null) {
            root.recycleAllNodes();
        }
        super.onDestroy();
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

    /**
     * Creates a child of the current focus centered on pixel point (x, y), using a copy of the
     * focus's attributes and the focus's shape subclass. focus must be non-null. The row is
     * inserted first so its id can be passed to the node constructor. If the shape matches no
     * case, the plain Node built at the start is used.
     */
    public Node createNode(int x, int y) {
        int nodeID;
        Node node = new Node(this);
        int type;
        Attributes newAttributes = new Attributes(focus.attributes);

        // The row first gets the float coordinates of the center point; once the node size is
        // known, the location is changed to the top-left and saved again through
        // updateNodeLocation.
        nodeID = backEnd.createNode(treeID, commonResources.floatCoordinateX(x),
                commonResources.floatCoordinateY(y), focus, "", newAttributes);

        type = focus.attributes.getShape();

        switch (type) {
            case Attributes.SHAPE_NOBORDER:
                node = new NoBorderNode(this, x, y, nodeID, focus, commonResources, newAttributes);
                break;
            case Attributes.SHAPE_RECTANGLE:
                node = new RectangleNode(this, x, y, nodeID, focus, commonResources, newAttributes);
                break;
            case Attributes.SHAPE_ROUNDEDRECTANGLE:
                node = new RoundedRectangleNode(this, x, y, nodeID, focus, commonResources, newAttributes);
                break;
            case Attributes.SHAPE_OVAL:
                node = new OvalNode(this, x, y, nodeID, focus, commonResources, newAttributes);
                break;
            case Attributes.SHAPE_CIRCULAR:
                node = new CircularNode(this, x, y, nodeID, focus, commonResources, newAttributes);
                break;
        }
        node.getNodeBounds();

        //Create new origin coordinates relative to the left top of the canvas

        int cx = Math.round(x - node.getNodeWidth() / 2f);
        // Shifts the point to the top-left corner so the node is centered on (x, y): for x = 300
        // and width 120, cx = round(300 - 60) = 240; cy uses the height the same way.
        int cy = Math.round(y - node.getNodeHeight() / 2f);

        node.setFloatLocation(commonResources.floatCoordinateX(cx), commonResources.floatCoordinateY(cy));
        node.setIntLocation(cx, cy);
        backEnd.updateNodeLocation(node);

        focus.addChild(node);


        if (focus != null) {
            // The Line is added before the node view, so it is drawn beneath it, and
            // focus.bringToFront lifts the parent above the new line.
            node.line = new Line(this, node, commonResources);
            RelativeLayout.LayoutParams lineParams = node.line.getRelativeLayoutParams();
            relativeLayout.addView(node.line, lineParams);
            focus.bringToFront();
        }
        node.setOnTouchListener(ui);

        Rect bounds = node.getNodeBounds();
        // The view is sized from bounds.right and bounds.bottom, treating the bounds as starting
        // at 0,0; the margins place its top-left at (cx, cy).
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bounds.right, bounds.bottom);
        params.leftMargin = cx;
        params.topMargin = cy;
        relativeLayout.addView(node, params);
        // Keeps the ad banner above the views just added.
        if (this.adView != null) {
            this.adView.bringToFront();
        }
        return node;
    }

    /**
     * The previous focus is unmarked and re-laid out before the new one is marked. node must not
     * be null, because setFocus is called on it unconditionally.
     */
    public void setFocus(Node node) {
        if (focus != null) {
            focus.setFocus(false);
            focus.updateLayoutParams();
        }
        focus = node;
        focus.setFocus(true);
        //Update the layout parameters of the new focused node
        focus.updateLayoutParams();
    }

    public Node getFocus() {
        return focus;
    }

    public void saveNodeLocation(Node node) {
        backEnd.updateNodeLocation(node);
    }

    public void goToStartPosition() {
        commonResources.goToStartPosition();
        root.updateAllLayout();
    }

    public void panelDeleteNode() {
        deleteNode(focus);
    }

    /**
     * The root can never be deleted; the call does nothing for it. If the node holds focus, focus
     * moves to its parent first so it never points at a removed view. The node's views and row are
     * removed and it is detached from its parent before its descendants are deleted recursively.
     */
    public void deleteNode(Node killNode) {
        if (killNode != root) {
            if (focus == killNode) {
                setFocus(killNode.getParentNode());
            }
            relativeLayout.removeView(killNode);
            relativeLayout.removeView(killNode.line);
            backEnd.deleteNode(killNode);
            killNode.getParentNode().removeChild(killNode);

            LinkedList<Node> children = killNode.getChildren();

            // Each call removes that child from this list, so the list is walked from its end.
            for (int i = children.size() - 1; i >= 0; i--) {
                deleteNode(children.get(i));
            }
        }
    }

    /**
     * Builds the tree from the cursor for treeID. The first row is taken as the root and must
     * exist. Each later row's parent, found by the id in column 4, must already be built. Columns
     * read: 0 id, 1 text, 2 and 3 float location, 5 and 6 passed to Attributes, 7 icon drawable, 8
     * icon flag, 9 shape.
     */
    private void getNodes() {

        Cursor nodeCursor = backEnd.getNodes(treeID);

        Node node = null;
        int shape;
        Attributes attributes;
        boolean icon;

        nodeCursor.moveToFirst();

        shape = nodeCursor.getInt(9);
        node = new Node(this);
        // The icon flag is stored as an integer; only 1 counts as shown.
        icon = nodeCursor.getInt(8) == 1 ? true : false;

        attributes = new Attributes(shape, nodeCursor.getInt(6), nodeCursor.getInt(5), icon, nodeCursor.getString(7));

        switch (shape) {
            case Attributes.SHAPE_NOBORDER:
                node = new NoBorderNode(this, nodeCursor.getFloat(2), nodeCursor.getFloat(3), nodeCursor.getInt(0),
                        null, attributes, commonResources);
                break;
            case Attributes.SHAPE_RECTANGLE:
                node = new RectangleNode(this, nodeCursor.getFloat(2), nodeCursor.getFloat(3), nodeCursor.getInt(0),
                        null, attributes, commonResources);
                break;
            case Attributes.SHAPE_ROUNDEDRECTANGLE:
                node = new RoundedRectangleNode(this, nodeCursor.getFloat(2), nodeCursor.getFloat(3), nodeCursor.getInt(0),
                        null, attributes, commonResources);
                break;
            case Attributes.SHAPE_OVAL:
                node = new OvalNode(this, nodeCursor.getFloat(2), nodeCursor.getFloat(3), nodeCursor.getInt(0),
                        null, attributes, commonResources);
                break;
            case Attributes.SHAPE_CIRCULAR:
                node = new CircularNode(this, nodeCursor.getFloat(2), nodeCursor.getFloat(3), nodeCursor.getInt(0),
                        null, attributes, commonResources);
                break;
        }
        // The root gets no Line because it has no parent.
        node.setText(nodeCursor.getString(1));
        node.setOnTouchListener(ui);

        Rect bounds = node.getNodeBounds();
        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(bounds.right, bounds.bottom);
        // Stored float coordinates are converted to pixel margins through CommonResources, so the
        // current zoom and position apply.
        params.leftMargin = commonResources.pixelCoordinateX(node.getLocationX());
        params.topMargin = commonResources.pixelCoordinateY(node.getLocationY());
        relativeLayout.addView(node, params);

        nodeCursor.moveToNext();
        while (!nodeCursor.isAfterLast()) {
            icon = nodeCursor.getInt(8) == 1 ? true : false;
            // The search starts at the root, so it only finds parents from earlier rows.
            Node parentNode = findNodeById(nodeCursor.getInt(4), node);

            // A row whose parent is not found is attached to the root and a toast is shown, so
            // loading continues instead of failing.
            if (parentNode == null) {
                Toast.makeText(this, "Error: Map corrupted!", Toast.LENGTH_LONG).show();
                parentNode = node;
            }
            Node childNode = new Node(this);
            shape = nodeCursor.getInt(9);
            attributes = new Attributes(shape, nodeCursor.getInt(6), nodeCursor.getInt(5), icon, nodeCursor.getString(7));

            switch (shape) {
                case Attributes.SHAPE_NOBORDER:
                    childNode = new NoBorderNode(this, nodeCursor.getFloat(2), nodeCursor.getFloat(3),
                            nodeCursor.getInt(0), parentNode, attributes, commonResources);
                    break;
                case Attributes.SHAPE_RECTANGLE:
                    childNode = new RectangleNode(this, nodeCursor.getFloat(2), nodeCursor.getFloat(3),
                            nodeCursor.getInt(0), parentNode, attributes, commonResources);
                    break;
                case Attributes.SHAPE_ROUNDEDRECTANGLE:
                    childNode = new RoundedRectangleNode(this, nodeCursor.getFloat(2), nodeCursor.getFloat(3),
                            nodeCursor.getInt(0), parentNode, attributes, commonResources);
                    break;
                case Attributes.SHAPE_OVAL:
                    childNode = new OvalNode(this, nodeCursor.getFloat(2), nodeCursor.getFloat(3),
                            nodeCursor.getInt(0), parentNode, attributes, commonResources);
                    break;
                case Attributes.SHAPE_CIRCULAR:
                    childNode = new CircularNode(this, nodeCursor.getFloat(2), nodeCursor.getFloat(3),
                            nodeCursor.getInt(0), parentNode, attributes, commonResources);
                    break;
            }
            childNode.setText(nodeCursor.getString(1));

            parentNode.addChild(childNode);
            childNode.setOnTouchListener(ui);

            bounds = childNode.getNodeBounds();
            RelativeLayout.LayoutParams nodeLayout = new RelativeLayout.LayoutParams(bounds.right, bounds.bottom);
            nodeLayout.leftMargin = commonResources.pixelCoordinateX(childNode.getLocationX());
            nodeLayout.topMargin = commonResources.pixelCoordinateY(childNode.getLocationY());
            relativeLayout.addView(childNode, nodeLayout);

            // The line is added after the child view, so both the child and its parent are brought
            // to the front to sit above it.
            childNode.line = new Line(this, childNode, commonResources);
            RelativeLayout.LayoutParams lineParams = childNode.line.getRelativeLayoutParams();
            relativeLayout.addView(childNode.line, lineParams);
            childNode.bringToFront();
            parentNode.bringToFront();
            nodeCursor.moveToNext();
        }
        nodeCursor.close();
        // root is assigned only after all rows are attached; it then becomes the initial focus.
        root = node;
        setFocus(root);
        root.updateAllLayout();
    }

    /**
     * Depth-first search: returns inNode if its id matches, otherwise the first match found among
     * its subtrees in child order, or null. Each call walks the subtree, so loading n rows can
     * cost on the order of n squared visits.
     */
    private Node findNodeById(int id, Node inNode) {
        Node found;

        if (inNode.getID() != id) {
            LinkedList<Node> children = inNode.getChildren();
            for (int i = 0; i < children.size(); i++) {
                found = findNodeById(id, children.get(i));
                if (found != null)
                    return found;
            }
            return null;
        } else {
            return inNode;
        }
    }

    public void showPanel(Node focusNode) {
        // measure(0, 0) passes unspecified specs, giving the panel's natural size.
        dialogHandler.panelLayout.measure(0, 0);
        final int ph = dialogHandler.panelLayout.getMeasuredHeight(), pw = dialogHandler.panelLayout.getMeasuredWidth();

        int[] rlLayout = new int[2];
        relativeLayout.getLocationInWindow(rlLayout);

        // The panel is placed to the right of the node and vertically centered on it. The layout's
        // window offset converts node coordinates to window coordinates for showAtLocation. The
        // position is then clamped inside the display. Example: node y 100, height 40, panel
        // height 200, layout top 50 gives py = 100 + round(20 - 100) + 50 = 70, which stays
        // because it is not above 50.
        int px = focusNode.getNodeX() + focusNode.getNodeWidth() + rlLayout[0];
        if (px + pw > commonResources.getDisplayWidth()) {
            px = commonResources.getDisplayWidth() - pw;
        }
        int py = focusNode.getNodeY() + Math.round(focusNode.getNodeHeight() / 2f - ph / 2f) + rlLayout[1];
        if (py < rlLayout[1]) {
            py = rlLayout[1];
        }
        if (py + ph > commonResources.getDisplayHeight()) {
            py = commonResources.getDisplayHeight() - ph;
        }

        dialogHandler.panelPop.showAtLocation(focusNode, Gravity.NO_GRAVITY, px, py);
    }

    public void addNode(String text) {
        if (fromUI) {
            addNode(ui.newX, ui.newY, text);
        } else {
            // Without a touch point, the new node is centered horizontally on the focus, at twice
            // the focus height below its top: a focus at (200, 100), sized 80 by 30, gives (240,
            // 160).
            addNode(focus.getNodeX() + Math.round(focus.getNodeWidth() / 2f),
                    focus.getNodeY() + (focus.getNodeHeight() * 2), text);
        }
    }

    public void addNode(int x, int y, String text) {
        Node node = createNode(x, y);
        int[] rlLayout = new int[2];
        relativeLayout.getLocationInWindow(rlLayout);

        // Moves the view so the new point sits near the screen center: each top-left coordinate
        // becomes the point's float coordinate plus the layout's window offset, minus half the
        // display size converted by floatLength.
        commonResources.setTopLeftX(commonResources.floatCoordinateX(x) + rlLayout[0]
                - commonResources.floatLength(Math.round(commonResources.getDisplayWidth() / 2f)));
        commonResources.setTopLeftY(commonResources.floatCoordinateY(y) + rlLayout[1]
                - commonResources.floatLength(Math.round(commonResources.getDisplayHeight() / 2f)));

        setFocus(node);
        // Text is capped at 100 characters; longer input keeps its first 100.
        if (text.length() < 100)
            focus.setText(text);
        else
            focus.setText(text.substring(0, 100));

        backEnd.updateNodeText(focus);
        root.updateAllLayout();
    }

    public void setNodeText(String text) {
        // dismissDialog throws if this dialog id was never created through showDialog, so these
        // setters expect to be called from their own dialogs.
        dismissDialog(1);
        if (text.length() < 100)
            focus.setText(text);
        else
            focus.setText(text.substring(0, 100));

        backEnd.updateNodeText(focus);

        root.updateAllLayout();
    }

    public void setNodeShape(int shape) {
        dismissDialog(2);
        Node node;
        // The focused view is replaced by a new object, so the returned node, not the old focus,
        // is what gets saved; setNodeShape already moved focus to it.
        node = setNodeShape(shape, focus);

        backEnd.updateNodeShape(node);

        root.updateAllLayout();
    }

    public void setNodeBackground(int color) {
        dismissDialog(3);
        focus.attributes.setBackgroundColor(color);
        backEnd.updateNodeBackground(focus);

        root.updateAllLayout();
    }

    public void setNodeBorder(int color) {
        dismissDialog(4);
        focus.attributes.setBorderColor(color);
        backEnd.updateNodeBorder(focus);

        root.updateAllLayout();
    }

    public void setNodeIcon(String iconDrawable, boolean wasCanceled) {
        dismissDialog(5);
        // removeDialog discards the icon dialog, so the next showDialog(5) builds it again through
        // onCreateDialog.
        removeDialog(5);

        // A canceled choice leaves the attributes unchanged; a null drawable turns the icon off
        // and stores null.
        if (!wasCanceled) {
            if (iconDrawable == null) {
                focus.attributes.setShowIcon(false);
                focus.attributes.setIconDrawable(iconDrawable);

                focus.setIcon(false);
            } else {
                focus.attributes.setShowIcon(true);
                focus.attributes.setIconDrawable(iconDrawable);

                focus.setIcon(true);
            }

            backEnd.updateNodeIcon(focus);
            root.updateAllLayout();
        }
    }

    public void showCustomDialog(int dialog) {
        showDialog(dialog);
    }

    public void setStyle(int shape, int backgroundColor, int borderColor, int surface) {
        dismissDialog(7);

        // Only the style dialog (7) is open here, so the surface dialog is not dismissed.
        setSurfaceColor(surface, false);
        changeAllNodes(root, shape, backgroundColor, borderColor);
        backEnd.setStyle(treeID, shape, backgroundColor, borderColor);

        root.updateAllLayout();
    }

    /**
     * Applies one shape and both colors to currentNode and all its descendants, replacing each
     * view. The child list is cloned because setNodeShape on each child removes it from this
     * node's live list and adds its replacement, so walking the live list by index would skip or
     * revisit children.
     */
    private void changeAllNodes(Node currentNode, int shape, int backgroundColor, int borderColor) {
        Node node;
        LinkedList<Node> children;

        node = setNodeShape(shape, currentNode);
        node.setStyle(backgroundColor, borderColor);

        children = (LinkedList<Node>) node.getChildren().clone();
        for (int i = 0; i < children.size(); i++) {
            changeAllNodes(children.get(i), shape, backgroundColor, borderColor);
        }
    }

    public void setSurfaceColor(int surface, boolean closeDialog) {
        if (closeDialog) {
            dismissDialog(6);
        }

        // The color is kept in three places (this field, CommonResources and the layout
        // background) and then saved for the tree.
        surfaceColor = surface;
        commonResources.surfaceColor = surface;
        relativeLayout.setBackgroundColor(surface);
        backEnd.updateSurfaceColor(treeID, surface);

        relativeLayout.invalidate();
    }

    /**
     * Replaces node with a new view of the given shape built from it. The old view and line are
     * removed and the replacement is re-added at the stored location. A node with a parent gets a
     * new Line; a node without one becomes root and is passed to ui. Focus follows the
     * replacement. An unknown shape leaves a plain Node.
     */
    public Node setNodeShape(int shape, Node node) {
        Node parent = node.getParentNode();
        if (parent != null) {
            parent.removeChild(node);
        }
        relativeLayout.removeView(node);
        relativeLayout.removeView(node.line);
        Node newNode = new Node(this);


        switch (shape) {
            case Attributes.SHAPE_NOBORDER:
                newNode = new NoBorderNode(this, node);
                break;
            case Attributes.SHAPE_RECTANGLE:
                newNode = new RectangleNode(this, node);
                break;
            case Attributes.SHAPE_ROUNDEDRECTANGLE:
                newNode = new RoundedRectangleNode(this, node);
                break;
            case Attributes.SHAPE_OVAL:
                newNode = new OvalNode(this, node);
                break;
            case Attributes.SHAPE_CIRCULAR:
                newNode = new CircularNode(this, node);
                break;
        }

        if (parent != null) {
            parent.addChild(newNode);

            newNode.line = new Line(this, newNode, commonResources);
            RelativeLayout.LayoutParams lineParams = newNode.line.getRelativeLayoutParams();
            relativeLayout.addView(newNode.line, lineParams);
            parent.bringToFront();
        } else {
            root = newNode;
            ui.setRoot(root);
        }

        if (focus == node) {
            setFocus(newNode);
        }

        newNode.setOnTouchListener(ui);

        Rect bounds = newNode.getNodeBounds();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bounds.right, bounds.bottom);
        params.leftMargin = commonResources.pixelCoordinateX(newNode.getLocationX());
        params.topMargin = commonResources.pixelCoordinateY(newNode.getLocationY());
        relativeLayout.addView(newNode, params);
        // The shape is stored in the attributes after construction, so the new node always reports
        // the requested shape.
        newNode.attributes.setShape(shape);
        if (adView != null) {
            adView.bringToFront();
        }

        return newNode;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return dialogHandler.createDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs on every showDialog, so per-show state is reset here: dialog 1 loads the focus's
        // current text with the cursor at the end and the keyboard shown, 8 starts with empty
        // text, 3, 4 and 6 use colorDialogSize width, and 5 uses iconDialogSize width.
        switch (id) {
            case 1:
                dialogHandler.editText.setText(focus.getText());
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialogHandler.editText.setSelection(dialogHandler.editText.getText().length());
                break;
            case 3:
            case 4:
            case 6:
                dialog.getWindow().setLayout(Math.round(getResources().getDimension(R.dimen.colorDialogSize)), ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
            case 8:
                dialogHandler.editNewText.setText("");
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                break;
            case 5:
                dialog.getWindow().setLayout(Math.round(getResources().getDimension(R.dimen.iconDialogSize)), ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_styles:
                showDialog(7);
                break;
            case R.id.menu_help:
                Intent viewIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse("http://docs.example/faq/"));
                startActivity(viewIntent);
                break;
            case R.id.menu_surface:
                showDialog(6);
                break;
            case R.id.menu_zoom_in:
                commonResources.increaseZoom();
                root.updateAllLayout();
                break;
            case R.id.menu_zoom_out:
                commonResources.decreaseZoom();
                root.updateAllLayout();
                break;
            case android.R.id.home:
                // Home works in two steps: away from the start position it returns there, and at
                // the start position it finishes the activity.
                if (!commonResources.isAtStartPosition()) {
                    goToStartPosition();
                } else {
                    finish();
                }
                root.updateAllLayout();
                break;
            case R.id.menu_zoom_home:
                commonResources.goToStartPosition();
                root.updateAllLayout();
                break;
        }
        // The superclass result is returned for every item, including the ones handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    public Node getRoot() {
        return root;
    }

}
