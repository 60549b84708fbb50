package com.lanlerio.schematicmind;

import com.lanlerio.schematicmind.database.DefaultDatabase;

import android.support.v4.content.FileProvider;

import org.junit.After;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Base of the tests: each test gets a new application and new folders, so the database
 * singleton, which keeps the first application's context, is closed and dropped after each one,
 * and so are the FileProvider's cached folders.
 */
public abstract class AppTest {

    @After
    public void dropDatabase() throws Exception {
        Field instance = DefaultDatabase.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        DefaultDatabase database = (DefaultDatabase) instance.get(null);
        if (database != null) {
            database.close();
        }
        instance.set(null, null);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }
}
