/*
 * Holds a player's movement settings, parsed as floats from shop item descriptions for a group:
 * walk and run speed both from description 0, jump speed from description 2. Ninja jump follows
 * the shop's "ninjaJump" enabled flag, and maxJumps is fixed at 2. A description that isn't
 * numeric throws NumberFormatException.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.InformationCenter;

public class PlayerClass {
    public boolean releasing = false;
    public float walkSpeed, runSpeed, jumpSpeed;
    public boolean canNinjaJump;
    public int maxJumps;
    public float scaleMultiplier = 1;
    // Percent added to every critical roll.
    public float criticalChance;

    public PlayerClass(String groupName) {
        walkSpeed = Float.parseFloat(InformationCenter.getItemDescription(0, groupName));
        runSpeed = Float.parseFloat(InformationCenter.getItemDescription(0, groupName));
        jumpSpeed = Float.parseFloat(InformationCenter.getItemDescription(2, groupName));
        canNinjaJump = InformationCenter.isItemEnabled("ninjaJump");
        maxJumps = 2;
    }

    public void release() {
        if (releasing) return;
        releasing = false;
    }
}
