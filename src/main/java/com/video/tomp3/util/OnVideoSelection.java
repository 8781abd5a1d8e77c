/*
 * Callback that a screen implements to refresh itself when its video selection changes.
 */
package com.video.tomp3.util;

/**
 * Tells the screen that the video selection changed.
 */
public interface OnVideoSelection {
    void onVideoSelectUpdate();
}
