/*
 * A static registry of Pixmaps, TextureAtlases and Bitmaps that are collected while isEnabled is
 * true and released together by disposeAll. isEnabled defaults to false, so additions are ignored
 * until it is turned on. Each list is created on its first addition.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class ListsToDisposeLists
{
    public static boolean isEnabled;

    public static ArrayList pixmaps;
    public static ArrayList textureAtlases;
    public static ArrayList bitmaps;

    public static void addPixmap(Pixmap pixmap)
    {
        if (!isEnabled)
            return;

        if (pixmaps == null)
        {
            pixmaps = new ArrayList();
        }

        pixmaps.add(pixmap);
    }

    public static void addTextureAtlas(TextureAtlas textureAtlas, String name)
    {
        if (!isEnabled)
            return;

        if (textureAtlases == null)
        {
            textureAtlases = new ArrayList();
        }

        textureAtlases.add(textureAtlas);
    }

    public static void addBitmap(Bitmap bitmap)
    {
        if (!isEnabled)
            return;

        if (bitmaps == null)
        {
            bitmaps = new ArrayList();
        }

        bitmaps.add(bitmap);
    }

    public static void disposeAll()
    {
        if (pixmaps != null)
        {
            for (int i = 0; i < pixmaps.count(); i++)
            {
                // Each dispose sits in its own try block, so one failing resource only prints its
                // stack trace and the remaining items are still disposed.
                try
                {
                    ((Pixmap) pixmaps.get(i)).dispose();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // The list is cleared but kept, so later additions reuse it and a second disposeAll
            // does not dispose the same objects twice.
            pixmaps.clear();
        }

        if (textureAtlases != null)
        {
            for (int i = 0; i < textureAtlases.count(); i++)
            {
                try
                {
                    ((TextureAtlas) textureAtlases.get(i)).dispose();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            textureAtlases.clear();
        }

        if (bitmaps != null)
        {
            for (int i = 0; i < bitmaps.count(); i++)
            {
                try
                {
                    ((Bitmap) bitmaps.get(i)).dispose();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            bitmaps.clear();
        }
    }
}
