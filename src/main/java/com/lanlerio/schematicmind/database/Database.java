package com.lanlerio.schematicmind.database;

import com.lanlerio.schematicmind.domain.MindMap;
import com.lanlerio.schematicmind.domain.MindMapThumbnail;

import java.util.List;

/**
 * Interface for the database. In order to be able to change databases
 * for testing, or other reasons it is necessary to abstract the database.
 * Every class which wants to access the database can use this interface.
 *
 */
public interface Database {


	/**
	 * Starts a transaction. Calls to the write functions of the database
	 * will be part of the transaction in this time.
	 */
    void startTransaction();

	/**
	 * Marks the current transaction as successful.
	 */
    void setTransactionSuccessful();

	/**
	 * Ends the transaction. If setTransactionSuccessful() was called
	 * before the transaction is committed. Otherwise it will be rolled back.
	 */
    void endTransaction();

	/**
	 * Persists (or overwrites) a given MindMap in the database.
	 * This could be expensive if the MindMap already exists in the database
	 * as all old values will be deleted.
	 * @param map The Map that should be saved.
	 */
    void saveMindMap(MindMap map);

	/**
	 * Adds a new MindMap  to the database or updates the existing one.
	 * This will only save the meta information of the mindmap.
	 * @param mindMapThumbnail the MindMapThumbnail that should be persisted
	 */
    void saveMindMap(MindMapThumbnail mindMapThumbnail);

	/**
	 * Removes the given MindMap from the database.
	 * @param mindMapThumbnail the meta data of the MindMap which
	 *                         should be deleted.
	 */
    void deleteMindMap(MindMapThumbnail mindMapThumbnail);

	/**
	 * Loads all mindmaps from the database. NOTE: this will only
	 * load the metadata of all MindMaps, for the whole map data use
	 * loadMindMap();
	 * @return all MindMaps from the database
	 */
    List<MindMapThumbnail> loadAllMindMaps();

	/**
	 * Loads the full data of the give selected MindMap.
	 * @param mindMapId the id of the MindMap that should be fetched.
	 * @return the data of the requested MindMap
	 *
	 * @see MindMap
	 */
    MindMap loadMindMap(long mindMapId);

	/**
	 * Closes the database.
	 */
	void closeDatabase();
}
