/*
 * Also delivers a stored JSON object, or an error text, through onResult.
 */
package com.taltavik.riextensions.cloudsync2;

import org.json.JSONObject;

/**
 * Result of a login API: the account code and profile, or an error text.
 */
public interface LogInAPIListener {
    void onLogInComplete(String code, String profile, String error);

    void onResult(JSONObject storage, String error);
}
