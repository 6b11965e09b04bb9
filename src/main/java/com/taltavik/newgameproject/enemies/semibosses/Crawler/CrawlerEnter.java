/*
 * Intro state in which the crawler walks in until it is past walkTargetX. Animation events drive
 * movement: track 1 sets velocity.x to movementSpeed, track 2 zeroes it, and update adds
 * velocity.x to position.x. At the end of a walk clip past the target, the crawler either loops
 * idle and starts the boss intro cinematic, or switches straight to state 1 when isMoving is
 * false.
 */
package com.taltavik.newgameproject.enemies.semibosses.Crawler;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class CrawlerEnter extends CrawlerStates {
    public boolean enterDone;

    public CrawlerEnter(EnemySemiBossCrawler crawler) {
        super(318, crawler);
    }

    @Override
    public void enter() {
        enterDone = false;
        crawler.animation.play(Constants.CRAWLER.walk, false, 1);
    }


    @Override
    public void onCollide(GameObject gameObject) {
    }

    @Override
    public void update() {
        // Keeps moving until past walkTargetX, or while the animation is not the idle clip.
        if (crawler.position.x > crawler.walkTargetX || crawler.animation.animationId != Constants.CRAWLER.idle) {
            crawler.position.x += crawler.velocity.x;
        }
    }

    @Override
    public void onAnimationComplete(int animation) {
        if (animation == Constants.CRAWLER.walk) {
            // The target is checked only when a walk clip ends, so the crawler can be past
            // walkTargetX by whatever one clip moved it.
            if (crawler.position.x < crawler.walkTargetX) {

                if (crawler.isMoving) {

                    // Once idle is playing and position.x is below walkTargetX, both parts of
                    // update's test fail and the crawler stops moving.
                    crawler.animation.play(Constants.CRAWLER.idle, false, -1);
                    crawler.bossIntroCinematic.start();
                } else
                    crawler.changeState(1);
            } else
                crawler.animation.play(Constants.CRAWLER.walk, true, 1);
        }
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String event) {
        if (trackIndex == 1)crawler.velocity.x = crawler.movementSpeed;
        else if (trackIndex == 2)crawler.velocity.x = 0;
    }

    @Override
    public void exit() {

    }
    public boolean releasing2 = false;

    /**
     * releasing2 blocks re-entry: if the base release leads back into this state, the nested call
     * returns at once.
     */
    @Override
    public void deallocateState() {
        if (releasing2) {
            return;
        }

        releasing2 = true;


        super.deallocateState();
        releasing2 = false;
    }
}
