/*
 * Holds the player's settings and progress as static state shared across the game: audio and
 * vibration settings, lives, kills, best waves and airstrike stats. Settings and selected counters
 * persist through Storage as strings and are read back by loadProfile. Lives are saved only when
 * no mode is set, the mode id is 1001 or the mode is a boss fight; other modes keep lives in
 * memory and refill them from maxPlayers. loadAirstrikeStats resets lives and re-arms
 * applyLevelBonus, so the bonus only sticks when applied after it. Rewards arrive by name through
 * grantReward and claimReward and go to PlayerWallet, PlayerInventory or InformationCenter.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.Gdx;
import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.InGameRankCalculater;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.AudioFocusListener;

public class PlayerProfile
{
    /**
     * Kept within 0 to 0.4 by setSfxVolume; loadProfile restores only on or off, that is 0.4 or 0.
     */
    public static float sfxVolume;
    /**
     * Kept within 0 to 1; loadProfile restores only 1 or 0 from the saved on/off flag, not the
     * saved multiplier.
     */
    public static float musicVolume;
    public static boolean vibrationEnabled = true;

    // Profile
    public static String difficulty = "max";

    public static int kills;

    public static int currentLives;
    public static int maxLives = 10;
    /**
     * Lives set by resetForNewGame, loadAirstrikeStats and, in the saving modes,
     * resetLivesForLevel.
     */
    public static int startingLives = 1;
    public static int controllerPreference;

    /**
     * Starts true; setMusicVolume checks it before resuming music for a UI request and sets it
     * once the platform grants focus.
     */
    public static boolean audioFocusGranted = true;

    public static float airstrikeDamage;
    public static float airstrikeDamageBonus;
    public static float airstrikeInterval;
    /**
     * 2 when the doubleCash item is enabled, otherwise 1; set in loadAirstrikeStats.
     */
    public static int cashMultiplier;

    public static int bestWave;

    public static int bestWaveMercenary;
    public static int bestWaveTimeTrial;
    public static int bestWaveBossRush;

    public static int totalGadgetsPurchased;
    public static boolean profileLoaded = false;

    public static float spareValue;
    // Health a player starts a level with when no "hp_in_levels" remote value has arrived; the
    // same 10 that Level.savedRating gives a level the remote value leaves out.
    public static float maxHealth = 10;
    public static boolean extraLifeMode;
    /**
     * Set by applyLevelBonus and cleared by loadAirstrikeStats, so the bonus lands at most once
     * between two loads.
     */
    private static boolean levelBonusApplied;

    public static void setAudioFocusGranted(boolean audioFocusGranted) {
        PlayerProfile.audioFocusGranted = audioFocusGranted;
    }

    public static void setMusicVolume(float volume, final boolean isFromUI, final Runnable onDone) {

        // Clamped, so 1.5 becomes 1; the raw volume argument, not the clamped one, is what gets
        // stored below.
        PlayerProfile.musicVolume = Utility.clamp(0f, 1f, volume);

        if (musicVolume > 0) {
            if (isFromUI)
            {
                if (PlayerProfile.audioFocusGranted) {
                    MusicManager.resume();

                    if(onDone != null) {
                        onDone.run();
                    }

                } else {
                    AudioFocusListener audioFocusListener = new AudioFocusListener() {
                        @Override
                        public void onAudioFocusChanged(int focusState) {
                            Runnable event = new Runnable() { // gameloop
                                @Override
                                public void run() {
                                    MusicManager.resume();
                                    PlayerProfile.setAudioFocusGranted(true);
                                    if(onDone != null) {
                                        onDone.run();
                                    }
                                }
                            };
                            // postRunnable hands the resume to the libGDX render thread instead of
                            // running it on whichever thread delivered the focus callback.
                            Gdx.app.postRunnable(event);
                        }
                    };
                    ExtensionManager.requestAudioFocus(audioFocusListener);
                }
            }
            else {
                // Non-UI calls resume without asking for focus and do not run onDone.
                MusicManager.resume();
            }
        }
        else
        {
            // Volume 0 pauses the music and does not run onDone.
            MusicManager.pause();
        }
        // Only UI changes persist; the on/off flag is the value loadProfile reads back.
        if (isFromUI) {
            Storage.putString("storageMusic", "" + (musicVolume > 0.0f));
            Storage.putString("storageMusicMultiplier", "" + (volume));
        }
    }

    public static void setDifficulty(String mode) {
        difficulty = mode;
    }

    public static void setSfxVolume(float volume) {
        // Capped at 0.4, so setSfxOn(true) passing 1.0 yields 0.4, the same value loadProfile
        // restores.
        sfxVolume = Utility.clamp(0f, 0.4f, volume);
        if (sfxVolume == 0) {
            SoundManager.stopAllSounds();
        }
        // The flag tests the raw argument, so any positive volume saves as on.
        Storage.putString("storageSFX", "" + (volume > 0.0f));
        Storage.putString("storageSFXMultiplier", "" + (volume));
    }

    /**
     * add may be negative; the count is written only in the modes saveLives accepts.
     */
    public static void addLives(int add)
    {
        PlayerProfile.currentLives += add;
        saveLives();
    }




    public static void setMusicOn(boolean on, boolean isFromUI, Runnable onDone) {
        setMusicVolume(on ? 1.0f : 0.0f, isFromUI, onDone);
    }

    public static void setSfxOn(boolean on) {
        setSfxVolume(on ? 1.0f : 0.0f);
    }

    public static void setVibrationEnabled(boolean isVibrationOn) {
        PlayerProfile.vibrationEnabled = isVibrationOn;
        Storage.putString("storageVibration", "" + vibrationEnabled);
    }


    public static String getDifficulty() {
        return difficulty;
    }

    public static int getCurrentLives()
    {
        return currentLives;
    }

    public static float getMusicVolume() {
        return musicVolume;
    }

    public static float getSfxVolume() {
        return sfxVolume;
    }

    public static int getKills() {
        return kills;
    }

    public static void setLives(int lives) {
        currentLives = lives;
    }


    public static void grantReward(String name, String countStr, String placement) {
        // countStr must parse as a float; a value such as "2.7" reaches the inventory as 2 through
        // the int casts below.
        float count = Float.parseFloat(countStr);
        Debug.printToConsole("giveReward: " + name + ", count: " + count);

        // A known item with count 1 is equipped instead of counted; any other count falls through
        // to the name match.
        if (InformationCenter.hasItem(name) && count == 1) {
            InformationCenter.equipItem(name);
            return;
        }

        // Both sides are upper-cased, so the match ignores case: "airstrike" and "AIRSTRIKE" both
        // reach addAirStrike.
        name = name.toUpperCase();

        if (name.equals("HealthPack".toUpperCase())) {
        }
        else if (name.equals("PremiumCurrency".toUpperCase())) {
            // Premium currency uses index 0 and regular currency index 1 of
            // PlayerWallet.addCurrency, with the float count passed uncast.
            PlayerWallet.addCurrency(count, 0, placement);
        }
        else if (name.equals("RegularCurrency".toUpperCase())) {
            PlayerWallet.addCurrency(count, 1, placement);
        }
        else if (name.equals("Adrenaline".toUpperCase()) || (name.equals("AdrenalinePack".toUpperCase()))) {
            PlayerInventory.addAdrenaline((int) count, true);
        }
        else if (name.equals("AirStrike".toUpperCase())) {
            PlayerInventory.addAirStrike((int) count, true);
        }
        else if (name.equals("chaserDrone".toUpperCase())) {
            PlayerInventory.addChaserDrone((int) count, true);
        }
        else if (name.equals("heavyDrone".toUpperCase())) {
            PlayerInventory.addHeavyDrone((int) count, true);
        }
        else if (name.equals("lives".toUpperCase())) {
            addLives((int) count);
        }
        else if (name.equals("mgDrone".toUpperCase()) || name.equals("machineGunDrone".toUpperCase())) {
            PlayerInventory.addMachineGunDrone((int) count, true);
        }

        else {
            // Unknown names are only logged, and nothing is granted.
            Debug.logWithLevel("REWARD NOT FOUND: " + name + ", " + count, (short) 4);
        }
    }

    public static boolean isAudioFocusGranted() {
        return audioFocusGranted;
    }

    public static void incrementKills() {
        kills += 1;
    }

    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public static boolean isMusicOn() {
        return !(musicVolume == 0);
    }

    public static boolean isSfxOn() {
        return !(sfxVolume == 0);
    }

    public static void loadProfile() {
        InGameRankCalculater.initRanks();

        // Missing keys fall back to defaults, but a stored non-integer value throws
        // NumberFormatException here.
        totalGadgetsPurchased = Integer.parseInt(Storage.getString("total_gadgets_purchased", "0"));
        // Defaults to 3 when nothing is stored; see getControllerPreference.
        controllerPreference = Integer.parseInt(getControllerPreference());

        profileLoaded = true;

        bestWave = Integer.parseInt(Storage.getString("BestWave", "0"));
        bestWaveMercenary = Integer.parseInt(Storage.getString("BestWave_Mercenary", "0"));
        bestWaveTimeTrial = Integer.parseInt(Storage.getString("BestWave_TimeTrial", "0"));
        bestWaveBossRush = Integer.parseInt(Storage.getString("BestWaveBossRush", "0"));

        // Only the on/off flags are read, so a saved music multiplier of 0.5 comes back as full
        // volume 1.0.
        sfxVolume = Boolean.parseBoolean(Storage.getString("storageSFX", "true")) ? 0.4f : 0.0f;
        musicVolume = Boolean.parseBoolean(Storage.getString("storageMusic", "true")) ? 1.0f : 0.0f;
        vibrationEnabled = Boolean.parseBoolean(Storage.getString("storageVibration", "true"));

        GameMode mode = LevelInfo.currentMode;
        // Saved lives are restored only in the modes where saveLives writes them; a missing key
        // keeps the in-memory count as the default.
        if (mode == null || mode.modeId == 1001 || mode.bossFight) {
            currentLives = Integer.parseInt(Storage.getString("currentLives", "" + currentLives));
        }
        // Zero or negative lives are refilled, so the profile never loads with the player already
        // out of lives.
        if (getCurrentLives() <= 0) {
            resetLivesForLevel();
        }
        setDifficulty(difficulty);

        if(!profileLoaded){
            resetForNewGame();
        }
    }

    public static void loadAirstrikeStats() {
        GameMode mode = LevelInfo.currentMode;
        // Same mode test as PlayerMelee: the description table when no mode is set or the id is
        // 1001, the label table otherwise.
        boolean isRogue = mode != null && mode.modeId != 1001;

        if(!isRogue) {
            PlayerProfile.airstrikeInterval = Float.parseFloat(InformationCenter.getItemDescription(1, "airstrike"));
            PlayerProfile.airstrikeDamage = Float.parseFloat(InformationCenter.getItemDescription(0, "airstrike"));

            float bonusDamage = Float.parseFloat(InformationCenter.getItemDescription(2, "airstrike"));

            PlayerProfile.cashMultiplier = InformationCenter.isItemEnabled("doubleCash") ? 2 : 1;
            // The bonus is a percentage of base damage: damage 50 with a bonus entry of 10 gives
            // 5.
            PlayerProfile.airstrikeDamageBonus = (airstrikeDamage * bonusDamage) / 100;
        } else {
            PlayerProfile.airstrikeInterval = Float.parseFloat(InformationCenter.getItemLabel(1, "airstrike", 0));
            PlayerProfile.airstrikeDamage = Float.parseFloat(InformationCenter.getItemLabel(0, "airstrike", 0));

            float bonusDamage = Float.parseFloat(InformationCenter.getItemLabel(2, "airstrike", 0));

            PlayerProfile.cashMultiplier = InformationCenter.isItemEnabled("doubleCash") ? 2 : 1;
            PlayerProfile.airstrikeDamageBonus = (airstrikeDamage * bonusDamage) / 100;
        }
        // This also resets lives to startingLives, with no save, and makes the level's bonus due.
        currentLives = startingLives;
        levelBonusApplied = false;
    }

    /**
     * A level's bonus adds lives for that level, once per level start (a player rebuilt on leaving
     * a vehicle gets none), and isn't saved; levels without one give 0 or less and add none.
     */
    public static void applyLevelBonus(int bonus) {
        if (bonus > 0 && !levelBonusApplied) {
            levelBonusApplied = true;
            currentLives += bonus;
        }
    }

    public static void removeLife() {
        // There is no lower bound, so the count can go negative.
        PlayerProfile.currentLives -= 1;
        saveLives();
    }

    public static void resetLivesForLevel() {
        GameMode mode = LevelInfo.currentMode;
        // Saving modes refill to startingLives and persist the count; other modes take their lives
        // from maxPlayers and save nothing.
        if (mode == null || mode.modeId == 1001 || mode.bossFight) {
            currentLives = startingLives;
            saveLives();
            return;
        }
        currentLives = mode.maxPlayers;
    }

    public static void resetKills() {
        kills = 0;
    }

    public static void resetForNewGame() {
        PlayerWallet.resetBalances();

        currentLives = startingLives;
        saveLives();
    }

    public static String getControllerPreference() {
        return Storage.getString("controllerPreference", "3");
    }

    public static void claimReward(String rewardName) {
        // Each social reward pays rewardAmount of currency index 0 and stores "done" under its own
        // key.
        if (rewardName.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.facebookLikeReward)) {
            PlayerWallet.addCurrency(StoreConstants.FreePremiumCurrency.rewardAmount, 0, "facebookLike");
            Storage.putString(StoreConstants.FreePremiumCurrency.facebookLikeReward, "done");
        }
        else if (rewardName.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.twitterLikeReward)) {
            PlayerWallet.addCurrency(StoreConstants.FreePremiumCurrency.rewardAmount, 0, "twitterLike");
            Storage.putString(StoreConstants.FreePremiumCurrency.twitterLikeReward, "done");
        }
        else if (rewardName.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.youtubeLikeReward)) {
            PlayerWallet.addCurrency(StoreConstants.FreePremiumCurrency.rewardAmount, 0, "youtubeLike");
            Storage.putString(StoreConstants.FreePremiumCurrency.youtubeLikeReward, "done");
        }

        else if (rewardName.contains(StoreConstants.RewardsOnAdReturn.currencyKey)) {
            PlayerWallet.addCurrency(Player.readRewardOnAdCount(StoreConstants.RewardsOnAdReturn.rewardAmount), 0, "watchAd");
            PlatformService.showSimpleDialog("Thank You", "You received " + GameFont.separator +  " " + Player.readRewardOnAdCount(StoreConstants.RewardsOnAdReturn.rewardAmount));
        }
        else if (rewardName.contains(StoreConstants.RewardsOnAdReturn.staminaKey)) {
            PlatformService.showSimpleDialog("Thank You", "You received # # #");
        }
        else if (InformationCenter.hasItem(rewardName)) {
            InformationCenter.equipItem(rewardName);
            if (rewardName.contains("Gold")) {
                PlatformService.showSimpleDialog("Thank You", "You received " + GameFont.separator + " " + Player.readRewardOnAdCount(StoreConstants.RewardsOnAdReturn.rewardAmount));
            } else if (rewardName.contains("Cash")) {
                PlatformService.showSimpleDialog("Thank You", "You received ~ " + InformationCenter.getItemDescription(0, rewardName));

            }
        }
    }

    public static void saveControllerPreference() {
        Storage.putString("controllerPreference", "" + controllerPreference);
    }

    /**
     * Writes only in the same modes loadProfile restores from, so saving and loading agree.
     */
    public static void saveLives() {
        GameMode mode = LevelInfo.currentMode;
        if (mode == null || mode.modeId == 1001 || mode.bossFight) {
            Storage.putString("currentLives", "" + currentLives);
        }
    }
}
