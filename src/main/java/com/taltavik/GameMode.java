/*
 * Holds one game mode's settings. The constructor runs configure, which fills the name, price
 * limit, indexes and fallback weapon names for the mode id. applyMode later picks the actual
 * loadout through InformationCenter and sets the time limit. timeLimit is static, so every mode
 * shares it until reset or the next applyMode; wavesCompleted is zeroed by applyMode and counted
 * up by onWaveCompleted in endless mode.
 */
package com.taltavik;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.InformationCenter;

public class GameMode {

    /**
     * Mode code switched on in configure and applyMode; ids other than 1001, 1002 and 1004 to 1009
     * leave every field at its default, so name and toString give null.
     */
    public int modeId;

    /**
     * Set to 0 by reset, and to 99999 by applyMode, or 3 in a test build.
     */
    public static int timeLimit;

    /**
     * How many save-me offers a run gets (compared with ScreenSaveME.stageIndex). Nothing lowers
     * it yet, so the offer is always made; its price stops rising at the cost table's last entry.
     */
    public static int maxSaveMe = Integer.MAX_VALUE;

    /**
     * Set for SURVIVE WAVE (1006): waves keep coming, and a finished wave is handed to
     * onWaveCompleted instead of resetting the wave timer and switches.
     */
    public boolean isEndlessMode = false;

    /** Waves finished in endless mode during this run. */
    public int wavesCompleted;
    public int priceLimit;
    public int primaryGunIndex;
    public int meleeIndex;

    public String name;
    public String defaultHandGun;
    public String defaultPrimaryGun;
    public String defaultSecondaryGun;
    public String defaultMelee;
    public int maxPlayers;
    public boolean bossFight = false;
    public boolean isSpecial = false;

    public String handGun, primaryGun, secondaryGun, melee;

   public GameMode(int id) {
        modeId = id;
        configure();
    }

    public static void reset() {
        timeLimit = 0;
    }
    
    /**
     * Fills each weapon slot from InformationCenter and falls back to the mode's default when the
     * search returns null. primaryGunIndex goes to the pistol search, priceLimit to both rifle
     * searches and meleeIndex to the melee search. For Saviour (1002) priceLimit is never set and
     * stays 0.
     */
    public void resolveLoadout() {
        handGun = InformationCenter.findFirstPistol(primaryGunIndex);
        if (handGun == null) {
            handGun = defaultHandGun;
        }
        primaryGun = InformationCenter.findFirstRifle(priceLimit);
        if (primaryGun == null) {
            primaryGun = defaultPrimaryGun;
        }
        secondaryGun = InformationCenter.findSecondRifle(priceLimit);
        if (secondaryGun == null) {
            secondaryGun = defaultSecondaryGun;
        }
        melee = InformationCenter.findFirstMelee(meleeIndex);
        if (melee == null) {
            melee = defaultMelee;
        }
    }

    /**
     * Every mode except Story and Saviour sets priceLimit 7000, indexes 0 and the bat, handGun1,
     * wideGun and machineGun1 defaults. Saviour uses laserGun and plasmaGun instead, and Story
     * (1001) sets only its name, leaving all defaults null. bossFight is true only for 1005, 1006
     * and 1007.
     */
    public void configure() {
        switch (modeId) {
            case 1004:
                name = "Mercenary";

                priceLimit = 7000;
                primaryGunIndex = 0;
                meleeIndex = 0;

                defaultMelee = "bat";
                defaultHandGun = "handGun1";
                defaultPrimaryGun = "wideGun";
                defaultSecondaryGun = "machineGun1";
                break;

            case 1007:
                name = "TIME ATTACK";

                priceLimit = 7000;
                primaryGunIndex = 0;
                meleeIndex = 0;

                defaultMelee = "bat";
                defaultHandGun = "handGun1";
                defaultPrimaryGun = "wideGun";
                defaultSecondaryGun = "machineGun1";
                bossFight = true;
                break;
            case 1006:
                name = "SURVIVE WAVE";

                priceLimit = 7000;
                primaryGunIndex = 0;
                meleeIndex = 0;

                defaultMelee = "bat";
                defaultHandGun = "handGun1";
                defaultPrimaryGun = "wideGun";
                defaultSecondaryGun = "machineGun1";
                bossFight = true;
                isEndlessMode = true;
                break;
            case 1005:
                name = "BOSS FIGHT";

                priceLimit = 7000;
                primaryGunIndex = 0;
                meleeIndex = 0;

                defaultMelee = "bat";
                defaultHandGun = "handGun1";
                defaultPrimaryGun = "wideGun";
                defaultSecondaryGun = "machineGun1";
                bossFight = true;
                break;
            case 1008:
                name = "BossRush";

                priceLimit = 7000;
                primaryGunIndex = 0;
                meleeIndex = 0;

                defaultMelee = "bat";
                defaultHandGun = "handGun1";
                defaultPrimaryGun = "wideGun";
                defaultSecondaryGun = "machineGun1";
                bossFight = false;
                break;
            case 1009:
                name = "TimeAttack";

                priceLimit = 7000;
                primaryGunIndex = 0;
                meleeIndex = 0;

                defaultMelee = "bat";
                defaultHandGun = "handGun1";
                defaultPrimaryGun = "wideGun";
                defaultSecondaryGun = "machineGun1";
                break;
            case 1002:
                name = "Saviour";

                defaultMelee = "bat";
                defaultHandGun = "handGun1";
                defaultPrimaryGun = "laserGun";
                defaultSecondaryGun = "plasmaGun";
                break;
            case 1001:
                name = "Story";
                break;
        }
    }

    /**
     * All three case groups resolve the loadout, so only Story and unknown ids skip it and keep
     * null weapon slots; the time limit is set for every mode, e.g. 3 instead of 99999 in a test
     * build.
     */
    public void applyMode() {
        wavesCompleted = 0;
        switch (modeId) {
            case 1002:
                resolveLoadout();
                break;
            case 1004:
            case 1008:
            case 1009:
                resolveLoadout();
                break;
            case 1005:
            case 1006:
            case 1007:
                resolveLoadout();
                break;
        }
        timeLimit = 99999;
        if (Game.isTestBuild)
            timeLimit = 3;
    }

    /** Called by Wave.onWaveComplete in endless mode: counts the finished wave. */
    public void onWaveCompleted() {
        wavesCompleted++;
    }

    @Override
    public String toString() {
        return name;
    }
}
