package com.welbero.lightlaunch;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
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
        // Every activity started in a test reads this package manager, so apps installed here are
        // seen on each later start.
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Installs an app with one activity, PACKAGE/PACKAGE.ACTIVITY, answering MAIN with the categories. */
    static ComponentName install(String packageName, String activity, String label, String... categories) {
        // The class name is PACKAGE.ACTIVITY, e.g. ("com.example.mail", "Inbox") gives
        // com.example.mail.Inbox.
        ComponentName component = new ComponentName(packageName, packageName + "." + activity);
        ActivityInfo info = new ActivityInfo();
        info.packageName = component.getPackageName();
        info.name = component.getClassName();
        info.nonLocalizedLabel = label;
        packageManager().addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        for (String category : categories)
            filter.addCategory(category);
        // The filter is tied to the component registered just above, so the activity must be added
        // first.
        packageManager().addIntentFilterForActivity(component, filter);
        return component;
    }

    static ActivityController<MainActivity> start() {
        // setup() runs create, start, resume and visible; one drawn frame then puts the apps at
        // their positions.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        frames(controller.get(), 1);
        return controller;
    }

    /** Draws the launcher's window once per frame, as the screen would, and returns the last frame. */
    static Bitmap frames(MainActivity activity, int count) {
        // Idling first lets posted layout run before the window's size is read; createBitmap
        // throws on a zero width or height.
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < count; i++) {
            // Cleared on each pass so the bitmap returned holds only the last frame, not earlier
            // frames drawn beneath it.
            bitmap.eraseColor(Color.TRANSPARENT);
            window.draw(new Canvas(bitmap));
            // Idling after each draw lets work posted while drawing run before the next frame.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return bitmap;
    }

    /** Waits for the launcher's worker threads (database writes, icon themes) and then runs what they posted. */
    static void settle() throws InterruptedException {
        // Threads with the default "Thread-N" name count as the launcher's workers; each gets up
        // to 10 seconds, and one still running after that is left as it is.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Thread-"))
                thread.join(10000);
        // Runs what those threads posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of apps.db as "package/activity page location name", in table order. */
    static List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        // Each call opens and closes its own handle on the file.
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
        // The event time is downTime + after, e.g. after = 16 stamps it 16 ms after the down.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + after, action, x, y, 0);
        // Goes straight to mainView, so other views in the window never see it.
        activity.mainView.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger that goes down, moves through the points in steps of 16 ms, and lifts. */
    static void swipe(MainActivity activity, float... points) {
        // points holds x,y pairs; at least one pair, the down point, is needed.
        long downTime = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, points[0], points[1], downTime, 0);
        // The pair at index i is sent i * 8 ms after the down, so pairs fall 16 ms apart: index 2
        // at 16 ms, index 4 at 32.
        for (int i = 2; i < points.length; i += 2) {
            // A frame before each move lets the view's per-frame motion run between touches.
            frames(activity, 1);
            touch(activity, MotionEvent.ACTION_MOVE, points[i], points[i + 1], downTime, i * 8);
        }
        // The up comes one step after the last move: five pairs (length 10) give moves up to 64 ms
        // and the up at 80.
        touch(activity, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1], downTime, points.length * 8);
        frames(activity, 1);
    }

    /** Center of the cell that an app sits in, on the screen. */
    static float[] center(MainActivity activity, App app) {
        // Only the scroll axis moves with the page: X when scrollDirection is true, otherwise Y.
        float scroll = activity.pageHolder.viewingPage.scroll;
        if (activity.mainView.scrollDirection)
            return new float[]{app.targetX - scroll, app.targetY};
        return new float[]{app.targetX, app.targetY - scroll};
    }

    /**
     * The first app with this name, or null if allApps() has none.
     */
    static App app(MainActivity activity, String name) {
        for (App app : activity.allApps())
            if (app.name.equals(name))
                return app;
        return null;
    }

    static void tap(MainActivity activity, App app) {
        float[] at = center(activity, app);
        // A single pair gives a down and an up at the same point, 16 ms apart.
        swipe(activity, at[0], at[1]);
    }

    /** Holds a finger down past the long-press timeout, then moves it through the points, drawing frames at each. */
    static void longPress(MainActivity activity, float x, float y, int frames, float... moves) {
        long downTime = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, x, y, downTime, 0);
        // Idling past the long-press timeout lets the view's pending long-press run before any
        // move is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int i = 0; i < moves.length; i += 2) {
            // Move k is stamped 600 + 16k ms after the down.
            touch(activity, MotionEvent.ACTION_MOVE, moves[i], moves[i + 1], downTime, 600 + i * 8);
            // Frames at each point give drag motion time to run; the drop onto a new page in
            // JobsTest needs 15.
            frames(activity, frames);
        }
        // With no moves the finger lifts where it went down.
        touch(activity, MotionEvent.ACTION_UP, moves.length > 0 ? moves[moves.length - 2] : x,
                moves.length > 0 ? moves[moves.length - 1] : y, downTime, 700 + moves.length * 8);
        frames(activity, 1);
    }

    /** Two fingers on a horizontal line through the screen's centre, spread from one span to another. */
    static void pinch(MainActivity activity, float fromSpan, float toSpan) {
        long downTime = SystemClock.uptimeMillis();
        float cx = activity.mainView.viewWidth / 2f;
        float cy = activity.mainView.viewHeight / 2f;
        pointers(activity, MotionEvent.ACTION_DOWN, 1, cx, cy, fromSpan, downTime, 0);
        // Pointer index 1 is shifted into the action's index bits, which marks the second finger's
        // down.
        pointers(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, fromSpan, downTime, 10);
        for (int step = 1; step <= 10; step++)
            pointers(activity, MotionEvent.ACTION_MOVE, 2, cx, cy, fromSpan + (toSpan - fromSpan) * step / 10, downTime, 10 + step * 16);
        // Pointer 1 lifts at the final span, then pointer 0 alone ends the gesture.
        pointers(activity, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, toSpan, downTime, 200);
        pointers(activity, MotionEvent.ACTION_UP, 1, cx, cy, toSpan, downTime, 210);
        frames(activity, 1);
    }

    static void pointers(MainActivity activity, int action, int count, float cx, float cy, float span, long downTime, long after) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits at cx - span/2 and pointer 1 at cx + span/2, so their distance is the
            // span.
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(downTime, downTime + after, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        activity.mainView.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A short press of a key, as the window gets it. */
    static void key(MainActivity activity, int keyCode) {
        View window = activity.getWindow().getDecorView();
        // Down and up both go through the decor view, so the activity's key handling sees the
        // whole press.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the open menu that shows this text. */
    static TextView find(MainActivity activity, String text) {
        // Only the menu dialog's window is searched; a missing text fails the test at once.
        TextView found = find(activity.menuDialog.getWindow().getDecorView(), text);
        if (found == null)
            throw new AssertionError("no \"" + text + "\" in the menu");
        return found;
    }

    private static TextView find(View view, String text) {
        // Depth first, in child order; the first match wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Clicks the menu's buttons, or check-box rows, in turn. */
    static void click(MainActivity activity, String... texts) {
        for (String text : texts) {
            View view = find(activity, text);
            // A check-box row takes the click itself, so its label's parent, the row, is clicked
            // in the label's place.
            if (view.getParent() instanceof MenuDialog.MenuCheckBox)
                view = (View) view.getParent();
            view.performClick();
            // Idling after each click lets the menu change screens before the next text is looked
            // up.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types a value into the text field of the menu's seek-bar row with this label. */
    static void type(MainActivity activity, String label, String value) {
        ((MenuDialog.MenuSeekBar) find(activity, label + ":").getParent()).et.setText(value);
        // Runs whatever the text change posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void dismissMenu(MainActivity activity) throws InterruptedException {
        activity.menuDialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for any worker thread the dismissal started, so saved values can be read next.
        settle();
    }

    /** The colour of a drawable's pixel when it is drawn 48 pixels wide. */
    static int pixel(Drawable drawable, int x, int y) {
        // At 48 by 48, (24, 24) is the middle and (2, 2) lies near the top-left corner.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** The icon pack built from src/test/iconpack: an installed app with the theme category and its resources. */
    static void installIconPack() {
        // The theme category is what lists this app as an icon pack.
        install("com.example.iconpack", "Theme", "Square icons", "com.teslacoilsw.launcher.THEME");
        AssetManager assets = new AssetManager();
        // target/iconpack.apk must be built before the tests run; its resources stand behind the
        // pack's package.
        assets.addAssetPath(new File("target/iconpack.apk").getAbsolutePath());
        Resources own = RuntimeEnvironment.getApplication().getResources();
        // Keyed by the same package name installed above.
        ShadowPackageManager.resources.put("com.example.iconpack",
                new Resources(assets, own.getDisplayMetrics(), own.getConfiguration()));
    }
}
