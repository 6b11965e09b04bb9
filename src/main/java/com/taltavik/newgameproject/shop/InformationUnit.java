/*
 * Holds one priced unit of a shop item: three Cost values, a discount percent, a validity window
 * and an item id.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.Game;

public class InformationUnit {
    public Cost costPrimary;
    public Cost costSecondary;
    public Cost costTertiary;
    public float discountPercent;
    public long validFrom;
    public long validUntil;
    public String itemId;

    /**
     * When IAP is disabled, primary cost slot 0 is zeroed, slot 1 takes the sale amount's slot 0
     * if it was 0, and the validity window becomes 0 to 0.
     */
    public InformationUnit(Cost basePrice, Cost saleAmount, Cost packInfo, String itemId, long validFrom, long validUntil) {
        this.costPrimary = new Cost(basePrice);
        this.costSecondary = new Cost(saleAmount);
        if (Game.iapDisabled) {
            float[] primaryValues = this.costPrimary.values;
            if (primaryValues[1] == 0.0f) {
                primaryValues[1] = saleAmount.values[0];
            }
            primaryValues[0] = 0.0f;
        }
        this.costTertiary = new Cost(packInfo);
        this.itemId = itemId;
        this.validFrom = validFrom;
        this.validUntil = validUntil;
        if (Game.iapDisabled) {
            this.validFrom = 0;
            this.validUntil = 0;
        }
    }

    public String getItemId() {
        return this.itemId;
    }

    /**
     * 1 selects validFrom; any other value returns validUntil.
     */
    public long getTimeFor(int i) {
        if (i == 1) {
            return this.validFrom;
        }
        return this.validUntil;
    }

    /**
     * discountPercent is out of 100: a cost of 200 at 25 gives 200 - 50 = 150.
     */
    public float getDiscountedCost(int i) {
        return this.costPrimary.getValue(i) - ((this.costPrimary.getValue(i) * this.discountPercent) / 100.0f);
    }
}
