/*
 * Reads mind maps from an XML format of tree elements holding node elements and stores each one in
 * the database, reporting the outcome through Toast messages. Both public entry points open a
 * stream and hand it to importMindMaps, which walks the pull parser and builds a MindMap for each
 * tree tag. For each tree, readNodes turns the node tags into linked Node objects through
 * parseNode, and saveMindMap validates and stores the result. A node's parent must appear earlier
 * in the document, since parents are looked up only among nodes already read.
 */
package com.lanlerio.schematicmind.io;

import android.content.Context;
import android.widget.Toast;

import com.lanlerio.schematicmind.R;
import com.lanlerio.schematicmind.database.Database;
import com.lanlerio.schematicmind.domain.Line;
import com.lanlerio.schematicmind.domain.LineShapeType;
import com.lanlerio.schematicmind.domain.LineStyleType;
import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.Node;
import com.lanlerio.schematicmind.domain.ShapeType;
import com.lanlerio.schematicmind.domain.utils.DomainUtils;
import com.lanlerio.schematicmind.domain.utils.MindMapValidator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LegacyImporter {

    // Context, involved in creating resources
    private Context context;
    /**
     * Built once in the constructor and used by saveMindMap to reject a mind map before anything
     * is written.
     */
    private MindMapValidator mindMapValidator;


    public LegacyImporter(Context context) {
        this.context = context;

        mindMapValidator = new MindMapValidator(context);
    }

    // Imports all mindmaps contained in the getting_started.xml-file in the assets folder
    public void importMindMapsFromAssets(Database database) {
        // The try-with-resources closes the asset stream, and any exception, including a missing
        // asset, ends in the generic import error.
        try (InputStream is = context.getAssets().open("getting_started.xml")) {

            // The boolean result is not checked on this path, so no success or partial-failure
            // Toast is shown for the asset import.
            importMindMaps(database, is);
        } catch (Exception e) {
            showError(R.string.io_error_importing_file);
        }
    }

    // Import file into database
    public void ImportFile(Database database, File file) {

        // Check if file exists
        if (!file.exists())
            showError(R.string.io_error_importing_file);
        else {
            // Create inputstream
            try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {

                // Load mindmaps into list
                boolean allMapsImported = importMindMaps(database, is);

                // Show success if all mindmaps were imported into the database
                if (allMapsImported) {
                    // Reached only when every tree in the stream parsed and passed validation.
                    Toast.makeText(context, R.string.io_success_imported_multiple, Toast.LENGTH_LONG).show();
                } else {
                    // Also reached when importMindMaps already showed its own error and returned
                    // false, so two Toasts can appear for one failed file.
                    Toast.makeText(context, R.string.io_error_importing_multiple, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                showError(R.string.io_error_importing_file);
            }
        }


    }

    /**
     * Returns true only if every tree was saved. A tree with bad attributes or unreadable nodes
     * returns false at once, and trees saved before it stay in the database. For example, with
     * three trees where only the second fails validation, the first and third are saved and the
     * result is false.
     */
    private boolean importMindMaps(Database database, InputStream is) {
        try {
            // Use Android parser
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();

            // Iterate through all mindmaps
            boolean allSucceeded = true;
            // A null encoding lets the parser detect the encoding from the stream itself.
            parser.setInput(is, null);
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    // Tags other than tree are passed over by the parser.next() at the end of the
                    // loop.
                    if (parser.getName().equals("tree")) {
                        MindMap mindMap = new MindMap();

                        // Check attributes of tree-tag
                        if (!checkTreeAttributes(parser)) {
                            showError(R.string.io_error_importing_file);
                            return false;
                        }

                        // Get attributes of tree-tag
                        String treeName = parser.getAttributeValue(null, "name");
                        String treeIcon = parser.getAttributeValue(null, "icon");
                        String treeSurfaceColour = parser.getAttributeValue(null, "surfaceColor");

                        mindMap.setName(treeName);
                        mindMap.setIcon(treeIcon);
                        // A non-numeric surfaceColor throws NumberFormatException, which the outer
                        // catch turns into the error Toast and a false result.
                        mindMap.setSurfaceColor(Integer.parseInt(treeSurfaceColour));

                        // Set up the mindmap and its attributes
                        mindMap.setLastEdited(System.currentTimeMillis());

                        // Set up the nodes
                        parser.next();
                        Node rootNode = readNodes(parser);
                        if (rootNode == null) {
                            showError(R.string.io_error_importing_file);
                            return false;
                        } else
                            mindMap.setRootNode(rootNode);

                        // Save mindmap in database
                        boolean succeeded = saveMindMap(database, mindMap);
                        // Once a tree fails, allSucceeded stays false for the rest of the stream.
                        if (allSucceeded && succeeded)
                            allSucceeded = true;
                        else
                            allSucceeded = false;
                    }
                }

                parser.next();
            }
            is.close();

            return allSucceeded;
        } catch (Exception e) {
            showError(R.string.io_error_importing_file);
            return false;
        }
    }

    /**
     * Consumes events up to the closing tree tag and returns the node whose parentID is -1. If
     * several nodes have -1, the last one wins; if none do, null is returned. Null is also
     * returned for bad attributes, an unparsable node, or a document that ends before the tree
     * closes.
     */
    private Node readNodes(XmlPullParser parser) throws Exception {
        Node rootNode = null;
        // Holds the nodes read so far, in document order, so parseNode can find parents that
        // appeared earlier.
        List<Node> nodes = new ArrayList<>();

        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG: {
                    if (parser.getName().equals("node")) {
                        // Check attributes of node-tag
                        if (!checkNodeAttributes(parser)) {
                            showError(R.string.io_error_importing_file);
                            return null;
                        }

                        // Get node attributes
                        String nodeID = parser.getAttributeValue(null, "id");
                        String nodeText = parser.getAttributeValue(null, "text");
                        String nodeLocationX = parser.getAttributeValue(null, "locationX");
                        String nodeLocationY = parser.getAttributeValue(null, "locationY");
                        String nodeParentID = parser.getAttributeValue(null, "parentID");
                        String nodeBackgroundColor = parser.getAttributeValue(null, "backgroundColor");
                        String nodeBorderColor = parser.getAttributeValue(null, "borderColor");
                        String parserIconDrawable = parser.getAttributeValue(null, "iconDrawable");

                        // Check if icon is null
                        final String iconDrawable;
                        // The literal text "null" in the attribute is replaced by the default icon
                        // name.
                        if (parserIconDrawable.equals("null"))
                            iconDrawable = "ic_mm_lightbulb";
                        else
                            iconDrawable = parserIconDrawable;

                        String nodeShowIcon = parser.getAttributeValue(null, "showIcon");
                        String nodeShape = parser.getAttributeValue(null, "shape");

                        Node node = parseNode(nodes, nodeID, nodeText,
                                nodeLocationX, nodeLocationY, nodeParentID,
                                nodeBackgroundColor, nodeBorderColor, iconDrawable, nodeShowIcon, nodeShape);

                        // Stop if the node could not be parsed
                        if (node == null)
                            return null;

                        // Set the rootnode if ParentID equals -1
                        if (nodeParentID.equalsIgnoreCase("-1")) {
                            rootNode = node;
                        }

                        nodes.add(node);
                    }
                }
                break;
                // An end tag other than tree falls through to default and only breaks.
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("tree"))
                        return rootNode;
                default:
                    break;
            }
            parser.next();
        }

        return null;
    }

    /**
     * Builds one Node from the raw attribute strings. For a non-root node it first links the node
     * to its parent and creates a solid, curved Line shared by both. Any parse failure, a missing
     * parent or an out-of-range value is caught, and null is returned.
     */
    private Node parseNode(List<Node> nodes, String id, String text, String locationX, String locationY, String parentID,
                           String backgroundColor, String borderColor, String iconDrawable, String showIcon, String shape) {
        try {
            // Set up node and line
            Node node = new Node();

            // Set up line if it is not the root element
            final long nodeParentID = Long.parseLong(parentID);
            if (nodeParentID != -1) {
                // Get the parent
                Node parent = getNodeWithId(nodeParentID, nodes);

                // Do not continue if the parent is not found
                if (parent == null)
                    throw new RuntimeException("No parent found");

                // Add child and parent to node and parent respectivley
                node.setParent(parent);
                parent.addChild(node);

                // Create a new line
                Line inbetweenLine = new Line();

                inbetweenLine.setParent(parent);
                inbetweenLine.setTarget(node);
                inbetweenLine.setStyle(LineStyleType.SOLID);
                inbetweenLine.setShape(LineShapeType.CURVED);
                // The parent's border colour is already set, because the parent was fully parsed
                // earlier.
                inbetweenLine.setLineColor(parent.getBorderColor());

                // Ids on lines, nodes and the map are all cleared by DomainUtils.removeAllIds in
                // saveMindMap before saving.
                inbetweenLine.setId(-1L);

                parent.addLine(inbetweenLine);
                node.addLine(inbetweenLine);
            }

            // Convert node info to correct input format
            final long id_long = Long.parseLong(id);
            // Colours are read as signed ints, so a value such as "-16777216" parses, while
            // anything beyond the int range throws.
            final int background = Integer.parseInt(backgroundColor);
            final int border = Integer.parseInt(borderColor);
            final boolean show = stringToBoolean(showIcon);
            final ShapeType shape_type = stringToShape(shape);
            final float locx = Float.parseFloat(locationX);
            final float locy = Float.parseFloat(locationY);

            // Assign all the variables
            node.setId(id_long);
            node.setText(text);
            node.setBackgroundColor(background);
            node.setBorderColor(border);
            node.setShowIcon(show);
            node.setIconDrawable(iconDrawable);
            node.setShape(shape_type);
            node.setLocationX(locx);
            node.setLocationY(locy);

            return node;
        } catch (Exception ex) {
        }

        // Reached after any caught exception; for example, an id of "1.5" makes Long.parseLong
        // throw.
        return null;
    }

    // Return node with specific id
    private Node getNodeWithId(long id, List<Node> nodes) {
        for (Node node : nodes) {
            if (node.getId() == id)
                return node;
        }

        return null;
    }

    private void showError(int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
    }

    private boolean checkNodeAttributes(XmlPullParser parser) {
        // Both the count and the position of each attribute are checked, so a file with the same
        // attributes in a different order is rejected.
        if (parser.getAttributeCount() != 10)
            return false;

        return parser.getAttributeName(0).equals("id") &&
                parser.getAttributeName(1).equals("text") &&
                parser.getAttributeName(2).equals("locationX") &&
                parser.getAttributeName(3).equals("locationY") &&
                parser.getAttributeName(4).equals("parentID") &&
                parser.getAttributeName(5).equals("backgroundColor") &&
                parser.getAttributeName(6).equals("borderColor") &&
                parser.getAttributeName(7).equals("iconDrawable") &&
                parser.getAttributeName(8).equals("showIcon") &&
                parser.getAttributeName(9).equals("shape");
    }

    private boolean checkTreeAttributes(XmlPullParser parser) {
        // Like checkNodeAttributes, this requires exactly these three attribute names in this
        // order.
        if (parser.getAttributeCount() != 3)
            return false;

        return parser.getAttributeName(0).equals("name") &&
                parser.getAttributeName(1).equals("icon") &&
                parser.getAttributeName(2).equals("surfaceColor");
    }

    // Convert string to boolean
    private boolean stringToBoolean(String enumValue) {
        // "0" maps to false and "1" to true. "2" reaches the RuntimeException, and "true" fails
        // earlier with NumberFormatException.
        int boolValue = Integer.parseInt(enumValue);

        if (boolValue == 0)
            return false;
        else if (boolValue == 1)
            return true;

        throw new RuntimeException("Unable to read boolean");
    }

    // Convert string to shapetype
    private ShapeType stringToShape(String shape) {
        // Only the numbers 0 to 6 are passed to ShapeType.getEnumFromDatabase; for example, "7"
        // throws here.
        int shape_nr = Integer.parseInt(shape);

        if (shape_nr < 0 || shape_nr > 6)
            throw new RuntimeException("Unable to read shape");

        return ShapeType.getEnumFromDatabase(shape_nr);
    }

    /**
     * Validation runs before any ids are removed or data is written, so a rejected map leaves the
     * database untouched. lastEdited is set again here, overwriting the time set during parsing.
     */
    private boolean saveMindMap(Database database, MindMap mindMap) {
        // If mindmap could not be validated, return false
        if (!mindMapValidator.validateMindMap(mindMap))
            return false;

        // Remove all ids of the mindmap and its nodes and lines
        DomainUtils.removeAllIds(mindMap);

        // Update the last edited time
        mindMap.setLastEdited(System.currentTimeMillis());

        // Save the mindmap in the database
        database.saveMindMap(mindMap);

        return true;
    }
}
