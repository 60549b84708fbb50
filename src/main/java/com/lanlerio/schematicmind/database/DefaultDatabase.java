/*
 * Stores mind maps in SQLite through one shared helper, creating the current tables on first run
 * and moving version 1 data into them on upgrade. A load builds a map from three queries in turn:
 * the map row, the node tree, then the lines hung on that tree. A save rewrites a map's whole
 * content, deleting its old nodes and lines before inserting them again. Callers that want a save
 * to be atomic wrap it in startTransaction, setTransactionSuccessful and endTransaction.
 */
package com.lanlerio.schematicmind.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.MindMapThumbnail;
import com.lanlerio.schematicmind.domain.Node;
import com.lanlerio.schematicmind.domain.utils.DomainUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This implementation updates the old db version from v1 to v2 if needed on startup 
 *
 */
public class DefaultDatabase extends SQLiteOpenHelper implements Database {
   
   private static final String DATABASE_NAME = "mindmap";
   
   /**
    * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions on the
    * next open.
    */
   private static final int DATABASE_VERSION = 2;

   private static DefaultDatabase mInstance = null;
   
   private DatabaseHelper helper = new DatabaseHelper();
   
   @Override
   public void onCreate(SQLiteDatabase db) {
	   createCurrentTables(db);
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any other version pair leaves the schema unchanged.
		if (oldVersion == 1 && newVersion == 2) {
			upgradeFromV1ToV2(db);
		}
   }

	private void upgradeFromV1ToV2(SQLiteDatabase db) {
		// The version 2 tables must exist before old maps are read, since each map is saved
		// straight into them.
		createCurrentTables(db);
		DatabaseUpdateHelper databaseUpdateHelper = new DatabaseUpdateHelper();
		List<MindMap> mindMaps = databaseUpdateHelper.loadMindMapsFromV1(db);
		for (MindMap mindMap : mindMaps) {
			// saveMindMap inserts only when the id is -1; any other id sends it down the
			// delete-and-update path meant for maps already stored in the new tables.
			DomainUtils.removeAllIds(mindMap);
			// The db handed to onUpgrade is used because the helper is still opening it, and
			// calling getWritableDatabase from here would fail.
			saveMindMap(mindMap, db);
		}
	}

	private void createCurrentTables(SQLiteDatabase db) {
		List<String> creationStatements = helper.getCreationStatements();
		for (String statement : creationStatements) {
			db.execSQL(statement);
		}
	}

   public static DefaultDatabase getInstance(Context ctx) {
      if (mInstance == null) {
         // The application context is kept so the long-lived instance holds no Activity.
         mInstance = new DefaultDatabase(ctx.getApplicationContext());
      }
      return mInstance;
   }
   
   private DefaultDatabase(Context context) {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
   }

   @Override
   public List<MindMapThumbnail> loadAllMindMaps() {
      Cursor cursor = helper.fetchAllMindMapThumbnails(getDatabase());
      List<MindMapThumbnail> result = new ArrayList<MindMapThumbnail>();
      if (cursor == null) {
         throw new SQLException("Error reading mind maps");
      }

      // With no rows, moveToFirst fails and isAfterLast is already true, so an empty list is
      // returned.
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
         MindMapThumbnail mindMap = DatabaseMapper
               .createMindMapThumbnailFromCursor(cursor);
         result.add(mindMap);
         cursor.moveToNext();
      }
      cursor.close();
      return result;
   }

   @Override
   public void deleteMindMap(MindMapThumbnail mindMap) {
      helper.deleteMindMap(getDatabase(), mindMap.getId());
   }

   @Override
   public void saveMindMap(MindMapThumbnail mindMap) {
      // Updates only the map row; nodes and lines are untouched.
      helper.updateMindMap(getDatabase(), mindMap);
   }

   @Override
   public MindMap loadMindMap(long mindMapId) {
      Cursor mindMapCursor;
      Cursor lineCursor;
      Cursor nodeCursor;
      MindMap mindMap;

      mindMapCursor = helper.loadMindMap(getDatabase(), mindMapId);

      if (mindMapCursor == null) {
         throw new SQLException("Error: Can't find mind map with id "
               + mindMapId);
      }
      // No map has this id: null, as for a map without a root node.
      if (!mindMapCursor.moveToFirst()) {
         mindMapCursor.close();
         return null;
      }
      mindMap = DatabaseMapper.createMindMapFromCursor(mindMapCursor);
      mindMapCursor.close();

      nodeCursor = helper.loadNodes(getDatabase(), mindMapId);
      if (nodeCursor == null) {
         throw new SQLException("Error: Can't find mind map with id "
               + mindMapId);
      }
      nodeCursor.moveToFirst();
      Node root = DatabaseMapper.createNodeTreeFromCursor(nodeCursor);
      nodeCursor.close();
      mindMap.setRootNode(root);

      // Lines are attached to nodes of the built tree, so they are read only once a root exists.
      if (root != null) {
         lineCursor = helper.loadLines(getDatabase(), mindMapId);
         if (lineCursor == null) {
            throw new SQLException("Error: Can't find mind map with id "
                  + mindMapId);
         }

         lineCursor.moveToFirst();
         DatabaseMapper.createLinesFromCursor(lineCursor, root);
         lineCursor.close();
      } else {
         mindMap = null;
      }
      return mindMap;
   }

   @Override
   public void saveMindMap(MindMap mindMap) {
	   saveMindMap(mindMap, getDatabase());
   }

   private void saveMindMap(MindMap mindMap, SQLiteDatabase db) {
      if (mindMap.getId() != -1) {
         // Removing the stored nodes and lines first makes the inserts below a full replacement
         // rather than a merge.
         helper.deleteMindMapContent(db, mindMap.getId());
      }
      if (mindMap.getId() == -1) {
         helper.insertMindMap(db, mindMap);
      } else {
         helper.updateMindMap(db, mindMap);
      }
      helper.insertNodes(db, mindMap);
      helper.insertLines(db, mindMap);
   }

   @Override
   public void startTransaction() {
      // endTransaction commits only if setTransactionSuccessful ran after this call; otherwise
      // every change since this call is rolled back.
      getDatabase().beginTransaction();
   }

   @Override
   public void setTransactionSuccessful() {
      getDatabase().setTransactionSuccessful();
   }

   @Override
   public void endTransaction() {
      getDatabase().endTransaction();

   }

   @Override
   public void closeDatabase() {
      close();
   }
   
	private SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

}
