/*
 * Static helpers shared by several test classes: they make the app's VideotoMP3 folders on
 * external storage, write files with set modification times, switch the write-settings app op, and
 * open MyCreationActivity only once both list pages have finished loading. Row helpers reach views
 * through RecyclerView view holders after idling the main looper. leave runs a player's share,
 * make-ringtone and delete buttons in that order, since the delete finishes the screen.
 */
package com.video.tomp3.activity;

import static com.video.tomp3.TestDevice.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.video.tomp3.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

import org.robolectric.*;
import org.robolectric.shadows.*;

/** Shared by the tests of saved files, ring editors, ringtones and players. */
public final class Kit {
    /** Made; FileProvider forgets its roots, as each test has its own storage. */
    public static File folder(String kind) {
        try {
            // sCache is a private static of FileProvider reached by reflection; if it cannot be
            // found the test fails with an AssertionError.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // mkdirs simply returns false when the folder is already there.
        File dir = new File(Environment.getExternalStorageDirectory(), "VideotoMP3/" + kind);
        dir.mkdirs();
        return dir;
    }

    public static File file(File dir, String name, long modified) throws Exception {
        // Each file holds one byte; the modified time set next is what the lists order by.
        File f = Files.write(new File(dir, name).toPath(), new byte[]{1}).toFile();
        f.setLastModified(modified);
        return f;
    }

    /** A tone made by ffmpeg, which the media player knows as the screens open it. */
    public static File tone(File dir, String name, int secs) throws Exception {
        File f = media(new File(dir, name), secs, true, false);
        // playable is given the length in milliseconds, so 4 seconds become 4000.
        playable(f.getPath(), secs * 1000);
        return f;
    }

    public static void canWriteSettings(boolean allowed) {
        // A refusal is set as MODE_ERRORED for this process's uid and the app's package.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                android.os.Process.myUid(), "com.video.tomp3", allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    public static View find(View root, String text) {
        // Depth-first, in child order: the first TextView whose text equals the string is
        // returned, else null.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    public static MyCreationActivity open(Intent intent) throws Exception {
        return loaded(Robolectric.buildActivity(MyCreationActivity.class, intent).setup().visible().get());
    }

    /** Once both lists are loaded. */
    public static MyCreationActivity loaded(MyCreationActivity a) throws Exception {
        waitFor(() -> a.musicList.getView().findViewById(R.id.pb_loading).getVisibility() == View.GONE
                && a.ringtoneList.getView().findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        return a;
    }

    public static RecyclerView list(Fragment page) {
        View v = page.getView();
        // One helper for both pages: a page holding rv_mp3 is the music list, any other is read
        // through rv_ringtones.
        return v.findViewById(v.findViewById(R.id.rv_mp3) != null ? R.id.rv_mp3 : R.id.rv_ringtones);
    }

    public static <T extends View> T row(RecyclerView list, int pos, int id) {
        // Idling first lets pending layout run; pos must then be laid out, as holders for
        // positions not on screen are not found.
        idle();
        return list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    public static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(((TextView) row(list, i, R.id.row_title)).getText().toString());
        return out;
    }

    public static void check(RecyclerView list, int pos) {
        CheckBox box = row(list, pos, R.id.cb_selection);
        // The box is held pressed through the click, as during a real tap, then released.
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
    }

    public static void option(RecyclerView list, int pos, int item) {
        row(list, pos, R.id.row_options_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item looked up by id, as though the user chose
        // it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** Share, Make ringtone and Delete (Yes): the chooser's file, the editor opened, My Creations. */
    public static void leave(Activity p, File song, Class<?> editor) {
        p.findViewById(R.id.btnShareVideo).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT is the send intent; Uri.encode turns a space
        // in the name into %20, as for "my song.mp3".
        Intent sent = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.video.tomp3.provider/external/VideotoMP3/music/" + Uri.encode(song.getName()), sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        p.findViewById(R.id.btn_makering).performClick();
        assertEquals(song.getPath(), started(p, editor).getStringExtra("filename"));
        p.findViewById(R.id.btnDeleteVideo).performClick();
        // The confirmation text differs between AudioViewActivity and the other player.
        answer(p instanceof AudioViewActivity ? "Are you sure to delete this music?" : "Delete this MP3?", AlertDialog.BUTTON_POSITIVE);
        assertFalse(song.exists());
        ShadowLooper.idleMainLooper(150, MILLISECONDS); // "Deleting..." for 100 ms
        // My Creations is opened again and the player itself finishes.
        started(p, MyCreationActivity.class);
        assertTrue(p.isFinishing());
    }
}
