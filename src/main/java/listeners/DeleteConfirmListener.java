/*
 * Confirms deletion of the file the audio player shows: removes it from disk and hands the return
 * to the player's own delayed task.
 */
package listeners;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import com.video.tomp3.activity.AudioViewActivity;

import java.io.File;

/**
 * Both buttons of "Are you sure to delete this music?". Yes deletes the file, shows "Deleting..."
 * and returns to the saved files 100 ms later; No only closes the dialog.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    /**
     * deleteClickListener is the player's delete button listener that asked.
     */
    public DeleteConfirmListener(AudioViewActivity.DeleteClickListener deleteClickListener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts; for any other button the dialog closes by itself.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        // The dialog was built on a view of the player; its context leads back to the activity.
        Context context = ((Dialog) dialog).getContext();
        // Unwraps ContextWrapper layers one at a time until the player activity is reached.
        while (!(context instanceof AudioViewActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        AudioViewActivity activity = (AudioViewActivity) context;
        File file = new File(activity.videoPath);
        // A file that is already gone is skipped, and the progress dialog and the return still
        // follow.
        if (file.exists()) {
            file.delete();
        }
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage("Deleting...");
        activity.progressDialog.show();
        // The 100 ms delay gives the progress dialog time to appear before returnToCreationTask
        // runs on the player's handler.
        activity.handler.postDelayed(activity.returnToCreationTask, 100);
    }
}
