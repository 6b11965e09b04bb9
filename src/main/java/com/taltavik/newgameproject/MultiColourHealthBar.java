/*
 * Splits a maximum health into 500-point frames, each coloured from colourTable, so a bar can be
 * drawn as stacked layers. Every query maps the current health to a frame by how much has been
 * lost: index = (maxHealth - health) / 500. Frame 0 is therefore drained first, and the last frame
 * holds any remainder. Getters return 0 for negative health or for an index past the frames.
 */
package com.taltavik.newgameproject;

public class MultiColourHealthBar {

    public float maxHealth;
    public HealthFrame[] frames;

    public MultiColourHealthBar(float maxHealth)
    {
        this.maxHealth = maxHealth;
        frames = buildFrames(maxHealth);
    }

    public void clearFrames()
    {
        // Getters that read frames.length need the frames to be built again after this call.
        frames = null;
    }

    public int getBlue(float mHealth)
    {
        if (mHealth < 0) return 0;

        int i = getFrameIndex(mHealth);
        if (i >= frames.length)
            return 0;

        return frames[i].getBlue();
    }

    public int getNextBlue(float mHealth)
    {
        if (mHealth < 0) return 0;

        int i = getFrameIndex(mHealth);
        // The getNext* methods read the frame drained after the current one, so the colour
        // underneath can be drawn. They return 0 on the last frame.
        if (i >= frames.length-1)
            return 0;

        return frames[i + 1].getBlue();
    }
    public int getNextRed(float mHealth)
    {
        if (mHealth < 0) return 0;

        int i = getFrameIndex(mHealth);
        if (i >= frames.length-1)
            return 0;

        return frames[i + 1].getRed();
    }
    public int getNextGreen(float mHealth)
    {
        if (mHealth < 0) return 0;

        int i = getFrameIndex(mHealth);
        if (i >= frames.length-1)
            return 0;

        return frames[i + 1].getGreen();
    }




    public int getAlpha(float mHealth)
    {
        if (mHealth < 0) return 0;
        return 255;
    }

    public int getAlphaIfNotLast(float mHealth)
    {
        if (mHealth < 0) return 0;
        int v = getFrameIndex(mHealth);
        // On the last frame there is no layer beneath, so this returns 0 there.
        if (v >= frames.length-1)
            return 0;
        return 255;
    }

     public String getRemainingFramesText(float mHealth)
    {
        if (mHealth <= 0) return "0";
        int v = getFrameIndex(mHealth);

        // For example, with maxHealth 1200 and health 650, the index is 1, leaving 3 - 1 = 2
        // frames.
        return (frames.length - v) + "";
    }



    /**
     * Each row is a triple read as red, green and blue. The 17 rows limit a bar to 17 frames,
     * which means maxHealth of at most 8500.
     */
    public static int[][] colourTable = {
            new int[]{255,0,0},
            new int[]{255,215,5},
            new int[]{71,195,81},
            new int[]{213,0,255},
            new int[]{255,92,5},
            new int[]{0,54,255},
            new int[]{255,0,159},
            new int[]{145,255,0},
            new int[]{242,255,0},
            new int[]{254,68,45},
            new int[]{255,250,200},
            new int[]{128,0,0},
            new int[]{170,255,195},
            new int[]{128,128,0},
            new int[]{255,215,180},
            new int[]{0,0,128},
            new int[]{128,128,128}
    };

    public int getFrameIndex(float mHealth)
    {
        // For example, with maxHealth 1200 and health 650, 550 / 500 truncates to index 1.
        return (int)((maxHealth-mHealth) / 500);
    }
    public float getFrameFillRatio(float mHealth)
    {
        if (mHealth < 0) return 0;

        float unFilledBarLength = (maxHealth-mHealth);
        int frameIndex = (int)((maxHealth-mHealth) / 500);

        if (frameIndex >= frames.length)
            return 0;

        // Earlier frames are all 500 long, so the remainder is the loss inside the current frame.
        float frameHealth = unFilledBarLength % 500;

        // With maxHealth 1200: health 650 gives 1 - 50/500 = 0.9, and health 100 reaches the
        // 200-long last frame, giving 1 - 100/200 = 0.5.
        return 1 - (frameHealth/frames[frameIndex].getLength());
    }
    public int getRed(float mHealth)
    {
        if (mHealth < 0) return 0;

        int i = getFrameIndex(mHealth);
        if (i >= frames.length)
            return 0;

        return frames[i].getRed();
    }
    public int getGreen(float mHealth)
    {
        if (mHealth < 0) return 0;
        int i = getFrameIndex(mHealth);

        if (i >= frames.length)
            return 0;
        return frames[i].getGreen();
    }

    public final HealthFrame[] buildFrames(float maxHealth)
    {
        // For example, 1200 gives 2 full frames, and the remainder of 200 adds a third.
        int healthFramesCount =(int)(maxHealth/500);

        float remainder = maxHealth % 500;

        if (remainder > 0)
            healthFramesCount++;

        HealthFrame[] frames = new HealthFrame[healthFramesCount];

        // Colours are taken in reverse: with 3 frames, frames 0, 1 and 2 use table rows 2, 1 and
        // 0.
        int colourTableIndex = healthFramesCount;

        for (int i = 0; i < healthFramesCount; i++)
        {
            // colours are taken from the table in reverse, the last frame using the first entry
            int[] colour = colourTable[colourTableIndex - 1];
            colourTableIndex--;

            float frameHeight = 500;
            // Only the last frame is shortened to the remainder.
            if (i == healthFramesCount-1 && remainder > 0)
                frameHeight = remainder;
            frames[i] = new HealthFrame(colour[0], colour[1], colour[2], frameHeight);

        }

        return frames;
    }


    public class HealthFrame
    {
        public int red;
        public int green;
        public int blue;
        public float length;

        public HealthFrame(int red, int green, int blue, float length)
        {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.length = length;
        }

        public int getRed()
        {
            return red;
        }
        public int getGreen()
        {
            return green;
        }
        public int getBlue()
        {
            return blue;
        }
        public float getLength()
        {
            return length;
        }

    }
}
