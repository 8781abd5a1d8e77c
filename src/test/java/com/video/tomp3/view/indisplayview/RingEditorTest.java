/*
 * Checks both ring editors end to end under Robolectric. Each run opens an editor on a file,
 * reports the file prepared through the player's shadow, cuts with the slice bar, saves through
 * SaveFileDialog and acts on AfterSaveActionDialog. The save helper drives that shared flow and
 * waits for the cut to be made in the background. open and player let the same steps run on either
 * editor class in EDITORS. The tests cover cut lengths and file names, the default ringtone,
 * failure when the source is gone, where back leads, and giving a cut to a contact after the
 * permission and write-settings steps.
 */
package com.video.tomp3.view.indisplayview;

import static com.video.tomp3.TestDevice.*;
import static com.video.tomp3.activity.Kit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.video.tomp3.R;
import com.video.tomp3.TestDevice.Store;
import com.video.tomp3.activity.HomeActivity;
import com.video.tomp3.activity.Kit;
import com.video.tomp3.activity.MyCreationActivity;
import com.video.tomp3.activity.SelectContactActivity;
import com.video.tomp3.permissions.PermissionsActivity;
import com.weldavex.view.AfterSaveActionDialog;

import java.io.File;
import java.util.List;

import dialogs.SaveFileDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Both ring editors: the program's (from My Creations and AudioViewActivity) and the older one (from VideoViewActivity). */
@RunWith(RobolectricTestRunner.class)
public class RingEditorTest {
    /** Save: the suggested name, the type, a typed name; the after-save dialog once the cut is made. */
    private static Dialog save(Activity e, String suggested, int type, String name) throws Exception {
        // Found by its text, so the helper works for either editor.
        find(e.getWindow().getDecorView(), "Save").performClick();
        SaveFileDialog d = (SaveFileDialog) ShadowDialog.getLatestDialog();
        // The suggestion is the file name without extension plus the type, e.g. "my song
        // Ringtone".
        assertEquals(suggested, d.filenameText.getText().toString());
        d.typeSpinner.setSelection(type);
        // Idles so the spinner's selection callback runs before the name is set.
        idle();
        // A null name keeps the suggested one.
        if (name != null) d.filenameText.setText(name);
        d.findViewById(R.id.save).performClick();
        idle();
        // A percentage must show right after save; the after-save dialog appears only once the cut
        // exists, so the helper waits for it.
        assertTrue(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString().matches("Creating Ringtone... \\d+%"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AfterSaveActionDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void programEditorCutsARingtoneAndOpensItsTab() throws Exception {
        File song = tone(folder("music"), "my song.mp3", 4);
        MyCreationActivity mine = Kit.open(new Intent());
        // Choosing edit on the first row of My Creations' music list starts the program's editor.
        option(list(mine.musicList), 0, R.id.menu_edit);
        com.video.tomp3.activity.RingEditorActivity e = Robolectric.buildActivity(com.video.tomp3.activity.RingEditorActivity.class,
                started(mine, com.video.tomp3.activity.RingEditorActivity.class)).setup().visible().get();
        shadowOf(e.mediaPlayer).invokePreparedListener(); // the device reports the file prepared
        // The shown name drops the extension.
        assertEquals("my song", text(e, R.id.tv_mp3name));
        e.playPauseButton.performClick();
        // Playing also animates the screen image, and pausing clears that animation.
        assertTrue(e.mediaPlayer.isPlaying() && e.screenImage.getAnimation() != null);
        e.playPauseButton.performClick();
        assertFalse(e.mediaPlayer.isPlaying() || e.screenImage.getAnimation() != null);
        // The left thumb moves to 2000 of 4000; Reset then returns both pointers to the whole
        // file, 0 to 4 s.
        drag(e.sliceSeekBar, 4000, 0, 2000);
        find(e.getWindow().getDecorView(), "Reset").performClick();
        assertEquals("00:00:00 00:00:04", text(e, R.id.left_pointer, R.id.right_pointer));
        drag(e.sliceSeekBar, 4000, 0, 1000);
        drag(e.sliceSeekBar, 4000, 4000, 3500);
        // Left at 1000 and right at 3500 show 00:00:01 and 00:00:03, and the 2500 ms length shows
        // as 00:00:02, all in whole seconds cut down.
        assertEquals("00:00:01 00:00:03 00:00:02", text(e, R.id.left_pointer, R.id.right_pointer, R.id.tv_cutterduration));
        e.playPauseButton.performClick();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS); // past the cut's end: paused, polling ended
        // Playback is watched by a posted runnable; past 3500 ms the player pauses and the
        // runnable is no longer posted.
        assertFalse(e.mediaPlayer.isPlaying() || e.handler.hasCallbacks(e.progressRunnable));

        // Type 1 with the typed name "My Tone!" is saved as MyTone.m4a in the ringtones folder,
        // with the space and "!" dropped.
        save(e, "my song Ringtone", 1, "My Tone!").findViewById(R.id.button_do_nothing).performClick();
        idle();
        // The file holds the true 1000 to 3500 ms cut, 2.5 s, not the rounded labels.
        assertEquals(2.5, seconds(new File(folder("ringtones"), "MyTone.m4a")), 0.1);
        assertTrue(e.isFinishing());
        MyCreationActivity back = Kit.open(started(e, MyCreationActivity.class));
        // Returning to My Creations opens its second tab, index 1, where the new tone is listed.
        assertEquals(1, back.viewPager.getCurrentItem());
        assertEquals(List.of("MyTone.m4a"), titles(list(back.ringtoneList)));
    }

    @Test
    public void olderEditorCutsMusicThenMakesTheDefaultRingtone() throws Exception {
        File bell = tone(folder("ringtones"), "bell.m4a", 4);
        RingEditorActivity e = null;
        // Type 0 saves music and type 1 a ringtone, each run in a new editor instance.
        for (int type = 0; type < 2; type++) {
            e = Robolectric.buildActivity(RingEditorActivity.class, new Intent().putExtra("filename", bell.getPath())
                    .putExtra("was_get_content_intent", "true")).setup().visible().get(); // as VideoViewActivity opens it
            shadowOf(e.mMediaPlayer).invokePreparedListener();
            // The right thumb moves to 1500 ms, so the label reads 00:00:01 and the music file is
            // 1.5 s long.
            drag(e.sb_mp3cutter, 4000, 4000, 1500);
            assertEquals("00:00:01", text(e, R.id.tv_cutterduration));
            e.image_playpause.performClick();
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS); // past the cut's end: paused, polling ended
            assertFalse(e.mMediaPlayer.isPlaying() || e.mHandelr.hasCallbacks(e.mObserverRunnable));
            // Settings writes are allowed, so make-default can set the system ringtone.
            canWriteSettings(true);
            save(e, "bell Ringtone", type, null).findViewById(type == 0 ? R.id.button_do_nothing : R.id.button_make_default).performClick();
            idle();
            // HomeActivity.requestCode must end equal to the type just saved.
            assertEquals(type, HomeActivity.requestCode);
            started(e, MyCreationActivity.class);
        }
        // Music goes to the music folder as bellMusic.m4a, and the ringtone to ringtones as
        // bellRingtone.m4a, which becomes the default.
        assertEquals(1.5, seconds(new File(folder("music"), "bellMusic.m4a")), 0.1);
        assertEquals(Uri.fromFile(new File(folder("ringtones"), "bellRingtone.m4a")),
                RingtoneManager.getActualDefaultRingtoneUri(e, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Ringtone set as default", ShadowToast.getTextOfLatestToast());

        assertTrue(bell.delete()); // ffmpeg can't make the cut: each editor closes its dialog and says so
        // Each editor opens the deleted file and saves under the suggested name; both must close
        // the progress dialog and show the same toast.
        for (Class<? extends Activity> editor : EDITORS) {
            Activity f = open(editor, bell, false);
            find(f.getWindow().getDecorView(), "Save").performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
            idle();
            Dialog pd = ShadowDialog.getLatestDialog();
            waitFor(() -> !pd.isShowing());
            assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * The program's editor first, then the older one; the contact test picks an editor by index.
     */
    private static final List<Class<? extends Activity>> EDITORS = List.of(com.video.tomp3.activity.RingEditorActivity.class, RingEditorActivity.class);

    private static MediaPlayer player(Activity e) {
        // The two editors name their player field differently, so the field is chosen by class.
        return e instanceof RingEditorActivity ? ((RingEditorActivity) e).mMediaPlayer : ((com.video.tomp3.activity.RingEditorActivity) e).mediaPlayer;
    }

    /** An editor on the file, opened from My Creations or not, the file prepared. */
    private static Activity open(Class<? extends Activity> editor, File song, boolean mine) {
        // "ismycreation" tells the editor whether back returns to My Creations by finishing or by
        // starting it.
        Activity e = Robolectric.buildActivity(editor, new Intent().putExtra("filename", song.getPath()).putExtra("ismycreation", mine)).setup().visible().get();
        // Reports the file prepared, which the tests do before any play or save.
        shadowOf(player(e)).invokePreparedListener();
        return e;
    }

    @Test
    public void backPausesAndLeavesToWhereTheEditorCameFrom() throws Exception {
        File song = tone(folder("music"), "song.mp3", 3);
        for (Class<? extends Activity> editor : EDITORS) {
            for (boolean mine : new boolean[]{false, true}) {
                // Back while playing must pause; from My Creations it only finishes, otherwise it
                // starts My Creations with new-task and clear-top.
                Activity e = open(editor, song, mine);
                e.findViewById(R.id.image_playpause).performClick();
                assertTrue(player(e).isPlaying());
                find(e.getWindow().getDecorView(), "Back").performClick();
                assertFalse(player(e).isPlaying());
                assertTrue(e.isFinishing());
                if (mine) assertNull(shadowOf(e).getNextStartedActivity());
                else assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started(e, MyCreationActivity.class).getFlags());
            }
        }
    }

    @Test
    public void chooseContactAsksThePermissionsThenWriteSettingsThenGivesTheCutToTheTappedContact() throws Exception {
        // The contacts provider is backed by a database that the test fills with Ann and Bob.
        Store contacts = store("com.android.contacts");
        contacts.db.execSQL("INSERT INTO contacts (display_name) VALUES ('Ann'), ('Bob')");
        File song = tone(folder("music"), "song.mp3", 2);
        String[] asked = {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
        for (int n = 1; n < 4; n += 2) { // each editor saves twice: songRingtone.m4a, songRingtone1.m4a, ...2, ...3
            // Permissions and settings access are reset for each editor, so both go through every
            // step.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
            canWriteSettings(false);
            // n is 1 and then 3, so n / 2 picks editor 0 and then editor 1.
            Activity e = open(EDITORS.get(n / 2), song, false);
            for (boolean allow : new boolean[]{false, true}) {
                save(e, "song Ringtone", 1, null).findViewById(R.id.button_choose_contact).performClick();
                idle();
                PermissionsActivity ask = Robolectric.buildActivity(PermissionsActivity.class, started(e, PermissionsActivity.class)).setup().get();
                if (allow) grant(asked);
                ask.onRequestPermissionsResult(1, asked, new int[2]);
                idle();
                // The denied pass shows a toast and leaves the editor open; the allowed pass goes
                // on to the write-settings step.
                if (!allow) {
                    assertEquals("Permission Denied.", ShadowToast.getTextOfLatestToast());
                    assertFalse(e.isFinishing());
                }
            }
            // With contacts allowed but settings writes refused, the editor asks for the
            // write-settings screen for this package with request code 4545.
            ShadowActivity.IntentForResult settings = shadowOf(e).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS + " package:com.video.tomp3 4545",
                    settings.intent.getAction() + " " + settings.intent.getData() + " " + settings.requestCode);
            canWriteSettings(true);
            // Once settings writes are allowed, this result makes the editor pass the cut to the
            // contact picker and finish.
            shadowOf(e).receiveResult(settings.intent, Activity.RESULT_OK, null);
            Intent pick = started(e, SelectContactActivity.class);
            assertTrue(e.isFinishing());
            // Each editor's second save is the one passed on, songRingtone1 and then
            // songRingtone3, as a file URI in "mp3Uri".
            String cut = Uri.fromFile(new File(folder("ringtones"), "songRingtone" + n + ".m4a")).toString();
            assertEquals(cut, pick.getStringExtra("mp3Uri"));
            SelectContactActivity s = Robolectric.buildActivity(SelectContactActivity.class, pick).setup().visible().get();
            waitFor(() -> s.contactList.getChildCount() == 2);
            // Tapping the second row, index 1, assigns the cut to Bob; the query shows that only
            // Bob's row holds that URI.
            s.contactList.performItemClick(s.contactList.getChildAt(1), 1, s.contactAdapter.getItemId(1));
            assertEquals("Ringtone assigned to Bob", ShadowToast.getTextOfLatestToast());
            assertEquals("Bob", DatabaseUtils.stringForQuery(contacts.db, "SELECT group_concat(display_name) FROM contacts WHERE custom_ringtone = ?", new String[]{cut}));
            started(s, MyCreationActivity.class);
        }
    }
}
