/*
 * Maps each button object to its screen box by sampling the client's hit test over a grid, then
 * keeps one button selected and eases a highlight toward it. update calls scan every
 * scanIntervalFrames calls and calls updateHighlight on every call. scan fills a fresh map, sizes
 * each newly seen button with findEdge and clampPosition, and hands the map to updateSelection.
 * updateSelection clips the boxes to screenRect, publishes the map and picks a selection.
 * setSelection and updateHighlight also move the touch offset to the selected box's center. All
 * state is static and shared.
 */
package com.taltavik.ext_gamemanager.buttonScanner;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.gamemanager.Rect;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.ArrayList;

public class ButtonScanner
{
    public static boolean scanEnabled = true;
    /**
     * Replaced as a whole by each scan's updateSelection; it stays null until the first scan.
     */
    public static DictionaryKeyValue buttonRects;
    public static Object selectedButton;
    public static boolean useColors = false;
    /**
     * Advanced 5 degrees per updateHighlight, and selectionPulse holds its sine.
     */
    public static float selectionAngle;
    public static float selectionPulse;
    public static int scanIntervalFrames = 20;
    public static float refreshRate = 60;
    /**
     * Grid spacing for scan's sampling, and also the largest stride findEdge takes along each
     * axis.
     */
    public static int stepX = 20, stepY = 20;
    public static Rect screenRect;
    public static float highlightWidth, highlightHeight, highlightCenterX, highlightCenterY;
    public static int updateCounter;
    /**
     * Counts the hit-test calls made by the latest scan, including those made through findEdge,
     * and is reset at the start of scan.
     */
    public static int lookupCount;

    public static void clearCache()
    {
        // The existing map is emptied in place rather than dropped.
        if (buttonRects != null)
        {
            buttonRects.clear();
        }
        selectedButton = null;
    }

    public static void clearSelection()
    {
        selectedButton = null;
    }

    // Finds how far the button under (x, y) extends in one direction:
    // steps outward with growing strides, then bisects between the last hit and the first miss.
    public static int findEdge(Object obj, int x, int y, int dir, boolean forX)
    {
        int min = (int)(forX ? screenRect.getLeft() : screenRect.getTop());
        int max = (int)(forX ? screenRect.getRight() : screenRect.getBottom());
        int start = forX ? x : y;
        int stride = 1;
        int stepScale = dir;
        // The stride is at least 1, so a stepX or stepY of 0 cannot stall the walk.
        int maxStride = Math.max(1, forX ? stepX : stepY);
        int coord;
        // For example, starting at 100 with dir 1, maxStride 20 and a button reaching x=150, the
        // walk tries 101, 103, 107, 115, 131 and 151, and 151 misses. Bisection then narrows from
        // 131 toward 151 through 141, 146, 148, 149 and 150, and returns 150.
        while ((coord = start + stepScale * stride) >= min && coord <= max && (forX ? isMatchAt(obj, coord, y) : isMatchAt(obj, x, coord)))
        {
            start = coord;
            stride = Math.min(stride << 1, maxStride);
        }
        // When the walk stopped by leaving the screen, the miss bound is placed one past the
        // limit, so bisection can still return the limit itself.
        if (coord < min || coord > max)
        {
            coord = dir > 0 ? max + 1 : min - 1;
        }

        int from = start;
        int to = coord;
        while (Math.abs(to - from) > 1)
        {
            int mid = from + (to - from) / 2;
            if (forX ? isMatchAt(obj, mid, y) : isMatchAt(obj, x, mid))
            {
                from = mid;
            }
            else
            {
                to = mid;
            }
        }
        // This is the last coordinate known to hit; if the first step misses, the start coordinate
        // comes back.
        return from;
    }

    public static Object getSelection()
    {
        return selectedButton;
    }

    /**
     * Requires a non-empty list. It picks the key whose box top-left is nearest (0, 0); ties keep
     * the earlier key, and the first key is returned when no key has a box. For example, boxes at
     * (10,10) and (5,30) give about 14.1 and 30.4, so the first wins.
     */
    public static Object findClosest(ArrayList list, DictionaryKeyValue buttonRects)
    {
        Object closest = list.get(0);
        float shortestDistance = Float.MAX_VALUE;
        for (int i = 0; i < list.size(); i++)
        {
            ButtonRect r = (ButtonRect)buttonRects.get(list.get(i));
            if (r != null)
            {
                float dist = GameManagerUtility.distance(0, 0, r.x, r.y);
                if (dist < shortestDistance)
                {
                    closest = list.get(i);
                    shortestDistance = dist;
                }
            }
        }
        return closest;
    }

