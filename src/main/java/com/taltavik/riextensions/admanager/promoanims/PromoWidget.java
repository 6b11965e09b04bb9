/*
 * Plays one promo spot as a framed, muted, looping video widget, with a thumbnail shown until the
 * player yields a texture, and reports impressions and clicks. loadSpot builds textures and a
 * player from the spot's cached files and moves the state to LOADED. show then sets the geometry
 * and moves it to SHOWING, and update and draw run each frame only while SHOWING. A click records
 * analytics, posts a server event on a background thread and opens the target app or store link.
 * Pause and resume hide and reshow the widget, and dismiss frees all GPU and player resources.
 */
package com.taltavik.riextensions.admanager.promoanims;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdCacheManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.video.VideoPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PromoWidget implements LifeCycleEventListener {

    /**
     * Shared single widget, assigned by initialize; every other static-free use goes through it,
     * so initialize must run first.
     */
    public static PromoWidget instance;
    public VideoPlayer videoPlayer;

    /**
     * LOADED means assets are ready but no geometry is set yet. HIDDEN keeps every resource so
     * that showIfHidden can resume without reloading.
     */
    public enum State {INITIALIZED, SHOWING, HIDDEN, DISMISSED, LOADED}

    public State state;
    /**
     * Set by show. insetX and insetY are the fractions of width and height left empty on each side
     * around the video, so the frame border shows around it.
     */
    public float width, height, x, y, scaleX, scaleY, insetX, insetY;
    public Texture frameTexture;
    public Texture thumbTexture;
    public String spotId;
    public FileHandle videoHandle;
    /**
     * Set after a click releases the player to open a link; update rebuilds the player on the next
     * SHOWING frame.
     */
    public boolean needsVideoReload;

    /**
     * Registering as a lifecycle listener is what lets onPause and onResume hide and reshow the
     * widget.
     */
    public static void initialize() {
        instance = new PromoWidget();
        ExtensionManager.lifeCycleListeners.add(instance);
        instance.state = State.INITIALIZED;
    }


    public void loadSpot(String spotId) {
        // Disposes textures and the player left by any previous spot, so reloading does not leak
        // GPU memory.
        releaseResources();
        PromoSpot spot = PromoAnimationManager.findSpotByName(spotId);
        if (spot == null) return;
        this.spotId = spotId;

        FileHandle frameHandle = null;
        FileHandle thumbHandle = null;
        videoHandle = null;
        if (spot.cachedFiles != null) {
            for (File file : spot.cachedFiles) {
                // Files are matched by exact name. Any other or stale file is ignored, and a later
                // file with the same name replaces an earlier one.
                if (file == null || !file.exists()) continue;
                if (file.getName().equals("videothumb.png"))
                    thumbHandle = Gdx.files.absolute(file.getAbsolutePath());
                else if (file.getName().equals("frame.png"))
                    frameHandle = Gdx.files.absolute(file.getAbsolutePath());
                else if (file.getName().equals("video.webm"))
                    videoHandle = Gdx.files.absolute(file.getAbsolutePath());
            }
        }

        // All three assets are required. The spot is asked to refetch and the widget drops back to
        // INITIALIZED so that a later loadSpot can retry.
        if (thumbHandle == null || frameHandle == null || videoHandle == null) {
            logLoadSkipped(spot, "assets_missing", getMissingAssets(thumbHandle, frameHandle, videoHandle));
            spot.refetchIfAssetsMissing();
            reset();
            return;
        }
        try {
            thumbTexture = new Texture(thumbHandle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A thumbnail that fails to decode is tolerated, because draw checks it for null and then
        // simply shows nothing until the video texture arrives.
        if (thumbTexture != null)
            thumbTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        try {
            frameTexture = new Texture(frameHandle);
        } catch (Exception er) {
            er.printStackTrace();
        }
        // The frame is mandatory, since draw renders it unconditionally. Failure frees the
        // already-built thumbnail and aborts.
        if (frameTexture == null) {
            logLoadSkipped(spot, "border_texture_failed", "frame.png");
            releaseResources();
            reset();
            return;
        }
        frameTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        videoPlayer = new VideoPlayer();
        prepareVideo();
        // The impression is counted when the spot loads, not when show is called.
        spot.startImpressionClock();
        trackPromoEvent("promoImpression", spot);
        sendPromoEvent("impression", spot);
        state = State.LOADED;
    }

    public static void logLoadSkipped(PromoSpot spot, String reason, String detail) {
        ServerSideAdCacheManager.logForTester("PROMO", "loadSkipped", "spot", spot.spotId, "campaignId", spot.campaignId, "reason", reason, "missing", detail);
    }

    /**
     * Recreates the player if a click's release cleared it. A missing video file is only printed,
     * leaving a player that draw treats like one without a texture.
     */
    public final void prepareVideo() {
        try {
            if (videoPlayer == null) videoPlayer = new VideoPlayer();
            videoPlayer.load(videoHandle);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the names of absent assets with commas, for example a present thumbnail with missing
     * frame and video gives "frame.png,video.webm".
     */
    public static String getMissingAssets(FileHandle thumbHandle, FileHandle frameHandle, FileHandle videoHandle) {
        StringBuilder missing = new StringBuilder();
        if (thumbHandle == null) missing.append("videothumb.png");
        if (frameHandle == null) missing.append(missing.length() > 0 ? "," : "").append("frame.png");
        if (videoHandle == null) missing.append(missing.length() > 0 ? "," : "").append("video.webm");
        return missing.toString();
    }

    public void show(float x, float y, float width, float height, float scaleX, float scaleY) {
        // Calling show before a successful load does not wait: it frees resources and marks the
        // widget DISMISSED.
        if (state != State.LOADED) {
            releaseResources();
            state = State.DISMISSED;
            return;
        }
        this.x = x;
        this.y = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.width = width;
        this.height = height;
        // Scales of exactly 0 or 1 are replaced by fixed defaults chosen by orientation. For a
        // 300×500 portrait rect the scales become 0.92 and 0.95, giving insets of 0.04 and 0.025.
        // The video is then drawn 12 px in from x, 12.5 px up from y, at 276×475.
        if (this.scaleX == 0 || this.scaleX == 1 || this.scaleY == 0 || this.scaleY == 1) {
            if (width < height) {
                this.scaleX = .92f;
                this.scaleY = .95f;
            } else {
                this.scaleX = .94f;
                this.scaleY = .91f;
            }
        }
        insetX = (1 - this.scaleX) / 2;
        insetY = (1 - this.scaleY) / 2;
        state = State.SHOWING;
    }

    /**
     * Meant to be called every frame. It starts playback lazily, so a player prepared during load
     * only plays once the widget is showing.
     */
    public void update() {
        if (state == State.SHOWING) {
            if (needsVideoReload) {
                prepareVideo();
                needsVideoReload = false;
            }
            if (videoPlayer != null) {
                // Each restart reapplies looping and zero volume, so the promo stays silent even
                // after the player is rebuilt.
                if (!videoPlayer.isPlaying()) {
                    videoPlayer.setLooping(true);
                    videoPlayer.setVolume(0);
                    videoPlayer.play();
                }
                videoPlayer.update();
            }
        }
    }


    public void handleClick() {
        PromoSpot spot = PromoAnimationManager.findSpotByName(spotId);
        if (spot == null) return;

        trackPromoEvent("promoClick", spot);
        sendPromoEvent("click", spot);
        String url = spot.storeUrl;
        String intentType = "NA";
        try {
            try {
                intentType = RemoteConfigManager.getValueOrDefault("intentTypeForPromo", "default");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (url.contains("market://") || url.contains("amzn://")) {
                ExtensionManager.installReferrerProvider.storeReferrer(url, intentType, true);
            }
        } catch (Exception e) {
            // Ignored so the click still opens its target.
        }


        // Query parameters after the first '&' are dropped from the url that is opened. The
        // package name below is read from the untrimmed storeUrl, because its q= value may lie
        // past that '&'.
        if (url.contains("&")) {
            url = url.substring(0, url.indexOf("&"));
        }
        // Only the exact string "true" enables launching an installed app directly; otherwise, or
        // when no package is found or installed, the link is opened.
        if (RemoteConfigManager.getValueOrDefault("directlyOpenAppIfInstalledForPromo", "true").equals("true")) {
            String packageName = extractPackageFromUrl(spot.storeUrl);
            if (!packageName.equals("")) {
                Intent i = ((Activity) ExtensionManager.activity).getPackageManager().getLaunchIntentForPackage(packageName);
                if (i != null)
                    ((Activity) ExtensionManager.activity).startActivity(i);
                else
                    openClickTarget(url);
            } else
                openClickTarget(url);
        } else
            openClickTarget(url);
    }

    /**
     * A non-default intentTypeForPromo routes through openAmazonStore and keeps the video running.
     * The default path releases the player first and opens the url from the action handed to
     * release, flagging a reload for when the widget shows again.
     */
    private void openClickTarget(final String url) {
        String intentType = RemoteConfigManager.getValueOrDefault("intentTypeForPromo", "default");
        if (!intentType.equals("default")) {
            Utility.openAmazonStore(url);
        } else {
            stopVideo(new Runnable() {
                public void run() {
                    needsVideoReload = true;
                    Utility.openUrl(url);
                }
            });
        }
    }

    /**
     * The video or thumbnail is drawn inside the inset area, then the frame is drawn over the full
     * rect so its border overlays the edges. Every draw passes flipY true.
     */
    public void draw(PolygonSpriteBatch spriteBatch) {
        if (state != State.SHOWING) return;
        if (videoPlayer != null) {
            Texture videoTexture = videoPlayer.getTexture();
            // A player with no texture yet, for instance still decoding, falls back to the
            // thumbnail.
            if (videoTexture == null) {
                if (thumbTexture != null)
                    spriteBatch.draw(thumbTexture, x + insetX * width, y + insetY * height, width * scaleX, height * scaleY, 0, 0, thumbTexture.getWidth(), thumbTexture.getHeight(), false, true);
            } else
                spriteBatch.draw(videoTexture, x + insetX * width, y + insetY * height, width * scaleX, height * scaleY, 0, 0, videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight(), false, true);
        } else {
            if (thumbTexture != null)
                spriteBatch.draw(thumbTexture, x + insetX * width, y + insetY * height, width * scaleX, height * scaleY, 0, 0, thumbTexture.getWidth(), thumbTexture.getHeight(), false, true);
        }
        spriteBatch.draw(frameTexture, x, y, width, height, 0, 0, frameTexture.getWidth(), frameTexture.getHeight(), false, true);
    }

    /**
     * Only the state changes here; callers must free resources themselves when needed.
     */
    public final void reset() {
        state = State.INITIALIZED;
    }

    /**
     * Each field is nulled after release, so this can run repeatedly and later null checks in draw
     * and update stay accurate.
     */
    private void releaseResources() {
        if (videoPlayer != null) {
            videoPlayer.release(null);
            videoPlayer = null;
        }
        if (thumbTexture != null) {
            thumbTexture.dispose();
            thumbTexture = null;
        }
        if (frameTexture != null) {
            frameTexture.dispose();
            frameTexture = null;
        }
    }

    /**
     * Every state except DISMISSED is torn down, so a second dismiss does nothing. Clearing
     * adListener detaches the manager's listener along with the widget.
     */
    public void dismiss() {
        if (state != State.SHOWING && state != State.HIDDEN && state != State.LOADED && state != State.INITIALIZED)
            return;
        releaseResources();
        state = State.DISMISSED;
        PromoAnimationManager.adListener = null;
    }

    /**
     * Unlike dismiss, this leaves a loaded-but-unshown or hidden widget intact.
     */
    public void dismissIfShowing() {
        if (state != State.SHOWING) return;
        releaseResources();
        state = State.DISMISSED;
        PromoAnimationManager.adListener = null;
    }

    /**
     * Hiding only changes state, so textures and the player survive for showIfHidden.
     */
    public void hideIfShowing() {
        if (state != State.SHOWING) return;
        state = State.HIDDEN;
    }

    public void showIfHidden() {
        if (state != State.HIDDEN) return;
        state = State.SHOWING;
    }

    /**
     * The field is cleared before release, so that update and draw stop touching the player while
     * it shuts down.
     */
    private void stopVideo(final Runnable action) {
        if (videoPlayer == null) return;
        VideoPlayer temp = videoPlayer;
        videoPlayer = null;
        temp.release(action);
    }



    @Override
    public void onBackKey(Object controls) {

    }

    @Override
    public void onExit(Object controls) {

    }

    /**
     * Backgrounding hides a visible widget without freeing anything; onResume reverses only that
     * case.
     */
    @Override
    public void onPause(Object controls) {
        if (state == State.SHOWING)
            hideIfShowing();
    }

    @Override
    public void onResume(Object controls) {
        if (state == State.HIDDEN)
            showIfHidden();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(int i, int i1, Object o) {

    }

    @Override
    public void onFocusChanged(boolean b, String s) {

    }

    /**
     * Each call spawns its own thread, so the network post never blocks the render thread, and
     * several events may be in flight at once.
     */
    public static void sendPromoEvent(String eventName, PromoSpot spot) {
        new Thread(() -> {
            DictionaryKeyValue defaultParams = Utility.getDefaultParams();
            defaultParams.put("serverSideServiceName", "promos");
            defaultParams.put("eventName", eventName);
            defaultParams.put("sessionTimeStamp", Long.toString(RIAnalyticsAgent.getSessionTimeStamp()));
            defaultParams.put("packageName", "com.taltavik.promo");
            defaultParams.put("eventOffset", Long.toString(System.currentTimeMillis() - RIAnalyticsAgent.getSessionTimeStamp()));
            defaultParams.put("countryISO", PlatformService.useLocaleCountry() ? Utility.getLocaleCountry() : RIAnalyticsHelper.getCountryISO());
            defaultParams.put("firstSessionTimeStamp", Long.toString(RIAnalyticsAgent.getFirstSessionTimeStamp()));
            defaultParams.put("deviceModel", RIAnalyticsHelper.getDeviceModel());
            defaultParams.put("deviceSubModel", RIAnalyticsHelper.getDeviceSubModel());
            String intentType;
            try {
                intentType = RemoteConfigManager.getValueOrDefault("intentTypeForPromo", "default");
                defaultParams.put("intentType", intentType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DictionaryKeyValue eventParameters = new DictionaryKeyValue();
            eventParameters.put("campaign_id", spot.campaignId);
            // day_num is stringified because its stored type is not fixed here, while android_id
            // and launchCount are cast directly to String.
            if (defaultParams.containsKey("day_num"))
                eventParameters.put("day_num", String.valueOf(defaultParams.get("day_num")));
            if (defaultParams.containsKey("android_id"))
                eventParameters.put("android_id", (String) defaultParams.get("android_id"));
            eventParameters.put("session_num", (String) defaultParams.get("launchCount"));
            // The campaign-specific values travel as a nested JSON object under eventParameters,
            // inside the flat default parameters.
            defaultParams.put("eventParameters", new JSONObject(eventParameters.map));
            try {
                // The event URL comes from pendingKey. When it is empty, or in a no-network build,
                // the send is logged as skipped rather than failing.
                if (PromoAnimationManager.pendingKey != null && !PromoAnimationManager.pendingKey.isEmpty()) {
                    if (ExtensionManager.noNetworkBuild) {
                        ServerSideAdCacheManager.logPromoEventForTester(eventName, spot.spotId, spot.campaignId, "skipped", "no_network_build");
                    } else {
                        URL url = new URL(PromoAnimationManager.pendingKey);
                        JSONObject jsonObject = new JSONObject(defaultParams.map);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // The connection waits up to 15 s to connect and 10 s per read. Only the
                        // response code is logged; the body is never read.
                        conn.setReadTimeout(10000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json");
                        OutputStream os = conn.getOutputStream();
                        os.write(jsonObject.toString().getBytes("UTF-8"));
                        os.close();
                        int responseCode = conn.getResponseCode();
                        ServerSideAdCacheManager.logPromoEventForTester(eventName, spot.spotId, spot.campaignId, "sent", "http_" + responseCode);
                    }
                } else {
                    ServerSideAdCacheManager.logPromoEventForTester(eventName, spot.spotId, spot.campaignId, "skipped", "no_event_url");
                }
            } catch (Exception e) {
                // Any failure, including a malformed URL, is logged with its exception class name
                // and never reaches the caller.
                ServerSideAdCacheManager.logPromoEventForTester(eventName, spot.spotId, spot.campaignId, "failed", e.getClass().getSimpleName());
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Unlike sendPromoEvent, this runs synchronously on the caller's thread through
     * AnalyticsManager.
     */
    public static void trackPromoEvent(String eventName, PromoSpot spot) {
        DictionaryKeyValue extraParameters = new DictionaryKeyValue();
        extraParameters.put("type", spot.campaignId);
        extraParameters.put("spotID", spot.spotId);
        String intentType;
        try {
            intentType = RemoteConfigManager.getValueOrDefault("intentTypeForPromo", "default");
            extraParameters.put("intentType", intentType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsManager.logEvent(eventName, extraParameters, false);
    }

    /**
     * Returns the text after the first "q=" in the first '&'-separated segment that contains it.
     * For "x&q=com.example.app" that gives "com.example.app", and null input or no match gives "".
     */
    public static String extractPackageFromUrl(String fullUrl) {
        if (fullUrl == null) return "";
        for (String str : fullUrl.split("&")) {
            if (str.contains("q=")) {
                return str.substring(str.indexOf("q=") + 2);
            }
        }
        return "";
    }
}
