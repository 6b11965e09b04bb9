/*
 * Reads a rectangle of the current framebuffer into an RGB pixmap, rescales it and writes it as a
 * PNG to an absolute path. captureScreen must run before writePng, which disposes the pixmap and
 * clears the field. run writes without flipping, so an instance can be handed to a thread.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.io.IOException;

class Screenshot implements Runnable {

    public String path;
    public Pixmap pixmap;

    public Screenshot(String path) {
        this.path = path;
    }

    public void captureScreen(int x, int y, int width, int height, float factor) {
        // GL_PACK_ALIGNMENT
        Gdx.gl.glPixelStorei(3333, 1);
        pixmap = new Pixmap(width, height, Pixmap.Format.RGB888);
        // GL_RGB, GL_UNSIGNED_BYTE
        Gdx.gl.glReadPixels(x, y, width, height, 6407, 5121, pixmap.getPixels());

        // A width of 800 with factor 0.5 produces a 400-pixel-wide image.
        int finalWidth = (int) (width * factor);
        int finalHeight = (int) (height * factor);
        Pixmap reScaled = new Pixmap(finalWidth, finalHeight, Pixmap.Format.RGB888);
        reScaled.drawPixmap(pixmap, 0, 0, width, height, 0, 0, finalWidth, finalHeight);
        pixmap.dispose();
        pixmap = reScaled;
    }

    /**
     * Writes the PNG image to the file specified at
     * construction.
     */
    public void writePng(boolean flipY) {
        PixmapIO.PNG png = new PixmapIO.PNG();
        png.setFlipY(flipY);
        try {
            png.write(Gdx.files.absolute(path), pixmap);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // The pixmap is disposed even if the write failed.
        pixmap.dispose();
        pixmap = null;
    }

    @Override
    public void run() {
        writePng(false);
    }

}
