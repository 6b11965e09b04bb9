/*
 * Holds shop lookup tables and constants: labels for upgradeable attributes, item sequences read
 * from remote config, reward amounts and hashed gadget ids. Both maps are null until set up, and
 * clearAll returns them to null.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.Game;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class StoreConstants {

    /**
     * Keys are "<category>_<index>", such as "GUN_0" for "DAMAGE". Weapon categories are upper
     * case and gadget names are camel case, so lookups must match the case exactly.
     */
    public static DictionaryKeyValue<String, String> attributeLabels;
    /**
     * loadSequences needs this map to exist already; nothing in this class creates it.
     */
    public static DictionaryKeyValue<String, String[]> sequenceByName;

    public static void clearAll() {
        attributeLabels = null;
        sequenceByName = null;
    }

    /**
     * Each call replaces the map with a new one.
     */
    public static void initAttributeLabels() {
        attributeLabels = new DictionaryKeyValue<String, String>();
        attributeLabels.put("GUN_0", "DAMAGE");
        attributeLabels.put("GUN_1", "CLIP SIZE");
        attributeLabels.put("GUN_2", "RANGE");
        attributeLabels.put("GUN_3", "CRIT CHANCE");
        attributeLabels.put("GUN_4", "CRIT DAMAGE");

        attributeLabels.put("CHARACTER_0", "DAMAGE");
        attributeLabels.put("CHARACTER_1", "CRIT CHANCE");
        attributeLabels.put("CHARACTER_2", "MONEY REWARD");

        attributeLabels.put("MELEE_0", "DAMAGE");
        attributeLabels.put("MELEE_1", "CRIT CHANCE");
        attributeLabels.put("MELEE_2", "CRIT DAMAGE");

        attributeLabels.put("airstrike_0", "DAMAGE");
        attributeLabels.put("airstrike_1", "CRIT CHANCE");
        attributeLabels.put("airstrike_2", "CRIT DAMAGE");

        attributeLabels.put("adrenaline_0", "DAMAGE");
        attributeLabels.put("adrenaline_1", "DURATION");

        attributeLabels.put("machineGunDrone_0", "DAMAGE");
        attributeLabels.put("machineGunDrone_1", "BULLETS");

        attributeLabels.put("chaserDrone_0", "DAMAGE");
        attributeLabels.put("chaserDrone_1", "BULLETS");

        attributeLabels.put("heavyDrone_0", "HEALTH");
        attributeLabels.put("heavyDrone_1", "BULLETS");
    }

    public static void loadSequences() {
        // The two arrays are parallel. The config key at index i is stored under seqKeys[i], for
        // example "sequence_rifle" under "1", so both must keep the same length and order.
        String[] seqNames = {"sequence_seq_Gold", "sequence_seq_Cash", "sequence_specialItemScreen", "sequence_GadgetsInShop", "sequence_rifle", "sequence_pistol", "sequence_melee"};
        String[] seqKeys = {"seq_Gold", "seq_Cash", "specialItemScreen", "GadgetsInShop", "1", "7", "8"};
        for (int i = 0; i < seqNames.length; i++) {
            String seqName = Game.getRemoteConfigString(seqNames[i]);
            // Null, "DONT_CARE" and empty values are skipped, which leaves any earlier entry for
            // that key in place.
            if (seqName != null && !seqName.equals("DONT_CARE") && !seqName.equals("")) {
                // Only the outer whitespace is trimmed, so " x, y " yields "x" and " y", keeping
                // the inner space.
                String[] sequence = seqName.trim().split(",");
                sequenceByName.put(seqKeys[i], sequence);
            }
        }
    }

    /**
     * Key names and the amount given when an ad finishes.
     */
    public static class RewardsOnAdReturn {
        public static String currencyKey = "premiumCurrency";
        public static String staminaKey = "stamina";
        public static int rewardAmount = 2;
    }

    /**
     * Each social action grants 15.
     */
    public static class FreePremiumCurrency {
        public static String facebookLikeReward = "facebookLike";
        public static String twitterLikeReward = "twitterLike";
        public static String youtubeLikeReward = "youtubeLike";
        public static int rewardAmount = 15;
    }

    /**
     * This and the other empty nested classes have no members.
     */
    public static class ItemTypes {
    }

    public static class Gun {
        public static class PISTOL_GUN_ID {
        }

        public static class RIFFLE_GUN_ID {
        }

        public static class Attribute {
        }
    }

    public static class NonConsumablesID {
    }

    public static class Melee {
        public static class ID {
        }

        public static class Attribute {
        }
    }

    public static class Character {
        public static class ID {
        }

        public static class Attribute {
        }

    }

    public static class Gadgets {
        public static String lifeItem = "life";
        public static String bulletsItem = "bullets";
        public static String energyDrinkItem = "energyDrink";

        public static class AirStrike {
            /**
             * Computed once, when the class is initialised. The hashed names match the gadget
             * prefixes in attributeLabels.
             */
            public static final int airStrikeId = PlatformService.hashString("airstrike");

            public static class Attribute {

            }
        }

        public static class Adrenaline {
            public static final int adrenalineId = PlatformService.hashString("adrenaline");

            public static class Attribute {

            }
        }

        public static class MachineGunDrone {
            public static final int machineGunDroneId = PlatformService.hashString("machineGunDrone");

            public static class Attribute {

            }
        }

        public static class ChaserDrone {
            public static final int chaserDroneId = PlatformService.hashString("chaserDrone");

            public static class Attribute {

            }
        }

        public static class HeavyDrone {
            public static final int heavyDroneId = PlatformService.hashString("heavyDrone");

            public static class Attribute {

            }
        }

    }

    public static class Consumables {
    }

    public static class DailyPacks {
    }


    public static class Subscription {
    }

    public static class ComboPacks {
    }

    public static class PremiumCreditsPack {
    }

    public static class RegularCreditsPack {
    }
}
