/*
 * Provides the shared behaviour of the state-driven trucks. Subclasses fill stateMap and
 * currentState, and updateEnemy hands each frame to currentState before advancing the animation
 * and collision. Animation events and completions are forwarded to the current state, with
 * TRUCK.STOP's completion first requesting spawnState. Lethal damage sends the truck to state 11,
 * children it spawns are landed on its roof, and the EnemySpawner it owns is released in
 * _deallocateClass.
 */
package com.taltavik.newgameproject.enemies.trucksAndJeeps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemySpawner;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.platform.DictionaryKeyValue;

public class EnemyTruck extends Enemy {

    public boolean deallocating = false;

    public EnemySpawner spawner;
    public float spawnInterval;

    public String[] spawnTypes;
    public int levelFacingDirection;
    public String enemyToSpawn;
    public EnemyTruck(int id, EntityMapInfo mapInfo) {
        super(id, mapInfo);
    }
    public static void _deallocateStatic() {
        sharedMap = null;
    }
    public static void _initStatic() {
        sharedMap = null;
    }
    public static DictionaryKeyValue sharedMap;

    // Lands enemies spawned by this truck on its roof
    @Override
    public void handleCollision(GameObject other) {
        // Besides ID 100, enemies flagged enemyNotNormalSpawn are ignored; otherwise the
        // roof-landing geometry matches the police jeep's.
        if(other.ID != 100 && !other.enemyNotNormalSpawn) {
            if(other.parent.ID == ID) {
                if (other.position.y + other.collision.getHeight() / 2.0f > position.y - collision.getHeight() / 2.0f && !other.isOnGround) {
                    other.velocity.y =0;
                    other.isOnGround = true;
                    addChild(other);
                    other.position.y =position.y - collision.getHeight()/2.0f - other.collision.getHeight()/2.0f;
                }
            }
        }

    }


    @Override
    public void applyDamage(Entity attacker, float damage) {
        currentHP -= damage * damageTakenMultiplier;
        if (currentHP > 0) {
            playHitReaction(attacker);
        } else {
            // 11 is the deathState key set by both EnemyArmyTruckStand and EnemyTruckArial.
            knockbackAndSetState(11);
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this, polygonSpriteBatch, point);
    }

    @Override
    public void updateEnemy() {

        // The state runs before the animation advances, and collision bounds are refreshed last,
        // after this frame's pose is set.
        this.currentState.update();
        this.animation.advance();
        this.updateTintFlash();
        this.collision.updateBounds();
    }


    public void startSpawner(){
        // A second call leaves the existing spawner alone; it spawns from the "enemy" bone, one
        // draw order below the truck.
        if(spawner == null) {
            spawner = new EnemySpawner(this, 0.0f);
            spawner.initialize(spawnInterval, this, wingBone.getX(), wingBone.getY(), drawOrder - 1.0f, spawnTypes);
        }
    }


    @Override
    public void onCustomAnimEvent(int i, float v, String s) {
        currentState.onAnimationEvent(i, v, s);
    }  @Override
    public void onAnimStateComplete(int i) {
        // spawnState is requested before the current state is told that the animation completed.
        if( i == Constants.TRUCK.STOP){
            this.requestState(spawnState);
        }
        currentState.onAnimationComplete(i);

    }

    @Override
    public void _deallocateClass() {
        // Tears the spawner down before the base class; the flag stops a nested call from
        // repeating it.
        if(deallocating) return;
        deallocating =true;

        if(spawner != null) spawner._deallocateClass();
        spawner = null;
        spawnTypes = null;

        super._deallocateClass();

        deallocating =false;
    }

    @Override
    public void onAwake() {
        super.onAwake();
        // Only movingDirection is changed here; facingDirection is not touched.
        if(this.position.x > CameraController.getViewCenterX()){
            this.movingDirection = -1;
        }
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }


    @Override
    public void setStateFromPool() {
        // Both directions test against the view end; a left-moving truck qualifies once left of
        // the view end minus 0.8 times animation.getWidth().
        if ((movingDirection == 1 && position.x > CameraController.getViewEndX() - (animation.getWidth()) * 0.8F) ||
                (movingDirection == -1 && position.x < CameraController.getViewEndX() - (animation.getWidth()) * 0.8F)) {
            // STOP plays once, and when it completes onAnimStateComplete requests spawnState; e.g.
            // with the view end at 1000 and a width of 200, a right-moving truck qualifies past x
            // = 840.
            enemy.animation.play(Constants.TRUCK.STOP,false,1);
            resetSpawnTimers();
        }
    }
}
