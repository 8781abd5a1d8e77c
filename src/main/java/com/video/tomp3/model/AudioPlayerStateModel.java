/*
 * Mutable holder the editor reads and writes as the trim bounds change; it has plain getters and
 * setters and checks no ranges.
 */
package com.video.tomp3.model;

/**
 * Trim selection of one input file of the audio editor: start and stop in ms, the file's full
 * duration and its path.
 */
public class AudioPlayerStateModel {
    private int start;
    private int stop;
    private int totalDuration;
    private String filename;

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

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Length of the selection in ms.
     */
    public int getDuration() {
        // For example, start 2000 and stop 7000 give 5000; the setters do not order the two
        // values, so the result is negative when stop is below start.
        return stop - start;
    }
}
