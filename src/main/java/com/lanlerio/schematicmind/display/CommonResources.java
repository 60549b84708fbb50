/*
 * Holds the pan offset and zoom of the mind map view and converts between logic coordinates, in
 * which nodes are placed, and display pixels by display = (logic - topLeft) * zoom. Zoom changes
 * keep a focus point fixed on screen and are clamped to 0.2 through 5. It also computes the
 * bounding box of the visible nodes to fit the whole map on screen, and centers the view on the
 * root node using the layout's window position.
 */
package com.lanlerio.schematicmind.display;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Display;

import com.lanlerio.schematicmind.display.mindmap.MindMapActivity;
import com.lanlerio.schematicmind.domain.Node;

import java.util.Iterator;

public class CommonResources
{
	private static final float MEDIUM_DENSITY = 160.0f;
   private static final float ZOOM_CHANGE = 1.0f;
   private static final float MIN_ZOOM = 0.2f;
   private static final float MAX_ZOOM = 5.0f;
   private int displayWidth;
	private int displayHeight;
	private float topLeftX = 0;
	private float topLeftY = 0;
	private float zoom = 1.0f;
	private float startZoom = 1.0f;

   private MindMapActivity activity;
   


	public CommonResources(Display display, MindMapActivity activity)
	{
	   // Without a display the width and height stay 0, so the centering methods work with a
	   // screen of zero size.
	   if (display != null) {
	      displayWidth = display.getWidth();
	      displayHeight = display.getHeight();
	   }
	   this.activity = activity;
	   topLeftX = 0;
		topLeftY = 0;
		startZoom = 1.0f;
	}

   /**
    * Convert logic pixel length to display pixel length
    */
	public int pixelLength(float length)
	{
		return Math.round(zoom * length);
	}

   /**
    * Convert display pixel length to logic pixel length
    */
	public float floatLength(int length)
	{
		return length / zoom;
	}

   /**
    * Convert logic pixel coordinate to display pixel coordinate
    */
	public int pixelCoordinateX(float coordinate)
	{
		// Example: with topLeftX 50 and zoom 2, logic x 100 maps to (100 - 50) * 2 = 100 display
		// pixels; floatCoordinateX reverses this.
		return Math.round(((coordinate - topLeftX) * zoom));
	}

   /**
    * Convert logic pixel coordinate to display pixel coordinate
    */
	public int pixelCoordinateY(float coordinate)
	{
		return Math.round(((coordinate - topLeftY) * zoom));
	}

   /**
    * Convert display pixel coordinate to logic pixel coordinate
    */
	public float floatCoordinateX(int coordinate)
	{
		return (coordinate / zoom) + topLeftX;
	}

   /**
    * Convert display pixel coordinate to logic pixel coordinate
    */
	public float floatCoordinateY(int coordinate)
	{
		return (coordinate / zoom) + topLeftY;
	}


	public void modifyZoom(float delta, int focusX, int focusY)
	{
	   // Clamping rescales delta so the zoom lands exactly on the limit, e.g. zoom 4 with delta 2
	   // gets delta 1.25 and ends at 5.
	   if (zoom * delta < MIN_ZOOM) {
	      delta = MIN_ZOOM / zoom;
	   } else if (zoom * delta > MAX_ZOOM) {
         delta = MAX_ZOOM / zoom;
	   }
		// Moving topLeft by (1 - 1/delta) of the focus distance keeps the logic point under the
		// focus fixed: at zoom 1, delta 2, focusX 100, topLeftX grows by 50, and 100/2 + 50 equals
		// the old 100/1 + 0.
		topLeftX += (1 - 1 / delta) * floatLength(focusX);
		topLeftY += (1 - 1 / delta) * floatLength(focusY);
		zoom *= (delta);
	}

   public void increaseZoom()
   {
      // Steps add to the zoom: 1 becomes 2, while 0.4 becomes 0.6 through delta (0.4 + 0.2) / 0.4
      // = 1.5.
      if (zoom >= 1) {
         float delta = (zoom + ZOOM_CHANGE) / zoom;
         // centered on the middle of the screen
         modifyZoom(delta, displayWidth / 2, displayHeight / 2);
      } else {
         float delta = (zoom + MIN_ZOOM) / zoom;
         // centered on the middle of the screen
         modifyZoom(delta, displayWidth / 2, displayHeight / 2);
      }
   }

   public void decreaseZoom()
   {
      if (zoom <= 1) {
         // At zoom 0.2 delta is 0, which modifyZoom clamps back to 1, so the zoom stays at its
         // minimum.
         float delta = (zoom - MIN_ZOOM) / zoom;
         // centered on the middle of the screen
         modifyZoom(delta, displayWidth / 2, displayHeight / 2);
      } else {
         float delta = (zoom - ZOOM_CHANGE) / zoom;
         // centered on the middle of the screen
         modifyZoom(delta, displayWidth / 2, displayHeight / 2);
      }
   }
	
