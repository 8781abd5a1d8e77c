// Stand-in for mobile-ffmpeg: called when an async run has ended.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
