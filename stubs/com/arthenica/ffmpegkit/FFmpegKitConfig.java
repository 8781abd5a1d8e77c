// Stand-in for FFmpegKit: runs sessions with Debian's ffmpeg and reports their statistics.
package com.arthenica.ffmpegkit;

public class FFmpegKitConfig {
    private static volatile StatisticsCallback statisticsCallback;

    /** Every later statistics report goes to this callback. */
    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    /** Runs the session on this thread and returns when ffmpeg has ended. */
    public static void ffmpegExecute(FFmpegSession session) {
        int code = FFmpegProcess.run(session.arguments, timeMs -> {
            StatisticsCallback callback = statisticsCallback;
            if (callback != null) {
                callback.apply(new Statistics(timeMs));
            }
        });
        session.setReturnCode(new ReturnCode(code));
    }

    /** Runs the session on a background thread, then calls its complete callback on that thread. */
    public static void asyncFFmpegExecute(FFmpegSession session) {
        // Each call starts a new thread; FFmpegKit instead runs async sessions on a shared,
        // size-limited executor.
        new Thread(() -> {
            ffmpegExecute(session);
            if (session.completeCallback != null) {
                session.completeCallback.apply(session);
            }
        }).start();
    }
}
