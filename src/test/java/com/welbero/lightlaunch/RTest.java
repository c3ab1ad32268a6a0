package com.welbero.lightlaunch;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** R.java is kept by hand: every id in it must be the one that aapt gave the resource of that name. */
@RunWith(RobolectricTestRunner.class)
public class RTest {
    @Test
    public void everyIdIsTheOneAaptGave() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Each nested type (id, string, and so on) is walked, and every static field is read with
        // a null receiver. A stale id fails with the expected "package:type/name".
        for (Class<?> type : R.class.getDeclaredClasses())
            for (Field field : type.getDeclaredFields())
                assertEquals("com.welbero.lightlaunch:" + type.getSimpleName() + "/" + field.getName(),
                        res.getResourceName(field.getInt(null)));
    }
}
