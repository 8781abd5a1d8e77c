/*
 * Turns FFmpeg statistics into a percentage message on the ring editor's conversion dialog.
 */
package listeners;

import android.os.Handler;
import android.os.Looper;

import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;
import com.video.tomp3.activity.RingEditorActivity;

/**
 * Shows "Creating Ringtone... N%" in the cut's progress dialog, N being the encoded time as a
 * whole percentage of the selection, capped at 100 (7500 of 15000 ms gives 50).
 */
public final class RingtoneProgressCallback implements StatisticsCallback {
    public final RingEditorActivity.RingtoneConvertTask task;
    /**
     * Statistics can arrive off the main thread, so the dialog text is posted to the main looper.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * mode is the call site's variant; 2 is the only one.
     */
    public RingtoneProgressCallback(RingEditorActivity.RingtoneConvertTask task, int mode) {
        this.task = task;
    }

    @Override
    public void apply(Statistics statistics) {
        // An empty selection gives Infinity, which casts to Integer.MAX_VALUE and is capped.
        int percent = Math.min(100, (int) (statistics.getTime() / task.durationMs * 100));
        mainHandler.post(() -> task.progressDialog.setMessage("Creating Ringtone... " + percent + "%"));
    }
}
