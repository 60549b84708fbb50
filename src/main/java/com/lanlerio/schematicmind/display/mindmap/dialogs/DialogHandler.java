/*
 * Builds the mind map screen's popup panels and alert dialogs through static factory methods, and
 * loads the colors, icons and styles they offer from array resources. Each panel and dialog is
 * tied to a MindMapActivity. A panel button first closes the panel and then calls an activity step
 * such as a ...ProcessStart method. A dialog choice is passed back through the matching
 * ...ProcessFinished method or, for the More dialog, a direct action. Building a panel and placing
 * it are separate steps: create...PopupPanel wires the panel, and show...PopupPanel measures it
 * and clamps it to the display. The list dialogs map the clicked row index to a value, so each
 * resource array's order must match its switch cases or list.
 */
package com.lanlerio.schematicmind.display.mindmap.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lanlerio.schematicmind.R;
import com.lanlerio.schematicmind.display.CommonResources;
import com.lanlerio.schematicmind.display.mindmap.MindMapActivity;
import com.lanlerio.schematicmind.display.views.LineView;
import com.lanlerio.schematicmind.display.views.NodeView;
import com.lanlerio.schematicmind.domain.LineShapeType;
import com.lanlerio.schematicmind.domain.LineStyleType;
import com.lanlerio.schematicmind.domain.ShapeType;
import com.lanlerio.schematicmind.domain.Style;
import com.lanlerio.schematicmind.domain.utils.DomainUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static methods and no fields, so all state lives in the returned panels and dialogs,
 * whose anonymous listeners capture the activity and any list or array passed in.
 */
public class DialogHandler {

    /*
     **********************************************************************
     * Handle the initialization of the dialogs
     **********************************************************************
     */

    /**
     * Fills the color list with support colors in order to displays them in dialogs
     */
    public static List<Integer> initializeColors(Context context) {
        // The list keeps the resource order, so index i is the i-th entry of R.array.colors; an
        // entry that Color.parseColor can't read throws IllegalArgumentException, and no list is
        // returned.
        List<Integer> colorList = new ArrayList<>();
        String[] colors = context.getResources().getStringArray(R.array.colors);

        // transform the string representation of a color into int
        for (String color : colors) {
            colorList.add(Color.parseColor(color));
        }

        return colorList;
    }

    /**
     * Builds one Style per name in R.array.mindmap_styles, in that order, by handing each name to
     * loadStyle; a list in this order can go to createSetStylesDialog, which indexes it by the
     * clicked row.
     */
    public static List<Style> initializeStyles(MindMapActivity activity) {
        // Every entry must be the name of an array resource in this package; see loadStyle.
        String[] styleNames = activity.getResources().getStringArray(R.array.mindmap_styles);
        List<Style> styles = new ArrayList<>();

        // transform the default styles into Java representation given their name
        for (String styleName : styleNames) {
            styles.add(loadStyle(activity, styleName));
        }
        return styles;
    }

    /**
     * Returns the icon names as they are; createSetIconDialog uses the clicked grid position as a
     * direct index into the array it receives.
     */
    public static String[] initializeIcons(Context context) {
        return context.getResources().getStringArray(R.array.icons);
    }

    /*
     **********************************************************************
     * Handle the construction of the popup panels
     **********************************************************************
     */

