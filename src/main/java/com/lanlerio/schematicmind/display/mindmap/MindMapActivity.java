/*
 * Edits one mind map, loaded from the database by the id in the launching intent, and keeps its
 * nodes and lines in step with their views in a single RelativeLayout. Most edits come in pairs: a
 * ...ProcessStart method opens a DialogHandler dialog, and the matching ...ProcessFinished method
 * takes the chosen value. That method calls mindMapStackHandler.push(), changes the focused node
 * or focusedLine, and relays out from the root. setFocus and showLinePopupPanel set the shared
 * targets focus and focusedLine, and undo, redo and deletions reset them. The map is saved in
 * onPause.
 */
package com.lanlerio.schematicmind.display.mindmap;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanlerio.schematicmind.R;
import com.lanlerio.schematicmind.display.AbstractMindMapActivity;
import com.lanlerio.schematicmind.display.CommonResources;
import com.lanlerio.schematicmind.display.mindmap.dialogs.DialogHandler;
import com.lanlerio.schematicmind.display.views.LineView;
import com.lanlerio.schematicmind.display.views.NodeView;
import com.lanlerio.schematicmind.domain.Line;
import com.lanlerio.schematicmind.domain.LineShapeType;
import com.lanlerio.schematicmind.domain.LineStyleType;
import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.Node;
import com.lanlerio.schematicmind.domain.ShapeType;
import com.lanlerio.schematicmind.domain.Style;
import com.lanlerio.schematicmind.domain.utils.DomainUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MindMapActivity extends AbstractMindMapActivity {

	/**
	 * Public so LineEventHandler can read its window position when testing touches; node and line
	 * views are removed from it here on delete and collapse.
	 */
	public RelativeLayout relativeLayout;
	
	private UserInterface userInterface;
	private PopupWindow nodePopupPanel;
    private PopupWindow linePopupPanel;
    private CommonResources commonResources;
    /**
     * Holds the map being edited; getRoot and getSurfaceColor read through it, and it stays null
     * if onCreate fails to load a map.
     */
    private MindMapStackHandler mindMapStackHandler; 
    /**
     * Clipboard set by onCopy and onCut. onPaste never attaches it directly but passes it to
     * copyNodeTreeWithoutIds each time, and cutting the root clears it.
     */
    private Node copyRoot;
    private String[] icons;
    private List<Style> styles;
    private List<Integer> colors;
    /**
     * Node that the node edits act on; change it through setFocus so the highlight moves from the
     * old node view to the new one.
     */
    private Node focus;
    /**
     * Line picked in the last line popup; line handlers test it for null because deletion, paste,
     * undo and redo clear it.
     */
    private Line focusedLine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		                
    	//---------- Initialize the action bar ----------
    	setNavigationVariables(R.menu.menu_mindmap);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setHomeButtonEnabled(true); 

		//---------- Common resources ----------
		commonResources = new CommonResources(getWindowManager().getDefaultDisplay(), this); 
		
		//---------- User Interface ----------
        userInterface = new UserInterface(this, commonResources);
                        		
		//---------- Layouts ----------
	    relativeLayout = new RelativeLayout(this);
	    relativeLayout.setOnTouchListener(userInterface);
		setContentView(relativeLayout);

	    //---------- Select the given mind map ----------
	    long mindMapId = getIntent().getExtras().getLong("id");  
		MindMap mindMap = database.loadMindMap(mindMapId);
		
		//---------- Error handling ----------
		if (mindMap == null) {
			Toast.makeText(this, R.string.error_loading_mind_map, Toast.LENGTH_LONG).show();
			finish();
		} else {
			
			//---------- Create the UI/view objects ----------
			setTitle(mindMap.getName());
			// Views are created before initializeMindMapStacks because it calls setFocus, which
			// uses the root's node view.
			ViewCreator.createViewsForMindMap(this, commonResources, mindMap, userInterface, relativeLayout);
			initializeMindMapStacks(mindMap);
			relativeLayout.setBackgroundColor(mindMap.getSurfaceColor());
			commonResources.goToStartPosition();
			getRoot().updateAllLayout();
			
			//---------- Initialize popupwindows and other dialog variables ----------
			initializeDialogs();
		}
	}
	
    public void onPause() {
    	dismissNodePopupPanel();
		dismissLinePopupPanel();
        // The map is written on each pause, not only on exit, so edits are stored whenever the
        // activity leaves the foreground.
        database.saveMindMap(mindMapStackHandler.getMindMap());
    	// Leaves add-line target mode so a half-finished line pick does not carry over when the
    	// user returns.
    	userInterface.setStateSetLineTarget(false);
        super.onPause();
    }
    
    public void onDestroy() {
        dismissNodePopupPanel();
        dismissLinePopupPanel();
        if (mindMapStackHandler != null && getRoot() != null) { getRoot().recycleAllNodes(); }
        super.onDestroy();
    }
    
    private void dismissNodePopupPanel() {
		if (nodePopupPanel != null && nodePopupPanel.isShowing()) {
        	nodePopupPanel.dismiss();
        }
    }
    
    private void dismissLinePopupPanel() {
		if (linePopupPanel != null && linePopupPanel.isShowing()) {
        	linePopupPanel.dismiss();
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed(); 
    	finish(); 
    	return;
    }
    
	private void setTitle (String title) {
		getSupportActionBar().setTitle(title);
    }

	public void setFocus(Node node) {
		// The old focus may have lost its view through collapse or deletion, so its highlight is
		// cleared only if a view exists; the new node must have one.
		if (getFocus() != null && getFocus().getNodeView() != null) { 
			getFocus().getNodeView().setFocus(false);
			getFocus().getNodeView().updateLayoutParams();
		}
		focus = node;
		node.getNodeView().setFocus(true);
		node.getNodeView().updateLayoutParams();
	}
	
	public void goToStartPosition () {
        commonResources.goToStartPosition();
        getRoot().updateAllLayout();
	}
	
	public void showNodePopupPanel (NodeView nodeView) {
    	DialogHandler.showNodePopupPanel(nodePopupPanel, relativeLayout, 
    							 nodeView, commonResources);
	}
	
	public void showLinePopupPanel (LineView lineView, int xCoordinate, int yCoordinate) { 
		focusedLine = lineView.getLine();
		DialogHandler.showLinePopupPanel(linePopupPanel, relativeLayout, xCoordinate, yCoordinate, lineView, commonResources);
	}
	
	public void onAddNodeProcessStart() {
		// Proposes a point below the focus: its horizontal middle and two node heights below its
		// top. For example, nodeX 100 and width 81 give 100 + round(40.5) = 141, and nodeY 50 and
		// height 30 give 50 + 60 = 110.
		onAddNodeProcessStart(getFocus().getNodeView().getNodeX() + Math.round(getFocus().getNodeView().getNodeWidth()/2f), 
							  getFocus().getNodeView().getNodeY() + getFocus().getNodeView().getNodeHeight()*2);
	}
	
	public void onAddNodeProcessStart(int xCordinate, int yCordinate) {
		AlertDialog dialog = DialogHandler.createNewNodeDialog(this, xCordinate, yCordinate);
    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); 
    	dialog.show();
	}
	
	public void onAddNodeProcessFinished(String text, int xCordinate, int yCordinate) {  
		// As in the other ...Finished handlers, push() runs before the model changes.
		mindMapStackHandler.push();
		Node newNode = DomainUtils.createNode(getFocus(), text, commonResources.floatCoordinateX(xCordinate), commonResources.floatCoordinateY(yCordinate));
    	ViewCreator.createViewForNode(this, commonResources, newNode, userInterface, relativeLayout);
    	ViewCreator.createViewForLine(this, commonResources, newNode.getLineToParent(), userInterface, relativeLayout);  
    	// The node and its parent are raised above the new line view so the line is drawn beneath
    	// them.
    	newNode.getNodeView().bringToFront();
    	newNode.getParent().getNodeView().bringToFront();
    	// --- determine new view center ---
		int[] pos = new int[2];
		relativeLayout.getLocationInWindow(pos);
		commonResources.setTopLeftX(commonResources.floatCoordinateX(xCordinate) + pos[0] - commonResources.floatLength(Math.round(commonResources.getDisplayWidth()/2f)));
		commonResources.setTopLeftY(commonResources.floatCoordinateY(yCordinate) + pos[1] - commonResources.floatLength(Math.round(commonResources.getDisplayHeight()/2f)));
    	setFocus(newNode);
       	getRoot().updateAllLayout(); 
	}
	
	public void onSetNodeTextProcessStart() {
    	AlertDialog dialog = DialogHandler.createSetNodeTextDialog(this, getFocus().getText());
    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); 
    	dialog.show();
	}
	
	public void onSetNodeTextProcessFinished(String newText) {
		mindMapStackHandler.push();
	   	getFocus().setText(newText);
	   	getRoot().updateAllLayout();
	}

	public void onSetNodeShapeProcessStart() {
        DialogHandler.createSetNodeShapeDialog(this).show();
	}
	
	public void onSetNodeShapeProcessFinished(ShapeType newShape) {
		mindMapStackHandler.push();
		updateNodeShape(getFocus(), newShape);
       	getRoot().updateAllLayout(); 
    }
	
	public void onSetNodeBackgroundProcessStart() {
    	DialogHandler.createSetBackgroundColorDialog(this, colors).show();
	}
	
	public void onSetNodeBackgroundProcessFinished(int color) {
		mindMapStackHandler.push();
		getFocus().setBackgroundColor(color);
       	getRoot().updateAllLayout(); 
	}
	
	public void onSetNodeBorderProcessStart() {
    	DialogHandler.createSetBorderColorDialog(this, colors).show();
	}
	
	public void onSetNodeBorderProcessFinished(int color) {
		mindMapStackHandler.push();
		getFocus().setBorderColor(color);
       	getRoot().updateAllLayout(); 
	}
	
	public void onSetNodeIconProcessStart() {
    	DialogHandler.createSetIconDialog(this, icons).show();
	}
	
	public void onSetNodeIconProcessFinished(String icon) {
		mindMapStackHandler.push();
        // A null icon means no icon: it is hidden and the drawable reset to the default name, and
        // the view is refreshed in either branch.
        if (icon == null) {
        	getFocus().setShowIcon(false); 
			getFocus().setIconDrawable("ic_mm_lightbulb");
			getFocus().getNodeView().updateIcon();
        } else {
			getFocus().setShowIcon(true);
			getFocus().setIconDrawable(icon);
			getFocus().getNodeView().updateIcon();
        }
       	getRoot().updateAllLayout(); 
	}
	
	public void onDeleteNodeClick() {
		mindMapStackHandler.push();
        // The root has no parent to take focus, so deleting it is refused with a message;
        // otherwise focus moves to the deleted node's parent.
        if (getFocus() == getRoot()) {
			Toast.makeText(this, R.string.feedback_cant_delete_node, Toast.LENGTH_SHORT).show();
		} else {
			Node newFocus = getFocus().getParent();
			// Delete node
			deleteNodeTree(getFocus());
			// Set new node as focus
			setFocus(newFocus);
	       	getRoot().updateAllLayout(); 
		}
	}
	
	/**
	 * Removes a node, all its lines and its whole subtree from the model and the layout. Hidden
	 * nodes skip view removal because collapseNodeTree already removed their view.
	 */
	private void deleteNodeTree(Node node) { 
		// Delete the node itself
		if (!node.getIsHidden()) {
			node.getNodeView().recycle();
	    	relativeLayout.removeView(node.getNodeView()); 
		} 
		node.getParent().getChildren().remove(node); 
		// Delete the line
		List<Line> lines = new ArrayList<>(node.getLines());
		Collections.copy(lines, node.getLines());
		for (Line line : lines) {
			if (!line.getIsHidden()) { relativeLayout.removeView(line.getLineView()); }
	    	// The line is detached from both ends so neither node keeps a reference to it.
	    	line.getParent().getLines().remove(line);
	    	line.getTarget().getLines().remove(line);
		}
		// Delete children of the node
		List<Node> children = new ArrayList<>(node.getChildren());
		for (Node child : children) {
			deleteNodeTree(child);
		}
	}
	
	public void onMoreClick() {
		DialogHandler.createMoreDialog(this).show();
	}
	
	public void onSetNodeNotesProcessStart() { 
		// Null notes become an empty string so the dialog is never given null.
		if (getFocus().getNotes() == null) { 
			getFocus().setNotes("");
		}
		AlertDialog dialog = DialogHandler.createSetNodeNotesDialog(this, getFocus().getNotes());
    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    	dialog.show();
	}

	public void onSetNodeNotesProcessFinished(String notes) {
		mindMapStackHandler.push();
		if (notes == null) { notes = ""; }
	   	getFocus().setNotes(notes);
	   	getRoot().updateAllLayout();
	}
	
	public void onToggleNodeCollapse() {
		mindMapStackHandler.push();
		// Collapse or uncollapse the nodetree under the focus
		if (getFocus().isChildrenHidden()) {
			unCollapseNodeTree(getFocus());
		} else {
			for (Node child : getFocus().getChildren()) {
				collapseNodeTree(child);
			}
		}
       	getRoot().updateAllLayout(); 
	}
	
	public void onUncollapseAll() {
		mindMapStackHandler.push();
		unCollapseNodeTree(getRoot());
       	getRoot().updateAllLayout(); 
	}
	
	/**
	 * Removes views but keeps nodes and lines in the model. A node view is recycled, removed and
	 * nulled, and the node is marked hidden. Line views are only removed and nulled, with their
	 * hidden flag left alone, so unCollapseNodeTree can tell which lines to redraw.
	 */
	private void collapseNodeTree(Node node) { 
		// Remove node
		if (node.getNodeView() != null) {
			node.getNodeView().recycle();
	    	relativeLayout.removeView(node.getNodeView());
	    	node.setNodeView(null);
	    	node.setIsHidden(true);
		}  
		// Remove lines
		for (Line line : node.getLines()) { 
	    	if (line.getLineView() != null) { 
	    		relativeLayout.removeView(line.getLineView()); 
	    		line.setLineView(null); 
	    	}
		}
		// Collapse children of the node
		for (Node child : node.getChildren()) {
			collapseNodeTree(child);
		}
	}
	
	private void unCollapseNodeTree(Node node) {  
		// Un-collapse node
		if (node.getIsHidden()) { 
	    	node.setIsHidden(false);
			ViewCreator.createViewForNode(this, commonResources, node, userInterface, relativeLayout);
			for (Line line : node.getLines()) { 
				if (!line.getIsHidden()) {
					ViewCreator.createViewForLine(this, commonResources, line, userInterface, relativeLayout);
				}
			}
	    	// The parent's view exists because the recursion works top-down, restoring a node
	    	// before its children.
	    	node.getNodeView().bringToFront();
	    	node.getParent().getNodeView().bringToFront();
		}
		// Un-collapse children of the node
		for (Node child : node.getChildren()) {
			unCollapseNodeTree(child);
		}
	}
	
	public void onAddLineProcessStart () {
		userInterface.setStateSetLineTarget(true);
		Toast.makeText(this, R.string.feedback_select_target_node, Toast.LENGTH_LONG).show();
	}
	
	public void onAddLineProcessFinished (Node targetNode) {
		mindMapStackHandler.push();
		userInterface.setStateSetLineTarget(false);
		// A line from a node to itself is refused.
		if (targetNode == getFocus()) {
			Toast.makeText(this, R.string.feedback_cant_target_same_node, Toast.LENGTH_LONG).show();
			return;
		}
		// Check if a line already exists between the two nodes
		for (Line line : getFocus().getLines()) {
			if (line.isParent(targetNode) || line.isTarget(targetNode)) { return; }
		}
		// Create a line between the nodes
		Line line = DomainUtils.createLine(getFocus(), targetNode);  
    	ViewCreator.createViewForLine(this, commonResources, line, userInterface, relativeLayout); 
		line.getParent().getNodeView().bringToFront();
		line.getTarget().getNodeView().bringToFront();
	}

	public void onSetLineColorProcessStart() { 
		DialogHandler.createSetLineColorDialog(this, colors).show();
	}
	
	public void onSetLineColorProcessFinished(int color) {
		mindMapStackHandler.push();
        if (focusedLine != null) { focusedLine.setLineColor(color); }
       	getRoot().updateAllLayout(); 
	}
	
	public void onDeleteLineClick() { 
		// --- Check if the line exists. ---
		Line line = focusedLine;
		if (line != null) { 
			mindMapStackHandler.push();
			// Lines to the parent hold the tree together and cannot be deleted here; only other
			// lines are removed.
			if (line.isLineToParent()) {
		        Toast.makeText(this, R.string.feedback_cant_delete_line, Toast.LENGTH_LONG).show();
			} else {
				// Delete the line
				relativeLayout.removeView(line.getLineView()); 
				line.getParent().getLines().remove(line);
				line.getTarget().getLines().remove(line);
				focusedLine = null;
		       	getRoot().updateAllLayout(); 
			}
		}
	}
	
	public void onSetLineShapeProcessStart () { 
		DialogHandler.createSetLineShapeDialog(this).show();
	}
	
	public void onSetLineShapeProcessFinished (LineShapeType shape) {
		if (focusedLine != null) { 
			mindMapStackHandler.push();
			focusedLine.setShape(shape);
			getRoot().updateAllLayout();
		}
	}

	public void onSetLineStyleProcessStart () {
		DialogHandler.createSetLineStyleDialog(this).show();
	}
	
	public void onSetLineStyleProcessFinished (LineStyleType lineStyle) {
		if (focusedLine != null) { 
			mindMapStackHandler.push();
			focusedLine.setStyle(lineStyle);
			getRoot().updateAllLayout();
		}
	}
	
	public void onCopy() {
		copyRoot = DomainUtils.copyNodeTreeWithoutIds(getFocus());
	}
	
	public void onCut() {
        // Cutting the root is refused and also empties the clipboard, so a later paste does
        // nothing.
        if (getFocus() == getRoot()) {
			Toast.makeText(this, R.string.feedback_cant_delete_node, Toast.LENGTH_SHORT).show();
			copyRoot = null;
		} else {
			mindMapStackHandler.push();
			// Copy
			copyRoot = DomainUtils.copyNodeTreeWithoutIds(getFocus());
			// Delete node
			Node newFocus = getFocus().getParent();
			deleteNodeTree(getFocus());
			// Set new node as focus
			setFocus(newFocus);
	       	getRoot().updateAllLayout();
		}
	}
	
	public void onPaste () { 
		// The tree pasted is built from copyRoot on each call, so copyRoot itself is never
		// attached and the same clipboard can be pasted again.
		if (copyRoot != null) {
			mindMapStackHandler.push();
			// Create a copy of the node tree and add to the node
			Node newRoot = DomainUtils.copyNodeTreeWithoutIds(copyRoot);
			// The tree is attached under the focus and moved before any views are created, so the
			// views are built at the final positions.
			Line lineToParent = updateNodeTreeOnPaste(newRoot);
			ViewCreator.createViewsForSubTree(this, commonResources, mindMapStackHandler.getMindMap(), newRoot, userInterface, relativeLayout);
			ViewCreator.createViewForLine(this, commonResources, lineToParent, userInterface, relativeLayout); 
			userInterface.setStateSetLineTarget(false);
			focusedLine = null;
	       	getRoot().updateAllLayout(); 
		}
	}
	
	private Line updateNodeTreeOnPaste (Node newRoot) {
		newRoot.setParent(getFocus());
		getFocus().addChild(newRoot);
		Line lineToParent = DomainUtils.createLine(getFocus(), newRoot);
		// Add under the focus
		float newCopyRootX = commonResources.floatCoordinateX(getFocus().getNodeView().getNodeX() + Math.round(getFocus().getNodeView().getNodeWidth()/2f));
		float newCopyRootY = commonResources.floatCoordinateY(getFocus().getNodeView().getNodeY() + getFocus().getNodeView().getNodeHeight()*2); 
		// Update all the children to the right position
		for (Node child : newRoot.getChildren()) {
			updateNodeLocationOnPaste(child, newCopyRootX, newCopyRootY);
		}
		// Update the root location
		newRoot.setLocationX(newCopyRootX);
		newRoot.setLocationY(newCopyRootY);
		return lineToParent;
	}
	
	/**
	 * Keeps each node's offset from its parent. For example, an old parent at (10, 10) with a
	 * child at (15, 30), given a new parent position of (200, 100), puts the child at (205, 120).
	 */
	private void updateNodeLocationOnPaste (Node node, float newParentX, float newParentY) {
		float newX = newParentX + (node.getLocationX() - node.getParent().getLocationX());
		float newY = newParentY + (node.getLocationY() - node.getParent().getLocationY());
		// Update all the children to the right position
		for (Node child : node.getChildren()) {
			updateNodeLocationOnPaste(child, newX, newY);
		}
		node.setLocationX(newX);
		node.setLocationY(newY);
	}
	
	public void onSetSurfaceColorProcessStart() {
		DialogHandler.createSetSurfaceColorDialog(this, colors).show();
	}
	
	public void onSetSurfaceColorProcessFinished(int color) {
		mindMapStackHandler.push();
		// setSurfaceColor sets both the model and the background; invalidate forces a redraw.
		setSurfaceColor(color);
		relativeLayout.invalidate();
	}
	
	public void onSetStyleProcessStart() {
		DialogHandler.createSetStylesDialog(this, styles).show();
	}
	
	public void onSetStyleProcessFinished(Style style) {
		mindMapStackHandler.push();
		// Set the surface color
		setSurfaceColor(style.getSurfaceColor());
		// Set all the styles
		setStyle(getRoot(), style);
		getRoot().updateAllLayout();
		relativeLayout.invalidate();
	}
	
	private void setStyle (Node node, Style style) {
		node.setBackgroundColor(style.getBackgroundColor());
		node.setBorderColor(style.getBorderColor());
		updateNodeShape(node, style.getShape());   
		for (Line line : node.getLines()) {
			// Only lines where this node is the parent are recoloured, so each line takes its
			// color from its parent end.
			if (line.isParent(node)) {
				line.setLineColor(style.getBorderColor());
			}
		}
		for (Node child : node.getChildren()) {
			setStyle(child, style);
		}
	}

	private void onGoToStartPosition () {
		// If the view is already at the start position, this menu action closes the activity
		// instead.
		if (!commonResources.isAtStartPosition()) {
        	goToStartPosition();
		} else {
			finish();
		}
       	getRoot().updateAllLayout();
	}
	
	private void onIncreaseZoom () { 
		commonResources.increaseZoom();
		getRoot().updateAllLayout(); 
	}
	
	private void onDecreaseZoom () { 
		commonResources.decreaseZoom();
       	getRoot().updateAllLayout();
	}
	
	private void onZoomToOverview () { 
		commonResources.zoomOverview();
       	getRoot().updateAllLayout();
	}
	
	/**
	 * Views for the current map are removed before undo() and rebuilt from the map the handler
	 * holds afterwards. Focus then returns to the root and focusedLine is cleared so neither
	 * points at a node or line from the map shown before.
	 */
	private void onUndo () {
		if (mindMapStackHandler.canUndo()) {
			ViewCreator.removeAllViews(mindMapStackHandler.getMindMap(), relativeLayout);
	        mindMapStackHandler.undo();
			ViewCreator.createViewsForMindMap(this, commonResources, mindMapStackHandler.getMindMap(), userInterface, relativeLayout);
			userInterface.setStateSetLineTarget(false);
			focusedLine = null;
			setFocus(getRoot());
			setSurfaceColor(mindMapStackHandler.getMindMap().getSurfaceColor());
			relativeLayout.invalidate();
		}
	}
	
	/**
	 * Mirrors onUndo with redo().
	 */
	private void onRedo () {
		if (mindMapStackHandler.canRedo()) {
			ViewCreator.removeAllViews(mindMapStackHandler.getMindMap(), relativeLayout);
	        mindMapStackHandler.redo();
			ViewCreator.createViewsForMindMap(this, commonResources, mindMapStackHandler.getMindMap(), userInterface, relativeLayout);
			userInterface.setStateSetLineTarget(false);
			focusedLine = null;
			setFocus(getRoot());
			setSurfaceColor(mindMapStackHandler.getMindMap().getSurfaceColor());
			relativeLayout.invalidate();
		}
	}
	
	/**
	 * onRequestPermissionsResult runs this same export when the PngExporter request code comes
	 * back granted.
	 */
	private void printMindMap () {
		PngExporter pngExporter = new PngExporter(this);
		pngExporter.print(mindMapStackHandler.getMindMap());
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only PngExporter's request code is handled. It must match the code used when the
            // permission was requested. The export runs only if the first result is a grant.
            case PngExporter.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					PngExporter pngExporter = new PngExporter(this);
					pngExporter.print(mindMapStackHandler.getMindMap());
                }
                return;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_print_png:
				printMindMap();
				break;
            case R.id.menu_undo:
				onUndo();
				break;
            case R.id.menu_redo:
				onRedo();
				break;
			case R.id.menu_uncollapse_all:
				onUncollapseAll();
				break;
			case R.id.menu_styles:
				onSetStyleProcessStart();
				break;
			case R.id.menu_surface:
				onSetSurfaceColorProcessStart();
				break;
			case R.id.menu_zoom_out:
				onDecreaseZoom();
				break;
			case R.id.menu_zoom_overview:
				onZoomToOverview();
				break;
			case R.id.menu_zoom_home:
				onGoToStartPosition();
				break;
			case R.id.menu_zoom_in:
				onIncreaseZoom();
				break;
        }
        // Each handled item still reaches the superclass, and its result is what is returned.
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Works only after initializeMindMapStacks has created mindMapStackHandler.
	 */
	public Node getRoot() { return mindMapStackHandler.getRoot(); }
	public Node getFocus() { return focus; }
	public int getSurfaceColor () { return mindMapStackHandler.getMindMap().getSurfaceColor(); }
	
	/**
	 * The shape is set before ViewCreator replaces the node's view, so the new view is built with
	 * the new shape.
	 */
	private void updateNodeShape(Node node, ShapeType newShape) {
    	node.setShape(newShape);
    	ViewCreator.replaceViewForNode(this, commonResources, node, userInterface, relativeLayout);
	}
	
	/**
	 * Keeps the model's surface color and the layout background in step.
	 */
	private void setSurfaceColor (int color) {
		mindMapStackHandler.getMindMap().setSurfaceColor(color);
		relativeLayout.setBackgroundColor(color);
	}
	
	private void initializeMindMapStacks (MindMap mindMap) {
		mindMapStackHandler = new MindMapStackHandler();
		mindMapStackHandler.setMindMap(mindMap);
		// Focus starts on the root, which needs its view, so views must already exist.
		setFocus(mindMapStackHandler.getRoot()); 
	}
	
	/**
	 * Popup panels and the icon, style and color lists are built once here and handed to the
	 * dialogs on each ...ProcessStart call.
	 */
	private void initializeDialogs () {
        nodePopupPanel = DialogHandler.createNodePopupPanel(this);
        linePopupPanel = DialogHandler.createLinePopupPanel(this);
        icons = DialogHandler.initializeIcons(this); 
        styles = DialogHandler.initializeStyles(this); 
        colors = DialogHandler.initializeColors(this); 
	}

	/**
	 * Only push() is called; this method changes no model or view.
	 */
	public void onNodeHasMoved() {
		mindMapStackHandler.push();
	}
}
