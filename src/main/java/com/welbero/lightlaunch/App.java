/*
 * Represents one launcher entry: the activity it starts, its label, its icon and label bitmaps,
 * and its animated position on the grid. loadIcon picks an icon source in order: a per-entry icon
 * pack, then the global pack from settings, then the activity's own icon. loadText renders the
 * label into a bitmap and updates the text height and margin shared on MainActivity. moveTo sets a
 * target position, and repeated calls to updatePosition ease the drawn position toward it. launch
 * starts the activity and records this entry as the last one launched.
 */
package com.welbero.lightlaunch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class App {
    final MainActivity mainActivity;
    String name;
    String packageName;
    String activityName;
    /**
     * An empty string means no per-entry icon pack, so loadIcon falls back to settings.theme; the
     * value is stored in the theme column.
     */
    String theme = "";
    /**
     * Drawable id inside the theme package; 0 means the icon is composed from the pack's appfilter
     * rules instead of taken as a fixed drawable.
     */
    int themeId;
    /**
     * Slot index on the page grid, passed to MainView.getGridPositionX/Y.
     */
    int location;

    Drawable icon;
    Drawable text;
    /**
     * Width in pixels of the label bitmap: the measured text width plus 8.
     */
    int textWidth;

    /**
     * Pixel position the entry moves toward; currentX and currentY hold the drawn position and
     * chase this target in updatePosition.
     */
    int targetX;
    int targetY;
    float currentX;
    float currentY;

    public App(Context context) {
        // The context must be a MainActivity; any other Context throws ClassCastException here.
        mainActivity = (MainActivity) context;
    }

    /**
     * Chooses the icon source, then does one of three things: composes a themed icon, takes a
     * fixed drawable from the theme, or loads the activity's own icon. Only the icon field is
     * changed.
     */
    public void loadIcon() {
        PackageManager pm = mainActivity.getPackageManager();
        String newTheme;
        int newId = 0;
        // A per-entry theme wins and uses its stored themeId. Otherwise the global theme is used,
        // with a drawable id only when settings.themeids has an entry keyed by this activity's
        // ComponentName.toString().
        if (!theme.equals("")) {
            newTheme = theme;
            newId = themeId;
        } else {
            newTheme = mainActivity.settings.theme;
            String component = (new ComponentName(packageName, activityName)).toString();
            if (!newTheme.equals("") && mainActivity.settings.themeids.containsKey(component))
                newId = mainActivity.settings.themeids.get(component);
        }
        try {
            if (!newTheme.equals("")) {
                // Throws NameNotFoundException if the theme package is not installed; the outer
                // catch then falls through to the activity's own icon.
                Resources res = pm.getResourcesForApplication(newTheme);
                if (newId == 0) {
                    XmlPullParser parser = null;
                    InputStream inputStream = null;
                    // appfilter.xml is read from the pack's assets first. If that open fails, the
                    // compiled res/xml/appfilter resource is used. If neither exists, parser stays
                    // null and the icon is composed with no layers at scale 1.
                    try {
                        inputStream = res.getAssets().open("appfilter.xml");
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        parser = factory.newPullParser();
                        parser.setInput(inputStream, "UTF-8");
                    } catch (Exception e) {
                        int appfilterid = res.getIdentifier("appfilter", "xml", newTheme);
                        if (appfilterid != 0)
                            parser = res.getXml(appfilterid);
                    }
                    List<Integer> iconback = new ArrayList<Integer>();
                    List<Integer> iconupon = new ArrayList<Integer>();
                    List<Integer> iconmask = new ArrayList<Integer>();
                    float scale = 1f;
                    if (parser != null) {
                        while (parser.next() != XmlPullParser.END_DOCUMENT) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                // Every attribute value of an iconback, iconupon or iconmask tag
                                // is treated as a drawable name. Names that don't resolve (id 0)
                                // are dropped, so one tag with three valid attributes adds three
                                // candidates.
                                if (parser.getName().equalsIgnoreCase("iconback")) {
                                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                                        String drawable = parser.getAttributeValue(i);
                                        int drawableid = res.getIdentifier(drawable, "drawable", newTheme);
                                        if (drawableid != 0)
                                            iconback.add(drawableid);
                                    }
                                }
                                if (parser.getName().equalsIgnoreCase("iconupon")) {
                                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                                        String drawable = parser.getAttributeValue(i);
                                        int drawableid = res.getIdentifier(drawable, "drawable", newTheme);
                                        if (drawableid != 0)
                                            iconupon.add(drawableid);
                                    }
                                }
                                if (parser.getName().equalsIgnoreCase("iconmask")) {
                                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                                        String drawable = parser.getAttributeValue(i);
                                        int drawableid = res.getIdentifier(drawable, "drawable", newTheme);
                                        if (drawableid != 0)
                                            iconmask.add(drawableid);
                                    }
                                }
                                // Only the first attribute of a scale tag is read; a non-numeric
                                // value throws and sends control to the outer catch.
                                if (parser.getName().equalsIgnoreCase("scale"))
                                    scale = Float.parseFloat(parser.getAttributeValue(0));
                            }
                        }
                    }
                    if (inputStream != null)
                        inputStream.close();
                    if (parser instanceof XmlResourceParser)
                        ((XmlResourceParser) parser).close();
                    ActivityInfo activityInfo = pm.getActivityInfo(
                            new ComponentName(packageName, activityName),
                            PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
                    Drawable newIcon = activityInfo.loadIcon(pm);
                    int iconWidth = newIcon.getIntrinsicWidth();
                    int iconHeight = newIcon.getIntrinsicHeight();
                    Bitmap iconBitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(iconBitmap);
                    // The activity icon is drawn scaled and centered. For a 96-pixel icon at scale
                    // 0.8, the scaled size is round(76.8) = 77 and the margin is round(9.5) = 10,
                    // so the bounds run from 10 to 87.
                    int iconScaleWidth = Math.round(iconWidth * scale);
                    int iconScaleHeight = Math.round(iconHeight * scale);
                    int iconMarginWidth = Math.round((iconWidth - iconScaleWidth) * 0.5f);
                    int iconMarginHeight = Math.round((iconHeight - iconScaleHeight) * 0.5f);
                    newIcon.setBounds(iconMarginWidth, iconMarginHeight,
                            iconMarginWidth + iconScaleWidth,
                            iconMarginHeight + iconScaleHeight);
                    newIcon.draw(canvas);
                    // DST_OUT erases icon pixels wherever the mask, stretched to the icon size, is
                    // opaque; when the pack lists several masks, one is picked at random.
                    if (!iconmask.isEmpty()) {
                        Bitmap mask = BitmapFactory.decodeResource(res, iconmask.get((int) (Math.random() * iconmask.size())));
                        mask = Bitmap.createScaledBitmap(mask, iconWidth, iconHeight, true);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        canvas.drawBitmap(mask, 0, 0, paint);
                    }
                    // Layers are stacked on a second bitmap in this order: background, then the
                    // masked icon, then the overlay, each picked at random from its list.
                    Bitmap bitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas1 = new Canvas(bitmap);
                    if (!iconback.isEmpty()) {
                        int drawableid = iconback.get((int) (Math.random() * iconback.size()));
                        Drawable drawable;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            drawable = res.getDrawable(drawableid, null);
                        else
                            //noinspection deprecation
                            drawable = res.getDrawable(drawableid);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, iconWidth, iconHeight);
                            drawable.draw(canvas1);
                        }
                    }
                    canvas1.drawBitmap(iconBitmap, 0, 0, null);
                    if (!iconupon.isEmpty()) {
                        int drawableid = iconupon.get((int) (Math.random() * iconupon.size()));
                        Drawable drawable;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            drawable = res.getDrawable(drawableid, null);
                        else
                            //noinspection deprecation
                            drawable = res.getDrawable(drawableid);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, iconWidth, iconHeight);
                            drawable.draw(canvas1);
                        }
                    }
                    icon = new BitmapDrawable(mainActivity.getResources(), bitmap);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        icon = res.getDrawable(newId, null);
                    else
                        //noinspection deprecation
                        icon = res.getDrawable(newId);
                }
                // Returning here skips the plain-icon fallback; this point is reached only when a
                // theme was applied without throwing.
                return;
            }
        } catch (Exception e) {
            // fall back to the app's own icon below
        }
        // Reached when no theme applies or theming threw. If this also fails, icon keeps its
        // previous value, which is null for a new entry.
        try {
            ActivityInfo activityInfo = pm.getActivityInfo(
                    new ComponentName(packageName, activityName),
                    PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            icon = activityInfo.loadIcon(pm);
        } catch (Exception e) {
            // icon stays unchanged
        }
    }

    /**
     * A color whose first two hex digits after the leading character are zero, such as
     * "#00FFFFFF", hides labels: text is cleared and the shared textHeight and textMargin drop to
     * 0. setGrid runs only on a switch between shown and hidden, detected by whether text was
     * already null.
     */
    public void loadText() {
        if (Integer.valueOf(mainActivity.settings.textColor.substring(1, 3), 16) == 0) {
            if (text != null) {
                text = null;
                mainActivity.textHeight = 0;
                mainActivity.textMargin = 0;
                mainActivity.mainView.setGrid();
            }
        } else {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(Color.parseColor(mainActivity.settings.textColor));
            if (mainActivity.settings.textShadow)
                textPaint.setShadowLayer(4, 0, 2, Color.BLACK);
            textPaint.setFakeBoldText(mainActivity.settings.textBold);
            textPaint.setTextSize(mainActivity.settings.textSize);
            textWidth = (int) textPaint.measureText(name) + 8;
            // textHeight lives on MainActivity, so each label rendered overwrites it for all
            // entries.
            mainActivity.textHeight = (int) (textPaint.descent() - textPaint.ascent());
            if (text == null) {
                mainActivity.textMargin = mainActivity.settings.textMargin;
                mainActivity.mainView.setGrid();
            }
            Bitmap bitmap = Bitmap.createBitmap(textWidth, mainActivity.textHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The baseline is textSize/2 minus the average of descent and ascent. With textSize
            // 20, ascent -18 and descent 5, that gives 10 + 6.5 = 16.5, which centers the glyphs
            // around half the text size.
            canvas.drawText(name, textWidth / 2, (mainActivity.settings.textSize / 2 - (textPaint.descent() + textPaint.ascent()) / 2), textPaint);
            text = new BitmapDrawable(mainActivity.getResources(), bitmap);
        }
    }

    /**
     * With animation off, the drawn position jumps straight to the target; otherwise
     * updatePosition moves it over later frames.
     */
    public void moveTo(int x, int y, boolean animation) {
        targetX = x;
        targetY = y;
        if (!animation) {
            currentX = x;
            currentY = y;
        }
    }

    /**
     * Each call closes a quarter of the remaining gap on each axis until that axis is within 0.5
     * pixels; from 0 toward 100 this gives 25, 43.75, 57.8 and so on. Returns true while either
     * axis moved, so the caller keeps redrawing. The position ends within 0.5 of the target rather
     * than exactly on it.
     */
    public boolean updatePosition() {
        boolean update = false;
        if (currentX < targetX - 0.5f || currentX > targetX + 0.5f) {
            currentX += (targetX - currentX) / 4.0f;
            update = true;
        }
        if (currentY < targetY - 0.5f || currentY > targetY + 0.5f) {
            currentY += (targetY - currentY) / 4.0f;
            update = true;
        }
        return update;
    }

    /**
     * Records this entry as lastLaunchApp, which the back key in MainActivity relaunches when
     * backLaunch is set. The explicit component starts exactly this activity.
     */
    public void launch(Context context) {
        mainActivity.lastLaunchApp = this;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(packageName, activityName));
        context.startActivity(intent);
    }

}
