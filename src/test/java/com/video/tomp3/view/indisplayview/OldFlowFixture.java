package com.video.tomp3.view.indisplayview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.ImageDecoder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Video.Media;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.video.tomp3.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The device's part for the older screens (files, media store, players) and using the screen. */
class OldFlowFixture {

    /** The device's shared storage, mounted, with its Android/data folder. */
    static File storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();
        return Environment.getExternalStorageDirectory();
    }

    static void ffmpeg(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** A video (an MP3 for a .mp3 path) under the storage root that the players know, with or without sound. */
    static File video(String path, int seconds, boolean sound) throws Exception {
        File out = new File(storage(), path);
        out.getParentFile().mkdirs();
        String picture = "color=c=blue:s=160x120:d=" + seconds;
        if (sound) {
            ffmpeg("-f", "lavfi", "-i", "sine=d=" + seconds, "-f", "lavfi", "-i", picture, "-shortest", out.getPath());
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(out.getPath()), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        } else {
            ffmpeg("-f", "lavfi", "-i", picture, out.getPath());
        }
        playable(out.getPath(), seconds * 1000);
        return out;
    }

    static Intent paths(String key, String... paths) {
        return new Intent().putStringArrayListExtra(key, new ArrayList<>(Arrays.asList(paths)));
    }

    static void playable(String path, int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens the more button's popup menu and clicks an entry. */
    static void clickMenuItem(Activity activity, String title) {
        activity.findViewById(R.id.btn_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric's legacy ImageDecoder reads streams, not the descriptors of SDK 35's loadThumbnail. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
            return nCreate(new FileInputStream(fd), new byte[8192], animated, src);
        }
    }

    /** The device's media store of videos (authority "media"), with a JPEG thumbnail per video. */
    public static class VideoStore extends ContentProvider {
        static SQLiteDatabase db;

        static void install() {
            Robolectric.setupContentProvider(VideoStore.class, "media");
        }

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data, _display_name, duration INTEGER, _size,"
                    + " bucket_id, bucket_display_name, datetaken INTEGER, date_modified INTEGER, thumb)");
            return true;
        }

        /** Adds the video as the media scanner would; returns its Uri. */
        static Uri add(File video, int durationMs) throws Exception {
            File thumb = new File(video.getParentFile(), "." + video.getName() + ".jpg");
            ffmpeg("-i", video.getPath(), "-frames:v", "1", thumb.getPath());
            db.execSQL("INSERT INTO video VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{video.getPath(), video.getName(), durationMs,
                    video.length(), video.getParent(), video.getParentFile().getName(), System.nanoTime(), System.nanoTime(), thumb.getPath()});
            return Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, DatabaseUtils.stringForQuery(db, "SELECT last_insert_rowid()", null));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String id = uri.getLastPathSegment();
            if (id.matches("\\d+")) {
                selection = "_id = " + id + (selection == null ? "" : " AND (" + selection + ")");
            }
            return db.query("video", projection, selection, args, null, null, sortOrder);
        }

        /** A video's thumbnail. */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor c = query(uri, new String[]{"thumb"}, null, null, null)) {
                c.moveToFirst();
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        // The screens only read.
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
