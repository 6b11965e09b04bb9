/*
 * Broadcast receiver that forwards HDMI plug and unplug broadcasts to the game's client interface.
 * It acts only when the remote config flag is on and the device reports the HDMI-CEC system
 * feature.
 */
package com.taltavik.riextensions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class HdmiListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String enabled = RemoteConfigManager.getValueOrDefault("hdmi_disconnect_listener_enabled", "false");
        // The flag defaults to "false", and parseBoolean treats any text other than "true"
        // (ignoring case) as false.
        boolean isSupported = Boolean.parseBoolean(enabled);

        if (isSupported) {
            PackageManager packageManager = context.getPackageManager();
            boolean isMonitoringHdmi = packageManager.hasSystemFeature("android.hardware.hdmi.cec");

            if (isMonitoringHdmi) {
                String action = intent.getAction();
                if ("android.intent.action.HDMI_PLUGGED".equals(action)) {
                    // A broadcast without the "state" extra is treated as a disconnect.
                    final boolean connected = intent.getBooleanExtra("state", false);
                    // The client callback runs on a new thread, and its exceptions are printed
                    // there instead of reaching the receiver.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if(!connected){
                                try {
                                    ExtensionGDX.clientInterface.onHdmiDisconnected();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            else{
                                try {
                                    ExtensionGDX.clientInterface.onHdmiConnected();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }).start();
                }
            }
        }
    }
}
