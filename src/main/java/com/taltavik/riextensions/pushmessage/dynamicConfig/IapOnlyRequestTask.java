/*
 * Sends a POST asking the backend only for the IAP pack, passes the pack's params to the IAP pack
 * listener, and marks the iap-only request finished whether it succeeds or fails.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONException;
import org.json.JSONObject;

class IapOnlyRequestTask implements Runnable {

    public DictionaryKeyValue params;

    @Override
    public void run() {

        try {
            String postReq;
            DictionaryKeyValue postParams = Utility.getParams(true);

            if (params != null) {
                postParams.putAll(params);
            }
            postParams.put("IAPPackOnlyRequest", "true");


            JSONObject responseObj;
            postReq = Utility.postAndGetBody("https://api.example/BackendManager/BackendManager.php", Utility.buildQueryString(postParams), "POST");
            Debug.log("IAPOnly Server Response " + postReq);
            try {
                // A response that isn't JSON becomes null, which the listener then receives.
                responseObj = new JSONObject(postReq);
            } catch (JSONException e) {
                responseObj = null;
                e.printStackTrace();
            }

            // A response lacking "iap_pack" or its "params" throws here, so the listener isn't
            // called and the catch below only marks the request finished.
            if (DynamicConfigManager.getIapPackListener() != null)
                DynamicConfigManager.getIapPackListener().onIapPackReceived(responseObj != null ? responseObj.getJSONObject("iap_pack").getJSONObject("params") : responseObj);
            DynamicConfigManager.iapOnlyRequestState = DynamicConfigManager.iapOnlyRequestStates.finished;
        } catch (Exception e){
            DynamicConfigManager.iapOnlyRequestState = DynamicConfigManager.iapOnlyRequestStates.finished;
        }


    }
}
