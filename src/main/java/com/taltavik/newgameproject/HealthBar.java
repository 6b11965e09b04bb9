/*
 * Draws one health bar for an Entity in one of two styles, chosen by hashing the name passed in.
 * The small style follows a bone of the owner's skeleton and fades out between hits; the large
 * screen-edge style is drawn from a MultiColourHealthBar's colour frames and shows a
 * remaining-frames count. initialize must run after construction and before any drawing, because
 * it sets the scale, the colour frames and the followed bone. update runs every frame: it moves
 * the small bar to its bone, eases trackedHP and displayedHP toward the owner's current HP and
 * updates the fade. Both draw methods render from those eased values, and only an
 * EnemyBossGiantRobo owner gets the regeneration skeleton shown by showRegen.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.enemies.bosses.giantRobo.EnemyBossGiantRobo;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HealthBar {
    public SpineSkeleton skeleton;
    public Point position;
    public Entity owner;

    public float barScale;
    /**
     * Inset on each side of the small bar's fill; initialize sets it to 2 for on-entity bars.
     */
    public float offsetX;
    /**
     * Full-HP value of displayedHP (255) for screen bars.
     */
    public float hpTarget;
    /**
     * Eased copy of the owner's HP that drives every fill width, so the bar slides rather than
     * jumps after a hit.
     */
    public float trackedHP;
    /**
     * Zero selects the tinted, fading path in drawEntityBar; initialize sets it to 0.
     */
    public float fillScale;
    public float lastHP;
    public int alpha = 255;
    /**
     * For screen bars, a 0 to 255 value proportional to HP that serves as the red glow's alpha.
     */
    public int displayedHP;
    /**
     * Hash of the constructor's name, compared with Constants.SHOW_HP_BAR values; initialize sets
     * nothing for any other hash.
     */
    public int barType;
    /**
     * Value that alpha eases toward: 255 while the damage timer runs, 0 afterwards.
     */
    public int flashAlpha;
    public boolean hidden;
    public boolean initialised;
    public boolean regenShown;
    public Bone skeletonBone;
    /**
     * Makes a nested deallocate during teardown return at once.
     */
    public boolean disposing = false;
    public MultiColourHealthBar colourBar;
    public Timer timer;
    public Bone hpBarBone;

    public HealthBar(Entity owner, String name, Point pos){
        barType = PlatformService.hashString(name);
        this.position = new Point(pos);
        this.owner = owner;
        if(owner instanceof EnemyBossGiantRobo){

            // The regeneration skeleton exists only for this owner type, so showRegen must only be
            // used with it, since update and drawScreenBar then use skeleton and skeletonBone.
            skeleton = new SpineSkeleton(null, BitmapCacher.healthRegenSkeletonData);
            skeleton.setAnimationByName("healthRegenrating", -1);
            skeletonBone = skeleton.skeleton.getRootBone();
        }

        // Times how long the on-entity bar stays fully visible after an HP change; see
        // updateAlpha.
        timer = new Timer(1.0f);
    }

    /**
     * Deallocating the bar also deallocates its owner entity, so call it only when the owner is
     * going away as well.
     */
    public void deallocate(){
        if(disposing)return;
        disposing = true;

        if(owner != null){
            owner._deallocateClass();
        }
        owner = null;

        if(position != null){
            position.dispose();
        }
        position = null;

        if(skeleton != null){
            skeleton.dispose();
        }
        skeleton = null;
        skeletonBone = null;
        hpBarBone = null;

        if(colourBar != null){
            colourBar.clearFrames();
        }
        colourBar = null;

        // Reset at the end so the flag only blocks re-entry while teardown is under way.
        disposing = false;
    }

public final void drawHpText(PolygonSpriteBatch spriteBatch, float offset) {
    GameFont font = HUDManager.font;
    // The text is "x" followed by the colour bar's remaining-frame count for the eased HP, centred
    // on the bar with a 3-unit nudge and drawn 10 units past offset.
    String s = "x" + colourBar.getRemainingFramesText(trackedHP);
        font.drawAt(s, spriteBatch, position.x - (font.measureWidth(s)/2) + 3, offset + 10);
}

