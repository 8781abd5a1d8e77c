/*
 * Turns the videos returned by the system picker into file paths for the audio editor. Each Uri is
 * resolved to a path and kept only if the file exists and reports an audio track, and the kept
 * paths replace the contents of the home activity's music path list. A toast reports dropped
 * videos, and the editor starts with the list under the "list" extra when at least one path is
 * left.
 */
package callbacks;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.video.tomp3.activity.AudioEditorActivity;
import com.video.tomp3.activity.HomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import utils.PathResolver;

/**
 * Result of the system video picker. Cancelling delivers an empty list, which is ignored.
 */
public final class PickedVideosCallback implements ActivityResultCallback<List<Uri>> {
    public final HomeActivity activity;

    public PickedVideosCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(List<Uri> list) {
        if (list.isEmpty()) {
            return;
        }
        ArrayList<String> musicPaths = activity.getMusicPaths();
        // The list belongs to the home activity and is reused between picks, so the earlier picks
        // are cleared before the new ones are added.
        musicPaths.clear();
        for (Uri uri : list) {
            String path = PathResolver.resolvePath(activity, uri);
            // A Uri without a file path is dropped; the existence check runs before setDataSource,
            // which throws on a path it cannot open.
            if (path != null && new File(path).exists() && hasAudioTrack(path)) {
                musicPaths.add(path);
            }
        }
        // A toast appears only when something was dropped. If every pick was dropped, no editor
        // is opened.
        if (musicPaths.size() != list.size()) {
            if (musicPaths.isEmpty()) {
                Toast.makeText(activity, "Some videos are removed by reasons of unavailability of audio, Please try again!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "Some videos are removed by reasons of unavailability of audio!", Toast.LENGTH_SHORT).show();
            }
        }
        if (!musicPaths.isEmpty()) {
            Intent intent = new Intent(activity, AudioEditorActivity.class);
            intent.putStringArrayListExtra("list", musicPaths);
            activity.startActivity(intent);
        }
    }

    /**
     * True only when the container reports an audio track ("yes").
     */
    private static boolean hasAudioTrack(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        return "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
    }
}
