/*
 * Applies a batch of rewards, given as item ids mapped to amount strings, to the player's state.
 * For each nonzero amount, grantReward handles one item. Coins are added to the saved balance and
 * logged as a currency source. Ids starting with "PowerUp" are unlocked and stored, and any other
 * id the shop knows is equipped. The static powerUpUnlocked flag is shared between the two
 * methods. When one of the rewards was a power-up and the booster view is current, view 531 is
 * then shown centred.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GUI.ViewBooster;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.PlayerAbilitiesAndGuns;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class ConfirmationPopUp {

    /**
     * Set by grantReward whenever a power-up is granted, and read by applyRewards once all rewards
     * are applied.
     */
    public static boolean powerUpUnlocked = false;

    public static void applyRewards(DictionaryKeyValue rewardsRequested, boolean spendCost, String context) {
        // Cleared first so the flag reflects only this batch; a direct grantReward call does not
        // clear it.
        powerUpUnlocked = false;
        Object[] keys = rewardsRequested.keys();
        String[] rewardsList = new String[keys.length];
        for (int i = 0; i < keys.length; i++)
            rewardsList[i] = (String) keys[i];

        for (int l = 0; l < rewardsList.length; l++) {
            // Amounts arrive as strings, so a value such as "0" or "0.0" parses to zero and that
            // item is skipped.
            float amount = Float.parseFloat((String) rewardsRequested.get(rewardsList[l]));
            if (amount == 0)
                continue;
            grantReward(rewardsList[l], amount,context);
        }
        if(powerUpUnlocked)
            try {

                if (GameManager.currentView instanceof ViewBooster )
                {
                    Game.showViewAtCenter(531);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public static void grantReward(String item, float amount, String context) {
        String id = item;
        if (id.equals("coins")) {
            // The amount is truncated toward zero before it is added, so 2.7 adds 2 coins, while
            // the event below still reports 2.7.
            ScoreManager.setCoins(ScoreManager.getCoins() + Integer.parseInt("" + (int) amount));
            ScoreManager.saveCoins();
            PlayerWallet.sendCurrencySourceEvent(context, amount, "Regular");
        } else if (id.startsWith("PowerUp")) {
            if(!powerUpUnlocked)
            powerUpUnlocked  = true;
            PlayerAbilitiesAndGuns.incrementBuyCount(id);
            PlayerAbilitiesAndGuns.unlockedItems.add(id);
            // The stored marker is the id itself, so any value other than the default "false"
            // tells revokeSubscription that the item was unlocked outright.
            Storage.putString(id + "_UNLOCKED_BY_DYNAMIC_IAP", id);
        } else if(InformationCenter.getItem(id) != null)
            InformationCenter.equipItem(id);
    }
}