public final void updateAlpha() {
    // Any HP change since the previous call restarts the timer and makes the bar fully opaque;
    // comparing with lastHP catches healing as well as damage.
    if (lastHP != owner.currentHP) {
        timer.play();
        alpha = 255;
        flashAlpha = 255;
    }

    // alpha eases toward flashAlpha by a tenth of deltaTime per call and is truncated to int.
    // Example with deltaTime 1 after the timer ends: 255 becomes 229, and at alpha 1 the step
    // gives 0.9, truncated to 0, which drawEntityBar skips.
    alpha = (int)Utility.lerp(alpha, flashAlpha, owner.deltaTime * 0.1f);

    if (timer.advance(owner.deltaTime)) {
        flashAlpha = 0;
    }

    lastHP = owner.currentHP;
}

    public void hideRegen() {
        regenShown = false;
    }

    public void drawEntityBar(PolygonSpriteBatch spriteBatch, Point cameraPoint)
    {
        if (hidden)return;
        if (owner.hide) return;
        if (alpha == 0) return;
        // Skips the bar once the scaled fill is under one unit wide. Example: with barScale 10 the
        // bar disappears when trackedHP drops below a tenth of maxHP.
        if((barScale * trackedHP) / owner.maxHP < 1f) return;

        if(fillScale == 0){

            // Owner ID 100 gets the face icon and every other owner the skull, placed before the
            // bar's start.
            if(owner.ID == 100){
                Bitmap.drawBitmapCenteredTinted(spriteBatch,BitmapCacher.faceIcon,position.x - BitmapCacher.faceIcon.getWidth()
                        - BitmapCacher.smallBar.getWidth()/2 - cameraPoint.x,position.y - BitmapCacher.faceIcon.getHeight()/2 - cameraPoint.y, alpha);
            }else{
                Bitmap.drawBitmapCenteredTinted(spriteBatch,BitmapCacher.skullIcon,position.x - BitmapCacher.skullIcon.getWidth()
                        - BitmapCacher.smallBar.getWidth()/2 - cameraPoint.x,position.y - BitmapCacher.skullIcon.getHeight()/2 - cameraPoint.y, alpha);
            }
            Bitmap.drawBitmapCenteredTinted(spriteBatch,BitmapCacher.smallBar,position.x - BitmapCacher.smallBar.getWidth()/2 - cameraPoint.x,position.y - BitmapCacher.smallBar.getHeight()/2 - cameraPoint.y, alpha);
            // The fill is scaled only horizontally, by barScale times the HP fraction; it starts
            // offsetX inside the bar's edge and is tinted with the fading alpha like the other
            // parts.
            Bitmap.drawBitmapTinted(spriteBatch,BitmapCacher.smallBarFill,position.x - BitmapCacher.smallBar.getWidth()/2 + offsetX - cameraPoint.x,position.y - BitmapCacher.smallBarFill.getHeight()/2 - cameraPoint.y, 0,0,0,((barScale * trackedHP) / owner.maxHP),1,255,255,255, alpha);
            Bitmap.drawBitmapCenteredTinted(spriteBatch,BitmapCacher.smallBarOutline,position.x - BitmapCacher.smallBarOutline.getWidth()/2 - cameraPoint.x,position.y - BitmapCacher.smallBarOutline.getHeight()/2 - cameraPoint.y, alpha);
        }else{
            Bitmap.drawBitmapFloat(spriteBatch,BitmapCacher.smallBar,position.x - BitmapCacher.smallBar.getWidth()/2 - cameraPoint.x,position.y - BitmapCacher.smallBar.getHeight()/2 - cameraPoint.y, 0,0,fillScale,1,1);
            Bitmap.drawBitmapFloat(spriteBatch,BitmapCacher.smallBarFill,position.x - BitmapCacher.smallBar.getWidth()/2 + (offsetX * 2) - cameraPoint.x,position.y - BitmapCacher.smallBarFill.getHeight()/2 - (offsetX * 2) - cameraPoint.y, 0,0,fillScale,((barScale * trackedHP) / owner.maxHP),1);
            Bitmap.drawBitmapFloat(spriteBatch,BitmapCacher.smallBarOutline,position.x - BitmapCacher.smallBarOutline.getWidth()/2 - cameraPoint.x,position.y - BitmapCacher.smallBarOutline.getHeight()/2 - cameraPoint.y, 0,0,fillScale,1,1);
        }

        if (Debug.collisionsAndPaths)
        {
            Bitmap.drawPixelAtOffsetColored(spriteBatch, position.x, position.y, cameraPoint, ColorRGBA.debugMarker);
        }

    }

