/*
 * A hostage object that waits for a configured number of enemy kills, counted from when it wakes.
 * It then plays a rescue animation, reports the rescue to ScoreManager and spawns a coin worth 5.
 * Damage lowers its HP and, at zero, plays a death animation; either ending removes the object
 * when its animation completes. Settings come from a CSV loaded once for all hostages, with
 * per-instance map attributes taking precedence. Animation ids are hashes of animation names
 * picked at random among matches, and the same hashes are compared with the current animationId
 * and with completed track numbers.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Animation;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.LowEndDeviceConfigManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.util.Iterator;

public class Hostage extends GameObject {
    /**
     * Shared by all hostages and loaded by the first constructor call.
     */
    public static ConfigrationAttributes config;
    public int arrivalAnim	;
    public int rescueAnim		;
    public int standAnim	;
    public int dieAnim;

    public int scoreAtStart;
    public int deathsRequired;
    public boolean showHandTutorial;

    public Hostage(EntityMapInfo entityMapInfo) {
        super(378, entityMapInfo);

        BitmapCacher.loadHostages();

        // loadConfig must come before readConfig, which reads config through getConfigString; the
        // animation must exist before its ids are looked up and before the collision is built on
        // its skeleton.
        loadConfig();
        readConfig();
        createAnimation();
        findAnimationIds();

        targetable = true;

        collision = new CollisionSpineAABB(animation.skeleton.skeleton,this);
        collision.setLayerName("enemyLayer");

        // Starts with the arrival animation, played once; its completion in animationStateComplete
        // switches to the stand animation.
        animation.play(arrivalAnim, false,1);
        animation.advance();
        useWaveSpawnPointScale = true;
    }

    public static void loadConfig(){
        if(config != null)return;
        config = new ConfigrationAttributes("Configs/GameObjects/Hostage.csv");

    }

    private String getConfigString(String id){
        // A value in the entity's map attributes wins over the CSV value, and when both are
        // missing the result is null.
        return entityMapInfo.attributes.getOrDefault(id, (String)config.attributes.get(id));
    }

    private float getConfigFloat(String id){
        // Throws NumberFormatException for text that is not a number and NullPointerException when
        // the value is missing.
        return Float.parseFloat(getConfigString(id));
    }

    @Override
    public void onAwake() {
        // Records the kill total at wake-up, so only kills after this point count toward the
        // rescue.
        scoreAtStart = ScoreManager.getUnflaggedKills() + ScoreManager.getFlaggedKills();
    }

    @Override
    public void update() {
        tryRewardCoins();
        // The root bone's scale follows the object's horizontal scale each frame, before the
        // animation advances and the collision bounds are refreshed from the posed skeleton.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX());
        animation.advance();
        collision.updateBounds();
    }

    @Override
    public void delayedUpdate() {
    }

    public final void tryRewardCoins(){
        int frame = animation.animationId;

        // Once the rescue or death animation is playing, the reward cannot be given again.
        if (frame == rescueAnim || frame == dieAnim) {
            return;
        }
        // Example: scoreAtStart 12 and deathsRequired 3 trigger the rescue when the combined kill
        // count reaches 15.
        if (ScoreManager.getUnflaggedKills() + ScoreManager.getFlaggedKills() - scoreAtStart >= deathsRequired) {

            animation.play(rescueAnim, false, 1);
            ScoreManager.hostageRescued();
            float x = position.x;
            float y = position.y;
            AdditiveVFX.createAdditiveVFX(VFX.COIN, x, y, 1, this);
            int coinValue = 5;
            Coin coin = Coin.spawnCoin(x, y, coinValue);
            if (showHandTutorial) {
                coin.showTutorial();
            }
        }
    }

    public final void spawnBloodVFX(Entity entity){
        if(entity == null)return;
        float radians = entity.rotation;
        // Only rotations of exactly 90 or 270 are passed on, negated, as the blood angle, and
        // every other rotation gives 0; flipX is set only for rotation 0.
        if (radians == 270 || radians == 90) {
            radians = -radians;
        } else {
            radians = 0;
        }
        boolean flipX = (entity.rotation == 0f);

        Point pos;
        pos = entity.position;

        // Bullets place the blood at their impact point instead of their own position, and are
        // then flagged as having played the impact.
        if (entity.isBullet) {
            pos = entity.bullet.getImpactVFXPos();
        }

        VFX.createVFX(VFX.BLOOD_BIG, pos, false, 1, radians, getScaleX() * 0.3f, flipX, this);
        if (entity.isBullet) {
            entity.bullet.isImpactPlayed = true;
        }
    }

    public final void createAnimation() {
        if (LowEndDeviceConfigManager.lowEndEnabled) {
            animation = new SkeletonAnimation(this, BitmapCacher.hostageFemale, true);
        } else {
            animation = new SkeletonAnimation(this, BitmapCacher.hostageMale, true);
        }
    }

    public final void readConfig(){
        currentHP = (maxHP = getConfigFloat("HP"));
        // Integer.parseInt throws on missing or non-integer text.
        deathsRequired = Integer.parseInt(getConfigString("enemyDeathsRequired"));
        // parseBoolean gives false for a missing value or for any text other than true, ignoring
        // case.
        showHandTutorial = Boolean.parseBoolean(getConfigString("showHandTutorialOnCoin"));
    }

    /**
     * Collects every animation name containing the given text, picks one by a random index below
     * the match count and returns its hash; for example, a skeleton with animations named die1 and
     * die2 may use either one for this hostage.
     */
    public int findAnimationId(String animationName, SpineSkeleton sk) {
        ArrayList<String> matchingAnimIds = new ArrayList<>();
        Iterator<Animation> iterator = sk.skeleton.getData().getAnimations().iterator();

        while(iterator.hasNext()) {
            Animation anim = iterator.next();
            String animName = anim.getName();
            if (animName.contains(animationName)) {
                matchingAnimIds.add(animName);
            }
        }

        return PlatformService.hashString(matchingAnimIds.get(PlatformService.randomIntBelow(matchingAnimIds.size())));
    }

    /**
     * Each of the four ids is drawn once per hostage, so a hostage keeps the same variant for its
     * whole lifetime.
     */
    public final void findAnimationIds(){
        arrivalAnim = findAnimationId("arrival",animation.skeleton);
        rescueAnim = findAnimationId("rescue",animation.skeleton);
        standAnim = findAnimationId("stand",animation.skeleton);
        dieAnim = findAnimationId("die",animation.skeleton);
    }

    @Override
    public void animationEvent(int trackNo, float trackTime, String eventName) {
        if(trackNo == 609){
            drawOrder = ViewGameplay.player.drawOrder;
        }
    }

    @Override
    public void animationStateComplete(int trackNo) {
        // trackNo is compared here with the animation-name hashes: arrival leads into the stand
        // animation, and both ending animations remove the object.
        if(trackNo == arrivalAnim){
            animation.play(standAnim, false,-1);
        }else if(trackNo == dieAnim){
            setRemove(true);
        }else if(trackNo == rescueAnim){
            setRemove(true);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        SpineSkeleton.drawAt(spriteBatch, animation.skeleton.skeleton, cameraPoint);

        if(Debug.entityNames){
            // Debug text shows the kills counted since wake-up over the kills required.
            drawString(spriteBatch,ScoreManager.getUnflaggedKills() + ScoreManager.getFlaggedKills() - scoreAtStart + "/"+deathsRequired, -125,cameraPoint);
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void takeDamage(Entity shooter, float damage) {
        if(ViewGameplay.instance.isFinished()) return;

        int frame = animation.animationId;
        // Hits are ignored while the hostage is arriving or being rescued; during the death
        // animation HP is already 0, so the check below ignores them too.
        if (frame == rescueAnim || frame == arrivalAnim) {
            return;
        }

        // Bullets whose data sets ignoreHostages pass through without doing damage.
        if (shooter != null && shooter.bullet != null && shooter.bullet.bulletData != null) {

            if (shooter.bullet.bulletData.ignoreHostages)
                return;
        }

        if (shooter != null && shooter.ID == 309)
            return;

        if (currentHP > 0) {

            currentHP -= damage;

            // HP is clamped at 0 and the death animation starts; blood is spawned on every
            // damaging hit, the last one included.
            if (currentHP <= 0) {
                currentHP = 0;
                animation.play(dieAnim, false,1);
            }
            spawnBloodVFX(shooter);
        }
    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }


}
