/*
 * Offers connect, log-in, account-info and log-out calls; as written, each call does nothing and
 * fetchAccountInfo returns null.
 */
package com.taltavik.riextensions.cloudsync2;

import org.json.JSONObject;

public class GoogleAmazonLogInAPI {

    public void connect() {

    }

    public void logIn(LogInAPIListener listener) {

    }

    public JSONObject fetchAccountInfo(String pictureSize, String fieldsRequired) {
        return null;
    }

    public void logOut() {

    }
}
