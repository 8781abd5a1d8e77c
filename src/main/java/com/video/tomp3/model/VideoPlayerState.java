package com.video.tomp3.model;

/**
 * Trim selection of the video in the cut screen: start and stop in ms and the file path. Kept
 * across configuration changes.
 */
public class VideoPlayerState {
    private String filename;
    private int start;
    private int stop;
    private String messageText;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStop() {
        return stop;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    /**
     * Length of the selection in ms.
     */
    public int getDuration() {
        return stop - start;
    }

    /**
     * True once the user has chosen a selection of some length.
     */
    public boolean isValid() {
        return stop > start;
    }
}
