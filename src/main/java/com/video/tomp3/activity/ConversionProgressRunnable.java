/*
 * Moves the conversion count on, on the thread that runs the post, by reusing
 * ConversionPreparedRunnable.showCount and then raising the editor's conversionState.
 */
package com.video.tomp3.activity;

/**
 * Posted after each file whose conversion succeeded: shows the count, e.g. "(2/3)" after the
 * second, and moves conversionState on.
 */
public final class ConversionProgressRunnable implements Runnable {
    public final AudioEditorActivity.ConvertTask task;

    public ConversionProgressRunnable(AudioEditorActivity.ConvertTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        AudioEditorActivity activity = ConversionPreparedRunnable.showCount(task);
        // The increment comes after the message, so the next post shows the higher count.
        activity.setConversionState(activity.getConversionState() + 1);
    }
}
