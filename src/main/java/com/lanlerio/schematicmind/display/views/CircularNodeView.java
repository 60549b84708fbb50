/*
 * Draws a node as a circle sized to fit its text. getNodeBounds measures each line, finds the
 * smallest radius that encloses every line's corners plus padding (and the icon above the text
 * when shown), and stores the resulting square width and height. onMeasure reports that size, and
 * onDraw, getLineConnection and doesIntersect all build on it. onDraw repeats the same line
 * measurement at the current zoom, then paints the shadow, border and background circles, text in
 * black or white chosen by background brightness, the optional icon and the notification icons
 * along the bottom. The lines and bounds fields are rebuilt by both methods, so measuring and
 * drawing must see the same text and zoom for the text to fit the circle.
 */
package com.lanlerio.schematicmind.display.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.lanlerio.schematicmind.display.CommonResources;
import com.lanlerio.schematicmind.domain.Node;

public class CircularNodeView extends NodeView {

  /**
   * Horizontal gap between two notification icons, scaled by zoom when used.
   */
  private static final float notificationIconPadding = .5f;

  /**
   * iconPadding is the gap between the text block and the icon above it; padding is added to both
   * axes of each text corner before the radius is computed; both are scaled by zoom.
   */
  private static int iconPadding = 5;
  private static int padding = 5;
  /**
   * Per-line text bounds and lines, shared by getNodeBounds and onDraw and reassigned on every
   * call to either.
   */
  Rect[] bounds;
  String[] lines;
  Rect defaultBounds = new Rect();
  Rect minBounds = new Rect();
  Rect rect = new Rect();

