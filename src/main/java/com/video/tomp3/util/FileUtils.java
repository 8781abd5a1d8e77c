/*
 * Reserves a free output path for converted audio in the app's music folder. getTargetFileName
 * builds the base name, and take claims each candidate by creating an empty file until one
 * succeeds.
 */
package com.video.tomp3.util;

import android.content.Context;

import com.utils.StorageUtils;
import com.video.tomp3.R;

import java.io.File;
import java.io.IOException;

/**
 * Output files of the conversions.
 */
public class FileUtils {

    /**
     * A free path in the app's music folder for the audio taken from inputPath: "clip.mp4" gives
     * ".../music/clip.mp3", or "clip1.mp3", "clip2.mp3"... when taken. The name is taken at once
     * (an empty file that the conversion overwrites), so a second call made before the first
     * conversion has written its file gets another name.
     */
    public static String getTargetFileName(Context context, String inputPath) {
        File dir = new StorageUtils(context).getCreateStorageDirectoryPath(context.getResources().getString(R.string.folder_name) + "/music");
        if (!dir.exists()) {
            // The storage directory path comes from StorageUtils and may not exist yet; the folder
            // must exist before createNewFile can succeed in it.
            dir.mkdirs();
        }
        String name = new File(inputPath).getName();
        // A dot at index 0 is not treated as an extension, so ".clip" stays ".clip"; "a.b.mp4"
        // becomes "a.b".
        if (name.lastIndexOf(".") > 0) {
            name = name.substring(0, name.lastIndexOf("."));
        }
        File target = new File(dir, name + ".mp3");
        // Numbering starts at 1 after the plain name fails: clip.mp3, then clip1.mp3, then
        // clip2.mp3.
        int i = 1;
        while (!take(target)) {
            target = new File(dir, name + i + ".mp3");
            i++;
        }
        return target.getAbsolutePath();
    }

    private static boolean take(File file) {
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return !file.exists();
        }
    }
}
