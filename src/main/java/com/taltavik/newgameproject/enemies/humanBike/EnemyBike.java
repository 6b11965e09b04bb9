/*
 * Runs an enemy built from two Spine skeletons: a rider animation chosen by ID and type, and a
 * separate machine-gun skeleton that is moved onto a rider bone and turned toward its target every
 * frame. Subclasses construct it, load a CSV config, then call applyConfig, which creates the rest
 * and attack timers that updateAttack needs. Each updateEnemy either chases the player inside the
 * camera view or turns at walls while running the shoot cycle. Shoot animation events on track 100
 * spawn rifle bullets along the current aim angle.
 */
package com.taltavik.newgameproject.enemies.humanBike;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class EnemyBike extends Enemy {
    /**
     * Set only while _deallocateClass runs, so a nested call during teardown returns at once.
     */
    public boolean isDeallocating = false;

    public SkeletonAnimation skeleton;
    /**
     * Rider bone, named by aimBoneName, whose world position the gun skeleton is moved to each
     * frame.
     */
    public Bone aimBone5;
    /**
     * Gun bone whose world position is the spawn point for each bullet.
     */
    public Bone gunBone;
    /**
     * Gun bone rotated to aimAngle; the same angle also sets each bullet's direction.
     */
    public Bone fireBone;
    /**
     * restTimer starts each shoot animation and attackSpeedTimer ends it; both are created in
     * applyConfig, so updateAttack needs that call first.
     */
    public Timer   restTimer, attackSpeedTimer;
    public ConfigrationAttributes attributes;
    public String aimBoneName;
    /**
     * Current gun angle in degrees, eased toward the target by aimSmoothing each frame.
     */
    public float aimAngle;
    public float aimSmoothing;
    /**
     * Horizontal offset from the player that a chaser eases toward; read from config only when
     * isChaser is already true.
     */
    public int chaseDistance;
    public boolean isChaser;


    public EnemyBike(EntityMapInfo info,int id, int type) {
        super(id, info);
        this.type=type;

        knockbackVelocity = new Point();
        // Gun assets must be loaded before BitmapCacher.machineGun is used to build the gun
        // skeleton.
        BitmapCacher.loadMachineGun();

        // Must run before the findBone call below, because it sets both animation and aimBoneName.
        loadSkeleton();
        skeleton=new SkeletonAnimation(this,BitmapCacher.machineGun);
        skeleton.play(Constants.MACHINE_GUN.IDLE,false,-1);


        aimBone5 = animation.skeleton.skeleton.findBone(aimBoneName);
        // These bones are looked up in the gun skeleton, while aimBone5 comes from the rider
        // skeleton.
        gunBone=skeleton.skeleton.skeleton.findBone("bone4");
        fireBone=skeleton.skeleton.skeleton.findBone("explosionBoneFireBone");

        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayerName("enemyLayer");

        aimSmoothing = 0.1f;

        // Prepares the rifle bullet pool before any shot can be fired.
        Bullet.initRifleBulletPool();


    }

    // follows the player at chaseDistance while staying inside the camera view
    private void moveAndClampToCamera(){
        // Facing -1 eases toward a point chaseDistance to the right of the player, otherwise
        // toward one on its left; a factor of 0.015 closes 1.5% of the gap per call, e.g. from x 0
        // toward a target of 1000 it moves to 15.
        if (facingDirection == -1) {
            position.x = Utility.lerp(position.x, ViewGameplay.player.position.x + chaseDistance, 0.015f);
        }else{
            position.x=Utility.lerp(position.x,ViewGameplay.player.position.x - chaseDistance,0.015f);
        }

        // Half of animation.getWidth() is used as the half-width. The small insets of 4 and 2 keep
        // the edge strictly inside the view, so the >= and <= tests do not trigger again on the
        // next frame.
        if (position.x + animation.getWidth()/2>=CameraController.getViewEndX()){
            position.x=CameraController.getViewEndX() - animation.getWidth()/2-4;
        }
        if (position.x - animation.getWidth()/2<=CameraController.getViewX()){
            position.x=CameraController.getViewX()+ animation.getWidth()/2+2;
        }
        // Chasers run the attack cycle only while the player is in shoot range; restTimer is not
        // updated otherwise.
        if (isPlayerInShootRange() ) {
            updateAttack();
        }

    }

    /**
     * Picks rider art by ID (317/2001, 318/2002, 319/2003, each pair holding a regular and a
     * chaser ID) and by type, where 1 selects the cyborg set; also sets which rider bone carries
     * the gun.
     */
    private void loadSkeleton() {
        if (ID == 317 || ID == 2001) {
            if (type == 1) {
                BitmapCacher.loadBigGuyCyborgLand();
                animation = new SkeletonAnimation(this, BitmapCacher.bigGuyCyborg);
            } else {
                BitmapCacher.loadBigGuyLand();
                animation = new SkeletonAnimation(this, BitmapCacher.bigGuy);
            }
            aimBoneName = "root";
        } else if (ID == 318 || ID == 2002) {
            if (type == 1) {
                BitmapCacher.loadSmallGuyCyborgLand();
                animation = new SkeletonAnimation(this, BitmapCacher.smallGuyCyborg);
            } else {
                BitmapCacher.loadSmallGuyLand();
                animation = new SkeletonAnimation(this, BitmapCacher.smallGuy);
            }
            aimBoneName = "bone2";
        } else if (ID == 319 || ID == 2003) {
            if (type == 1) {
                BitmapCacher.loadFatGuyCyborgLand();
                animation = new SkeletonAnimation(this, BitmapCacher.fatGuyCyborg);
            } else {
                BitmapCacher.loadFatGuyLand();
                animation = new SkeletonAnimation(this, BitmapCacher.fatGuy);
            }
            aimBoneName = "bone2";
        }
        animation.play(Constants.HUMAN_BIKE.RIDE,false,-1);
    }

    @Override
    public void handleCollision(GameObject gn) {

    }

    @Override
    public void drawEnemy(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        EnemyUtils.draw( this,polygonSpriteBatch,  cameraPoint);
        // The gun is drawn after the rider and only while alive, so it disappears once HP reaches
        // zero.
        if (currentHP>0){
            SpineSkeleton.drawAt(polygonSpriteBatch,skeleton.skeleton.skeleton,cameraPoint);
        }

    }

    @Override
    public void updateEnemy() {
        // Once dead the gun is forced to idle and DIE plays with a count of 1, so
        // onAnimStateComplete can start the death timer; falling, tint, animation and bounds still
        // update below.
        if (currentHP<=0){
            skeleton.play(Constants.MACHINE_GUN.IDLE,false,-1);
            animation.play(Constants.HUMAN_BIKE.DIE,false,1);
        }else {
            if(isChaser){
                moveAndClampToCamera();
                updateMovingDirection();
            }else {
                // Non-chasers patrol and run the attack cycle without any range check.
                EnemyUtils.turnAroundAtWall(this);
                updateAttack();
            }
        }
        updateTintFlash();
        EnemyUtils.updateFallingAndLanding(this);
        animation.advance();
        collision.updateBounds();
        // Runs after animation.advance so the gun follows the rider pose of this frame.
        updateAimBones();
    }

    // turns the gun toward its target and keeps it attached to the rider's bone
    public final void updateAimBones() {
        if (currentHP>0){
        float sx = aimBone5.getWorldX();
        float sy = aimBone5.getWorldY();

            // The target is the angle EnemyUtils.getBoneDistance returns for fireBone, normalized
            // before easing.
            float target = Utility.normalizeAngle(EnemyUtils.getBoneDistance(this, fireBone));

            // aimSmoothing 0.1 covers a tenth of the angular gap per frame, e.g. from 0 toward 90
            // gives 9, then 17.1.
            aimAngle = Utility.lerpAngle(aimAngle, target, aimSmoothing);
            fireBone.setRotation(aimAngle);

        // Places the gun skeleton at the aim bone's world position with zero rotation; aiming
        // comes only from fireBone.
        skeleton.setTransform(sx,sy,0);}
        }

    /**
     * Each value comes from the level parameters when the key is present, parsed from a string,
     * otherwise from the CSV attributes; attributes must already be loaded and isChaser set before
     * this runs.
     */
    public void applyConfig(DictionaryKeyValue parameters) {
        maxHP = parameters.containsKey("HP") ? Float.parseFloat((String) parameters.get("HP")) : attributes.hp;
        currentHP = maxHP;
        damage = parameters.containsKey("damage") ? Float.parseFloat((String) parameters.get("damage")) : attributes.damage;
        movementSpeed = parameters.containsKey("speed") ? Float.parseFloat((String) parameters.get("speed")) : attributes.speed;
        gravity = parameters.containsKey("gravity") ? Float.parseFloat((String) parameters.get("gravity")) : attributes.gravity;
        maxVelocityY = parameters.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) parameters.get("maxDownwardVelocity")) : attributes.maxDownwardVelocity;
        hitSpeed = parameters.containsKey("dieVelocityX") ? Float.parseFloat((String) parameters.get("dieVelocityX")) : attributes.dieVelocityX;
        fallSpeedScale = parameters.containsKey("dieVelocityY") ? Float.parseFloat((String) parameters.get("dieVelocityY")) : attributes.dieVelocityY;
        // speedScale receives dieBlinkTime and is used below as the flickerTimer duration.
        speedScale = parameters.containsKey("dieBlinkTime") ? Float.parseFloat((String) parameters.get("dieBlinkTime")) : attributes.dieBlinkTime;

        String range = parameters.containsKey("rangeDistance")?(String) parameters.get("rangeDistance"):attributes.gunBoss_rangeDistance;
        // The range string is min-max, e.g. "300-500" splits into 300 and 500 and range is drawn
        // at random between them.
        String[] rangeArr = Utility.splitString(range,"-");
        this.range = PlatformService.randomFloatRange(Float.parseFloat(rangeArr[0]),Float.parseFloat(rangeArr[1]));

        float tempRestTimer = parameters.containsKey("restTimer") ? Float.parseFloat((String) parameters.get("restTimer")) : attributes.gunBoss_restTimer;
        restTimer = new Timer(tempRestTimer);

        float tempAttackSpeedTimer = parameters.containsKey("attackSpeedTimer") ? Float.parseFloat((String) parameters.get("attackSpeedTimer")) : attributes.attackSpeedTimer;
        attackSpeedTimer = new Timer(tempAttackSpeedTimer);

        flickerTimer = new Timer(speedScale);
        // chaseDistance is the parameter value if present, else the config's playerChaseDistance,
        // else 500.
        if (isChaser) {
            int defaultValue = Integer.parseInt((String) attributes.attributes.getOrDefault("playerChaseDistance", "500"));
            chaseDistance = Integer.parseInt((String) parameters.getOrDefault("playerChaseDistance", "" + defaultValue));
        }
        // Only restTimer starts here; attackSpeedTimer starts when a shoot cycle begins in
        // updateAttack.
        restTimer.play();
        attackloop=parameters.containsKey("attackLoop") ? Integer.parseInt((String)parameters.get("attackLoop")) : attributes.attackLoop;

    }

    /**
     * When restTimer fires the gun plays SHOOT for attackloop repeats and attackSpeedTimer starts;
     * when that fires the gun returns to idle.
     */
    public final void updateAttack(){
        if (restTimer.update()) {
            skeleton.play(Constants.MACHINE_GUN.SHOOT,false,attackloop);
            attackSpeedTimer.play();
        }
        if (attackSpeedTimer.update()) {
                skeleton.play(Constants.MACHINE_GUN.IDLE,false,-1);
        }
    }

    @Override
    public void onCustomAnimEvent(int trackId ,float time, String customStr) {
        // Only events on track 100 fire a bullet; all others are ignored.
        if (trackId==100) {
            float sx = gunBone.getWorldX();
            float sy = gunBone.getWorldY();
            // Direction is the unit vector of aimAngle with y negated, e.g. aimAngle 90 gives (0,
            // -1); the bullet's rotation is aimAngle minus 180.
            float xAxis = Utility.cosDeg(Utility.normalizeAngle(aimAngle));
            float yaxis = -Utility.sinDeg(Utility.normalizeAngle(aimAngle));
            // bulletData is filled in full before RifleBullet.spawn reads it; the draw order is
            // one above this enemy's.
            bulletData.owner = this;
            bulletData.bulletType = 2;
            bulletData.set(sx, sy, xAxis, yaxis, getScaleX(), getScaleY(), Utility.normalizeAngle(aimAngle) - 180, damage, false, drawOrder + 1);
            RifleBullet.spawn( bulletData);
        }
    }

    @Override
    public void onAnimStateComplete(int id) {
        // The death timer starts only after the DIE animation ends, not when HP reaches zero.
        if (id==Constants.HUMAN_BIKE.DIE){
            restartDeathTimer();
        }
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry; the flag is cleared at the end so a later call runs again.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        if (attributes != null) {
            attributes.release();
        }
        attributes=null;

        if (skeleton != null) {
            skeleton.deallocate();
        }
        skeleton=null;

        aimBone5 = null;
        gunBone = null;
        fireBone = null;

        if (restTimer != null) {
            restTimer.dispose();
        }
        restTimer = null;
        if (attackSpeedTimer != null) {
            attackSpeedTimer.dispose();
        }
        attackSpeedTimer = null;

        // Parent teardown runs after this class has dropped its own config, gun skeleton, bones
        // and timers.
        super._deallocateClass();
        isDeallocating = false;
    }


    @Override
    public void onAwake() {
        // An enemy woken outside the view is pushed a further 3.5 widths away on that side, e.g.
        // width 100 adds 350 beyond the right edge.
        if (position.x>CameraController.getViewEndX()){
            position.x += animation.getWidth() * 3.5f;
        }else if (position.x<CameraController.getViewX()){
            position.x -= animation.getWidth() * 3.5f;
        }
    }


    @Override
    public void requestState(int stateToChange) {}

    @Override
    public void resetGameObject() {
        super.resetGameObject();
    }

    @Override
    public void updateObjectBounds() {
        // Horizontal bounds span three scaled collision widths on each side, e.g. width 40 at
        // scale 1 gives x-120 to x+120; vertical bounds come straight from the collision box.
        left   = position.x - (collision.getWidth() * getScaleX() * 3);
        right  = position.x + (collision.getWidth() * getScaleX() * 3);
        top    = collision.getMinY();
        bottom = collision.getMaxY();
    }

}
