package com.video.tomp3.util;

/**
 * App-wide flags.
 */
public class Utils {
    /**
     * Cleared while the user is sent to an outside screen (e.g. the system write-settings
     * screen), so that returning from it does not show the app-open ad.
     */
    public static boolean isAdOpenShow = true;
}
