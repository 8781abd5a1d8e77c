/*
 * Serializable value holder for one video, so whole lists of it can travel in fragment arguments.
 */
package com.video.selections.model;

import java.io.Serializable;

/**
 * One video of the device list: its content Uri as text, its file path, its folder (bucket) name
 * and its duration already formatted for display.
 */
public class Model_AllListFile implements Serializable {

    /**
     * The fields are package-private and have no setters; file_uri has no getter in this class.
     */
    String file_uri;
    String file_Original_path;
    String bucket_name;
    String duration;

    /**
     * Values are stored exactly as given, and none of them is checked for null.
     */
    public Model_AllListFile(String file_uri, String file_Original_path, String bucket_name, String duration) {
        this.file_uri = file_uri;
        this.file_Original_path = file_Original_path;
        this.bucket_name = bucket_name;
        this.duration = duration;
    }

    public String getFile_Original_path() {
        return file_Original_path;
    }

    /**
     * May be null when the media store has no folder name for the video.
     */
    public String getBucket_name() {
        return bucket_name;
    }

    public String getDuration() {
        return duration;
    }
}
