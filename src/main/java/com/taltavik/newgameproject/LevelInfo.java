/*
 * Static registry of campaign levels and game modes. loadProgress reads the achievement lists from
 * Storage and builds the mode list; for the primary type, loadLevels then parses
 * jsonFiles/levelInfo.json into levels, indexed by position (equal to levelId) and by an
 * AREA/MISSION key. Progress is the single number lastLevelUnlocked, persisted under
 * lastLevelUnlocked_NEW, and each Level's lock, visibility and completion are derived from it.
 * selectLevelById switches to mode 1001 and makes a level current, filling its loadout, and map
 * paths come from the current mode and level. loadLevels reads ratingsJson, timesJson,
 * maxRetriesValues and maxScoreValues, so they must be assigned before it runs.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.GameMode;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import java.util.Iterator;

import org.json.JSONObject;

public class LevelInfo {

    public static JSONObject ratingsJson;
    public static JSONObject timesJson;

    public static JsonValue maxRetriesValues;
    public static JsonValue maxScoreValues;

    /**
     * This is a linear scan comparing area and mission as strings. When nothing matches, it shows
     * an error instead of throwing.
     */
    public static void selectLevelByAreaMission(String area, String mission) {
        for (int i = 0; i < levels.count(); i++) {
            Level level = (Level) levels.get(i);
            if (mission.equals(level.getMission()) && area.equals(level.getArea())) {
                selectLevelById(level.getLevelId());
                return;
            }
        }

        GameError.showError("Level not found in list: " + area + "mission " + mission);
    }

    public static void collectVisibleLevelNames(){
        ArrayList<String> toRet = new ArrayList<String>();
        for(int i = 0; i < levels.count(); i++){
            if(((Level) levels.get(i)).isVisible()){
                toRet.add(((Level) levels.get(i)).getMapPath());
            }
        }
    }

    /**
     * Keys are either "n" or "start-end" using 1-based numbers, and the value is applied to level
     * ids start-1 through end-1. For example, "3-5" sets the rating on ids 2, 3 and 4.
     */
    public static void loadSavedRatings(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            Iterator i = json.keys();
            while (i.hasNext()) {
                String key = (String) i.next();
                String[] parts = key.split("-");
                int start = Integer.parseInt(parts[0]);
                int end = start;
                if (parts.length >= 2) {
                    end = Integer.parseInt(parts[1]);
                }
                // A range is skipped entirely when its end exceeds levels.count(). With 20 levels,
                // the key "18-22" sets nothing.
                for (; start <= end && end < levels.count()+1; start++) {
                    try {
                        getLevelById(start - 1).savedRating = json.getInt(key);
                    } catch (Exception e) {
                        // A value that is not an int is stored as -999.
                        getLevelById(start - 1).savedRating = -999;
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("save me values info set...");
    }

    /**
     * Uses the same key scheme as loadSavedRatings, but writes the value into each level's rank.
     */
    public static void loadSavedTimes(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            Iterator i = json.keys();
            while (i.hasNext()) {
                String key = (String) i.next();
                String[] parts = key.split("-");
                int start = Integer.parseInt(parts[0]);
                int end = start;
                if (parts.length >= 2) {
                    end = Integer.parseInt(parts[1]);
                }
                for (; start <= end && end < levels.count()+1; start++) {
                    try {
                        getLevelById(start - 1).rank = json.getInt(key);
                    } catch (Exception e) {
                        getLevelById(start - 1).rank = -999;
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("save me values info set...");
    }

    public static void loadLevels() {
        levelIndexByKey = new DictionaryKeyValue<String, Integer>();
        levels = new ArrayList<>();
        JsonReader reader = new JsonReader();
        JsonValue json = reader.parse(Gdx.files.internal("jsonFiles/levelInfo.json"));
        // This must run before any Level is created, because the Level constructor and
        // createFromJson compare level ids against lastLevelUnlocked.
        loadLastLevelUnlocked();

        // json.get(0) is the first child of the root, an array of level entries. Position i
        // becomes the levelId, which keeps levels.get(id) and getLevelById in agreement.
        for(int i = 0; i < json.get(0).size; i++){
            Level level = Level.createFromJson(i, json.get(0).get(i));
            // Area "2" with mission "3" is stored under "AREA2_MISSION3", which
            // getLevelByAreaMission and getLevelIndex rebuild.
            levelIndexByKey.put("AREA" + level.getArea() + "_MISSION" + level.getMission(), i);
            levels.add(level);
        }
        int levelCount = levels.count();
        lastIndex = levelCount - 1;
        ensureBundleCache();
        // Lock state is re-applied through setUnlocked, which leaves area-locked levels untouched.
        for(int i = 0; i < levelCount; i++){
            ((Level) levels.get(i)).setUnlocked(!isLevelLocked(((Level) levels.get(i)).getLevelId()));
        }
        LevelGoldValue.initialize();

        // Values are applied by position, so entry i goes to level i. An unparseable entry is
        // printed and the level keeps its default.
        if (maxRetriesValues != null) {
            for (int i = 0; i < maxRetriesValues.size; i++)
                try{((Level) levels.get(i)).maxRetries = Integer.parseInt(maxRetriesValues.getString(i)); }catch(NumberFormatException e){e.printStackTrace();}
        }

        if (maxScoreValues != null) {
            for (int i = 0; i < maxScoreValues.size; i++)
                try{((Level) levels.get(i)).maxScore = Integer.parseInt(maxScoreValues.getString(i));}catch(NumberFormatException e){e.printStackTrace();}
        }
        // Ratings and times are loaded last because they look levels up in the finished list.
        loadSavedRatings(ratingsJson);
        loadSavedTimes(timesJson);
    }


    public static void loadSecondaryLevels() {

    }

    public static void unlockTutorialLevel() {
        getLevelById(Level.TUTORIAL_LEVEL).setUnlocked(true);
    }


    public static ArrayList gameModes = new ArrayList();

    public static boolean levelsUnavailable;
    public static DictionaryKeyValue levelIndexByKey = new DictionaryKeyValue();
    public static NumberPool numberPool;
    public static int lastLevelUnlocked;
    public static int progressIndex;

    public static GameMode currentMode;
    public static ArrayList levels;

    public static int lastPlayedIndex;
    public static int gameType;
    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;
    public static Level currentLevel;
    public static boolean loaded;

    public static int gameState;
    public static int lastIndex;

    public static ArrayList timeAchievedLevels;    // Levels =Ids in which time achievement is unlocked
    public static ArrayList accuracyAchievedLevels;
    public static ArrayList hostageAchievedLevels;

    /**
     * Needs a current level that is not the last one, because the next level is read from list
     * position currentLevelId + 1.
     */
    public static void unlockNextLevel() {
        Level nextLevel = (Level) levels.get(currentLevel.getLevelId() + 1);
        int nextLevelMission = Integer.parseInt(nextLevel.getMission());
        int nextLevelArea = Integer.parseInt(nextLevel.getArea());
        // In area 1, any mission beyond 5 is redirected to mission 1 of the next area, capped at
        // 7. For example, area 1 mission 6 leads to area 2 mission 1.
        if (nextLevelArea == 1 && nextLevelMission > 5){
            int targetArea = ++nextLevelArea > 7 ? 7 : nextLevelArea;
            nextLevel = getLevelByAreaMission(targetArea,1);
        }

        // Progress is only ever raised. A target id that is already at or below lastLevelUnlocked
        // leaves the stored number as it is.
        if(isLevelLocked(nextLevel.getLevelId())){
            setLastLevelUnlocked(nextLevel.getLevelId());
        }
        nextLevel.setUnlocked(true);
    }


    /**
     * Clears progress state only. levelIndexByKey, gameModes, currentMode and the achievement
     * lists keep their contents.
     */
    public static void reset(){
        levels = new ArrayList();
        levelsUnavailable = false;
        numberPool = null;
        progressIndex = 0;
        gameType = 0;
        currentLevel = null;
        loaded = false;
        lastLevelUnlocked = 0;
        lastPlayedIndex = 0;

        gameState = 0;
        lastIndex = 0;

    }
    public static Level getCurrentLevel() {
        return currentLevel;
    }


    public static Level getFirstLevel() {
        if(levelsUnavailable){
            return null;
        }
        return (Level) levels.get(0);
    }

    public static int getLastLevelUnlocked() {
        return lastLevelUnlocked;
    }

    /**
     * This is a linear search that returns null when no id matches.
     */
    public static Level getLevelById(int levelId) {
        for (int i = 0; i < levels.count(); i++) {
            Level level = (Level) levels.get(i);
            if (levelId == level.getLevelId()) {
                return level;
            }
        }

        return null;
    }

    public static Level getLevelByAreaMission(int area, int mission) {
        return (Level) levels.get((Integer) levelIndexByKey.get("AREA" + area + "_MISSION" + mission));
    }

    /**
     * The folder depends on currentMode. Campaign mode (null or 1001) builds the folder from the
     * level, the listed survival ids map to fixed folders, and any other id gives "".
     */
    public static String getMapFolder(Level level) {
        if (LevelInfo.currentMode == null || LevelInfo.currentMode.modeId == 1001) {

            if(level.getName().contains("Test")){
                return "maps/0Test";
            }

            if(level.getName().equalsIgnoreCase("prologue")){
                return "maps/episode1/newPrologue";
            }

            if(level.getArea().equals("1") && level.getMission().equals("1")){
                return "maps/episode1/area01/mission01";
            }

            // Missions are padded to two digits: mission "4" gives "/mission04", and "12" gives
            // "/mission12".
            String mission = "/mission0" + level.getMission();
            int missionSize = Integer.parseInt(level.getMission());

            if(missionSize>9) {
                mission ="/mission" + level.getMission();
            }

            // For example, episode 1, area 3, mission 4 gives "maps/episode1/area03/mission04".
            return "maps/episode" + level.getEpisode() + "/area0" + level.getArea() + mission;



        } else if (LevelInfo.currentMode.modeId == 1002) {

            // Low-RAM devices get the -1GB variant of the folder.
            if(PlatformService.isLowRamDevice()){
                return "maps/survival/saviour-1GB";

            }else{
                return "maps/survival/saviour";

            }

        } else if (LevelInfo.currentMode.modeId == 1004) {

                if(PlatformService.isLowRamDevice()){
                    return "maps/survival/mercenary-1GB";
                }

else {
                    return "maps/survival/mercenary";

                }

        } else if (LevelInfo.currentMode.modeId == 1002) {

            return "maps/survival/saviour";

        } else if (LevelInfo.currentMode.modeId == 1009) {

            return "maps/survival/timeTrial";

        } else if (LevelInfo.currentMode.modeId == 1008) {

            return "maps/survival/bossRush";

        } else if (LevelInfo.currentMode.modeId == 1005) {

            return "maps/survival/bossAreas";

        }

        return "";

    }

    public static int getLevelIndex(int area, int mission) {
        return (Integer) levelIndexByKey.get("AREA" + area + "_MISSION" + mission);
    }

    /**
     * Non-campaign modes ignore the argument and return the mode's own map file.
     */
    public static String getMapFile(Level currentLevel) {
        if (LevelInfo.currentMode != null && LevelInfo.currentMode.modeId != 1001) {
            return getCurrentMapFile();
        }
        if (LevelInfo.currentMode != null && LevelInfo.currentMode.modeId != 1001) {
            return getCurrentMapFile();
        }

        if(currentLevel.getName().equalsIgnoreCase("prologue")){
            return "maps/episode1/newPrologue/newPrologue.map";
        }

        // For example, area 3 mission 4 ends in ".../mission04/mission04.map".
        String mission = "/mission" + currentLevel.getMission() + ".map";

        int missionSize = Integer.parseInt(currentLevel.getMission());
        if(missionSize<=9){
            mission = "/mission0" + currentLevel.getMission() + ".map";

        }

        return getMapFolder(currentLevel) + mission;
    }

    public static String getCurrentMapFile() {
        // The campaign branch calls back into getMapFile, which only returns here for non-campaign
        // modes, so the two methods never loop. Mode ids without a branch, such as 1006 and 1007,
        // get null.
        if (LevelInfo.currentMode == null || LevelInfo.currentMode.modeId == 1001) {
            return getMapFile(getCurrentLevel());
        } else if (LevelInfo.currentMode.modeId == 1002) {

            if(PlatformService.isLowRamDevice()){
                return "maps/survival/saviour-1GB/saviour" + ".map";
            }
            return "maps/survival/saviour/saviour" + ".map";
        } else if (LevelInfo.currentMode.modeId == 1004) {

            if(PlatformService.isLowRamDevice()){
                return "maps/survival/mercenary-1GB/mercenary" + ".map";

            }else {
                return "maps/survival/mercenary/mercenary" + ".map";

            }

        }  else if (LevelInfo.currentMode.modeId == 1008) {

            return "maps/survival/bossRush/bossRush" + ".map";

        } else if (LevelInfo.currentMode.modeId == 1009) {

            return "maps/survival/timeTrial/timeTrial" + ".map";

        } else if (LevelInfo.currentMode.modeId == 1005) {

            return "maps/survival/bossAreas/bossAreas" + ".map";

        }

        return null;
    }

    public static Level getNextLevel() {
        if(levelsUnavailable){
            return null;
        }
        int levelCount = LevelInfo.levels.count();
        // The next level is found by list position, and the last entry has no successor.
        int currentLevelIndex = LevelInfo.levels.indexOf(currentLevel);
        if(currentLevelIndex == levelCount -1){
            return null;
        }
        else {
            return (Level) LevelInfo.levels.get(currentLevelIndex + 1);
        }

    }

    public static Level getSecondLevel() {
        if(levelsUnavailable){
            return null;
        }
        return (Level) levels.get(1);
    }

    /**
     * The list order here is the order in which selectGameMode scans the modes.
     */
    public static void initGameModes() {
        gameModes = new ArrayList<GameMode>();

        gameModes.add(new GameMode(1001));
        gameModes.add(new GameMode(1002));
        gameModes.add(new GameMode(1004));
        gameModes.add(new GameMode(1005));
        gameModes.add(new GameMode(1007));
        gameModes.add(new GameMode(1006));
        gameModes.add(new GameMode(1008));
        gameModes.add(new GameMode(1009));
    }

    /**
     * TYPE_PRIMARY loads the levels, and TYPE_SECONDARY loads none. Both types still set loaded to
     * true.
     */
    public static void loadProgress(int type) {
        timeAchievedLevels = new ArrayList<String>();
        accuracyAchievedLevels = new ArrayList<String>();
        hostageAchievedLevels = new ArrayList<String>();
        String accuracyAchievedLevelsStr = Storage.getString("accuracy_achieved_levels", "");
        String timeAchievedLevelsStr = Storage.getString("time_achieved_levels", "");
        String hostageAchievedLevelsStr = Storage.getString("hostage_achieved_levels", "");

        // Splitting an empty stored string yields one empty element, so a list holds "" when
        // nothing has been achieved.
        String[] accuracyAchievedLevelsStrArray = accuracyAchievedLevelsStr.split(",");
        String[] timeAchievedLevelsStrArray = timeAchievedLevelsStr.split(",");
        String[] hostageAchievedLevelsStrArray = hostageAchievedLevelsStr.split(",");

        for (int i = 0; i < accuracyAchievedLevelsStrArray.length; i++) {
            accuracyAchievedLevels.add(accuracyAchievedLevelsStrArray[i]);
        }

        for (int i = 0; i < timeAchievedLevelsStrArray.length; i++) {
            timeAchievedLevels.add(timeAchievedLevelsStrArray[i]);
        }

        for (int i = 0; i < hostageAchievedLevelsStrArray.length; i++) {
            hostageAchievedLevels.add(hostageAchievedLevelsStrArray[i]);
        }

        initGameModes();
        setGameType(type);
        switch (type) {
            case TYPE_PRIMARY:
                loadLevels();
                break;
            case TYPE_SECONDARY:
                loadSecondaryLevels();
                break;
        }
        loaded = true;
        levelsUnavailable = false;
    }

    public static boolean isAirLevel() {
        return gameState == 22;
    }

    public static boolean isLandLevel() {
        return gameState == 33;
    }

    /**
     * With lastLevelUnlocked at 4, ids 0 to 4 are open and 5 and above are locked.
     */
    public static boolean isLevelLocked(int num) {
        return num > lastLevelUnlocked;
    }



    public static boolean isWaterLevel() {
        return gameState == 11;
    }


    public static void resetPlayerState() {
        GunSlotAndEquip.resetGunSlots();
        GunSlotAndEquip.loadGunSlots();
        // Lives fall back to startingLives when nothing is saved, and a saved count of zero or
        // less is reset for the level.
        PlayerProfile.setLives(Integer.parseInt((Storage.getString("currentLives", PlayerProfile.startingLives + ""))));
        if (PlayerProfile.getCurrentLives() <= 0)
            PlayerProfile.resetLivesForLevel();
        PlayerInventory.loadGadgetCounts();
        // All four shop discounts are zeroed at every player-state reset.
        InformationCenter.setDiscount("airstrike",0);
        InformationCenter.setDiscount("adrenaline",0);
        InformationCenter.setDiscount(StoreConstants.Gadgets.lifeItem,0);
        InformationCenter.setDiscount(StoreConstants.Gadgets.bulletsItem,0);
    }

    public static void setGameType(int gt) {
        gameType = gt;
    }

    /**
     * Fills the four loadout slots from InformationCenter, falling back to the level's defaults
     * when a lookup returns null. The primary slot uses itemSetId, secondary and special use
     * equipmentId, and the gadget uses powerupSetId.
     */
    public static void selectLevel(Level level) {
        currentLevel = level;
        level.primary = InformationCenter.findFirstPistol(level.itemSetId);
        if (currentLevel.primary == null) {
            currentLevel.primary = currentLevel.defaultPrimary;
        }
        currentLevel.secondary = InformationCenter.findFirstRifle(currentLevel.equipmentId);
        if (currentLevel.secondary == null) {
            currentLevel.secondary = currentLevel.defaultSecondary;
        }
        currentLevel.special = InformationCenter.findSecondRifle(currentLevel.equipmentId);
        if (currentLevel.special == null) {
            currentLevel.special = currentLevel.defaultSpecial;
        }
        currentLevel.gadget = InformationCenter.findFirstMelee(currentLevel.powerupSetId);
        if (currentLevel.gadget == null) {
            currentLevel.gadget = currentLevel.defaultGadget;
        }
    }


    public static void selectGameMode(int modeId) {
        // The loop has no break, so every entry with a matching id is applied. With no match,
        // currentMode and the gun state are left unchanged.
        for (int i = 0; i < gameModes.count(); i++) {
            if (((GameMode) gameModes.get(i)).modeId == modeId) {
                currentMode = (GameMode) gameModes.get(i);
                ((GameMode) gameModes.get(i)).applyMode();
                GunSlotAndEquip.resetLevelState(currentMode.modeId);
            }

        }
    }

    public static void ensureBundleCache(){
            // Acts only when the bundle_cache_counter key is absent and levels already exist.
            String toCheck = Storage.getString("bundle_cache_counter", null);
            if(toCheck == null){
                if(levels == null)
                    return;
                collectVisibleLevelNames();
            }

    }

    public static void loadLastLevelUnlocked() {
        // A value under the older key is read once, copied to lastLevelUnlocked_NEW and removed.
        // Otherwise the new key is read, defaulting to 0, and written back.
        String valueOld = Storage.getString("lastLevelUnlocked", null);
        if(valueOld == null){
            lastLevelUnlocked = Integer.parseInt(Storage.getString("lastLevelUnlocked_NEW", "0"));
            Storage.putString("lastLevelUnlocked_NEW",lastLevelUnlocked+"");
        }
        else {
            lastLevelUnlocked = Integer.parseInt(Storage.getString("lastLevelUnlocked", null));
            Storage.remove("lastLevelUnlocked");
            Storage.putString("lastLevelUnlocked_NEW",lastLevelUnlocked+"");
        }
    }

    /**
     * Stores the given id without comparing it to the current value. unlockNextLevel checks the
     * lock state before calling this.
     */
    public static void setLastLevelUnlocked(int levelID){
        Level level = getLevelById(levelID);
        int missionNumber = Integer.parseInt(level.getMission());
        int area = Integer.parseInt(level.getArea());
        LevelInfo.lastLevelUnlocked = levelID;
        Storage.putString("lastLevelUnlocked_NEW",levelID+"");

    }


    /**
     * Does nothing while levelsUnavailable is set. Otherwise it forces campaign mode 1001, which
     * resets the gun state, before the loadout is filled.
     */
    public static void selectLevelById(int id) {
        if(levelsUnavailable){
            return;
        }
        for (int i = 0; i < levels.count(); i++) {
            Level level = (Level) levels.get(i);
            if (id == level.getLevelId()) {
                selectGameMode(1001);
                selectLevel(level);
                return;
            }
        }

        GameError.showError("Level not found in list: " + id);
    }
}
