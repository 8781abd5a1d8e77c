/*
 * Moves either the result viewer or the audio editor back one file by replacing the fragment in
 * frameLayoutReplace. Positions are one-based, so after the decrement, position minus one is the
 * list index to load. The arrow state comes from NextClickListener.updateButtons with the same
 * zero-based index.
 */
package listeners;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.video.tomp3.R;
import com.video.tomp3.activity.AudioEditorActivity;
import com.video.tomp3.activity.MultipleRingtoneViewerActivity;

import fragments.AudioPlayerFragment;
import fragments.PlayerFragment;

/**
 * "Previous" of the result viewer (screen 0) and of the audio editor (screen 1), the counterpart
 * of {@link NextClickListener}.
 */
public final class PreviousClickListener implements View.OnClickListener {
    public final AppCompatActivity activity;
    public final int screen;

    public PreviousClickListener(MultipleRingtoneViewerActivity activity) {
        this.activity = activity;
        // This constructor always selects the viewer branch.
        this.screen = 0;
    }

    public PreviousClickListener(AudioEditorActivity activity, int screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        if (screen == 0) {
            MultipleRingtoneViewerActivity viewer = (MultipleRingtoneViewerActivity) activity;
            // The position never drops below 1, the first file.
            if (viewer.currentPosition > 1) {
                // Example: position 3 shows index 2; after the decrement, position 2 loads index
                // 1.
                viewer.pausePlayback();
                viewer.currentPosition--;
                viewer.playerFragment = PlayerFragment.create(viewer.ringtonePaths.get(viewer.currentPosition - 1), viewer.loadingDialog);
                viewer.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutReplace, viewer.playerFragment).commit();
                viewer.currentPositionText.setText(String.valueOf(viewer.currentPosition));
            }
            NextClickListener.updateButtons(viewer.previousButton, viewer.nextButton, viewer.currentPosition - 1, viewer.totalCount);
        } else {
            AudioEditorActivity editor = (AudioEditorActivity) activity;
            int position = editor.getCurrentIndex();
            // The editor follows the same one-based rule: 1 is the first file, so there is nothing
            // before it.
            if (position > 1) {
                editor.stopPlayback();
                position--;
                // The fragment also receives the zero-based index of the file it plays.
                AudioPlayerFragment fragment = AudioPlayerFragment.newInstance(editor.getFileList().get(position - 1), position - 1, editor.getLoadingDialog());
                editor.setFragment(fragment);
                editor.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutReplace, fragment).commit();
                editor.setCurrentIndex(position);
                editor.getCurrentIndexText().setText(String.valueOf(position));
            }
            // The arrows are refreshed even when the first file was already shown.
            NextClickListener.updateButtons(editor.getPreviousButton(), editor.getNextButton(), editor.getCurrentIndex() - 1, editor.getTotalCount());
        }
    }
}
