/*
 * Gathers platform checks, random helpers, string hashing, blocking HTTP calls and a text-input
 * dialog. Platform checks read Gdx.app's type unless mockMode is set; in mock mode the code acts
 * as Android. httpRequest and httpGet send through Gdx.net, then poll a flag every 200 ms until a
 * listener callback sets it, so they block the calling thread. stringHashes maps each hash back to
 * its string and must be created with resetStringHashes before hashString is used.
 */
package com.taltavik.ext_gamemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.BufferUtils;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.TextInputListener;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.nio.IntBuffer;
import java.util.HashMap;

public class PlatformService {
    public static long getTimeMillis(){
        return  System.currentTimeMillis();
    }


    /**
     * Asks GL for the largest texture side, so a current GL context is needed. The buffer is
     * larger than the single value this query writes.
     */
    public static int getMaxTextureSize (){
        IntBuffer buffer = BufferUtils.newIntBuffer(16);
        Gdx.gl20.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buffer);
        return buffer.get();
    }
    public static int randomInt (int n){
        return GameManagerUtility.randomInt(n);
    }
    public static HashMap stringHashes;

    /**
     * Hashes each one-character substring, starting at 17 and multiplying by 31, and negates a
     * negative result. For "ab": 17*31+97 = 624, then 624*31+98 = 19442. Each call records hash to
     * string, so a later string with the same hash replaces the earlier entry.
     */
    public static int hashString(String str){
        int hash = 17;
        for (int i = 0; i<str.length(); i++) {
            hash = hash*31+str.substring(i,i+1).hashCode();
        }
        if(hash< 0) hash = -hash;
        stringHashes.put(hash,str);
        return hash;
    }
    /**
     * Returns null for a hash not passed through hashString since the last reset.
     */
    public static String getStringByHash(int hash){
        return (String) stringHashes.get(hash);
    }
    public static void resetStringHashes(){
        stringHashes = new HashMap();
    }
    public static boolean isDesktop(){
        if(!PlatformService.isMockMode())return Gdx.app.getType() == Application.ApplicationType.Desktop;
        else return false;
    }
    public static boolean isWebGL(){
        if(!PlatformService.isMockMode())return Gdx.app.getType() == Application.ApplicationType.WebGL;
        else return false;
    }
    /** Android forbids network calls on the main thread, so requests there go to a worker. */
    public static boolean requiresBackgroundNetwork(){
        return isAndroid();
    }
    /** Web builds get no country from the server or the network: the locale's is used. */
    public static boolean useLocaleCountry(){
        return isWebGL();
    }
    /**
     * In mock mode this reports true while isDesktop and isWebGL report false.
     */
    public static boolean isAndroid(){
        if(!PlatformService.isMockMode())return Gdx.app.getType() == Application.ApplicationType.Android;
        else return true;
    }

    /**
     * WebGL always counts as the render thread. Elsewhere the thread matches when its name
     * contains "glthread", ignoring case.
     */
    public static boolean isRenderThread(){
        if(isWebGL()) return true;
        String threadName =  Thread.currentThread().getName();
        if(threadName==null) return false;
        return (threadName.toLowerCase().contains("glthread"));
    }

    /**
     * Equal bounds return min without drawing a random number. Otherwise min is offset by a random
     * fraction of the span: bounds 2 and 6 with 0.25 give 3.
     */
    public static float randomBetween(float min,float max){
        if(min == max) return min;
        return (float) (min+ GameManagerUtility.randomDouble()*(max-min));
    }
    public static void logException(String contextText,Exception e){

    }
    public static boolean mockMode = false;
    public static boolean isMockMode(){
        return mockMode;
    }

    public String httpRequest(final String url, final String postString, int timeOutMillisec){
        String modifiedUrl = url;
        if(url.contains("http://")){
            modifiedUrl = url.replace("http://","https://");
        }

        String toConnect = "Connecting server: " + modifiedUrl;
        Debug.log(toConnect, Debug.INFO);

        if(postString==null){
            Debug.log("Doing HTTP_GET............",Debug.INFO);
            String resF = httpGet(modifiedUrl);
            Debug.log("Server response: " + resF,Debug.INFO);
            return resF;
        }
        final String url2 = modifiedUrl;
        // out[0] is the done flag and out[1] the body; an array lets the anonymous listener write
        // both.
        final Object[] out = new Object[]{false,null};
        try {
                final Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.POST);
                httpGet.setUrl(url2);
                httpGet.setContent(postString);
                httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded");
                httpGet.setTimeOut(timeOutMillisec);
                // Every callback path sets out[0], which ends the 200 ms polling loop that follows
                // the send.
                Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
                    @Override
                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                        int statusCode = -1;
                        try {
                            statusCode = httpResponse.getStatus().getStatusCode();
                            if (statusCode == HttpStatus.SC_OK) {
                                out[1] =  httpResponse.getResultAsString();
                                out[0] = true;
                            } else {
                                Debug.logException("PlatformService->Invalid Status code:" + statusCode, new Exception());
                                logException("PlatformService->Invalid Status code:" + statusCode, new Exception());
                                out[1] = null;
                                out[0] = true;
                            }
                        }catch(Exception e){
                            Debug.logException("PlatformService->GetStringFromServerPostIN:" + statusCode, e);
                            logException("PlatformService->GetStringFromServerPostIN:" + statusCode, e);
                            out[1] = null;
                            out[0] = true;
                        }
                    }
                    @Override
                    public void cancelled(){
                        out[0] = true;
                    }
                    @Override
                    public void failed(Throwable throwable) {
                        out[0] = true;
                    }
                });

                while(!((Boolean)out[0])) sleepThread(200);
        } catch(Exception e){
            Debug.logException("PlatformService->GetStringFromServerPost", e);
            logException("PlatformService->GetStringFromServerPost", e);
            out[0] = true;
        }

        String out2 = (String) out[1];
        Debug.log("Server response: " + out2,Debug.VERBOSE);
        try {
            // Builds a ServerResponseMetaData from the URL and body; anything it throws is printed
            // and the body is still returned.
            new Utility.ServerResponseMetaData(modifiedUrl, out2, "");
        } catch(Exception e){
            e.printStackTrace();
        }
        return out2;

    }
    /**
     * Blocking GET that returns the body on status 200 and null otherwise. Unlike httpRequest, it
     * sets no timeout and keeps the URL scheme as given.
     */
    public final String httpGet(String url){
        final Object[] out = new Object[]{false,null};
            try {
                final Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);
                httpGet.setUrl(url);
                Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
                    @Override
                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                        int statusCode = -1;
                        try {
                            statusCode = httpResponse.getStatus().getStatusCode();
                            if (statusCode == HttpStatus.SC_OK) {
                                out[1] =  httpResponse.getResultAsString();
                                out[0] = true;
                            } else {
                                out[0] = true;
                            }
                        }catch(Exception e){
                            Debug.logException("PlatformService->GetStringFromServerIN:" + statusCode, e);
                            logException("PlatformService->GetStringFromServerIN:" + statusCode,e);
                            out[1] = null;
                            out[0] = true;
                        }
                    }
                    @Override
                    public void cancelled(){
                        out[0] = true;
                    }
                    @Override
                    public void failed(Throwable throwable) {
                        out[0] = true;
                    }
                });

                while(!((Boolean)out[0])) sleepThread(200);
            } catch(Exception e){
                Debug.logException("PlatformService->GetStringFromServer", e);
                logException("PlatformService->GetStringFromServer",e);
                out[0] = true;
            }

            String out2 = (String) out[1];
            Debug.log("Server response: " + out2,Debug.VERBOSE);
            return out2;
    }
    public static void sleepThread(int millec){
        // Interruptions and other exceptions are logged and swallowed, so the sleep can end early.
        try{Thread.sleep(millec);} catch(Exception e){Debug.logException("platformservice->sleepthread",e);}

    }

    /**
     * On WebGL the prompt goes first to the platform provider. If the provider declines, or off
     * WebGL, an Android AlertDialog is shown on the UI thread. The dialog limits input to 15
     * characters and can only be closed with Ok. The text is stored in result[0] before onOk runs,
     * so result needs at least one element.
     */
    public static void showTextInputDialog(final String message,final Runnable onOk,final String[] result){
        boolean eat;
        if(isWebGL()) //website.
            eat = tryNativeTextInput(message,onOk,result);
        else
            eat = false;

        if(!eat) {
            ((Activity) ExtensionManager.activity).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AlertDialog.Builder alert = new AlertDialog.Builder((Context) ExtensionManager.activity);
                    alert.setTitle("");
                    alert.setMessage(message);

                    // Set an EditText view to get user input
                    final EditText input = new EditText((Context) ExtensionManager.activity);
                    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

                    alert.setView(input);

                    alert.setCancelable(false);


                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {


                            result[0] = input.getText().toString();

                            // onOk runs on its own thread rather than on the UI thread.
                            new Thread(onOk).start(); //get out of this UI thread please.
                        }
                    });
                    alert.show();
                }
            });
        }
    }

    public static boolean tryNativeTextInput(String message, Runnable onOk, String[] result) {

        // With no provider registered this reports false. Otherwise the provider gets the message,
        // result[0] as starting text when present and a 15-character limit, and its answer says
        // whether it took the prompt.
        PlatformInfoProvider pip = ExtensionManager.platformInfoProvider;
        if(pip == null)return false;
        return pip.requestTextInput(message, result.length > 0 ? result[0] : "", 15, new TextInputListener() {
        });

    }

}
