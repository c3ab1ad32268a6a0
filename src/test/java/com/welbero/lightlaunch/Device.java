package com.welbero.lightlaunch;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** Test helper: apps installed on Robolectric's package manager, and the launcher's frames and touches. */
class Device {
    static final String LAUNCHER = Intent.CATEGORY_LAUNCHER;

    static ShadowPackageManager packageManager() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Installs an app with one activity, com.example.NAME/com.example.NAME.ACTIVITY, answering MAIN with the categories. */
    static ComponentName install(String name, String activity, String label, String... categories) {
        ComponentName component = new ComponentName("com.example." + name, "com.example." + name + "." + activity);
        ActivityInfo info = new ActivityInfo();
        info.packageName = component.getPackageName();
        info.name = component.getClassName();
        info.nonLocalizedLabel = label;
        packageManager().addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        for (String category : categories)
            filter.addCategory(category);
        packageManager().addIntentFilterForActivity(component, filter);
        return component;
    }

    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        frames(controller.get(), 1);
        return controller;
    }

    /** Draws the launcher's window once per frame, as the screen would, and returns the last frame. */
    static Bitmap frames(MainActivity activity, int count) {
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < count; i++) {
            bitmap.eraseColor(Color.TRANSPARENT);
            window.draw(new Canvas(bitmap));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return bitmap;
    }

    /** Waits for the launcher's worker threads (database writes, icon themes) and then runs what they posted. */
    static void settle() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Thread-"))
                thread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of apps.db as "package/activity page location name", in table order. */
    static List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = activity.openOrCreateDatabase("apps.db", Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("SELECT package, activity, page, location, name FROM apps", null);
        while (cursor.moveToNext())
            rows.add(cursor.getString(0) + "/" + cursor.getString(1) + " " + cursor.getInt(2) + " " + cursor.getInt(3) + " " + cursor.getString(4));
        cursor.close();
        db.close();
        return rows;
    }

    /** Sends one touch event to the launcher's view at the given time after the gesture's start. */
    static void touch(MainActivity activity, int action, float x, float y, long downTime, long after) {
        MotionEvent event = MotionEvent.obtain(downTime, downTime + after, action, x, y, 0);
        activity.mainView.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger that goes down, moves through the points in steps of 16 ms, and lifts. */
    static void swipe(MainActivity activity, float... points) {
        long downTime = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, points[0], points[1], downTime, 0);
        for (int i = 2; i < points.length; i += 2)
            touch(activity, MotionEvent.ACTION_MOVE, points[i], points[i + 1], downTime, i * 8);
        touch(activity, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1], downTime, points.length * 8);
        frames(activity, 1);
    }

    /** Center of the cell that an app sits in, on the screen. */
    static float[] center(MainActivity activity, App app) {
        float scroll = activity.pageHolder.viewingPage.scroll;
        if (activity.mainView.scrollDirection)
            return new float[]{app.targetX - scroll, app.targetY};
        return new float[]{app.targetX, app.targetY - scroll};
    }
}
