/*
 * Spawns enemies for an owner entity on a fixed beat; initialize must run before the first update,
 * since it creates the spawn timer. On each timer beat, update picks one name at random from the
 * list, builds map info for it at the stored point and creates the entity. It then counts a child
 * on the owner's enemy even when no names are set. Spawned enemies are linked back to the owner as
 * their master and carry this spawner's XP multiplier. Collision, drawing and lifecycle callbacks
 * do nothing.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemySpawner extends GameObject implements EntityLifecycleListener {

    public String[] spawnNames;
    public Entity owner;

    public EntityCreatorAlphaGuns2 entityCreator;
    public Timer spawnTimer;

    public Point spawnPoint;

    public final float xpMultiplier;

    public boolean isDeallocating = false;


    public EnemySpawner(Entity owner, float xpMultiplier) {
        super(-1) ;
        this.owner = owner;
        entityCreator = new EntityCreatorAlphaGuns2();
        spawnPoint = new Point();

        this.xpMultiplier = xpMultiplier;
    }

    @Override
    public void deallocate() {
    }

    public void initialize(float timerBeatTime, Entity creator, float x, float y, float z, String[] enemyToSpawnNames) {
        spawnTimer = new Timer(timerBeatTime);
        spawnTimer.play();
        this.owner = creator;
        this.spawnPoint.x = x;
        this.spawnPoint.y = y;
        spawnPoint.z = z;

        this.spawnNames = enemyToSpawnNames;

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {

    }

    @Override
    public void update() {
        if (this.spawnTimer.update()) {
            if (spawnNames != null) {
                Debug.logInfo("Spawning Enemy: " + spawnNames + " from " + this.owner );
                spawnEnemy(owner, this.spawnPoint, spawnNames);
            }
            owner.enemy.childCount++;
        }
    }

    @Override
    public void delayedUpdate() {
    }

    public void spawnEnemy(Entity owner, Point spawnPoint, String[] enemyNames) {
        spawnEnemyWithConfig(owner, spawnPoint, enemyNames, null);
    }

    public void spawnEnemyWithConfig(Entity owner, Point spawnPoint, String[] enemyNames, DictionaryKeyValue attributes) {
        // The random index selects one name per call, so a spawner with several names can mix
        // enemy kinds across beats.
        int randomEnemyName = PlatformService.randomIntRange(0, enemyNames.length);
        final EntityMapInfo pendingInfo = new EntityMapInfo();
        // a z of 0 places the spawned enemy just in front of its owner
        pendingInfo.position = new float[]{spawnPoint.x, spawnPoint.y, spawnPoint.z == 0.0f ? owner.drawOrder + 1.0f : spawnPoint.z};
        pendingInfo.name = enemyNames[randomEnemyName];
        // Rotation stays zero, scale one and tint full on all four channels.
        pendingInfo.rotation = new float[3];
        pendingInfo.scale = new float[]{1.0f, 1.0f, 1.0f};
        pendingInfo.tintColor = new float[]{255.0f, 255.0f, 255.0f, 255.0f};

        // With no attributes, an empty dictionary is passed, so the created enemy falls back to
        // its config file for every value, as the bug bot loadConfigValues methods do.
        if (attributes == null) {
            attributes = new DictionaryKeyValue();
        }
        pendingInfo.attributes = attributes;
        final Entity entity = this.entityCreator.getGameObject(PolygonMap.getInstance(), pendingInfo);
        entity.gameObject.enemyNotNormalSpawn = true;
        // Setting masterEnemy is what makes EnemySmallBugBot remove a spawned bot once it leaves
        // the map's removal rectangle.
        entity.enemy.masterEnemy = owner.enemy;
        entity.xpMultiplier = xpMultiplier;
        PolygonMap.getInstance().enemies.add(entity.enemy);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), entity, pendingInfo.name, attributes);

    }

    @Override
    public void onEntityCreated(Entity creator) {

    }

    @Override
    public void onEntityDestroyed(Entity creator) {

    }

    @Override
    public void onEvent(int eventCode, Entity collider, Object[] args) {

    }

    @Override
    public void _deallocateClass() {
        // Tearing down the spawner also deallocates its owner; the guard makes any call that
        // reaches back here during that teardown return at once.
        if (isDeallocating) return;

        isDeallocating = true;

        entityCreator = null;
        if(owner!=null)
            owner._deallocateClass();
        owner = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void animationEvent(int trackID, float total, String event) {

    }

    @Override
    public void animationStateComplete(int lastTrackID) {

    }

}
