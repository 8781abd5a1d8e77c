/*
 * Called by the picker whenever its selection changes; the counter shows the size of
 * selectedPaths, so an empty selection shows 0.
 */
package listeners;

import com.video.tomp3.activity.ChooseVideoActivity;
import com.video.tomp3.util.OnVideoSelection;

/**
 * Shows how many videos are selected on the picker.
 */
public final class VideoPickerListener implements OnVideoSelection {
    public final ChooseVideoActivity activity;

    public VideoPickerListener(ChooseVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoSelectUpdate() {
        activity.selectCountText.setText(String.valueOf(activity.selectedPaths.size()));
    }
}
