/*
 * Immutable description of one video for the chooser; isCorrupted decides whether it may be
 * imported.
 */
package com.video.tomp3.model;

import android.net.Uri;

/**
 * One video of the chooser grid. Duration in ms, size in bytes.
 */
public class VideoModel {
    private final Uri uri;
    private final String name;
    private final int duration;
    private final long size;
    private final String filePath;

    public VideoModel(Uri uri, String name, int duration, long size, String filePath) {
        this.uri = uri;
        this.name = name;
        this.duration = duration;
        this.size = size;
        this.filePath = filePath;
    }

    public Uri getUri() {
        return uri;
    }

    public int getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * A video whose duration could not be read, or whose file path is unknown, cannot be imported.
     */
    public boolean isCorrupted() {
        // For example, a duration of 0, or a positive duration with a null path, both count as
        // corrupted; the size plays no part.
        return duration <= 0 || filePath == null;
    }
}