    public static void initScreenRect()
    {
        // scan builds a rect from the same arguments itself whenever screenRect is null.
        screenRect = new Rect(0, 0, ExtensionGDX.getHeight(), ExtensionGDX.getWidth());
    }

    public static boolean isMatchAt(Object obj, int absX, int absY)
    {
        lookupCount += 1;
        // The secondary lookup is only tried when the primary one finds nothing, and the match
        // uses equals.
        Object o = ExtensionGDX.clientInterface.getButtonAt(0, absX, absY);
        if (o == null)
            o = ExtensionGDX.clientInterface.getSecondaryButtonAt(0, absX,absY);

        return o != null && o.equals(obj);
    }

    public static void scan()
    {
        // With no current view, the client can block scanning; the cache is then cleared.
        if (ExtensionGDX.currentView == null && ExtensionGDX.clientInterface.isScanBlocked())
        {
            clearCache();
            return;
        }
        if (ExtensionGDX.currentView != null)
        {
            if (ExtensionGDX.currentView.isInteractive())
            {
                clearCache();
                return;
            }
        }
        if (ExtensionGDX.currentView != null)
        {
            if (ExtensionGDX.currentView.isInteractive())
            {
                clearCache();
                return;
            }
        }

        int height = ExtensionGDX.getHeight();
        int width = ExtensionGDX.getWidth();

        // A zero or negative size skips the scan and keeps the previous map.
        if (height <= 0 || width <= 0)
            return;
        if (screenRect == null || (int)screenRect.getRight() != height || (int)screenRect.getBottom() != width)
        {
            screenRect = new Rect(0, 0, height, width);
        }

        // The map and key list are fresh locals and are only published through updateSelection, so
        // the highlight keeps using the old map until the scan ends.
        ArrayList firstLevelButtonKeys = new ArrayList();
        DictionaryKeyValue buttonRects = new DictionaryKeyValue();
        int x, y = 0;
        int tileX = stepX, tileY = stepY;
        int nbTilesX = ExtensionGDX.clientInterface.getScreenWidth() / tileX, nbTilesY = ExtensionGDX.clientInterface.getScreenHeight() / tileX;
        lookupCount = 0;

        x = (int)screenRect.getLeft();
        y = (int)screenRect.getTop();
        // Sweeps row by row: empty samples advance x by tileX, hits jump past the button's box,
        // and y advances by tileY at each row end.
        while (true)
        {
            ++lookupCount;
            Object o = ExtensionGDX.clientInterface.getButtonAt(0, x, y);
            if (o == null)
                o = ExtensionGDX.clientInterface.getSecondaryButtonAt(0, x, y);
            // A hit equal to the string "-999" is treated as empty.
            if (o != null && !o.equals("-999"))
            {
                ButtonRect rect = (ButtonRect)buttonRects.get(o);
                if (rect == null)
                {
                    // On first sight, the box starts at the sample point and grows to the four
                    // edges found from it. For example, sampling at (40,20) with edges 30 and 90
                    // across and 10 and 60 down gives x=30, y=10, w=60, h=50.
                    rect = new ButtonRect();
                    rect.x = x;
                    rect.y = y;
                    rect.setScannerButton(o);
                    if (useColors)
                    {
                        rect.color = ButtonRect.getColorForKey(o.hashCode());
                    }
                    buttonRects.put(o, rect);
                    // Keys are added in discovery order, top rows first.
                    firstLevelButtonKeys.add(o);
                    int rectX0 = findEdge(o, x, y, -1, true);
                    int rectX1 = findEdge(o, x, y, 1, true);
                    int rectY0 = findEdge(o, x, y, -1, false);
                    int rectY1 = findEdge(o, x, y, 1, false);
                    rect.clampPosition(rectX0, y);
                    rect.clampPosition(rectX1, y);
                    rect.clampPosition(x, rectY0);
                    rect.clampPosition(x, rectY1);
                }
                else
                {
                    // A button seen again on a later row grows to include the new sample.
                    rect.clampPosition(x, y);
                }
                // skip to next button
                x = (int)(rect.getRight() + 1);
                // Jumping past the box's right edge avoids re-sampling inside it; once past the
                // screen's right edge, the next row starts, and reaching the bottom ends the scan.
                if (x > screenRect.getRight())
                {
                    x = (int)screenRect.getLeft();
                    y += tileY;
                    if (y >= screenRect.getBottom())
                    {
                        break;
                    }
                }
            }
            else
            {
                // skip to next tile
                x += tileX;
                // The loop ends once y reaches the bottom. With top 0, bottom 720 and stepY 20,
                // rows run from 0 to 700, 36 in all.
                if (x > screenRect.getRight())
                {
                    y += tileY;
                    if (y >= screenRect.getBottom())
                    {
                        break;
                    }
                    x = 0;
                }
            }
        }

        // The client's last selected button is passed as the fallback selection.
        updateSelection(buttonRects, firstLevelButtonKeys, ExtensionGDX.clientInterface.getLastSelectedButton());
    }

