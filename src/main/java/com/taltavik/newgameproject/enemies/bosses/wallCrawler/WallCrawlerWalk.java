/*
 * Walks the boss along its platform while two bones track an aim angle and fire round bullets on a
 * 1.5 second timer. enter picks a walk clip from the arrival pose, starts the platform movement
 * cinematic paused and clears the bullet list. Animation events 1 and 2 resume and pause that
 * cinematic. While the cinematic runs, update shifts every tracked bullet, and the player when
 * airborne, by speed on y. On the tick the timer fires, both bones shoot.
 */
package com.taltavik.newgameproject.enemies.bosses.wallCrawler;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Iterator;

public class WallCrawlerWalk extends WallCrawlerStates {
    public boolean disposing = false;
    public final float speed = 6;
    public Timer timer;
    /**
     * Holds only the bullets spawned by fireWalkBullet. enter clears the list, and deallocateState
     * releases each entry before dropping it.
     */
    public ArrayList bullets = new ArrayList();
    public boolean resumed;

    public WallCrawlerWalk(int stateId, EnemyBossWallCrawler enemy) {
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
        if (bullets != null) {
            for (int i = 0; i < bullets.count(); i++) {
                if (bullets.get(i) != null) {
                    ((EnemyCustomBullet) bullets.get(i))._deallocateClass();
                }
            }

            bullets.clear();
        }
        bullets = null;
        super.deallocateState();
        disposing = false;
    }

    @Override
    public void update() {
        if (resumed) {
            // Shifting runs only between animation events 1 and 2, while the cinematic is resumed.
            // A grounded player is left alone.
            Iterator iterator = bullets.iterator();
            while (iterator.moveNext()) {
                EnemyCustomBullet enemyCustomBullet = (EnemyCustomBullet) iterator.getCurrent();

                if (enemyCustomBullet != null) {
                    enemyCustomBullet.position.y += speed;
                }
            }
            if (!ViewGameplay.player.isOnGround) {
                ViewGameplay.player.position.y += speed;
            }
        }

        // One timer result is shared by both aim calls, so a firing tick spawns two bullets, one
        // from the body bone and one from the gun bone.
        Boolean shouldFire = timer.update();
        updateBoneAim(enemy.boneX, enemy.bodyBone, shouldFire);
        updateBoneAim(enemy.boneY, enemy.gunBone, shouldFire);
    }

    @Override
    public void onAnimationComplete(int animId) {
        // A start clip chains into its walk loop with count 3. Any other clip completing,
        // including a walk loop, ends the state with a pool draw that is redrawn once if it equals
        // this state's id.
        if(animId == Constants.WALL_CRAWLER.WALK_START_DOWN){
            enemy.animation.play(Constants.WALL_CRAWLER.WALK_DOWN, false, 3);
        } else if(animId == Constants.WALL_CRAWLER.WALK_START_UP){
            enemy.animation.play(Constants.WALL_CRAWLER.WALK_UP, false, 3);
        } else{
            int intRand = (int)enemy.numberPool.acquire();
            if(stateId == intRand){
                intRand = (int)enemy.numberPool.acquire();
            }
            enemy.changeState(intRand);
        }

    }

    @Override
    public void onAnimationEvent(int eventIndex, float trackTime, String animName) {
        if(enemy.platformMoveCinematic != null){
            if(eventIndex == 1){
                // start movement cinematics
                enemy.platformMoveCinematic.handlePlaybackCommand("resume");
                // resumed mirrors the cinematic's play state, so update knows when to shift the
                // bullets and the player.
                resumed = true;
            }else if(eventIndex == 2){
                // pause movement cinematics
                enemy.platformMoveCinematic.handlePlaybackCommand("pause");
                resumed = false;
            }
        }
    }

    @Override
    public void enter() {
        if(isStopAnimation()) {
            enemy.animation.play(Constants.WALL_CRAWLER.WALK_DOWN, false, 1);
        }else if(isTurnAnimation()){
            enemy.animation.play(Constants.WALL_CRAWLER.WALK_UP, false, 1);
        }else if(isWalkLoopAnimation()){
            enemy.animation.play(Constants.WALL_CRAWLER.WALK_START_DOWN, false, 1);
        }else if(isWalkStartAnimation()){
            enemy.animation.play(Constants.WALL_CRAWLER.WALK_START_UP, false, 1);
        }

        timer = new Timer(1.5f);
        timer.play();
        // The cinematic is started and paused at once, so movement only begins at animation event
        // 1.
        enemy.platformMoveCinematic.start();
        enemy.platformMoveCinematic.handlePlaybackCommand("pause");
        resumed = false;
        // This drops references left from an earlier visit, so update only shifts this visit's
        // bullets.
        bullets.clear();
    }

