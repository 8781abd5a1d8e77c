/*
 * Chooses the base directory for the app's files from the running API level. One Context is held
 * and asked for its external media directories on API 30 and later; otherwise, or when none is
 * available, the external storage root is used, and the relative path is appended either way.
 */
package utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files. Up to Android 10 that is the external storage root; from
 * Android 11 the app may only write its own media folder on primary storage
 * (Android/media/&lt;package&gt;), so the same relative path is placed there.
 */
public class StorageDirectoryHelper {
    private final Context context;

    public StorageDirectoryHelper(Context context) {
        this.context = context;
    }

    /**
     * The directory for relative (e.g. folder_name + "/music"); it is not created here.
     */
    public File getDirectory(String relative) {
        // Strictly greater than Q, so API 29 still takes the storage-root branch below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            File[] mediaDirs = context.getExternalMediaDirs();
            // getExternalMediaDirs can hold null entries for storage that is not mounted, so only
            // a present first entry, the primary one, is used.
            if (mediaDirs.length > 0 && mediaDirs[0] != null) {
                return new File(mediaDirs[0], relative);
            }
        }
        // Reached on API 29 and below, and on newer devices when no usable media directory was
        // returned.
        return new File(Environment.getExternalStorageDirectory(), relative);
    }
}
