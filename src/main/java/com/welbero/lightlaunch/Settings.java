/*
 * Holds the launcher's user preferences as plain fields, loaded from and saved to the private
 * SharedPreferences file named Settings under matching keys. The constructor loads first and then
 * resolves theme ids, since theme is only known after load. save persists every field, but for
 * viewingPage it takes the current index from the page holder instead of the field. setTheme
 * applies a theme on a background thread, reloading icons and saving when done.
 */
package com.welbero.lightlaunch;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;

public class Settings {
    boolean scrollDirectionP;
    boolean scrollDirectionL;
    boolean backLaunch;
    boolean textShadow;
    boolean textBold;
    boolean tiltDirection;
    boolean transparentStatusBar;
    boolean transparentNavigationBar;
    boolean scaleIcons;

    /**
     * Holds the stored page index, not a live value; save writes the holder's current index
     * instead.
     */
    int viewingPage;
    int iconMargin;
    int iconSizeP;
    int iconSizeL;
    int textMargin;
    int textCompress;
    int pageIndicatorHeight;
    int textSize;
    int scrollBrake;
    int scrollFling;
    int pageSpeed;
    int pageBrake;
    int pageFling;
    int tiltAmount;
    int tiltSpeed;
    int zoomAmount;
    int zoomSpeed;
    int pageZoom;

    /**
     * Colors are kept as strings for Color.parseColor, which PageIndicator applies to
     * pageIndicatorColor.
     */
    String pageIndicatorColor;
    String textColor;
    String backdropColor;
    String theme = "";

    final MainActivity mainActivity;
    /**
     * Ids from mainActivity.getThemeIds for theme; the constructor and setTheme leave it null when
     * theme is empty.
     */
    Map<String, Integer> themeids;

    public Settings(Context context) {
        mainActivity = (MainActivity) context;
        load();

        if (!theme.equals(""))
            themeids = mainActivity.getThemeIds(theme);
    }

    public void load() {
        // Uses the same file name and keys as save, so a key renamed in one must be renamed in the
        // other.
        SharedPreferences sharedPref = mainActivity.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        theme = sharedPref.getString("theme", "");
        textColor = sharedPref.getString("textColor", "#FFFFFFFF");
        pageIndicatorColor = sharedPref.getString("pageIndicatorColor", "#FFFFFFFF");
        backdropColor = sharedPref.getString("backdropColor", "#55000000");
        // Size defaults scale with density, so at density 2 the icon size default is 120 and the
        // margin 16; stored values are used as they are.
        iconSizeP = sharedPref.getInt("iconSizeP", Math.round(mainActivity.density * 60));
        iconSizeL = sharedPref.getInt("iconSizeL", Math.round(mainActivity.density * 60));
        iconMargin = sharedPref.getInt("iconMargin", Math.round(8 * mainActivity.density));
        textSize = sharedPref.getInt("textSize", Math.round(12 * mainActivity.density));
        textMargin = sharedPref.getInt("textMargin", Math.round(4 * mainActivity.density));
        textCompress = sharedPref.getInt("textCompress", 100);
        pageIndicatorHeight = sharedPref.getInt("pageIndicatorHeight", Math.round(2 * mainActivity.density));
        scrollBrake = sharedPref.getInt("scrollBrake", 20);
        // Speed and fling defaults divide by density instead, so at density 2 scrollFling defaults
        // to 25 and pageSpeed to 10.
        scrollFling = sharedPref.getInt("scrollFling", Math.round(50 / mainActivity.density));
        pageSpeed = sharedPref.getInt("pageSpeed", Math.round(20 / mainActivity.density));
        pageBrake = sharedPref.getInt("pageBrake", 60);
        pageFling = sharedPref.getInt("pageFling", Math.round(40 / mainActivity.density));
        tiltAmount = sharedPref.getInt("tiltAmount", 20);
        tiltSpeed = sharedPref.getInt("tiltSpeed", 40);
        zoomAmount = sharedPref.getInt("zoomAmount", 10);
        zoomSpeed = sharedPref.getInt("zoomSpeed", 20);
        pageZoom = sharedPref.getInt("pageZoom", 15);
        viewingPage = sharedPref.getInt("viewingPage", 0);

        textShadow = sharedPref.getBoolean("textShadow", false);
        textBold = sharedPref.getBoolean("textBold", true);
        scrollDirectionP = sharedPref.getBoolean("scrollDirectionP", false);
        scrollDirectionL = sharedPref.getBoolean("scrollDirectionL", true);
        transparentStatusBar = sharedPref.getBoolean("transparentStatusBar", false);
        transparentNavigationBar = sharedPref.getBoolean("transparentNavigationBar", false);
        backLaunch = sharedPref.getBoolean("backLaunch", true);
        tiltDirection = sharedPref.getBoolean("tiltDirection", false);
        scaleIcons = sharedPref.getBoolean("scaleIcons", true);
    }

