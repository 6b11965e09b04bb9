/*
 * Zodiac boss that enters the screen, runs through six numbered states and owns four child boss
 * forms, any of which activateForm can add to the map. Damage lands only through weak-spot
 * bounding boxes on its Spine skeleton while in state 2 or 3; each such hit also lowers the boss's
 * HP and can request state 5 at an HP floor. The constructor's initialize call loads assets,
 * stats, states, forms, weak spots and shoot bones in that order. Collision, animation and update
 * callbacks are forwarded to currentState, and defaults come from one static CSV shared by all
 * instances.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.ZodiacBoss;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.EnemyCustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.enemies.bosses.WeakSpot;
import com.taltavik.newgameproject.enemies.bosses.zodiac.AriesBoss.EnemyBossAries;
import com.taltavik.newgameproject.enemies.bosses.zodiac.GeminiBoss.GeminiManager;
import com.taltavik.newgameproject.enemies.bosses.zodiac.SagittariusBoss.EnemyBossSagittarius;
import com.taltavik.newgameproject.enemies.bosses.zodiac.ScorpioBoss.EnemyBossScorpio;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class EnemyBossZodiac extends Enemy {

    /**
     * Parsed CSV defaults shared by every instance, loaded once by loadConfig and released by
     * _deallocateStatic.
     */
    public static ConfigrationAttributes config;

    public GameObject currentForm;
    /**
     * Child bosses keyed 1 to 4 (Aries, Scorpio, Sagittarius, Gemini manager), filled by
     * createForms.
     */
    public DictionaryKeyValue bossForms;
    public int formIndex;
    public ZodiacStates currentState, previousState;
    /**
     * State objects keyed 1 to 6 by createStates; requestState looks states up here.
     */
    public DictionaryKeyValue states;
    public Timer restTimer;

    public float walkTargetX;

    public Point entryPoint;

    // BULLETS
    public Bone firstShootBone;
    public Bone secondShootBone;

    public Cinematic cinematic;
    public DictionaryKeyValue weakSpots;
    public Array weakSpotBones;
    /**
     * Starts as the number of weak-spot bones and drops by one per event 609; resetHP divides HP
     * by its current value.
     */
    public int weakSpotCount;

    public boolean deallocating = false;
    public EnemyBossZodiac(EntityMapInfo mapInfo) {
        super(4002, mapInfo);
        loadConfig();
        initialize();
        Bullet.initZodiacBossPool();
        Bullet.initCustomBulletPool();
    }

    /**
     * Bone i is paired with bounding box boundingbox(i+1), so the skeleton must list weak-spot
     * bones in the same order as the numbered boxes. Each spot gets an equal share of maxHP, e.g.
     * 1200 HP over 3 spots gives 400 each; with no matching bones the loop never runs and the map
     * stays empty.
     */
    private void createWeakSpots(){
        collectWeakSpotBones();
        weakSpotCount = weakSpotBones.size;
        weakSpots = new DictionaryKeyValue();
        WeakSpot temp;
        for(int i=0;i<weakSpotCount;i++){
            String boundingbox = "boundingbox" + (i + 1);
            temp = new WeakSpot(maxHP / weakSpotCount, (Bone) weakSpotBones.get(i), AdditiveVFX.WEAK_SPOT_6, -1, collision.spineAabb.getBoundingBox(boundingbox), this);
            // Names come out as WeakSpot.001, WeakSpot.002 and so on; onAwake registers each spot
            // under this name.
            temp.name = "WeakSpot.00" + (i + 1);
            weakSpots.put(boundingbox, temp);
        }
    }

    private void createStates() {
        // dieState is the key of ZodiacFly in the map below.
        dieState = 3;
        states = new DictionaryKeyValue();
        states.put(1, new ZodiacEnterScreen(this));
        states.put(2, new ZodiacTakePosition(this));
        states.put(3, new ZodiacFly(this));

        states.put(4, new ZodiacFormEnter(this));
        states.put(5, new ZodiacFormExit(this));
        states.put(6, new ZodiacIdle(this));


        // The boss starts in state 1 and its enter runs during construction, before createForms,
        // createWeakSpots and findShootBones, so that enter cannot rely on them.
        currentState = ((ZodiacStates) states.get(1));
        currentState.enter();
    }

    /**
     * Walks the AABB collision list from the latest collision update and returns the first entry
     * whose name is a weak-spot key, or null when no weak-spot box is involved.
     */
    private WeakSpot findHitWeakSpot() {
        Iterator collisionI = collision.spineAabb.collisionList.iterator();
        WeakSpot weakSpot;

        while (collisionI.moveNext()) {
            Collision hitCollision = (Collision) collisionI.getCurrent();
            weakSpot = (WeakSpot) weakSpots.get(hitCollision.name);
            if (weakSpot != null) {
                return weakSpot;
            }
        }

        return null;
    }
    /**
     * The shared CSV is parsed only while config is null, so later instances reuse it.
     */
    public static void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/enemies/bosses/zodiacBosses/zodiacBoss.csv");
        }

    }

    private void loadStats() {
        // This maxHP is the value that createForms and createWeakSpots later split.
        this.currentHP = this.maxHP = readConfigFloat("HP");

        this.movementSpeed = readConfigFloat("speed");
        this.gravity = readConfigFloat("gravity");
        damage = readConfigFloat("acidicBodyDamage");
        walkTargetX = readConfigFloat("walkTargetX");
        restTimer = new Timer(readConfigFloat("restTimer"));
        bulletData.damage = readConfigFloat("bulletDamage");
    }

    /**
     * A value in this entity's map attributes overrides the CSV default of the same name;
     * parseFloat throws if the chosen text is not a number.
     */
    private float readConfigFloat(String name) {
        String toParse = entityMapInfo.attributes.getOrDefault(name, config.attributes.get(name));
        return Float.parseFloat(toParse);
    }

    private void collectWeakSpotBones() {

        Array input = animation.skeleton.skeleton.getBones();
        weakSpotBones = new Array();

        // Keeps every bone whose string form contains weakSpot, in skeleton order.
        for(int i=0;i<input.size;i++){
            if(input.get(i).toString().contains("weakSpot")){
                weakSpotBones.add(input.get(i));
            }
        }
    }
    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

    @Override
    public void handleCollision(GameObject gameObject) {
        currentState.onCollide(gameObject);
    }

    @Override
    public void onEnemyDestroyed() {
        try {
            // Undoes the ten instances preallocated in onCreate; a failure is only logged, so
            // destruction carries on.
            EnemyCustomBullet.bulletPool.removeInstances(EnemyCustomBullet.class, 10);
        } catch (Exception e) {
            Debug.logInfo("Error destroying bulletPool for Custom Bullets");
            e.printStackTrace();
        }
    }



    @Override
    public void onAttackEvent() {
        // bulletData is one shared object: these fields are set once for both bullets, while set()
        // overwrites position, direction and rotation before each spawn.
        bulletData.bulletState = Constants.BulletState.ZODIAC_BOSS_BULLET;
        bulletData.impactVFX = AdditiveVFX.ZODIAC_BOSS_IMPACT;
        bulletData.owner = this;
        bulletData.scale = 1;
        bulletData.speed = 3f;

        float spawnX = firstShootBone.getWorldX();
        float spawnY = firstShootBone.getWorldY();
        // The helper's result is used as an angle in degrees, and the direction is (cos, -sin): 0
        // gives (1, 0) and 90 gives (0, -1).
        float rotation = EnemyUtils.getBoneDistance(this, firstShootBone);

        float velocityX = Utility.cosDeg(rotation);

        float velocityY = -Utility.sinDeg(rotation);

        // Sprite rotation is the angle minus 180, e.g. 30 becomes -150, and the bullet is drawn
        // one order above the boss.
        bulletData.set(spawnX, spawnY, velocityX, velocityY, this.getScaleX(), this.getScaleY(), rotation - 180, bulletData.damage, false, this.drawOrder + 1);
        EnemyCustomBullet.spawn(bulletData);

        // Muzzle flashes are skipped in dev builds and flipped when facingDirection is -1.
        if (!Game.isDevBuild) {
            AdditiveVFX.createAdditiveVFX(AdditiveVFX.ZODIAC_BOSS_MUZZLE, 1, facingDirection == -1, this, true, firstShootBone);
        }

        // The second bullet repeats the same steps from the other shoot bone.
        spawnX = secondShootBone.getWorldX();
        spawnY = secondShootBone.getWorldY();
        rotation = EnemyUtils.getBoneDistance(this, secondShootBone);
        velocityX = Utility.cosDeg(rotation);
        velocityY = -Utility.sinDeg(rotation);

        bulletData.set(spawnX, spawnY, velocityX, velocityY, this.getScaleX(), this.getScaleY(), rotation - 180, bulletData.damage, false, this.drawOrder + 1);
        EnemyCustomBullet.spawn(bulletData);

        if (!Game.isDevBuild) {
            AdditiveVFX.createAdditiveVFX(AdditiveVFX.ZODIAC_BOSS_MUZZLE, 1, facingDirection == -1, this, true, secondShootBone);
        }

        SoundManager.playSoundVolume(66, volume, false);
    }

    @Override
    public void applyDamage(Entity bullet, float damage) {
        // A hit counts only if a weak-spot box is in the current collision list and the state is 2
        // or 3; the spot loses the raw damage and the boss loses it scaled by
        // damageTakenMultiplier.
        WeakSpot weakSpot = findHitWeakSpot();
        if (weakSpot != null && isVulnerable()) {
            weakSpot.applyDamage(damage);
            currentHP -= damage * damageTakenMultiplier;
            if (isPhaseThresholdReached()) {
                // State 5 is ZodiacFormExit in createStates.
                requestState(5);
            }
        } else if (bullet.isBullet) {
            // Any other bullet hit is handed back to the bullet as event 12 with this boss as the
            // source; non-bullet entities are ignored.
            bullet.onExternalEvent(12, this);
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Nothing is drawn, not even the collision debug overlay, while in state 6 (ZodiacIdle).
        if (currentState.stateId == 6) return;

        EnemyUtils.draw(this, polygonSpriteBatch, point);
        collision.debugRender(polygonSpriteBatch, point);
    }

    @Override
    public void removeIfOffScreen() {
    }

    @Override
    public void updateEnemy() {
        // State logic runs before the skeleton advances, and bounds are refreshed afterwards so
        // weak-spot lookups use the current pose.
        currentState.update();
        animation.advance();
        collision.updateBounds();
    }

    public final boolean isVulnerable() {
        // True only in ZodiacFly (3) and ZodiacTakePosition (2).
        return (currentState.stateId == 3 || currentState.stateId == 2);
    }

    public final boolean isPhaseThresholdReached() {

        // formIndex picks the HP floor: 1 means 75%, 2 means 50%, 3 means 25%, and 4 or any other
        // value never triggers. Crossing a floor clamps HP to it, e.g. maxHP 1000 at formIndex 2
        // with HP dropping to 430 is raised back to 500 and returns true, so one hit cannot skip a
        // phase.
        switch (formIndex) {
            case 4:
                return false;
            case 3:
                if (currentHP <= maxHP * 0.25) {
                    currentHP = maxHP * 0.25f;
                    return true;
                }
                return false;
            case 2:
                if (currentHP <= maxHP * 0.5) {
                    currentHP = maxHP * 0.5f;
                    return true;
                }
                return false;
            case 1:
                if (currentHP <= maxHP * 0.75) {
                    currentHP = maxHP * 0.75f;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public final void createForms() {
        bossForms = new DictionaryKeyValue();

        // The keys are removed and HP is overwritten in the boss's own entityMapInfo, the same
        // object every form constructor receives.
        entityMapInfo.attributes.remove("showHPBar");
        entityMapInfo.attributes.remove("powerUpList");

        // Aries, Scorpio and Sagittarius each get 20% of the boss HP and the Gemini manager gets
        // 25%, e.g. 1000 HP gives 200, 200, 200 and 250; the HP string must be written before each
        // constructor reads it.
        float scaledHP = maxHP * (0.2f);
        entityMapInfo.attributes.put("HP", "" + scaledHP);
        bossForms.put(1, new EnemyBossAries(entityMapInfo));
        bossForms.put(2, new EnemyBossScorpio(entityMapInfo));
        bossForms.put(3, new EnemyBossSagittarius(entityMapInfo));
        scaledHP = maxHP * (0.25f);
        entityMapInfo.attributes.put("HP", "" + scaledHP);
        bossForms.put(4, new GeminiManager(entityMapInfo));
    }

    @Override
    public void onCustomAnimEvent(int i, float v, String s) {
        currentState.onAnimationEvent(i, v, s);

    }

    public final void findShootBones() {
        firstShootBone = animation.skeleton.skeleton.findBone("shootBone1");
        secondShootBone = animation.skeleton.skeleton.findBone("shootBone2");
    }

    @Override
    public boolean allowTakeDamageFromKnife() {

        return findHitWeakSpot() != null;
    }

    public void activateForm(int formID) {
        // Every case loads the form stored under formIndex, and formID only selects the name
        // assigned; for a formID outside 1 to 4, currentForm keeps its previous value.
        switch (formID) {
            case 1:
                currentForm = (GameObject) bossForms.get(formIndex);
                currentForm.name = "EnemyBossAries";
                break;
            case 2:
                currentForm = (GameObject) bossForms.get(formIndex);
                currentForm.name = "EnemyBossScorpio";
                break;
            case 3:
                currentForm = (GameObject) bossForms.get(formIndex);
                currentForm.name = "EnemyBossSagittarius";
                break;
            case 4:
                currentForm = (GameObject) bossForms.get(formIndex);
                currentForm.name = "EnemyBossGemini";
                break;


        }
        // Registers the chosen form in the map's entity list under its new name and attributes.
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), currentForm, currentForm.name, currentForm.entityMapInfo.attributes);
    }

    /**
     * Order matters: the skeleton must exist before the collision, weak spots and shoot bones that
     * read it, and loadStats must set maxHP before createForms and createWeakSpots divide it.
     */
    public void initialize() {
        BitmapCacher.loadZodiacBoss();
        SoundManager.loadMainBossSounds();
        animation = new SkeletonAnimation(this, BitmapCacher.zodiacBoss);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");
        loadStats();
        createStates();
        createForms();
        createWeakSpots();
        findShootBones();
        initFromAttributes(config);
        faceTowardPlayer();
    }

    @Override
    public void onAnimStateComplete(int state) {
        currentState.onAnimationComplete(state);
    }

    @Override
    public void onAwake() {
        // Entry target is the right screen edge minus half of animation.getWidth(), vertically
        // centred.
        entryPoint = new Point(CameraController.getViewEndX() - animation.getWidth() / 2, CameraController.getViewCenterY());

        // Only during entry (state 1), velocity gets magnitude movementSpeed along the angle from
        // negatedAngleBetween, e.g. an angle of 180 gives (-movementSpeed, 0).
        if (currentState.stateId == 1) {
            float velocityAngle = (float) Utility.negatedAngleBetween(entryPoint, position);
            velocity.x = Utility.cosDeg(velocityAngle) * movementSpeed;
            velocity.y = Utility.sinDeg(velocityAngle) * movementSpeed;
        }


        // Weak spots are added as separate map entities here, when the boss wakes, found by the
        // same boundingbox keys used in createWeakSpots.
        for(int i = 0; i<weakSpotCount; i++){
            String bb = "boundingbox" + (i + 1);
            EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), (Entity) weakSpots.get(bb), ((WeakSpot) weakSpots.get(bb)).name);
        }
    }

    @Override
    public void onCinematicEvent(String event, String[] parameters, Cinematic cinematic) {
        if (event.equals("freeze")) {
            // The node name comes from the cinematicNode3 attribute with a fixed default; the
            // lookup is stored in the method parameter, so the cinematic field keeps its earlier
            // value.
            String cinematicNode = entityMapInfo.attributes.getOrDefault("cinematicNode3", "Cinematic_Node.021");
            cinematic = (Cinematic) PolygonMap.decorationsByName.get(cinematicNode);
            ScreenBossFight.startBossCinematic(cinematic, this);
        } else if (event.equals("fight")) {
            // At fight start the player is notified, the stored cinematic reference is dropped and
            // isAcidBody is switched on.
            ViewGameplay.player.onBossFightStart();
            this.cinematic = null;
            isAcidBody = true;
        }
    }

    @Override
    public void onCreate() {
        try {

            // Ten custom bullets are preallocated here; onEnemyDestroyed removes the same count.
            EnemyCustomBullet.bulletPool.preallocate(EnemyCustomBullet.class, 10);

        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for Custom Bullets");
            e.printStackTrace();
        }
    }

    @Override
    public void onCreatedAllObjects() {
        // Runs once all map objects exist, so the named decoration can be found; a fixed node name
        // is used when the attribute is absent.
        String cinematicNode = entityMapInfo.attributes.getOrDefault("cinematicNode1", "Cinematic_Node.019");
        cinematic = (Cinematic) PolygonMap.decorationsByName.get(cinematicNode);
    }

    @Override
    public void onExternalEvent(int eventCode, Entity entity) {
        // Base handling runs first for every event code.
        super.onExternalEvent(eventCode, entity);

        switch (eventCode) {
            case 609:
                // Each 609 event takes one weak spot off the count, and the boss is flagged for
                // removal when none remain.
                weakSpotCount--;
                if (weakSpotCount == 0) {
                    this.setRemove(true);
                }
                break;
            case 12:
                // Event 12 zeroes the boss HP and the HP of every weak spot, and flags each spot
                // for removal.
                this.currentHP = 0;
                for (Object entry : this.weakSpots.keys()) {
                    WeakSpot weakSpot = (WeakSpot) this.weakSpots.get((String) entry);
                    weakSpot.currentHP = 0;
                    weakSpot.setRemove(true);
                }
                break;
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        super.paintDebug(polygonSpriteBatch, point);
        Bitmap.drawStringBetween(polygonSpriteBatch, "" + this.currentState, this.position, point);
    }

    @Override
    public void resetHP(float currentHP) {
        // Both HP values become the given amount, split equally over the weak spots by the current
        // weakSpotCount, e.g. 900 with 3 spots gives 300 each; every form then receives the full,
        // unscaled amount.
        this.currentHP = currentHP;
        this.maxHP = currentHP;
        Iterator temp = weakSpots.keyIterator();
        while (temp.moveNext()) {
            String key = (String) temp.getCurrent();
            ((WeakSpot) this.weakSpots.get(key)).currentHP = ((WeakSpot) this.weakSpots.get(key)).maxHP = this.maxHP / this.weakSpotCount;
        }

        Iterator i = bossForms.keyIterator();
        while (i.moveNext()) {
            ((GameObject) bossForms.get((Integer) i.getCurrent())).resetHP(currentHP);
        }

    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void requestState(int state) {
        // The outgoing state exits before the new one enters; state must be a key from
        // createStates, since a missing key leaves currentState null.
        previousState = currentState;
        previousState.exit();
        currentState = ((ZodiacStates) states.get(state));
        currentState.enter();
    }

    @Override
    public void _deallocateClass()
    {
        // Re-entry guard, so nested teardown calls return at once.
        if(deallocating){
            return;
        }
        deallocating = true;

        if (currentForm!=null){
            currentForm._deallocateClass();
        }
        currentForm = null;

        if(states!=null){
            Iterator temp = states.keyIterator();
            while (temp.moveNext()){
                if (states.get((Integer)temp.getCurrent())!=null){

                    ((ZodiacStates)states.get((Integer)temp.getCurrent())).deallocateState();
                }
            }
            states.clear();
        }
        states = null;

        if(currentState!=null){
            currentState.deallocateState();
        }
        currentState = null;

        if(previousState!=null){
            previousState.deallocateState();
        }
        previousState = null;

        if(restTimer!=null){
            restTimer.dispose();
        }
        restTimer = null;

        firstShootBone = null;
        secondShootBone = null;

        if(entryPoint!=null){
            entryPoint.dispose();
        }
        entryPoint = null;

        if(cinematic!=null){
            cinematic._deallocateClass();
        }
        cinematic=null;
        weakSpotBones = null;
        if(weakSpots!=null){
            Iterator temp = weakSpots.keyIterator();
            while(temp.moveNext()){
                if(weakSpots.get((String)temp.getCurrent())!=null){
                    ((WeakSpot)weakSpots.get((String)temp.getCurrent()))._deallocateClass();
                }
            }
            weakSpots.clear();
        }

        weakSpots = null;
        if(bossForms!=null){
            Iterator temp = bossForms.keyIterator();
            while(temp.moveNext()){
                if(bossForms.get((Integer)temp.getCurrent())!=null){
                    ((GameObject)bossForms.get((Integer)temp.getCurrent()))._deallocateClass();
                }
            }
            bossForms.clear();
        }
        bossForms = null;
        // Resources held by this subclass are released before the base class teardown.
        super._deallocateClass();
        deallocating = false;
    }
}
