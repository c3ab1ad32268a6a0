/*
 * Round-trips each primitive and String field of Settings through save and a new
 * Settings(activity), so a field loaded under a different key than it is saved under fails with
 * that field's name.
 */
package com.welbero.lightlaunch;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void everySettingIsLoadedUnderTheNameItIsSavedUnder() throws Exception {
        MainActivity activity = Device.start().get();
        Settings settings = activity.settings;
        // Ints and Strings share one counter from 1000, giving distinct values, for example
        // "#000003e9" for 1001, so two swapped keys would show.
        int value = 1000;
        for (Field field : Settings.class.getDeclaredFields()) {
            // Booleans are flipped, and viewingPage is left untouched.
            if (field.getType() == boolean.class)
                field.setBoolean(settings, !field.getBoolean(settings));
            else if (field.getType() == int.class && !field.getName().equals("viewingPage"))
                field.setInt(settings, value++);
            else if (field.getType() == String.class)
                field.set(settings, String.format("#%08x", value++));
        }
        settings.save();

        // Other primitive types are not changed here, but they are still compared.
        Settings loaded = new Settings(activity);
        for (Field field : Settings.class.getDeclaredFields())
            if (field.getType().isPrimitive() || field.getType() == String.class)
                assertEquals(field.getName(), field.get(settings), field.get(loaded));
    }
}
