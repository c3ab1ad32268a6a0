/*
 * Builds the launcher's settings menu as a dialog pinned to the bottom of the screen. Each screen
 * is drawn by replacing the dialog content with a fresh column of rows, and back buttons move
 * between screens. Row listeners write straight into mainActivity.settings. Where a setting has a
 * live effect, they also update mainView, the page indicator, the backdrop or the edited app, then
 * post a repaint. Costly or disruptive follow-up work is deferred through the updateText, restart
 * and updateDataBase flags, which the dismiss listener reads. The per-app screens act on the app
 * field, and menuIconList parses a theme package's icon list on a background thread before posting
 * a grid back to the dialog.
 */
package com.welbero.lightlaunch;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Constructing this dialog also shows it, so callers do not call show(). The context passed in
 * must be the MainActivity, because the constructor casts it and every screen reaches settings,
 * mainView, pageHolder and database through that reference.
 */
public class MenuDialog extends Dialog {

    /**
     * Owning activity, taken from the constructor's context; all reads and writes of launcher
     * state in this class go through it.
     */
    final MainActivity mainActivity;
    /**
     * Set by any text-style change. Live handlers reload labels only for viewingApps, so on
     * dismiss every app from allApps reloads its text, unless the restart branch runs instead.
     */
    boolean updateText;
    /**
     * Set by the status and navigation bar toggles. On dismiss it makes the activity finish and
     * start again with its own intent instead of updating in place.
     */
    boolean restart;
    /**
     * Set by the rename and hide controls on the per-app screen, so the database is written once
     * on dismiss rather than on every keystroke.
     */
    boolean updateDataBase;
    /**
     * App being edited by menuIconEdit, menuTheme and menuIconList. It has to be assigned before
     * menuIconEdit is called, since those screens and their listeners dereference it directly.
     */
    App app;

