/*
 * Special gun that launches Grenade bullets, with speeds chosen from the aim angle and from the
 * player's facingDirection, which flips the horizontal part. The constructor reads the arc
 * settings (height, range, minSpeed, maxSpeed) from the shared gun config map and falls back to
 * fixed defaults. Each call with ammo spends one round, spawns one grenade and plays sound 220.
 * The clip is checked afterwards, so the last round also triggers onEmpty.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.Grenade;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerShootInfo;
import com.taltavik.newgameproject.views.ViewGameplay;

public class GrenadeLauncher extends Gun{

    public static Gun instance=null;
    /**
     * Guards against a reentrant dispose. It is separate from the base class's isDisposing flag.
     */
    public boolean isDisposing6 =false;
    public float height;
    public float range;
    /**
     * Holds the last velocity returned by Utility.launchVelocity; dispose releases it.
     */
    public Point aimPoint;
    public float minSpeed;
    public float maxSpeed;
    public GrenadeLauncher(int id, String name, int clipSize, String abilityName,String backSprite) {
        super(id, name, clipSize,abilityName, backSprite,TYPE_SPECIAL);
        category=3;
        loadStats("grenadeLauncher");
        loadConfigValues();
    }

    public static void disposeAll() {
        if(instance!=null)instance.dispose();
        instance =null;
    }

    public static void resetStatic() {
        instance =null;
    }

    public static Gun getInstance() {
        if(instance ==null){
            instance =new GrenadeLauncher(11, "GrenadeLauncher", 100, "guns/specialGun/SG_grenadelauncher",null);
        }
        return instance;
    }

    /**
     * Looks up the key in gunConfig and parses its value, or parses the given default string when
     * the key is absent. A non-numeric value throws NumberFormatException.
     */
    public final float readFloatConfig(String runtimeAddConfig, String time) {
        return Float.parseFloat((String) gunConfig.getOrDefault(runtimeAddConfig, time));
    }

    @Override
    public void dispose() {
        if(isDisposing6) return;
        isDisposing6 =true;
        if(aimPoint!=null)aimPoint.dispose();
        aimPoint=null;
        super.dispose();
        isDisposing6 =false;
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
            int orientation=ViewGameplay.player.facingDirection;
            ammoInClip--;
            float xSpeed,ySpeed;
            boolean isCritical = isFlipped();
            float newDamage = isCritical ? criticalDamage : damage;
            newDamage *= timeMultiplier;
            // Any facingDirection other than 1 is treated as the 180 direction for the bullet
            // angle.
            float defaultAngle = orientation == 1  ? (0) : (180f);

            if(angle == 0 || angle == 180f) {
                // For the horizontal angles the aim angle is ignored and the direction comes from
                // facing. Example: minSpeed 25 with orientation -1 gives an x speed of -25 and no
                // y speed.
                bulletData.set(xPos, yPos, minSpeed *orientation, 0, 1, 1, defaultAngle, newDamage, isCritical, ViewGameplay.player.drawOrder + 1.0f);
            }else if(angle == Player.getDiagonalUpRightAngle() ||angle == Player.getDiagonalUpLeftAngle()){
                // The up-left diagonal also aims along the up-right angle, so both upward
                // diagonals give the same arc, scaled by 20.
                xSpeed = Utility.cosDeg(Player.getDiagonalUpRightAngle()) *orientation;
                ySpeed = -Utility.sinDeg(Player.getDiagonalUpRightAngle());
                bulletData.set(xPos, yPos, xSpeed * 20, ySpeed*20, 1, 1, angle, newDamage, isCritical, ViewGameplay.player.drawOrder + 1.0f);
            }else if(angle ==Player.getDiagonalDownRightAngle() || angle == Player.getDiagonalDownLeftAngle()){
                // The downward diagonals likewise use the down-right angle for both sides, scaled
                // by 12 instead of 20.
                xSpeed = Utility.cosDeg(Player.getDiagonalDownRightAngle()) *orientation;
                ySpeed = -Utility.sinDeg(Player.getDiagonalDownRightAngle());
                bulletData.set(xPos, yPos, xSpeed * 12, ySpeed*12, 1, 1, angle, newDamage, isCritical, ViewGameplay.player.drawOrder + 1.0f);
            }else if (angle == 90) {
                // The launch velocity comes from the configured height and range, which default to
                // 600 and 100.
                aimPoint = Utility.launchVelocity(height, range, 0.3f);
                xSpeed = aimPoint.x*orientation;
                ySpeed = aimPoint.y;
                bulletData.set(xPos, yPos, xSpeed, ySpeed, 1, 1, defaultAngle, newDamage, isCritical, ViewGameplay.player.drawOrder + 1.0f);
            } else {
                // Every other angle drops the grenade with a fixed velocity of 0, 10 and a bullet
                // angle of 0.
                xSpeed = 0;
                ySpeed = 10;
                bulletData.set(xPos, yPos, xSpeed, ySpeed, 1, 1, 0, newDamage, isCritical, ViewGameplay.player.drawOrder + 1.0f);
            }

            Grenade.spawn(bulletData);
            SoundManager.playSimple(220, false);

        }       
        if (ammoInClip == 0) {
            onEmpty();
        }
    }


    public final void loadConfigValues() {
        height = readFloatConfig("height", "600");
        range = readFloatConfig("range", "100");
        minSpeed=readFloatConfig("minSpeed", "25");
        maxSpeed=readFloatConfig("maxSpeed", "50");
    }

}