    public static void updateSelection(DictionaryKeyValue buttonRects, ArrayList firstLevelButtonKeys, Object previousSelectedButton)
    {
        Object[] rects = buttonRects.values();
        for (int i = 0; i < rects.length; i++)
        {
            ButtonRect r = (ButtonRect)rects[i];
            // Boxes are clipped before the map is published, so the highlight and touch offset use
            // clipped centers.
            r.constrainToRect(screenRect);
        }

        ButtonScanner.buttonRects = buttonRects;
        ButtonRect selectedButtonRect = (ButtonRect)buttonRects.get(selectedButton);
        // A current selection still present in the new map is kept. Otherwise the client's
        // previous button is tried, then the key nearest the origin; with no keys, the selection
        // stays null.
        if (selectedButton == null || selectedButtonRect == null)
        {
            clearSelection();
            if (previousSelectedButton != null && buttonRects.containsKey(previousSelectedButton))
            {
                setSelection(previousSelectedButton);
                return;
            }
            else
            {
                if (firstLevelButtonKeys.size() > 0)
                {
                    setSelection(findClosest(firstLevelButtonKeys, buttonRects));
                }
            }
        }
    }

    public static void setSelection(Object selection)
    {
        // Before the first scan there is no map, and the call does nothing.
        if (buttonRects != null)
        {
            clearSelection();
            if (selection != null)
            {
                selectedButton = selection;
                selectionAngle = 0;
                // The selection is stored even if it has no box; only a found box snaps the
                // highlight and touch offset to it.
                ButtonRect rect = (ButtonRect)buttonRects.get(selection);
                if (rect != null)
                {
                    highlightHeight = rect.getHeight();
                    highlightWidth = rect.getWidth();
                    highlightCenterX = rect.getCenterX();
                    highlightCenterY = rect.getCenterY();
                    ExtensionGDX.setTouchOffset(rect.getCenterX(), rect.getCenterY());
                }
            }
        }
    }

    public static void setRefreshRate(float fps)
    {
        // The value is only stored here.
        refreshRate = fps;
    }

    public static void update()
    {
        // The counter is pre-incremented and reset after a scan, so with 20 the scans run on the
        // 20th, 40th and later calls.
        if (++updateCounter == scanIntervalFrames)
        {
            scan();
            updateCounter = 0;
        }
        updateHighlight();
    }

    public static void updateHighlight()
    {
        // A local copy keeps the null check and the lookup on the same object.
        final Object selection = selectedButton;
        if (selection != null && buttonRects != null)
        {
            ButtonRect rect = (ButtonRect)buttonRects.get(selection);
            if (rect != null)
            {
                // The touch offset follows the box center on every call, including after a scan
                // reshapes the box.
                ExtensionGDX.setTouchOffset(rect.getCenterX(), rect.getCenterY());
                selectionAngle = selectionAngle + 5;
                if (selectionAngle > 360)
                {
                    selectionAngle = 360 - selectionAngle;
                }
                selectionPulse = GameManagerUtility.sinDegrees(selectionAngle);
                float factor = 0.1f;
                // Size eases toward the box with factor 0.1. The center uses factor 1 when a
                // scanner button supplies it and 0.1 otherwise.
                highlightHeight = GameManagerUtility.moveTowards(highlightHeight, rect.getHeight(), factor);
                highlightWidth = GameManagerUtility.moveTowards(highlightWidth, rect.getWidth(), factor);
                if (rect.scannerButton != null)
                {
                    factor = 1;
                    highlightCenterX = GameManagerUtility.moveTowards(highlightCenterX, rect.getCenterX(), factor);
                    highlightCenterY = GameManagerUtility.moveTowards(highlightCenterY, rect.getCenterY(), factor);
                }
                else
                {
                    factor = 0.1f;
                    highlightCenterX = GameManagerUtility.moveTowards(highlightCenterX, rect.getCenterX(), factor);
                    highlightCenterY = GameManagerUtility.moveTowards(highlightCenterY, rect.getCenterY(), factor);
                }
            }
        }
    }
}
