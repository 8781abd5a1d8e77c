/*
 * Holds the device-side fixtures shared by the tests. Store is an in-memory content provider that
 * stands for the media store or contacts, and addVideo and scan fill it with video rows. Real
 * media files come from ffmpeg and are measured with ffprobe, while playable and the metadata
 * helpers tell the shadow media framework about them. The rest drives screens: idling and waiting
 * on the main looper, reading texts, dragging slice thumbs, answering dialogs, granting
 * permissions and running code under another API level. The static datetaken counter is reset by
 * store, so store must run before any rows are added.
 */
package com.video.tomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Video.Media;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.video.tomp3.view.VideoSliceSeekBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The device's part for every test (its media store and contacts, real media files), and using the screens. */
public final class TestDevice {

    /**
     * The device's `media` store or contacts: one in-memory SQLite table per kind of Uri (audio, contacts, else
     * video, which the Files and photo picker Uris see too); an id at the end of a Uri names its row. A row's
     * `thumb` file is its thumbnail.
     */
    public static class Store extends ContentProvider {
        /**
         * Created in onCreate; each store instance owns its own database, so registering a new
         * store starts from empty tables.
         */
        public SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives a private in-memory SQLite database that disappears with the
            // store.
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"video", "audio", "contacts"}) {
                // All three tables share one column set that mixes media and contacts columns, so
                // any row type fits any table; media_type defaults to 3 and _id is the rowid.
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data, _display_name, duration INTEGER,"
                        + " _size INTEGER, bucket_id, bucket_display_name, datetaken INTEGER, date_modified INTEGER,"
                        + " media_type INTEGER DEFAULT 3, thumb, display_name, starred INTEGER, custom_ringtone,"
                        + " times_contacted INTEGER, last_time_contacted INTEGER)");
            }
            // Returning true tells the framework that the provider loaded.
            return true;
        }

        static String table(Uri uri) {
            List<String> path = uri.getPathSegments();
            return path.contains("audio") ? "audio" : path.contains("contacts") ? "contacts" : "video";
        }

        /** The selection, limited to the Uri's row where it names one. */
        static String where(Uri uri, String selection) {
            // Only an all-digit last segment counts as a row id: ".../media/7" with "x=1" gives
            // "_id = 7 AND (x=1)", while ".../media" passes the selection through, and a null
            // selection then means every row.
            String id = uri.getLastPathSegment();
            if (id == null || !id.matches("\\d+")) {
                return selection;
            }
            return "_id = " + id + (selection == null ? "" : " AND (" + selection + ")");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A null projection returns every column; grouping and having are never used.
            return db.query(table(uri), projection, where(uri, selection), args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new rowid, or -1 on failure, which is appended as is;
            // inserting into .../video/media yields .../video/media/<id>.
            return Uri.withAppendedPath(uri, "" + db.insert(table(uri), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Returns the number of rows changed; the Uri's id, when present, narrows the
            // selection to that row.
            return db.update(table(uri), values, where(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), where(uri, selection), args);
        }

        /** A video's thumbnail. */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The Uri's id picks the row; without an id, the first row of the table supplies the
            // thumbnail.
            try (Cursor c = query(uri, new String[]{"thumb"}, null, null, null)) {
                if (!c.moveToFirst() || c.isNull(0)) {
                    // Thrown both when no row matches and when the row has no thumb path.
                    throw new FileNotFoundException(uri.toString());
                }
                // The file is always opened read-only, whatever mode was asked for.
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri, whatever its table, reports the JPEG type.
            return "image/jpeg";
        }
    }

    /**
     * Source of the datetaken and date_modified values; it is static, so it would carry over
     * between tests without the reset in store.
     */
    static long added;

    /** Registers an empty store under the authority (`media` or `com.android.contacts`). */
    public static Store store(String authority) {
        // The reset makes the first video added in a test get datetaken 1.
        added = 0;
        // Creates a fresh Store, so the old tables are gone, and registers it under this
        // authority.
        return Robolectric.setupContentProvider(Store.class, authority);
    }

    /** The media store's thumbnails are a blue picture. */
    public static void blueThumbnails() {
        // A 96x64 solid blue bitmap, which ShadowMediaStore hands out whenever MediaStore
        // thumbnails are requested.
        Bitmap thumb = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.BLUE);
        ShadowMediaStore.setStubBitmapForThumbnails(thumb);
    }

    /** Adds a video to the media store (id null: the next one), taken and modified in the order added; its Uri. */
    public static Uri addVideo(Long id, String path, int durationMs, String bucketId, String bucket) {
        // A null id is stored as NULL in the INTEGER PRIMARY KEY, so SQLite assigns the next
        // rowid.
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("_data", path);
        v.put("_display_name", path == null ? null : new File(path).getName());
        v.put("duration", durationMs);
        // File.length is 0 for a path that does not exist on the host, so a made-up path gets size
        // 0.
        v.put("_size", path == null ? 0 : new File(path).length());
        v.put("bucket_id", bucketId);
        v.put("bucket_display_name", bucket);
        // Pre-increment: the first video after store gets datetaken 1, and date_modified takes the
        // same value.
        v.put("datetaken", ++added);
        v.put("date_modified", added);
        // EXTERNAL_CONTENT_URI has no audio or contacts segment, so the row lands in the video
        // table; the returned Uri ends with its id.
        return RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
    }

    /** Adds a video file as the media scanner would, in its folder's bucket, with a JPEG thumbnail; its Uri. */
    public static Uri scan(File video, int durationMs) throws Exception {
        // The thumbnail sits beside the video as a hidden file, for example ".a.mp4.jpg" in the
        // same folder.
        File thumb = new File(video.getParentFile(), "." + video.getName() + ".jpg");
        ffmpeg("-i", video.getPath(), "-frames:v", "1", thumb.getPath());
        // As the scanner would, the bucket id is the parent folder's path and the bucket name is
        // its last component.
        Uri uri = addVideo(null, video.getPath(), durationMs, video.getParent(), video.getParentFile().getName());
        ContentValues v = new ContentValues();
        v.put("thumb", thumb.getPath());
        // The Uri ends with the new id, so the update touches only this row.
        RuntimeEnvironment.getApplication().getContentResolver().update(uri, v, null, null);
        return uri;
    }

    /** Runs Debian's ffmpeg with these arguments. */
    public static void ffmpeg(String... args) throws Exception {
        // -nostdin keeps ffmpeg from reading the test's input, -y overwrites existing output, and
        // only errors are logged.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        // ffmpeg's output goes to the test's console, and any nonzero exit code fails the test.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /**
     * A real file made by ffmpeg, seconds long: a tone, a blue picture or both (the picture as long as the tone),
     * in the format its name asks (an .mp3 keeps the tone alone).
     */
    public static File media(File out, int seconds, boolean sound, boolean picture) throws Exception {
        out.getParentFile().mkdirs();
        List<String> args = new ArrayList<>();
        if (sound) {
            // The lavfi sine source makes a tone lasting the given number of seconds.
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=d=" + seconds));
        }
        if (picture) {
            // A 160x120 solid blue frame source of the same length.
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "color=c=blue:s=160x120:d=" + seconds));
        }
        if (sound && picture) {
            // With both inputs, output stops at the shorter one; a picture alone in an .mp4 gives
            // a file with no audio stream.
            args.add("-shortest");
        }
        args.add(out.getPath());
        ffmpeg(args.toArray(new String[0]));
        return out;
    }

    /** The device's media player knows the file as ms long. */
    public static void playable(String path, int ms) {
        // Registers the duration for this path only; the shadow player knows nothing about a file
        // that was not registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** What ffprobe reads of a file, one "key=value" line per entry, e.g. for entries "format=duration". */
    public static String probe(File f, String entries) throws Exception {
        // noprint_wrappers drops the section markers, so "format=duration" prints just
        // "duration=3.000000".
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1", f.getPath()).start();
        return new String(p.getInputStream().readAllBytes()).trim();
    }

    /** A file's duration in seconds, as ffprobe reads it. */
    public static double seconds(File f) throws Exception {
        // Strips the "duration=" prefix, so "duration=3.000000" gives 3.0; this works only for
        // that single entry.
        return Double.parseDouble(probe(f, "format=duration").substring("duration=".length()));
    }

    /** Lets the main looper run 50 ms. */
    public static void idle() {
        // Advances the looper's clock by 50 ms and runs the tasks that come due, including delayed
        // posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Idles until done (AsyncTasks, ffmpeg), at most 30 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 600 rounds of 50 ms looper time plus a 50 ms real sleep, which lets background
        // threads such as ffmpeg or AsyncTasks make progress.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        // Checked once more, so the test fails if the condition never became true.
        assertTrue(done.getAsBoolean());
    }

    /** The screen last started, of class c. */
    public static Intent started(Activity a, Class<?> c) {
        // Takes the next started intent off the shadow's queue, so a second call returns the one
        // after it; with none started, the call on next throws.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        return next;
    }

    /** An intent with these paths as its "list". */
    public static Intent listIntent(String... paths) {
        return new Intent().putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(paths)));
    }

    /** The texts of views under root, space separated. */
    public static String text(View root, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // Each text is followed by a space and the end is trimmed: ids showing "1" and "2"
            // give "1 2"; a view that is not a TextView makes the cast throw.
            b.append(((TextView) root.findViewById(id)).getText()).append(' ');
        }
        return b.toString().trim();
    }

    /** The texts of views of a screen, space separated. */
    public static String text(Activity screen, int... ids) {
        return text(screen.getWindow().getDecorView(), ids);
    }

    /** A finger drags a thumb of a slice bar over max ms from one position to another. */
    public static void drag(VideoSliceSeekBar bar, int max, int fromMs, int toMs) {
        // Maps toMs linearly between the x positions of 0 and max, with 0.5 ms added to land
        // inside the target millisecond: left 10, right 1010, max 1000 and toMs 500 give 510.5.
        float left = bar.progressToX(0), x = left + (toMs + 0.5f) * (bar.progressToX(max) - left) / max;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Action 0 is ACTION_DOWN, which lands on the thumb at fromMs; the MOVE and UP go to
            // the target x, all at y 10 and time 0.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == 0 ? bar.progressToX(fromMs) : x, 10, 0));
        }
    }

    /** The latest question asks this; the button is clicked. */
    public static AlertDialog answer(String question, int button) {
        // The dialog must already be showing; its message has to match exactly before the button
        // is clicked.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(ask).getMessage().toString());
        ask.getButton(button).performClick();
        // Lets the handlers posted by the click run before the caller checks the outcome.
        idle();
        return ask;
    }

    /**
     * Grants the permissions to the application, so permission checks succeed from then on.
     */
    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Runs the action as on a device of that API level. */
    public static void onApi(int level, Runnable action) {
        // SDK_INT is a static final field, so it is overwritten by reflection and restored in
        // finally even when the action throws.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
        try {
            action.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
