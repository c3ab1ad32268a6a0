/*
 * Draws the viewing page's app icons on a grid through a 3D camera that tilts and zooms with
 * motion, and turns touch gestures into scrolling, page flips, pinch zoom or icon resizing, and
 * tapping, launching and dragging apps. onSizeChanged works out the visible area and calls
 * setGrid, whose cell size the grid-position methods use, and Page.positionApps places apps at
 * those positions. Touch callbacks only write shared fields (touchMode, touchX/Y, speeds,
 * selectedApp, dragging, the page-change flags). onDraw reads those fields each frame, moves
 * scroll and tilt forward, applies decay and spring-back, and calls invalidate again while
 * anything is still moving.
 */
package com.welbero.lightlaunch;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class MainView extends View {

    final MainActivity mainActivity;

    /**
     * False means the page scrolls vertically with columns across the width; true means it scrolls
     * along x with cells stacked down the height.
     */
    boolean scrollDirection;
    /**
     * Set by a long press on a picked app and cleared on finger release.
     */
    boolean dragging;
    /**
     * Set when a drag reorders an app or starts a page change; on release it chooses between
     * saving the order and opening the icon edit menu.
     */
    boolean appMoved;
    /**
     * While one of these is set, onDraw tilts 10 degrees per frame until tiltPage passes 90,
     * changes page and clears the flag.
     */
    boolean changePageLeft;
    boolean changePageRight;
    /**
     * Cleared at the start of each onDraw and set by any motion still running, which asks for
     * another frame.
     */
    boolean updateView;

    /**
     * Set to 1 in onDown, to 2 or 3 by the first onScroll, to 4 while more than one pointer is
     * down, and back to 0 on release.
     */
    int touchMode; //0 = up, 1 = down, 2 = scroll, 3 = page scroll, 4 = zoom
    /**
     * Raw view coordinates of the latest touch event, with no scroll added.
     */
    int touchX;
    int touchY;

    /**
     * The usable area inside the status bar and navigation bar.
     */
    int viewTop;
    int viewBottom;
    int viewLeft;
    int viewRight;
    int viewWidth;
    int viewHeight;

    int iconSize;
    /**
     * gridCol is the cell count across the axis that does not scroll; gridSize is the side of one
     * square cell in pixels.
     */
    int gridCol;
    int gridSize;
    /**
     * Per-frame steps added to scroll (pixels) and pageTilt (degrees); both decay in onDraw.
     */
    float scrollSpeed;
    float pageSpeed;

    float pageTilt;
    float scrollTilt;
    float zoom;
    /**
     * Scroll from the previous frame, so onDraw can measure how far the page moved since then.
     */
    float oldScroll;

    /**
     * App under the finger at touch down, dimmed to alpha 150 until scroll, long press, a second
     * finger or release sets alpha back to 255.
     */
    App selectedApp;

    Paint marginPaint;

    /**
     * Both detectors get every event passed to onTouchEvent.
     */
    final GestureDetector gestureDetector =
            new GestureDetector(getContext(), new gestureListener());
    final ScaleGestureDetector scaleGestureDetector =
            new ScaleGestureDetector(getContext(), new scaleGestureListener());
    /**
     * Reused each frame; onDraw saves and restores the camera around building the matrix.
     */
    private final Camera camera = new Camera();
    private final Matrix cameraMatrix = new Matrix();

    public MainView(Context context) {
        super(context);
        // The context must be a MainActivity, or the cast throws ClassCastException.
        mainActivity = (MainActivity) context;
    }

    @Override
    protected void onSizeChanged(int width, int height, int xOld, int yOld) {
        // The layout is about to change, so an open menu dialog is closed.
        if (mainActivity.menuDialog != null) {
            mainActivity.menuDialog.dismiss();
        }

        viewWidth = width;
        viewHeight = height;

        viewLeft = 0;
        viewRight = width;
        // In portrait the top sits below the status bar and the bottom above the navigation bar.
        viewTop = mainActivity.statusBarHeight;
        viewBottom = height - mainActivity.navigationBarHeight;

        scrollDirection = mainActivity.settings.scrollDirectionP;
        iconSize = mainActivity.settings.iconSizeP;

        // In landscape the navigation bar is taken off the right edge and the bottom uses the full
        // height; scroll direction and icon size come from the landscape settings.
        if (width > height) {
            viewLeft = 0;
            viewRight = width - mainActivity.navigationBarHeightLandscape;
            viewBottom = height;

            scrollDirection = mainActivity.settings.scrollDirectionL;
            iconSize = mainActivity.settings.iconSizeL;
        }

        // Must run before positionApps, since grid positions depend on gridCol and gridSize.
        setGrid();

        if (mainActivity.pageIndicator != null)
            mainActivity.pageIndicator.movePageIndicator(false);

        // Each page is placed again with move false, whereas the reorder paths pass true.
        for (Page page : mainActivity.pageHolder.pages)
            page.positionApps(false);

        super.onSizeChanged(width, height, xOld, yOld);
    }

    //Sets the number of grid columns and the grid size
    public void setGrid() {
        // Kept so apps are only placed again when the cell size really changes.
        int oldGridSize = gridSize;
        if (!scrollDirection) {
            // A cell has to hold the icon, its margin and the label. Max 1 avoids dividing by
            // zero. Example: width 1080, iconSpace 200 gives gridCol 5 and gridSize 216, so the
            // spare pixels widen every cell.
            int iconSpace = Math.max(1, iconSize + mainActivity.settings.iconMargin +
                    mainActivity.textMargin + mainActivity.textHeight);
            // At least one column even when the icon is wider than the view.
            gridCol = Math.max(1, (viewRight - viewLeft) / iconSpace);
            gridSize = (viewRight - viewLeft) / gridCol;
        } else {
            int iconSpace = Math.max(1, iconSize + mainActivity.settings.iconMargin +
                    mainActivity.textMargin + mainActivity.textHeight);
            gridCol = Math.max(1, (viewBottom - viewTop) / iconSpace);
            gridSize = (viewBottom - viewTop) / gridCol;
        }

        // setGrid is also called from onScale, so during a pinch the icons move to the new grid as
        // the size changes.
        if (oldGridSize != gridSize)
            for (Page page : mainActivity.pageHolder.pages)
                page.positionApps(true);
    }

    //Returns the X position of a grid square
    public int getGridPositionX(int position) {
        // Returns the centre of a cell in page coordinates, with no scroll applied. Example:
        // vertical mode, gridCol 5, gridSize 216, position 7 gives x = 216*2 + 108 = 540.
        if (!scrollDirection)
            return (gridSize * (position % gridCol)) + (gridSize / 2);
        else
            return (gridSize * (position / gridCol)) + (gridSize / 2);
    }

    //Returns the Y position of a grid square
    public int getGridPositionY(int position) {
        // The same example gives y = 216*1 + 108 + viewTop; onDraw subtracts scroll later.
        if (!scrollDirection)
            return (gridSize * (position / gridCol)) + (gridSize / 2) + viewTop;
        else
            return (gridSize * (position % gridCol)) + (gridSize / 2) + viewTop;
    }

    //Returns the grid pointed by this X and Y
    public int getGrid(float x, float y) {
        // The grid starts below viewTop, as in getGridPositionY.
        if (!scrollDirection)
            return (int) ((gridCol * (Math.floor((mainActivity.pageHolder.viewingPage.scroll + y - viewTop) / gridSize))) +
                    Math.floor(x / gridSize));
        else
            return (int) ((gridCol * (Math.floor((mainActivity.pageHolder.viewingPage.scroll + x) / gridSize))) +
                    Math.floor((y - viewTop) / gridSize));
    }

    //Tilts the pages
    public void tiltPage(float speed) {
        // Passing ±90 wraps the tilt by 180 degrees and changes page, so the new page comes in
        // from the opposite edge. Example: 95 becomes -85 and the previous page opens.
        pageTilt += speed;
        if (pageTilt > 90) {
            pageTilt -= 180;
            mainActivity.pageHolder.changePage(-1);
            changePageLeft = false;
        }
        if (pageTilt < -90) {
            pageTilt += 180;
            mainActivity.pageHolder.changePage(1);
            changePageRight = false;
        }
    }

    //Picks up an app where the finger is
    public void pickApp(int x, int y) {
        // Converts the touch to a cell index, which can be negative or past the last app; only an
        // existing cell is accepted.
        int grid = getGrid(x, y);
        if (grid >= 0 && grid < mainActivity.pageHolder.viewingPage.apps.size()) {
            int appX = getGridPositionX(grid);
            int appY = getGridPositionY(grid);

            // Moves the touch into page coordinates so it can be compared with the cell centre.
            if (!scrollDirection)
                y += mainActivity.pageHolder.viewingPage.scroll;
            else
                x += mainActivity.pageHolder.viewingPage.scroll;

            // Only a touch inside the icon-sized square around the cell centre counts. Example:
            // iconSize 100, appX 540 needs 490 < x < 590.
            if ((x > appX - iconSize / 2) && (x < appX + iconSize / 2) &&
                    (y > appY - iconSize / 2) && (y < appY + iconSize / 2)) {

                selectedApp = mainActivity.pageHolder.viewingPage.apps.get(grid);
                selectedApp.icon.setAlpha(150);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateView = false;

        // Speeds are per frame, not per unit of time, so motion depends on the frame rate.
        mainActivity.pageHolder.viewingPage.scroll += scrollSpeed;
        tiltPage(pageSpeed);
        // Exponential decay: a brake of 50 removes 50*0.004 = 20% per frame, so a speed of 10
        // becomes 8.
        scrollSpeed -= scrollSpeed * mainActivity.settings.scrollBrake * 0.004;
        pageSpeed -= pageSpeed * mainActivity.settings.pageBrake * 0.004;

        //Scroll Limit
        if (touchMode != 2) {
            // When the finger is not scrolling, overscroll springs back by 20% of the excess each
            // frame, e.g. -50 becomes -40, and velocity drops by 10%.
            if (mainActivity.pageHolder.viewingPage.scroll < 0) {
                mainActivity.pageHolder.viewingPage.scroll -= mainActivity.pageHolder.viewingPage.scroll * 0.2;
                scrollSpeed -= scrollSpeed * 0.1;
            }

            if (mainActivity.pageHolder.viewingPage.scroll > mainActivity.pageHolder.viewingPage.maxScroll) {
                mainActivity.pageHolder.viewingPage.scroll -=
                        (mainActivity.pageHolder.viewingPage.scroll - mainActivity.pageHolder.viewingPage.maxScroll) * 0.2;
                scrollSpeed -= scrollSpeed * 0.1;
            }
        }

        //Flip page to another side
        if (changePageLeft) {
            // A page change asked for by dragging near an edge keeps tilting until tiltPage flips
            // the page.
            tiltPage(10);
        } else if (changePageRight) {
            tiltPage(-10);
        } else {
            // Springs the tilt back toward 0 unless the user is tilting. A fast pageSpeed weakens
            // the spring: speed 1 gives tiltReturn 0.6, and 2.5 or more gives 0, so a fling can
            // carry the page over.
            if (touchMode != 3) {
                float tiltReturn = 1 - Math.abs(pageSpeed) * 0.4f;
                if (tiltReturn < 0) {
                    tiltReturn = 0;
                }
                if (tiltReturn > 1) {
                    tiltReturn = 1;
                }

                tiltPage(-pageTilt * tiltReturn * 0.2f);
            }
        }

        //App Dragging
        if (dragging) {
            // If another app sits in the cell under the finger, the dragged app is removed and put
            // back at that index, the others shift, and the page is placed again.
            int focus = getGrid(touchX, touchY);
            if (focus >= 0 && focus < mainActivity.pageHolder.viewingPage.apps.size())
                if (selectedApp != mainActivity.pageHolder.viewingPage.apps.get(focus)) {
                    mainActivity.pageHolder.viewingPage.apps.remove(selectedApp);
                    mainActivity.pageHolder.viewingPage.apps.add(focus, selectedApp);
                    mainActivity.pageHolder.viewingPage.positionApps(true);
                    appMoved = true;
                }

            if (!scrollDirection) {
                // The dragged icon follows the finger in page coordinates.
                selectedApp.moveTo(touchX, touchY + (int) mainActivity.pageHolder.viewingPage.scroll, true);

                // Auto-scroll within 100dp of the top or bottom, faster the deeper the finger
                // goes. Example: density 2, viewTop 50, touchY 150: (200 - 150 + 50) * 2 * 0.2 =
                // 40, so scrollSpeed is -40.
                if (touchY < viewTop + 100 * mainActivity.density)
                    scrollSpeed = -(100 * mainActivity.density - touchY + viewTop) * mainActivity.density * 0.2f;
                if (touchY > viewBottom - 100 * mainActivity.density)
                    scrollSpeed = (100 * mainActivity.density + touchY - viewBottom) * mainActivity.density * 0.2f;

                // A page change starts only while the tilt is near rest, so one flip runs at a
                // time, and only within 35dp of the side edge.
                if (pageTilt > -0.5f && pageTilt < 0.5f) {
                    if (touchX < viewLeft + 35 * mainActivity.density) {
                        changePageLeft = true;
                        appMoved = true;
                    } else if (touchX > viewRight - 35 * mainActivity.density) {
                        changePageRight = true;
                        appMoved = true;
                    }
                }
            } else {
                selectedApp.moveTo(touchX + (int) mainActivity.pageHolder.viewingPage.scroll, touchY, true);

                if (touchX < viewLeft + 100 * mainActivity.density)
                    scrollSpeed = -(100 * mainActivity.density - touchX + viewLeft) * mainActivity.density * 0.2f;
                if (touchX > viewRight - 100 * mainActivity.density)
                    scrollSpeed = (100 * mainActivity.density + touchX - viewRight) * mainActivity.density * 0.2f;

                // In horizontal mode the top edge flips right and the bottom edge flips left.
                if (pageTilt > -0.5f && pageTilt < 0.5f) {
                    if (touchY < viewTop + 35 * mainActivity.density) {
                        changePageRight = true;
                        appMoved = true;
                    } else if (touchY > viewBottom - 35 * mainActivity.density) {
                        changePageLeft = true;
                        appMoved = true;
                    }
                }
            }
        }

        //Tilt
        float scrollImpulse = mainActivity.pageHolder.viewingPage.scroll - oldScroll;
        // The change in scroll since the last frame, spring-back included, drives the tilt and
        // zoom below.
        oldScroll = mainActivity.pageHolder.viewingPage.scroll;

        // scrollTilt closes tiltSpeed*0.004 of its gap to a target each frame; tiltDirection picks
        // whether the target is +T or -T. Example: tiltAmount 100 and impulse 20 give T = 8
        // degrees; tiltSpeed 50 closes 20% per frame.
        if (mainActivity.settings.tiltDirection) {
            scrollTilt += (-scrollTilt
                    + mainActivity.settings.tiltAmount * scrollImpulse * 0.004) * mainActivity.settings.tiltSpeed * 0.004;
        } else
            scrollTilt -= (scrollTilt
                    + mainActivity.settings.tiltAmount * scrollImpulse * 0.004) * mainActivity.settings.tiltSpeed * 0.004;

        //Zoom
        if (touchMode != 4 || mainActivity.settings.scaleIcons)
            zoom -= (zoom - Math.abs(scrollImpulse) * mainActivity.settings.zoomAmount * 0.2
                    - Math.abs(pageTilt) * mainActivity.settings.pageZoom * 0.4) * mainActivity.settings.zoomSpeed * 0.004;

        //Draw Backdrop
        camera.save();
        // The camera moves along z by zoom. Zoom eases toward a target from scroll impulse and
        // page tilt, except during a pinch with scaleIcons off, when onScale drives it.
        camera.translate(0.0f, 0.0f, zoom);

        // The axes swap with scroll direction, so the scroll tilt turns about the axis across the
        // motion and the page tilt about the other axis.
        if (!scrollDirection) {
            camera.rotateX(-scrollTilt);
            camera.rotateY(pageTilt);
        } else {
            camera.rotateX(pageTilt);
            camera.rotateY(scrollTilt);
        }

        camera.getMatrix(cameraMatrix);
        // Moves the pivot to the view centre; without it the rotation would turn about the
        // top-left corner.
        cameraMatrix.preTranslate(-viewWidth / 2, -viewHeight / 2);
        cameraMatrix.postTranslate(viewWidth / 2, viewHeight / 2);
        camera.restore();

        // Saving the canvas lets the page indicator be drawn later without the camera transform.
        canvas.save();
        canvas.concat(cameraMatrix);

        if (mainActivity.backdrop != null)
            mainActivity.backdrop.draw(canvas);

        //Draw Apps
        for (App app : mainActivity.pageHolder.viewingPage.apps) {
            // A true return keeps frames coming until the app's position settles.
            if (app.updatePosition())
                updateView = true;

            //Set how many pixels offset the icons will be drawn from their position
            int appX = Math.round(app.currentX);
            // Moves page coordinates to screen coordinates along the scroll axis; icons more than
            // one iconSize off screen are skipped.
            int appY = Math.round(app.currentY);
            if (!scrollDirection)
                appY -= mainActivity.pageHolder.viewingPage.scroll;
            else
                appX -= mainActivity.pageHolder.viewingPage.scroll;

            //Make sure app is in the drawing area
            if (appY > -iconSize && appY < viewHeight + iconSize &&
                    appX > -iconSize && appX < viewWidth + iconSize) {
                //Margins
                if (marginPaint != null) {
                    // Half a cell footprint, the same sum setGrid uses for iconSpace.
                    int radius = iconSize / 2 +
                            mainActivity.settings.iconMargin / 2 +
                            mainActivity.textMargin / 2 + mainActivity.textHeight / 2;
                    canvas.drawRect(appX - radius, appY - radius,
                            appX + radius, appY + radius, marginPaint);
                }

                //Icon
                if (app.icon != null) {
                    // The icon is raised by half the label block, so icon and label together are
                    // centred on the cell.
                    app.icon.setBounds(
                            appX - iconSize / 2, appY - iconSize / 2
                                    - mainActivity.textMargin / 2 - mainActivity.textHeight / 2,
                            iconSize / 2 + appX, iconSize / 2 + appY
                                    - mainActivity.textMargin / 2 - mainActivity.textHeight / 2);
                    app.icon.draw(canvas);
                }

                //Text
                if (app.text != null) {
                    // Label width is divided by textCompress/100: a value of 50 doubles the drawn
                    // width. The label sits in a textHeight band under the icon.
                    int textLeft = (int) (appX - app.textWidth / 2 /
                            (mainActivity.settings.textCompress / 100f));
                    int textTop = iconSize / 2 + appY + mainActivity.textMargin / 2 - mainActivity.textHeight / 2;
                    int textRight = (int) (appX + app.textWidth / 2 /
                            (mainActivity.settings.textCompress / 100f));
                    int textBottom = iconSize / 2 + appY + mainActivity.textMargin / 2 + mainActivity.textHeight / 2;
                    app.text.setBounds(textLeft, textTop, textRight, textBottom);
                    app.text.draw(canvas);
                }
            }
        }

        // Restored before the page indicator so it is drawn flat on screen.
        canvas.restore();

        //Page Indicator
        if (mainActivity.pageIndicator != null)
            if (mainActivity.pageIndicator.draw(canvas))
                updateView = true;

        //Update View
        if (scrollSpeed < -0.5 || scrollSpeed > 0.5)
            updateView = true;
        // Values within ±0.5 count as settled; once everything settles and no app moves, the frame
        // loop stops.
        if (scrollTilt < -0.5 || scrollTilt > 0.5)
            updateView = true;
        if (pageTilt < -0.5 || pageTilt > 0.5)
            updateView = true;
        if (zoom < -0.5 || zoom > 0.5)
            updateView = true;

        super.onDraw(canvas);

        // Calling invalidate from onDraw schedules the next frame of the animation.
        if (updateView)
            invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Must be set before the detectors run, because onDown calls pickApp with these values.
        touchX = (int) event.getX();
        touchY = (int) event.getY();

        // A second finger switches to zoom mode and drops any picked app, so pinching never starts
        // a drag. An app that is already being dragged stays with the first finger.
        if (event.getPointerCount() > 1) {
            touchMode = 4;

            if (selectedApp != null && !dragging) {
                selectedApp.icon.setAlpha(255);
                selectedApp = null;
            }
        }

        gestureDetector.onTouchEvent(event);
        scaleGestureDetector.onTouchEvent(event);

        // On release, a drag ends: empty pages are removed and the page is placed again. If the
        // app moved, the new order is saved; if it was only held, the icon edit menu opens.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (dragging) {
                // Removes the spare pages that onLongPress added at both ends if they stayed
                // empty.
                mainActivity.pageHolder.removeEmptyPages();
                mainActivity.pageHolder.viewingPage.positionApps(true);

                dragging = false;

                if (appMoved) {
                    mainActivity.database.updateDatabase();
                    appMoved = false;
                } else {
                    mainActivity.menuDialog = new MenuDialog(mainActivity);
                    mainActivity.menuDialog.app = selectedApp;
                    mainActivity.menuDialog.menuIconEdit();
                }
            }

            if (selectedApp != null) {
                selectedApp.icon.setAlpha(255);
                selectedApp = null;
            }

            touchMode = 0;

            if (mainActivity.pageIndicator != null)
                mainActivity.pageIndicator.show = false;
        }

        // Every event restarts the frame loop, even if the last frame had stopped it.
        invalidate();

        return true;
    }

    /**
     * scale holds the icon size at the start of the gesture when resizing, or the previous zoom
     * step in percent otherwise.
     */
    private class scaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        float scale;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (mainActivity.settings.scaleIcons)
                scale = iconSize;
            else
                scale = 0;

            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (mainActivity.settings.scaleIcons) {
                // New size is the start size times the detector's scale factor, held between 20dp
                // and 120dp. Example: density 2, start 100, factor 1.5 gives 150, inside 40..240.
                iconSize = (int) (scale * detector.getScaleFactor());
                if (iconSize < 20 * mainActivity.density)
                    iconSize = Math.round(20 * mainActivity.density);
                if (iconSize > 120 * mainActivity.density)
                    iconSize = Math.round(120 * mainActivity.density);

                // Stored in the portrait or landscape setting to match the current shape of the
                // view.
                if (viewWidth <= viewHeight)
                    mainActivity.settings.iconSizeP = iconSize;
                else
                    mainActivity.settings.iconSizeL = iconSize;

                setGrid();
            } else {
                // The factor is turned into a percent, and zoom changes by this step minus the
                // last one. Example: 10 then 20 moves zoom by 10.
                zoom -= (detector.getScaleFactor() - 1) * 100 - scale;
                scale = (detector.getScaleFactor() - 1) * 100;
            }

            return super.onScale(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Only a resize changes settings, so only then are they saved.
            if (mainActivity.settings.scaleIcons)
                mainActivity.settings.save();

            super.onScaleEnd(detector);
        }
    }

    private class gestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Touch down picks the app under the finger and stops any scroll or page inertia.
            pickApp(touchX, touchY);
            touchMode = 1;
            scrollSpeed = 0;
            pageSpeed = 0;

            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (selectedApp != null) {
                // Tapping the launcher's own entry opens the menu dialog instead of launching it.
                if (selectedApp.packageName.equals("com.welbero.lightlaunch")) {
                    mainActivity.menuDialog = new MenuDialog(mainActivity);
                } else {
                    selectedApp.launch(mainActivity);
                }
            }

            return super.onSingleTapUp(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press on an app starts a drag. It adds a blank page at each end unless the
            // viewing page is already that end page holding one app, so the app can be dropped
            // onto a fresh page. On empty space it opens the menu.
            if (selectedApp != null) {
                selectedApp.icon.setAlpha(255);
                dragging = true;

                if (mainActivity.pageIndicator != null)
                    mainActivity.pageIndicator.show = true;

                if (mainActivity.pageHolder.pages.indexOf(mainActivity.pageHolder.viewingPage) != 0
                        || mainActivity.pageHolder.viewingPage.apps.size() != 1) {
                    mainActivity.pageHolder.newPage(0);
                }

                if (mainActivity.pageHolder.pages.indexOf(mainActivity.pageHolder.viewingPage)
                        != (mainActivity.pageHolder.pages.size() - 1)
                        || mainActivity.pageHolder.viewingPage.apps.size() != 1) {
                    mainActivity.pageHolder.newPage(mainActivity.pageHolder.pages.size());
                }
            } else
                mainActivity.menuDialog = new MenuDialog(mainActivity);

            // A 20 ms vibration confirms the long press.
            Vibrator vibe = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(20);

            invalidate();
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (selectedApp != null)
                selectedApp.icon.setAlpha(255);

            // The first scroll sets the mode: more movement along the scroll axis gives scrolling
            // (2), otherwise page tilt (3). Both branches check touchMode == 1, so the choice
            // holds until release.
            if (touchMode == 1) {
                if (!scrollDirection)
                    if (Math.abs(distanceY) > Math.abs(distanceX)) {
                        touchMode = 2;
                    } else {
                        touchMode = 3;
                        if (mainActivity.pageIndicator != null)
                            mainActivity.pageIndicator.show = true;
                    }
                else
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        touchMode = 2;
                    } else {
                        touchMode = 3;
                        if (mainActivity.pageIndicator != null)
                            mainActivity.pageIndicator.show = true;
                    }
            }
            // The distance is the previous position minus the current one, so adding it makes the
            // content follow the finger.
            if (touchMode == 2) {
                if (!scrollDirection)
                    mainActivity.pageHolder.viewingPage.scroll += distanceY;
                else
                    mainActivity.pageHolder.viewingPage.scroll += distanceX;
            }
            // Tilt grows with the drag: a pageSpeed setting of 10 turns a 10-pixel move into 3
            // degrees.
            if (touchMode == 3)
                if (!scrollDirection)
                    tiltPage(-distanceX * mainActivity.settings.pageSpeed * 0.03f);
                else
                    tiltPage(distanceY * mainActivity.settings.pageSpeed * 0.03f);


            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Fling velocity in pixels per second becomes a per-frame speed. Example: scrollFling
            // 10 and velocityY -2000 give 16, scrolling forward.
            if (touchMode == 2) {
                if (!scrollDirection)
                    scrollSpeed = -velocityY * mainActivity.settings.scrollFling * 0.0008f;
                else
                    scrollSpeed = -velocityX * mainActivity.settings.scrollFling * 0.0008f;
            }
            // Page fling sets pageSpeed; a large value also weakens the spring-back in onDraw, so
            // the flip can finish.
            if (touchMode == 3) {
                if (!scrollDirection)
                    pageSpeed = mainActivity.settings.pageFling * velocityX * 0.00008f;
                else
                    pageSpeed = -mainActivity.settings.pageFling * velocityY * 0.00008f;
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }
}
