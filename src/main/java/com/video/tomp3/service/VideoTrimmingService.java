/*
 * A service that cannot be bound, since onBind returns null; it adds no work of its own to the
 * Service base class.
 */
package com.video.tomp3.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service of the trimming screen; the screen stops it when a conversion is done.
 */
public class VideoTrimmingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
