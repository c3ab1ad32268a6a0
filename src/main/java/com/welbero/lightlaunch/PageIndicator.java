/*
 * Draws a bar at the bottom of the view that marks the current page's share of the width, eased
 * frame by frame. movePageIndicator sets the target size and place, and draw moves toward it and
 * fades the bar in and out, returning true while the bar is still visible.
 */
package com.welbero.lightlaunch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class PageIndicator {
    final Paint pageIndicatorPaint = new Paint();
    private float pageIndicatorTargetWidth;
    private float pageIndicatorTargetLoc;
    private float pageIndicatorHeight;
    private float pageIndicatorWidth;
    private float pageIndicatorLoc;
    boolean show;
    int drawTime;
    private final MainActivity mainActivity;

    public PageIndicator(Context context) {
        mainActivity = (MainActivity) context;
        pageIndicatorPaint.setColor(Color.parseColor(mainActivity.settings.pageIndicatorColor));
    }

    public boolean draw(Canvas canvas) {
        boolean keepRunning = false;

        // While show is true the 80-frame countdown restarts on each frame, so the bar stays up
        // until show clears.
        if (show)
            drawTime = 80;

        if (drawTime > 0) {
            drawTime -= 1;
            pageIndicatorHeight -= (pageIndicatorHeight - mainActivity.settings.pageIndicatorHeight) / 6;
        } else {
            // Easing toward -2 rather than 0 lets the height actually cross zero, so drawing
            // stops.
            pageIndicatorHeight -= (pageIndicatorHeight + 2) / 6;
        }

        if (pageIndicatorHeight> 0) {
            keepRunning = true;

            pageIndicatorLoc -= (pageIndicatorLoc - pageIndicatorTargetLoc) / 4;
            pageIndicatorWidth -= (pageIndicatorWidth - pageIndicatorTargetWidth) / 4;
            canvas.drawRect(pageIndicatorLoc - (pageIndicatorWidth / 2), mainActivity.mainView.viewBottom - pageIndicatorHeight, pageIndicatorLoc + (pageIndicatorWidth / 2), mainActivity.mainView.viewBottom, pageIndicatorPaint);
        }

        return keepRunning;
    }

    public void movePageIndicator(boolean smooth) {
        // With a 1080-wide view, 3 pages and index 1, the width is 360 and the centre is 360*1+180
        // = 540.
        pageIndicatorTargetWidth = (mainActivity.mainView.viewRight - mainActivity.mainView.viewLeft) / mainActivity.pageHolder.pages.size();
        pageIndicatorTargetLoc = (pageIndicatorTargetWidth * mainActivity.pageHolder.pages.indexOf(mainActivity.pageHolder.viewingPage)) + pageIndicatorTargetWidth / 2;

        if (!smooth) {
            pageIndicatorWidth = pageIndicatorTargetWidth;
            pageIndicatorLoc = pageIndicatorTargetLoc;
        }
    }
}
