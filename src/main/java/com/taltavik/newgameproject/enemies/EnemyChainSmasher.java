/*
 * An enemy hanging from a chain that plays an impact animation and shakes the camera when it
 * touches ground, and sends event 10 to non-bullet objects it collides with. Cinematic timelines
 * move it. After each location change the skeleton is re-posed and the collision box is stretched
 * up to chainLimitY, so the chain's span collides too. Drawing tiles a chain bitmap from the chain
 * bone up to that same limit before drawing the body. Per-entity map attributes override a CSV
 * config that all instances share, and a switch clears the active flag to stop both updates and
 * drawing.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;

public class EnemyChainSmasher extends Enemy {

    public boolean disposing = false;
    public Bitmap chainImage;
    public static ConfigrationAttributes configAttributes;
    public float chainLimitY;
    public float scale;
    public Bone chainBone;
    public boolean active;
    public String animationName;
    public int impactAnimationId;
    public int idleAnimationId;
    public Bone vfxBone;
    public Timer timer;

    public EnemyChainSmasher(EntityMapInfo entityMapInfo) {
        // Config must load before initialize, because it sets scale and animationName, which
        // initialize uses for the skeleton, the hitbox and the chosen animations.
        super(313, entityMapInfo);
        BitmapCacher.loadSmasher();
        loadChainSmasherConfig();
        initialize();
        targetable = false;

    }

    private void loadChainSmasherConfig() {
        // The CSV config is loaded once into a static and shared by every smasher until
        // _deallocateStatic releases it.
        if (configAttributes == null) configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyChainSmasher.csv");
        maxHP = currentHP = Float.parseFloat(entityMapInfo.attributes.getOrDefault("HP", configAttributes.hp + ""));
        damage = Float.parseFloat(entityMapInfo.attributes.getOrDefault("damage", configAttributes.damage + ""));
        damageTakenMultiplier = Float.parseFloat(entityMapInfo.attributes.getOrDefault("damageMultiplier", configAttributes.damageMultiplier + ""));
        // The limit is stored negated: the default of 999 becomes the -999 sentinel, which
        // drawChain replaces with the top of PolygonMap.objectRemoveRect on the first draw.
        chainLimitY = -Float.parseFloat(entityMapInfo.attributes.getOrDefault("yChainLimit", "999"));
        scale = getScaleX();
        animationName = entityMapInfo.attributes.getOrDefault("animationName", "scifiCrusher");
    }

    public static void _deallocateStatic() {
        // Releases the shared config, so the next constructor reloads it from the CSV.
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
        // The damage amount is ignored and this enemy's HP is not touched; only an entity of type
        // 2 receives event 12.
        if (gameObject.type == 2)
            gameObject.onExternalEvent(12, this);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (!active) return;
        // The chain is drawn first so that the body is drawn over its lower end.
        drawChain(polygonSpriteBatch, point);
        EnemyUtils.draw(this, polygonSpriteBatch, point);
    }

    @Override
    public void updateEnemy() {
        // Both halves return early while inactive, so a deactivated smasher neither animates nor
        // changes its ground state.
        updateBeforeCinematicTimeLineUpdate();

        updateAfterCinematicTimeLineUpdate();
    }

    public final void updateGroundState() {
        // Ground is probed at the entity's x and at the bottom edge of the hitbox.
        if (PolygonMap.getInstance().getPolygonAt(position.x, collision.aabb.maxY) != null) {
            // isOnGround makes the impact animation and camera shake fire once per landing rather
            // than on every grounded frame.
            if (!isOnGround) {
                animation.play(impactAnimationId, false, 1);
                shakeCameraOnHit();
                isOnGround = true;
            }
        } else {
            isOnGround = false;
            // Back to idle once the smasher has risen to near the chain limit, offset by half the
            // animation's height.
            if (position.y <= chainLimitY+animation.getHeight()/2)
                animation.play(idleAnimationId, false, -1);
        }
    }

    public final void drawChain(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        float topOffset = scale * 5f;

        float chainX = chainBone.getWorldX() + 1.5f;
        float topY = chainBone.getWorldY() + topOffset;

        float bitmapScaleY = scale;
        // The sentinel is resolved lazily; once the field holds the real limit, this check stops
        // matching.
        if (chainLimitY == -999f) chainLimitY = PolygonMap.objectRemoveRect.getTop();
        float chainLimitY = this.chainLimitY;
        float bitmapHeight = chainImage.getHeight() * bitmapScaleY;
        float remainingLength = topY - chainLimitY;
        if (remainingLength > 0) {
            // tile the chain bitmap from the bone up to the chain limit
            int totalChains = (int) (remainingLength / bitmapHeight) + 1;
            // Tiles start one bitmap above the top point and step toward smaller y. For example,
            // topY 500, a limit of 100 and a bitmap height of 64 give 400/64 = 6, plus 1, so 7
            // tiles are drawn at y 436 down to 52, and the last one reaches past the limit so the
            // span is fully covered.
            float y = topY - bitmapHeight;
            for (int i = 0; i < totalChains; i++) {
                // Each tile is centred horizontally on the bone using the scaled width and is
                // shifted by the camera point.
                Bitmap.drawBitmapFloat(polygonSpriteBatch,
                        chainImage,
                        chainX - ((chainImage.getWidth() * bitmapScaleY) / 2) - point.x,
                        y - point.y,
                        0, 0, 0,
                        bitmapScaleY, bitmapScaleY
                );
                y -= bitmapHeight;
            }
        }
    }

    public final void chooseAnimationByName() {
        // Each recognised name sets the chain bitmap and the impact and idle animation ids
        // together; the attribute defaults to scifiCrusher.
        switch (animationName) {
            case "scifiCrusher":
                chainImage = BitmapCacher.smasherPistonMid;
                impactAnimationId = Constants.SMASHER.SCIFI_CRUSHER_IMPACT;
                idleAnimationId = Constants.SMASHER.SCIFI_CRUSHER_IDLE;
                break;
            case "crusher":
                chainImage = BitmapCacher.smasherPipe;
                impactAnimationId = Constants.SMASHER.CRUSHER_IMPACT;
                idleAnimationId = Constants.SMASHER.CRUSHER_IDLE;
                break;
            case "hammer1":
                chainImage = BitmapCacher.smasherSpring;
                impactAnimationId = Constants.SMASHER.HAMMER1_IMPACT;
                idleAnimationId =  Constants.SMASHER.HAMMER1_IDLE;
                break;
            case "hammer2":
                chainImage = BitmapCacher.smasherHammerSpring;
                impactAnimationId = Constants.SMASHER.HAMMER2_IMPACT;
                idleAnimationId = Constants.SMASHER.HAMMER2_IDLE;
                break;
            case "scifiSpike":
                chainImage = BitmapCacher.smasherPipeJoints;
                impactAnimationId = Constants.SMASHER.SCIFI_SPIKE_IMPACT;
                idleAnimationId = Constants.SMASHER.SCIFI_SPIKE_IDLE;
                break;
        }
    }

    @Override
    public void onAnimStateComplete(int animationId) {
        // Once the impact animation ends, the smasher loops its idle animation.
        if (animationId == impactAnimationId) {
            animation.play(idleAnimationId, false, -1);
        }
    }

    @Override
    public void _deallocateClass() {
        // The disposing flag stops re-entry if the base cleanup calls back into this method, and
        // it is reset afterwards.
        if (disposing) return;
        disposing = true;
        chainImage = null;
        chainBone = null;
        vfxBone = null;
        super._deallocateClass();
        disposing = false;
    }

    public void initialize() {
        animation = new SkeletonAnimation(this, BitmapCacher.smasher, true);
        // Skeleton and hitbox use the same scale, so the drawn body and the collision match.
        animation.skeleton.skeleton.getRootBone().setScale(scale);
        collision = new CollisionAABB(this, 0, 0);
        collision.setLayerName("environmentalDamage");
        collision.aabb.setScale(scale);
        timer = new Timer(1f);

        // bone2 anchors the top of the drawn chain, and vfxBone places the impact effect.
        chainBone = animation.skeleton.skeleton.findBone("bone2");
        vfxBone = animation.skeleton.skeleton.findBone("vfxBone");
        isAcidBody = true;

        active = true;
        // This must run before play, because it sets idleAnimationId.
        chooseAnimationByName();

        animation.play(idleAnimationId, false, -1);
        // Advancing once poses the skeleton, so updateBounds computes the box from the idle pose
        // before the first frame.
        animation.advance();
        collision.updateBounds();
    }

    @Override
    public void onCinematicEvent(String eventName, String[] parameters, Cinematic cinematic) {
        super.onCinematicEvent(eventName, parameters, cinematic);
        // Impact effects are skipped in dev builds; createVFX may return null, and then nothing is
        // scaled.
        if (!Game.isDevBuild && eventName.equals("playVFX")) {
            Entity vfx = VFX.createVFX(VFX.SMASHER_IMPACT, vfxBone, false, 1, this);
            if (vfx != null)
                vfx.setScale(scale);
        }
    }

    @Override
    public void onCinematicTimeLineApplied(CinematicTimeLine cinematicTimeLine, float value, Cinematic cinematic) {
        super.onCinematicTimeLineApplied(cinematicTimeLine, value, cinematic);
        // Only location keys move the body, so only they need the re-pose and bounds update.
        if (cinematicTimeLine.type == CinematicTimeLine.TimeLineType.LOCATION) {
            animation.update();
            collision.updateBounds();
            // Sets the top of the box to the chain limit, truncated to int, so the whole chain
            // column collides.
            collision.aabb.minY = (int) chainLimitY;
        }
    }

    @Override

    public void onSwitchEvent(Switch_v2 sw, String switchTriggerType, float switchValue) {
        if (switchTriggerType.equals("activate")) {
            // A value of 1 activates and any other value deactivates; other trigger types are
            // ignored.
            active = switchValue == 1f;
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        if (!active) return;
        updateGroundState();
        animation.update();
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        if (!active) return;
        updateTintFlash();
    }

    @Override
    public void updateObjectBounds() {
        // Skipped until initialize has created the collision.
        if (collision != null) {
            left = collision.getMinX();
            right = collision.getMaxX();
            top = collision.getMinY();
            bottom = collision.getMaxY();
        }
    }
}
