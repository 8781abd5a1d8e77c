package com.video.tomp3.view.indisplayview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.ImageDecoder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Video.Media;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.util.DataSource;

/** The device's part for the older screens: real video files, the media store, waiting, reading the screen. */
class OldFlowFixture {

    /** The shared storage of a device, mounted: its root has Android/data, where each app's own folder goes. */
    static File storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Android/data").mkdirs();
        return root;
    }

    /** A video of seconds length made by ffmpeg under the external storage root's folder, with or without sound. */
    static File video(String folder, String name, int seconds, boolean sound) throws Exception {
        File dir = new File(storage(), folder);
        dir.mkdirs();
        File out = new File(dir, name);
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-loglevel", "error"));
        if (sound) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=d=" + seconds));
        }
        cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "color=c=blue:s=160x120:d=" + seconds, "-shortest", out.getPath()));
        assertTrue(new ProcessBuilder(cmd).inheritIO().start().waitFor() == 0);
        String path = out.getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        if (sound) {
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        return out;
    }

    /** Lets a path play in MediaPlayer (the results of a conversion). */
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

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Clicks the entry titled title of the popup menu on screen. */
    static void clickPopupItem(String title) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView list = find(roots.get(roots.size() - 1), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no popup entry " + title);
    }

    static <T extends View> T find(View view, Class<T> kind) {
        if (kind.isInstance(view)) {
            return kind.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Robolectric's legacy ImageDecoder reads streams but not the file descriptors that
     * ContentResolver.loadThumbnail hands it on SDK 35: read the descriptor as a stream.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
        }
    }

    /** The device's media store of videos (authority "media"), with a thumbnail per video. */
    public static class MediaStoreProvider extends ContentProvider {
        static SQLiteDatabase db;

        static void install() {
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        }

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, duration INTEGER,"
                    + " _size INTEGER, bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER, date_modified INTEGER, thumb TEXT)");
            return true;
        }

        /** Adds the video as the media scanner would, with a JPEG frame of it as its thumbnail; returns its Uri. */
        static Uri add(File video, int durationMs) throws Exception {
            File thumb = new File(video.getParentFile(), "." + video.getName() + ".jpg");
            new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-i", video.getPath(), "-frames:v", "1", thumb.getPath())
                    .inheritIO().start().waitFor();
            ContentValues row = new ContentValues();
            row.put(Media.DATA, video.getAbsolutePath());
            row.put(Media.DISPLAY_NAME, video.getName());
            row.put(Media.DURATION, durationMs);
            row.put(Media.SIZE, video.length());
            row.put(Media.BUCKET_ID, String.valueOf(video.getParent().hashCode()));
            row.put(Media.BUCKET_DISPLAY_NAME, video.getParentFile().getName());
            row.put(Media.DATE_TAKEN, System.nanoTime());
            row.put(Media.DATE_MODIFIED, System.nanoTime());
            row.put("thumb", thumb.getAbsolutePath());
            return Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(db.insert("video", null, row)));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String where = selection;
            if (uri.getLastPathSegment().matches("\\d+")) {
                where = "_id = " + uri.getLastPathSegment() + (selection == null ? "" : " AND (" + selection + ")");
            }
            return db.query("video", projection, where, selectionArgs, null, null, sortOrder);
        }

        @Override
        public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
            try (Cursor c = db.query("video", new String[]{"thumb"}, "_id = " + uri.getLastPathSegment(), null, null, null, null)) {
                if (!c.moveToFirst()) {
                    throw new FileNotFoundException(uri.toString());
                }
                File thumb = new File(c.getString(0));
                return new AssetFileDescriptor(ParcelFileDescriptor.open(thumb, ParcelFileDescriptor.MODE_READ_ONLY), 0, thumb.length());
            }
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
}
