/*
 * Callback pair for a permission request: subclasses must implement onGranted and may override
 * onDenied to replace the default toast.
 */
package com.video.tomp3.permissions;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Answer of {@link Permissions#check}.
 */
public abstract class PermissionHandler {

    public abstract void onGranted();

    /**
     * Called when the user refused some of the permissions; tells the user by default.
     */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
        Toast.makeText(context, "Permission Denied.", Toast.LENGTH_SHORT).show();
    }
}
