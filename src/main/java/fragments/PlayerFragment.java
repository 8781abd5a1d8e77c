/*
 * A pager page that plays one file with a standard seek bar. onCreateView creates and prepares a
 * fresh player, and sets the bar's max to the duration so that progress equals the position in ms.
 * togglePlayback starts or pauses playback and starts or stops a 200 ms update loop. Completion
 * resets the bar, the time text and the button. The public fields let the owning activity check
 * isPlaying and pause the player from outside.
 */
package fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.video.tomp3.R;

import java.io.File;

import dialogs.LoadingDialog;
import utils.ActivityThemeHelper;

/**
 * One page of MultipleRingtoneViewerActivity: plays one saved file with a seek bar. The activity
 * pauses it through the public fields.
 */
public class PlayerFragment extends Fragment {

    /**
     * This flag is flipped only by togglePlayback and reset by completion. It is the state the
     * button shows, not a query of the player.
     */
    public boolean isPlaying = false;
    public MediaPlayer mediaPlayer;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable updateRunnable = this::updateProgress;
    public View playButton;
    public View overlayView;
    LoadingDialog loadingDialog;
    SeekBar seekBar;
    TextView positionText;

    /**
     * The dialog is the activity's loading dialog; it is dismissed once the player is ready.
     */
    public static PlayerFragment create(String path, LoadingDialog loadingDialog) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        fragment.loadingDialog = loadingDialog;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        String path = requireArguments().getString("path");

        ((TextView) view.findViewById(R.id.tv_name)).setText(new File(path).getName());
        playButton = view.findViewById(R.id.btn_playpause);
        overlayView = view.findViewById(R.id.iv_overlay);
        seekBar = view.findViewById(R.id.sb_position);
        positionText = view.findViewById(R.id.tv_position);
        positionText.setText(ActivityThemeHelper.formatTime(0));

        // A new player for each created view; onDestroy releases it and sets the field to null.
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // The max is the duration in ms, so seekBar progress and player position use the same
            // unit.
            seekBar.setMax(mediaPlayer.getDuration());
            ((TextView) view.findViewById(R.id.tv_total_time)).setText(ActivityThemeHelper.formatTime(mediaPlayer.getDuration()));
        } catch (Exception e) {
            Toast.makeText(getContext(), "Can not play this file!", Toast.LENGTH_SHORT).show();
        }
        // At the end the bar and time go back to the start.
        mediaPlayer.setOnCompletionListener(mp -> {
            isPlaying = false;
            handler.removeCallbacks(updateRunnable);
            seekBar.setProgress(0);
            positionText.setText(ActivityThemeHelper.formatTime(0));
            playButton.setBackgroundResource(R.drawable.play);
        });

        playButton.setOnClickListener(v -> togglePlayback());
        // Tapping the overlay or the button toggles playback in the same way.
        overlayView.setOnClickListener(v -> togglePlayback());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The setProgress calls made by updateProgress also trigger
                // this callback but do not seek back.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                    positionText.setText(ActivityThemeHelper.formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        return view;
    }

    void togglePlayback() {
        if (!isPlaying) {
            mediaPlayer.start();
            handler.post(updateRunnable);
            playButton.setBackgroundResource(R.drawable.pause);
        } else {
            mediaPlayer.pause();
            handler.removeCallbacks(updateRunnable);
            playButton.setBackgroundResource(R.drawable.play);
        }
        // The flag is flipped after acting, so it always reflects the branch just taken.
        isPlaying = !isPlaying;
    }

    /**
     * Moves the bar and time with playback every 200 ms.
     */
    void updateProgress() {
        int position = mediaPlayer.getCurrentPosition();
        seekBar.setProgress(position);
        positionText.setText(ActivityThemeHelper.formatTime(position));
        // The loop reposts itself until pause, completion or onDestroy removes it.
        handler.postDelayed(updateRunnable, 200);
    }

    @Override
    public void onDestroy() {
        // Stops the update loop before the player is released, so no tick uses a released or null
        // player.
        handler.removeCallbacks(updateRunnable);
        // Released once and then nulled, so the activity's null check skips it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
