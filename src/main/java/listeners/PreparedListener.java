/*
 * Fills in the audio player's duration, seek range and time labels once its media player is
 * prepared.
 */
package listeners;

import android.media.MediaPlayer;

import com.video.tomp3.activity.AudioViewActivity;

/**
 * Sizes the seek bar and the time labels to the file once the player is ready.
 */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final AudioViewActivity activity;

    public PreparedListener(AudioViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Kept on the activity in milliseconds; the seek bar's maximum uses the same value and
        // formatTime turns it into the end label.
        activity.duration = mediaPlayer.getDuration();
        activity.seekBar.setMax(activity.duration);
        activity.startTimeText.setText("00:00:00");
        activity.endTimeText.setText(activity.formatTime(activity.duration));
    }
}