    @Override
    public void exit() {

    }

    @Override
    public void onCollide(GameObject obj) {

    }
    public final boolean isWalkStartAnimation() {
        int currentAnim = enemy.animation.animationId;
        return currentAnim == Constants.WALL_CRAWLER.STAND || currentAnim == Constants.WALL_CRAWLER.PLASMA_END
                || currentAnim == Constants.WALL_CRAWLER.STUN_END;
    }
    public final boolean isWalkLoopAnimation() {
        int currentAnim = enemy.animation.animationId;
        return currentAnim == Constants.WALL_CRAWLER.STAND || currentAnim == Constants.WALL_CRAWLER.PLASMA_END
                || currentAnim == Constants.WALL_CRAWLER.STUN_END;
    }

    public final boolean isTurnAnimation() {
        int currentAnim = enemy.animation.animationId;
        return currentAnim == Constants.WALL_CRAWLER.STAND_UP || currentAnim == Constants.WALL_CRAWLER.STUN_END_UP;
    }

    public final boolean isStopAnimation() {
        int currentAnim = enemy.animation.animationId;
        return currentAnim == Constants.WALL_CRAWLER.STAND_DOWN || currentAnim == Constants.WALL_CRAWLER.STUN_END_DOWN;
    }

    public final void spawnMuzzleFlash(Bone bone){
        AdditiveVFX.createAdditiveVFX(AdditiveVFX.MUZZLE_16, false, 1, 90, 2, enemy, true, bone);
    }

    /**
     * targetBone only chooses which of boneX and boneY is written and where the shot starts. The
     * angle math always reads movingBone.
     */
    public final void updateBoneAim(Bone movingBone, Bone targetBone, Boolean shouldFire) {
        float currentBoneAngle = Utility.normalizeAngle(-movingBone.getWorldRotationX());
        // The two signs are opposite and swap with flipX. Unflipped, boneX turns by -angleDiff and
        // boneY by +angleDiff; flipped, the reverse.
        int transformation = enemy.animation.skeleton.skeleton.getFlipX() ? 1 : -1;
        int transformation2 = enemy.animation.skeleton.skeleton.getFlipX() ? -1 : 1;
        float targetAngle = EnemyUtils.getBoneDistance(enemy, movingBone);

        // Move towards the target angle using interpolation
        float finalAngle = Utility.lerpAngle(currentBoneAngle, targetAngle, 0.1f);
        // Only the eased step is applied, normalised and added to movingBone's local rotation. The
        // bone therefore closes on the target over several frames instead of snapping to it.
        float angleDiff = Utility.normalizeAngle(finalAngle - currentBoneAngle);

        // Apply correction to the bone rotation
        if (targetBone == enemy.bodyBone) {
            enemy.boneX.setRotation(movingBone.getRotation() + (angleDiff * transformation));
        } else {
            enemy.boneY.setRotation(movingBone.getRotation() + (angleDiff * transformation2));
        }

        if (shouldFire) {
            spawnMuzzleFlash(targetBone);
            // The shot is aimed at the raw target angle, not the eased bone angle, so bullets head
            // for the target even while the bone is still turning.
            fireWalkBullet(targetBone, EnemyUtils.getBoneDistance(enemy, movingBone));
        }
    }

    public final void fireWalkBullet(Bone bone, float boneAngle) {
        //fire after short intervals
        timer.play();

        float startX = bone.getWorldX();
        float startY = bone.getWorldY();

        float dx = Utility.cosDeg(boneAngle);
        float dy = -Utility.sinDeg(boneAngle);

        // Both direction parts are multiplied by movingDirection, and the sprite is turned by 180.
        // For example, at boneAngle 0 with movingDirection -1, dx is -1, dy is 0 and the angle is
        // 180.
        enemy.bulletData.set(startX, startY, dx * enemy.movingDirection, dy * enemy.movingDirection, 1, 1, boneAngle + 180, enemy.roundBulletDamage, false, enemy.drawOrder + 1);
        // The shared bulletData still holds values from the last plasma or walk shot, so the
        // state, impact, speed, additive flag and hp are all reset here.
        enemy.bulletData.bulletState = Constants.BulletState.ROUND_BULLET;
        enemy.bulletData.impactVFX = AdditiveVFX.IMPACT_10;
        enemy.bulletData.speed = enemy.bulletSpeed;
        enemy.bulletData.isAdditive = false;
        enemy.bulletData.hp = 1;
        enemy.bulletData.owner = enemy;
        bullets.add(EnemyCustomBullet.spawn(enemy.bulletData));
        SoundManager.playSoundVolume(59, enemy.volume, false);

    }
}
