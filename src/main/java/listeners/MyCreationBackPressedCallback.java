/*
 * Handles a back press on the saved-files screen, which has a music tab and a ringtone tab, each
 * with its own delete selection.
 */
package listeners;

import androidx.activity.OnBackPressedCallback;

import com.video.tomp3.activity.MyCreationActivity;

/**
 * Back on the saved files first clears a selection pending on the current tab; else it returns to
 * the home screen.
 */
public final class MyCreationBackPressedCallback extends OnBackPressedCallback {
    public final MyCreationActivity activity;

    public MyCreationBackPressedCallback(MyCreationActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        // Only the shown tab's list is checked, and clearDeleteList runs only when that list is in
        // delete mode; its result decides whether the back press is used up.
        boolean cleared = activity.currentTab == MyCreationActivity.DEFAULT_TAB
                ? activity.musicList.isDeleteOperationEnable() && activity.musicList.clearDeleteList()
                : activity.ringtoneList.isDeleteOperationEnable() && activity.ringtoneList.clearDeleteList();
        if (cleared) {
            // Unchecking select-all keeps the box matching the emptied selection.
            activity.selectAllCheckBox.setChecked(false);
            return;
        }
        MyCreationActivity.returnHome(activity);
    }
}
