/*
 * Serves the icon grid of the icon dialogs. The icon names from DialogHandler.initializeIcons are
 * the items, and each cell is a square ImageView showing the drawable with that name. Item ids are
 * the positions, so a click's id and its position point to the same icon.
 */
package com.lanlerio.schematicmind.display.mindmap.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanlerio.schematicmind.R;

/**
 * The adapter for icon selections: one cell per entry of R.array.icons, in its order.
 */
public class IconAdapter extends BaseAdapter {

    private int iconGridColumnWidth;
    private String[] icons;
    private Context context;

    public IconAdapter(Context context) {
        super();
        this.context = context;
        // getDimension gives pixels as a float, and rounding makes each cell a whole number of
        // pixels on each side.
        iconGridColumnWidth = Math.round(context.getResources().getDimension(R.dimen.iconItemSize));
        icons = DialogHandler.initializeIcons(context);
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View recycledView, ViewGroup parent) {
        ImageView view;
        // Only a new cell gets the square size; a recycled cell already has it, so only its image
        // is set again.
        if (recycledView == null) {
            view = new ImageView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(iconGridColumnWidth, iconGridColumnWidth));
        } else {
            view = (ImageView) recycledView;
        }
        // The name is resolved on every bind because a recycled cell may still show the icon of
        // another position.
        view.setImageResource(context.getResources().getIdentifier(icons[position], "drawable",
                context.getPackageName()));
        return view;
    }
}
