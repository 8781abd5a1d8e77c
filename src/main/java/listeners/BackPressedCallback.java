package listeners;

import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;

import com.video.tomp3.activity.AudioViewActivity;

/**
 * Back in the player: pauses, lets the screen sleep again and closes the player.
 */
public final class BackPressedCallback extends OnBackPressedCallback {
    public final AudioViewActivity activity;

    public BackPressedCallback(AudioViewActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
            activity.mediaPlayer.pause();
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.finish();
    }
}
