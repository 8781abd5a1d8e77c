/*
 * Handles the video picker's apply button. It starts the audio editor with the picker's selected
 * paths, then closes the picker.
 */
package listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.video.tomp3.activity.AudioEditorActivity;
import com.video.tomp3.activity.ChooseVideoActivity;

/**
 * "Apply" on the video picker: opens the audio editor with the selected paths under "list". With
 * nothing selected the screen stays open and only a toast is shown.
 */
public final class ApplyClickListener implements View.OnClickListener {
    public final ChooseVideoActivity activity;

    /**
     * mode is the call site's variant; 0 is the only one.
     */
    public ApplyClickListener(ChooseVideoActivity activity, int mode) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.selectedPaths.isEmpty()) {
            Toast.makeText(activity, "Please select at least one video", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, AudioEditorActivity.class);
        // The editor reads the paths under the "list" key, in the order they are stored.
        intent.putStringArrayListExtra("list", activity.selectedPaths);
        activity.startActivity(intent);
        // Finishing the picker means back from the editor does not return to it.
        activity.finish();
    }
}
