/*
 * Resets the audio player screen when its media player reaches the end of the file.
 */
package listeners;

import android.media.MediaPlayer;
import android.view.View;

import com.video.tomp3.R;
import com.video.tomp3.activity.AudioViewActivity;

/**
 * At the end of the file the player goes back to the start, with the play icon and the progress
 * updates stopped, so the next tap plays again.
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final AudioViewActivity activity;

    public CompletionListener(AudioViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.screenImage.setVisibility(View.VISIBLE);
        activity.playButton.setBackgroundResource(R.drawable.play);
        // Rewinding the player itself, not only the bar, makes the next start begin at zero.
        mediaPlayer.seekTo(0);
        activity.seekBar.setProgress(0);
        activity.startTimeText.setText("00:00:00");
        // Removing the updater keeps a pending tick from moving the seek bar and labels away from
        // zero after the reset.
        activity.handler.removeCallbacks(activity.progressUpdater);
        activity.isPlaying = false;
    }
}
