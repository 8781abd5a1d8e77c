/*
 * Opens video picking from the home screen's choose button, but only through the permission
 * helper, whose handler starts the picker from onGranted.
 */
package callbacks;

import android.view.View;

import com.video.tomp3.activity.HomeActivity;
import com.video.tomp3.permissions.PermissionHandler;

/**
 * "Choose video" on the home screen: asks for the media permissions, then picks videos. A refusal
 * leaves the home screen as it is.
 */
public final class ChooseVideoButtonClickListener implements View.OnClickListener {
    public final HomeActivity activity;

    public ChooseVideoButtonClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // onDenied is not overridden, so a refusal reported through it gets PermissionHandler's
        // default toast.
        activity.getPermissionHelper().request(new PermissionHandler() {
            @Override
            public void onGranted() {
                activity.pickVideos();
            }
        });
    }
}
