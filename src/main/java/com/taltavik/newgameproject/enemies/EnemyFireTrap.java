/*
 * A fire trap enemy that cycles its skeleton animation through start, loop and end states while
 * switching its collision layer between environmentalDamage and ignoreCollisions. Cinematic events
 * and switches call startFire and stopFire. The active flag turns on as soon as the fire starts
 * but turns off only when the end animation completes, so the dying fire still draws and updates.
 * While active, the trap falls under gravity, settles on the ground and is drawn through the
 * additive object manager.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireVFX;

public class EnemyFireTrap extends Enemy {

    public boolean disposing = false;
    public static ConfigrationAttributes configAttributes;
    public boolean active;

    public EnemyFireTrap(EntityMapInfo entityMapInfo) {
        super(425, entityMapInfo);
        targetable = false;
        loadFireTrapConfig();
        initialize();
        updateObjectBounds();

        // This is read after initialize, so an inactive trap overrides the damage layer that
        // initialize set; any value other than "1" starts the trap inactive.
        active = (entityMapInfo.attributes.getOrDefault("activate", "1")).equalsIgnoreCase("1");
        if (!active) collision.setLayerName("ignoreCollisions");
        doesEnvironmentalDamage = true;
    }

    private void startFire() {
        active = true;
        // Collision is re-enabled at once, before the loop animation begins.
        animation.play(FireVFX.FIRE_BIG_START, true, 1);
        collision.setLayerName("environmentalDamage");
    }

    private void stopFire() {
        // active stays true here so the end animation still plays, while collision stops
        // immediately; animationStateComplete clears active when FIRE_BIG_END finishes.
        animation.play(FireVFX.FIRE_BIG_END, true, 1);
        collision.setLayerName("ignoreCollisions");
    }

    public static void _deallocateStatic() {
        if (configAttributes != null) configAttributes.release();
        configAttributes = null;
    }

    public static void _initStatic() {
        configAttributes = null;
    }

    @Override
    public void handleCollision(GameObject other) {
        if (!other.isBullet) {
            other.onExternalEvent(10, this);
        }
    }

    @Override
    public void applyDamage(Entity gameObject, float damage) {
        // Type 2 entities receive event 12, and the damage value is ignored.
        if(gameObject == null) return;
        if (gameObject.type == 2)
            gameObject.onExternalEvent(12, this);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (!active) return;
        // Drawing is handed to additive manager instance 1 on each active frame.
        AdditiveObjectManager.addObjectToInstance(1, this);
        enemy.collision.debugRender(polygonSpriteBatch, point);
    }

    @Override
    public void updateEnemy() {
        // An inactive trap neither falls nor animates.
        if (!active ) return;
        EnemyUtils.applyGravity(this);
        EnemyUtils.updateGroundCollision(this);
        animation.advance();
        collision.updateBounds();
    }

    public void loadFireTrapConfig() {
        if (configAttributes == null) configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyFireTrap.csv");
        // Map attributes override the shared CSV config, which is loaded once into the static.
        currentHP = maxHP = Float.parseFloat(entityMapInfo.attributes.getOrDefault("HP", configAttributes.hp + ""));
        damage = Float.parseFloat(entityMapInfo.attributes.getOrDefault("damage", configAttributes.damage + ""));
        gravity = Float.parseFloat(entityMapInfo.attributes.getOrDefault("gravity", configAttributes.gravity + ""));
        maxVelocityY = Float.parseFloat(entityMapInfo.attributes.getOrDefault("maxDownwardVelocity", configAttributes.maxDownwardVelocity + ""));
        damageTakenMultiplier = Float.parseFloat(entityMapInfo.attributes.getOrDefault("damageMultiplier", configAttributes.damageMultiplier + ""));
    }

    @Override
    public void animationStateComplete(int animID) {
        // The start state flows into the looping state, and the end state finishing is what turns
        // the trap off.
        if(animID == FireVFX.FIRE_BIG_START) {
            animation.play(FireVFX.FIRE_BIG_LOOP,false,-1);
        }else if(animID == FireVFX.FIRE_BIG_END) active = false;
    }

    @Override
    public void _deallocateClass() {
        if (disposing) return;
        disposing = true;
        super._deallocateClass();
        disposing = false;
    }

    public void initialize() {
        animation = new SkeletonAnimation(this, BitmapCacher.fireSkeleton);
        animation.play(FireVFX.FIRE_BIG_START, false, 1);
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        // Hitbox and skeleton use the entity's x and y scale, so the collision matches the drawn
        // fire.
        collision = new CollisionAABB(this,20,10);
        collision.setLayerName("environmentalDamage");
        collision.aabb.setScaleXY(getScaleX(),getScaleY());

    }

    @Override
    public void onCinematicEvent(String eventName, String[] parameters, Cinematic cinematic) {
        // Only these two names are handled, case-insensitively, and the base handler is not
        // called.
        if(eventName.equalsIgnoreCase("activate"))
            startFire();
        if(eventName.equalsIgnoreCase("deactivate"))
            stopFire();
    }

    @Override

    public void onSwitchEvent(Switch_v2 sw, String switchTriggerType, float switchValue) {
        if(switchTriggerType.equals("activate")) {
            // A value of 1 starts the fire and any other value stops it.
            if(switchValue == 1f)
                startFire();
            else stopFire();
        }
    }

}
