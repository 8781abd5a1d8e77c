/*
 * Reads integer and boolean resources and returns them as decimal or "true"/"false" strings; a
 * missing id makes the Resources lookup throw NotFoundException.
 */
package utils;

import android.content.Context;

/**
 * Resource values as text, for the string map of the app configuration.
 */
public class ResourceUtils {

    public static String integerValue(Context context, int id) {
        return String.valueOf(context.getResources().getInteger(id));
    }

    public static String booleanValue(Context context, int id) {
        return String.valueOf(context.getResources().getBoolean(id));
    }
}
