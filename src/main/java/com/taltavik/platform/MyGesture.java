/*
 * Turns raw touch points into swipe calls on the game manager. Each of up to four fingers gets a
 * slot that holds its touch id, a buffer of positions with timestamps, and cooldown state.
 * addPoint fills a slot, and detectSwipes, which endTouch also runs, compares each slot's first
 * and last point. A swipe fires when the larger of the horizontal and vertical travel exceeds
 * swipeThreshold, and the slot then waits 500 ms before it is freed; a slot whose first point is
 * more than a second old is freed with no swipe.
 */
package com.taltavik.platform;

public class MyGesture {

    public int swipeThreshold;
    public final int maxSwipeDuration = 1000;
    public final int maxPoints = 1100;
    public int[] touchIds;
    /**
     * Indexed by slot, then point, then 0 for x and 1 for y; each slot holds at most maxPoints
     * points between resets.
     */
    public int[][][] touchPoints;
    public long[][] pointTimes;
    public int[] startIndex, lastIndex;
    public long[] lastEventTime;

    public boolean[] swipeFired;      // Whether a swipe was already detected per touch ID
    public long[] swipeStartTime;     // Time when the swipe was detected (for cooldown)
    public boolean active = false;

    public MyGesture() {
        // One twelfth of the design width, for example 60 units on a design 720 wide.
        swipeThreshold = GameGDX.instance.getDesignWidth() / 12;
        touchIds = new int[]{-1, -1, -1, -1}; // To keep track of active finger IDs on the screen
        touchPoints = new int[touchIds.length][maxPoints][2];
        pointTimes = new long[touchIds.length][maxPoints];
        startIndex = new int[touchIds.length];
        lastIndex = new int[touchIds.length];
        for (int i = 0; i < lastIndex.length; i++) {
            lastIndex[i] = -1;  // No points yet, so set all last indices to -1
        }

        lastEventTime = new long[touchIds.length];
        swipeFired = new boolean[touchIds.length];
        swipeStartTime = new long[touchIds.length];
    }

    public void addPoint(int touchId, int x, int y) {
        int slot = getSlot(touchId);
        long now = System.currentTimeMillis();
        // Drops a point that arrives in the same millisecond as the slot's last one; lastEventTime
        // starts at 0, so the first point is kept.
        if (now - lastEventTime[slot] < 1) return;

        lastIndex[slot]++;
        touchPoints[slot][lastIndex[slot]][0] = x;
        touchPoints[slot][lastIndex[slot]][1] = y;
        pointTimes[slot][lastIndex[slot]] = lastEventTime[slot] = System.currentTimeMillis();
    }

    public final int getSlot(int touchId) {
        int len = touchIds.length;
        for (int i = 0; i < len; ++i) if (touchId == touchIds[i]) return i;   // existing
        for (int i = 0; i < len; ++i) if (touchIds[i] == -1) {              // allocate
            touchIds[i] = touchId;
            return i;
        }
        // With all four slots taken, a fifth finger shares slot 0, and its points join that slot's
        // buffer.
        return 0;   // fallback: recycle slot 0 (5th simultaneous finger)
    }


    public void detectSwipes() {
        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < touchIds.length; i++) {
            if (touchIds[i] == -1 || lastIndex[i] == -1) continue;

            // If a swipe was recently detected, wait for cooldown before clearing
            if (swipeFired[i]) {
                // The slot keeps its touch id during the 500 ms cooldown, so further points from
                // the same finger land in the cleared buffer but cannot fire a swipe until the
                // cooldown ends.
                if (currentTime - swipeStartTime[i] > 500) {
                    startIndex[i] = 0;
                    lastIndex[i] = -1;
                    lastEventTime[i] = 0;
                    touchIds[i] = -1;
                    swipeFired[i] = false;
                }
                continue;
            }

            // Exit if stuck too long without lifting
            if (pointTimes[i][startIndex[i]] != 0 &&
                    currentTime - pointTimes[i][startIndex[i]] > 1000) {
                startIndex[i] = 0;
                lastIndex[i] = -1;
                lastEventTime[i] = 0;
                touchIds[i] = -1;
                swipeFired[i] = false;
                continue;
            }

            int startX = touchPoints[i][startIndex[i]][0];
            int startY = touchPoints[i][startIndex[i]][1];
            int endX = touchPoints[i][lastIndex[i]][0];
            int endY = touchPoints[i][lastIndex[i]][1];
            // Start minus end, so a positive dx means the finger ended left of where it started
            // and a positive dy means it ended at a smaller y. Example: with a threshold of 60, dx
            // 100 and dy 20 counts as horizontal and calls handleSwipe with 118.
            int dx = startX - endX;
            int dy = startY - endY;

            // Left/Right Swipe
            if (Math.abs(dx) > Math.abs(dy)) {
                if (Math.abs(dx) > swipeThreshold) {
                    if (dx > 0) {
                        GameGDX.instance.gameManager.handleSwipe(118, touchIds[i]);
                        swipeFired[i] = true;
                        swipeStartTime[i] = currentTime;
                        startIndex[i] = 0;
                        lastIndex[i] = -1;
                        lastEventTime[i] = 0;
                    } else {
                        GameGDX.instance.gameManager.handleSwipe(119, touchIds[i]);
                        swipeFired[i] = true;
                        swipeStartTime[i] = currentTime;
                        startIndex[i] = 0;
                        lastIndex[i] = -1;
                        lastEventTime[i] = 0;
                    }
                }
            }
            // Up/Down Swipe
            else {
                if (Math.abs(dy) > swipeThreshold) {

                    if (dy > 0) {
                        GameGDX.instance.gameManager.handleSwipe(120, touchIds[i]);
                        swipeFired[i] = true;
                        swipeStartTime[i] = currentTime;
                        startIndex[i] = 0;
                        lastIndex[i] = -1;
                        lastEventTime[i] = 0;
                    } else {
                        GameGDX.instance.gameManager.handleSwipe(121, touchIds[i]);
                        swipeFired[i] = true;
                        swipeStartTime[i] = currentTime;
                        startIndex[i] = 0;
                        lastIndex[i] = -1;
                        lastEventTime[i] = 0;
                    }
                }
            }
        }
    }

    public void endTouch(int touchId) {
        // Checked before the slot is freed, so a swipe that completes only when the finger lifts
        // still fires.
        detectSwipes();

        // An id with no slot gets one allocated here and freed at once; swipeFired is left as it
        // is, and clearSwipeFlag resets it.
        int slot = getSlot(touchId);
        startIndex[slot] = 0;
        lastIndex[slot] = -1;
        lastEventTime[slot] = 0;
        touchIds[slot] = -1;
    }

    public void clearSwipeFlag(int touchId) {
        int slot = getSlot(touchId);
        swipeFired[slot] = false;
    }
}
