/*
 * Asks the system for the permissions named in its intent, checks each of them again once the
 * answer comes, then takes and clears the handler stored by Permissions, closes, and reports the
 * result. The handler is cleared before it is called, so one result reaches it at most once.
 */
package com.video.tomp3.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Transparent screen that asks for the permissions of {@link Permissions#check} and hands the
 * answer to the waiting handler.
 */
public class PermissionsActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a configuration change the request is still open, so it is not asked again.
        if (savedInstanceState == null) {
            // Request code 1 is not compared in the result, because this screen makes only one
            // request.
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Read back from the system, so a cancelled request counts every permission as denied.
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : getIntent().getStringArrayExtra(EXTRA_PERMISSIONS)) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        PermissionHandler handler = Permissions.pendingHandler;
        Permissions.pendingHandler = null;
        finish();
        // The screen is already closing, even when no handler is waiting.
        if (handler == null) {
            return;
        }
        if (denied.isEmpty()) {
            handler.onGranted();
        } else {
            // denied holds only the permissions that are still not granted, in the order the
            // intent listed them.
            handler.onDenied(this, denied);
        }
    }
}
