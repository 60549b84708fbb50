/*
 * Stores mind maps in a local SQLite database with two tables: mindmap, with one row per tree, and
 * nodes, with one row per node tagged with its tree's ID. Call open before any other method,
 * because every query goes through the db handle that open sets, and call close to release it. New
 * IDs come from scanning a table for its largest _id. Most methods catch their own exceptions,
 * show a toast and return a fallback value, but the two XML import methods let exceptions reach
 * the caller so that a surrounding transaction can be rolled back.
 */
package com.lanlerio.schematicmind;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.widget.Toast;

import com.lanlerio.schematicmind.nodes.Node;

import java.util.LinkedList;

public class BackEnd {
	
	/**
	 * Null until open succeeds. If getWritableDatabase throws, the field stays null, and later
	 * calls then fail inside their own catch blocks.
	 */
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	/**
	 * Builds the database helper and the toasts that report database errors.
	 */
	Context context;
	
	public BackEnd(Context context){	
		// Uses the database file name "mindmap" at schema version 1. Raising the version makes
		// DatabaseHelper.onUpgrade drop and recreate both tables.
		this.dbHelper = new DatabaseHelper(context,"mindmap",null,1); 
		this.context = context;
	}
	
	
	//open database
	public void open() throws SQLException{
		// Failures are only shown as a toast and are not rethrown, so open returns normally either
		// way.
		try{
		this.db = dbHelper.getWritableDatabase();
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	
	//close database
	public void close(){
		try{
		// The database is closed before the helper. If open never succeeded, the resulting
		// exception is caught and shown as a toast.
		db.close();
		dbHelper.close();
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	
	//get next free ID from table
	public int getNextID(String table){
		// Starting at -1 makes an empty table yield 0. With no rows the loop is skipped and the
		// increment gives 0. With _id values 1, 3 and 7 the maximum is 7, so the result is 8. IDs
		// below the maximum that deletes have freed are not reused.
		int ID_free = -1;
		int tempID = 0;
		try{
			
		String selectQuery="SELECT "+BaseColumns._ID+" FROM "+table+";";
		Cursor cursor = db.rawQuery(selectQuery,null);
 
		
		// On an empty cursor, moveToFirst leaves the position after the last row, so the while
		// test ends the loop at once.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()){
			tempID = cursor.getInt(0);
			if (tempID>ID_free)
				ID_free=tempID;
			cursor.moveToNext();
		}
		ID_free++;
		cursor.close();
		
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
			// On any error the method returns 0.
			ID_free = 0;
		}
		
	return ID_free;
	}
 
	
	//creates tree and inserts it in mindmap table, 
	//also inserts its root in the nodes table; returns the tree ID
	public int createTree(String treeName, Attributes nodeAttribute, String iconTree, int colorSurface){
		int newID = 0;
		try{
			// The new tree ID is taken first and reused as the root node's treeID, which links the
			// root to its mindmap row.
			newID = getNextID("mindmap");			
			// showIcon is stored as an integer: 1 for true, 0 for false.
			int showIcon = 0;
			if (nodeAttribute.getShowIcon())
				showIcon = 1;
			// sqlEscapeString wraps the text in single quotes and doubles any inner quotes, so it
			// can be pasted into the SQL string. The same escaped name also becomes the root
			// node's text.
			String escapedName = DatabaseUtils.sqlEscapeString(treeName);
	        // String.valueOf turns a null icon into the text "null", so that string is stored
	        // instead of SQL NULL.
	        String insertQuery = "INSERT INTO mindmap VALUES ("+newID+", "+
								escapedName+", "+
	    						DatabaseUtils.sqlEscapeString(String.valueOf(iconTree))+", "+
								colorSurface+");";
	        db.execSQL(insertQuery);
	        
			int nodeID = getNextID("nodes");
	        
	        // Values must follow the column order of the nodes table in DatabaseHelper: _id, text,
	        // locationX, locationY, parentID, backgroundColor, borderColor, iconDrawable,
	        // showIcon, shape, treeID. The root sits at 0,0 and gets parentID -1, which marks it
	        // as having no parent.
	        insertQuery = "INSERT INTO nodes VALUES ("+						//add new root to nodes table
					nodeID+", "+
	    			escapedName+", "+
					"0"+", "+
	    			"0"+", "+
					"-1"+", "+
					nodeAttribute.getBackgroundColor()+", "+
					nodeAttribute.getBorderColor()+", "+
					DatabaseUtils.sqlEscapeString(String.valueOf(nodeAttribute.getIconDrawable()))+", "+
					showIcon+", "+
					nodeAttribute.getShape()+", "+
					newID+
	    			");";
	        db.execSQL(insertQuery);
	      
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
			// If either insert throws, the method returns 0 in place of the tree ID.
			newID = 0;
		}
		
		return newID;
	}
	
	
	
	//sets a new name to tree
	public void updateTreeName(int treeID, String treeName){
			try{
	        String escapedName = DatabaseUtils.sqlEscapeString(treeName);
	        String updateQuery = 
	        		"UPDATE mindmap SET treeName="+escapedName+" WHERE _id="+treeID+";";
	        db.execSQL(updateQuery);
			}catch(Exception e){
				Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
				t.show();
			}
	}
	
	
	
	//updates icon of tree
	public void updateTreeIcon(int treeID, String treeIcon){
		try{
	        String updateQuery = 
	        		"UPDATE mindmap SET icon="+DatabaseUtils.sqlEscapeString(String.valueOf(treeIcon))+" WHERE _id="+treeID+";";
	        db.execSQL(updateQuery);
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
		}
	}

	
	
	//delete tree - its nodes and its mindmap entry
	public void deleteTree(int treeID){
		try{
			// Removes every node row whose treeID matches, then the tree's own row in mindmap.
			String deleteNodesQuery = "DELETE FROM nodes WHERE treeID="+treeID+";";
			db.execSQL(deleteNodesQuery);
			String deleteQuery = "DELETE FROM mindmap WHERE _id="+treeID+";";
			db.execSQL(deleteQuery);
			}catch(Exception e){
				Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
				t.show();
			}
	}
	
	
	
	//update color of surface of tree
	public void updateSurfaceColor(int treeID, int newColor){
		try{
			// The color is stored as the same int value the caller passes in.
			String updateQuery = "UPDATE mindmap SET surfaceColor="+newColor+" WHERE _id="+treeID+";";
			db.execSQL(updateQuery);
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	
	
	//creates node and inserts it in table nodes
	public int createNode(int treeID, float locationX, float locationY, Node parent, String text, Attributes nodeAttribute){	

		int newID=0;
		try{
			// The ID is the largest _id across the whole nodes table plus one, because _id is the
			// primary key for nodes of every tree.
			newID = getNextID("nodes");
			int showIcon = 0;
			if (nodeAttribute.getShowIcon())
				showIcon = 1;
			String escapedText = DatabaseUtils.sqlEscapeString(text);
	        // Uses the same column order as the root insert in createTree. parent must be
	        // non-null. A null parent throws inside the try, so nothing is inserted and the method
	        // returns 0.
	        String insertQuery = "INSERT INTO nodes VALUES ("+newID+", "+
																		 escapedText+", "+
																		 locationX+", "+
																		 locationY+", "+
																		 parent.getID()+", "+
																		 nodeAttribute.getBackgroundColor()+", "+
																		 nodeAttribute.getBorderColor()+", "+
																		 DatabaseUtils.sqlEscapeString(String.valueOf(nodeAttribute.getIconDrawable()))+", "+
																		 showIcon+", "+
																		 nodeAttribute.getShape()+", "+
																		 treeID+");";
	        db.execSQL(insertQuery);
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
			newID=0;
		}
		return newID;
	}
	
	
		
	//delete node in table nodes
	public void deleteNode(Node node){
		try{
	        // Only the row with this node's ID is deleted; no other rows are touched here.
	        String deleteQuery = "DELETE FROM nodes WHERE _id="+node.getID()+";";
	        db.execSQL(deleteQuery);
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	
	
	//update location of node in table nodes
	public void updateNodeLocation(Node node){
		try{
        // Writes the node's current in-memory coordinates over the stored ones.
        String updateQuery = 
        		"UPDATE nodes SET locationX="+node.getLocationX()+", locationY="+node.getLocationY()+" WHERE _id="+node.getID()+";";
        db.execSQL(updateQuery);
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	
	
	//update text of node in table nodes
	public void updateNodeText(Node node){
		try{
		// The text is escaped so that quotes in it cannot break the statement.
		String escapedText = DatabaseUtils.sqlEscapeString(node.getText());
        String updateQuery = 
        		"UPDATE nodes SET text="+escapedText+" WHERE _id="+node.getID()+";";
        db.execSQL(updateQuery);
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	
	
	//update shape of node in table nodes
	public void updateNodeShape(Node node){
		try{
        String updateQuery = 
        		"UPDATE nodes SET shape="+node.attributes.getShape()+" WHERE _id="+node.getID()+";";
        db.execSQL(updateQuery);
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	
	
	//update background color of node in table nodes
	public void updateNodeBackground(Node node){
		try{
        String updateQuery = 
        		"UPDATE nodes SET backgroundColor="+node.attributes.getBackgroundColor()+" WHERE _id="+node.getID()+";";
        db.execSQL(updateQuery);
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	
	
	//update border color of node in table nodes
	public void updateNodeBorder(Node node){
		try{
        String updateQuery = 
        		"UPDATE nodes SET borderColor="+node.attributes.getBorderColor()+" WHERE _id="+node.getID()+";";
        db.execSQL(updateQuery);
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	
	
	//update icon of node in table nodes
	public void updateNodeIcon(Node node){
		try{
		int showIcon = 0;  //database formatting
		if (node.attributes.getShowIcon())
			showIcon = 1;
        // The icon name and its visibility flag are written together in one statement, so they
        // stay in step in the database.
        String updateQuery = 
        		"UPDATE nodes SET iconDrawable="+DatabaseUtils.sqlEscapeString(String.valueOf(node.attributes.getIconDrawable()))+", showIcon="+showIcon+" WHERE _id="+node.getID()+";";
        db.execSQL(updateQuery);
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	
	
	//reads all mindmaps and returns LinkedList Tree with all trees and Tree-Attributes
	public LinkedList<Tree> getAllTrees(){//fetch mindmap Table
		// Returns an empty list when the table has no rows, and null when the query fails, so
		// callers must check for null.
		LinkedList<Tree> treeList = null;
		try{
		treeList = new LinkedList<Tree>();
		String selectQuery = "SELECT * FROM mindmap;";
			Cursor cursorTree = db.rawQuery(selectQuery, null);
			cursorTree.moveToFirst();
			while(cursorTree.isAfterLast()==false){ 					//loops over all trees
				// Column indexes follow the mindmap layout: 0 is _id, 1 is treeName, 2 is icon, 3
				// is surfaceColor.
				int treeId = cursorTree.getInt(0);
				String treeName = cursorTree.getString(1);
				String treeIcon = cursorTree.getString(2);
				int treeSurfaceColor = cursorTree.getInt(3);
				
				Tree newTree = new Tree(treeId,treeName,treeIcon,treeSurfaceColor);
				cursorTree.moveToNext();
				treeList.add(newTree);
			}
			cursorTree.close();
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
			treeList = null;
		}
		return treeList;
	}
	
	
	
	//Create Query and return Cursor with all nodes of the specified tree
	public Cursor getNodes(int treeID){
		String selectQuery = "";
		Cursor cursorNodes = null;
		try{
		selectQuery = "SELECT * FROM nodes WHERE treeID="+treeID+";";
		// The cursor is returned still open, and the caller must close it. It is null if the query
		// throws.
		cursorNodes = db.rawQuery(selectQuery, null);
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
		}
		return cursorNodes;
	}
	
	

	//set the style of all nodes in the db of the respective tree to style
	public void setStyle(int treeID, int shape, int bgColor, int borderColor){
		try{
			// Overwrites the shape and both colors of every node in the tree in one statement, the
			// root included. In-memory Node objects are not changed here.
			String updateQuery = "UPDATE nodes SET backgroundColor="+bgColor+", borderColor="+borderColor+", shape="+shape+" WHERE treeID="+treeID+";";
			db.execSQL(updateQuery);
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	
	
	//starts transaction for batch insert -> import is much more faster
	public void startTransaction(){
		try{
			// Each call must be paired with commitTransaction or rollbackTransaction. Statements
			// run in between take effect together when the transaction ends.
			db.beginTransaction();
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	
	
	//Commits active transaction
	public void commitTransaction(){
		try{
			// Marking the transaction successful before endTransaction is what makes SQLite commit
			// it. Without that mark, endTransaction rolls the changes back.
			db.setTransactionSuccessful();
			db.endTransaction();
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
		}
		return;
	}
	
	
	
	//Terminates active transaction
	public void rollbackTransaction(){
		try{
			// Ends the transaction without marking it successful, so every change made since
			// startTransaction is discarded.
			db.endTransaction();
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
		}
		return;
	}
	
	
	
	//returns true while db in transaction
	public boolean inTransaction(){
		boolean transaction = false;
		try{
			// Also returns false if the check itself throws.
			transaction = db.inTransaction();
		}catch(Exception e){
			Toast t = Toast.makeText(context, "Database error: "+e.getMessage(), Toast.LENGTH_LONG);
			t.show();
		}
	return transaction;
	}
	
	
	
	// creates a tree entry in db with the information from an xml. This function is needed for performance in importing
	public int createTreeFromXML(String name, String icon, String surfaceColor){
		// There is no try block here, so failures propagate to the caller. Inside one transaction
		// each insert is visible to the next getNextID call, so successive imports get distinct
		// IDs.
		int newID = getNextID("mindmap");
        // Values are bound as parameters instead of being escaped. surfaceColor arrives as text,
        // and the INTEGER column's affinity stores numeric text as a number.
        String insertQuery = "INSERT INTO mindmap VALUES (?, ?, ?, ?);";
        db.execSQL(insertQuery, new Object[]{newID,
        									name,
        									String.valueOf(icon),
        									surfaceColor});
		return newID;
	}
	
	
	
	// creates a node entry in db with the information from an xml. This function is needed for performance in importing
	public void createNodeFromXML(int treeID, int nodeID, int parentID, String text, String locationX, String locationY, String backgroundColor, String borderColor, String iconDrawable, String showIcon, String shape){
        // The caller supplies nodeID and parentID. Because _id is the primary key, a nodeID that
        // already exists makes the insert throw back to the caller. Bound values must follow the
        // column order of the nodes table.
        String insertQuery = "INSERT INTO nodes VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        db.execSQL(insertQuery, new Object[]{nodeID,
        									text,
        									locationX,
        									locationY,
        									parentID,
        									backgroundColor,
        									borderColor,
        									String.valueOf(iconDrawable),
        									showIcon,
        									shape,
        									treeID});
	}
}
