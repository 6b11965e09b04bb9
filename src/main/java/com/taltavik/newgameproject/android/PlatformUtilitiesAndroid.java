/*
 * Implements the game's platform interface on Android, linking game code to the launcher activity
 * held in the static appContext. View work, such as dialogs, the loading spinner and the progress
 * bar, is posted to the UI thread. Start-up work, CSV loading and redraw requests run on
 * background threads. Sound durations come from a CSV map filled at start-up, or from the asset's
 * media metadata when topLevelDebug is on. The input-device checks sort devices into controllers
 * and TV remotes, and isTvRemote also writes GameManager.isDisabled.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.view.InputDevice;
import android.view.View;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformUtilities;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PlatformUtilitiesAndroid implements PlatformUtilities
{
    /**
     * Many methods cast this to Activity or AndroidLauncher, so it must be the launcher activity,
     * not an application context.
     */
    public static Context appContext;
      // FeedBack is the Dialog
    public boolean inputConfirmed;
    /**
     * Set to null while a text dialog is open and filled in when Ok is pressed, at the same time
     * as inputConfirmed.
     */
    public String inputText = "";

    /**
     * Maps a normalized asset path, with forward slashes and no leading or trailing slash, to the
     * integer read from the CSV.
     */
    public DictionaryKeyValue audioDurations = new DictionaryKeyValue<>();
    /**
     * Cycles 1, 2, 3 and then back to 0 in requestRedraw, so only every third call may start an
     * invalidation.
     */
    public int frameCounter = 0;
    public View view;
    /**
     * The last invalidation task. A new one is submitted only after this one has finished.
     */
    public Future pendingInvalidate;
    /**
     * Scratch vector reused by ShowProgressRunnable, which overwrites it on each show.
     */
    public Vector3 position = new Vector3();

    /**
     * Set by ShowFeedbackRunnable each time the feedback dialog is shown.
     */
    public FeedBack feedBack;

    @Override
    public void clearExtensionPrefs() {
        // commit writes synchronously, so all extension preferences are gone when this returns.
        Utility.getExtensionPrefs().edit().clear().commit();
    }



    public PlatformUtilitiesAndroid(Context appContext) {
        // The field is static, so the context from the most recently built instance is the one
        // every method uses.
        PlatformUtilitiesAndroid.appContext = appContext;

        // Single thread used by requestRedraw, so at most one invalidation task runs at a time.
        executor = Executors.newSingleThreadExecutor();
    }

    // Starts a fresh launcher activity and ends the current process
    public void relaunchApp() {
        Intent intent = new Intent(appContext, AndroidLauncher.class);
        // NEW_TASK starts the launcher in a fresh task, then finishAffinity closes this task's
        // activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
        ((Activity) appContext).finishAffinity();
        // Ending the process drops all static state, so the new launcher starts from a clean
        // process.
        Runtime.getRuntime().exit(0);
    }

    /**
     * The platform interface's slot for restarting the game: relaunches the launcher activity.
     */
    @Override
    public void restartGame() {
        relaunchApp();
    }

    @Override
    public boolean isTvRemoteDevice(String key, int source) {
        // Mi TV Remote's device name is "virtual-remote"
        try {
            if(key.equalsIgnoreCase("virtual-remote")) {
                System.out.println("Controller >>>>>>>>>>> Detected Virtual Remote");
                return true;
            }




            else if ((source & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK && (source & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD) {
                System.out.println("Controller >>>>>>>>>>> Detected Tv Remote");
                return true;
            }

            System.out.println("Controller >>>>>>>>>>> Detected Game Controller");
            return  false;
        }catch (Exception e) {
               e.printStackTrace();
    }
       return false;
        }

        @Override
        public void startPlatformStartup() {
            // Runs the launcher's SDK set-up and reads the CSV off the UI thread. startupStep is
            // advanced even if parsing fails, so the start-up still goes on past step 2.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    ((AndroidLauncher) appContext).initSdks();

                    // The map is filled only when topLevelDebug is off, which is the only case
                    // where getSoundDuration reads from it.
                    if(!Debug.topLevelDebug)
                    {
                        try{
                            BufferedReader reader = new BufferedReader(new InputStreamReader(appContext.getAssets().open("audioDurationMapping.csv")));
                            String mLine;
                            while ((mLine = reader.readLine()) != null) {
                                if(mLine.trim().equals(""))continue;
                                String[] data = mLine.split(";");
                                // Each nonblank line must read key;integer. For example,
                                // "sfx/shot;350" maps "sfx/shot" to 350. A line that fails to
                                // split or parse throws, which ends reading at that line and keeps
                                // the entries already added.
                                audioDurations.put(data[0],Integer.parseInt(data[1]));
                            }
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    ((AndroidLauncher)appContext).gameGdx.startupStep++;
                }
            }).start();
        }

    @Override
    public void showTextInputDialog(final String message)
    {
        // Both fields are reset before the dialog is posted, so a caller polling them sees
        // unconfirmed input until Ok is pressed.
        inputConfirmed = false;
        inputText = null;
        ((Activity) appContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                builder.setTitle("");
                builder.setMessage(message);
                final EditText text = new EditText( appContext);
                // Typed input is limited to 15 characters.
                text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                builder.setView(text);
                // Set up the buttons
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        inputText = text.getText().toString();
                        inputConfirmed = true;
                        // Whitespace-only input such as "   " sends null to the game, while
                        // inputText keeps the spaces.
                        if(inputText != null && inputText.trim().equals("")) {
                            GameGDX.instance.onMessage(null);
                            return;
                        }
                        GameGDX.instance.onMessage(inputText);
                    }
                });

                builder.show();
            }
        });


    }

    @Override
    public void openStorePage()
    {
        ((Activity) appContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The market scheme with the app's package name opens this app's store listing.
                Utility.openUrl("market://details?id=" + appContext.getApplicationContext().getPackageName());
            }
        });
    }

    @Override
    public float getTotalRamGb() {
        // Total amount of RAM in GB

        ActivityManager actManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);

        // totalMem is the RAM the kernel can reach, in bytes.
        return bytesToGb(memInfo.totalMem);
    }

    public float bytesToGb(long bytes){
        // Divides by 1024 three times. For example, 4294967296 bytes gives 4.0.
        float K = 1024;
        float M = K * K;
        return bytes/M/K;
    }

    @Override
    public String getAppName() {
        // Reads the label through its string resource id, so the name follows the device locale.
        int stringId = appContext.getApplicationInfo().labelRes;
        return appContext.getString(stringId);
    }

    @Override
    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    @Override
    public void hideLoadingBar() {
        // Any error, for example appContext not being an Activity, is swallowed, so hiding never
        // fails the caller.
        try
        {
            ((Activity) appContext).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Hiding before removal means the spinner is invisible even if removeView does
                    // not detach it.
                    AndroidLauncher.loadingBar.setVisibility(View.INVISIBLE);
                    ((AndroidLauncher) appContext).layout.removeView(AndroidLauncher.loadingBar);

                }
            });
        }
        catch (Throwable th)
        {
        }
    }

    @Override
    public void sendInputToProcess(Object process, String input) {
        Debug.logInfo("sendInputToProcess currently not supported on Android");
    }


    @Override
    public boolean listPngFiles(String directory, ArrayList output, boolean is) {
        if(Gdx.files.local("assets_bundles_extracted/" + directory).exists()) {
            scanPngFiles(Gdx.files.local("assets_bundles_extracted/" + directory), output);
        }
        else scanPngFiles(Gdx.files.internal(directory), output);
        return false;
    }

    public ExecutorService executor;

    /**
     * Depth-first walk that appends every file whose extension contains "png". The match is
     * case-sensitive, so "PNG" is skipped.
     */
    public void scanPngFiles(FileHandle folder, ArrayList output) {

        // Get the list of files in the folder
        FileHandle[] files = folder.list();
        for (FileHandle file : files) {
            // If the file is a directory, recursively scan its contents
            if (file.isDirectory()) {
                scanPngFiles(file, output);
            } else {
                // Check if the file is a PNG image
                String extension = file.extension();
                if (extension.contains("png")) {
                    output.add(file);
                    // Add the PNG file to the output array
                }
            }
        }
    }

    @Override
    public void logError(String s, Throwable e) {
        try {
            // The message is logged as a breadcrumb before the exception is recorded, so it
            // appears with that crash report.
            FirebaseCrashlytics.getInstance().log(s);
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean hasQwertyKeyboard() {
        return AndroidLauncher.hasQwertyKeyboard();
    }

    @Override
    public void hideProgressBar() {
        ((Activity) appContext).runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                // isShown is true only when the bar and all its ancestors are visible and
                // attached, so an already removed bar is left alone.
                if(AndroidLauncher.progressBar != null && AndroidLauncher.progressBar.isShown())
                {
                    AndroidLauncher.loadingBar.setVisibility(View.INVISIBLE);
                    ((AndroidLauncher)appContext).layout.removeView(AndroidLauncher.progressBar);

                }
            }
        });

    }

    @Override
    public String getVersionCode() {
        // The result stays "-1" when the package lookup fails.
        int versionCode = -1;
        try {
            PackageManager manager = appContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    appContext.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
        }
        return versionCode+"";
    }

    @Override
    public Object runExternalProcess(String command) {
        Debug.logInfo("runExternalProcess currently not supported on Android");
        return null;
    }

    @Override
    public void setRedrawView(Object view) {
        // This view is used by requestRedraw. If it is unset by the third call, the task throws
        // NullPointerException, which stays inside the Future.
        this.view = (View) view;
    }


    @Override
    public com.badlogic.gdx.utils.Array getRunnables() {
        // The launcher owns this array, and it is returned to the game as is.
        return ((AndroidLauncher)appContext).getRunnables();
    }

    @Override
    public boolean isControllerConnected() {
        // True as soon as any attached device reports the full gamepad flag or the full joystick
        // flag. The loop still checks every device.
        boolean isConnected = false;
        int[] devices = InputDevice.getDeviceIds();
        for (int deviceId : devices) {
            InputDevice dev = InputDevice.getDevice(deviceId);
            int sources = dev.getSources();

            // Verify that the device has gamepad buttons, control sticks, or both.
            if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) ||
                    ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) {
                // This device is a game controller.
                isConnected = true;
            }
        }
        return isConnected;
    }

    @Override
    public boolean isTvRemote() {
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds) {
            InputDevice device = InputDevice.getDevice(deviceId);

            int sources = device.getSources();
            if ((sources & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC) {
                GameManager.isDisabled = true;
            } else {

                GameManager.isDisabled = false;

            }
        }
        return GameManager.isDisabled;
    }

    @Override
    public void requestRedraw()
    {
        // Invalidate the view on every third call
        frameCounter++;
        if(frameCounter == 3){
            frameCounter = 0;

            // A new task is submitted only when the previous one has finished. If the previous one
            // is still pending, this third call's redraw is dropped, but the counter has already
            // been reset.
            if(pendingInvalidate == null || pendingInvalidate.isDone() || pendingInvalidate.isCancelled()){
                try {
                    pendingInvalidate =  executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            // postInvalidate is used because this runs on the executor thread. It
                            // queues the redraw on the view's UI thread.
                            view.postInvalidate();}
                    });
                } catch (Exception e) {
                    // If submission is rejected, the field is cleared so the next third call tries
                    // again.
                    pendingInvalidate = null;
                }
            }
        }
    }


    @Override
    public boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, meaning null, counts as disconnected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }

    @Override
    public void onResume() {
    }

    /**
     * The Android build locks no area.
     */
    @Override
    public boolean isAreaLockActive() {
        return false;
    }

    /**
     * Premium status holds while the game runs on a television, the devices that get it.
     */
    @Override
    public boolean isPremiumActive() {
        // The cast requires appContext to be the launcher activity.
        return AndroidLauncher.isTelevisionMode((AndroidLauncher) appContext);
    }

    /**
     * Leaving gameplay takes down the loading spinner, so none stays over the next view.
     */
    @Override
    public void onExit() {
        hideLoadingBar();
    }

    /**
     * The booster screen takes touches only, so it is skipped while a game controller or a TV
     * remote is in use.
     */
    @Override
    public boolean skipBoosterScreen() {
        // Both checks run only while the first one is false, so isTvRemote's update of
        // GameManager.isDisabled is skipped when a controller is connected.
        return isControllerConnected() || isTvRemote();
    }

    @Override
    public void showLoadingBar(final int x, final int y) {

        try
        {
            ((Activity) appContext).runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    // The isShown guard keeps the spinner from being added twice. Adding a view
                    // that already has a parent would throw.
                    if(!AndroidLauncher.loadingBar.isShown())
                    {
                        // Game coordinates are scaled to screen pixels, then the spinner is
                        // centered on that point. For example, x=640 with game width 1280, screen
                        // width 1920 and spinner width 100 gives 640*1920/1280 - 50 = 910.
                        // Multiplying before dividing avoids integer truncation. Before the first
                        // layout, getWidth is 0, so the first show is not centered.
                        ProgressSpiner.layoutParams.leftMargin = (x * Utility.getScreenWidth()/GameManager.screenWidth- AndroidLauncher.loadingBar.getWidth()/2);
                        ProgressSpiner.layoutParams.topMargin = (y * Utility.getScreenHeight()/GameManager.screenHeight- AndroidLauncher.loadingBar.getHeight()/2);
                        AndroidLauncher.loadingBar.setVisibility(View.VISIBLE);
                        try
                        {
                            ((AndroidLauncher)appContext).layout.addView(AndroidLauncher.loadingBar,ProgressSpiner.layoutParams);


                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        catch (Throwable th)
        {
        }


    }

    @Override
    public int getSoundDuration(String path) {
        // With topLevelDebug off, only the CSV map is used. "\sfx\shot/" becomes "/sfx/shot/" and
        // then "sfx/shot", and a missing key returns -1.
        if(!Debug.topLevelDebug) {
            String key = path.replace('\\','/');
            if(key.startsWith("/")) key = key.substring(1);
            if(key.endsWith("/")) key = key.substring(0,key.length()-1);
            Object duration = audioDurations.get(key);
            if(duration == null) return -1;
            return (int)duration;
        }

        try {
            if(path.startsWith("/")) path = path.substring(1);

            String resourcePath = path;
            // Paths without a dot are taken to be Ogg files. For example, "sfx/shot" opens
            // "sfx/shot.ogg".
            if(!resourcePath.contains("."))
            {
                resourcePath = resourcePath+".ogg";
            }

            resourcePath = resourcePath.replace("\\","/");

            Debug.logInfo("Loading sound length: " + resourcePath);

            // openFd works only for assets stored uncompressed. Otherwise it throws an
            // IOException, and -1 is returned.
            AssetFileDescriptor afd = appContext.getAssets().openFd(resourcePath);
            long offset = afd.getStartOffset();
            long length = afd.getLength();

            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(afd.getFileDescriptor(),offset,length);

            // The metadata duration is in milliseconds.
            return Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (IOException e) {
            return -1;
        }
    }
}
