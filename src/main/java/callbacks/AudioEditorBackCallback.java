/*
 * Confirms leaving the audio editor instead of closing it at once: playback is stopped, then a
 * dialog either finishes the activity or hands the refusal to DiscardNoListener. Both dialog
 * buttons get the app colour once the dialog is shown.
 */
package callbacks;

import android.app.AlertDialog;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.video.tomp3.R;
import com.video.tomp3.activity.AudioEditorActivity;

import listeners.DiscardNoListener;

/**
 * Back in the audio editor: pauses playback and asks before the trims are discarded.
 */
public final class AudioEditorBackCallback extends OnBackPressedCallback {
    public final AudioEditorActivity activity;

    public AudioEditorBackCallback(AudioEditorActivity activity) {
        // Passing true enables the callback from the start, so it catches every back press while
        // it is registered.
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        activity.stopPlayback();
        // Only Yes finishes the editor; the dialog has no other path that closes it.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("Are you sure to discard the changes?")
                .setPositiveButton("Yes", (dialogInterface, i) -> activity.finish())
                .setNegativeButton("No", new DiscardNoListener())
                .show();
        // The buttons exist only after show().
        ((TextView) dialog.findViewById(android.R.id.button1)).setTextColor(activity.getResources().getColor(R.color.app_color, activity.getTheme()));
        ((TextView) dialog.findViewById(android.R.id.button2)).setTextColor(activity.getResources().getColor(R.color.app_color, activity.getTheme()));
    }
}
