/*
 * A map object that waits for its rewards list to empty. The object's bounds come from the map
 * info's offsets around its position. On the first update with an empty list, it activates
 * collectSwitch, spawns an in-air explosion effect at effectPosition and marks itself for removal.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.ArrayList;

public class RewardBasket extends GameObject {
    public ArrayList rewards;
    public Point effectPosition;
    public Switch_v2 collectSwitch;
    public boolean deallocating = false;

    /**
     * The list starts empty, so unless rewards are added before the first update, that update
     * triggers collection at once.
     */
    public RewardBasket(int id, EntityMapInfo mapInfo) {
        super(id, mapInfo);
        initialize();
        setBounds(mapInfo);
        rewards = new ArrayList();
    }

    /**
     * Offsets are indexed left 0, top 1, right 2, bottom 3, so x 100 with bounds[0] of -20 gives
     * left 80.
     */
    private void setBounds(EntityMapInfo mapInfo) {
        this.left = this.position.x + mapInfo.bounds[0];
        this.right = this.position.x + mapInfo.bounds[2];
        this.top = this.position.y + mapInfo.bounds[1];
        this.bottom = this.position.y + mapInfo.bounds[3];
    }

    /**
     * The flag makes a re-entrant call return at once while the switch and point are released.
     */
    @Override
    public void _deallocateClass() {
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        if (this.collectSwitch != null) {
            this.collectSwitch._deallocateClass();
        }
        this.collectSwitch = null;
        if (this.effectPosition != null) {
            this.effectPosition.dispose();
        }
        this.effectPosition = null;
        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

    public void initialize() {
        this.effectPosition = new Point();
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point offset) {
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * collectSwitch must be set before the list empties, since activate is called without a null
     * check.
     */
    @Override
    public void update() {
        if (this.rewards.count() == 0) {
            collectSwitch.activate();
            VFX.createVFX(VFX.IN_AIR_EXPLOSION, this.effectPosition, false, 2, this);
            setRemove(true);
        }
    }
}
