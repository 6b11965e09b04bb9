/*
 * Shows a tutorial panel and scene over the level map with sound stopped, and returns to gameplay
 * once the scene allows dismissal. The panel and scene are static fields that must be set before
 * this screen is shown, because paint, update and the input handlers use them without null checks.
 * Key release, back and touch release all use one test and send scene event 12 before
 * switchScreen(null). deactivate then resumes sound and may grant a drone.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.TutorialScene;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class ScreenTutorial extends Screen {

    /**
     * Shared across instances; deallocateTutorials frees and clears both, while clearTutorials
     * only drops the references.
     */
    public static TutorialPanel tutorialPanel;
    public static TutorialScene tutorialScene;
    public boolean disposing = false;

    public ScreenTutorial(int MenuState, GameView m_view) {
        super(MenuState, m_view,"ScreenTutorial");
    }

    /**
     * Calls each object's _deallocateClass before clearing its reference and skips null fields.
     */
    public static void deallocateTutorials() {
        if (tutorialPanel != null)
            tutorialPanel._deallocateClass();
        tutorialPanel = null;

        if (tutorialScene != null)
            tutorialScene._deallocateClass();
        tutorialScene = null;
    }

    /**
     * Drops both references without calling _deallocateClass on them.
     */
    public static void clearTutorials() {
        tutorialPanel = null;
        tutorialScene = null;
    }

    @Override
    public void dispose() {
        // Ignores a call made while a dispose is already running.
        if (disposing) return;
        disposing = true;
        super.dispose();
        disposing = false;
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void deactivate() {
        // Controllers restart and sound resumes however the tutorial was left.
        ControllerManager.start();
        SoundManager.resumeAll();

        // The drone tutorial hands out a drone if the player has none
        if (tutorialScene != null && tutorialScene.sceneId == PlatformService.hashString("drone")) {
            if (PlayerInventory.getGadgetCountByName("machineGunDrone") == 0) {
                PlayerInventory.addMachineGunDrone(1, true);
            }
        }
    }

    @Override
    public void activate() {
        // Sound stays stopped for as long as the tutorial is shown.
        ControllerManager.start();
        SoundManager.stopAll();
    }

    public void pause() {

    }

    @Override
    public void keyReleased(int keyCode) {
        // Input dismisses the tutorial only after the scene has played its minimum loops (it
        // loops for ever then, with a loop count of -1). Event 12 is sent before the screen is
        // cleared.
        if (tutorialScene.animation.state == -1) {
            tutorialScene.onExternalEvent(12, null);
            ViewGameplay.switchScreen(null);
        }
    }

    @Override
    public void keyPressed(int keyCode) {

    }

    public void onBackPressed() {
        // Same dismissal rule as keyReleased.
        if (tutorialScene.animation.state == -1) {
            tutorialScene.onExternalEvent(12, null);
            ViewGameplay.switchScreen(null);
        }
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

        // Draws the map, then the panel, then the scene, each shifted by the map's paint offset so
        // they scroll with the level.
        PolygonMap.getInstance().paintMap(polygonSpriteBatch);

        tutorialPanel.paint(polygonSpriteBatch, PolygonMap.getInstance().paintOffset);
        tutorialScene.paint(polygonSpriteBatch, PolygonMap.getInstance().paintOffset);
    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void pointerDragged(int i, int i2, int i3) {

    }

    @Override
    public void pointerReleased(int i, int i2, int i3) {
        if (tutorialScene.animation.state == -1) {
            tutorialScene.onExternalEvent(12, null);
            ViewGameplay.switchScreen(null);
            // Touch dismissal also restarts the controllers after the switch.
            ControllerManager.start();
        }
    }

    @Override
    public void pointerPressed(int i, int i2, int i3) {

    }

    @Override
    public void update() {
        // The scene's update moves its animation state, which decides when input may dismiss the
        // screen.
        tutorialPanel.update();
        tutorialScene.update();
    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onCommand(int enunElementID, int eventID, String[] eventMessage) {

    }
}
