/*
 * Shows a loading bar while level data is fetched, and holds back a requested screen change until
 * the bar is full. The constructor loads the images and tip font and derives maxProgress from the
 * bar background width. Each paint raises progress by a fillSpeed that grows every frame, and
 * onRefresh speeds it further. setPendingScreen only records the id; paint hands it to the base
 * class once progress reaches maxProgress.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.screens.TipMessage;
import com.taltavik.platform.Bitmap;

public class ViewDownloader extends GameView {

    public Bitmap backgroundImage;
    public Bitmap loadingFill;
    public Bitmap barFrame;
    public Bitmap barBackground;
    public GameFont tipFont;
    public TipMessage tipMessage;
    public TipMessage fallbackTipMessage;
    public int tipIndex = 3;
    public Point barPosition;
    public Point fillPosition;
    /**
     * Static, so setProgress can set it without an instance. The constructor resets it to 0.
     */
    public static float progress;
    public float barOffsetY = -50;
    public int maxProgress;
    public float fillSpeed;
    public boolean disposing = false;
    public float displayedProgress = 0;
    /**
     * Screen waiting for the bar to fill, or -999 when none.
     */
    public int nextScreen = -999;

    public ViewDownloader() {
        super("ViewDownloader");
        screenId = 535;
        // Packing is set before the images below are created.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            backgroundImage = new Bitmap("Images/GUI/LoadingScreen/" + "background.png");
            loadingFill = new Bitmap("Images/GUI/LoadingScreen/" + "loadingframefill.png");
            barFrame = new Bitmap("Images/GUI/LoadingScreen/" + "loadingbarframe.png");
            barBackground = new Bitmap("Images/GUI/LoadingScreen/" + "barbg.png");

            tipFont = new GameFont("fonts/tipsFont/font");
        } catch (Exception e) {
            e.printStackTrace();
        }
        barPosition = new Point();
        fillPosition = new Point();

        barPosition.setXY(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.8f);
        fillPosition.setXY(barPosition.x - barBackground.getWidth() / 2, GameManager.screenHeight * 0.8f);

        progress = 0;
        // The same measure as ScreenLoading's bar, whose progress is carried over here.
        maxProgress = (int) (barBackground.getWidth() * 0.65);
        // Starts at 0.1% of the full bar. Example: a 600 px wide bar background gives maxProgress
        // 390 and fillSpeed 0.39.
        fillSpeed = maxProgress * 0.001f;
    }

    /**
     * Truncates the value to a whole number before storing it.
     */
    public static void setProgress(float value) {
        progress = (int) value;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float dt) {
        // Growth compounds 8% per paint: 0.39, then about 0.42, then 0.455.
        fillSpeed = fillSpeed * 1.08f;
        progress = progress + fillSpeed;
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        // The pending screen is forwarded once, only after progress is clamped to full, and
        // cleared so later paints do not repeat it.
        if (progress >= maxProgress && nextScreen != -999) {
            super.setPendingScreen(nextScreen);
            nextScreen = -999;
        }
    }

    /**
     * The view asked for once the download is in (the level) opens when the bar has filled, so the
     * download shows before the level loads again.
     */
    @Override
    public void setPendingScreen(int screenId) {
        nextScreen = screenId;
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // Drawn fill length is progress / 1.8. Example: 390 gives about 216.7.
        float adjustedProgress = progress / 1.8f;
        displayedProgress = Utility.lerp(displayedProgress, adjustedProgress, 0.20f);
        {

            // Drawn at scale 0.68 and centred on the screen.
            Bitmap.drawBitmapUniform(polygonSpriteBatch, backgroundImage, GameManager.screenWidth / 2 - backgroundImage.getWidth() / 2 * 0.68f,
                    (GameManager.screenHeight / 2 - backgroundImage.getHeight() / 2 * 0.68f), 0.68f);
        }
        {
            Bitmap.drawBitmapUniform(polygonSpriteBatch, barBackground, barPosition.x - barBackground.getWidth() / 2 * 0.68f, barPosition.y - barBackground.getHeight() / 2 * 0.68f + barOffsetY, 0.68f);
        }
        {
            // The fill starts 15 px right of the bar background's scaled left edge and is
            // adjustedProgress long.
            Bitmap.drawBitmapFloat(polygonSpriteBatch, loadingFill, barPosition.x - barBackground.getWidth() / 2 * 0.68f + 15, barPosition.y - loadingFill.getHeight() / 2 * 0.68f + barOffsetY, 0, 0, 0, adjustedProgress, 0.68f / 1.f);
        }
        // The level name comes from the current level in LevelInfo.
        String localisedString = "Fetching Data From Server : " + LevelInfo.getCurrentLevel().getName();
        tipFont.draw(polygonSpriteBatch, localisedString, GameManager.screenWidth / 2 - tipFont.measureWidth(localisedString) / 2, barOffsetY + GameManager.screenHeight * 0.7f, 1.2f);
        if (tipMessage != null) tipMessage.paint(polygonSpriteBatch);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onPointerDrag(int pointer, int x, int y) {
    }


    @Override
    public void onPointerDown(int pointer, int x, int y) {
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
    }

    @Override
    public void onExit() {

    }

    @Override
    public void onMessage(String string) {
    }

    @Override
    public void onCommand(int commandId, int itemId, String[] params) {
    }

    @Override
    public void onRefresh() {
        // Adds 10% to fillSpeed on each refresh, on top of the 8% added per paint.
        fillSpeed = fillSpeed * 1.1f;
    }

    @Override
    public void deallocate() {
        clearSubViews();
        onCreate();
        Bitmap.disposeAllAtlases();
    }

    /**
     * The disposing flag stops re-entry while the owned images, font and tip messages are freed.
     * The base class clears its part last.
     */
    @Override
    public void clearSubViews() {
        if (disposing) return;
        disposing = true;
        if (fillPosition != null) fillPosition.dispose();
        fillPosition = null;
        if (barPosition != null) barPosition.dispose();
        barPosition = null;
        if (backgroundImage != null) backgroundImage.dispose();
        backgroundImage = null;
        if (loadingFill != null) loadingFill.dispose();
        loadingFill = null;
        if (barBackground != null) barBackground.dispose();
        barBackground = null;
        if (barFrame != null) barFrame.dispose();
        barFrame = null;
        if (tipFont != null) tipFont.dispose();
        tipFont = null;
        if (tipMessage != null) tipMessage.releaseResources();
        tipMessage = null;
        if (fallbackTipMessage != null) fallbackTipMessage.releaseResources();
        fallbackTipMessage = null;
        super.clearSubViews();
        disposing = false;
    }

    @Override
    public void onTextInput(String text) {
    }

    @Override
    public void onTextSubmit(String text) {
    }

    @Override
    public void onKeyEvent(int keycode, int action) {

    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {
    }

    @Override
    public void onUpdateEnd() {

    }
}
