/*
 * Keeps the ring editor's player, its selection fields and three time labels in step with the
 * slice bar's two thumbs.
 */
package listeners;

import com.video.tomp3.activity.RingEditorActivity;
import com.video.tomp3.view.VideoSliceSeekBar;

/**
 * Moving a thumb of the ring editor's slice bar sets the selection and moves playback to its start.
 * The shown length is right minus left, e.g. 5000 and 20000 show "00:00:15".
 */
public final class SliceBarChangeListener implements VideoSliceSeekBar.SeekBarChangeListener {
    public final RingEditorActivity activity;

    public SliceBarChangeListener(RingEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void SeekBarValueChanged(int leftThumb, int rightThumb) {
        // Seeking on every change means the next play starts at the new selection start.
        activity.mediaPlayer.seekTo(leftThumb);
        activity.startPosition = leftThumb;
        // The thumb values are milliseconds, like the player's positions, so they are stored as
        // they are.
        activity.endPosition = rightThumb;
        activity.leftPointerText.setText(RingEditorActivity.formatTime(leftThumb, false));
        activity.rightPointerText.setText(RingEditorActivity.formatTime(rightThumb, false));
        activity.cutterDurationText.setText(RingEditorActivity.formatTime(rightThumb - leftThumb, false));
    }
}
