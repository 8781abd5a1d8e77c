/*
 * Handles the player's toolbar back arrow by routing it through the back dispatcher.
 */
package listeners;

import android.view.View;

import com.video.tomp3.activity.AudioViewActivity;

/**
 * The toolbar's back arrow of the player: same as the back key.
 */
public final class BackButtonListener implements View.OnClickListener {
    public final AudioViewActivity activity;

    public BackButtonListener(AudioViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Going through the dispatcher runs any registered back callbacks, the same as the system
        // back key.
        activity.getOnBackPressedDispatcher().onBackPressed();
    }
}
