/*
 * Fills the whole view with settings.backdropColor, reading the view size on each draw;
 * MainActivity creates it only when that color's first two hex digits are nonzero.
 */
package com.welbero.lightlaunch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Backdrop {
    private final MainActivity mainActivity;
    final Paint backdropPaint;

    public Backdrop(Context context) {
        mainActivity = (MainActivity) context;
        backdropPaint = new Paint();
        backdropPaint.setARGB(100, 0, 0, 0);
        backdropPaint.setColor(Color.parseColor(mainActivity.settings.backdropColor));
    }

    public void draw(Canvas canvas) {
        canvas.drawRect(0, 0, mainActivity.mainView.viewWidth, mainActivity.mainView.viewHeight, backdropPaint);
    }
}
