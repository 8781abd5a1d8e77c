/*
 * Plain data holder with public, mutable fields and no logic; videoPath and path are stored
 * separately, and nothing here links them.
 */
package com.video.tomp3.model;

import android.net.Uri;

/**
 * One row of the video selection list.
 */
public class VideoData {
    public String videoName;
    public Uri videoUri;
    public String videoPath;
    public String videoDuration;
    public String path;

    public VideoData(String videoName, Uri videoUri, String videoPath, String videoDuration, String path) {
        this.videoName = videoName;
        this.videoUri = videoUri;
        this.videoPath = videoPath;
        this.videoDuration = videoDuration;
        this.path = path;
    }
}
