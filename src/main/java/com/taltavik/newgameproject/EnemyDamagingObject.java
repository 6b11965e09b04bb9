/*
 * Invisible hazard that hurts whatever it touches and cannot be hurt itself. Its rectangle and
 * CollisionBlender shape come from the map bounds, and a stub animation reports the rectangle's
 * size. Default HP and damage come from a CSV config shared by all instances and loaded once; map
 * attributes override them. On collision, humans and the player when it can be hurt are damaged
 * with an explosion VFX, and other objects are damaged without one. Objects at zero HP or below
 * are skipped. A remove switch event sets or clears the removal flag.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyDamagingObject extends Enemy {

    public int explosionVfxId;
    public boolean deallocating = false;

    private void setBoundsFromMapInfo(EntityMapInfo entityMapInfo){
        right = left =position.x ;
        bottom = top =position.y ;
        left += entityMapInfo.bounds[0];
        right += entityMapInfo.bounds[2];
        top += entityMapInfo.bounds[1];
        bottom += entityMapInfo.bounds[3];
    }
    @Override
    public void updateObjectBounds(){
        setBoundsFromMapInfo(entityMapInfo);
    }
    /**
     * Bounds are set before initialize because the stub animation and collision read them. The
     * sign of the x scale sets facingDirection, which later mirrors the hit VFX.
     */
    public EnemyDamagingObject(EntityMapInfo e) {
        super(351, e);
        rotation = e.rotation[0];
        facingDirection = Utility.sign(e.scale[0]);
        setBoundsFromMapInfo(e);
        loadConfig();
        applyAttributes(e.attributes);
        initialize();
        updateObjectBounds();
        doesShockDamage = false;
        targetable = false;
    }

    private void applyAttributes(DictionaryKeyValue attributes)
    {


    }

    /**
     * Puts the collision on the environmentalDamage layer.
     */
    private void setUpCollision() {
        collision = new CollisionBlender(this,entityMapInfo.bounds);
        collision.setLayerName("environmentalDamage");

    }

    /**
     * Releases the shared config so the next instance reloads the CSV.
     */
    public static void _deallocateStatic(){
        if(configAttributes!=null) configAttributes.release();
        configAttributes = null;
    }

    @Override
    public void handleCollision(GameObject other){
        if(other.currentHP > 0) {
            if(other.enemy != null && other.enemy.isHuman){
                damageWithVfx(other);
            } else if(other.ID == 100) {
                if (ViewGameplay.player.canBeHurt()) {
                    damageWithVfx(other);
                }
            } else {
                dealDamage(other);
            }
        }
    }
    @Override
    public void applyDamage(Entity source, float damage) {
        // Damage is never subtracted; a source of type 2 only gets event 12 back, with this object
        // as the sender.
        if(source.type == 2 ){
            source.onExternalEvent(12, this);
            //no damage to be dealt
        }
    }

    @Override
    public void drawEnemy(PolygonSpriteBatch spriteBatch, Point cPoint) {

        collision.debugRender(spriteBatch,cPoint);
    }

    @Override
    public void updateEnemy() {
        collision.updateBounds();
    }

    /**
     * The VFX is spawned only if the hit actually lowered HP, so a target that ignores event 10
     * gets none. It is drawn one step above the target and mirrored when facingDirection is -1.
     */
    public final void damageWithVfx(GameObject other){
        float initialHP = other.currentHP;
        dealDamage(other);
        if(initialHP > other.currentHP){
            Entity vfx = VFX.createVFX(explosionVfxId, other.position, false, 1, rotation, getScaleX(), facingDirection == -1, this);
            if(vfx!=null)
            vfx.drawOrder = other.drawOrder+1;
        }
    }

    /**
     * Damage is not applied here; the receiving object handles event 10 with this object as the
     * source.
     */
    public final void dealDamage(GameObject other){
        other.onExternalEvent(10,this);
    }

    public static ConfigrationAttributes configAttributes;

    /**
     * The first instance loads the CSV and every later instance reuses it. Example: with no HP
     * attribute and a config hp of 50, maxHP is 50, while an HP attribute of 120 gives 120. A
     * non-numeric value makes parseFloat throw.
     */
    public void loadConfig(){
        if(configAttributes == null){
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/DamagingObject.csv");
        }
        maxHP = Float.parseFloat(entityMapInfo.attributes.getOrDefault("HP",""+configAttributes.hp));
        currentHP = maxHP
        ;
        damage = Float.parseFloat(entityMapInfo.attributes.getOrDefault("damage", "" + (configAttributes.damage)));
        // The explosion VFX id is the hash of the animationName attribute.
        explosionVfxId = PlatformService.hashString(getAttribute("animationName"));

    }
    /**
     * A map attribute wins; otherwise the value from the shared config is used.
     */
    public String getAttribute(String key){
        return entityMapInfo.attributes.getOrDefault(key, (String) configAttributes.attributes.get(key));
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void initFirstFrame() {

    }
    /**
     * The stub animation must exist before setUpCollision, which runs last.
     */
    public void initialize() {
        animation = new Animation() {
            @Override
            public void play(int i, boolean b, int i1) {

            }

            @Override
            public void setState(int state) {

            }

            @Override
            public int getWidth() {
                return (int) (right-left);
            }

            @Override
            public int getHeight() {
                return (int) (bottom-top);
            }

            @Override
            public void deallocate() { }

            @Override
            public void advance() {}
        };
        setUpCollision();
    }

    @Override
    public void animationStateComplete(int stateIndex) {

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // Keeps the weapon bone's scale in step with this object's scale.
        if (weaponBone!=null) {
            weaponBone.setScaleX(getScaleX());
            weaponBone.setScaleY(getScaleY());
        }
    }

    @Override
    public void onCinematicEvent(String eventName, String[] parameters, Cinematic eCinematic) {

    }
    @Override
    public void onSwitchEvent(Switch_v2 eSwitch, String eventName, float eventValue) {
        // A value of exactly 1 flags removal, and any other value clears the flag.
        if(eventName.equalsIgnoreCase("remove")) {
            setRemove((eventValue==1f));
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraDrawPos) {
        Bitmap.drawLine(polygonSpriteBatch,left-cameraDrawPos.x,top-cameraDrawPos.y,left-cameraDrawPos.x,bottom-cameraDrawPos.y,3,255,0,255,255);
        Bitmap.drawLine(polygonSpriteBatch,left-cameraDrawPos.x,top-cameraDrawPos.y,right-cameraDrawPos.x,top-cameraDrawPos.y,3,255,0,255,255);
        Bitmap.drawLine(polygonSpriteBatch,left-cameraDrawPos.x,bottom-cameraDrawPos.y,right-cameraDrawPos.x,bottom-cameraDrawPos.y,3,255,0,255,255);
        Bitmap.drawLine(polygonSpriteBatch,right-cameraDrawPos.x,bottom-cameraDrawPos.y,right-cameraDrawPos.x,top-cameraDrawPos.y,3,255,0,255,255);
    }

}
