/*
 * Opens the ring editor on the player's current file path, passed in the "filename" extra.
 */
package listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.video.tomp3.activity.AudioViewActivity;
import com.video.tomp3.activity.RingEditorActivity;

/**
 * "Make ringtone" on the player: opens the ring editor on this file and closes the player.
 */
public final class MakeRingListener implements View.OnClickListener {
    public final AudioViewActivity activity;

    public MakeRingListener(AudioViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity.getApplicationContext(), RingEditorActivity.class);
        // Uri.parse followed by toString returns the same text, so the extra carries videoPath
        // unchanged.
        intent.putExtra("filename", Uri.parse(activity.videoPath).toString());
        activity.startActivity(intent);
        // Finishing keeps the player from staying under the editor in the back stack.
        activity.finish();
    }
}
