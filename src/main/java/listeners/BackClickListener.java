/*
 * Routes a tap on the saved-files screen's back arrow through the activity's back dispatcher, so
 * it runs the same registered back callbacks that a back key press would run.
 */
package listeners;

import android.view.View;

import com.video.tomp3.activity.MyCreationActivity;

/**
 * The back arrow of the saved-files screen: same as the back key.
 */
public final class BackClickListener implements View.OnClickListener {
    public final MyCreationActivity activity;

    /**
     * mode is the call site's variant; 0 is the only one.
     */
    public BackClickListener(MyCreationActivity activity, int mode) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.getOnBackPressedDispatcher().onBackPressed();
    }
}
