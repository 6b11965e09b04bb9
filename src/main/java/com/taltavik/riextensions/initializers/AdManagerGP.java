/*
 * Connects the shared Ads contract to the concrete ad network classes for the Play build. initSdks
 * prepares the static helpers and each ad implementation, and initUnitySdk starts Unity
 * separately. registerAdTypes fills a map the caller owns, linking type keys to implementation
 * classes, and setGdprConsent passes the consent flag to Unity Ads metadata. registerAdTypes is
 * the only one of the four methods that skips the ads-disabled check, so the mapping is filled
 * either way.
 */
package com.taltavik.riextensions.initializers;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.riextensions.admanager.implementations.AdmobVideoAd;
import com.taltavik.riextensions.admanager.implementations.FacebookAd;
import com.taltavik.riextensions.admanager.implementations.FacebookVideoAd;
import com.taltavik.riextensions.admanager.implementations.ServersideAd;
import com.taltavik.riextensions.admanager.implementations.UnityAd;
import com.taltavik.riextensions.admanager.implementations.UnityVideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.admanager.implementations.utils.UnityInitHelper;
import com.taltavik.riextensions.interfaces.platformproviders.Ads;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.unity3d.ads.metadata.MetaData;

/**
 * Play-side Ads implementation. Every SDK-touching method returns early when isAdsDisabled()
 * is true, and on PlatformInfoGP that value is BuildConfig.ADS_DISABLED.
 */
public class AdManagerGP extends Ads {
    @Override
    public void initSdks() {
        if (ExtensionManager.platformInfoProvider.isAdsDisabled()) return;
        // The two helpers' static state is set up before any of the seven ad implementation
        // classes runs its _init.
        AdmobInitHelper._initStatics();
        AudienceNetworkInitializeHelper._initStatics();
        ServersideAd._init();
        AdmobAd._init();
        UnityAd._init();
        FacebookAd._init();
        AdmobVideoAd._init();
        UnityVideoAd._init();
        FacebookVideoAd._init();
    }

    @Override
    public void initUnitySdk() {
        if (ExtensionManager.platformInfoProvider.isAdsDisabled()) return;
        // If no Unity game id is configured, this returns silently and Unity is not initialised,
        // with no error and no retry.
        if (!UnityInitHelper.hasGameId()) return;
        UnityInitHelper.init();
    }

    @Override
    public void registerAdTypes(boolean facebookAvailable, DictionaryKeyValue ADS_TYPE_IMP_MAPPING) {
        // The Facebook keys are added only when the caller reports Facebook as available.
        // Otherwise any entry left from an earlier call is removed. Example: a call with true
        // followed by a call with false leaves neither "facebook" nor "facebookVideo" in the map.
        if (facebookAvailable) {
            ADS_TYPE_IMP_MAPPING.put("facebook", FacebookAd.class);
        } else if (ADS_TYPE_IMP_MAPPING.containsKey("facebook")) {
            ADS_TYPE_IMP_MAPPING.remove("facebook");
        }
        // These keys are put unconditionally and replace any class already mapped under the same
        // key.
        ADS_TYPE_IMP_MAPPING.put("unity", UnityAd.class);
        ADS_TYPE_IMP_MAPPING.put("admob", AdmobAd.class);
        ADS_TYPE_IMP_MAPPING.put("serverside", ServersideAd.class);

        if (facebookAvailable) {
            ADS_TYPE_IMP_MAPPING.put("facebookVideo", FacebookVideoAd.class);
        } else if (ADS_TYPE_IMP_MAPPING.containsKey("facebookVideo")) {
            ADS_TYPE_IMP_MAPPING.remove("facebookVideo");
        }
        ADS_TYPE_IMP_MAPPING.put("unityVideo", UnityVideoAd.class);
        ADS_TYPE_IMP_MAPPING.put("admobVideo", AdmobVideoAd.class);
    }

    @Override
    public void setGdprConsent(boolean explicitConsent) {
        if (ExtensionManager.platformInfoProvider.isAdsDisabled()) return;
        // GDPR
        MetaData gdprMetaData1 = new MetaData((Context) ExtensionManager.activity);
        // Both "gdpr.consent" and "privacy.consent" get the same value, each in its own MetaData
        // object that is committed separately.
        gdprMetaData1.set("gdpr.consent", explicitConsent);
        gdprMetaData1.commit();

        MetaData gdprMetaData2 = new MetaData((Context) ExtensionManager.activity);
        gdprMetaData2.set("privacy.consent", explicitConsent);
        gdprMetaData2.commit();
    }
}
