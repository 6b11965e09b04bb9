/*
 * Decides whether a privacy consent prompt is needed and routes startup to match.
 * initConsentState, reached directly or through startConsentFlow, either settles
 * ExtensionManager.userConsented from stored values or resolves countryCode and calls
 * onCountryDetected. That either marks the user consented, initializes unconsented, or opens
 * PermissionManager's dialog. countryNames must be filled by populateCountryNames before
 * isConsentRequiredFor or loadRemoteConfig use it. logConsentResult stores the answer under
 * "userConsent", which initConsentState reads on a later launch.
 */
package com.taltavik.riextensions.privacy;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.Iterator;

import org.json.JSONObject;

public class GDPR implements CountryListener {
    /**
     * Reused while it holds a real code; null, empty or "NA" all count as unknown.
     */
    public static String countryCode;
    public static CountryListener countryListener;
    /**
     * Set from remote config; when true, any country that passes the earlier checks in
     * isConsentRequiredFor needs consent.
     */
    public static boolean allCountriesEnabled = false;
    /**
     * Code-to-name table, matched by both key and value, so "ES" and "SPAIN" both count.
     */
    public static DictionaryKeyValue countryNames;

    /**
     * Checks run in a fixed order and the first hit wins: ads disabled gives false, a stored true
     * flag, a null country, allCountriesEnabled or a listed code or name give true. For example,
     * "US" returns false unless the stored flag or allCountriesEnabled is set.
     */
    public static boolean isConsentRequiredFor(String country) {
        // When isAdsDisabled returns true, consent is reported as not required before any
        // other check.
        boolean isUserConsent = ExtensionManager.platformInfoProvider.isAdsDisabled();
        if (isUserConsent) {
            return false;
        }
        // A null result means no flag is stored; only a stored true forces the answer here.
        Boolean ogEu = ExtensionManager.getStoredFlag();
        if (ogEu != null && ogEu) {
            return true;
        }
        if (country == null) {
            return true;
        }
        if (allCountriesEnabled) {
            return true;
        }
        if (countryNames.containsKey(country)) {
            return true;
        }
        if (countryNames.map.containsValue(country)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when consent state was settled on the spot, and false when country detection
     * took over and initialization continues from onCountryDetected or the catch block.
     */
    public static boolean initConsentState() {
        InitTracker.onModuleStart("GDPR");
        if (ExtensionManager.platformInfoProvider.isAdsDisabled()) {
            ExtensionManager.userConsented = false;
            Utility.putExtensionString("userConsent", String.valueOf(false));
            return true;
        }
        //Get country
        countryListener = new GDPR();
        // Nothing stored under "userConsent" yet, so the "NA" default comes back.
        boolean firstTime = Utility.getExtensionString("userConsent", "NA").equals("NA");

        // Because && binds tighter than ||, the test below is a stored true flag, or ads enabled
        // with the legacy path, or the first launch, or nothing stored. Ads are already known to
        // be enabled here, so the middle term reduces to the legacy path flag.
        Boolean ogEu = ExtensionManager.getStoredFlag();
        // Runs country detection when the stored flag is true, when ads are enabled under the
        // legacy config path, on the first launch or when no answer is stored.
        if ((ogEu != null && ogEu || !ExtensionManager.platformInfoProvider.isAdsDisabled()
                && AppInitializeConfig.getInstance().useLegacyConfigPath)
                || ExtensionManager.launchCount == 1 || firstTime) {
            try {
                // Only an unknown code triggers a fresh lookup, and the new value is also passed
                // to ExtensionManager.setCountry.
                if (countryCode == null || countryCode.equalsIgnoreCase("") || countryCode.equalsIgnoreCase("NA")) {
                    countryCode = Utility.getCountryCode();
                    ExtensionManager.setCountry(countryCode);
                }

                // Runs on this same thread, before the method returns.
                countryListener.onCountryDetected();
            } catch (Exception e) {
                // Any failure in lookup or listener still starts initialization, with
                // userConsented left as it was.
                e.printStackTrace();
                //If failed to show prompt, init.
                ExtensionManager.initOnConsent(ExtensionManager.activity, ExtensionManager.idsDictionary);
            }
            return false;
        }
        // A missing value defaults to "true"; parseBoolean turns anything other than "true",
        // ignoring case, into false.
        ExtensionManager.userConsented = Boolean.parseBoolean(Utility.getExtensionString("userConsent", "true"));
        return true;
    }



    /**
     * Builds a new table each time, so entries added by loadRemoteConfig are lost until it is
     * applied again.
     */
    public static void populateCountryNames() {
        countryNames = new DictionaryKeyValue();

        countryNames.put("AL", "ALBANIA");
        countryNames.put("AM", "ARMENIA");
        countryNames.put("AD", "ANDORRA");
        countryNames.put("AT", "AUSTRIA");
        countryNames.put("AZ", "AZERBAIJAN");
        countryNames.put("BE", "BELGIUM");
        countryNames.put("BY", "BELARUS");
        countryNames.put("BA", "BOSNIA AND HERZEGOVINA");
        countryNames.put("BG", "BULGARIA");
        countryNames.put("CY", "CYPRUS");
        countryNames.put("CZ", "CZECH REPUBLIC");
        countryNames.put("DK", "DENMARK");
        countryNames.put("EE", "ESTONIA");
        countryNames.put("FI", "FINLAND");
        countryNames.put("FR", "FRANCE");
        countryNames.put("GE", "GEORGIA");
        countryNames.put("GR", "GREECE");
        countryNames.put("DE", "GERMANY");
        countryNames.put("HR", "CROATIA");
        countryNames.put("HU", "HUNGARY");
        countryNames.put("IS", "ICELAND");
        countryNames.put("IE", "IRELAND");
        countryNames.put("IT", "ITALY");
        countryNames.put("KZ", "KAZAKASTAN");
        countryNames.put("LV", "LATVIA");
        countryNames.put("LI", "LIECHTENSTEIN");
        countryNames.put("LT", "LITHUANIA");
        countryNames.put("LU", "LUXEMBOURG");
        countryNames.put("MK", "MACEDONIA");
        countryNames.put("MT", "MALTA");
        countryNames.put("MD", "MOLDOVA");
        countryNames.put("MC", "MONACO");
        countryNames.put("NL", "NETHERLANDS");
        countryNames.put("PL", "POLAND");
        countryNames.put("PT", "PORTUGAL");
        countryNames.put("RO", "ROMANIA");
        countryNames.put("SM", "SAN MARINO");
        countryNames.put("SK", "SLOVAKIA");
        countryNames.put("SI", "SLOVENIA");
        countryNames.put("ES", "SPAIN");
        countryNames.put("SE", "SWEDEN");
        countryNames.put("CH", "SWITZERLAND");
        countryNames.put("TR", "TURKEY");
        countryNames.put("UA", "UKRAINE");
        countryNames.put("GB", "UNITED KINGDOM");
        countryNames.put("RS", "SERBIA");
        countryNames.put("VA", "HOLY SEE (VATICAN CITY STATE)");

    }


    public static void reloadCountryNames() {
//Reset countrynames
        populateCountryNames();
    }

    /**
     * A stored flag wins even when it is false; the remote config value is used only when none is
     * stored.
     */
    public static boolean isEuOnlyPolicy() {

        Boolean ogEu = ExtensionManager.getStoredFlag(); //OG EU flag
        if (ogEu != null) return ogEu;
        //If none exists, fall back to the remote config value
        return AppInitializeConfig.getInstance().isGDPRCountry;
    }

    public static boolean startConsentFlow() {
        return initConsentState();
    }

    // Analytics helpers

    public static void logDialogShown(boolean isUserInitiated) {
        // Missing and blank codes are logged as "null" and "empty" so the two cases stay apart in
        // analytics.
        DictionaryKeyValue data = new DictionaryKeyValue();
        if (countryCode == null) {
            data.put("country", "null");
        } else {
            if (countryCode.isEmpty()) {
                data.put("country", "empty");
            } else {
                data.put("country", countryCode);
            }
        }
        data.put("isUserInitiated", isUserInitiated);
        AnalyticsManager.logRiEvent("ri_privacy_dialog_shown", data, false);

    }

    /**
     * Each key is applied only when present. A value of the wrong type throws, and the catch skips
     * every key after it while keeping those already applied. useCertifiedPolicyDialogue sets the
     * flag PermissionManager uses to choose between the UMP form and the WebView dialog.
     */
    public static void loadRemoteConfig(JSONObject json) {
        try {
            if (json.has("allCountriesEnabled")) {
                allCountriesEnabled = json.getBoolean("allCountriesEnabled");
            }
            if (json.has("useCertifiedPolicyDialogue")) {
                AppInitializeConfig.getInstance().useLegacyConfigPath = json.getBoolean("useCertifiedPolicyDialogue");
            }
            if (json.has("testForceGeography")) {
                ConsentDialogue.forceDebugGeography = json.getBoolean("testForceGeography");
            }
            if (json.has("testDeviceHash")) {
                ConsentDialogue.testDeviceId = json.getString("testDeviceHash");
            }
            if (json.has("additionalCountries")) {
                // optJSONObject gives null for a non-object value, so that shape is skipped.
                JSONObject additionalCountriesObject = json.optJSONObject("additionalCountries");

                if (additionalCountriesObject != null) {
                    Iterator<String> keys = additionalCountriesObject.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        String countryName = additionalCountriesObject.getString(key);
                        // Existing codes are overwritten; {"NO":"NORWAY"} would make Norway need
                        // consent.
                        countryNames.put(key, countryName);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Log consent UI results to analytics
     */
    public static void logConsentResult(String consent) {
        // Reads userConsented, which ConsentDialogue.onConsentFlowFinished sets just before
        // calling here, and stores it as "true" or "false" for initConsentState to read later.
        DictionaryKeyValue data = new DictionaryKeyValue();

        if (countryCode == null)
            data.put("country", "null");
        else {
            if (countryCode.isEmpty())
                data.put("country", "empty");
            else data.put("country", countryCode);
        }
        data.put("consentString", consent);

        if (ExtensionManager.userConsented) {
            Utility.putExtensionString("userConsent", String.valueOf(true));

            AnalyticsManager.logRiEvent("ri_privacy_dialog_accepted", data, false);
        } else {
            Utility.putExtensionString("userConsent", String.valueOf(false));
            AnalyticsManager.logRiEvent("ri_privacy_dialog_denied", data, false);
        }
    }

    /**
     * Apply consent to all SDKs (ads, push messages, analytics)
     */
    public static void applyConsentToSdks(boolean consented) {
        // Passes the same flag to ads, push messaging and analytics in turn.
        AdManager.setPersonalizedAds(consented);
        PushMessageManager.updateFirebaseConsent(consented);
        AnalyticsManager.setConsentGiven(consented);
    }

@Override
    public void onCountryDetected() {
        // Wear OS builds and builds without an EU-only policy skip the prompt entirely.
        String os = Utility.getBuildType();
        if ((os.equals("wearos") || !isEuOnlyPolicy())) {
            System.out.println("GDPR>>> Country was not null or country is Non EU");
            // No consent prompt needed here, so the user is treated as consented
            ExtensionManager.userConsented = true;
            Utility.putExtensionString("userConsent", "true");

            System.out.println("TEST");
            ExtensionManager.initOnConsent(ExtensionManager.activity, ExtensionManager.idsDictionary);
        } else {
            // Without a known country the dialog is skipped and initialization goes on unconsented
            if (countryCode == null || countryCode.isEmpty() || countryCode.equalsIgnoreCase("NA")) {
                // With no usable country, initialization goes ahead and no dialog is shown.
                ExtensionManager.userConsented = false;
                ExtensionManager.initOnConsent(ExtensionManager.activity, ExtensionManager.idsDictionary);
            } else {
                // Not user-initiated, so under the legacy path this reaches
                // ConsentDialogue.showConsentForm, which sleeps in a loop until consent info is
                // ready.
                PermissionManager.showPermissionDialog(false);
            }
        }
    }
}
