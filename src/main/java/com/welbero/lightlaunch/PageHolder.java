/*
 * Keeps the ordered page list and the page on screen, and adds, prunes and switches pages. Each
 * change ends by asking the page indicator, when it exists, to animate toward the new page count
 * and index.
 */
package com.welbero.lightlaunch;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PageHolder {
    Page viewingPage;
    final List<Page> pages = new ArrayList<Page>();

    final MainActivity mainActivity;

    public PageHolder(Context context) {
        mainActivity = (MainActivity) context;
    }

    /**
     * Pads with empty pages when loc is past the end, so with 1 page newPage(3) appends at 1 and
     * 2, then inserts at 3, leaving 4 pages.
     */
    public Page newPage(int loc) {
        while (loc > pages.size()) {
            newPage(pages.size());
        }

        Page newPage = new Page(mainActivity);
        pages.add(loc, newPage);

        if (mainActivity.pageIndicator != null)
            mainActivity.pageIndicator.movePageIndicator(true);

        return newPage;
    }

    public void removeEmptyPages() {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).apps.isEmpty()) {
                if (pages.get(i).equals(viewingPage))
                    mainActivity.mainView.changePageLeft = true;
                pages.remove(i);
                // Step back because the removal shifts the next page into index i.
                i--;
            }
        }

        if (mainActivity.pageIndicator != null)
            mainActivity.pageIndicator.movePageIndicator(true);
    }

    public void changePage(int amount) {
        int index = pages.indexOf(viewingPage);
        index += amount;

        // Wraps around: with 3 pages, index 2 plus 1 becomes 0.
        if (index > pages.size() - 1)
            index = 0;
        if (index < 0)
            index = pages.size() - 1;

        // While dragging, the selected app is carried from the old page to the new one.
        if (mainActivity.mainView.dragging) {
            viewingPage.apps.remove(mainActivity.mainView.selectedApp);
            viewingPage.positionApps(false);
        }

        viewingPage = pages.get(index);

        if (mainActivity.mainView.dragging) {
            viewingPage.apps.add(mainActivity.mainView.selectedApp);
        }

        mainActivity.mainView.oldScroll = viewingPage.scroll;

        if (mainActivity.pageIndicator != null)
            mainActivity.pageIndicator.movePageIndicator(true);
    }
}
