/*
 * Static wallet that holds real and premium currency balances and running totals of what has been
 * spent. Credits and debits change the fields in memory, write them straight to Storage as strings
 * under RC, PC, SPEND_RC and SPEND_PC, and log analytics events when a source name is given.
 * loadBalances reads those keys back once the profile is loaded. In test builds, premium amounts
 * are rescaled with Cost.scaleValue and handled as real currency.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.Cost;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

// Currency types: 0 = premium ("PC"), 1 = real ("RC"), 2 = any other
public class PlayerWallet {
    public boolean dirty = false;
    public static float realCurrency, premiumCurrency,spentRealCurrency,spentPremiumCurrency;

    public static void init() {
    }

    public static void resetBalances(){
        realCurrency = 0;
        premiumCurrency = 0;
    }

    /**
     * Types other than 0 and 1 are ignored. In a normal build, premium credits are truncated to
     * whole units while the logged amount is not, so adding 2.7 raises the balance by 2 but
     * reports 2.7.
     */
    public static void addCurrency(float amount, int type, String sourceName){
        switch (type){
            case 0:
                if (Game.isTestBuild) {
                    // This test-build branch logs no source event, even when a source name is
                    // given.
                    realCurrency += (int)Cost.scaleValue(amount);
                    Storage.putString("RC",realCurrency+"");
                }
                else{
                    premiumCurrency += (int)amount;
                    Storage.putString("PC",premiumCurrency+"");
                    if (sourceName != null) {
                        sendCurrencySourceEvent(sourceName,amount, "currencyPremium");
                    }
                }
                break;

            case 1:
                // Real currency is added without truncation.
                realCurrency += amount;
                Storage.putString("RC",realCurrency+"");

                if (sourceName != null) {
                    sendCurrencySourceEvent(sourceName,amount, "currency");
                }
                
                break;
        }
    }

    /**
     * In test builds, type 0 becomes a scaled real-currency check and type 2 a plain real-currency
     * check. In other builds, type 2 is always affordable and unknown types never are. Negative
     * costs are refused, and a zero cost passes for types 0 and 1 as long as the balance is not
     * negative.
     */
    public static boolean canAfford(float cost, int type){
        if(Game.isTestBuild && type==0){
            cost = Cost.scaleValue(cost);
            type = 1;
        }
        if(Game.isTestBuild && type==2){
            type = 1;
        }
        if (cost < 0)return false;
        switch (type){
            case 0 :
                return cost <= premiumCurrency;
            case 1 :
                return cost <= realCurrency;
            case 2 :
                return true;
        }
        return false;
    }

    /**
     * The level name defaults to NA and, only during gameplay, becomes the current level's name in
     * mode 1001 or the trimmed mode name otherwise. Errors in that lookup are swallowed, so the
     * event is still sent.
     */
    public static void sendCurrencySinkEvent(String place, float count, String currencyName){
        String levelName = "NA";


        try {
            DictionaryKeyValue<String, String> dataModel = new DictionaryKeyValue<>();
            dataModel.put("place", place);
            dataModel.put("count", count + "");
            dataModel.put("currencyName", currencyName + "");

            try {
                if (GameManager.currentView != null && GameManager.currentView instanceof ViewGameplay) {
                    if (LevelInfo.currentMode != null && LevelInfo.currentMode.modeId == 1001) {
                        if (LevelInfo.getCurrentLevel() != null) {
                            levelName = LevelInfo.getCurrentLevel().getName();
                        }
                    } else {
                        if (LevelInfo.currentMode != null) {
                            levelName = LevelInfo.currentMode.name.trim();
                        }
                    }
                }
            } catch (Exception e) {

            }

            dataModel.put("level", levelName);
            // Failures in building or logging the event are printed and not rethrown, so a credit
            // or debit never fails because of analytics.
            AnalyticsManager.logEvent("currencySink", dataModel, false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the same level lookup and payload as the sink event, logged under currencySource.
     */
    public static void sendCurrencySourceEvent(String place, float count, String currencyName){
        String levelName = "NA";
        try {
            DictionaryKeyValue<String, String> dataModel = new DictionaryKeyValue<>();
            dataModel.put("place", place);
            dataModel.put("count", count+"");
            dataModel.put("currencyName", currencyName+"");

            try{
                if (GameManager.currentView != null && GameManager.currentView instanceof ViewGameplay) {
                    if (LevelInfo.currentMode != null && LevelInfo.currentMode.modeId == 1001) {
                        if (LevelInfo.getCurrentLevel() != null) {
                            levelName = LevelInfo.getCurrentLevel().getName();
                        }
                    } else {
                        if (LevelInfo.currentMode != null) {
                            levelName = LevelInfo.currentMode.name.trim();
                        }
                    }
                }
            }catch (Exception e){

            }

            dataModel.put("level", levelName);
            AnalyticsManager.logEvent("currencySource",dataModel,false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Any type other than 0 reads the score manager's coin count rather than the realCurrency
     * field.
     */
    public static float getBalance(int type) {
        if (type == 0) {
            return premiumCurrency;
        } else {
            return ScoreManager.getCoins();
        }
    }

    /**
     * Matching ignores case, and any unknown name maps to 2; name must not be null.
     */
    public static int currencyTypeFromName(String name) {
        if (name.equalsIgnoreCase("RC")) {
            return 1;
        }
        if (name.equalsIgnoreCase("PC")) {
            return 0;
        }
        return 2;
    }

    /**
     * Without a loaded profile, both balances are zeroed and the spent totals are left as they
     * are.
     */
    public static void loadBalances() {
        if (PlayerProfile.profileLoaded) {
            premiumCurrency = Float.parseFloat(Storage.getString("PC",Constants.DEFAULT_PREMIUM_CURRENCY+""));
            realCurrency = Float.parseFloat(Storage.getString("RC", Constants.DEFAULT_REAL_CURRENCY+""));
            spentPremiumCurrency = Float.parseFloat(Storage.getString("SPEND_PC","0"));
            spentRealCurrency = Float.parseFloat(Storage.getString("SPEND_RC","0"));
        } else {
            clearBalances();
        }
    }

    /**
     * No affordability check is made here, so a balance can go below zero unless canAfford was
     * checked first.
     */
    public static void spendCurrency(int amount, int type, String sourceName) {
        if (Game.isTestBuild && type == 0) {
            amount = (int) Cost.scaleValue(amount);
            type = 1;
        }
        switch (type) {
            case 0:
                premiumCurrency -= amount;
                spentPremiumCurrency  += amount;
                Storage.putString("SPEND_PC", spentPremiumCurrency+"");

                Storage.putString("PC",premiumCurrency+"");
                if (sourceName != null) {
                    sendCurrencySinkEvent(sourceName, amount, "currencyPremium");
                }
                break;

            case 1:
                realCurrency -= amount;
                spentRealCurrency += amount;

                Storage.putString("SPEND_RC", spentRealCurrency +"");
                // On the view with screen ID 500, real-currency spending also adds the same amount
                // to the score manager's points.
                if (GameManager.currentView != null && GameManager.currentView.screenId== 500){
                    ScoreManager.addPoints(amount);
                }
                Storage.putString("RC",realCurrency+"");

                if (sourceName != null) {
                    sendCurrencySinkEvent(sourceName, amount, "currency");
                }
                break;
        }
    }

    public static void clearBalances() {
        premiumCurrency = 0;
        realCurrency = 0;
    }
}
