package com.video.tomp3.view.indisplayview;

import static com.video.tomp3.view.indisplayview.OldFlowFixture.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.video.tomp3.activity.MyCreationActivity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.video.tomp3.R;
import com.video.tomp3.view.VideoSliceSeekBar;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FdImageDecoder.class)
public class OldEditorFlowTest {

    /** An MP3 file of about seconds length, as ffprobe reads it. */
    static void assertMp3(File f, double seconds) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=format_name,duration", "-of", "csv=p=0", f.getPath()).start();
        String[] out = new String(p.getInputStream().readAllBytes()).trim().split(",");
        p.waitFor();
        assertEquals(f.getName(), "mp3", out[0]);
        assertEquals(f.getName(), seconds, Double.parseDouble(out[1]), 0.1);
    }

    static void drag(VideoSliceSeekBar bar, int fromMs, int toMs) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.progressToX(fromMs), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, bar.progressToX(toMs), 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.progressToX(toMs), 10, 0));
    }

    @Test
    public void doneCutsEachVideoToMp3WithThumbnailsAndOpensTheViewer() throws Exception {
        MediaStoreProvider.install();
        File a = video("DCIM/Cam", "a.mp4", 3, true), b = video("DCIM/Cam", "b.mp4", 2, true);
        MediaStoreProvider.add(a, 3000);
        MediaStoreProvider.add(b, 2000);
        File thumbs = new File(storage(), "Android/data/com.video.tomp3"); // made by the launcher at start
        thumbs.mkdirs();
        Intent start = new Intent().putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath())));
        videoEditorActivity activity = Robolectric.buildActivity(videoEditorActivity.class, start).setup().visible().get();
        waitUntil(() -> activity.arl_editableFragment.size() == 2);
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_total)).getText().toString());

        // The first page: cut 1 s to 2 s.
        VideoSliceSeekBar bar = activity.arl_editableFragment.get(0).getView().findViewById(R.id.slice_seekbar);
        drag(bar, 0, 1000);
        drag(bar, 3000, 2000);
        assertEquals(1000, bar.getLeftProgress(), 10);
        assertEquals(2000, bar.getRightProgress(), 10);

        activity.findViewById(R.id.iv_next).performClick();
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_current)).getText().toString());
        activity.Done(null);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultipleRingtoneViewerActivity.class.getName(), viewer.getComponent().getClassName());
        File music = new File(storage(), "VideotoMP3/music");
        assertEquals(Arrays.asList(new File(music, "a.mp3").getAbsolutePath(), new File(music, "b.mp3").getAbsolutePath()),
                viewer.getStringArrayListExtra("list"));
        assertMp3(new File(music, "a.mp3"), 1.0);
        assertMp3(new File(music, "b.mp3"), 2.0);
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            byte[] jpg = Files.readAllBytes(new File(thumbs, name).toPath());
            assertTrue(jpg.length > 100 && (jpg[0] & 0xff) == 0xff && (jpg[1] & 0xff) == 0xd8);
        }
        ShadowProgressDialog progress = shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog());
        assertEquals("Converting video to mp3 (2/2)", progress.getMessage().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int icon(Fragment page) {
        return shadowOf(((ImageView) page.getView().findViewById(R.id.iv_playpause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void editorPagesCountAndPauseAndBackAsksBeforeDiscarding() throws Exception {
        String a = video("DCIM/Cam", "a.mp4", 2, true).getAbsolutePath();
        Intent start = new Intent().putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(a, a, a)));
        videoEditorActivity activity = Robolectric.buildActivity(videoEditorActivity.class, start).setup().visible().get();
        waitUntil(() -> activity.arl_editableFragment.size() == 3);
        View previous = activity.findViewById(R.id.iv_previous), next = activity.findViewById(R.id.iv_next);
        assertEquals("1 3 false true", text(activity, R.id.tv_current) + " " + text(activity, R.id.tv_total) + " " + previous.isEnabled() + " " + next.isEnabled());
        activity.arl_editableFragment.get(0).getView().findViewById(R.id.iv_playpause).performClick();
        assertEquals(R.drawable.pause, icon(activity.arl_editableFragment.get(0)));
        next.performClick();
        assertEquals(R.drawable.play, icon(activity.arl_editableFragment.get(0)));
        assertEquals("2 true true", text(activity, R.id.tv_current) + " " + previous.isEnabled() + " " + next.isEnabled());
        next.performClick();
        assertEquals("3 true false", text(activity, R.id.tv_current) + " " + previous.isEnabled() + " " + next.isEnabled());
        previous.performClick();
        previous.performClick();
        assertEquals("1 false true", text(activity, R.id.tv_current) + " " + previous.isEnabled() + " " + next.isEnabled());

        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to discard the changes?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    static MultipleRingtoneViewerActivity viewer(File... mp3s) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        for (File mp3 : mp3s) {
            mp3.getParentFile().mkdirs();
            assertEquals(0, new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=d=2", mp3.getPath())
                    .inheritIO().start().waitFor());
            playable(mp3.getAbsolutePath(), 2000);
            list.add(mp3.getAbsolutePath());
        }
        MultipleRingtoneViewerActivity activity = Robolectric.buildActivity(MultipleRingtoneViewerActivity.class,
                new Intent().putStringArrayListExtra("list", list)).setup().visible().get();
        waitUntil(() -> activity.arl_editableFragment.size() == mp3s.length);
        return activity;
    }

    @Test
    public void viewerPlaysEachResultPagesAndBackOpensMyCreations() throws Exception {
        File music = new File(storage(), "VideotoMP3/music");
        MultipleRingtoneViewerActivity activity = viewer(new File(music, "a.mp3"), new File(music, "b.mp3"));
        Fragment first = activity.arl_editableFragment.get(0);
        assertEquals("a.mp3", ((TextView) first.getView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1 / 2", text(activity, R.id.tv_current) + " / " + text(activity, R.id.tv_total));
        first.getView().findViewById(R.id.iv_playpause).performClick();
        assertEquals(R.drawable.pause, icon(first));
        first.getView().findViewById(R.id.iv_playpause).performClick();
        assertEquals(R.drawable.play, icon(first));
        first.getView().findViewById(R.id.iv_playpause).performClick();
        activity.findViewById(R.id.iv_next).performClick();
        assertEquals(R.drawable.play, icon(first));
        assertEquals("2 true false", text(activity, R.id.tv_current) + " " + activity.findViewById(R.id.iv_previous).isEnabled()
                + " " + activity.findViewById(R.id.iv_next).isEnabled());
        activity.findViewById(R.id.iv_previous).performClick();
        assertEquals("1", text(activity, R.id.tv_current));

        activity.Back(null);
        assertEquals(MyCreationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void viewerBackShowsTheRatePromptEveryThirdUseUntilNever() throws Exception {
        MultipleRingtoneViewerActivity activity = viewer(new File(storage(), "VideotoMP3/music/a.mp3"));
        SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);
        prefs.edit().putInt("launch_count", 2).apply();
        activity.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertFalse(activity.isFinishing());
        rate.findViewById(R.id.tv_later).performClick();
        assertEquals(0, prefs.getInt("launch_count", -1));
        prefs.edit().putInt("launch_count", 2).apply();
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_never).performClick();
        activity.onBackPressed();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyPolicyShowsTheBundledPageAndBackLeaves() throws Exception {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.privacypolicyweb);
        assertEquals("file:///android_asset/html/privacypolicy.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(new String(activity.getAssets().open("html/privacypolicy.html").readAllBytes()).contains("Privacy Policy"));
        activity.findViewById(R.id.imageViewBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
