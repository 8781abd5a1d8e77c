/*
 * Moves saved music and ringtones from a folder under the external storage root into the folder
 * the storage helper now returns, once for each kind. A kind is skipped when its old folder cannot
 * be listed or when both paths are equal.
 */
package com.utils;

import android.content.Context;
import android.os.Environment;

import com.video.tomp3.R;

import java.io.File;

/**
 * Moves the music and ringtones the app saved under the external storage root (its place before
 * Android 11) into its current folder, so the lists find them again.
 */
public class MigrateOldData {
    private final Context context;

    public MigrateOldData(Context context) {
        this.context = context;
    }

    public void checkData() {
        String folder = context.getResources().getString(R.string.folder_name);
        for (String kind : new String[]{"/music", "/ringtones"}) {
            File oldDir = new File(Environment.getExternalStorageDirectory(), folder + kind);
            File newDir = new StorageUtils(context).getCreateStorageDirectoryPath(folder + kind);
            File[] files = oldDir.listFiles();
            // Below Android 11 both are the same folder, and there is nothing to move.
            if (files == null || oldDir.getAbsolutePath().equals(newDir.getAbsolutePath())) {
                continue;
            }
            // The new folder is made before any rename, because renameTo cannot place a file in a
            // directory that does not exist.
            newDir.mkdirs();
            for (File file : files) {
                File target = new File(newDir, file.getName());
                // Only plain files move and subfolders stay behind; a name already present in the
                // new folder is never overwritten, so that old copy stays where it is.
                if (file.isFile() && !target.exists()) {
                    file.renameTo(target);
                }
            }
        }
    }
}
