/*
 * A single on-screen text button that shows the stored real-user table id and, when tapped, opens
 * a text dialog whose entry is passed to CloudSyncManager.retrieveRealUserData. The static render,
 * handleTap and onPointerMoved calls do nothing until getInstance has created the instance.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GUIObject;
import com.taltavik.ext_gamemanager.PlatformService;

// button for loading cloud sync data of a real user by its table id
public class RealUserLoadingGUI {

    /**
     * Stays null until getInstance runs, so every static entry point checks it first and bails
     * out.
     */
    public static RealUserLoadingGUI instance; //to make only one instance of this class
    public final int syncId;
    public GUIObject button;

    public RealUserLoadingGUI() { //constructor

        // Sets the manager's test flag before the stored id is read.
        CloudSyncManager.testFlag = true;
        syncId = CloudSyncManager.getRealUserDataTableId();

        button = GUIObject.createText(1, "Load Cloud Sync ID", 135, ExtensionGDX.getWidth() - 50, 270, 50);

        // An id of 0 shows the prompt label, and any other id shows it, e.g. 42 gives "Cloud Sync
        // ID Loaded: 42".
        if (syncId==0){
            button.setText("Load Cloud Sync ID", 300);
        } else {
            button.setText("Cloud Sync ID Loaded: " + syncId, 410);
        }

    }

    /**
     * Reports existence without creating, unlike getInstance.
     */
    public static boolean isCreated() {
        return instance != null;
    }

    public static RealUserLoadingGUI getInstance() {
        if (instance == null) {
            instance = new RealUserLoadingGUI();
        }
        return instance;
    }

    public static void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (instance == null) return;

         instance.button.draw(polygonSpriteBatch);

    }

    /**
     * Returns true only when the tap hits the button, so the caller can treat the tap as consumed.
     */
    public static boolean handleTap(float x, float y) {
        if (instance == null) return false;

            if (instance.button.containsPoint(x, y)) {

                // An anonymous class may capture only effectively final locals, so the one-element
                // array carries the text into the Runnable.
                String[] tableId = new String[1];
                PlatformService.showTextInputDialog("Enter Cloud Sync Table ID", new Runnable() {
                    @Override
                    public void run() {
                        CloudSyncManager.retrieveRealUserData(tableId[0]);

                    }
                }, tableId);
                //enter a table id in dialogueBox
                return true;
            }
        return false;
    }

    /**
     * The button jumps to the pointer on every move while the instance exists.
     */
    public static void onPointerMoved(float x, float y) {

        if(instance == null) return;

        instance.button.setPosition(x, y);
    }
}
