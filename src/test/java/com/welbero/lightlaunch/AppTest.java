/*
 * Checks that once an applied icon pack is uninstalled, the saved theme stays but apps are drawn
 * with their own icons again. Notes's own centre pixel is recorded first, and the pack gives a
 * fixed corner colour after Device.settle waits for the theming thread. A fresh start after the
 * pack's removal must restore the recorded pixel.
 */
package com.welbero.lightlaunch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void iconsFallBackToTheAppsOwnWhenTheIconPackIsGone() throws Exception {
        Device.installIconPack();
        Device.install("com.example.notes", "Notes", "Notes", Device.LAUNCHER);
        ActivityController<MainActivity> controller = Device.start();
        MainActivity activity = controller.get();
        int own = Device.pixel(Device.app(activity, "Notes").icon, 24, 24);
        activity.settings.setTheme("com.example.iconpack");
        Device.settle();
        assertEquals(0xFF212121, Device.pixel(Device.app(activity, "Notes").icon, 2, 2));
        controller.pause().stop().destroy();

        Device.packageManager().removePackage("com.example.iconpack");
        activity = Device.start().get();
        assertEquals("com.example.iconpack", activity.settings.theme);
        assertEquals(own, Device.pixel(Device.app(activity, "Notes").icon, 24, 24));
    }
}
