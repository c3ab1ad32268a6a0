/*
 * Checks MainView's mapping between grid cells and screen points: icons map back to their cells
 * under a transparent status bar and in both scroll directions, a second finger leaves a dragged
 * app in place, and landscape takes its own settings. assertIconsInTheirCells probes each icon's
 * four corners through getGrid, with Device.center removing the page scroll.
 */
package com.welbero.lightlaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainViewTest {
    /** Every corner of every icon lies in that icon's grid cell. */
    static void assertIconsInTheirCells(MainActivity activity) {
        MainView view = activity.mainView;
        // Half the icon size less one keeps the probes inside the icon; with iconSize 144, half is
        // 71 and the loops visit only -71 and +71.
        int half = view.iconSize / 2 - 1;
        for (App app : activity.pageHolder.viewingPage.apps) {
            float[] at = Device.center(activity, app);
            for (int dx = -half; dx <= half; dx += 2 * half)
                for (int dy = -half; dy <= half; dy += 2 * half)
                    assertEquals(app.location, view.getGrid(at[0] + dx, at[1] + dy));
        }
    }

    @Test
    public void touchesFindTheirCellBelowATransparentStatusBarInBothScrollDirections() throws Exception {
        // Nine apps plus the launcher's own entry give ten cells to check.
        for (int i = 0; i < 9; i++)
            Device.install("com.example.app" + i, "Main", "App " + i, Device.LAUNCHER);
        MainActivity activity = Device.start().get();
        Device.key(activity, KeyEvent.KEYCODE_MENU);
        // Turning on the transparent status bar finishes MainActivity and starts it again.
        Device.click(activity, "Advanced", "Transparent status bar");
        Device.dismissMenu(activity);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity = Device.start().get();
        Device.frames(activity, 60);
        // After 60 frames icons reach their targets, and the grid starts below the status bar, at
        // a viewTop above 0.
        assertTrue(activity.mainView.viewTop > 0);
        assertIconsInTheirCells(activity);

        Device.key(activity, KeyEvent.KEYCODE_MENU);
        // Switching the portrait scroll direction changes scrollDirection at once; cell 1's
        // targetY must follow the new grid.
        Device.click(activity, "Scrolling", "Scroll direction portrait");
        assertTrue(activity.mainView.scrollDirection);
        Device.dismissMenu(activity);
        Device.frames(activity, 60);
        assertEquals(activity.mainView.getGridPositionY(1), activity.pageHolder.viewingPage.apps.get(1).targetY);
        assertIconsInTheirCells(activity);
    }

    @Test
    public void aSecondFingerDuringADragLeavesTheAppWithTheFirst() {
        MainActivity activity = Device.start().get();
        App first = activity.pageHolder.viewingPage.apps.get(0);
        float[] at = Device.center(activity, first);
        long downTime = SystemClock.uptimeMillis();
        Device.touch(activity, MotionEvent.ACTION_DOWN, at[0], at[1], downTime, 0);
        // Holding past the long-press timeout starts dragging the first app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertTrue(activity.mainView.dragging);
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // A span of 200 centred 100 pixels right puts pointer 0 exactly on the first finger's spot
        // and pointer 1 200 pixels right of it.
        Device.pointers(activity, secondDown, 2, at[0] + 100, at[1], 200, downTime, 600);
        Device.frames(activity, 5);
        // Lifting the first finger where it started leaves the app in cell 0, adds no page, and
        // opens the menu for that app.
        Device.touch(activity, MotionEvent.ACTION_UP, at[0], at[1], downTime, 700);
        Device.frames(activity, 1);
        assertSame(first, activity.pageHolder.viewingPage.apps.get(0));
        assertEquals(1, activity.pageHolder.pages.size());
        assertSame(first, activity.menuDialog.app);
    }

    @Test
    public void landscapeTakesItsOwnScrollDirectionAndIconSize() {
        // The +land qualifier turns the screen before the start.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity activity = Device.start().get();
        assertTrue(activity.mainView.viewWidth > activity.mainView.viewHeight);
        assertEquals(activity.settings.scrollDirectionL, activity.mainView.scrollDirection);
        assertEquals(activity.settings.iconSizeL, activity.mainView.iconSize);
        // The first cell's centre sits half a cell below viewTop.
        assertEquals(activity.mainView.gridSize / 2 + activity.mainView.viewTop, activity.mainView.getGridPositionY(0));
    }
}
