/*
 * Owns the world and UI orthographic cameras, both stretched to the fixed GameManager screen size,
 * plus the two shake effects that act on the world camera. Zoom is stored as a magnification and
 * applied as its reciprocal. While a Spine shake runs, setZoom only hands the value to the shake,
 * which reapplies it every frame. apply is the per-frame step: update the camera, then run the
 * translate shake, then the Spine shake.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.taltavik.debug.Debug;

public class Camera2D {
    public OrthographicCamera worldCamera; // world cam
    public OrthographicCamera uiCamera; // ui cam
    public Viewport worldViewport;// world view port
    public Viewport uiViewport;// ui view port
    public boolean enabled = true;

    public CamTranslateShake translateShake;// camShake Translation

    public CamShakeSpine spineShake;// camShake Spine

    /**
     * Aspect-ratio constants written as width over height; 1.78 is close to 16:9.
     */
    public final float ratioSquare = 1.0f;

    public final float ratio11x10 = 1.1f;
    public final float ratio233 = 2.33f;
    public final float ratio217 = 2.17f;
    public final float ratio211 = 2.11f;
    public final float ratio2x1 = 2.0f;
    public final float ratio178 = 1.78f;
    public final float ratio167 = 1.67f;
    public final float ratio15x1 = 1.5f;
    public final float ratio133 = 1.33f;
    public final float ratio125 = 1.25f;
    public boolean resized = false;

    public Camera2D() {
        // GameManager.screenWidth and screenHeight must be set before construction, since the
        // cameras, the viewports and the Spine shake's skeleton position all come from them.
        worldCamera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        // setToOrtho(true) makes y point down with the origin at the top, on both cameras.
        worldCamera.setToOrtho(true);
        worldCamera.update(false);
        worldCamera.near = -1000;
        worldCamera.far = 1000;
        uiCamera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        uiCamera.setToOrtho(true);
        uiCamera.update(false);

        float deviceAspectRatio = (float) Gdx.app.getGraphics().getWidth() / Gdx.app.getGraphics().getHeight();

        Debug.logWithLevel("*** Device Screen Metrics ***\n" +
                "Width: " + Gdx.app.getGraphics().getWidth() + "\n" +
                "Height: " + Gdx.app.getGraphics().getHeight() + "\n" +
                "Aspect Ratio: " + deviceAspectRatio + "\n" +
                "*** Device Screen Metrics ***", (short) 1);

        // StretchViewport maps the fixed virtual size onto the whole window, so content stretches
        // when the device ratio differs; the device ratio worked out above is only logged.
        worldViewport = new StretchViewport(GameManager.screenWidth, GameManager.screenHeight, worldCamera);
        uiViewport = new StretchViewport(GameManager.screenWidth, GameManager.screenHeight, uiCamera);

        worldCamera.position.set(GameManager.screenWidth / 2,
                GameManager.screenHeight / 2, 0);
        uiCamera.position.set(GameManager.screenWidth / 2,
                GameManager.screenHeight / 2, 0);
        translateShake = new CamTranslateShake();
        spineShake = new CamShakeSpine();
    }

    public float lastPosition = 0f;

    /**
     * Rotates the world camera by the change from the last value
     */
    public void translate(float x) {
        // The rotation is the negated change: lastPosition 10 and x 15 give delta -5.
        final float delta = lastPosition - x;
        lastPosition = x;
        worldCamera.rotate(delta);
        worldCamera.update(false);
    }

    /**
     * A magnification: 2 sets worldCamera.zoom to 0.5, which shows half the world width.
     */
    public float zoom = 1.0f;

    public float getZoom() {
        return zoom;
    }

    public void storeZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * Zooms camera with current zoom
     */
    public void setZoom(float zoom) {
        // An unchanged value returns early and skips the camera update.
        if (getZoom() == zoom)
            return;
        storeZoom(zoom);
        // During a Spine shake, the camera zoom is rewritten every update from the shake
        // intensity, so only the intensity is changed here.
        if (CamShakeSpine.shaking)
            spineShake.setIntensity(zoom);
        else {
            worldCamera.zoom = 1.0f / zoom;
            worldCamera.update(false);
        }
    }

    /**
     * Sets the camera zoom directly without touching the stored zoom; CamShakeSpine.update calls
     * it through GameManager.camera.
     */
    public void applyZoom(float zoom) {
        worldCamera.zoom = 1.0f / zoom;
        worldCamera.update(false);
    }

    /**
     * Starts a translate shake on the world camera
     */
    public void shakeTranslate(int shakeDuration, float amplitude, int timerDuration) {
        translateShake.shake(shakeDuration, amplitude, timerDuration, worldCamera);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Shakes spine level shake
     */
    public void shakeSpine(int animationId, int duration, String level) {
        // A disabled camera ignores Spine shake requests; shakeTranslate does not check enabled.
        if (!isEnabled()) return;
        // The current zoom becomes the shake's base intensity.
        spineShake.start(animationId, duration, worldCamera, getZoom(), level);
    }

    /**
     * Updates the world camera and applies both shakes
     */
    public void apply() {
        worldCamera.update(false);
        translateShake.update(worldCamera);
        spineShake.update(worldCamera);
    }

    public static void reset() {
    }

    /**
     * Renders the spine shake
     */
    public void render(PolygonSpriteBatch batch) {
        spineShake.render(batch);
    }
}
