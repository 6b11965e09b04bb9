/*
 * Shows a tutorial panel placed in a level: when its configured trigger fires, it centres on the
 * camera view, hands itself and its TutorialScene to the tutorial screen and plays its show
 * animation. Map attributes select the trigger (collision, switch, cinematic or player), a maximum
 * activation count, the scene name, and whether the count lives per panel, per session or in
 * storage. Each trigger handler sets active only when its type matches and canActivate passes,
 * then calls activate, which does nothing while inactive. When an animation other than show ends,
 * the panel deactivates, clears the screen, and is removed once the maximum is reached.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class TutorialPanel extends GameObject {
    public TutorialScene scene;
    /**
     * Per-session activation counts keyed by scene name; they are static so they outlast any one
     * panel, and _initStatic resets them.
     */
    public static DictionaryKeyValue sessionCounts = new DictionaryKeyValue<>();
    public DecorationImage decoration;
    public boolean active;
    public Timer delayTimer;
    /**
     * activationType codes are 1 switch, 2 cinematic, 3 collision (the default) and 4 player;
     * activationCountType codes are 10 level, 20 session and 30 lifetime.
     */
    public int activationType , activationCount, maxActivationCount, activationCountType;
    public String sceneName, text;
    public Bone headingBone;

    public float textWidth;
    public int textScale;
    public TutorialPanel(EntityMapInfo mapinfo) {
        // Art and font are loaded before initialize, which builds the skeleton from the panel art
        // and measures the text with the font.
        super(429, mapinfo);
        BitmapCacher.loadTutorialPanel();
        BitmapCacher.loadGameFont();
        initialize();
        canBeAddedToEnemyBulletList = true;
    }

    private void readSettings(){
        setActivationType((entityMapInfo.attributes.getOrDefault("activationType", "collision")).toLowerCase());
        maxActivationCount = Integer.parseInt(entityMapInfo.attributes.getOrDefault("activationMaxCount", "1"));
        // sceneName is read before the count type, because session and lifetime counts are looked
        // up by scene name.
        sceneName = entityMapInfo.attributes.getOrDefault("sceneName", "airStrike");
        setActivationCountType((entityMapInfo.attributes.getOrDefault("activationCountType", "level")).toLowerCase());
        text = ViewHelp.getHelpText(sceneName);

        textScale = 2;
        // Width is measured once at scale 2, so paintText can centre the text without measuring it
        // every frame.
        textWidth = BitmapCacher.gameFont.measureWidth(text) * textScale;
        headingBone = animation.skeleton.skeleton.findBone("headingBone");
        // The delay timer blocks canActivate while it runs; update starts it when a showing
        // closes.
        float delay = Float.parseFloat(entityMapInfo.attributes.getOrDefault("delayTime", "0"));
        delayTimer = new Timer(delay);
    }

    public static void _initStatic() {
        sessionCounts = new DictionaryKeyValue();
    }


    public boolean deallocating=false;

    public boolean hasReachedMaxActivations(){
        // With maxActivationCount 1 and one recorded activation this is true, which blocks
        // canActivate and makes the next completed animation remove the panel.
        return activationCount >= maxActivationCount;
    }

    public final boolean canActivate(){
        return !delayTimer.isRunning() && !hasReachedMaxActivations();
    }

    public final void createScene(){
        scene = new TutorialScene(entityMapInfo);
        scene.drawOrder = drawOrder+1;
    }

    public boolean isSceneFinished(){
        return scene.isSceneSkipped();
    }

    public final void paintText(PolygonSpriteBatch spriteBatch, Point cameraPoint){

        // Centres the text on headingBone in screen space: half the scaled width to the left, and
        // half the font line height from the bone vertically.
        float textX =  headingBone.getWorldX() - cameraPoint.x - textWidth / 2;
        float textY =  headingBone.getWorldY() - cameraPoint.y - BitmapCacher.gameFont.getLineHeight() / 2;
        BitmapCacher.gameFont.drawTinted(text, spriteBatch ,textX, textY, 0, 255, 255, 255, textScale);
    }
    public final void incrementActivationCount() {
        switch (activationCountType){
            // Level counts live only in this instance, session counts are also written to the
            // static map, and lifetime counts go to storage under a key built from the scene name;
            // a stored lifetime count of "2" becomes 3 and is saved as "3".
            case 10:
                activationCount++;
                break;
            case 20:
                sessionCounts.put(sceneName, ++activationCount);
                break;
            case 30:
                Storage.putString("AG2_TutorialActivationCount_" + sceneName, "" + ++activationCount);
                break;
        }
    }
    public final void setActivationCountType(String s){

        switch (s){
            case "lifetime":
                activationCountType = 30;
                // The saved count is loaded now, so a panel whose stored count already meets the
                // maximum never activates; for example, a stored "1" with maximum 1.
                activationCount = Integer.parseInt(Storage.getString("AG2_TutorialActivationCount_" + sceneName, "0"));
                break;
            case "session":
                activationCountType = 20;
                // Missing scene names start at 0.
                activationCount = (int) sessionCounts.getOrDefault(sceneName, 0);
                break;
            default:
                activationCountType = 10;
                break;
        }
    }
    public final void setActivationType(String s){
        switch (s){
            case "cinematic":
                activationType = 2;
                break;
            case  "switch":
                activationType = 1;
                break;
            case "player":
                activationType = 4;
                break;
            default:
                // Any unrecognised string, including the default "collision", selects the
                // collision trigger.
                activationType = 3;
        }
    }
    public final void activate(){
        // This guard lets every trigger handler call activate unconditionally after computing
        // active.
        if(!active) return;
        position.setXY(CameraController.getViewCenterX(), CameraController.getViewCenterY());
        scene.position.setXY(position.x, position.y);
        scene.isActive = true;
        animation.play(Constants.TUTORIAL.show, false, 1);
        ScreenTutorial.tutorialPanel = this;
        ScreenTutorial.tutorialScene = scene;
        ViewGameplay.switchScreen(ViewGameplay.tutorialScreen);
        // The count rises when the panel is shown, not when the player finishes it.
        incrementActivationCount();
    }

    public void checkPlayerActivation(){
        active = activationType == 4 && canActivate();
        activate();
    }
    public void checkActivation(){
        // Skips a skipped scene, a panel already showing, and a panel blocked by delay or count;
        // unlike the other handlers it does not check activationType.
        if(isSceneFinished() || active || !canActivate()) return;
            active = true;
            activate();
    }
    @Override
    public void _deallocateClass() {
        // A nested call during teardown returns at once; the flag is cleared at the end so a later
        // call runs again.
        if(deallocating)
            return;
        deallocating =  true;
        if(decoration!=null)
            decoration._deallocateClass();
        decoration = null;
        if(delayTimer!=null)
            delayTimer.dispose();
        delayTimer = null;
        if(scene!=null)
            scene._deallocateClass();
        scene = null;
        headingBone = null;
        super._deallocateClass();
        deallocating =false;
    }

    @Override
    public void animationEvent(int eventId, float loopCount, String eventName) {

    }

    @Override
    public void animationStateComplete(int state) {
        // The show animation chains into hold with a loop argument of -1; any other completed
        // animation ends the showing.
        if(state == Constants.TUTORIAL.show) {
            animation.play(Constants.TUTORIAL.hold, false, -1);
            return;
        }
        // The panel is removed only at the maximum; otherwise it stays and can trigger again after
        // its delay.
        setRemove(hasReachedMaxActivations());
        active = false;
        ViewGameplay.switchScreen(null);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect paintRect) {

        // A rect with id 1001 never counts the panel as inside; other rects use the normal bounds
        // test.
        if(paintRect.id == 1001) return false;

        return super.areObjectBoundsInsideRect(paintRect);
    }

    @Override
    public void deallocate() {
        _deallocateClass();
    }

    @Override
    public void delayedUpdate() {

    }

    public void initialize() {
        animation = new SkeletonAnimation(this, BitmapCacher.tutorialPanel);
        collision = new CollisionAABB(this);
        collision.setLayerName("switch");
        collision.aabb.setScale(getScaleX());

        readSettings();
        // The skeleton is advanced once before the bounds are computed, so they come from a posed
        // skeleton.
        animation.advance();
        collision.updateBounds();
        updateObjectBounds();
       // Created last; the scene is drawn one step above this panel's drawOrder.
       createScene();
    }

    @Override
    public void onAwake() {
        ViewGameplay.getInstance().tutorialPanel = this;
    }

    @Override
    public void onCinematicEvent(String type, String[] params, Cinematic pg) {
        if (type.equalsIgnoreCase("activate")) {

            active = activationType == 2 && canActivate();
            // params[1] is read only when the other checks pass; "1" keeps the panel active, and
            // any other value cancels it.
            if(active) {
                if (params[1].equals("1"))
                    active = true;
                else
                    active =  false;
            }
                activate();
        }
    }

    @Override
    public boolean onCollision(GameObject collider) {
        if (isSceneFinished()) return false;
        if (!active) {
            if(isSceneFinished()) return false;
            // Also requires a collider whose ID is 100 and the gameplay player to be on the
            // ground; the method returns false either way.
            active = activationType == 3 && canActivate() &&
                    collider.ID == 100 && ViewGameplay.player.isOnGround;
            activate();
        }


        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        String group = entityMapInfo.attributes.getOrDefault("belongsTo", "");
        decoration = (DecorationImage) PolygonMap.decorationsByName.get(group);

    }

    @Override
    public void onSleep() {
        super.onSleep();
        ViewGameplay.getInstance().tutorialPanel = null;
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String type, float value) {
        if (type.equalsIgnoreCase("activate")) {
            if(isSceneFinished()) return;
            // A switch activates the panel only with value 1.
            this.active = activationType == 1 && canActivate() && value == 1;
            activate();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {

        // Nothing is drawn once the scene is skipped, or while the panel is inactive.
        if (isSceneFinished() || !active) return;
       SpineSkeleton.drawAt(spriteBatch, animation.skeleton.skeleton, cameraPoint);
       paintText(spriteBatch, cameraPoint);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        collision.debugRender(spriteBatch, cameraPoint);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // An active panel keeps updating even outside the rect, so its animations can finish.
        return active || super.shouldUpdateObject(rect);
    }

    @Override
    public void update() {
        if (!active) {
            // While inactive, the delay timer counts down and is stopped once it fires, which
            // lifts the block on canActivate.
            if(delayTimer.update())
                delayTimer.stop();
            return;
        }
        // Once the scene goes inactive, the hide animation starts and the delay timer runs,
        // blocking reactivation.
        if(scene != null && !scene.isActive){
            animation.play(Constants.TUTORIAL.hide, false, 1);
            delayTimer.play();
        }
        // The root bone scale follows the object's scale each frame before advancing, so the art
        // matches getScaleX and getScaleY.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.advance();
        collision.updateBounds();
    }

}
