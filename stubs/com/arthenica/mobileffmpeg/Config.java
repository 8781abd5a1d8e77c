// Stand-in for mobile-ffmpeg: return codes and the statistics callback.
package com.arthenica.mobileffmpeg;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;

    private static volatile StatisticsCallback statisticsCallback;

    /** Every later statistics report goes to this callback, on the thread running ffmpeg. */
    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    /** Nothing carries over: each run reports its own time from 0. */
    public static void resetStatistics() {
    }

    static void statistics(long timeMs) {
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            // Only the time is set; mobile-ffmpeg's reports also carry frame, size and bitrate.
            callback.apply(new Statistics((int) timeMs));
        }
    }
}
