/*
 * Shows the gameplay map and, after a two-second hold, darkens it with a black overlay whose alpha
 * rises on each update until fully opaque. At that point it marks the current level completed and
 * changes view. activate starts the hold timer. update runs updateFade, which sets fadeDone and
 * steps alpha. paintGUI reads both values to draw the overlay over what paint draws.
 * releaseGameplay is the static way in: it pauses controllers and switches gameplay to the shared
 * fadeOutScreen.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class ScreenFadeOut extends Screen {

   public Timer timer;
   public boolean fadeDone;
   /**
    * Overlay opacity on a 0 to 255 scale; it is reset to 0 only when the hold ends, not on
    * activation.
    */
   public int alpha;
   /**
    * Re-entry guard: a dispose reached while one is already running returns at once, and clearing
    * the flag at the end lets a later dispose run in full.
    */
   public boolean disposing = false;

   public ViewGameplay gameplay;

   public ScreenFadeOut(int index, final GameView viewGameplay) {
      super(index, viewGameplay, "ScreenFadeOut");
      gameplay = (ViewGameplay) viewGameplay;
   }

   @Override
   public void activate(){
      timer = null;
      fadeDone = false;
      // A fresh timer on every activation, so a reshown screen waits the full two seconds again
      // while fadeDone keeps the overlay hidden.
      timer = new Timer(2.0F);
      timer.play();
   }

   @Override
   public void dispose(){
      if (disposing){
         return;
      }
      disposing = true;

      // Sub-views are cleared through the gameplay view before the reference to it is dropped.
      if (gameplay != null) {
         gameplay.clearSubViews();
      }
      gameplay = null;

      if (timer != null) {
         timer.dispose();
      }
      timer = null;

      super.dispose();

      disposing = false;
   }

   @Override
   public void deactivate() {

   }

   @Override
   public void load() {

   }

   @Override
   public void keyPressed(final int keyCode) {

   }

   @Override
   public void keyReleased(final int keyCode) {

   }

   @Override
   public void deallocate() {
      Deallocator.deallocate(this, null, false);
   }

   public void onResume() {

   }

   public static void releaseGameplay(){
      ControllerManager.pause();
      // Targets the instance built in ScreenLoading.createScreens, so that must have run first.
      ViewGameplay.switchScreen(ViewGameplay.fadeOutScreen);
   }

   @Override
   public void paint(final PolygonSpriteBatch polygonSpriteBatch) {
      // The map keeps drawing underneath, so the overlay darkens the live scene.
      PolygonMap.getInstance().paintMap(polygonSpriteBatch);
   }

   @Override
   public void paintGUI(final PolygonSpriteBatch polygonSpriteBatch) {
      if (fadeDone){
         Bitmap.fillRect(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, alpha);
      }
   }

   @Override
   public void pointerPressed(int pointer, int x, int y) {

   }

   @Override
   public void pointerReleased(int pointer, int x, int y) {

   }

   @Override
   public void pointerDragged(int pointer, int x, int y) {

   }

   @Override
   public void update() {
      updateFade();
   }

   // Waits for the timer, then fades to black and leaves the level once fully opaque.
   public final void updateFade(){
      // The update on which the hold ends only starts the fade at alpha 0; stepping happens on
      // later updates.
      if (timer.update()) {
         timer.stop();
         fadeDone = true;
         alpha = 0;
         return;
      }

      if (fadeDone){
         // Completion needs exactly 255, which the clamp below always reaches.
         if (alpha == 255){
             LevelInfo.getCurrentLevel().setCompleted(true);
             LevelInfo.lastPlayedIndex = LevelInfo.getCurrentLevel().getLevelId();
             // As on a level clear, the last level has no next level to unlock.
             if (LevelInfo.getCurrentLevel().getLevelId() < LevelInfo.lastIndex) {
                 LevelInfo.unlockNextLevel();
             }
             Game.changeView(506);


                if(Game.rewardSettings.getValue())
                {
                    if (!InformationCenter.isItemEnabled("smg1"))
                    {
                        InformationCenter.equipItem("smg1");
                        InformationCenter.equipItem("smg1");
                    }
                }

            return;
         }

         // Steps run 0, 2, … 254, then 256 is clamped to 255, so 128 steps pass before completion.
         alpha += 2;
         if (alpha > 255){
            alpha = 255;
         }
      }
   }

   public void onAnimationEvent(final int i) {

   }

   @Override
   public void onMessage(final String s) {

   }

   @Override
   public void onCommand(final int event, final int eventID, final String[] param) {

   }
}
