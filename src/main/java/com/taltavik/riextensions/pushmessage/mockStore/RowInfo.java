/*
 * Manages one horizontal row of GameInfo tiles under a title. The constructor builds the tiles
 * left to right from JSON, starting at headerPadding, and sets up a SmoothScrollingPoint for the
 * row. Each update() advances the scroller, adds its frame delta to every tile's targetPoint.x,
 * moves currentY toward targetY, updates the tiles and places the title. render() skips the whole
 * row once it crosses the top bar or the bottom edge. It covers other rows' tiles while a game is
 * selected and enlarges the selected row's title. clampScroll scrolls the selected game to
 * headerPadding within the row's edges.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.GUIObject;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.gamemanager.Point;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.collections.ArrayList;

public class RowInfo {
    public boolean dirty;
    public int rowIndex;
    public ArrayList<GameInfo> games;
    public float currentY, targetY;
    public String title;
    /**
     * Shared by every row and created by the first row built. If creation throws, it stays null.
     */
    public static GameFont font;
    public float titleY;
	public final boolean ready;

    public SmoothScrollingPoint scroller;

    public RowInfo(JsonValue json, float y, int rowI) {
		this.ready = true;
        rowIndex = rowI;
        currentY = y;
        targetY = y;

        try {
            if (font == null) {
                font = new GameFont("extensionRequiredAssets/mockStoreDefault/fonts/fonts");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        title = json.getString("title");

        games = new ArrayList();
        JsonValue gamesJson = json.get("games");

        float startX = MockStoreManager.headerPadding;

        for (int i = 0; i < gamesJson.size; i++) {
            // Rows 0 to 3 load full images for their first six tiles, indices 0 to 5. Every other
            // tile starts low-res.
            if (rowIndex <= 3 && i <= 5) {
                games.add(new GameInfo(gamesJson.get(i), new Point(startX, y), false, rowI, i, this));
            }
            else {
                games.add(new GameInfo(gamesJson.get(i), new Point(startX, y), true, rowI, i, this));
            }
            // Every step uses the first tile's icon width. With width 200, rowGap 0.5 and
            // headingOffset 20, each tile starts 120 pixels after the previous one.
            startX += games.get(0).icon.getWidth() * MockStoreManager.rowGap + MockStoreManager.headingOffset;
        }

        scroller = new SmoothScrollingPoint();
        if (games.size() > 0) {
            // maxRightSide is the smaller of viewWidth and the last tile's right edge. The
            // scroller is horizontal (reversed), skips clamping and starts at maxBound,
            // viewWidth*0.04.
            float maxRightSide = (MockStoreManager.viewWidth < (games.get(games.size() - 1).button.getRight())) ? MockStoreManager.viewWidth : (games.get(games.size() - 1).button.getRight());
            scroller.startScroll(MockStoreManager.viewWidth * 0.04f, maxRightSide, (games.get(games.size() - 1).button.getRight()) - MockStoreManager.headerPadding, true, true);
            scroller.setSmoothing(0.2f);
        }

        layoutTargets();
    }

    public boolean isHit(float tx, float ty) {
        // Only the y coordinate is tested, against the first tile's height widened by half
        // rowOffset above and below. tx is ignored.
        if (ty > (games.get(0).button.getBottom() - MockStoreManager.rowOffset / 2.0f) && ty < (games.get(0).button.getTop() + MockStoreManager.rowOffset / 2.0f)) {
            return true;
        }

        return false;
    }

    public void onPointerDown(int i, int x, int y) {
        scroller.onPress(i, x, y);
    }

    public void onPointerUp(int i, int x, int y) {
        scroller.onRelease(i, x, y);
    }

    public void onDrag(float touchX, float touchY) {

    }

    public void render(PolygonSpriteBatch batch) {
        if (games.size() <= 0) {
            return;
        }
        // The row is not drawn while its first tile rises above topBarHeight or its last tile
        // drops below viewHeight. On low-RAM devices both branches free every real icon and put
        // the placeholder back.
        if (games.size() > 0 && (games.get(0).button.getTop() < MockStoreManager.topBarHeight || games.get(games.size() - 1).button.getBottom() > MockStoreManager.viewHeight)) {
            if (games.get(0).button.getTop() < MockStoreManager.topBarHeight) {
                if (Utility.getCachedDeviceRam() < GameInfo.lowEndThreshold) {
                    for (int i = 0; i < games.size(); i++) {
                        if (games.get(i).button.bitmaps[0] != MockStoreManager.placeholderBitmap) {
                            Bitmap temp = games.get(i).button.bitmaps[0];
                            games.get(i).button.bitmaps[0] = MockStoreManager.placeholderBitmap;
                            temp.dispose();
                        }
                    }
                }

            }
            else {
                if (Utility.getCachedDeviceRam() < GameInfo.lowEndThreshold) {
                    for (int i = 0; i < games.size(); i++) {
                        if (games.get(i).button.bitmaps[0] != MockStoreManager.placeholderBitmap) {
                            Bitmap temp = games.get(i).button.bitmaps[0];
                            games.get(i).button.bitmaps[0] = MockStoreManager.placeholderBitmap;
                            temp.dispose();
                        }
                    }
                }

            }
            return;
        }

        for (int i = 0; i < games.size(); i++) {
            games.get(i).render(batch);
        }

        if (MockStoreManager.selectedGame != null) {
            for (int i = 0; i < games.size(); i++) {
                // While any game is selected, each tile in the other rows gets a filled rectangle
                // with arguments 0,0,0,130 over its bounds.
                if (MockStoreManager.selectedGame.rowIndex != rowIndex) {
                    GUIObject button = games.get(i).button;
                    Bitmap.drawFilledRect(batch, button.getLeft(), button.getBottom(), button.getRight() - button.getLeft() + 1, button.getTop() - button.getBottom() + 1, 0, 0, 0, 130);
                }
            }
        }
        // An unselected title uses size 0.28*dimensionScale at titleY. The selected row's title
        // uses 0.48*dimensionScale and sits 22*dimensionScale lower in value. With dimensionScale
        // 2, that means size 0.56 at titleY against size 0.96 at titleY-44.
        float titleFontSize = MockStoreManager.dimensionScale * 0.28f;
        float titleFocusedY = titleY - MockStoreManager.dimensionScale * 22;
        boolean opaque = false;


        if (MockStoreManager.selectedGame != null && MockStoreManager.selectedGame.rowIndex == rowIndex) {
            opaque = true;
        }
        if (opaque) {
            titleFontSize = 0.48f * MockStoreManager.dimensionScale;
        }
        else
            titleFocusedY += MockStoreManager.dimensionScale * 22;

        font.draw(batch, title, MockStoreManager.viewWidth * 0.04f, titleFocusedY, titleFontSize);
    }

    /**
     * Chains target centres from the first tile's current position. Each next centre equals the
     * previous centre, plus both half scaled widths, plus headingOffset. With widths 200, scale
     * 0.5 and offset 20, centres are 120 apart.
     */
    public void layoutTargets() {

        if (games.size() > 0) {
            games.get(0).targetPoint.x = games.get(0).currentPoint.x;
        }

        for (int i = 1; i < games.size(); i++) {
            games.get(i).targetPoint.x = games.get(i - 1).targetPoint.x + games.get(i - 1).button.width * games.get(i - 1).scale * 0.5f + games.get(i).button.width * games.get(i).scale * 0.5f + MockStoreManager.headingOffset;
        }
    }

    /**
     * Uses the same chain as layoutTargets, but on currentPoint, and copies each result to
     * targetPoint, so tiles jump instead of animating.
     */
    public void layoutCurrent() {
        if (games.size() > 0) {
            games.get(0).currentPoint.x = games.get(0).targetPoint.x;
        }

        for (int i = 1; i < games.size(); i++) {
            games.get(i).currentPoint.x = games.get(i - 1).currentPoint.x + games.get(i - 1).button.width * games.get(i - 1).scale * 0.5f + games.get(i).button.width * games.get(i).scale * 0.5f + MockStoreManager.headingOffset;
            games.get(i).targetPoint.x = games.get(i).currentPoint.x;
        }
    }

    public void resetPositions() {
        if (games.size() > 0) {
            // Puts the first tile's left edge exactly at headerPadding before chaining the rest.
            games.get(0).currentPoint.x = MockStoreManager.headerPadding + games.get(0).button.width * games.get(0).scale / 2;
            games.get(0).targetPoint.x = games.get(0).currentPoint.x;
            layoutCurrent();
        }
    }

    public final void clampScroll() {
        // Needs selectedGame to be non-null and the row to be non-empty. The raw delta moves the
        // selected game's left edge onto headerPadding, for example a left edge at 300 with
        // padding 40 gives -260.
        float deltaScroll = -(MockStoreManager.selectedGame.targetPoint.x - (MockStoreManager.selectedGame.button.width * MockStoreManager.selectedGame.scale) / 2 - MockStoreManager.headerPadding);

        GameInfo first = games.get(0);
        GameInfo last = games.get(games.size() - 1);
        float leftEdge = first.targetPoint.x - (first.button.width * first.scale) / 2;
        float rightEdge = last.targetPoint.x + (last.button.width * last.scale) / 2;

        float minDelta = MockStoreManager.viewWidth - MockStoreManager.headerPadding - rightEdge;  // clamp right
        float maxDelta = MockStoreManager.headerPadding - leftEdge;  // clamp left

        // The clamps stop the last tile's right edge from passing left of viewWidth-headerPadding
        // and the first tile's left edge from passing right of headerPadding.
        if (deltaScroll < minDelta) deltaScroll = minDelta;
        if (deltaScroll > maxDelta) deltaScroll = maxDelta;

        // The offset reaches the tiles on the next update(), as the scroller's frame delta.
        scroller.scrollBy(deltaScroll);
    }

    public void onScrollEnd() {
        clampScroll();
    }

    public void onScrollStart() {
        clampScroll();
    }

    public void updateTitleY() {
        // Places the title above the first tile: its centre minus half its height scaled by
        // (selectedScale+0.1)*rowGap, minus 13*dimensionScale.
        titleY = games.get(0).button.getCenterY() - games.get(0).button.height * (MockStoreManager.selectedScale + 0.1f) * MockStoreManager.rowGap / 2 - MockStoreManager.dimensionScale * 13;
    }

    public void update() {
        if (scroller != null) {
            // The scroller runs first, so this frame's delta reaches targets before the tiles
            // move. currentY is eased before the tile updates because each tile takes its y from
            // it.
            scroller.update();

            float deltaScroll = scroller.getFrameDelta();
            if (deltaScroll != 0) {

                for (int i = 0; i < games.size(); i++) {
                    games.get(i).targetPoint.x += deltaScroll;
                }
            }
        }

        currentY = GameManagerUtility.moveTowards(currentY, targetY, 0.4f);

        for (int i = 0; i < games.size(); i++) {
            games.get(i).update();
        }
        // Runs last so the title follows the button positions set during this frame.
        updateTitleY();
    }
}
