/*
 * Drives a small enemy that starts with a random integer horizontal speed from randomIntRange(-2,
 * 3) and a vertical speed of 1. Its Y falls until it is more than 50 below the starting value,
 * then reverses for good. It flags itself for removal once it leaves PolygonMap.objectRemoveRect.
 * HP and contact damage come from per-entity attributes, falling back to a CSV shared by all
 * instances and loaded on first construction.
 */
package com.taltavik.newgameproject.enemies.bosses.WallMachine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class FlyingObjectEnemy extends Enemy {
    public boolean deallocating = false;
    public boolean isFlyingEnemy;

    public float startY;
    public static ConfigrationAttributes attributes;
    public FlyingObjectEnemy(EntityMapInfo eme) {
        super(7004, eme);
        loadAttributes();
        initialize();
    }

    private void loadConfigValues() {
        currentHP = maxHP = readFloat("HP");
        damage = readFloat("acidicBodyDamage");
    }
    /**
     * A key missing from both the entity map and the shared CSV makes parseFloat throw.
     */
    private float readFloat(String stringName){
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(stringName, attributes.attributes.get(stringName)));
    }
    public final void loadAttributes() { //Loading the attributes object from the File Path provided.
        if(attributes == null){
            attributes = new ConfigrationAttributes("Configs/GameObjects/enemies/bosses/wallMachineBoss/flyingObjectEnemy.csv");
        }
    }
    public static void _deallocateStatic() {
        if(attributes!=null){
            attributes.release();
        }
        attributes = null;
    }

    public static void _initStatic() {
        attributes = null;
    }

    @Override
    public void handleCollision(GameObject other) {

    }

    @Override
    public void drawEnemy(PolygonSpriteBatch g, Point cameraPoint) {
        SpineSkeleton.drawAt(g, animation.skeleton.skeleton, cameraPoint);

    }

    @Override
    public void updateEnemy() {
        // Y falls by velocity.y each frame: with startY 300 and speed 1, Y reaches 249, drops
        // below 250, and velocity.y becomes -1, so Y then rises. The check only flips a positive
        // speed, so the reversal happens once and is never undone.
        position.y -= velocity.y;
        position.x += velocity.x;
        if (position.y < startY - 50) {
            if (velocity.y > 0) {
                velocity.y = -velocity.y;
            }
        }
        if (!Utility.overlapsRect(this, PolygonMap.objectRemoveRect)) {
            setRemove(true);
        }
        collision.updateBounds();
        animation.advance();
    }

    @Override
    public void requestState(int state) {

    }
    @Override
    public void _deallocateClass() {
        if(deallocating){
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    public void initialize() {
        loadConfigValues();
        BitmapCacher.loadWalkingCrawler();
        animation = new SkeletonAnimation(this , BitmapCacher.crawlerSpawns);
        animation.play(Constants.CRAWLER.crawl, false, -1);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        velocity.x = PlatformService.randomIntRange(-2,3);
        velocity.y = 1;
        // Recorded at initialization, so the turn-around point is measured from the spawn
        // position.
        startY = position.y;
        isFlyingEnemy = true;
        isAcidBody = true;
    }


}
