/*
 * Moves a game object along its path while it is the camera's follow target, and hands the camera
 * back to the player when the path ends. The constructor reads speed, zoom and delay from the map
 * attributes, then initialize records the start position, makes this object the camera target and
 * builds a countdown timer. Movement begins when that timer finishes or when a switch sends
 * "activate". The "posX" and "posY" switch events change the start position that resetGameObject
 * returns to.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Camera2D;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class CameraAutoScroll extends GameObject {

    public float startX;
    public float startY;
    /**
     * Counts down timeInterval seconds; when it finishes, update sets active and stops it.
     */
    public Timer timer;
    public boolean active;
    public float timeInterval;

    public boolean deallocating = false;

    public CameraAutoScroll(EntityMapInfo e) {
        super(9996, e);

        // loadConfig must run before initialize, because initialize builds the Timer from the
        // timeInterval that loadConfig reads.
        loadConfig(e.attributes);
        initialize();
    }

    public void initialize() {

        startX = position.x;
        startY = position.y;

        // Starting direction handed to the first getNextPoint call, which replaces it each frame.
        velocity = new Point(1.0f, 1.0f);
        pathType = 2;
        CameraController.setTarget(this); ;

        timer = new Timer(timeInterval);
    }

    @Override
    public void update() {
        if(!timer.isRunning()){

        }else{
            // Once the timer reports completion, active stays set and the timer is stopped, so
            // later frames go straight to movement.
            if(timer.update()){
                active = true;
                timer.stop();


            }
        }
        if(!active){
            return;
        }
        moveAlongPath();
    }


    private void moveAlongPath() {
        // Per-frame step is direction × movementSpeed × deltaTime; with the default speed 6,
        // direction (1,0) and deltaTime 0.016, x grows by 0.096.
        velocity = pathWay.getNextPoint(position, velocity, movementSpeed, pathType);
        position.x += velocity.x * movementSpeed * deltaTime;
        position.y += velocity.y * movementSpeed * deltaTime;
    }

    @Override
    public void onPathEndReached() {
        // Hands the camera back to the player once the path is done.
        CameraController.setTarget(ViewGameplay.player); ;
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    public final void loadConfig(DictionaryKeyValue data) {
        movementSpeed = Float.parseFloat((String) data.getOrDefault("speed", "6"));
        Camera2D camera = GameManager.camera;
        // The default is the camera's current zoom as text, so a missing "scale" leaves the zoom
        // unchanged.
        camera.setZoom(Float.parseFloat((String) data.getOrDefault("scale", camera.getZoom() + "")));

        timeInterval = Float.parseFloat(entityMapInfo.attributes.getOrDefault("timeInterval", "3"));
    }

    @Override
    public void onSwitchEvent(Switch_v2 _switch, String _event, float value) {
        if (_event.equalsIgnoreCase("activate")) {
            // Only a nonzero value starts the scroll, and only once; snapping first makes the path
            // start from where the camera currently is.
            if (value != 0 && !active) {
                snapToCamera();
                active = true;
            }
        } else {
            if (_event.equalsIgnoreCase("posX")) {
                startX = value;
            } else if (_event.equalsIgnoreCase("posY")) {
                // Stores the value negated, so a posY of 120 gives startY -120.
                startY = -value;
            }
        }

    }

    public final void snapToCamera() {
        // Moves to the view centre only while the timer is stopped; otherwise the current position
        // is kept.
        if (!timer.isRunning()) {
            this.position.x = CameraController.getViewCenterX();
            this.position.y = CameraController.getViewCenterY();
        }

        pathWay.initialize(this, -1);
        CameraController.setTarget(this);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Reports itself inside every rect it is asked about.
        return true;
    }

    @Override
    public void resetGameObject() {
        active = false;
        this.position.x = startX;
        this.position.y = startY;
        pathWay.initialize(this, -1);
        // Whether snapToCamera below moves the object to the view centre depends on the timer
        // state after play.
        timer.play();
        snapToCamera();

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (Debug.topLevelDebug) {
            Bitmap.fillRect(polygonSpriteBatch, position.x - point.x, position.y - point.y, 5, 5, 0, 0, 255, 255);
            Bitmap.drawFontColored(polygonSpriteBatch, "" + active, position.x - point.x, position.y - point.y, 255, 0, 0, 255);
            if (pathWay != null) pathWay.debugDraw(polygonSpriteBatch, point);
        }
    }

    @Override
    public void deallocate() {

    }


    @Override
    public void _deallocateClass() {
        // Stops a second entry while super._deallocateClass runs; the flag is cleared afterwards
        // so a later call works again.
        if(deallocating)return;
        deallocating=true;
        if (timer != null) timer.dispose();
        timer = null;
        super._deallocateClass();
        deallocating=false;
    }
}
