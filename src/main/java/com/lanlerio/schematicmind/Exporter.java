/*
 * Writes mind maps from the database to an XML file, with one tree element per tree and one node
 * element per stored node. Both export methods create and open the file, set up a UTF-8 serializer
 * with indentation, call writeTree for each tree, then report success or failure as a toast.
 * writeTree reads nodes through BackEnd.getNodes, so the BackEnd must already be open.
 */
package com.lanlerio.schematicmind;

import android.content.Context;
import android.database.Cursor;
import android.util.Xml;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

import org.xmlpull.v1.XmlSerializer;

public class Exporter {

    Context context;
	
	public Exporter(Context context) {
		this.context = context;
    }

	public void exportTree(BackEnd backEnd, Tree tree,File newxmlfile) {
	
		try {
			// When the file already exists, createNewFile returns false instead of throwing. The
			// FileOutputStream below then truncates that file, so its contents are overwritten.
			newxmlfile.createNewFile();
	    } catch (IOException e) {
			Toast errorMessage = Toast.makeText(context, "Error creating File", Toast.LENGTH_LONG);
			errorMessage.show();
			return;
	    }
	    
		String path = newxmlfile.getPath();
		FileOutputStream fileos = null; 
		try {
			fileos = new FileOutputStream(newxmlfile);
		} catch (FileNotFoundException e) {
			Toast errorMessage = Toast.makeText(context, "FileNotFoundException", Toast.LENGTH_LONG);
			errorMessage.show();
			return;
		}
		
		XmlSerializer serializer = Xml.newSerializer();

		// try-with-resources closes the stream even when writing fails. Any exception inside,
		// including one from writeTree, ends in the generic error toast.
		try (FileOutputStream stream = fileos) {
			serializer.setOutput(fileos, "UTF-8");
			// Marks the document as standalone; the encoding comes from setOutput on the line
			// above.
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			writeTree(backEnd, serializer, tree);
			serializer.endDocument();
			serializer.flush();
			fileos.close();
			Toast successMessage = Toast.makeText(context, "Sucessfull export to:\n" + path, Toast.LENGTH_LONG);
			successMessage.show();
		} catch (Exception e) {
			Toast errorMessage = Toast.makeText(context, "error occurred while creating xml file", Toast.LENGTH_LONG);
			errorMessage.show();
		}
	}
	
	
	public void exportAllTrees(BackEnd backEnd, LinkedList<Tree> treeList, File newxmlfile) {
		
		try {
			newxmlfile.createNewFile();
	    } catch (IOException e) {
			Toast errorMessage = Toast.makeText(context, "Error creating File", Toast.LENGTH_LONG);
			errorMessage.show();
			return;
	    }
	    
		String path = newxmlfile.getPath();
		FileOutputStream fileos = null; 
		try {
			fileos = new FileOutputStream(newxmlfile);
		} catch (FileNotFoundException e) {
			Toast errorMessage = Toast.makeText(context, "FileNotFoundException", Toast.LENGTH_LONG);
			errorMessage.show();
			return;
		}
		
		XmlSerializer serializer = Xml.newSerializer();

		try (FileOutputStream stream = fileos) {
			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			// Trees are written in list order as consecutive tree elements. Flushing after each
			// tree pushes its output to the file before the next one starts.
			for(int counter=0;counter<treeList.size();counter++){
				writeTree(backEnd, serializer, treeList.get(counter));
				serializer.flush();
			}
			serializer.endDocument();
			serializer.flush();
			fileos.close();
			Toast successMessage = Toast.makeText(context, "Sucessfull export to:\n" + path, Toast.LENGTH_LONG);
			successMessage.show();
		} catch (Exception e) {
			Toast errorMessage = Toast.makeText(context, "error occurred while creating xml file", Toast.LENGTH_LONG);
			errorMessage.show();
		}
	}
	
	
    /**
     * Writes an opening tree element carrying name, icon and surface color, then the nested node
     * elements, then the closing tag. It neither starts nor ends the document; the calling export
     * method does that.
     */
    public void writeTree(BackEnd backEnd, XmlSerializer serializer, Tree tree) throws Exception {

		serializer.startTag(null, "tree");
		serializer.attribute(null, "name", tree.getTreeName());
		serializer.attribute(null, "icon", tree.getIcon());
		serializer.attribute(null, "surfaceColor", Integer.toString(tree.getSurfaceColor()));
		
	
	
		// If getNodes fails it returns null, and the next line throws. The calling export method
		// catches that exception.
		Cursor cursor = backEnd.getNodes(tree.getID());
		
		// Column indexes match the layout of the nodes table in DatabaseHelper. The treeID column
		// is not written, because nesting inside the tree element already shows which tree a node
		// belongs to.
		cursor.moveToFirst();
		while(cursor.isAfterLast()==false) {
	        serializer.startTag(null, "node");
	        serializer.attribute(null, "id", Integer.toString(cursor.getInt(0)));
	        serializer.attribute(null, "text", cursor.getString(1));
	        serializer.attribute(null, "locationX", Float.toString(cursor.getFloat(2)));
	        serializer.attribute(null, "locationY", Float.toString(cursor.getFloat(3)));
	        serializer.attribute(null, "parentID", Integer.toString(cursor.getInt(4)));
	        serializer.attribute(null, "backgroundColor", Integer.toString(cursor.getInt(5)));
	        serializer.attribute(null, "borderColor", Integer.toString(cursor.getInt(6)));
	        serializer.attribute(null, "iconDrawable", cursor.getString(7));
	        serializer.attribute(null, "showIcon", Integer.toString(cursor.getInt(8)));
	        serializer.attribute(null, "shape", Integer.toString(cursor.getInt(9)));
	        serializer.endTag(null, "node");
	        cursor.moveToNext();
		}
		cursor.close();
		serializer.endTag(null, "tree");
    }
}