public void drawScreenBar(PolygonSpriteBatch spriteBatch)
{
    if (hidden) return;

    // The first fill is full length in the next frame's colour as a backdrop, and the second,
    // scaled by the current frame's fill ratio, draws the current colour over it; the negative
    // scale mirrors both fills vertically.
    Bitmap.drawBitmapTinted(
            spriteBatch,
            BitmapCacher.healthBarFill,
            position.x + 1 - BitmapCacher.healthBarFill.getWidth()/2,
            position.y + 20 + BitmapCacher.healthBarBackground.getHeight()/2,
            0, 0,
            0,
            1,
            -barScale,
            colourBar.getNextRed(trackedHP),
            colourBar.getNextGreen(trackedHP),
            colourBar.getNextBlue(trackedHP),
            colourBar.getAlphaIfNotLast(trackedHP));

        Bitmap.drawBitmapTinted(
                spriteBatch,
            BitmapCacher.healthBarFill,
            position.x + 1 - BitmapCacher.healthBarFill.getWidth()/2,
            position.y + 20 + BitmapCacher.healthBarBackground.getHeight()/2,
            0, 0,
            0,
            1,
            -(barScale * colourBar.getFrameFillRatio(trackedHP)),
            colourBar.getRed(trackedHP),
            colourBar.getGreen(trackedHP),
            colourBar.getBlue(trackedHP),
            colourBar.getAlpha(trackedHP));

        Bitmap.drawBitmap(spriteBatch, BitmapCacher.healthBarFrame, position.x - BitmapCacher.healthBarFrame.getWidth()/2, position.y - BitmapCacher.healthBarFrame.getHeight()/2);


        // Values under 1 become 0 before displayedHP is used as the glow's tint.
        int alpha = displayedHP;
        displayedHP = alpha < 1 ? 0 : alpha;
        float offset = position.y - BitmapCacher.healthBarFrame.getHeight()/2;
        Bitmap.drawBitmap(spriteBatch, BitmapCacher.skullFrame, position.x - BitmapCacher.skullFrame.getWidth()/2, offset - 15 - BitmapCacher.skullFrame.getHeight()/2);
        Bitmap.drawBitmapCenteredTinted(spriteBatch, BitmapCacher.enemyRedGlow, (position.x + 3) - BitmapCacher.enemyRedGlow.getWidth()/2, 0 + offset - BitmapCacher.enemyRedGlow.getHeight(), displayedHP);
    Bitmap.drawBitmap(spriteBatch, BitmapCacher.bossIcon, position.x - BitmapCacher.bossIcon.getWidth()/2, offset - BitmapCacher.bossIcon.getHeight());
    drawHpText(spriteBatch, offset);

    if (Debug.collisionsAndPaths)
    {
        Bitmap.drawPixelColored(spriteBatch, position.x, position.y, ColorRGBA.debugMarker);
    }

    // Render a regenrating health bar.
    if (regenShown) {

            // Keep the batch's blend functions so they can be restored after the skeleton is drawn.
            int srcFunc = spriteBatch.getBlendSrcFunc();
            int dstFunc = spriteBatch.getBlendDstFunc();

            SpineSkeleton.drawAtOrigin(spriteBatch,skeleton.skeleton,true);

            spriteBatch.setBlendFunction(srcFunc, dstFunc);
    }
}



    public void initialize()
    {
        if (barType == Constants.SHOW_HP_BAR.SCREEN_RIGHT || barType == Constants.SHOW_HP_BAR.SCREEN_LEFT) {
            int ux = barType == Constants.SHOW_HP_BAR.SCREEN_LEFT ? 1 : 0;
            position.x = GameManager.screenWidth * (ux == 1 ? 0.04f : 0.96f);
            position.y = GameManager.screenHeight * 0.66f;
            // barScale is the background-to-fill height ratio, so a full fill spans the
            // background's height.
            barScale = BitmapCacher.healthBarBackground.getHeight() / BitmapCacher.healthBarFill.getHeight();
            displayedHP = 255;
            // displayedHP starts at 255 and later eases toward 255 times the HP fraction. Example:
            // at half HP the target is 127.5.
            hpTarget = 255;
            trackedHP = owner.currentHP;
            colourBar = new MultiColourHealthBar(owner.maxHP);
        }
        else if (barType == Constants.SHOW_HP_BAR.ON_ENTITY) {
                offsetX = 2;
                // Sizes the fill so that at full HP it spans the bar width minus offsetX on both
                // sides. Example: a bar 44 wide and a fill 4 wide give (44 - 4) / 4 = 10.
                barScale = ((BitmapCacher.smallBar.getWidth() - (offsetX * 2)) / BitmapCacher.smallBarFill.getWidth());

                hpBarBone = owner.gameObject.animation.skeleton.skeleton.findBone("hpBarBone");
                // Falls back to the root bone when the skeleton has no bone named hpBarBone, so
                // update has a bone to follow.
                if (hpBarBone == null) {
                    hpBarBone = owner.gameObject.animation.skeleton.skeleton.getRootBone();

                }
            trackedHP = owner.currentHP;
                fillScale = 0;
                initialised = true;
                timer.play();
                lastHP = owner.currentHP;
                // Starting at alpha 0 keeps the bar invisible until the owner's HP first changes.
                alpha = 0;
                flashAlpha = 0;
            }
    }

    public void showRegen() {
        regenShown = true;
    }

    public void update()
    {
        if(this.barType == Constants.SHOW_HP_BAR.ON_ENTITY) {
            this.position.x = this.hpBarBone.getWorldX();
            this.position.y = this.hpBarBone.getWorldY();
        }
        if (regenShown) {

            // Places the regeneration skeleton at the end of the current fill, which is the fill
            // height times the scaled HP fraction measured back from the background's far edge;
            // the root bone is turned 90 degrees to lie along the vertical bar.
            float adjustedLength = BitmapCacher.healthBarFill.getHeight() * ((barScale * trackedHP) / owner.maxHP);
            float adjustedYPos = this.position.y + BitmapCacher.healthBarBackground.getHeight() / 2 - adjustedLength;

            skeleton.skeleton.setY(adjustedYPos);
            skeleton.skeleton.setX(this.position.x);
            skeletonBone.setRotation(90f);
            skeleton.update();
        }

        // trackedHP closes 10% of the gap per update once the owner is dead and 5% otherwise.
        // Example: trackedHP 100 with currentHP 0 becomes 90.
        float speed = owner.currentHP <= 0 ? 0.1f : 0.05f;
        trackedHP = Utility.lerp(trackedHP, this.owner.currentHP, speed);

        // displayedHP moves 1% toward its target per update and is truncated. Example: 200 heading
        // toward 100 becomes 199.
        displayedHP = (int) Utility.lerp(displayedHP, hpTarget * owner.currentHP / owner.maxHP, 0.01f);

        updateAlpha();
    }
}
