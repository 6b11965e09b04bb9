/*
 * Makes a walking sensor bomb that reuses the stationary bomb's setup, config and explosion but
 * patrols, turning at walls. Each frame, unless the explosion is playing, it walks at
 * movementSpeed, or runs at 3.5 times that on ground whose collision polygon has a positive
 * slideSpeed. Any collision while the player can be hurt explodes it once.
 */
package com.taltavik.newgameproject.enemies;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;

public class EnemySensorBombMoving extends EnemySensorBombStand
{
    public boolean hasExploded;
    public final float speedBoost = 3.5f;

    public EnemySensorBombMoving(EntityMapInfo entityInfo)
    {
        super(entityInfo);
        velocity.x = movementSpeed;
        isAcidBody = true ;
        initFromAttributes(sensorBombConfig);
    }

    /**
     * Kept separate from the parent's deallocating flag, so the parent's own guard is not already
     * set when super._deallocateClass runs.
     */
    public boolean deallocating2 = false;

    @Override
    public void _deallocateClass() {
        if (deallocating2) return;
        deallocating2 = true;

        super._deallocateClass();

        deallocating2 = false;
    }

    @Override
    public void onAwake() {
        super.onAwake();
        faceTowardPlayer();
    }
    @Override
    public void updateEnemy() {
        EnemyUtils.turnAroundAtWall(this);
        EnemyUtils.updateFallingAndLanding(this);
        CollisionPoly collisionPoly =  EnemyUtils.updateGroundCollision(this);
        updateTintFlash();
        if(animation.animationId != Constants.SENSOR_BOMB.EXPLODE){
            if (collisionPoly != null && collisionPoly.slideSpeed > 0) {
                // For example, speed 2 on sliding ground gives 7.
                velocity.x = movementSpeed * speedBoost;
                animation.play(Constants.SENSOR_BOMB.RUN, false, -1);
            }else {
                velocity.x = movementSpeed;
                animation.play(Constants.SENSOR_BOMB.WALK, false, -1);
            }
        }

        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        animation.advance();
        collision.updateBounds();
    }



    @Override
    public void handleCollision(GameObject other) {
        // hasExploded makes explode run at most once.
        if (ViewGameplay.player.canBeHurt() && !hasExploded) {
            explode();
            hasExploded = true;
        }
    }
    /**
     * Overridden so the parent constructor's call starts this bomb walking instead of idle.
     */
    @Override
    public void playIdleAnimation() {
        animation.play(Constants.SENSOR_BOMB.WALK, false, -1);
    }

}
