/*
 * Checks the requested permissions and either answers the handler at once or stores it in a static
 * field and starts PermissionsActivity with only the missing ones. Only one request can wait at a
 * time, since a later check replaces the stored handler.
 */
package com.video.tomp3.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permission requests. Permissions already granted answer at once; otherwise
 * {@link PermissionsActivity} asks the user and reports back to the handler.
 */
public class Permissions {

    /**
     * Written by check and read and cleared by PermissionsActivity when the answer arrives.
     */
    static PermissionHandler pendingHandler;

    /**
     * Request options; the callers use the defaults (null).
     */
    public static class Options {
    }

    public static void check(Context context, String[] permissions, String rationale, Options options, PermissionHandler handler) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // A permission named twice in the input is listed only once.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED && !missing.contains(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // This runs on the caller's thread before check returns, with no screen shown.
            handler.onGranted();
            return;
        }
        pendingHandler = handler;
        Intent intent = new Intent(context, PermissionsActivity.class);
        intent.putExtra(PermissionsActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
