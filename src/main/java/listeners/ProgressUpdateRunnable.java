/*
 * A Runnable that calls back into the ring editor, so that updateProgress can schedule itself
 * again on a Handler.
 */
package listeners;

import com.video.tomp3.activity.RingEditorActivity;

/**
 * The ring editor's progress tick: moves the play marker (RingEditorActivity.updateProgress), which
 * posts this again.
 */
public final class ProgressUpdateRunnable implements Runnable {
    public final RingEditorActivity activity;

    public ProgressUpdateRunnable(RingEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.updateProgress();
    }
}
