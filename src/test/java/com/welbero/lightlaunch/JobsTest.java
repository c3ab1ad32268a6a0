package com.welbero.lightlaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** One test a job of ../shared/JOBS.md, each driven as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class JobsTest {
    ComponentName mail;
    ComponentName clock;
    ComponentName notes;

    @Before
    public void installApps() {
        mail = Device.install("mail", "Inbox", "Mail", Device.LAUNCHER);
        clock = Device.install("clock", "Alarms", "Clock", Device.LAUNCHER);
        notes = Device.install("notes", "Notes", "Notes", Device.LAUNCHER);
    }

    static List<String> names(Page page) {
        List<String> names = new ArrayList<>();
        for (App app : page.apps)
            names.add(app.name);
        return names;
    }

    @Test
    public void homeScreenShowsEachAppAndRestoresTheSavedLayout() {
        ActivityController<MainActivity> controller = Device.start();
        MainActivity activity = controller.get();
        Page page = activity.pageHolder.viewingPage;
        assertEquals(4, page.apps.size());
        assertEquals(List.of("Clock", "Launcher", "Mail", "Notes"), names(page).stream().sorted().toList());
        for (int i = 0; i < page.apps.size(); i++) {
            App app = page.apps.get(i);
            assertEquals(i, app.location);
            assertEquals(activity.mainView.getGridPositionX(i), app.targetX);
            assertEquals(activity.mainView.getGridPositionY(i), app.targetY);
            assertNotNull(app.icon);
            assertNotNull(app.text);
        }
        assertEquals(4, Device.rows(activity).size());

        SQLiteDatabase db = activity.openOrCreateDatabase("apps.db", Context.MODE_PRIVATE, null);
        String update = "UPDATE apps SET page = ?, location = ? WHERE package = ?";
        db.execSQL(update, new Object[]{0, 0, clock.getPackageName()});
        db.execSQL(update, new Object[]{0, 1, mail.getPackageName()});
        db.execSQL(update, new Object[]{0, 2, "com.welbero.lightlaunch"});
        db.execSQL(update, new Object[]{1, 0, notes.getPackageName()});
        db.close();
        controller.pause().stop().destroy();

        activity = Device.start().get();
        assertEquals(2, activity.pageHolder.pages.size());
        assertEquals(List.of("Clock", "Mail", "Launcher"), names(activity.pageHolder.pages.get(0)));
        assertEquals(List.of("Notes"), names(activity.pageHolder.pages.get(1)));
    }
}
