/*
 * A view for tuning a curve shader by touch. paint clears the screen and draws the background
 * without the shader. It then draws a centred logo and the skeleton between the shader's begin and
 * end, and prints the two factors. Finally it copies the factors into the shader as tensionX and
 * tensionY. Pointer presses step the factors by 100, and onRefresh advances the skeleton.
 */
package com.taltavik.tests.shader;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.platforms.shaders.CurveShader;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.RIShader;
import com.taltavik.platform.SpineSkeleton;

public class  ShaderTestView extends GameView {
    public Bitmap background;
    public Bitmap logo;
    public SpineSkeleton skeleton;
    public RIShader shader;

    @Override
    public void onEnter() {

    }

    /**
     * Static, so changes made by taps carry over to any other instance. They start at 3500 and
     * 2700.
     */
    public static int xFactor = 3500;
    public static int xyFactor = 2700;

    @Override
    public void paint(PolygonSpriteBatch ex, float dt) {
        // Forces the FPS display on every frame.
        DebugScreenDisplay.showFps = true;
        Bitmap.setClearColor(ColorRGBA.screenClear);
        Bitmap.clearScreen();

        // background is drawn before begin, so only the logo and skeleton pass through the shader.
        RIShader shader1 =shader;


        Bitmap.drawBitmap(ex, background, 0, 0);
        shader1.begin(ex);
            // Centres by subtracting half the logo size from half the screen size. Example: a
            // screen 1280 wide and a logo 200 wide give x = 640 − 100 = 540.
            Bitmap.drawBitmap(ex, logo, GameManager.screenWidth/2 - logo.getWidth()/2, GameManager.screenHeight/2 - logo.getHeight()/2);
            SpineSkeleton.draw(ex, skeleton.skeleton);
        shader1.end(ex);

        // The factors are copied into the shader after end(ex) has run for this frame. shader must
        // be a CurveShader, or the cast throws ClassCastException.
        Bitmap.drawString(ex,"xFactor:"+xFactor, 1000,100);
        Bitmap.drawString(ex,"xyFactor:"+xyFactor, 1000,200);
        ((CurveShader)shader).tensionX = xFactor;
        ((CurveShader)shader).tensionY = xyFactor;
    }

    @Override
    public void render3D(ModelBatch ex) {

    }

    @Override
    public void render(PolygonSpriteBatch ex) {

    }

    @Override
    public void onPointerDrag(int pointerId, int x, int y) {

    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
        // Screen quadrants choose the change: y below 240 edits xFactor, otherwise xyFactor. x
        // below 400 subtracts 100, otherwise adds 100. Example: a press at (100,100) takes xFactor
        // from 3500 to 3400, and a press at (500,300) takes xyFactor from 2700 to 2800. Neither
        // value is bounded.
        if (y < 240) {
            if (x < 400) {
                xFactor -= 100;
            } else xFactor += 100;
        } else {
            if (x < 400) {
                xyFactor -= 100;
            } else xyFactor += 100;
        }
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {

    }

    @Override
    public void onExit() {

    }

    /**
     * The skeleton advances here while drawing happens in paint.
     */
    @Override
    public void onRefresh() {
        skeleton.update();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int i, int j, String[] arr) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onKeyEvent(int keyCode, int keyAction) {

    }

    @Override
    public void onKeyDown(int i) {

    }

    @Override
    public void onKeyUp(int i) {

    }

    @Override
    public void onUpdateEnd() {

    }

    protected ShaderTestView() {
        super(null);
    }
}
