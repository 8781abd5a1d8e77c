/*
 * Robolectric tests drive the start screen, the home toolbar and the older video chooser through
 * taps, menus and activity results, and check the toasts, started intents and files on disk. Each
 * test prepares media with static helpers, builds the activity, then reads what it started from
 * its ShadowActivity. The fields chooser, grid and folders are filled by openChooser and read by
 * row and tap, so a test must call openChooser before it taps rows. Results are handed back by
 * hand with receiveResult, because Robolectric does not route a finished activity's result to its
 * caller.
 */
package com.video.tomp3.view.indisplayview;

import static com.video.tomp3.TestDevice.*;
import static com.video.tomp3.view.indisplayview.OldFlowFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.video.tomp3.R;
import com.video.tomp3.activity.HomeActivity;
import com.video.tomp3.activity.MyCreationActivity;
import com.video.tomp3.permissions.PermissionsActivity;
import com.zipoapps.premiumhelper.PremiumHelper;
import com.zipoapps.premiumhelper.ui.settings.PHSettingsActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StartHomeTest {
    /**
     * Set by openChooser; JUnit makes a new instance for each test, so these never carry over
     * between tests.
     */
    ChooseVideoActivity chooser;
    RecyclerView grid;
    Spinner folders;

    @Test
    public void homeMovesOldFilesPicksVideosOpensCreationsAndMoreMenu() throws Exception {
        store("media");
        // addExternalDir registers a second external storage directory, and the test expects the
        // app's media folder to sit under it rather than under storage().
        File old = new File(storage(), "VideotoMP3/music/old.mp3"), media = ShadowEnvironment.addExternalDir("sd");
        old.getParentFile().mkdirs();
        Files.writeString(old.toPath(), "old");
        File sound = video("DCIM/a.mp4", 2, true);
        // a.mp4 and b.mp4 differ only in the third argument of video, and b.mp4 is the one the
        // audio check later drops.
        Uri picked = scan(sound, 2000), silent = scan(video("DCIM/b.mp4", 2, false), 2000);
        File broken = new File(storage(), "DCIM/c.mp4"); // a file the retriever can't read
        Files.writeString(broken.toPath(), "not a video");
        // Robolectric's retriever now throws IllegalArgumentException from setDataSource for this
        // path, and the picked-video handling must go on past it.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.getPath()), new IllegalArgumentException());
        StartHomeActivity activity = Robolectric.buildActivity(StartHomeActivity.class).setup().visible().get();
        ShadowActivity screen = shadowOf(activity);
        File folder = new File(media, "Android/media/com.video.tomp3/VideotoMP3");
        // At launch the file under storage()/VideotoMP3/music must reach the sd media folder with
        // the same content and be gone from its old place.
        assertTrue(Files.readString(new File(folder, "music/old.mp3").toPath()).equals("old") && !old.exists());
        assertTrue(text(activity, R.id.tv_navads).equals("ads") && activity.findViewById(R.id.tv_navads).isShown());

        activity.findViewById(R.id.button1).performClick();
        ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
        // With this class's default SDK the first button opens the system photo picker; the
        // onApi(33) test below takes the permission route instead.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.getAction());
        // Three videos come back: picked as the data URI, then silent and the unreadable c.mp4 as
        // ClipData items. The toast below shows that the clip items are read as well.
        Intent result = new Intent(null, picked);
        result.setClipData(ClipData.newRawUri(null, silent));
        result.getClipData().addItem(new ClipData.Item(addVideo(null, broken.getPath(), 2000, null, "DCIM")));
        screen.receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals("Some videos are removed by reasons of unavailability of audio!", ShadowToast.getTextOfLatestToast());
        // Of the three picks only a.mp4 reaches the list extra: b.mp4, dropped for lack of audio,
        // and the unreadable c.mp4 both go, with one toast for them.
        assertEquals(Arrays.asList(sound.getPath()), started(activity, videoEditorActivity.class).getStringArrayListExtra("list"));

        // Set to 1 first, so the check after the click proves that button2 resets it to 0.
        HomeActivity.requestCode = 1;
        activity.findViewById(R.id.button2).performClick();
        started(activity, MyCreationActivity.class);
        assertEquals(0, HomeActivity.requestCode);
        // Opening My Creations also leaves music and ringtones folders under the sd media folder,
        // and the app's Android/data folder in storage().
        assertTrue(new File(folder, "music").isDirectory() && new File(folder, "ringtones").isDirectory()
                && new File(storage(), "Android/data/com.video.tomp3").isDirectory());

        clickMenuItem(activity, "Share");
        // A chooser intent carries the real share intent in EXTRA_INTENT, so the text is read from
        // that inner intent.
        Intent share = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Try this awesome application Video to MP3 .click the link"));
        clickMenuItem(activity, "Rate Us");
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.tv_ratenow).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.video.tomp3", screen.getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());
        // A second dialog. Earlier starts are cleared first, so the null check below sees only
        // what cancel starts, which must be nothing.
        clickMenuItem(activity, "Rate Us");
        screen.clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(screen.getNextStartedActivity());
        clickMenuItem(activity, "Privacy Policy");
        started(activity, PrivacyPolicyActivity.class);

        // Back on the start screen sends the task to the background instead of finishing the
        // activity.
        activity.onBackPressed();
        assertTrue(screen.isTaskMovedToBack() && !activity.isFinishing());
    }

    @Test
    public void eachHomeMenuHoldsOnlyTheItemsItsScreenHandles() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        // Both titles are joined with a space, so one assertion checks the two titles and their
        // order.
        assertEquals("Premium Settings", menu.getItem(0).getTitle() + " " + menu.getItem(1).getTitle());
        assertEquals(2, menu.size());
        shadowOf(home).clickMenuItem(R.id.settings);
        started(home, PHSettingsActivity.class);
        // getD is the Kotlin getter of d, and setHasActivePurchase is the setter behind its h()
        // purchase check.
        PremiumHelper.getInstance().getD().setHasActivePurchase(true);
        // Pausing and resuming runs onResume again. After that, with a purchase active, the
        // premium item is expected to be hidden.
        controller.pause().resume();
        assertFalse(menu.findItem(R.id.premium).isVisible());

        store("media");
        ListView more = moreMenu(Robolectric.buildActivity(StartHomeActivity.class).setup().visible().get());
        StringBuilder titles = new StringBuilder();
        // Each title is followed by ';', so the expected string ends with one and shows both the
        // order and that no other item exists.
        for (int i = 0; i < more.getCount(); i++) {
            titles.append(((MenuItem) more.getItemAtPosition(i)).getTitle()).append(';');
        }
        assertEquals("Share;Rate Us;Privacy Policy;", titles.toString());
    }

    /**
     * Opens ChooseVideoActivity with the given intent, possibly null. It waits until the spinner
     * has exactly folderNames.length entries and pbVideoLoad is gone, so that nothing is checked
     * against a half-loaded list, then checks the folder names in order.
     */
    void openChooser(Intent intent, String... folderNames) throws Exception {
        chooser = Robolectric.buildActivity(ChooseVideoActivity.class, intent).setup().visible().get();
        grid = chooser.findViewById(R.id.videoListRv);
        folders = chooser.findViewById(R.id.directory_list_spinner);
        waitFor(() -> folders.getCount() == folderNames.length && chooser.findViewById(R.id.pbVideoLoad).getVisibility() == View.GONE);
        for (int i = 0; i < folderNames.length; i++) {
            assertEquals(folderNames[i], folders.getItemAtPosition(i));
        }
    }

    /** The grid's row, once laid out. */
    View row(int position) throws InterruptedException {
        // findViewHolderForAdapterPosition is null for a row that is not laid out, so this waits
        // until RecyclerView has bound the row; a row outside the laid-out area is never found.
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clicks rows one at a time in the given order. The order matters, because tapping a selected
     * row and tapping past the limit act differently.
     */
    void tap(int... positions) throws InterruptedException {
        for (int position : positions) {
            row(position).performClick();
        }
    }

    /**
     * The tall h1200dp screen lets the grid lay out enough rows for row() to find them.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void belowApi34PickAsksThePermissionThenTheOlderChooserListsFoldersAndReturnsVideos() throws Exception {
        store("media");
        File a = video("DCIM/Cam/a.mp4", 2, true);
        scan(a, 2000);
        scan(video("DCIM/Cam/b.mp4", 2, false), 2000);
        scan(video("Movies/Trip/c.mp4", 2, true), 2000);
        StartHomeActivity activity = Robolectric.buildActivity(StartHomeActivity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);
        // Under onApi(33) the first tap starts PermissionsActivity for READ_MEDIA_VIDEO alone.
        // After the grant, the same tap starts the older chooser for a result, with request code
        // 1001.
        onApi(33, () -> {
            activity.findViewById(R.id.button1).performClick();
            Intent ask = started(activity, PermissionsActivity.class);
            assertEquals("android.permission.READ_MEDIA_VIDEO", String.join(",", ask.getStringArrayExtra("permissions")));
            grant(Manifest.permission.READ_MEDIA_VIDEO);
            activity.findViewById(R.id.button1).performClick();
        });
        ShadowActivity.IntentForResult choose = screen.getNextStartedActivityForResult();
        assertEquals(1001, choose.requestCode);
        // All Media comes first, then one entry per folder that holds videos: Cam for DCIM/Cam and
        // Trip for Movies/Trip. All Media holds all three videos.
        openChooser(choose.intent, "All Media", "Cam", "Trip");
        assertEquals(3, grid.getAdapter().getItemCount());
        chooser.findViewById(R.id.btnApply).performClick();
        assertEquals("Please select at least one video", ShadowToast.getTextOfLatestToast());
        // Choosing Cam narrows the grid to a.mp4 and b.mp4. Both are tapped, so the count reads 2,
        // and Apply then finishes the chooser.
        folders.setSelection(1);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        tap(0, 1);
        assertEquals("2", text(chooser, R.id.tvSelectCount));
        chooser.findViewById(R.id.btnApply).performClick();
        assertTrue(chooser.isFinishing());

        // Clears the starts so far, so that the next started activity read below is the one the
        // returned result opens.
        screen.clearNextStartedActivities();
        screen.receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("Some videos are removed by reasons of unavailability of audio!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(a.getPath()), screen.getNextStartedActivity().getStringArrayListExtra("list"));
    }

    /**
     * unreadable.mp4 is the only video scanned with 0 instead of 1000. 0.mp4 itself is only
     * copied, sixteen times, and is never passed to scan.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void gridSelectsAtMostFifteenAndRefusesUnreadableVideos() throws Exception {
        store("media");
        File one = video("Many/0.mp4", 1, true);
        scan(video("Many/unreadable.mp4", 1, true), 0);
        for (int i = 1; i <= 16; i++) {
            scan(Files.copy(one.toPath(), new File(one.getParent(), i + ".mp4").toPath()).toFile(), 1000);
        }
        openChooser(null, "All Media", "Many");
        // Sixteen taps: rows 0 to 14 are selected, and the sixteenth tap is refused with the limit
        // toast, which leaves 15.
        tap(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
        assertEquals("Can select maximum of 15 videos.", ShadowToast.getTextOfLatestToast());
        assertEquals("15", text(chooser, R.id.tvSelectCount));
        // With 15 already chosen, row 16 gives the can't-import toast rather than the limit toast.
        tap(16);
        assertEquals("Video can't be import", ShadowToast.getTextOfLatestToast());
        // Tapping row 0 again unselects it (15 to 14), and row 15 is then accepted (14 to 15), so
        // the limit is a count and not a lock.
        tap(0, 15);
        assertEquals("15", text(chooser, R.id.tvSelectCount));
    }
}
