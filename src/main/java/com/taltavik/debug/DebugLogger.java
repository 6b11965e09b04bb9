/*
 * Collects log output: log prints each message to standard output, either with the caller's file
 * and line found by walking the stack or with a fixed prefix, and while buffering also keeps up to
 * 500 numbered lines. render draws the buffer as a 19-line panel when the view is enabled and
 * buffering is on, and scrolls it while a pointer holds the top or bottom centre region.
 * isScrollLocked ties the two together: scrolling up locks the view so new messages don't move it,
 * and scrolling down to the end unlocks it so the view follows the newest lines again.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class DebugLogger extends DebugView
{
    /**
     * Set once in getLogger by comparing the platform's app name with a desktop name.
     */
    public boolean isDesktop = false;
    public ArrayList<String> logLines = new ArrayList<>();
    public int logCounter = 0;
    /**
     * Toggled from DebugGesturesDetector; gates both buffering in log and drawing in render.
     */
    public boolean isBuffering;
    public int scrollIndex;
    public boolean isScrollLocked = false;
    public boolean isScrollingUp = false;
    public boolean isScrollingDown = false;
    /**
     * Fractional scroll position; scrollIndex is its integer part while scrolling by pointer.
     */
    public float scrollOffset = 0;
    public static boolean stackTraceEnabled = false;

    public static DebugLogger instance = null;
    public boolean isDeallocating = false;

    public static DebugLogger getLogger()
    {
        if (instance == null)
        {
            instance = new DebugLogger();
            instance.isDesktop = (GameGDX.instance.platform.getAppName().equals("NewGameProject Desktop"));
        }

        return instance;
    }

    public static void setStackTraceEnabled(boolean enabled)
    {
        DebugLogger.stackTraceEnabled = enabled;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float v) {

    }

    @Override
    public void render3D(ModelBatch m) {

    }

    @Override
    public void render(PolygonSpriteBatch g)
    {
        if (!this.enabled || !this.isBuffering)
        {
            return;
        }

        Bitmap.drawColoredPixel(g, 20, 20, 760, 440, 57, 69, 49, 100);
        Bitmap.drawColoredPixel(g, 15, 15, 5, 450, 57, 69, 49, 255);
        Bitmap.drawColoredPixel(g, 775, 15, 5, 450, 57, 69, 49, 255);
        Bitmap.drawColoredPixel(g, 15, 15, 760, 5, 57, 69, 49, 255);
        Bitmap.drawColoredPixel(g, 15, 460, 760, 5, 57, 69, 49, 255);

        // Each render call moves 0.2 lines, so one line scrolls per five calls; scrolling up stops
        // at 0 and locks the view.
        if (isScrollingUp)
        {
            scrollOffset -= 0.2f;
            scrollOffset = scrollOffset < 0 ? 0 : scrollOffset;
            scrollIndex = (int) scrollOffset;
            isScrollLocked = true;


        }
        else if (isScrollingDown)
        {
            scrollOffset += 0.2f;
            scrollIndex = (int) scrollOffset;
            if (scrollIndex > (logLines.count() - 19))
            {
                scrollIndex = (int) (scrollOffset = logLines.count() - 19);
                isScrollLocked = false;
            }
        }

        // Draws at most 19 lines starting at scrollIndex, one font height apart, stopping early at
        // the end of the buffer or at a negative index.
        for (int i = 0; i < 19; i++)
        {
            if (scrollIndex + i >= logLines.count() || scrollIndex + i< 0)
            {
                break;
            }

            if (logLines.get(scrollIndex + i) != null)
            {
                Bitmap.drawFontScaled(
                        g,
                        logLines.get(scrollIndex + i),
                        30, 30 + (Bitmap.getFontCount() * i),
                        255, 255, 255, 255,
                        .5f
                );
            }
        }
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onPointerDrag(int x, int y, int pointer)
    {

    }

    @Override
    public void onPointerDown(int pointer, int x, int y)
    {
        if (!this.enabled)
        {
            return;
        }

        // Regions: the middle 40%..60% of the width, top 20% of the height scrolls up and bottom
        // 20% scrolls down; on an 800 by 480 screen that is x 320..480 with y < 96 or y > 384. A
        // press elsewhere leaves both flags unchanged.
        if (x > GameManager.screenWidth * .4f && x < GameManager.screenWidth * .6f && y  < GameManager.screenHeight * .2f)
        {
            isScrollingDown = false;
            isScrollingUp = true;
        }
        else if (x > GameManager.screenWidth * .4f && x < GameManager.screenWidth * .6f && y  > GameManager.screenHeight * .8f)
        {
            isScrollingDown = true;
            isScrollingUp = false;
        }
    }

    @Override
    public void onPointerUp(int pointer, int x, int y)
    {
        if (!this.enabled)
        {
            return;
        }

        // Releasing over the same region stops that direction's scroll.
        if ( x > GameManager.screenWidth * .4f && x < GameManager.screenWidth * .6f && y  < GameManager.screenHeight * .2f )
        {
            isScrollingUp = false;
        }
        else if ( x > GameManager.screenWidth * .4f && x < GameManager.screenWidth * .6f && y  > GameManager.screenHeight * .8f )
        {
            isScrollingDown = false;
        }
    }

    @Override
    public void onExit() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int command, int action, String[] args)
    {

    }

    @Override
    public void onEnable(String e) {

    }

    @Override
    public void onDisable(String e) {

    }

    public void log(String message, String color, String method)
    {
        if (!enabled)
        {
            return;
        }

        if (stackTraceEnabled)
        {
            // Checking starts at frame index 3 and skips frames in Debug.java, so the printed
            // location is the first caller outside it, cut to its parenthesised file-and-line
            // part.
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            int counter = 2;
            String location;
            // walk up the stack to the first caller outside Debug.java
            do
            {
                counter++;
                location = stackTraceElements[counter].toString();
                location = location.substring(location.lastIndexOf('(', location.lastIndexOf(')')));
            }
            while (location.contains("Debug.java"));
            // The location is padded to 50 columns, followed by color, method and message and an
            // ANSI reset sequence.
            System.out.printf(".%-50s  %s\n", location, color + method + message + "\u001b[0m");
        }
        else
        {
            System.out.println("<<==ALPHA GUNS 2==>>" + message);
        }

        if (isBuffering)
        {
            // Cap of 500 lines: while the view is locked a new message is printed but not buffered
            // and logCounter does not advance; otherwise the oldest line is dropped to make room.
            if (logLines.count() >= 500)
            {
                if (isScrollLocked)
                {
                    return;
                }
                logLines.removeAt(0);
            }
            // The number prefix counts buffered messages only.
            logLines.add(logCounter + " " + message);
            logCounter++;

            // When not locked the view follows the tail: with 500 lines scrollIndex becomes 480.
            if (!isScrollLocked)
            {
                scrollIndex = logLines.count() - 20;
                scrollIndex = scrollIndex < 0 ? 0 : scrollIndex;
                scrollOffset = scrollIndex;
            }
        }
    }

    @Override
    public void deallocate()
    {

    }

    @Override
    public void clearSubViews()
    {
        if (isDeallocating)
        {
            return;
        }
        isDeallocating = true;
        // The buffer is emptied and released, so no lines remain after teardown; the flag makes a
        // nested call during super.clearSubViews return at once.
        if (logLines != null)
        {
            logLines.clear();
        }
        logLines = null;

        super.clearSubViews();
        isDeallocating = false;
    }

    @Override
    public void onKeyEvent(int key, int type) {

    }

    @Override
    public void onKeyDown(int key)
    {

    }

    @Override
    public void onKeyUp(int key)
    {

    }

    @Override
    public void onUpdateEnd() {

    }
}
