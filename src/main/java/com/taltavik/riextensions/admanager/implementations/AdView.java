/*
 * A full-screen view that shows a self-served interstitial: a black background, an optional
 * centred image with an optional caption, and two button images from the app assets in the bottom
 * corners. Everything is drawn in game coordinates and scaled to the screen by a matrix. Touch
 * positions are mapped back to game coordinates before they are tested. The first draw reports the
 * ad as shown to AdManager. A touch on the bottom-left button closes the ad, and any other first
 * touch logs a click and opens the click URL before closing. Closing releases the bitmaps, tells
 * AdManager the show is complete and finishes the host Activity.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.io.InputStream;

class AdView extends View implements View.OnTouchListener {
    String[] beacons;
    Context context;
    Bitmap bitmap;
    String text;
    String clickUrl;
    private String spot;
    private float cachetime;
    Bitmap yesBitmap;
    Bitmap noBitmap;
    /**
     * Reused on every draw and reset before scaling, so the scale is not applied on top of the
     * previous frame's scale.
     */
    Matrix matrix = new Matrix();
    /**
     * Guards the shown report so AdManager.onAdShown runs once per view, although onDraw runs on
     * every redraw.
     */
    boolean isDrawn = false;

    public AdView(Context context, String text, String clickUrl, String beacons[], Bitmap bitmap, String spot, float cachetime) {
        super(context);
        this.context = context;
        this.text = text;
        this.clickUrl = clickUrl;
        this.bitmap = bitmap;
        this.spot = spot;
        this.cachetime = cachetime;
        this.setOnTouchListener(this);
        // Each button bitmap is null if its asset cannot be opened, and onDraw then skips that
        // button.
        yesBitmap = loadBitmap("/donotdelete/yes.png");
        noBitmap = loadBitmap("/donotdelete/no.png");
    }

    /**
     * Also clears the shared ServersideAd.cacheImage, not just this view's bitmaps, so the cached
     * image is released when the ad closes.
     */
    private void deallocate() {
        ServersideAd.cacheImage = null;
        bitmap = null;
        noBitmap = null;
        yesBitmap = null;
    }

    /**
     * Normalises the path to an asset path: it adds ".png" if missing and drops a leading slash,
     * so "/donotdelete/yes.png" becomes "donotdelete/yes.png". Any open or decode failure is
     * printed and yields null instead of an exception.
     */
    private Bitmap loadBitmap(String s) {
        Debug.log("Loding..." + s);
        if (!s.endsWith(".png")) {
            s = s + ".png";
        }
        if (s.startsWith("/")) {
            s = s.substring(1, s.length());
        }
        Bitmap bmp = null;
        try {
            InputStream in = context.getAssets().open(s);
            bmp = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }


    @Override
    public void onDraw(Canvas g) {
        try {
            if (!isDrawn) {
                isDrawn = true;
                AdManager.onAdShown(spot);
            }
            matrix.reset();
            // Maps game units to screen pixels on each axis separately. For example, a
            // 1920-pixel-wide screen with a 960-unit game width gives an x scale of 2, so all
            // later coordinates are in game units.
            matrix.preScale((float) Utility.getScreenWidth() / Utility.getGameWidth(), (float) Utility.getScreenHeight() / Utility.getGameHeight());
            g.setMatrix(matrix);
            g.drawRGB(0, 0, 0);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            if (bitmap != null) {
                // Centres the image. For example, a game width of 960 and an image width of 400
                // put the image's left edge at 480 - 200 = 280.
                g.drawBitmap(bitmap, (Utility.getGameWidth() / 2) - bitmap.getWidth() / 2, (Utility.getGameHeight() / 2) - bitmap.getHeight() / 2, paint);
            }
            if (text != null) {
                Paint textPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                textPaint.setColor(Color.rgb(255, 255, 255));
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                // Text size comes from the larger screen dimension, for example 1920 / 32 = 60,
                // although it is drawn through the game-scaled matrix.
                textPaint.setTextSize(Math.max(Utility.getScreenWidth(), Utility.getScreenHeight()) / 32);
                // With no image, the caption sits near the vertical centre. With an image, it sits
                // one text size below the image's bottom edge.
                if (bitmap == null) {
                    g.drawText(text, (Utility.getGameWidth() / 2) - ((textPaint.measureText(text)) / 2), (Utility.getGameHeight() / 2) - (textPaint.getTextSize() / 2), textPaint);
                } else {
                    g.drawText(text, (Utility.getGameWidth() / 2 - (textPaint.measureText(text)) / 2), (Utility.getGameHeight() / 2) + bitmap.getHeight() / 2 + textPaint.getTextSize(), textPaint);
                }
            }

            if (yesBitmap != null) {
                // The accept image sits in the bottom-right corner and the close image in the
                // bottom-left corner, which is the area pointerPressed tests.
                g.drawBitmap(yesBitmap, Utility.getGameWidth() - yesBitmap.getWidth(), Utility.getGameHeight() - yesBitmap.getHeight(), paint);
            }
            if (noBitmap != null) {
                g.drawBitmap(noBitmap, 0, Utility.getGameHeight() - noBitmap.getHeight(), paint);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            returnToGame();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int x = (int) event.getX(i);
                    int y = (int) event.getY(i);
                    int id = event.getPointerId(i);

                    // Undoes the draw scale. With an x scale of 2, a touch at screen x = 300
                    // becomes game x = 150.
                    x = (int) (x / ((float) Utility.getScreenWidth() / Utility.getGameWidth()));
                    y = (int) (y / ((float) Utility.getScreenHeight() / Utility.getGameHeight()));

                    pointerPressed(x, y, 0);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // For a secondary pointer, only the pointer that just went down is reported, and
                // its index is taken from the action bits.
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                int x = (int) event.getX(pointerIndex);
                int y = (int) event.getY(pointerIndex);

                x = (int) (x / ((float) Utility.getScreenWidth() / Utility.getGameWidth()));
                y = (int) (y / ((float) Utility.getScreenHeight() / Utility.getGameHeight()));

                pointerPressed(x, y, pointerIndex);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                x = (int) event.getX(pointerIndex);
                y = (int) event.getY(pointerIndex);

                x = (int) (x / ((float) Utility.getScreenWidth() / Utility.getGameWidth()));
                y = (int) (y / ((float) Utility.getScreenHeight() / Utility.getGameHeight()));

                pointerReleased(x, y, pointerIndex);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    x = (int) event.getX(i);
                    y = (int) event.getY(i);
                    int id = event.getPointerId(i);
                    x = (int) (x / ((float) Utility.getScreenWidth() / Utility.getGameWidth()));
                    y = (int) (y / ((float) Utility.getScreenHeight() / Utility.getGameHeight()));
                    pointerDragged(x, y, id);
                }
                break;
            case MotionEvent.ACTION_UP:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    x = (int) event.getX(i);
                    y = (int) event.getY(i);
                    int id = event.getPointerId(i);
                    x = (int) (x / ((float) Utility.getScreenWidth() / Utility.getGameWidth()));
                    y = (int) (y / ((float) Utility.getScreenHeight() / Utility.getGameHeight()));
                    pointerReleased(x, y, 0);
                }
                break;

        }
        return true;
    }

    public void pointerPressed(int x, int y, int id) {
        try {
            // Closes without a click when the touch is inside the close image's box in the
            // bottom-left corner. For example, with a 100×100 image and a game height of 540, the
            // touch needs x < 100 and y > 440.
            if (x < noBitmap.getWidth() && y > Utility.getGameHeight() - noBitmap.getHeight()) {
                returnToGame();
                return;
            }
            // Any touch outside that box counts as a click, not only one on the accept image. It
            // is logged, the URL is opened and the ad closes.
            AdManager.logAdClickEvent(AdManager.interstitialClickedEvent, "serverside", spot, "NA", null);
            Utility.openUrl(clickUrl);
            returnToGame();
        } catch (Exception e) {
            e.printStackTrace();
            returnToGame();
        }
    }

    public void pointerReleased(int x, int y, int id) {

    }

    public void pointerDragged(int x, int y, int id) {

    }


    /**
     * The bitmaps are cleared before AdManager is notified, and the context must be an Activity
     * because it is finished last.
     */
    public void returnToGame() {
        deallocate();
        AdManager.onAdShowComplete();
        ((Activity) context).finish();
    }


}
