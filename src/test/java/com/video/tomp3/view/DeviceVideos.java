package com.video.tomp3.view;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device's part for the video screens: the media store's video table and real video files. */
public class DeviceVideos extends ContentProvider {
    static SQLiteDatabase db;

    /** Registers an empty media store under the `media` authority; its thumbnails are a blue picture. */
    public static void register() {
        Robolectric.setupContentProvider(DeviceVideos.class, "media");
        Bitmap thumb = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.BLUE);
        ShadowMediaStore.setStubBitmapForThumbnails(thumb);
    }

    public static void add(long id, String path, long durationMs, String bucket) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("_data", path);
        v.put("_display_name", new File(path).getName());
        v.put("duration", durationMs);
        v.put("bucket_display_name", bucket);
        v.put("datetaken", id);
        db.insert("video", null, v);
    }

    /** A 3 s video with sound, made by Debian's ffmpeg. */
    public static File makeVideo(File dir, String name) throws Exception {
        File f = new File(dir, name);
        dir.mkdirs();
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "sine=d=3", "-f", "lavfi",
                "-i", "color=c=blue:s=160x120:d=3", "-shortest", f.getAbsolutePath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, p.waitFor());
        return f;
    }

    /** Runs the main looper until done answers true, up to 30 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, duration INTEGER,"
                + " bucket_display_name TEXT, datetaken INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (!"media".equals(uri.getLastPathSegment())) {
            selection = "_id = ?";
            args = new String[]{uri.getLastPathSegment()};
        }
        return db.query("video", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "video/mp4";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
