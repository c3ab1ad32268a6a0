/*
 * Drives each launcher feature as a user would, through Device's taps, long presses, swipes,
 * pinches, keys and menu clicks, on the 1080 by 1920 pixel screen the qualifiers give. Each test
 * starts from three installed apps plus the launcher's own entry, named Launcher, and checks what
 * is shown and what reaches apps.db or the Settings preferences. Writes happen on worker threads,
 * so tests call Device.settle or dismissMenu before reading rows, and several restart MainActivity
 * to prove that state is loaded back.
 */
package com.welbero.lightlaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** One test for each thing the launcher does, each driven as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class JobsTest {
    ComponentName mail;
    ComponentName clock;
    ComponentName notes;

    @Before
    public void installApps() {
        mail = Device.install("com.example.mail", "Inbox", "Mail", Device.LAUNCHER);
        clock = Device.install("com.example.clock", "Alarms", "Clock", Device.LAUNCHER);
        notes = Device.install("com.example.notes", "Notes", "Notes", Device.LAUNCHER);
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
        // The test leaves the first start's order open, so names are sorted; only the rule that
        // list index equals grid cell is checked below.
        assertEquals(List.of("Clock", "Launcher", "Mail", "Notes"), names(page).stream().sorted().toList());
        for (int i = 0; i < page.apps.size(); i++) {
            App app = page.apps.get(i);
            assertEquals(i, app.location);
            assertEquals(activity.mainView.getGridPositionX(i), app.targetX);
            assertEquals(activity.mainView.getGridPositionY(i), app.targetY);
            assertNotNull(app.icon);
            assertNotNull(app.text);
        }
        // One row per shown entry: the three apps and the launcher.
        assertEquals(4, Device.rows(activity).size());

        // Rewriting page and location directly in apps.db, then destroying the activity, makes the
        // next start rebuild its pages from these rows alone.
        SQLiteDatabase db = activity.openOrCreateDatabase("apps.db", Context.MODE_PRIVATE, null);
        String update = "UPDATE apps SET page = ?, location = ? WHERE package = ?";
        db.execSQL(update, new Object[]{0, 0, clock.getPackageName()});
        db.execSQL(update, new Object[]{0, 1, mail.getPackageName()});
        db.execSQL(update, new Object[]{0, 2, "com.welbero.lightlaunch"});
        db.execSQL(update, new Object[]{1, 0, notes.getPackageName()});
        db.close();
        controller.pause().stop().destroy();

        activity = Device.start().get();
        // Page 0 lists its apps in location order (Clock 0, Mail 1, Launcher 2), and Notes alone
        // forms a second page.
        assertEquals(2, activity.pageHolder.pages.size());
        assertEquals(List.of("Clock", "Mail", "Launcher"), names(activity.pageHolder.pages.get(0)));
        assertEquals(List.of("Notes"), names(activity.pageHolder.pages.get(1)));
    }

    /** Restarts the launcher with the app saved alone on a second page. */
    static MainActivity restartWithSecondPage(ActivityController<MainActivity> controller, ComponentName app) {
        // The app must already have a row; it moves to page 1, cell 0, before the old activity is
        // destroyed so the new start reads it.
        SQLiteDatabase db = controller.get().openOrCreateDatabase("apps.db", Context.MODE_PRIVATE, null);
        db.execSQL("UPDATE apps SET page = ?, location = ? WHERE package = ?", new Object[]{1, 0, app.getPackageName()});
        db.close();
        controller.pause().stop().destroy();
        return Device.start().get();
    }

    @Test
    public void tapLaunchesAnAppAndBackLaunchesItAgain() {
        MainActivity activity = Device.start().get();
        Device.tap(activity, Device.app(activity, "Mail"));
        assertEquals(mail, shadowOf(activity).getNextStartedActivity().getComponent());

        // Back starts the last launched app again instead of finishing the launcher.
        Device.key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(mail, shadowOf(activity).getNextStartedActivity().getComponent());
        assertFalse(activity.isFinishing());

        // Tapping the launcher's own entry starts nothing and opens the menu dialog.
        Device.tap(activity, Device.app(activity, "Launcher"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.menuDialog.isShowing());
    }

    @Test
    public void browseFlipsPagesAroundAndPinchResizesIcons() throws Exception {
        MainActivity activity = restartWithSecondPage(Device.start(), notes);
        PageHolder holder = activity.pageHolder;
        // A leftward swipe from x 900 to 100 in 200-pixel steps turns from page 0 to page 1.
        Device.swipe(activity, 900, 800, 700, 810, 500, 820, 300, 830, 100, 840);
        assertSame(holder.pages.get(1), holder.viewingPage);
        Bitmap frame = Device.frames(activity, 20);
        // After 20 frames the view's bottom pixel row is white at x 810, three quarters across,
        // and not at x 270, one quarter across, as drawn for the second of two pages.
        int bottom = activity.mainView.viewBottom - 1;
        assertEquals(Color.WHITE, frame.getPixel(810, bottom));
        assertNotEquals(Color.WHITE, frame.getPixel(270, bottom));
        // The next 40 frames let the page turn finish; the same leftward swipe from the last page
        // then wraps back to page 0.
        Device.frames(activity, 40);
        Device.swipe(activity, 900, 800, 700, 810, 500, 820, 300, 830, 100, 840);
        assertSame(holder.pages.get(0), holder.viewingPage);

        int iconSize = activity.mainView.iconSize;
        // Spreading two fingers from 600 to 900 pixels apart grows iconSize, and the new size is
        // written under iconSizeP at once.
        Device.pinch(activity, 600, 900);
        assertTrue(activity.mainView.iconSize > iconSize);
        assertEquals(activity.mainView.iconSize, activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("iconSizeP", 0));

        // After the Scale icons option is clicked, pinching in leaves iconSize alone and instead
        // pushes zoom above 10.
        Device.key(activity, KeyEvent.KEYCODE_MENU);
        Device.click(activity, "Advanced", "Scale icons");
        Device.dismissMenu(activity);
        iconSize = activity.mainView.iconSize;
        Device.pinch(activity, 900, 600);
        assertEquals(iconSize, activity.mainView.iconSize);
        assertTrue(activity.mainView.zoom > 10);
    }

    @Test
    public void dragMovesAnIconToAnotherCellOrPageAndTheOrderIsKept() throws Exception {
        MainActivity activity = Device.start().get();
        Page page = activity.pageHolder.viewingPage;
        App first = page.apps.get(0);
        float[] from = Device.center(activity, first);
        float[] to = Device.center(activity, page.apps.get(2));
        // Dropping the first icon on the third cell puts it at list index 2 at once; settle waits
        // for the write that stores page 0, cell 2.
        Device.longPress(activity, from[0], from[1], 5, to[0], to[1]);
        assertSame(first, page.apps.get(2));
        Device.settle();
        assertTrue(Device.rows(activity).contains(first.packageName + "/" + first.activityName + " 0 2 " + first.name));

        App second = page.apps.get(0);
        from = Device.center(activity, second);
        // Held for 15 frames 10 pixels from the view's right edge, the dragged icon moves onto a
        // new second page, alone.
        Device.longPress(activity, from[0], from[1], 15, activity.mainView.viewRight - 10, from[1]);
        assertEquals(2, activity.pageHolder.pages.size());
        assertEquals(List.of(second), activity.pageHolder.pages.get(1).apps);
        Device.settle();
        List<String> order = names(page);
        activity.finish();

        activity = Device.start().get();
        assertEquals(order, names(activity.pageHolder.pages.get(0)));
        assertEquals(List.of(second.name), names(activity.pageHolder.pages.get(1)));
    }

    static String row(ComponentName app, int page, int location, String name) {
        return app.getPackageName() + "/" + app.getClassName() + " " + page + " " + location + " " + name;
    }

    @Test
    public void editScreenRenamesHidesAndSetsAnIcon() throws Exception {
        Device.installIconPack();
        MainActivity activity = Device.start().get();
        App app = Device.app(activity, "Mail");
        int width = app.textWidth;
        float[] at = Device.center(activity, app);
        // A long press without movement opens Mail's edit menu, whose name field shows Mail;
        // editing it renames the app and widens its measured text at once.
        Device.longPress(activity, at[0], at[1], 1);
        Device.find(activity, "Mail").setText("Post office");
        assertEquals("Post office", app.name);
        assertTrue(app.textWidth > width);
        Device.dismissMenu(activity);
        assertTrue(Device.rows(activity).contains(row(mail, 0, app.location, "Post office")));

        Device.longPress(activity, at[0], at[1], 1);
        // Set icon lists installed packs; picking Square icons loads its icons on a worker thread,
        // hence settle before the grid is read.
        Device.click(activity, "Set icon", "Square icons");
        Device.settle();
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.menuDialog.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) list.getChildAt(0);
        // Clicking grid item 0 sets the app's theme to the pack's package and gives its centre a
        // fixed colour from the pack.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Device.settle();
        assertEquals("com.example.iconpack", app.theme);
        assertEquals(0xFFE53935, Device.pixel(app.icon, 24, 24));

        // Two Backs return through the icon grid and pack list to the edit menu, whose Hide takes
        // Mail off the page; its row gets page -1 but keeps the cell.
        Device.click(activity, "Back", "Back", "Hide");
        assertFalse(activity.pageHolder.viewingPage.apps.contains(app));
        Device.dismissMenu(activity);
        assertTrue(Device.rows(activity).contains(row(mail, -1, app.location, "Post office")));

        Device.key(activity, KeyEvent.KEYCODE_MENU);
        // Clicking Post office in the hidden list shows it again; the app is looked up anew, keeps
        // its chosen icon, and its row returns to page 0.
        Device.click(activity, "Advanced", "Hidden applications", "Post office");
        Device.dismissMenu(activity);
        App shown = Device.app(activity, "Post office");
        assertTrue(activity.pageHolder.viewingPage.apps.contains(shown));
        assertEquals(0xFFE53935, Device.pixel(shown.icon, 24, 24));
        assertTrue(Device.rows(activity).contains(row(mail, 0, shown.location, "Post office")));
    }

    @Test
    public void iconThemeNeedsTheUnlockerAndReiconsEveryApp() throws Exception {
        Device.installIconPack();
        MainActivity activity = Device.start().get();
        int ownNotesIcon = Device.pixel(Device.app(activity, "Notes").icon, 24, 24);
        Device.key(activity, KeyEvent.KEYCODE_MENU);
        // Without the unlocker package, Icon theme opens the unlocker's market page; installing a
        // bare PackageInfo for it is enough for the entry to list the pack.
        Device.click(activity, "Style", "Icon", "Icon theme");
        assertEquals(Uri.parse("market://details?id=com.welbero.lightlaunchunlocker"), shadowOf(activity).getNextStartedActivity().getData());

        PackageInfo unlocker = new PackageInfo();
        unlocker.packageName = "com.welbero.lightlaunchunlocker";
        Device.packageManager().installPackage(unlocker);
        Device.click(activity, "Icon theme", "Square icons");
        Device.settle();
        // Mail and Clock get distinct pack colours at their centres; Notes gets the pack's corner
        // colour but keeps its own centre pixel, so the pack draws around Notes's own icon.
        assertEquals(0xFFE53935, Device.pixel(Device.app(activity, "Mail").icon, 24, 24));
        assertEquals(0xFF1E88E5, Device.pixel(Device.app(activity, "Clock").icon, 24, 24));
        App notes = Device.app(activity, "Notes");
        assertEquals(0xFF212121, Device.pixel(notes.icon, 2, 2));
        assertEquals(ownNotesIcon, Device.pixel(notes.icon, 24, 24));

        // Default icons, after settle, removes the pack's colours from both Mail's centre and
        // Notes's corner.
        Device.click(activity, "Default icons");
        Device.settle();
        assertNotEquals(0xFFE53935, Device.pixel(Device.app(activity, "Mail").icon, 24, 24));
        assertNotEquals(0xFF212121, Device.pixel(Device.app(activity, "Notes").icon, 2, 2));
    }

    @Test
    public void menuChangesApplyAtOnceAndAreLoadedOnTheNextStart() throws Exception {
        ActivityController<MainActivity> controller = Device.start();
        MainActivity activity = controller.get();
        // A long press at 540,1700, low on the screen and held without moving, opens the menu.
        Device.longPress(activity, 540, 1700, 1);
        assertTrue(activity.menuDialog.isShowing());
        Device.dismissMenu(activity);

        Device.key(activity, KeyEvent.KEYCODE_MENU);
        // Typing 255 into the Red field of Backdrop color redraws at once: the pixel at 540,1700
        // becomes fully red with alpha 0x55.
        Device.click(activity, "Style", "Backdrop", "Backdrop color");
        Device.type(activity, "Red", "255");
        int pixel = Device.frames(activity, 1).getPixel(540, 1700);
        assertEquals(255, Color.red(pixel));
        assertEquals(0x55, Color.alpha(pixel));
        Device.dismissMenu(activity);
        // Dismissing saves the colour as the string #55ff0000, which the next start reads back
        // into settings.backdropColor and draws again.
        assertEquals("#55ff0000", activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("backdropColor", ""));
        controller.pause().stop().destroy();

        activity = Device.start().get();
        assertEquals("#55ff0000", activity.settings.backdropColor);
        assertEquals(255, Color.red(Device.frames(activity, 1).getPixel(540, 1700)));
    }

    @Test
    public void installedAppsAppearAndRemovedAppsGoWithTheirEmptyPage() {
        MainActivity activity = restartWithSecondPage(Device.start(), notes);
        Device.install("com.example.radio", "Tuner", "Radio", Device.LAUNCHER);
        // An ACTION_PACKAGE_ADDED broadcast with a package URI adds Radio to the page being
        // viewed; the frame idles the main looper so the broadcast is handled.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.radio")));
        Device.frames(activity, 1);
        assertTrue(names(activity.pageHolder.viewingPage).contains("Radio"));

        // Notes is removed from the package manager and then announced; losing it empties page 1,
        // which goes too.
        Device.packageManager().removePackage(notes.getPackageName());
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + notes.getPackageName())));
        Device.frames(activity, 1);
        assertNull(Device.app(activity, "Notes"));
        assertEquals(1, activity.pageHolder.pages.size());
    }

    @Test
    public void searchKeyStartsGoogleSearchOrTheWebPage() {
        MainActivity activity = Device.start().get();
        Device.key(activity, KeyEvent.KEYCODE_SEARCH);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://www.google.com"), started.getData());

        // Once com.google.android.googlequicksearchbox has a launcher activity, the same key
        // starts that activity directly.
        ComponentName search = Device.install("com.google.android.googlequicksearchbox", "SearchActivity", "Google", Device.LAUNCHER);
        Device.key(activity, KeyEvent.KEYCODE_SEARCH);
        assertEquals(search, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