    public static PopupWindow createNodePopupPanel(final MindMapActivity activity) {
        // The panel content is inflated without a parent, so the layout params set on it below are
        // the only ones it has.
        final PopupWindow nodePopupPanel = new PopupWindow(activity);
        final LinearLayout panelLayout =
                (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_node_panel, null);
        panelLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nodePopupPanel.setContentView(panelLayout);
        // A non-null background is what lets a PopupWindow close on outside touches on older
        // platform releases; setOutsideTouchable alone is not enough there.
        nodePopupPanel.setBackgroundDrawable(new BitmapDrawable());
        nodePopupPanel.setOutsideTouchable(true);
        // WRAP_CONTENT lets the popup take the panel's own size, the same size showNodePopupPanel
        // measures when it places the panel.
        nodePopupPanel.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        nodePopupPanel.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Each button closes the panel first and only then hands control to the activity, so
        // whatever the activity opens next appears with the panel already gone.
        panelLayout.findViewById(R.id.panelNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                nodePopupPanel.dismiss();
                // call the corresponding method
                activity.onAddNodeProcessStart();
            }
        });
        panelLayout.findViewById(R.id.panelText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                nodePopupPanel.dismiss();
                // call the corresponding method
                activity.onSetNodeTextProcessStart();
            }
        });
        panelLayout.findViewById(R.id.panelBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                nodePopupPanel.dismiss();
                // call the corresponding method
                activity.onSetNodeBackgroundProcessStart();
            }
        });
        panelLayout.findViewById(R.id.panelBorder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                nodePopupPanel.dismiss();
                // call the corresponding method
                activity.onSetNodeBorderProcessStart();
            }
        });
        panelLayout.findViewById(R.id.panelIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                nodePopupPanel.dismiss();
                // call the corresponding method
                activity.onSetNodeIconProcessStart();
            }
        });
        panelLayout.findViewById(R.id.panelLine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                nodePopupPanel.dismiss();
                // call the corresponding method
                activity.onAddLineProcessStart();
            }
        });
        panelLayout.findViewById(R.id.panelShape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                nodePopupPanel.dismiss();
                // call the corresponding method
                activity.onSetNodeShapeProcessStart();
            }
        });
        panelLayout.findViewById(R.id.panelDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                nodePopupPanel.dismiss();
                // call the corresponding method
                activity.onDeleteNodeClick();
            }
        });
        panelLayout.findViewById(R.id.panelMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                nodePopupPanel.dismiss();
                // call the corresponding method
                activity.onMoreClick();
            }
        });
        return nodePopupPanel;
    }

    /**
     * Places the node panel to the right of the node, centred on its height and clamped to the
     * display. The panel must come from createNodePopupPanel, because its content view is cast to
     * LinearLayout.
     */
    public static void showNodePopupPanel(PopupWindow nodePopupPanel, RelativeLayout relativeLayout,
                                          NodeView nodeView, CommonResources commonResources) {
        // measure the height of the panel to find a suitable position for it
        LinearLayout panelLayout = (LinearLayout) nodePopupPanel.getContentView();
        // measure(0, 0) passes UNSPECIFIED specs, so the panel reports its natural size even
        // before it has ever been shown.
        panelLayout.measure(0, 0);
        int ph = panelLayout.getMeasuredHeight();
        int pw = panelLayout.getMeasuredWidth();

        int[] rlLayout = new int[2];
        // Node coordinates are relative to this layout, so the layout's offset in the window is
        // added to get the window coordinates that showAtLocation expects.
        relativeLayout.getLocationInWindow(rlLayout);

        // y coordinate of this panel is selected to be the mid-height of the associated shape
        // px is at the right of the field
        int px = nodeView.getNodeX() + nodeView.getNodeWidth() + rlLayout[0];
        // Worked example: node x 100, width 80 and layout offset 0 give px 180. With pw 120 on a
        // display 280 wide, 180 + 120 = 300 exceeds 280, so px becomes 160 and the panel overlaps
        // the node's right edge.
        if (px + pw > commonResources.getDisplayWidth())
            px = commonResources.getDisplayWidth() - pw;
        // Example: node y 50, height 40, ph 100 and layout top 60 give 50 + round(20 - 50) + 60 =
        // 80, which centres the panel on the node.
        int py = nodeView.getNodeY() + Math.round(nodeView.getNodeHeight() / 2f - ph / 2f) + rlLayout[1];
        if (py < rlLayout[1]) // keep the panel below the top of the layout
            py = rlLayout[1];
        // This bottom clamp runs last, so when the panel is taller than the space between the
        // layout top and the display bottom, it wins and the panel can rise above the layout top.
        if (py + ph > commonResources.getDisplayHeight())
            py = commonResources.getDisplayHeight() - ph;
        // With NO_GRAVITY, px and py are offsets from the window's top-left corner; nodeView only
        // supplies the window to attach to.
        nodePopupPanel.showAtLocation(nodeView, Gravity.NO_GRAVITY, px, py);
    }

    public static PopupWindow createLinePopupPanel(final MindMapActivity activity) {
        // Built the same way as the node panel, with the same non-null background so that outside
        // touches close it.
        final PopupWindow linePopupPanel = new PopupWindow(activity);
        final LinearLayout panelLayout =
                (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_line_panel, null);
        panelLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linePopupPanel.setContentView(panelLayout);
        linePopupPanel.setBackgroundDrawable(new BitmapDrawable());
        linePopupPanel.setOutsideTouchable(true);
        linePopupPanel.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        linePopupPanel.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        panelLayout.findViewById(R.id.linePanelColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                linePopupPanel.dismiss();
                // call the corresponding method
                activity.onSetLineColorProcessStart();
            }
        });
        panelLayout.findViewById(R.id.linePanelShape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                linePopupPanel.dismiss();
                // call the corresponding method
                activity.onSetLineShapeProcessStart();
            }
        });
        panelLayout.findViewById(R.id.linePanelStyle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                linePopupPanel.dismiss();
                // call the corresponding method
                activity.onSetLineStyleProcessStart();
            }
        });
        panelLayout.findViewById(R.id.linePanelDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                linePopupPanel.dismiss();
                // call the corresponding method
                activity.onDeleteLineClick();
            }
        });
        return linePopupPanel;
    }

    /**
     * Centres the line panel on the given point. The point is compared with the display size and
     * not offset by the layout, so callers pass coordinates that are already in window space.
     */
    public static void showLinePopupPanel(PopupWindow linePopupPanel, RelativeLayout relativeLayout,
                                          int xCoordinate, int yCoordinate,
                                          LineView lineView, CommonResources commonResources) {
        // measure the height of the panel to find a suitable position for it
        LinearLayout panelLayout = (LinearLayout) linePopupPanel.getContentView();
        panelLayout.measure(0, 0);
        int ph = panelLayout.getMeasuredHeight();
        int pw = panelLayout.getMeasuredWidth();

        int[] rlLayout = new int[2];
        relativeLayout.getLocationInWindow(rlLayout);

        // the panel is centered on the given coordinates and kept inside the display
        int px = xCoordinate - Math.round(pw / 2f);
        // Example: x 10 with pw 120 gives px 10 - 60 = -50, raised to 0. For x 270 on a display
        // 280 wide, px is 210, and 210 + 120 > 280 moves it to 160.
        if (px < 0)
            px = 0;
        if (px + pw > commonResources.getDisplayWidth())
            px = commonResources.getDisplayWidth() - pw;
        // Vertical placement follows the node panel: centred on y, then pushed below the layout
        // top and finally above the display bottom, with the bottom clamp winning when both apply.
        int py = yCoordinate - Math.round(ph / 2f);
        if (py < rlLayout[1]) // keep the panel below the top of the layout
            py = rlLayout[1];
        if (py + ph > commonResources.getDisplayHeight())
            py = commonResources.getDisplayHeight() - ph;
        // lineView only gives the window to attach to; the position comes entirely from px and py.
        linePopupPanel.showAtLocation(lineView, Gravity.NO_GRAVITY, px, py);
    }

    /*
     **********************************************************************
     * Handle the construction of the dialogs that need no return value
     **********************************************************************
     */

    public static AlertDialog createNewNodeDialog(final MindMapActivity activity,
                                                  final int xCordinate, final int yCordinate) {
        // The OK listener captures the coordinates, so onAddNodeProcessFinished receives the same
        // position this dialog was created with, together with the typed text.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_title_text);
        // setIcon(0) asks for no icon in the title.
        builder.setIcon(0);

        RelativeLayout relativeLayout =
                (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.dialog_new_node, null);
        final EditText editNewText = (EditText) relativeLayout.findViewById(R.id.editNewText);

        builder.setView(relativeLayout);

        // A null listener on Cancel just closes the dialog, and nothing is reported to the
        // activity.
        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.onAddNodeProcessFinished(editNewText.getText().toString(),
                                                  xCordinate, yCordinate);
            }
        });

        return builder.create();
    }

    /**
     * currentText must not be null, because its length is used to place the cursor.
     */
    public static AlertDialog createSetNodeTextDialog(final MindMapActivity activity, String currentText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_title_text);
        builder.setIcon(0);

        RelativeLayout relativeLayout =
                (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.dialog_text, null);
        final EditText editText = (EditText) relativeLayout.findViewById(R.id.editText);
        editText.setText(currentText);
        // Putting the selection at the length places the cursor after the existing text, so typing
        // appends to it.
        editText.setSelection(currentText.length());

        builder.setView(relativeLayout);

        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        // AlertDialog closes itself after a button click, so no dismiss is needed here, unlike in
        // the grid dialogs below.
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // call next step for this process, the enclosing class, i.e., Activity in this case,
                // will receive the message and continue what necessary
                activity.onSetNodeTextProcessFinished(editText.getText().toString());
            }
        });

        return builder.create();
    }

    /**
     * Returns the builder rather than a dialog, so the caller must create or show it. The row
     * index is mapped to a ShapeType by position, so R.array.shapes must list its labels in the
     * case order below, and rows past index 6 do nothing.
     */
    public static AlertDialog.Builder createSetNodeShapeDialog(final MindMapActivity activity) {
        final String[] shapes = activity.getResources().getStringArray(R.array.shapes);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(0);
        builder.setTitle(R.string.dialog_title_shape);

        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        builder.setItems(shapes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int item) {
                switch (item) {
                    case 0:
                        activity.onSetNodeShapeProcessFinished(ShapeType.RECTANGLE);
                        break;
                    case 1:
                        activity.onSetNodeShapeProcessFinished(ShapeType.ROUNDEDRECTANGLE);
                        break;
                    case 2:
                        activity.onSetNodeShapeProcessFinished(ShapeType.OVAL);
                        break;
                    case 3:
                        activity.onSetNodeShapeProcessFinished(ShapeType.CIRCULAR);
                        break;
                    case 4:
                        activity.onSetNodeShapeProcessFinished(ShapeType.NOBORDER);
                        break;
                    case 5:
                        activity.onSetNodeShapeProcessFinished(ShapeType.HEXAGONAL);
                        break;
                    case 6:
                        activity.onSetNodeShapeProcessFinished(ShapeType.OCTAGONAL);
                        break;
                    default:
                        break;
                }
            }
        });
        return builder;
    }

    /**
     * The grid's click position is used as a direct index into colors, so the list must be in the
     * same order as the grid items; a list shorter than the grid throws IndexOutOfBoundsException
     * on a later item.
     */
    public static AlertDialog createSetBackgroundColorDialog(final MindMapActivity activity, final List<Integer> colors) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_title_background_color);
        builder.setIcon(0);

        LinearLayout linearLayout =
                (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_color, null);
        GridView gridView = (GridView) linearLayout.findViewById(R.id.dialogColor);
        gridView.setAdapter(new ColorAdapter(activity));

        builder.setView(linearLayout);
        builder.setNegativeButton(R.string.dialog_button_cancel, null);

        // The dialog is created before the grid listener is attached so that the listener can
        // capture it. A click on a grid item does not close an AlertDialog by itself, hence the
        // explicit dismiss.
        final AlertDialog alertDialog = builder.create();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.onSetNodeBackgroundProcessFinished(colors.get(position));
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }

    /**
     * Same flow as the background color dialog, but the chosen color goes to
     * onSetNodeBorderProcessFinished.
     */
    public static AlertDialog createSetBorderColorDialog(final MindMapActivity activity, final List<Integer> colors) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_title_border_color);
        builder.setIcon(0);

        LinearLayout linearLayout =
                (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_color, null);
        GridView gridView = (GridView) linearLayout.findViewById(R.id.dialogColor);
        gridView.setAdapter(new ColorAdapter(activity));

        builder.setView(linearLayout);
        builder.setNegativeButton(R.string.dialog_button_cancel, null);

        final AlertDialog alertDialog = builder.create();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.onSetNodeBorderProcessFinished(colors.get(position));
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }

    /**
     * Grid clicks report icons[position], so the grid and the array must list icons in the same
     * order. The neutral button passes null instead of a name, and Cancel reports nothing.
     */
    public static AlertDialog createSetIconDialog(final MindMapActivity activity, final String[] icons) {
        // the dialog creation
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_title_icon);
        builder.setIcon(0);

        // creation of the view
        LinearLayout linearLayout =
                (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_icon, null);
        GridView gridView = (GridView) linearLayout.findViewById(R.id.dialogIcon);
        gridView.setAdapter(new IconAdapter(activity));

        builder.setView(linearLayout);
        // the cancel button
        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        // the no icon button
        builder.setNeutralButton(R.string.dialog_button_no_icon, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.onSetNodeIconProcessFinished(null);
            }
        });

        // Created before the grid listener for the same reason as in the color dialogs: the
        // listener must dismiss it by hand.
        final AlertDialog alertDialog = builder.create();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.onSetNodeIconProcessFinished(icons[position]);
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }

    /**
     * Same grid flow as the other color dialogs, with the choice reported to
     * onSetSurfaceColorProcessFinished.
     */
    public static AlertDialog createSetSurfaceColorDialog(final MindMapActivity activity, final List<Integer> colors) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_title_background_color);
        builder.setIcon(0);

        LinearLayout linearLayout =
                (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_color, null);
        GridView gridView = (GridView) linearLayout.findViewById(R.id.dialogColor);
        gridView.setAdapter(new ColorAdapter(activity));

        builder.setView(linearLayout);
        builder.setNegativeButton(R.string.dialog_button_cancel, null);

        final AlertDialog alertDialog = builder.create();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.onSetSurfaceColorProcessFinished(colors.get(position));
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }

    /**
     * Row labels are each Style's name in list order, so the clicked row index picks the matching
     * Style from styles. Returns the builder, which the caller must create or show.
     */
    public static AlertDialog.Builder createSetStylesDialog(final MindMapActivity activity, final List<Style> styles) {
        // form the string components from the given list of Style
        String[] styleNames = new String[styles.size()];
        for (int i = 0; i < styleNames.length; i++) {
            styleNames[i] = styles.get(i).getName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_title_styles);
        builder.setIcon(0);
        builder.setItems(styleNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int item) {
                activity.onSetStyleProcessFinished(styles.get(item));
            }
        });
        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        return builder;
    }

    // get the mind map style info from the array resource with the given name
    @SuppressLint("all")
    private static Style loadStyle(MindMapActivity activity, String styleName) {
        // Looks up the array by name at run time. getIdentifier returns 0 when no array has that
        // name, and obtainTypedArray then throws Resources.NotFoundException.
        Resources resources = activity.getResources();
        int id = resources.getIdentifier(styleName, "array", activity.getPackageName());
        TypedArray rawStyleData = resources.obtainTypedArray(id);

        // Entries have fixed positions: 0 is the shape in its database form, 1 the border color, 2
        // the background color, 3 the surface color and 4 the name. Positions 0 to 3 fall back to
        // the defaults given; the name has no fallback and is null when absent.
        Style style = new Style();
        // read every element from the retrieved source
        style.setShape(ShapeType.getEnumFromDatabase(rawStyleData.getInt(0,
                ShapeType.getDatabaseRepresentation(DomainUtils.DEFAULT_NODE_SHAPE))));
        style.setBorderColor(rawStyleData.getInt(1, Color.parseColor("#348035")));
        style.setBackgroundColor(rawStyleData.getInt(2, Color.parseColor("#93d393")));
        style.setSurfaceColor(rawStyleData.getInt(3, Color.parseColor("#e9e9e9")));
        style.setName(rawStyleData.getString(4));

        // recycle the TypedArray
        rawStyleData.recycle();

        return style;
    }

    /**
     * Same grid flow as the other color dialogs, reporting the chosen color to
     * onSetLineColorProcessFinished.
     */
    public static AlertDialog createSetLineColorDialog(final MindMapActivity activity, final List<Integer> colors) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_line_color_title);
        builder.setIcon(0);

        LinearLayout linearLayout =
                (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_color, null);
        GridView gridView = (GridView) linearLayout.findViewById(R.id.dialogColor);
        gridView.setAdapter(new ColorAdapter(activity));

        builder.setView(linearLayout);
        builder.setNegativeButton(R.string.dialog_button_cancel, null);

        final AlertDialog alertDialog = builder.create();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.onSetLineColorProcessFinished(colors.get(position));
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }

    /**
     * Uses the focused node's isChildrenHidden to choose the label of row 1, so
     * activity.getFocus() must return a node when this is called. Row 1 calls onToggleNodeCollapse
     * whichever label is shown.
     */
    public static AlertDialog.Builder createMoreDialog(final MindMapActivity activity) {
        // toggle between collapse and uncollapse
        String s;
        if(activity.getFocus().isChildrenHidden())
            s = activity.getResources().getString(R.string.node_more_uncollapse);
        else
            s = activity.getResources().getString(R.string.node_more_collapse);

        // The array order is what ties each row to its case below: notes, the collapse toggle,
        // copy, cut and paste at indexes 0 to 4.
        final String[] moreDialog = {activity.getResources().getString(R.string.node_more_notes),
                                     s,
                                     activity.getResources().getString(R.string.node_more_copy),
                                     activity.getResources().getString(R.string.node_more_cut),
                                     activity.getResources().getString(R.string.node_more_paste)};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(0);
        builder.setTitle(R.string.panel_more);

        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        builder.setItems(moreDialog, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int item) {
                switch (item) {
                    case 0:
                        activity.onSetNodeNotesProcessStart();
                        break;
                    case 1:
                        activity.onToggleNodeCollapse();
                        break;
                    case 2:
                        activity.onCopy();
                        break;
                    case 3:
                        activity.onCut();
                        break;
                    case 4:
                        activity.onPaste();
                        break;
                    default:
                        break;
                }
            }
        });
        return builder;
    }

    /**
     * Reuses the text layout but turns it into a five-line box with text starting at the top left;
     * currentNotes must be non-null because its length places the cursor.
     */
    public static AlertDialog createSetNodeNotesDialog(final MindMapActivity activity, String currentNotes) {
        // initialize an EditText for long text
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_title_notes);
        builder.setIcon(0);

        RelativeLayout relativeLayout =
                (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.dialog_text, null);
        final EditText editText = (EditText) relativeLayout.findViewById(R.id.editText);
        editText.setText(currentNotes);
        editText.setSelection(currentNotes.length());
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setLines(5);

        builder.setView(relativeLayout);

        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // call next step for this process, the enclosing class, i.e., Activity in this case,
                // will receive the message and continue what necessary
                activity.onSetNodeNotesProcessFinished(editText.getText().toString());
            }
        });

        return builder.create();
    }

    /**
     * Row 0 maps to CURVED and row 1 to STRAIGHT, so R.array.line_shapes must list its labels in
     * that order; any further row does nothing.
     */
    public static AlertDialog.Builder createSetLineShapeDialog(final MindMapActivity activity) {
        final String[] shapes = activity.getResources().getStringArray(R.array.line_shapes);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(0);
        builder.setTitle(R.string.dialog_title_line_shape);

        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        builder.setItems(shapes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int item) {
                switch (item) {
                    case 0:
                        activity.onSetLineShapeProcessFinished(LineShapeType.CURVED);
                        break;
                    case 1:
                        activity.onSetLineShapeProcessFinished(LineShapeType.STRAIGHT);
                        break;
                    default:
                        break;
                }
            }
        });
        return builder;
    }

    /**
     * R.array.line_styles must follow the case order SOLID, ROUND_DOTS, SQUARE_DOTS, DASHES,
     * DASHES_DOTS; rows beyond index 4 fall to the default case and are ignored.
     */
    public static AlertDialog.Builder createSetLineStyleDialog(final MindMapActivity activity) {
        final String[] lineStyles = activity.getResources().getStringArray(R.array.line_styles);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(0);
        builder.setTitle(R.string.dialog_title_line_style);

        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        builder.setItems(lineStyles, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int item) {
                switch (item) {
                    case 0:
                        activity.onSetLineStyleProcessFinished(LineStyleType.SOLID);
                        break;
                    case 1:
                        activity.onSetLineStyleProcessFinished(LineStyleType.ROUND_DOTS);
                        break;
                    case 2:
                        activity.onSetLineStyleProcessFinished(LineStyleType.SQUARE_DOTS);
                        break;
                    case 3:
                        activity.onSetLineStyleProcessFinished(LineStyleType.DASHES);
                        break;
                    case 4:
                        activity.onSetLineStyleProcessFinished(LineStyleType.DASHES_DOTS);
                        break;
                    default:
                        break;
                }
            }
        });
        return builder;
    }
}
