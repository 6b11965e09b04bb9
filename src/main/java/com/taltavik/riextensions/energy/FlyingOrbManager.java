/*
 * Plays the animation for spending energy as a full-screen view, registered with id 21 through
 * super. The constructor reads "startPoint", "endPoint" and "onComplete" from the argument
 * dictionary, spawns three staggered orbs unless EnergyManager.fromRefill is set, consumes energy,
 * and starts the sound after a 200 ms delay. Each updateView advances every orb, and once all are
 * finished it queues a single "-cost" message at the target. That message's expiry callback fires
 * the listener, which runs onComplete, disposes the HUD and deallocates the view. deallocate
 * releases the sound clip and notifies the client interface that the view is hidden.
 */
package com.taltavik.riextensions.energy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.ext_gamemanager.Sound;
import com.taltavik.riextensions.utilities.collections.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.io.IOException;

public class FlyingOrbManager extends GameView {
    /**
     * Holds FlyingEnergyOrb objects, which updateView and draw cast to. When launched from a
     * refill the list stays empty, so allOrbsFinished stays true and the first updateView sends
     * the message at once.
     */
    public ArrayList orbs = new ArrayList();
    public Point targetPoint;
    public static float messageScale = 0.6f;
    public static int messageRed = 255;
    public static int messageGreen = 255;
    public static int messageBlue = 255;
    public MessageQueue messageQueue;
    /**
     * Makes sure the cost message, and so the listener, is queued only once. It also switches draw
     * from the orbs to the message alone.
     */
    public boolean messageSent;
    public final FlyingOrbListener listener;
    public Sound flyingSound;

    public FlyingOrbManager(DictionaryKeyValue object) {
        super("FlyingOrbManager", 21, null);
        Point startPoint = (Point) object.get("startPoint");
        Point endPoint = (Point) object.get("endPoint");
        Runnable onComplete = (Runnable) object.get("onComplete");

        listener = new FlyingOrbListener() {
            @Override
            public void onComplete() {
                // onComplete and the HUD disposal run only when a callback was supplied, but the
                // view is deallocated either way.
                if (onComplete != null) {
                    onComplete.run();
                    EnergyManager.disposeHud();
                }
                // Deallocation is started on a new thread instead of running inside the message
                // callback that triggered it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ExtensionGDX.deallocateView();
                    }
                }).start();
            }
        };
        if (!EnergyManager.fromRefill) {
            for (int i = 0; i < 3; i++) {
                // Start delays are 0, 0.08 and 0.16, so the three orbs leave one after another.
                orbs.add(new FlyingEnergyOrb(0.5f, 0.25f, startPoint, endPoint, i * 0.08f));
            }
        }
        targetPoint = new Point(endPoint.x, endPoint.y);

        // The font is loaded once and shared through EnergyManager. If loading fails it stays
        // null, and MessageQueue.draw then logs a warning and draws no text.
        if (EnergyManager.font == null)
            try {
                EnergyManager.font = new GameFont("extensionRequiredAssets/energy/messageQuefont/fonts");
            } catch (IOException e) {
                e.printStackTrace();
            }

        // Energy is deducted as soon as the view is built, before any orb moves.
        EnergyManager.consumeEnergy();

        messageQueue = new MessageQueue(EnergyManager.font);
        // Paired with onExtensionViewHidden in deallocate.
        ExtensionGDX.clientInterface.onExtensionViewShown(false, false);
        try {
            // If loading the sound throws, the animation goes on silently and flyingSound stays
            // null.
            flyingSound = new Sound("extensionRequiredAssets/flyingEnergySound.ogg");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    flyingSound.play();

                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void deallocate() {
        try {
            // flyingSound may be null here after a failed load, and the catch absorbs that case.
            flyingSound.clip.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ExtensionGDX.clientInterface.onExtensionViewHidden();
    }

    @Override
    public boolean onKeyDown(int keycode) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keycode) {
        return false;
    }

    @Override
    public void updateView() {
        boolean allOrbsFinished = true;
        for (int i = 0; i < orbs.size(); i++) {
            ((FlyingEnergyOrb) orbs.get(i)).update();
            if (!((FlyingEnergyOrb) orbs.get(i)).isFinished()) {
                allOrbsFinished = false;
            }
        }
        if (allOrbsFinished && !messageSent) {
            messageSent = true;
            // The text is the negated level cost, so a cost of 5 shows "-5". The message lasts
            // 1000 ms and moves by (0, -2) on each update.
            messageQueue.addMessage(-EnergyManager.levelCost + "", 1000, targetPoint, new Point(
                    0, -2), messageRed, messageGreen, messageBlue, messageScale, new CustomCallbackListener() {
                @Override
                public void onCallback() {
                    listener.onComplete();
                }
            });
        }
        messageQueue.update();
    }

    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        if (!messageSent)
            for (int i = 0; i < orbs.size(); i++) {
                ((FlyingEnergyOrb) orbs.get(i)).draw(polygonSpriteBatch);
            }
        messageQueue.draw(polygonSpriteBatch);

    }

    @Override
    public boolean onTouchDown(int touchId, float x, float y) {
        return true;
    }

    @Override
    public boolean onTouchUp(int pointerIndex, float touchX, float touchY) {
        return true;
    }

    public static abstract class FlyingOrbListener {
        public abstract void onComplete();
    }
}
