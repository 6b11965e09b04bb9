/*
 * Drives one shop button for a booster, either a gun (type 3) or an ability (type 2), from setup
 * through drawing and touch handling. setGun or setAbility must run first, because they pick the
 * five animation hashes, anchor bone, cost, attachment and label that every other method relies
 * on. updatePosition then keeps the skeleton on its anchor bone each frame. A touch on an idle
 * button focuses it and plays the lock select intro, whose completion switches to the looping lock
 * select state, where the try and cost boxes respond. Buttons coordinate through the static
 * ViewBooster.lastButton and ViewBooster.equippedButton, resetting one another to idle.
 */
package com.taltavik.newgameproject.GUI;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.PlayerAbilitiesAndGuns;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class BoosterViewBoosterButtons implements AnimationEventListener {
    public String boosterKey;
    public SpineSkeleton skeleton;
    public com.esotericsoftware.spine.Bone nameBone;
    public com.esotericsoftware.spine.Bone costBone;
    public CollisionSpine collision;
    public Point position;
    public String label;
    public int type;                   //2 ability, 3 gun
    public com.esotericsoftware.spine.Bone anchorBone;       //attach to a bone in the booster view
    public int cost;
    /**
     * Reused across touches: onTouch clears it and refills it with the attachments under the touch
     * point.
     */
    public ArrayList hitAttachments;

    public boolean active;
    public static int tryResult = 1; //returned when the try box is touched
    public int idleAnim;
    public int lockAnim;
    public int lockSelectInterAnim;        //from lock to lock select
    public int lockSelectAnim;             //looped after the lock select intro
    public int selectedAnim;               //ownership anim


    public BoosterViewBoosterButtons(SkeletonResources res) {
        this.skeleton = new SpineSkeleton(this, res);
        // Collision bounds come from the skeleton's bounding box attachments and are refreshed in
        // updatePosition.
        this.collision = new CollisionSpine(skeleton.skeleton);

        // The name and cost bones anchor the label and price text drawn in render.
        nameBone = this.skeleton.skeleton.findBone("name");
        costBone = this.skeleton.skeleton.findBone("cost");
        active = false;
        this.position = new Point();
        hitAttachments = new ArrayList();
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float floatValue, String name) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Finishing the intro into lock select hands over to the looping lock select animation.
        if (animationId == lockSelectInterAnim)
            skeleton.setAnimationLooped(lockSelectAnim, true);
    }

    /**
     * Text is drawn after the skeleton so it sits on top of the art.
     */
    public void render(PolygonSpriteBatch polygonSpriteBatch, GameFont arialRoundRegular) {
        SpineSkeleton.draw(polygonSpriteBatch, skeleton.skeleton);
        collision.debugRender(polygonSpriteBatch, Point.ZERO);
        drawCount(polygonSpriteBatch, arialRoundRegular);
        drawLabel(polygonSpriteBatch, arialRoundRegular);
        drawCost(polygonSpriteBatch, arialRoundRegular);
    }

    public final void drawCost(PolygonSpriteBatch polygonSpriteBatch, GameFont arialRoundRegular) {
        // The price shows only while the looping lock select state plays; it stays hidden during
        // the intro and in every other animation.
        if (skeleton.animationIndex != lockSelectAnim) return;
        float x = costBone.getWorldX();
        float y = costBone.getWorldY();
        String text = "" + cost;
        float s = 1;
        // Centers the text on the cost bone: a price that measures 60 wide at scale 1 starts 30
        // left of the bone, and the baseline drops by half a line height.
        x -= arialRoundRegular.measureWidth(text) * s / 2;
        y -= arialRoundRegular.getLineHeight() * s / 2;
        arialRoundRegular.drawTinted(text, polygonSpriteBatch, x, y, 255, 255, 255, 255, s);
    }

    public final void drawCount(PolygonSpriteBatch polygonSpriteBatch, GameFont arialRoundRegular) {
        if (type == 3 || skeleton.animationIndex == lockAnim) return;    //dont draw gun counts or for locked items
        // boosterKey is mapped through objectNameByInternalName because buy counts are kept per
        // object name; a name with no recorded purchases gives null, which is treated as zero.
        String objectName = (String) PowerUps.objectNameByInternalName.get(boosterKey);
        Integer count = (Integer) PlayerAbilitiesAndGuns.buyCounts.get(objectName);
        if (count == null) count = 0;
        if (count == 0) return;
        // The count sits 35 left of and 45 below the root bone and is centered there at scale 1.5,
        // so text 20 wide moves another 15 left.
        float x = skeleton.skeleton.getRootBone().getWorldX() - 35;
        float y = skeleton.skeleton.getRootBone().getWorldY() - 45;
        String text = "" + count;
        float s = 1.5f;
        x -= arialRoundRegular.measureWidth(text) * s / 2;
        y -= arialRoundRegular.getLineHeight() * s / 2;
        arialRoundRegular.drawTinted(text, polygonSpriteBatch, x, y, 255, 255, 255, 255, s);
    }

    public final void drawLabel(PolygonSpriteBatch polygonSpriteBatch, GameFont arialRoundRegular) {
        // Guns and abilities show their labels in opposite states, both centered on the name bone
        // at scale 0.8.
        if (type == 3 && skeleton.animationIndex != lockSelectAnim) {
            //draw for gun when not in lock select
            float x = nameBone.getWorldX();
            float y = nameBone.getWorldY();
            String text = "" + label;
            float s = 0.8f;
            x -= arialRoundRegular.measureWidth(text) * s / 2;
            y -= arialRoundRegular.getLineHeight() * s / 2;
            arialRoundRegular.drawTinted(text, polygonSpriteBatch, x, y, 255, 255, 255, 255, s);
        } else if (type == 2 && skeleton.animationIndex == lockSelectAnim) {
            //draw only for lock select and abilities
            float x = nameBone.getWorldX();
            float y = nameBone.getWorldY();
            String text = "" + label;
            float s = 0.8f;
            x -= arialRoundRegular.measureWidth(text) * s / 2;
            y -= arialRoundRegular.getLineHeight() * s / 2;
            arialRoundRegular.drawTinted(text, polygonSpriteBatch, x, y, 255, 255, 255, 255, s);
        }
    }

    /**
     * Returns tryResult when the try box of a button in lock select is touched, and -1 for every
     * other outcome, including purchases and focus changes.
     */
    public int onTouch(float x, float y) {
        hitAttachments.clear();
        collision.getCollidedAttachments(x, y, hitAttachments);
        String objectName = (String) PowerUps.objectNameByInternalName.get(boosterKey);
        // An owned gun is equipped straight away, whatever its animation state; the focused button
        // is first reset to idle.
        if (type == 3 && PlayerAbilitiesAndGuns.isOwned(objectName)) {
            //ownership check for gun
            if (ViewBooster.lastButton != null) ViewBooster.lastButton.playIdle();    //reset view
            selectAbility();
            Game.playStartSound();
        } else if (skeleton.animationIndex == lockSelectAnim) {
            // The try and cost boxes are told apart by their bounding box names, so the attachment
            // names in the skeleton must match these strings.
            ArrayList touched = extractBoundingBoxes(hitAttachments);
            if (touched.contains("tryBoundingbox")) {
                return tryResult;
            } else if (touched.contains("costBoundingbox")) {
                // The price is checked against the coin balance before anything is spent, so a
                // failed purchase changes no state.
                if (cost > ScoreManager.getCoins()) {
                    //cannot buy, not enough currency
                    SoundManager.playSimple(152, false);
                } else {
                    // Coins are deducted and saved before finishPurchase records the unlock, and a
                    // currency sink event is sent with the amount spent.
                    ScoreManager.setCoins(ScoreManager.getCoins() - cost);
                    ScoreManager.saveCoins();
                    PlayerWallet.sendCurrencySinkEvent("BuyBooster", cost, "Regular");
                    finishPurchase(false);
                    SoundManager.playSimple(153, false);
                }
            } else {
                // A touch in lock select outside both boxes closes the focus and returns the
                // button to idle.
                Game.playStartSound();
                playIdle();
            }
        } else {
            Game.playStartSound();
            focus();
        }
        return -1;
    }

    /**
     * For guns, withoutAd true marks the gun permanent, while false unlocks it through storage and
     * raises its buy count; both gun paths end by equipping it. Abilities are only unlocked, and
     * their animation is left as it is.
     */
    public void finishPurchase(boolean withoutAd) {
        if (type == 3) {
            if (withoutAd) {
                String objectName = (String) PowerUps.objectNameByInternalName.get(boosterKey);
                PlayerAbilitiesAndGuns.markPermanent(objectName);
                selectAbility();
            } else {
                unlockBooster();
                selectAbility();
            }
        } else
            unlockBooster();
    }

    public final void unlockBooster() {
        String objectName = (String) PowerUps.objectNameByInternalName.get(boosterKey);
        // The unlock is stored as a string flag keyed by object name, and the buy count that
        // drawCount shows goes up by one.
        Storage.putString(objectName + "_UNLOCKED_BY_DYNAMIC_IAP", "true");
        PlayerAbilitiesAndGuns.incrementBuyCount(objectName);
    }

    public final void selectAbility() {
        // Only one button is equipped at a time: the previous one returns to idle before this one
        // takes its place and plays the selected animation.
        if (ViewBooster.equippedButton != null) ViewBooster.equippedButton.playIdle();    //reset view
        ViewBooster.equippedButton = this;
        playSelected();
    }

    public final ArrayList extractBoundingBoxes(ArrayList hitAttachments) {
        ArrayList extracted = new ArrayList();
        // Every hit attachment must be a BoundingBoxAttachment, or the cast throws.
        for (int i = 0; i < hitAttachments.count(); i++) extracted.add(((BoundingBoxAttachment) hitAttachments.get(i)).getName());
        return extracted;
    }

    public boolean isTouched(float x, float y) {
        // A hit is reported when the lookup at the point returns a non-empty bounding box name.
        String name = collision.getBoundingBoxNameAt(x, y);
        return !name.equals("");
    }

    /**
     * Until this or setAbility runs, the animation hash fields keep Java's default of zero.
     */
    public void setGun(String objectName, com.esotericsoftware.spine.Bone boneInBooster, int cost) {
        type = 3;
        lockAnim = PlatformService.hashString("lockGun");
        idleAnim = PlatformService.hashString("idleGun");
        lockSelectAnim = PlatformService.hashString("lockGunSelect");
        lockSelectInterAnim = PlatformService.hashString("lockGunSelectInter");
        selectedAnim = PlatformService.hashString("selectedGun");

        anchorBone = boneInBooster;
        boosterKey = objectName;
        this.cost = cost;
        // The gun slot shows the attachment named by objectName, and the label comes from mapping
        // boosterKey to an object name and then to a display name.
        skeleton.skeleton.setAttachment("gun", objectName);
        label = (String) PowerUps.displayNameByObjectName.get((String) (PowerUps.objectNameByInternalName.get(boosterKey)));
    }

    public void playIdle() {
        skeleton.setAnimationLooped(idleAnim, true);
    }

    public void playLock() {
        skeleton.setAnimationLooped(lockAnim, true);
    }

    public void playSelected() {
        skeleton.setAnimationLooped(selectedAnim, true);
    }

    public void updatePosition() {
        // Following the anchor bone keeps the button on its place in the booster view; bounds are
        // refreshed after the skeleton update so touches match the drawn pose.
        position.setXY(anchorBone.getWorldX(), anchorBone.getWorldY());
        skeleton.skeleton.setPosition(position.x, position.y);
        skeleton.update();
        collision.updateBounds();
    }

    //used in booster view
    public void focus() {
        // Focus takes effect only from idle, so touching a button that is already focused or
        // selected does nothing here. The old focused button returns to idle unless it is equipped.
        if (skeleton.animationIndex == idleAnim) {
            if (ViewBooster.lastButton!=null && ViewBooster.lastButton!=ViewBooster.equippedButton) {
                ViewBooster.lastButton.playIdle();
            }
            // The intro is played without looping so that its completion reaches
            // animationStateCompleteOfSkeleton, which switches to the looping lock select.
            skeleton.setAnimationLooped(lockSelectInterAnim, false);
            ViewBooster.lastButton = this;
        }
    }

    /**
     * Sets up the button as an ability, with the ability animation set and the abilities slot; the
     * label lookup is the same as for guns.
     */
    public void setAbility(String objectName, com.esotericsoftware.spine.Bone boneInBooster, int cost) {
        type = 2;
        lockAnim = PlatformService.hashString("lockAbilities");
        idleAnim = PlatformService.hashString("idleAbilities");
        lockSelectAnim = PlatformService.hashString("lockAbilitiesSelect");
        lockSelectInterAnim = PlatformService.hashString("lockAbilitiesSelectInter");
        selectedAnim = PlatformService.hashString("selectedAbilities");

        anchorBone = boneInBooster;
        boosterKey = objectName;
        skeleton.skeleton.setAttachment("abilities", objectName);
        this.cost = cost;
        label = (String) PowerUps.displayNameByObjectName.get((String) (PowerUps.objectNameByInternalName.get(boosterKey)));
    }
}
