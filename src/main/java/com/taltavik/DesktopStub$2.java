/*
 * Runnable that sends one backend request to a fixed URL, built from DesktopStub's base params,
 * ExtensionGDX's remote params and its own extraParams, which must be set before run. Any failure,
 * from a bad cast to a reply that is not JSON, is caught and printed, and the log line runs only
 * after the reply parses as JSON.
 */
package com.taltavik;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.util.Map;

import org.json.JSONObject;

class DesktopStub$2 implements Runnable {
    /**
     * Must be set before run, which reads its keys; its values override base and remote params
     * that share a key.
     */
    public DictionaryKeyValueTyped extraParams;

    @Override
    public void run() {
        try {
            // Get base params
            Map data = DesktopStub.getBaseParams();
            DictionaryKeyValueTyped<String,String> params = new DictionaryKeyValueTyped<String,String>();

            params.map.putAll(data);

            Map extraParams = ExtensionGDX.getRemoteParams();

            // data is a fresh map from getParams, so merging remote params into it, with remote
            // values winning on a shared key, touches no other request's map.
            data.putAll(extraParams);

            // add all to request
            for (Object entry : data.entrySet()) {
                Map.Entry pair = (Map.Entry) entry;
                if (pair != null && pair.getKey() != null) {
                    params.put(((String) pair.getKey()), ((String) pair.getValue()));
                }

            }
            // add additional params
            Object[] keys = this.extraParams.keys();
            for (int i = 0; i < keys.length; i++) {

                params.put(((String) keys[i]), ((String) this.extraParams.get(keys[i])));
            }

            // Encode params
            String query = DesktopStub.encodeParams(params);


            String response = new PlatformService().httpRequest("https://backend.example/BackendManager/BackendManager.php", query, 15000);


            JSONObject original = new JSONObject(response);

            Debug.log("Response " + response);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
