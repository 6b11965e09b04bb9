/*
 * Shows a floating kill label, such as a double kill or headshot, at a killed target, with an
 * optional number on its skeleton, and removes itself when any animation state completes. The
 * static killCounts map tracks, per target UID, how many labels are alive. spawn increments the
 * count and shifts each new label 50 units in y per earlier label, and onDestroy decrements it and
 * drops the entry at zero. Labels draw 200 steps above the player.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class EnemyKillText extends GameObject {
    public static final int doubleKillId = PlatformService.hashString("doubleKill");
    public static final int tripleKillId = PlatformService.hashString("tripleKill");
    public static final int multikillId = PlatformService.hashString("multikill");
    public static final int headShotId = PlatformService.hashString("headShot");
    public static final int textId = PlatformService.hashString("text");

    public GameObject target;

    /**
     * Shared across all instances; _deallocateStatic replaces it with an empty map.
     */
    public static DictionaryKeyValue killCounts = new DictionaryKeyValue();

    public EnemyKillText(float x, float y, int animID, int killNum) {
        super(382);
        position.setXY(x, y);
        BitmapCacher.loadKillText();
        animation = new SkeletonAnimation(this, BitmapCacher.killText);
        animation.play(animID, false, 1);
        animation.advance();
        drawOrder = ViewGameplay.player.drawOrder+200;

        setNumber(killNum);
    }

    /**
     * The label is placed on the target's targetBoneChaserBullet bone if it has one, and at its
     * position otherwise.
     */
    public static void spawn(GameObject target, int id, int number){
        float x = target.position.x;
        float y = target.position.y;
        if(target.targetBoneChaserBullet != null){
            x = target.targetBoneChaserBullet.getWorldX();
            y = target.targetBoneChaserBullet.getWorldY();
        }
        int additionalKills = incrementKillCount(target);
        // Example: the third live label for a target gets (3-1)*50 = 100 added to y.
        float additionalY = (additionalKills-1)*50;
        EnemyKillText ekt = new EnemyKillText(x, y+additionalY,id,number);
        ekt.target = target;
        PolygonMap.getInstance().allEntities.add(ekt);
    }

    /**
     * Returns the count after incrementing, starting at 1 for a target UID not yet in the map.
     */
    public static int incrementKillCount(GameObject target){
        Integer killsVal = (Integer)killCounts.get(target.UID);
        if(killsVal == null){
            killsVal = 1;
            killCounts.put(target.UID, killsVal);
            return killsVal;
        } else {
            killsVal = killsVal+1;
            killCounts.put(target.UID, killsVal);
            return killsVal;
        }
    }

    public static void _deallocateStatic(){
        killCounts = new DictionaryKeyValue();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch,Point cameraDrawPos) {
        SpineSkeleton.drawAt(polygonSpriteBatch, animation.skeleton.skeleton,cameraDrawPos);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationStateComplete(int stateIndex) {
        setRemove(true);
    }

    @Override
    public void animationEvent(int eventIndex, float trackTime, String key) {

    }

    @Override
    public void update() {
        animation.advance();
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 200 by 200 box centred on the position, whatever the animation size.
        left = position.x - 100;
        bottom = position.y + 100;
        right = position.x + 100;
        top = position.y - 100;
    }

    /**
     * A killNum of 0 leaves the attachments unchanged. Below 9, "number" is set to the number's
     * text and "number2" is cleared. From 9 upward, both get the same text, so 12 sets each to
     * "12".
     */
    public final void setNumber(int killNum){
        if(killNum == 0) return;
        if(killNum < 9){
            animation.skeleton.skeleton.setAttachment("number", killNum+"");
            animation.skeleton.skeleton.setAttachment("number2", null);
        } else {
            animation.skeleton.skeleton.setAttachment("number", killNum+"");
            animation.skeleton.skeleton.setAttachment("number2", killNum+"");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the increment from spawn; a missing entry means nothing to undo.
        Integer killsVal = (Integer)killCounts.get(target.UID);
        if(killsVal == null){
            return;
        } else {
            killsVal = killsVal-1;
        }
        if(killsVal<=0){
            killCounts.remove(target.UID);
        } else {
            killCounts.put(target.UID, killsVal);
        }

    }
}
