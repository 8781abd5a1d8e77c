package com.video.tomp3.view.indisplayview;

import static com.video.tomp3.TestDevice.*;
import static com.video.tomp3.activity.Kit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.video.tomp3.R;
import com.video.tomp3.activity.HomeActivity;
import com.video.tomp3.activity.MyCreationActivity;
import com.weldavex.view.AfterSaveActionDialog;

import java.io.File;

import dialogs.SaveFileDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Both ring editors: the program's (from AudioViewActivity) and the older one (from the saved files). */
@RunWith(RobolectricTestRunner.class)
public class RingEditorTest {
    /** Save: the suggested name, the type, a typed name; the after-save dialog once the cut is made. */
    private static Dialog save(Activity e, String suggested, int type, String name) throws Exception {
        find(e.getWindow().getDecorView(), "Save").performClick();
        SaveFileDialog d = (SaveFileDialog) ShadowDialog.getLatestDialog();
        assertEquals(suggested, d.filenameText.getText().toString());
        d.typeSpinner.setSelection(type);
        idle();
        if (name != null) d.filenameText.setText(name);
        d.findViewById(R.id.save).performClick();
        idle();
        assertTrue(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString().matches("Creating Ringtone... \\d+%"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AfterSaveActionDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void programEditorCutsARingtoneAndOpensItsTab() throws Exception {
        File song = tone(folder("music"), "my song.mp3", 4);
        com.video.tomp3.activity.RingEditorActivity e = Robolectric.buildActivity(com.video.tomp3.activity.RingEditorActivity.class,
                new Intent().putExtra("filename", song.getPath())).setup().visible().get();
        shadowOf(e.mediaPlayer).invokePreparedListener(); // the device reports the file prepared
        assertEquals("my song", text(e, R.id.tv_mp3name));
        e.playPauseButton.performClick();
        assertTrue(e.mediaPlayer.isPlaying() && e.screenImage.getAnimation() != null);
        e.playPauseButton.performClick();
        assertFalse(e.mediaPlayer.isPlaying() || e.screenImage.getAnimation() != null);
        drag(e.sliceSeekBar, 4000, 0, 2000);
        find(e.getWindow().getDecorView(), "Reset").performClick();
        assertEquals("00:00:00 00:00:04", text(e, R.id.left_pointer, R.id.right_pointer));
        drag(e.sliceSeekBar, 4000, 0, 1000);
        drag(e.sliceSeekBar, 4000, 4000, 3500);
        assertEquals("00:00:01 00:00:03 00:00:02", text(e, R.id.left_pointer, R.id.right_pointer, R.id.tv_cutterduration));

        save(e, "my song Ringtone", 1, "My Tone!").findViewById(R.id.button_do_nothing).performClick();
        idle();
        assertEquals(2.5, seconds(new File(folder("ringtones"), "MyTone.m4a")), 0.1);
        started(e, MyCreationActivity.class);
        assertEquals(1, HomeActivity.requestCode);
        assertTrue(e.isFinishing());
    }

    @Test
    public void olderEditorCutsMusicThenMakesTheDefaultRingtone() throws Exception {
        File bell = tone(folder("ringtones"), "bell.m4a", 4);
        RingEditorActivity e = null;
        for (int type = 0; type < 2; type++) {
            e = Robolectric.buildActivity(RingEditorActivity.class, new Intent().putExtra("filename", bell.getPath())
                    .putExtra("ismycreation", true)).setup().visible().get();
            shadowOf(e.mMediaPlayer).invokePreparedListener();
            drag(e.sb_mp3cutter, 4000, 4000, 1500);
            assertEquals("00:00:01", text(e, R.id.tv_cutterduration));
            canWriteSettings(true);
            save(e, "bell Ringtone", type, null).findViewById(type == 0 ? R.id.button_do_nothing : R.id.button_make_default).performClick();
            idle();
            assertEquals(type, HomeActivity.requestCode);
            started(e, MyCreationActivity.class);
        }
        assertEquals(1.5, seconds(new File(folder("music"), "bellMusic.m4a")), 0.1);
        assertEquals(Uri.fromFile(new File(folder("ringtones"), "bellRingtone.m4a")),
                RingtoneManager.getActualDefaultRingtoneUri(e, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Ringtone set as default", ShadowToast.getTextOfLatestToast());
    }
}
