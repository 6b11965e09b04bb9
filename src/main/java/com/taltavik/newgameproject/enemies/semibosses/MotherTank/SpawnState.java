/*
 * Runs the mother tank's launch attack: enter() starts the looping ATTACK animation and rolls an
 * attack type, and each animation event then puffs smoke at the turret and either lobs a grenade
 * at the player or ejects a small minion enemy. update() keeps the latest smoke on the turret
 * bone, and onAnimationComplete() requests state 1 when its loop-count argument equals the ATTACK
 * constant.
 */
package com.taltavik.newgameproject.enemies.semibosses.MotherTank;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.GrenadeBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyRunningBomb;
import com.taltavik.newgameproject.enemies.EnemySmallBugBotCrawler;
import com.taltavik.newgameproject.enemies.EnemySmallBugBotJump;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class SpawnState extends MotherTankStates{

    public VFX smokeVfx;
    public int attackType;
    public boolean releasing = false;
    public SpawnState(int id, EnemySemiBossMotherTank object) {
        super(id, object);
    }

    @Override
    public void onCollide(GameObject other) {

    }

    private void spawnEnemy(){
        // A roll of 1 builds a crawler and 2 a jumping bug bot; every other value builds a running
        // bomb.
        int enemyType = PlatformService.randomIntBelow(4);
        EntityMapInfo mapInfo = new EntityMapInfo();
        Point pos = new Point(tank.turretBone.getWorldX(), tank.turretBone.getWorldY());
        // Every minion gets zero rotation, unit scale and full white color in its map info.
        float[] rotation = new float[3]; float[] scale = {1,1,1}; float[] color = {255,255,255,255};
        DictionaryKeyValue<String,String> extraData = new DictionaryKeyValue<>();
        Enemy enemy;
        if(enemyType == 1){
            // Each minion starts at the turret bone with a draw order one below the tank's.
            mapInfo.set("enemySmallBugBotCrawler", new float[]{ pos.x, pos.y, (tank.drawOrder - 1)  }, rotation,scale,color,extraData);
            enemy = new EnemySmallBugBotCrawler(mapInfo);
        } else if(enemyType == 2){
            mapInfo.set("enemySmallBugBotJump", new float[]{ pos.x, pos.y, (tank.drawOrder - 1) }, rotation,scale,color,extraData);
            enemy = new EnemySmallBugBotJump(mapInfo);
        } else {
            mapInfo.set("EnemyRunningBomb", new float[]{ pos.x, pos.y, (tank.drawOrder - 1) }, rotation,scale,color,extraData);
            enemy = new EnemyRunningBomb(mapInfo, false);
        }
        // Minions start with velocity (8, -8), take the tank's facing as both facing and moving
        // direction, give no XP and keep the tank as masterEnemy.
        enemy.velocity.y = -8;
        enemy.velocity.x = 8;
        enemy.facingDirection = tank.facingDirection;
        enemy.movingDirection = tank.facingDirection;
        enemy.xpMultiplier = 0;
        enemy.masterEnemy = tank;
        // The enemy goes into both map lists and is also registered through
        // EntityCreatorAlphaGuns2 under its map-info name.
        PolygonMap.getInstance().gameObjects.add(enemy);
        PolygonMap.getInstance().enemies.add(enemy);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), enemy, mapInfo.name, extraData);
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {
        // Every event, whatever its name, creates a new smoke effect at the turret and replaces
        // the smokeVfx reference.
        smokeVfx = VFX.createVFX(VFX.SMOKEY, new Point(tank.turretBone.getWorldX(), tank.turretBone.getWorldY()), false, 1, 25, 1, tank.facingDirection == -1, tank);
        // attack type 2 throws a grenade, the others spawn a minion
        if(attackType == 2) {
            fireGrenade();
        } else {
            spawnEnemy();
        }
    }

    @Override
    public void onAnimationComplete(int loopCount) {
        if(loopCount == Constants.MOTHER_TANK.ATTACK) tank.requestState(1);
    }

    @Override
    public void enter() {
        (tank.animation).play(Constants.MOTHER_TANK.ATTACK, true, tank.attackLoopCount);
        // The type is rolled once per entry, so every event of one attack performs the same
        // action.
        attackType = PlatformService.randomIntRange(1,3);
    }

    @Override
    public void update() {
        // Keeps the latest smoke puff pinned to the moving turret.
        if(smokeVfx != null){
            smokeVfx.position.x = tank.turretBone.getWorldX();
            smokeVfx.position.y = tank.turretBone.getWorldY();
        }
    }

    @Override
    public void exit() {

    }

    @Override
    public void deallocateState() {
        // releasing stops a nested call from releasing the smoke twice.
        if (releasing) return;
        releasing = true;

        if(smokeVfx != null) smokeVfx._deallocateClass();
        smokeVfx = null;
        super.deallocateState();
        releasing = false;
    }

    public final void fireGrenade(){
        // Fills the shared tank.bulletData for a GrenadeBullet: zero velocity and rotation, the
        // damage value already held in bulletData, the player's position at this moment as target,
        // and gravity, speed and path type from the tank.
        BulletData bulletData = tank.bulletData;
        bulletData.bulletState = Constants.BulletState.GRENADE;
        bulletData.impactVFX = VFX.GRENADE_2;
        float xc = tank.turretBone.getWorldX();
        float yc = tank.turretBone.getWorldY();
        bulletData.set(xc, yc, 0, 0, tank.getScaleX(), tank.getScaleY(), 0,
                tank.bulletData.damage, false, tank.drawOrder+1.0f);
        bulletData.owner = tank;
        bulletData.targetX = ViewGameplay.player.position.x;
        bulletData.targetY = ViewGameplay.player.position.y;
        bulletData.gravity = tank.grenadeGravity;
        bulletData.speed = tank.grenadeSpeed;
        bulletData.pathType = tank.grenadePathType;
        GrenadeBullet.spawn(bulletData);
    }
}
