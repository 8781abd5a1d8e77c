/*
 * Shows the paths passed in the intent under "list" one at a time in a PlayerFragment, with
 * previous and next buttons to move through them. onCreate opens a loading dialog, hands it to the
 * fragment made for the first path, and sets the buttons for the first position. Moving between
 * items is done by the listeners, which receive this activity. pausePlayback stops the current
 * fragment's player and resets its controls to the paused look.
 */
package com.video.tomp3.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.video.tomp3.R;

import utils.ActivityThemeHelper;

import java.util.ArrayList;

import listeners.NextClickListener;
import listeners.PreviousClickListener;

import fragments.PlayerFragment;

import dialogs.LoadingDialog;

public class MultipleRingtoneViewerActivity extends AppCompatActivity {

    public ArrayList<String> ringtonePaths = new ArrayList<>();
    /**
     * Number of paths, set once in onCreate.
     */
    public int totalCount = 0;
    /**
     * Index into ringtonePaths; once onCreate ends it is 1, one past the path the first fragment
     * plays.
     */
    public int currentPosition = 0;
    public ImageView previousButton, nextButton;
    public TextView currentPositionText;
    public PlayerFragment playerFragment;
    public LoadingDialog loadingDialog;

    public void Back(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_ringtone_viewer);
        ActivityThemeHelper.apply(this);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.binding.messageView.setText("Preparing Audio...");
        loadingDialog.show();

        // The list must hold at least one path, since item 0 is read below.
        ringtonePaths = getIntent().getStringArrayListExtra("list");
        previousButton = findViewById(R.id.iv_previous);
        nextButton = findViewById(R.id.iv_next);
        currentPositionText = findViewById(R.id.tv_current);

        ((TextView) findViewById(R.id.tv_total)).setText(String.valueOf(ringtonePaths.size()));
        totalCount = ringtonePaths.size();
        previousButton.setEnabled(false);

        // With one path both arrows are greyed and disabled; otherwise only previous is, since
        // playback starts at the first item.
        if (totalCount == 1) {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            previousButton.setColorFilter(getResources().getColor(R.color.lightgray1));
            nextButton.setColorFilter(getResources().getColor(R.color.lightgray1));
        } else {
            previousButton.setEnabled(false);
            nextButton.setEnabled(true);
            previousButton.setColorFilter(getResources().getColor(R.color.lightgray1));
            nextButton.setColorFilter(getResources().getColor(R.color.textcolor_slice));
        }

        // The loading dialog shown above goes to the fragment along with the first path.
        playerFragment = PlayerFragment.create(ringtonePaths.get(currentPosition), loadingDialog);
        getSupportFragmentManager().beginTransaction().add(R.id.frameLayoutReplace, playerFragment).commit();

        currentPosition++;

        nextButton.setOnClickListener(new NextClickListener(MultipleRingtoneViewerActivity.this, 0));

        previousButton.setOnClickListener(new PreviousClickListener(MultipleRingtoneViewerActivity.this));
    }

    /**
     * Any exception while resetting the fragment is swallowed, and the remaining steps are
     * skipped.
     */
    public final void pausePlayback() {
        try {
            PlayerFragment fragment = playerFragment;
            if (fragment != null) {
                fragment.isPlaying = false;
                MediaPlayer player = fragment.mediaPlayer;
                // pause() is called only when the player exists and is playing; the flag and
                // controls are reset either way.
                if (player != null && player.isPlaying()) {
                    fragment.mediaPlayer.pause();
                }
                // Removes pending posts of the fragment's updateRunnable from its handler.
                fragment.handler.removeCallbacks(fragment.updateRunnable);
                fragment.playButton.setVisibility(View.VISIBLE);
                fragment.overlayView.setVisibility(View.VISIBLE);
                fragment.playButton.setBackgroundResource(R.drawable.play);
            }
        } catch (Exception e) {

        }
    }
}