    /**
     * The order matters: requestWindowFeature must run before menuMain calls setContentView,
     * because the window refuses feature requests once content is set. The window attributes are
     * then changed before show(), so the first layout already uses them.
     */
    public MenuDialog(Context context) {
        super(context);
        mainActivity = (MainActivity) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuMain();
        // Dimming is cleared and gravity set to bottom so the home screen stays visible above the
        // menu while its sliders change it live.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        // Width equals mainView's drawn span; for example viewLeft 0 and viewRight 1080 give a
        // menu 1080 pixels wide.
        getWindow().getAttributes().width = mainActivity.mainView.viewRight - mainActivity.mainView.viewLeft;
        show();

        // Dismissal is the single commit point for everything the screens deferred, whichever
        // screen was open at the time.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismiss drops empty pages and saves settings, so slider values reach
                // storage even if no flag was set.
                mainActivity.pageHolder.removeEmptyPages();
                mainActivity.settings.save();
                // Only rename and hide edits rely on this write; the sort, restore and icon-choice
                // buttons already wrote the database when pressed.
                if (updateDataBase) {
                    mainActivity.database.updateDatabase();
                }
                // The activity's reference to this dialog is cleared before a possible restart.
                mainActivity.menuDialog = null;
                // When restarting, the activity is finished and relaunched with the same intent,
                // and the label reload below is skipped.
                if (restart) {
                    mainActivity.finish();
                    mainActivity.startActivity(mainActivity.getIntent());
                } else {
                    // allApps is used here because the live handlers only reloaded the apps on the
                    // viewed page.
                    if (updateText) {
                        List<App> apps = mainActivity.allApps();
                        for (App app : apps) {
                            app.loadText();
                        }
                    }
                }
            }
        });
    }

    /**
     * Root screen. Like every screen, it builds a new vertical column inside a ScrollView and
     * makes it the dialog content, so nothing from the previous screen is kept and each screen
     * re-reads current settings when drawn.
     */
    public void menuMain() {
        final Resources res = mainActivity.getResources();
        LinearLayout ll = new LinearLayout(mainActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(mainActivity);
        sv.addView(ll);
        setContentView(sv);

        // These four buttons only navigate; the effects, scrolling and advanced screens come back
        // here through their back buttons, and the style screen does too.
        final MenuButton styleButton = new MenuButton(res.getString(R.string.menu_style));
        styleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuStyle();
            }
        });
        ll.addView(styleButton);

        final MenuButton effectsButton = new MenuButton(res.getString(R.string.menu_effects));
        effectsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuEffects();
            }
        });
        ll.addView(effectsButton);

        final MenuButton scrollingButton = new MenuButton(res.getString(R.string.menu_scrolling));
        scrollingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuScrolling();
            }
        });
        ll.addView(scrollingButton);

        final MenuButton advancedButton = new MenuButton(res.getString(R.string.menu_advanced));
        advancedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuAdvanced();
            }
        });
        ll.addView(advancedButton);
    }

    /**
     * Hub for the appearance screens. Unlike the other screens it sets the content after all rows
     * are added, which gives the same result because the whole ScrollView is swapped in at once.
     */
    public void menuStyle() {
        Resources res = mainActivity.getResources();
        LinearLayout ll = new LinearLayout(mainActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(mainActivity);
        sv.addView(ll);

        MenuButton iconButton = new MenuButton(res.getString(R.string.menu_icon));
        iconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuIcon();
            }
        });
        ll.addView(iconButton);

        final MenuButton textButton = new MenuButton(res.getString(R.string.menu_text));
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuText();
            }
        });
        ll.addView(textButton);

        final MenuButton pageIndicatorButton = new MenuButton(res.getString(R.string.menu_page_indicator));
        pageIndicatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPageIndicator();
            }
        });
        ll.addView(pageIndicatorButton);

        final MenuButton backdropButton = new MenuButton(res.getString(R.string.menu_backdrop));
        backdropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBackdrop();
            }
        });
        ll.addView(backdropButton);


        final MenuButton wallpaperButton = new MenuButton(res.getString(R.string.menu_wallpaper));
        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the system wallpaper picker through ACTION_SET_WALLPAPER; the dialog is
                // not dismissed by this.
                Intent i = new Intent(Intent.ACTION_SET_WALLPAPER);
                getContext().startActivity(i);
            }
        });
        ll.addView(wallpaperButton);

        // Back from the style hub returns to the root screen.
        final MenuButton backButton = new MenuButton(res.getString(R.string.menu_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuMain();
            }
        });
        ll.addView(backButton);
        setContentView(sv);
    }

    /**
     * Sliders for tilt, zoom and page zoom plus the tilt direction toggle. Their handlers only
     * store settings; no grid rebuild or repaint is requested from this screen.
     */
    public void menuEffects() {
        final Resources res = mainActivity.getResources();
        LinearLayout ll = new LinearLayout(mainActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(mainActivity);
        sv.addView(ll);
        setContentView(sv);

        // Range 0 to 100, so bar progress equals the stored value; the same holds for the zoom
        // amount and page zoom sliders below.
        final MenuSeekBar tiltAmountSeekBar = new MenuSeekBar(res.getString(R.string.menu_tilt_amount), mainActivity.settings.tiltAmount, 0, 100);
        // Each text change is parsed and stored, then the bar is moved to match. A cleared field
        // or a number too large for an int throws NumberFormatException, which is caught and
        // printed, leaving the previous setting in place.
        tiltAmountSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.tiltAmount = Integer.parseInt(s.toString());
                    tiltAmountSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ll.addView(tiltAmountSeekBar);

        // This range starts at 10, so the bar works in offsets: typing 35 stores 35 and sets
        // progress 25, and dragging the bar to progress 25 writes 35 into the field.
        final MenuSeekBar tiltSpeedSeekBar = new MenuSeekBar(res.getString(R.string.menu_tilt_speed), mainActivity.settings.tiltSpeed, 10, 100);
        tiltSpeedSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.tiltSpeed = Integer.parseInt(s.toString());
                    // The subtracted 10 has to match the min given to MenuSeekBar, or the bar
                    // would sit 10 steps away from the typed value.
                    tiltSpeedSeekBar.sb.setProgress(Integer.parseInt(s.toString()) - 10);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ll.addView(tiltSpeedSeekBar);

        // Same 0 to 100 pattern as tilt amount; progress and value are equal.
        final MenuSeekBar zoomAmountSeekBar = new MenuSeekBar(res.getString(R.string.menu_zoom_amount), mainActivity.settings.zoomAmount, 0, 100);
        zoomAmountSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.zoomAmount = Integer.parseInt(s.toString());
                    zoomAmountSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ll.addView(zoomAmountSeekBar);

        // Same offset-by-10 pattern as tilt speed; a value of 10 is the bar's left end.
        final MenuSeekBar zoomSpeedSeekBar = new MenuSeekBar(res.getString(R.string.menu_zoom_speed), mainActivity.settings.zoomSpeed, 10, 100);
        zoomSpeedSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.zoomSpeed = Integer.parseInt(s.toString());
                    zoomSpeedSeekBar.sb.setProgress(Integer.parseInt(s.toString()) - 10);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ll.addView(zoomSpeedSeekBar);

        // Page zoom uses the plain 0 to 100 range, so progress equals the value.
        final MenuSeekBar pageZoomSeekBar = new MenuSeekBar(res.getString(R.string.menu_page_zoom), mainActivity.settings.pageZoom, 0, 100);
        pageZoomSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.pageZoom = Integer.parseInt(s.toString());
                    pageZoomSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ll.addView(pageZoomSeekBar);

        // The check box is built non-clickable, so a tap lands on the whole row; the row listener
        // toggles cb by hand and then copies its new state into settings.
        final MenuCheckBox tiltDirectionCheckBox = new MenuCheckBox(res.getString(R.string.menu_tilt_direction), mainActivity.settings.tiltDirection);
        tiltDirectionCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tiltDirectionCheckBox.cb.toggle();
                mainActivity.settings.tiltDirection = tiltDirectionCheckBox.cb.isChecked();
            }
        });
        ll.addView(tiltDirectionCheckBox);

        final MenuButton backButton = new MenuButton(res.getString(R.string.menu_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuMain();
            }
        });
        ll.addView(backButton);
    }

    /**
     * Scrolling behaviour: brake and fling for free scrolling, speed, brake and fling for paging,
     * and a scroll direction for each orientation. Only the direction toggles touch mainView
     * directly.
     */
    public void menuScrolling() {
        Resources res = mainActivity.getResources();
        LinearLayout ll = new LinearLayout(mainActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(mainActivity);
        sv.addView(ll);
        setContentView(sv);

        // Minimum 10, so progress is value - 10; a stored brake of 60 puts the bar at 50.
        final MenuSeekBar scrollBrakeSeekBar = new MenuSeekBar(res.getString(R.string.menu_scroll_brake), mainActivity.settings.scrollBrake, 10, 100);
        scrollBrakeSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.scrollBrake = Integer.parseInt(s.toString());
                    scrollBrakeSeekBar.sb.setProgress(Integer.parseInt(s.toString()) - 10);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ll.addView(scrollBrakeSeekBar);

        // Same offset-by-10 range as the scroll brake.
        final MenuSeekBar scrollFlingSeekBar = new MenuSeekBar(res.getString(R.string.menu_scroll_fling), mainActivity.settings.scrollFling, 10, 100);
        scrollFlingSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.scrollFling = Integer.parseInt(s.toString());
                    scrollFlingSeekBar.sb.setProgress(Integer.parseInt(s.toString()) - 10);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ll.addView(scrollFlingSeekBar);

        // Page speed spans 0 to 100 with no offset.
        final MenuSeekBar pageSpeedSeekBar = new MenuSeekBar(res.getString(R.string.menu_page_speed), mainActivity.settings.pageSpeed, 0, 100);
        pageSpeedSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.pageSpeed = Integer.parseInt(s.toString());
                    pageSpeedSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ll.addView(pageSpeedSeekBar);

        // Page brake uses the offset-by-10 range, like the scroll brake.
        final MenuSeekBar pageBrakeSeekBar = new MenuSeekBar(res.getString(R.string.menu_page_brake), mainActivity.settings.pageBrake, 10, 100);
        pageBrakeSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.pageBrake = Integer.parseInt(s.toString());
                    pageBrakeSeekBar.sb.setProgress(Integer.parseInt(s.toString()) - 10);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ll.addView(pageBrakeSeekBar);

        // Page fling spans 0 to 100 with no offset.
        final MenuSeekBar pageFlingSeekBar = new MenuSeekBar(res.getString(R.string.menu_page_fling), mainActivity.settings.pageFling, 0, 100);
        pageFlingSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.pageFling = Integer.parseInt(s.toString());
                    pageFlingSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ll.addView(pageFlingSeekBar);

        // Portrait and landscape keep separate direction settings; each toggle always stores its
        // own value but changes the live view only when the current shape matches.
        final MenuCheckBox horizontalScrollingPCheckBox = new MenuCheckBox(res.getString(R.string.menu_scroll_direction_portrait), mainActivity.settings.scrollDirectionP);
        horizontalScrollingPCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                horizontalScrollingPCheckBox.cb.toggle();
                mainActivity.settings.scrollDirectionP = horizontalScrollingPCheckBox.cb.isChecked();
                // The view counts as portrait when width is at most height, so a square view
                // follows the portrait setting. setGrid runs before the repaint so the redraw uses
                // the rebuilt grid.
                if (mainActivity.mainView.viewWidth <= mainActivity.mainView.viewHeight) {
                    mainActivity.mainView.scrollDirection = mainActivity.settings.scrollDirectionP;
                    mainActivity.mainView.setGrid();
                    mainActivity.mainView.postInvalidate();
                }
            }
        });
        ll.addView(horizontalScrollingPCheckBox);

        final MenuCheckBox horizontalScrollingLCheckBox = new MenuCheckBox(res.getString(R.string.menu_scroll_direction_landscape), mainActivity.settings.scrollDirectionL);
        horizontalScrollingLCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                horizontalScrollingLCheckBox.cb.toggle();
                mainActivity.settings.scrollDirectionL = horizontalScrollingLCheckBox.cb.isChecked();
                // Landscape here means strictly wider than tall, the complement of the portrait
                // test above.
                if (mainActivity.mainView.viewWidth > mainActivity.mainView.viewHeight) {
                    mainActivity.mainView.scrollDirection = mainActivity.settings.scrollDirectionL;
                    mainActivity.mainView.setGrid();
                    mainActivity.mainView.postInvalidate();
                }
            }
        });
        ll.addView(horizontalScrollingLCheckBox);

        final MenuButton backButton = new MenuButton(res.getString(R.string.menu_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuMain();
            }
        });
        ll.addView(backButton);
    }

    /**
     * Less common options: icon scaling, back-button launching, bar transparency, hidden apps and
     * sorting. Only the two transparency toggles need the activity recreated.
     */
    public void menuAdvanced() {
        Resources res = mainActivity.getResources();
        LinearLayout ll = new LinearLayout(mainActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(mainActivity);
        sv.addView(ll);
        setContentView(sv);

        // Stored only; no grid rebuild or repaint is requested when icon scaling changes.
        MenuCheckBox scaleIconsCheckBox = new MenuCheckBox(res.getString(R.string.menu_scale_icons), mainActivity.settings.scaleIcons);
        scaleIconsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scaleIconsCheckBox.cb.toggle();
                mainActivity.settings.scaleIcons = scaleIconsCheckBox.cb.isChecked();
            }
        });
        ll.addView(scaleIconsCheckBox);

        // Stored only; the flag is read elsewhere.
        final MenuCheckBox backLaunchCheckBox = new MenuCheckBox(res.getString(R.string.menu_back_launch), mainActivity.settings.backLaunch);
        backLaunchCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backLaunchCheckBox.cb.toggle();
                mainActivity.settings.backLaunch = backLaunchCheckBox.cb.isChecked();
            }
        });
        ll.addView(backLaunchCheckBox);

        // Bar transparency is not applied live. Setting restart makes the dismiss listener
        // recreate the activity.
        final MenuCheckBox transparentStatusBarCheckBox = new MenuCheckBox(res.getString(R.string.menu_transparent_status_bar), mainActivity.settings.transparentStatusBar);
        transparentStatusBarCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transparentStatusBarCheckBox.cb.toggle();
                mainActivity.settings.transparentStatusBar = transparentStatusBarCheckBox.cb.isChecked();
                restart = true;
            }
        });
        ll.addView(transparentStatusBarCheckBox);

        // Same as the status bar toggle: the value is stored and a restart is requested for
        // dismiss.
        final MenuCheckBox transparentNavigationBarCheckBox = new MenuCheckBox(res.getString(R.string.menu_transparent_navigation_bar), mainActivity.settings.transparentNavigationBar);
        transparentNavigationBarCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transparentNavigationBarCheckBox.cb.toggle();
                mainActivity.settings.transparentNavigationBar = transparentNavigationBarCheckBox.cb.isChecked();
                restart = true;
            }
        });
        ll.addView(transparentNavigationBarCheckBox);

        // Opens the list of apps stored with page -1, from which they can be put back on the
        // viewed page.
        final MenuButton hiddenButton = new MenuButton(res.getString(R.string.menu_hidden_applications));
        hiddenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuHidden();
            }
        });
        ll.addView(hiddenButton);

        // Acts on the viewed page only: apps are sorted, repositioned with positionApps(true),
        // written to the database at once and repainted, without waiting for dismiss.
        MenuButton sortButton = new MenuButton(res.getString(R.string.menu_sort_by_name));
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.pageHolder.viewingPage.sortByName();
                mainActivity.pageHolder.viewingPage.positionApps(true);
                mainActivity.database.updateDatabase();
                mainActivity.mainView.postInvalidate();
            }
        });
        ll.addView(sortButton);

        final MenuButton backButton = new MenuButton(res.getString(R.string.menu_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuMain();
            }
        });
        ll.addView(backButton);
    }

    /**
     * Icon sizing for each orientation, the icon margin, and the gate to the global icon theme
     * screen.
     */
    public void menuIcon() {
        final Resources res = mainActivity.getResources();
        LinearLayout ll = new LinearLayout(mainActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(mainActivity);
        sv.addView(ll);
        setContentView(sv);

        // Bounds scale with screen density: at density 2 the range is round(40) to round(240)
        // pixels, the bar spans 200 steps, and a stored size of 100 puts the bar at 60.
        final MenuSeekBar iconSizePSeekBar = new MenuSeekBar(res.getString(R.string.menu_portrait_icon_size), mainActivity.settings.iconSizeP, Math.round(20 * mainActivity.density), Math.round(120 * mainActivity.density));
        iconSizePSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.iconSizeP = Integer.parseInt(s.toString());
                    // The live icon size follows this setting only while the view is portrait
                    // (width at most height); otherwise the value is just stored for later.
                    if (mainActivity.mainView.viewWidth <= mainActivity.mainView.viewHeight) {
                        mainActivity.mainView.iconSize = Integer.parseInt(s.toString());
                        mainActivity.mainView.setGrid();
                        mainActivity.mainView.postInvalidate();
                    }
                    // The subtracted minimum must be the same round(20 * density) passed to the
                    // constructor so that typed value and bar stay in step.
                    iconSizePSeekBar.sb.setProgress(Integer.parseInt(s.toString()) - Math.round(20 * mainActivity.density));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ll.addView(iconSizePSeekBar);

        // Landscape counterpart: same density-scaled range, applied live only when the view is
        // wider than tall.
        final MenuSeekBar iconSizeLSeekBar = new MenuSeekBar(res.getString(R.string.menu_landscape_icon_size), mainActivity.settings.iconSizeL, Math.round(20 * mainActivity.density), Math.round(120 * mainActivity.density));
        iconSizeLSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.iconSizeL = Integer.parseInt(s.toString());
                    if (mainActivity.mainView.viewWidth > mainActivity.mainView.viewHeight) {
                        mainActivity.mainView.iconSize = Integer.parseInt(s.toString());
                        mainActivity.mainView.setGrid();
                        mainActivity.mainView.postInvalidate();
                    }
                    iconSizeLSeekBar.sb.setProgress(Integer.parseInt(s.toString()) - Math.round(20 * mainActivity.density));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ll.addView(iconSizeLSeekBar);


        // The margin applies to both orientations, so the grid is rebuilt whatever the current
        // shape. At density 3 the range is 0 to 150 pixels with no offset.
        final MenuSeekBar iconMarginSeekBar = new MenuSeekBar(res.getString(R.string.menu_icon_margin), mainActivity.settings.iconMargin, 0, Math.round(50 * mainActivity.density));
        iconMarginSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.iconMargin = Integer.parseInt(s.toString());
                    mainActivity.mainView.setGrid();
                    mainActivity.mainView.postInvalidate();
                    iconMarginSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Pressing the bar shows a translucent white margin overlay, and releasing it, or the
        // scroll view taking the gesture over, hides it. Returning false lets the seek bar still
        // handle the drag.
        iconMarginSeekBar.sb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mainActivity.mainView.marginPaint = new Paint();
                    mainActivity.mainView.marginPaint.setColor(Color.argb(200, 255, 255, 255));
                    mainActivity.mainView.postInvalidate();
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mainActivity.mainView.marginPaint = null;
                    mainActivity.mainView.postInvalidate();
                }
                return false;
            }
        });
        ll.addView(iconMarginSeekBar);

        // Theme choice depends on isAppInstalled for a separate package. Without it, the store
        // page for that package is opened through the market scheme. If no activity handles that
        // scheme, startActivity throws ActivityNotFoundException and an http store address is
        // tried instead.
        MenuButton iconThemeButton = new MenuButton(res.getString(R.string.menu_icon_theme));
        iconThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainActivity.isAppInstalled("com.welbero.lightlaunchunlocker")) {
                    menuIconTheme();
                } else {
                    try {
                        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welbero.lightlaunchunlocker")));
                    } catch (ActivityNotFoundException anfe) {
                        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.welbero.lightlaunchunlocker")));
                    }
                }
            }
        });
        ll.addView(iconThemeButton);

        // Back from here returns to the style hub, this screen's parent.
        final MenuButton backButton = new MenuButton(res.getString(R.string.menu_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuStyle();
            }
        });
        ll.addView(backButton);
    }

    /**
     * Label styling: size, margin, horizontal compression, bold, shadow and colour. Handlers that
     * change how labels render reload the visible labels at once and set updateText for the rest.
     */
    public void menuText() {
        Resources res = mainActivity.getResources();
        LinearLayout ll = new LinearLayout(mainActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(mainActivity);
        sv.addView(ll);
        setContentView(sv);

        // Range round(5 * density) to round(20 * density); at density 2 that is 10 to 40 pixels.
        final MenuSeekBar textSizeSeekBar = new MenuSeekBar(res.getString(R.string.menu_text_size), mainActivity.settings.textSize, Math.round(5 * mainActivity.density), Math.round(20 * mainActivity.density));
        textSizeSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    int set = Integer.parseInt(s.toString());
                    // Unlike most sliders, the upper bound is enforced on the stored value. At
                    // density 3 the cap is 60, so typing 75 stores 60 and sets progress 60 - 15 =
                    // 45. No lower bound is applied, so a typed 3 is stored as is.
                    if (set > Math.round(20 * mainActivity.density)) {
                        set = Math.round(20 * mainActivity.density);
                    }
                    mainActivity.settings.textSize = set;
                    // Only the apps on the viewed page reload their labels here; updateText defers
                    // the rest to dismiss.
                    List<App> apps = mainActivity.viewingApps();
                    updateText = true;
                    for (App app : apps) {
                        app.loadText();
                    }
                    // The grid is rebuilt after the labels reload and before the repaint is
                    // posted.
                    mainActivity.mainView.setGrid();
                    mainActivity.mainView.postInvalidate();
                    textSizeSeekBar.sb.setProgress(set - Math.round(5 * mainActivity.density));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ll.addView(textSizeSeekBar);

        // The margin is written to settings and also copied into mainActivity.textMargin, then the
        // grid is rebuilt; range 0 to round(50 * density).
        MenuSeekBar textMarginSeekBar = new MenuSeekBar(res.getString(R.string.menu_text_margin), mainActivity.settings.textMargin, 0, Math.round(50 * mainActivity.density));
        textMarginSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.textMargin = Integer.parseInt(s.toString());
                    mainActivity.textMargin = mainActivity.settings.textMargin;
                    mainActivity.mainView.setGrid();
                    mainActivity.mainView.postInvalidate();
                    textMarginSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ll.addView(textMarginSeekBar);

        // Range 50 to 200 with offset 50, so typing 100 sets progress 50. Only a repaint follows;
        // labels are not reloaded and updateText is not set.
        final MenuSeekBar textCompressionSeekBar = new MenuSeekBar(res.getString(R.string.menu_text_compression), mainActivity.settings.textCompress, 50, 200);
        textCompressionSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.textCompress = Integer.parseInt(s.toString());
                    mainActivity.mainView.postInvalidate();
                    textCompressionSeekBar.sb.setProgress(Integer.parseInt(s.toString()) - 50);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ll.addView(textCompressionSeekBar);

        // Bold is stored, visible labels reload straight away, and updateText is set so the other
        // pages reload on dismiss.
        final MenuCheckBox boldCheckBox = new MenuCheckBox(res.getString(R.string.menu_bolt_text), mainActivity.settings.textBold);
        boldCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boldCheckBox.cb.toggle();
                mainActivity.settings.textBold = boldCheckBox.cb.isChecked();
                List<App> apps = mainActivity.viewingApps();
                updateText = true;
                for (App app : apps) {
                    app.loadText();
                }
                mainActivity.mainView.postInvalidate();
            }
        });
        ll.addView(boldCheckBox);

        // Shadow follows the same reload-now, reload-rest-on-dismiss pattern as bold.
        final MenuCheckBox shadowCheckBox = new MenuCheckBox(res.getString(R.string.menu_text_shadow), mainActivity.settings.textShadow);
        shadowCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shadowCheckBox.cb.toggle();
                mainActivity.settings.textShadow = shadowCheckBox.cb.isChecked();
                List<App> apps = mainActivity.viewingApps();
                updateText = true;
                for (App app : apps) {
                    app.loadText();
                }
                mainActivity.mainView.postInvalidate();
            }
        });
        ll.addView(shadowCheckBox);

        // Opens the channel sliders for settings.textColor.
        final MenuButton colorButton = new MenuButton(res.getString(R.string.menu_text_color));
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuTextColor();
            }
        });
        ll.addView(colorButton);

        // Back returns to the style hub.
        final MenuButton backButton = new MenuButton(res.getString(R.string.menu_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuStyle();
            }
        });
        ll.addView(backButton);
    }

    /**
     * Page indicator height plus the entry to its colour screen.
     */
    public void menuPageIndicator() {
        Resources res = mainActivity.getResources();
        LinearLayout ll = new LinearLayout(mainActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(mainActivity);
        sv.addView(ll);
        setContentView(sv);

        // Range round(1 * density) to round(50 * density); at density 2 that is 2 to 100 pixels,
        // and progress is value - 2.
        final MenuSeekBar pageIndicatorHeightSeekBar = new MenuSeekBar(res.getString(R.string.menu_page_indicator_height), mainActivity.settings.pageIndicatorHeight, Math.round(1 * mainActivity.density), Math.round(50 * mainActivity.density));
        pageIndicatorHeightSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.pageIndicatorHeight = Integer.parseInt(s.toString());
                    pageIndicatorHeightSeekBar.sb.setProgress(Integer.parseInt(s.toString()) - Math.round(1 * mainActivity.density));
                    // While no page indicator exists, the height is only stored; drawTime is set
                    // to 80 and a repaint posted only when one is present.
                    if (mainActivity.pageIndicator != null) {
                        mainActivity.pageIndicator.drawTime = 80;
                        mainActivity.mainView.postInvalidate();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ll.addView(pageIndicatorHeightSeekBar);

        MenuButton pageIndicatorColorButton = new MenuButton(res.getString(R.string.menu_page_indiactor_color));
        pageIndicatorColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPageIndicatorColor();
            }
        });
        ll.addView(pageIndicatorColorButton);

        final MenuButton backButton = new MenuButton(res.getString(R.string.menu_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuStyle();
            }
        });
        ll.addView(backButton);
    }

    /**
     * Only a link to the backdrop colour screen and a back button.
     */
    public void menuBackdrop() {
        Resources res = mainActivity.getResources();
        LinearLayout ll = new LinearLayout(mainActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(mainActivity);
        sv.addView(ll);
        setContentView(sv);

        MenuButton backdropColorButton = new MenuButton(res.getString(R.string.menu_backdrop_color));
        backdropColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBackdropColor();
            }
        });
        ll.addView(backdropColorButton);

        final MenuButton backButton = new MenuButton(res.getString(R.string.menu_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuStyle();
            }
        });
        ll.addView(backButton);
    }

    /**
     * Global icon theme picker, reached only through the installed-package check in menuIcon. It
     * offers the default option first, then one button per installed theme package.
     */
    public void menuIconTheme() {
        Resources res = mainActivity.getResources();
        LinearLayout ll = new LinearLayout(mainActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(mainActivity);
        sv.addView(ll);
        setContentView(sv);

        MenuButton systemThemeButton = new MenuButton(res.getString(R.string.menu_default_icons));
        systemThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes an empty theme name to settings.setTheme; no repaint is posted from here.
                mainActivity.settings.setTheme("");
            }
        });
        ll.addView(systemThemeButton);

        // Keyed by package name, so a theme matching both categories gets a single button, with
        // the later category's match replacing the earlier one. Buttons follow HashMap order, not
        // label order.
        Map<String, ResolveInfo> themes = new HashMap<>();
        PackageManager pm = mainActivity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        // Categories are queried one at a time: an intent carrying both would only match
        // activities that declare both, so each category is removed after its query.
        String[] categories = {"com.teslacoilsw.launcher.THEME", "com.anddoes.launcher.THEME"};
        for (String category : categories) {
            intent.addCategory(category);
            for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                themes.put(info.activityInfo.packageName, info);
            }
            intent.removeCategory(category);
        }

        for (final Map.Entry<String, ResolveInfo> entry : themes.entrySet()) {
            ResolveInfo info = entry.getValue();
            final String themePackageName = info.activityInfo.packageName;
            // The button label is the theme activity's label from loadLabel.
            MenuButton themeButton = new MenuButton(info.loadLabel(pm).toString());
            themeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the chosen package name through settings.setTheme; nothing is
                    // repainted here.
                    mainActivity.settings.setTheme(themePackageName);
                }
            });
            ll.addView(themeButton);
        }

        // Back returns to the icon screen.
        final MenuButton backButton = new MenuButton(res.getString(R.string.menu_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuIcon();
            }
        });
        ll.addView(backButton);
    }

    /**
     * Edits settings.textColor one channel at a time. Each slider rebuilds the string around its
     * own two hex digits, reloads the visible labels, sets updateText and posts a repaint.
     */
    public void menuTextColor() {
        Resources res = mainActivity.getResources();
        LinearLayout ll = new LinearLayout(mainActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(mainActivity);
        sv.addView(ll);
        setContentView(sv);

        // Color settings are read as "#AARRGGBB" strings. Characters 1-3 are alpha, 3-5 red, 5-7
        // green and 7-9 blue. Each bar edits one pair as two lowercase hex digits, for example red
        // 255 becomes "ff" in "#80ff0000". A typed value above 255 is kept at "ff".
        final MenuSeekBar redSeekBar = new MenuSeekBar(res.getString(R.string.menu_red), Integer.valueOf(mainActivity.settings.textColor.substring(3, 5), 16), 0, 255);
        redSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The '#' and alpha pair are kept, two new digits are inserted, and green and
                    // blue are kept from index 5 on; for example '#80112233' with red 255 becomes
                    // '#80ff2233'.
                    mainActivity.settings.textColor = (mainActivity.settings.textColor.substring(0, 3)) + String.format("%02x", Math.min(Integer.parseInt(s.toString()), 255)) + (mainActivity.settings.textColor.substring(5));

                    List<App> apps = mainActivity.viewingApps();
                    updateText = true;
                    for (App app : apps) {
                        app.loadText();
                    }
                    mainActivity.mainView.postInvalidate();

                    redSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ll.addView(redSeekBar);

        // Green is the pair at characters 5 to 7; the prefix up to 5 and everything from 7 are
        // kept, so '#80112233' with green 16 becomes '#80111033'.
        final MenuSeekBar greenSeekBar = new MenuSeekBar(res.getString(R.string.menu_green), Integer.valueOf(mainActivity.settings.textColor.substring(5, 7), 16), 0, 255);
        greenSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.textColor = (mainActivity.settings.textColor.substring(0, 5)) + String.format("%02x", Math.min(Integer.parseInt(s.toString()), 255)) + (mainActivity.settings.textColor.substring(7));
                    List<App> apps = mainActivity.viewingApps();
                    updateText = true;
                    for (App app : apps) {
                        app.loadText();
                    }
                    mainActivity.mainView.postInvalidate();

                    greenSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ll.addView(greenSeekBar);

        // Blue is the pair at characters 7 to 9; the prefix up to 7 is kept and anything from
        // index 9 on is appended after the new digits.
        final MenuSeekBar blueSeekBar = new MenuSeekBar(res.getString(R.string.menu_blue), Integer.valueOf(mainActivity.settings.textColor.substring(7, 9), 16), 0, 255);
        blueSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.textColor = (mainActivity.settings.textColor.substring(0, 7)) + String.format("%02x", Math.min(Integer.parseInt(s.toString()), 255)) + (mainActivity.settings.textColor.substring(9));
                    List<App> apps = mainActivity.viewingApps();
                    updateText = true;
                    for (App app : apps) {
                        app.loadText();
                    }
                    mainActivity.mainView.postInvalidate();

                    blueSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ll.addView(blueSeekBar);

        // Alpha is the first pair after '#', so only the '#' precedes the new digits; typing 0
        // into '#ffffffff' gives '#00ffffff'. Unlike the indicator and backdrop screens, alpha 0
        // here removes nothing.
        final MenuSeekBar alphaSeekBar = new MenuSeekBar(res.getString(R.string.menu_alpha), Integer.valueOf(mainActivity.settings.textColor.substring(1, 3), 16), 0, 255);
        alphaSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.textColor = (mainActivity.settings.textColor.substring(0, 1)) + String.format("%02x", Math.min(Integer.parseInt(s.toString()), 255)) + (mainActivity.settings.textColor.substring(3));
                    List<App> apps = mainActivity.viewingApps();
                    updateText = true;
                    for (App app : apps) {
                        app.loadText();
                    }
                    mainActivity.mainView.postInvalidate();

                    alphaSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ll.addView(alphaSeekBar);

        // Back returns to the text screen.
        MenuButton backButton = new MenuButton(res.getString(R.string.menu_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuText();
            }
        });
        ll.addView(backButton);
    }

    /**
     * Same channel layout applied to settings.pageIndicatorColor. When an indicator exists, its
     * paint is set from Color.parseColor of the full string, drawTime is set to 80 and a repaint
     * is posted, so the change shows at once.
     */
    public void menuPageIndicatorColor() {
        Resources res = mainActivity.getResources();
        LinearLayout ll = new LinearLayout(mainActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(mainActivity);
        sv.addView(ll);
        setContentView(sv);

        final MenuSeekBar redSeekBar = new MenuSeekBar(res.getString(R.string.menu_red), Integer.valueOf(mainActivity.settings.pageIndicatorColor.substring(3, 5), 16), 0, 255);
        redSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.pageIndicatorColor = (mainActivity.settings.pageIndicatorColor.substring(0, 3)) + String.format("%02x", Math.min(Integer.parseInt(s.toString()), 255)) + (mainActivity.settings.pageIndicatorColor.substring(5));
                    if (mainActivity.pageIndicator != null) {
                        // The paint gets the whole parsed colour, so the stored alpha is applied
                        // together with the edited channel.
                        mainActivity.pageIndicator.pageIndicatorPaint.setColor(Color.parseColor(mainActivity.settings.pageIndicatorColor));
                        mainActivity.pageIndicator.drawTime = 80;
                        mainActivity.mainView.postInvalidate();
                    }
                    redSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ll.addView(redSeekBar);

        // Green pair at 5 to 7, handled exactly like red apart from the substring bounds.
        final MenuSeekBar greenSeekBar = new MenuSeekBar(res.getString(R.string.menu_green), Integer.valueOf(mainActivity.settings.pageIndicatorColor.substring(5, 7), 16), 0, 255);
        greenSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.pageIndicatorColor = (mainActivity.settings.pageIndicatorColor.substring(0, 5)) + String.format("%02x", Math.min(Integer.parseInt(s.toString()), 255)) + (mainActivity.settings.pageIndicatorColor.substring(7));
                    if (mainActivity.pageIndicator != null) {
                        mainActivity.pageIndicator.pageIndicatorPaint.setColor(Color.parseColor(mainActivity.settings.pageIndicatorColor));
                        mainActivity.pageIndicator.drawTime = 80;
                        mainActivity.mainView.postInvalidate();
                    }
                    greenSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ll.addView(greenSeekBar);

        // Blue pair at 7 to 9, handled like red apart from the substring bounds.
        final MenuSeekBar blueSeekBar = new MenuSeekBar(res.getString(R.string.menu_blue), Integer.valueOf(mainActivity.settings.pageIndicatorColor.substring(7, 9), 16), 0, 255);
        blueSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.pageIndicatorColor = (mainActivity.settings.pageIndicatorColor.substring(0, 7)) + String.format("%02x", Math.min(Integer.parseInt(s.toString()), 255)) + (mainActivity.settings.pageIndicatorColor.substring(9));
                    if (mainActivity.pageIndicator != null) {
                        mainActivity.pageIndicator.pageIndicatorPaint.setColor(Color.parseColor(mainActivity.settings.pageIndicatorColor));
                        mainActivity.pageIndicator.drawTime = 80;
                        mainActivity.mainView.postInvalidate();
                    }
                    blueSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ll.addView(blueSeekBar);

        final MenuSeekBar alphaSeekBar = new MenuSeekBar(res.getString(R.string.menu_alpha), Integer.valueOf(mainActivity.settings.pageIndicatorColor.substring(1, 3), 16), 0, 255);
        alphaSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.pageIndicatorColor = (mainActivity.settings.pageIndicatorColor.substring(0, 1)) + String.format("%02x", Math.min(Integer.parseInt(s.toString()), 255)) + (mainActivity.settings.pageIndicatorColor.substring(3));
                    // Alpha decides whether the indicator object exists: a stored alpha of 00
                    // drops it, and any other value creates one if missing. Typing 0 writes
                    // '#00…', which parses back as 0 and nulls the indicator; typing 128
                    // afterwards writes '80' and builds a new one.
                    if (Integer.valueOf(mainActivity.settings.pageIndicatorColor.substring(1, 3), 16) == 0) {
                        if (mainActivity.pageIndicator != null) {
                            mainActivity.pageIndicator = null;
                        }
                    } else {
                        if (mainActivity.pageIndicator == null) {
                            mainActivity.pageIndicator = new PageIndicator(mainActivity);
                            // A newly built indicator is placed with movePageIndicator(false)
                            // before its paint is set below.
                            mainActivity.pageIndicator.movePageIndicator(false);
                        }
                    }
                    // Runs for an existing indicator and a just-created one alike, so either way
                    // the paint picks up the new colour and a repaint is posted.
                    if (mainActivity.pageIndicator != null) {
                        mainActivity.pageIndicator.pageIndicatorPaint.setColor(Color.parseColor(mainActivity.settings.pageIndicatorColor));
                        mainActivity.pageIndicator.drawTime = 80;
                        mainActivity.mainView.postInvalidate();
                    }
                    alphaSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ll.addView(alphaSeekBar);

        // Back returns to the page indicator screen.
        MenuButton backButton = new MenuButton(res.getString(R.string.menu_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPageIndicator();
            }
        });
        ll.addView(backButton);
    }

    /**
     * Same per-channel scheme for settings.backdropColor, updating the Backdrop's paint when one
     * exists.
     */
    public void menuBackdropColor() {
        Resources res = mainActivity.getResources();
        LinearLayout ll = new LinearLayout(mainActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(mainActivity);
        sv.addView(ll);
        setContentView(sv);

        final MenuSeekBar redSeekBar = new MenuSeekBar(res.getString(R.string.menu_red), Integer.valueOf(mainActivity.settings.backdropColor.substring(3, 5), 16), 0, 255);
        redSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.backdropColor = (mainActivity.settings.backdropColor.substring(0, 3)) + String.format("%02x", Math.min(Integer.parseInt(s.toString()), 255)) + (mainActivity.settings.backdropColor.substring(5));
                    if (mainActivity.backdrop != null) {
                        mainActivity.backdrop.backdropPaint.setColor(Color.parseColor(mainActivity.settings.backdropColor));
                        mainActivity.mainView.postInvalidate();
                    }
                    redSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ll.addView(redSeekBar);

        final MenuSeekBar greenSeekBar = new MenuSeekBar(res.getString(R.string.menu_green), Integer.valueOf(mainActivity.settings.backdropColor.substring(5, 7), 16), 0, 255);
        greenSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.backdropColor = (mainActivity.settings.backdropColor.substring(0, 5)) + String.format("%02x", Math.min(Integer.parseInt(s.toString()), 255)) + (mainActivity.settings.backdropColor.substring(7));
                    if (mainActivity.backdrop != null) {
                        mainActivity.backdrop.backdropPaint.setColor(Color.parseColor(mainActivity.settings.backdropColor));
                        mainActivity.mainView.postInvalidate();
                    }
                    greenSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ll.addView(greenSeekBar);

        final MenuSeekBar blueSeekBar = new MenuSeekBar(res.getString(R.string.menu_blue), Integer.valueOf(mainActivity.settings.backdropColor.substring(7, 9), 16), 0, 255);
        blueSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.backdropColor = (mainActivity.settings.backdropColor.substring(0, 7)) + String.format("%02x", Math.min(Integer.parseInt(s.toString()), 255)) + (mainActivity.settings.backdropColor.substring(9));
                    if (mainActivity.backdrop != null) {
                        mainActivity.backdrop.backdropPaint.setColor(Color.parseColor(mainActivity.settings.backdropColor));
                        mainActivity.mainView.postInvalidate();
                    }
                    blueSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ll.addView(blueSeekBar);

        final MenuSeekBar alphaSeekBar = new MenuSeekBar(res.getString(R.string.menu_alpha), Integer.valueOf(mainActivity.settings.backdropColor.substring(1, 3), 16), 0, 255);
        alphaSeekBar.et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mainActivity.settings.backdropColor = (mainActivity.settings.backdropColor.substring(0, 1)) + String.format("%02x", Math.min(Integer.parseInt(s.toString()), 255)) + (mainActivity.settings.backdropColor.substring(3));
                    // A backdrop alpha of 00 removes the Backdrop object, and a non-zero alpha
                    // creates one when none exists. For example, typing 0 then 64 writes '#00…'
                    // and then '#40…', so the backdrop is recreated and painted with the new
                    // colour.
                    if (Integer.valueOf(mainActivity.settings.backdropColor.substring(1, 3), 16) == 0) {
                        if (mainActivity.backdrop != null) {
                            mainActivity.backdrop = null;
                        }
                    } else {
                        if (mainActivity.backdrop == null) {
                            mainActivity.backdrop = new Backdrop(mainActivity);
                        }
                    }
                    if (mainActivity.backdrop != null) {
                        mainActivity.backdrop.backdropPaint.setColor(Color.parseColor(mainActivity.settings.backdropColor));
                        mainActivity.mainView.postInvalidate();
                    }
                    alphaSeekBar.sb.setProgress(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ll.addView(alphaSeekBar);

        MenuButton backButton = new MenuButton(res.getString(R.string.menu_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuBackdrop();
            }
        });
        ll.addView(backButton);
    }

    /**
     * Per-app screen for the app field: rename, hide, and a button into icon selection. The rename
     * and hide controls set updateDataBase instead of writing the database at once.
     */
    public void menuIconEdit() {
        Resources res = mainActivity.getResources();
        LinearLayout ll = new LinearLayout(mainActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(mainActivity);
        sv.addView(ll);
        setContentView(sv);

        final MenuButton iconButton = new MenuButton(res.getString(R.string.menu_set_icon));
        // Starts with the app's current name. Each keystroke renames the app, rebuilds its label
        // and repaints; an empty field gives an empty name.
        final MenuEditText nameEditText = new MenuEditText(app.name);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                app.name = s.toString();
                app.loadText();
                mainActivity.mainView.postInvalidate();
                updateDataBase = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ll.addView(nameEditText);

        // The hide box always starts unchecked, whatever the app's current state.
        MenuCheckBox hiddenCheckBox = new MenuCheckBox(res.getString(R.string.menu_hide), false);
        hiddenCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenCheckBox.cb.toggle();
                // Hiding needs the app to still be in the viewed page's list: it is removed from
                // the list, hideApp records it, and the rename field and icon button are disabled.
                if (hiddenCheckBox.cb.isChecked() && mainActivity.pageHolder.viewingPage.apps.contains(app)) {
                    mainActivity.pageHolder.viewingPage.apps.remove(app);
                    mainActivity.database.hideApp(app);
                    nameEditText.setEnabled(false);
                    iconButton.setEnabled(false);
                } else {
                    // In every other case the app is inserted back at list index app.location and
                    // the rename and icon controls are enabled again.
                    mainActivity.pageHolder.viewingPage.apps.add(app.location, app);
                    nameEditText.setEnabled(true);
                    iconButton.setEnabled(true);
                }
                // Both branches flag a database write for dismiss and re-run positionApps(true) on
                // the viewed page after the list change.
                updateDataBase = true;
                mainActivity.pageHolder.viewingPage.positionApps(true);

            }
        });
        ll.addView(hiddenCheckBox);

        // Opens the theme list for choosing this app's icon.
        iconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuTheme();
            }
        });
        ll.addView(iconButton);
    }

    /**
     * Per-app counterpart of menuIconTheme: choosing a theme package opens that theme's icon grid
     * for the app instead of setting a global theme.
     */
    public void menuTheme() {
        Resources res = mainActivity.getResources();
        LinearLayout ll = new LinearLayout(mainActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(mainActivity);
        sv.addView(ll);
        setContentView(sv);

        // Clears this app's theme fields, reloads its icon, repaints, and writes the database
        // straight away.
        MenuButton systemThemeButton = new MenuButton(res.getString(R.string.menu_default_icon));
        systemThemeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.theme = "";
                app.themeId = 0;
                app.loadIcon();
                mainActivity.mainView.postInvalidate();
                mainActivity.database.updateDatabase();
            }
        });
        ll.addView(systemThemeButton);

        // Same two-category query as menuIconTheme, deduplicated by package name, so each theme
        // appears once.
        Map<String, ResolveInfo> themes = new HashMap<>();
        PackageManager pm = mainActivity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        String[] categories = {"com.teslacoilsw.launcher.THEME", "com.anddoes.launcher.THEME"};
        for (String category : categories) {
            intent.addCategory(category);
            for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                themes.put(info.activityInfo.packageName, info);
            }
            intent.removeCategory(category);
        }

        for (Map.Entry<String, ResolveInfo> entry : themes.entrySet()) {
            ResolveInfo info = entry.getValue();
            final String themePackageName = info.activityInfo.packageName;
            MenuButton themeButton = new MenuButton(info.loadLabel(pm).toString());
            themeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuIconList(themePackageName);
                }
            });
            ll.addView(themeButton);
        }

        // Back returns to the per-app edit screen.
        final MenuButton backButton = new MenuButton(res.getString(R.string.menu_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuIconEdit();
            }
        });
        ll.addView(backButton);
    }

    /**
     * Shows every drawable that a theme package's appfilter lists, in a grid that fills in once
     * loading finishes. The column is set as content without a ScrollView, and the grid placed in
     * it scrolls on its own.
     */
    public void menuIconList(final String theme) {
        final Resources res = mainActivity.getResources();
        final LinearLayout ll = new LinearLayout(mainActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        setContentView(ll);

        // A placeholder half the view's height with a centred spinner; the grid later takes the
        // same height and the back button stays below it.
        final RelativeLayout rl = new RelativeLayout(mainActivity);
        ll.addView(rl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mainActivity.mainView.viewHeight / 2));

        ProgressBar pb = new ProgressBar(mainActivity);
        RelativeLayout.LayoutParams paramsPB = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsPB.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(pb, paramsPB);

        // Resource lookup and XML parsing run on a new thread; all view changes are made inside
        // ll.post, on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This res is the theme package's Resources and hides the launcher's res of
                    // the same name; the adapter's getDrawable uses this one.
                    Resources res = mainActivity.getPackageManager().getResourcesForApplication(theme);
                    final List<Integer> icons = new ArrayList<>();
                    XmlPullParser parser = null;
                    InputStream is = null;
                    // appfilter.xml in the theme's assets is tried first. If opening it or setting
                    // up the parser throws, the compiled xml resource named appfilter is used
                    // instead, and if that id is 0 the parser stays null and the grid ends up
                    // empty.
                    try {
                        is = res.getAssets().open("appfilter.xml");
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        parser = factory.newPullParser();
                        parser.setInput(is, "UTF-8");
                    } catch (Exception e) {
                        int appFilterId = res.getIdentifier("appfilter", "xml", theme);
                        if (appFilterId != 0)
                            parser = res.getXml(appFilterId);
                    }
                    if (parser != null) {
                        try {
                            // Matching is a plain string compare against ComponentName.toString(),
                            // so an item matches only when its component attribute is written in
                            // that same form.
                            String appComponent = new ComponentName(app.packageName, app.activityName).toString();
                            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                                // Only item start tags are read, with the tag name compared
                                // case-insensitively; every other event is passed over.
                                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("item")) {

                                    String componentName = parser.getAttributeValue(null, "component");
                                    String drawableName = parser.getAttributeValue(null, "drawable");

                                    // Drawable names that do not resolve in the theme give id 0
                                    // and are skipped.
                                    int id = res.getIdentifier(drawableName, "drawable", theme);
                                    if (id != 0) {
                                        // The icon mapped to this app is put first so it is the
                                        // top-left cell; other icons are appended once each. Items
                                        // for other apps with drawables a, b, a and one for this
                                        // app with c give [c, a, b].
                                        if (appComponent.equals(componentName)) {
                                            icons.add(0, id);
                                        } else {
                                            if (!icons.contains(id)) {
                                                icons.add(id);
                                            }
                                        }
                                    }
                                }
                            }
                            // The stream and parser are closed after the loop reaches the end of
                            // the document.
                            if (is != null)
                                is.close();
                            if (parser instanceof XmlResourceParser)
                                ((XmlResourceParser) parser).close();
                        } catch (XmlPullParserException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The posted runnable runs on the UI thread only after the current work there
                    // returns, so the back button added at the end of this method is already in ll
                    // when the grid is inserted.
                    ll.post(new Runnable() {
                        @Override
                        public void run() {
                            ll.removeView(rl);

                            // Columns aim at about 60 dp per cell: at width 1080 and density 3,
                            // 1080 / 180 rounds to 6 columns, each 180 pixels square.
                            final int width = mainActivity.mainView.viewRight - mainActivity.mainView.viewLeft;
                            final int col = Math.round(width / (60 * mainActivity.density));

                            GridView gv = new GridView(mainActivity);
                            gv.setFastScrollEnabled(true);
                            gv.setNumColumns(col);
                            gv.setSelector(R.drawable.button);
                            // Each cell's tag holds its drawable id, so the click reads the id
                            // from the tapped view rather than from its position.
                            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    app.theme = theme;
                                    // The theme package name and drawable id are stored on the
                                    // app, the icon is reloaded and repainted, and the database is
                                    // written immediately.
                                    app.themeId = (Integer) view.getTag();
                                    app.loadIcon();
                                    mainActivity.mainView.postInvalidate();
                                    mainActivity.database.updateDatabase();
                                }
                            });
                            gv.setAdapter(new BaseAdapter() {
                                @Override
                                public long getItemId(int position) {
                                    return 0;
                                }

                                @Override
                                public Object getItem(int position) {
                                    return null;
                                }

                                @Override
                                public int getCount() {
                                    return icons.size();
                                }

                                // Recycled cells keep the size and padding they were built with;
                                // tag and image are reset on every call, so a reused cell always
                                // reports the id of the icon it now shows.
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    ImageView icon;
                                    if (convertView == null) {
                                        icon = new ImageView(mainActivity);
                                        // Square cells of width / col pixels with 6 dp of padding
                                        // on each side.
                                        icon.setLayoutParams(new AbsListView.LayoutParams(width / col, width / col));
                                        icon.setPadding(Math.round(mainActivity.density * 6), Math.round(mainActivity.density * 6), Math.round(mainActivity.density * 6), Math.round(mainActivity.density * 6));
                                    } else {
                                        icon = (ImageView) convertView;
                                    }
                                    icon.setTag(icons.get(position));
                                    int id = icons.get(position);
                                    Drawable drawable;
                                    // The two-argument getDrawable exists from API 21 and is given
                                    // a null theme; older releases use the one-argument form.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        drawable = res.getDrawable(id, null);
                                    } else {
                                        drawable = res.getDrawable(id);
                                    }
                                    icon.setImageDrawable(drawable);
                                    return icon;
                                }
                            });
                            RelativeLayout.LayoutParams paramsGV = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mainActivity.mainView.viewHeight / 2);
                            // Inserted at index 0, above the back button, after the spinner's
                            // layout has been removed.
                            ll.addView(gv, 0, paramsGV);
                        }
                    });
                } catch (PackageManager.NameNotFoundException e) {
                    // If the theme package cannot be found, nothing is posted, so the spinner
                    // stays and only the back button remains usable.
                    e.printStackTrace();
                }

            }
        }).start();

        // Back returns to the theme list for this app.
        final MenuButton backButton = new MenuButton(res.getString(R.string.menu_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuTheme();
            }
        });
        ll.addView(backButton);
    }

    /**
     * Lists apps stored with page -1, read straight from apps.db, giving one button per such row
     * whose package is still installed.
     */
    public void menuHidden() {
        Resources res = mainActivity.getResources();
        LinearLayout ll = new LinearLayout(mainActivity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ScrollView sv = new ScrollView(mainActivity);
        sv.addView(ll);
        setContentView(sv);

        SQLiteDatabase appsDatabase = mainActivity.openOrCreateDatabase("apps.db", Context.MODE_PRIVATE, null);
        // Columns are read by position (0 package, 1 activity, 3 location, 4 name, 5 theme, 6
        // theme id), so this code depends on the apps table keeping that column order.
        Cursor q = appsDatabase.rawQuery("SELECT * FROM apps WHERE page = ?", new String[]{"-1"});
        while (q.moveToNext()) {
            final String packageName = q.getString(0);
            // Rows whose package is no longer installed get no button; they are left in the table.
            if (mainActivity.isAppInstalled(packageName)) {
                final String activityName = q.getString(1);
                final int location = q.getInt(3);
                final String name = q.getString(4);
                final String theme = q.getString(5);
                final int themeId = q.getInt(6);

                MenuButton iconButton = new MenuButton(q.getString(4));
                iconButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restoring creates the app on the viewed page at its stored location,
                        // copies the saved name and theme, and starts it at that grid cell's
                        // coordinates before positionApps runs.
                        App newApp = mainActivity.pageHolder.viewingPage.newApp(location);
                        newApp.packageName = packageName;
                        newApp.activityName = activityName;
                        newApp.location = location;
                        newApp.name = name;
                        newApp.theme = theme;
                        newApp.themeId = themeId;
                        newApp.currentX = mainActivity.mainView.getGridPositionX(newApp.location);
                        newApp.currentY = mainActivity.mainView.getGridPositionY(newApp.location);
                        newApp.loadIcon();
                        newApp.loadText();
                        // The pressed button removes itself, so each row can be restored once per
                        // visit to this screen; the database is then written straight away.
                        ll.removeView(v);
                        mainActivity.pageHolder.viewingPage.positionApps(true);
                        mainActivity.database.updateDatabase();
                    }
                });
                ll.addView(iconButton);
            }
        }
        // The cursor and database are closed once all buttons are built. The click handlers only
        // use values copied out of it.
        q.close();
        appsDatabase.close();

        // Back returns to the advanced screen.
        final MenuButton backButton = new MenuButton(res.getString(R.string.menu_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuAdvanced();
            }
        });
        ll.addView(backButton);
    }

    /**
     * Standard menu row: the button drawable as background and a white label, created on
     * mainActivity.
     */
    public class MenuButton extends Button {

        public MenuButton(String text) {
            super(mainActivity);
            setText(text);
            setBackgroundResource(R.drawable.button);
            setTextColor(Color.WHITE);
        }

    }

    /**
     * Row with a label on the left and a check box pinned right. Because cb is not clickable, taps
     * reach the row, and the caller's click listener has to toggle cb itself.
     */
    public class MenuCheckBox extends RelativeLayout {

        final TextView tv = new TextView(mainActivity);
        final CheckBox cb;

        public MenuCheckBox(String text, boolean value) {
            super(mainActivity);
            tv.setText(text);
            tv.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams paramsTV = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsTV.addRule(RelativeLayout.CENTER_VERTICAL);
            // LEFT_OF R.id.id points at the check box, which receives that id below. The rule
            // resolves inside this row only, so every row can reuse the same id.
            paramsTV.addRule(RelativeLayout.LEFT_OF, R.id.id);
            paramsTV.leftMargin = Math.round(mainActivity.density * 8);
            addView(tv, paramsTV);

            cb = new CheckBox(mainActivity);
            cb.setId(R.id.id);
            cb.setClickable(false);
            cb.setChecked(value);
            RelativeLayout.LayoutParams paramsCB = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsCB.rightMargin = Math.round(mainActivity.density * 8);
            paramsCB.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            addView(cb, paramsCB);

            setBackgroundResource(R.drawable.button);
        }

    }

    /**
     * Label, numeric text field and bar in one row. The bar only ever writes text into et, so
     * callers attach a TextWatcher to et, which is the single path by which values reach settings.
     */
    public class MenuSeekBar extends RelativeLayout {

        final TextView tv = new TextView(mainActivity);
        final EditText et;
        final SeekBar sb;

        public MenuSeekBar(String text, int value, final int min, int max) {
            super(mainActivity);
            // The label carries R.id.id so the field can sit to its right on the same baseline and
            // the bar directly below it.
            tv.setId(R.id.id);
            tv.setTextColor(Color.WHITE);
            tv.setText(text + ":");
            RelativeLayout.LayoutParams paramsTV = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsTV.topMargin = Math.round(mainActivity.density * 4);
            paramsTV.leftMargin = Math.round(mainActivity.density * 8);
            addView(tv, paramsTV);

            et = new EditText(mainActivity);
            et.setBackgroundResource(R.drawable.button);
            et.setTextColor(Color.LTGRAY);
            et.setTextSize(13);
            et.setPadding(0, 0, 0, 0);
            et.setSingleLine(true);
            // Number input offers digits only, so the text is usually numeric or empty; a cleared
            // field or an int overflow fails to parse in the callers' watchers and is ignored.
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Set before any watcher is attached by the caller, so showing the initial value does
            // not write it back to settings.
            et.setText(String.valueOf(value));
            RelativeLayout.LayoutParams paramsET = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsET.leftMargin = Math.round(mainActivity.density * 4);
            paramsET.rightMargin = Math.round(mainActivity.density * 8);
            paramsET.addRule(RelativeLayout.RIGHT_OF, R.id.id);
            paramsET.addRule(RelativeLayout.ALIGN_BASELINE, R.id.id);
            addView(et, paramsET);

            sb = new SeekBar(mainActivity);
            // Typed values are not limited to [min, max]. The text field stores whatever parses
            // (colour channels stop at 255), while the bar stays inside its own range.
            sb.setMax(max - min);
            // Progress is stored as value minus min; min 10 and value 30 give progress 20.
            sb.setProgress(value - min);
            RelativeLayout.LayoutParams paramsSB = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramsSB.bottomMargin = Math.round(mainActivity.density * 4);
            paramsSB.leftMargin = Math.round(mainActivity.density * 8);
            paramsSB.rightMargin = Math.round(mainActivity.density * 8);
            paramsSB.addRule(RelativeLayout.BELOW, R.id.id);
            addView(sb, paramsSB);

            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags write text. The watchers call setProgress in turn, which
                    // arrives here with fromUser false, so text and bar do not keep updating each
                    // other.
                    if (fromUser) {
                        et.setText(String.valueOf(min + progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

        }

    }

    /**
     * Single-line field styled like the other rows with 8 dp padding, used for renaming an app; it
     * starts with the given text.
     */
    public class MenuEditText extends EditText {

        public MenuEditText(String text) {
            super(mainActivity);
            setBackgroundResource(R.drawable.button);
            setTextColor(Color.WHITE);
            setTextSize(13);
            setPadding(Math.round(mainActivity.density * 8), Math.round(mainActivity.density * 8), Math.round(mainActivity.density * 8), Math.round(mainActivity.density * 8));
            setSingleLine(true);
            setText(text);
        }
    }

}
