/*
 * Checks how PageHolder manages its page list on a freshly started activity: newPage padding the
 * list, changePage wrapping at both ends and removeEmptyPages moving the view off a removed page.
 * Each test starts from the activity's single page and changes the holder directly.
 */
package com.welbero.lightlaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageHolderTest {
    @Test
    public void aNewPageFarOutFillsTheMissingPagesFirst() {
        PageHolder holder = Device.start().get().pageHolder;
        // On a one-page holder, newPage(3) is expected to add pages 1 and 2 as well, giving four
        // pages with the returned one at index 3.
        Page page = holder.newPage(3);
        assertEquals(4, holder.pages.size());
        assertSame(page, holder.pages.get(3));
    }

    @Test
    public void changePageWrapsBothWays() {
        PageHolder holder = Device.start().get().pageHolder;
        holder.newPage(2);
        // With three pages, -1 from page 0 wraps to page 2 and +1 from page 2 wraps back to page
        // 0.
        holder.changePage(-1);
        assertSame(holder.pages.get(2), holder.viewingPage);
        holder.changePage(1);
        assertSame(holder.pages.get(0), holder.viewingPage);
        holder.changePage(1);
        assertSame(holder.pages.get(1), holder.viewingPage);
    }

    @Test
    public void onlyEmptyPagesAreRemovedAndTheViewLeavesARemovedPage() {
        MainActivity activity = Device.start().get();
        PageHolder holder = activity.pageHolder;
        Page apps = holder.viewingPage;
        // The view is set to the new empty page so that removal has to move it; changePageLeft
        // must be set, and after 20 frames the view rests on the original apps page.
        holder.viewingPage = holder.newPage(2);
        holder.removeEmptyPages();
        assertEquals(1, holder.pages.size());
        assertTrue(activity.mainView.changePageLeft);
        Device.frames(activity, 20);
        assertSame(apps, holder.viewingPage);
    }
}
