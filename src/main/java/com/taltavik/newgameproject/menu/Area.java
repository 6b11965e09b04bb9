/*
 * Builds an area's missions from a JSON list and keeps the chosen ones, each with its wave index
 * and position, in one underscore-joined string in Storage. The constructor turns every JSON child
 * into a MissionInfo. It then either picks two fresh missions and saves them, or restores the
 * saved selection. Each MissionInfo picks a wave index, builds its texts from it, and rewrites its
 * own four-field group of that shared string through saveProgress.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class Area {
    public String selectedMissionsKey;
    public int areaId;
    public ArrayList missions;
    public ArrayList selectedMissions;
    public NumberPool selectionPool;
    public float defaultTimeout = 10f;

    public NumberPool challengeTypes = new NumberPool(new Integer[]{1005, 1007, 1006});

    public ArrayList missionList;
    public final String gameOverCountKey;
    public int gameOverCount;

    /**
     * Keys are prefixed with the area id, so area 3 uses "3_SELECTED_MISSIONS" and
     * "3__GAMEOVER_COUNT"; the game-over count is 0 when nothing is stored.
     */
    public Area(int areaId, JsonValue missionsJson) {
        selectedMissionsKey = areaId + "_SELECTED_MISSIONS";
        gameOverCountKey = areaId + "__GAMEOVER_COUNT";
        gameOverCount = Integer.parseInt(Storage.getString(gameOverCountKey, "0"));
        missionList = new ArrayList();
        this.areaId = areaId;
        missions = new ArrayList();
        selectedMissions = new ArrayList();
        for (int i = 0; i < missionsJson.size; i++) {
            MissionInfo info = new MissionInfo(missionsJson.get(i));
            missions.add(info);
        }
        // The pool holds the indices 0 to 2, so missions needs at least three entries for the two
        // picks below.
        selectionPool = new NumberPool(new Integer[]{0, 1, 2});

        // With no saved selection, two missions are stored as groups of type, wave index and -999
        // for both position fields, e.g. "BossChallenge_2_-999_-999_WaveChallenge_0_-999_-999". A
        // type containing "_" would shift every later field.
        if (Storage.getString(selectedMissionsKey, "").equals("")) {
            selectedMissions.add(missions.get((Integer) selectionPool.acquire()));
            selectedMissions.add(missions.get((Integer) selectionPool.acquire()));
            String str = "";
            for (int i = 0; i < selectedMissions.size(); i++) {
                str += ((MissionInfo) selectedMissions.get(i)).type + "_" + ((MissionInfo) selectedMissions.get(i)).waveIndex + "_-999_-999";
                if (i != selectedMissions.size() - 1) str += "_";
            }
            Storage.putString(selectedMissionsKey, str);
        } else {
            // The saved string is read four fields at a time, and each group goes to the first
            // mission with the same type; a group whose type matches no mission is skipped.
            String[] parse = Utility.splitString(Storage.getString(selectedMissionsKey, ""), "_");
            for (int i = 0; i < parse.length; i += 4) {
                for (int j = 0; j < missions.size(); j++) {
                    if (((MissionInfo) missions.get(j)).type.equals(parse[i])) {
                        selectedMissions.add(missions.get(j));
                        ((MissionInfo) missions.get(j)).waveIndex = Integer.parseInt(parse[i + 1]);
                        // A stored wave of -999 means none was set, so a new one is drawn.
                        // saveProgress then writes the restored values back, turning a stored
                        // "-999" position into "-999.0". buildDescription refreshes the texts for
                        // the new wave index.
                        if(((MissionInfo) missions.get(j)).waveIndex == -999)
                            ((MissionInfo) missions.get(j)).randomizeWave();
                        ((MissionInfo) missions.get(j)).posX = Float.parseFloat(parse[i + 2]);
                        ((MissionInfo) missions.get(j)).posY = Float.parseFloat(parse[i + 3]);
                        ((MissionInfo) missions.get(j)).saveProgress(((MissionInfo) missions.get(j)).waveIndex, ((MissionInfo) missions.get(j)).posX, ((MissionInfo) missions.get(j)).posY);
                        ((MissionInfo) missions.get(j)).buildDescription();
                        break;
                    }
                }
            }
        }
    }

    /**
     * One mission, parsed from a JSON child whose name is its type. waves and timers are parallel
     * arrays indexed by waveIndex, and -999 marks an unset wave index or position.
     */
    public class MissionInfo {
        public float[] waves;
        public float[] timers;

        public String type;
        public int typeCode;
        public float hpMultiplier;
        public float xpMultiplier;
        public float cashMultiplier;
        public float cash;
        public float gold;
        public int staminaCost;
        public float riflePower;
        public float pistolPower;
        public float meleePower;
        public String description;
        public String goalText;
        public int waveIndex = -999;
        public float posX = -999, posY = -999;

        public MissionInfo(JsonValue mission) {
            type = mission.name;
            // Any other name leaves typeCode at 0, which buildDescription handles in its last
            // branch, as a time challenge.
            if (type.equals("BossChallenge"))
                this.typeCode = 1005;
            else if (type.equals("TimeChallenge"))
                this.typeCode = 1007;
            else if (type.equals("WaveChallenge"))
                this.typeCode = 1006;

            waves = parseFloatArray(mission.getString("Waves"));
            timers = parseFloatArray(mission.getString("Timer"));
            // waveIndex is still -999 at this point, so every new mission starts on a random index
            // below waves.length.
            if (waveIndex == -999 && waves != null)
                waveIndex = PlatformService.randomIntBelow(waves.length);
            // A wave challenge gets its timers replaced by -999 entries, as many as there are
            // waves, which keeps randomizeWave's range in step with waves.
            if (mission.name.equals("WaveChallenge")) {
                timers = new float[waves.length];
                for (int j = 0; j < waves.length; j++) {
                    timers[j] = -999;
                }
            }
            hpMultiplier = Float.parseFloat(mission.getString("hpMultiplier"));
            xpMultiplier = Float.parseFloat(mission.getString("xpMultiplier"));
            cashMultiplier = Float.parseFloat(mission.getString("cashMultiplier"));
            cash = Float.parseFloat(mission.getString("cash"));
            gold = Float.parseFloat(mission.getString("gold"));
            staminaCost = Integer.parseInt(mission.getString("staminaCost"));
            if(Game.isTestBuild) staminaCost = 0;

            // The weapon powers are optional: a missing or unparsable value ends the block and
            // leaves it and any later ones at 0.
            try {
                riflePower = Float.parseFloat(mission.getString("riflePower"));
                pistolPower = Float.parseFloat(mission.getString("pistolPower"));
                meleePower = Float.parseFloat(mission.getString("meleePower"));
            } catch (Exception e) {
            }
            buildDescription();

        }

        /**
         * Splits a comma list and parses each part, so "5,10,15" gives [5.0, 10.0, 15.0]; a
         * non-numeric part throws.
         */
        public float[] parseFloatArray(String str) {
            String[] parse = Utility.splitString(str, ",");
            float floatArray[] = new float[parse.length];
            for (int i = 0; i < floatArray.length; i++) {
                floatArray[i] = Float.parseFloat(parse[i]);
            }
            return floatArray;
        }

        /**
         * Picks the texts by typeCode. The wave branches index waves and timers with waveIndex, so
         * it must be a valid index by then. With waves [5,10], timers [120,300] and waveIndex 1, a
         * time challenge reads "Complete wave 10 within " followed by Time.formatMinutes(300).
         */
        public void buildDescription() {
            if (waveIndex == -999) description = " ";

            if (typeCode == 1005) {
                description = "Defeat the boss";
                goalText = "Goal: Defeat the boss";
            } else if (typeCode == 1006) {
                description = "Complete wave " + (int) waves[waveIndex];
                goalText = "Goal: Wave " + (int) waves[waveIndex];
            } else {
                description = "Complete wave " + (int) waves[waveIndex] + " within " + Time.formatMinutes((int) timers[waveIndex]);
                goalText = "Goal: Wave  " + (int) waves[waveIndex];
            }

        }

        /**
         * Rewrites the stored string, setting the wave and position of each group whose type
         * equals this mission's and keeping the other groups in order. This object's fields change
         * only when such a group exists.
         */
        public void saveProgress(int wave, float posX, float posY) {
            String str = "";

            String[] parse = Utility.splitString(Storage.getString(selectedMissionsKey, ""), "_");

            for (int j = 0; j < parse.length; j += 4) {
                if (parse[j].equals(this.type)) {
                    parse[j + 1] = wave + "";
                    parse[j + 2] = posX + "";
                    parse[j + 3] = posY + "";
                    this.posX = posX;
                    this.posY = posY;
                    this.waveIndex = wave;
                }
            }
            for (int j = 0; j < parse.length; j++) {
                str += parse[j];
                if (j != parse.length - 1)
                    str += "_";
            }
            Storage.putString(selectedMissionsKey, str);
        }
        /**
         * Draws below timers.length, which equals waves.length for a wave challenge.
         */
        public void randomizeWave(){
            this.waveIndex = PlatformService.randomIntBelow(this.timers.length);
        }
    }

}
