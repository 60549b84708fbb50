package com.lanlerio.schematicmind;

import com.lanlerio.schematicmind.database.DefaultDatabase;

import org.junit.After;

import java.lang.reflect.Field;

/**
 * Base of the tests: each test gets a new application, so the database singleton, which keeps
 * the first application's context, is closed and dropped after each one.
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
    }
}
