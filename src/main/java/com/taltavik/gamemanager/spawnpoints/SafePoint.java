/*
 * Map object that marks a safe respawn location for Respawner. Its activation mode decides when it
 * reports itself. In touch mode, contact with an object of ID 100 sets Respawner.lastSafePoint;
 * enterScreen does so the first time it overlaps the paint rect; respawnArea instead passes its
 * collision box to Respawner.setRespawnArea at that moment. With followCamera on, update and
 * onCameraEvent keep it at an offset from the view centre, scaled with the view size against the
 * view captured on the first unlocked update.
 */
package com.taltavik.gamemanager.spawnpoints;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

public class SafePoint extends GameObject implements CameraEventListerner {
    /**
     * Mode names tested through isActivatedBy; touch is the default when the map gives no
     * activation attribute.
     */
    public final String touchActivation = "touch";
    public final String enterScreenActivation = "enterScreen";
    public final String respawnAreaActivation = "respawnArea";
    public boolean isBossSceneWithVFX;
    public String activation;
    public boolean followCamera;
    /**
     * View size and centre offsets recorded once by captureCameraBase; zero means not yet
     * captured.
     */
    public float baseCameraWidth;
    public float baseCameraHeight;
    public float offsetX;
    public float offsetY;
    public boolean deallocating;
    /**
     * Cleared on the first on-screen check, so enterScreen and respawnArea modes report only once
     * per object.
     */
    public boolean pendingRespawnCheck = true;

    /**
     * readMapInfo runs before collision is built and may already register this object with
     * CameraController. gameObject must point at this for updateFromParent to move it in the grid.
     */
    public SafePoint(EntityMapInfo entityMapInfo) {
        super(-1, entityMapInfo);
        deallocating = false;
        readMapInfo(entityMapInfo);
        collision = new CollisionBlender(this, entityMapInfo.bounds);
        collision.setLayerName("layerPowerUp");
        gameObject = this;
    }

    /**
     * True when value contains activation as a substring.
     */
    public final boolean isActivatedBy(String value){
        return value.contains(activation);
    }

    public final void readMapInfo(EntityMapInfo entityMapInfo) {
        // A respawnArea attribute overrides any activation attribute.
        activation = entityMapInfo.attributes.containsKey("activation") ? entityMapInfo.attributes.get("activation") : touchActivation;

        if (entityMapInfo.attributes.containsKey("respawnArea")) {
            activation = respawnAreaActivation;
        }
        isBossSceneWithVFX = entityMapInfo.attributes.containsKey("isBossSceneWithVFX") && Boolean.parseBoolean(entityMapInfo.attributes.get("isBossSceneWithVFX"));
        followCamera = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("followCamera", "false"));
        if (followCamera) {
            CameraController.addListener(this);
        }
    }

    /**
     * Example: view centre x 500 and position.x 400 give offsetX 100; with base width 1000 and a
     * later width of 2000, update places the object at centre x minus 200.
     */
    public final void captureCameraBase() {
        if (baseCameraHeight == 0) {
            baseCameraHeight = CameraController.getViewHeight();
            offsetY = CameraController.getViewCenterY() - position.y;
        }

        if (baseCameraWidth == 0) {
            baseCameraWidth = CameraController.getViewWidth();
            offsetX = CameraController.getViewCenterX() - position.x;
        }
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry: a nested call during super._deallocateClass returns at once.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onCameraEvent() {
        if (followCamera && baseCameraWidth != 0 && baseCameraHeight != 0) {
            // Divides by the base set in update(). Until the first unlocked update() has set
            // the base, it is still 0, so the event is skipped.
            float scaleX = CameraController.getViewWidth() / baseCameraWidth;
            float scaledOffsetX = offsetX * scaleX;
            if (position == null) position = new Point();
            position.x = CameraController.getViewCenterX() - scaledOffsetX;

            float scaleY = CameraController.getViewHeight() / baseCameraHeight;
            float scaledOffsetY = offsetY * scaleY;
            position.y = CameraController.getViewCenterY() - scaledOffsetY;

            // Unlike update, this also sets the edges to a 100 by 100 box around the position.
            top = position.y - 50;
            bottom = position.y + 50;

            right = position.x + 50;
            left = position.x - 50;
        }
    }

    @Override
    public void onAwake() {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        // Only contact from an object with ID 100 in touch mode records this point; the return
        // value reports whether it was taken.
        if(gameObject.ID == 100 && isActivatedBy(touchActivation)){
            Respawner.lastSafePoint = this;
            return true;
        }
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String animation, String value) {
        switch (animation) {
            case "followCamera":
                // Only the exact string "true" turns following on. Turning it on here registers no
                // camera listener, since only readMapInfo does that.
                followCamera = value.equals("true");
                break;
            default:
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        collision.debugRender(polygonSpriteBatch, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Compares by UID, so only the current last safe point gets the label.
        if (Respawner.lastSafePoint != null &&getUID() == Respawner.lastSafePoint.getUID()){
            Bitmap.drawStringBetween(polygonSpriteBatch, "LastKnownSafePoint", position, point);
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void update() {
        // Skipped while the camera is locked, so the object stays where it was.
        if (followCamera && !CameraController.isLocked()) {

            captureCameraBase();

            float scaleX = CameraController.getViewWidth() / baseCameraWidth;
            float scaledOffsetX = offsetX * scaleX;
            position.x = CameraController.getViewCenterX() - scaledOffsetX;

            float scaleY = CameraController.getViewHeight() / baseCameraHeight;
            float scaledOffsetY = offsetY * scaleY;
            position.y = CameraController.getViewCenterY() - scaledOffsetY;
        }
        collision.updateBounds();

        // pendingRespawnCheck makes this fire once; leaving and re-entering the screen does not
        // report again.
        if(Utility.overlapsRect(this,PolygonMap.paintRect) && (isActivatedBy(enterScreenActivation) || isActivatedBy(respawnAreaActivation)) && pendingRespawnCheck){
            pendingRespawnCheck = false;
            if(activation.equals(respawnAreaActivation)){
                collision.updateBounds();
                // The area is the collision box centred on position.
                Respawner.setRespawnArea(new Rect(position.x - (collision.getWidth()/2),position.y - (collision.getHeight()/2),collision.getWidth(),collision.getHeight()));
            }else {
                Respawner.lastSafePoint = this;
            }
        }
    }

    @Override
    public void updateFromParent(float px, float py, float pr, float sx, float sy) {
        // Update the relative position
        // Rotate the relative position
        // update global position
        saveOldParameters();
        position.x += px;
        position.y += py;
        // Translates by the parent's delta, then rotates about the parent's position with sx and
        // sy; the two increments below set position to the rotated coordinates.
        float xPos1 = Utility.rotateXSinCos(parent.position.x, parent.position.y, position.x, position.y, sx, sy);
        float yPos1 = Utility.rotateYSinCos(parent.position.x, parent.position.y, position.x, position.y, sx, sy);
        position.x += xPos1 - position.x;
        position.y += yPos1 - position.y;

        // The check keeps grid updates off while no map exists.
        if(PolygonMap.getInstance()!=null && gameObject!=null){
            PolygonMap.getInstance().grid.updateEntity(this);
        }

        updateChildren();
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }
}
