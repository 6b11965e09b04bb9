package com.taltavik.ext_gamemanager.buttonScanner;

/**
 * A button that reports its own centre to the button scanner, in place of the centre of the
 * rectangle the scanner finds for it.
 */
public interface IScannerButtonRect {
    float getCenterX();

    float getCenterY();
}
