/*
 * Plays a door transition over the gameplay map while the player is reset. load puts the door
 * animation in state 0. update then advances it each frame and polls its state. State 1 either
 * shows a cached ad or starts the exit by setting state 2, and state 3 respawns the player and
 * clears the sub-screen. activate reruns load, so each reset restarts the door.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerStateDie;
import com.taltavik.newgameproject.screenanimation.ScreenAnim;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageDoor;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.admanager.AdManager;

public class ScreenReset extends Screen {
	public ViewGameplay gameplayView;
	public boolean disposing = false;

	public ScreenReset(int id,GameView gameView) {
		super(id, gameView, "ScreenReset");
		// The cast requires the owning view to be a ViewGameplay.
		gameplayView = (ViewGameplay) gameView;
		// Created before load, which uses it at once.
		doorAnim = new ScreenAnimImageDoor();
		load();
	}

	public void onAnimationEvent(int trackIndex, float time, String event) {

	}

	@Override
	public void onMessage(String characters) {
	}

	@Override
	public void onCommand(int requestCode, int resultCode, String[] result) {
	}

	@Override
	public void keyReleased(int keyCode) {
	}

	public void playExitAnimation()
	{
		doorAnim.setState(2);
	}

	@Override
	public void dispose() {
		if(disposing) return;
		disposing = true;
		if(doorAnim != null) {
			doorAnim.dispose();
		}
		doorAnim = null;
		if(gameplayView != null) {
			// Teardown also clears the gameplay view's sub-views.
			gameplayView.clearSubViews();
		}
		gameplayView = null;
		super.dispose();
		disposing = false;
	}
	public void onAnimationEnd(int animationId) {
	}
	@Override
	public void deallocate() { Deallocator.deallocate(this, null, false);
	}
	@Override
	public void activate() { load(); }
	@Override
	public void deactivate() { }
	@Override
	public void load() {
		doorAnim.setState(0);
		doorAnim.update();
	}
	@Override
	public void update() {
		doorAnim.update();
		int state = doorAnim.getState();
		if (state == 1) {
			finishReset();
			// Runs only while maxLevels is not 51, and showing either ad sets it to 51. A cached
			// "start" ad is preferred over "middle", and each shown ad is followed by requests for
			// the others. With ads disabled or nothing cached, the exit animation starts instead.
			if(Game.maxLevels != 51){
					if (!Game.areAdsDisabled && AdManager.isAdCached("start")) {
						Game.maxLevels = 51;
						AdManager.showAd("start");
						AdManager.requestAd("middle");
						AdManager.requestAd("end");
					} else {
						if (!Game.areAdsDisabled && AdManager.isAdCached("middle")) {
							Game.maxLevels = 51;
							AdManager.showAd("middle");
							AdManager.requestAd("start");
						} else {
							playExitAnimation();
							AdManager.requestAd("start");
						}
					}

			}
		}

		else if (state == 3) {
			// The next "start" ad is requested before the player respawns and the screen returns
			// to gameplay.
			AdManager.requestAd("start");
			PlayerStateDie.getInstance().respawnPlayer();
			ViewGameplay.switchScreen(null);
		}
	}

	public final void finishReset() {
	}

	public void reset() {

	}

	@Override
	public void keyPressed(int keyCode) {
	}

	@Override
	public void paint(PolygonSpriteBatch g) {
		// The screen is cleared before the map is drawn; paintGUI then draws the door over it.
		Bitmap.clearScreen();
		gameplayView.drawPolygonMap(g);
	}

	@Override
	public void paintGUI(PolygonSpriteBatch g) {

		doorAnim.draw(g);
	}

	@Override
	public void pointerPressed(int button, int x, int y) {

	}

	@Override
	public void pointerDragged(int button, int x, int y) {

	}

	@Override
	public void pointerReleased(int button, int x, int y) {

	}

	public ScreenAnim doorAnim;

}
