/*
 * Closes the activity behind a discard dialog, which it reaches by unwrapping the dialog's
 * context.
 */
package listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import androidx.activity.OnBackPressedCallback;

/**
 * "Yes" of "All selected videos will be discard.": leaves the video picker, dropping the
 * selection.
 */
public final class DiscardYesListener implements DialogInterface.OnClickListener {
    /**
     * callback is the picker's back callback that asked.
     */
    public DiscardYesListener(OnBackPressedCallback callback) {
    }

    /**
     * Only one ContextWrapper layer is unwrapped, so the base context must be the activity itself;
     * the button that was pressed is not checked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog was built on the picker; its themed context wraps the activity.
        ((Activity) ((ContextWrapper) ((Dialog) dialog).getContext()).getBaseContext()).finish();
    }
}
