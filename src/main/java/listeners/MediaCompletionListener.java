/*
 * Sends the end of ring-editor playback through pausePlayback, the same path the pause button
 * takes.
 */
package listeners;

import android.media.MediaPlayer;

import com.video.tomp3.activity.RingEditorActivity;

/**
 * At the end of the file the editor pauses and rewinds to the selection start.
 */
public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final RingEditorActivity activity;

    public MediaCompletionListener(RingEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.pausePlayback();
    }
}
