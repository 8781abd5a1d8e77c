/*
 * Extends the audio trim model with a message text and a check that the selection has a length.
 */
package com.video.tomp3.model;

/**
 * Trim selection of the video in the cut screen: start and stop in ms and the file path. Kept
 * across configuration changes.
 */
public class VideoPlayerState extends AudioPlayerStateModel {
    private String messageText;

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    /**
     * True once the user has chosen a selection of some length.
     */
    public boolean isValid() {
        // For example, start 0 with stop 0 is not valid.
        return getStop() > getStart();
    }
}
