/*
 * Prefetches and requests ads for a batch of spots, which must be set in spots before run. It
 * first collects the non-null spots that hold neither an ad nor a download marker and, when there
 * are at least two, fetches their house ad configs in one batch, logging the counts. It then
 * passes every non-null spot to AdManager.requestAd, which drops spots already cached or
 * downloading once init is done; failures in either step are printed and skipped.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.admanager.implementations.HouseAdConfigFetcher;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdCacheManager;

import java.util.ArrayList;

class AdPrefetchRunnable implements Runnable
{
    public String[] spots;

    @Override
    public void run() {
        // Step 1: Batch-fetch house ad configs for spots not yet cached or downloading
        try {
            ArrayList<String> houseSpots = new ArrayList<>();
            for (String spot : spots) {
                if(spot != null && !AdManager.isAdCached(spot) && !AdManager.isAdDownloading(spot)) {
                    houseSpots.add(spot);
                }
            }
            ServerSideAdCacheManager.logForTester("HOUSE_AD", "downloadAds", "spots", houseSpots.toString(),
                    "toPrefetch", String.valueOf(houseSpots.size()),
                    "skippedCachedOrInFlight", String.valueOf(spots.length - houseSpots.size()));
            // A single spot is left to the normal request path without a batch prefetch.
            if (houseSpots.size() > 1) {
                int resolved = HouseAdConfigFetcher.prefetchConfigs(houseSpots);
                ServerSideAdCacheManager.logForTester("HOUSE_AD", "downloadAdsPrefetched",
                        "prefetched", resolved + "_of_" + houseSpots.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Step 2: Download each spot
        for (String spot : spots) {
            if(spot != null)
            {
                try {
                    AdManager.requestAd(spot);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
