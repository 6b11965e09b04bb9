package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * The project's runtime pixmap packer: libGDX's PixmapPacker with a chosen packing strategy.
 */
public class PixmapPacker1 extends PixmapPacker {
    public PixmapPacker1(int pageWidth, int pageHeight, Pixmap.Format pageFormat, int padding, boolean duplicateBorder,
                         PackStrategy packStrategy) {
        super(pageWidth, pageHeight, pageFormat, padding, duplicateBorder, packStrategy);
    }
}
