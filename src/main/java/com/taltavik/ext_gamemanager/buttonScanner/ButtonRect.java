/*
 * Keeps the box of one scanned button in screen coordinates, with y growing downward because
 * bottom is y + height. clampPosition grows the box to cover sampled points, and constrainToRect
 * trims it against a bounding rect. When an IScannerButtonRect is attached, the centers come from
 * it rather than from the box. A static cache hands out one random color per integer key.
 */
package com.taltavik.ext_gamemanager.buttonScanner;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.gamemanager.Rect;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

public class ButtonRect
{
    public IScannerButtonRect scannerButton;
    public float x = 0, y = 0, width = 0, height = 0;
    public ColorRGBA color;
    /**
     * The cache is static and shared by all instances, and no member here removes entries.
     */
    public static DictionaryKeyValueTyped<Integer, ColorRGBA> colorCache = new DictionaryKeyValueTyped<Integer, ColorRGBA>();

    public static ColorRGBA getColorForKey(int key)
    {
        if (colorCache.get(key) != null)
        {
            return colorCache.get(key);
        }
        // The color is only generated on a cache miss; after put, the same key keeps returning
        // this same color.
        int r = PlatformService.randomInt(255);
        int g = PlatformService.randomInt(255);
        int b = PlatformService.randomInt(255);
        ColorRGBA c = new ColorRGBA(r, g, b, 255);
        colorCache.put(key, c);
        return c;
    }

    /**
     * Grows the box to include the point and never shrinks it; a point inside changes nothing. For
     * example, with x=10 and width 20 (right 30), rx=5 gives x=5 and width 25, and rx=40 instead
     * gives width 30.
     */
    public void clampPosition(float rx, float ry)
    {
        if (rx < getX())
        {
            float dx = getX() - rx;
            x = rx;
            width += dx;
        }
        else if (rx > getRight())
        {
            float dx = rx - getRight();
            width += dx;
        }
        if (ry < getY())
        {
            float dy = getY() - ry;
            y = ry;
            height += dy;
        }
        else if (ry > getBottom())
        {
            float dy = ry - getBottom();
            height += dy;
        }
    }

    public float getBottom()
    {
        return y + height;
    }

    public float getCenterX()
    {
        // An attached scanner button overrides the box center, which also affects
        // constrainToRect's inside test.
        if (scannerButton != null)
        {
            return scannerButton.getCenterX();
        }
        return getX() + getWidth() / 2.0f;
    }

    public float getCenterY()
    {
        if (scannerButton != null)
        {
            return scannerButton.getCenterY();
        }
        return getY() + getHeight() / 2.0f;
    }

    public float getHeight()
    {
        return height;
    }

    public float getX()
    {
        return x;
    }

    public float getRight()
    {
        return x + width;
    }

    public float getY()
    {
        return y;
    }

    public float getWidth()
    {
        return width;
    }

    /**
     * An object that is not an IScannerButtonRect leaves any earlier scanner button in place.
     */
    public void setScannerButton(Object obj)
    {
        if (obj instanceof IScannerButtonRect)
        {
            scannerButton = (IScannerButtonRect)obj;
        }
    }

    public void constrainToRect(Rect rect)
    {
        float cx = getCenterX();
        float cy = getCenterY();
        // A box whose center lies outside the rect is left unchanged.
        if (cx > rect.getRight() ||
                cx < rect.getLeft() ||
                cy > rect.getBottom() ||
                cy < rect.getTop())
        {
            return;
        }
        // At most one side per axis is handled: the left or top check is tried before the right or
        // bottom one.
        if (getX() < rect.getLeft())
        {
            x = rect.getLeft();
        }
        else if (getRight() > rect.getRight())
        {
            // For example, with the rect's right edge at 500 and a box at x=480 and width 40
            // (right 520), the center 500 is not outside, dx is 20, and the width becomes 20.
            float dx = getRight() - rect.getRight();
            width -= dx;
        }
        if (getY() < rect.getTop())
        {
            y = rect.getTop();
        }
        else if (getBottom() > rect.getBottom())
        {
            float dy = getBottom() - rect.getBottom();
            height -= dy;
        }
    }

    @Override
    public String toString()
    {
        return "(x=" + x + ", y=" + y + ", w=" + width + ", h=" + height + ")";
    }
}
