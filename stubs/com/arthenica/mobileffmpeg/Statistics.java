// Stand-in for mobile-ffmpeg: a progress report of a run.
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    /** Position reached in the output, in ms. */
    public int getTime() {
        return time;
    }
}
