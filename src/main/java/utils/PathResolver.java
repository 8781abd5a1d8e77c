/*
 * Maps a media Uri to a file path. A file Uri answers directly from its path; any other scheme is
 * queried through the content resolver for the DATA column of the first row, and the cursor is
 * closed before returning.
 */
package utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File paths of media Uris.
 */
public class PathResolver {

    /**
     * A file:// Uri gives its path; a content:// Uri gives the media store's _data column, or
     * null when the provider has no such row.
     */
    public static String resolvePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Projection and selection are both minimal, so the provider's own Uri decides which row
        // comes back; a null cursor, for example when no provider matches, falls through to return
        // null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider's cursor
                // lacks the DATA column, rather than returning null.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
