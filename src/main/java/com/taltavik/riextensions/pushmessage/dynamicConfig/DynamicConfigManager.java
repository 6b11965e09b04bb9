/*
 * Coordinates dynamic in-app purchase configuration through static state, and is also the abstract
 * base for modules that react to game spot changes. parseConfig turns server feedback, or local
 * test files when the test flags are set, into IAP pack and subscription pack params, passes both
 * to DynamicIAPManager and stores the pack's "save_data" entries. changeSpot turns a spot id into
 * a name and, on a change, notifies the registered managers on a new thread, while dispatchPacks
 * forwards the packs in ExtensionManager.serverFeedback to the two listeners. reset clears most of
 * this shared state.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public  abstract class DynamicConfigManager {

    public static IAPPackListener iapPackListener;
    /**
     * Set by parseConfig and kept across calls, so feedback without an "iap_pack" key leaves the
     * previous value in place until reset.
     */
    public static JSONObject iapPackParams;
    public static JSONObject subPackParams;
    public DictionaryKeyValue extraParams;
    public String cachedSubIapDir;
    /**
     * Marked finished by reset and by IapOnlyRequestTask however its request ends.
     */
    public static iapOnlyRequestStates iapOnlyRequestState;
    public static DynamicConfigListener listener;
    /**
     * Appended to by registerManager and replaced by reset, while changeSpot iterates it on a
     * background thread.
     */
    public static ArrayList<DynamicConfigManager> managers = new ArrayList<>();
    /**
     * -1 means no current spot, so the next changeSpot call notifies managers whatever the id.
     */
    public static int currentSpot=-1;
    public static String currentSpotName="";
    public static boolean requestInProgress = false;

    public static boolean useIapTestFile = false;
    public static boolean useSubIapTestFile;

    public static boolean stopped = false;

    public static IAPPackListener getIapPackListener() {
        return iapPackListener;
    }

    /**
     * Flags products for a pop-up on next show only while subPopUpAfterAdImp isn't -999 and no
     * dynamic subscription is stored as purchased. With subPopUpAfterAdImp 3, spot 6 flags every
     * product because 6 % 3 == 0, while spot 7 flags none; currentSpot is reset either way, so the
     * next changeSpot notifies again.
     */
    public static void markPopUpsForNextShow(int spot) {
        Object[] allKeys = DynamicIAPManager.products.keys();
        for (int j = 0; j < allKeys.length; j++) {
            //only while no dynamic subscription has been purchased
            if (RemoteConfigManager.subPopUpAfterAdImp != -999 && Utility.getAppPrefs(true).getString("dynamicSubPurchased", "").equals("")) {
                DynamicIAPProduct state = (DynamicIAPProduct) DynamicIAPManager.products.get(allKeys[j]);
                if (spot % RemoteConfigManager.subPopUpAfterAdImp == 0) {
                    Storage.putString("popUpOnNextShow" + state.productId, "true");
                }
                currentSpot = -1;
            }
        }
    }

    public enum iapOnlyRequestStates{
        pending,
        finished
    }


    public static void registerManager(DynamicConfigManager manger){
        managers.add(manger);
    }

    private static void log(String msg){
        Debug.log("<<DynamicConfigManager>> "+msg);
    }

    public static void setStopped(boolean stop){
        stopped = stop;
    }

    public static String getStorageDir(String dirName){


        if (  PlatformService.isDesktop() ){
            // Expects the desktop local storage path to contain "\assets" and builds a sibling
            // extensionAssetDir path with backslash separators.
            return Gdx.files.getLocalStoragePath().substring(0,Gdx.files.getLocalStoragePath().lastIndexOf("\\assets"))+"\\extensionAssetDir\\"+dirName;
        } else {
            // On Android, Context.getDir returns the app's private directory of that name,
            // creating it if needed.
            return ((Context) ExtensionManager.activity).getDir(dirName, Context.MODE_PRIVATE).getPath();
        }

    }


    /**
     * Leaves stopped, the test-file flags and iapPackListener untouched.
     */
    public static void reset(){
        currentSpot =-1;
        iapPackParams =null;
        subPackParams =null;
        listener=null;

        managers = new ArrayList<>();
        iapOnlyRequestState = iapOnlyRequestStates.finished;
    }


    public static void processConfigResponse(JSONObject json){
        parseConfig(json);
    }

    /**
     * The general listener receives the whole "iap_pack" object while iapPackListener receives
     * only its "params", and each call has its own try so one failure doesn't skip the others.
     * With no feedback, only iapPackListener is called, with null.
     */
    public static void dispatchPacks(){

        JSONObject packs = ExtensionManager.serverFeedback;
        if ( packs == null ){
            if (iapPackListener != null) iapPackListener.onIapPackReceived(null );
            return;
        }

        if ( packs.has("iap_pack")){
            try {
                if (listener != null) listener.onIapPackReceived(ExtensionManager.serverFeedback.getJSONObject("iap_pack"));
            } catch (Exception e){
                e.printStackTrace();
            }

            try {
                if (iapPackListener != null) iapPackListener.onIapPackReceived(ExtensionManager.serverFeedback.getJSONObject("iap_pack").getJSONObject("params"));
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        if ( packs.has("sub_pack")){
            try {
                if (iapPackListener != null) iapPackListener.onSubPackReceived(ExtensionManager.serverFeedback.getJSONObject("sub_pack").getJSONObject("params"));
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Ids 0 to 11 map to fixed names, and any other id is looked up by hash and may yield null.
     * Managers are notified only when the id differs from currentSpot and at least one is
     * registered, so calling with 4 twice notifies once; the name is returned either way.
     */
    public static String changeSpot(int spot) {
        String spotName;
        switch(spot){

            case 0:
                spotName = "menu";
                break;
            case 1:
                spotName = "level_select";
                break;
            case 2:
                spotName = "character_select";
                break;
            case 3:
                spotName = "level_loading";
                break;
            case 4:
                spotName = "level_pause";
                break;
            case 5:
                spotName = "level_complete";
                break;
            case 6:
                spotName = "level_over";
                break;
            case 7:
                spotName = "help";
                break;
            case 8:
                spotName = "credits";
                break;
            case 9:
                spotName = "gameplay";
                break;
            case 10:
                spotName = "shop";
                break;
            case 11:
                spotName = "save_me";
                break;
            default:
                spotName =  PlatformService.getStringByHash(spot);
                if ( spotName == null ) currentSpot = -1;
                break;
        }

        currentSpotName = spotName;

        if ( currentSpot != spot && !managers.isEmpty()) {
            log("onSpotChanged");
            currentSpot = spot;

            // Notify the managers on a different thread so the caller is not blocked.
            final String spotName1 = spotName;
            // The Runnable captures spotName1 because spotName, assigned in several branches,
            // isn't effectively final.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for ( DynamicConfigManager manager : managers ){
                        manager.onSpotChanged(spotName1);
                    }
                }
            }).start();

        }
        return spotName;
    }


    /**
     * The order sets precedence: a parsed iap_test.json replaces the server iap params, the server
     * "iap_pack" is read only when no test JSON was parsed, and sub_iap_test.json is read last so
     * it overrides the server "sub_pack". InitTracker reports success only if initialisation and
     * saving both finish.
     */
    public static void parseConfig(JSONObject dynamicFeedback) {
        try {
            InitTracker.onModuleStart("DynamicConfig.Process");
            JSONObject iapTest;
            try {
                iapTest = null;
                if (useIapTestFile) {
                    String jsonDir = Utility.readFileAsString(true, "iap_test.json");
                    try {
                        iapTest = new JSONObject(jsonDir);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    iapPackParams = iapTest.getJSONObject("iap");
                }

                if (iapTest == null) {
                    if ( dynamicFeedback != null ) {
                        if (dynamicFeedback.has("iap_pack")) {
                            iapPackParams = dynamicFeedback.getJSONObject("iap_pack").getJSONObject("params");
                        }
                    }
                }

                if ( dynamicFeedback != null ) {
                    if (dynamicFeedback.has("sub_pack")) {
                        subPackParams = dynamicFeedback.getJSONObject("sub_pack").getJSONObject("params");
                    }
                }
            } catch (Exception e) {
                try {
                    Debug.log("getDynamicFeedback Server Response exception");
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            if (useSubIapTestFile) {
                String jsonDir = Utility.readFileAsString(true, "sub_iap_test.json");
                try {
                    subPackParams = new JSONObject(jsonDir);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            try {
                // Receives the current static params, which may still hold values from an earlier
                // call, or null.
                DynamicIAPManager.initialize(iapPackParams, subPackParams);
                saveConfigData();
                InitTracker.onModuleComplete("DynamicConfig.Process", InitTracker.status.success);
            } catch (Exception e) {
                InitTracker.onModuleComplete("DynamicConfig.Process", InitTracker.status.failed);
                e.printStackTrace();
                return;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each key under "save_data" is written as an extension string under the same key, replacing
     * any earlier value, and nothing happens without iapPackParams or that key.
     */
    public static void saveConfigData() {
        // save dynamic iap data in utilityKV
        try {

            if ( iapPackParams != null ) {
                // Iterate "save_data" key of provided iapPackParams and save them using String based api of Utility.
                if ( iapPackParams.has("save_data") ){
                    JSONObject savedData = iapPackParams.getJSONObject("save_data");
                    Iterator<String> iter = savedData.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        if ( savedData.getString(key) != null ){
                            Utility.putExtensionString(key,savedData.getString(key));
                        }
                    }
                }

            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    public static void setListener(DynamicConfigListener listener){
        DynamicConfigManager.listener = listener;
    }

    public abstract void onSpotChanged(String spotName);
    public interface DynamicConfigListener {
        boolean onPurchaseRequested (DynamicIAPProduct product, IAPPurchase iapPurchase);
        void onProductUpdated(DynamicIAPProduct product,boolean enabled);
        void onIapPackReceived(JSONObject iapPack);
        void onProductStatusChanged(DynamicIAPProduct product,String statusKey);
        void onProductShown(DynamicIAPProduct product);
        void onConfigReset();
    }

    public String getSubIapDirectory(){

        // Looked up once per instance and cached for later calls.
        if ( cachedSubIapDir == null ){
            cachedSubIapDir = getStorageDir("subdynamiciap");
        }

        return  cachedSubIapDir;
    }

}
