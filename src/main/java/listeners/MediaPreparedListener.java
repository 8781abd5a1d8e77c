/*
 * Sets up the ring editor's selection once the media player is prepared and knows the file's
 * length.
 */
package listeners;

import android.media.MediaPlayer;

import com.video.tomp3.activity.RingEditorActivity;

/**
 * Once the player is ready the selection spans the whole file, and the slice bar and the five time
 * labels show it.
 */
public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final RingEditorActivity activity;

    public MediaPreparedListener(RingEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The duration is in milliseconds, the unit the slice bar and startPosition/endPosition
        // share; a 30000 ms file gives a bar from 0 to 30000.
        int duration = mediaPlayer.getDuration();
        activity.sliceSeekBar.setMaxValue(duration);
        activity.sliceSeekBar.setLeftProgress(0);
        activity.sliceSeekBar.setRightProgress(duration);
        activity.startPosition = 0;
        activity.endPosition = duration;
        // Right after preparation the position is normally 0, so the left and current labels start
        // at the beginning of the file.
        activity.leftPointerText.setText(RingEditorActivity.formatTime(mediaPlayer.getCurrentPosition(), false));
        activity.rightPointerText.setText(RingEditorActivity.formatTime(duration, false));
        activity.currentTimeText.setText(RingEditorActivity.formatTime(mediaPlayer.getCurrentPosition(), false));
        activity.endTimeText.setText(RingEditorActivity.formatTime(duration, false));
        // With the whole file selected, the cut length equals the duration.
        activity.cutterDurationText.setText(RingEditorActivity.formatTime(duration, false));
    }
}
