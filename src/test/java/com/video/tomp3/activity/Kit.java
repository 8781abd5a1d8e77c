package com.video.tomp3.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.video.tomp3.R;
import com.video.tomp3.view.VideoSliceSeekBar;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** Shared by the tests of saved files, ring editors, ringtones and players. */
public final class Kit {
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles until done (AsyncTasks, ffmpeg), at most 20 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++, Thread.sleep(50)) idle();
        assertTrue(done.getAsBoolean());
    }

    /** Made; FileProvider forgets its roots, as each test has its own storage. */
    public static File folder(String kind) {
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "VideotoMP3/" + kind);
        dir.mkdirs();
        return dir;
    }

    public static File file(File dir, String name, long modified) throws Exception {
        File f = Files.write(new File(dir, name).toPath(), new byte[]{1}).toFile();
        f.setLastModified(modified);
        return f;
    }

    /** A tone made by ffmpeg, which the media player knows as the screens open it. */
    public static File tone(File dir, String name, int secs) throws Exception {
        File f = new File(dir, name);
        assertEquals(0, new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=d=" + secs,
                f.getPath()).inheritIO().start().waitFor());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(f.getPath())), new MediaInfo(secs * 1000, 0));
        return f;
    }

    public static int probeMs(File f) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", f.getPath()).start();
        return (int) (Double.parseDouble(new String(p.getInputStream().readAllBytes()).trim()) * 1000);
    }

    public static void canWriteSettings(boolean allowed) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                android.os.Process.myUid(), "com.video.tomp3", allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** The texts of views of a screen, space separated. */
    public static String text(Activity screen, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(((TextView) screen.findViewById(id)).getText()).append(' ');
        return b.toString().trim();
    }

    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** A finger drags a thumb of a slice bar over max ms from one position to another. */
    public static void drag(VideoSliceSeekBar bar, int max, int fromMs, int toMs) {
        float left = bar.progressToX(0), x = left + (toMs + 0.5f) * (bar.progressToX(max) - left) / max;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == 0 ? bar.progressToX(fromMs) : x, 10, 0));
        }
    }

    public static MyCreationActivity open(Intent intent) throws Exception {
        MyCreationActivity a = Robolectric.buildActivity(MyCreationActivity.class, intent).setup().visible().get();
        waitFor(() -> a.musicList.getView().findViewById(R.id.pb_loading).getVisibility() == View.GONE
                && a.ringtoneList.getView().findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        return a;
    }

    public static RecyclerView list(Fragment page) {
        View v = page.getView();
        return v.findViewById(v.findViewById(R.id.rv_mp3) != null ? R.id.rv_mp3 : R.id.rv_ringtones);
    }

    public static <T extends View> T row(RecyclerView list, int pos, int id) {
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
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
    }

    public static void option(RecyclerView list, int pos, int item) {
        row(list, pos, R.id.row_options_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    public static void yes(String message) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The device's contacts or media store: one in-memory table; an update names its row by id. */
    public static class Table extends ContentProvider {
        SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override public boolean onCreate() {
            db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, display_name, starred, custom_ringtone, times_contacted,"
                    + " last_time_contacted, _data)");
            return true;
        }

        @Override public Cursor query(Uri u, String[] cols, String sel, String[] args, String order) {
            return db.query("t", cols, sel, args, null, null, order);
        }

        @Override public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, "" + db.insert("t", null, v)); }

        @Override public int update(Uri u, ContentValues v, String sel, String[] args) { return db.update("t", v, "_id=" + u.getLastPathSegment(), null); }

        @Override public int delete(Uri u, String sel, String[] args) { return 0; }

        @Override public String getType(Uri u) { return null; }
    }
}
