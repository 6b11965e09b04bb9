/*
 * Runs a hover board object with fixed ID 310, drawn from the player bullets skeleton playing the
 * HOVER_BOARD animation. The riding field is set elsewhere; while it is set, update pins the
 * board's x to the player's and clears the player's shadow attachment. update clears riding
 * whenever the player no longer has hoverBoardAttached, then applies physics and advances the
 * animation and bounds. snapPlayerToBoard sets the player's height from the board's "enemyBullet"
 * bone.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class HoverBoard extends GameObject {
    public boolean deallocating = false;
    /**
     * The board bone whose world y sets the player's height in snapPlayerToBoard.
     */
    public Bone enemyBone;

    public boolean riding;

    public HoverBoard(EntityMapInfo entityMapInfo) {
        super(310, entityMapInfo);
        position = new Point(entityMapInfo.position[0], entityMapInfo.position[1]);
        animation = new SkeletonAnimation(this, BitmapCacher.playerBullets);
        animation.play(Constants.BulletState.HOVER_BOARD, false, -1);
        enemyBone = animation.skeleton.skeleton.findBone("enemyBullet");
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("bulletIgnorePlatform");
        facingDirection = 1;
    }

    public void snapPlayerToBoard(Player p) {
        // Keeps the player's surfboard bone level with the board bone. For example, a surfboard
        // bone at y=40 with player y=10 gives a delta of 30, so a board bone at 200 puts the
        // player at 170.
        float surfboardDelta = p.surfboardBone.getWorldY() - p.position.y;
        p.position.y = enemyBone.getWorldY() - surfboardDelta;
    }


    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        enemyBone = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }


    @Override
    public void animationEvent(int eventIndex, float actualTime, String name) {

    }

    @Override
    public void animationStateComplete(int lastState) {

    }

    @Override
    public boolean onCollision(GameObject go) {
        return false;

    }


    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point viewPoint) {
        SpineSkeleton.drawAt(spriteBatch, animation.skeleton.skeleton, viewPoint);
        collision.debugRender(spriteBatch, viewPoint);
    }


    @Override
    public void update() {
        // While riding, the board follows the player horizontally, and only its vertical motion
        // comes from physics.
        if (riding) {
            position.x = ViewGameplay.player.position.x;
            ViewGameplay.player.shadowSlot.setAttachment(null);
        }
        // Riding is cleared once the player no longer has the board attached, so the next frame
        // stops following.
        if (!ViewGameplay.player.hoverBoardAttached) {
            riding = false;
        }

        GameObjectUtils.applyPhysics(this);
        animation.advance();
        collision.updateBounds();
    }

}
