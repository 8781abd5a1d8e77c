/*
 * Completion handler for the ring editor's FFmpeg cut. FFmpeg calls apply off the main thread, so
 * both outcomes move to the UI thread through runOnUiThread. On success, showOptions builds a Uri
 * for the output file and gives AfterSaveActionDialog a Message whose Handler acts on the chosen
 * button. The task supplies the progress dialog, output path, title and duration; the editor
 * supplies saveType, ringUri, the permission requester and the ringtone actions.
 */
package listeners;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.video.tomp3.R;
import com.video.tomp3.activity.MyCreationActivity;
import com.video.tomp3.activity.RingEditorActivity;
import com.video.tomp3.permissions.PermissionHandler;
import com.weldavex.view.AfterSaveActionDialog;

import java.io.File;

/**
 * End of the ring editor's cut. On success, on the UI thread, it closes the progress dialog and
 * asks what to do with the saved file: make it the default ringtone, give it to a contact, or go
 * back to the saved files on the tab of its type. A failed cut closes the dialog and says so.
 */
public final class RingtoneSaveCompleteCallback implements FFmpegSessionCompleteCallback {
    /**
     * The conversion task whose dialog, output path, title and duration this callback reads.
     */
    public final RingEditorActivity.RingtoneConvertTask task;
    /**
     * Found from the task's dialog in the constructor instead of being passed in.
     */
    public final RingEditorActivity activity;

    public RingtoneSaveCompleteCallback(RingEditorActivity.RingtoneConvertTask task) {
        this.task = task;
        // The task's dialog was built on the editor; its themed context wraps the activity.
        this.activity = (RingEditorActivity) ((ContextWrapper) task.progressDialog.getContext()).getBaseContext();
    }

    @Override
    public void apply(FFmpegSession session) {
        // Only a success return code leads to the save options; any other code, a cancel included,
        // ends in the error toast.
        if (ReturnCode.isSuccess(session.getReturnCode())) {
            activity.runOnUiThread(this::showOptions);
        } else {
            activity.runOnUiThread(() -> {
                task.progressDialog.dismiss();
                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
            });
        }
    }

    /**
     * From Android Q on the file is used by a file Uri. Before Q it is registered in the media
     * store first and that Uri is used; if the insert fails, the first two choices do nothing.
     */
    void showOptions() {
        task.progressDialog.dismiss();
        File outputFile = new File(task.outputPath);
        Uri uri = null;
        // On Q and later no media store row is written here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = Uri.fromFile(outputFile);
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, task.outputPath);
            values.put(MediaStore.MediaColumns.TITLE, task.title);
            values.put(MediaStore.MediaColumns.SIZE, outputFile.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp4a-latm");
            // Concatenating with an empty string turns the CharSequence into the String that
            // ContentValues stores.
            values.put(MediaStore.Audio.Media.ARTIST, "" + activity.getResources().getText(R.string.artist_name));
            values.put(MediaStore.Audio.Media.DURATION, task.durationMs);
            // Every cut is flagged as a ringtone, and IS_MUSIC is true only when saveType is 0.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, activity.saveType == 0);
            // getContentUriForPath chooses the internal or external audio table from the path; a
            // null result leaves uri null.
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(task.outputPath);
            if (contentUri != null) {
                // insert can also return null, which disables the first two choices in the same
                // way.
                uri = activity.getContentResolver().insert(contentUri, values);
            }
        }
        // Copied into a final local so the handler lambda can capture it.
        final Uri savedUri = uri;
        // The dialog answers with the clicked button's id in arg1.
        Message response = Message.obtain(new Handler(Looper.getMainLooper(), message -> {
            if (message.arg1 == R.id.button_make_default) {
                if (savedUri != null) {
                    activity.setAsRingtone(savedUri);
                }
            } else if (message.arg1 == R.id.button_choose_contact) {
                if (savedUri != null) {
                    // Read by openContactSelect, also after the write-settings screen.
                    activity.ringUri = savedUri;
                    // Contact selection waits for the requester's permissions and then for
                    // requestWriteSettings; the handler overrides only onGranted, so nothing here
                    // reacts to a denial.
                    activity.permissionRequester.request(new PermissionHandler() {
                        @Override
                        public void onGranted() {
                            activity.requestWriteSettings();
                        }
                    });
                }
            } else {
                // HomeActivity.requestCode already holds the saved type, so its tab opens.
                Intent intent = new Intent(activity, MyCreationActivity.class);
                // Any other button id ends up here; CLEAR_TOP removes the screens above an
                // existing saved-files instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
            // Returning true marks the message as handled by this callback.
            return true;
        }));
        new AfterSaveActionDialog(activity, response).show();
    }
}
