/*
 * Runs the boss's dash attack in three animation phases. Animation event 2 during the wind-up
 * fixes a direction toward the player. The wind-up's completion turns that direction into
 * velocity, spawns the dash effect and raises contact damage, and update() moves the boss by that
 * velocity without gravity while the dash clip plays. A dash that touched the player ends with the
 * end clip and then state 1; a miss goes straight to state 7, the stunned state.
 */
package com.taltavik.newgameproject.enemies.semibosses.ninjarobo;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;

public class DashState extends NinjaStates
{
    /**
     * Set by onCollide so the player is damaged at most once per dash; enter() clears it.
     */
    public boolean hitPlayer;
    public float dashSpeed = 18;
    public Point dashDirection;
    public AdditiveVFX dashEffect;
    public float groundOffset;
    public boolean exiting = false;

    public DashState(int id, EnemySemiBossNinjaRobo boss) {
        super(id, boss);
    }

    @Override
    public void deallocateState() {
        if(exiting) return;
        exiting = true;
        if (dashDirection != null) {
            dashDirection.dispose();
        }
        dashDirection = null;
        if (dashEffect != null) {
            dashEffect._deallocateClass();
        }
        dashEffect = null;
        super.deallocateState();
        exiting = false;
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == Constants.NINJA_BOSS.DASH_START) {
            robo.faceTowardPlayer();
            robo.animation.play(Constants.NINJA_BOSS.DASH, false, 1);
            
            // Relies on event 2 having already set dashDirection during the wind-up clip.
            robo.velocity.x = dashDirection.x;
            robo.velocity.y = dashDirection.y;
            
            dashEffect = AdditiveVFX.createAdditiveVFX(
                AdditiveVFX.DASH, 
                false, 1, 
                180.0f - Utility.atanDeg(robo.velocity.y / robo.velocity.x), 
                robo.getScaleX(), 
                robo, true, 
                robo.weaponBone);
                
            if (dashEffect != null) {
                dashEffect.position.set(robo.position);
            }
            // Contact damage is dashDamage only while the dash clip runs; the dash's completion
            // puts acidBodyDamage back.
            robo.damage = robo.dashDamage;
        } 
        else if (animId == Constants.NINJA_BOSS.DASH) {
            updateGroundPoly();
            if (hitPlayer) {
                robo.animation.play(Constants.NINJA_BOSS.DASH_END, false, 1);
            } else {
                robo.requestState(7);
            }
            robo.velocity.x = 0.0f;
            robo.velocity.y = 0.0f;
            robo.damage = robo.acidBodyDamage;
        }
        else if (animId == Constants.NINJA_BOSS.DASH_END) {
            robo.requestState(1);
        }
    }

    @Override
    public void onAnimationEvent(int eventId, float trackTime, String eventName) {
        if (eventId == 2) {
            computeDashDirection();
        }
    }

    @Override
    public void enter()
    {
        hitPlayer = false;
        robo.animation.play(Constants.NINJA_BOSS.DASH_START, false, 1);
    }

    @Override
    public void exit()
    {
        if (dashEffect != null) {
            dashEffect.setRemove(true);
        }
    }

    @Override
    public void onCollide(GameObject other) {
        if (other.ID == 100 && !hitPlayer) {
            Debug.logInfo("Hit player");
            other.takeDamage(robo);
            hitPlayer = true;
        }
    }

    @Override
    public void update()
    {
        // Measured before moving, so ground snapping keeps the collision box's current distance
        // below the position.
        groundOffset = robo.collision.getMaxY() - robo.position.y;

        robo.position.x += robo.velocity.x;
        robo.position.y += robo.velocity.y;

        // Gravity and ground snapping are skipped while the dash itself is playing
        if (robo.animation.animationId != Constants.NINJA_BOSS.DASH)
        {
            EnemyUtils.applyGravity(robo);
            updateGroundPoly();
        }

        robo.animation.skeleton.skeleton.setFlipX(robo.facingDirection == 1);
        robo.animation.advance();
        robo.collision.updateBounds();
    }

    public final void computeDashDirection()
    {
        float distToPlayer = Utility.pointDistance(robo.position, ViewGameplay.player.position);
        // The unit vector is scaled by distance / dashSpeed, so the per-update speed grows with
        // distance. A player 360 units away gives 360 / 18 = 20 units per update along that line.
        float timeToReach = distToPlayer / dashSpeed;
        // The aim point is the player's x and the player's collision minY.
        Point target = new Point(ViewGameplay.player.position.x, ViewGameplay.player.collision.getMinY());
        dashDirection = Utility.normalizedVector(robo.position, target);
        dashDirection.x *= timeToReach;
        dashDirection.y *= timeToReach;
        // The boss stays still until the wind-up completes and applies the stored direction.
        robo.velocity.x = 0.0f;
        robo.velocity.y = 0.0f;
    }

    @Override
    public void updateGroundPoly()
    {
        // Ground collision is checked at groundOffset from the position rather than at the
        // position itself.
        groundPoly = EnemyUtils.updateGroundCollisionAt(robo, groundOffset);
    }
}
