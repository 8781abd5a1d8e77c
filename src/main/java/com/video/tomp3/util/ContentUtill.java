/*
 * Reads single values from the cursor's current media store row: the _ID as decimal text, and a ms
 * column as clock text.
 */
package com.video.tomp3.util;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Reads media store rows.
 */
public class ContentUtill {

    /**
     * The row's _ID as text, for Uri.withAppendedPath.
     */
    public static String getLong(Cursor cursor) {
        return "" + cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
    }

    /**
     * The ms value of the given column as a time text.
     */
    public static String getTime(Cursor cursor, String column) {
        // The column is read as an int and passed to TimeUtils.toFormattedTime, which drops any
        // part below a whole second.
        return TimeUtils.toFormattedTime(cursor.getInt(cursor.getColumnIndexOrThrow(column)));
    }
}
