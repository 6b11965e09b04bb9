/*
 * Keeps kill counts and a daily-play streak in persistent string storage, and reports progress by
 * passing event ids to Game.trackEvent or Game.logEvent. load must run first: it restores both
 * counters and creates rewardMap, which onKillAchievement reads before it picks a per-enemy event.
 * onKillAchievement and onMeleeKill do nothing unless the current view's screenId is 500, while
 * onEnemyKilled and onMilestone have no such check. score only mirrors ScoreManager.getStreak when
 * updateScore is called.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class AchievementsStorageClass {

    /**
     * Counters are stored as decimal strings; load restores them, and each increment writes the
     * new value back at once.
     */
    public static int meleeKillCount = 0;
    public static int enemyKillCount = 0;
    /**
     * Every entry maps an enemy id to 5, but only the keys are read here, as a gate before the
     * switch.
     */
    public static DictionaryKeyValue rewardMap;
    /**
     * Written only by updateScore in this class.
     */
    public static int score;

    public static int getScore() {
        return score;
    }



    public static void onKillAchievement(int enemyId,Entity bullet) {
        // On any other screen the method returns before any tracking.
        if(GameManager.currentView.screenId != 500){
            return;
        }
        // Only the ids put into rewardMap by load reach the switch.
        if(rewardMap.containsKey(enemyId)) {
            switch (enemyId) {
                case 1:
                    Game.trackEvent("CgkI24a4iNEJEAIQFg", 1);
                    break;
                case 2:
                    Game.trackEvent("CgkI24a4iNEJEAIQMA", 1);
                    break;
                case 3:
                    Game.trackEvent("CgkI24a4iNEJEAIQDg", 1);
                    break;
                case 4:
                    Game.trackEvent("CgkI24a4iNEJEAIQMA", 1);
                    break;
                case 5:
                    Game.trackEvent("CgkI24a4iNEJEAIQEw", 1);
                    break;
                case 7:
                    Game.trackEvent("CgkI24a4iNEJEAIQLw", 1);
                    break;
                case 10:

                    Game.trackEvent("CgkI24a4iNEJEAIQDQ", 1);
                    break;
                    case 312:
                        Game.trackEvent("CgkI24a4iNEJEAIQLA", 1); Game.trackEvent("CgkI24a4iNEJEAIQLQ", 1);Game.trackEvent("CgkI24a4iNEJEAIQLg", 1);

                        break;
                case 12:
                    // The cast comes before the null check, so a null bullet passes through and
                    // the kill is still tracked.
                    Bullet bulletEntity = (Bullet) bullet;
                    if(bulletEntity != null){
                        // kills made by a drone's bullets do not count
                        if(bulletEntity.owner != null){
                            if(bulletEntity.owner.isDrone){
                                return;
                            }
                        }

                    }
                    Game.trackEvent("CgkI24a4iNEJEAIQDA", 1);
                    break;
                case 13:
                    Game.trackEvent("CgkI24a4iNEJEAIQMg", 1);
                    break;
            }



        }
    }

    public static void onMeleeKill(){
        if(GameManager.currentView.screenId != 500){
            return;
        }
        // Pre-increment makes the stored string match the new count: a count of 3 becomes 4, and
        // "4" is written.
        Storage.putString("ENEMIES_KILLED_WITH_MELEE" , "" + ++meleeKillCount);
        Game.trackEvent("CgkI24a4iNEJEAIQDw",1);
        Game.trackEvent("CgkI24a4iNEJEAIQEA",1);
        Game.trackEvent("CgkI24a4iNEJEAIQEQ",1);
    }

    public static void onEnemyKilled(){
        Storage.putString("NO_OF_ENEMY_TAK_KILLED" , "" + ++enemyKillCount);
        // This fires only on the step to exactly 10, so later kills skip it.
        if(enemyKillCount == 10){
            Game.trackEvent("CgkI24a4iNEJEAIQMQ",1);
        }
    }

    public static void onMilestone(){
        Game.trackEvent("CgkI24a4iNEJEAIQMw",1);
    }

    public static void load(){
        // Missing keys default to "0", so on a fresh install both counters start at zero.
        meleeKillCount = Integer.parseInt(Storage.getString("ENEMIES_KILLED_WITH_MELEE","0"));
        enemyKillCount = Integer.parseInt(Storage.getString("NO_OF_ENEMY_TAK_KILLED","0"));
        rewardMap = new DictionaryKeyValue<>();
        rewardMap.put(4,5);
        rewardMap.put(3 , 5);
        rewardMap.put(12 , 5);
        rewardMap.put(5 , 5);
        rewardMap.put(1, 5);
        rewardMap.put(7, 5);
        rewardMap.put(10 , 5);
        rewardMap.put(2 , 5);
        rewardMap.put(312 , 5);
        rewardMap.put(13 , 5);

        // On first launch the default is today's key, so the streak below keeps its stored 0.
        String gamePlayed = Storage.getString("LAST_GAME_PLAYED_DATE", PlatformService.getTodayKey());
        if (gamePlayed != null) {
            int perfectPlayedDays = Integer.parseInt(Storage.getString("REGULAR_GAME_PLAYED_DAYS", "" + 0));
            int newPerfectPlayedDays = 0;

            // A last-played key of yesterday extends the streak, a second launch on the same day
            // keeps it, and any other key resets it to 0.
            boolean isPerfectPlayedContinues = PlatformService.isYesterdayKey(gamePlayed);
            if (isPerfectPlayedContinues) {
                newPerfectPlayedDays = perfectPlayedDays + 1;
            } else if (gamePlayed.equals(PlatformService.getTodayKey())) {
                newPerfectPlayedDays = perfectPlayedDays;
            }
            // Today's key is written after the streak is worked out, so a relaunch later the same
            // day takes the equals branch and keeps the count.
            Storage.putString("REGULAR_GAME_PLAYED_DAYS", "" + newPerfectPlayedDays);
            Storage.putString("LAST_GAME_PLAYED_DATE", PlatformService.getTodayKey());

            // Only the highest tier reached is logged on each load. For example, a streak of 7
            // logs the >= 5 event, and a streak of 0 or 1 logs nothing.
            if (newPerfectPlayedDays >= 15) {
                Game.logEvent("CgkI24a4iNEJEAIQHw");
            } else if (newPerfectPlayedDays >= 10) {
                Game.logEvent("CgkI24a4iNEJEAIQHg");
            } else if (newPerfectPlayedDays >= 5) {
                Game.logEvent("CgkI24a4iNEJEAIQHQ");
            } else if (newPerfectPlayedDays >= 3) {
                Game.logEvent("CgkI24a4iNEJEAIQHA");
            } else if (newPerfectPlayedDays >= 2) {
                Game.logEvent("CgkI24a4iNEJEAIQGw");
            }
        }
    }
    /**
     * Copies the current streak into score. Nothing here calls it, so score stays stale until a
     * caller does.
     */
    public static void updateScore(){
        score = ScoreManager.getStreak();
    }

}
