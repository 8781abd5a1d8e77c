// Stand-in for the native FFmpeg of FFmpegKit and mobile-ffmpeg: runs Debian's ffmpeg executable.
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.LongConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shared by both stand-in APIs: one ffmpeg run with the caller's arguments. */
public final class FFmpegProcess {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private FFmpegProcess() {
    }

    /**
     * Runs ffmpeg and waits for it. Each "time=HH:MM:SS.ss" progress report goes to timeListener
     * in ms. Returns ffmpeg's exit code (0 success); 1 if it could not be run.
     */
    public static int run(String[] arguments, LongConsumer timeListener) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        // Never waits for keyboard input.
        command.add("-nostdin");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // readLine also ends a line at '\r', which ffmpeg puts after each progress report.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher m = TIME.matcher(line);
                    if (m.find()) {
                        // Progress comes from parsing ffmpeg's console text, not from native
                        // statistics as in FFmpegKit. For example, "time=00:01:02.50" gives 62.5
                        // s, reported as 62500 ms.
                        double seconds = Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                                + Double.parseDouble(m.group(3));
                        timeListener.accept(Math.round(seconds * 1000));
                    }
                }
            }
            return process.waitFor();
        } catch (IOException e) {
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 1;
        }
    }
}
