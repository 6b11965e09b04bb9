/*
 * Small enemy spawned by the crawler's spawner attack. The constructor loads the shared crawler
 * CSV once, reads HP, damage and speed from it, starts the crawl animation, sets collision on
 * enemyLayer and starts two timers constructed with 2. Each updateEnemy frame, the bot drifts 8
 * units right while the owner's fight runs. It either falls under gravity or faces the player and
 * bounces off the paint-rect edges, and it moves by its launch velocity until chaseTimer fires.
 * After that it homes on the player at a third of movementSpeed, and contact with an object of ID
 * 100 while the player can be hurt destroys it.
 */
package com.taltavik.newgameproject.enemies.semibosses.Crawler;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class CrawlerSpawnerBot extends Enemy {
    /**
     * Shared by all bots and loaded lazily by loadConfig. _deallocateStatic releases it and sets
     * it to null; _initStatic only sets it to null.
     */
    public static ConfigrationAttributes configAttributes;
    public int facing;
    public boolean chasing;
    public Timer turnTimer;
    public Timer chaseTimer;
    public EnemySemiBossCrawler owner;

    public CrawlerSpawnerBot(EntityMapInfo mapInfo, EnemySemiBossCrawler owner) {
        super(341, mapInfo);

        BitmapCacher.loadWalkingCrawler();

        loadConfig();
        loadStats(mapInfo.attributes);
        animation = new SkeletonAnimation(this, BitmapCacher.crawlerSpawns);

        animation.play(Constants.CRAWLER.crawl, false, -1);


        gravity = 0.15f;

        // Dev builds use an axis-aligned box; other builds collide against the Spine skeleton's
        // shape.
        if (Game.isDevBuild) {
            this.collision = new CollisionAABB(this);
        } else {
            this.collision = new CollisionSpine(animation.skeleton.skeleton);
        }

        this.collision.setLayerName("enemyLayer");

        isAcidBody = true;
        explodeOnDie = true;
        flickerTimer = new Timer(2);
        turnTimer = new Timer(2);
        chaseTimer = new Timer(2);
        turnTimer.play();
        chaseTimer.play();
        // This runs after loadStats, so the bot starts with the maxHP read from botHp.
        currentHP = maxHP;
        maxVelocityY = 2;
        drawOrder = position.z;
        initFromAttributes(configAttributes);
        this.owner = owner;
    }

    /**
     * Component of the unit vector from the bot toward (endX, endY), using the same distance as
     * directionY; for example, from (0, 0) to (3, 4) this returns 0.6 and directionY returns 0.8.
     */
    private float directionX(int endX, int endY) {
        return (float) ((endX - position.x) / Math.sqrt(((endX - position.x) * (endX - position.x)) + ((endY - position.y) * (endY - position.y))));
    }

    private float directionY(int endX, int endY) {
        return (float) ((endY - position.y) / Math.sqrt(((endX - position.x) * (endX - position.x)) + ((endY - position.y) * (endY - position.y))));
    }

    /**
     * Only the first call reads the CSV. Later bots reuse that instance until _deallocateStatic or
     * _initStatic clears it.
     */
    public static void loadConfig() {
        if (configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/semiBosses/crawlerBoss.csv");
    }

    /**
     * Each value goes through getConfigString and Integer.parseInt, which throws
     * NumberFormatException if the value is null or not numeric.
     */
    private void loadStats(DictionaryKeyValue attributes) {
        maxHP = Integer.parseInt(getConfigString("botHp"));
        damage = Integer.parseInt(getConfigString("botDamage"));
        movementSpeed = Integer.parseInt(getConfigString("botSpeed"));
    }

    public static void _deallocateStatic() {
        if (configAttributes != null) {
            configAttributes.release();
        }
        configAttributes = null;
    }

    public static void _initStatic() {
        configAttributes = null;
    }

    @Override
    public void handleCollision(GameObject other) {
        // When all three checks hold, the bot itself takes 999 damage, so the contact destroys it.
        if (other.ID == 100) {
            if (!ViewGameplay.player.isImmune && ViewGameplay.player.canBeHurt())
                takeDamage(other, 999);
        }

    }

    @Override
    public void drawEnemy(PolygonSpriteBatch ms, Point cameraPoint) {
        EnemyUtils.draw(this, ms, cameraPoint);
    }

    @Override
    public void updateEnemy() {
        // This push matches the 8 units per frame that CrawlerWalk gives an airborne player while
        // the fight runs.
        if (owner.isFightStarted()) {
            position.x += 8.0f;
        }

        // turnTimer is started in the constructor, so gravity applies until it fires and stops.
        // After that, unless the fall clip is playing, the bot faces the player and is kept inside
        // the paint rect instead.
        if (!turnTimer.isRunning() && animation.animationId != Constants.CRAWLER.fall) {
            faceTarget();
            bounceOffWalls();
        } else EnemyUtils.applyGravity(this);
        // faceTarget runs again here whichever branch ran, so facing is refreshed every frame.
        faceTarget();
        if (turnTimer.update()) turnTimer.stop();
        // Once chaseTimer fires, chasing stays true; nothing in this class sets it back to false.
        if (chaseTimer.update()) {
            chasing = true;
            chaseTimer.stop();
        }
        if (!chasing) {
            position.x += velocity.x;
            position.y += velocity.y;
        } else if (animation.animationId != Constants.CRAWLER.fall) {
            // home in on the player
            velocity.x = directionX((int) ViewGameplay.player.position.x, (int) ViewGameplay.player.position.y);
            velocity.y = directionY((int) ViewGameplay.player.position.x, (int) ViewGameplay.player.position.y);
            // Velocity is a unit vector toward the player, recomputed every frame, so the bot
            // moves movementSpeed / 3 per frame; for example, a botSpeed of 6 gives 2 units.
            position.x += movementSpeed * velocity.x / 3;
            position.y += movementSpeed * velocity.y / 3;
        }


        updateTintFlash();
        animation.advance();
        collision.updateBounds();
    }

    /**
     * Clamps the bot half its collision width inside the reached edge and reverses velocity.x.
     * Only the horizontal edges are checked.
     */
    public final void bounceOffWalls() {
        if (position.x + collision.getWidth() / 2 > PolygonMap.paintRect.getRight()) {
            velocity.x = -velocity.x;
            position.x = PolygonMap.paintRect.getRight() - (collision.getWidth() / 2);
        } else if (position.x - collision.getWidth() / 2 < PolygonMap.paintRect.getLeft()) {
            velocity.x = -velocity.x;
            position.x = PolygonMap.paintRect.getLeft() + (collision.getWidth() / 2);
        }
    }

    public final void faceTarget() {
        // Gives +1 when the player is to the right and -1 when to the left. If both x positions
        // are equal, 0/0 is NaN, which casts to 0, so the skeleton is left unflipped.
        facing = (int) ((ViewGameplay.player.position.x - position.x) / Math.abs(ViewGameplay.player.position.x - position.x));
        if (facing > 0) animation.skeleton.skeleton.setFlipX(true);
        else animation.skeleton.skeleton.setFlipX(false);
    }

    public String getConfigString(String key) {
        // A per-instance attribute takes priority; otherwise the CSV value for the same key is
        // used. configAttributes must already be loaded or this throws NullPointerException.
        return entityMapInfo.attributes.getOrDefault(key, (String) configAttributes.attributes.get(key));
    }

    public boolean releasing = false;

    @Override
    public void _deallocateClass() {
        if (releasing) {
            return;
        }

        releasing = true;

        if (turnTimer != null) turnTimer.dispose();
        turnTimer = null;
        if (chaseTimer != null)
            chaseTimer.dispose();
        chaseTimer = null;
        if (owner != null) {
            owner._deallocateClass();
        }
        owner = null;

        super._deallocateClass();
        releasing = false;
    }
}
