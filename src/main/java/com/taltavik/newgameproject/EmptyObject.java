/*
 * Invisible map object that can follow a path, spin at a constant rate and group child entities,
 * and it flags itself for removal once its child list is empty. Instances built from map data read
 * speed and angularVelocity from the attributes (defaults 2 and 0) and take their rectangle from
 * the map bounds, offset by the position. A stub animation reports that rectangle's size. A switch
 * event named speed changes movementSpeed at runtime. updateChildren either defers to the base
 * class or, with updateChildrenOnly set, calls updateFromParentEmpty on each child. Debug paint
 * draws the path and the rectangle outline.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.Bitmap;

public class EmptyObject extends GameObject {
    public float rotationSpeed;
    public Timer timer = new Timer(3f);
    public boolean updateChildrenOnly = false;
    public boolean deallocating = false;

    /**
     * Built without map data, so no bounds or attributes are read and rotationSpeed stays 0.
     */
    public EmptyObject(float x, float y){
        super(8999);
        position = new Point(x,y);
    }

    public EmptyObject(EntityMapInfo entityMapInfo) {
        super(8999,entityMapInfo);

        // Float.parseFloat throws NumberFormatException if the attribute is not a number.
        movementSpeed = Float.parseFloat(entityMapInfo.attributes.getOrDefault("speed", "2"));
        rotationSpeed = entityMapInfo.attributes.containsKey("angularVelocity") ?
                Float.parseFloat(entityMapInfo.attributes.get("angularVelocity")) : 0;
        setBoundsFromMapInfo(entityMapInfo);
        // Stub animation whose width and height are those of the bounds, for
        // code that sizes objects from the animation.
        animation = new Animation() {
            @Override
            public void play(int i, boolean b, int i1) {

            }

            @Override
            public void setState(int state) {

            }

            @Override
            public int getWidth() {
                return (int) (right-left);
            }

            @Override
            public int getHeight() {
                return (int) (bottom-top);
            }

            @Override
            public void deallocate() { }

            @Override
            public void advance() {}
        };

    }


    /**
     * Bounds entries are offsets from the position in the order left, top, right, bottom. Example:
     * position (100,200) with bounds {-10,-20,30,40} gives left 90, top 180, right 130, bottom
     * 240.
     */
    private void setBoundsFromMapInfo(EntityMapInfo entityMapInfo){
            right = left =position.x ;
            bottom = top =position.y ;
            left += entityMapInfo.bounds[0];
            right += entityMapInfo.bounds[2];
            top += entityMapInfo.bounds[1];
            bottom += entityMapInfo.bounds[3];
    }



    @Override
    public void animationStateComplete(int stateIndex) {

    }

    @Override
    public void animationEvent(int eventIndex, float trackTime, String key) {

    }

    @Override
    public void updateObjectBounds(){
        // Recomputed from the stored map offsets each time, so the rectangle follows the object as
        // it moves along its path.
        setBoundsFromMapInfo(entityMapInfo);
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch,Point cameraDrawPos) {

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch,Point cameraDrawPos) {
        // Draws the rectangle as four lines of width 3, shifted by the camera position.
        if(pathWay!=null)
            pathWay.debugDraw(polygonSpriteBatch,cameraDrawPos);
        Bitmap.drawLine(polygonSpriteBatch,left-cameraDrawPos.x,top-cameraDrawPos.y,left-cameraDrawPos.x,bottom-cameraDrawPos.y,3,255,0,255,255);
        Bitmap.drawLine(polygonSpriteBatch,left-cameraDrawPos.x,top-cameraDrawPos.y,right-cameraDrawPos.x,top-cameraDrawPos.y,3,255,0,255,255);
        Bitmap.drawLine(polygonSpriteBatch,left-cameraDrawPos.x,bottom-cameraDrawPos.y,right-cameraDrawPos.x,bottom-cameraDrawPos.y,3,255,0,255,255);
        Bitmap.drawLine(polygonSpriteBatch,right-cameraDrawPos.x,bottom-cameraDrawPos.y,right-cameraDrawPos.x,top-cameraDrawPos.y,3,255,0,255,255);
    }

    @Override
    public void update() {
        if(pathWay!=null) {
            moveAlongPath();
        }
        // Rotation grows by rotationSpeed on each update, with no wrap-around.
        rotation+=rotationSpeed;

        //remove once no children are left
        if(childrenList!=null && childrenList.count() == 0){
            setRemove(true);
        }

    }

    public void moveAlongPath(){
        // getNextPoint returns the new direction from the current position, velocity, speed and
        // pathType.
        velocity = pathWay.getNextPoint(position, velocity,movementSpeed,pathType);

        // getNextPoint's result is still scaled by movementSpeed here, so speed changes from
        // switches take effect immediately.
        position.x+=velocity.x*movementSpeed;
        position.y+=velocity.y*movementSpeed;

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean shouldUpdateObject(Rect cameraCollider) {
        return super.shouldUpdateObject(cameraCollider);
    }

    @Override
    public void onSwitchEvent(Switch_v2 eSwitch, String eventName, float value) {
        // The event name is matched case-insensitively, and any other event name is ignored.
        if(eventName.equalsIgnoreCase("speed")){
            movementSpeed = value;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void updateChildren() {
        // With updateChildrenOnly set, the base update is skipped and each child is driven only
        // through updateFromParentEmpty.
        if(!updateChildrenOnly) {
            super.updateChildren();
        } else {
            for (int i = 0; i < childrenList.count(); i++) {
                Entity child =  childrenList.get(i);
                child.updateFromParentEmpty();
            }
        }
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        if(timer!=null) timer.dispose(); timer = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void deallocate() {

    }
}
