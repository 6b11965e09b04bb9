/*
 * Easing helpers; Cubic returns start plus (end - start) times the cube of time over duration.
 */
package com.taltavik.gamemanager;

public class TweenFunctions {

    public static class Quad {

    }

    public static class Cubic {
        public static float easeInCubic(float start /*b*/, float end/*c*/, float time /*t*/, float duration /*d*/){
            if (time > duration || duration == 0) return end;
            time /= duration;
            // E.g. start 0, end 10, time 1, duration 2 give 1.25.
            return ((end - start) * time * time * time + start);
        }
    }
}
