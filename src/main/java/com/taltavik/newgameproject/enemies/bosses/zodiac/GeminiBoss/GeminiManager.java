/*
 * Couples two Gemini bosses built from the same map info into one fight. It creates and names
 * them, places them at its own position on wake-up and starts each in the form-enter state. Each
 * update gives both bosses the lower of their two HPs, so damage to either drains a shared pool.
 * It then ends the fight when a boss dies or is removed, releases boss 1 from entry once boss 0's
 * movementAngle is 180, and starts the revolve attack on both when boss 0 has used its attack
 * loops and the two are level.
 */
package com.taltavik.newgameproject.enemies.bosses.zodiac.GeminiBoss;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;

public class GeminiManager extends GameObject {
    public EnemyBossGemini[] bosses;

    public GeminiManager(EntityMapInfo mapInfo) {
        super(4500, mapInfo);
        initialize();
        updateObjectBounds();
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPos) {
    }

    @Override
    public void update() {
        syncHealth();
        // When a boss is flagged for removal (end of the destroyed animation), the manager removes
        // itself too and takes boss 1's position.
        if (bosses[0].shouldRemove() || bosses[1].shouldRemove()) {
            setRemove(true);
            position.x = bosses[1].position.x;
            position.y = bosses[1].position.y;
            return;
        }
        // Health is already synced, so one boss at zero means both are sent event 12.
        if (bosses[0].currentHP <= 0 || bosses[1].currentHP <= 0) {
            bosses[0].onExternalEvent(12, this);
            bosses[1].onExternalEvent(12, this);
            return;
        }

        if(bosses[1].currentState.stateId == 1 && isInverted()){
            bosses[1].requestState(3);
            return;
        }
        // Both loop counters reset, so the next fly cycle counts its attacks from zero.
        if(bosses[0].attackloop == bosses[0].attackLoopCount && areBossesAligned()){
            bosses[0].attackloop = bosses[1].attackloop = 0;
            bosses[0].requestState(5);
            bosses[1].requestState(5);
        }
    }
    public final boolean isInverted() {
        return bosses[0].movementAngle == 180;
    }

    public final boolean areBossesAligned() {
        // Level when the vertical positions differ by at most twice boss 0's gravity, e.g. gravity
        // 2 allows 4 px.
        return Math.abs(bosses[0].position.y-bosses[1].position.y) <= bosses[0].gravity*2;
    }

    @Override
    public void updateObjectBounds() {
        // Bounds use boss 0's animation size, scaled and centered on the manager's position.
        this.left = this.position.x - bosses[0].animation.getWidth() * getScaleX() / 2;
        this.right = this.position.x + (bosses[0].animation.getWidth()) * getScaleX() / 2;
        this.top = this.position.y - bosses[0].animation.getHeight() * getScaleY() / 2;
        this.bottom = this.position.y + (bosses[0].animation.getHeight()) * getScaleY() / 2;
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void resetGameObject() {

    }


    public void initialize() {
        bosses = new EnemyBossGemini[2];
        for (int i = 0; i < bosses.length; i++) {
            bosses[i] = new EnemyBossGemini(entityMapInfo);
            bosses[i].name = "EnemyBossGemini" + i;

            // Both bosses read the same map info and config, so the manager ends up with the same
            // max HP as each boss.
            maxHP = currentHP = bosses[i].maxHP;
        }
    }

    @Override
    public void onAwake() {
        for (int i = 0; i < bosses.length; i++) {
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), bosses[i], bosses[i].name, bosses[i].entityMapInfo.attributes);
            bosses[i].position.x = this.position.x;
            bosses[i].position.y = this.position.y;
            bosses[i].requestState(7);
        }
    }

    public final void syncHealth() {
        // Example: HPs of 400 and 350 leave the manager and both bosses at 350; equal values copy
        // boss 1's.
        if (bosses[0].currentHP < bosses[1].currentHP) {
            this.currentHP = bosses[0].currentHP;
            bosses[1].currentHP = bosses[0].currentHP;
        } else {
            this.currentHP = bosses[1].currentHP;
            bosses[0].currentHP = bosses[1].currentHP;
        }
    }
    public boolean deallocating = false;
    @Override
    public void deallocate() {
    }
    @Override
    public void _deallocateClass()
    {
        if(deallocating) return;
        deallocating = true;
        bosses = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void delayedUpdate() {

    }
}
