/*
 * Home-screen activity that wires together settings, the database, the main view and its pages,
 * and keeps the on-screen list in step with installed launcher activities. onCreate builds the
 * parts in dependency order, restores saved positions from apps.db, and registers a receiver that
 * adds or drops entries as packages are installed or removed. Other classes reach shared state
 * through its fields, such as textHeight, textMargin and lastLaunchApp. Short presses of back,
 * menu and search relaunch the last app, open a menu dialog, and start a search.
 */
package com.welbero.lightlaunch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends Activity {
    float density;

    Database database;
    Settings settings;

    int statusBarHeight = 0;
    int navigationBarHeight = 0;
    int navigationBarHeightLandscape = 0;
    int textHeight;
    int textMargin;
    MainView mainView;
    PageHolder pageHolder;
    Backdrop backdrop;
    PageIndicator pageIndicator;
    BroadcastReceiver appReceiver;

    boolean keyLongPress;
    MenuDialog menuDialog;
    App lastLaunchApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        density = getResources().getDisplayMetrics().density;
        database = new Database(this);

        // Settings must exist before Backdrop, which reads backdropColor in its constructor.
        settings = new Settings(this);
        mainView = new MainView(this);
        pageHolder = new PageHolder(this);
        // A zero leading hex pair in the color turns the page indicator or the backdrop off,
        // leaving that field null.
        if (Integer.valueOf(settings.pageIndicatorColor.substring(1, 3), 16) != 0)
            pageIndicator = new PageIndicator(this);
        if (Integer.valueOf(settings.backdropColor.substring(1, 3), 16) != 0)
            backdrop = new Backdrop(this);
        setContentView(mainView);
        // The grid is set up before loadApps, which places entries with getGridPositionX/Y.
        mainView.setGrid();
        // sdk19 uses mainView's gesture detector, so it must run after mainView is built.
        sdk19();
        // viewingPage must exist before loadApps, which puts newly found activities on it.
        pageHolder.viewingPage = pageHolder.newPage(settings.viewingPage);
        loadApps(null);
        // Entries are created in query order, so each page is sorted by stored location
        // afterwards.
        for (Page page : pageHolder.pages)
            page.sortByLocation();

        appReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For package broadcasts, the scheme-specific part of the data URI is the package
                // name.
                String pName = intent.getData().getEncodedSchemeSpecificPart();
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    // Only that package's launcher activities are queried. Known rows are restored
                    // and unknown activities go to slot 0 of the viewing page; then every page is
                    // re-sorted and animated into place.
                    loadApps(pName);
                    for (Page page : pageHolder.pages) {
                        page.sortByLocation();
                        page.positionApps(true);
                    }
                }
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    Iterator<Page> pageIterator = pageHolder.pages.iterator();
                    while (pageIterator.hasNext()) {
                        Page page = pageIterator.next();
                        for (int i = 0; i < page.apps.size(); i++) {
                            if (page.apps.get(i).packageName.equals(pName)) {
                                // i is decremented after a removal so the entry that shifts into
                                // index i is checked too.
                                page.apps.remove(i);
                                i--;
                            }
                        }
                    }
                    // Entries are removed only from memory; their rows stay in apps.db. Empty
                    // pages are dropped before the remaining entries are repositioned with
                    // animation.
                    pageHolder.removeEmptyPages();
                    pageIterator = pageHolder.pages.iterator();
                    while (pageIterator.hasNext()) {
                        Page page = pageIterator.next();
                        page.positionApps(true);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        registerReceiver(appReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in onCreate.
        unregisterReceiver(appReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Settings are saved each time the activity stops being visible.
        settings.save();
        super.onStop();
    }

    /**
     * On KitKat and later, turns off quick-scale and, as settings ask, makes the status and
     * navigation bars translucent and reads their system heights. Each height stays 0 while its
     * bar is left opaque.
     */
    public void sdk19() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mainView.scaleGestureDetector.setQuickScaleEnabled(false);
            if (settings.transparentStatusBar) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                statusBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
            }
            if (settings.transparentNavigationBar) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                statusBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
                navigationBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
                navigationBarHeightLandscape = getResources().getDimensionPixelSize(getResources().getIdentifier("navigation_bar_height_landscape", "dimen", "android"));
            }
        }
    }

    /**
     * A null packageName queries every launcher activity; otherwise only that package's activities
     * are queried.
     */
    public void loadApps(String packageName) {
        SQLiteDatabase appsDatabase = openOrCreateDatabase("apps.db", Context.MODE_PRIVATE, null);
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        if (packageName != null) intent.setPackage(packageName);
        List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0);

        for (ResolveInfo info : resolveInfo) {
            Cursor results = appsDatabase.rawQuery("SELECT * FROM apps WHERE package = ? AND activity = ?",
                    new String[]{info.activityInfo.packageName, info.activityInfo.name});
            if (results.moveToFirst()) {
                // Columns are read by index in the table's declared order: 2 page, 3 location, 4
                // name, 5 theme, 6 themeid.
                int page = results.getInt(2);
                // Page -1 is the hidden marker written by Database.hideApp, so those rows get no
                // App.
                if (page != -1) {
                    // newPage fills in any missing pages below this one, so get(page) is in range
                    // whatever order the apps come in.
                    if (page >= pageHolder.pages.size())
                        pageHolder.newPage(page);
                    App newApp = pageHolder.pages.get(page).newApp(0);
                    newApp.packageName = info.activityInfo.packageName;
                    newApp.activityName = info.activityInfo.name;
                    newApp.location = results.getInt(3);
                    // The stored name is used rather than the current label, so an entry keeps its
                    // saved name.
                    newApp.name = results.getString(4);
                    newApp.theme = results.getString(5);
                    newApp.themeId = results.getInt(6);
                    newApp.currentX = mainView.getGridPositionX(newApp.location);
                    newApp.currentY = mainView.getGridPositionY(newApp.location);
                    newApp.loadIcon();
                    newApp.loadText();
                }
            } else {
                // An activity with no row goes to slot 0 of the viewing page. It is stored with an
                // empty theme and themeid 0, so loadIcon uses the global theme for it.
                App newApp = pageHolder.viewingPage.newApp(0);
                newApp.packageName = info.activityInfo.packageName;
                newApp.activityName = info.activityInfo.name;
                newApp.location = 0;
                newApp.name = info.activityInfo.loadLabel(pm).toString();
                newApp.currentX = mainView.getGridPositionX(0);
                newApp.currentY = mainView.getGridPositionY(0);
                newApp.loadIcon();
                newApp.loadText();
                // The seven values follow the column order: package, activity, page, location,
                // name, theme, themeid.
                String[] update = {newApp.packageName, newApp.activityName,
                        String.valueOf(pageHolder.pages.indexOf(pageHolder.viewingPage)),
                        String.valueOf(newApp.location), newApp.name, "", "0"};
                appsDatabase.execSQL("INSERT INTO apps VALUES(?,?,?,?,?,?,?)", update);
            }
            results.close();
        }
        appsDatabase.close();
    }

    /**
     * Flattens all pages, in page order, into a new list; changing that list does not change the
     * pages.
     */
    public List<App> allApps() {
        List<App> apps = new ArrayList<App>();
        for (Page page : pageHolder.pages)
            apps.addAll(page.apps);
        return apps;
    }

    /**
     * Returns the viewing page's entries whose rounded position, shifted by the page scroll, lies
     * no more than one iconSize outside the view edges. With viewHeight 800 and iconSize 100, y
     * 850 is kept and y 900 is not, because the bounds are strict.
     */
    public List<App> viewingApps() {
        List<App> apps = new ArrayList<App>();
        for (App app : pageHolder.viewingPage.apps) {
            int x = Math.round(app.currentX);
            int y = Math.round(app.currentY);
            // When scrollDirection is false the page scrolls vertically, so scroll is taken off y;
            // when true, it is taken off x.
            if (!mainView.scrollDirection)
                y -= pageHolder.viewingPage.scroll;
            else
                x -= pageHolder.viewingPage.scroll;
            if (y > -mainView.iconSize && y < mainView.viewHeight + mainView.iconSize
                    && x > -mainView.iconSize && x < mainView.viewWidth + mainView.iconSize)
                apps.add(app);
        }
        return apps;
    }

    /**
     * Maps each appfilter item's component attribute to the drawable id it names in the theme
     * package, reading assets/appfilter.xml first and falling back to res/xml/appfilter. Items
     * whose drawable name does not resolve are skipped, and a repeated component keeps the last
     * id. A missing package or a parse error returns whatever was collected so far, possibly an
     * empty map.
     */
    public Map<String, Integer> getThemeIds(String theme) {
        Map<String, Integer> themeIds = new HashMap<String, Integer>();
        try {
            Resources res = getPackageManager().getResourcesForApplication(theme);
            XmlPullParser parser = null;
            InputStream inputStream = null;
            try {
                inputStream = res.getAssets().open("appfilter.xml");
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                parser = factory.newPullParser();
                parser.setInput(inputStream, "UTF-8");
            } catch (Exception e) {
                int appfilterid = res.getIdentifier("appfilter", "xml", theme);
                if (appfilterid != 0)
                    parser = res.getXml(appfilterid);
            }
            if (parser != null) {
                try {
                    while (parser.next() != XmlPullParser.END_DOCUMENT) {
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            if (parser.getName().equalsIgnoreCase("item")) {
                                String component = parser.getAttributeValue(null, "component");
                                String drawable = parser.getAttributeValue(null, "drawable");
                                int drawableid = res.getIdentifier(drawable, "drawable", theme);
                                if (drawableid != 0)
                                    themeIds.put(component, drawableid);
                            }
                        }
                    }
                    if (inputStream != null)
                        inputStream.close();
                    if (parser instanceof XmlResourceParser)
                        ((XmlResourceParser) parser).close();
                } catch (XmlPullParserException | IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return themeIds;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A nonzero repeat count marks the press as held, so onKeyUp leaves that key to the
        // default handling.
        keyLongPress = event.getRepeatCount() != 0;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is always consumed on a short press, so the default back handling does not run;
        // with backLaunch set, it reopens the last launched app.
        if (!keyLongPress) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (settings.backLaunch && lastLaunchApp != null)
                    lastLaunchApp.launch(this);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                // Each short menu press builds a new MenuDialog and keeps it in menuDialog.
                menuDialog = new MenuDialog(this);
                return true;
            }
            // The window only starts a search for a key press that it tracked, and it tracks none.
            if (keyCode == KeyEvent.KEYCODE_SEARCH)
                return onSearchRequested();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onSearchRequested() {
        // Opens the named search app if it has a launch intent, otherwise a web search page in a
        // browser; the request is always reported as handled.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.googlequicksearchbox");
        if (launchIntent == null)
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")));
        else
            startActivity(launchIntent);
        return true;
    }

    /**
     * True when the package manager knows the package; NameNotFoundException means false.
     */
    public boolean isAppInstalled(String packageName) {
        boolean installed;
        try {
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

}
