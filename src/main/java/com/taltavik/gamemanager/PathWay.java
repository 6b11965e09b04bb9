/*
 * Builds a movement path from one map entry's key/value data and steers an entity along it one
 * edge at a time. The constructor parses position, vertices, edges, attributes and bounds, keeps
 * the vertex list returned by Utility.convexHullWithIndices offset into world space, and reorders
 * per-edge speeds to match that vertex order. The static attach helpers give each target entity
 * its own copy, and initialize must run on that copy before any movement call, since it sets the
 * indices, the direction and lerpVelocity. Each frame getNextPoint hands off to moveOnLinear or
 * moveOnLerp. When the entity is within one step of vertex toIndex, that method calls the entity's
 * callbacks and advanceIndex picks the next edge under one of four end-of-path modes. fromIndex,
 * toIndex, direction, speed and currentStep are state shared by these methods, and each of them
 * reads and rewrites it in turn.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class PathWay {
    /**
     * The entity being moved. The attach helpers set it, and every movement method reads its
     * position and velocity or calls its callbacks through it.
     */
    public Entity entity;

    public boolean isLooped;
    public boolean isReversed;
    /**
     * Either 1 or -1; toIndex is reached from fromIndex by adding this step, so the entity walks
     * vertices forward or backward.
     */
    public int direction = 1;
    /**
     * fromIndex and toIndex are the two ends of the current edge in vertices, and toIndex is the
     * vertex the entity is heading for.
     */
    public int fromIndex;
    public int toIndex;
    /**
     * Snapshot of fromIndex and toIndex taken at the end of initialize; snapToStart and
     * restoreIndices put the indices back to these values.
     */
    public int startIndex;
    public int endIndex;

    /**
     * One row per vertex in hull order, holding x, y and z already offset by the map position.
     */
    public float[][] vertices;
    /**
     * One speed per edge in hull order; the edge between vertices i and i+1 is looked up at index
     * min(i, i+1).
     */
    public float[] vertexSpeeds;

    public Point savedPosition;
    public Point savedVelocity;
    public float minX, minY;
    public float maxX, maxY;

    /**
     * Guards dispose against a nested call while its teardown is in progress.
     */
    public boolean disposing = false;

    public boolean isLerp;
    public float lerpStep;
    /**
     * Current speed scalar. moveOnLinear sets it directly from the edge speed, and in lerp mode
     * updateSpeed eases it toward speed by lerpStep.
     */
    public float currentStep;
    /**
     * Target speed for lerp mode, taken from the edge being entered or from the end-of-path branch
     * of advanceIndex.
     */
    public float speed;
    public float unusedStep;
    public float unusedTime;
    /**
     * Direction used in lerp mode; updateSpeed multiplies it by currentStep to produce the output
     * velocity.
     */
    public Point lerpVelocity;

    public int lerpMode;
    /**
     * Set by advanceIndex when a path end is hit; moveOnLerp clears it and in that case keeps the
     * end speed instead of the new edge's speed.
     */
    public boolean endReached;
    public DictionaryKeyValue attributes;

    public String name;

    /**
     * All inputs are strings in info. Lists of points are split on "),(" and attributes on ";"
     * with "=" between key and value.
     */
    public PathWay(DictionaryKeyValue info) {
        float[] position = Utility.parseFloatArray((String) info.get("position"));
        String[] vpointLists = Utility.splitKeepEmpty((String) info.get("vertices"), "),(");

        String[] pointLists = Utility.splitKeepEmpty((String) info.get("edges"), "),(");

        String[] lines = Utility.splitKeepEmpty((String) info.get("attributes"), ";");


        DictionaryKeyValue dictionaryKeyValue = Utility.parseKeyValues(lines, "=");

        float[][] verticesInput = Utility.parseFloatMatrix(vpointLists);

        float[][] edgeInput = Utility.parseFloatMatrix(pointLists);

        // The returned indices name, in hull order, which input vertices form the hull;
        // getEdgeSpeeds matches consecutive pairs of them against the edge list.
        DictionaryKeyValue hullData = Utility.convexHullWithIndices(verticesInput, edgeInput);
        float[][] hullVerts = (float[][]) hullData.get("verts");
        int[] hullIndices = (int[]) hullData.get("indices");

        float[] top = Utility.parseFloatArray((String) info.get("bounds"));

        // Bounds are offsets from position: with position (100, 50) and bounds (0, 0, 20, 10), min
        // is (100, 50) and max is (120, 60).
        minX = position[0] + top[0];
        minY = position[1] + top[1];
        maxX = position[0] + top[2];
        maxY = position[1] + top[3];

        attributes = dictionaryKeyValue;

        vertexSpeeds = getEdgeSpeeds(info, hullIndices);

        name = (String) info.get("name");

        // Only the presence of the key matters; any value, even empty, turns on lerp movement.
        if (dictionaryKeyValue.containsKey("isLerp")) isLerp = true;

        // Defaults to 0.05 when the attribute is absent; text that is not a number makes
        // Float.parseFloat throw.
        lerpStep = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("lerpStep", "0.05"));

        // move the hull vertices into world space
        for (int i = 0; i < hullVerts.length; i++) {
            float[] point = hullVerts[i];
            // Edits the hull rows in place, and both the rows and position need at least three
            // components, since z is offset too.
            point[0] += position[0];
            point[1] += position[1];
            point[2] += position[2];

        }

        vertices = hullVerts;

    }


    // creates a copy of the path way and assigns it to the entity
    public static void attachTo(PathWay pathWay, Entity entity) {

        // The template path is never bound to an entity; each entity gets its own copy with its
        // own speed array and indices.
        PathWay copy = new PathWay(pathWay);
        entity.pathWay = copy;
        // Passing -1 makes initialize start at the vertex nearest the entity. The copy is already
        // on entity.pathWay when onPathCreate runs, and by then it is initialized.
        copy.initialize(entity, -1);
        copy.entity = entity;
        entity.onPathCreate(copy);

    }

    /**
     * Reads the comma-separated "speed" attribute, whose entries are in the order of the "edges"
     * input; returns null when there is no such attribute.
     */
    public static float[] getSpeeds(DictionaryKeyValue info) {
        String[] lines = Utility.splitKeepEmpty((String) info.get("attributes"), ";");

        DictionaryKeyValue dictionaryKeyValue = Utility.parseKeyValues(lines, "=");
        String speedString = (String) dictionaryKeyValue.get("speed");

        if (speedString == null) {
            return null;
        }

        String[] speedStringArray = Utility.splitKeepEmpty(speedString, ",");
        float[] speeds = Utility.parseFloats(speedStringArray);

        return speeds;
    }

    /**
     * Re-parses the edge list and reorders the speed list into hull order. For example, with
     * speeds "2,1,3" and edgeOrder [2, 0, 1] the result is [3, 2, 1]. Without a speed attribute
     * every edge gets 1. The speed list must have an entry for every edge index that edgeOrder
     * refers to.
     */
    public static float[] getEdgeSpeeds(DictionaryKeyValue info, int[] edgeIndices) {

        String[] edgeInput = Utility.splitKeepEmpty((String) info.get("edges"), "),(");
        float[][] edgeVertices = Utility.parseFloatMatrix(edgeInput);
        int[] edgeOrder = mapEdgeIndices(edgeIndices, edgeVertices);

        float[] speeds = getSpeeds(info);

        int numberOfEdges = edgeOrder.length;

        float[] edgeSpeeds = new float[numberOfEdges];

        if (speeds != null) {
            for (int i = 0; i < numberOfEdges; i++) {
                edgeSpeeds[i] = speeds[edgeOrder[i]];
            }
        } else {
            //default 1.0f
            for (int i = 0; i < numberOfEdges; i++) {
                edgeSpeeds[i] = 1;
            }
        }
        return edgeSpeeds;
    }

    /**
     * For each pair of consecutive hull indices, with the last one wrapping to the first, finds
     * the edge row whose first two values are that pair in either order. For hull indices [0, 2,
     * 1] and edges [[0,1], [1,2], [2,0]] the pairs (0,2), (2,1) and (1,0) give [2, 1, 0].
     */
    public static int[] mapEdgeIndices(int[] edgeVertices, float[][] edges) {
        //from convexHull function edgeVertices is the list of the vertices that create the edges
        int n = edges.length;
        // The result has one slot per input edge. A slot that no pair matches stays 0, and when
        // several edges match, the last one found wins.
        int[] mapped = new int[n];

        for (int i = 0; i < edgeVertices.length; i++) {
            for (int l = 0; l < edges.length; l++) {
                float[] edge = edges[l];
                //need check both ways of edge, since edge vertices in both CW or CCW order
                if ((edge[0] == edgeVertices[i] && edge[1] == edgeVertices[(i + 1) % edgeVertices.length])
                        || (edge[1] == edgeVertices[i] && edge[0] == edgeVertices[(i + 1) % edgeVertices.length])
                ) {
                    // Edge rows are floats that are compared with int indices by exact equality;
                    // this works because the rows were parsed from whole-number text.
                    mapped[i % n] = l;
                }
            }

        }
        return mapped;

    }


    public static void attachAll(DictionaryKeyValue paths) {
        Iterator it = paths.keyIterator();

        while (it.moveNext()) {
            PathWay pathWay = (PathWay) paths.get((String) it.getCurrent());

            // belongsTo is a comma-separated list of decoration names, so one path can drive
            // several entities, each with its own copy.
            String[] entitiesSplit = Utility.splitString((String) pathWay.attributes.get("belongsTo"), ",");

            for (int i = 0; i < entitiesSplit.length; i++) {

                Entity entity = (Entity) PolygonMap.decorationsByName.get(entitiesSplit[i]);
                // Names with no decoration are skipped, and so are entities that belong to a wave.
                if (entity != null && entity.parentWave == null) {
                    attachTo(pathWay, entity);
                }
            }
        }
    }

    /**
     * Same as attachAll, but it attaches only to decorations whose ID also appears in entities. An
     * ID listed twice attaches twice, and the second copy replaces the first on entity.pathWay.
     */
    public static void attachToEntities(DictionaryKeyValue paths, ArrayList entities) {
        Iterator it = paths.keyIterator();

        while (it.moveNext()) {
            PathWay pathWay = (PathWay) paths.get((String) it.getCurrent());

            String[] entitiesSplit = Utility.splitString((String) pathWay.attributes.get("belongsTo"), ",");

            for (int i = 0; i < entitiesSplit.length; i++) {

                Entity entity = (Entity) PolygonMap.decorationsByName.get(entitiesSplit[i]);
                if (entity != null && entity.parentWave == null) {
                    for (Iterator entityIterator = entities.iterator(); entityIterator.moveNext(); ) {
                        Entity entity1 = (Entity) entityIterator.getCurrent();
                        if (entity.ID == entity1.ID) {
                            attachTo(pathWay, entity);
                        }
                    }

                }
            }
        }
    }

    /**
     * Copies the path's scalar state and speed values into new storage, but shares the vertices
     * array and the savedPosition, savedVelocity and entity references with the source.
     * attributes, name, speed, lerpMode, lerpVelocity and endReached are not copied and keep their
     * defaults.
     */
    public PathWay(PathWay pathWay) {
        minX = pathWay.minX;
        minY = pathWay.minY;
        maxX = pathWay.maxX;
        maxY = pathWay.maxY;
        vertices = pathWay.vertices;
        vertexSpeeds = new float[pathWay.vertexSpeeds.length];
        for (int i = 0; i < vertexSpeeds.length; i++) {
            vertexSpeeds[i] = pathWay.vertexSpeeds[i];
        }
        fromIndex = pathWay.fromIndex;
        toIndex = pathWay.toIndex;
        startIndex = pathWay.startIndex;
        endIndex = pathWay.endIndex;
        direction = pathWay.direction;

        isLooped = pathWay.isLooped;
        isReversed = pathWay.isReversed;

        savedPosition = pathWay.savedPosition;
        savedVelocity = pathWay.savedVelocity;
        entity = pathWay.entity;

        currentStep = pathWay.currentStep;
        unusedStep = pathWay.unusedStep;
        unusedTime = pathWay.unusedTime;

        isLerp = pathWay.isLerp;
        lerpStep = pathWay.lerpStep;
    }

    public static void copyToEntity(Entity entity, PathWay pathWay, PathWay copyFrom, int startIndex) {

        // Unlike attachTo, this sets entity before initialize and fires no onPathCreate callback;
        // a startIndex below 0 still picks the nearest vertex.
        PathWay copy = new PathWay(copyFrom);
        entity.pathWay = copy;
        copy.entity = entity;

        copy.initialize(entity, startIndex);

    }

    public static void attachNamed(Entity entity, String name, int startIndex) {
        // Does nothing when no map instance exists; the named template comes from the map's
        // pathWays dictionary.
        if (PolygonMap.getInstance() != null)
            copyToEntity(entity, entity.pathWay, (PathWay) PolygonMap.getInstance().pathWays.get(name), startIndex);

    }

    /**
     * Tearing the path down also deallocates its entity. disposing is reset at the end, so a later
     * dispose call runs again.
     */
    public void dispose() {
        if (disposing) return;
        disposing = true;

        attributes = null;

        if (savedPosition != null) {
            savedPosition.dispose();
            savedPosition = null;
        }

        if (savedVelocity != null) {
            savedVelocity.dispose();
            savedVelocity = null;
        }

        if (entity != null) {
            (entity)._deallocateClass();
            // Cleared right after deallocation so that no field keeps the entity reachable from
            // this path.
            entity = null;
        }

        if (lerpVelocity != null) {
            lerpVelocity.dispose();
            lerpVelocity = null;
        }

        disposing = false;
    }


    /**
     * Flips direction and swaps the edge ends so the entity heads back to the vertex it came from,
     * for example from 2 and to 3 become from 3 and to 2. If both indices are equal, only
     * fromIndex moves, to the last vertex. Unlike updateVelocity, the result aims between the two
     * vertices rather than from the entity's position, and it is scaled by that edge's speed.
     */
    public Point getReversedVelocity() {
        int tempVertexIndex = this.toIndex;
        direction = -direction;

        // The copy of toIndex is taken first because the else branch overwrites toIndex before it
        // assigns fromIndex.
        if (tempVertexIndex == fromIndex) {
            //check if at end of polygon vertices

            //set from index to end of list
            this.fromIndex = vertices.length - 1;
        } else {
            //reverse back to previous vertex
            this.toIndex = fromIndex;

            this.fromIndex = tempVertexIndex;

        }

        float[] pointB = vertices[fromIndex];
        float[] pointA = vertices[toIndex];

        Point pointC = new Point(pointB[0], pointB[1]);
        Point pointD = new Point(pointA[0], pointA[1]);

        Point unitVector = Utility.normalizedVector(pointC, pointD);

        unitVector.x = vertexSpeeds[Math.min(fromIndex, toIndex)] * unitVector.x;
        unitVector.y = vertexSpeeds[Math.min(fromIndex, toIndex)] * unitVector.y;

        return unitVector;
    }

    /**
     * With stopOnEdge set, it acts only when the direction actually changes. With 4 vertices,
     * fromIndex 1, toIndex 2 and a change from 1 to -1, toIndex becomes 1 and fromIndex becomes
     * (1+1)%4 = 2. Without stopOnEdge, it swaps the edge ends even when the direction is
     * unchanged. Both branches end by re-aiming the velocity from the entity's position.
     */
    public void setDirection(int direction) {
        if(entity.stopOnEdge){
            if (this.direction!=direction) {
                this.direction = direction;
                // Java's % keeps the sign, so a step below 0 gives -1 rather than a wrapped index,
                // and the check below wraps it to the last vertex.
                this.toIndex = (this.toIndex + direction) % vertices.length;

                if (this.toIndex < 0) {
                    this.toIndex = vertices.length - 1;
                    speed = vertexSpeeds[vertices.length - 2];
                }

                this.fromIndex = (this.toIndex - direction) % vertices.length;
                if (this.fromIndex < 0) {
                    this.fromIndex = vertices.length - 1;
                    speed = vertexSpeeds[vertices.length - 2];
                }

            }
        } else {
            // Same swap as getReversedVelocity, but direction is set to the argument rather than
            // negated.
            int tempVertexIndex = this.toIndex;
            this.direction = direction;

            if (tempVertexIndex == fromIndex) {
                //check if at end of polygon vertices

                //set from index to end of list
                this.fromIndex = vertices.length - 1;
            } else {
                //reverse back to previous vertex
                this.toIndex = fromIndex;
                this.fromIndex = tempVertexIndex;
            }

        }
        updateVelocity();
    }

    public void moveInDirection(String direction) {
        //Check if entity is moving in left, if so reverse direction
        if (direction.equalsIgnoreCase("left")) {
            // Reverses only when the current edge heads the opposite way. Equal coordinates never
            // reverse, and a string other than the four names changes nothing.
            if (vertices[toIndex][0] > vertices[fromIndex][0]) {

                entity.velocity = getReversedVelocity();
            }
        }
        //check if entity is moving in right, if so reverse direction
        else if (direction.equalsIgnoreCase("right")) {
            if (vertices[toIndex][0] < vertices[fromIndex][0]) {
                entity.velocity = getReversedVelocity();
            }
        } else if (direction.equalsIgnoreCase("up")) {
            // "up" reverses when the target vertex has a larger y, so moving up here means moving
            // toward smaller y.
            if (vertices[toIndex][1] > vertices[fromIndex][1]) {
                entity.velocity = getReversedVelocity();
            }
        } else if (direction.equalsIgnoreCase("down")) {
            if (vertices[toIndex][1] < vertices[fromIndex][1]) {
                entity.velocity = getReversedVelocity();
            }
        }
    }

    public void debugDraw(PolygonSpriteBatch g, Point viewpointTopLeft) {
        if (Debug.collisionsAndPaths == false) {
            return;

        }
        // A looped path also draws the closing edge from the last vertex to the first, and because
        // min(i, 0) is 0 it is coloured by edge 0's speed.
        if (isLooped) {
            // The two colour values after the width of 3 grow with edge speed and are truncated to
            // int: speed 1 gives 110 and speed 5 gives 150.
            for (int i = 0; i < vertices.length; i++) {
                //draw the lines
                Bitmap.drawLine(g,
                        vertices[i][0] - viewpointTopLeft.x,
                        vertices[i][1] - viewpointTopLeft.y,
                        vertices[(i + 1) % (vertices.length)][0] - viewpointTopLeft.x,
                        vertices[(i + 1) % (vertices.length)][1] - viewpointTopLeft.y,
                        3,
                        (int) (100 + (vertexSpeeds[Math.min(i, (i + 1) % vertices.length)] * 10)),
                        (int) (100 + (vertexSpeeds[Math.min(i, (i + 1) % vertices.length)] * 10)), 0, 255);
            }
        } else {

            // An open path draws one edge fewer, from vertex 0 to vertex length-1.
            for (int i = 0; i < vertices.length - 1; i++) {
                //draw the lines
                Bitmap.drawLine(g,
                        vertices[i][0] - viewpointTopLeft.x,
                        vertices[i][1] - viewpointTopLeft.y,
                        vertices[(i + 1) % (vertices.length)][0] - viewpointTopLeft.x,
                        vertices[(i + 1) % (vertices.length)][1] - viewpointTopLeft.y,
                        3,
                        (int) (100 + (vertexSpeeds[Math.min(i, (i + 1) % vertices.length)] * 10)),
                        (int) (100 + (vertexSpeeds[Math.min(i, (i + 1) % vertices.length)] * 10)), 0, 255);
            }
        }
    }


    public void attachEntity(Entity entity, int startIndex) {
        // Initializes this path in place without copying it and without setting the entity field.
        this.initialize(entity, startIndex);

    }

    public void snapToStart() {
        // Puts the entity on the saved start vertex and restores the first edge before re-aiming,
        // so the path replays from its initial state.
        entity.position.x = vertices[startIndex][0];
        entity.position.y = vertices[startIndex][1];

        fromIndex = startIndex;
        toIndex = endIndex;
        updateVelocity();
    }

    public void restoreIndices() {
        fromIndex = startIndex;
        toIndex = endIndex;
    }

    public void initialize(Entity entity, int startIndex) {
        Point velocity;
        // The entity's "direction" attribute counts only by its sign: "-3" gives -1, and "0" or
        // "2" gives 1. The mere presence of "isLooped" turns on looping.
        if (entity.entityMapInfo.attributes != null) {
            if (entity.entityMapInfo.attributes.containsKey("direction")) {

                float direction = Float.parseFloat(entity.entityMapInfo.attributes.get("direction"));
                this.direction = direction >= 0 ? 1 : -1;
            }

            if (entity.entityMapInfo.attributes.containsKey("isLooped")) {
                this.isLooped = true;
            }
        }

        //Use the given startIndex or the vertex nearest to the entity
        if (startIndex < 0) {
            // Uses the index that Utility.indexOfNearest returns for the entity's position.
            this.fromIndex = Utility.indexOfNearest(vertices, entity.position);
        } else {
            this.fromIndex = startIndex;
        }


        //set the next vertex index based on direction
        this.toIndex = fromIndex + this.direction;


        //if toIndex starts out less than 0
        if (this.toIndex < 0) {
            //if loop, set to last index
            if (isLooped) {
                // With 5 vertices, fromIndex 0 and direction -1, a looped path targets vertex 4,
                // while an open path flips to direction 1 and targets vertex 1.
                this.toIndex = vertices.length - 1;
            }

            //else reverse the direction
            else {
                this.direction = -(this.direction);
                this.toIndex = fromIndex + this.direction;
            }

        }

        //if toIndex starts out greater than (vertices.length -1);
        if (this.toIndex >= (vertices.length)) {
            //if loop, set to 0
            if (isLooped) {
                // With 5 vertices, fromIndex 4 and direction 1, a looped path targets (4+1)%5 = 0,
                // while an open path flips to direction -1 and targets vertex 3.
                this.toIndex = (fromIndex + this.direction) % vertices.length;
            }
            //else reverse direction
            else {
                this.direction = -(this.direction);
                this.toIndex = fromIndex + this.direction;
            }

        }

        // This snapshot is what snapToStart and restoreIndices return to.
        this.startIndex = fromIndex;
        this.endIndex = toIndex;

        //Get the initial velocity
        velocity = Utility.normalizedVector(entity.position, new Point(vertices[toIndex][0], vertices[toIndex][1]));

        //set the entity's velocity
        entity.velocity = velocity;

        //Lerp paths start with the speed of the second edge, others scale the velocity by the edge speed
        if (isLerp && vertexSpeeds.length >= 2) {
            // Lerp paths only set the target speed here and leave the velocity unscaled;
            // currentStep then eases toward speed during moveOnLerp.
            speed = vertexSpeeds[1];

        } else {
            // Both branches choose the edge speed at min(fromIndex, toIndex), because the index 0
            // taken when either index is 0 is that minimum as well.
            if (fromIndex > 0 && toIndex > 0) {
                velocity.x = vertexSpeeds[Math.min(fromIndex, toIndex)] * velocity.x;
                // velocity and entity.velocity are the same Point at this point, so this line and
                // the one before scale one object.
                entity.velocity.y = vertexSpeeds[Math.min(fromIndex, toIndex)] * entity.velocity.y;
            } else {
                velocity.x = vertexSpeeds[0] * velocity.x;
                velocity.y = vertexSpeeds[0] * (velocity.y);
            }
        }


        // lerpVelocity copies the velocity as it stands after scaling, so for a non-lerp path it
        // already includes the edge speed.
        lerpVelocity = new Point();
        lerpVelocity.y = entity.velocity.y;
        lerpVelocity.x = entity.velocity.x;

        savedPosition = new Point();

        // savedPosition and savedVelocity both receive the entity's velocity components at this
        // moment.
        savedPosition.x = entity.velocity.x;
        savedPosition.y = entity.velocity.y;

        savedVelocity = new Point();
        savedVelocity.x = savedPosition.x;
        savedVelocity.y = savedPosition.y;

    }

    /**
     * Aims from the entity's current position to vertex toIndex and scales the result by the speed
     * of edge min(fromIndex, toIndex).
     */
    public void updateVelocity() {
        //Get the initial velocity
        entity.velocity = Utility.normalizedVector(entity.position, new Point(vertices[toIndex][0], vertices[toIndex][1]));

        if (fromIndex > 0 && toIndex > 0) {
            entity.velocity.x = vertexSpeeds[Math.min(fromIndex, toIndex)] * entity.velocity.x;
            entity.velocity.y = vertexSpeeds[Math.min(fromIndex, toIndex)] * entity.velocity.y;
        } else {
            entity.velocity.x = vertexSpeeds[0] * (entity.velocity.x);
            entity.velocity.y = vertexSpeeds[0] * (entity.velocity.y);
        }
    }

    public final void updateSpeed(Point pathwayVelocity, int lerpMode) {
        // Writes into the caller's Point: the output is lerpVelocity times the eased currentStep.
        currentStep = Utility.lerp(currentStep, speed, lerpStep);

        pathwayVelocity.x = lerpVelocity.x * currentStep;
        pathwayVelocity.y = lerpVelocity.y * currentStep;
    }

    /**
     * Callers must use the returned Point, since moveOnLinear can return a new object instead of
     * the one passed in.
     */
    public Point getNextPoint(Point position, Point pathwayVelocity, float time, int lerpMode) {
        if (!isLerp) {
            return moveOnLinear(position, pathwayVelocity, time, lerpMode);
        } else {
            return moveOnLerp(position, pathwayVelocity, time, lerpMode);
        }
    }

    @Override
    public String toString() {
        return name + " belonging to " + entity;
    }

    public Point moveOnLerp(Point position, Point velocity, float time, int lerpMode) {
        float fromX = position.x;
        float toX = vertices[toIndex][0];

        float fromY = position.y;
        float toY = vertices[toIndex][1];

        // Compares squared lengths to avoid a square root: an entity at (0,0) aiming at (3,4) is
        // 25 away squared, and with currentStep 2 and time 3 the step is 6, and 36 is at least 25,
        // so the vertex counts as reached this frame.
        float distance = currentStep * time;
        if (((fromX - toX) * (fromX - toX)) + ((fromY - toY) * (fromY - toY)) <= (distance * distance)) {

            // Reports the vertex the entity is arriving at before advanceIndex moves the indices
            // on.
            entity.onEdgeComplete(toX, toY);

            if (advanceIndex(lerpMode)) {

                // After a path end, advanceIndex has already set the end speed, so only the flag
                // is cleared here; otherwise the new edge's speed becomes the target.
                if (endReached) {
                    endReached = false;
                } else {
                    speed = vertexSpeeds[Math.min(fromIndex, toIndex)];
                }
                // The new direction starts at the current, unsnapped position rather than at the
                // vertex just reached.
                lerpVelocity = Utility.normalizedVector(position.x, position.y, vertices[toIndex][0], vertices[toIndex][1]);

            } else {
                // advanceIndex returns false only in mode 2 at a path end; the zero direction
                // makes updateSpeed output zero velocity.
                lerpVelocity.x = 0;
                lerpVelocity.y = 0;
            }
            updateSpeed(velocity, this.lerpMode);
            return velocity;
        }
        // Mid-edge frames keep the same direction and only ease the speed.
        updateSpeed(velocity, this.lerpMode);
        return velocity;
    }

    public final boolean advanceIndex(int acyclicMovementType) {
        // lerpMode picks the end-of-path rule: 0 wraps around, 1 turns back, 2 stops, and 3 pulls
        // the entity back onto the last edge. Any other value leaves the indices unchanged and
        // returns true.
        switch (acyclicMovementType) {
            case 0: {
                // With 4 vertices and direction 1, toIndex 3 steps to 0, and fromIndex (0-1)%4 =
                // -1 wraps to 3, so each lap triggers the end callback once through fromIndex.
                this.toIndex = (this.toIndex + direction) % vertices.length;
                if (this.toIndex < 0) {
                    this.toIndex = vertices.length - 1;
                    entity.onPathEndReached();
                    endReached = true;
                    speed = vertexSpeeds[vertices.length - 2];
                }

                this.fromIndex = (this.toIndex - direction) % vertices.length;

                if (this.fromIndex < 0) {
                    this.fromIndex = vertices.length - 1;
                    entity.onPathEndReached();
                    endReached = true;
                    speed = vertexSpeeds[vertices.length - 2];
                }
                break;
            }

            case 1: {
                // With 4 vertices, direction 1, fromIndex 2 and toIndex 3, the step gives 4. The
                // direction flips to -1, toIndex becomes 2, and the recomputed fromIndex is
                // (2+1)%4 = 3, so the entity runs back along the same edge.
                this.toIndex = (this.toIndex + direction);

                if (this.toIndex >= vertices.length || this.toIndex < 0) {
                    this.direction = -this.direction;
                    int temp = this.toIndex;
                    this.toIndex = fromIndex;
                    fromIndex = temp;
                    entity.onPathEndReached();
                    speed = vertexSpeeds[vertices.length - 2];
                    endReached = true;
                }
                this.fromIndex = (this.toIndex - direction) % vertices.length;
                break;

            }

            case 2: {
                // Without stopOnEdge the indices step first and are clamped at either end. With
                // stopOnEdge the step is tested before it is applied, so the indices stay
                // unchanged at an end.
                if (!entity.stopOnEdge) {
                    this.toIndex = this.toIndex + direction;
                    this.fromIndex = this.toIndex - direction;
                    if (this.toIndex < 0) {
                        fromIndex = 0;
                        this.toIndex = 0;
                        entity.onPathEndReached();
                        speed = vertexSpeeds[vertices.length - 2];
                        endReached = true;
                        return false;
                    } else if (this.toIndex >= vertices.length) {
                        // Past the last vertex both indices are set to length-2, so the entity
                        // stops on a single vertex and no edge is left to follow.
                        this.toIndex = vertices.length - 2;
                        fromIndex = this.toIndex;
                        entity.onPathEndReached();
                        speed = vertexSpeeds[vertices.length - 2];
                        endReached = true;
                        return false;
                    }
                } else {
                    int test = this.toIndex + direction;
                    if (test < 0) {
                        speed = vertexSpeeds[vertices.length - 2];
                        endReached = true;
                        return false;
                    } else if (test >= vertices.length) {
                        speed = vertexSpeeds[vertices.length - 2];
                        endReached = true;
                        return false;
                    }
                    this.toIndex = this.toIndex + direction;
                    this.fromIndex = this.toIndex - direction;

                }
                break;
            }
            case 3: {
                // With 4 vertices, direction 1, fromIndex 2 and toIndex 3, the step gives 4. The
                // entity is put back on vertex 2, toIndex returns to 3 and fromIndex stays 2, so
                // the last edge repeats.
                this.toIndex = this.toIndex + direction;
                if (this.toIndex >= vertices.length || this.toIndex < 0) {
                    entity.position.x = vertices[fromIndex][0];
                    entity.position.y = vertices[fromIndex][1];
                    this.toIndex = toIndex - direction;
                    entity.onPathEndReached();
                    endReached = true;
                }

                this.fromIndex = (this.toIndex - direction) % vertices.length;
                break;
            }

        }

        // Modes 0, 1 and 3, and mode 2 when not at an end, report that movement can go on.
        return true;

    }

    public Point moveOnLinear(Point position, Point velocity, float time, int lerpMode) {
        float fromX = position.x;
        float toX = vertices[toIndex][0];

        float fromY = position.y;
        float toY = vertices[toIndex][1];

        // Linear mode has no easing: every frame takes the current edge's speed directly.
        currentStep = vertexSpeeds[Math.min(fromIndex, toIndex)];

        float distance = currentStep * time;

        if (((fromX - toX) * (fromX - toX)) + ((fromY - toY) * (fromY - toY)) <= (distance * distance)) {

            entity.onEdgeComplete(vertices[toIndex][0], vertices[toIndex][1]);

            // The lerpMode parameter chooses the end-of-path rule. On success the velocity is a
            // new Point aimed from the current position at the new target and scaled by the new
            // edge's speed.
            if (advanceIndex(lerpMode)) {
                currentStep = vertexSpeeds[Math.min(fromIndex, toIndex)];
                velocity = Utility.normalizedVector(position.x, position.y, vertices[toIndex][0], vertices[toIndex][1]);
                velocity.x *= currentStep;
                velocity.y *= currentStep;
                // When set, it moves the entity back by one step of the new velocity times
                // movementSpeed.
                if (entity.shouldSnapOnEdgeVertex) {
                    entity.position.x -= velocity.x * entity.movementSpeed;
                    entity.position.y -= velocity.y * entity.movementSpeed;
                }
            } else {
                // Zeroes the caller's Point in place, which is also what is returned.
                velocity.x = 0;
                velocity.y = 0;
            }
        }
        // Before a vertex is reached the passed velocity is returned unchanged, so linear mode
        // does not re-aim in the middle of an edge.
        return velocity;
    }

}
