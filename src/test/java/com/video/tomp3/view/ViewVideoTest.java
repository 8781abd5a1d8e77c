/*
 * Drives the video-to-MP3 screen under Robolectric. A video path goes in through the
 * "videofilename" extra, and the prepared helper hands the VideoView a really prepared
 * MediaPlayer. The tests then move the slice bar, play, convert and follow the started intents.
 * The first test follows a successful cut into the player screen and on to the ring editor. The
 * second covers a convert tap before the video is ready, the back button, a recreated activity and
 * a conversion that fails because the video has no sound.
 */
package com.video.tomp3.view;

import static com.video.tomp3.TestDevice.*;
import static com.video.tomp3.activity.Kit.leave;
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
import android.widget.ImageView;
import android.widget.VideoView;

import com.video.tomp3.R;
import com.video.tomp3.view.indisplayview.RingEditorActivity;
import com.video.tomp3.view.indisplayview.VideoViewActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewVideoTest {
    /**
     * The application context, used both to build intents and to place files in its cache and
     * files directories.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    /**
     * Runs create, start and resume with only the file path as extra; the file need not exist,
     * which the second test relies on.
     */
    private ViewVideo open(File video) {
        return Robolectric.buildActivity(ViewVideo.class,
                new Intent(c, ViewVideo.class).putExtra("videofilename", video.getPath())).setup().get();
    }

    /** The device's player has prepared the video (3 s). */
    private static void prepared(ViewVideo a, File video) throws Exception {
        // Made known to the device player as 3000 ms long before the MediaPlayer below opens it.
        playable(video.getPath(), 3000);
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(video.getPath());
        mp.prepare();
        // Calls the listener the activity set on its VideoView by hand, since the shadow view is
        // never prepared on its own; the time pointers are read only after this.
        shadowOf((VideoView) a.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(mp);
    }

    @Test
    public void playsTheSelectionTrimsItsAudioToMp3AndOpensThePlayer() throws Exception {
        // The media store must exist before addVideo registers the clip under id 7, so the screen
        // can find a thumbnail for it.
        store("media");
        blueThumbnails();
        File video = new File(c.getCacheDir(), "Movies/clip.mp4");
        // The Movies folder must exist before ffmpeg writes into it.
        video.getParentFile().mkdirs();
        // 3 s of picture; the tone starts at 1 s
        ffmpeg("-f", "lavfi", "-i", "sine=d=3,volume=0:enable='lt(t,1)'", "-f", "lavfi", "-i", "color=c=blue:s=160x120:d=3", "-shortest", video.getPath());
        // Registered as 3000 ms, which is why the right pointer starts at 00:00:03.
        addVideo(7L, video.getPath(), 3000, null, "Movies");
        ViewVideo a = open(video);
        VideoView videoView = a.findViewById(R.id.videoView);
        assertNotNull(((ImageView) a.findViewById(R.id.ivScreen)).getDrawable());
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
        prepared(a, video);
        assertEquals("00:00:00", text(a, R.id.left_pointer));
        assertEquals("00:00:03", text(a, R.id.right_pointer));

        VideoSliceSeekBar bar = a.findViewById(R.id.seek_bar);
        // On a bar of 3000 ms the left thumb moves from 0 to 700 and the right from 3000 to 2600;
        // 2600 ms shows as 00:00:02 because the label keeps whole seconds, cut down.
        drag(bar, 3000, 0, 700);
        drag(bar, 3000, 3000, 2600);
        assertEquals("00:00:02", text(a, R.id.right_pointer));

        // Play starts from the left thumb's progress, not from where the video last was.
        a.findViewById(R.id.buttonply).performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(bar.getLeftProgress(), videoView.getCurrentPosition());
        videoView.seekTo(2600); // playback reaches the right thumb
        // Advances the main looper by 100 ms so work the screen has posted runs and sees the new
        // position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(videoView.isPlaying());

        // Conversion runs off the main thread behind a progress dialog, so the test waits for the
        // next started activity rather than a fixed time.
        a.findViewById(R.id.trimbut).performClick();
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = started(a, VideoViewActivity.class);
        // The player gets the MP3 path in the "videourl" extra, named after the video with .mp3.
        File mp3 = new File(next.getStringExtra("videourl"));
        assertEquals("clip.mp3", mp3.getName());
        assertEquals("codec_name=mp3", probe(mp3, "stream=codec_name"));
        File sounding = new File(c.getCacheDir(), "sounding.m4a"); // the MP3 less any silence it begins with
        // Stripping leading silence and comparing lengths shows that the silent first second of
        // the clip was cut away, so the MP3 starts at the tone.
        ffmpeg("-i", mp3.getPath(), "-af", "silenceremove=start_periods=1:start_threshold=0.01", sounding.getPath());
        assertEquals(2.0, seconds(mp3), 0.1); // 1 s to 3 s, the rounded selection
        assertEquals(seconds(mp3), seconds(sounding), 0.1);
        // A thumbnail named after the video must also be written, non-empty, to the files
        // directory.
        assertTrue(new File(c.getFilesDir(), "clip.jpg").length() > 0);
        // The dialog's last message carries a percentage, so progress was reported, and the dialog
        // was closed once the MP3 was ready.
        assertTrue(shadowOf(pd).getMessage().toString().matches("Creating your video...\\d+%"));
        assertFalse(pd.isShowing());

        // The player is built from the very intent the trim started, so its extras are the ones
        // checked above.
        ActivityController<VideoViewActivity> shown = Robolectric.buildActivity(VideoViewActivity.class, next).setup().visible();
        VideoViewActivity player = shown.get();
        VideoView screen = player.findViewById(R.id.vvScreen);
        // The 2000 ms duration is set on the shadow before the prepared call, so the end label
        // reads 00:00:02 next to the name without extension.
        shadowOf(screen).setDuration(2000);
        shadowOf(screen).getOnPreparedListener().onPrepared(null); // the device reports the file prepared
        assertEquals("clip 00:00:02", text(player, R.id.txt_path, R.id.tvEndVideo));
        player.findViewById(R.id.btnPlayVideo).performClick();
        assertTrue(screen.isPlaying());
        shown.pause().resume(); // away and back: paused, and the next tap plays again
        assertFalse(screen.isPlaying());
        player.findViewById(R.id.btnPlayVideo).performClick();
        assertTrue(screen.isPlaying());
        player.findViewById(R.id.btnPlayVideo).performClick();
        assertFalse(screen.isPlaying());
        // Ends by leaving the player toward the ring editor with the MP3, through the shared
        // helper.
        leave(player, mp3, RingEditorActivity.class);
    }

    @Test
    public void convertWaitsForTheVideoAndBackReturnsToTheList() throws Exception {
        File video = new File(c.getCacheDir(), "clip.mp4"); // not in the media store: no thumbnail
        ViewVideo a = open(video);
        // The file was never created or registered, so no thumbnail is found and the image stays
        // empty.
        assertNull(((ImageView) a.findViewById(R.id.ivScreen)).getDrawable());
        // Before the player reports prepared, convert does nothing: no progress dialog appears.
        a.findViewById(R.id.trimbut).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        a.findViewById(R.id.btnBack).performClick();
        assertTrue(a.isFinishing());
        Intent list = started(a, SelectVideoActivity.class);
        // Back returns to the video list with exactly clear-top and new-task set and no other
        // flags.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, list.getFlags());

        // A 2 s video with no audio track.
        File silent = media(new File(c.getCacheDir(), "silent.mp4"), 2, false, true);
        ViewVideo b = Robolectric.buildActivity(ViewVideo.class, new Intent(c, ViewVideo.class).putExtra("videofilename", silent.getPath()))
                .setup().recreate().get(); // rotated: the retained state keeps the video
        // After recreate, the new instance still has the same video path on its VideoView.
        assertEquals(silent.getPath(), shadowOf((VideoView) b.findViewById(R.id.videoView)).getVideoPath());
        prepared(b, silent);
        b.findViewById(R.id.trimbut).performClick(); // no sound to write: ffmpeg fails
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Waits for the dialog to close rather than for a started activity, because a failure
        // starts none and shows a toast instead.
        waitFor(() -> !pd.isShowing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }
}
