/*
 * Checks SelectVideoActivity against rows added to the media store: the list loads behind a
 * dialog, puts newer rows first, leaves out the app's own VideotoMP3 folder and keeps a wake lock
 * while resumed. Selections survive search filtering and stop at fifteen; done sends only paths
 * whose files exist to videoEditorActivity, and back closes the search before going home. Whether
 * a file exists is set by creating it, or not, in the movies folder of the app's cache directory.
 */
package com.video.tomp3.view;

import static com.video.tomp3.TestDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.video.tomp3.R;
import com.video.tomp3.view.indisplayview.StartHomeActivity;
import com.video.tomp3.view.indisplayview.videoEditorActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectVideoTest {
    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * Files made here exist; a row whose file was never made counts as removed.
     */
    private final File movies = new File(c.getCacheDir(), "Movies");

    @Before
    public void mediaStore() {
        store("media");
        blueThumbnails();
        movies.mkdirs();
    }

    private static ActivityController<SelectVideoActivity> open() throws Exception {
        ActivityController<SelectVideoActivity> ac = Robolectric.buildActivity(SelectVideoActivity.class).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // "Loading..." until the query is done
        return ac;
    }

    /** The row of position i, scrolled into view. */
    private static RecyclerView.ViewHolder row(SelectVideoActivity a, int i) {
        RecyclerView rv = a.findViewById(R.id.rv_videos);
        // Scrolling and idling lay the row out, since findViewHolderForAdapterPosition gives null
        // for positions not on screen.
        rv.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(i);
    }

    private static boolean checked(SelectVideoActivity a, int i) {
        return ((CheckBox) row(a, i).itemView.findViewById(R.id.cb_selection)).isChecked();
    }

    private static void menu(SelectVideoActivity a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void selectsNewestFirstAndSendsTheExistingPathsToTheEditor() throws Exception {
        File older = new File(movies, "old.mp4"), newer = new File(movies, "new.mp4");
        older.createNewFile();
        newer.createNewFile();
        // Rows 1 to 4: row 2 is in VideotoMP3 and row 3's file is never made.
        addVideo(1L, older.getPath(), 3000, null, "Movies");
        addVideo(2L, Environment.getExternalStorageDirectory() + "/VideotoMP3/mine.mp4", 3000, null, "VideotoMP3");
        addVideo(3L, new File(movies, "gone.mp4").getPath(), 3000, null, "Movies");
        addVideo(4L, newer.getPath(), 3000, null, "Movies");
        ActivityController<SelectVideoActivity> ac = open();
        SelectVideoActivity a = ac.get();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        String[] names = new String[3];
        for (int i = 0; i < 3; i++) {
            names[i] = ((TextView) row(a, i).itemView.findViewById(R.id.file_name)).getText().toString();
        }
        // new (4), gone (3), old (1): newest first, row 2 left out and the missing file still
        // shown.
        assertEquals(Arrays.asList("new.mp4", "gone.mp4", "old.mp4"), Arrays.asList(names));
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.rv_videos)).getAdapter().getItemCount());

        // Both new and gone are selected; done drops gone with a toast and sends only new's path.
        row(a, 0).itemView.performClick();
        row(a, 1).itemView.performClick();
        assertTrue(checked(a, 0) && checked(a, 1) && !checked(a, 2));
        menu(a, R.id.done);
        assertEquals("1 video are removed because they not exists !", ShadowToast.getTextOfLatestToast());
        Intent editor = started(a, videoEditorActivity.class);
        assertEquals(Arrays.asList(newer.getPath()), editor.getStringArrayListExtra("list"));

        // Pausing releases the wake lock and resuming takes it again.
        ac.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        ac.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void searchShowsTheMatchingVideosAndBackClosesItBeforeLeavingForHome() throws Exception {
        File kite = new File(movies, "Kite.mp4");
        for (String name : new String[]{"lake.mp4", "Kite.mp4", "sea.mp4"}) {
            new File(movies, name).createNewFile();
            // No ids given; all three files exist.
            addVideo(null, new File(movies, name).getPath(), 3000, null, "Movies");
        }
        ActivityController<SelectVideoActivity> ac = open();
        SelectVideoActivity a = ac.get();
        RecyclerView grid = a.findViewById(R.id.rv_videos);
        ActionBar bar = a.getSupportActionBar();
        menu(a, R.id.action_search);
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
        EditText search = bar.getCustomView().findViewById(R.id.edtSearch);
        // The search ignores case: "kit" matches Kite.mp4 only.
        search.setText("kit");
        assertEquals(1, grid.getAdapter().getItemCount());
        // Kite is picked in the filtered list; once the filter is cleared it is still selected, at
        // position 1 of three.
        row(a, 0).itemView.performClick();
        search.setText("");
        assertEquals(3, grid.getAdapter().getItemCount());
        assertTrue(checked(a, 1) && !checked(a, 0) && !checked(a, 2));
        menu(a, R.id.done);
        assertEquals(Arrays.asList(kite.getPath()), started(a, videoEditorActivity.class).getStringArrayListExtra("list"));
        // The search item toggles: one tap hides the search field, the next shows it again.
        menu(a, R.id.action_search);
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);
        menu(a, R.id.action_search);
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);

        // The first back closes the search and brings the title back; only the second finishes,
        // starting StartHomeActivity with exactly NEW_TASK and CLEAR_TOP.
        a.onBackPressed();
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        Intent home = started(a, StartHomeActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    @Test
    public void doneWithNoVideoToSendStaysOnTheList() throws Exception {
        SelectVideoActivity a = open().get(); // no videos: no grid
        menu(a, R.id.done);
        assertNull(shadowOf(a).getNextStartedActivity());
        addVideo(1L, new File(movies, "gone.mp4").getPath(), 3000, null, "Movies");
        a = open().get();
        // The only selected file is missing, so after the toast nothing is left to send and no
        // screen starts.
        row(a, 0).itemView.performClick();
        menu(a, R.id.done);
        assertEquals("1 video are removed because they not exists !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void takesAtMostFifteenVideos() throws Exception {
        // Sixteen rows whose files are never made: the limit holds whatever the files.
        for (int i = 1; i <= 16; i++) {
            addVideo((long) i, new File(movies, "v" + i + ".mp4").getPath(), 1000, null, "Movies");
        }
        SelectVideoActivity a = open().get();
        for (int i = 0; i < 16; i++) {
            row(a, i).itemView.performClick();
        }
        // The sixteenth tap is refused: row 14 is checked, row 15 not.
        assertEquals("Fifteen videos at a time.", ShadowToast.getTextOfLatestToast());
        assertTrue(checked(a, 14));
        assertFalse(checked(a, 15));
        // Unchecking row 0 frees a place, so row 15 can then be taken.
        row(a, 0).itemView.performClick();
        row(a, 15).itemView.performClick();
        assertFalse(checked(a, 0));
        assertTrue(checked(a, 15));
    }
}