  public CircularNodeView(Context context, Node node, CommonResources commonResources){
    super(context, node, commonResources);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // We first need to get the bounds of the text that we will be drawing
    // We then draw the circle in the appropriate size and draw the text
    float currentZoom = commonResources.getZoom();
    textPaint.setTextSize(textSize * currentZoom);
    backgroundPaint.setColor(node.getBackgroundColor());
    borderPaint.setColor(node.getBorderColor());
    textPaint.setTextAlign(Paint.Align.CENTER);
    lines = node.getText().split("\n");
    // split drops trailing empty strings, so text made only of newlines such as "\n\n" yields zero
    // lines; one empty line is used so the circle still gets a size.
    if (lines.length == 0){
      lines = new String[]{""};
    }
    bounds = new Rect[lines.length];
    float totalHeight = 0;
    int actualTextSize = (int)(textSize * currentZoom);
    // The zoomed size is truncated, so a small zoom such as 12 × 0.05 = 0.6 would give 0; it is
    // raised to 1 so the text measurements stay usable.
    if (actualTextSize == 0) actualTextSize = 1;
    textPaint.setTextSize(actualTextSize);
    int border = Math.round(borderSize * currentZoom);
    if (border == 0) border = 1;
    int focus = 0;
    if (isFocused) focus = border;
    int tp = Math.round(textPadding * currentZoom);
    textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);
    for (int i = 0; i < bounds.length; i++) {
      bounds[i] = new Rect();
      // An empty line is measured as a space so it still takes up a line's height.
      if(lines[i].equals("") || lines[i] == null)
        textPaint.getTextBounds(" ", 0, " ".length(), bounds[i]);
      else
        textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
      // Each line's top and bottom are stretched to at least those of fullHeightText, so a line
      // without tall letters or descenders keeps the same height and spacing as any other.
      if (Math.abs(defaultBounds.top) > Math.abs(bounds[i].top))
        bounds[i].top = defaultBounds.top;
      if (defaultBounds.bottom > bounds[i].bottom)
        bounds[i].bottom = defaultBounds.bottom;
      totalHeight += bounds[i].height();
    }
    // The whole block is never shorter than the height of "e".
    textPaint.getTextBounds("e", 0, "e".length(), minBounds);
    if (totalHeight < minBounds.height()) totalHeight = minBounds.height();
    // r is the inner radius: half the width minus the border and the focus ring. Because the view
    // is square, the centre sits at r + border + focus on both axes.
    int r = Math.round((width/2f) - border - focus);
    if (isFocused) //we draw a thick circle to emulate the shadow
      canvas.drawCircle(r + border + focus, r + border + focus, r + border + focus, shadowPaint);
    // The border circle of radius r + border is drawn first and the background circle of radius r
    // on top, leaving a ring exactly border wide; swapping them would hide the background.
    canvas.drawCircle(r + border + focus, r + border + focus, r + border, borderPaint);
    canvas.drawCircle(r + border + focus, r + border + focus, r, backgroundPaint);
    // Per-mille luma weights of red, green and blue give brightness from 0 to 255. White
    // (255,255,255) gives 255 > 100, so the text is black; navy (0,0,128) gives 14, so the text is
    // white.
    if ((299 * Color.red(node.getBackgroundColor()) +
            587 * Color.green(node.getBackgroundColor()) +
            114 * Color.blue(node.getBackgroundColor())) / 1000 > 100)
      textPaint.setColor(Color.BLACK);
    else
      textPaint.setColor(Color.WHITE);
    // The block height is all line heights plus one text gap between each pair of lines, and ty
    // starts half of it above the centre so the block is centred vertically.
    int h = Math.round(totalHeight) + ((bounds.length-1)*tp);
    int ty = r + border + focus - Math.round(h/2);
    int tx = r + border + focus;
    for (int i = 0; i < bounds.length; i++){
      // Adding the line's top magnitude moves ty to its baseline for drawText; adding its bottom
      // and the gap then moves ty to the top of the next line.
      ty = ty + Math.abs(bounds[i].top);
      lines[i] = lines[i].trim();
      canvas.drawText(lines[i], tx, ty, textPaint);
      ty = ty + bounds[i].bottom + tp;
    }
    // The icon is a square as tall as the first line, centred horizontally and placed ip above the
    // top of the text block.
    if (node.isShowIcon() && icon != null){
      int iconSize = bounds[0].height();
      int ip = Math.round(iconPadding * currentZoom);
      tx = r + border + focus - Math.round(iconSize/2f);
      ty = r + border + focus - Math.round(h/2f + iconSize) - ip;
      Rect iconRect = new Rect(tx, ty, tx + iconSize, ty + iconSize);
      canvas.drawBitmap(icon ,null, iconRect, null);
    }
    if (node.isShowNotificationIcons()){
      int notificationIconSize = 3*border;
      int notificationIconStartX, notificationIconStartY;
      // With both notes and hidden children, the first icon starts one icon width plus the gap
      // left of centre, and the second starts one gap plus one width after the first, so the pair
      // sits around the centre. Otherwise a single icon is centred. In both cases its bottom edge
      // lies at 2r + 1.5 border + focus.
      if (node.hasNotes() && node.isChildrenHidden()){
        notificationIconStartX = r + border + focus - notificationIconSize - Math.round(notificationIconPadding*currentZoom);
        notificationIconStartY = r*2 + Math.round(1.5f*border) + focus - notificationIconSize;
      } else {
        notificationIconStartX = r + border + focus - Math.round(notificationIconSize/2f);
        notificationIconStartY = r*2 + Math.round(1.5f*border) + focus - notificationIconSize;
      }
      drawNotificationIcons(canvas, notificationIconStartX, notificationIconStartY,
              notificationIconStartX + Math.round(notificationIconPadding*currentZoom) + notificationIconSize, notificationIconStartY,
              notificationIconSize);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The bounds rectangle always starts at 0,0, so its right and bottom are the measured width
    // and height.
    Rect r = getNodeBounds();
    setMeasuredDimension(r.right, r.bottom);
  }

