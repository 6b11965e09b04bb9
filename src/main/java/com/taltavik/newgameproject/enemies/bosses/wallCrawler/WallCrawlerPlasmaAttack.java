/*
 * Runs the boss's plasma beam attack as a chain of clips. enter picks a wind-up from the current
 * pose, and each onAnimationComplete call plays the next clip. The last clip hands control to a
 * next state drawn at random. The beam is spawned when the charge clip ends and is kept in
 * plasmaBullet, so both the end of the attack clip and exit can flag it for removal.
 */
package com.taltavik.newgameproject.enemies.bosses.wallCrawler;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;

public class WallCrawlerPlasmaAttack extends WallCrawlerStates {
    public boolean disposing = false;
    public EnemyCustomBullet plasmaBullet; //プラズマバレット

    public WallCrawlerPlasmaAttack(int stateId, EnemyBossWallCrawler enemy) {
        super(stateId, enemy);
    }

    /**
     * The disposing flag makes a call that re-enters during teardown return at once. It is cleared
     * at the end, so a later call runs the full release again.
     */
    @Override
    public void deallocateState() {
        if (disposing) {
            return;
        }
        disposing = true;
        if (plasmaBullet != null) {
            plasmaBullet._deallocateClass();
        }
        plasmaBullet = null;
        super.deallocateState();
        disposing = false;
    }

    @Override
    public void update() {
        enemy.updateBoneOffsets();
    }

    @Override
    public void onAnimationComplete(int animId) {
        // Either wind-up clip leads into the charge clip, with the energy-store effect attached to
        // the tail bone. enter starts from this same point when the boss is already in an
        // attack-ready pose.
        if(animId == Constants.WALL_CRAWLER.UP_TO_ATTACK || animId == Constants.WALL_CRAWLER.DOWN_TO_ATTACK){
            //ループ
            enemy.animation.play(Constants.WALL_CRAWLER.PLASMA_CHARGE, false, 1);
            AdditiveVFX.createAdditiveVFX(AdditiveVFX.ENERGY_STORE_1, 1, enemy, true, enemy.tailBone);
        }else if (animId == Constants.WALL_CRAWLER.PLASMA_CHARGE){
            //エイム後この状況で打つ

            fireBullet();
            enemy.animation.play(Constants.WALL_CRAWLER.PLASMA_ATTACK, false, enemy.attackStateCount);

        }else if(animId == Constants.WALL_CRAWLER.PLASMA_ATTACK){
            if(plasmaBullet != null){
                plasmaBullet.setRemove(true);
            }
            enemy.animation.play(Constants.WALL_CRAWLER.PLASMA_END, false, 1);
        }else if(animId == Constants.WALL_CRAWLER.PLASMA_END){
            //連続攻撃のチェック
            int intRand = (int)enemy.numberPool.acquire();
            // A draw equal to this state's own id is redrawn once. The second draw is used
            // unchecked, so this same state can still follow.
            if(stateId == intRand){
                intRand = (int)enemy.numberPool.acquire();
            }
            enemy.changeState(intRand);
        }
    }
    /**
     * Spawns a stationary beam at the tail bone's world position, with zero dx and dy, angle 90,
     * hp 999 and one draw layer above the boss. bulletData is shared with the walk state, so every
     * field the beam depends on is reassigned here before spawning.
     */
    public final void fireBullet(){
        enemy.bulletData.set(enemy.tailBone.getWorldX(), enemy.tailBone.getWorldY(), 0.0f, 0.0f, 1, 1, 90.0f, enemy.plasmaBulletDamage, false, enemy.drawOrder + 1);
        enemy.bulletData.owner = enemy;
        enemy.bulletData.bulletState = AdditiveVFX.BOSS_MUZZLE_RAY;
        enemy.bulletData.isAdditive = true;
        enemy.bulletData.hp = 999.0f;
        enemy.bulletData.impactVFX = AdditiveVFX.IMPACT_22;
        plasmaBullet = EnemyCustomBullet.spawn(enemy.bulletData);
    }

    @Override
    public void onAnimationEvent(int eventIndex, float trackTime, String animName) {

    }

    @Override
    public void enter() {
        // The pose checks run in order and only the first match plays. If the current animation
        // matches none of them, no clip starts and the attack chain never begins.
        if(isFireAnimation()) {
            enemy.animation.play(Constants.WALL_CRAWLER.PLASMA_CHARGE, false, 1);
            AdditiveVFX.createAdditiveVFX(AdditiveVFX.ENERGY_STORE_1, 1, enemy, true, enemy.tailBone);
        }else if(isIdleAnimation()){
            enemy.animation.play(Constants.WALL_CRAWLER.UP_TO_ATTACK, true, 1);
        } else if(isRecoilAnimation()){
            enemy.animation.play(Constants.WALL_CRAWLER.DOWN_TO_ATTACK, true, 1);
        }
    }

    @Override
    public void exit() {
        // The beam is flagged here as well, so leaving the state before the attack clip completes
        // does not leave it in play.
        if(plasmaBullet != null){
            plasmaBullet.setRemove(true);
        }
    }

    @Override
    public void onCollide(GameObject obj) {

    }

    public final boolean isIdleAnimation() {
        int currentAnim = enemy.animation.animationId;
        return currentAnim == Constants.WALL_CRAWLER.WALK_UP || currentAnim == Constants.WALL_CRAWLER.STUN_END_UP || currentAnim == Constants.WALL_CRAWLER.STAND_UP;
    }
    public final boolean isFireAnimation() {
        int currentAnim = enemy.animation.animationId;
        return currentAnim == Constants.WALL_CRAWLER.UP_TO_ATTACK || currentAnim == Constants.WALL_CRAWLER.DOWN_TO_ATTACK
                || currentAnim == Constants.WALL_CRAWLER.PLASMA_END || currentAnim == Constants.WALL_CRAWLER.STUN_END
                || currentAnim == Constants.WALL_CRAWLER.STAND;
    }
    public final boolean isRecoilAnimation() {
        int currentAnim = enemy.animation.animationId;
        return currentAnim == Constants.WALL_CRAWLER.WALK_DOWN || currentAnim == Constants.WALL_CRAWLER.STUN_END_DOWN || currentAnim == Constants.WALL_CRAWLER.STAND_DOWN;
    }
}
