package com.taltavik.newgameproject.enemies.bosses.wallCrawler;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.AchievementsStorageClass;
import com.taltavik.newgameproject.Constants;

/**
 * Opening state: the boss waits for activation, walks down for walkLoopCount loops, stops, then
 * starts the cinematic or the fight.
 */
public class WallCrawlerEnter extends WallCrawlerStates{
    public WallCrawlerEnter(int stateId, EnemyBossWallCrawler enemy){
        super(stateId,enemy);
    }

    @Override
    public void onAnimationComplete(int completedAnimId) {
        if(completedAnimId==Constants.WALL_CRAWLER.walkLoopAnim){
            crawler.animation.play(Constants.WALL_CRAWLER.walkStopAnim, false, 1);
        }
        else if(completedAnimId == Constants.WALL_CRAWLER.walkStopAnim){
            if(crawler.enterCinematic!=null) {
                crawler.enterCinematic.start();
                // Idle waits while the cinematic runs; the "fight" cinematic event later calls
                // startFight.
                crawler.changeState(0);
            }
            else {
                crawler.startFight();
            }       }

    }

    @Override
    public void onAnimationEvent(int eventId, float animEndTime, String attachName) {
        if(eventId==1){
            // Animation events 1 and 2 turn the downward movement on and off during the walk.
            crawler.velocity.y= crawler.movementSpeed;
        }
        else if(eventId==2){
            crawler.velocity.y=0;
        }
    }

    @Override
    public void enter() {
        crawler.animation.play(Constants.WALL_CRAWLER.enterAnim, false, 1);
        // The current bone values become the targets, so updateBoneOffsets moves toward the pose
        // as it is on entry.
        crawler.targetX=crawler.boneX.l();
        crawler.targetY=crawler.boneY.l();
        AchievementsStorageClass.updateScore();
    }

    @Override
    public void exit() {

    }

    @Override
    public void update() {
        crawler.updateBoneOffsets();
        if(crawler.isActive){
            // The walk starts only once the boss is active and is still on the enter animation, so
            // it is triggered a single time.
            if(crawler.animation.frameIndex==Constants.WALL_CRAWLER.enterAnim){
                crawler.animation.play(Constants.WALL_CRAWLER.walkLoopAnim, false, crawler.walkLoopCount);
            }
        }
        // Subtracting velocity.y means a positive speed moves the boss toward smaller y.
        crawler.position.y-=crawler.velocity.y;
        return;
    }

    @Override
    public void onCollide(GameObject obj) {

    }
}
