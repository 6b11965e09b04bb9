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
   public int alpha;
   public boolean disposing = false;

   public ViewGameplay gameplay;

   public ScreenFadeOut(int index, final GameView viewGameplay) {
      super(index, viewGameplay, "ScreenFadeOut");
      gameplay = (ViewGameplay) viewGameplay;
   }

   @Override
   public void onEnter(){
      timer = null;
      fadeDone = false;
      timer = new Timer(2.0F);
      timer.play();
   }

   @Override
   public void unload(){
      if (disposing){
         return;
      }
      disposing = true;

      if (gameplay != null) {
         gameplay.clearSubViews();
      }
      gameplay = null;

      if (timer != null) {
         timer.dispose();
      }
      timer = null;

      super.unload();

      disposing = false;
   }

   @Override
   public void onExit() {

   }

   @Override
   public void load() {

   }

   @Override
   public void onHide(final int cause) {

   }

   @Override
   public void onResize(final int cause) {

   }

   @Override
   public void deallocate() {
      Deallocator.deallocate(this, null, false);
   }

   @Override
   public void onResume() {

   }

   public static void releaseGameplay(){
      ControllerManager.reset();
      ViewGameplay.switchScreen(ViewGameplay.fadeOutScreen);
   }

   @Override
   public void paint(final PolygonSpriteBatch polygonSpriteBatch) {
      PolygonMap.getInstance().paint(polygonSpriteBatch);
   }

   @Override
   public void render(final PolygonSpriteBatch polygonSpriteBatch) {
      if (fadeDone){
         Bitmap.fillRect(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, alpha);
      }
   }

   @Override
   public void onTouchDown(final int x, final int y, final int pointer) {

   }

   @Override
   public void onTouchUp(final int x, final int y, final int pointer) {

   }

   @Override
   public void onTouchDragged(final int x, final int y, final int pointer) {

   }

   @Override
   public void update() {
      updateFade();
   }

   // Waits for the timer, then fades to black and leaves the level once fully opaque.
   public final void updateFade(){
      if (timer.hasElapsed()) {
         timer.stop();
         fadeDone = true;
         alpha = 0;
         return;
      }

      if (fadeDone){
         if (alpha == 255){
             LevelInfo.getCurrentLevel().setCompleted(true);
             LevelInfo.setLevelResult(1);
             LevelInfo.saveLevelData();
             Game.changeView(506);


                if(Game.rewardSettings.isEnabled())
                {
                    if (!InformationCenter.isUnlocked("smg1"))
                    {
                        InformationCenter.unlock("smg1");
                        InformationCenter.equip("smg1");
                    }
                }

            return;
         }

         alpha += 2;
         if (alpha > 255){
            alpha = 255;
         }
      }
   }

   @Override
   public void onAnimationEvent(final int i) {

   }

   @Override
   public void onMessage(final String s) {

   }

   @Override
   public void onEvent(final int event, final int eventID, final String[] param) {

   }
}
