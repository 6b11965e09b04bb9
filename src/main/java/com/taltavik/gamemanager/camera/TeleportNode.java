/*
 * A camera node that teleports the player through a four-step state machine driven by a screen
 * transition. activate copies the config to the preview, records the target position and resets
 * state to 0. update advances the transition and then runs one step: state 0 waits for transition
 * state 1, state 1 moves the player to the spawn point and sets the view, state 2 waits for
 * transition state 3 and starts any timer, and state 3 runs the base node update plus the timer.
 * canActivate allows reactivation only in state 3.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.screenanimation.ScreenAnim;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageDoor;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class TeleportNode extends CamNode {
    public float loseTimer = 3000;
    /**
     * Current teleport step, from 0 to 3 as dispatched in update.
     */
    public byte state;
    /**
     * Copy of the camera target's position taken at activation.
     */
    public Point savedPosition;
    public ScreenAnim transitionAnim;
    /**
     * True when this node is the CamNode stored in the activating node's config.
     */
    public boolean isSameTarget;
    public boolean showLoseText;
    /**
     * Reused by every render call to position the debug text.
     */
    public Point drawPosition = new Point();
    public Point spawnPosition;
    public boolean disposing = false;

    public TeleportNode(String name, Point position, DictionaryKeyValue map, DictionaryKeyValue infoTable) {
        super(name, position, map, infoTable);
        priority = 9993;
        spawnPosition = new Point();
        // spawnX and spawnY are required; a missing key makes Float.parseFloat(null) throw. Y is
        // negated, so a spawnY of 200 becomes -200.
        this.spawnPosition.x = Float.parseFloat((String) infoTable.get("spawnX"));
        this.spawnPosition.y = Float.parseFloat((String) infoTable.get("spawnY")) *-1;
    }

    /**
     * Releases owned points and the animation, then the base node; the flag prevents re-entry.
     */
    @Override
    public void dispose() {
        if(disposing)return;
        disposing = true;
        if (savedPosition != null) savedPosition.dispose();
        savedPosition = null;
        if (spawnPosition != null) spawnPosition.dispose();
        spawnPosition = null;
        if (transitionAnim != null) transitionAnim.deallocate();
        transitionAnim = null;
        if (drawPosition != null) drawPosition.dispose();
        drawPosition = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void activate(CamNode newNode) {
        // newNode must be non-null with a config, since isSameTarget below reads
        // newNode.config.camNode.
        CameraController.previewConfig.copyFrom(config);
        savedPosition = new Point();
        savedPosition.x = CameraController.target.position.x;
        savedPosition.y = CameraController.target.position.y;
        state = 0;
        transitionAnim = new ScreenAnimImageDoor();
        transitionAnim.setState(0);
        isSameTarget = equals(newNode.config.camNode);
        showLoseText = false;
        CameraController.setCurrentNode(this);
        // A bonus area can activate only once, and setting scaleMax equal to camScale fixes the
        // zoom.
        if (config.bonusArea) {
            config.maxActivation = 1;
            CameraController.previewConfig.scaleMax = CameraController.previewConfig.camScale;
        }
        if (!config.continueMusic && LevelInfo.currentMode != null && LevelInfo.currentMode.equals(1008))
            MusicManager.scheduleFade(0.01f);
        if (config.camPosition != null) {
            Rect viewBounds = new Rect(config.camPosition.x, config.camPosition.y, GameManager.screenWidth * config.camScale, GameManager.screenHeight * config.camScale);
            viewBounds.getWidth();
            float offsetX = config.offsetX;
        }
        // Zero horizontal offset and one more activation are recorded for this node.
        horizontalOffset = 0;
        activationCount++;
    }

    /**
     * Polled in state 2 until the transition reaches its state 3, then starts and shows any timer
     * and allows reactivation.
     */
    public final void finishTransition() {
        if (transitionAnim.getState() == 3) {
            if (config.timer != null) {
                config.timer.startTimer();
                config.timer.setVisible(true);
            }
            state = 3;
            transitionAnim.dispose();
            CameraController.notifyCameraEvents();
        }
    }


    public final void beginTeleport() {
        if (transitionAnim.getState() == 1) state = 1;
    }

    /**
     * Stops and hides the timer once it has run past zero and no screen is open over the gameplay.
     */
    public final void updateWithTimer() {
        super.update();
        if (config.timer != null) {
            config.timer.updateEntity();
            if (config.timer.getRemainingTime() < 0 && ViewGameplay.currentScreen == null) {
                config.timer.stopTimer();
                config.timer.setVisible(false);
            }
        }
    }

    /**
     * The player's position, animation and bounds are refreshed before the camera view is set. The
     * view size divides by camScale, so a configured scale of 2 (camScale 0.5) gives a view twice
     * the screen size. If camPosition or a controller object is null, state stays 1 and this runs
     * again on the next update.
     */
    public final void teleportPlayer() {
        Respawner.clearSafePoint();
        transitionAnim.setState(1);
        ViewGameplay.player.position.set(spawnPosition);
        ViewGameplay.player.animation.advance();
        ViewGameplay.player.collision.updateBounds();
        ViewGameplay.player.updateObjectBounds();
        ViewGameplay.player.updateChildren();
        if (CameraController.viewRect != null && CameraController.previewConfig != null && config != null && config.camPosition != null) {
            CameraController.viewRect.set(config.camPosition.x, config.camPosition.y, GameManager.screenWidth / config.camScale, GameManager.screenHeight / config.camScale);
            CameraController.previewConfig.camScale = config.camScale;
            zoomLevel = config.camScale;
            transitionAnim.setState(2);
            // Returning to the same target calls the return hook; otherwise the bonus hook takes
            // precedence over the boss hook.
            if (isSameTarget) {
                ViewGameplay.player.onTeleportReturn();
            } else {
                if (config.bonusArea)
                    ViewGameplay.player.onBonusAreaEntered();
                else if (config.bossArea)
                    ViewGameplay.player.onBossAreaEntered();
            }
            state = 2;
        }
    }

    @Override
    public boolean canActivate() {
        return state == 3;
    }

    @Override
    public void render(PolygonSpriteBatch g, Point point) {
        // The current node is filled green and other nodes grey, and the config text is then drawn
        // at the top-left of the bounds.
        if (CameraController.currentNode != null && CameraController.currentNode.equals(this)) {
            Bitmap.fillRect(g, bounds.getX() - point.x, bounds.getY() - point.y, bounds.getWidth(), bounds.getHeight(), 0, 255, 0, 150);
        } else {
            Bitmap.fillRect(g, bounds.getX() - point.x, bounds.getY() - point.y, bounds.getWidth(), bounds.getHeight(), 128, 128, 128, 100);
        }
        drawPosition.x = bounds.getLeft();
        drawPosition.y = bounds.getTop();
        config.drawDebug(g, point, drawPosition);
    }

    @Override
    public void renderAnchor(PolygonSpriteBatch ghost) {
        transitionAnim.paint(ghost);
        if (config.timer != null) {
            config.timer.paintOnGUI(ghost);
            if (showLoseText) {
                Bitmap.drawFontScaled(ghost, "YOU LOSE!!!", 400.0f, 240.0f, 255, 255, 255, 255, 2.0f);
                loseTimer = -16.666f;
            }
        }
    }

    @Override
    public String toString() {
        return "" + super.toString();
    }

    @Override
    public void update() {
        // The transition is advanced before dispatch, so each state check sees its latest state.
        transitionAnim.update();
        switch (state) {
            case 0: {
                beginTeleport();
                break;
            }
            case 1: {
                teleportPlayer();
                break;
            }
            case 2: {
                finishTransition();
                break;
            }
            case 3:
                updateWithTimer();
                break;
        }
    }
}
