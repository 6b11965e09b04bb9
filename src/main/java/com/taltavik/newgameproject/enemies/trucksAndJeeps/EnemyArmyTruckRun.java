/*
 * Defines a truck enemy that carries a second enemy, created from the type named in its attributes
 * and placed at the truck's "tank" bone on the first update. Each stat comes from the map
 * attributes and falls back to a CSV config shared through a static field, and the attack range is
 * drawn at random from a "min-max" pair. Behaviour runs through state objects keyed by integer
 * ids, starting in TruckStateEnter, and die() requests the state stored under dieStateId. Bounds
 * come from the skeleton's "boundingbox" attachment when the child is placed, and from the
 * collision shape otherwise.
 */
package com.taltavik.newgameproject.enemies.trucksAndJeeps;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.humanCommon.states.EnemyState;
import com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates.ArmyTruckStateDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates.TruckStateChase;
import com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates.TruckStateDie;
import com.taltavik.newgameproject.enemies.humanCommon.states.truckAndJeepStates.TruckStateEnter;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyArmyTruckRun extends EnemyTruck {

    public static ConfigrationAttributes armyTruckConfig = null;
    public Bone tankBone;
    public int idleStateId;
    public int dieStateId;
    /**
     * Set after the first spawnChildEnemy call, so each instance creates only one child.
     */
    public boolean childSpawned;
    public boolean deallocating = false;
    public EnemyArmyTruckRun(EntityMapInfo mapInfo) {
        super(316, mapInfo);
        // Loads the skeleton data that createAnimation reads from BitmapCacher.armyTruck.
        BitmapCacher.loadArmyTruck();
        knockbackVelocity = new Point();
        loadConfig();
        // Must run before createAnimation, which copies movementSpeed into velocity.x.
        readStats(mapInfo.attributes);
        createAnimation();
        initFromAttributes(armyTruckConfig);
        initStates();
        loadTankBone();
        // A levelFacingDirection of 1 mirrors the skeleton.
        animation.skeleton.skeleton.setFlipX(levelFacingDirection == 1);
        animation.advance();
    }

    private void initStates() {
        walkAnim2 = Constants.ARMY_TRUCK.WALK_ANIM;
        idleAnim = Constants.ARMY_TRUCK.IDLE_ANIM;
        stunAnim = Constants.ARMY_TRUCK.STUN_ANIM;
        dieState = 7;
        spawnState = 8;
        deathState = 11;
        idleStateId = 36;
        stateMap = new DictionaryKeyValue<>();
        // Id 36 is the starting state, and id 7 holds the chase state even though the field is
        // named dieState.
        stateMap.put(idleStateId, new TruckStateEnter(this));
        stateMap.put(dieState, new TruckStateChase(this));
        stateMap.put(deathState, new TruckStateDie(this));
        // die() requests whatever state is stored under dieStateId.
        stateMap.put(dieStateId,new ArmyTruckStateDie(this));
        currentState = (EnemyState) stateMap.get(idleStateId);
        currentState.enter();
    }

    public static void loadConfig() {
        if (armyTruckConfig != null)
            return;
        // Read once and reused by all instances until _deallocateStatic.
        armyTruckConfig = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyArmyTruck.csv");
    }

    private void readStats(DictionaryKeyValue attributeList) {

        // The map attribute wins when present, and otherwise the config value is used. A value
        // that fails to parse throws.
        float hp = attributeList.containsKey("HP") ? Float.parseFloat((String) attributeList.get("HP")) : armyTruckConfig.hp;
        maxHP = hp;
        currentHP = hp;
        damage = attributeList.containsKey("damage") ? Float.parseFloat((String) attributeList.get("damage")) : armyTruckConfig.damage;
        movementSpeed = attributeList.containsKey("speed") ? Float.parseFloat((String) attributeList.get("speed")) : armyTruckConfig.speed;
        gravity = attributeList.containsKey("gravity") ? Float.parseFloat((String) attributeList.get("gravity")) : armyTruckConfig.gravity;
        maxVelocityY = attributeList.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) attributeList.get("maxDownwardVelocity")) : armyTruckConfig.maxDownwardVelocity;
        // The child enemy's type name is stored in enemyToSpawn and facing in levelFacingDirection.
        enemyToSpawn = (String) (attributeList.containsKey("enemyToSpawn") ? attributeList.get("enemyToSpawn") : armyTruckConfig.attributes.get("enemyToSpawn"));
        // Parsed with Integer.parseInt, so the value must be a whole-number string.
        levelFacingDirection = Integer.parseInt((String) (attributeList.containsKey("levelFacingDirection") ? attributeList.get("levelFacingDirection") : armyTruckConfig.attributes.get("levelFacingDirection")));
        // rangeDistance is a "min-max" string. For example, "300-500" gives this instance a random
        // range between 300 and 500.
        String[] rangeList = Utility.splitString(attributeList.containsKey("rangeDistance") ? (String) attributeList.get("rangeDistance") : armyTruckConfig.gunBoss_rangeDistance, "-");
        range = PlatformService.randomFloatRange(Float.parseFloat(rangeList[0]), Float.parseFloat(rangeList[1]));
        // The config fallback is also parsed from a string, so it must be numeric.
        playerChaseDistance = attributeList.containsKey("playerChaseDistance") ? Float.parseFloat((String) attributeList.get("playerChaseDistance")) : Float.parseFloat((String) armyTruckConfig.attributes.get("playerChaseDistance"));
    }

    private void createAnimation() {
        animation = new SkeletonAnimation(this, BitmapCacher.armyTruck);
        velocity.x = movementSpeed;
        collision = new CollisionSpine(animation.skeleton.skeleton);
        collision.setLayerName("enemyLayer");
        // The "enemy" bone is stored in wingBone.
        wingBone = animation.skeleton.skeleton.findBone("enemy");
    }

    private void loadTankBone() {
        tankBone = animation.skeleton.skeleton.findBone("tank");
    }

    public static void _deallocateStatic() {
        if (armyTruckConfig != null) {
            armyTruckConfig.release();
        }
        armyTruckConfig = null;
    }

    public static void _initStatic() {
        armyTruckConfig = null;
    }

    @Override
    public void handleCollision(GameObject other) {
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        EnemyUtils.draw(this, polygonSpriteBatch, cameraOffset);
        if (Debug.topLevelDebug) {
            // Draws a debug line at the front edge in movingDirection, spanning from half to three
            // quarters of the collision height offset from position.y.
            Bitmap.drawLine(polygonSpriteBatch, position.x + movingDirection * collision.getWidth() * 0.5f - cameraOffset.x, position.y + (collision.getHeight() / 2.0f) - cameraOffset.y, position.x + movingDirection * collision.getWidth() * 0.5f - cameraOffset.x, position.y + collision.getHeight() * 0.75f - cameraOffset.y, 1, 255, 255, 0, 255);
            Bitmap.drawStringBetween(polygonSpriteBatch, "RANGE : " + range, position, cameraOffset);
        }
    }

    @Override
    public void updateEnemy() {
        // The child is spawned only once, on the first update after the base update runs.
        super.updateEnemy();

        if (!childSpawned) {
            spawnChildEnemy();
            childSpawned = true;
        }
    }

    public final float[] updateBoundsFromAttachment() {
        // Reads the "boundingbox" attachment in the "boundingbox" slot. Its world vertices follow
        // the skeleton's current pose.
        BoundingBoxAttachment attachment = (BoundingBoxAttachment) animation.skeleton.skeleton.getAttachment("boundingbox", "boundingbox");
        float[] vertices = new float[attachment.getVertices().length];
        attachment.computeWorldVertices(animation.skeleton.skeleton.findSlot("boundingbox"), vertices);

        // The starting extremes are chosen so that the first vertex replaces them.
        float minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -Integer.MAX_VALUE, maxY = -Integer.MAX_VALUE;
        // Vertices are stored as x,y pairs, so the loop steps by 2.
        for (int i = 0; i < vertices.length; i += 2) {
            float x = vertices[i];
            float y = vertices[i + 1];
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
        }

        // Values are truncated to int. For example, vertices (10.7, 5) and (50.2, 40) give left
        // 10, right 50, top 5 and bottom 40, and a return value of {30, 5}.
        left = (int) minX;
        right = (int) maxX;
        top = (int) minY;
        bottom = (int) maxY;
        return new float[]{(left + right) / 2, top};
    }

    public void die() {
        requestState(dieStateId);
    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float currentSeconds, String eventName) {
    }

    public final void spawnChildEnemy() {
        isAcidBody = true;
        EntityMapInfo mapInfo = new EntityMapInfo();
        float[] points = updateBoundsFromAttachment();
        // The child is placed at the box's centre x and the tank bone's height, one draw layer in
        // front of the truck, at 0.7 scale.
        float[] position = new float[]{points[0], tankBone.getWorldY(), this.drawOrder + 1.0f};
        float[] rotation = new float[3];
        float[] scale = new float[]{0.7f, 0.7f, 1.0f};
        float[] tint = new float[]{255, 255, 255, 255};
        DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
        mapInfo.set(enemyToSpawn, position, rotation, scale, tint, attributes);

        EntityCreatorAlphaGuns2 creator = new EntityCreatorAlphaGuns2();
        // Built by the same entity creator used for map objects, then added to the map's object
        // and enemy lists.
        Enemy child = (Enemy) creator.getGameObject(PolygonMap.getInstance(), mapInfo);
        child.isAcidBody = true;
        PolygonMap.getInstance().gameObjects.add(child);
        PolygonMap.getInstance().enemies.add(child);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), child, mapInfo.name, attributes);
        addChild(child);
        // Y is overridden after creation to 1.15 times the box top minus half the child's height.
        // For example, top 200 and height 100 give 180.
        child.position.y = points[1] * 1.15f - child.animation.getHeight() / 2;
    }

    @Override
    public void _deallocateClass() {
        // Returns at once if teardown is already running, so super._deallocateClass is not entered
        // twice.
        if (deallocating)
            return;
        deallocating = true;

        tankBone = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }

    @Override
    public void updateObjectBounds() {
        // Bounds follow the collision shape's extents instead of the sprite size.
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }

}
