/*
 * Switches the ring editor's playback on or off, based on the activity's isPlaying flag.
 */
package listeners;

import android.view.View;

import com.video.tomp3.R;
import com.video.tomp3.activity.RingEditorActivity;

/**
 * Play/pause of the ring editor. Playing turns the disc and starts the progress updates; pausing
 * rewinds to the selection start.
 */
public final class PlayPauseClickListener implements View.OnClickListener {
    public final RingEditorActivity activity;

    public PlayPauseClickListener(RingEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.isPlaying) {
            activity.pausePlayback();
            // Returning here keeps the start branch from running on the same tap.
            return;
        }
        activity.screenImage.startAnimation(activity.rotateAnimation);
        activity.mediaPlayer.start();
        activity.isPlaying = true;
        activity.playPauseButton.setImageResource(R.drawable.ic_pause_editor);
        // updateProgress starts the marker updates, which ProgressUpdateRunnable keeps going.
        activity.updateProgress();
    }
}
