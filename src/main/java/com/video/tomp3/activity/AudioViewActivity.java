/*
 * Plays one audio file whose path comes in the "videourl" intent extra, with a play/pause toggle,
 * a seek bar kept in step with playback, and buttons to share, delete or make a ringtone from the
 * file. onCreate builds a single MediaPlayer and wires the listeners. PlayClickListener starts
 * playback and schedules ProgressUpdater on the shared handler every 200 ms. onPause, delete and
 * share each pause playback, cancel that schedule and reset the button, so isPlaying, the handler
 * and the player are state shared across all the inner classes.
 */
package com.video.tomp3.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.video.tomp3.R;

import androidx.activity.EdgeToEdge;

import java.io.File;

import listeners.BackButtonListener;
import listeners.BackPressedCallback;
import listeners.CompletionListener;
import listeners.DeleteConfirmListener;
import listeners.MakeRingListener;
import listeners.PreparedListener;

import utils.ActivityThemeHelper;
import utils.AdDisplayHelper;

public class AudioViewActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    public final DeleteClickListener deleteClickListener = new DeleteClickListener();
    public LinearLayout toolbar;
    public SeekBar seekBar;
    public TextView startTimeText;
    public TextView endTimeText;
    public final PlayClickListener playClickListener = new PlayClickListener();
    public final ShareClickListener shareClickListener = new ShareClickListener();
    public ImageView backButton;
    public Button playButton;
    public ImageView screenImage;
    public RelativeLayout videoFrame;
    public MediaPlayer mediaPlayer;
    public ProgressDialog progressDialog = null;
    public String videoPath = "";
    public TextView pathText;
    /**
     * Tracks whether the play button is in its pause state; the toggle and ProgressUpdater rely on
     * it agreeing with the player.
     */
    public boolean isPlaying = false;
    /**
     * Created on the activity's thread, so the posted runnables run there and may touch views
     * directly.
     */
    public final Handler handler = new Handler();
    public final ReturnToCreationTask returnToCreationTask = new ReturnToCreationTask();
    /**
     * Track length in milliseconds; ProgressUpdater compares the playback position against it to
     * detect the end, and it starts at 0.
     */
    public int duration = 0;
    public final ProgressUpdater progressUpdater = new ProgressUpdater();

    /**
     * Builds an "HH:MM:SS" string; e.g. 3,725,000 ms gives hours 1, total minutes 62, seconds
     * (3,725,000 − 3,720,000) / 1000 = 5, so "01:02:05".
     */
    public String formatTime(int milliseconds) {
        int hours = milliseconds / (1000 * 60 * 60);
        // Total minutes, not wrapped at 60; the seconds line needs this full count, and the output
        // applies % 60 itself.
        int minutes = (milliseconds / (1000 * 60));
        int seconds = (milliseconds - (60 * 1000) * minutes) / 1000;

        String time = "";

        if (hours < 10) {
            time += "0";
        }
        time += hours + ":";

        if (minutes % 60 < 10) {
            time += "0";
        }
        time += (minutes % 60) + ":";

        if (seconds < 10) {
            time += "0" + seconds;
        } else {
            time += "" + seconds;
        }

        return time;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate so the window is set up before the content
        // view is attached.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        // Keeps the screen awake during playback; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_audio_view);
        ActivityThemeHelper.applyTheme(this);
        videoPath = getIntent().getStringExtra("videourl");

        toolbar = findViewById(R.id.rl_toolbar);
        seekBar = findViewById(R.id.sbVideo);
        seekBar.setOnSeekBarChangeListener(this);

        startTimeText = findViewById(R.id.tvStartVideo);
        endTimeText = findViewById(R.id.tvEndVideo);

        ImageView share_btn = findViewById(R.id.btnShareVideo);
        share_btn.setOnClickListener(shareClickListener);
        ImageView delete_btn = findViewById(R.id.btnDeleteVideo);
        delete_btn.setOnClickListener(deleteClickListener);
        backButton = findViewById(R.id.btnBack);
        screenImage = findViewById(R.id.ivScreen);
        playButton = findViewById(R.id.btnPlayVideo);
        videoFrame = findViewById(R.id.flVideoView);
        playButton.setOnClickListener(playClickListener);
        videoFrame.setOnClickListener(playClickListener);

        Button btn_makering = findViewById(R.id.btn_makering);
        btn_makering.setOnClickListener(new MakeRingListener(this));
        pathText = findViewById(R.id.txt_path);
        // The boolean extra is mapped to "SINGLE" or an empty string; only "SINGLE" shows the
        // toolbar.
        String flag = getIntent().getBooleanExtra("single",false)?"SINGLE":"";
        if (flag.equals("SINGLE")) {
            toolbar.setVisibility(View.VISIBLE);
        }
        else {
            toolbar.setVisibility(View.GONE);
        }

        // Creates an already prepared player from the path, so start() can be called directly
        // later.
        mediaPlayer = MediaPlayer.create(this, Uri.parse(videoPath));
        // Moves the start point to 100 ms.
        mediaPlayer.seekTo(100);
        backButton.setOnClickListener(new BackButtonListener(this));
        getOnBackPressedDispatcher().addCallback(new BackPressedCallback(this));
        mediaPlayer.setOnPreparedListener(new PreparedListener(this));

        mediaPlayer.setOnCompletionListener(new CompletionListener(this));

        File videoFile = new File(videoPath);
        String videoName = videoFile.getName();
        // Strips only the last extension, e.g. "a.b.mp3" becomes "a.b"; a name with no dot is
        // shown unchanged.
        if (videoName.contains(".")) videoName = videoName.substring(0, videoName.lastIndexOf("."));
        pathText.setText(videoName);
        screenImage.setImageResource(R.drawable.audio_thumb_2);
    }

    @Override
    public void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Releases the native player and drops the reference so it is not reused after
        // destruction.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only acts when playing, and stops the 200 ms updates so they do not run while the screen
        // is hidden.
        if (isPlaying) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressUpdater);
            playButton.setVisibility(View.VISIBLE);
            screenImage.setVisibility(View.VISIBLE);
            playButton.setBackgroundResource(R.drawable.play);
            isPlaying = false;
        }
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeks only on user drags; the setProgress calls from ProgressUpdater arrive with
        // fromUser false, so they do not seek the player back onto itself.
        if (fromUser) {
            mediaPlayer.seekTo(progress);
            startTimeText.setText(formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            // Pauses before showing the dialog so audio does not keep playing while the user
            // decides.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                handler.removeCallbacks(progressUpdater);
                playButton.setBackgroundResource(R.drawable.play);
                isPlaying = false;
            }
            // A single listener instance serves both the Yes and the No button.
            final DeleteConfirmListener deleteConfirmListener = new DeleteConfirmListener(this);

            final AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).setMessage("Are you sure to delete this music?").setPositiveButton("Yes", deleteConfirmListener).setNegativeButton("No", deleteConfirmListener).show();
            // The button views exist only after show(), so they are recoloured here; button1 is
            // the positive button and button2 the negative one.
            alertDialog.<TextView>findViewById(android.R.id.button1).setTextColor(getResources().getColor(R.color.app_color));
            alertDialog.<TextView>findViewById(android.R.id.button2).setTextColor(getResources().getColor(R.color.app_color));
        }
    }

    public final class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!isPlaying) {

                // Resumes from the seek bar position, so a drag made while paused takes effect.
                mediaPlayer.seekTo(seekBar.getProgress());
                mediaPlayer.start();
                // The first update comes 200 ms after start; ProgressUpdater then keeps
                // rescheduling itself.
                handler.postDelayed(progressUpdater, 200);

                playButton.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.pause);
            } else {
                mediaPlayer.pause();
                handler.removeCallbacks(progressUpdater);

                playButton.setVisibility(View.VISIBLE);
                screenImage.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.play);
            }

            // Flipped after either branch, so the flag always matches the branch just taken.
            isPlaying = !isPlaying;
        }
    }

    public final class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                handler.removeCallbacks(progressUpdater);
                playButton.setBackgroundResource(R.drawable.play);
                isPlaying = false;
            }

            Intent share_file = new Intent(Intent.ACTION_SEND);
            File file = new File(videoPath);
            share_file.putExtra(Intent.EXTRA_SUBJECT, "Video To MP3");
            share_file.setType("video/*");
            // The authority string must match a FileProvider declared for the app; the read grant
            // below lets the receiving app open this content URI.
            share_file.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(AudioViewActivity.this, "com.video.tomp3.provider", file));
            share_file.putExtra(Intent.EXTRA_TEXT, "video");
            share_file.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share_file, "Where to Share?"));
            // Called after the chooser opens, recording that the app is launching another one.
            AdDisplayHelper.markExternalLaunch();
        }
    }

    public final class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            // While playing, it updates the bar and the time text and posts itself again every 200
            // ms.
            if (mediaPlayer.isPlaying()) {
                int pos = mediaPlayer.getCurrentPosition();
                seekBar.setProgress(pos);
                startTimeText.setText(formatTime(pos));

                // Exact equality with duration resets the bar to zero and stops the updates; any
                // other position keeps the loop going.
                if (pos == duration) {
                    seekBar.setProgress(0);
                    startTimeText.setText("00:00:00");

                    handler.removeCallbacks(progressUpdater);
                } else {
                    handler.postDelayed(progressUpdater, 200);
                }
            } else {
                // Once the player has stopped, for example at the end of the track, the bar snaps
                // to the full length and no further update is scheduled.
                seekBar.setProgress(duration);
                startTimeText.setText(formatTime(duration));
                // Clears any copy of this runnable that is still queued, so no stray update runs
                // later.
                handler.removeCallbacks(progressUpdater);
            }
        }
    }

    public final class ReturnToCreationTask implements Runnable {
        @Override
        public void run() {
            progressDialog.dismiss();
            // Removes any further queued runs of this task before navigating away.
            handler.removeCallbacks(returnToCreationTask);
            Intent mainActivityIntent = new Intent(AudioViewActivity.this, MyCreationActivity.class);
            // CLEAR_TOP brings an existing MyCreationActivity forward and closes the activities
            // above it instead of stacking a new copy.
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AudioViewActivity.this.startActivity(mainActivityIntent);
            AudioViewActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right);
            // Finishes this screen so back navigation does not return to the player.
            AudioViewActivity.this.finish();
        }
    }
}
