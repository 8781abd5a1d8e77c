package com.video.tomp3.view;

import static com.video.tomp3.TestDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.VideoView;

import com.video.tomp3.R;
import com.video.tomp3.view.indisplayview.VideoViewActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewVideoTest {
    private final Context c = RuntimeEnvironment.getApplication();

    private ViewVideo open(File video) {
        return Robolectric.buildActivity(ViewVideo.class,
                new Intent(c, ViewVideo.class).putExtra("videofilename", video.getPath())).setup().get();
    }

    /** The device's player has prepared the video (3 s). */
    private static void prepared(ViewVideo a, File video) throws Exception {
        playable(video.getPath(), 3000);
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(video.getPath());
        mp.prepare();
        shadowOf((VideoView) a.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(mp);
    }

    @Test
    public void playsTheSelectionAndTrimsItsAudioToMp3() throws Exception {
        store("media");
        blueThumbnails();
        File video = media(new File(c.getCacheDir(), "Movies/clip.mp4"), 3, true, true);
        addVideo(7L, video.getPath(), 3000, null, "Movies");
        ViewVideo a = open(video);
        VideoView videoView = a.findViewById(R.id.videoView);
        assertNotNull(((ImageView) a.findViewById(R.id.ivScreen)).getDrawable());
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
        prepared(a, video);
        assertEquals("00:00:00", text(a, R.id.left_pointer));
        assertEquals("00:00:03", text(a, R.id.right_pointer));

        VideoSliceSeekBar bar = a.findViewById(R.id.seek_bar);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.progressToX(1100), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.progressToX(1100), 10, 0));
        assertEquals("00:00:01", text(a, R.id.left_pointer));

        a.findViewById(R.id.buttonply).performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(bar.getLeftProgress(), videoView.getCurrentPosition());
        videoView.seekTo(3000); // playback reaches the right thumb
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(videoView.isPlaying());

        a.findViewById(R.id.trimbut).performClick();
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = started(a, VideoViewActivity.class);
        File mp3 = new File(next.getStringExtra("videourl"));
        assertEquals("clip.mp3", mp3.getName());
        String info = probe(mp3, "stream=codec_name:format=duration");
        assertTrue(info, info.contains("codec_name=mp3") && info.contains("duration=1.0"));
        assertTrue(new File(c.getFilesDir(), "clip.jpg").length() > 0);
        assertTrue(shadowOf(pd).getMessage().toString().matches("Creating your video...\\d+%"));
        assertFalse(pd.isShowing());
    }

    @Test
    public void convertWaitsForTheVideoAndBackReturnsToTheList() throws Exception {
        File video = new File(c.getCacheDir(), "clip.mp4"); // not in the media store: no thumbnail
        ViewVideo a = open(video);
        assertNull(((ImageView) a.findViewById(R.id.ivScreen)).getDrawable());
        a.findViewById(R.id.trimbut).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        a.findViewById(R.id.btnBack).performClick();
        assertTrue(a.isFinishing());
        Intent list = started(a, SelectVideoActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, list.getFlags());
    }
}
