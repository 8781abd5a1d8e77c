/*
 * Drives the home screen, the picker's result and ChooseVideoActivity under Robolectric to check
 * which videos may be converted and when the app refuses to go on. Rows, files and screens come
 * from the static helpers of TestDevice and ConvertFlowTest. The helpers choose and allStarted
 * share the shadow's queue of started intents: allStarted empties it, so each call sees only what
 * was started after the one before.
 */
package com.video.tomp3.activity;

import static com.video.tomp3.TestDevice.*;
import static com.video.tomp3.activity.ConvertFlowTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.video.tomp3.R;
import com.video.tomp3.model.VideoModel;
import com.video.tomp3.permissions.PermissionsActivity;

import java.io.File;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The rules, branches and error paths the convert jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConvertFlowTest.MediaDirs.class, qualifiers = "w360dp-h1400dp")
public class ConvertRulesTest {

    @Before
    public void setUp() {
        store("media");
    }

    /** Clicks "choose video" and answers the permission screen with what is granted by then. */
    private static void choose(HomeActivity home) {
        home.findViewById(R.id.button1).performClick();
        // The permission screen is built from the very intent home started; its result arrays are
        // empty, so the outcome rests on the permissions granted at that moment.
        Intent ask = started(home, PermissionsActivity.class);
        Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get().onRequestPermissionsResult(1, new String[0], new int[0]);
    }

    /** What was started since, most recent first (actions, else class names). */
    private static List<String> allStarted(Activity home) {
        List<String> started = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the loop ends at null with the
        // queue drained.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
            // Explicit intents such as the one for ChooseVideoActivity have no action, so they are
            // recorded by class name.
            started.add(i.getAction() != null ? i.getAction() : i.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void homePicksOnlyWithPermissionAndBelowApi34OpensTheChooser() {
        HomeActivity home = home();
        choose(home);
        // Nothing is granted yet: the refusal toast shows and the picker is not launched.
        assertEquals("Permission Denied.", ShadowToast.getTextOfLatestToast());
        assertFalse(allStarted(home).contains(MediaStore.ACTION_PICK_IMAGES));

        grant("android.permission.READ_MEDIA_VISUAL_USER_SELECTED"); // Android 14 "selected media only"
        choose(home);
        assertTrue(allStarted(home).contains(MediaStore.ACTION_PICK_IMAGES));

        grant("android.permission.READ_MEDIA_VIDEO");
        // With full video access on API 33 the click goes to the in-app chooser; the exact
        // one-element list shows the picker was not started as well.
        onApi(33, () -> home.findViewById(R.id.button1).performClick());
        assertEquals(Arrays.asList(ChooseVideoActivity.class.getName()), allStarted(home));
        // The same click leaves the app's output folders in place under its media directory on
        // external storage.
        for (String folder : new String[]{"music", "ringtones"}) {
            assertTrue(new File(ext(), "Android/media/com.video.tomp3/VideotoMP3/" + folder).isDirectory());
        }
    }

    @Test
    public void pickerWithNoUsableVideoAsksToTryAgain() throws Exception {
        String silent = video("b.mp4", 1, false).getPath();
        media(silent, 1000, false);
        Uri unknown = Uri.parse(PICKER + 9); // no row
        // Three picks, none usable: a path with no file behind it, a picker URI with no store row,
        // and the one-second file named silent.
        HomeActivity home = pickFromHome(picked(1, new File(ext(), "gone.mp4").getPath()), unknown, picked(2, silent));
        assertEquals("Some videos are removed by reasons of unavailability of audio, Please try again!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(MediaStore.ACTION_PICK_IMAGES), allStarted(home));
    }

    private static List<String> paths(ChooseVideoActivity chooser) {
        return chooser.videos.stream().map(VideoModel::getFilePath).collect(Collectors.toList());
    }

    @Test
    public void chooserKeepsLongVideosWithSoundThatDecodeAndListsFolders() throws Exception {
        decoder();
        String dir = ext() + "/DCIM/";
        // Only a.mp4 and e.mp4 are kept: short.mp4 lasts 500 ms against 3000, mute.mp4 has the
        // no-sound flag, and big.mp4 differs only in its 1920x1080 size.
        row(1, dir + "a.mp4", 3000, "11", "Camera", true, 160, 120);
        row(2, dir + "short.mp4", 500, "11", "Camera", true, 160, 120);
        row(3, dir + "mute.mp4", 3000, "11", "Camera", false, 160, 120);
        row(4, dir + "big.mp4", 3000, "11", "Camera", true, 1920, 1080);
        row(6, dir + "e.mp4", 3000, "22", "Movies", true, 160, 120);
        row(5, null, 3000, "22", "Movies", true, 160, 120); // no file path: corrupted
        ChooseVideoActivity chooser = chooser(2);
        RecyclerView grid = chooser.findViewById(R.id.videoListRv);
        assertEquals(Arrays.asList(dir + "a.mp4", dir + "e.mp4"), paths(chooser));
        assertEquals(Arrays.asList("All Media", "Camera", "Movies"), chooser.bucketNames);

        // Position 2 is Movies, since bucketNames puts All Media first; the test then waits until
        // both the model and the grid show two rows.
        chooser.directorySpinner.setSelection(2);
        waitFor(() -> paths(chooser).equals(Arrays.asList(dir + "e.mp4", null)) && grid.getChildCount() == 2);
        // In the Movies folder the row with no path is listed, but a tap on it only shows a toast
        // and selects nothing.
        grid.getChildAt(1).performClick();
        assertEquals("Video can't be import", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.selectedPaths.isEmpty());
    }

    @Test
    public void chooserSelectsAtMost15AndAsksBeforeDiscarding() throws Exception {
        decoder();
        for (int i = 1; i <= 16; i++) {
            row(i, ext() + "/DCIM/v" + i + ".mp4", 2000, "11", "Camera", true, 160, 120);
        }
        ChooseVideoActivity chooser = chooser(16);
        chooser.findViewById(R.id.btnApply).performClick();
        assertEquals("Please select at least one video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chooser).getNextStartedActivity());

        RecyclerView grid = chooser.findViewById(R.id.videoListRv);
        // Of sixteen taps the sixteenth is refused, so the counter stops at 15; tapping the first
        // row again unselects it, giving 14.
        for (int i = 0; i < 16; i++) {
            grid.getChildAt(i).performClick();
        }
        assertEquals("Can select maximum of 15 videos.", ShadowToast.getTextOfLatestToast());
        assertEquals("15", text(chooser, R.id.tvSelectCount));
        grid.getChildAt(0).performClick();
        assertEquals("14", text(chooser, R.id.tvSelectCount));
        backAsks(chooser, "All selected videos will be discard.");

        // A chooser with nothing selected finishes at once on back.
        ChooseVideoActivity empty = chooser(16);
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }
}
