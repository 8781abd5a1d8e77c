/*
 * Handles a back press on the audio player by stopping playback and clearing the keep-screen-on
 * flag, then deciding from the rate prompt's result whether to close.
 */
package listeners;

import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;

import com.video.tomp3.R;
import com.video.tomp3.activity.AudioViewActivity;
import com.video.tomp3.util.AppRater;

/**
 * Back in the player: pauses and lets the screen sleep again; then the rate prompt, when AppRater
 * shows it, keeps the player open, else the player closes.
 */
public final class BackPressedCallback extends OnBackPressedCallback {
    public final AudioViewActivity activity;

    public BackPressedCallback(AudioViewActivity activity) {
        // Enabled from creation, so it takes every back press on the player while it is
        // registered, and the default finish never runs on its own.
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        // The null check covers a back press that arrives before the media player exists.
        if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
            activity.mediaPlayer.pause();
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!AppRater.app_launched(activity, R.layout.dialog_rateus, R.id.tv_never, R.id.tv_later, R.id.tv_ratenow)) {
            activity.finish();
        }
    }
}
