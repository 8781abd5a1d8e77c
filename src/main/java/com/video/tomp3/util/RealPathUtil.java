/*
 * Delegates every call unchanged to PathResolver.resolvePath, passing the same context and uri.
 */
package com.video.tomp3.util;

import android.content.Context;
import android.net.Uri;

import utils.PathResolver;

/**
 * The older screens' name for {@link PathResolver}.
 */
public class RealPathUtil {

    public static String getRealPath(Context context, Uri uri) {
        return PathResolver.resolvePath(context, uri);
    }
}
