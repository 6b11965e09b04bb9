/*
 * Central factory that binds each platform-neutral provider type to its Play implementation. Each
 * create method builds a new instance on every call and keeps no reference to it, so a caller that
 * needs one shared instance has to hold on to the one it gets.
 */
package com.taltavik.riextensions.initializers;

import com.taltavik.riextensions.cloudsync2.GoogleAmazonLogInAPI;
import com.taltavik.riextensions.cloudsync2.googlelogin.GoogleLogInAPI;
import com.taltavik.riextensions.interfaces.platformproviders.Ads;
import com.taltavik.riextensions.interfaces.platformproviders.DynamicConfig;
import com.taltavik.riextensions.interfaces.platformproviders.Iap;
import com.taltavik.riextensions.interfaces.platformproviders.InstallReferrerProvider;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.interfaces.sdkproviders.FirebaseSDKInterface;

public class ModuleInstanceProvider {
    public static Ads createAds() {
        return new AdManagerGP();
    }

    public static DynamicConfig createDynamicConfig() {
        return new DynamicConfigGP();
    }

    public static FirebaseSDKInterface createFirebaseSdk() {
        return new FirebaseSDKProvider();
    }

    /**
     * The login API is the Google variant, returned through the combined GoogleAmazonLogInAPI
     * type.
     */
    public static GoogleAmazonLogInAPI createLogInApi() {
        return new GoogleLogInAPI();
    }

    public static Iap createIap() {
        return new IapGP();
    }

    public static InstallReferrerProvider createInstallReferrer() {
        return new InstallReferrerGP();
    }

    public static PlatformInfoProvider createPlatformInfo() {
        return new PlatformInfoGP();
    }
}
