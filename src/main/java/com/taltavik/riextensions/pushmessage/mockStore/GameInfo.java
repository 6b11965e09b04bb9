/*
 * Keeps one store tile built from a game JSON entry: its icon, a clickable button, and a current
 * and a target x position that update() moves toward each frame. RowInfo creates tiles, shifts
 * their targetPoint.x while scrolling, and calls update() and render() every frame. The tile
 * shares MockStoreManager.placeholderBitmap with every other tile, and the first tile that loads a
 * real image also creates it. On devices below lowEndThreshold, render() swaps off-screen icons
 * for the placeholder and reloads them when they return to view. Click and one-time impression
 * events go to analytics and to MockStoreManager.sendEventAsync.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GUIObject;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.gamemanager.Point;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class GameInfo {

    /**
     * Compared against Utility.getCachedDeviceRam(). Below it, render() loads and frees icons as
     * tiles move in and out of view. At or above it, low-res tiles get their real image once from
     * a background task.
     */
    public static float lowEndThreshold = 1.5f;
    public final boolean active;
    public final int index, rowIndex;
    public final RowInfo row;

    public String gameName, packageName, url;
    public String imageName;
    public float stars;
    public Bitmap icon;
    public GUIObject button;

    public Point currentPoint, targetPoint;

    public String trackingId;
    public boolean impressionSent;

    /**
     * Target scale that update() moves button.scale toward. It starts equal to the scale the
     * button is created with, so nothing animates until setScale changes it.
     */
    public float scale = MockStoreManager.rowGap;

    /**
     * Read only in render(), and the border it controls is drawn only when
     * ExtensionManager.isFireTv is true.
     */
    public boolean showOverlay;

    public GameInfo(final JsonValue gameJson, final Point startPoint, final boolean useLowResImages, final int rowI, final int i, final RowInfo row) {
        active = true;
        imageName = gameJson.getString("image");
        this.row = row;
        rowIndex = rowI;
        index = i;
        gameName = gameJson.getString("name");
        stars = gameJson.getFloat("stars");
        url = gameJson.getString("url");
        packageName = gameJson.getString("packageName");

        // Low-res rows start on the shared placeholder once one exists; on higher-RAM devices a
        // background task swaps in the real image later.
        if (useLowResImages && MockStoreManager.placeholderBitmap != null) {
            icon = MockStoreManager.placeholderBitmap;
        }
        else {
            try {
                icon = new Bitmap(gameJson.getString("image"));
                if (MockStoreManager.placeholderBitmap == null) {
                    MockStoreManager.placeholderBitmap = new Bitmap(gameJson.getString("image"));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // Only a failed load of the tile's own icon is fatal. If just the placeholder copy
                // failed, icon is already set and construction goes on.
                if (icon == null) throw new RuntimeException(e);
            }
        }

        try {
            // startPoint is the tile's left and top corner, and the button is centred half a
            // scaled icon away from it. For example, startX 40 with icon width 200 and rowGap 0.5
            // gives centre x 90. If creation throws, button stays null.
            button = GUIObject.createAtPoint(PlatformService.randomInt(1000), startPoint.x + icon.getWidth() * MockStoreManager.rowGap / 2, startPoint.y + icon.getHeight() * MockStoreManager.rowGap / 2, icon);
            button.setScale(MockStoreManager.rowGap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Both points start at the button centre, so the tile stays still until RowInfo moves
        // targetPoint.x.
        targetPoint = new Point(startPoint.x + icon.getWidth() * MockStoreManager.rowGap / 2, startPoint.y + icon.getHeight() * MockStoreManager.rowGap / 2);
        currentPoint = new Point(startPoint.x + icon.getWidth() * MockStoreManager.rowGap / 2, startPoint.y + icon.getHeight() * MockStoreManager.rowGap / 2);

        // Runs only for low-res tiles on devices at or above the threshold. The task checks button
        // because deallocate() may have cleared it before the task runs. It replaces the drawn
        // bitmap in place.
        if (Utility.getCachedDeviceRam() >= lowEndThreshold && useLowResImages) {
            MockStoreManager.addBackgroundTask(new Runnable() {
                @Override
                public void run() {
                    if (button != null) {
                        try {
                            icon = new Bitmap(gameJson.getString("image"));
                            button.bitmaps[0] = icon;
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // Spaces are stripped from the game name and the app name, and both are upper-cased, so
        // "Car Race" becomes "CARRACE". The spot name is appended unchanged.
        trackingId = "mockstore_for" + gameName.replace(" ", "").toUpperCase() + "_AMAZONfrom" + Utility.getAppName().replace(" ", "").toUpperCase() + "spot_" + MockStoreManager.spotName;
    }

    public boolean isOnScreen() {
        // A tile that is only partly inside the view width counts as off-screen.
        if (button.getLeft() < 0 || button.getRight() > MockStoreManager.viewWidth) {
            return false;
        }
        return true;
    }

    //This event is sent when any game in mockstore is clicked
    public void trackClick() {
        try {
            // The back-press call runs before the event is built and logged.
            ExtensionGDX.onBackPressed();

            DictionaryKeyValue dict = new DictionaryKeyValue();
            dict.put("index", index);
            dict.put("packageName", packageName);
            dict.put("catergory", row.title);
            dict.put("game_name", gameName);
            dict.put("spot", MockStoreManager.spotName);
            dict.put("android_id", Utility.getAndroidId());
            // "NA" survives only if the remote config lookup throws. Otherwise the value is the
            // config entry or "default".
            String intentType = "NA";
            try{
                intentType = RemoteConfigManager.getValueOrDefault("intentTypeForMockstore","default");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            dict.put("intentType",intentType);
            AnalyticsManager.logEvent("moreGames_click", dict, true);

            // Any exception anywhere in the method is swallowed, so a click never throws to the
            // caller.
            MockStoreManager.sendEventAsync("moreGames_click", this);
        }
        catch (Exception e) {
        }
    }

    //This event is sent when any game in mockstore is displayed on screen
    public final void trackImpression() {
        // Same payload as trackClick, without the back press. render() calls it at most once per
        // tile by setting impressionSent.
        try {
            DictionaryKeyValue dict = new DictionaryKeyValue();
            dict.put("index", index);
            dict.put("packageName", packageName);
            dict.put("catergory", row.title);
            dict.put("game_name", gameName);
            dict.put("android_id", Utility.getAndroidId());
            dict.put("spot", MockStoreManager.spotName);
            String intentType = "NA";
            try{
                intentType = RemoteConfigManager.getValueOrDefault("intentTypeForMockstore","default");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            dict.put("intentType",intentType);
            AnalyticsManager.logEvent("moreGames_impression", dict, true);
            MockStoreManager.sendEventAsync("moreGames_impression", this);
        }
        catch (Exception e) {
        }
    }

    public void render(PolygonSpriteBatch batch) {
        // Three zones by button centre: more than one scaled width left of 0, more than one scaled
        // width past viewWidth, or in between. With width 200 and rowGap 0.5, the left zone starts
        // at centre x of -100 or less.
        if (button.getCenterX() <= -button.width * MockStoreManager.rowGap) {
            if (Utility.getCachedDeviceRam() < lowEndThreshold) {
                if (button.bitmaps[0] != MockStoreManager.placeholderBitmap) {
                    Bitmap temp = button.bitmaps[0];
                    button.bitmaps[0] = MockStoreManager.placeholderBitmap;
                    temp.dispose();
                }
            }

        }
        else if (button.getCenterX() >= MockStoreManager.viewWidth + button.width * MockStoreManager.rowGap) {
            if (Utility.getCachedDeviceRam() < lowEndThreshold) {
                if (button.bitmaps[0] != MockStoreManager.placeholderBitmap) {
                    Bitmap temp = button.bitmaps[0];
                    button.bitmaps[0] = MockStoreManager.placeholderBitmap;
                    temp.dispose();
                }
            }

        }
        else {
            // The impression fires only when the whole button lies inside headerPadding..viewWidth
            // horizontally and topBarHeight..viewHeight vertically.
            if (!impressionSent && button.getRight() <= MockStoreManager.viewWidth && button.getLeft() >= MockStoreManager.headerPadding && button.getBottom() >= MockStoreManager.topBarHeight && button.getTop() <= MockStoreManager.viewHeight) {
                trackImpression();
                impressionSent = true;
            }

            if (showOverlay && ExtensionManager.isFireTv) {
                Bitmap.drawBitmap(batch, MockStoreManager.borderBitmap, button.getCenterX() - MockStoreManager.borderBitmap.getWidth() / 2.0f * MockStoreManager.itemGap, button.getCenterY() - MockStoreManager.borderBitmap.getHeight() / 2.0f * MockStoreManager.itemGap, MockStoreManager.itemGap);
            }

            // The reload is synchronous, on the render thread, from imageName.
            if (Utility.getCachedDeviceRam() < lowEndThreshold) {
                if (button.bitmaps[0] == MockStoreManager.placeholderBitmap) {
                    button.bitmaps[0] = new Bitmap(imageName);
                }
            }

            // The placeholder is never drawn. A tile still waiting for its background load shows
            // nothing.
            if (button.bitmaps[0] != MockStoreManager.placeholderBitmap && button != null) {
                button.draw(batch);
            }
        }
    }

    /**
     * render(), isOnScreen() and trackImpression-related checks dereference button, so they must
     * not run after this.
     */
    public void deallocate() {
        button.deallocate();
        button = null;
    }

    /**
     * Sets only the target. update() animates button.scale toward it in steps.
     */
    public void setScale(float value) {
        scale = value;
    }

    public void update() {

        // currentPoint.x steps toward the target via moveTowards with 0.25 and snaps to it once
        // within 0.5 pixel, so the motion ends exactly on target.
        if (currentPoint.x != targetPoint.x) {
            currentPoint.x = GameManagerUtility.moveTowards(currentPoint.x,targetPoint.x,0.25f);
            if (Math.abs(currentPoint.x - targetPoint.x) < 0.5f) {
                currentPoint.x = targetPoint.x;
            }
        }
        if (button != null && button.scale != scale) {
            float newScale = GameManagerUtility.moveTowards(button.scale,scale,0.30f);
            // Snaps once within 0.001 so the scale comparison in this method stops triggering.
            if (Math.abs(newScale - scale) < 0.001f) {
                newScale = scale;
            }
            button.setScale(newScale);
        }
        // Every tile in a row shares one vertical centre: row.currentY plus half the placeholder
        // height times rowGap. With no placeholder the button is not moved.
        if (button != null && row != null && MockStoreManager.placeholderBitmap != null)
            button.setPosition(currentPoint.x,row.currentY + MockStoreManager.placeholderBitmap.getHeight() * MockStoreManager.rowGap/2);
    }
}
