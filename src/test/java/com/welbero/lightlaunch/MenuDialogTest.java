/*
 * Drives the launcher's menu on a started MainActivity and checks that values typed or stepped in
 * its dialogs reach the settings and what is drawn. Each test opens a submenu through openMenu,
 * then moves between submenus with labelled clicks and types into labelled fields, so the tests
 * rely on the menu's labels and their nesting. Results are read back from activity fields
 * (settings, backdrop, pageIndicator, mainView, the apps' text) and from pixels of rendered
 * frames.
 */
package com.welbero.lightlaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.SeekBar;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MenuDialogTest {
    /**
     * Starts a fresh activity, sends the menu key, then hands the labels to Device.click in order,
     * returning the activity with that submenu open.
     */
    static MainActivity openMenu(String... path) {
        MainActivity activity = Device.start().get();
        Device.key(activity, KeyEvent.KEYCODE_MENU);
        Device.click(activity, path);
        return activity;
    }

    @Test
    public void eachColourBarEditsItsOwnChannel() {
        MainActivity activity = openMenu("Style", "Text", "Text color");
        Device.type(activity, "Green", "128");
        Device.type(activity, "Blue", "0");
        Device.type(activity, "Red", "1");
        Device.type(activity, "Alpha", "16");
        // Worked example: alpha 16 is 0x10, red 1 is 0x01, green 128 is 0x80 and blue 0 is 0x00,
        // giving #10018000; each field changed only its own byte of the ARGB string.
        assertEquals("#10018000", activity.settings.textColor);
    }

    @Test
    public void aTypedChannelAbove255IsKeptAtFf() {
        MainActivity activity = openMenu("Style", "Text", "Text color");
        Device.type(activity, "Red", "300");
        // Red 300 is held at ff while the other channels stay FF; the string comparison is exact,
        // so the letter case of each byte matters.
        assertEquals("#FFffFFFF", activity.settings.textColor);
        // Two Back clicks lead from the text colour editor up to the level where Page indicator is
        // offered.
        Device.click(activity, "Back", "Back", "Page indicator", "Page indicator color");
        Device.type(activity, "Blue", "256");
        assertEquals(0xff, Color.blue(activity.pageIndicator.pageIndicatorPaint.getColor()));
        Device.click(activity, "Back", "Back", "Backdrop", "Backdrop color");
        Device.type(activity, "Green", "999");
        // At xxhdpi the 360x640dp screen is 1080x1920 px, so x 540 is the horizontal centre; that
        // pixel is read as the backdrop.
        assertEquals(0xff, Color.green(Device.frames(activity, 1).getPixel(540, 1700)));
    }

    @Test
    public void anAlphaOfZeroRemovesTheBackdropTheIndicatorAndTheLabels() throws Exception {
        MainActivity activity = openMenu("Style", "Backdrop", "Backdrop color");
        Device.type(activity, "Alpha", "0");
        // Alpha 0 is expected to drop the backdrop object and leave the sampled pixel fully
        // transparent, and alpha 255 with the colour channels still zero is expected to paint
        // opaque black.
        assertNull(activity.backdrop);
        assertEquals(0, Device.frames(activity, 1).getPixel(540, 1700));
        Device.type(activity, "Alpha", "255");
        assertEquals(Color.BLACK, Device.frames(activity, 1).getPixel(540, 1700));

        Device.click(activity, "Back", "Back", "Page indicator", "Page indicator color");
        Device.type(activity, "Alpha", "0");
        assertNull(activity.pageIndicator);
        Device.type(activity, "Alpha", "255");
        assertNotNull(activity.pageIndicator);

        // The column count is taken before the labels are hidden; with text alpha 0, every app is
        // expected to lose its text and the grid to gain columns, and restoring alpha 255 must
        // return the same count.
        int columns = activity.mainView.gridCol;
        Device.click(activity, "Back", "Back", "Text", "Text color");
        Device.type(activity, "Alpha", "0");
        Device.dismissMenu(activity);
        for (App app : activity.allApps())
            assertNull(app.text);
        assertTrue(activity.mainView.gridCol > columns);

        // The menu was dismissed, so it is reopened with the key before navigating again.
        Device.key(activity, KeyEvent.KEYCODE_MENU);
        Device.click(activity, "Style", "Text", "Text color");
        Device.type(activity, "Alpha", "255");
        Device.dismissMenu(activity);
        assertNotNull(activity.allApps().get(0).text);
        assertEquals(columns, activity.mainView.gridCol);
    }

    @Test
    public void typedValuesThatAreNoNumberAreIgnoredAndLargeTextIsCapped() {
        MainActivity activity = openMenu("Effects");
        int tiltAmount = activity.settings.tiltAmount;
        // Empty and non-numeric input must both leave tiltAmount as it was.
        Device.type(activity, "Tilt amount", "");
        Device.type(activity, "Tilt amount", "a lot");
        assertEquals(tiltAmount, activity.settings.tiltAmount);

        // The label view's parent is the MenuSeekBar row, whose sb field holds the bar itself.
        SeekBar tiltSpeed = ((MenuDialog.MenuSeekBar) Device.find(activity, "Tilt speed:").getParent()).sb;
        tiltSpeed.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The stored speed is the bar's progress plus 10, so progress 0 maps to 10.
        assertEquals(10 + tiltSpeed.getProgress(), activity.settings.tiltSpeed);

        Device.click(activity, "Back", "Style", "Text");
        Device.type(activity, "Text size", "100");
        // Typing 100 stores 60, the cap on text size.
        assertEquals(60, activity.settings.textSize);
    }

    @Test
    public void sortByNameOrdersTheViewedPageAndSavesIt() throws Exception {
        // Plain String order would put "Launcher" and "Zoo" ahead of lowercase "bank"; the
        // expected order bank, Launcher, Zoo shows that the sort ignores case.
        Device.install("com.example.zoo", "Map", "Zoo", Device.LAUNCHER);
        Device.install("com.example.bank", "Main", "bank", Device.LAUNCHER);
        MainActivity activity = openMenu("Advanced", "Sort by name");
        assertEquals(List.of("bank", "Launcher", "Zoo"), JobsTest.names(activity.pageHolder.viewingPage));
        // Device.settle runs before the stored rows are read, and the Zoo entry must appear among
        // them in the form shown.
        Device.settle();
        assertTrue(Device.rows(activity).contains("com.example.zoo/com.example.zoo.Map 0 2 Zoo"));
    }
}
