// Stand-in for mobile-ffmpeg: runs Debian's ffmpeg with the caller's arguments.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import com.arthenica.ffmpegkit.FFmpegProcess;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final AtomicLong executionIds = new AtomicLong();

    /**
     * Runs ffmpeg on a background thread and returns its execution id at once. The callback gets
     * the id and ffmpeg's exit code on the main thread.
     */
    public static long executeAsync(String[] arguments, ExecuteCallback callback) {
        long executionId = executionIds.incrementAndGet();
        new Thread(() -> {
            int returnCode = FFmpegProcess.run(arguments, Config::statistics);
            new Handler(Looper.getMainLooper()).post(() -> callback.apply(executionId, returnCode));
        }).start();
        return executionId;
    }
}
