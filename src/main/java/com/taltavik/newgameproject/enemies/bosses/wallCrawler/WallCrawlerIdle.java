/*
 * Idle state held while the enter cinematic plays. On entry it picks a looping animation that
 * matches whatever animation was playing, and each update only blends the bone offsets. It reacts
 * to no events, completions, collisions or VFX; the boss leaves it when a fight cinematic event
 * calls startFight.
 */
package com.taltavik.newgameproject.enemies.bosses.wallCrawler;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;

public class WallCrawlerIdle extends WallCrawlerStates{
    public WallCrawlerIdle( int stateId, EnemyBossWallCrawler enemy){
        super(stateId,enemy);
    }

    @Override
    public void onAnimationComplete(int completedAnimId) {

    }

    @Override
    public void onAnimationEvent(int eventId, float animEndTime, String attachName) {
        return;
    }

    @Override
    public void enter() {
        // Idle-family animations loop enterAnim, attack animations loop attackAnimC, and stun or
        // walk animations loop stunLoopAnim; any other animation keeps playing unchanged.
        if(isIdleAnimation()){
                enemy.animation.play(Constants.WALL_CRAWLER.enterAnim, true, -1);
        }
        else if(isAttackAnimation()){
            enemy.animation.play(Constants.WALL_CRAWLER.attackAnimC,true,-1);
        }
        else if(isStunnedAnimation()){
            enemy.animation.play(Constants.WALL_CRAWLER.stunLoopAnim,true,-1);
        }
    }

    @Override
    public void exit() {

    }

    @Override
    public void update() {
        enemy.updateBoneOffsets();
        return;
    }

    @Override
    public void onCollide(GameObject obj) {

    }

    @Override
    public void onVfxFinished(AdditiveVFX additiveVFX, int type) {

    }
    /**
     * The idle family includes enterAnim and walkStopAnim, and walkStopAnim is the last animation
     * the entry state plays before switching here.
     */
    public final boolean isIdleAnimation(){
        return enemy.animation.animationId==Constants.WALL_CRAWLER.idleAnimE || enemy.animation.animationId==Constants.WALL_CRAWLER.walkStopAnim || enemy.animation.animationId==Constants.WALL_CRAWLER.idleAnimC ||
                enemy.animation.animationId==Constants.WALL_CRAWLER.idleAnimD || enemy.animation.animationId==Constants.WALL_CRAWLER.enterAnim;
    }
    public final boolean isAttackAnimation(){
        return enemy.animation.animationId==Constants.WALL_CRAWLER.attackAnimI || enemy.animation.animationId==Constants.WALL_CRAWLER.attackAnimF || enemy.animation.animationId==Constants.WALL_CRAWLER.attackAnimC;
    }
    public final boolean isStunnedAnimation(){
        // The walk loop counts as stunned here, so a enemy caught mid-walk loops the stun
        // animation.
        return enemy.animation.animationId==Constants.WALL_CRAWLER.walkLoopAnim || enemy.animation.animationId==Constants.WALL_CRAWLER.stunStartAnim || enemy.animation.animationId==Constants.WALL_CRAWLER.stunLoopAnim;
    }
}