   public void goToStartPosition() {
      Node root = activity.getRoot();
      zoom = startZoom;
      Rect r = root.getNodeView().getNodeBounds();
      int[] rlLayout = new int[2];
      activity.relativeLayout.getLocationInWindow(rlLayout);
      // the latter values can be < 0 so that we always have the root at the center of the screen
      topLeftX = (root.getLocationX() - displayWidth / 2.0f)
            + rlLayout[0] + r.right / 2.0f;
      topLeftY = (root.getLocationY() - displayHeight / 2.0f)
            + rlLayout[1] + r.bottom / 2.0f;
   }

   public boolean isAtStartPosition() {
      Node root = activity.getRoot();
      Rect r = root.getNodeView().getNodeBounds();
      int[] rlLayout = new int[2];
      activity.relativeLayout.getLocationInWindow(rlLayout);
      // Uses the same formulas as goToStartPosition with exact equality, so it is true only when
      // offset and zoom match those values exactly.
      return topLeftX == ((root.getLocationX() - displayWidth / 2.0f)
               + rlLayout[0] + r.right / 2.0f) 
            && topLeftY == ((root.getLocationY() - displayHeight / 2.0f)
               + rlLayout[1] + r.bottom / 2.0f) && zoom == startZoom;
   }   

   public void zoomOverview() {
      RectF zb = getEncapsulatingBox();
      int[] rlLayout = new int[2];
      activity.relativeLayout.getLocationInWindow(rlLayout);
      int dh = displayHeight - rlLayout[1];
      int dw = displayWidth - rlLayout[0];
      // Takes the smaller fit so the box fills at most 90% of the space right of and below the
      // layout; e.g. 600 by 1000 pixels for a 600 by 500 box gives min(1.8, 0.9) = 0.9.
      float newZoom = Math.min((dh * 0.9f) / zb.height(),
            (dw * 0.9f) / zb.width());
      if (newZoom < MIN_ZOOM) {
         newZoom = MIN_ZOOM;
      } else if (newZoom > MAX_ZOOM) {
         newZoom = MAX_ZOOM;
      }
      zoom = newZoom;
      // Centers the box: the visible logic width is dw / zoom, and half of the spare width goes to
      // its left.
      topLeftX = zb.left - ((dw / zoom) - zb.width()) / 2;
      topLeftY = zb.top - ((dh / zoom) - zb.height()) / 2;

   }


   public RectF getEncapsulatingBox() {
      Node root = activity.getRoot();
      return getEncapsulatingBox(root);
   }

   public RectF getEncapsulatingBox(Node root) {
      // Node sizes are in display pixels, so they are divided by zoom to get logic units; the
      // root's box seeds the result even if the root is hidden.
      RectF zb = new RectF(root.getLocationX(), root.getLocationY(),
            root.getLocationX() + root.getNodeView().getNodeWidth() / zoom,
            root.getLocationY()
                  + root.getNodeView().getNodeHeight() / zoom);

      return zoomBox(root, zb);
   }

   private RectF zoomBox(Node node, RectF zb) {
      // A hidden node adds nothing itself, but its children are still visited and can widen the
      // box.
      if (!node.getIsHidden()) {
         RectF box = new RectF(node.getLocationX(), node.getLocationY(),
               node.getLocationX()
                     + node.getNodeView().getNodeWidth() / zoom, node
                     .getLocationY()
                     + node.getNodeView().getNodeHeight() / zoom);
         if (box.left < zb.left) {
            zb.left = box.left;
         }
         if (box.top < zb.top) {
            zb.top = box.top;
         }
         if (box.right > zb.right) {
            zb.right = box.right;
         }
         if (box.bottom > zb.bottom) {
            zb.bottom = box.bottom;
         }
      }
      Iterator<Node> iterator = node.getChildren().iterator();
      while (iterator.hasNext()) {
         Node child = iterator.next();
         zb = zoomBox(child, zb);
      }
      return zb;
   }

   public int convertPxToDp(int px) {
      // Divides by densityDpi / 160; e.g. 100 px at 320 dpi gives 50 dp.
      return Math.round(px
            / ((float) activity.getResources().getDisplayMetrics().densityDpi / MEDIUM_DENSITY));
   }
	
	public int getDisplayWidth()
	{
		return displayWidth;
	}

	public int getDisplayHeight()
	{
		return displayHeight;
	}

	public float getTopLeftX()
	{
		return topLeftX;
	}

	public float getTopLeftY()
	{
		return topLeftY;
	}

	public float getZoom()
	{
		return zoom;
	}

	public float getStartZoom()
	{
		return startZoom;
	}

	public void setTopLeftX(float topLeftX)
	{
		this.topLeftX = topLeftX;
	}
	
	public void updateTopLeft(float dx, float dy)
   {
      // The cast drops the fraction before dividing by zoom: dx 3.7 at zoom 2 moves topLeftX by
      // 1.5.
      topLeftX += floatLength((int) dx);
      topLeftY += floatLength((int) dy);
   }

	public void setTopLeftY(float topLeftY)
	{
		this.topLeftY = topLeftY;
	}

	public void setZoom(float zoom)
	{
		this.zoom = zoom;
	}
	
	public int getDrawableID(String name) {
	   return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
	}

   public int getSurfaceColor() {
      return activity.getSurfaceColor();
   }

   public static String generateBase64EncodedPublicKeyPartTen() {
      return "jmRc7lMDSTlZrGDu/hd9PfMgBIgR1BgGe2QIDAQAB";
   }


}
