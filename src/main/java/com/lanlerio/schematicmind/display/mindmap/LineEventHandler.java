/*
 * Opens the line popup when a drawn line is tapped. onTouch works out where the touch lies
 * relative to the activity's layout. Only when LineView reports that point as close to the line
 * does it pass the event to a GestureDetector and consume it; other touches return false so other
 * listeners can take them. A confirmed single tap or a double tap then shows the popup at the raw
 * screen position.
 */
package com.lanlerio.schematicmind.display.mindmap;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lanlerio.schematicmind.display.views.LineView;

public class LineEventHandler extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    
	private MindMapActivity activity;
    private LineView lineView;
    private GestureDetector gestureScanner;
	
	public LineEventHandler (MindMapActivity activity, LineView lineView) {
    	gestureScanner = new GestureDetector(this);
    	this.lineView = lineView;
    	this.activity = activity;
    }
	
	@Override
    public boolean onTouch(View v, MotionEvent event) {
		// Subtracting the layout's window position turns the raw screen coordinates into
		// layout-relative ones before the distance test.
		int[] pos = new int[2];
		activity.relativeLayout.getLocationInWindow(pos);
        if (lineView.isClickEventCloseToLine(Math.round(event.getRawX() - pos[0]), Math.round(event.getRawY()) - pos[1])) {
        	gestureScanner.onTouchEvent(event);
        	return true;
        }
        return false;
    }
     
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e){
    	activity.showLinePopupPanel(lineView, (int)e.getRawX(), (int)e.getRawY());
        return true; 
    }
    
    @Override
    public boolean onDoubleTap(MotionEvent e) { 
    	activity.showLinePopupPanel(lineView, (int)e.getRawX(), (int)e.getRawY());
        return true; 
    }
	
	public static String generateBase64EncodedPublicKeyPartSix () {
		return "ydzbR1oITCnmC2jkZaIW8hKHEm4OguXs2GFGbjF";
	}
    
}
