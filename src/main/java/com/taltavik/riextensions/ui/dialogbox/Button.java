/*
 * Holds one dialog button parsed from JSON: its label from "text" and its action array from
 * "actions". The constructor throws JSONException when either key is missing, and runActionsAsync
 * hands the actions to PushMessageManager.doActions on a new thread for each call.
 */
package com.taltavik.riextensions.ui.dialogbox;

import com.taltavik.riextensions.pushmessage.PushMessageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Button {
    public JSONArray actions;
    public String text;

    public Button(JSONObject buttonJson) throws JSONException {
        this.text = buttonJson.getString("text");
        this.actions = buttonJson.getJSONArray("actions");
    }

    public void runActionsAsync() {
        Thread thread = new Thread(new Runnable() {

            public void run() {
                PushMessageManager.doActions(Button.this.actions);
            }
        });
        thread.start();
    }
}
