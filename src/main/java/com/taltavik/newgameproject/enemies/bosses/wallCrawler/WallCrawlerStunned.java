/*
 * Plays the boss's stun sequence, then sends it to state 5. enter pauses the platform movement
 * cinematic and picks the level, up or down start clip from the current pose. onAnimationComplete
 * steps that variant through start, loop and end, and exit refills stunnedHP to maxStunnedHP. The
 * end clips are the STUN_END variants that the other states' pose checks recognise on entry, so
 * the following state continues from a matching pose.
 */
package com.taltavik.newgameproject.enemies.bosses.wallCrawler;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;

public class WallCrawlerStunned extends WallCrawlerStates {
    public WallCrawlerStunned(int stateId, EnemyBossWallCrawler enemy) {
        super(stateId, enemy);
    }

    @Override
    public void update() {
        //ボーンのオフセット
        enemy.updateBoneOffsets();
    }

    @Override
    public void onAnimationComplete(int animId) {
        // Each start clip leads to its own loop and each loop to its own end. No branch crosses
        // between the level, up and down variants.
        if(animId == Constants.WALL_CRAWLER.STUN_START){
            // The loop clip gets stunStateCount as its count argument, and all three variants
            // share that one value.
            enemy.animation.play(Constants.WALL_CRAWLER.STUN_LOOP, false, enemy.stunStateCount);
        } else if(animId == Constants.WALL_CRAWLER.STUN_LOOP){
            enemy.animation.play(Constants.WALL_CRAWLER.STUN_END, false, 1);
        } else if(animId == Constants.WALL_CRAWLER.STUN_END){
            //move to next state -- 5 //状態変化
            enemy.changeState(5);
        } else if(animId == Constants.WALL_CRAWLER.STUN_START_UP){
            enemy.animation.play(Constants.WALL_CRAWLER.STUN_LOOP_UP, false, enemy.stunStateCount);
        } else if(animId == Constants.WALL_CRAWLER.STUN_LOOP_UP){
            enemy.animation.play(Constants.WALL_CRAWLER.STUN_END_UP, false, 1);
        } else if(animId == Constants.WALL_CRAWLER.STUN_END_UP){
            //move to next state -- 5 //状態変化
            enemy.changeState(5);
        } else if(animId == Constants.WALL_CRAWLER.STUN_START_DOWN){
            enemy.animation.play(Constants.WALL_CRAWLER.STUN_LOOP_DOWN, false, enemy.stunStateCount);
        } else if(animId == Constants.WALL_CRAWLER.STUN_LOOP_DOWN){
            enemy.animation.play(Constants.WALL_CRAWLER.STUN_END_DOWN, false, 1);
        } else if(animId == Constants.WALL_CRAWLER.STUN_END_DOWN){
            //move to next state -- 5 //状態変化
            enemy.changeState(5);
        }

    }

    @Override
    public void onAnimationEvent(int eventIndex, float trackTime, String animName) {

    }

    @Override
    public void enter() {
        // pause movement cinematics
        enemy.platformMoveCinematic.handlePlaybackCommand("pause");

        // The up check matches walk start up as well as walk up and stand up. Any pose outside all
        // three checks falls back to the level stun, so entering this state always starts a clip.
        if(isStunStartAnimation()){
            enemy.animation.play(Constants.WALL_CRAWLER.STUN_START, false, 1);
        }else if(isStunLoopAnimation()){
            enemy.animation.play(Constants.WALL_CRAWLER.STUN_START_UP, false, 1);
        }else if(isStunEndAnimation()){
            enemy.animation.play(Constants.WALL_CRAWLER.STUN_START_DOWN, false, 1);
        }else{
            enemy.animation.play(Constants.WALL_CRAWLER.STUN_START, false, 1);
        }
    }

    @Override
    public void exit() {
        // The refill happens on exit rather than enter. So the boss leaves every stun with
        // stunnedHP back at its maximum, even when another changeState call cuts the stun short.
        enemy.stunnedHP = enemy.maxStunnedHP; //resetting stunned HP
    }

    @Override
    public void onCollide(GameObject obj) {

    }
    public final boolean isStunStartAnimation() {
        int currentAnim = enemy.animation.animationId;
        return currentAnim == Constants.WALL_CRAWLER.UP_TO_ATTACK || currentAnim == Constants.WALL_CRAWLER.DOWN_TO_ATTACK
                || currentAnim == Constants.WALL_CRAWLER.PLASMA_END || currentAnim == Constants.WALL_CRAWLER.STAND;
            }

    public final boolean isStunLoopAnimation() {
        int currentAnim = enemy.animation.animationId;
        return currentAnim == Constants.WALL_CRAWLER.WALK_UP || currentAnim == Constants.WALL_CRAWLER.WALK_START_UP || currentAnim == Constants.WALL_CRAWLER.STAND_UP;
    }

    public final boolean isStunEndAnimation() {
        int currentAnim = enemy.animation.animationId;
        return currentAnim == Constants.WALL_CRAWLER.WALK_DOWN || currentAnim == Constants.WALL_CRAWLER.WALK_START_DOWN || currentAnim ==Constants.WALL_CRAWLER.STAND_DOWN;
    }
}
