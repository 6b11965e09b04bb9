// Stand-in for Google Mobile Ads' RewardItem (no registry serves the Ads SDK as a jar). The
// stand-in shows no rewarded ad, so it grants no reward item.
package com.google.android.gms.ads.rewarded;

/**
 * Unlike the SDK's RewardItem, it has no getAmount or getType.
 */
public interface RewardItem {
}
