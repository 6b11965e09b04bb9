/*
 * Plays an intro in which three lines of text fade in over a black screen while a timer runs. Then
 * the overlay and the text fade out together, and the loading screen is shown. activate resets the
 * fade and sets the default volume to 0, and deactivate sets it back to 1. update drives the whole
 * sequence through updateFade.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class ScreenFadeIn extends Screen {


    public ViewGameplay gameplay;

    /**
     * Alpha of the black overlay: 255 at start, lowered by 2 per update once fadingOut is set.
     */
    public int fadeAlpha;
    /**
     * Alpha of the intro text: raised while the timer runs, then tied to fadeAlpha during the
     * fade-out.
     */
    public int textAlpha;
    public boolean fadingOut;
    public Timer fadeTimer;
    public String[] introLines;

    public GameFont font;

    public boolean disposed = false;

    public ScreenFadeIn(int id, GameView v) {
        super(id, v, "ScreenFadeIn");
        gameplay = (ViewGameplay) v;

        this.introLines = new String[]{
                "July 30 2701",
                "Earth is under attack & humanity is at the edge of extinction.",
                "A soldier named Max rises out of nowhere to be the last hope of saving the World."
        };

        // If the font fails to load, the stack trace is printed and font stays null.
        try {
            font = new GameFont("fonts/prologueFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    public void onPauseAnimEvent(int message) {

    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void activate() {
        fadingOut = false;
        fadeAlpha = 255;
        // The fade-out waits until this timer's update returns true.
        this.fadeTimer = new Timer(5.0f);
        this.fadeTimer.play();
        Game.defaultVolume = 0;
    }

    @Override
    public void deactivate() {
        Game.defaultVolume = 1;
    }

    @Override
    public void load() {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    public void onPause() {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        Bitmap.drawColoredPixel(spriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, fadeAlpha);
        this.drawIntroText(spriteBatch);
    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void update() {
        updateFade();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int keyCode, int state, String[] params) {

    }

    public final void updateFade(){
        // When the timer's update returns true, the timer stops and fade-out begins. In later
        // updates fadeAlpha falls by 2, clamped at 0, and textAlpha copies it. From 255 this takes
        // 128 steps, the last going from 1 to -1 and clamped to 0, and the following update shows
        // the loading screen.
        if(this.fadeTimer.update()){

            this.fadeTimer.stop();
            fadingOut = true;
        } else if (this.fadingOut) {
            // Returns before touching the alphas, and runs on every update that finds fadeAlpha at
            // 0.
            if (this.fadeAlpha == 0) {
                ControllerManager.resume();
                ViewGameplay.showLoadingScreen();
                return;
            }
            this.fadeAlpha -= 2;
            if (this.fadeAlpha < 0) this.fadeAlpha = 0;
            this.textAlpha = this.fadeAlpha;
        }

        // Text fades in by 3 per update while the timer runs, reaching 255 after 85 updates from
        // 0.
        if (fadeTimer.isRunning()) {
            this.textAlpha += 3;
            if (this.textAlpha > 255) textAlpha = 255;
        }
    }

    public final void drawIntroText(PolygonSpriteBatch _spriteBatch){
        float startY = GameManager.screenHeight * 0.40f;
        float startX = GameManager.screenWidth / 2;
        // Each line is centred on half the screen width, and startX is reset after every line. The
        // first line is centred vertically at 40% of height, and each later line sits one line
        // height plus 20 further along y.
        for(int i=0; i< this.introLines.length ; i++) {
            startX = startX - this.font.measureWidth(this.introLines[i]) / 2;
            float lineY = startY - this.font.getLineHeight() / 2;
            this.font.drawTinted(this.introLines[i], _spriteBatch, startX, lineY, 255, 255, 255, this.textAlpha, 1.0f);
            startY += this.font.getLineHeight() + 20;
            startX = GameManager.screenWidth / 2;
        }
    }

    @Override
    public void dispose() {
        if (disposed)
            return;

        // Guards against re-entry through super.dispose; reset at the end so a later dispose still
        // runs.
        disposed = true;

        if (this.font != null){
            this.font.dispose();

        }
        this.font = null;


        if (this.gameplay != null)
            this.gameplay.clearSubViews();
        this.gameplay = null;

        if (this.fadeTimer != null)
            this.fadeTimer.dispose();
        this.fadeTimer = null;

        this.introLines = null;

        super.dispose();

        disposed = false;

    }
}
