/*
 * Walks the older editor, viewer and privacy screens under Robolectric, with the FdImageDecoder
 * shadow installed so thumbnails read through file descriptors can load. The editor test loads two
 * videos into pages and checks paging and play state across a recreate. It then sets a cut,
 * converts both videos to MP3s and thumbnails, and follows the viewer intent; a second Done checks
 * how output names keep counting when one input is gone. The viewer test repeats the paging checks
 * and the rating prompt on back, and the last test checks the privacy page. The static helpers
 * read the page counter, arrows and play icon, so both screens share one check.
 */
package com.video.tomp3.view.indisplayview;

import static com.video.tomp3.TestDevice.*;
import static com.video.tomp3.view.indisplayview.OldFlowFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.video.tomp3.R;
import com.video.tomp3.activity.MyCreationActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FdImageDecoder.class)
public class OldEditorFlowTest {

    /**
     * Returns the resource id the play/pause image was created from, for comparison with
     * R.drawable.play or R.drawable.pause; the page's view must already exist.
     */
    static int icon(Fragment page) {
        return shadowOf(((ImageView) page.getView().findViewById(R.id.iv_playpause)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Joins the counter and both arrows' enabled state into one string, e.g. "1/2 false true" on
     * the first of two pages: previous off, next on.
     */
    static String pager(Activity activity) {
        return text(activity, R.id.tv_current) + "/" + text(activity, R.id.tv_total) + " "
                + activity.findViewById(R.id.iv_previous).isEnabled() + " " + activity.findViewById(R.id.iv_next).isEnabled();
    }

    /** Plays the first of two pages, then next (which pauses it) and previous, with the counter and arrows. */
    static void playPauseThenPage(Activity activity, Fragment first) {
        assertEquals("1/2 false true", pager(activity));
        first.getView().findViewById(R.id.iv_playpause).performClick();
        // Tapping play swaps the icon to pause; going to the next page puts it back to play, so
        // leaving a page pauses it.
        assertEquals(R.drawable.pause, icon(first));
        activity.findViewById(R.id.iv_next).performClick();
        assertEquals(R.drawable.play, icon(first));
        assertEquals("2/2 true false", pager(activity));
        activity.findViewById(R.id.iv_previous).performClick();
        assertEquals("1/2 false true", pager(activity));
    }

    @Test
    public void editorCutsVideosToMp3AndThumbnailsThenOpensTheViewer() throws Exception {
        store("media");
        // Both files are named a.mp4 in different folders, so the outputs must become a.mp3 and
        // a1.mp3 instead of overwriting each other.
        File a = video("DCIM/a.mp4", 3, true), b = video("Movies/a.mp4", 2, true); // one name, two outputs
        // Registered as 3000 and 2000 ms, the same lengths the slice bar is dragged over below.
        scan(a, 3000);
        scan(b, 2000);
        File thumbs = new File(storage(), "Android/data/com.video.tomp3"); // the launcher makes it
        thumbs.mkdir();
        // Pages are made in the background, so the test waits until both fragments are in the
        // list.
        ActivityController<videoEditorActivity> editor = Robolectric.buildActivity(videoEditorActivity.class, listIntent(a.getPath(), b.getPath())).setup().visible();
        waitFor(() -> editor.get().arl_editableFragment.size() == 2);
        playPauseThenPage(editor.get(), editor.get().arl_editableFragment.get(0));
        editor.get().findViewById(R.id.iv_next).performClick();
        videoEditorActivity activity = editor.recreate().get(); // rotated on page 2: the page, counter and pages stay
        assertEquals("2/2 true false", pager(activity));
        activity.findViewById(R.id.iv_previous).performClick();
        // Page fragments are tagged "f" plus their index; the page is looked up again because the
        // recreated activity holds new fragment instances.
        Fragment first = activity.getSupportFragmentManager().findFragmentByTag("f0");
        // On the 3000 ms bar the cut becomes 1000 to 2000 ms, the 1 s length checked for a.mp3,
        // while b keeps its whole 2 s.
        drag(first.getView().findViewById(R.id.slice_seekbar), 3000, 0, 1000);
        drag(first.getView().findViewById(R.id.slice_seekbar), 3000, 3000, 2000);
        // Declining the discard question keeps the editor open with its cut.
        back(activity, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        // Done is called directly with a null view; conversion runs in the background and the
        // viewer starts only after it ends.
        activity.Done(null);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = started(activity, MultipleRingtoneViewerActivity.class);
        File music = new File(storage(), "VideotoMP3/music");
        // The second output gets the suffix 1 because a.mp3 already exists in the music folder.
        assertEquals(Arrays.asList(music + "/a.mp3", music + "/a1.mp3"), viewer.getStringArrayListExtra("list"));
        assertTrue(probe(new File(music, "a.mp3"), "format=format_name,duration").matches("format_name=mp3\nduration=(0\\.9|1\\.0).*")); // the 1 s cut
        assertTrue(probe(new File(music, "a1.mp3"), "format=format_name,duration").matches("format_name=mp3\nduration=(1\\.9|2\\.0).*"));
        for (String name : new String[]{"a.jpg", "a1.jpg"}) {
            byte[] jpg = Files.readAllBytes(new File(thumbs, name).toPath());
            // Each thumbnail must be over 100 bytes and begin with the JPEG start marker FF D8.
            assertTrue(jpg.length > 100 && jpg[0] == (byte) 0xff && jpg[1] == (byte) 0xd8);
        }
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The message counts the input being converted over the total, reaching 2/2 at the end,
        // and the dialog is closed before the viewer opens.
        assertEquals("Converting video to mp3 (2/2)", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());

        assertTrue(b.delete()); // Done again: b's run now fails, and only this run's two outputs are listed once made
        activity.Done(null);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // a2.mp3 holds a's 1 s cut again; numbering goes on past the earlier outputs instead of
        // reusing their names.
        assertEquals(Arrays.asList(music + "/a2.mp3", music + "/a3.mp3"), started(activity, MultipleRingtoneViewerActivity.class).getStringArrayListExtra("list"));
        assertEquals(1.0, seconds(new File(music, "a2.mp3")), 0.1);
        progress = (ProgressDialog) ShadowDialog.getLatestDialog(); // the count starts again at 1
        // With one input failing, the last message may show 1/2 or 2/2, so either is accepted.
        assertTrue(shadowOf(progress).getMessage().toString().matches("Converting video to mp3 \\([12]/2\\)") && !progress.isShowing());
        // Confirming the discard question finishes the editor.
        back(activity, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /** Back, then the answer to "discard?". */
    static void back(Activity activity, int answer) {
        activity.onBackPressed();
        // The dialog with this message gets the given button, and either choice must close it.
        assertFalse(answer("Are you sure to discard the changes?", answer).isShowing());
    }

    @Test
    public void viewerPlaysPagesAndBackRatesOrOpensMyCreations() throws Exception {
        // Two 2 s MP3s are placed in the folder the editor writes to, as earlier conversions would
        // leave them.
        Intent list = listIntent(video("VideotoMP3/music/a.mp3", 2, true).getPath(), video("VideotoMP3/music/b.mp3", 2, true).getPath());
        ActivityController<MultipleRingtoneViewerActivity> viewer = Robolectric.buildActivity(MultipleRingtoneViewerActivity.class, list).setup().visible();
        waitFor(() -> viewer.get().arl_editableFragment.size() == 2);
        playPauseThenPage(viewer.get(), viewer.get().arl_editableFragment.get(0));
        viewer.get().findViewById(R.id.iv_next).performClick();
        MultipleRingtoneViewerActivity activity = viewer.recreate().get(); // rotated on page 2
        assertEquals("2/2 true false", pager(activity));
        Fragment second = activity.getSupportFragmentManager().findFragmentByTag("f1");
        // Playing page 2 and then paging back must reset its icon to play.
        second.getView().findViewById(R.id.iv_playpause).performClick();
        activity.findViewById(R.id.iv_previous).performClick();
        assertEquals(R.drawable.play, icon(second));
        assertEquals("1/2 false true", pager(activity));

        // The third use asks for a rating and stays; "later" starts the count again.
        activity.getSharedPreferences("apprater", 0).edit().putInt("launch_count", 2).apply();
        // Back is called directly with a null view; the "launch_count" stored in the "apprater"
        // preferences decides whether the rating dialog shows.
        activity.Back(null);
        // "Later" resets the count, so the next Back goes straight to My Creations and finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_later).performClick();
        assertFalse(activity.isFinishing());
        activity.Back(null);
        started(activity, MyCreationActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyPolicyShowsItsPageAndBackLeaves() throws Exception {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // The page is loaded from the app's assets, and the asset itself must contain its title
        // text.
        assertEquals("file:///android_asset/html/privacypolicy.html", shadowOf((WebView) activity.findViewById(R.id.privacypolicyweb)).getLastLoadedUrl());
        assertTrue(new String(activity.getAssets().open("html/privacypolicy.html").readAllBytes()).contains("Privacy Policy"));
        // The back image only finishes the activity.
        activity.findViewById(R.id.imageViewBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
