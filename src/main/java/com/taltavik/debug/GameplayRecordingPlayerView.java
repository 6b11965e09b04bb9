/*
 * Replays a recorded gameplay as a view that draws each recorded object as a colored square with
 * its Spine skeleton on top. Each paint call advances a tick counter and maps it to a frame in
 * frames. It then draws every ObjectFrameData of that frame, choosing a RecordedObjectSkin by the
 * skeleton's path and by skinOverrides. When the frames run out, it hands control back to
 * previousView through GameManager.currentView.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import java.util.Map;

public class GameplayRecordingPlayerView extends GameView {
    public ArrayList frames;
    /**
     * 60 / playbackSpeed is integer division used as a divisor, so the value must be between 1 and
     * 60.
     */
    public int playbackSpeed;
    public GameView previousView;

    public Bitmap shadowBitmap;

    public int frameIndex;

    /**
     * Keyed by the skeleton folder name; a non-null entry replaces any skin chosen from the path.
     */
    public Map skinOverrides;

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float v) {
        Bitmap.clearScreen();
        frameIndex++;
        // With playbackSpeed 10, the divisor is 6, so each recorded frame stays on screen for six
        // paint calls. The view returns to previousView once the index passes the last frame.
        if (frameIndex / (60 / playbackSpeed) >= frames.count())
        {
            returnToPreviousView();
            return;
        }
        FrameData frameData = (FrameData)frames.get(frameIndex / (60 / playbackSpeed));
        for (int j = 0; j < frameData.objectFrames.count(); j++)
        {
            ObjectFrameData objectFrameData = (ObjectFrameData)frameData.objectFrames.get(j);
            Point position = objectFrameData.position;
            Point scale = objectFrameData.scale;

            String skeletonPath = objectFrameData.header.path;
            // Turns a path like a/b/Enemy/skeleton.skel into a/b/Enemy, and the next line keeps
            // only "Enemy".
            skeletonPath = skeletonPath.replace("/skeleton.skel", "");
            // Keep only the skeleton's folder name
            String skeletonName = skeletonPath.substring(skeletonPath.lastIndexOf("/") + 1);

            RecordedObjectSkin skin = RecordedObjectSkin.defaultSkin;
            // The path checks run in this order, so a path containing both PowerUp and a bullet
            // folder gets the power-up skin.
            if (skeletonPath.contains("PowerUp")) {
                skin = RecordedObjectSkin.powerUpSkin;
            } else if (skeletonPath.contains("newEnemyBullets")) {
                skin = RecordedObjectSkin.enemyBulletSkin;
            } else if (skeletonPath.contains("newPlayerBullets")) {
                skin = RecordedObjectSkin.playerBulletSkin;
            }
            if (skinOverrides.get(skeletonName) != null) {
                skin = (RecordedObjectSkin)skinOverrides.get(skeletonName);
            }

            if (skin.drawsLabel) {
                Bitmap.drawStringColoredScaled(polygonSpriteBatch, skeletonName, position.x, position.y, skin.borderColor, skin.alpha);
            }
            Bitmap.fillRectColored(polygonSpriteBatch, position.x, position.y, skin.size, skin.size, skin.fillColor);

            // The skeleton is moved and scaled to the recorded values and updated before it is
            // drawn, so it appears at this frame's pose.
            objectFrameData.header.spineSkeleton.skeleton.setX(position.x);
            objectFrameData.header.spineSkeleton.skeleton.setY(position.y);

            objectFrameData.header.spineSkeleton.skeleton.getRootBone().setScale(scale.x, scale.y);

            objectFrameData.header.spineSkeleton.update();
            SpineSkeleton.draw(polygonSpriteBatch, objectFrameData.header.spineSkeleton.skeleton);
            // A shadow is drawn only when both shadow coordinates are non-zero.
            if (objectFrameData.shadowX != 0 && objectFrameData.shadowY != 0) {
                Bitmap.drawBitmapRotated(polygonSpriteBatch, shadowBitmap, (float)(objectFrameData.shadowX - shadowBitmap.getWidth() / 4), (float)(objectFrameData.shadowY - shadowBitmap.getHeight() / 4), 0.0F, 0.0F, 0.0F, 0.5F, 0.5F, 175.0F);
            }
        }
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {

    }

    protected GameplayRecordingPlayerView() {
        super(null);
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onPointerDrag(int i, int i1, int i2) {

    }

    @Override
    public void onPointerDown(int i, int i1, int i2) {

    }

    @Override
    public void onPointerUp(int i, int i1, int i2) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onCommand(int i, int i1, String[] strings) {

    }

    public void returnToPreviousView() {
        GameManager.currentView = previousView;
    }

    @Override
    public void deallocate() {
        // Nulling the field after disposal makes a second deallocate call skip the dispose.
        if (shadowBitmap != null)
            shadowBitmap.dispose();
        shadowBitmap = null;
    }

    @Override
    public void onKeyEvent(int i, int i1) {

    }

    @Override
    public void onKeyDown(int i) {

    }

    @Override
    public void onKeyUp(int i) {

    }

    @Override
    public void onUpdateEnd() {

    }
}
