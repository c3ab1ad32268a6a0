/*
 * Checks vertical scrolling of the viewing page on a 1080x1920 px screen with a given number of
 * installed apps. Swipes drag the page, frames let it settle, and scroll is then compared with its
 * rest position, with 1 px allowed.
 */
package com.welbero.lightlaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PageTest {
    /**
     * Installs n launcher apps named "App i" before the activity starts, so they are present when
     * it loads.
     */
    static MainActivity launcherWith(int apps) {
        for (int i = 0; i < apps; i++)
            Device.install("com.example.app" + i, "Main", "App " + i, Device.LAUNCHER);
        return Device.start().get();
    }

    @Test
    public void aPageThatFitsOnTheScreenRestsWithItsFirstRowAtTheTop() {
        MainActivity activity = launcherWith(3);
        Page page = activity.pageHolder.viewingPage;
        Device.frames(activity, 20);
        // Drags up 120 px, then down 80 px; on a page that fits, both drags must end with the
        // first row back at the top.
        Device.swipe(activity, 500, 900, 500, 860, 500, 820, 500, 780);
        Device.swipe(activity, 500, 900, 500, 940, 500, 980);
        Device.frames(activity, 60);
        assertEquals(0, page.scroll, 1);
        // The first app's centre y must match the grid's first-row position, within 1 px.
        assertEquals(activity.mainView.getGridPositionY(0), Device.center(activity, page.apps.get(0))[1], 1);
    }

    @Test
    public void aLongPageScrollsToItsLastRowAndSpringsBackFromBothEnds() {
        MainActivity activity = launcherWith(40);
        Page page = activity.pageHolder.viewingPage;
        // Worked rule: maxScroll is the bottom of the last row (its centre y plus half a grid
        // cell) minus viewBottom.
        int lastRowBottom = activity.mainView.getGridPositionY(page.apps.size() - 1) + activity.mainView.gridSize / 2;
        assertEquals(lastRowBottom - activity.mainView.viewBottom, page.maxScroll);

        // An upward drag of 1700 px must overshoot maxScroll, and after 100 frames the page must
        // spring back to within 1 px of it.
        Device.swipe(activity, 500, 1800, 500, 1400, 500, 1000, 500, 600, 500, 200, 500, 100);
        assertTrue(page.scroll > page.maxScroll);
        Device.frames(activity, 100);
        assertEquals(page.maxScroll, page.scroll, 1);

        // The reverse drag overshoots above the top, so scroll goes below 0 before it springs
        // back.
        Device.swipe(activity, 500, 100, 500, 500, 500, 900, 500, 1300, 500, 1700, 500, 1800);
        assertTrue(page.scroll < 0);
        Device.frames(activity, 100);
        assertEquals(0, page.scroll, 1);
    }
}
