/*
 * Main walking state between attacks. Entry resets turnReady, plays the walk clip and starts
 * walkTimer. Track 1 events start the fight and resume the cinematic; track 2 events end it and
 * pause the cinematic. While the fight runs, an airborne player is pushed 8 units right each
 * frame. At each walk clip end, once walkTimer has fired, the next state is taken from
 * crawler.attackPool; otherwise walk plays again.
 */
package com.taltavik.newgameproject.enemies.semibosses.Crawler;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.views.ViewGameplay;

public class CrawlerWalk extends CrawlerStates {

    public CrawlerWalk(EnemySemiBossCrawler crawler) {
        // This state uses the same ID, 318, as CrawlerEnter.
        super(318, crawler);
    }

    @Override
    public void enter() {
        turnReady = false;
        crawler.animation.play(Constants.CRAWLER.walk, true, 1);
        walkTimer.play();
    }

    /**
     * The field is initialised before the constructor body runs, and the same Timer is restarted
     * with play on every entry.
     */
    public Timer walkTimer = new Timer(5);
    public boolean turnReady = false;


    @Override
    public void onCollide(GameObject gameObject) {
    }

    @Override
    public void update() {
        if (crawler.isFightStarted() && !ViewGameplay.player.isOnGround)
            ViewGameplay.player.position.x += 8.0f;

        // turnReady stays true once the timer fires and is reset only on the next enter.
        if (walkTimer.update()) {
            turnReady = true;
        }
    }

    @Override
    public void onAnimationComplete(int animation) {
        if (animation == Constants.CRAWLER.walk) {
            if (turnReady) {
                crawler.changeState(crawler.attackPool.acquire());
            } else crawler.animation.play(Constants.CRAWLER.walk, true, 1);
        }
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String event) {
        if (trackIndex == 1) {
            crawler.setFightStarted(true);
            crawler.pauseResumeCinematic.handlePlaybackCommand("resume");
        } else if (trackIndex == 2) {
            crawler.setFightStarted(false);
            crawler.pauseResumeCinematic.handlePlaybackCommand("pause");
        }
    }

    @Override
    public void exit() {

    }

    public boolean releasing4 = false;

    @Override
    public void deallocateState() {
        if (releasing4) {
            return;
        }

        releasing4 = true;
        if (walkTimer != null) walkTimer.dispose();
        walkTimer = null;

        super.deallocateState();
        releasing4 = false;
    }
}
