/*
 * Stateless helpers that advance a Bullet by one frame, scaled by its deltaTime, plus a launch
 * solver for thrown bullets. The steering and homing methods first adjust the velocity and then
 * call moveInDirection. Because moveInDirection normalizes the velocity, the size of the velocity
 * never changes the travelled distance; only its direction does.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;

/**
 * Movement helpers shared by the bullets. Screen y grows downward, and a bullet flying along its
 * rotation r heads towards (-cos r, sin r), as the bullets themselves set it.
 */
public class BulletUtils {

    /**
     * Moves along the direction of the bullet's velocity at its movementSpeed, so a unit direction
     * and an already scaled velocity both travel movementSpeed per frame.
     */
    public static void moveInDirection(Bullet bullet) {
        Point velocity = bullet.velocity;
        float length = (float) Math.sqrt(velocity.x * velocity.x + velocity.y * velocity.y);
        // Skipping a zero velocity avoids dividing by zero; the bullet simply stays in place.
        if (length == 0) return;
        // Example: velocity (3,4), movementSpeed 10 and deltaTime 1 give length 5 and step 2, so
        // the bullet moves by (6,8), which is 10 units.
        float step = bullet.movementSpeed * bullet.deltaTime / length;
        bullet.position.x += velocity.x * step;
        bullet.position.y += velocity.y * step;
    }

    /**
     * Moves by the velocity itself, times factor; used by bullets whose velocity already holds
     * their speed, such as grenades under gravity.
     */
    public static void moveWithVelocity(Bullet bullet, float factor) {
        bullet.position.x += bullet.velocity.x * factor * bullet.deltaTime;
        bullet.position.y += bullet.velocity.y * factor * bullet.deltaTime;
    }

    public static void steerTowards(Bullet bullet, Entity target, float turnRate) {
        steerTowardsPoint(bullet, target.position, turnRate);
    }

    /**
     * Turns the rotation towards the point by at most turnRate degrees a frame, then flies along
     * the new rotation at movementSpeed.
     */
    public static void steerTowardsPoint(Bullet bullet, Point target, float turnRate) {
        float dx = target.x - bullet.position.x;
        float dy = target.y - bullet.position.y;
        if (dx != 0 || dy != 0) {
            float wanted = Utility.atan2Deg(-dx, dy);
            float turn = Utility.angleDifference(bullet.rotation, wanted);
            // With turnRate 5 and deltaTime 1, a target 30 degrees off turns the bullet by only 5
            // degrees this frame.
            float maxTurn = turnRate * bullet.deltaTime;
            if (turn > maxTurn) turn = maxTurn;
            else if (turn < -maxTurn) turn = -maxTurn;
            bullet.rotation = Utility.normalizeAngle(bullet.rotation + turn);
        }
        // The velocity is rebuilt from the rotation even when the bullet sits exactly on the
        // target, so it keeps flying along its last heading.
        bullet.velocity.x = -Utility.cosDeg(bullet.rotation);
        bullet.velocity.y = Utility.sinDeg(bullet.rotation);
        moveInDirection(bullet);
    }

    public static void moveTowardsEntity(Bullet bullet, Entity target, float homingFactor) {
        moveTowardsPoint(bullet, target.position, homingFactor);
    }

    /**
     * Bends the velocity towards the point; homingFactor is the share of the turn made each frame
     * (1 or more turns at once). The speed stays movementSpeed.
     */
    public static void moveTowardsPoint(Bullet bullet, Point target, float homingFactor) {
        float dx = target.x - bullet.position.x;
        float dy = target.y - bullet.position.y;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length != 0) {
            // The blend is capped at 1 so a large factor or frame time cannot push past the target
            // direction. For example, factor 0.1 at deltaTime 1 moves the velocity a tenth of the
            // way each frame.
            float t = Math.min(1f, homingFactor * bullet.deltaTime);
            bullet.velocity.x = Utility.lerp(bullet.velocity.x, dx / length * bullet.movementSpeed, t);
            bullet.velocity.y = Utility.lerp(bullet.velocity.y, dy / length * bullet.movementSpeed, t);
        }
        moveInDirection(bullet);
    }

    /**
     * Advances the bullet's angle by angularSpeed degrees a frame and places it on the circle of
     * the given radius around center.
     */
    public static void orbitAround(Bullet bullet, Point center, float radius, float angularSpeed) {
        // Position is assigned rather than added, so the first call snaps the bullet onto the
        // circle. The angle uses plain cos and sin here, not the bullets' (-cos, sin) heading.
        bullet.angle += angularSpeed * bullet.deltaTime;
        bullet.position.x = center.x + Utility.cosDeg(bullet.angle) * radius;
        bullet.position.y = center.y + Utility.sinDeg(bullet.angle) * radius;
    }

    /**
     * Launch velocity that reaches the target under gravity when thrown at the given speed, on the
     * high (lobbed) arc. A target out of reach at that speed is thrown at the least speed that
     * reaches it (the player's grenades pass a token speed of 0.1 and rely on this).
     */
    public static Point calculateProjectileVelocity(float targetX, float targetY, float x, float y, float speed, float gravity) {
        return solveLaunch(targetX, targetY, x, y, speed, gravity, true);
    }

    /**
     * As calculateProjectileVelocity, on the low, flatter arc.
     */
    public static Point calculateDirectVelocity(float targetX, float targetY, float x, float y, float speed, float gravity) {
        return solveLaunch(targetX, targetY, x, y, speed, gravity, false);
    }

    private static Point solveLaunch(float targetX, float targetY, float x, float y, float speed, float gravity, boolean highArc) {
        float dx = targetX - x;
        // Worked in y-up space, then flipped back to screen space.
        float dy = y - targetY;
        // The arc is solved for a positive horizontal distance and then mirrored by this sign.
        float direction = dx < 0 ? -1 : 1;
        float distance = Math.abs(dx);
        // Without gravity, or with the target straight above or below, the shot aims directly at
        // the target at the given speed. If the normalization yields NaN, the shot goes straight
        // up instead.
        if (gravity <= 0 || distance == 0) {
            Point aim = Utility.normalizedVector(x, y, targetX, targetY);
            if (Float.isNaN(aim.x)) aim.setXY(0, -1);
            aim.x *= speed;
            aim.y *= speed;
            return aim;
        }
        float v2 = speed * speed;
        // Standard projectile equation: root = v^4 - g(g·d^2 + 2·dy·v^2). A negative root means
        // the given speed cannot reach the target.
        float root = v2 * v2 - gravity * (gravity * distance * distance + 2 * dy * v2);
        double angle;
        if (root < 0) {
            // Minimum-speed launch: v^2 = g(dy + hypot(d, dy)). Example: g 1, d 3, dy 4 gives v^2
            // = 9, speed 3 and angle atan(3), about 72 degrees.
            v2 = gravity * (dy + (float) Math.sqrt(distance * distance + dy * dy));
            speed = (float) Math.sqrt(v2);
            angle = Math.atan(v2 / (gravity * distance));
        } else {
            double sqrt = Math.sqrt(root);
            // Example: speed 10, g 10, d 5, dy 0 gives root 7500. The high arc is atan(186.6/50),
            // about 75 degrees; the low arc is atan(13.4/50), about 15 degrees.
            angle = Math.atan((v2 + (highArc ? sqrt : -sqrt)) / (gravity * distance));
        }
        // y is negated back to screen space, so a positive angle launches upward, which means
        // negative y.
        return new Point((float) (Math.cos(angle) * speed) * direction, (float) (-Math.sin(angle) * speed));
    }
}
