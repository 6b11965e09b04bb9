/*
 * A ground enemy using the smallGuy skeleton that walks, turns around at walls, and falls and
 * lands through EnemyUtils. It draws a debug square ahead of itself and a short vertical line at
 * its front edge. Stats come from the EnemyLandSmallGuy CSV, parsed once into statics, and are
 * overridden by map attributes.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

public class TestEnemy extends Enemy {

    /**
     * Filled by loadConfig from the shared config map and kept after _deallocateStatic clears that
     * map.
     */
    public static float defaultHP, defaultSpeed, defaultDamage, defaultGravity, defaultMaxDownwardVelocity;
    public static boolean defaultFacePlayer;
    public static DictionaryKeyValue config;

    public boolean deallocating = false;

    public TestEnemy(EntityMapInfo entityMapInfo) {
        super(10, entityMapInfo);
        loadConfig();
        BitmapCacher.loadSmallGuyLand();
        knockbackVelocity = new Point();
        applyConfig(entityMapInfo.attributes);
        setupAnimation();
    }

    /**
     * Parses only when config is null. Boolean.parseBoolean yields false for anything other than
     * "true" in any letter case.
     */
    public static void loadConfig() {
        if (config != null) return;
        config = LoadResources.loadConfigMap("Configs/GameObjects/enemies/human/smallGuy/EnemyLandSmallGuy.csv");
        defaultHP = Float.parseFloat((String) config.get("HP"));
        defaultDamage = Float.parseFloat((String) config.get("damage"));
        defaultSpeed = Float.parseFloat((String) config.get("speed"));
        defaultGravity = Float.parseFloat((String) config.get("gravity"));
        defaultMaxDownwardVelocity = Float.parseFloat((String) config.get("maxDownwardVelocity"));
        defaultFacePlayer = Boolean.parseBoolean((String) config.get("facePlayer"));
    }

    /**
     * Keys present in the map attributes override the static defaults; HP sets both maxHP and
     * currentHP.
     */
    private void applyConfig(DictionaryKeyValue attributes) {
        maxHP = currentHP = attributes.containsKey("HP") ?
                Float.parseFloat((String) attributes.get("HP")) : defaultHP;
        damage = attributes.containsKey("damage") ?
                Float.parseFloat((String) attributes.get("damage")) : defaultDamage;
        movementSpeed = attributes.containsKey("speed") ?
                Float.parseFloat((String) attributes.get("speed")) : defaultSpeed;
        gravity = attributes.containsKey("gravity") ?
                Float.parseFloat((String) attributes.get("gravity")) : defaultGravity;
        maxVelocityY = attributes.containsKey("maxDownwardVelocity") ?
                Float.parseFloat((String) attributes.get("maxDownwardVelocity")) : defaultMaxDownwardVelocity;
    }

    /**
     * The collision must be built after the animation, since it wraps that animation's skeleton;
     * the walk animation is looked up by the hashed "_walk" name.
     */
    private void setupAnimation() {
        animation = new SkeletonAnimation(this, BitmapCacher.smallGuy);
        ((SkeletonAnimation) animation).play(PlatformService.hashString("_walk"), false, -1);
        collision = new CollisionSpine(((SkeletonAnimation) animation).skeleton.skeleton);
        ((CollisionSpine) collision).setLayerName("enemyLayer");
    }

    /**
     * Clears only the map, so the next construction parses the CSV again and overwrites the
     * defaults.
     */
    public static void _deallocateStatic() {
        config = null;
    }

    @Override
    public void handleCollision(GameObject other) {}

    @Override
    public void drawEnemy(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        EnemyUtils.draw(this, spriteBatch, cameraPoint);
        // The 10x10 square sits one collision width plus the x velocity ahead in the moving
        // direction; for example, a width of 40 and a vx of 3 moving right place it 43 units
        // ahead.
        Bitmap.fillRect(spriteBatch, position.x+movingDirection*collision.getWidth()+movingDirection*velocity.x - cameraPoint.x, position.y - cameraPoint.y, 10, 10, 255, 255, 0, 255);
        // The line sits half a width ahead and spans from half to three quarters of the collision
        // height above position.
        Bitmap.drawLine(spriteBatch, position.x + movingDirection*collision.getWidth()*0.5f - cameraPoint.x, position.y + collision.getHeight()/2 - cameraPoint.y,
                position.x + movingDirection*collision.getWidth()*0.5f - cameraPoint.x, position.y + collision.getHeight()*0.75f - cameraPoint.y, 1, 255, 255, 0, 255);
    }

    @Override
    public void updateEnemy() {
        // The wall turn and the fall run before the flip and advance, so the pose and the bounds
        // reflect this frame's direction.
        EnemyUtils.turnAroundAtWall(this);
        EnemyUtils.updateFallingAndLanding(this);
        ((SkeletonAnimation) animation).skeleton.skeleton.setFlipX(facingDirection == -1);
        ((SkeletonAnimation) animation).advance();
        collision.updateBounds();
    }

    @Override
    public void onCustomAnimEvent(int trackIndex, float trackTime, String eventName) {

    }

    @Override
    public void onAnimStateComplete(int trackIndex) {

    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }

}
