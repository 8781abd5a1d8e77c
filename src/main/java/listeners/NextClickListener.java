/*
 * Moves either the multiple-result viewer or the audio editor to the next file by replacing the
 * fragment in frameLayoutReplace. Both screens store a one-based position, so the stored value is
 * also the list index of the next file. After every click updateButtons works out the arrow state
 * from the zero-based index of the shown file, and PreviousClickListener uses the same method.
 */
package listeners;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.video.tomp3.R;
import com.video.tomp3.activity.AudioEditorActivity;
import com.video.tomp3.activity.MultipleRingtoneViewerActivity;

import fragments.AudioPlayerFragment;
import fragments.PlayerFragment;

/**
 * "Next" of the result viewer (screen 0) and of the audio editor (screen 1): shows the file after
 * the current one. Both screens keep their position one past the index of the shown file.
 */
public final class NextClickListener implements View.OnClickListener {
    public final AppCompatActivity activity;
    /**
     * 0 selects the viewer branch; any other value selects the editor branch and requires activity
     * to be an AudioEditorActivity.
     */
    public final int screen;

    public NextClickListener(MultipleRingtoneViewerActivity activity, int screen) {
        this.activity = activity;
        this.screen = screen;
    }

    public NextClickListener(AudioEditorActivity activity, int screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        if (screen == 0) {
            MultipleRingtoneViewerActivity viewer = (MultipleRingtoneViewerActivity) activity;
            // When the position equals totalCount the last file is shown and nothing moves.
            // Example: with 3 files, position 2 shows index 1; the click loads index 2 and sets
            // position 3.
            if (viewer.currentPosition < viewer.totalCount) {
                // The old fragment's playback is paused before that fragment is replaced.
                viewer.pausePlayback();
                viewer.playerFragment = PlayerFragment.create(viewer.ringtonePaths.get(viewer.currentPosition), viewer.loadingDialog);
                viewer.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutReplace, viewer.playerFragment).commit();
                // Incremented only after loading, because the old position already is the next
                // file's index.
                viewer.currentPosition++;
                viewer.currentPositionText.setText(String.valueOf(viewer.currentPosition));
            }
            // The arrows are refreshed even when nothing moved.
            updateButtons(viewer.previousButton, viewer.nextButton, viewer.currentPosition - 1, viewer.totalCount);
        } else {
            AudioEditorActivity editor = (AudioEditorActivity) activity;
            int index = editor.getCurrentIndex();
            // getCurrentIndex is one past the shown file, so it serves directly as the list index
            // of the next one.
            if (index < editor.getTotalCount()) {
                // Playback of the current fragment stops before the new fragment replaces it.
                editor.stopPlayback();
                AudioPlayerFragment fragment = AudioPlayerFragment.newInstance(editor.getFileList().get(index), index, editor.getLoadingDialog());
                editor.setFragment(fragment);
                editor.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutReplace, fragment).commit();
                editor.setCurrentIndex(index + 1);
                editor.getCurrentIndexText().setText(String.valueOf(index + 1));
            }
            updateButtons(editor.getPreviousButton(), editor.getNextButton(), editor.getCurrentIndex() - 1, editor.getTotalCount());
        }
    }

    /**
     * Enables and tints the arrows for the shown index: the first file greys out previous and the
     * last one greys out next.
     */
    static void updateButtons(ImageView previous, ImageView next, int index, int total) {
        // Example with total 3: index 0 disables previous, index 2 disables next, index 1 enables
        // both; with total 1 both are disabled.
        boolean hasPrevious = index > 0;
        boolean hasNext = index < total - 1;
        previous.setEnabled(hasPrevious);
        next.setEnabled(hasNext);
        previous.setColorFilter(previous.getResources().getColor(hasPrevious ? R.color.textcolor_slice : R.color.lightgray1));
        next.setColorFilter(next.getResources().getColor(hasNext ? R.color.textcolor_slice : R.color.lightgray1));
    }
}
