/*
 * Runs a map-placed laser emitter that pairs with other nodes named in its "belongsTo" attribute
 * and fires a LaserBeam between each pair. onCreatedAllObjects calls linkSlave, which sets the
 * named node's masterNode to this node, creates that node's beam and starts its trigger timer. On
 * each update, the node that has masterNode set runs a two-timer cycle: when the trigger timer
 * fires it turns the beam on and starts the duration timer, and when the duration timer fires it
 * turns the beam off and restarts the trigger timer. Switch and cinematic events can force the
 * beam on or off. Destroying either node removes the beams and unlinks the pair.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyUtils;

public class LaserNode extends Enemy {
    public LaserBeam beam;
    public AdditiveVFX muzzleVfx;
    public float triggerTimerDuration;
    public float laserDuration;
    public Timer triggerTimer;
    public Timer durationTimer;
    public LaserNode masterNode;
    public LaserNode slaveNode;
    public Bone muzzleBone;
    public boolean visible = true;
    public boolean animated = true;
    public boolean destroyed = false;
    public boolean disposing = false;
    public boolean switchActivated;
    /**
     * Settings shared by every node, loaded once from the CSV and used wherever a map attribute is
     * missing.
     */
    public static ConfigrationAttributes config;

    public LaserNode(EntityMapInfo entityMapInfo){
        super(337, entityMapInfo);
        targetable = false;
        // The order matters: config is loaded before readMapAttributes falls back on it, and the
        // attributes are read before the animation choice and the timer durations that depend on
        // them.
        BitmapCacher.loadLaserNode();
        animation = new SkeletonAnimation(this,BitmapCacher.laserNode);

        collision = new CollisionAABB(this);
        collision.setLayerName("ignoreCollisions");
        loadConfig();
        readMapAttributes();
        if(animated){animation.play(Constants.LASER.IDLE,false,-1);}
        else {animation.play(Constants.LASER.NO_ANIMATION,false,-1);}
        currentHP = maxHP;
        triggerTimer = new Timer(triggerTimerDuration);
        durationTimer = new Timer(laserDuration);

        rotation = Utility.normalizeAngle(rotation);
        // The muzzle effect is placed at this bone's world position whenever the beam fires.
        muzzleBone = animation.skeleton.skeleton.findBone("B");
        switchActivated = false;
    }

    @Override
    public void onCinematicEvent(String eventName, String[] params, Cinematic cinematic)
    {
        if(eventName.equals("activate")){
            if(beam!=null){
                beam.setActive(true);
            }
        }
        else if(eventName.equals("deactivate")){
            if(beam!=null){
                beam.setActive(false);
            }
        }
    }

    public static void loadConfig() {
        if (config != null)
            return;
        // Later calls return early, so the file is read only once until _deallocateStatic or
        // _initStatic sets config back to null.
        config = new ConfigrationAttributes("Configs/GameObjects/laserNode.csv");
    }

    private void readMapAttributes() {
        // Each map attribute overrides its config value; HP, damage and movespeed are parsed as
        // floats.
        this.maxHP          = entityMapInfo.attributes.containsKey("HP") ?              Float.parseFloat(entityMapInfo.attributes.get("HP"))         :   config.hp;
        this.damage         = entityMapInfo.attributes.containsKey("damage") ?          Float.parseFloat(entityMapInfo.attributes.get("damage"))     :   config.damage;
        this.movementSpeed  = entityMapInfo.attributes.containsKey("movespeed") ?       Float.parseFloat(entityMapInfo.attributes.get("movespeed"))  :   config.speed;
        // Boolean.parseBoolean gives false for anything other than "true" (in any letter case),
        // including a missing value.
        this.visible        = Boolean.parseBoolean(entityMapInfo.attributes.containsKey("isVisible") ? entityMapInfo.attributes.get("isVisible") : (String) config.attributes.get("isVisible"));
        // Both timer durations are parsed with Integer.parseInt, so a value such as "1.5" throws
        // NumberFormatException.
        this.triggerTimerDuration = Integer.parseInt(entityMapInfo.attributes.containsKey("triggerTimer") ? entityMapInfo.attributes.get("triggerTimer") : (String) config.attributes.get("triggerTimer"));
        this.laserDuration   = Integer.parseInt(entityMapInfo.attributes.containsKey("laserDurationTimer") ? entityMapInfo.attributes.get("laserDurationTimer") : (String) config.attributes.get("laserDurationTimer"));
        this.animated        = Boolean.parseBoolean(entityMapInfo.attributes.containsKey("isAnimated") ? entityMapInfo.attributes.get("isAnimated") : (String) config.attributes.get("isAnimated"));
    }

    public static void _deallocateStatic()
    {
        if(config != null) {
            config.release();
        }
        config = null;
    }

    public static void _initStatic()
    {
        config = null;
    }

    @Override
    public void handleCollision(GameObject other) {

    }

    @Override
    public void applyDamage(Entity e, float damage){
        playHitReaction(e);
        currentHP -=damage;
        // Removal happens once HP reaches 0 or drops below it.
        if(currentHP<=0){
            // Destroying a node also removes its own beam and turns off and removes the beam of
            // its slave. The slave's link back is cleared, and the master is detached and marked
            // destroyed, so neither side keeps using this node.
            setRemove(true);
            if(beam!=null){
                beam.setRemove(true);
            }
            if(slaveNode!=null){
                if(slaveNode.beam!=null){
                    slaveNode.beam.setActive(false);
                    slaveNode.beam.setRemove(true);
                }
                slaveNode.masterNode = null;
            }

            if(masterNode!=null){
                masterNode.breakFromParent();
                masterNode.destroyed = true;
            }
            destroyed = true;

            this.breakFromParent();
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        if(visible==true){
            EnemyUtils.draw(this,spriteBatch,cameraOffset);
        }
        collision.debugRender(spriteBatch,cameraOffset);
    }

    private void updateCollision(){
        // Builds a strip 16 wide around the line from this node to its master, relative to this
        // node, which sits at (0,0). For example, a master 100 to the right at the same height
        // gives slope 0, widthX 0 and widthY 8, so the vertices are (0,8), (0,-8), (100,-8) and
        // (100,8).
        float slope = Utility.atanDeg((position.y-masterNode.position.y)/(position.x-masterNode.position.x));
        float width = 8;
        float widthX = width * Utility.sinDeg(slope);
        float widthY = width * Utility.cosDeg(slope);

        float plusBounds = masterNode.position.x - position.x;
        float minusBounds = masterNode.position.y - position.y;
        float slavePos = 0;

        float vertices[][] = new float[4][2];

        vertices[0][0] = slavePos - widthX;
        vertices[0][1] = slavePos + widthY;

        vertices[1][0] = slavePos + widthX;
        vertices[1][1] = slavePos - widthY;

        vertices[2][0] = plusBounds + widthX;
        vertices[2][1] = minusBounds - widthY;

        vertices[3][0] = plusBounds - widthX;
        vertices[3][1] = minusBounds + widthY;

        float vertices1[] = {position.x,position.y};

        beam.setCollisionShape(vertices1,vertices);
        // The beam keeps these Point references, so its drawn ends follow the two nodes as they
        // move.
        beam.setPoints(position,masterNode.position);
    }

    @Override
    public void updateEnemy() {
        // A destroyed node stops following its path but keeps updating its rotation, animation and
        // bounds.
        if(!destroyed)
        {
            if (pathWay != null) {
                followPathWay();
            }
        }
        // Only a slave sets masterNode, so a master has slaveNode set and faces opposite its
        // slave, rotated 180 degrees. The else branch runs only when masterNode is set.
        if(slaveNode!=null){
            rotation =slaveNode.rotation + 180;
        }else if(masterNode!=null){rotation = (float) Utility.negatedAngleBetween(position,masterNode.position)-90;}
        // Only the node with masterNode set owns a beam and runs the on/off cycle; the other node
        // of the pair just turns to face it.
        if(masterNode!=null) {

            // Once a switch has set switchActivated, neither timer branch runs again, so the beam
            // stays in whatever state the switch left it.
            if (triggerTimer.update() && switchActivated == false) {
                if (animated) {
                    animation.play(Constants.LASER.SHOOT, true, -1);
                    // The muzzle effect is turned 90 degrees from the node's rotation so that it
                    // points along the beam.
                    muzzleVfx = AdditiveVFX.createAdditiveVFX(AdditiveVFX.PLAYER_LASER_MUZZLE, muzzleBone.getWorldX(), muzzleBone.getWorldY(), false, -1, rotation + 90, 0.31f, this);
                }else {animation.play(Constants.LASER.NO_ANIMATION,true,-1);}
                beam.setActive(true);
                durationTimer.play();
                triggerTimer.stop();
            }

            if (durationTimer.update() && switchActivated == false) {
                if (muzzleVfx != null) {
                    // Puts the running muzzle effect into its state 1 when the beam shuts off.
                    muzzleVfx.animation.setState(1);
                }
                if (animated) {
                    animation.play(Constants.LASER.IDLE, true, -1);
                } else {
                    animation.play(Constants.LASER.NO_ANIMATION, true, -1);
                }
                beam.setActive(false);
                durationTimer.stop();
                triggerTimer.play();
            }
            // The beam shape is rebuilt on every update so it tracks the nodes as they move along
            // their paths.
            updateCollision();
        }
        updateTintFlash();
        animation.advance();
        collision.updateBounds();
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate()
    {
        // Keeps the beam shape and facing in step with positions that a cinematic timeline has
        // just set.
        if(masterNode != null)
        {
            updateCollision();
            rotation = (float) Utility.negatedAngleBetween(position,masterNode.position)-90;
        }
        updateTintFlash();
        animation.advance();
        collision.updateBounds();
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch,String event,float value)
    {
        // An "activate" event takes over from the timers for good: a value of exactly 1 turns the
        // beam on, and any other value turns it off.
        if(event.equals("activate")){
            switchActivated = true;
            if(value == 1){
                if(beam!=null){beam.setActive(true);}

            }else{if(beam!=null){beam.setActive(false);}}

        }else if(event.equals("movespeed")){
            this.movementSpeed = value;
        }

    }

    public final void linkSlave()
    {
        // "belongsTo" holds a comma-separated list of node names, and each of those nodes is
        // looked up and cast to LaserNode.
        String attr = entityMapInfo.attributes.get("belongsTo");
        String[] masterNodeArray = Utility.splitString(attr,",");
            for (int i =0;i<masterNodeArray.length;i++) {
                LaserNode o = (LaserNode)PolygonMap.decorationsByName.get(masterNodeArray[i]);
                // A node may have only one master; a second claim on it raises an error instead of
                // relinking it. When several names are linked, slaveNode ends up pointing at the
                // last one.
                if(o.masterNode == null){
                    o.masterNode = this;
                    slaveNode = o;
                    animation.play(Constants.LASER.NO_ANIMATION,false,-1);
                    // The beam takes this node's ID and map info but the linked node's damage and
                    // maxVolume.
                    o.beam = new LaserBeam(this.ID, entityMapInfo,o.damage,o.maxVolume);
                    // The beam is drawn one step below the lower of the two nodes, so it sits
                    // beneath both, and it is visible only if both nodes are visible.
                    o.beam.setDrawOrder(Math.min(o.drawOrder,o.masterNode.drawOrder) - 1);
                    o.beam.setBeamVisible(o.visible && o.masterNode.visible);
                    PolygonMap.getInstance().addEntity(o.beam);
                    o.updateCollision();
                    // Starting the trigger timer here begins the on/off cycle that the linked node
                    // runs in updateEnemy.
                    o.triggerTimer.play();
                }else{
                    GameError.showError("Only One slave Allowed for node = "+ name);
                }

            }
    }

    @Override
    public void onCreatedAllObjects(){
        if(entityMapInfo.attributes.get("belongsTo")!=null){
            linkSlave();
        }
    }

    @Override
    public void onGameObjectCollision(GameObject gameObject)
    {

    }

    @Override
    public void updateFromParent(float angle, float scale, float zIndex, float childPivotX, float childPivotY)
    {
        saveOldParameters();

        // The angle argument is added to x and the scale argument to y, and the result is then
        // rotated about the parent's position using the pivot values.
        position.x += angle;
        position.y += scale;
        float rotatedX = Utility.rotateXSinCos(parent.position.x,parent.position.y,position.x,position.y,childPivotX,childPivotY);
        float rotatedY = Utility.rotateYSinCos(parent.position.x, parent.position.y, position.x, position.y, childPivotX, childPivotY);
        position.x += rotatedX - position.x;
        position.y += rotatedY - position.y;
        if(PolygonMap.getInstance() != null && gameObject!=null)
            PolygonMap.getInstance().grid.updateEntity(this);
        updateChildren();
    }

    @Override
    public void _deallocateClass()
    {
        // Master and slave each deallocate the other, so without this guard the two calls would
        // recurse forever; the flag is cleared once teardown finishes.
        if (disposing)
            return;
        else
            disposing = true;

        if (masterNode != null)
            masterNode._deallocateClass();
        masterNode = null;

        if (slaveNode != null)
            slaveNode._deallocateClass();
        slaveNode = null;


        if (beam != null)
            beam._deallocateClass();
        beam = null;

        if (triggerTimer != null)
            triggerTimer.dispose();
        triggerTimer = null;

        if (durationTimer != null)
            durationTimer.dispose();
        durationTimer = null;

        muzzleBone = null;

        if (muzzleVfx != null)
            muzzleVfx._deallocateClass();
        muzzleVfx = null;


        super._deallocateClass();
        disposing = false;
    }

    @Override
    public void animationEvent(int trackIndex, float normalizedTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }
}
