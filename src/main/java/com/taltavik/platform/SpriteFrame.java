/*
 * Loads the frames of a sprite sheet from a pair of files, path.sprites describing the frames and
 * path.png holding the image, and frees them again. loadFrames counts the frame tags to size its
 * array, then reads each tag's attributes and crops that frame from the single sheet bitmap that
 * all frames reference. The dispose methods release both bitmaps of each frame and clear the
 * references.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;

import java.io.IOException;

public class SpriteFrame
{
    public Bitmap croppedImage; //Cropped image of the frame
    public Bitmap sheet; //Reference to the spritesheet the frame is cropped from
    public int offsetX;//Cropped image x offset
    public int offsetY;//Cropped image y offset
    public int originalWidth;//Cropped image original width
    public int originalHeight;//Cropped image original height

    /**
     * Every entry must be a SpriteFrame. Bitmaps that are already null are skipped.
     */
    public static void disposeFrames(Object[] frames)
    {
        int length = frames.length;
        for(int i = 0; i<length ; i++)
        {
            SpriteFrame f = (SpriteFrame) frames[i];
            if(f.croppedImage != null)
            {
                f.croppedImage.dispose();
                f.croppedImage= null;
            }
            if(f.sheet != null){
                f.sheet.dispose();
                f.sheet = null;
            }
        }
    }

    /**
     * Works like disposeFrames for each group. An exception stops the remaining disposal and is
     * only logged.
     */
    public static void disposeFrameGroups(Object[][] frameGroups)
    {
        try
        {
            for(Object[] frames : frameGroups)
            {
                int length = frames.length;
                for(int i = 0 ; i< length ; i++)
                {
                    SpriteFrame f = (SpriteFrame) frames[i];
                    if(f.croppedImage != null)
                    {
                        f.croppedImage.dispose();
                        f.croppedImage = null;
                    }
                    if(f.sheet  != null)
                    {
                        f.sheet.dispose();
                        f.sheet = null;
                    }
                }
            }
        }
        catch (Exception e)
        {
            Debug.logInfo("Exception while disposing SpriteFrame");
        }
    }

    /**
     * A trailing slash is dropped, so "ui/hero/" reads "ui/hero.sprites" and "ui/hero.png".
     */
    public static SpriteFrame[] loadFrames(String path) throws IOException{
        if(path.endsWith("/"))
            path = path.substring(0, path.length() - 1);

        //load the xml
        String xml = LoadResources.readText(path + ".sprites");

        //count total frames
        int n = 0;
        int index = 0;
        // Counts "<spr" occurrences to size the frame array.
        while(true){
            index = xml.indexOf("<spr", index + 1);
            if(index == -1)
                break;
            n++;
        }

        SpriteFrame[] SpriteFrames = new SpriteFrame[n];

        // The spritesheet texture all frames are cropped from
        Bitmap spriteSheet = new Bitmap(path + ".png");

        //extract frames info from xml
        index = 0;
        for(int i = 0; i < n ; i++){
            SpriteFrames[i] = new SpriteFrame();
            //assign the parent atlas reference
            SpriteFrames[i].sheet = spriteSheet;

            // Each attribute below is searched from the end of the previous value, so a tag must
            // list name, x, y, w, h, fx, fy, fw and fh in that order. This order also keeps "x="
            // from matching inside "fx=".
            index = xml.indexOf("<spr", index);

            //sprite name
            String tag = "name=\"";
            int index1 = xml.indexOf(tag, index) + tag.length();
            int index2 = xml.indexOf("\"", index1);
            String frameName = xml.substring(index1, index2);

            //origin
            tag = "x=\"";
            index1 = xml.indexOf(tag, index1) + tag.length();
            index2 = xml.indexOf("\"", index1);
            int originX = Integer.parseInt(xml.substring(index1, index2));

            tag = "y=\"";
            index1 = xml.indexOf(tag, index1) + tag.length();
            index2 = xml.indexOf("\"", index1);
            int originY = Integer.parseInt(xml.substring(index1, index2));

            //size
            tag = "w=\"";
            index1 = xml.indexOf(tag, index1) + tag.length();
            index2 = xml.indexOf("\"", index1);
            int width = Integer.parseInt(xml.substring(index1, index2));

            tag = "h=\"";
            index1 = xml.indexOf(tag, index1) + tag.length();
            index2 = xml.indexOf("\"", index1);
            int height = Integer.parseInt(xml.substring(index1, index2));

            //offset
            tag = "fx=\"";
            index1 = xml.indexOf(tag, index1) + tag.length();
            index2 = xml.indexOf("\"", index1);
            SpriteFrames[i].offsetX = Integer.parseInt(xml.substring(index1, index2));

            tag = "fy=\"";
            index1 = xml.indexOf(tag, index1) + tag.length();
            index2 = xml.indexOf("\"", index1);
            SpriteFrames[i].offsetY = Integer.parseInt(xml.substring(index1, index2));

            //original size
            tag = "fw=\"";
            index1 = xml.indexOf(tag, index1) + tag.length();
            index2 = xml.indexOf("\"", index1);
            SpriteFrames[i].originalWidth = Integer.parseInt(xml.substring(index1, index2));

            tag = "fh=\"";
            index1 = xml.indexOf(tag, index1) + tag.length();
            index2 = xml.indexOf("\"", index1);
            SpriteFrames[i].originalHeight = Integer.parseInt(xml.substring(index1, index2));

            //set the bounds of the frame
            SpriteFrames[i].croppedImage = Bitmap.copyBitmap(spriteSheet, originX, originY,
                    width, height);
            // The frame name is appended to the cropped bitmap's path after a slash.
            SpriteFrames[i].croppedImage.path += "/" + frameName;
            //find next frame(s)
            index = xml.indexOf("<spr", index2);
        }

        return SpriteFrames;
    }
}
