/*
 * Runs a wall-crawling boss whose behaviour lives in state objects kept in stateMap by integer id.
 * The engine's update, collision, animation, VFX and cinematic callbacks are forwarded to
 * currentState, and states move the boss on by calling changeState. Attributes come from the map
 * entry first and from a shared CSV config second. Damage first wears down stunnedHP, which only
 * the main bounding box can take; when it runs out the boss goes to state 4, and only there does
 * currentHP drop, with state 7 taken once it reaches zero. Cinematics are looked up by name in
 * onCreatedAllObjects, so they exist only after the map has built all its objects.
 */
package com.taltavik.newgameproject.enemies.bosses.wallCrawler;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class EnemyBossWallCrawler extends Enemy {
    /**
     * Target rotations for boneX and boneY, taken from their world rotation when the entry state
     * begins; updateBoneOffsets blends offsetX and offsetY toward them.
     */
    public float targetX;
    public float targetY;
    public float offsetX;
    public float offsetY;
    /**
     * Stun gauge that starts at maxStunnedHP; damage lowers it while the boss is not in state 4,
     * and reaching zero or below switches to state 4.
     */
    public float stunnedHP;
    /**
     * Set by a switch event; while false, the engine's bounds and update checks treat the boss as
     * out of play and the entry state does not start walking.
     */
    public boolean isActive;
    public float bulletSpeed;
    public int attackStateCount;
    public int stunStateCount;
    public int plasmaBulletDamage;
    public int roundBulletDamage;
    public int standStateCount;
    public int walkLoopCount;
    public String platformMoveCinematicName;
    public String cinematicNode1Name;
    public String cinematicNode3Name;
    public Cinematic freezeCinematic;
    public Cinematic platformMoveCinematic;
    public Cinematic enterCinematic;
    /**
     * Receives every forwarded callback; it is replaced only through initStates or changeState.
     */
    public WallCrawlerStates currentState;
    public int gunBulletDamage;
    /**
     * Maps state ids to state objects as registered in initStates: 8 entry, 0 idle, 1 walk, 5
     * stand, 4 stunned, 6 plasma attack, 7 destroyed.
     */
    public DictionaryKeyValue stateMap;
    public float maxStunnedHP;
    /**
     * Shared by all instances; loaded once by loadConfig and released by _deallocateStatic.
     */
    public static ConfigrationAttributes configAttributes = null;
    public final String pauseEventName = "pause";
    public final String resumeEventName = "resume";
    public final String headBoneName = "head_01";
    public Bone bodyBone;
    public Bone gunBone;
    public Bone boneX;
    public Bone boneY;
    public Bone tailBone;
    /**
     * Set while _deallocateClass runs, so a nested call during teardown returns at once.
     */
    public boolean isDeallocated = false;
    public NumberPool<Integer> numberPool;
    /**
     * Index of the box named boundingbox inside the spine AABB collision, read by
     * hasBoundingBoxCollision.
     */
    public int boundingBoxIndex;

    /**
     * Order matters here: the config must be loaded before loadAttributes reads it, the skeleton
     * animation must exist before the collision reads its skeleton, and bones must be found before
     * initStates, because entering state 8 reads boneX and boneY.
     */
    public EnemyBossWallCrawler(EntityMapInfo entityMapInfo) {
        super(4001, entityMapInfo);
        loadConfig();
        loadAttributes();
        BitmapCacher.loadWallCrawlerBoss();
        SoundManager.loadBugBossSounds();
        this.doesEnvironmentalDamage = true;
        animation = new SkeletonAnimation(this, BitmapCacher.wallCrawlerBoss);

        numberPool = new NumberPool<Integer>(new Integer[]{5, 1, 6});
        // The collision is built from three named boxes, but only the one named boundingbox counts
        // for stun damage, through boundingBoxIndex.
        CollisionSpineAABB col = new CollisionSpineAABB(animation.skeleton.skeleton, this, "boundingbox1", "boundingbox2", "boundingbox");
        boundingBoxIndex = col.spineAabb.getIndex("boundingbox");
        col.setLayerName("enemyLayer");
        collision = col;
        initFromAttributes(configAttributes);
        findBones();
        initStates();
        setBlendDurations();
        animation.advance();

        Bullet.initChaserBulletPool();
        Bullet.initCustomBulletPool();
    }

    private void findBones() {
        bodyBone = animation.skeleton.skeleton.findBone("bone24");
        gunBone = animation.skeleton.skeleton.findBone("bone22");
        boneX = animation.skeleton.skeleton.findBone("bone18");
        boneY = animation.skeleton.skeleton.findBone("bone11");
        tailBone = animation.skeleton.skeleton.findBone("bone9");
    }

    public static void _initStatic() {
        configAttributes = null;
    }

    public static void _deallocateStatic() {
        if (configAttributes != null) {
            configAttributes.release();
        }
        configAttributes = null;
    }

    /**
     * Reads the CSV only on the first call; later instances reuse the same static attributes until
     * _deallocateStatic clears them.
     */
    public static void loadConfig() {
        //return if the config attributes are already loaded
        if (configAttributes != null) {
            return;
        }
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/bosses/wallCrawlerBoss.csv");
    }

    /**
     * Whole-number settings are read as floats and truncated by the int cast, so 3.7 becomes 3.
     * velocity.y starts at movementSpeed here, and onAwake zeroes it again.
     */
    private void loadAttributes() {
        maxHP = getFloatAttribute("HP");
        currentHP = maxHP;
        maxStunnedHP = getFloatAttribute("stunnedHP");
        stunnedHP = maxStunnedHP;
        damage = getFloatAttribute("acidicBodyDamage");
        movementSpeed = getFloatAttribute("speed");
        velocity.y = movementSpeed;
        platformMoveCinematicName = getStringAttribute("platformMoveCinematic");
        standStateCount = (int) getFloatAttribute("standStateCount");
        attackStateCount = (int) getFloatAttribute("attackStateCount");
        stunStateCount = (int) getFloatAttribute("stundStateCount");
        walkLoopCount=(int)getFloatAttribute("walkLoopCount");
        plasmaBulletDamage = (int) (getFloatAttribute("plasmaBulletDamge"));
        roundBulletDamage = (int) (getFloatAttribute("roundBulletDamage"));
        gunBulletDamage = (int) (getFloatAttribute("gunBulletDamage"));
        cinematicNode1Name = getStringAttribute("cinematicNode1");
        cinematicNode3Name = getStringAttribute("cinematicNode3");
        bulletSpeed = getFloatAttribute("bulletSpeed");
    }

    /**
     * A value in this entity's map attributes wins over the CSV value for the same key.
     */
    private String getStringAttribute(String attr) {
        return entityMapInfo.attributes.getOrDefault(attr, configAttributes.attributes.get(attr));
    }

    /**
     * Uses the same lookup as getStringAttribute; a value that is not a number makes
     * Float.parseFloat throw NumberFormatException.
     */
    private float getFloatAttribute(String attr) {
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(attr, configAttributes.attributes.get(attr)));
    }

    /**
     * Sets the blend time from the first animation of each pair to the second: 0.2 for every pair
     * except standAnimC to attackAnimI, which uses 0.02.
     */
    private void setBlendDurations() {
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.standAnimA, Constants.WALL_CRAWLER.standAnimB, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.standAnimB, Constants.WALL_CRAWLER.idleAnimD, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.attackAnimG, Constants.WALL_CRAWLER.attackAnimH, 0.2f);


        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.attackAnimH, Constants.WALL_CRAWLER.stunStartAnim, 0.2f);

        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.attackAnimD, Constants.WALL_CRAWLER.attackAnimE, 0.2f);

        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.attackAnimE, Constants.WALL_CRAWLER.attackAnimF, 0.2f);

        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.attackAnimA, Constants.WALL_CRAWLER.attackAnimB, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.attackAnimB, Constants.WALL_CRAWLER.idleAnimC, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.enterAnim, Constants.WALL_CRAWLER.standAnimC, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.standAnimC, Constants.WALL_CRAWLER.attackAnimI, 0.02f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.attackAnimI, Constants.WALL_CRAWLER.idleAnimE, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.enterAnim, Constants.WALL_CRAWLER.standAnimD, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.standAnimD, Constants.WALL_CRAWLER.walkLoopAnim, 0.2f);

        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.walkLoopAnim, Constants.WALL_CRAWLER.walkStopAnim, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.attackAnimC, Constants.WALL_CRAWLER.enterAnim, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.stunLoopAnim, Constants.WALL_CRAWLER.enterAnim, 0.2f);

        //--transition to idle
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.idleAnimD, Constants.WALL_CRAWLER.enterAnim, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.idleAnimE, Constants.WALL_CRAWLER.enterAnim, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.walkStopAnim, Constants.WALL_CRAWLER.enterAnim, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.idleAnimC, Constants.WALL_CRAWLER.enterAnim, 0.2f);

        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.stunStartAnim, Constants.WALL_CRAWLER.stunLoopAnim, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.walkLoopAnim, Constants.WALL_CRAWLER.stunLoopAnim, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.attackAnimF, Constants.WALL_CRAWLER.attackAnimC, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.attackAnimI, Constants.WALL_CRAWLER.attackAnimC, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.idleAnimE, Constants.WALL_CRAWLER.standAnimA, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.walkStopAnim, Constants.WALL_CRAWLER.standAnimA, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.enterAnim, Constants.WALL_CRAWLER.standAnimA, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.idleAnimC, Constants.WALL_CRAWLER.standAnimA, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.walkLoopAnim, Constants.WALL_CRAWLER.attackAnimG, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.standAnimD, Constants.WALL_CRAWLER.attackAnimG,0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.stunLoopAnim, Constants.WALL_CRAWLER.attackAnimG, 0.2f);

        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.attackAnimI, Constants.WALL_CRAWLER.attackAnimD, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.standAnimC, Constants.WALL_CRAWLER.attackAnimD, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.attackAnimC, Constants.WALL_CRAWLER.attackAnimD, 0.2f);

        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.enterAnim, Constants.WALL_CRAWLER.standAnimD, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.idleAnimC, Constants.WALL_CRAWLER.standAnimD, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.idleAnimD, Constants.WALL_CRAWLER.standAnimD, 0.2f);

        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.enterAnim, Constants.WALL_CRAWLER.standAnimC, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.idleAnimC, Constants.WALL_CRAWLER.standAnimC, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.idleAnimD, Constants.WALL_CRAWLER.standAnimC, 0.2f);

        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.stunLoopAnim, Constants.WALL_CRAWLER.walkLoopAnim, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.stunStartAnim, Constants.WALL_CRAWLER.walkLoopAnim, 0.2f);

        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.attackAnimC, Constants.WALL_CRAWLER.attackAnimI, 0.2f);
        animation.skeleton.setMixByIds(Constants.WALL_CRAWLER.attackAnimF,Constants.WALL_CRAWLER.walkLoopAnim,0.2f);
    }

    @Override
    public void handleCollision(GameObject other) {
        currentState.onCollide(other);
    }

    /**
     * Forwards collisions to the current state, so how contact is handled depends on which state
     * is active.
     */
    @Override
    public void applyDamage(Entity other, float damageApplied) {
        // Outside state 4 only stunnedHP drops, and only when the main bounding box is among the
        // current collisions; a bullet that lands is sent external event 12. With a multiplier of
        // 1, two hits of 30 on 40 remaining stunnedHP leave 10 and then -20, and the second hit
        // switches to state 4.
        if (currentState.stateId != 4) {
            if (!hasBoundingBoxCollision()) return;
            stunnedHP -= (damageApplied) * damageTakenMultiplier;
            if (other.isBullet) {
                other.onExternalEvent(12, this);
            }
            if (stunnedHP <= 0) {
                changeState(4);
            }
            return;
        }
        // In state 4, currentHP drops. Above zero a hit reaction plays; at zero or below with
        // explodeOnDie set, the boss is removed with an explosion, and otherwise updateEnemy moves
        // it to state 7.
        currentHP -= (damageApplied) * damageTakenMultiplier;
        if (currentHP > 0) {
            playHitReaction(other);
        } else if (currentHP <= 0 && explodeOnDie) {
            setRemove(true);
            VFX.createVFX(VFX.IN_AIR_EXPLOSION, position.x, position.y, 1, this);
        }
    }

    /**
     * Left empty so the boss is never removed for leaving the screen.
     */
    @Override
    public void removeIfOffScreen() {
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        EnemyUtils.draw(this, polygonSpriteBatch, point);
    }

    @Override
    public void updateEnemy() {
        // Once HP is at or below zero the boss enters the destroyed state a single time and stays
        // in it on later updates.
        if (currentHP <= 0 && currentState.stateId != 7) {
            changeState(7);
        }
        // State logic runs first, then the animation advances, and the collision bounds are
        // updated last so they follow the pose just computed.
        currentState.update();
        updateTintFlash();
        animation.advance();
        collision.updateBounds();

    }

    @Override
    public void onCustomAnimEvent(int eventId, float animEndTime, String attachName) {
        currentState.onAnimationEvent(eventId, animEndTime, attachName);
    }

    /**
     * startFight pauses gameplay and the destroyed state resumes it.
     */
    public void setGameplayPaused(boolean isPaused) {
        if (isPaused) {
            ViewGameplay.instance.pauseGameplay();
        } else {
            ViewGameplay.instance.resumeGameplay();
        }
    }

    /**
     * The old state's exit runs before the new state is looked up and entered, so each state can
     * undo its own setup; passing the current id re-enters the same state.
     */
    public void changeState(int stateId) {
        currentState.exit();
        currentState = (WallCrawlerStates) stateMap.get(stateId);
        currentState.enter();
    }

    @Override
    public void animationStateComplete(int currentAnimID) {
        currentState.onAnimationComplete(currentAnimID);
    }

    /**
     * A freeze event starts the freeze cinematic through the boss-fight screen, a fight event
     * starts the fight, and any other name is ignored.
     */
    @Override
    public void onCinematicEvent(String name, String[] tokens, Cinematic cinematic) {
        if (name.equals("freeze")) {
            ScreenBossFight.startBossCinematic(freezeCinematic, this);
        } else if (name.equals("fight")) {
            startFight();
        }
    }

    /**
     * Builds one state object per id and enters state 8 at once, which reads boneX and boneY, so
     * findBones must already have run.
     */
    public void initStates() {
        stateMap = new DictionaryKeyValue();
        stateMap.put(8, new WallCrawlerEnter(8, this));
        stateMap.put(0, new WallCrawlerIdle(0, this));
        stateMap.put(1, new WallCrawlerWalk(1, this));
        stateMap.put(5, new WallCrawlerStand(5, this));
        stateMap.put(4, new WallCrawlerStunned(4, this));
        stateMap.put(6, new WallCrawlerPlasmaAttack(6, this));
        stateMap.put(7, new WallCrawlerDestroyed(7, this));
        currentState = (WallCrawlerStates) stateMap.get(8);
        currentState.enter();
    }

    // true when the main bounding box is among the current collisions
    public final boolean hasBoundingBoxCollision() {
        Collision col = collision.spineAabb.getBox(boundingBoxIndex);
        // Matches by collisionId, so any entry in the collision list with the main box's id
        // counts; a null iterator means there are no collisions and gives false.
        Iterator itt = collision.spineAabb.collisionList.iterator();
        if (itt == null) return false;
        while (itt.moveNext()) {
            Collision col1 = (Collision) itt.getCurrent();
            if (col1.collisionId == col.collisionId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX additiveVFX, int type) {
        currentState.onVfxFinished(additiveVFX, type);
    }

    /**
     * Draws the state, HP and animation name beside the boss, and the state and animation again at
     * a fixed offset from the camera view.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        if (currentState != null) {
            Bitmap.drawStringAtOffset(polygonSpriteBatch, "state" + currentState, position.x + 300, position.y - 300, point);
        }
        drawBounds(polygonSpriteBatch, point);
        Bitmap.drawStringAtOffset(polygonSpriteBatch, "HP: " + currentHP , position.x+300, position.y - 400, point);
        Bitmap.drawStringAtOffset(polygonSpriteBatch, "anim: " + PlatformService.getCachedString(animation.animationId) , position.x+300, position.y - 340, point);

        Bitmap.drawString(polygonSpriteBatch, currentState + "", CameraController.getViewX() - 150.0f, CameraController.getViewY() +200 );
        Bitmap.drawString(polygonSpriteBatch, PlatformService.getCachedString(animation.animationId), CameraController.getViewX() - 150.0f, CameraController.getViewY() + 230);
    }


    /**
     * Each call blends offsetX and offsetY toward targetX and targetY with a factor of 0.01 and
     * applies them as the rotations of boneX and boneY.
     */
    public void updateBoneOffsets() {
        offsetX = Utility.lerp(offsetX, targetX, 0.01f);
        offsetY = Utility.lerp(offsetY, targetY, 0.01f);
        boneX.setRotation(offsetX);
        boneY.setRotation(offsetY);
    }

    /**
     * Called from a fight cinematic event, or directly by the entry state when there is no enter
     * cinematic.
     */
    public void startFight() {
        ViewGameplay.player.onBossFightStart();
        setGameplayPaused(true);
        changeState(5);
    }


    /**
     * Any event whose name contains activate sets isActive, which is true only when value is
     * exactly 1.0; because contains is used, a name such as deactivate matches too.
     */
    @Override
    public void onSwitchEvent(Switch_v2 theSwitch, String whichEvent, float value) {
        if (whichEvent.contains("activate")) {
            isActive = value == 1.0f;
        }
    }

    /**
     * Tears down the cinematics and every state in stateMap, clears the references, then lets the
     * superclass finish.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocated) {
            return;
        }
        isDeallocated = true;
        numberPool = null;
        bodyBone=null;
        gunBone=null;
        boneX=null;
        boneY=null;
        tailBone=null;
        if (platformMoveCinematic != null) {
            platformMoveCinematic._deallocateClass();
        }
        platformMoveCinematic = null;
        if (enterCinematic != null) {
            enterCinematic._deallocateClass();
        }
        enterCinematic = null;
        if (stateMap != null) {
            Iterator itr = stateMap.keyIterator();
            while (itr.moveNext()) {
                if (stateMap.get((Integer) itr.getCurrent()) != null) {
                    ((WallCrawlerStates) stateMap.get((Integer) itr.getCurrent())).deallocateState();
                }
            }
            stateMap.clear();
        }
        stateMap = null;
        if (freezeCinematic != null) {
            freezeCinematic._deallocateClass();
        }
        freezeCinematic = null;
        if (currentState != null) {
            currentState.deallocateState();
        }
        currentState = null;
        super._deallocateClass();
        isDeallocated = false;
    }

    /**
     * The rect is ignored, so the boss counts as inside the view only while a switch has made it
     * active.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return isActive;
    }

    /**
     * The rect is ignored, so the boss is updated only while a switch has made it active.
     */
    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return isActive;
    }

    /**
     * Pads the collision bounds by 100 on every side, so a collision spanning x 200 to 500 gives
     * left 100 and right 600; without a collision the superclass computes the bounds.
     */
    @Override
    public void updateObjectBounds() {
        if (this.collision != null) {
            this.left = this.collision.getMinX() - 100;
            this.right = this.collision.getMaxX() + 100;
            this.top = this.collision.getMinY() - 100;
            this.bottom = this.collision.getMaxY() + 100;
        } else {
            super.updateObjectBounds();
        }
    }

    /**
     * Must run after all map objects exist, because the cinematics are found by name in
     * PolygonMap.decorationsByName. The platform cinematic is paused at once. The enter and freeze
     * cinematics are looked up only when both node names are set and stay null otherwise, so the
     * entry state then starts the fight directly.
     */
    @Override
    public void onCreatedAllObjects() {
        platformMoveCinematic = (Cinematic) PolygonMap.decorationsByName.get(platformMoveCinematicName);
        platformMoveCinematic.handlePlaybackCommand(pauseEventName);
        if (cinematicNode1Name != null && cinematicNode3Name != null) {
            enterCinematic = (Cinematic) PolygonMap.decorationsByName.get(cinematicNode1Name);
            freezeCinematic = (Cinematic) PolygonMap.decorationsByName.get(cinematicNode3Name);
        }
    }

    /**
     * Zeroes the starting velocity set in loadAttributes, so the boss stays still until animation
     * event 1 in the entry state sets it again.
     */
    @Override
    public void onAwake() {
        velocity.y = 0;
    }

}
