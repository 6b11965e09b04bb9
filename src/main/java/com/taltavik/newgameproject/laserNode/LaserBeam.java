/*
 * Draws and applies damage along a straight beam between two points, and is set up and steered
 * entirely by a LaserNode: setPoints supplies the ends, setCollisionShape supplies a four-vertex
 * polygon, and setActive/setBeamVisible choose how it behaves. While active it hurts what it
 * touches and is drawn from the current animation frame. While only visible it is drawn as a
 * scrolling texture. Each update of an active beam inside PolygonMap.soundRect raises the shared
 * statics playerInsideBeam and maxBeamVolume, which stay raised until resetStatics or _initStatic
 * clears them.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

public class LaserBeam extends Enemy {
    public Bitmap beamBitmap;
    /**
     * Texture scroll for the inactive-but-visible drawing; drawEnemy lowers it by 2 on every draw,
     * so the texture appears to slide along the beam.
     */
    public int textureOffset = 0;
    public Point startPoint;
    public Point endPoint;
    public FrameAnimation beamAnimation;
    public boolean beamVisible;
    public boolean active;

    public static long staticTimestamp = 0;
    /**
     * Re-entry guard for _deallocateClass; it is true only while teardown is running.
     */
    public boolean disposed=false;

    public LaserBeam(int ID, EntityMapInfo entityMapInfo,float damage,float volume){
        super(ID, entityMapInfo);
        doesShockDamage=true;
        targetable = false;
        // Packing is switched off only around the laser bitmap load and restored right after, so
        // later bitmap loads keep their usual packing.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        BitmapCacher.loadLaserBitmap();
        beamBitmap = BitmapCacher.laserBitmap;
        Bitmap.restorePacking();
        beamAnimation = new FrameAnimation(this);
        beamBitmap.setWrap(1, 0);
        beamAnimation.play(0, false, -1);

        // A damage of 0 means "use the default", so a node passing 0 gets a beam that deals 10.
        if(damage!=0){this.damage = damage;}
        else { this.damage = 10;}

        this.maxVolume =volume;
        // The polygon starts with four zeroed vertices and has no real shape until the owning node
        // calls setCollisionShape.
        collision = new CollisionPoly("laserCollider", new float[]{position.x, position.y, position.z}, new float[4][2], left, right, top, bottom, entityMapInfo.attributes);
        // The collision layer is picked once, here, from the mode id; a beam built in mode 1009
        // keeps the environmental layer for its whole life.
        if(LevelInfo.currentMode.modeId == 1009){
            collision.setLayerName("environmentalDamage");
        }else{
            collision.setLayerName("enemyBulletNonDestroyable");
        }
        animation = new FrameAnimation(this);

    }

    /**
     * Shared by every beam, so one active beam near the sound rect is enough to set these for all
     * of them.
     */
    public static boolean playerInsideBeam = false;
    public static float maxBeamVolume = 0;

    public static void resetStatics()
    {
        playerInsideBeam = false;
        maxBeamVolume = 0;
    }

    @Override
    public void handleCollision(GameObject other) {
        // An inactive beam never deals damage, even when it is visible.
        if(!active) return;

        // In mode 1009 anything that is not a bullet takes damage; other modes reach the ID check
        // below.
        if(LevelInfo.currentMode.modeId == 1009 && !other.isBullet){
            other.takeDamage(this,damage);
            return;
        }

        // Outside mode 1009 only objects whose ID is 100 take damage.
        if(other.ID == 100)
            other.takeDamage(this, damage);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        drawBounds(spriteBatch, cameraOffset);
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        if(active){
            SpriteFrame frame = beamAnimation.frames[beamAnimation.animationId][beamAnimation.currentFrame];
            // Length is cut to a whole number, and the pivot is (0, half height), so the frame
            // turns about the start point and is centred on the line; for example, ends (0,0) and
            // (30,40) draw a strip 50 long.
            float length = (int)(Utility.pointDistance(startPoint,endPoint));
            float widthLaserPoint = 35;
            float rotation = (float)Utility.negatedAngleBetween(startPoint,endPoint);
            Bitmap.drawFrameTinted(spriteBatch, frame, startPoint.x, startPoint.y-beamAnimation.getHeight()/2,-1,-1,(int)length,(int)widthLaserPoint,0f,beamAnimation.getHeight()/2,rotation,1,1,cameraOffset);
            collision.debugRender(spriteBatch,cameraOffset);
            return;
        }
        if(beamVisible){
            // The offset only ever goes down, by 2 per call, so this reset applies only if
            // something outside sets it above 100.
            if(textureOffset>100){textureOffset = 0;}
            float length = (int)(Utility.pointDistance(startPoint,endPoint));
            float widthLaserPoint = 25;
            float rotation = (float)Utility.negatedAngleBetween(startPoint,endPoint);
            textureOffset-=2;
            Bitmap.drawBitmapOffset(spriteBatch, beamBitmap, startPoint.x, startPoint.y-beamAnimation.getHeight()/2,textureOffset,-1,(int)length,(int)widthLaserPoint,0f,beamAnimation.getHeight()/2,rotation,1,1,cameraOffset);
        }
    }

    @Override
    public void onGameObjectCollision(GameObject gameObject)
    {

    }

    @Override
    public void updateObjectBounds() {
        updateCollisionBounds(collision.poly.vertices);
    }

    private void updateCollisionBounds(Point[] v){
        // Vertices are relative to the polygon position, so each bound is position plus the min or
        // max vertex coordinate; for example, position x 100 and vertex x values -3, 3, 203, 197
        // give left 97 and right 303.
        right = collision.poly.position[0] + Utility.maxOf(v[0].x, v[1].x, v[2].x, v[3].x);
        collision.poly.maxX = right;

        left = collision.poly.position[0] + Utility.minOfAll(v[0].x, v[1].x, v[2].x, v[3].x);
        collision.poly.minX = left;

        // Top takes the smallest y and bottom the largest, which matches a y axis that grows
        // downward.
        top = collision.poly.position[1] + Utility.minOfAll(v[0].y, v[1].y, v[2].y, v[3].y);
        collision.poly.minY = top;

        bottom = collision.poly.position[1] + Utility.maxOf(v[0].y, v[1].y, v[2].y, v[3].y);
        collision.poly.maxY = bottom;
    }

    @Override
    public void updateEnemy() {
        beamAnimation.advance();
        if (active) {
            // Only the largest volume among the beams that pass this check is kept.
            if (this.areObjectBoundsInsideRect(PolygonMap.soundRect)) {
                playerInsideBeam = true;
                maxBeamVolume = (volume > maxBeamVolume) ? volume : maxBeamVolume;
            }
        }
    }

    @Override
    public void onCreatedAllObjects()
    {
        super.onCreatedAllObjects();
    }

    public void setActive(boolean bool){
        active = bool;
    }

    public void setDrawOrder(float drawOrder){
        this.drawOrder = drawOrder;
    }

    public void setPoints(Point start, Point end){
        startPoint = start;
        endPoint = end;
    }

    public void setBeamVisible(boolean bool){
        this.beamVisible = bool;
    }

    /**
     * position needs at least two entries and vertices exactly four pairs; values are copied into
     * the existing vertex objects rather than replacing them.
     */
    public void setCollisionShape(float[] position,float vertices[][]){
        collision.poly.position[0] = position[0];
        collision.poly.position[1] = position[1];
        collision.poly.vertices[0].x = vertices[0][0];
        collision.poly.vertices[0].y = vertices[0][1];
        collision.poly.vertices[1].x = vertices[1][0];
        collision.poly.vertices[1].y = vertices[1][1];
        collision.poly.vertices[2].x = vertices[2][0];
        collision.poly.vertices[2].y = vertices[2][1];
        collision.poly.vertices[3].x = vertices[3][0];
        collision.poly.vertices[3].y = vertices[3][1];
    }

    @Override
    public void _deallocateClass()
    {
        // Stops a second teardown of this beam while one is already in progress; the flag is
        // cleared again at the end.
        if (disposed)
            return;
        disposed=true;
        if (beamAnimation != null)
            beamAnimation.release();
        beamAnimation = null;

        if (startPoint != null)
            startPoint.dispose();
        startPoint = null;

        if (endPoint != null)
            endPoint.dispose();
        endPoint = null;

        if (beamBitmap != null)
            beamBitmap.dispose();
        beamBitmap = null;

        super._deallocateClass();
        disposed=false;
    }
    public static void _deallocateStatic()
    {
        playerInsideBeam =false;
    }

    public static void _initStatic()
    {
        staticTimestamp=0;
        playerInsideBeam = false;
        maxBeamVolume = 0f;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return super.areObjectBoundsInsideRect(rect);
    }
}
