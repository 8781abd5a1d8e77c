/*
 * A subclass of PermissionHelper that adds no behavior and asks for the given permissions exactly
 * as the parent does.
 */
package permissions;

import android.app.Activity;

/**
 * The ring editor's name for {@link PermissionHelper}.
 */
public class PermissionRequester extends PermissionHelper {

    public PermissionRequester(Activity activity, String[] permissions) {
        super(activity, permissions);
    }
}
