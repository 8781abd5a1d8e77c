/*
 * Lets the user choose a part of one source video for conversion. The path comes from the
 * arguments, the whole clip is selected at first, and the slice bar's thumbs set startPosition and
 * endPosition in ms. Playback runs from the selection start, and a 100 ms handler loop pauses it
 * at the selection end and rewinds to the start. getEditingDetails turns the current selection
 * into the input, output, start and length of one conversion.
 */
package com.video.tomp3.tabbar;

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

import androidx.fragment.app.Fragment;

import com.video.tomp3.R;
import com.video.tomp3.model.model_EditingData;
import com.video.tomp3.util.FileUtils;
import com.video.tomp3.view.VideoSliceSeekBar;
import com.video.tomp3.view.indisplayview.RingEditorActivity;

import java.io.File;

import utils.ActivityThemeHelper;

/**
 * Page of videoEditorActivity: plays one source video, and the slice bar picks the part that is
 * converted to mp3.
 */
public class videoEditorFragment extends Fragment {

    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * These are the selection bounds in ms; endPosition stays 0 when the file cannot be prepared,
     * which gives an empty selection.
     */
    int startPosition = 0, endPosition = 0;
    VideoSliceSeekBar sb_slice;
    ImageView iv_playpause;
    TextView tv_position, tv_start, tv_stop, tv_length;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so pauseVideo and onDestroy cancel exactly the poll that was posted.
     */
    Runnable progressRunnable = this::observePlaying;

    public videoEditorFragment() {
    }

    public videoEditorFragment(String path) {
        Bundle args = new Bundle();
        args.putString("path", path);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_player, container, false);
        String path = requireArguments().getString("path");
        ((TextView) view.findViewById(R.id.tv_name)).setText(new File(path).getName());
        iv_playpause = view.findViewById(R.id.iv_playpause);
        tv_position = view.findViewById(R.id.tv_position);
        tv_start = view.findViewById(R.id.tv_start);
        tv_stop = view.findViewById(R.id.tv_stop);
        tv_length = view.findViewById(R.id.tv_length);
        sb_slice = view.findViewById(R.id.slice_seekbar);

        // The whole video is selected at first.
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // For example, a video of 95000 ms starts with the selection 0 to 95000.
            endPosition = mediaPlayer.getDuration();
        } catch (Exception e) {
            Toast.makeText(getContext(), "Can not play this file!", Toast.LENGTH_SHORT).show();
        }
        mediaPlayer.setOnCompletionListener(mp -> pauseVideo());
        // The maximum and both thumbs are set before the listener is attached, so these starting
        // values do not seek or rewrite the selection.
        sb_slice.setMaxValue(endPosition);
        sb_slice.setLeftProgress(0);
        sb_slice.setRightProgress(endPosition);
        sb_slice.setSeekBarChangeListener((leftThumb, rightThumb) -> {
            startPosition = leftThumb;
            endPosition = rightThumb;
            // Seeking to the left thumb means the next play starts from the new selection start.
            mediaPlayer.seekTo(leftThumb);
            showSelection();
        });
        showSelection();
        tv_position.setText(RingEditorActivity.FormatTimeFomDuration(0, false));

        iv_playpause.setOnClickListener(v -> {
            // Play resumes from wherever the player stands, which is the selection start after
            // pauseVideo or after a thumb move.
            if (isVideoPlaying()) {
                pauseVideo();
            } else {
                mediaPlayer.start();
                iv_playpause.setImageResource(R.drawable.pause);
                handler.post(progressRunnable);
            }
        });
        return view;
    }

    public boolean isVideoPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Pauses and rewinds to the selection start.
     */
    public void pauseVideo() {
        mediaPlayer.pause();
        handler.removeCallbacks(progressRunnable);
        // Removes the playing marker on the bar that observePlaying moves.
        sb_slice.removeVideoStatusThumb();
        // Because of the rewind, the next play repeats the selection from its start, not from the
        // point where it paused.
        mediaPlayer.seekTo(startPosition);
        iv_playpause.setImageResource(R.drawable.play);
        tv_position.setText(RingEditorActivity.FormatTimeFomDuration(startPosition, false));
    }

    /**
     * Polls every 100 ms and pauses once playback passes the selection end.
     */
    void observePlaying() {
        int position = mediaPlayer.getCurrentPosition();
        tv_position.setText(RingEditorActivity.FormatTimeFomDuration(position, false));
        sb_slice.videoPlayingProgress(position);
        // This is a poll, not an exact stop: playback can run up to about 100 ms past endPosition
        // before it pauses.
        if (position >= endPosition) {
            pauseVideo();
        } else {
            handler.postDelayed(progressRunnable, 100);
        }
    }

    void showSelection() {
        tv_start.setText(RingEditorActivity.FormatTimeFomDuration(startPosition, false));
        tv_stop.setText(RingEditorActivity.FormatTimeFomDuration(endPosition, false));
        // For example, start 10000 and end 25000 show a length of 00:00:15.
        tv_length.setText(RingEditorActivity.FormatTimeFomDuration(endPosition - startPosition, false));
    }

    /**
     * Input, output, -ss and -t for the conversion. The output is a free name in the music folder.
     */
    public model_EditingData getEditingDetails() {
        // -t receives the length, which is end minus start, not the end position; for example,
        // 10000 to 25000 passes formatTime(10000) and formatTime(15000).
        String filePath = requireArguments().getString("path");
        return new model_EditingData(filePath, FileUtils.getTargetFileName(getContext(), filePath),
                ActivityThemeHelper.formatTime(startPosition), ActivityThemeHelper.formatTime(endPosition - startPosition));
    }

    @Override
    public void onDestroy() {
        // The poll is removed before release, so no queued poll reaches a released player.
        handler.removeCallbacks(progressRunnable);
        mediaPlayer.release();
        super.onDestroy();
    }
}
