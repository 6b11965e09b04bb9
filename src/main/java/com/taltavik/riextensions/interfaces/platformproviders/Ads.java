/*
 * Abstract hooks a platform build fills in: SDK start-up, a separate Unity start-up, registering
 * ad classes into the given map, and passing GDPR consent.
 */
package com.taltavik.riextensions.interfaces.platformproviders;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * The platform's ad SDKs: their start-up, the ad classes they bring and the consent they get.
 */
public abstract class Ads {
    public abstract void initSdks();

    public abstract void initUnitySdk();

    public abstract void registerAdTypes(boolean facebookAvailable, DictionaryKeyValue adTypeClasses);

    public abstract void setGdprConsent(boolean explicitConsent);
}
