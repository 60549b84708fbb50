/*
 * Imports mind-map trees from an XML stream, read either from a bundled asset or from a file path.
 * All trees in the document are written through context.be inside one transaction, so any format
 * error rolls back every tree already stored in that run. For each tree tag the attributes are
 * checked and the tree is created. storeNodes then reads node tags until the matching end tag, and
 * each node's file id is mapped to a fresh id through the parallel prevIds/newIds lists. Each
 * failure shows a long Toast and returns false.
 */
package com.lanlerio.schematicmind;

import android.graphics.Color;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Importer {
	/**
	 * Supplies resources, assets and the Toast context, and its be field is the store that every
	 * import writes through.
	 */
	MindMapActivity context;
	private String[] colors;
	private String[] icons;

	/**
	 * Parallel lists for the tree being read: prevIds[i] is a node id as written in the file and
	 * newIds[i] is the id getNextID returned for it. Both are replaced at each tree start tag, so
	 * parent ids only resolve within one tree.
	 */
	ArrayList<Integer> prevIds;
	ArrayList<Integer> newIds;

	public Importer(MindMapActivity c) {
		context = c;
		colors = context.getResources().getStringArray(R.array.colors);
		icons = context.getResources().getStringArray(R.array.icons);
	}

	/**
	 * Returns false if opening or parsing fails; the error has already been shown.
	 */
	public boolean importTreesFromAssets() {
		boolean success = false;
		try (InputStream stream = context.getAssets().open(
				"getting_started.xml")) {
			success = importTrees(stream);
		} catch (Exception e) {
			showError("Error reading file:\n" + e.getMessage());
		}
		return success;
	}

	public boolean importTreesFromStorage(String sourceFile) {
		boolean success = false;
		File newxmlfile = new File(sourceFile);
		// A missing path shows an error and returns false without opening anything.
		if (!newxmlfile.exists())
			showError("Error: File not found");
		else {
			try (InputStream stream = new BufferedInputStream(
					new FileInputStream(newxmlfile))) {
				success = importTrees(stream);
			} catch (Exception e) {
				showError("Error reading file:\n" + e.getMessage());
			}
		}
		return success;
	}

	/**
	 * Returns true only after the commit. Every early return and the catch block roll back, so a
	 * bad later tree also discards earlier trees from the same document.
	 */
	private boolean importTrees(InputStream stream) {
		boolean ret = false;
		try {
			context.be.startTransaction();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(stream, null);
			// Only tree start tags are acted on; any other event is skipped by the next() at the
			// bottom of the loop.
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if ((parser.getEventType() == XmlPullParser.START_TAG)
						&& (parser.getName().equals("tree"))) {
					prevIds = new ArrayList<Integer>();
					newIds = new ArrayList<Integer>();
					if (!checkTreeAttributes(parser)) {
						showError("Error reading file!");
						context.be.rollbackTransaction();
						return ret;
					}
					String treeName = parser.getAttributeValue(null, "name");
					String icon = parser.getAttributeValue(null, "icon");
					String surfaceColor = parser.getAttributeValue(null,
							"surfaceColor");
					if (!(checkString(treeName) && checkIcon(icon) && checkColor(surfaceColor))) {
						showError("Error importing file:\n wrong file format1");
						context.be.rollbackTransaction();
						return ret;
					}
					int treeID = context.be.createTreeFromXML(treeName,
							icon, surfaceColor);
					// Steps past the tree start tag so storeNodes starts on the next event.
					// storeNodes stops on the matching end tag, and the next() below then moves
					// past it.
					parser.next();
					boolean store = storeNodes(parser, treeID);
					if (!store) {
						showError("Error importing file:\n wrong file format2");
						context.be.rollbackTransaction();
						return ret;
					}
				}
				parser.next();
			}
			context.be.commitTransaction();
			stream.close();
			ret = true;
		} catch (Exception e) {
			showError("Error reading file:\n" + e.getMessage());
			if (context.be.inTransaction())
				context.be.rollbackTransaction();
		}
		return ret;
	}

	/**
	 * Returns true on the end tag of the tree and false on a bad node or on reaching the end of
	 * the document first. It advances the parser itself, so the caller continues from the tree's
	 * end tag.
	 */
	private boolean storeNodes(XmlPullParser parser, int treeID) throws Exception {
		while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
			switch (parser.getEventType()) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("node")) {
					if (!checkNodeAttributes(parser)) {
						showError("Error reading file!");
						context.be.rollbackTransaction();
						return false;
					}
					String id = parser.getAttributeValue(null, "id");
					String text = parser.getAttributeValue(null, "text");
					String locationX = parser.getAttributeValue(null, "locationX");
					String locationY = parser.getAttributeValue(null, "locationY");
					String parentID = parser.getAttributeValue(null, "parentID");
					String backgroundColor = parser.getAttributeValue(null, "backgroundColor");
					String borderColor = parser.getAttributeValue(null,	"borderColor");
					String iconDrawable = parser.getAttributeValue(null, "iconDrawable");
					// The literal text null is replaced before checkIcon runs, so such nodes are
					// checked against the default icon.
					if (iconDrawable.equals("null"))
						iconDrawable = "ic_mm_lightbulb";
					String showIcon = parser.getAttributeValue(null, "showIcon");
					String shape = parser.getAttributeValue(null, "shape");
					// Order matters: checkID runs first and appends this node to prevIds, so
					// checkParentID then sees a list that already includes it. A parent of -1 is
					// therefore accepted only on the first node of the tree, when the size is 1.
					if (!(checkID(id) && checkString(text) && checkFloat(locationX)
							&& checkFloat(locationY) && checkParentID(parentID)
							&& checkColor(backgroundColor)
							&& checkColor(borderColor) && checkIcon(iconDrawable)
							&& checkShowIcon(showIcon) && checkShape(shape))) {
						showError("Error importing file:\n wrong file format3");
						context.be.rollbackTransaction();
						return false;
					}
					// Worked case: nodes with file ids 5 and then 7 with parentID 5 give prevIds
					// [5, 7] and newIds [a, b]. indexOf(5) is 0, so the parent becomes a.
					int oldParentID = Integer.parseInt(parentID);
					int newParentID = -1;
					if (oldParentID != -1)
						newParentID = newIds.get(prevIds.indexOf(oldParentID));
					context.be.createNodeFromXML(treeID,
							newIds.get(newIds.size()-1), newParentID, text, locationX,
							locationY, backgroundColor, borderColor, iconDrawable, 
							showIcon, shape);
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("tree"))
					return true;
			}
			parser.next();
		}
		return false;
	}

	private void showError(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/* Methods to ensure valid attributes in sourcefile */

	private boolean checkNodeAttributes(XmlPullParser parser) {
		// Exactly ten attributes in this fixed order; one extra, missing or reordered attribute
		// rejects the node.
		if (!(parser.getAttributeCount() == 10))
			return false;
		if (!parser.getAttributeName(0).equals("id"))
			return false;
		if (!parser.getAttributeName(1).equals("text"))
			return false;
		if (!parser.getAttributeName(2).equals("locationX"))
			return false;
		if (!parser.getAttributeName(3).equals("locationY"))
			return false;
		if (!parser.getAttributeName(4).equals("parentID"))
			return false;
		if (!parser.getAttributeName(5).equals("backgroundColor"))
			return false;
		if (!parser.getAttributeName(6).equals("borderColor"))
			return false;
		if (!parser.getAttributeName(7).equals("iconDrawable"))
			return false;
		if (!parser.getAttributeName(8).equals("showIcon"))
			return false;
		if (!parser.getAttributeName(9).equals("shape"))
			return false;
		return true;
	}

	private boolean checkTreeAttributes(XmlPullParser parser) {
		// Exactly name, icon and surfaceColor, in that order.
		if (!(parser.getAttributeCount() == 3))
			return false;
		if (!parser.getAttributeName(0).equals("name"))
			return false;
		if (!parser.getAttributeName(1).equals("icon"))
			return false;
		if (!parser.getAttributeName(2).equals("surfaceColor"))
			return false;
		return true;
	}

	private boolean checkShape(String shape) {
		boolean correct = true;
		try {
			int val = Integer.parseInt(shape);
			// Both bounds are inclusive; a non-numeric value is rejected through the catch.
			if (!(val >= Attributes.SHAPE_NOBORDER && val <= Attributes.SHAPE_CIRCULAR))
				correct = false;
		} catch (Exception e) {
			correct = false;
		}
		return correct;
	}

	private boolean checkShowIcon(String showIcon) {
		boolean correct = true;
		try {
			int val = Integer.parseInt(showIcon);
			if (!(val >= 0 && val <= 1))
				correct = false;
		} catch (Exception e) {
			correct = false;
		}
		return correct;
	}

	/**
	 * Checks length only, so an empty string passes.
	 */
	private boolean checkString(String text) {
		return (text.length() <= 100);
	}

	private boolean checkFloat(String loc) {
		boolean correct = true;
		try {
			Float.parseFloat(loc);
		} catch (Exception e) {
			correct = false;
		}
		return correct;
	}

	/**
	 * The attribute must be a decimal int equal to the parsed form of one of the configured
	 * colors. For example, "#FFFFFF" parses to -1, so "-1" matches it.
	 */
	private boolean checkColor(String color) {
		boolean correct = true;
		try {
			int c = Integer.parseInt(color);
			boolean colorReal = false;
			for (int i=0; i<colors.length; i++) {
				if (c == Color.parseColor(colors[i]))
					colorReal = true;
			}
			if (!colorReal)
				correct = false;
		} catch (Exception e) {
			correct = false;
		}
		return correct;
	}

	/**
	 * Has a side effect: a new id is taken from getNextID and both lists grow before the remaining
	 * checks run. A repeated file id within one tree is rejected.
	 */
	private boolean checkID(String id) {
		boolean correct = true;
		try {
			int prevId = Integer.parseInt(id);
			if (!prevIds.contains(prevId)) {
				int newId = context.be.getNextID("nodes");
				prevIds.add(prevId);
				newIds.add(newId);
			} else
				correct = false;
		} catch (Exception e) {
			correct = false;
		}
		return correct;
	}

	private boolean checkParentID(String id) {
		boolean correct = true;
		try {
			int parId = Integer.parseInt(id);
			if (!(prevIds.contains(parId) || (prevIds.size() == 1 && parId == -1)))
				correct = false;
		} catch (Exception e) {
			correct = false;
		}
		return correct;
	}

	private boolean checkIcon(String icon) {
		boolean correct = false;
		for (int i = 0; i < icons.length; i++) {
			if (icon.equals(icons[i])) {
				correct = true;
				break;
			}
		}
		return correct;
	}
}
