// Stand-in for mobile-ffmpeg: receives progress reports.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
