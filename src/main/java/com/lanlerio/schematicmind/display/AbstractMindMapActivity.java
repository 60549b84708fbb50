package com.lanlerio.schematicmind.display;

import android.os.Bundle;

import com.lanlerio.schematicmind.database.Database;
import com.lanlerio.schematicmind.database.DefaultDatabase;

/**
 * Base class of the screens that work on the mind maps.
 */
public abstract class AbstractMindMapActivity extends AbstractSchematicMindActivity {

	protected Database database;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		database = DefaultDatabase.getInstance(this);
	}
}
