/*
 * Listens for the system broadcast sent when system dialogs close, and reports home-key and
 * recent-apps presses to a listener. It also records the last press in the static lastPressed.
 * setOnHomePressedListener must be called before startWatch, because startWatch registers nothing
 * while the receiver is null. Registration and unregistration both go through one single-thread
 * executor, so a stop submitted after a start runs after it. Each startWatch also clears
 * lastPressed.
 */
package com.taltavik.newgameproject.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeWatcher {
    /**
     * Static, so it is shared by every watcher: "" after startWatch, then "HomePressed" or
     * "recentAppPressed".
     */
    public static String lastPressed = "";
    public Context mContext;
    public IntentFilter mFilter;
    public OnHomePressedListener mListener;
    public InnerRecevier mReceiver;
    public ExecutorService executor;


    // constructor
    public HomeWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        executor = Executors.newSingleThreadExecutor();
    }

    // set the listener,and create the receiver
    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        // Each call makes a new receiver and overwrites the field, so stopWatch only unregisters
        // the latest one.
        mReceiver = new InnerRecevier();
    }

    // start listen
    public void startWatch() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (mReceiver != null) {
                    lastPressed = "";

                    // The overload that takes a flag exists from API 26. The exported flag lets
                    // broadcasts from outside the app, such as this system one, reach the
                    // receiver.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mContext.registerReceiver(mReceiver, mFilter,Context.RECEIVER_EXPORTED);
                    } else {
                        mContext.registerReceiver(mReceiver, mFilter);
                    }
                }
            }
        });

    }

    // stop listen
    public void stopWatch() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is caught and printed here.
                try {
                    if (mReceiver != null) {
                        mContext.unregisterReceiver(mReceiver);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        });

    }

    // listen the home key
    public class InnerRecevier extends BroadcastReceiver {
        /**
         * The broadcast's "reason" extra says why the system dialogs closed. Only the home-key and
         * recent-apps values are acted on.
         */
        public final String SYSTEM_DIALOG_REASON_KEY = "reason";
        public final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        public final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        public final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

                // Broadcasts without a reason are ignored. While no listener is set, lastPressed
                // is not updated either.
                if (reason != null) {

                    Log.e("hg", "action:" + action + ",reason:" + reason);

                    if (mListener != null) {
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                            lastPressed = "HomePressed";
                            // home key
                            mListener.onHomePressed();


                        } else if (reason
                                .equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                            // long press the home key or "Recent Apps" menu
                            lastPressed = "recentAppPressed";
                            mListener.onRecentAppsPressed();
                        }
                    }
                }
            }
        }
    }

}
