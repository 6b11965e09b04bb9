/*
 * Holds the boss in a standing pose that matches how it arrived and launches homing shots from the
 * tail bone. enter starts the pose clip and a 0.7 second timer. Each update where the timer fires
 * spawns a muzzle effect, and the onVfxFinished hook launches the chaser bullet. When the pose
 * clip completes, the next state is drawn from the enemy's number pool.
 */
package com.taltavik.newgameproject.enemies.bosses.wallCrawler;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.platform.PlatformService;

public class WallCrawlerStand extends WallCrawlerStates {
    public boolean disposing = false;
    public Timer timer;

    public WallCrawlerStand(int stateId, EnemyBossWallCrawler enemy) {
        super(stateId, enemy);

    }

    @Override
    public void deallocateState() {
        if (disposing) {
            return;
        }
        disposing = true;
        if (timer != null) {
            timer.dispose();
        }
        timer = null;
        super.deallocateState();
        disposing = false;
    }

    @Override
    public void update() {
        //ボーンのオフセット
        enemy.updateBoneOffsets();
        //バレットを発射するエイムアニメーション
        if(timer.update()){
            // timer is only created in enter, so update depends on enter having run first. The
            // shot itself is launched from onVfxFinished, not here.
            AdditiveVFX.createAdditiveVFX(AdditiveVFX.MUZZLE_23, 1, enemy, true, enemy.tailBone);
        }
    }

    @Override
    public void onAnimationComplete(int animId) {
        int intRand = (int)enemy.numberPool.acquire();
        // Any clip completing here ends the state. A draw equal to this state's id is redrawn
        // once, and the second result is used unchecked.
        if(stateId == intRand){
            intRand = (int)enemy.numberPool.acquire();
        }
        enemy.changeState(intRand);
    }

    @Override
    public void onAnimationEvent(int eventIndex, float trackTime, String animName) {

    }

    @Override
    public void enter() {
        // The level stand follows attack, plasma and stun endings, and the up or down stand
        // follows walking or standing in that direction. Each is played with standStateCount. If
        // no check matches, no clip starts.
        if(isFlinchAnimation()) {
            enemy.animation.play(Constants.WALL_CRAWLER.STAND, true, enemy.standStateCount);
        }else if(isRiseAnimation()){
            enemy.animation.play(Constants.WALL_CRAWLER.STAND_UP, true, enemy.standStateCount);
        }else if(isDropAnimation()){
            enemy.animation.play(Constants.WALL_CRAWLER.STAND_DOWN, true, enemy.standStateCount);
        }

        timer = new Timer(0.7f);
        timer.play();
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject obj) {

    }
    private boolean isFlinchAnimation() {
        int currentAnim = enemy.animation.animationId;
        return currentAnim == Constants.WALL_CRAWLER.UP_TO_ATTACK || currentAnim == Constants.WALL_CRAWLER.DOWN_TO_ATTACK
                || currentAnim == Constants.WALL_CRAWLER.PLASMA_END || currentAnim == Constants.WALL_CRAWLER.STUN_END
                || currentAnim == Constants.WALL_CRAWLER.STAND;
    }

    private boolean isRiseAnimation() {
        int currentAnim = enemy.animation.animationId;
        return currentAnim == Constants.WALL_CRAWLER.WALK_UP || currentAnim == Constants.WALL_CRAWLER.STUN_END_UP || currentAnim == Constants.WALL_CRAWLER.STAND_UP;
    }

    private boolean isDropAnimation() {
        int currentAnim = enemy.animation.animationId;
        return currentAnim == Constants.WALL_CRAWLER.WALK_DOWN || currentAnim == Constants.WALL_CRAWLER.STUN_END_DOWN || currentAnim == Constants.WALL_CRAWLER.STAND_DOWN;
    }

    @Override
    public void onVfxFinished(AdditiveVFX vfx, int animId) {
        launchChaserBullet();
    }

    private void launchChaserBullet(){
        //タイルボーンの位置からバレットが出る
        float startX = enemy.tailBone.getWorldX();
        float startY = enemy.tailBone.getWorldY();
        // This also repoints the enemy's shared aimBone at the tail bone, a change that outlives
        // this call.
        enemy.aimBone = enemy.tailBone;
        float angle = enemy.aimBone.getWorldRotationX();
        // The sprite angle is the bone's world rotation turned half a circle. With a rotation of
        // 30 it becomes 210 when movingDirection is 1 and -150 otherwise, and both point the same
        // way.
        if (enemy.movingDirection == 1) {
            angle += 180;
        }else {
            angle -= 180;

        }
        // Direction comes from the unturned rotation. At 30 degrees with movingDirection 1, dx is
        // about 0.866 and dy is -0.5; a movingDirection of -1 flips only dx.
        float dx = enemy.movingDirection * Utility.cosDeg(enemy.aimBone.getWorldRotationX());
        float dy = -Utility.sinDeg(enemy.aimBone.getWorldRotationX());

        // Each shot gets a fresh BulletData instead of the enemy's shared one. Homing delay and
        // range are randomised per shot, within 0.5 to 1 and 500 to 1300.
        BulletData bulletData = new BulletData();
        bulletData.set(startX, startY, dx, dy, enemy.getScaleX(), enemy.getScaleY(), angle, enemy.damage, false, enemy.drawOrder + 1);

        bulletData.owner = enemy;
        bulletData.homingDelay = PlatformService.randomFloatRange(0.5f, 1f);
        bulletData.initialVelocityY = -12;
        bulletData.maxDistance = PlatformService.randomFloatRange(500f, 1300f);
        bulletData.acceleration = 2.0f;
        bulletData.speed = 2.0f;
        bulletData.isAdditive = true;
        bulletData.bulletState = AdditiveVFX.ENERGY_BALL_10;
        bulletData.impactVFX = AdditiveVFX.IMPACT_33_WALL_CRAWLER;
        ChaserBullet.spawn(bulletData);
        SoundManager.playSoundVolume(58, enemy.volume, false);
    }
}
