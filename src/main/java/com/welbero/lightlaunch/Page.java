package com.welbero.lightlaunch;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Page {

    final MainActivity mainActivity;

    int maxScroll;
    float scroll;

    final List<App> apps = new ArrayList<>();

    public Page(Context context) {
        mainActivity = (MainActivity) context;
        // A new page starts scrolled back by the status bar height, so the first row is not hidden
        // under the status bar.
        scroll = -mainActivity.statusBarHeight;
    }

    //Create new apps on this page and return what was created
    public App newApp(int location) {
        App newApp = new App(mainActivity);

        // Locations past the end are clamped to append, so a saved index larger than the list
        // cannot throw.
        if (location > apps.size())
            location = apps.size();

        apps.add(location, newApp);

        return newApp;
    }

    //Position all of the app icons that are in the apps list
    public void positionApps(boolean move) {
        setScrollMax();

        int location = 0;
        for (App app : apps) {
            int appX = mainActivity.mainView.getGridPositionX(location);
            int appY = mainActivity.mainView.getGridPositionY(location);

            app.moveTo(appX, appY, move);
            // location is rewritten to match the list order, so sortByLocation reproduces the
            // current order.
            app.location = location;

            location++;
        }

        mainActivity.mainView.postInvalidate();
    }

    //Set the Maximum Scroll of the page
    public void setScrollMax() {
        if (!mainActivity.mainView.scrollDirection) {
            // The maximum scroll brings the centre of the last app to the visible edge, and half a
            // cell more shows the whole last cell. A page that fits on the screen has no room to
            // scroll, so the maximum does not go below 0.
            maxScroll = mainActivity.mainView.getGridPositionY(apps.size() - 1) -  mainActivity.mainView.viewBottom;
        } else {
            maxScroll = mainActivity.mainView.getGridPositionX(apps.size() - 1) -  mainActivity.mainView.viewRight;
        }

        maxScroll += mainActivity.mainView.gridSize / 2;
        maxScroll = Math.max(0, maxScroll);
    }

    //Sort the Apps On The Page By Location
    public void sortByLocation() {
        Collections.sort(apps, new Comparator<App>() {
            @Override
            public int compare(App appA, App appB) {
                return appA.location - appB.location;
            }
        });
    }

    //Sort the Apps On The Page by App Name
    public void sortByName() {
        Collections.sort(apps, new Comparator<App>() {
            @Override
            public int compare(App appA, App appB) {
                return appA.name.compareToIgnoreCase(appB.name);
            }
        });
    }
}
