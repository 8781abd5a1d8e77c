/*
 * A filename filter that matches the numbered mp3 outputs of one source file, for listing what a
 * conversion already wrote into a folder.
 */
package utils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the numbered outputs made from one source file: "clip.mp4" accepts
 * "mp3-000-clip.mp3", "mp3-001-clip.mp3"...
 */
public class Mp3OutputFilter implements FilenameFilter {
    private final String suffix;

    public Mp3OutputFilter(String sourceFileName) {
        // Only the last extension is cut, so "a.b.mp4" gives "-a.b.mp3"; a name with no dot makes
        // lastIndexOf return -1 and substring throw.
        suffix = "-" + sourceFileName.substring(0, sourceFileName.lastIndexOf(".")) + ".mp3";
    }

    @Override
    public boolean accept(File dir, String name) {
        // The counter digits are not checked: for "clip.mp4", "mp3-clip.mp3" also matches, because
        // the prefix's dash doubles as the suffix's dash.
        return name.startsWith("mp3-") && name.endsWith(suffix);
    }
}
