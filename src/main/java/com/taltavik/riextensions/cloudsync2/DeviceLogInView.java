/*
 * A full-screen view for a TV device-code sign-in. It draws the title, address, user code, expiry
 * and a QR texture from the info map and swallows all key and touch input. showLogInInfo installs
 * the view as the current view. close or back removes it, and deallocate frees the texture. Back
 * also clears CloudSyncManager's listener and reports the cancellation to it.
 */
package com.taltavik.riextensions.cloudsync2;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.HashMap;

/**
 * Device-code sign-in on a TV: shows the address to visit, the code to enter there and a QR code
 * of the address, while the login API polls for the result. Back cancels the sign-in.
 */
public class DeviceLogInView extends GameView {
    public HashMap<String, String> info;
    public Texture qrCode;

    public DeviceLogInView() {
        super("DeviceLogIn", 22, new DictionaryKeyValue());
    }

    /**
     * info holds "title", "URL", "user_code" and "expires_in" (seconds); called on the GL thread
     * each time a new code is issued.
     */
    public void showLogInInfo(HashMap<String, String> info, Texture qrCode) {
        // The old texture is disposed only when a different one replaces it, so passing the same
        // texture again keeps it alive.
        if (this.qrCode != null && this.qrCode != qrCode) this.qrCode.dispose();
        this.info = info;
        this.qrCode = qrCode;
        visible = true;
        // The view takes over from whatever was shown, which is deallocated first.
        if (ExtensionGDX.currentView != this) {
            ExtensionGDX.deallocateView();
            ExtensionGDX.currentView = this;
        }
    }

    /** Closes the view once the sign-in has ended. */
    public void close() {
        // Runs on the GL thread because disposing textures and switching views must happen there.
        ExtensionGDX.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                // When another view is current, the texture and info are still freed directly.
                if (ExtensionGDX.currentView == DeviceLogInView.this) ExtensionGDX.deallocateView();
                else deallocate();
            }
        });
    }

    @Override
    public void updateView() {
    }

    @Override
    public void draw(PolygonSpriteBatch g) {
        if (info == null) return;
        float width = ExtensionGDX.getWidth();
        float height = ExtensionGDX.getHeight();
        float lineHeight = Bitmap.getFontHeight();
        // A nearly opaque dark backdrop (alpha 230 of 255) over the whole screen.
        Bitmap.drawFilledRect(g, 0, 0, width, height, 20, 20, 30, 230);

        String[] lines = {
                info.get("title"),
                "Visit " + info.get("URL"),
                "and enter the code:",
                info.get("user_code"),
                "The code is valid for " + info.get("expires_in") + " seconds.",
                "Press back to cancel."
        };
        float x = width * 0.1f;
        float y = height * 0.75f;
        for (int i = 0; i < lines.length; i++) {
            // The title and the code are drawn 1.5 times larger. Example: with a font height of
            // 20, they move the next line down by 42, and the other lines by 28.
            float scale = i == 0 || i == 3 ? 1.5f : 1f;
            Bitmap.drawColoredText(g, lines[i], x, y, scale, 255, 255, 255, 255);
            y -= lineHeight * scale * 1.4f;
        }
        if (qrCode != null) {
            // Example: at 1920×1080 the QR code is 486 pixels square, drawn at x 1242 and y 297,
            // so its right edge sits at 90% of the width and it is centred vertically.
            float size = Math.min(width, height) * 0.45f;
            g.draw(qrCode, width * 0.9f - size, (height - size) / 2f, size, size);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // Every key and touch is consumed so nothing reaches the game behind the view.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return true;
    }

    @Override
    public boolean onTouchDown(int pointerId, float x, float y) {
        return true;
    }

    @Override
    public boolean onTouchUp(int pointerId, float x, float y) {
        return true;
    }

    @Override
    public void deallocate() {
        if (qrCode != null) qrCode.dispose();
        qrCode = null;
        info = null;
    }

    /** Cancels the sign-in: the polling loop ends when the listener is cleared. */
    @Override
    public boolean onBackPressed() {
        LogInAPIListener listener = CloudSyncManager.facebookLogInListener;
        // The listener is cleared before it is called, so the polling loop stops and cannot
        // deliver a second result.
        CloudSyncManager.facebookLogInListener = null;
        if (listener != null) listener.onResult(null, "signInTV_userCancelled");
        ExtensionGDX.deallocateView();
        return true;
    }
}
