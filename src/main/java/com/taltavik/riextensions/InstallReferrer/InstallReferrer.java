/*
 * Reports install and referrer data to a configuration server by HTTP POST on background threads.
 * sendInstallDataIfNeeded runs sendInstallData on a new thread until a stored flag shows that the
 * server has answered once. A reply that carries campaign fields is also logged as a
 * campaign_referrer analytics event. handleReferrerIntent pulls the package segment out of an
 * intent's referrer string, escapes its ampersands and hands both to sendReferrerAsync, whose
 * thread posts them through districtAboutReferrerData and ignores the reply. Both posts send
 * common params, device UID, package name, launch count and the device fields from addDeviceInfo,
 * and exceptions are caught so callers never see a failure.
 */
package com.taltavik.riextensions.InstallReferrer;

import com.taltavik.riextensions.BackEndManagerResponseUpdateThread;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONObject;

public class InstallReferrer
{
    public static void runSendInstallData()
    {
        sendInstallData();
    }

    public static void sendInstallDataIfNeeded()
    {
        try
        {
            // The flag is stored as the text of a boolean. A missing key defaults to "false", so
            // the first run always sends.
            boolean hasGameSentInstalledData = Boolean.parseBoolean(Storage.getString("hasGameSentInstalledData", String.valueOf(false)));
            if (!hasGameSentInstalledData)
            {
                // The network post runs on its own thread, so this method returns at once and
                // never waits for the result.
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            runSendInstallData();
                        }
                        catch (Exception e)
                        {
                            logError(e.getMessage());
                        }
                    }
                });
                thread.start();
            }
        }
        catch (Exception e)
        {
        }
    }

    public static void sendInstallData()
    {
        try
        {
            DictionaryKeyValue params = Utility.getParams(true);
            params.put("deviceUID", Utility.getDeviceUid().trim());
            params.put("receiverPackageName", Utility.getPackageName().trim());
            params.put("launchCount", String.valueOf(ExtensionManager.launchCount).trim());
            addDeviceInfo(params);
            String requestServerURL = "https://config-server.example/InstallReferrerAmazon/InstallReferrerAmazon.php";
            String response = Utility.postAndGetBody(requestServerURL, Utility.buildQueryString(params), "POST");
            // A null body leaves the flag unset, so the next sendInstallDataIfNeeded call tries
            // again.
            if(response != null)
            {
                if (!response.isEmpty())
                {
                    // A body that is not JSON throws here and the outer catch swallows it before
                    // the flag is written, so the send repeats on a later launch.
                    JSONObject responseJson = new JSONObject(response);
                    // The event is logged only when both fields are present. Any other JSON reply
                    // still counts as a delivered answer.
                    if (responseJson.has("campaign_referrer") && responseJson.has("campaign_referral_url"))
                    {
                        DictionaryKeyValue attribution = new DictionaryKeyValue();
                        attribution.put("utmCampaign", responseJson.get("campaign_referrer"));
                        attribution.put("referrerUrl", responseJson.get("campaign_referral_url"));
                        AnalyticsManager.logEvent("campaign_referrer", attribution, false);
                    }
                }
                // Set for any non-null reply, including an empty one, and this stops all later
                // sends.
                Storage.putString("hasGameSentInstalledData", String.valueOf(true));
            }
            else
            {
                logInfo("Server Response NULL");
            }
        }
        catch (Exception ex) {}
    }

    public static void sendReferrerAsync(final String receiverPackage, final String referrerValue, final String intentType)
    {
        try
        {
            // Nothing is posted when the package segment could not be found (null) or when the
            // referrer is empty.
            if (receiverPackage != null && !receiverPackage.isEmpty() && referrerValue != null && !referrerValue.isEmpty())
            {
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            postReferrerData(receiverPackage, referrerValue, intentType);
                        }
                        catch (Exception e)
                        {
                            logError(e.getMessage());
                        }
                    }
                });
                thread.start();
            }
        }
        catch (Exception e)
        {
        }
    }

    public static void postReferrerData(String receiverPackage, String referrerValue, String intentType)
    {
        {
            // Delegates directly, on the caller's thread, which is the worker thread started by
            // sendReferrerAsync.
            districtAboutReferrerData(receiverPackage, referrerValue, intentType);
        }
    }

    public static void districtAboutReferrerData(String receiverPackage, String referrerValue, String intentType)
    {

        try
        {
            DictionaryKeyValue params = Utility.getParams(true);
            params.put("deviceUID", Utility.getDeviceUid().trim());
            params.put("utmCampaignUrl", referrerValue.trim());
            params.put("receiverPackageName", receiverPackage.trim());
            params.put("launchCount", String.valueOf(ExtensionManager.launchCount).trim());
            params.put("intentType", intentType);
            addDeviceInfo(params);
            String requestServerURL = "https://config-server.example/InstallReferrerAmazon/InstallReferrerAmazon.php";
            // The reply is ignored and no flag is stored, so every referrer intent posts again.
            Utility.postAndGetBody(requestServerURL, Utility.buildQueryString(params), "POST");
        }
        catch (Exception ex) {}
    }

    public static void handleReferrerIntent(String referrerValue, String intentType, boolean resumeRequired)
    {
        try
        {
            // Extraction must run before escaping, because escapeAmpersand replaces the "&" that
            // marks the end of the package segment.
            String receiverPackage = extractPackageSegment(referrerValue);
            referrerValue = escapeAmpersand(referrerValue);
            sendReferrerAsync(receiverPackage, referrerValue, intentType);
            if(resumeRequired)
            {
                // Requested right after the post thread starts, without waiting for the post to
                // finish.
                BackEndManagerResponseUpdateThread.requestResume();
            }
        }
        catch (Exception ex){}
    }

    public static void logError(String errorMessage)
    {
        logInfo(errorMessage);
    }

    public static void logInfo(String message)
    {
        Debug.log("<<InstallReferrer>> " + message);
    }

    public static void addDeviceInfo(DictionaryKeyValue deviceParams)
    {
        // Adds the first session timestamp as a decimal string, plus model and sub-model, to the
        // caller's map, which both post methods then send.
        deviceParams.put("firstSessionTimeStamp", Long.toString(RIAnalyticsAgent.getFirstSessionTimeStamp()));
        deviceParams.put("deviceModel", RIAnalyticsHelper.getDeviceModel());
        deviceParams.put("deviceSubModel", RIAnalyticsHelper.getDeviceSubModel());
    }

    /**
     * Returns the text from "com.taltavik" up to the next "&". With no "&" after it, the
     * substring call throws and null is returned.
     */
    public static String extractPackageSegment(String referrerValue)
    {
        String packageName = null;
        try
        {
            if (referrerValue != null && referrerValue.contains("com.taltavik"))
            {
                int startPackageNameIndex = referrerValue.indexOf("com.taltavik");
                String packageNameWithExtraChars = referrerValue.substring(startPackageNameIndex);
                int packageNameEndIndex = packageNameWithExtraChars.indexOf("&");
                // The end index was found in the tail substring, so the start is added back. With
                // the prefix at 3 and the "&" 12 characters into the tail, the call is
                // substring(3, 15).
                packageName = referrerValue.substring(startPackageNameIndex, packageNameEndIndex + startPackageNameIndex);
            }
        }
        catch (Exception ex){}

        return packageName;
    }

    public static String escapeAmpersand(String intentString)
    {
        // Every "&" becomes "|", so "a=1&b=2" becomes "a=1|b=2".
        return intentString.replace("&", "|");
    }
}
