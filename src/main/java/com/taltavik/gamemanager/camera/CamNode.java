/*
 * Describes one camera region of a level: its world bounds, how it is triggered and its
 * NodeConfiguration, and steers the camera while it is the current node. Activation copies this
 * node's config into CameraController.previewConfig and carries zoom and follow offsets over from
 * the previous node. Each update binds the node to the controller's view rect, full rect, preview
 * config and target. It then moves a target point by the chosen scroll function, eases zoom and
 * position, and applies scroll locks and edge anchoring. The static transitionProgress, shared by
 * all nodes, drives the timed move to a configured camera position.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class CamNode {

    /**
     * Static, so one value serves every node: setStartRect sets it to 0 and lerpToConfig eases it
     * toward 1 during a transition.
     */
    public static float transitionProgress;
    public String name;
    public int priority = 9994;   //default priority
    public Rect bounds;
    public NodeConfiguration config;
    /**
     * Set in update to CameraController.previewConfig, which activate fills from config; counters
     * such as lockDelay therefore run down on that shared copy, not on config.
     */
    public NodeConfiguration activeConfig;
    public Point offset;
    public boolean visited;
    /**
     * Mode 0 is tested in isActivatedBy by overlap with the camera rect; every other value,
     * including the side modes 2 to 5, is tested by the point lying inside bounds.
     */
    public int activateMode;
    public int activationCount = 0;

    /**
     * targetRect, cameraRect and playerPosition refer to CameraController.fullRect, viewRect and
     * target.position and are rebound on each update; dispose only drops these references.
     */
    public Rect targetRect;
    public Rect cameraRect;
    public Rect anchorRect;
    public Point targetPosition;
    public Point playerPosition;
    public float zoomLevel;
    public float verticalOffset, horizontalOffset;
    public boolean transitioning;
    public boolean forceRectUpdate;
    public Rect startRect;
    /**
     * Distances in world units from the view center to the top and bottom follow bands;
     * scrollOutsideLimits sets and uses them, and render draws them.
     */
    public float topBandOffset;
    public float bottomBandOffset;

    /**
     * -1 when not anchored, else TOP, LEFT, BOTTOM or RIGHT as set by updateAnchoring.
     */
    public int anchorSide = -1;
    public float anchorPosition;


    public Point renderPosition;

    public float playerTopGap;
    public float playerBottomGap;

    public boolean isDisposed = false;
    /**
     * Indexed by scrollFunction: in updateScroll, 0 runs scrollGrounded, 1 runs followTarget and 2
     * runs scrollOutsideLimits.
     */
    public static final String scrollModeNames[] = {"scrollOnGround", "scrollAlways", "scrollOutSideLimits"};
    /**
     * Fixed from the screen size when the class loads; anchoring uses it to keep the view rect at
     * the screen's proportions.
     */
    public static final float screenAspect = GameManager.screenWidth / (float) GameManager.screenHeight;

    // values of anchorSide
    private static final int TOP = 0;
    private static final int LEFT = 1;
    private static final int BOTTOM = 2;
    private static final int RIGHT = 3;

    public CamNode(String name, Point pos, DictionaryKeyValue config, DictionaryKeyValue otherConfig) {
        renderPosition = new Point();
        // bounds holds left, top, right and bottom relative to pos; e.g. pos (100, 50) with values
        // 0, 0, 200, 100 gives a rect at (100, 50) sized 200 by 100.
        float tempData[] = Utility.parseFloatArray((String) config.get("bounds"));

        float offsetX = pos.x;
        float offsetY = pos.y;

        int left = (int) (tempData[0] + offsetX);
        int top = (int) (tempData[1] + offsetY);
        int right = (int) (tempData[2] + offsetX);
        int bottom = (int) (tempData[3] + offsetY);

        bounds = new Rect(left, top, right - left, bottom - top);

        this.config = new NodeConfiguration(config, otherConfig, pos);
        this.config.camPosition = null;

        // A missing or unknown activateBy falls back to mode 1, player collision.
        String activateBy = (String) otherConfig.getOrDefault("activateBy", null);
        if ("cameraCollision".equals(activateBy)) {
            activateMode = 0;

        }else if ("playerCollision".equals(activateBy)) {
            activateMode = 1;

        }else if ("cameraTopCollision".equals(activateBy)){
            activateMode = 4;

        }else if ("cameraRightCollision".equals(activateBy)){
            activateMode = 3;

        }else if ("cameraBottomCollision".equals(activateBy)){
            activateMode = 5;

        }else if ("cameraLeftCollision".equals(activateBy)){
            activateMode = 2;

        }else {
            activateMode = 1;     // by default
        }

        // Keeps the caller's Point itself, and dispose disposes it, so pos is not usable elsewhere
        // after this node is disposed.
        this.offset = pos;
        targetPosition = new Point();

        this.name = name;


    }

    /**
     * Clears the shared transitionProgress, which otherwise changes only through setStartRect and
     * lerpToConfig.
     */
    public static void resetStatics() {
        transitionProgress = 0;
    }

    public void dispose() {

        if (isDisposed) return;
        isDisposed = true;

        if (config != null) config.dispose();
        config = null;

        // activeConfig and the rects and point bound from CameraController are only dropped, not
        // disposed, because the controller holds them.
        activeConfig = null;

        if (bounds != null) bounds.dispose();
        bounds = null;

        if (offset != null) offset.dispose();
        offset = null;

        targetRect = null;

        cameraRect = null;

        if (anchorRect != null) anchorRect.dispose();
        anchorRect = null;

        if (targetPosition != null) targetPosition.dispose();
        targetPosition = null;

        playerPosition = null;

        if (startRect != null) startRect.dispose();
        startRect = null;

        if (renderPosition != null) renderPosition.dispose();
        renderPosition = null;

        isDisposed = false;
    }

    /**
     * Makes this node the current camera node, taking over zoom and follow offsets from the previous node.
     * @param primeNode previous node, or null when this node is the first one
     */
    public void activate(CamNode primeNode) {

        // With no previous node, this node builds a fresh previewConfig and a view rect at
        // camPosition sized by camScale; e.g. a screen of 800 by 480 at scale 2 gives a view of
        // 400 by 240.
        if (primeNode == null) {
            if (!validatePrimeConfig()) {
                GameError.showError("" + name + " should be primeNode!!!");
            }
            CameraController.previewConfig = new NodeConfiguration(config);
            Point c = CameraController.previewConfig.camPosition;
            CameraController.viewRect = new Rect(c.x, c.y, GameManager.screenWidth / CameraController.previewConfig.camScale, GameManager.screenHeight / CameraController.previewConfig.camScale);

            transitioning = config.camPosition != null;
        } else {
            // Reuses the existing previewConfig object, which update reads as activeConfig, so the
            // new settings apply from the next update.
            CameraController.previewConfig.copyFrom(config);
            this.zoomLevel = primeNode.zoomLevel;       // retain primeNode node's zoom
            CameraController.setCurrentNode(this);
            transitioning = config.camPosition != null;
            targetRect = primeNode.targetRect;

            horizontalOffset = primeNode.horizontalOffset;     // retain primeNode node's follow position
            verticalOffset = primeNode.verticalOffset;

        }

        // if target is set then forcibly implement start frame
        if (transitioning || forceRectUpdate) setStartRect(CameraController.viewRect.clone());
        applyPlayerFlags();
        activationCount++;
    }

    public void collide(CamNode primeNode) {
        // check if the primeNode node is activating this node
        
        visited = true;
        // The node is marked visited even when it does not activate, e.g. when it is already the
        // current node.
        if (primeNode.equals(this) || !primeNode.canActivate()) {
            return;          // no self activation
        }

        // -999 means no limit; e.g. maxActivation 2 lets the node activate on its first two
        // collisions only.
        if (config.maxActivation != -999 && activationCount >= config.maxActivation) {
            return;      // Do not activate again. Limit reached
        }

        // Before the switch, the previous node is removed from the controller if its own
        // activation limit is reached and keepAlive is off.
        primeNode.onCountReached(this);
        activate(primeNode);
    }


    public boolean canActivate() {
        return true;
    }

    public void clearVisited() {
        visited = false;
    }

    public void onDeactivate() {

    }

    public void onCountReached(CamNode primeNode) {
        if (config.maxActivation != -999 && activationCount >= config.maxActivation && !config.keepAlive) {
            CameraController.removeNode(this);
        }
    }

    /**
     * Restarts the shared progress, so a transition started on any node restarts it for all nodes.
     */
    public void setStartRect(Rect target) {
        transitioning = true;
        transitionProgress = 0;
        startRect = target;
    }

    /**
     * Checks if the node is activated, either by the camera rect overlapping the bounds or by the point lying inside them,
     * depending on the activation mode.
     */
    public boolean isActivatedBy(Rect cameraRect, Point point) {
        
        // Edges use strict comparisons, so a camera rect or point that only touches the bounds
        // does not activate the node.
        if (activateMode == 0) {
            return cameraRect.getLeft() < bounds.getRight() && cameraRect.getRight() > bounds.getLeft() && cameraRect.getTop() < bounds.getBottom() && cameraRect.getBottom() > bounds.getTop();
        }

        return point.x > bounds.getLeft() && point.x < bounds.getRight() && point.y > bounds.getTop() && point.y < bounds.getBottom();
    }

    /**
     * When anchored and scaleMax differs from camScale, reports whether the player's distance from
     * the held edge, plus a 50 unit margin, is larger than the view can span at scaleMax. E.g.
     * screen height 480 and scaleMax 0.5 allow 960, so a bottom of 1000 with player y 30 gives
     * 1020 and returns true.
     */
    public final boolean isAnchorExceeded() {
        // if minScale is reached then camera is ancored at a point
        if (anchorSide != -1 && activeConfig.scaleMax != activeConfig.camScale) {
            if (anchorSide == BOTTOM) {
                if (targetRect.getBottom() - playerPosition.y + 50.0F > GameManager.screenHeight / activeConfig.scaleMax) {
                    return true;
                }
            } else if (anchorSide == TOP) {
                if (playerPosition.y - targetRect.getTop() + 50.0F > GameManager.screenHeight / activeConfig.scaleMax) {
                    return true;
                }
            } else if (anchorSide == LEFT) {
                if (targetRect.getRight() - playerPosition.x + 50.0F > GameManager.screenWidth / activeConfig.scaleMax) {
                    return true;
                }
            } else if (anchorSide == RIGHT) {
                if (playerPosition.x - targetRect.getLeft() + 50.0F > GameManager.screenWidth / activeConfig.scaleMax) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first node that player reads must have all the parameters assigned. These are the mandotory parameters for that node to be used as a primeNode node
     *
     */
    public boolean validatePrimeConfig() {
        // -999 marks an unset number and 0 an unset lock flag; each missing field adds one line to
        // the logged reasons.
        String log = "";

        if (config.camPosition == null) log += "[*]Cam Rect is missing\n";
        if (config.offsetX == -999) log += "[*]offsetX is missing\n";
        if (config.offsetY == -999) log += "[*]offsetY is missing\n";
        if (config.lockScrollX == 0) log += "[*]lockScrollX is missing\n";
        if (config.lockScrollY == 0) log += "[*]lockScrollY is missing\n";
        if (config.scrollFunction == -999) log += "[*]scrollFunction is missing\n";
        if (config.lerp == -999) log += "[*]lerp is missing\n";
        if (log.equals("")) {
            return true;
        } else {
            Debug.logInfo("CamNode " + name + " is not primeNode for following reasons\n" + log);
            return false;
        }
    }

    // Count down the lock delay, then lock the camera to the target rect on the locked axes
    public final void updateLock() {
        // lockDelay counts frames; render shows it divided by 60 as seconds, e.g. 120 shows as 2.
        if (activeConfig.lockDelay > 0) {
            activeConfig.lockDelay--;
            return;
        }

        if (activeConfig.lockScrollX == 1) cameraRect.setX(targetRect.getX());
        if (activeConfig.lockScrollY == 1) cameraRect.setY(targetRect.getY());
    }

    public void render(PolygonSpriteBatch g, Point p) {

        // Any exception is logged and ends this node's debug drawing for the frame, e.g. when this
        // node is current but cameraRect is still null before its first update.
        try {
            // render the relative camera position
            if (CameraController.currentNode.equals(this)) {
                // Orange marks the top band and green the bottom band around the view center.
                Bitmap.drawLineWithOffset(g, CameraController.getViewX(), CameraController.getViewCenterY() - topBandOffset, 0, cameraRect.getWidth(), p, 255, 100, 0);
                Bitmap.drawLineWithOffset(g, CameraController.getViewX(), CameraController.getViewCenterY() + bottomBandOffset, 0, cameraRect.getWidth(), p, 0, 255, 100);
                Bitmap.drawRectAtPoint(g, CameraController.getViewX(), CameraController.getViewCenterY(), 0, 2500, p);
                Bitmap.drawLineWithOffset(g, CameraController.getViewCenterX(), CameraController.getViewCenterY(), 90, topBandOffset, p, 255, 100, 0);
                Bitmap.drawLineWithOffset(g, CameraController.getViewCenterX(), CameraController.getViewCenterY(), 270, bottomBandOffset, p, 0, 255, 100);

            }

            // green marks the current node
            if (CameraController.currentNode.equals(this)) {
                // p is the view offset subtracted from world positions to get screen positions.
                Bitmap.fillRect(g, bounds.getX() - p.x, bounds.getY() - p.y, bounds.getWidth(), bounds.getHeight(), 0, 255, 0, 150);
            } else {
                Bitmap.fillRect(g, bounds.getX() - p.x, bounds.getY() - p.y, bounds.getWidth(), bounds.getHeight(), 128, 128, 128, 100);
            }

            renderPosition.x = bounds.getLeft();
            renderPosition.y = bounds.getTop();

            config.drawDebug(g, p, renderPosition);
            if (CameraController.currentNode.equals(this)) {
                if (activeConfig.lockScrollX == 1 || activeConfig.lockScrollY == 1) {
                    if (activeConfig.lockDelay > 0)
                        Bitmap.drawFontColored(g, "Locking in " + activeConfig.lockDelay / 60, bounds.getX() - p.x, offset.y - p.y, 255, 255, 255, 255);
                }
            }

        } catch (Exception e) {
            Debug.logInfo("Exception in CamNode paint :)");
        }
    }

    /**
     * Labels sit at fixed screen coordinates rather than at the view rect: RIGHT anchoring is
     * labeled at x 0 and LEFT anchoring at x 800.
     */
    public void renderAnchor(PolygonSpriteBatch g) {

        switch (anchorSide) {
            case TOP:
                Bitmap.drawStringInt(g, "ANCHORED", 350, 0, 255, 0, 0, 150);
                break;

            case BOTTOM:
                Bitmap.drawStringInt(g, "ANCHORED", 350, 450, 255, 0, 0, 150);
                break;

            case RIGHT:
                Bitmap.drawFontWithScale(g, "ANCHORED", 0, 200, 255, 0, 0, 150, 1, 0, 0, 90);
                break;

            case LEFT:
                Bitmap.drawFontWithScale(g, "ANCHORED", 800, 200, 255, 0, 0, 150, 1, 0, 0, 270);
                break;
        }
    }

    public void scrollOutsideLimits() {

        followHorizontally();

        // Each band lies |0.5 - fraction| of the view height from the center; e.g. height 480 and
        // top fraction 0.2 put the top band 144 above the center.
        topBandOffset = Math.abs(0.5f - activeConfig.getOffsetYTop()) * cameraRect.getHeight();
        bottomBandOffset = Math.abs(0.5f - activeConfig.getOffsetYBottom()) * cameraRect.getHeight();

        playerTopGap = targetPosition.y - ViewGameplay.player.top;
        playerBottomGap = ViewGameplay.player.bottom - targetPosition.y;

        float topResolve = playerTopGap - topBandOffset;
        float bottomResolve = playerBottomGap - bottomBandOffset;

        // The bottom band is checked first: with target y 300, band 144 and player bottom 460, the
        // gap of 160 exceeds the band by 16, so the target moves to 316. The top band is tested
        // only when the bottom band is not crossed.
        if (bottomResolve >= 0) {
            targetPosition.y += bottomResolve;
        } else if (topResolve >= 0) {
            targetPosition.y -= topResolve;
        }

        clampToLimits();

        cameraRect.setX(targetPosition.x - cameraRect.getWidth() / 2);
        cameraRect.setY(targetPosition.y - cameraRect.getHeight() / 2);

    }

    /**
     * -999 means no limit on that side, and locked axes are left alone. Left is tested before
     * right and bottom before top, so a view wider or taller than its limits sticks to the left or
     * bottom limit. E.g. left limit 0, width 400 and target x 150 give 150 - 200 = -50, so x
     * becomes 200.
     */
    public final void clampToLimits() {

        //camera should be within its desired limits
        if (activeConfig.lockScrollX != 1) {
            if ((targetPosition.x - cameraRect.getWidth() / 2) <= activeConfig.hardLimitLeft && activeConfig.hardLimitLeft != -999) {
                targetPosition.x = activeConfig.hardLimitLeft + cameraRect.getWidth() / 2;
            } else if ((targetPosition.x + cameraRect.getWidth() / 2) >= activeConfig.hardLimitRight && activeConfig.hardLimitRight != -999) {
                targetPosition.x = activeConfig.hardLimitRight - cameraRect.getWidth() / 2;
            }
        }

        if (activeConfig.lockScrollY != 1) {
            if ((targetPosition.y + cameraRect.getHeight() / 2) >= activeConfig.hardLimitBottom && activeConfig.hardLimitBottom != -999) {
                targetPosition.y = activeConfig.hardLimitBottom - cameraRect.getHeight() / 2;
            } else if ((targetPosition.y - cameraRect.getHeight() / 2) <= activeConfig.hardLimitTop && activeConfig.hardLimitTop != -999) {
                targetPosition.y = activeConfig.hardLimitTop + cameraRect.getHeight() / 2;
            }
        }
    }

    /**
     * Camera keeps track of the player in case is not locked and player not within its desired limits
     * Note that camera tries to follow the player on x and y axis always
     * If you need only horizontal axis to track, then you need to lock on y axis
     */
    public void followTarget() {

        followHorizontally();
        followVertically();
        clampToLimits();

        cameraRect.setX(targetPosition.x - cameraRect.getWidth() / 2);
        cameraRect.setY(targetPosition.y - cameraRect.getHeight() / 2);
    }

    public void updateScroll() {

        // Starting from the current view center means any axis the scroll function leaves alone,
        // such as y in scrollGrounded while the player is airborne, stays where it is.
        targetPosition.x = Utility.midpoint(cameraRect.getLeft(), cameraRect.getRight());
        targetPosition.y = Utility.midpoint(cameraRect.getTop(), cameraRect.getBottom());

        switch (activeConfig.scrollFunction) {
            case 1:
                followTarget();
                break;

            case 0:
                scrollGrounded();
                break;

            case 2:
                scrollOutsideLimits();
                break;

            // An unknown scrollFunction, such as an unset -999, only logs and leaves the target at
            // the view center.
            default:
                if (Debug.topLevelDebug) {
                    DebugScreenDisplay.addDebugValue("CameraController", "Scroll function is absent for CamNode " + name);
                }
                Debug.logInfo("Scroll function is absent for CamNode " + name);
                break;
        }
    }

    public final void scrollGrounded() {

        followHorizontally();

        // Vertical follow happens only while the player is on the ground, so the camera does not
        // move up or down during a jump, apart from clamping.
        if (ViewGameplay.player.isOnGround) {
            followVertically();
        }

        clampToLimits();

        cameraRect.setX(targetPosition.x - cameraRect.getWidth() / 2);
        cameraRect.setY(targetPosition.y - cameraRect.getHeight() / 2);
    }

    @Override
    public String toString() {
        return name;
    }

    // Moves the target x to the followed position plus the eased horizontal offset
    public final void followHorizontally() {
        // An offset fraction of 0.5 gives no offset; e.g. width 400 with offsetX 0.3 gives 400 *
        // 0.2 = 80, the value horizontalOffset eases toward at a factor of .02 per call.
        float deltaOffX = cameraRect.getWidth() * (0.5f - activeConfig.offsetX);
        // Target ID 100 is treated as the player: the offset flips with facing direction and only
        // eases while the player runs faster than 2; velocity.x is his speed in either direction.
        if (CameraController.target.ID != 100) {
            horizontalOffset = Utility.lerp(horizontalOffset, deltaOffX, .02f);
        } else {
            float fac = ViewGameplay.player.facingDirection;
            deltaOffX = fac * deltaOffX;
            if (ViewGameplay.player.velocity.x > 2) {
                horizontalOffset = Utility.lerp(horizontalOffset, deltaOffX, .02f);
            }
        }
        targetPosition.x = playerPosition.x + horizontalOffset;
    }

    public final void followVertically() {
        // Unlike horizontalOffset, the vertical offset is set at once without easing, and it is
        // added only when the target is the player.
        float deltaOffY = cameraRect.getHeight() * (0.5f - activeConfig.offsetY);
        verticalOffset = deltaOffY;

        if (CameraController.target.ID == 100) {
            targetPosition.y = playerPosition.y + verticalOffset;
        } else {
            targetPosition.y = playerPosition.y;
        }
    }

    /**
     * Does nothing until ViewGameplay.player exists. Otherwise it pushes this node's trap flags on
     * each activation, which clears any clamps a previous node set.
     */
    public final void applyPlayerFlags() {
        Player player = ViewGameplay.player;
        if (player == null) return;

        if (config.trapPlayerX) player.setClampHorizontally(true);
        else player.setClampHorizontally(false);
        if (config.trapPlayerY) player.setClampVertically(true);
        else player.setClampVertically(false);
    }

    public void lerpToConfig() {
        // The destination size comes from camScale, with height derived from the screen aspect;
        // e.g. on an 800 by 480 screen, scale 2 gives 400 by 240.
        float camWidth = GameManager.screenWidth / activeConfig.camScale;
        float camHeight = camWidth / screenAspect;
        Rect current = new Rect(activeConfig.camPosition.x, activeConfig.camPosition.y, camWidth, camHeight);

        // playerPosition is CameraController.target.position, so with lockTarget this moves the
        // target itself to the destination center.
        if (CameraController.lockTarget) {
            playerPosition.x = current.getCenterX();
            playerPosition.y = current.getCenterY();
        } else {
            // Without lockTarget, only locked axes aim at camPosition; free axes aim at the
            // current view position.
            if (activeConfig.lockScrollX != 1) {
                current.setX(cameraRect.getX());
            }
            if (activeConfig.lockScrollY != 1) {
                current.setY(cameraRect.getY());
            }
        }

        // The check uses the progress from the previous frame, so the step with progress near 1 is
        // still applied before transitioning stops.
        if (Math.abs(transitionProgress - 1) < 0.02f) {
            transitioning = false;
        }

        cameraRect.setX(Utility.lerp(startRect.getX(), current.getX(), transitionProgress));
        cameraRect.setY(Utility.lerp(startRect.getY(), current.getY(), transitionProgress));
        cameraRect.setWidth(Utility.lerp(startRect.getWidth(), current.getWidth(), transitionProgress));
        cameraRect.setHeight(Utility.lerp(startRect.getHeight(), current.getHeight(), transitionProgress));

        // Progress eases toward 1 by activeConfig.lerp; targetRect then matches the view, so
        // normal easing continues from here once the transition ends.
        transitionProgress = Utility.lerp(transitionProgress, 1, activeConfig.lerp);

        targetRect.copyFrom(cameraRect);
        zoomLevel = activeConfig.camScale;
    }
    public void update() {

        // While the controller is locked, the node leaves all shared state as it is.
        if (CameraController.isLocked()) return;

        // Rebinding each frame keeps the node on the controller's current objects even after they
        // are replaced, as activate does with previewConfig and viewRect for a first node.
        activeConfig = CameraController.previewConfig;
        cameraRect = CameraController.viewRect;
        targetRect = CameraController.fullRect;
        playerPosition = CameraController.target.position;

        updateScroll();

        // At the settled zoom the view is sized exactly. Otherwise the size comes from a scale
        // eased by 0.3 toward camScale, and zoomLevel snaps to camScale once it is within 0.001.
        if (zoomLevel == activeConfig.camScale) {
            cameraRect.setWidth(GameManager.screenWidth / activeConfig.camScale);
            cameraRect.setHeight(GameManager.screenHeight / activeConfig.camScale);
        } else {
            cameraRect.setWidth(GameManager.screenWidth / Utility.lerp(zoomLevel, activeConfig.camScale, 0.3f));
            cameraRect.setHeight(GameManager.screenHeight / Utility.lerp(zoomLevel, activeConfig.camScale, 0.3f));
            zoomLevel = (Math.abs(zoomLevel - activeConfig.camScale)) < 0.001f ? activeConfig.camScale : zoomLevel;
        }

        // Once the player outruns the anchor, the view is frozen to last frame's rect.
        if (isAnchorExceeded()) {
            cameraRect.setWidth(targetRect.getWidth());
            cameraRect.setHeight(targetRect.getHeight());
            cameraRect.copyFrom(targetRect);
        } else {
            // A transition returns early, skipping the locks, anchoring and end-of-frame
            // bookkeeping below.
            if (transitioning) {
                lerpToConfig();
                return;
            }

            // targetRect holds last frame's view, copied at the end of update, so this blends it
            // with the newly scrolled rect by activeConfig.lerp.
            cameraRect.setX(Utility.lerp(targetRect.getX(), cameraRect.getX(), activeConfig.lerp));
            cameraRect.setY(Utility.lerp(targetRect.getY(), cameraRect.getY(), activeConfig.lerp));
            cameraRect.setWidth(Utility.lerp(targetRect.getWidth(), cameraRect.getWidth(), activeConfig.lerp));
            cameraRect.setHeight(Utility.lerp(targetRect.getHeight(), cameraRect.getHeight(), activeConfig.lerp));
        }

        // With following off, locks and anchoring are skipped and targetRect keeps its last value.
        if (!CameraController.followActive) return;

        if (activeConfig.lockScrollX == 1 || activeConfig.lockScrollY == 1) {
            updateLock();
        }

        // TOP and RIGHT keep the top or left edge of last frame's view, and BOTTOM and LEFT keep
        // its bottom or right edge, so anchoring grows the view away from the held edge.
        if (anchorSide != -1) {
            switch (anchorSide) {
                case TOP:
                    cameraRect.setY(targetRect.getY());
                    break;

                case BOTTOM:
                    cameraRect.setY(targetRect.getBottom() - cameraRect.getHeight());
                    break;

                case RIGHT:
                    cameraRect.setX(targetRect.getX());
                    break;

                case LEFT:
                    cameraRect.setX(targetRect.getRight() - cameraRect.getWidth());
                    break;
            }
        }

        updateAnchoring();

        targetRect.copyFrom(cameraRect);
        // Zoom is recovered from the view width and floored at scaleMax; e.g. width 1000 on an 800
        // wide screen gives 0.8, which is raised to 1 if scaleMax is 1.
        zoomLevel = GameManager.screenWidth / cameraRect.getWidth();
        zoomLevel = zoomLevel < activeConfig.scaleMax ? activeConfig.scaleMax : zoomLevel;
    }

    public final void updateAnchoring() {
        // Anchoring needs scaleMax to be set and waits until any lock delay has run out.
        if (activeConfig.scaleMax == -999 || activeConfig.lockDelay > 0) {
            return;
        }
        // anchor
        Rect c = cameraRect.clone();
        // The work is done on the copy c, so the view changes only when the grown rect still keeps
        // a scale above scaleMax.
        if (activeConfig.lockScrollY == 1) {
            // With the 50 unit margin: view top 100, height 240 and player y 120 give height 340 -
            // 120 + 50 = 270, width 450 at a 5:3 aspect, and top 70.
            if (playerPosition.y < cameraRect.getY() + 50.0F) {       // if the player reaches the top edge
                c.setHeight(cameraRect.getBottom() - playerPosition.y + 50.0F);        // scale as per the camera's bottom edge
                c.setWidth(screenAspect * c.getHeight());
                c.setY(playerPosition.y - 50.0F);         // place the camera's top edge above the player
                anchorSide = BOTTOM;
                anchorPosition = cameraRect.getBottom();
            } else if (playerPosition.y > cameraRect.getBottom() - 50.0F) { // if the player reaches the bottom edge
                c.setHeight(playerPosition.y + 50.0F - c.getTop());
                c.setWidth(screenAspect * c.getHeight());
                anchorSide = TOP;
                anchorPosition = cameraRect.getTop();
            }
        }

        // Horizontal checks run after the vertical ones, so if both axes are locked and both edges
        // are reached, the horizontal size and anchorSide win.
        if (activeConfig.lockScrollX == 1) {
            if (playerPosition.x < cameraRect.getLeft() + 50.0F) {     // if player reaches the left edge
                c.setWidth(cameraRect.getRight() - playerPosition.x + 50.0F);        // scale as per the camera's right edge
                c.setHeight(c.getWidth() / screenAspect);
                c.setX(playerPosition.x - 50.0F);        // place the camera's left edge before the player
                anchorSide = LEFT;
                anchorPosition = cameraRect.getRight();
            } else if (playerPosition.x > cameraRect.getRight() - 50.0F) {                      // if player reaches the right edge
                c.setWidth(playerPosition.x + 50.0F - c.getLeft());
                c.setHeight(c.getWidth() / screenAspect);
                anchorSide = RIGHT;
                anchorPosition = cameraRect.getLeft();
            }
        }

        // When no edge is reached, c equals the view, so nextScale is the current scale, and the
        // anchor ends once that scale matches camScale.
        float nextScale = GameManager.screenWidth / c.getWidth();
        if (nextScale > activeConfig.scaleMax) {  // do only if the scale allows
            cameraRect.copyFrom(c); // set the camera rect with the anchored ones
        }

        if (Math.abs(nextScale - activeConfig.camScale) < 0.001f) {
            anchorSide = -1;
        }

        if (activeConfig.lockScrollX == -1 && activeConfig.lockScrollY == -1) {
            anchorSide = -1;
        }
        if (activeConfig.scaleMax == -999) {
            anchorSide = -1;
        }
    }
}
