/*
 * Catches back on the home screen so the activity is kept and sent to the background rather than
 * destroyed.
 */
package callbacks;

import androidx.activity.OnBackPressedCallback;

import com.video.tomp3.activity.HomeActivity;

/**
 * Back on the home screen moves the whole task to the background instead of finishing it.
 */
public final class HomeBackCallback extends OnBackPressedCallback {
    public final HomeActivity activity;

    public HomeBackCallback(HomeActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        // true moves the task back even when this activity is not the root of its task.
        activity.moveTaskToBack(true);
    }
}
