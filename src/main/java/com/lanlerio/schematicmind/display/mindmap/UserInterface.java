/*
 * Turns touches on node views and on the background layout into mind map actions. onTouch records
 * the touched view and the finger offset, then passes every event to a gesture detector and a
 * scale detector. Their callbacks act on the recorded view: taps and long presses focus, edit or
 * add nodes, scrolls drag a node or pan the map, and pinches zoom. While the line-target state is
 * set, taps and long presses only choose the end node of a new line.
 */
package com.lanlerio.schematicmind.display.mindmap;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanlerio.schematicmind.display.CommonResources;
import com.lanlerio.schematicmind.display.views.NodeView;

/*
	Interprets which element of the screen is selected and takes the appropriate action
 */
public class UserInterface implements View.OnTouchListener,
		GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener,// methods for double tap (onDoubleTapEvent() is not used)
		ScaleGestureDetector.OnScaleGestureListener{
	// fields
	private MindMapActivity activity;
	private CommonResources commonResources;
	private boolean hasNodeMoved = false;
	private boolean stateSetLineTarget = false;
	private GestureDetector gestureScanner;
	private ScaleGestureDetector scaleGestureScanner;
	private View targetView;
	private int fingerX = 0;
	private int fingerY = 0;
	private boolean multitouch;

	// constructor
	public UserInterface(MindMapActivity activity, CommonResources commonResources) {
		this.activity = activity;
		this.commonResources = commonResources;
		// This class also implements the double-tap listener, and GestureDetector registers it for
		// double taps itself when it is given such a listener.
		this.gestureScanner = new GestureDetector(this);
		this.scaleGestureScanner = new ScaleGestureDetector(activity, this);
	}

	// business methods
	public boolean onTouch(View v, MotionEvent me) {

		targetView = v;

		// A node drag ends when the finger lifts. The activity is told first, then the node view
		// updates its location, and the flag is reset so that a plain tap does not repeat this.
		if (me.getAction() == MotionEvent.ACTION_UP && hasNodeMoved && v instanceof NodeView) {
			hasNodeMoved = false;
			activity.onNodeHasMoved();
			((NodeView) v).updateLocationXY();
		}

		if (me.getAction() == MotionEvent.ACTION_DOWN && v instanceof  NodeView) {
			NodeView nodeView = (NodeView) v;
			// The finger's offset from the node's position keeps the grab point under the finger
			// while dragging. For example, a press at raw x 500 on a node at x 450 gives fingerX
			// 50.
			fingerX = (int) (me.getRawX() - nodeView.getNodeX());
			fingerY = (int) (me.getRawY() - nodeView.getNodeY());
		}

		return onTouchEvent(me);
	}

	private boolean onTouchEvent(MotionEvent me) {
		// multi touch
		if (me.getPointerCount() > 1) {
			// Set by any event with two or more pointers. onScroll clears it and skips one
			// background pan, so the first single-finger scroll after a pinch does not move the
			// map.
			multitouch = true;
		}

		// gestures(double tap, single tap, long press)
		gestureScanner.onTouchEvent(me);

		// scale gesture
		scaleGestureScanner.onTouchEvent(me);

		// Returning true consumes the event, so this listener keeps receiving the rest of the
		// gesture after ACTION_DOWN.
		return true;
	}

	// method for long press
	public void onLongPress(MotionEvent e) {
		if (stateSetLineTarget) {
			handleSetLineTarget();
		} else if (targetView instanceof NodeView) {
			activity.setFocus(((NodeView) targetView).getNode());
			activity.onSetNodeTextProcessStart();
		} else if (targetView instanceof RelativeLayout) {
			// detract relative location of relative layout
			int rlLayout[] = new int[2];
			// Raw coordinates are screen based, and subtracting the layout's window position turns
			// them into layout coordinates. For example, raw x 300 with the layout at x 20 gives
			// 280.
			activity.relativeLayout.getLocationInWindow(rlLayout);
			activity.onAddNodeProcessStart(Math.round(e.getRawX() - rlLayout[0]), Math.round(e.getRawY()) - rlLayout[1]);
		}
	}

	//double tap
	public boolean onDoubleTap(MotionEvent e) {
		if (stateSetLineTarget) {
			handleSetLineTarget();
		} else if (targetView instanceof NodeView) {
			activity.setFocus(((NodeView) targetView).getNode());
			activity.onSetNodeTextProcessStart();
		} else if (targetView instanceof RelativeLayout) {
			// detract relative location of relative layout
			int rlLayout[] = new int[2];
			activity.relativeLayout.getLocationInWindow(rlLayout);

			activity.onAddNodeProcessStart(Math.round(e.getRawX() - rlLayout[0]), Math.round(e.getRawY()) - rlLayout[1]);
		}
		return true;
	}

	//single tap
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (stateSetLineTarget) {
			handleSetLineTarget();
		} else if (targetView instanceof NodeView) {
			activity.setFocus(((NodeView) targetView).getNode());
			activity.showNodePopupPanel((NodeView) targetView);
		}
		return true;
	}

	//moving
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean success = false;
		// Scrolls with more than one finger are left to the scale detector and reported as
		// unhandled.
		if (e2.getPointerCount() <= 1) {
    		success = true;
			if(targetView instanceof NodeView) {
				// The new position is the raw finger position minus the offset stored on
				// ACTION_DOWN. Continuing the example, raw x 520 places the node at x 470.
				hasNodeMoved = true;

				((NodeView) targetView).updateLayoutParams((int) e2.getRawX() - fingerX, (int) e2.getRawY() - fingerY);
			} else if (targetView instanceof RelativeLayout) {
				if (multitouch) {
					multitouch = false;
				} else {
					// A background scroll shifts the top-left point by the scroll distance, then
					// lays out every node again from the root.
					commonResources.updateTopLeft(distanceX, distanceY);
					activity.getRoot().updateAllLayout();
				}
			}
		}
		return success;
    }

	@Override
	public boolean onScale(ScaleGestureDetector sgd) {
		// Zoom is changed around the pinch focus point, and then all node views are laid out again
		// for the new scale.
		commonResources.modifyZoom(sgd.getScaleFactor(), (int)sgd.getFocusX(), (int)sgd.getFocusY());
		activity.getRoot().updateAllLayout();
		return true;
	}

	/**
	 * Only a node view ends line-target mode. A tap or long press on the background leaves the
	 * mode on and does nothing.
	 */
	private void handleSetLineTarget() {
		if (targetView instanceof NodeView) {
			stateSetLineTarget = false;
			activity.onAddLineProcessFinished(((NodeView) targetView).getNode());
		}
	}

	// unused methods from interface
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	public void onShowPress(MotionEvent arg0) {

	}

	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent arg0) {
		// event when double tap occurs
		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector sgd) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector sgd) {

	}

	public void setStateSetLineTarget(boolean stateSetLineTarget) {
		this.stateSetLineTarget = stateSetLineTarget;
	}

	public MindMapActivity getActivity() {
		return activity;
	}

	// Developer payload part
	public static String generateDeveloperPayloadPartFive() {
		return "awd13D6Dd3";
	}
}