    public void save() {
        SharedPreferences sharedPref = mainActivity.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString("theme", theme);
        editor.putString("textColor", textColor);
        editor.putString("pageIndicatorColor", pageIndicatorColor);
        editor.putString("backdropColor", backdropColor);
        editor.putInt("iconSizeP", iconSizeP);
        editor.putInt("iconSizeL", iconSizeL);
        editor.putInt("iconMargin", iconMargin);
        editor.putInt("textSize", textSize);
        editor.putInt("textMargin", textMargin);
        editor.putInt("textCompress", textCompress);
        editor.putInt("pageIndicatorHeight", pageIndicatorHeight);
        editor.putInt("scrollBrake", scrollBrake);
        editor.putInt("scrollFling", scrollFling);
        editor.putInt("pageSpeed", pageSpeed);
        editor.putInt("pageBrake", pageBrake);
        editor.putInt("pageFling", pageFling);
        editor.putInt("tiltAmount", tiltAmount);
        editor.putInt("tiltSpeed", tiltSpeed);
        editor.putInt("zoomAmount", zoomAmount);
        editor.putInt("zoomSpeed", zoomSpeed);
        editor.putInt("pageZoom", pageZoom);
        // Stores the holder's current index rather than the viewingPage field, so the next load
        // reads back the page that was on screen.
        editor.putInt("viewingPage", mainActivity.pageHolder.pages.indexOf(mainActivity.pageHolder.viewingPage));

        editor.putBoolean("textShadow", textShadow);
        editor.putBoolean("textBold", textBold);
        editor.putBoolean("scrollDirectionP", scrollDirectionP);
        editor.putBoolean("scrollDirectionL", scrollDirectionL);
        editor.putBoolean("transparentStatusBar", transparentStatusBar);
        editor.putBoolean("transparentNavigationBar", transparentNavigationBar);
        editor.putBoolean("backLaunch", backLaunch);
        editor.putBoolean("tiltDirection", tiltDirection);
        editor.putBoolean("scaleIcons", scaleIcons);
        // commit writes synchronously on the calling thread, which is the background thread when
        // called from setTheme.
        editor.commit();
    }

    public void setTheme(final String themeName) {
        // The work runs off the caller's thread, so setTheme returns before theme, themeids and
        // the icons change.
        new Thread(new Runnable() {
            @Override
            public void run() {
                theme = themeName;

                if (theme.equals(""))
                    themeids = null;
                else
                    themeids = mainActivity.getThemeIds(theme);

                List<App> apps = mainActivity.allApps();
                for (App app : apps) {
                    // Only apps whose own theme is empty reload their icon, so apps given their
                    // own theme keep it.
                    if (app.theme.equals(""))
                        app.loadIcon();
                }

                // postInvalidate is used because this runs off the UI thread; saving follows so
                // the new theme persists.
                mainActivity.mainView.postInvalidate();
                save();
            }
        }).start();
    }
}
