/*
 * Creates the chasing small rider (ID 2002); isChaser is set before applyConfig so the chase
 * distance is read, and velocity.x starts at the configured speed.
 */
package com.taltavik.newgameproject.enemies.humanBike;

import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityMapInfo;

public class EnemyChaserBikeSmallGuy extends EnemyBike {
    public EnemyChaserBikeSmallGuy(EntityMapInfo info,int type) {
        super(info,2002,type);
        this.loadConfig();
        this.isChaser =true;
        this.applyConfig(info.attributes);
        initFromAttributes(attributes);
        velocity.x = movementSpeed;
    }
    public void loadConfig() {
        if (this.attributes != null) return;
        this.attributes = new ConfigrationAttributes("Configs/GameObjects/enemies/humanBike/EnemyChaserBikeSmallGuy.csv");
    }

}
