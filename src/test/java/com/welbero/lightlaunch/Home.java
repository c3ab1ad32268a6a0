package com.welbero.lightlaunch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The launcher's start, not a test: Robolectric stands in for the device. A few apps are installed,
 * MainActivity starts on a phone-sized screen, its window is drawn to target/home.png, and each
 * app's label, page and grid cell are printed. Run it with: mvn test -Dtest=Home
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Home {
    @Test
    public void start() throws Exception {
        Device.install("com.example.mail", "Inbox", "Mail", Device.LAUNCHER);
        Device.install("com.example.clock", "Alarms", "Clock", Device.LAUNCHER);
        Device.install("com.example.notes", "Notes", "Notes", Device.LAUNCHER);
        Device.install("com.example.camera", "Camera", "Camera", Device.LAUNCHER);
        MainActivity activity = Device.start().get();
        // Thirty frames let the start-up motion run on before the picture is taken.
        Bitmap frame = Device.frames(activity, 30);
        // A dark wallpaper behind the launcher's translucent window.
        Bitmap screen = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        // Opaque black beneath the frame; without it the translucent window would be saved with
        // see-through pixels.
        screen.eraseColor(Color.BLACK);
        new Canvas(screen).drawBitmap(frame, 0, 0, null);
        // The target directory must exist; each run overwrites the picture.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // location is the cell index within its page, and targetX, targetY the cell's centre in
        // window pixels.
        for (Page page : activity.pageHolder.pages)
            for (App app : page.apps)
                System.out.println(app.name + ": page " + activity.pageHolder.pages.indexOf(page)
                        + ", cell " + app.location + " at " + app.targetX + "," + app.targetY);
    }
}
