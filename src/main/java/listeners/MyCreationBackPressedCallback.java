package listeners;

import androidx.activity.OnBackPressedCallback;

import com.video.tomp3.activity.MyCreationActivity;

/**
 * Back on the saved files returns to the home screen.
 */
public final class MyCreationBackPressedCallback extends OnBackPressedCallback {
    public final MyCreationActivity activity;

    public MyCreationBackPressedCallback(MyCreationActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        MyCreationActivity.returnHome(activity);
    }
}
