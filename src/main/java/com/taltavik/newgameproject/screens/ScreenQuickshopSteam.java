/*
 * Shows the quick shop as a modal overlay on the gameplay map. activate locks mapped input, pauses
 * audio, builds a ButtonSelector from the shop's collision attachments and opens the shop. update
 * and paintGUI then drive the shop and the selector each frame. Touches reach the shop on pointer
 * release, and key code 150 replays the current selection as a touch at its position. deactivate
 * restores input, screen and audio through exitQuickshop.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.Mapper;

public class ScreenQuickshopSteam extends Screen {
	public ButtonSelector buttonSelector;
	public ScreenQuickshopSteam(int id,GameView gameView) {
		super(id, gameView, "ScreenQuickshopSteam");

		load();
	}

	/**
	 * Static, so it can close the shop from outside the screen. It unlocks input, clears the
	 * gameplay sub-screen, restarts controllers and resumes audio.
	 */
	public static void exitQuickshop()
	{
		Mapper.setInputLocked(false);
		ViewGameplay.switchScreen(null);
		ControllerManager.start();
		SoundManager.resumeAll();
		MusicManager.resumePaused();
	}

	@Override
	public void onMessage(String characters) {}
	@Override
	public void onCommand(int requestCode, int resultCode, String[] result) {}
	@Override
	public void keyReleased(int keyCode) {
		// A key release goes to the selector's onKeyPressed. With code 150 and a selection, the
		// selected button's position is sent to pointerReleased, the handler that reaches the
		// shop.
		if (buttonSelector != null){
			buttonSelector.onKeyPressed(keyCode);
			if (keyCode == 150 && buttonSelector.getSelected() != null){
				pointerReleased(0,(int)buttonSelector.getSelected().getX(),(int)buttonSelector.getSelected().getY());
			}
		}
	}
	public void onAnimationEnd(int animationId) { }
	@Override
	public void deallocate() { Deallocator.deallocate(this, null, false); }
	@Override
	public void activate()
	{
		Mapper.setInputLocked(true);
		MusicManager.pause();
		SoundManager.stopAll();
		// A new selector is built on every activation from the shop's current collision
		// attachments.
		buttonSelector = new ButtonSelector();
		buttonSelector.addSpineAttachments(HUDManager.quickShop.collision, true);
		HUDManager.quickShop.showShop();
	}

	@Override
	public void deactivate() {
		Mapper.setInputLocked(false);
		exitQuickshop();
	}
	@Override
	public void load() { }

	@Override
	public void update() {
		if (buttonSelector != null){
			buttonSelector.update();
		}
		if (HUDManager.quickShop != null){
			HUDManager.quickShop.updateAnimation();
		}
	}

	@Override
	public void paint(PolygonSpriteBatch polygonSpriteBatch) {
		ViewGameplay.getInstance().drawPolygonMap(polygonSpriteBatch);
	}

	@Override
	public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
		Bitmap.drawBitmapFloat(polygonSpriteBatch, BitmapCacher.transparentScreen, 0,0,0,0,0, GameManager.screenWidth, GameManager.screenHeight);
		if(HUDManager.quickShop != null)
		{
			HUDManager.quickShop.paint(polygonSpriteBatch);
		}
		if (buttonSelector != null){
			buttonSelector.render(polygonSpriteBatch);
		}

	}

	@Override
	public void pointerPressed(int button, int x, int y) {
	}

	@Override
	public void pointerDragged(int button, int x, int y)
	{

	}

	@Override
	public void pointerReleased(int button, int x, int y) {

		// Touches are ignored until the player profile has loaded.
		if(HUDManager.quickShop != null && PlayerProfile.profileLoaded)
		{
			HUDManager.quickShop.onTouch(x, y);
		}
	}



	public void reset() { }
	@Override
	public void keyPressed(int keyCode)
	{
		if(buttonSelector != null) {
			// This path forwards to pointerPressed, which is empty, so a key choice takes effect
			// through the release path.
			buttonSelector.onKeyReleased(keyCode);
			if (keyCode == 150 && buttonSelector.getSelected() != null)
				pointerPressed(0, (int) buttonSelector.getSelected().getX(), (int) buttonSelector.getSelected().getY());
		}
	}
}
