/*
 * Thin wrapper that resolves a path relative to the app storage by passing every call straight to
 * StorageDirectoryHelper.getDirectory.
 */
package com.utils;

import android.content.Context;

import java.io.File;

import utils.StorageDirectoryHelper;

/**
 * The older screens' name for {@link StorageDirectoryHelper}.
 */
public class StorageUtils {
    private final StorageDirectoryHelper helper;

    public StorageUtils(Context context) {
        helper = new StorageDirectoryHelper(context);
    }

    public File getCreateStorageDirectoryPath(String relative) {
        return helper.getDirectory(relative);
    }
}
