// Stand-in for PremiumHelper's startup tracker: only records the start time it is given.
package com.zipoapps.premiumhelper.performance;

public class StartupPerformanceTracker {
    private static final StartupPerformanceTracker INSTANCE = new StartupPerformanceTracker();

    private final StartupData startupData = new StartupData();

    public static StartupPerformanceTracker getInstance() {
        return INSTANCE;
    }

    public StartupData getStartupData() {
        return startupData;
    }

    public static class StartupData {
        private long phStartTimestamp;

        public void setPhStartTimestamp(long phStartTimestamp) {
            this.phStartTimestamp = phStartTimestamp;
        }
    }
}
