// Stand-in for FFmpegKit: receives progress reports.
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
