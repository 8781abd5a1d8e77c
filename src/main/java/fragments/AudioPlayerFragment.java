/*
 * A pager page that plays one audio file between the start and stop kept in a shared state object.
 * onCreateView prepares the player and restores the slice bar from the state, then dismisses the
 * activity's loading dialog. Moving a thumb writes the state and seeks to the start. While
 * playing, updateProgress checks the position every 100 ms and calls pausePlayback at the stop
 * point. pausePlayback also runs when the player finishes, and it rewinds to the start. onDestroy
 * stops the ticks and releases the player.
 */
package fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.video.tomp3.R;
import com.video.tomp3.activity.AudioEditorActivity;
import com.video.tomp3.model.AudioPlayerStateModel;
import com.video.tomp3.view.VideoSliceSeekBar;

import java.io.File;

import dialogs.LoadingDialog;
import utils.ActivityThemeHelper;

/**
 * One page of AudioEditorActivity: plays its file, and the slice bar keeps the chosen start and
 * stop in AudioEditorActivity.audioPlayerStates at the page's index.
 */
public class AudioPlayerFragment extends Fragment {

    /**
     * The player is created with the fragment and released only in onDestroy, so it lives across
     * view recreation.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    LoadingDialog loadingDialog;
    AudioPlayerStateModel state;
    VideoSliceSeekBar sliceSeekBar;
    ImageView playPauseButton;
    TextView positionText, startText, stopText, lengthText;
    /**
     * Runs on the main looper, because updateProgress touches views.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable progressRunnable = this::updateProgress;

    /**
     * The dialog is the activity's loading dialog; it is dismissed once the player is ready.
     */
    public static AudioPlayerFragment newInstance(String path, int index, LoadingDialog dialog) {
        AudioPlayerFragment fragment = new AudioPlayerFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putInt("index", index);
        fragment.setArguments(args);
        fragment.loadingDialog = dialog;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_player, container, false);
        String path = requireArguments().getString("path");
        // This is the same object held in the activity's list, so thumb changes made here are
        // visible to the activity by index.
        state = AudioEditorActivity.audioPlayerStates.get(requireArguments().getInt("index"));

        ((TextView) view.findViewById(R.id.tv_name)).setText(new File(path).getName());
        playPauseButton = view.findViewById(R.id.iv_playpause);
        positionText = view.findViewById(R.id.tv_position);
        startText = view.findViewById(R.id.tv_start);
        stopText = view.findViewById(R.id.tv_stop);
        lengthText = view.findViewById(R.id.tv_length);
        sliceSeekBar = view.findViewById(R.id.slice_seekbar);

        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(state.getStart());
        } catch (Exception e) {
            // Setup continues after a failed prepare, so the page still shows and the buttons stay
            // wired.
            Toast.makeText(getContext(), "Can not play this file!", Toast.LENGTH_SHORT).show();
        }
        // When playback ends before the stop point, the player is rewound to the selection start
        // in the same way.
        mediaPlayer.setOnCompletionListener(mp -> pausePlayback());

        // The bar shows the selection kept for this file, so paging back keeps it.
        sliceSeekBar.setMaxValue(state.getTotalDuration());
        sliceSeekBar.setLeftProgress(state.getStart());
        sliceSeekBar.setRightProgress(state.getStop());
        // The listener is set after the initial values. Those setters notify, and with no listener
        // yet they neither write back to the state nor seek.
        sliceSeekBar.setSeekBarChangeListener((leftThumb, rightThumb) -> {
            state.setStart(leftThumb);
            state.setStop(rightThumb);
            // The player seeks to the left thumb even when only the right thumb moved, so playback
            // always restarts from the selection start.
            mediaPlayer.seekTo(leftThumb);
            showSelection();
        });
        showSelection();
        positionText.setText(ActivityThemeHelper.formatTime(state.getStart()));

        playPauseButton.setOnClickListener(v -> {
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
            } else {
                mediaPlayer.start();
                playPauseButton.setImageResource(R.drawable.pause);
                // Posted at once so the first tick runs without a delay. updateProgress then
                // reschedules itself.
                handler.post(progressRunnable);
            }
        });

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        return view;
    }

    /**
     * Pauses and rewinds to the selection start.
     */
    public void pausePlayback() {
        mediaPlayer.pause();
        // Removing the callbacks stops the 100 ms loop, so no tick reads the position after the
        // pause.
        handler.removeCallbacks(progressRunnable);
        sliceSeekBar.removeVideoStatusThumb();
        mediaPlayer.seekTo(state.getStart());
        playPauseButton.setImageResource(R.drawable.play);
        positionText.setText(ActivityThemeHelper.formatTime(state.getStart()));
    }

    /**
     * Runs every 100 ms while playing and stops once playback passes the selection end.
     */
    void updateProgress() {
        int position = mediaPlayer.getCurrentPosition();
        positionText.setText(ActivityThemeHelper.formatTime(position));
        sliceSeekBar.videoPlayingProgress(position);
        // With the stop at 30000, a tick at 30050 pauses and seeks back to the start. The check
        // happens once per tick, so playback can run up to about 100 ms past the stop.
        if (position >= state.getStop()) {
            pausePlayback();
        } else {
            handler.postDelayed(progressRunnable, 100);
        }
    }

    void showSelection() {
        startText.setText(ActivityThemeHelper.formatTime(state.getStart()));
        stopText.setText(ActivityThemeHelper.formatTime(state.getStop()));
        lengthText.setText(ActivityThemeHelper.formatTime(state.getDuration()));
    }

    @Override
    public void onDestroy() {
        // The ticks are removed before release, so no queued tick calls getCurrentPosition on a
        // released player.
        handler.removeCallbacks(progressRunnable);
        mediaPlayer.release();
        super.onDestroy();
    }
}
