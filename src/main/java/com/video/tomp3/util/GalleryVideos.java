/*
 * Queries the media store for videos under a directory with a minimum duration, newest first, and
 * turns each row into a VideoModel. The SQL filter matches every depth below the directory. A
 * second check in the loop keeps only direct children unless the directory is the external storage
 * root.
 */
package com.video.tomp3.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.video.tomp3.model.VideoModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's videos from the media store.
 */
public class GalleryVideos {

    /**
     * Videos at least minDurationMillis long, newest first. The external storage root gives every
     * video under it; any other directory gives the videos of that folder.
     */
    public ArrayList<VideoModel> getAllVideoPath(Context context, String directory, int minDurationMillis) {
        ArrayList<VideoModel> videos = new ArrayList<>();
        // Compared as exact path text, so only the exact root path string lists all videos.
        boolean allMedia = directory.equals(Environment.getExternalStorageDirectory().getAbsolutePath());
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA};
        // The directory and duration go in as bound arguments, so they are not spliced into the
        // SQL text.
        String selection = MediaStore.Video.Media.DATA + " LIKE ? AND " + MediaStore.Video.Media.DURATION + " >= ?";
        // "/%" makes LIKE match every path under the directory at any depth. For example,
        // "/sdcard/Movies/%" matches both "/sdcard/Movies/a.mp4" and "/sdcard/Movies/Trips/b.mp4".
        String[] selectionArgs = {directory + "/%", String.valueOf(minDurationMillis)};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection,
                selectionArgs, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        // The resolver may return null, for example when the provider is unavailable; the caller
        // then gets an empty list instead of an exception.
        if (cursor == null) {
            return videos;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            // A folder shows only its own videos, not those of its subfolders.
            if (!allMedia && !directory.equals(new File(path).getParent())) {
                continue;
            }
            // Builds the content Uri from the row id, so callers can open the video without using
            // the file path.
            Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
            videos.add(new VideoModel(uri,
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)), path));
        }
        cursor.close();
        return videos;
    }
}
