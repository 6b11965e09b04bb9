package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * Holds the game before a boss fight until a touch or scroll starts the stored cinematic and
 * returns to gameplay.
 */
public class ScreenBossFight extends Screen {
    public static Cinematic bossCinematic;
    public boolean closing = false;
    public static void clearCinematic() {
        ScreenBossFight.bossCinematic = null;
    }

    /**
     * The enemy argument is not used; only the cinematic is stored.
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

    @Override
    public void onPauseAnimEvent(int message) {

    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void initialize() {

    }

    @Override
    public void onScroll(int keyCode) {

        // Nothing happens until a cinematic has been set, so input before that is ignored.
        if (bossCinematic != null) {
            bossCinematic.start();
            ViewGameplay.switchScreen(null);
        }
    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void renderGameplay(PolygonSpriteBatch spriteBatch) {
        PolygonMap.getInstance().paintMap(spriteBatch);
    }

    @Override
    public void renderControls(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void onTouchDown(int x, int y, int id) {

    }

    @Override
    public void onTouchUp(int x, int y, int id) {

        if (bossCinematic != null) {
            bossCinematic.start();
            ViewGameplay.switchScreen(null);
        }
    }

    @Override
    public void onTouchDragged(int x, int y, int id) {

    }

    @Override
    public void layoutControls() {
        // Gameplay keeps updating behind this screen each layout pass.
        finishGameplay();
    }

    @Override
    public void onTextReceived(String message) {
    }

    @Override
    public void onEvent(int keyCode, int state, String[] params) {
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
    public void releaseResources() {
        // Re-entry guard; it is reset at the end so the screen can be released again.
        if (closing)
            return;

        closing = true;;

        if (this.gameplay != null)
            this.gameplay.clearSubViews();
        this.gameplay = null;


        super.releaseResources();

        closing = false;
    }
}
