/*
 * Special gun that fires BouncyBullet shots directly and overrides the plain direction vector for
 * a few exact aim angles. Each call with ammo spends one round, builds the bullet data and plays
 * sound 218. Any call with no rounds left goes to onEmpty. getInstance supplies the one shared
 * instance.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.BouncyBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerShootInfo;
import com.taltavik.newgameproject.views.ViewGameplay;

public class BouncyGun extends Gun {

    public static Gun instance = null;
    public boolean isFiring = false;
    /**
     * These are the y speeds that fire substitutes: verticalKickUp at angle 90, verticalKickDown
     * for the upward diagonals, and sideKick for the downward diagonals.
     */
    public final float verticalKickUp = -12f;
    public final float verticalKickDown = -5f;
    public final float sideKick = 4f;

    public BouncyGun(int id, String name, int clipSize, String abilityName, String backSprite) {
        super(id, name, clipSize, abilityName, backSprite, TYPE_SPECIAL);
        category = 3;
        loadStats("bouncyGun");
    }

    public static void disposeAll() {
        if (instance != null) instance.dispose();
        instance = null;
    }

    public static void resetStatic() {
        instance = null;
    }

    public static Gun getInstance() {
        if (instance == null) {
            instance = new BouncyGun(15, "BouncyGun", 200, "guns/specialGun/SG_bouncegun", null);
        }
        return instance;
    }


    @Override
    public void dispose() {
        if (isFiring) return;
        isFiring = true;
        super.dispose();
        isFiring = false;
    }

    @Override
    public void onSwitchedIn(Gun nextGun) {
    }

    @Override
    public void onSwitchedOut(Gun nextGun) {
    }

    @Override
    public void fire(float angle, int buttonId, float xPos, float yPos, float timeMultiplier, PlayerShootInfo playerShootInfo) {
        if (ammoInClip > 0) {
            ammoInClip--;
            float ySpeed = -Utility.sinDeg(angle);
            float xSpeed = Utility.cosDeg(angle);
            // The matches use exact float equality, so only angles equal to these values or to the
            // Player diagonal angles are adjusted. Example: angle 90 with buttonId 2 gives xSpeed
            // 0.5 and ySpeed -12. At angle 270 the y speed stays -sin(270) = 1 and only the x
            // speed changes.
            if (angle == 90) {
                xSpeed = buttonId * 0.25f;
                ySpeed = verticalKickUp;
            } else if (angle == 270) {
                xSpeed = buttonId * 0.1f;
            } else if (angle == Player.getDiagonalUpRightAngle() || angle == Player.getDiagonalUpLeftAngle()) {
                ySpeed = verticalKickDown;
            } else if (angle == Player.getDiagonalDownRightAngle() || angle == Player.getDiagonalDownLeftAngle()) {
                ySpeed = sideKick;
            }

            boolean isCritical = isFlipped();
            float newDamage = isCritical ? criticalDamage : damage;
            newDamage *= timeMultiplier;
            // The bullet angle is always passed as 0 here, whatever the aim angle is.
            this.bulletData.set(xPos, yPos, xSpeed, ySpeed, 1, 1, 0, newDamage, isCritical, ViewGameplay.player.drawOrder + 1.0f);
            BouncyBullet.spawn(bulletData);
            SoundManager.playSimple(218, false);
        } else {
            onEmpty();
        }
    }


}
