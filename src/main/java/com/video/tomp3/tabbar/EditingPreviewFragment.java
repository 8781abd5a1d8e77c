/*
 * Plays one converted audio file on a pager page. The path comes from the arguments, and the
 * player is prepared when the view is created. A play/pause button toggles playback while a
 * main-thread handler refreshes the position text every 200 ms. pauseVideo and the completion
 * listener stop the refresh, and onDestroy releases the player.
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
import com.video.tomp3.view.indisplayview.RingEditorActivity;

import java.io.File;
import java.text.ParseException;

/**
 * Page of the result viewer: plays one converted file.
 */
public class EditingPreviewFragment extends Fragment {

    /**
     * It is created with the fragment, so it exists before onCreateView, and it is released only
     * once, in onDestroy.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    ImageView iv_playpause;
    TextView tv_position;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the one that was posted.
     */
    Runnable progressRunnable = this::showPosition;

    public EditingPreviewFragment() {
    }

    /**
     * The path goes into the arguments so it survives when the system makes the fragment again
     * with the empty constructor.
     */
    public EditingPreviewFragment(String path) {
        Bundle args = new Bundle();
        args.putString("path", path);
        setArguments(args);
    }

    /**
     * Duration text such as "00:02:05" for 125000 ms.
     */
    public static String formatTimeUnit(long ms) throws ParseException {
        return RingEditorActivity.FormatTimeFomDuration(ms, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editing_preview, container, false);
        String path = requireArguments().getString("path");
        ((TextView) view.findViewById(R.id.tv_name)).setText(new File(path).getName());
        iv_playpause = view.findViewById(R.id.iv_playpause);
        tv_position = view.findViewById(R.id.tv_position);

        // When the file cannot be prepared, the page is still built, and a toast is the only sign
        // of the failure.
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (Exception e) {
            Toast.makeText(getContext(), "Can not play this file!", Toast.LENGTH_SHORT).show();
        }
        mediaPlayer.setOnCompletionListener(mp -> pauseVideo());
        // Shows the starting position against the length before any playback; showPosition
        // schedules itself again only while playing, so this call starts no loop.
        showPosition();

        iv_playpause.setOnClickListener(v -> {
            if (mediaPlayer.isPlaying()) {
                pauseVideo();
            } else {
                mediaPlayer.start();
                iv_playpause.setImageResource(R.drawable.pause);
                handler.post(progressRunnable);
            }
        });
        return view;
    }

    /**
     * The viewer calls this before every page change, so it pauses only a playing file.
     */
    public void pauseVideo() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Removing any pending refresh ends the 200 ms loop, even when one is already queued.
        handler.removeCallbacks(progressRunnable);
        iv_playpause.setImageResource(R.drawable.play);
        showPosition();
    }

    /**
     * Shows "position / duration", again every 200 ms while playing.
     */
    void showPosition() {
        tv_position.setText(RingEditorActivity.FormatTimeFomDuration(mediaPlayer.getCurrentPosition(), false)
                + " / " + RingEditorActivity.FormatTimeFomDuration(mediaPlayer.getDuration(), false));
        if (mediaPlayer.isPlaying()) {
            handler.postDelayed(progressRunnable, 200);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(progressRunnable);
        // Callbacks are removed first, so no queued refresh can reach the released player.
        mediaPlayer.release();
        super.onDestroy();
    }
}
