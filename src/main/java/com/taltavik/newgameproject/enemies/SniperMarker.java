/*
 * A marker plays the SNIPER_MARKER animation and, when it completes, launches a
 * SniperMarkerMissile from the top centre of PolygonMap.paintRect, with a target x picked at
 * random between paintRect's left and right. Type 1 markers appear at a random offset around the
 * player and start active. Other types sit at their map position and stay hidden and frozen until
 * a switch sends "activate" with timeStep 1. Stats come from the map attributes and fall back to
 * the shared missile CSV config.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SniperMarker extends GameObject {

    /**
     * Loaded lazily in applyConfig and shared by all markers.
     */
    public static ConfigrationAttributes missileConfig;
    /**
     * Offsets from the player, used only by type 1 markers; they default to plus or minus range
     * and rangeY.
     */
    public float leftRange, rightRange, topRange, bottomRange ;

    public float explosionScale;

    /**
     * Gates both paint and update; while this is false the animation does not advance, so no
     * missile can fire.
     */
    public boolean active;
    public boolean deallocating = false;

    /**
     * applyConfig must run before initialize, because initialize reads the ranges that applyConfig
     * sets.
     */
    public SniperMarker(int type, EntityMapInfo entityMapInfo) {
        super(315, entityMapInfo);
        this.type = type;
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBullets);
        applyConfig();
        initialize();
        Bullet.initSniperMarkerMissilePool();
    }

    private void playSpawnAnimation() {
        ((SkeletonAnimation)animation).skeleton.skeleton.getRootBone().setScale(getScaleX()/3);
        animation.play(Constants.BulletState.SNIPER_MARKER, true, 1);
    }

    /**
     * Builds a fresh BulletData for each shot, taking its velocity from the marker's velocity,
     * with a 2x2 scale, rotation 0 and the draw order one above the marker. The marker's speed and
     * maxHP are passed on to the missile.
     */
    private void fireMissile() {
        BulletData bulletData = new BulletData();
                float x = PolygonMap.paintRect.getCenterX();
                float y = PolygonMap.paintRect.getTop();
                float vx = velocity.x;
                float vy = velocity.y;
                float sw = 2;
                float sh = 2;
                float damage = this.damage;
        bulletData.set(x, y, vx, vy, sw, sh, 0,damage,false,drawOrder+1);
        bulletData.targetX = PlatformService.randomIntRange((int) PolygonMap.paintRect.left,(int) PolygonMap.paintRect.right);
        bulletData.targetY = PolygonMap.paintRect.getTop();
        SniperMarkerMissile.spawn(bulletData, this, movementSpeed, maxHP);
    }

    public static void _deallocateStatic() {
        if (missileConfig != null) {
            missileConfig.release();
        }
        missileConfig = null;
    }

    public static void _initStatic() {
        missileConfig = null;
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    /**
     * Each completion of the marker animation launches exactly one missile.
     */
    @Override
    public void animationStateComplete(int animId) {
        if(animId == Constants.BulletState.SNIPER_MARKER){
            fireMissile();
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    public void applyConfig() {
        if(missileConfig == null){
            missileConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SniperMarkerMissile.csv");
        }
        // HP is parsed as an integer, so a value such as "5.0" throws NumberFormatException; maxHP
        // then copies the parsed value.
        currentHP = entityMapInfo.attributes.containsKey("HP") ? Integer.parseInt(entityMapInfo.attributes.get("HP")) : missileConfig.hp;
        this.maxHP =  currentHP;
        damage = entityMapInfo.attributes.containsKey("damage") ? Float.parseFloat(entityMapInfo.attributes.get("damage")) : missileConfig.damage;
        movementSpeed = entityMapInfo.attributes.containsKey("speed") ? Float.parseFloat(entityMapInfo.attributes.get("speed")) : missileConfig.speed;
        range = entityMapInfo.attributes.containsKey("range") ? Float.parseFloat(entityMapInfo.attributes.get("range")) : missileConfig.range;
        rangeY = entityMapInfo.attributes.containsKey("rangeY") ? Float.parseFloat(entityMapInfo.attributes.get("rangeY")) : missileConfig.rangeY;
        explosionScale = entityMapInfo.attributes.containsKey("explosionScale") ? Float.parseFloat(entityMapInfo.attributes.get("explosionScale")) : missileConfig.explosionScale;

        // The defaults are strings built from range and rangeY; for example, a range of 300 gives
        // leftRange -300 and rightRange 300.
        leftRange = Float.parseFloat(entityMapInfo.attributes.getOrDefault("leftRange", ""+ -range));
        rightRange = Float.parseFloat(entityMapInfo.attributes.getOrDefault("rightRange", ""+ range));
        topRange = Float.parseFloat(entityMapInfo.attributes.getOrDefault("topRange", ""+ -rangeY));
        bottomRange = Float.parseFloat(entityMapInfo.attributes.getOrDefault("bottomRange", ""+ rangeY));

        // Equal bounds are widened by one so the random pick always has a span; for example, a
        // range of 0 gives -1 to 0.
        if(leftRange == rightRange) leftRange -= 1;
        if(topRange == bottomRange) topRange -= 1;
    }

    /**
     * For type 1, the random offsets are truncated to int. For example, a player at x 1000 with a
     * range of 300 places the marker between about 700 and 1300.
     */
    public void initialize() {
        if(type == 1) {
            position.x = ViewGameplay.player.position.x + PlatformService.randomIntRange((int) leftRange, (int) rightRange);
            position.y = ViewGameplay.player.position.y + PlatformService.randomIntRange((int) topRange, (int) bottomRange);
            active = true;
        }else{
            position.x =  entityMapInfo.position[0];
            position.y = entityMapInfo.position[1];
        }
        playSpawnAnimation();
    }

    @Override
    public boolean onCollision(GameObject collidedObject) {
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String value, float timeStep) {
        // Only the "activate" value is handled; a timeStep of 1 turns the marker on, and any other
        // timeStep turns it off.
        if(value.equals("activate")) {
            active = timeStep == 1;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if(!active) return;
        SpineSkeleton.drawAt(polygonSpriteBatch, ((SkeletonAnimation)animation).skeleton.skeleton, point);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        if(!active) return;
        ((SkeletonAnimation)animation).advance();
    }


}
