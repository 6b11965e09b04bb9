/*
 * Implements a walking enemy that spawns small bug bots from its muzzle and is driven by animation
 * callbacks rather than a state map. While alive, updateEnemy recomputes bounds inside the camera
 * view and turns to face the player, and a walk past a bound calls startAttack. Attack event 10
 * spawns a bot with a smoke effect. Animation completions chain attack, stand and attack again
 * until childCount reaches maxSpawnCount. applyDamage handles zero HP itself: the bot turns
 * rideable, or it plays its death animation and kills the bots it spawned, and the flicker timer
 * finishing then flags it for removal.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyMotherBot extends Enemy {

    public static ConfigrationAttributes config = null;  //static object for config of the enemy

    /**
     * Spawn point and smoke position, while fireBone's world rotation orients the smoke.
     */
    public Bone muzzleBone;
    public Bone fireBone;

    /**
     * Set once the shadow attachment is shown, on the first frame the bot is on the ground.
     */
    public boolean isShadowApplied;
    /**
     * View-edge limits recomputed every live frame in updateEnemy. checkBoundary compares
     * position.x with them.
     */
    public float leftBound;
    public float rightBound;
    /**
     * Cap on childCount: startAttack and onAnimStateComplete stop starting attacks once it is
     * reached.
     */
    public int maxSpawnCount;
    /**
     * The most recent smoke effect, which updateEnemy keeps on the muzzle bone.
     */
    public VFX smokeVFX;
    public final String shadowSlot = "shadow";
    public boolean isDeallocating = false;

    public EnemyMotherBot(EntityMapInfo mapInfo){

        super(85, mapInfo);

        loadConfig();
        BitmapCacher.loadMotherBot();

        // The animation is built before the mixes, the collision and the bone lookups, which all
        // read its skeleton.
        animation = new SkeletonAnimation(this, BitmapCacher.motherBot);
        setAnimationMixes();

        if (Game.isDevBuild) {
            collision = new CollisionAABB(this);
        }
        else{
            collision = new CollisionSpine(animation.skeleton.skeleton);
        }
        collision.setLayerName("enemyLayer");
        // Attributes load before flickerTimer and the starting velocity, which use speedScale and
        // movementSpeed.
        loadAttributes(mapInfo.attributes);

        this.flickerTimer = new Timer(speedScale);

        playIdle();
        velocity.x = movementSpeed;

        // headBone and muzzleBone both end up on the muzzle1 bone.
        bindMuzzleBone();
        isAcidBody = true;
        faceTowardPlayer();
        initFromAttributes(config);

        muzzleBone = animation.skeleton.skeleton.findBone("muzzle1");
        fireBone = animation.skeleton.skeleton.findBone("fireBone");
        spawnBone = animation.skeleton.skeleton.findBone("playerIn");

    }

    public static void loadConfig() {
        if (config != null)
            return;
        config = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyMotherBot.csv");

    }

    //assigns enemy values from the map attributes, falling back to the config
    private void loadAttributes(DictionaryKeyValue attributes){

        // Config values are turned into strings as defaults so that one parse path serves both
        // sources. A non-numeric map value throws NumberFormatException, and the loop counts and
        // spawn cap parse as integers.
        maxHP = currentHP = Float.parseFloat((String) attributes.getOrDefault("HP", ""+config.hp));
        damage = Float.parseFloat((String)  attributes.getOrDefault("damage", ""+config.damage));
        movementSpeed = Float.parseFloat((String) attributes.getOrDefault("speed", ""+config.speed));
        gravity = Float.parseFloat((String) attributes.getOrDefault("gravity", ""+config.gravity));
        speedScale = Float.parseFloat((String) attributes.getOrDefault("dieBlinkTime", ""+config.dieBlinkTime));
        maxVelocityY = Float.parseFloat((String) attributes.getOrDefault("maxDownwardVelocity", ""+config.maxDownwardVelocity));
        standloop = Integer.parseInt((String) attributes.getOrDefault("standLoop", ""+config.standLoop));
        attackloop = Integer.parseInt((String) attributes.getOrDefault("attackLoop", ""+config.attackLoop));
        maxSpawnCount = Integer.parseInt((String) attributes.getOrDefault("maxEnemySpawned", ""+config.maxEnemySpawned));

    }

    private void playStandAnimation(){
        // standloop is passed as the loop argument, and the end of the stand animation drives
        // onAnimStateComplete.
        animation.play(Constants.MOTHER_BOT.STAND,true,standloop);
    }


    public static void _deallocateStatic(){
        if (config != null){
            config.release(); }
            config=null;
    }

    public static void _initStatic(){
        config = null;
    }

    @Override
    public void handleCollision(GameObject obj) {}

    @Override
    public void applyDamage(Entity agent, float damage){

        // Damage is scaled by damageTakenMultiplier, so 10 damage at 1.5 removes 15 HP.
        currentHP -= (damage) * damageTakenMultiplier;
        if (currentHP <= 0) {
            // At zero HP a rideable bot stops being acid-bodied, lets the player ignore it and
            // plays its transform. Otherwise it dies and kills the bots it spawned.
            if (canPlayerRide ) {
                isAcidBody = false;
                canPlayerIgnore = true;
                playSpawnAnim(Constants.MOTHER_BOT.TO_RIDEABLE,1);
            } else {
                shakeCameraOnHit();
                playAnimAndStop(Constants.MOTHER_BOT.DIE);
                killLinkedEnemies();
            }
        } else {
            // A hit it survives only plays a hit reaction.
            playHitReaction(agent);
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point point) { EnemyUtils.draw(this, polygonSpriteBatch, point); }

    @Override
    public void updateEnemy(){
        // Attaches the shadow once, on the first frame the bot is on the ground.
        if(!isShadowApplied && isOnGround) {
            isShadowApplied = true;
            animation.skeleton.skeleton.setAttachment(shadowSlot, "shadow");
        }
        // The smoke follows the muzzle, rotated 180 degrees from the fire bone's world rotation.
        if(smokeVFX != null){
            smokeVFX.position.x = muzzleBone.getWorldX();
            smokeVFX.position.y = muzzleBone.getWorldY();
            smokeVFX.rotation = fireBone.getWorldRotationX() + 180 ;
        }
        // Bounds, turning and boundary checks run only while currentHP is above zero.
        if(currentHP > 0) {
            // animation.getWidth() is added twice as a margin inside each view edge.
            leftBound =  CameraController.getViewX() + animation.getWidth() * 2;
            rightBound =  CameraController.getViewEndX()  - animation.getWidth() * 2;
            if (!isFacingPlayer()){
                animation.play(Constants.MOTHER_BOT.TURN,false,1);
                faceTowardPlayer();
            }
            // Boundary checks run only during the walk. For example, with the view spanning 0 to
            // 1000 and a width of 50, rightBound is 900 and leftBound is 100.
            if(animation.animationId == Constants.MOTHER_BOT.WALK) {
                checkBoundary();
            }
        }
        // Vertical movement, wall turning and the flicker timer run whatever the HP.
        EnemyUtils.updateVerticalMovement(this);
        EnemyUtils.turnAroundAtWall(this);
        // When flickerTimer reports done, it is stopped and the bot is flagged for removal.
        // onAnimStateComplete restarts the death timer after the death animation.
        if(flickerTimer.update()){
            flickerTimer.stop();
            setRemove(true );
        }
        updateTintFlash();
        animation.advance();
        collision.updateBounds();

    }

    public final void checkBoundary() {
            // Only the bound ahead in the moving direction triggers an attack.
            if(movingDirection == 1 && position.x > rightBound){
                startAttack();
            }else if(movingDirection == -1 && position.x < leftBound){
                startAttack();
            }
    }

    public final boolean isAttacking(){
        // Tests the animation now playing, which onAnimStateComplete relies on instead of the id
        // that just finished.
        return animation.animationId == Constants.MOTHER_BOT.ATTACK;
    }

    public final void killLinkedEnemies(){
        // Runs only when playerDanceOnDie is set. Every enemy whose masterEnemy has this bot's ID
        // then takes 999 damage with no agent.
        if(playerDanceOnDie){
            for (int i = 0; i < PolygonMap.getInstance().enemies.size(); i++) {
                Enemy enemy = (Enemy) PolygonMap.getInstance().enemies.get(i);
                if (enemy.masterEnemy != null && enemy.masterEnemy.ID == ID){
                    enemy.takeDamage(null,999);
                }
            }
        }
    }

    public final void startAttack(){
        // An attack starts only when none is playing and childCount is below the cap. For example,
        // with childCount 3, attackloop 4 and a cap of 5, 3 + 4 > 5, so loops = 4 - (3 + 4 - 5) =
        // 2, which is the cap minus childCount.
        if(!isAttacking() && childCount < maxSpawnCount) {
            // cut the attack loops so the spawned count does not go past the maximum
            animation.play(Constants.MOTHER_BOT.ATTACK, false, (childCount + attackloop > maxSpawnCount) ?attackloop - (childCount + attackloop - maxSpawnCount): attackloop);
            velocity.x = 0;
        } else if (!isAttacking()) {
            // At the spawn cap the bot stops and stands, as onAnimStateComplete does.
            playStandAnimation();
            velocity.x = 0;
        }
    }

    public void playIdle(){
        // Walk plays with -1 as its loop argument, and checkBoundary acts only while it is the
        // current animation.
        animation.play(Constants.MOTHER_BOT.WALK, true, -1);
    }

    public final void setAnimationMixes() {
        // Sets a crossfade of 0.3 between walk and stand in both directions and 1 from stand into
        // rideable.
        animation.skeleton.setMixByIds(Constants.MOTHER_BOT.STAND,Constants.MOTHER_BOT.WALK,0.3f);
        animation.skeleton.setMixByIds(Constants.MOTHER_BOT.WALK,Constants.MOTHER_BOT.STAND,0.3f);
        animation.skeleton.setMixByIds(Constants.MOTHER_BOT.STAND,Constants.MOTHER_BOT.RIDEABLE,1f);
    }

    @Override
    public void onCustomAnimEvent(int id,float trackTime,String stringValue) {
        // Event 10 spawns a bot and starts smoke at the muzzle. Event 15 flips the skeleton to the
        // current facing.
        if (id == 10) {
            spawnSmallBugBot();
            smokeVFX= VFX.createVFX(VFX.SMOKEY_1,muzzleBone.getWorldX(),muzzleBone.getWorldY(),false,1,0,1,this);
        }
        else if(id == 15){
            this.animation.skeleton.skeleton.setFlipX(facingDirection==1);
        }
    }

    public final void bindMuzzleBone() {
        headBone = animation.skeleton.skeleton.findBone("muzzle1");
    }

    @Override
    public void onAnimStateComplete(int animId) {
        // Finishing an attack leads to stand. Finishing stand or turn leads to another attack
        // below the cap or another stand at it, so the bot alternates until the cap is reached.
        if(isAttacking()){
            playStandAnimation();
        }
        else if( animId == Constants.MOTHER_BOT.STAND  || animId == Constants.MOTHER_BOT.TURN){
            if(childCount < maxSpawnCount) {
                startAttack();
            }
            else {
                playStandAnimation();
            }
        }else if(animId== Constants.MOTHER_BOT.DIE){
            // The end of the death animation restarts the timer that updateEnemy waits on before
            // removal.
            restartDeathTimer();
        }
        else if(animId==Constants.MOTHER_BOT.TO_RIDEABLE) {
            // After the transform, the rideable animation plays with -1 as its loop argument.
            animation.play(Constants.MOTHER_BOT.RIDEABLE,false,-1);
        }
    }

    public final void spawnSmallBugBot(){
        // Type 1 spawns a crawler, and any other value spawns a jumper.
        int type = PlatformService.randomIntRange(1,3);
        EntityMapInfo mapInfo = new EntityMapInfo();
        Point position = new Point(muzzleBone.getWorldX(),muzzleBone.getWorldY());
        float[] rotation = new float[3];
        float[] scale = {1.0f, 1.0f, 1.0f};
        float[] color = new float[]{255, 255, 255, 255};
        DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
        EnemySmallBugBot bot;
        if(type==1){
            // The bot is placed at the muzzle, one draw order below this enemy.
            mapInfo.set("enemySmallBugBotCrawler", new float[]{position.x, position.y,drawOrder-1}, rotation, scale, color, attributes);
            bot = new EnemySmallBugBotCrawler(mapInfo);
        }else {
            mapInfo.set("enemySmallBugBotJump", new float[]{position.x, position.y,drawOrder-1}, rotation, scale, color, attributes);
            bot = new EnemySmallBugBotJump(mapInfo);
        }
        // Starts with velocity x 5 and y -8, takes this bot's facing and moving direction, and
        // gives no XP.
        bot.velocity.y = -8;
        bot.velocity.x = 5;
        bot.facingDirection = facingDirection;
        bot.movingDirection = facingDirection;
        bot.xpMultiplier = 0;
        // The masterEnemy link is what killLinkedEnemies matches on.
        bot.masterEnemy = this;
        // Registered in the map's object and enemy lists and through
        // EntityCreatorAlphaGuns2.addToList.
        PolygonMap.getInstance().gameObjects.add(bot);
        PolygonMap.getInstance().enemies.add(bot);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(),bot,mapInfo.name,attributes);
        // childCount feeds the spawn cap in startAttack and onAnimStateComplete.
        childCount++;
    }

    @Override
    public void _deallocateClass(){
        if (isDeallocating)
            return;

        isDeallocating = true;

        // The smoke effect is torn down with the bot, and then the references are cleared before
        // the superclass teardown.
        if(smokeVFX != null){
            smokeVFX._deallocateClass();
        }
        smokeVFX=null;
        fireBone = null;
        muzzleBone = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void onAwake() {
        super.onAwake();
        // A rideable bot keeps its pose on wake. Otherwise it faces the player, resets its speed,
        // walks and flips to match.
        if( animation.animationId!=Constants.MOTHER_BOT.RIDEABLE){
            faceTowardPlayer();
            velocity.x = movementSpeed;
            playIdle();
            animation.skeleton.skeleton.setFlipX(facingDirection==1);
        }
    }
}
