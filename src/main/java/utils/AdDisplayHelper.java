/*
 * Turns off the app-wide Utils.isAdOpenShow flag before the app sends the user to a screen outside
 * it; onPickerLaunched is the picker-specific name for the same step.
 */
package utils;

import com.video.tomp3.util.Utils;

/**
 * Skips the app-open ad when the user comes back from a screen outside the app.
 */
public class AdDisplayHelper {

    /**
     * The system photo picker was opened.
     */
    public static void onPickerLaunched() {
        markExternalLaunch();
    }

    /**
     * An outside screen (share sheet, system settings) was opened.
     */
    public static void markExternalLaunch() {
        // The flag is static and shared; nothing here sets it back to true, so that must happen
        // elsewhere before the next ad can show.
        Utils.isAdOpenShow = false;
    }
}
