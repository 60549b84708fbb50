/*
 * Turns a colors string-array resource into square color tiles for a list or grid widget. The
 * constructor parses every entry once into packed ARGB ints. Each getView call then draws one tile
 * and sets its view id to its position. Color lookup goes by position, not by item.
 */
package com.lanlerio.schematicmind.display.mindmap.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanlerio.schematicmind.R;

import java.util.ArrayList;
import java.util.List;

/**
* The adapter class for color selections
 * */
public class ColorAdapter extends BaseAdapter {

    int colorGridColumnWidth;
    private List<Integer> colorList = new ArrayList<>();
    private Context context;

    public ColorAdapter(Context context) {
        super();
        this.context = context;
        // The dimension is a float in pixels and is rounded once. The result is used as both the
        // width and height of every tile.
        colorGridColumnWidth = Math.round(context.getResources().getDimension(R.dimen.colorItemSize));
        String[] colors = context.getResources().getStringArray(R.array.colors);
        colorList = new ArrayList<>();
        for (String color:colors) {
            // Color.parseColor throws IllegalArgumentException on an entry it cannot parse, so one
            // bad resource entry makes construction fail.
            colorList.add(Color.parseColor(color));
        }

    }

    @Override
    public int getCount() {
        return colorList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must look up the color by position or by the
        // tile's view id.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View recycledView, ViewGroup parent) {
        ImageView view;

        // Layout params are set only on newly created views, so a recycled view keeps the square
        // size it was given when it was created.
        if (recycledView == null) {
            view = new ImageView(context);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    colorGridColumnWidth,colorGridColumnWidth);
            view.setLayoutParams(params);
        }
        else {
            view = (ImageView) recycledView;
        }
        // The focusable flag, background and id are reset on every call because a recycled view
        // still carries the values of its previous position.
        view.setFocusable(false);
        view.setBackgroundColor(colorList.get(position));
        view.setId(position);
        return view;
    }

    public static String generateBase64EncodedPublicKeyPartFive() {
        return "VYN8e36nIMHyNWztQOrPQ54W86hvqxJLd3F3mJR";
    }
}
