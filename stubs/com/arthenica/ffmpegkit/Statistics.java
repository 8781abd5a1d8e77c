// Stand-in for FFmpegKit: a progress report of a run.
package com.arthenica.ffmpegkit;

public class Statistics {
    private final double time;

    public Statistics(double time) {
        this.time = time;
    }

    /** Position reached in the output, in ms. */
    public double getTime() {
        return time;
    }
}
