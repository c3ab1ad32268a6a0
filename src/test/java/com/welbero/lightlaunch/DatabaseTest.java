/*
 * Tests what the launcher keeps in apps.db and the "Settings" preferences: a schema version change
 * wipes both, and a hidden app stays out of the shown apps after a restart while keeping its row.
 */
package com.welbero.lightlaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    @Test
    public void aNewVersionWipesTheSavedLayoutAndTheSettings() {
        MainActivity activity = Device.start().get();
        activity.settings.save();
        SharedPreferences settings = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        int saved = settings.getAll().size();

        // Version 3 leaves the one row and every saved setting as they were; version 4 below
        // empties the table and the preferences together.
        activity.database.createDatabase(3);
        assertEquals(1, Device.rows(activity).size());
        assertEquals(saved, settings.getAll().size());

        activity.database.createDatabase(4);
        assertTrue(Device.rows(activity).isEmpty());
        assertTrue(settings.getAll().isEmpty());
    }

    @Test
    public void aHiddenAppStaysHiddenOnTheNextStart() {
        Device.install("com.example.mail", "Inbox", "Mail", Device.LAUNCHER);
        ActivityController<MainActivity> controller = Device.start();
        MainActivity activity = controller.get();
        activity.database.hideApp(Device.app(activity, "Mail"));
        controller.pause().stop().destroy();

        activity = Device.start().get();
        assertNull(Device.app(activity, "Mail"));
        // Only the launcher's own entry is shown, yet apps.db holds two rows, so hiding keeps
        // Mail's row instead of deleting it.
        assertEquals(1, activity.allApps().size());
        assertEquals(2, Device.rows(activity).size());
    }
}
