/*
 * Creates the regular fat rider (ID 319): the base constructor builds skeletons, then its CSV is
 * loaded and merged with level parameters, and velocity.x starts at the configured speed.
 */
package com.taltavik.newgameproject.enemies.humanBike;

import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityMapInfo;

public class EnemyBikeFatGuy extends EnemyBike {

    public EnemyBikeFatGuy(EntityMapInfo info,int type) {
        super(info,319,type);
        this.loadConfig();
        this.applyConfig(info.attributes);
        initFromAttributes(attributes);
        velocity.x = movementSpeed;
    }
    public void loadConfig() {
        if (this.attributes != null) return;
        this.attributes = new ConfigrationAttributes("Configs/GameObjects/enemies/humanBike/EnemyBikeFatGuy.csv");
    }

}
