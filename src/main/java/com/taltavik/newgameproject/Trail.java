/*
 * Emits pooled, frame-animated particles from a point that either follows a Spine bone or moves
 * under its own velocity and gravity. Templates are parsed once from JSON into a static table
 * keyed by hashed name, and the create methods roll values inside a template's ranges and hand
 * them to createTrail. createTrail takes an instance from the static pool, configures it and adds
 * it to the PolygonMap. Each update, a repeating timer starts the next free particle slot at the
 * emitter position, and each particle's completion callback frees its slot again. When emission
 * has stopped and all slots are free, the trail removes itself, and onDestroy returns it to the
 * pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class Trail extends GameObject {
    public static final int DEFAULT_NO_OF_PARTICLES = 40;
    public static final float DEFAULT_INTERVAL = 0.01f;
    public static final float DEFAULT_GRAVITY = 1.5f;
    public static final int DEFAULT_MAX_VELOCITY_Y = 500;
    public static final int DEFAULT_ANIMATION_TIME = 300;
    /**
     * Shared pool of Trail instances; while it is null, createTrail returns null, so no trail can
     * be spawned before initTrailPool or after deallocation.
     */
    public static ObjectPool pool;
    /**
     * Templates keyed by the hash of each top-level JSON entry name; filled once by
     * loadTrailJsonTable and cleared only by _deallocateStatic.
     */
    public static DictionaryKeyValue<Integer, TrailJsonData> trailJsonDataTable;
    /**
     * frameAnimations, positions and isComplete are parallel arrays indexed by particle slot and
     * sized to noOfParticles; isComplete true means the slot is free and is neither drawn nor
     * advanced.
     */
    private FrameAnimation [] frameAnimations;
    private Point [] positions;
    private boolean [] isComplete;
    public int animationTime;
    private int noOfParticles;
    private int state;
    private Timer timer;
    /**
     * Next slot the spawn timer tries; it wraps to 0 after the last slot, so slots are reused in
     * ring order.
     */
    private int latestIndex;
    private float spawnInterval;
    private boolean moveWithBone;
    private Bone bone;
    /**
     * Entity whose drawOrder the trail copies on initialize, so the particles sort together with
     * it.
     */
    private Entity caller;


    public Trail() {
        super(354);
        // Every pooled instance runs this, but the load returns early once the table exists, so
        // the file is parsed at most once per successful load.
        loadTrailJsonTable("jsonFiles/trailTemplates.json");
        timer = new Timer(DEFAULT_INTERVAL);
    }

    public static boolean[] getIsComplete(Trail trail) {
        return trail.isComplete;
    }

    /**
     * Deallocates every pooled Trail in each per-class list, clears the lists and frees the pools,
     * then nulls both statics so the next load re-reads the template file.
     */
    public static void _deallocateStatic(){
        if(pool != null){
            Object []arr = pool.pools.values();
            for(int i = 0; i < pool.pools.size(); i++){
                ArrayList list =(ArrayList) arr[i];
                for (int j = 0; j < list.count(); j++) {
                    if(list.get(j) != null){
                        ((Trail)list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            pool.deallocatePools();
        }
        pool = null;
        trailJsonDataTable = null;
    }
    public static void createMultiTrail(TrailJsonData t, float x, float y, boolean moveWithBone, Bone bone, Entity caller){
        // The upper bound is passed as max+1, so a template with minNoOfTrails 2 and maxNoOfTrails
        // 4 makes the call with bounds 2 and 5; each trail then rolls its own values
        // independently.
        int noOfTrails = PlatformService.randomIntRange(t.minNoOfTrails, t.maxNoOfTrails+1);
        for (int i = 0; i < noOfTrails; i++) {
            createSingleTrail(t,x,y,moveWithBone, bone,caller);
        }
    }
    public static Trail createSingleTrail(TrailJsonData t, float x, float y, boolean moveWithBone, Bone bone, Entity caller){
        float initialX = PlatformService.randomFloatRange(t.minHorizontalSpeed, t.maxHorizontalSpeed);
        // Negated so that the positive upward-velocity range from the template becomes a negative
        // y velocity; a roll of 12 starts the emitter with velocity.y at -12.
        float initialY = -PlatformService.randomFloatRange(t.minUpwardVelocity, t.maxUpwardVelocity);
        float scale = PlatformService.randomFloatRange(t.minScale, t.maxScale);
        float interval = PlatformService.randomFloatRange(t.minInterval, t.maxInterval);
        float gravity = PlatformService.randomFloatRange(t.minGravity, t.maxGravity);
        float maxVelocity = PlatformService.randomFloatRange(t.minVelocity, t.maxVelocity);
        int noOfParticles = PlatformService.randomIntRange(t.minNoOfParticles, t.maxNoOfParticles+1);
        int animationTime = PlatformService.randomIntRange(t.minAnimationTime, t.maxAnimationTime+1);
        // createTrail returns null when the pool is missing or has no free instance, so the
        // additive flag is set only on a real instance and callers must handle null.
        Trail trail = createTrail(t.state, noOfParticles, x, y, initialX, initialY, gravity, maxVelocity, interval, animationTime, moveWithBone, scale, bone, caller);
        if(trail!=null)
            trail.isAdditiveAnim = t.additive;
        return trail;
    }
    /**
     * Overload with random start velocities and the DEFAULT_ constants for gravity, maximum
     * vertical speed, spawn interval and animation time.
     */
    public static Trail createTrail(int state, int noOfParticles, float x, float y, boolean moveWithBone, float scale, Bone bone, Entity caller){
        float initialX = PlatformService.randomFloatRange(3,7);
        float initialY = PlatformService.randomFloatRange(-10,-17);
        return createTrail(state, noOfParticles, x, y, initialX, initialY, DEFAULT_GRAVITY, DEFAULT_MAX_VELOCITY_Y, DEFAULT_INTERVAL, DEFAULT_ANIMATION_TIME, moveWithBone, scale, bone, caller);
    }
    /**
     * Drops the pool reference without deallocating its instances or the template table;
     * afterwards createTrail returns null until initTrailPool runs again.
     */
    public static void deallocateVFXPool() {
        pool = null;
    }

    public static Trail createTrail(int state, int noOfParticles, float x, float y, float initialX, float initialY, float gravity, float maxY, float inteval, int animationTime, boolean moveWithBone, float scale, Bone bone, Entity caller) {
        if (pool == null) return null;
        // A null from obtain means no free instance is left; it is logged and the request is
        // dropped.
        Trail vfx = (Trail) pool.obtain(Trail.class);
        if (vfx == null) {
            Debug.logInfo("Trail Pool Empty");
            return null;
        }
        vfx.animationTime = animationTime;
        vfx.noOfParticles = noOfParticles;
        vfx.state = state;
        vfx.caller = caller;
        vfx.moveWithBone = moveWithBone;
        vfx.bone = bone;

        vfx.position.setXY(x, y);
        // Direction is chosen at random per trail; update multiplies velocity.x by it, so initialX
        // acts as a speed rather than a signed value.
        vfx.movingDirection = PlatformService.randomBoolean() ? 1 : -1;
        vfx.spawnInterval = inteval;
        vfx.gravity = gravity;
        vfx.maxVelocityY = maxY;
        vfx.velocity.setXY(initialX, initialY);
        vfx.setScale(scale);
        // initialize must come after noOfParticles, spawnInterval and caller are set, since it
        // sizes the slot arrays, restarts the timer with the interval and copies the caller's draw
        // order.
        vfx.initialize();
        vfx.gameObject = null;
        // Clears the removal flag left from the instance's previous use so the map keeps updating
        // it.
        vfx.setRemove(false);

        PolygonMap.getInstance().addEntity(vfx);
        return vfx;
    }

    /**
     * Maps a template's file value to an animation state: "trail" gives 1, and any other string
     * gives 0.
     */
    public static int getState(String state) {
        int rquestState = 0;
        if (state.equals("trail")) {
            rquestState = 1;
        }
        return rquestState;
    }

    public static void initTrailPool() {
        try {

            pool = new ObjectPool();
            // Pool size is 0 when the config value is false, 10 on low-RAM devices, and 25
            // otherwise; if preallocate throws, pool stays assigned with whatever it holds and the
            // error is only logged.
            int noOfBulletObjects = (!Game.showPlayerIdEnabledConfig.getValue()) ? 0 : PlatformService.isLowRamDevice() ? 10 : 25;
            pool.preallocate(Trail.class, noOfBulletObjects);
        } catch (Exception e) {
            Debug.logInfo("Error creating Trail Pool");
            e.printStackTrace();
        }
    }
    public static void loadTrailJsonTable(String filePath){
        // A table that is already present returns early, while a missing file leaves it null so a
        // later call can retry.
        if(trailJsonDataTable!=null)
        return;
        // Internal file handles resolve paths relative to the assets root, so a leading slash is
        // stripped.
        if (filePath.startsWith("/"))
            filePath = filePath.substring(1);
        FileHandle fileHandle = Gdx.files.internal(filePath);
        if (!fileHandle.exists())
            return;
        trailJsonDataTable = new DictionaryKeyValue<>();
        JsonReader reader = new JsonReader();
        JsonValue fullData = reader.parse(fileHandle);
        // Each top-level entry is one template whose range fields hold min and max; every value is
        // read through asString and then parsed, so a missing field throws midway and leaves the
        // already-created, partly filled table that later calls will not reload.
        for (int i = 0; i < fullData.size; i++) {
            TrailJsonData t = new TrailJsonData();
            JsonValue f = fullData.get(i);
            String animName = f.name;
            String state = f.get("file").asString();
            boolean additive = Boolean.parseBoolean(f.get("additive").asString());
            JsonValue intervalData = f.get("interval");
            float interval1 = Float.parseFloat(intervalData.get("min").asString());
            float interval2 = Float.parseFloat(intervalData.get("max").asString());
            JsonValue gravityData = f.get("gravity");
            float gravity1 = Float.parseFloat(gravityData.get("min").asString());
            float gravity2 = Float.parseFloat(gravityData.get("max").asString());
            JsonValue velocityData = f.get("maxVelocity");
            float velocity1 = Float.parseFloat(velocityData.get("min").asString());
            float velocity2 = Float.parseFloat(velocityData.get("max").asString());
            JsonValue noOfTrails = f.get("noOfTrails");
            int trails1 = Integer.parseInt(noOfTrails.get("min").asString());
            int trails2 = Integer.parseInt(noOfTrails.get("max").asString());
            JsonValue hSpeed = f.get("horizontalSpeed");
            float hSpeed1 = Float.parseFloat(hSpeed.get("min").asString());
            float hSpeed2 = Float.parseFloat(hSpeed.get("max").asString());
            JsonValue uSpeed = f.get("upwardVelocity");
            float uSpeed1 = Float.parseFloat(uSpeed.get("min").asString());
            float uSpeed2 = Float.parseFloat(uSpeed.get("max").asString());
            JsonValue scale = f.get("scale");
            float scale1 = Float.parseFloat(scale.get("min").asString());
            float scale2 = Float.parseFloat(scale.get("max").asString());
            JsonValue noOfParticles = f.get("noOfParticles");
            int noOfParticles1 = Integer.parseInt(noOfParticles.get("min").asString());
            int noOfParticles2 = Integer.parseInt(noOfParticles.get("max").asString());
            JsonValue animationTime = f.get("animationTime");
            int animationTime1 = Integer.parseInt(animationTime.get("min").asString());
            int animationTime2 = Integer.parseInt(animationTime.get("max").asString());

            t.state = getState(state);
            t.minInterval = interval1;
            t.maxInterval = interval2;
            t.minGravity = gravity1;
            t.maxGravity = gravity2;
            t.minVelocity = velocity1;
            t.maxVelocity = velocity2;
            t.minNoOfTrails = trails1;
            t.maxNoOfTrails = trails2;
            t.minHorizontalSpeed = hSpeed1;
            t.maxHorizontalSpeed = hSpeed2;
            t.minUpwardVelocity = uSpeed1;
            t.maxUpwardVelocity = uSpeed2;
            t.minScale = scale1;
            t.maxScale = scale2;
            t.additive = additive;
            t.minNoOfParticles = noOfParticles1;
            t.maxNoOfParticles = noOfParticles2;
            t.minAnimationTime = animationTime1;
            t.maxAnimationTime = animationTime2;
            // The key is the hashed entry name; the file value only selects the animation state.
            trailJsonDataTable.put(PlatformService.hashString(animName), t);
        }
    }

    private void paintFrames(PolygonSpriteBatch spriteBatch, Point cameaPoint) {
        for (int i = 0; i < frameAnimations.length; i++) {
            // Free slots are skipped, and every particle is drawn with the trail's shared scale.
            if(!isComplete[i]){
                FrameAnimation frameAnimation = frameAnimations[i];
                // The frame's centre is drawn at the particle position, using half of getWidth()
                // and getHeight() as the offset and pivot.
                Bitmap.drawFrameAtOffset(spriteBatch, frameAnimation.frames[frameAnimation.animationId][frameAnimation.currentFrame],
                        positions[i].x - frameAnimation.getWidth() / 2,
                        positions[i].y - frameAnimation.getHeight() / 2,
                        frameAnimation.getWidth() / 2,
                        frameAnimation.getHeight() / 2,
                        0, getScaleX(), getScaleY(), cameaPoint);
            }

        }
        // In top-level debug mode a pixel marks the emitter position itself.
        if(Debug.topLevelDebug)
            Bitmap.drawPixelAtOffset(spriteBatch,position.x, position.y, cameaPoint);
    }

    /**
     * Fresh arrays are built on every initialize, so a pooled trail can take a different particle
     * count each use; all slots start free.
     */
    private void setUpArrays(){
        frameAnimations = new FrameAnimation[noOfParticles];
        for (int i = 0; i < frameAnimations.length; i++) {
            final int index = i;
            // Each particle's listener marks its slot free once its animation ends
            frameAnimations[index] = new FrameAnimation(new GameObject(-1) {
                public int particleIndex;

                {
                    particleIndex = index;
                }

                @Override
                public void update() {
                }
                @Override
                public void delayedUpdate() {
                }

                @Override
                public boolean onCollision(GameObject gameObject) {
                    return false;
                }

                @Override
                public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {

                }

                @Override
                public void animationEvent(int eventIndex, float time, String type) {

                }

                @Override
                public void animationEventOfSkeleton(int eventId, float floatValue, String type) {

                }

                @Override
                public void animationStateComplete(int state) {
                    // Reaches the outer trail's array through the static accessor, and index is
                    // the captured slot, so each listener frees only its own particle.
                    getIsComplete(Trail.this)[index] = true;
                }



                @Override
                public void animationStateCompleteOfSkeleton(int animationId) {

                }

                @Override
                public void resetGameObject() {
                }
            });
        }
        positions = new Point[noOfParticles];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = new Point();
        }
        isComplete = new boolean[noOfParticles];
        for (int i = 0; i < isComplete.length; i++) {
            isComplete[i] = true;
        }
    }

    @Override
    public void animationEvent(int eventIndex, float time, String type) {

    }

    @Override
    public void animationStateComplete(int type) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        // Always true, so a rect test never excludes the trail.
        return true;
    }

    @Override
    public void delayedUpdate() {

    }

    public void initialize() {
        setUpArrays();
        // The timer drives spawning: each time update sees it fire, one slot may start, and once
        // it stops running the trail only waits for live particles to finish.
        timer.restart(spawnInterval);
        timer.startTimer(true);
        latestIndex = 0;
        if (caller != null)
            drawOrder = caller.drawOrder;
    }


    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Returns the instance to the shared pool; the next createTrail resets its settings and
        // rebuilds its arrays.
        pool.release(this);
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
            // Additive trails are queued with AdditiveObjectManager under id 1 instead of being
            // drawn in this pass.
            if(isAdditiveAnim) {
                AdditiveObjectManager.addObjectToInstance(1, this);
            }
            else
                paintFrames(spriteBatch,cameraPoint);
    }

    @Override
    public void paintAdditiveDirect(PolygonSpriteBatch spriteBatch, Point cameraPoint){
        // Keeps the batch's source factor but sets the destination factor to GL_ONE, so particle
        // colours add onto what is already drawn.
        spriteBatch.setBlendFunction(spriteBatch.getBlendSrcFunc(), GL20.GL_ONE);
        paintFrames(spriteBatch,cameraPoint);
    }


    @Override
    public void resetGameObject() {

    }

    public void setSpawnInterval(float spawnInterval) {
        // Restarting the timer also resumes emission after stopEmission.
        timer.restart(spawnInterval);
        timer.startTimer(true);
    }

    public void stopEmission() {
        // With the timer stopped no new particles spawn, and update removes the trail once every
        // live particle has finished.
        timer.stop();
    }


    @Override
    public void update() {
        // Removal needs both conditions: emission stopped, and no slot still playing.
        if (!timer.isRunning()) {
            boolean allComplete = true;
            for (int i = 0; i < isComplete.length; i++) {
                if (!isComplete[i]) {
                    allComplete = false;
                }
            }
            if (allComplete) {
                setRemove(true);
                return;
            }
        }
        if (!isPositionInsideRect(PolygonMap.paintRect)) {
            // Outside the paint rect, emission stops only while velocity.y is positive; a trail
            // moving the other way keeps emitting.
            if (velocity.y > 0)
                stopEmission();
        }
        if (moveWithBone) {
            // Bone-following trails copy the bone's world position each frame and ignore their own
            // velocity and gravity.
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {

            position.x += velocity.x * movingDirection;
            // Horizontal speed decays by 0.01 per update and is clamped at 0; a speed of 5 reaches
            // 0 after 500 updates, after which only gravity moves the emitter.
            velocity.x -= .01f;

            if (velocity.x <= 0)
                velocity.x = 0;
            GameObjectUtils.applyGravity(this);
        }
        if(timer.update()){
            // If the next slot is still playing, this tick spawns nothing and latestIndex stays
            // put, so live particles are never overwritten.
            if(isComplete[latestIndex]){
                isComplete[latestIndex] = false;
                positions[latestIndex].set(position);
                frameAnimations[latestIndex++].play(state, true, 1);
                // With 3 slots, spawning into slot 2 moves latestIndex to 3, which wraps back to
                // 0.
                if (latestIndex == frameAnimations.length) latestIndex = 0;
            }
        }
        // Only live particles advance, so free slots cost nothing per frame.
        for (int i = 0; i < frameAnimations.length; i++) {
            if(!isComplete[i])
                frameAnimations[i].advance();
        }
    }
}
