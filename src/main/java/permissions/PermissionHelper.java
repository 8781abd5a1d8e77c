/*
 * Wraps the Permissions library check for a fixed set of runtime permissions bound to one
 * activity. request passes the array to Permissions.check and adjusts the denial result before it
 * reaches the caller's handler.
 */
package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.video.tomp3.permissions.PermissionHandler;
import com.video.tomp3.permissions.Permissions;

import java.util.ArrayList;

/**
 * Holds the runtime permissions a screen needs and asks for them on request.
 */
public class PermissionHelper {
    public final Activity activity;
    /**
     * The permissions asked for on every request, kept as the array given.
     */
    public final String[] permissions;

    public PermissionHelper(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    /**
     * Calls handler.onGranted() once every permission is granted, else handler.onDenied(...).
     * On Android 14 a "selected media only" answer grants READ_MEDIA_VISUAL_USER_SELECTED and
     * refuses READ_MEDIA_VIDEO; when both were asked for, that counts as granted.
     */
    public void request(PermissionHandler handler) {
        Permissions.check(activity, permissions, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                handler.onGranted();
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                // Where the user granted access to selected media only, a refused READ_MEDIA_VIDEO
                // is removed from the list, and all other refusals stay.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
                    // On versions without this permission the check reports denied, so the list
                    // passes on unchanged.
                    deniedPermissions.remove(Manifest.permission.READ_MEDIA_VIDEO);
                }
                // Example: asking for both and getting partial access, the list [READ_MEDIA_VIDEO]
                // becomes empty and onGranted runs; any other refused permission still reaches
                // onDenied.
                if (deniedPermissions.isEmpty()) {
                    handler.onGranted();
                } else {
                    handler.onDenied(context, deniedPermissions);
                }
            }
        });
    }
}
