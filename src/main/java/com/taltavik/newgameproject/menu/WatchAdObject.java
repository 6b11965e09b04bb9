/*
 * Holds a double-cash ad button. The constructor loads three bitmaps, builds the button from the
 * double-cash one at scale 0.8, records whether none of three video placements is cached, and
 * keeps the listener and a 0.5 timer. deallocate disposes the wait and double-cash bitmaps.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.admanager.AdManager;

public class WatchAdObject implements AnimationEventListener
{

    public float scale = 0.8f;
    public GUIObject adButton;
    public Timer timer;
    public Bitmap doubleCashBitmap;
    public Bitmap playAdBitmap;
    public Bitmap waitAdBitmap;
    public boolean adShown = false;
    public boolean waiting;
    public AdEventListener listener;
    public boolean noAdAvailable;
    public WatchAdObject(AdEventListener listener, float y)
    {
        doubleCashBitmap = new Bitmap("Images/GUI/watchAd/doubleCash.png");
        playAdBitmap = new Bitmap("Images/GUI/watchAd/playAd.png");
        waitAdBitmap = new Bitmap("Images/GUI/watchAd/WaitAd.png");

        // Object id 500, placed at 67.5% of the screen width and at the caller's y. On a
        // 1000-pixel-wide screen that is x 675.
        adButton = GUIObject.createFromBitmap(500, GameManager.screenWidth * 0.675f, y, doubleCashBitmap);
        adButton.scale = 0.8f;

        // True only when "video1", "video2" and "video3" are all uncached at construction. Nothing
        // in this class checks again later.
        if(!AdManager.isAdCached("video1") && !AdManager.isAdCached("video2") && !AdManager.isAdCached("video3"))
            noAdAvailable = true;

        this.listener = listener;
        waiting = false;
        timer = new Timer(0.5f);
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String event)
    {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId)
    {

    }

    public void deallocate()
    {
        // Each bitmap is nulled after disposal, so a second deallocate throws NullPointerException
        // at this line.
        waitAdBitmap.dispose(); waitAdBitmap = null;
        doubleCashBitmap.dispose(); doubleCashBitmap = null;
    }
}
