/*
 * Fills each row of the map list from a MindMapThumbnail: it reuses a recycled row or inflates the
 * layout given at construction, then shows the thumbnail's icon and name in that row.
 */
package com.lanlerio.schematicmind;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlerio.schematicmind.domain.MindMapThumbnail;

import java.util.List;

/**
 * A row of the map list: the map's icon and name.
 */
public class TreeAdapter extends ArrayAdapter<MindMapThumbnail> {

	/**
	 * The row layout that is inflated whenever the list offers no row to reuse.
	 */
	private int resource;

	public TreeAdapter(Context context, int resource, List<MindMapThumbnail> trees) {
		super(context, resource, trees);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// attachToRoot is false because the list attaches the row itself; the parent still
			// supplies the layout params.
			row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		MindMapThumbnail tree = getItem(position);
		ImageView icon = (ImageView) row.findViewById(R.id.tree_icon);
		// The stored icon name is looked up as a drawable resource in this package to get its id.
		icon.setImageResource(getContext().getResources().getIdentifier(tree.getIcon(), "drawable",
				getContext().getPackageName()));
		((TextView) row.findViewById(R.id.tree_name)).setText(tree.getName());
		return row;
	}
}
