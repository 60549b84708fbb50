/*
 * Builds and removes the Android views that draw a mind map inside a RelativeLayout. Creation
 * walks the node tree twice: it first adds a view for each visible node, then a view for each
 * visible line, and finally raises the node views above the lines. Each node and line keeps a
 * reference to its own view, and replaceViewForNode and removeAllViews depend on these references.
 * Passing a null UserInterface creates the views without touch listeners, as the image export
 * does.
 */
package com.lanlerio.schematicmind.display.mindmap;

import android.content.Context;
import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.lanlerio.schematicmind.display.CommonResources;
import com.lanlerio.schematicmind.display.views.CircularNodeView;
import com.lanlerio.schematicmind.display.views.HexagonalNodeView;
import com.lanlerio.schematicmind.display.views.LineView;
import com.lanlerio.schematicmind.display.views.NoBorderNodeView;
import com.lanlerio.schematicmind.display.views.NodeView;
import com.lanlerio.schematicmind.display.views.OctagonalNodeView;
import com.lanlerio.schematicmind.display.views.OvalNodeView;
import com.lanlerio.schematicmind.display.views.RectangleNodeView;
import com.lanlerio.schematicmind.display.views.RoundedRectangleNodeView;
import com.lanlerio.schematicmind.domain.Line;
import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.Node;

/*
	Creates the NodeViews and LineViews
 */
public class ViewCreator {
	public static void createViewsForMindMap(Context context, CommonResources commonResources, MindMap mindMap, UserInterface ui, RelativeLayout relativeLayout) {
		createViewsForSubTree(context, commonResources, mindMap, mindMap.getRootNode(), ui, relativeLayout);
	}

	/**
	 * Node views are added before line views, so the lines would cover them. The final pass then
	 * raises node views from the map root, which requires every visible node of the whole map, not
	 * just this subtree, to already have a view.
	 */
	public static void createViewsForSubTree(Context context, CommonResources commonResources, MindMap mindMap, Node subtreeRoot, UserInterface ui, RelativeLayout relativeLayout) {
		createViewsForAllNodes(context, commonResources, subtreeRoot, ui, relativeLayout);
		createViewsForAllLines(context, commonResources, subtreeRoot, ui, relativeLayout);
		// make sure all node views are displayed on top
		bringNodesToFront(mindMap.getRootNode());
	}

	private static void createViewsForAllNodes(Context context, CommonResources commonResources, Node node, UserInterface ui, RelativeLayout relativeLayout) {
		// A hidden node gets no view, but its children are still visited and get views unless they
		// are hidden themselves.
		if (!node.getIsHidden()) {
			createViewForNode(context, commonResources, node, ui, relativeLayout);
		}
		for (Node n : node.getChildren()) {
			createViewsForAllNodes(context, commonResources, n, ui, relativeLayout);
		}
	}

	public static NodeView createViewForNode(Context context, CommonResources commonResources, Node node, UserInterface ui, RelativeLayout relativeLayout) {
		// create NodeView

		switch (node.getShape()) {
			case CIRCULAR:
				node.setNodeView(new CircularNodeView(context, node, commonResources));
				break;
			case NOBORDER:
				node.setNodeView(new NoBorderNodeView(context, node, commonResources));
				break;
			case OVAL:
				node.setNodeView(new OvalNodeView(context, node, commonResources));
				break;
			case ROUNDEDRECTANGLE:
				node.setNodeView(new RoundedRectangleNodeView(context, node, commonResources));
				break;
			case HEXAGONAL:
				node.setNodeView(new HexagonalNodeView(context, node, commonResources));
				break;
			case OCTAGONAL:
				node.setNodeView(new OctagonalNodeView(context, node, commonResources));
				break;
			default:
				node.setNodeView(new RectangleNodeView(context, node, commonResources));
				break;
		}
		// The view is read back from the node because each case of the switch stores it there.
		NodeView nodeView = node.getNodeView();

		// apply listener
		if (ui != null) {
			nodeView.setOnTouchListener(ui);
		}

		// get dimensions from view
		Rect dimensions = nodeView.getNodeBounds();

		// add NodeView to layout
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(dimensions.right, dimensions.bottom);
		rlParams.leftMargin = commonResources.pixelCoordinateX(node.getLocationX());
		rlParams.topMargin = commonResources.pixelCoordinateY(node.getLocationY());
		relativeLayout.addView(nodeView, rlParams);

		return nodeView;
	}

