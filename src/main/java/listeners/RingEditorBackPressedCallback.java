/*
 * Leaves the ring editor on a back press and picks where to go from where the editor was opened.
 */
package listeners;

import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

import com.video.tomp3.activity.MyCreationActivity;
import com.video.tomp3.activity.RingEditorActivity;

/**
 * Back in the ring editor: pauses; opened from the saved files it just returns, otherwise it
 * brings the saved files to the top.
 */
public final class RingEditorBackPressedCallback extends OnBackPressedCallback {
    public final RingEditorActivity activity;

    public RingEditorBackPressedCallback(RingEditorActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.isPlaying) {
            // Playback is paused first so the audio does not go on once the editor is gone.
            activity.pausePlayback();
        }
        if (!activity.fromMyCreation) {
            Intent intent = new Intent(activity, MyCreationActivity.class);
            // CLEAR_TOP reuses an existing saved-files screen and removes the screens above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
