/*
 * Helpers for edge-to-edge screens, plus a time formatter. apply pads the activity's content view
 * by the system bar insets each time insets are dispatched, and applyTheme only forwards to it.
 * formatTime turns milliseconds into an hours:minutes:seconds.millis string.
 */
package utils;

import android.app.Activity;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Helpers for the edge-to-edge screens.
 */
public class ActivityThemeHelper {

    /**
     * Keeps the screen's content clear of the status and navigation bars by padding it with their
     * insets. Runs after setContentView.
     */
    public static void apply(Activity activity) {
        // The listener goes on the android.R.id.content view, which must already exist, hence the
        // call after setContentView; padding is recomputed whenever the bars change, such as on
        // rotation.
        ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(android.R.id.content), (view, windowInsets) -> {
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            // The insets are returned unconsumed, so they are not marked as handled for the rest
            // of dispatch.
            return windowInsets;
        });
    }

    /**
     * Sets no theme: it only installs the same inset padding as apply.
     */
    public static void applyTheme(Activity activity) {
        apply(activity);
    }

    /**
     * A position for ffmpeg's -ss: 83456 ms gives "00:01:23.456".
     */
    public static String formatTime(int ms) {
        // Hours are not wrapped at 24: 90,061,001 ms gives "25:01:01.001", and at 100 hours or
        // more the field simply widens past two digits.
        return String.format("%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }
}
