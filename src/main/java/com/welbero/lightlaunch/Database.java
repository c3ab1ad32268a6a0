/*
 * Owns the apps.db schema and writes layout changes to it, with one row per launcher activity
 * holding its page, slot, label and icon-theme choice. The constructor makes sure the table exists
 * at schema version 3. MainActivity.loadApps reads and inserts rows, while updateDatabase and
 * hideApp rewrite them.
 */
package com.welbero.lightlaunch;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

public class Database {

    final MainActivity mainActivity;

    public Database(Context context) {
        mainActivity = (MainActivity) context;
        createDatabase(3);
    }

    public void createDatabase(int newVersion) {
        SQLiteDatabase appsDatabase = mainActivity.openOrCreateDatabase("apps.db", Context.MODE_PRIVATE, null);
        // On any version mismatch, including a fresh database at version 0, both the Settings
        // preferences and the apps table are wiped, so the layout and the settings reset together.
        if (appsDatabase.getVersion() != newVersion) {
            SharedPreferences sharedPref = mainActivity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.clear();
            editor.commit();
            appsDatabase.execSQL("DROP TABLE IF EXISTS apps");
            appsDatabase.setVersion(newVersion);
        }
        // Column order matters: loadApps reads columns by index 2 to 6 and inserts seven
        // positional values.
        appsDatabase.execSQL("CREATE TABLE IF NOT EXISTS apps(package VARCHAR, activity VARCHAR, page INT, location INT, name VARCHAR, theme VARCHAR, themeid INT)");
        appsDatabase.close();
    }

    /**
     * Runs on a new thread and writes, for each entry, its page index and its index within that
     * page, taken from the current in-memory lists. Rows are only updated, never inserted.
     */
    public void updateDatabase() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase appsDatabase = mainActivity.openOrCreateDatabase("apps.db", Context.MODE_PRIVATE, null);
                for (int p = 0; p < mainActivity.pageHolder.pages.size(); p++) {
                    for (int a = 0; a < mainActivity.pageHolder.pages.get(p).apps.size(); a++) {
                        App app = mainActivity.pageHolder.pages.get(p).apps.get(a);
                        String[] update = {String.valueOf(p), String.valueOf(a), app.name, app.theme,
                                String.valueOf(app.themeId), app.packageName, app.activityName};
                        appsDatabase.execSQL("UPDATE apps SET page = ?, location = ?, name = ?, theme = ?, themeid = ? WHERE package = ? AND activity = ?", update);
                    }
                }
                appsDatabase.close();
            }
        }).start();
    }

    /**
     * Page -1 marks the row as hidden. loadApps skips such rows but they stay in the table, so the
     * app is not re-added as new.
     */
    public void hideApp(App app) {
        SQLiteDatabase appsDatabase = mainActivity.openOrCreateDatabase("apps.db", Context.MODE_PRIVATE, null);
        String[] update = {"-1", app.packageName, app.activityName};
        appsDatabase.execSQL("UPDATE apps SET page = ? WHERE package = ? AND activity = ?", update);
        appsDatabase.close();
    }

}
