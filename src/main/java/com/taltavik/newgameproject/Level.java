/*
 * Holds one level's definition, parsed from a level JSON entry through createFromJson and
 * loadFromJson, together with its progress flags. Its locked, visible and completed state is
 * derived from LevelInfo.getLastLevelUnlocked, so LevelInfo has to load that number before any
 * Level is built. The objective fields fall back to zero when the optional part of the entry fails
 * to parse. Debug.topLevelDebug makes every level report itself as visible and unlocked.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GUI.ViewLevelSelect;
import com.taltavik.newgameproject.shop.Cost;
import com.taltavik.platform.GameGDX;

public class Level {
    public String area;
    public String mission;
    public String displayName;
    public String episode;
    public String name;
    public int levelId;
    public String mapPath;
    public boolean visible;
    public boolean unlocked;
    public int accuracy;
    public long timeLimit;
    public int hostagesToRescue;

    public String gadget;
    public String primary;
    public String secondary;
    public String special;
    public int itemSetId;
    public int equipmentId;
    public int powerupSetId;

    public String defaultPrimary;
    public String defaultSecondary;
    public String defaultSpecial;
    public String defaultGadget;
    /**
     * Four gold amounts, one slot per entry of the JSON levelGold array. A fifth entry would throw
     * inside loadFromJson's try block, and that zeroes the objectives.
     */
    public int[] levelGold;

    public String unlocks;
    public boolean lastMission;
    public boolean bossLevel;
    public int rank;
    public static int levelCount = 0;
    public boolean isLocked;


    public String timeText;
    /**
     * Kept at 10 unless LevelInfo.loadSavedRatings finds a key whose range covers this level. That
     * method stores -999 when the value cannot be read as an int.
     */
    public int savedRating = 10;
    public int areaNumber;
    /**
     * These defaults are replaced by position in LevelInfo.loadLevels when maxRetriesValues or
     * maxScoreValues is set.
     */
    public int maxRetries = 5;
    public int maxScore = 999999999;
    /**
     * The tutorial level: the second entry, the one unlockTutorialLevel opens.
     */
    public static final int TUTORIAL_LEVEL = 1;
    /**
     * Comma-separated object names that idle enemies of this level hand out; optional in the
     * level file.
     */
    public String idleItems;
    public boolean completed;

    public Level(int id) {
        this.levelId = id;
        // The comparison is strict, so the last unlocked level itself starts hidden. With
        // lastLevelUnlocked at 3, ids 0 to 2 are visible.
        if (this.levelId < LevelInfo.getLastLevelUnlocked())
            setVisible(true);
        levelGold = new int[4];
    }

    public static Level createFromJson(int levelId , JsonValue levelJson){
        Level toReturn = new Level(levelId);
        loadFromJson(levelJson,toReturn);
        // This is true when levelId <= lastLevelUnlocked. The field is assigned directly, so the
        // isLocked guard in setUnlocked does not apply here.
        toReturn.unlocked = !LevelInfo.isLevelLocked(toReturn.levelId);
        // When Game.useAudioVolumeFile is false, every level is unlocked regardless of saved
        // progress.
        if(!Game.useAudioVolumeFile){
toReturn.unlocked = true;
        }
        return toReturn;
    }

    public static String getDisplayTitle(){
        // In level select, or when no level is current, the title shows the progress number, for
        // example "LEVEL 4" when lastLevelUnlocked is 4.
        if(GameManager.currentView instanceof ViewLevelSelect || LevelInfo.getCurrentLevel() == null)
            return "LEVEL "+ LevelInfo.getLastLevelUnlocked();
        else{
            return "" + LevelInfo.getCurrentLevel().getDisplayName();
        }
    }

    public static void loadFromJson(JsonValue json , Level toPopulate){
        toPopulate.name = json.getString("name");
        toPopulate.displayName = json.getString("displayName");
        // The episode is fixed at "1". getMapFolder builds it into the map path.
        toPopulate.episode = "1";
        toPopulate.area = json.getString("area");
        // The area must be numeric. This parse sits outside the try block, so a failure propagates
        // to the caller.
        toPopulate.areaNumber = Integer.parseInt(toPopulate.area);
        if(json.get("unlocks") != null)
            toPopulate.unlocks = json.getString("unlocks");
        if(json.get("idleItems") != null)
            toPopulate.idleItems = json.getString("idleItems");

        // isLocked turns setUnlocked into a no-op. That makes area 5 and above unreachable through
        // setUnlocked while the platform's area lock is active.
        if(GameGDX.instance.platform.isAreaLockActive() && toPopulate.areaNumber >= 5){
            toPopulate.isLocked = true;
        }

        toPopulate.mission = json.getString("Mission");
        // Boolean.parseBoolean yields false for any text other than "true" in any letter case.
        toPopulate.bossLevel = Boolean.parseBoolean(json.getString("isBossLevel"));
        toPopulate.lastMission = Boolean.parseBoolean(json.getString("lastMission"));
        // The map path is resolved at load time using whatever mode is current. Under a
        // non-campaign mode it becomes that mode's map instead of the level's own map.
        toPopulate.mapPath =  LevelInfo.getMapFile(toPopulate);
        // Every field in this block is optional. A failure anywhere resets time, accuracy and
        // hostages to 0, but timeText and any gold slots already written keep their values.
        try{
            toPopulate.accuracy = Integer.parseInt(json.getString("accuracy"));
            toPopulate.hostagesToRescue = Integer.parseInt(json.getString("hostagesToRescue"));
            toPopulate.timeText = json.getString("time");
            String[] splitTime = toPopulate.timeText.split(":");
            // The first part is multiplied by 60 and the second part is added: "2:30" gives 150,
            // and "3" gives 180.
            toPopulate.timeLimit = (Integer.parseInt(splitTime[0]) * 60) + ( splitTime.length > 1 ? Integer.parseInt(splitTime[1]) : 0L);
            JsonValue goldJson = json.get("levelGold");
            for(int i = 0; i < goldJson.size; i++){
                toPopulate.levelGold[i] = Integer.parseInt(goldJson.getString(i));
                if(Game.isTestBuild){
                    // In test builds only, each gold amount is passed through Cost.scaleValue.
                    toPopulate.levelGold[i] = (int) Cost.scaleValue(toPopulate.levelGold[i]);
                }
            }

        }
        catch (Exception e){
            toPopulate.timeLimit = 0;
            toPopulate.accuracy = 0;
            toPopulate.hostagesToRescue = 0;
        }
    }

    public String getArea() {
        return area;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEpisode() {
        return episode;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public int getHostagesToRescue() {
        return hostagesToRescue;
    }

    public int getLevelId() {
        return levelId;
    }

    public String getMission() {
        return mission;
    }

    public String getName() {
        return name;
    }

    public String getMapPath() {
        return mapPath;
    }

    public boolean isVisible() {

        if(Debug.topLevelDebug){
            return true;
        }
        else {
            return visible;
        }
    }

    public boolean isUnlocked() {
        if(Debug.topLevelDebug){
            return true;

        }
        else {
            return unlocked;
        }
    }

    /**
     * A level counts as completed once it was cleared in this session or a later level has been
     * unlocked.
     */
    public boolean isCompleted() {
        // With lastLevelUnlocked at 5, ids 0 to 4 count as completed even when the completed flag
        // is false.
        return completed || levelId < LevelInfo.getLastLevelUnlocked();
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setVisible(boolean isVisible){
        this.visible = isVisible;
    }

    public void setUnlocked(boolean isUnlocked){
        // Levels flagged isLocked by the area lock ignore every unlock request.
        if (this.isLocked) return;

        this.unlocked = isUnlocked;
    }

    @Override
    public String toString() {
        // Produces, for example, "1-" followed by the display name, because the episode is always
        // "1".
        return  episode + "-" + getDisplayName();
    }
}
