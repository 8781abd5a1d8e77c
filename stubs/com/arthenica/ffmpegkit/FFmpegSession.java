// Stand-in for FFmpegKit: one FFmpeg run, its arguments, callback and return code.
package com.arthenica.ffmpegkit;

public class FFmpegSession {
    final String[] arguments;
    final FFmpegSessionCompleteCallback completeCallback;
    private volatile ReturnCode returnCode;

    private FFmpegSession(String[] arguments, FFmpegSessionCompleteCallback completeCallback) {
        this.arguments = arguments;
        this.completeCallback = completeCallback;
    }

    public static FFmpegSession create(String[] arguments) {
        return new FFmpegSession(arguments, null);
    }

    public static FFmpegSession create(String[] arguments, FFmpegSessionCompleteCallback completeCallback) {
        return new FFmpegSession(arguments, completeCallback);
    }

    /** Null until the run has ended. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    void setReturnCode(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }
}
