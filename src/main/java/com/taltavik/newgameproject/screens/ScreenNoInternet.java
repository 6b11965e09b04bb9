/*
 * Shows a Spine popup over the dimmed gameplay map when the game is offline, with try-again and
 * remove-ads buttons. Taps are matched to skeleton bounding boxes on release. Each tap only starts
 * a click animation, and the action runs when that animation completes in
 * animationStateCompleteOfSkeleton. Try again with a connection resumes sounds, checks the ad
 * blocker, leaves the screen and plays the exit animation. Without a connection it plays a sound
 * and returns to idle. The no-ads button starts a purchase. update forces the exit animation once
 * ads are disabled, and finishing that animation also resumes sounds and leaves the screen.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.platform.AnimationEventListener;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.IAPPurchaseListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONObject;

public class ScreenNoInternet extends Screen implements AnimationEventListener {

	/**
	 * Animation ids are hashes of animation names, matched against skeleton.animationIndex and the
	 * completion index.
	 */
	public static final int entryAnim = PlatformService.hashString("entry");
	public static final int exitAnim = PlatformService.hashString("exit");
	public static final int idleAnim = PlatformService.hashString("idle");
	public static final int tryAgainClick1Anim = PlatformService.hashString("tryAgainClick1");
	public static final int tryAgainClick2Anim = PlatformService.hashString("tryAgainClick2");
	public static final int noAdClickAnim = PlatformService.hashString("noAdClick");


	public SpineSkeleton skeleton;
	public CollisionSpine collision;
	public String messageText;
	public Timer timer = new Timer(2.0F);
	public Bone tryAgainBone;
	public Bone noAdBone;


	public ScreenNoInternet(int key, GameView view) {
		super(key, view, "ScreenNoInternet");
		// Skeleton scale comes from the quitScreenScale entry of the scale config, defaulting to
		// 1.0.
		SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/internetDisconnect_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.getOrDefault("quitScreenScale", "1.0")));
		skeleton = new SpineSkeleton(this, skeletonResources);
		collision = new CollisionSpine(skeleton.skeleton);
		skeleton.skeleton.setPosition(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
		skeleton.setAnimationLooped(entryAnim, false);
		timer.play();
		SoundManager.loadGuiSounds();
		// The button bones are looked up once, so update can move the buttons each frame.
		tryAgainBone = skeleton.skeleton.findBone("tryAgain");
		noAdBone = skeleton.skeleton.findBone("noAd");

	}

	/**

	 * Skeleton events carry nothing this screen acts on; only animation completions matter.

	 */

	@Override

	public void animationEventOfSkeleton(int eventId, float floatValue, String eventName) {

	}


	@Override
	public void animationStateCompleteOfSkeleton(int eventIndex) {
		if (eventIndex == entryAnim) {
			skeleton.setAnimationLooped(idleAnim, true);
			return;
		}
		// The screen is switched back first, then the exit animation starts, and its completion
		// switches again.
		if (eventIndex == tryAgainClick1Anim) {
			SoundManager.resumeAll();
			OfflineLevelWallet.checkAdBlocker();
			ViewGameplay.switchScreen(null);
			skeleton.setAnimationLooped(exitAnim, false);
			return;
		}

		if (eventIndex == tryAgainClick2Anim) {
			skeleton.setAnimationLooped(idleAnim, true);
			return;
		}

		if (eventIndex == noAdClickAnim) {
			skeleton.setAnimationLooped(idleAnim, true);
			// The purchase is offered only with a connection; otherwise a failure dialog is shown
			// and the screen returns to idle.
			if (!Utility.isNetworkConnected()){
				IAP.showDialog(1010, "Failed","Purchase Failed, Please connect to the internet and try again", new String[]{"OK"}, null);
				return;
			}



			String productId = "remove_ads";

			try {
				// The SKU comes from the remote IAP config; if the config is missing or bad, the
				// exception is ignored and remove_ads is used.
				JSONObject jsonObject = new JSONObject(Game.getRemoteConfigString(ExtensionConstants.IAP_CONFIG_KEY));
				productId = jsonObject.getString("remove_ads_sku");

			} catch (Exception e) {


			}
			IAPManager.purchaseItem(productId, new IAPPurchaseListener() {
				public void onPurchaseComplete(String s) {
					// A completed purchase equips removeAds. On a later update, the ad check then
					// starts the exit animation, provided that item sets Game.areAdsDisabled.
					InformationCenter.equipItem("removeAds");
				}
			}, false);
			return;
		}


		if (eventIndex == exitAnim) {
			SoundManager.resumeAll();
			ViewGameplay.switchScreen(null);
			return;
		}
	}

	@Override
	public void deallocate() {

	}

	@Override
	public void activate() {
		logPopupImpression();
		// All sounds stop while the popup is shown and are resumed only on the try-again or exit
		// completions.
		SoundManager.stopAll();
		skeleton.setAnimationLooped(entryAnim, false);
		messageText = "text";
		// The message attachment is chosen once per activation, with text2 when an ad blocker was
		// detected.
		if (OfflineLevelWallet.isAdBlockerDetectedFlag()){
			messageText = "text2";
		}
	}

	@Override
	public void deactivate() {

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

	public void onResume() {

	}

	@Override
	public void paint(PolygonSpriteBatch spriteBatch) {
		ViewGameplay.getInstance().drawPolygonMap(spriteBatch);
	}

	@Override
	public void paintGUI(PolygonSpriteBatch spriteBatch) {
		// A translucent black rectangle 40 percent larger than the screen, starting 20 percent off
		// each edge, dims the map behind the popup.
		Bitmap.fillRect(spriteBatch,-GameManager.screenWidth * 0.2f,-GameManager.screenHeight * 0.2f,GameManager.screenWidth * 1.4f,GameManager.screenHeight * 1.4f,0,0,0,100);

		SpineSkeleton.draw(spriteBatch, skeleton.skeleton);

	}

	@Override
	public void pointerPressed(int pointer, int x, int y) {
	}

	@Override
	public void pointerReleased(int pointer, int x, int y) {
		String collisionBox = collision.getBoundingBoxNameAt(x, y);
		if (collisionBox.equals("tryAgain_box")){
			if (GameGDX.instance.platform.isNetworkConnected()) {
				// A click animation already playing is not restarted by repeated taps.
				if (skeleton.animationIndex != tryAgainClick1Anim) {
					skeleton.setAnimationLooped(tryAgainClick1Anim, false);
				}
			} else {
				if (skeleton.animationIndex != tryAgainClick2Anim) {
					// Without a connection a sound plays and the second click animation runs,
					// which only returns to idle.
					SoundManager.playSimple(152, false);
					skeleton.setAnimationLooped(tryAgainClick2Anim, false);
				}
			}
		}


		if (collisionBox.equals("noAd_box")){
			if (skeleton.animationIndex != noAdClickAnim) {
				skeleton.setAnimationLooped(noAdClickAnim, false);
			}
		}

	}

	@Override
	public void pointerDragged(int pointer, int x, int y) {

	}

	@Override
	public void update() {
		if(AdManager.isInterstitialDisabled() || Game.areAdsDisabled){
			// Checked every frame; the guard stops the exit animation from restarting on each
			// update.
			if (skeleton.animationIndex != exitAnim) {
				skeleton.setAnimationLooped(exitAnim, false);
			}
		}
		skeleton.update();
		collision.updateBounds();

		// Without a remove-ads product the no-ads button is moved off screen.
		if (OfflineLevelWallet.removeAdsSku == null ||
				OfflineLevelWallet.removeAdsSku.equalsIgnoreCase("NA")  ||
				OfflineLevelWallet.removeAdsSku.equals("")) {
			noAdBone.setPosition(-99999.0F, 9999999.0F);
			tryAgainBone.setX(0.0F);
		}

		// Reapplied every frame, so the message stays on the attachment chosen in activate.
		skeleton.skeleton.setAttachment("text",messageText);

	}

	@Override
	public void onMessage(String s) {

	}

	@Override
	public void onCommand(int eventID, int eventValue, String[] value2) {

	}

	public final void logPopupImpression(){
		try {
			// The impression event records level, highest unlocked level and the ad-blocker flag,
			// and any exception is swallowed.
			DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue<String, String>();
			dictionaryKeyValue.put("level",LevelInfo.getCurrentLevel().getName());
			dictionaryKeyValue.put("unlockedLevel",LevelInfo.getLastLevelUnlocked() + "");
			dictionaryKeyValue.put("isAdBlockerDetected",OfflineLevelWallet.isAdBlockerDetectedFlag()+"");
			AnalyticsManager.logEvent("forcedInternetPopUp_impression",dictionaryKeyValue,false);
		}
		catch (Exception e){

		}

	}

}
