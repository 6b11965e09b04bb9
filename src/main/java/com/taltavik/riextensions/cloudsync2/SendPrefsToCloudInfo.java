/*
 * Holds public flags, set by callers, that describe why a preferences upload is being made, and
 * turns them into log text. getTag gives a short random-coded prefix, getDescription gives a list
 * of the active reasons, and getTriggerName gives one label for the highest-priority trigger.
 */
package com.taltavik.riextensions.cloudsync2;

import com.taltavik.ext_gamemanager.GameManagerUtility;

import org.json.JSONObject;

public class SendPrefsToCloudInfo {


    public boolean onPauseUpload;
    public boolean initialSync;
    public int cloudSyncTableId;

    public boolean dontAbort;
    public boolean signingOut;

    public boolean attemptingLogIn;
    public JSONObject facebookInfo;
    public JSONObject googleInfo;
    public JSONObject amazonInfo;
    public String conflictData;
    public boolean checkForTimeOut;


    public String dataType;

    //generate random code
    public static String generateRandomCode() {

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i <3; i++) {

            if (GameManagerUtility.randomBoolean()) {
                char ch = (char) (GameManagerUtility.randomInt(26) + 'A');
                builder.append(ch);
            } else {
                char ch = (char) (GameManagerUtility.randomInt(26) + 'a');
                builder.append(ch);
            }

        }
        return builder.toString();

    }

    /**
     * The random code gives each call a distinct prefix, and the flag markers follow in a fixed
     * order, e.g. "[aQz](onPauseUpload)(signIN)" when onPauseUpload and attemptingLogIn are set.
     */
    public String getTag(){
        String prefix = "[" + generateRandomCode() + "]";
        CloudSyncUtils.log("generate code.."+prefix , CloudSyncUtils.class);
        if(onPauseUpload){
            prefix = prefix + "(onPauseUpload)";
        }
        if(initialSync){
            prefix = prefix + "(initialSync)";
        }
        if(attemptingLogIn){
            prefix = prefix + "(signIN)";
        }
        if(signingOut){
            prefix = prefix + "(signOut)";
        }
        return prefix;
    }


    public String getDescription() {
        String description = "";

        if (attemptingLogIn) {
            description += "" + "userAttemptingLogIn";
        }

        if (dontAbort) {
            description += "dontAbort";
        }

        if (onPauseUpload) {
            description += "onPauseUpload";
        }

        // From here each part is put after a comma when text already precedes it, so googleInfo
        // and checkForTimeOut alone give "attemptingLogInGoogleInfo,checkForTimeOut".
        if (googleInfo != null) {
            if (!description.isEmpty()) {
                description += ",";
            }
            description += "attemptingLogInGoogleInfo";
        }

        if (amazonInfo != null) {
            if (!description.isEmpty()) {
                description += ",";
            }
            description += "attemptingLogInAmazonInfo";
        }

        if (facebookInfo != null) {
            if (!description.isEmpty()) {
                description += ",";
            }
            description += "attemptingLogInFacebookInfo";
        }

        if (checkForTimeOut) {
            if (!description.isEmpty()) {
                description += ",";
            }
            description += "checkForTimeOut";
        }

        // Any non-null conflictData counts, including an empty string.
        if (conflictData != null) {
            if (!description.isEmpty()) {
                description += ",";
            }
            description += "dataSelectedToResolveConflict";
        }

        if (signingOut) {
            if (!description.isEmpty()) {
                description += ",";
            }
            description += "userAttemptingLogOut";
        }

        // Only positive ids are listed, and the type comes with them, e.g. id 7 with dataType
        // "prefs" gives "cloudSyncTableID-7,type-prefs"; a null dataType prints as "type-null".
        if (cloudSyncTableId > 0) {
            if (!description.isEmpty()) {
                description += ",";
            }
            description += "cloudSyncTableID-" + cloudSyncTableId + ",type-" + dataType;
        }

        if (initialSync) {
            description += "initialSync";
        }

        // When no flag or field adds text, the description falls back to "uploadingData".
        if (description.isEmpty()) {
            description = "uploadingData";
        }

        return description;


    }

    /**
     * The first match wins, in the order initialSync, onPauseUpload, attemptingLogIn, signingOut,
     * so initialSync and signingOut together give "launch". It returns null when none is set.
     */
    public String getTriggerName() {
        String triggerName = null;
        if(initialSync){
            triggerName = "launch";
        }else if(onPauseUpload){
            triggerName = "onPause";
        }else if(attemptingLogIn){
            triggerName = "signIn";
        }else if(signingOut){
            triggerName = "signOut";
        }
        return triggerName;
    }

}