	public static void replaceViewForNode(Context context, CommonResources commonResources, Node node, UserInterface ui, RelativeLayout relativeLayout) {
		// Only visible nodes have a view to replace. Focus is read from the old view after it
		// leaves the layout but before createViewForNode stores the new view on the node, so the
		// new view takes over the old focus.
		if (!node.getIsHidden()) {
			relativeLayout.removeView(node.getNodeView());

			// create new view and keep its focus
			boolean isFocus = node.getNodeView().getIsFocus();
			NodeView nodeView = createViewForNode(context, commonResources, node, ui, relativeLayout);
			nodeView.setFocus(isFocus);
		}
	}

	private static void createViewsForAllLines(Context context, CommonResources commonResources, Node node, UserInterface ui, RelativeLayout relativeLayout) {
		for (Line l : node.getLines()) {
			// A view is created only from the node that the line reports as its parent, so a line
			// listed under several nodes gets a single view.
			if (l.isParent(node)) {

				if (!l.getIsHidden()) {
					createViewForLine(context, commonResources, l, ui, relativeLayout);
				}
			}
		}
		for (Node n : node.getChildren()) {
			createViewsForAllLines(context, commonResources, n, ui, relativeLayout);
		}
	}

	public static void createViewForLine(Context context, CommonResources commonResources, Line line, UserInterface ui, RelativeLayout relativeLayout) {
		// create LineView
		LineView lineView = new LineView(context, line, commonResources);
		line.setLineView(lineView);

		// add LineView to layout
		RelativeLayout.LayoutParams rlParams = lineView.getRelativeLayoutParams();

		relativeLayout.addView(lineView, rlParams);

		//apply listener
		if (ui != null) {
			// Each line view gets its own LineEventHandler, bound to the activity behind the
			// UserInterface.
			lineView.setOnTouchListener(new LineEventHandler(ui.getActivity(), lineView));
		}
	}

	private static void bringNodesToFront(Node node) {
		if (!node.getIsHidden()) {
			// Node views are raised in tree order, so nodes visited later end up above nodes
			// visited earlier.
			node.getNodeView().bringToFront();
		}
		for (Node n : node.getChildren()) {
			bringNodesToFront(n);
		}
	}

	public static void removeAllViews(MindMap mindMap, RelativeLayout relativeLayout) {
		// Nodes are recycled before their views are detached. removeNode then removes each node
		// view and each parent-side line view and clears the references, so that later code finds
		// no view.
		mindMap.getRootNode().recycleAllNodes();
		removeNode(mindMap.getRootNode(), relativeLayout);
	}
	
	private static void removeNode(Node node, RelativeLayout relativeLayout) {
		// The null checks let this pass over hidden nodes, which never got a view, and over lines
		// or nodes whose views were already removed.
		if (node.getNodeView() != null) {
			relativeLayout.removeView(node.getNodeView());
			node.setNodeView(null);
		}

		for (Line l : node.getLines()) {
			if (l.isParent(node)) {
				if (l.getLineView() != null) {
					relativeLayout.removeView(l.getLineView());
					l.setLineView(null);
				}
			}
		}

		for (Node n : node.getChildren()) {
			removeNode(n, relativeLayout);
		}
	}

	// Base64 Encoded Public Key
	public static String generateBase64EncodedPublicKeyPartEight() {
		return "1RYCaR2WdEbSL7xlonluLRbh/lQoNtMLra9hkJF";
	}
}
