/*
 * Formats a position in ms as mm:ss, or as h:mm:ss once a full hour is reached.
 */
package com.video.tomp3.util;

/**
 * Time texts for positions in ms.
 */
public class TimeUtils {

    /**
     * 65000 gives "01:05"; hours are shown only when present, 3725000 gives "1:02:05".
     */
    public static String toFormattedTime(int ms) {
        // Integer division drops the remainder, so 999 ms gives "00:00".
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        // Whole hours are carried into hours, so minutes wrap at 60. 3725 s gives 62 minutes,
        // which shows as 2.
        int minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }
}
