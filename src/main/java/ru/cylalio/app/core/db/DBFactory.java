package ru.cylalio.app.core.db;

import android.content.Context;

/**
 * Holds the app's one DatabaseManager. getManager returns null until initManager has run.
 */
public class DBFactory {

    private static volatile DatabaseManager manager;

    public static synchronized void initManager(Context context) {
        if (manager == null) {
            manager = new DatabaseManager(context.getApplicationContext());
        }
    }

    public static DatabaseManager getManager() {
        return manager;
    }
}
