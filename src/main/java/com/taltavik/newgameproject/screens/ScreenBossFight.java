/*
 * Keeps a boss cinematic in a static field and shows a screen that keeps gameplay updating and the
 * map painted. A key press or pointer release starts the cinematic and leaves the screen.
 * startBossCinematic must run first; with no cinematic stored, input does nothing.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;

public class ScreenBossFight extends Screen {
    public static Cinematic bossCinematic;
    public boolean closing = false;
    /**
     * Drops the reference without deallocating it, unlike disposeCinematic.
     */
    public static void clearCinematic() {
        ScreenBossFight.bossCinematic = null;
    }

    /**
     * Stores the cinematic before switching screens, so the boss screen's input handlers find it.
     */
    public static void startBossCinematic(Cinematic _cinematic, Enemy _enemy) {
        bossCinematic = _cinematic;
        ViewGameplay.player.onBossFightStart();
        ViewGameplay.switchScreen(ViewGameplay.bossFightScreen);
    }

    public ViewGameplay gameplay;

    public ScreenBossFight(int id, GameView v) {
        super(id, v, "ScreenBossFight");
        gameplay = (ViewGameplay) v;

    }

    public void onPauseAnimEvent(int message) {

    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void activate() {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public void load() {

    }

    @Override
    public void keyPressed(int keyCode) {

        // The cinematic is started before switchScreen(null) and stays stored afterwards.
        if (bossCinematic != null) {
            bossCinematic.start();
            ViewGameplay.switchScreen(null);
        }
    }

    @Override
    public void keyReleased(int keyCode) {

    }

    public void onPause() {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        PolygonMap.getInstance().paintMap(spriteBatch);
    }

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

        if (bossCinematic != null) {
            bossCinematic.start();
            ViewGameplay.switchScreen(null);
        }
    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    /**
     * The game world keeps updating through the gameplay view while this screen is shown.
     */
    @Override
    public void update() {
        finishGameplay();
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onCommand(int keyCode, int state, String[] params) {
    }

    public static void disposeCinematic() {
        if (bossCinematic != null) {
            bossCinematic._deallocateClass();
        }
        bossCinematic = null;
    }

    public final void finishGameplay() {
        this.gameplay.updateGame();
    }

    @Override
    public void dispose() {
        if (closing)
            return;

        // Guards against re-entry through super.dispose; reset at the end so a later dispose still
        // runs.
        closing = true;;

        if (this.gameplay != null)
            this.gameplay.clearSubViews();
        this.gameplay = null;


        super.dispose();

        closing = false;
    }
}
