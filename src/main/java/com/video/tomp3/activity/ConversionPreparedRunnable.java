/*
 * Updates the progress dialog of a running conversion with the number of finished outputs against
 * the planned total. The editor activity is found through the dialog's context rather than kept in
 * a field.
 */
package com.video.tomp3.activity;

import android.content.ContextWrapper;

/**
 * Posted once every output name of a conversion is chosen: the count shows this run's number of
 * outputs.
 */
public final class ConversionPreparedRunnable implements Runnable {
    public final AudioEditorActivity.ConvertTask task;

    public ConversionPreparedRunnable(AudioEditorActivity.ConvertTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        showCount(task);
    }

    /**
     * Shows "Converting videos to mp3 (conversionState/files)" and returns the editor.
     */
    static AudioEditorActivity showCount(AudioEditorActivity.ConvertTask task) {
        // The task's dialog was built on the editor; its themed context wraps the activity.
        AudioEditorActivity activity = (AudioEditorActivity) ((ContextWrapper) task.getProgressDialog().getContext()).getBaseContext();
        // For example, conversionState 1 with three planned items shows "(1/3)".
        task.getProgressDialog().setMessage("Converting videos to mp3 (" + activity.getConversionState() + "/" + activity.getEditingData().size() + ")");
        return activity;
    }
}
