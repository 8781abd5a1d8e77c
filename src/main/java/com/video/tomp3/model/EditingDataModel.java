/*
 * Immutable record of one conversion: the four values are set once in the constructor and only
 * read after that.
 */
package com.video.tomp3.model;

/**
 * One planned conversion: input file, output file, and the start time and length handed to
 * ffmpeg's -ss and -t.
 */
public class EditingDataModel {
    private final String filePath;
    private final String outputPath;
    private final String startTime;
    private final String duration;

    /**
     * Start and length are kept as text already formatted for the command line, not as numbers of
     * ms.
     */
    public EditingDataModel(String filePath, String outputPath, String startTime, String duration) {
        this.filePath = filePath;
        this.outputPath = outputPath;
        this.startTime = startTime;
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getDuration() {
        return duration;
    }
}
