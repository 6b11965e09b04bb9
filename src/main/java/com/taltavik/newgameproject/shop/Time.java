/*
 * Converts durations between day/hour/minute/second text and milliseconds, and formats second
 * counts as zero-padded minute clocks.
 */
package com.taltavik.newgameproject.shop;

public class Time {

    /**
     * Expects "<d>D<h>H<m>M<s>S" with the day part optional; spaces are removed first. "1D 2H 3M
     * 4S" gives 86400+7200+180+4 = 93784 seconds, which is 93784000 ms. Without D, indexDay is -1,
     * so the hours are read from position 0. A missing H, M or S makes substring throw.
     */
    public static long parseDuration(String duration) {
        duration = duration.replace(" ", "");
        float day = 0, hour = 0, minute, second;

        int indexDay = duration.indexOf("D");
        int indexHour = duration.indexOf("H");
        int indexMin = duration.indexOf("M");
        int indexSecond = duration.indexOf("S");

        if (indexDay != -1) {
            String dayStr = duration.substring(0, indexDay);
            day = Float.parseFloat(dayStr);
        }
        String hourStr = duration.substring(indexDay + 1, indexHour);
        hour = Float.parseFloat(hourStr);

        String minutesStr = duration.substring(indexHour + 1, indexMin);
        minute = Float.parseFloat(minutesStr);

        String secondStr = duration.substring(indexMin + 1, indexSecond);
        second = Float.parseFloat(secondStr);

        float durationTimeInMillis = (day * 24 * 3600) + (hour * 3600) + (minute * 60) + second;
        return (long) (durationTimeInMillis * 1000);
    }

    /**
     * Integer division drops any leftover below a second, so 999 ms gives "INSTANT". Only the two
     * largest non-zero units are kept. 93784000 ms becomes 93784 s, which splits into 26 h 3 m 4
     * s, then 1 day 2 h, and prints "1D: 2H".
     */
    public static String formatDuration(long durationMilli) {
        int totalSeconds = (int) (durationMilli / 1000);
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds - (hours * 3600)) / 60;
        int seconds = totalSeconds - ((hours * 3600) + (minutes * 60));
        int days = hours / 24;
        hours -= days * 24;
        String sec = "" + seconds;
        String min = minutes + "";
        String hrs = hours + "";
        String dys = days + "";
        String ret = dys + "D: " + hrs + "H";
        if (days == 0) {
            ret = hrs + "H: " + min + "M";
            if (hours == 0) {
                ret = min + "M: " + sec + "S";

                if (minutes == 0) {
                    ret = sec + "S";

                    if (seconds == 0)
                        ret = "INSTANT";
                }
            }
        }
        return ret;
    }

    /**
     * Negative input gives null. 125 gives "02:05". Minutes are not folded into hours, so 3725
     * gives "62:05".
     */
    public static String formatMinSec(int time) {
        if (time < 0 )
            return null;
        int seconds = time % 60;
        int minutes = time / 60;
        return ((minutes < 10 ? "0" : "") + minutes) + ":" + ((seconds < 10 ? "0" : "") + seconds);
    }

    /**
     * Leftover seconds are dropped: 125 gives "02 mins".
     */
    public static String formatMinutes(int time) {
        if (time < 0 )
            return null;

        int minutes = time / 60;
        return ((minutes < 10 ? "0" : "") + minutes)+ " mins" ;
    }
    /**
     * Same as formatMinSec with spaces around the colon: 125 gives "02 : 05".
     */
    public static String formatMinSecSpaced(int time) {
        if (time < 0 )
            return null;
        int seconds = time % 60;
        int minutes = time / 60;
        return ((minutes < 10 ? "0" : "") + minutes)+" : " + ((seconds < 10 ? "0" : "") + seconds);
    }

}
