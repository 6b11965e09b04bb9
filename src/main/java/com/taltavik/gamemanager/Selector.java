/*
 * Holds static state for one selector image; init loads it, sets size 5 and centres its position,
 * leaving visible untouched.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

public class Selector
{
    public static Bitmap image;
    public static Point position;
    public static int size;
    public static boolean visible;

    public static void init()
    {
        size = 5;
        image = new Bitmap("Images/GUI/Help/selector.png");
        position = new Point(GameManager.screenWidth/2, GameManager.screenHeight/2);
    }
}