  @Override
  public Rect getNodeBounds() {
    // Now we return a rectangle that contains the entire view
    // This is used as the layout's measure
    float currentZoom = commonResources.getZoom();
    lines = node.getText().split("\n");
    if (lines.length == 0){
      lines = new String[]{""};
    }
    bounds = new Rect[lines.length];
    float totalHeight = 0;
    int actualTextSize = (int)(textSize * currentZoom);
    if (actualTextSize == 0) actualTextSize = 1;
    textPaint.setTextSize(actualTextSize);
    int border = Math.round(borderSize * currentZoom);
    if (border == 0) border = 1;
    int d = Math.round(padding * currentZoom);
    int tp = Math.round(textPadding * currentZoom);
    int focus = 0;
    if (isFocused) focus = border;
    textPaint.getTextBounds(fullHeightText, 0, fullHeightText.length(), defaultBounds);
    for (int i = 0; i < bounds.length; i++) {
      bounds[i] = new Rect();
      if(lines[i].equals("") || lines[i] == null)
        textPaint.getTextBounds(" ", 0, " ".length(), bounds[i]);
      else
        textPaint.getTextBounds(lines[i], 0, lines[i].length(), bounds[i]);
      if (Math.abs(defaultBounds.bottom) > Math.abs(bounds[i].bottom))
        bounds[i].bottom = defaultBounds.bottom;
      if (Math.abs(defaultBounds.top) > Math.abs(bounds[i].top))
        bounds[i].top = defaultBounds.top;
      totalHeight += bounds[i].height();
    }
    textPaint.getTextBounds("e", 0, "e".length(), minBounds);
    if (totalHeight < minBounds.height()) totalHeight = minBounds.height();
    int radius = 0;
    int height = Math.round(totalHeight) + ((bounds.length-1)*tp);
    // The radius is the largest distance from the center to a corner of a text line
    // We will obtain the width and height compared to this center along the y-axis
    // We will keep this with the maximum distance returned by the pythagoras
    int ny = Math.round(height/2f);
    for (Rect rec : bounds){
      int nx = Math.round(rec.width()/2f);
      int r = (int)Math.round(Math.sqrt((Math.pow(nx+d, 2) + Math.pow(Math.abs(ny)+d, 2))));
      if (r > radius) radius = r;
      r = (int)Math.round(Math.sqrt((Math.pow(nx+d, 2) + Math.pow(Math.abs(ny-rec.height())+d, 2))));
      if (r > radius) radius = r;
      // ny moves down past this line and the gap, so the next line's corners are measured from the
      // same centre.
      ny = ny-rec.height()-tp;
    }
    if (node.isShowIcon() && icon != null){
      int iconSize = bounds[0].height();
      int ip = Math.round(iconPadding * currentZoom);
      // The icon's far edge is half the text block, the icon gap and the icon height above the
      // centre, plus padding; its corner is half the icon width plus padding to the side.
      ny = Math.round(height/2f) + ip + iconSize + d;
      int r = (int)Math.round(Math.sqrt((Math.pow(Math.round(iconSize/2f) + d, 2) + Math.pow(ny, 2))));
      if (r > radius) radius = r;
    }
    // The diameter is grown by the border and focus ring on each side, and height is set equal to
    // width so the view is square.
    width = radius*2 + border*2 + focus*2;
    this.height = width;
    rect.set(0,0,width,this.height);
    return rect;
  }

  @Override
  public Point getLineConnection(float ox, float oy){
    // Returns the point on the circle's border in the direction of the given point
    float cx = x + (width/2f);
    float cy = y + (height/2f);
    // A point at the centre has no direction and would make rl zero in the division below, so the
    // centre itself is returned.
    if (cx == ox && cy == oy)
      return new Point(Math.round(cx), Math.round(cy));
    float r = width / 2f;
    // rl is the distance to the given point, and c scales each offset down to the radius. Example:
    // centre (50,50), width 60 and point (110,130) give offsets 60 and 80, rl 100, c 0.3 and
    // deltas 18 and 24, so the result is (68,74).
    float rl = (float)Math.sqrt((Math.pow(Math.abs(cy-oy), 2)) + (Math.pow(Math.abs(cx-ox), 2)));
    float c = (r/rl);
    int deltaX = Math.round(Math.abs(cx-ox)*c);
    int deltaY = Math.round(Math.abs(cy-oy)*c);
    //switch as needed
    int nx = Math.round(cx);
    int ny = Math.round(cy);
    // The deltas are magnitudes, so each one is applied toward the side the given point lies on.
    if (nx > ox) nx-=deltaX;
    else nx+=deltaX;
    if (ny > oy) ny-=deltaY;
    else ny+=deltaY;
    return new Point(nx,ny);
  }

  @Override
  public boolean doesIntersect(int x, int y) {
    // The point hits the node if its distance to the circle's center is at most the radius
    double r = (width / 2.0);
    double dx = x-(this.x+r);
    double dy = y-(this.y+r);
    double dr = Math.sqrt(dx*dx + dy*dy);
    return dr <= r;
  }
}
