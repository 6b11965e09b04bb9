/*
 * A textured, tinted polygon decoration with parallax. The constructor turns map data into
 * per-face vertex arrays and computes bounds widened for parallax. Culling and painting shift
 * those bounds or vertices by the view centre's distance from `position`, times `parallaxFactor`.
 * Each frame the UVs can scroll. Polygons that give an `originalBounds` attribute are collected in
 * two static registries. `groupSharedPolygons` must then run once after they are all built: it
 * parents each group under an `EmptyObject` and clears the registries. From then on, shared
 * polygons scroll in `updateFromParentEmpty` rather than in `paint`.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EmptyObject;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class DecorationPolygon extends Entity {
    public PolygonFace[] faces;
    /**
     * World-space bounds from the constructor. `applyParallaxBounds` never widens them; only
     * `updateFromParent` shifts them.
     */
    public float baseLeft, baseRight, baseTop, baseBottom;
    /**
     * Local offsets `[left, top, right, bottom]` from `position`. This is the same array instance
     * as `entityMapInfo.bounds`, not a copy.
     */
    public float[] bounds;
    public boolean isMoving;
    public boolean movesWithPlayer;
    /**
     * Set in the constructor to -z/1000, or 0 when the polygon is not moving. Every parallax shift
     * multiplies a view-centre distance by this value.
     */
    public float parallaxFactor;
    public boolean lockedX, lockedY;
    public float boundsSize;
    public int alpha;
    public boolean visible;
    public float offsetX;
    public float offsetY;
    /**
     * Chooses where UV scrolling runs: `paint` when false, `updateFromParentEmpty` when true. So a
     * polygon scrolls in only one of the two paths.
     */
    public boolean isBoundsShared = false;
    public boolean isScrolling = true;
    public float uvScrollSpeedX;
    public float uvScrollSpeedY;
    /**
     * Accumulated UV scroll per axis. It drops by 1 once it passes 1, and in the same frame every
     * vertex coordinate on that axis also drops by 1.
     */
    public float scrollOffsetY;
    public float scrollOffsetX;


    public DecorationPolygon(EntityMapInfo entityMapInfo){
        super(entityMapInfo);
        this.bounds = entityMapInfo.bounds;
        int vFaces = entityMapInfo.vertices.length;
        // World bounds are position plus the local offsets. Both the base copy and the live
        // `left`/`right`/`top`/`bottom` start from this value.
        this.baseLeft = left = entityMapInfo.bounds[0] + entityMapInfo.position[0];
        this.baseRight = right = entityMapInfo.position[0] + entityMapInfo.bounds[2] ;
        this.baseTop   = top = entityMapInfo.bounds[1] + entityMapInfo.position[1];
        this.baseBottom = bottom = entityMapInfo.position[1] + entityMapInfo.bounds[3] ;
        faces = new PolygonFace[vFaces];
        for (int f = 0; f < vFaces; f++) {
            // Each vertex takes five floats: x, y, packed colour, u, v. The scrolling loops depend
            // on this stride of 5, with u at offset 3 and v at offset 4.
            float[] vert = new float[entityMapInfo.vertices[f].length * 5];
            int i = 0;

            for (int v = 0; v < entityMapInfo.vertices[f].length; v++) {

                vert[i++] = entityMapInfo.vertices[f][v][0];
                vert[i++] = entityMapInfo.vertices[f][v][1];
                // Every vertex of every face gets the same packed tint colour.
                vert[i] = Color.toFloatBits(entityMapInfo.tintColor[0], entityMapInfo.tintColor[1], entityMapInfo.tintColor[2], entityMapInfo.tintColor[3]);
                i++;
                vert[i++] = entityMapInfo.uvs[f][v][0];
                vert[i++] = entityMapInfo.uvs[f][v][1];

            }
            // Triangle indices are narrowed to `short`, so an index above 32767 wraps.
            faces[f] = new PolygonFace(vert, toShortArray(entityMapInfo.triangles[f]), entityMapInfo.bitmaps[f]);

        }
        // A polygon counts as moving when |z| exceeds 20. The "move" attribute overrides this;
        // when the attribute is absent, the default string just repeats the current value.
        isMoving = Math.abs(entityMapInfo.position[2]) > 20;
        isMoving = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("move", isMoving + ""));

        // "moveWithPlayer" forces moving. Its numeric value replaces z in both the map info and
        // `position`.
        if (entityMapInfo.attributes.containsKey("moveWithPlayer")) {
            isMoving = true;
            movesWithPlayer=true;
            entityMapInfo.position[2] = Float.parseFloat(entityMapInfo.attributes.get("moveWithPlayer"));
            position.z = entityMapInfo.position[2];

        }


        // Example: z=500 gives a factor of -0.5. Later, a view centre 100 units right of
        // `position` shifts the polygon by -50. A non-moving polygon gets 0, so it never shifts.
        parallaxFactor = isMoving ? -entityMapInfo.position[2] / 1000f : 0;

        lockedX = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("lockX", "false"));
        lockedY = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("lockY", "false"));
        // Bounds are widened only for |z| up to 1000. Farther layers keep their plain bounds.
        if (Math.abs(entityMapInfo.position[2]) <= 1000) {
            applyParallaxBounds(entityMapInfo);
        }
        // Length of the diagonal from (bounds[0], bounds[1]) to (bounds[2], bounds[3]).
        boundsSize = Utility.distance(bounds[0], bounds[1], bounds[2], bounds[3]);
        visible = true;

        // The speed is normalised by the width of the texture area, giving UV units per frame.
        // Example: width 200 and attribute 4 give -0.02. The texture area is taken from
        // "originalBounds" when present, otherwise from this polygon's own bounds.
        if (entityMapInfo.attributes.containsKey("uvScrollSpeedX")) {
            float[] originalBounds = bounds;
            if(entityMapInfo.attributes.get("originalBounds")!= null)
            {
                originalBounds = Utility.parseFloatArray(entityMapInfo.attributes.get("originalBounds"));
            }

            float width =  originalBounds[2] - originalBounds[0];
            float absWidth = Math.abs(width);
            uvScrollSpeedX = -Float.parseFloat(entityMapInfo.attributes.get("uvScrollSpeedX"))/absWidth;
            if(entityMapInfo.attributes.get("originalBounds")!=null)
            registerSharedBounds(originalBounds);
        }
        if (entityMapInfo.attributes.containsKey("uvScrollSpeedY")) {
            float[] originalBounds = bounds;
            if(entityMapInfo.attributes.get("originalBounds")!= null)
            {
                originalBounds = Utility.parseFloatArray(entityMapInfo.attributes.get("originalBounds"));
            }
            float Height =  originalBounds[3] - originalBounds[1];
            float absHeight = Math.abs(Height);
            uvScrollSpeedY = -Float.parseFloat(entityMapInfo.attributes.get("uvScrollSpeedY"))/absHeight;
            // The `!isBoundsShared` check stops a polygon that scrolls on both axes from being
            // added to its group list twice.
            if(entityMapInfo.attributes.get("originalBounds") != null && !isBoundsShared)
                registerSharedBounds(originalBounds);
        }
        // Without a subType, the map geometry is released. The faces already hold their own vertex
        // and index arrays, built in the loop above.
        if(entityMapInfo.attributes.get("subType")==null) {
            entityMapInfo.vertices = null;
            entityMapInfo.triangles = null;
            entityMapInfo.sourceData = null;
        }
    }

    /**
     * Casts each element to `short`, keeping its index.
     */
    public static short[] toShortArray(int[] array){
        short[] result = new short[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = (short)array[i];
        }
        return result;
    }
    /**
     * The set holds one array instance for each distinct bounds value. The map is keyed by that
     * instance, so `registerSharedBounds` looks up an existing instance with equal values and
     * reuses it as the key.
     */
    public static final HashSet sharedBounds= new HashSet();
    public static final DictionaryKeyValue polygonsByBounds = new DictionaryKeyValue();

    /**
     * For each registered bounds, gathers the distinct positions of its polygons and creates one
     * `EmptyObject` per position. The polygons at that position become its children, and the
     * object is added to the grid and the entity list. The registries are cleared at the end, so a
     * second call with no new registrations does nothing.
     */
    public static void groupSharedPolygons(){
        Iterator iterator = sharedBounds.iterator();
        ArrayList<Point> tempList = new ArrayList<>();
        while (iterator.moveNext()){
            tempList.clear();
            float[] coordinate = (float[]) iterator.getCurrent();
            ArrayList< DecorationPolygon > list = (ArrayList< DecorationPolygon >) polygonsByBounds.get(coordinate);
            for (int i = 0; i < list.count(); i++) {
                Point currentPoint = list.get(i).position;
                // The first position is always kept. Later ones are added only when no kept point
                // has exactly equal x and y.
                if(tempList.count()==0){
                    tempList.add(list.get(i).position);
                }else {
                    boolean toAdd = true;
                    for (int j = 0; j < tempList.count(); j++) {
                        Point pToCheck = tempList.get(j);

                        if (pToCheck.x == currentPoint.x && pToCheck.y == currentPoint.y){
                            toAdd = false; break;
                        }
                    }

                    if(toAdd) tempList.add(currentPoint);
                }
            }

            for (int i = 0; i < tempList.count(); i++) {
                EntityMapInfo info = new EntityMapInfo();
                info.reset();
                info.position[0] = tempList.get(i).x;
                info.position[1] = tempList.get(i).y;
                info.position[2] = 0;
                info.bounds = coordinate;
                // Random suffix keeps names distinct when several groups share the same bounds
                // array.
                info.name = "EmptyObject"+coordinate.hashCode() + PlatformService.randomInt();

                EmptyObject emptyObject = new EmptyObject(info);
                emptyObject.childrenList = new ArrayList<>();

                for (int j = 0; j < list.count(); j++) {
                    Point currentPoint1 = list.get(j).position;
                    if(currentPoint1.x == emptyObject.position.x && currentPoint1.y == emptyObject.position.y){
                        emptyObject.childrenList.add(list.get(j));
                        // Player-following polygons leave the shared path, so their UVs scroll in
                        // `paint` again.
                        if(list.get(j).movesWithPlayer){

                            list.get(j).isBoundsShared=false;
                        }
                    }
                }
                emptyObject.updateChildrenOnly = true;
                PolygonMap.getInstance().grid.addEntity(emptyObject);
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), emptyObject, info.name, info.attributes);
            }
        }
        tempList.clear();
        sharedBounds.clear();
        polygonsByBounds.clear();
    }

    /**
     * Compares all four values to find bounds already registered. On a match, it appends to that
     * key's list and returns. Otherwise, both the empty-set branch and the fall-through register
     * `coordinate` as a new key with a one-element list.
     */
    public final void registerSharedBounds(float[] coordinate) {
        this.isBoundsShared = true;
        if (sharedBounds.size() == 0) {
            sharedBounds.add(coordinate);
            ArrayList< DecorationPolygon > list = (ArrayList< DecorationPolygon >) polygonsByBounds.get(coordinate);
            if(list == null) list = new ArrayList <>();
            list.add(this);
            polygonsByBounds.put(coordinate, list);
        } else {
            Iterator iterator = sharedBounds.iterator();
            while (iterator.moveNext()) {
                float[] currentBounds = (float[]) iterator.getCurrent();
                if (currentBounds[0] == coordinate[0] && currentBounds[1] == coordinate[1] && currentBounds[2] == coordinate[2] && currentBounds[3] == coordinate[3]) {
                    ArrayList< DecorationPolygon > list = (ArrayList< DecorationPolygon >) polygonsByBounds.get(currentBounds);
                    if(list == null) list = new ArrayList <>();
                    list.add(this);
                    polygonsByBounds.put(currentBounds, list);
                    return;
                }
            }

            sharedBounds.add(coordinate);
            ArrayList < DecorationPolygon > list = (ArrayList< DecorationPolygon >) polygonsByBounds.get(coordinate);
            if(list == null) list = new ArrayList <>();
            list.add(this);
            polygonsByBounds.put(coordinate, list);
        }
    }

    /**
     * Widens the live bounds so culling still catches the polygon after a parallax shift. Each
     * side grows by (0.75 × screen size ∓ edge × sign(factor)) × |z| / (1000 − |z|). Example:
     * screenWidth 1000, z=500 (factor sign −1), bounds[0] = −100 gives 750 − 100 = 650, times
     * 500/500 = 1. So `left` moves 650 further out.
     */
    public void applyParallaxBounds(EntityMapInfo entityMapInfo) {
        if (!lockedX) {
            float xOffset1 = GameManager.screenWidth * 1.5f / 2 - bounds[0] * Math.signum(parallaxFactor);
            float xOffset2 = GameManager.screenWidth * 1.5f / 2 + bounds[2] * Math.signum(parallaxFactor);
            xOffset1 *= (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])));
            xOffset2 *= (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])));
            left -= xOffset1; right += xOffset2;

        }
        if (!lockedY) {
            float yOffset1 = GameManager.screenHeight * 1.5f / 2 - bounds[1] * Math.signum(parallaxFactor);
            float yOffset2 = GameManager.screenHeight * 1.5f / 2 + bounds[3] * Math.signum(parallaxFactor);
            yOffset1 *= (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])));
            yOffset2 *= (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])));
            top -= yOffset1; bottom += yOffset2;
        }
    }

    /**
     * Blocks re-entry if the superclass teardown calls back into this method.
     */
    public boolean isDeallocating = false;
    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;

        // After this, `faces` and `bounds` are null. `paint`, the culling methods and the bounds
        // updates all read them, so they must not run on a deallocated instance.
        faces = null;
        bounds = null;
        super._deallocateClass();

        isDeallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float type, String eventName) {

    }

    @Override
    public void animationStateComplete(int a) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String s, String newValue) {
        // The "visible" key is matched ignoring case; "startScrolling" must match exactly.
        // `parseBoolean` accepts any casing of "true".
        if (s.equalsIgnoreCase("visible")) {
            visible = newValue.equalsIgnoreCase("true");
        }
        if(s.equals("startScrolling")){
            isScrolling = Boolean.parseBoolean(newValue);
        }
    }

    @Override
    public void onExternalEvent(int eventID, Entity aSwitch) {
    }

    @Override
    public float getLeftWithParallax(){
        // Each parallax edge adds (update-rect centre − position) × factor to the live edge. A
        // locked axis adds nothing.
        return left + (PolygonMap.updateRect.getCenterX() - position.x) * (lockedX ? 0 : parallaxFactor);
    }

    @Override
    public float getRightWithParallax(){
        return right + (PolygonMap.updateRect.getCenterX() - position.x) * (lockedX ? 0 : parallaxFactor);
    }
    @Override
    public float getTopWithParallax(){
        return top + (PolygonMap.updateRect.getCenterY() - position.y) * (lockedY ? 0 : parallaxFactor);
    }
    @Override
    public float getBottomWithParallax(){
        return bottom + (PolygonMap.updateRect.getCenterY() - position.y) * (lockedY ? 0 : parallaxFactor);
    }

    @Override
    public PolygonFace[] getFaces(){
        return faces;
    }

    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch polygonSpriteBatch, Point paintOFfset){
        // Only with grid debugging on: draws the four shifted edges, three units wide, each in its
        // own colour.
        float parallaxX = (PolygonMap.updateRect.getCenterX() - position.x) * (lockedX ? 0 : parallaxFactor);
        float parallaxY = (PolygonMap.updateRect.getCenterY() - position.y) * (lockedY ? 0 : parallaxFactor);
        if (Debug.showGrid) {
            Bitmap.drawLine(polygonSpriteBatch, left + parallaxX - paintOFfset.x, top + parallaxY - paintOFfset.y, left + parallaxX - paintOFfset.x, bottom + parallaxY - paintOFfset.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(polygonSpriteBatch, right + parallaxX - paintOFfset.x, top + parallaxY - paintOFfset.y, right + parallaxX - paintOFfset.x, bottom + parallaxY - paintOFfset.y, 3, 255, 150, 0, 255);
            Bitmap.drawLine(polygonSpriteBatch, right + parallaxX - paintOFfset.x, top + parallaxY - paintOFfset.y, left + parallaxX - paintOFfset.x, top + parallaxY - paintOFfset.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(polygonSpriteBatch, right + parallaxX - paintOFfset.x, bottom + parallaxY - paintOFfset.y, left + parallaxX - paintOFfset.x, bottom + parallaxY - paintOFfset.y, 3, 0, 0, 255, 255);
        }

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point paintOffset) {
        // This global flag skips both the scrolling and the drawing.
        if(ViewOptimization.decoPolygonStopped) return;
        if(!this.isBoundsShared && isScrolling){
        if (uvScrollSpeedX != 0f && !Game.isPaused) {
            scrollOffsetX += uvScrollSpeedX;
            for (PolygonFace face : faces) {
                for (int j = 0; j < face.vertices.length; j += 5)
                {
                    // Example with speed 0.3: the accumulator goes 0.3, 0.6, 0.9, 1.2. On that
                    // fourth frame each u first drops by 1 and then gains 0.3, and the accumulator
                    // falls to 0.2. The u values therefore stay near their starting range.
                    face.vertices[j+3] = (scrollOffsetX>1)?face.vertices[j+3] -= 1:face.vertices[j+3];
                    face.vertices[j + 3] += uvScrollSpeedX;

                }
            }
            if(scrollOffsetX > 1)
                scrollOffsetX -=1;
        }

        if (uvScrollSpeedY != 0f && !Game.isPaused) {
            scrollOffsetY += uvScrollSpeedY;
            for (PolygonFace face : faces) {
                for (int j = 0; j < face.vertices.length; j += 5)
                {
                    face.vertices[j + 4] = (scrollOffsetY > 1) ? face.vertices[j + 4] -= 1 : face.vertices[j + 4];
                    face.vertices[j + 4] += uvScrollSpeedY;

                }
            }
            if(scrollOffsetY > 1)
                scrollOffsetY -= 1;
        }

        }
        if (!visible) return;
        // Painting measures parallax from the camera view centre. The culling methods use the
        // centre of the rect passed to them instead.
        float parallaxX = (CameraController.getViewCenterX() - position.x) * (lockedX ? 0 : parallaxFactor);
        float parallaxY = (CameraController.getViewCenterY() - position.y) * (lockedY ? 0 : parallaxFactor);
        // Debug transparency forces alpha 100. Otherwise the alpha comes from the tint, scaled to
        // 0–255.
        if (Debug.decorationTransparent)
            alpha = 100;
        else
            alpha = (int)(tintColor.a*255);
        for (int i = 0; i < faces.length; i++) {
            // Each face is drawn at `position`, minus the paint offset, plus the parallax shift.
            // The tint channels are converted from 0–1 to 0–255.
            Bitmap.drawSpriteDebugScaled(polygonSpriteBatch, faces[i].vertices, position.x - paintOffset.x + parallaxX, position.y - paintOffset.y + parallaxY, position.z, rotation, getScaleX(), getScaleY(), faces[i].triangleIndices, faces[i].texture,
                    (int)(tintColor.r*255),(int)(tintColor.g*255),(int)(tintColor.b*255), alpha,offsetX,offsetY
            );
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect rect){
        // GUI entities are tested against the screen rectangle relative to the default origin,
        // with no parallax.
        if (isGUIEntity && PolygonMap.defaultOrigin != null)
            return left - PolygonMap.defaultOrigin.x < GameManager.screenWidth && right - PolygonMap.defaultOrigin.x > 0 && top - PolygonMap.defaultOrigin.y < GameManager.screenHeight && bottom - PolygonMap.defaultOrigin.y > 0;
        float parallaxX = (rect.getCenterX() - position.x) * (lockedX ? 0 : parallaxFactor);
        float parallaxY = (rect.getCenterY() - position.y) * (lockedY ? 0 : parallaxFactor);
        // Strict comparisons mean bounds that only touch the rect's edge count as outside.
        return left + parallaxX < rect.right && right + parallaxX > rect.left && top + parallaxY < rect.bottom && bottom + parallaxY > rect.top;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        if (isGUIEntity) return left - PolygonMap.defaultOrigin.x < GameManager.screenWidth && right - PolygonMap.defaultOrigin.x > 0 && top - PolygonMap.defaultOrigin.y < GameManager.screenHeight && bottom - PolygonMap.defaultOrigin.y > 0;
        // For rect id 1001 the test uses the local bounds plus `position` (ignoring the parallax
        // widening) and the camera centre. Any other rect falls back to `shouldUpdateObject`.
        if (rect.id == 1001){
            float parallaxX = (CameraController.getViewCenterX() - position.x) * (lockedX ? 0 : parallaxFactor);
            float parallaxY = (CameraController.getViewCenterY() - position.y) * (lockedY ? 0 : parallaxFactor);
            return position.x + parallaxX + bounds[0] < rect.right && position.x + parallaxX + bounds[2] > rect.left && position.y + parallaxY + bounds[1] < rect.bottom && position.y + parallaxY + bounds[3] > rect.top;
        }
        else return shouldUpdateObject(rect);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void update() {

    }
    @Override
    public void updateAfterCinematicTimeLineUpdate(){
        // Nothing happens without a timeline or while its play direction is 0.
        if (currentEntityTimeLineManager == null || currentEntityTimeLineManager.playDirection == 0) return;
        // Bounds are rebuilt from the timeline-moved position. This drops any widening from
        // `applyParallaxBounds`.
        updateObjectBounds();
        // Keep the timeline's playback in step with the camera's horizontal movement
        if(movesWithPlayer && currentEntityTimeLineManager != null && currentEntityTimeLineManager.isPlaying && currentEntityTimeLineManager.currentTime != 0){
            PolygonMap pm = PolygonMap.getInstance();
            // `diff` is the gap between the paint offset and the camera. `speed` is the width
            // crossed per unit of timeline duration, and `offset` = 1 − diff/speed. Example: width
            // 400, duration 4 gives speed 100. A diff of 50 gives offset 0.5, so forward at half
            // speed. A diff of 150 gives −0.5, so backward at 0.5. A diff of 0 resets to forward
            // at normal speed.
            float diff = pm.paintOffset.x - pm.cameraPosition.x;
            float speed = (this.bounds[2] -this.bounds[0]) /currentEntityTimeLineManager.duration;
            float offset = (speed - diff)/speed;
            if(Math.abs(diff)>0){
                if(offset < 0){
                    currentEntityTimeLineManager.playDirection = -1;
                }
                else {
                    currentEntityTimeLineManager.playDirection = 1;
                }
                currentEntityTimeLineManager.speedMultiplier = Math.abs(offset);
                return;
            }
            currentEntityTimeLineManager.speedMultiplier = 1;
            currentEntityTimeLineManager.playDirection = 1;
        }
    }

    @Override
    public void updateFromParent(float dx, float dy, float dz, float finalScaleX, float finalScaleY) {
        // Shifts both the live and base bounds by the parent's delta, so they stay aligned with
        // the moved position.
        super.updateFromParent(dx, dy, dz, finalScaleX, finalScaleY);
        this.left += dx;
        this.right += dx;
        this.top += dy;
        this.bottom += dy;
        this.baseLeft += dx;
        this.baseRight += dx;
        this.baseTop += dy;
        this.baseBottom += dy;
    }
    @Override
    public void updateFromParentEmpty() {
        super.updateFromParentEmpty();
        // This is the scrolling path for grouped polygons, with the same wrap logic as in `paint`.
        if(this.isBoundsShared && isScrolling){
            if (uvScrollSpeedX != 0f && !Game.isPaused) {
                scrollOffsetX += uvScrollSpeedX;
                for (PolygonFace face : faces) {
                    for (int j = 0; j < face.vertices.length; j += 5)
                    {
                        face.vertices[j+3] = (scrollOffsetX>1)?face.vertices[j+3] -= 1:face.vertices[j+3];
                        face.vertices[j + 3] += uvScrollSpeedX;

                    }
                }
                if(scrollOffsetX > 1)
                    scrollOffsetX -=1;
            }

            if (uvScrollSpeedY != 0f && !Game.isPaused) {
                scrollOffsetY += uvScrollSpeedY;
                for (PolygonFace face : faces) {
                    for (int j = 0; j < face.vertices.length; j += 5)
                    {
                        face.vertices[j + 4] = (scrollOffsetY > 1) ? face.vertices[j + 4] -= 1 : face.vertices[j + 4];
                        face.vertices[j + 4] += uvScrollSpeedY;

                    }
                }
                if(scrollOffsetY > 1)
                    scrollOffsetY -= 1;
            }

        }
    }


    @Override
    public void updateObjectBounds(){
        // Rebuilt bounds are position plus local offsets, with no parallax widening.
        left = position.x + bounds[0];
        right = position.x + bounds[2];
        top = position.y + bounds[1];
        bottom = position.y + bounds[3];
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String s, float newValue) {
        super.onSwitchEvent(aSwitch, s, newValue);
    }

    @Override
    public void onCinematicEvent(String s, String[] strings, Cinematic cinematic) {
        // Reads the second string, so the event must carry at least two arguments.
        if (s.equalsIgnoreCase("visible"))
            visible = strings[1].equalsIgnoreCase("true");
    }
}
