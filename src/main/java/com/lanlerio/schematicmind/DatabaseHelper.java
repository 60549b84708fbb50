/*
 * Defines the SQLite schema for mind maps: a mindmap table of trees, and a nodes table whose rows
 * point to their tree through treeID and to their parent through parentID. SQLiteOpenHelper calls
 * onCreate when the database file is new and onUpgrade when the version number rises.
 */
package com.lanlerio.schematicmind;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private final static String createMainTable = "CREATE TABLE mindmap (" +
													"_id INTEGER PRIMARY KEY, " +
													"treeName VARCHAR(100)," +
													"icon VARCHAR(100),"+
													"surfaceColor INTEGER);";
	
	/**
	 * BackEnd and Exporter insert and read nodes by column position, so reordering these columns
	 * would break them.
	 */
	private final static String createNodeTable =   "CREATE TABLE nodes (" +
			 									    "_id INTEGER PRIMARY KEY, " +
			 									    "text VARCHAR(100), " +
			 									    "locationX REAL, " +
			 									    "locationY REAL, " +
			 									    "parentID INTEGER, " +
			 									    "backgroundColor INTEGER, " +
			 									    "borderColor INTEGER, " +
			 									    "iconDrawable VARCHAR(25), " +
			 									    "showIcon INTEGER, " +
			 									    "shape INTEGER, " +
			 									    "treeID INTEGER);";
	
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {				//creates table mindmap as index of all mindmaps and table nodes for all nodes
		db.execSQL(createMainTable);
		db.execSQL(createNodeTable);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every stored tree and node, then rebuilds empty tables.
		db.execSQL("DROP TABLE mindmap;");
		db.execSQL("DROP TABLE nodes;");
		onCreate(db);
	}
}
