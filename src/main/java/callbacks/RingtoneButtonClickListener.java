/*
 * Opens the list of saved creations from the home screen after the app folders are made, and first
 * resets the static request code that the list uses to choose its tab.
 */
package callbacks;

import android.content.Intent;
import android.view.View;

import com.video.tomp3.activity.HomeActivity;
import com.video.tomp3.activity.MyCreationActivity;

/**
 * "My ringtones" on the home screen: makes the app folders and opens the saved files.
 */
public final class RingtoneButtonClickListener implements View.OnClickListener {
    public final HomeActivity activity;

    public RingtoneButtonClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The folders are made first, so the list does not open on directories that are missing.
        activity.createAppFolders();
        // The list opens on its first tab (music) on every entry from home.
        HomeActivity.requestCode = 0;
        activity.startActivity(new Intent(activity, MyCreationActivity.class));
    }
}
