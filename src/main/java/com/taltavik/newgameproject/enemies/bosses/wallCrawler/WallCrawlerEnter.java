/*
 * Entry state: it plays the enter animation, waits for a switch to activate the boss, then walks
 * it down the wall for walkLoopCount loops before stopping. Animation events 1 and 2 start and
 * stop the descent by setting velocity.y, which update subtracts from position.y on each call.
 * After the stop animation it hands over to the enter cinematic and the idle state, or starts the
 * fight when no enter cinematic was found.
 */
package com.taltavik.newgameproject.enemies.bosses.wallCrawler;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.AchievementsStorageClass;
import com.taltavik.newgameproject.Constants;

public class WallCrawlerEnter extends WallCrawlerStates{
    public WallCrawlerEnter(int stateId, EnemyBossWallCrawler enemy){
        super(stateId,enemy);
    }

    @Override
    public void onAnimationComplete(int completedAnimId) {
        if(completedAnimId==Constants.WALL_CRAWLER.walkLoopAnim){
            enemy.animation.play(Constants.WALL_CRAWLER.walkStopAnim, false, 1);
        }
        else if(completedAnimId == Constants.WALL_CRAWLER.walkStopAnim){
            // Without an enter cinematic there is no idle wait, so the fight starts at once.
            if(enemy.enterCinematic!=null) {
                enemy.enterCinematic.start();
                enemy.changeState(0);
            }
            else {
                enemy.startFight();
            }       }

    }

    @Override
    public void onAnimationEvent(int eventId, float animEndTime, String attachName) {
        if(eventId==1){
            enemy.velocity.y= enemy.movementSpeed;
        }
        else if(eventId==2){
            enemy.velocity.y=0;
        }
    }

    @Override
    public void enter() {
        enemy.animation.play(Constants.WALL_CRAWLER.enterAnim, false, 1);
        enemy.targetX=enemy.boneX.getWorldRotationX();
        enemy.targetY=enemy.boneY.getWorldRotationX();
        AchievementsStorageClass.updateScore();
    }

    @Override
    public void exit() {

    }

    @Override
    public void update() {
        enemy.updateBoneOffsets();
        if(enemy.isActive){
            if(enemy.animation.animationId==Constants.WALL_CRAWLER.enterAnim){
                enemy.animation.play(Constants.WALL_CRAWLER.walkLoopAnim, false, enemy.walkLoopCount);
            }
        }
        // With a movementSpeed of 4, y drops by 4 on each update between events 1 and 2, and stays
        // put once event 2 zeroes the velocity.
        enemy.position.y-=enemy.velocity.y;
        return;
    }

    @Override
    public void onCollide(GameObject obj) {

    }
}
