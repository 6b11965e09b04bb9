/*
 * Fills a static table keyed by multiples of 5 from 0 to 100; each key maps to itself minus 5,
 * except 5 maps to 2 and 0 to 0.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.platform.DictionaryKeyValue;

public class InGameRankCalculater {
    public static DictionaryKeyValue rankTable;

    public static void initRanks() {
        rankTable = new DictionaryKeyValue();
        for (int i = 0; i <= 100; i += 5) {

            rankTable.put(i, i - 5);
        }
        rankTable.put(5, 2);
        rankTable.put(0, 0);
    }
}
