package com.welbero.lightlaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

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
        for (int i = 0; i < 9; i++)
            Device.install("com.example.app" + i, "Main", "App " + i, Device.LAUNCHER);
        MainActivity activity = Device.start().get();
        Device.key(activity, KeyEvent.KEYCODE_MENU);
        Device.click(activity, "Advanced", "Transparent status bar");
        Device.dismissMenu(activity);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity = Device.start().get();
        Device.frames(activity, 60);
        assertTrue(activity.mainView.viewTop > 0);
        assertIconsInTheirCells(activity);

        Device.key(activity, KeyEvent.KEYCODE_MENU);
        Device.click(activity, "Scrolling", "Scroll direction portrait");
        assertTrue(activity.mainView.scrollDirection);
        Device.dismissMenu(activity);
        Device.frames(activity, 60);
        assertEquals(activity.mainView.getGridPositionY(1), activity.pageHolder.viewingPage.apps.get(1).targetY);
        assertIconsInTheirCells(activity);
    }

    @Test
    public void landscapeTakesItsOwnScrollDirectionAndIconSize() {
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity activity = Device.start().get();
        assertTrue(activity.mainView.viewWidth > activity.mainView.viewHeight);
        assertEquals(activity.settings.scrollDirectionL, activity.mainView.scrollDirection);
        assertEquals(activity.settings.iconSizeL, activity.mainView.iconSize);
        assertEquals(activity.mainView.gridSize / 2 + activity.mainView.viewTop, activity.mainView.getGridPositionY(0));
    }
}
