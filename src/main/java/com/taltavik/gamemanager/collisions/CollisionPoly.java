/*
 * Represents a polygon collider whose vertices are stored relative to a world anchor (position),
 * while minX/maxX/minY/maxY hold a world-space bounding box. The constructor reads keywords in the
 * collider name and entries in its property map, and turns them into booleans and bit flags that
 * other code tests. Containment and intersection queries first reject by the bounding box and then
 * test the edges in world space, closing the outline from the last vertex back to the first.
 * setPosition, translateInMap, rotate and calculateBounds move the polygon and keep the box,
 * center and extra points in step, and the last two also re-register it in the map grid. Scanline
 * queries report where a horizontal or vertical line crosses the edges, for callers that need
 * floor or wall positions.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class CollisionPoly extends Collision {
    /**
     * Two-element world anchor {x, y}; every vertex is added to it before a world-space test, so
     * moving this array moves the whole outline.
     */
    public float[] position;
    /**
     * Starts equal to position and is shifted by the same delta in setPosition and translateInMap;
     * rotateAround reads it as the point to swing around the origin.
     */
    public Point center;
    /**
     * Current outline, relative to position; rotate rebuilds it from originalVertices.
     */
    public Point[] vertices;
    /**
     * Unrotated outline kept as separate Point objects, so rotate always starts from this shape
     * and angles do not pile up.
     */
    public Point[] originalVertices;
    /**
     * World-space bounds, compared directly with world coordinates in containsPoint2,
     * intersectsRect and boundsOverlap.
     */
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    /**
     * Each flag is a single bit: Math.pow(2, n) cast to int gives bit n, so FLAG_POLY is 8 and
     * FLAG_IGNORE_POWER_UPS is 8192, and flags can be OR-ed together in one int.
     */
    public static final int FLAG_DEATH_COLLIDER = (int) Math.pow(2, 0);
    public static final int FLAG_BOULDER = (int) Math.pow(2, 1);
    public static final int FLAG_HURT = (int) Math.pow(2, 2);
    public static final int FLAG_POLY = (int) Math.pow(2, 3);
    public static final int FLAG_IGNORE_ENEMY = (int) Math.pow(2, 4);
    public static final int FLAG_IGNORE_PLAYER = (int) Math.pow(2, 5);
    public static final int FLAG_IGNORE_SHADOW = (int) Math.pow(2, 6);
    public static final int FLAG_DONT_PATROL = (int) Math.pow(2, 7);
    public static final int FLAG_IGNORE_ENEMY_SIDE = (int) Math.pow(2, 8);
    public static final int FLAG_MOVING_DECORATION = (int) Math.pow(2, 9);
    public static final int FLAG_IGNORE_BULLETS = (int) Math.pow(2, 10);
    public static final int FLAG_HURT_NO_COLLISION = (int) Math.pow(2, 11);
    public static final int FLAG_IGNORE_ENEMY_BULLETS = (int) Math.pow(2, 12);
    public static final int FLAG_IGNORE_POWER_UPS = (int) Math.pow(2, 13);
    /**
     * String-valued map read by the constructor; every value is cast to String, so a non-string
     * value throws ClassCastException.
     */
    public DictionaryKeyValue properties;
    public boolean isDeathCollider;
    public boolean isDamaging;
    /**
     * Bitwise OR of the FLAG_ constants set by the constructor; several flags mirror one of the
     * boolean fields.
     */
    public int flags;
    public boolean isMoving;
    /**
     * Delta of the most recent setPosition or translateInMap call, for example 3 and -2 after a
     * move from (10, 20) to (13, 18).
     */
    public float lastMoveX;
    public float lastMoveY;
    public boolean isShock;
    public boolean isPoly;
    public boolean isHurtNoCollision;
    public int damage;
    public boolean isHurt;
    public boolean isBoss;
    public boolean isBoulder;
    public float slideSpeed;
    public float climbSpeed;
    public float iceSlipSpeed;
    public boolean ignoreTopAndSide;
    public boolean ignoreTop;
    public boolean ignoreEnemy;
    public boolean forceChaserHammer;
    public boolean ignorePlayer;
    public boolean ignoreBullets;
    public boolean ignoreGrenade;
    public boolean isSolid;
    public boolean dontPatrol;
    public boolean skippable;
    public boolean ignoreEnemyBullets;
    /**
     * Stays 0 unless the "priority" property sets it; the "restrictX" property forces it to -999.
     */
    public float priority;
    public boolean restrictXLocked;
    public boolean restrictX;
    public boolean restrictY;
    public boolean dontSpawn;
    public boolean isInactive;
    public boolean isHidden;
    /** Set by the "pushPlayer" property: a moving decoration carries the player along with it. */
    public boolean pushesPlayer;
    /** True while the player (or the ride it is on) stands on this polygon; set by its ground check. */
    public boolean hasPlayer;
    /**
     * Zones the player passes through instead of standing on or being blocked by; the player's
     * side check records them (inTriggerZone / inSideTrigger). No map property sets them yet.
     */
    public boolean isTriggerZone;
    public boolean isSideTrigger;
    /**
     * The last probe point that PolygonMap's lookups found inside this polygon, stored crossed:
     * offsetY holds its x (for getYRange) and offsetX its y (for getXRange).
     */
    public float offsetX;
    public float offsetY;
    /**
     * Only read by debugRender, which prints a warning over the collider when it is set.
     */
    public boolean hasTooManySides;
    public SnakeCollision snakeCollision;
    public DecorationPolygonMoving movingDecoration;
    /**
     * Scratch points reused by the edge loops to hold world-space endpoints; each method that
     * writes them overwrites what the previous call left, so calls must not interleave.
     */
    public Point edgeStart = new Point();
    public Point edgeEnd = new Point();
    public Point otherStart = new Point();
    public Point otherEnd = new Point();
    public Point debugPoint = new Point();
    /**
     * When set, updateBounds copies this object's position and rotation onto the polygon every
     * time it runs.
     */
    public GameObject attachedEntity;
    /**
     * World-space points that setPosition shifts and rotate turns around position; rotate empties
     * the list after turning them.
     */
    public ArrayList extraPoints = new ArrayList();
    /**
     * Shared result list for getIntersections; debugRender replaces it with a new list.
     */
    public ArrayList hitPoints;
    /**
     * Grid cells this polygon is listed in; translateInMap removes the polygon from each of them
     * by collisionId, so it must be set before that call.
     */
    public int[] mapIndexes;
    /**
     * Lets dispose return early if it is re-entered while it is already releasing fields.
     */
    public boolean isDisposed = false;

    /**
     * points holds relative vertex pairs {x, y}, and the bounds arguments are taken as world-space
     * values without being checked against points.
     */
    public CollisionPoly(String name, float[] position, float[][] points, float minX, float maxX, float minY, float maxY, DictionaryKeyValue properties) {
        // Ids come from a shared static counter, so each new collider gets the next number;
        // translateInMap uses the id to find this polygon in grid cells.
        this.collisionId = Collision.idCounter++;
        this.name = name;
        this.position = position;
        this.center = new Point(position[0], position[1]);
        this.vertices = new Point[points.length];
        this.originalVertices = new Point[vertices.length];
        this.properties = properties;
        // With null properties no name keyword or property is read, so every flag stays off; with
        // non-null properties, name must be non-null.
        if (properties != null) {
            String terrainType = (String) properties.get("terrainType");
            // Only the first matching keyword in this else-if chain applies, so a name containing
            // both "deathCollider" and "hurtCollider" becomes a death collider only; matching
            // ignores case and looks for the keyword anywhere in the name.
            if (Utility.containsIgnoreCase(this.name, "deathCollider")) {
                this.isDeathCollider = true;
                this.isDamaging = true;
                this.flags |= FLAG_DEATH_COLLIDER;
                if (Utility.containsIgnoreCase(this.name, "shock")) {
                    isShock = true;
                }
            } else if (Utility.containsIgnoreCase(this.name, "polyCollider")) {
                isPoly = true;
                flags |= FLAG_POLY;
            } else if (Utility.containsIgnoreCase(this.name, "hurtNoCollisionCollider")) {
                isHurtNoCollision = true;
                flags |= FLAG_HURT_NO_COLLISION;
                // damage defaults to "1"; a value that is not an integer makes parseInt throw
                // NumberFormatException and aborts construction.
                this.damage = Integer.parseInt((String) properties.getOrDefault("damage", "1"));
                if (Utility.containsIgnoreCase(this.name, "shock")) {
                    isShock = true;
                }
            } else if (Utility.containsIgnoreCase(this.name, "hurtCollider")) {
                isHurt = true;
                flags |= FLAG_HURT;
                this.damage = Integer.parseInt((String) properties.getOrDefault("damage", "1"));
                if (Utility.containsIgnoreCase(this.name, "shock")) {
                    isShock = true;
                }
            } else if (Utility.containsIgnoreCase(this.name, "bossCollider") || Utility.containsIgnoreCase(this.name, "fishCollider")) {
                isBoss = true;
            }
            // This check sits outside the chain, so a boulder collider can also be a death, poly
            // or hurt collider.
            if (this.name.toUpperCase().contains("BOULDERCOLLIDER")) {
                isBoulder = true;
                flags |= FLAG_BOULDER;
            }

            // Terrain types are compared ignoring case; slide and climb speeds default to 6 and 1
            // when the property is missing.
            if ("sliding".equalsIgnoreCase(terrainType)) {
                Debug.logInfo("terrain type sliding");
                this.slideSpeed = Float.parseFloat((String) properties.getOrDefault("slideSpeed", "6"));
                this.climbSpeed = Float.parseFloat((String) properties.getOrDefault("climbSpeed", "1"));
            }

            if ("iceSlip".equalsIgnoreCase(terrainType)) {
                Debug.logInfo("terrain type sliding");
                iceSlipSpeed = Float.parseFloat((String) properties.getOrDefault("iceSlipSpeed", "0.03"));
            }

            // These checks test only whether the key exists, so a value such as "false" still
            // turns the option on.
            if (this.properties.containsKey("ignoreTopAndSideCollision")) {
                this.ignoreTopAndSide = true;
            }

            if (this.properties.containsKey("ignoreTopCollision")) {
                this.ignoreTop = true;
            }

            // The power-up flag is on by default and goes off only when the property holds
            // something other than exactly "true", compared with case.
            if (((String) this.properties.getOrDefault("ignorePowerUps", "true")).equals("true")) {
                this.flags |= FLAG_IGNORE_POWER_UPS;
            }

            if (this.properties.containsKey("ignoreEnemy")) {
                this.ignoreEnemy = true;
                this.flags |= FLAG_IGNORE_ENEMY;
            }

            if (this.properties.containsKey("forceChaserHammerCollision")) {
                this.forceChaserHammer = true;
            }
            if (this.properties.containsKey("ignorePlayer")) {
                this.ignorePlayer = true;
                this.flags |= FLAG_IGNORE_PLAYER;
            }

            if (this.properties.containsKey("ignoreBullets")) {
                this.ignoreBullets = true;
                this.flags |= FLAG_IGNORE_BULLETS;
            }
            // Boolean.parseBoolean accepts "true" in any case; the missing key defaults to true,
            // and any other text gives false.
            this.ignoreGrenade = Boolean.parseBoolean((String) this.properties.getOrDefault("ignoreGrenade", "true"));
            // The ignoreShadow key also turns on isDamaging, besides setting its flag.
            if (this.properties.containsKey("ignoreShadow")) {
                this.isDamaging = true;
                this.flags |= FLAG_IGNORE_SHADOW;
            }

            if (this.properties.containsKey("dontPatrol")) {
                this.dontPatrol = true;
                this.flags |= FLAG_DONT_PATROL;
            }

            if (this.properties.containsKey("ignoreEnemySide")) {
                this.flags |= FLAG_IGNORE_ENEMY_SIDE;
            }

            // The parse fallback "0" never applies here, because the key is known to exist; a
            // non-numeric value throws NumberFormatException.
            if (this.properties.containsKey("priority")) {
                this.setPriority(Float.parseFloat((String) properties.getOrDefault("priority", "0")));
            }

            if (this.properties.containsKey("skippable")) {
                this.skippable = true;
            }

            if (this.properties.containsKey("ignoreEnemyBullets")) {
                this.ignoreEnemyBullets = true;
                this.flags |= FLAG_IGNORE_ENEMY_BULLETS;
            }

            // This runs after the priority property, so restrictX always ends with priority -999
            // whatever "priority" held.
            if (this.properties.containsKey("restrictX")) {
                this.priority = -999;
                this.restrictX = true;
                this.restrictXLocked = true;
            }

            if (this.properties.containsKey("restrictY")) {
                this.restrictY = true;
            }

            if (this.properties.containsKey("dontSpawn")) {
                this.dontSpawn = true;
            }

            if (this.properties.containsKey("pushPlayer")) {
                this.pushesPlayer = true;
            }

        }
        // Must run after both arrays are sized above, because initVertices fills exactly
        // vertices.length and originalVertices.length entries.
        initVertices(points);
        // Bounds are taken as given here; calculateBounds or rotate recompute them later from the
        // vertices.
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        // Points the inherited poly field at this object, which is how collidesWith on another
        // collider finds the polygon through other.poly.
        poly = this;
    }

    public void reset() {

    }

    /**
     * Every item must be a CollisionPoly with non-null properties. Colliders whose "belongsTo"
     * names a DecorationPolygonMoving are attached to it, and the others are skipped.
     */
    public static void linkToDecorations(ArrayList list) {
        for (int i = 0; i < list.count(); i++) {
            CollisionPoly collision = (CollisionPoly) list.get(i);
            String name = collision.name.toUpperCase();
            String belongsTo = (String) collision.properties.get("belongsTo");
            // A missing "belongsTo" key gives a null lookup key, and an unknown name gives a null
            // entity; both leave the collider unattached.
            Entity entity = (Entity) PolygonMap.decorationsByName.get(belongsTo);
            Debug.logWithLevel("Collider: " + name + " belongsTo: " + entity, (short) 1);
            if (entity != null) {
                if (!(entity instanceof DecorationPolygonMoving)) {
                    continue;
                }
                ((DecorationPolygonMoving) entity).attachCollision(collision);
            }
        }
    }

    /**
     * rot is an absolute angle applied to originalVertices, so rotate(30) twice leaves the outline
     * at 30 degrees, not 60; the world bounds are rebuilt from the result.
     */
    public void rotate(float rot) {
        Utility.rotatePointsAroundZero(originalVertices, rot, vertices);
        float cos = Utility.cosDeg(rot);
        float sin = Utility.sinDeg(rot);
        // Extra points are turned in place around position by the same angle, using the
        // precomputed sine and cosine.
        for (int i = 0; i < extraPoints.count(); i++) {
            Point point = (Point) extraPoints.get(i);
            float nx = Utility.rotateXSinCos(position[0], position[1], point.x, point.y, sin, cos);
            float ny = Utility.rotateYSinCos(position[0], position[1], point.x, point.y, sin, cos);
            point.x = nx;
            point.y = ny;

        }
        // After this the extra points are dropped, so each point is turned by a single rotate
        // call.
        extraPoints.clear();
        float minX, minY, maxX, maxY;
        // The first vertex seeds all four extremes, and the next line resets the y pair to its y;
        // the loop can then start at index 1.
        minX = minY = maxX = maxY = vertices[0].x;
        minY = maxY = vertices[0].y;
        for (int i = 1; i < vertices.length; i++) {
            minX = Math.min(minX, vertices[i].x);
            maxX = Math.max(maxX, vertices[i].x);

            minY = Math.min(minY, vertices[i].y);
            maxY = Math.max(maxY, vertices[i].y);
        }
        // The loop works in relative coordinates, and adding position here makes the bounds
        // world-space again.
        this.minX = minX + position[0];
        this.maxX = maxX + position[0];

        this.minY = minY + position[1];
        this.maxY = maxY + position[1];
    }

    /**
     * Sets position to center swung around origin by angle, then turns the vertices; center itself
     * is not changed. When center equals origin, position stays put and only the outline turns.
     */
    public void rotateAround(Point origin, float angle) {
        float newX, newY;
        newX = Utility.rotateX(origin.x, origin.y, this.center.x, this.center.y, angle);
        newY = Utility.rotateY(origin.x, origin.y, this.center.x, this.center.y, angle);
        position[0] = newX;
        position[1] = newY;
        rotate(angle);
    }

    /**
     * Only the anchor, center, bounds and extra points move, by the delta from the old position;
     * vertices stay relative, and the map grid is not updated.
     */
    public void setPosition(float nx, float ny) {
        float oldX, oldY;
        oldX = this.position[0];
        oldY = this.position[1];
        this.position[0] = nx;
        this.position[1] = ny;

        float offsetX = nx - oldX;
        float offsetY = ny - oldY;

        this.center.x += offsetX;
        this.center.y += offsetY;

        this.minX += offsetX;
        this.maxX += offsetX;
        this.minY += offsetY;
        this.maxY += offsetY;

        for (int i = 0; i < extraPoints.count(); i++) {
            Point point = (Point) extraPoints.get(i);
            point.x += offsetX;
            point.y += offsetY;

        }

        this.lastMoveX = offsetX;
        this.lastMoveY = offsetY;
    }

    public void translate(float tx, float ty) {
        this.translateInMap(tx, ty, PolygonMap.getInstance());
    }

    /**
     * Removes the polygon from the grid cells it is listed in before moving it, then lets
     * grid.addPoly place it again for the new bounds, so grid lookups find it where it now is.
     */
    public void translateInMap(float tx, float ty, PolygonMap map) {

        for (int i = 0; i < mapIndexes.length; i++) {
            map.grid.getCell(mapIndexes[i]).getCollisionPolys().remove(this.collisionId);
        }

        this.position[0] += tx;
        this.position[1] += ty;

        this.center.x += tx;
        this.center.y += ty;

        this.minX += tx;
        this.maxX += tx;
        this.minY += ty;
        this.maxY += ty;

        this.lastMoveX = tx;
        this.lastMoveY = ty;

        map.grid.addPoly(this);
    }

    /**
     * Recomputes the world bounds from the relative vertices plus position and registers the
     * polygon in the grid when a map instance exists.
     */
    public void calculateBounds() {
        Point first = this.vertices[0];
        this.maxX = this.minX = first.x;
        this.maxY = this.minY = first.y;
        // The loop includes index 0, which only repeats the seed; else-if is enough because a
        // value below the running minimum can never also exceed the running maximum.
        for (int i = 0; i < this.vertices.length; i++) {
            Point point = this.vertices[i];
            if (this.minX > point.x) {
                this.minX = point.x;
            } else if (this.maxX < point.x) {
                this.maxX = point.x;
            }
            if (this.minY > point.y) {
                this.minY = point.y;
            } else if (this.maxY < point.y) {
                this.maxY = point.y;
            }
        }
        this.minX += this.position[0];
        this.maxX += this.position[0];
        this.minY += this.position[1];
        this.maxY += this.position[1];
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().grid.addPoly(this);
        }
    }

    /**
     * Points on or outside the bounding box are rejected with strict comparisons before the full
     * point-in-polygon test runs with the position offset.
     */
    public boolean containsPoint2(float x, float y) {
        if (x <= this.minX || x >= this.maxX) return false;
        if (y <= this.minY || y >= this.maxY) return false;
        return Utility.pointInPolygon(x, y, this.vertices, this.position[0], this.position[1]);
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return containsPoint2(x, y);
    }

    /**
     * a and b are world-space; each edge is turned into world space in two new Points and tested,
     * and the loop returns at the first crossing.
     */
    public boolean intersectsLine(Point a, Point b) {
        for (int i = 0; i < this.vertices.length; ) {
            Point p1 = this.vertices[i];
            // ++i advances the loop, and the modulo wraps the last vertex back to vertex 0, so the
            // closing edge is tested too.
            Point p2 = this.vertices[++i % this.vertices.length];
            if (Utility.segmentsIntersect(a, b, new Point(p1.x + this.position[0], p1.y + this.position[1]), new Point(p2.x + this.position[0], p2.y + this.position[1]))) {
                return true;
            }
        }
        return false;
    }

    public boolean intersectsSegment(float ax, float ay, float bx, float by) {
        // The box test is cheaper than the edge loop and ends the call when the segment cannot
        // reach the box; the endpoints go into the scratch points because intersectsLine takes
        // Points.
        if (!segmentCrossesBounds(ax, ay, bx, by)) return false;
        this.edgeStart.setXY(ax, ay);
        this.edgeEnd.setXY(bx, by);
        return intersectsLine(this.edgeStart, this.edgeEnd);
    }


    /**
     * Strict comparisons, so a rectangle that only touches the box edge does not count; b.top is
     * compared with maxY, so top is the smaller y.
     */
    public boolean intersectsRect(Rect b) {
        return this.minX < b.right && this.maxX > b.left && this.minY < b.bottom && this.maxY > b.top;
    }

    @Override
    public ArrayList getIntersections(Point a, Point b) {
        // hitPoints is the same list on every call, so the returned list is overwritten by the
        // next call. It is created here if debugRender has not run yet.
        if (hitPoints == null) hitPoints = new ArrayList();
        hitPoints.clear();
        // Edges are built in world space from vertex i to the next vertex, wrapping at the end,
        // and each hit point found is added in edge order.
        for (int i = 0; i < this.vertices.length; ) {
            Point aPoint = this.vertices[i];
            this.edgeStart.setXY(aPoint.x + this.position[0], aPoint.y + this.position[1]);
            Point bPoint = this.vertices[++i % this.vertices.length];
            this.edgeEnd.setXY(bPoint.x + this.position[0], bPoint.y + this.position[1]);
            Point intersection = Utility.segmentIntersectionPoints(this.edgeStart, this.edgeEnd, a, b);
            if (intersection != null) {
                hitPoints.add(intersection);
            }
        }
        return hitPoints;
    }

    /**
     * Picks one outline color from the first matching property in a fixed order, so a collider
     * that both ignores enemies and kills draws in the ignore-enemy color.
     */
    @Override
    public void debugRender(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        if (Debug.collisionsAndPaths) {
            // Color arguments are red, green, blue and alpha in 0 to 255, and the vertices are
            // offset by position minus the camera.
            if (ignoreEnemy) {
                Bitmap.drawPointPolygon(polygonSpriteBatch, this.vertices, 2, this.vertices.length, 0, 255, 0, 255, -cameraPos.x + this.position[0], -cameraPos.y + this.position[1], true);
            } else if (ignorePlayer) {
                Bitmap.drawPointPolygon(polygonSpriteBatch, this.vertices, 2, this.vertices.length, 0, 0, 255, 255, -cameraPos.x + this.position[0], -cameraPos.y + this.position[1], true);

            } else if (isDeathCollider) {
                Bitmap.drawPointPolygon(polygonSpriteBatch, this.vertices, 2, this.vertices.length, 0, 0, 0, 255, -cameraPos.x + this.position[0], -cameraPos.y + this.position[1], true);

            } else if (ignoreBullets) {
                Bitmap.drawPointPolygon(polygonSpriteBatch, this.vertices, 2, this.vertices.length, 0, 100, 100, 255, -cameraPos.x + this.position[0], -cameraPos.y + this.position[1], true);

            } else if (this.slideSpeed != 0) {
                Bitmap.drawPointPolygon(polygonSpriteBatch, this.vertices, 2, this.vertices.length, 255, 255, 0, 255, -cameraPos.x + this.position[0], -cameraPos.y + this.position[1], true);

            } else if (isHurt) {
                Bitmap.drawPointPolygon(polygonSpriteBatch, this.vertices, 2, this.vertices.length, 250, 24, 150, 255, -cameraPos.x + this.position[0], -cameraPos.y + this.position[1], true);

            } else if (isHurtNoCollision) {
                Bitmap.drawPointPolygon(polygonSpriteBatch, this.vertices, 2, this.vertices.length, 250, 70, 160, 255, -cameraPos.x + this.position[0], -cameraPos.y + this.position[1], true);

            } else {
                Bitmap.drawPointPolygon(polygonSpriteBatch, this.vertices, 2, this.vertices.length, 255, 0, 0, 255, -cameraPos.x + this.position[0], -cameraPos.y + this.position[1], true);
            }
            Bitmap.drawPixelAtOffset(polygonSpriteBatch, this.center.x, this.center.y, cameraPos);
        }

        if (Debug.topLevelDebug && hasTooManySides) {
            Bitmap.drawFontColored(polygonSpriteBatch, "This Collider has too many sides", this.position[0] - cameraPos.x, this.position[1] - cameraPos.y + 30, 255, 0, 0, 255);
        }

        for (int i = 0; i < extraPoints.count(); i++) {
            Point point = (Point) extraPoints.get(i);
            Bitmap.drawPixel(polygonSpriteBatch, debugPoint.x - cameraPos.x, debugPoint.y - cameraPos.y);
        }
        // Replacing the list here means a list returned earlier by getIntersections is no longer
        // the one this polygon fills.
        hitPoints = new ArrayList();
    }


    /**
     * Does nothing without an attached object; otherwise it moves the anchor to the object's
     * position and turns the outline to its rotation.
     */
    @Override
    public void updateBounds() {

        if (attachedEntity != null) {
            Entity ent = attachedEntity;
            // setPosition runs first, so center and origin are the same point in rotateAround,
            // which then only turns the vertices.
            this.setPosition(ent.position.x, ent.position.y);
            this.rotateAround(ent.position, ent.rotation);
        }
    }


    @Override
    public float getHeight() {
        return maxY - minY;
    }

    @Override
    public float getWidth() {
        return maxX - minX;
    }

    /**
     * Rejects segments lying wholly on one outer side of the box, then tests where the full line
     * through the two points meets each box side. Example: box 0 to 10 on both axes, segment (-5,
     * 5) to (5, 5): slope 0, y at minX is 5, strictly inside, so it returns true.
     */
    public boolean segmentCrossesBounds(float ax, float ay, float bx, float by) {
        float minX = this.minX, minY = this.minY, maxX = this.maxX, maxY = this.maxY;
        // Ends touching the box boundary count as outside, matching the strict tests that follow.
        if ((ax <= minX && bx <= minX) || (ay <= minY && by <= minY) || (ax >= maxX && bx >= maxX) || (ay >= maxY && by >= maxY)) {
            return false;
        }

        // A vertical segment gives an infinite slope; the y tests then fail, and the x tests
        // reduce to ax, so it is judged by whether ax lies strictly between minX and maxX.
        float m = (by - ay) / (bx - ax);
        float y = m * (minX - ax) + ay;
        if (y > minY && y < maxY) return true;
        y = m * (maxX - ax) + ay;
        if (y > minY && y < maxY) return true;
        // Dividing by a zero slope gives an infinite x here, which fails these tests; a horizontal
        // segment is decided by the y tests above.
        float x = (minY - ay) / m + ax;
        if (x > minX && x < maxX) return true;
        x = (maxY - ay) / m + ax;
        if (x > minX && x < maxX) return true;

        return false;
    }

    /**
     * Picks a test by which shape field of other is set, checked in the order spine, poly, aabb,
     * spineAabb; an other with none of them never collides.
     */
    @Override
    public boolean collidesWith(Collision other) {
        // Spine bounds are flat float arrays of world-space x, y pairs; each of this polygon's
        // edges is tested against each edge of each bounding polygon.
        if (other.spine != null) {
            Array polys = other.spine.bounds.getPolygons();
            int count = this.vertices.length;
            for (int i = 0; i < polys.size; i++) {
                FloatArray polyVertices = (FloatArray) polys.get(i);
                for (int j = 0; j < count; ) {
                    Point aPoint = this.vertices[j];
                    this.edgeStart.setXY(aPoint.x + this.position[0], aPoint.y + this.position[1]);
                    Point bPoint = this.vertices[++j % count];
                    this.edgeEnd.setXY(bPoint.x + this.position[0], bPoint.y + this.position[1]);
                    // vertices are stored as x, y pairs
                    for (int k = 0; k < polyVertices.size; k += 2) {
                        this.otherStart.x = polyVertices.get(k);
                        this.otherStart.y = polyVertices.get(k + 1);
                        // Modulo on the array size wraps from the last pair back to the first
                        // pair, closing the spine polygon.
                        this.otherEnd.x = polyVertices.get((k + 2) % polyVertices.size);
                        this.otherEnd.y = polyVertices.get((k + 3) % polyVertices.size);
                        if (Utility.segmentsIntersect(this.edgeStart, this.edgeEnd, this.otherStart, this.otherEnd))

                        {
                            return true;
                        }
                    }

                }
            }
            // When no edges cross, a spine polygon can still lie wholly inside this one, so each
            // of its vertices is tested for containment.
            for (int i = 0; i < polys.size; i++) {
                FloatArray array = (FloatArray) polys.get(i);
                for (int j = 0; j < array.size; j += 2) {
                    if (this.containsPoint(array.get(j), array.get(j + 1))) return true;
                }
            }
            return false;
        } else if (other.poly != null) {
            // The box check rejects distant polygons before the edge loop, which tests every pair
            // of edges.
            if (!boundsOverlap(other.poly)) return false;
            CollisionPoly poly = other.poly;
            int count = this.vertices.length;
            Point[] otherVertices = poly.vertices;
            for (int i = 0; i < count; ) {
                Point aPoint = this.vertices[i];
                this.edgeStart.setXY(aPoint.x + this.position[0], aPoint.y + this.position[1]);
                Point bPoint = this.vertices[++i % count];
                this.edgeEnd.setXY(bPoint.x + this.position[0], bPoint.y + this.position[1]);
                for (int j = 0; j < otherVertices.length; ) {
                    Point cPoint = otherVertices[j];
                    this.otherStart.setXY(cPoint.x + poly.position[0], cPoint.y + poly.position[1]);
                    Point dPoint = otherVertices[++j % otherVertices.length];
                    this.otherEnd.setXY(dPoint.x + poly.position[0], dPoint.y + poly.position[1]);
                    if (Utility.segmentsIntersect(this.edgeStart, this.edgeEnd, this.otherStart, this.otherEnd)) {
                        return true;
                    }

                }

            }
            // Other vertices are position-relative; containsPoint takes them in world space.
            for (int i = 0; i < otherVertices.length; i++) {
                Point bPoint = otherVertices[i];
                if (this.containsPoint(bPoint.x + poly.position[0], bPoint.y + poly.position[1])) return true;
            }
            // If no edges cross, one polygon can lie wholly inside the other, so containment is
            // tested in both directions.
            for (int i = 0; i < count; i++) {
                Point aPoint = this.vertices[i];
                if (poly.containsPoint(aPoint.x + this.position[0], aPoint.y + this.position[1])) return true;
            }
            return false;
        } else if (other.aabb != null) {
            if (other.aabb.minX > maxX || other.aabb.maxX < minX || other.aabb.minY > maxY || other.aabb.maxY < minY) {
                return false;
            }
            // The four corners go into the scratch points in order: minX minY, maxX minY, maxX
            // maxY, minX maxY.
            this.edgeStart.setXY(other.aabb.minX, other.aabb.minY);
            this.edgeEnd.setXY(other.aabb.maxX, other.aabb.minY);
            this.otherStart.setXY(other.aabb.maxX, other.aabb.maxY);
            this.otherEnd.setXY(other.aabb.minX, other.aabb.maxY);
            // intersectsSegment rewrites edgeStart and edgeEnd but never otherStart or otherEnd;
            // arguments are copied before the call, and the third and fourth sides read only
            // otherStart, otherEnd and the aabb fields, so the rewrites do not change which sides
            // are tested.
            if (intersectsSegment(this.edgeStart.x, this.edgeStart.y, this.edgeEnd.x, this.edgeEnd.y))
                return true;
            if (intersectsSegment(this.edgeEnd.x, this.edgeEnd.y, this.otherStart.x, this.otherStart.y))
                return true;
            if (intersectsSegment(this.otherStart.x, this.otherStart.y, this.otherEnd.x, this.otherEnd.y))
                return true;
            if (intersectsSegment(this.otherEnd.x, this.otherEnd.y, other.aabb.minX, other.aabb.minY))
                return true;
            // No side crosses, so the box can still sit wholly inside the polygon; testing the
            // corners catches that case.
            if (containsPoint(other.aabb.minX, other.aabb.maxY)) return true;
            if (containsPoint(other.aabb.minX, other.aabb.minY)) return true;
            if (containsPoint(other.aabb.maxX, other.aabb.maxY)) return true;
            if (containsPoint(other.aabb.maxX, other.aabb.minY)) return true;
            return false;

        } else if (other.spineAabb != null) {
            // Hands the test to the other collider, which runs its own collidesWith against this
            // polygon.
            return other.collidesWith(this);
        }
        return false;
    }

    /**
     * Strict comparison of the world bounding boxes; boxes that only share an edge do not overlap.
     */
    public final boolean boundsOverlap(CollisionPoly other) {
        return this.minX < other.maxX && this.maxX > other.minX && this.minY < other.maxY && this.maxY > other.minY;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Builds two separate Point objects per vertex, so turning vertices never changes
     * originalVertices; points must have at least vertices.length entries.
     */
    public final void initVertices(float[][] points) {
        for (int i = 0; i < this.vertices.length; i++) {
            this.vertices[i] = new Point(points[i][0], points[i][1]);
        }
        for (int i = 0; i < this.originalVertices.length; i++) {
            this.originalVertices[i] = new Point(points[i][0], points[i][1]);
        }
    }

    /**
     * Returns a new list on each call, unlike getIntersections, with one Point for each pair of
     * edges that intersect.
     */
    public ArrayList getPolygonIntersections(CollisionPoly poly) {
        ArrayList points = new ArrayList();

        int size1 = this.vertices.length;
        int size2 = poly.vertices.length;

        for (int i = 0; i < size1; ) {
            Point aPoint = this.vertices[i];
            this.edgeStart.setXY(aPoint.x + this.position[0], aPoint.y + this.position[1]);
            Point bPoint = this.vertices[++i % size1];
            this.edgeEnd.setXY(vertices[i % size1].x + this.position[0], vertices[i % size1].y + this.position[1]);
            // Every edge of this polygon is tested against every edge of poly, both closed with
            // modulo, so the work grows with the product of the two vertex counts.
            for (int j = 0; j < size2; ) {
                Point cPoint = poly.vertices[j];
                this.otherStart.setXY(cPoint.x + poly.position[0], cPoint.y + poly.position[1]);
                Point dPoint = poly.vertices[++j % size2];
                this.otherEnd.setXY(poly.vertices[j % size2].x + poly.position[0], poly.vertices[j % size2].y + poly.position[1]);
                Point intersection = Utility.segmentIntersection(
                        this.edgeStart.x, this.edgeStart.y, this.edgeEnd.x, this.edgeEnd.y,
                        this.otherStart.x, this.otherStart.y, this.otherEnd.x, this.otherEnd.y);

                if (intersection != null) {
                    points.add(intersection);
                }

            }
        }

        return points;
    }

    /**
     * Returns the world x of each edge crossing of the horizontal line y, in edge order and
     * unsorted, with unused slots left at Float.MAX_VALUE and at most 8 kept.
     */
    @Override
    public float[] getXRange(float y) {

        int size = this.vertices.length;
        int count = 0;
        // Float.MAX_VALUE marks an empty slot, so callers can tell found crossings from unused
        // ones.
        float[] xs = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        for (int i = 0; i < size && count < 8; ) {
            Point aPoint = this.vertices[i];
            Point bPoint = this.vertices[++i % vertices.length];
            // Strict comparisons skip horizontal edges and vertices lying exactly on y. Example:
            // square (0,0),(10,0),(10,10),(0,10) at position (100,200), y = 205: the right edge
            // gives 110 and the left edge gives 100.
            if ((aPoint.y + position[1] < y && bPoint.y + position[1] > y) ||
                    (aPoint.y + position[1] > y && bPoint.y + position[1] < y)) {

                float x;
                // Vertical edges give an infinite slope, and dividing by it adds 0, so x stays at
                // the edge's own x, as in the square example.
                float m = (bPoint.y - aPoint.y) / (bPoint.x - aPoint.x);
                x = (y - aPoint.y - position[1]) / m + aPoint.x;
                xs[count++] = x + position[0];
            }
        }

        // A count of 8 means the loop may have stopped with edges left untested, so further
        // crossings can be missing.
        if (count == 8) {
            Debug.logWithLevel(this.name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! ", (short) 2);
        }
        return xs;
    }

    /**
     * Vertical-line counterpart of getXRange; for the same square at x = 105 it returns 200 from
     * the bottom edge and 210 from the top edge.
     */
    @Override
    public float[] getYRange(float x) {
        int size = this.vertices.length;
        int count = 0;
        float[] xs = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        for (int i = 0; i < size && count < 8; ) {
            Point aPoint = this.vertices[i];
            Point bPoint = this.vertices[++i % vertices.length];
            // Strict comparisons keep vertical edges out, so bx differs from ax and the slope
            // below is finite.
            if ((aPoint.x + position[0] < x && bPoint.x + position[0] > x) ||
                    (aPoint.x + position[0] > x && bPoint.x + position[0] < x)) {
                float y;
                // Linear interpolation along the edge, then shifted by the position y to give a
                // world value.
                float m = (bPoint.y - aPoint.y) / (bPoint.x - aPoint.x);
                y = m * (x - aPoint.x - position[0]) + aPoint.y + position[1];
                xs[count++] = y;
            }
        }
        if (count == 8) {
            Debug.logWithLevel(this.name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! " + x, (short) 2);
        }
        return xs;
    }

    /**
     * y is not used; the result is the same as getYRange(x).
     */
    public float[] getYRangeFor(float x, float y) {
        return getYRange(x);
    }


    // Returns pairs of (x intersection, edge angle in degrees)
    public float[] getXIntersectionsExtended(float y) {

        // Uses 16 slots holding up to 8 pairs, so count stays even and the loop stops once 16
        // slots are filled.
        int size = this.vertices.length;
        int count = 0;
        int arraySize = 8;
        float[] xs = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        for (int i = 0; i < size && count < arraySize << 1; ) {
            Point aPoint = this.vertices[i];
            Point bPoint = this.vertices[++i % vertices.length];
            if ((aPoint.y + position[1] < y && bPoint.y + position[1] > y) ||
                    (aPoint.y + position[1] > y && bPoint.y + position[1] < y)) {

                float x;
                float m = (bPoint.y - aPoint.y) / (bPoint.x - aPoint.x);
                x = (y - aPoint.y - position[1]) / m + aPoint.x;

                xs[count++] = x + position[0];

                // A vertical edge gives an infinite slope and is recorded as 90 degrees whatever
                // its sign; otherwise a slope of 1 gives 45 and a slope of -1 gives -45.
                if (Float.isInfinite(m)) {
                    xs[count++] = 90;
                } else {
                    xs[count++] = Math.signum(m) * Utility.atanDeg(Math.abs(m));

                }
            }
        }

        if (count == arraySize << 1) {
            Debug.logWithLevel(this.name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!!", (short) 2);
        }
        return xs;
    }

    // Returns pairs of (y intersection, edge angle in degrees)
    public float[] getYIntersectionsExtended(float x) {
        // Vertical-line version of getXIntersectionsExtended, with the same pair layout and the
        // same limit of 8 pairs.
        int size = this.vertices.length;
        int count = 0;
        int arraySize = 8;

        float[] xs = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        // As in getYRange, only edges strictly crossing x are used, with the y found by
        // interpolation in world space.
        for (int i = 0; i < size && count < arraySize << 1; ) {
            Point aPoint = this.vertices[i];
            Point bPoint = this.vertices[++i % vertices.length];
            if ((aPoint.x + position[0] < x && bPoint.x + position[0] > x) ||
                    (aPoint.x + position[0] > x && bPoint.x + position[0] < x)) {
                float y;
                float m = (bPoint.y - aPoint.y) / (bPoint.x - aPoint.x);
                y = m * (x - aPoint.x - position[0]) + aPoint.y + position[1];
                xs[count++] = y;

                if (Float.isInfinite(m)) {
                    xs[count++] = 90;
                } else {

                    // The slope's sign is kept on the angle from atanDeg of its absolute value, so
                    // edges rising and falling at the same steepness differ only in sign.
                    xs[count++] = m >= 0 ? Utility.atanDeg(Math.abs(m)) : -Utility.atanDeg(Math.abs(m));
                }

            }
        }
        if (count == arraySize << 1) {
            Debug.logWithLevel(this.name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! " + x, (short) 2);
        }
        return xs;
    }

    public float getPriority() {
        return priority;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    @Override
    public float getMinY() {
        return minY;
    }

    @Override
    public float getMinX() {
        return minX;
    }

    @Override
    public float getMaxX() {
        return maxX;
    }

    @Override
    public float getMaxY() {
        return maxY;
    }

    /**
     * Releases the points, lists and linked objects and nulls the fields, so no other method can
     * be called afterward without throwing NullPointerException.
     */
    @Override
    public void dispose() {
        if (isDisposed) return;

        isDisposed = true;
        this.position = null;
        this.vertices = null;
        this.properties = null;


        // The snake collision, moving decoration and attached object are deallocated through their
        // own _deallocateClass, so any other code holding them sees them released too.
        if (snakeCollision != null) snakeCollision._deallocateClass();
        snakeCollision = null;

        if (movingDecoration != null) movingDecoration._deallocateClass();
        movingDecoration = null;


        if (edgeStart != null) edgeStart.dispose();
        edgeStart = null;

        if (edgeEnd != null) edgeEnd.dispose();
        edgeEnd = null;

        if (otherStart != null) otherStart.dispose();
        otherStart = null;

        if (otherEnd != null) otherEnd.dispose();
        otherEnd = null;

        if (debugPoint != null) debugPoint.dispose();
        debugPoint = null;

        originalVertices = null;

        if (center != null) center.dispose();
        center = null;

        if (attachedEntity != null) attachedEntity._deallocateClass();
        attachedEntity = null;

        if (extraPoints != null) {
            for (int i = 0; i < extraPoints.count(); i++) {
                if (extraPoints.get(i) != null) ((Point) extraPoints.get(i)).dispose();
            }
            extraPoints.clear();
        }
        extraPoints = null;

        if (hitPoints != null) {
            for (int i = 0; i < hitPoints.count(); i++) {
                if (hitPoints.get(i) != null) ((Point) hitPoints.get(i)).dispose();
            }

            hitPoints.clear();
        }
        hitPoints = null;
        // The base class's dispose runs after this class's own fields are released.
        super.dispose();
        isDisposed = false;

    }

}
