/*
 * Exercises MyCreationActivity, its music and ringtone pages, SelectContactActivity and the audio
 * and video players against real files written into the VideotoMP3 folders. Each test object makes
 * both folders through Kit.folder as its fields are set, so every test starts with empty folders
 * and a cleared FileProvider cache. Screens are opened from the intents the previous screen
 * started, as a user would reach them, and results are read back from toasts, dialogs, view text,
 * the system settings and the media and contacts stores.
 */
package com.video.tomp3.activity;

import static com.video.tomp3.TestDevice.*;
import static com.video.tomp3.activity.Kit.*;
import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.video.tomp3.R;
import com.video.tomp3.tabbar.MP3Fragment;
import com.video.tomp3.tabbar.RingtoneFragment;
import com.video.tomp3.view.indisplayview.VideoViewActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The saved files (Home's "My Creations"): the lists, their ringtones made the default or a contact's, and the players. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {
    private final File music = folder("music"), rings = folder("ringtones");

    private static View bar(MyCreationActivity a) {
        // The selection bar lives in the music page's view; count reads its counter text.
        return a.musicList.getView().findViewById(R.id.ll_bottom);
    }

    private static String count(MyCreationActivity a) {
        return ((TextView) bar(a).findViewById(R.id.tv_delcount)).getText().toString();
    }

    @Test
    public void homeOpensTheListsNewestFirstAndTheRowsActOnTheFiles() throws Exception {
        // Modified times fix the order: new (2,000,000) before old (1,000,000), other (500,000)
        // and nodot (400,000); nodot is listed too, while notes.txt is not among the ringtones.
        File old = file(music, "old.mp3", 1_000_000), young = file(music, "new.mp3", 2_000_000);
        file(music, "other.mp3", 500_000);
        file(music, "nodot", 400_000); // saved without an extension
        File tone = file(rings, "tone.m4a", 1_000_000);
        file(rings, "notes.txt", 1_000_000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.button2).performClick();
        // Home's second button starts My Creations, and that very intent builds the screen.
        MyCreationActivity a = open(shadowOf(home).getNextStartedActivity());
        RecyclerView mp3 = list(a.musicList);
        assertEquals(asList("new.mp3", "old.mp3", "other.mp3", "nodot"), titles(mp3));
        assertEquals(asList("tone.m4a"), titles(list(a.ringtoneList)));
        a.viewPager.getAdapter().notifyDataSetChanged(); // both pages' views are made again, the fragments kept
        mp3 = list(loaded(a).musicList);
        assertEquals("4 1", mp3.getAdapter().getItemCount() + " " + list(a.ringtoneList).getAdapter().getItemCount()); // each file once

        // Position 1 is old.mp3: a tap previews it in AudioViewActivity as a single file, and its
        // edit option opens the ring editor on the same path.
        mp3.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent preview = started(a, AudioViewActivity.class);
        assertEquals(old.getPath(), preview.getStringExtra("videourl"));
        assertTrue(preview.getBooleanExtra("single", false));
        option(mp3, 1, R.id.menu_edit);
        assertEquals(old.getPath(), started(a, RingEditorActivity.class).getStringExtra("filename"));
        // A tap on a ringtone row goes straight to the editor, flagged as one of the app's own
        // files.
        list(a.ringtoneList).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = started(a, RingEditorActivity.class);
        assertEquals(tone.getPath() + " true", edit.getStringExtra("filename") + " " + edit.getBooleanExtra("ismycreation", false));

        // Checking the newest row puts 1 in the counter; after the confirmed delete the file is
        // gone and the bar hides.
        check(mp3, 0);
        assertEquals("1", count(a));
        bar(a).findViewById(R.id.tv_delete).performClick();
        answer("Are you sure to delete 1 MP3?", AlertDialog.BUTTON_POSITIVE);
        assertFalse(young.exists());
        assertEquals(View.GONE, bar(a).getVisibility());

        // old.mp3 is now first. An empty name and "other", which would clash with other.mp3, are
        // both refused with a toast.
        option(mp3, 0, R.id.menu_rename);
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.filename);
        View save = ShadowDialog.getLatestDialog().findViewById(R.id.save);
        for (String[] refused : new String[][]{{"", "File name can not be empty !"}, {"other", "File with this name is already exists"}}) {
            name.setText(refused[0]);
            save.performClick();
            assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
        }
        // The extension is kept: "renamed" becomes renamed.mp3, still first in the list.
        name.setText("renamed");
        save.performClick();
        assertFalse(old.exists());
        assertEquals(asList("renamed.mp3", "other.mp3", "nodot"), titles(mp3));
        // Sharing afterwards uses the new name in the provider URI.
        option(mp3, 0, R.id.menu_share);
        Intent sent = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.video.tomp3.provider/external/VideotoMP3/music/renamed.mp3", sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void selectAllBoxAndBackActOnTheCurrentTab() throws Exception {
        file(music, "a.mp3", 1_000_000);
        file(music, "b.mp3", 2_000_000);
        // With requestCode 1 the screen opens on the ringtone tab, as the assertion below shows.
        HomeActivity.requestCode = 1;
        ActivityController<MyCreationActivity> screen = Robolectric.buildActivity(MyCreationActivity.class, new Intent()).setup().visible();
        ReflectionHelpers.setStaticField(MP3Fragment.class, "context", null); // restored in a new process: no newInstance
        ReflectionHelpers.setStaticField(RingtoneFragment.class, "context", null);
        // recreate rebuilds the activity, its fragments restored from saved state.
        MyCreationActivity a = loaded(screen.recreate().get());
        assertEquals(1, a.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, a.ringtoneList.getView().findViewById(R.id.ll_empty).getVisibility());
        a.selectAllCheckBox.performClick(); // an empty tab has nothing to select
        assertFalse(a.selectAllCheckBox.isChecked());

        // On the music tab select-all takes both files; a second tap clears them and hides the
        // bar.
        a.viewPager.setCurrentItem(0);
        a.selectAllCheckBox.performClick();
        assertTrue(a.selectAllCheckBox.isChecked());
        assertEquals("2", count(a));
        a.selectAllCheckBox.performClick();
        assertEquals(View.GONE, bar(a).getVisibility());

        check(list(a.musicList), 1);
        a.getOnBackPressedDispatcher().onBackPressed(); // first clears the selection
        assertFalse(a.isFinishing());
        assertFalse(((CheckBox) row(list(a.musicList), 1, R.id.cb_selection)).isChecked());
        // With nothing selected, the back button finishes the screen and starts Home.
        a.backButton.performClick();
        assertTrue(a.isFinishing());
        started(a, HomeActivity.class);
    }

    /** A ringtone option, then the write-settings screen, where the user allows it; the next screen. */
    private static Intent allowed(MyCreationActivity a, int option) {
        // Write settings are refused beforehand, so the option sends the user to the system screen
        // for this package.
        option(list(a.ringtoneList), 0, option);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS + " package:com.video.tomp3", settings.getAction() + " " + settings.getData());
        // The grant is made before the result is delivered, so the screen finds it when it checks
        // again.
        canWriteSettings(true);
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        // Whatever the screen started next, or null.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String names(SelectContactActivity s) {
        // Idling lets a pending filter or reload show before the names of the visible rows are
        // joined by spaces.
        idle();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.contactList.getChildCount(); i++) {
            b.append(((TextView) s.contactList.getChildAt(i).findViewById(R.id.row_display_name)).getText()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void ringtoneBecomesTheDefaultOrAContactsAfterTheWriteSettingsGrant() throws Exception {
        Store media = store("media"), contacts = store("com.android.contacts");
        // Bob is starred; Ann and Cid are not, with 5 and 9 contacts.
        contacts.db.execSQL("INSERT INTO contacts (display_name, starred, times_contacted) VALUES ('Ann', 0, 5), ('Bob', 1, 0), ('Cid', 0, 9)");
        File bell = file(rings, "bell.m4a", 1_000_000);
        grant("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        canWriteSettings(false);
        MyCreationActivity a = open(new Intent());
        allowed(a, R.id.menu_setasdefault);
        assertEquals("Ringtone set as default", ShadowToast.getTextOfLatestToast());
        // The setting holds a URI whose last segment is the _id of the audio row with bell's path.
        String set = Settings.System.getString(a.getContentResolver(), Settings.System.RINGTONE);
        assertEquals(bell.getPath(), DatabaseUtils.stringForQuery(media.db, "SELECT _data FROM audio WHERE _id=" + Uri.parse(set).getLastPathSegment(), null));

        // Refused again, so the contact option also goes through the settings screen.
        canWriteSettings(false);
        Intent pick = allowed(a, R.id.menu_assigntocontact);
        assertEquals(bell.getPath(), pick.getStringExtra("mp3Uri"));
        SelectContactActivity s = Robolectric.buildActivity(SelectContactActivity.class, pick).setup().visible().get();
        // Bob leads as the only starred contact; Cid (9) then comes before Ann (5).
        waitFor(() -> names(s).equals("Bob Cid Ann")); // starred first
        // The search ignores case: "an" matches Ann despite its capital A, and neither Bob nor
        // Cid.
        s.searchBox.setText("an");
        waitFor(() -> names(s).equals("Ann"));
        // The tap goes through the list with the adapter's id for row 0.
        s.contactList.performItemClick(s.contactList.getChildAt(0), 0, s.contactAdapter.getItemId(0));
        assertEquals("Ringtone assigned to Ann", ShadowToast.getTextOfLatestToast());
        // group_concat lists every contact holding the path, so only Ann carries it.
        assertEquals("Ann", DatabaseUtils.stringForQuery(contacts.db, "SELECT group_concat(display_name) FROM contacts WHERE custom_ringtone = ?",
                new String[]{bell.getPath()}));
        assertTrue(s.isFinishing());
        // A second screen on the same intent checks that the toolbar's up item finishes it.
        SelectContactActivity up = Robolectric.buildActivity(SelectContactActivity.class, pick).setup().get();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
    }

    /** A player on a saved song, opened with the extras the music tab gives AudioViewActivity. */
    private static <T extends Activity> T start(Class<? extends T> screen, File song) {
        // The audio player gets its prepared callback from the shadow media player; any other
        // screen's VideoView is first given a 4000 ms length.
        T p = Robolectric.buildActivity(screen, new Intent().putExtra("videourl", song.getPath()).putExtra("single", true)).setup().visible().get();
        if (p instanceof AudioViewActivity) shadowOf(((AudioViewActivity) p).mediaPlayer).invokePreparedListener();
        else {
            VideoView v = p.findViewById(R.id.vvScreen);
            shadowOf(v).setDuration(4000);
            shadowOf(v).getOnPreparedListener().onPrepared(null); // the device reports the file prepared
        }
        return p;
    }

    @Test
    public void playerPlaysSharesMakesARingtoneAndDeletes() throws Exception {
        File song = tone(music, "my song.mp3", 4);
        AudioViewActivity a = start(AudioViewActivity.class, song);
        // The title drops the extension and the end time is the 4-second length.
        assertEquals("my song 00:00:04", text(a, R.id.txt_path, R.id.tvEndVideo));
        a.playButton.performClick();
        // After 1300 ms the clock shows whole seconds, 00:00:01, and the seek bar about 1300,
        // within 250 either way.
        ShadowLooper.idleMainLooper(1300, MILLISECONDS);
        assertEquals("00:00:01", text(a, R.id.tvStartVideo));
        assertEquals(1300, a.seekBar.getProgress(), 250);
        // A second tap pauses.
        a.playButton.performClick();
        assertFalse(a.mediaPlayer.isPlaying());
        leave(a, song, RingEditorActivity.class);
    }

    /** The colours a screenshot of its screen shows within the view. */
    private static Set<Integer> shot(View v) {
        // The whole root is drawn into an ARGB_8888 bitmap and only pixels inside v's place in the
        // window are kept, so v must be laid out within a root of nonzero size.
        View root = v.getRootView();
        // Real pixels need the NATIVE graphics mode the colour test runs in.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        Set<Integer> seen = new HashSet<>();
        for (int x = at[0]; x < at[0] + v.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + v.getHeight(); y++) seen.add(screen.getPixel(x, y));
        }
        return seen;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playControlsShowThePlayArtThenAfterATapThePauseArt() throws Exception {
        File song = tone(music, "my song.mp3", 4);
        MultipleRingtoneViewerActivity results = Robolectric.buildActivity(MultipleRingtoneViewerActivity.class, listIntent(song.getPath())).setup().visible().get();
        idle();
        // Three play controls: the audio player's, the video player's and the player fragment's on
        // the multiple-ringtone results screen.
        View[] controls = {start(AudioViewActivity.class, song).playButton, start(VideoViewActivity.class, song).findViewById(R.id.btnPlayVideo),
                results.playerFragment.playButton};
        for (View control : controls) {
            assertTrue(shot(control).contains(0xff2e7d32)); // the play art's green, over the blue disc
            control.performClick();
            assertTrue(shot(control).contains(0xffef6c00)); // the pause art's orange
        }
    }

    @Test
    public void playersBackLeavesUntilTheRatePromptShows() throws Exception {
        File song = tone(music, "my song.mp3", 4);
        // A fresh player each time, three in all, with back pressed once on each.
        for (int use = 1; use <= 3; use++) {
            AudioViewActivity a = start(AudioViewActivity.class, song);
            a.backButton.performClick();
            assertEquals(use < 3, a.isFinishing()); // the third use shows the prompt instead
        }
        // Once never is chosen on the prompt, back on the video player finishes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_never).performClick();
        VideoViewActivity v = start(VideoViewActivity.class, song);
        v.onBackPressed();
        assertTrue(v.isFinishing());
    }
}
