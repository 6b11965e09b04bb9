/*
 * Shows a centred Spine popup for goals, loaded at 0.7 scale from the achievement folder. A play
 * call unhides it, and any animation completion hides it again through the listener. While hidden,
 * nothing is drawn or advanced. The static ids are hashes of animation names for callers to pass
 * to playAnimation().
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HudGoalInfo {
    public static final int reloadId = PlatformService.hashString("reload");
    public static final int slowMoId = PlatformService.hashString("slowMo");
    public static final int shieldId = PlatformService.hashString("shield");
    public static final int adrenalineId = PlatformService.hashString("adrenaline");
    public static final int airStrikeId = PlatformService.hashString("airStrike");
    public boolean disposed = false;
    public SpineSkeleton skeleton;
    public boolean hidden = true;

    public HudGoalInfo() {
        SkeletonResources sk = new SkeletonResources("Images/GUI/achievement",.7f); // 0.7 = 70 % of original scale (1)
        AnimationEventListener listener = new AnimationEventListener() {

            @Override
            public void animationEventOfSkeleton(int eventId, float floatValue, String eName) {
            }

            @Override
            public void animationStateCompleteOfSkeleton(int animationId) {
                // Any completed animation hides the popup, so each play shows one run.
                HudGoalInfo.this.setHidden(true);
            }
        };
        skeleton = new SpineSkeleton(listener, sk);
    }

    private void setHidden(boolean b) {
        hidden = b;
    }

    public void release() {
        if (disposed)
            return;
        disposed = false;
    }

    public void draw(PolygonSpriteBatch s) {
        if (hidden)
            return;
        SpineSkeleton.draw(s, skeleton.skeleton);
    }

    /**
     * While hidden, any id plays. While visible, the reload id is ignored so it does not cut off
     * another showing animation, but any other id restarts the popup. Example: a shield id during
     * a reload popup replaces it.
     */
    public void playAnimation(int id) {
        if (hidden || id != reloadId) {
            skeleton.setAnimationLooped(id, false);
            hidden = false;
        }
    }

    public void deallocate() {

    }

    /**
     * Unlike playAnimation(), this always plays and unhides, whatever is showing.
     */
    public void playAnimationByName(String name) {
        skeleton.setAnimationByName(name, 1);
        hidden = false;
    }

    public void updatePosition() {
        // Skipping while hidden also stops skeleton.update(), so the animation does not advance
        // off screen.
        if (hidden)
            return;
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.update();
    }
}
