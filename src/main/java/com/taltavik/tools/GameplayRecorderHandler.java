/*
 * Static settings that decide whether gameplay recording starts for the current level, and that
 * name and save the recording. startRecord asks either isLevelSelected (the remote-config path) or
 * isAboveThreshold, and starts GameplayRecorder only when that answer and recordEnabled are both
 * true. writeRecordDataAsFile saves to a file whose name is built from the level, the outcome
 * suffix and the current time, then marks recording as stopped. reset puts the four static fields
 * back to their defaults.
 */
package com.taltavik.tools;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.debug.GameplayRecorder;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.PlatformService;

import java.io.File;

public class GameplayRecorderHandler {

    public static boolean recordEnabled;
    public static int levelThreshold;
    public static boolean recordAllLevels;
    public static String[] levelIds;

    /**
     * Returns true if the application is running as the given application type.
     */
    public static boolean isPlatform(Application.ApplicationType applicationType) {
        return Gdx.app.getType() == applicationType;
    }


    /**
     * recordAllLevels overrides the check. Otherwise the comparison is strict: with a threshold of
     * 5, level 5 gives false and level 6 gives true. After reset the threshold is -999.
     */
    public static boolean isAboveThreshold(int levelId) {

        if (recordAllLevels) return true;

        if (levelId > levelThreshold) return true;

        return false;
    }


    public static boolean isLevelSelected(int levelId) {

        // A level above the threshold is selected only while no recording is in progress.
        if (isAboveThreshold(levelId)) return !GameplayRecorder.isRecording;

        // Entries are parsed as ints and compared with levelId. Example: {"3","7"} with level 7
        // returns true. A non-numeric entry throws, which is caught and logged and ends the scan,
        // so later entries are not checked and the result is false.
        if (levelIds != null) {
            try {

                for (String records : levelIds) {
                    if (Integer.parseInt(records) == levelId) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else System.out.println("|--- Record is set to true but Level IDs are not supplied. Setting false to record as default.");

        return false;
    }

    public static String getStateSuffix(GameplayState state) {

        // Every enum value has a suffix. A null state makes the switch throw NullPointerException.
        switch (state) {

            case LevelClear:
                return "_COMPLETED_";
            case LevelFail:
                return "_FAILED_";
            case LevelRestart:
                return "_RESTART_";
        }
        return "";
    }

    /**
     * These four flags are fixed at false.
     */
    public static boolean isDebugRecording() {
        return false;
    }

    public static boolean isUploadEnabled() {
        return false;
    }

    public static boolean isRecordingPaused() {
        return false;
    }

    public static boolean isRecordingStarted() {
        return false;
    }

    public static void reset() {
        // -999 is the threshold restored here. recordAllLevels off and a null levelIds mean that,
        // after reset, only level ids above -999 qualify.
        levelThreshold = -999;
        recordEnabled = false;
        recordAllLevels = false;
        levelIds = null;
    }

    public static void startRecord(boolean fetchRemoteConfig) {
        boolean record;
        try {
            // If any exception occurs, for example while fetching the current level, both record
            // and recordEnabled become false. Recording then stays off until recordEnabled is set
            // again.
            record = fetchRemoteConfig ? GameplayRecorderHandler.isLevelSelected(LevelInfo.getCurrentLevel().getLevelId()) : GameplayRecorderHandler.isAboveThreshold(LevelInfo.getCurrentLevel().getLevelId());
        } catch (Exception e) {
            record = GameplayRecorderHandler.recordEnabled = false;
            e.printStackTrace();
        }

        if (record && recordEnabled) {
            System.out.println("|--- Record Gameplay: startRecord");
            GameplayRecorder.startRecording();
        } else System.out.println("|--- Record Gameplay: startRecord - Not Activated by RemoteConfig or Conditions not met");
    }

    public static void writeRecordDataAsFile(GameplayState state) {
        int levelId ;
        // Only on screen id 500 is the current level id used. Every other screen records -99.
        if (GameManager.currentView.screenId == 500)  levelId = LevelInfo.getCurrentLevel().getLevelId(); else levelId = -99;

        if (recordEnabled) {

            System.out.println("|--- Record Gameplay: writeRecordDataAsFile (FileHandle FileContents) - Level: " + levelId);

            // Example: level 12, LevelFail and a time of 123456 give
            // gameplay_recordings/record_level_12_FAILED_123456.rec.
            String fileName = "gameplay_recordings/record_level_" + levelId + getStateSuffix(state) + PlatformService.getCurrentTimeMillis() + ".rec";

            File rawFile = GameplayRecorder.saveToFile(fileName);
            // isRecording is cleared after saving, which lets isLevelSelected pick an
            // above-threshold level again.
            GameplayRecorder.isRecording = false;

            System.out.println("|--- File Name: " + fileName);

            // Off desktop, the only follow-up is a log line when no file came back. On desktop a
            // log line notes that nothing is uploaded.
            if (!isPlatform(Application.ApplicationType.Desktop)) {
                if (rawFile == null) {
                    System.out.println("|--- Record File is either null or not being created.");
                }
            } else {
                System.out.println("|--- Record Gameplay: writeRecordDataAsFile (FileHandle FileContents) Not applied for Level: " + levelId + ", Not uploaded since Application type is Desktop.");
            }
        } else System.out.println("|--- Record Gameplay: writeRecordDataAsFile - Not Activated by RemoteConfig");
    }

    public enum GameplayState {
        LevelClear,
        LevelFail,
        LevelRestart
    }
}
