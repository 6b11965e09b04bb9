/*
 * Shared base for the small bug bot enemies. The constructor loads the subclass's shared config,
 * the skeleton art and a collision shape, then calls setupAnimation so the subclass builds its
 * state machine, and only then sets the starting horizontal speed from the type. Each frame,
 * updateEnemy removes a spawned bot that has left the removal rectangle, toggles the shadow and
 * runs the current state before refreshing animation, bounds and tint.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;

public abstract class EnemySmallBugBot extends Enemy {

    public boolean isDeallocating = false;

    public Attachment shadowAttachment;
    public Slot shadowSlot;

    public Timer actionTimer;
    public long soundId;

    public EnemySmallBugBot(EntityMapInfo mapInfo,int type) {
        super(47, mapInfo);

        // Loads the shared config that the subclass constructor body reads; the speed is read only
        // in that body, so the crawler sets the velocity chosen below again there.
        loadConfig();
        BitmapCacher.loadSmallBugBot();

        animation = new SkeletonAnimation(this, BitmapCacher.smallBugBot, true);
        // Dev builds use a box around the object; other builds collide against the skeleton
        // itself.
        if (Game.isDevBuild) {
            this.collision = new CollisionAABB(this);
        } else {
            this.collision = new CollisionSpine(animation.skeleton.skeleton);
        }
        collision.setLayerName("enemyLayer");
        this.type = type;

        // This runs from the base constructor, before any subclass constructor body. The state
        // machine it builds is entered before the subclass has read its values from map
        // attributes.
        setupAnimation();

        // the jumping variant starts without horizontal movement
        if(this.type ==2){

            velocity.x=0;
        } else {
            velocity.x = this.movementSpeed;
        }
        cacheWeaponBone();
        isAcidBody = true;

        shadowAttachment = animation.skeleton.skeleton.getAttachment("shadow", "shadow");
        shadowSlot = animation.skeleton.skeleton.findSlot("shadow");


    }

    @Override
    public void resetAim() {

    }

    @Override
    public void handleCollision(GameObject other) {
        // A hit counts only when it comes from an object with ID 100 while the player shows an
        // airborne animation, and never once the bot is in state 11, the death state both
        // subclasses register. The bot then takes that object's damage, is set to explode on
        // death, and sends event 10 back to it.
        if (other.ID == 100 && ViewGameplay.player.isAirborneAnim()&& currentState.stateId!= 11) {
            this.explodeOnDie = true;
            takeDamage(other, other.damage);
            other.onExternalEvent(10, this);
        }
    }

    @Override
    public void onEnemyDestroyed() {
        SoundManager.stopSoundInstance(366, soundId);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraPoint);
    }



    @Override
    public void updateEnemy() {

        // masterEnemy is set when an EnemySpawner creates the bot. Such a bot that no longer
        // overlaps the map's removal rectangle gets zero HP and is flagged for removal, but the
        // rest of this frame's update still runs.
        if(masterEnemy!=null && !Utility.overlapsRect(this,PolygonMap.objectRemoveRect)){
            currentHP = 0.0f;
            setRemove(true);
        }


        // the shadow is only shown while grounded
        if(isOnGround){
            shadowSlot.setAttachment(shadowAttachment);
        }else{
            shadowSlot.setAttachment(null);
        }
        currentState.update();



        animation.update();
        collision.updateBounds();
        updateTintFlash();
    }

    public abstract void loadConfig();

   public abstract void setupAnimation();

    @Override
    public void _deallocateClass() {
        // Re-entrant calls return at once; the flag is cleared at the end so a later call runs the
        // full teardown again.
        if(isDeallocating)
            return;

        isDeallocating = true;

        if(actionTimer!=null){
            actionTimer.dispose();
        }
        this.actionTimer = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void onAwake() {
        super.onAwake();
        faceTowardPlayer();//so that it faces the player after waking up.
    }

    @Override
    public void stopSoundsOnSleep()
    {
        super.stopSoundsOnSleep();
        // Stops the instance of sound 366 tracked in soundId, as onEnemyDestroyed does.
        SoundManager.stopSoundInstance(366, soundId);
    }
}
