/*
 * Shows a full-screen promotional view that plays a looping local video, with play, optional buy
 * and cancel buttons placed from the parameter dictionary. The constructor registers the view and
 * starts the skip timer. It then builds the textures, buttons and video player on the GL thread
 * and sets ready last, so draw, updateView and the touch handlers do nothing until that block
 * finishes. While the skip timer is enabled, a radial countdown takes the place of the cancel
 * button, and back or cancel input does not close the view. A play or video click logs events and
 * then, on the shared executor, releases the video and opens the app or its store page; closing
 * logs events and deallocates the view.
 */
package com.taltavik.riextensions.admanager;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GUIObject;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.Timer;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.promoanims.PromoWidget;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.RadialCircleBitmapFill;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.video.VideoPlayer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ViewHouseAd extends GameView implements LifeCycleEventListener {

    public static float defaultScale = 0.6f, fontScale = 0.6f;
    /**
     * A single-threaded executor shared by all instances, so click handling from successive clicks
     * runs one at a time in submission order.
     */
    static ExecutorService executor = null;
    /**
     * clickSource is set by handleClick before work is queued, and is read back by
     * sendAnalyticsEvent and sendServerEvent when they report a click.
     */
    String eventUrl, storeUrl, campaignId, spotName, directoryPath, clickSource;
    GUIObject playButton, buyButton, videoClickArea, cancelButton;
    VideoPlayer videoPlayer;
    /**
     * ready gates drawing, updates and input. closing stops a second cancel tap from closing
     * again. touchDown makes onTouchUp act only after this view has handled a down event.
     */
    boolean ready, closing, touchDown;
    boolean videoClickable;
    Texture videoThumbTexture;
    Bitmap selectorBitmap;
    String skuId;
    private int screenWidth, screenHeight;
    private float offsetX, offsetY; // screen-space origin when viewport is centered (letterbox/pillarbox)
    private boolean portrait;
    /**
     * Geometric mean of the width and height ratios against the base resolution; every button
     * scale is multiplied by it.
     */
    private float uiScale;
    private Timer skipTimer;
    /**
     * Set by onResume, so that updateView can recreate a video player that was released.
     */
    private boolean reloadVideo;
    private Bitmap skipTimerBitmap;
    private RadialCircleBitmapFill skipTimerFill;
    private GameFont skipFont;

    public ViewHouseAd(DictionaryKeyValue parameters) {
        super("ViewHouseAd", 14, parameters);

        visible = true;

        // Created lazily on the first view and never replaced, so later views reuse the same
        // thread.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        // skipFont may stay null if loading fails; draw then shows the radial fill without the
        // countdown number.
        try {
            skipFont = new GameFont("skipAdFont/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ExtensionGDX.clientInterface.onExtensionViewShown(true, true);
        // Registers for pause and resume callbacks; deallocate removes this listener again.
        ExtensionManager.lifeCycleListeners.add(this);
        String skipAdTimer = RemoteConfigManager.getValueOrDefault("skipAdTimerInSec", "0");
        // Duration in seconds from remote config, defaulting to "0". A value that does not parse
        // as a float throws here, before any layout is scheduled.
        skipTimer = new Timer(Float.parseFloat(skipAdTimer));
        // All texture, button and video setup happens inside this GL-thread block. If any step
        // throws, it is printed and ready stays false, so the view never draws or takes input.
        ExtensionGDX.runOnGlThread(() -> {
            try {

                Viewport viewport = ExtensionGDX.clientInterface.getGuiViewport();
                if (viewport != null) {
                    screenWidth = Math.round(viewport.getWorldWidth());
                    screenHeight = Math.round(viewport.getWorldHeight());
                    // The offset is the camera centre minus half the world size. For example, a
                    // camera at (640,360) over a 1280x720 world gives an offset of (0,0), and a
                    // camera moved right by 100 gives offsetX 100.
                    offsetX = viewport.getCamera().position.x - viewport.getWorldWidth() / 2f;
                    offsetY = viewport.getCamera().position.y - viewport.getWorldHeight() / 2f;
                } else {
                    // Without a viewport, width and height are taken from the screen size.
                    screenWidth = ExtensionGDX.getWidth();
                    screenHeight = ExtensionGDX.getHeight();
                    offsetX = 0;
                    offsetY = 0;
                }

                // A screen counts as portrait only when it is strictly narrower than it is tall; a
                // square screen is treated as landscape.
                portrait = screenWidth < screenHeight;
                double baseScreenWidth = 1280.0;
                double baseScreenHeight = 720.0;
                // The base resolution is 1280x720 in landscape and 720x1280 in portrait. A
                // "wearos" build uses 720 for width in both orientations, giving 720x720 in
                // landscape and, with the base height still 720, in portrait too.
                if (portrait) {
                    if (!Utility.getBuildType().equals("wearos")) {
                        baseScreenWidth = 720.0;
                        baseScreenHeight = 1280.0;
                    } else {
                        baseScreenWidth = 720.0;
                    }
                } else {
                    if (Utility.getBuildType().equals("wearos")) {
                        baseScreenWidth = 720.0;
                    }
                }
                double wRatio = screenWidth / baseScreenWidth;
                double hRatio = screenHeight / baseScreenHeight;
                // Averaging the logarithms gives the geometric mean of the two ratios. For
                // example, 1920x1080 against 1280x720 gives 1.5, while 1600x720 gives sqrt(1.25 x
                // 1.0), about 1.118.
                double scaleRatio = Math.log10(wRatio) * 0.5 + Math.log10(hRatio) * 0.5;
                float scale = (float) Math.pow(10, scaleRatio);
                uiScale = scale;

                eventUrl = (String) parameters.get("event_url");
                storeUrl = (String) parameters.get("store_url");
                spotName = (String) parameters.get("spot_name");
                campaignId = (String) parameters.get("campaign_id");
                directoryPath = (String) parameters.get("directory_path");

                // Asset paths are resolved in local storage under the directory given by
                // directory_path; a missing file throws and aborts setup.
                Texture selectorTexture = new Texture(Gdx.files.local(String.format("%s/selector.png", directoryPath)));
                selectorBitmap = new Bitmap(selectorTexture);

                JSONObject playButtonObject = (JSONObject) parameters.get("play_button");

                // The position is "fx,fy", as fractions of the landscape screen. In portrait, x =
                // W*fy and y = H*(1-fx). For example, "0.9,0.1" on a 720x1280 screen gives
                // (72,128). Math.abs turns negative products positive.
                String playButtonPositionString = playButtonObject.getString("position");
                String[] h = playButtonPositionString.split(",");
                Vector2 playButtonPosition;
                // In portrait the layout is rotated, so the two position fractions swap axes.
                if (portrait) {
                    playButtonPosition = new Vector2(
                            offsetX + Math.abs(screenWidth * Float.parseFloat(h[1])),
                            offsetY + Math.abs(screenHeight * (1f - Float.parseFloat(h[0])))
                    );
                } else {
                    playButtonPosition = new Vector2(
                            offsetX + Math.abs(screenWidth * Float.parseFloat(h[0])),
                            offsetY + Math.abs(screenHeight * Float.parseFloat(h[1]))
                    );
                }
                Texture playButtonTexture = new Texture(Gdx.files.local(String.format("%s/playnow.png", directoryPath)));
                playButtonTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                Bitmap playButtonBitmap = new Bitmap(playButtonTexture);
                playButton = GUIObject.createAtCoords(1, (int) playButtonPosition.x, (int) playButtonPosition.y, playButtonBitmap);

                float playButtonScale = Float.parseFloat(playButtonObject.get("scale").toString());
                // The configured scale is multiplied by uiScale, so the button keeps its size
                // relative to the screen.
                playButton.setScale(playButtonScale * uiScale);

                if (portrait) {
                    playButton.setRotation(90f);
                }

                // Called only after portrait, the screen size, the offsets and uiScale are set,
                // because setupBuyButton uses all of them.
                if (parameters.containsKey("buy_button")) {
                    setupBuyButton(parameters);
                }

                JSONObject closeButtonObject = (JSONObject) parameters.get("close_button");
                String cancelButtonPositionString = closeButtonObject.getString("position");
                String[] k = cancelButtonPositionString.split(",");
                Vector2 cancelButtonPosition;
                if (portrait) {
                    cancelButtonPosition = new Vector2(
                            offsetX + Math.abs(screenWidth * Float.parseFloat(k[1])),
                            offsetY + Math.abs(screenHeight * (1f - Float.parseFloat(k[0])))
                    );
                } else {
                    cancelButtonPosition = new Vector2(
                            offsetX + Math.abs(screenWidth * Float.parseFloat(k[0])),
                            offsetY + Math.abs(screenHeight * Float.parseFloat(k[1]))
                    );
                }
                Texture cancelButtonTexture = new Texture(Gdx.files.local(String.format("%s/cancel.png", directoryPath)));
                cancelButtonTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                Bitmap cancelButtonBitmap = new Bitmap(cancelButtonTexture);
                // The height and width are passed in that order to createFromBitmap.
                cancelButton = GUIObject.createFromBitmap(2, (int) cancelButtonPosition.x, (int) cancelButtonPosition.y, cancelButtonBitmap, cancelButtonBitmap.getHeight(), cancelButtonBitmap.getWidth());
                float cancelButtonScale = Float.parseFloat(closeButtonObject.get("scale").toString());
                cancelButton.setScale(cancelButtonScale * uiScale);

                if (portrait) {
                    cancelButton.setRotation(90f);
                }

                skipTimerBitmap = new Bitmap("donotdelete/skipAdTimer.png");
                // The countdown fill is centred on the cancel button, so it must be built after
                // the cancel button is positioned and scaled. It runs for the timer's full
                // duration.
                skipTimerFill = new RadialCircleBitmapFill(cancelButton.getCenterX() - skipTimerBitmap.getWidth() / 2f, cancelButton.getCenterY() - skipTimerBitmap.getHeight() / 2f, skipTimer.getTotalTime(), skipTimerBitmap);

                // This cast unboxes the parameter, so a missing isVideoClickable entry throws and
                // aborts setup.
                videoClickable = (Boolean) parameters.get("isVideoClickable");
                // A blank rectangle that covers the whole visible area and is centred on it; it
                // catches taps anywhere on the video.
                videoClickArea = GUIObject.createBlank(3, (int) (offsetX + screenWidth / 2f), (int) (offsetY + screenHeight / 2f), screenWidth, screenHeight);

                // The thumbnail is optional. If it fails to load, draw shows nothing until the
                // first video frame is available.
                try {
                    Texture videoThumbTexture = new Texture(Gdx.files.local(String.format("%s/videothumb.png", directoryPath)));
                    this.videoThumbTexture = videoThumbTexture;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (videoThumbTexture != null) {
                    videoThumbTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                }

                // Takes the first file whose lowercased name contains "video-new.". File.list
                // gives no fixed order, so with several matches any one may be used. With no
                // match, indexing [0] throws and aborts setup.
                String[] newVideos = Gdx.files.local(directoryPath).file().list((dir, name) -> name.toLowerCase().contains("video-new."));

                String videoFileName = newVideos[0];

                videoPlayer = new VideoPlayer();

                videoPlayer.load(Gdx.files.local(String.format("%s/%s", directoryPath, videoFileName)));
                videoPlayer.setLooping(true);

                // The video is silenced when the client reports muted audio; otherwise its volume
                // is left unchanged.
                if (ExtensionGDX.clientInterface.isAudioMuted()) {
                    videoPlayer.setVolume(0);
                }
                videoPlayer.play();
                Bitmap.setCurrentBitmap(selectorBitmap);
                // Set only after the buttons and video exist, which is the condition the draw,
                // update and touch handlers rely on.
                ready = true;

                // Impression events fire once per view, and only after setup has succeeded.
                sendAnalyticsEvent("houseAdImpression");
                sendServerEvent("impression");

                try {
                    // Wrapped separately so that a failing notification does not undo ready, which
                    // is already set.
                    AdManager.onAdShown((String) parameters.get("spot_name"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        // The skip timer starts as soon as the constructor returns, not when setup on the GL
        // thread finishes.
        skipTimer.start();
    }

    /**
     * Opens the URL normally when intentTypeForHouseAd is "default", and through the alternative
     * store opener for any other value.
     */
    private static void launchStoreIntent(String storeUrl) {
        String intentType = RemoteConfigManager.getValueOrDefault("intentTypeForHouseAd", "default");

        if (intentType.equals("default")) {
            Utility.openUrl(storeUrl);
        } else {
            Utility.openAmazonStore(storeUrl);
        }
    }

    /**
     * The field is cleared before release so that draw falls back to the thumbnail, touch input is
     * ignored and loadVideo may build a new player. onEnd is passed on to release.
     */
    public void releaseVideo(Runnable onEnd) {
        if (videoPlayer == null) return;
        VideoPlayer videoPlayer = this.videoPlayer;
        this.videoPlayer = null;
        videoPlayer.release(onEnd);
    }

    private void sendServerEvent(String eventName) {
        // Each event gets its own thread, so the network request never blocks the caller.
        // Concurrent events are not ordered.
        new Thread(() -> {

            // Starts from the shared default parameters and then adds the promo service name,
            // session timing, country and device fields.
            DictionaryKeyValue eventParams = Utility.getDefaultParams();

            eventParams.put("serverSideServiceName", "promos");
            eventParams.put("eventName", eventName);
            eventParams.put("sessionTimeStamp", Long.toString(RIAnalyticsAgent.getSessionTimeStamp()));
            eventParams.put("packageName", "com.taltavik.promo");
            // WebGL builds take the country code from Utility; other platforms use the analytics
            // helper.
            String countryISO = PlatformService.isWebGL() ? Utility.getCountryCode() : RIAnalyticsHelper.getCountryISO();
            eventParams.put("countryISO", countryISO);
            // eventOffset is the milliseconds since the session timestamp.
            eventParams.put("eventOffset", Long.toString(System.currentTimeMillis() - RIAnalyticsAgent.getSessionTimeStamp()));
            eventParams.put("firstSessionTimeStamp", Long.toString(RIAnalyticsAgent.getFirstSessionTimeStamp()));
            eventParams.put("deviceModel", RIAnalyticsHelper.getDeviceModel());
            eventParams.put("deviceSubModel", RIAnalyticsHelper.getDeviceSubModel());
            try {
                String intentType = RemoteConfigManager.getValueOrDefault("intentTypeForHouseAd", "default");
                eventParams.put("intentType", intentType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only click events carry the source, taken from the clickSource field as handleClick
            // set it.
            if (Objects.equals(eventName, "click")) {
                eventParams.put("source", clickSource);
            }

            // A nested object holding campaign_id, plus day_num, android_id and session_num (from
            // launchCount) when the defaults contain them.
            DictionaryKeyValue eventParameters = new DictionaryKeyValue();

            eventParameters.put("campaign_id", campaignId);

            if (eventParams.containsKey("day_num")) {
                eventParameters.put("day_num", String.valueOf(eventParams.get("day_num")));
            }

            if (eventParams.containsKey("android_id")) {
                eventParameters.put("android_id", (String) eventParams.get("android_id"));
            }

            if (eventParams.containsKey("launchCount")) {
                eventParameters.put("session_num", (String) eventParams.get("launchCount"));
            }

            eventParams.put("eventParameters", new JSONObject(eventParameters.map));

            try {
                // Nothing is posted when eventUrl is null or empty, or while focus changes are
                // paused; the event is then dropped.
                if (eventUrl != null && !eventUrl.isEmpty() && !ExtensionManager.focusChangesPaused) {
                    URL url = new URL(eventUrl);

                    JSONObject postData = new JSONObject(eventParams.map);

                    HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
                    // Waits at most 15 s to connect and 10 s for the response. A timeout or other
                    // failure is printed and not retried.
                    httpUrlConnection.setReadTimeout(10000);
                    httpUrlConnection.setConnectTimeout(15000);
                    httpUrlConnection.setRequestMethod("POST");
                    httpUrlConnection.setDoInput(true);
                    httpUrlConnection.setDoOutput(true);
                    httpUrlConnection.setRequestProperty("Content-Type", "application/json");

                    OutputStream os = httpUrlConnection.getOutputStream();
                    os.write(postData.toString().getBytes("UTF-8"));
                    os.close();

                    // Reading the response code makes the request run to completion; the code
                    // itself is ignored.
                    httpUrlConnection.getResponseCode();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void deallocate() {
        // Cleared at once, so draw, updates and input stop before the GL-thread cleanup disposes
        // the resources they use.
        ready = false;
        ExtensionGDX.runOnGlThread(() -> {
                    if (videoThumbTexture != null) {
                        videoThumbTexture.dispose();
                    }
                    if (videoPlayer != null) {
                        videoPlayer.release(null);
                    }
                    // Assumes setup created the play and cancel buttons; the buy button is
                    // optional and checked for null.
                    playButton.deallocate();

                    if (buyButton != null) {
                        buyButton.deallocate();
                    }

                    cancelButton.deallocate();

                    ExtensionManager.lifeCycleListeners.remove(this);
                    ExtensionGDX.clientInterface.onExtensionViewHidden();
                }
        );
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        if (keyCode == 4) { // BACK KEY
            if (ready) {
                // While the skip timer is enabled the key is still consumed, but the view stays
                // open.
                if (!skipTimer.isEnabled())
                    closeAd();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Same rule as the back key in onKeyUp: once ready, the press is always consumed, but it
        // closes the view only after the skip timer is done.
        if (ready) {
            if (!skipTimer.isEnabled())
                closeAd();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void draw(PolygonSpriteBatch spriteBatch) {

        if (!ready) return;

        try {
            Texture videoFrame = null;
            if (videoPlayer != null) {
                // videoFrame stays null until the player yields a texture, and the thumbnail is
                // drawn in its place.
                videoFrame = videoPlayer.getTexture();
            }
            if (portrait) {
                // Landscape content is drawn rotated by -90 degrees so that it fills the portrait screen.
                final float drawWidth = 1.0f;
                final float drawHeight = 1.0f;
                if (videoFrame == null && videoThumbTexture != null) {
                    // The image is drawn at H x W from the top-left corner (offsetX, offsetY+H)
                    // and rotated -90 degrees around that corner, so after rotation it fills the W
                    // x H screen. The last argument flips it vertically.
                    spriteBatch.draw(
                            videoThumbTexture,
                            offsetX, offsetY + screenHeight,
                            0, 0,
                            screenHeight, screenWidth,
                            drawWidth, drawHeight,
                            -90,
                            0, 0,
                            videoThumbTexture.getWidth(), videoThumbTexture.getHeight(),
                            false, true
                    );
                } else if (videoFrame != null) {
                    spriteBatch.draw(
                            videoFrame,
                            offsetX, offsetY + screenHeight,
                            0, 0,
                            screenHeight, screenWidth,
                            drawWidth, drawHeight,
                            -90,
                            0, 0,
                            videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(),
                            false, true);
                }
            } else {
                if (videoFrame == null && videoThumbTexture != null) {
                    spriteBatch.draw(videoThumbTexture, offsetX, offsetY, screenWidth, screenHeight, 0, 0, videoThumbTexture.getWidth(), videoThumbTexture.getHeight(), false, true);
                } else if (videoFrame != null) {
                    // In landscape, the full video frame, with its source size taken from the
                    // player, is stretched over the visible area and flipped vertically.
                    spriteBatch.draw(videoFrame, offsetX, offsetY, screenWidth, screenHeight, 0, 0, videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(), false, true);
                }
            }

            playButton.draw(spriteBatch);

            if (buyButton != null)
                buyButton.draw(spriteBatch);

            // While the timer is enabled, the radial fill and countdown are drawn in place of the
            // cancel button.
            if (skipTimer.isEnabled()) {
                skipTimerFill.paint(spriteBatch);
                if (skipFont != null) {
                    // The remaining seconds are truncated. For example, a 5 s timer at 2.3 s
                    // elapsed shows "2".
                    String skipTimerText = "" + ((int) (skipTimer.getTotalTime() - skipTimer.getElapsedTime()));

                    // The text is centred on the cancel button. Both the measured width and the
                    // line height are scaled by fontScale.
                    float textX = cancelButton.getCenterX() - skipFont.getTextWidth(skipTimerText) / 2f * fontScale;
                    float fontY = cancelButton.getCenterY() - (skipFont.getLineHeight() * fontScale) / 2f;

                    if (portrait) {
                        float pivotX = cancelButton.getCenterX();
                        float pivotY = cancelButton.getCenterY();
                        // In portrait the text is rotated 90 degrees about the button centre,
                        // matching the rotated buttons.
                        skipFont.drawRotatedAround(spriteBatch, skipTimerText, textX, fontY, fontScale, pivotX, pivotY, 90f);
                    } else {
                        skipFont.draw(spriteBatch, skipTimerText, textX, fontY, fontScale);
                    }
                }


            } else {
                cancelButton.draw(spriteBatch);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchDown(int touchID, float x, float y) {
        if (!ready) return false;

        if (ExtensionGDX.clientInterface.isTouchDisabled()) return false;

        // Set before the remaining checks, so that a later up event is processed even if this
        // method returns false.
        touchDown = true;

        if (videoPlayer == null) return false;
        if (videoClickable && videoClickArea == null) return false;
        if (playButton == null || cancelButton == null) return false;

        // Returning true claims the touch for the video area, the buy button, the play button, or
        // the cancel button once the skip timer is done.
        if (videoClickable && videoClickArea.containsPoint(x, y)) {
            return true;
        }

        if (buyButton != null && buyButton.containsPoint(x, y)) {
            return true;
        }

        return playButton.containsPoint(x, y) || !skipTimer.isEnabled() && cancelButton.containsPoint(x, y);
    }

    @Override
    public boolean onTouchUp(int touchID, float x, float y) {
        if (!ready) return false;

        if (ExtensionGDX.clientInterface.isTouchDisabled()) return false;

        // An up event without a matching down on this view is ignored, and the flag is reset so
        // each down is used at most once.
        if (!touchDown) return false;

        touchDown = false;

        if (closing) return false;
        if (playButton == null || cancelButton == null) return false;

        // The buy button is checked before the video null check, so a purchase still works after a
        // click has released the video.
        if (buyButton != null && buyButton.containsPoint(x, y)) {
            reportSpotAndClose();
            return true;
        }

        if (videoPlayer == null) return false;

        // Buttons are tested before the full-screen video area, so taps on them never count as
        // video clicks.
        if (playButton.containsPoint(x, y)) {
            handleClick("playButton");
            return true;
        } else if (cancelButton.containsPoint(x, y)) {
            // Before the skip timer ends, a tap on the cancel area is consumed but does nothing.
            if (!skipTimer.isEnabled()) {
                closing = true;
                closeAd();
            }
            return true;
        } else if (videoClickable && videoClickArea.containsPoint(x, y)) {
            handleClick("videoButton");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void updateView() {

        if (!ready) return;

        try {

            // When update returns true, the timer is stopped. From then on, draw shows the cancel
            // button and input may close the view.
            if (skipTimer.update()) {
                skipTimer.stop();
            }

            // A resume triggers a reload, but loadVideo does nothing while a player exists, so in
            // practice this only rebuilds a player that was released.
            if (reloadVideo) {
                loadVideo();
                reloadVideo = false;
            }

            if (videoPlayer != null) {
                videoPlayer.update();
            }

            if (videoClickable) {
                videoClickArea.update();
            }

            playButton.update();

            if (buyButton != null)
                buyButton.update();

            cancelButton.update();

            if (skipTimer.isEnabled()) {
                // The fill is advanced by elapsed time only while the countdown is showing.
                skipTimerFill.update(skipTimer.getElapsedTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int i, int i1, Object o) {

    }

    @Override
    public void onBackKey(Object o) {

    }

    @Override
    public void onFocusChanged(boolean b, String s) {

    }

    @Override
    public void onExit(Object o) {

    }

    @Override
    public void onPause(Object o) {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onResume(Object o) {
        // Schedules a reload for the next updateView on the GL thread, in case the player was
        // released while paused.
        reloadVideo = true;
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Uses the same "fx,fy" format and portrait mapping as the play button; buy.png comes from the
     * same directory. Throws if the position, scale or sku entry is missing, which aborts the rest
     * of setup.
     */
    private void setupBuyButton(DictionaryKeyValue parameters) throws Exception {
        JSONObject buyButtonObject = (JSONObject) parameters.get("buy_button");
        String buyButtonPositionString = buyButtonObject.getString("position");
        String[] h = buyButtonPositionString.split(",");

        Vector2 buyButtonPosition;

        if (portrait) {
            buyButtonPosition = new Vector2(
                    offsetX + Math.abs(screenWidth * Float.parseFloat(h[1])),
                    offsetY + Math.abs(screenHeight * (1f - Float.parseFloat(h[0])))
            );
        } else {
            buyButtonPosition = new Vector2(
                    offsetX + Math.abs(screenWidth * Float.parseFloat(h[0])),
                    offsetY + Math.abs(screenHeight * Float.parseFloat(h[1]))
            );
        }

        Texture buyButtonTexture = new Texture(Gdx.files.local(String.format("%s/buy.png", directoryPath)));
        buyButtonTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Bitmap buyButtonBitmap = new Bitmap(buyButtonTexture);
        buyButton = GUIObject.createAtCoords(1, (int) buyButtonPosition.x, (int) buyButtonPosition.y, buyButtonBitmap);
        // The sku is later passed to the purchase in reportSpotAndClose.
        skuId = buyButtonObject.getString("sku");


        float buyButtonScale = Float.parseFloat(buyButtonObject.get("scale").toString());
        buyButton.setScale(buyButtonScale * uiScale);

        if (portrait) {
            buyButton.setRotation(90f);
        }

    }

    private void loadVideo() {
        // Does nothing if a player already exists. Any failure, including no matching video file,
        // is printed and leaves the player null.
        if (videoPlayer != null) return;
        try {
            String[] newVideos = Gdx.files.local(directoryPath).file().list((dir, name) -> name.toLowerCase().contains("video-new."));

            String videoFileName = newVideos[0];
            videoPlayer = new VideoPlayer();
            videoPlayer.load(Gdx.files.local(String.format("%s/%s", directoryPath, videoFileName)));
            videoPlayer.setLooping(true);

            if (ExtensionGDX.clientInterface.isAudioMuted()) {
                videoPlayer.setVolume(0);
            }

            videoPlayer.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeAd() {

        // The close events are sent before the view is torn down, while campaignId and spotName
        // are still set.
        sendAnalyticsEvent("houseAdClose");
        sendServerEvent("close");

        Bitmap.setCurrentBitmap(null);


        // Notifies the ad manager first, then removes the view, which leads to deallocate.
        AdManager.onAdShowComplete();

        ExtensionGDX.deallocateView();
    }

    private void handleClick(String clickSource) {
        // Stored before the task is queued so that the analytics and server click events report
        // this source.
        this.clickSource = clickSource;
        executor.submit(new Runnable() {
            @Override
            public void run() {

                sendAnalyticsEvent("houseAdClick");

                sendServerEvent("click");

                String _tempStoreUrl = storeUrl;
                String intentType = "NA";
                try {
                    try {
                        intentType = RemoteConfigManager.getValueOrDefault("intentTypeForHouseAd", "default");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (_tempStoreUrl.contains("market://") || _tempStoreUrl.contains("amzn://")) {
                        ExtensionManager.installReferrerProvider.storeReferrer(_tempStoreUrl, intentType, true);
                    }


                } catch (Exception e) {
                }

                final String openStoreUrl = storeUrl;
                String url = openStoreUrl;
                if (url.contains("&")) {
                    url = url.substring(0, url.indexOf("&"));
                }

                final String finalUrl = url;
                // The store or app is opened only after the video has been released, through the
                // release callback.
                releaseVideo(new Runnable() {
                    @Override
                    public void run() {
                        // When the remote flag is "true", which is the default, an installed app
                        // whose package is taken from the full store URL is launched directly.
                        // Otherwise, or when no package or launch intent is found, the truncated
                        // store URL is opened.
                        String directlyOpenAppIfInstalledForHouseAd = RemoteConfigManager.getValueOrDefault("directlyOpenAppIfInstalledForHouseAd", "true");
                        if (directlyOpenAppIfInstalledForHouseAd.equals("true")) {
                            final String pkg = PromoWidget.extractPackageFromUrl(storeUrl);
                            if (!pkg.equals("")) {
                                Intent i = ((Activity) ExtensionManager.activity).getPackageManager().getLaunchIntentForPackage(pkg);
                                if (i != null) {
                                    ((Activity) ExtensionManager.activity).startActivity(i);
                                } else {
                                    launchStoreIntent(finalUrl);
                                }
                            } else {
                                launchStoreIntent(finalUrl);
                            }
                        } else {
                            launchStoreIntent(finalUrl);
                        }
                    }
                });
            }
        });
    }

    private void sendAnalyticsEvent(String eventName) {
        DictionaryKeyValue params = new DictionaryKeyValue();

        // The campaign id is reported under the key "type".
        params.put("type", campaignId);
        params.put("spot", spotName);
        try {
            String intentType = RemoteConfigManager.getValueOrDefault("intentTypeForHouseAd", "default");
            params.put("intentType", intentType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Objects.equals(eventName, "houseAdClick")) {
            params.put("source", clickSource);
        }

        AnalyticsManager.logSvEvent(eventName, params, false);
    }

    private void reportSpotAndClose() {
        // The purchase runs on a new thread, and the view closes only when the purchase callback
        // runs. If it never runs, the view stays open.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                DictionaryKeyValue params = new DictionaryKeyValue();
                params.put("spot", "ViewHouseAd");
                ExtensionManager.iapProvider.purchaseProduct(skuId, params, new Runnable() {
                    @Override
                    public void run() {
                        closeAd();
                    }
                });
            }
        });
        t.start();
    }
}
