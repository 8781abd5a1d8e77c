/*
 * Configures the shared Universal Image Loader and opens a private SharedPreferences file named
 * "cdemo" when the app process starts, then offers static getters and setters for fixed int and
 * boolean keys in that file. onCreate fills both static fields, so every accessor needs onCreate
 * to have run first; before that the fields are null. All setters share one editor and commit
 * after each put, so every write is persisted right away on the caller's thread.
 */
package com.example.callcounterdemo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.IOException;

public class PreferenceManager extends Application {
    public static int pager_number;
    static SharedPreferences.Editor prefEditor;
    static SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader(getApplicationContext());
        try {
            createPreference();
        } catch (IOException e) {
        }
    }

    /**
     * Static so it can be called with any Context; it sets up the process-wide ImageLoader
     * singleton that later display calls use.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPriority(3);
        builder.denyCacheImageMultipleSizesInMemory();
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 52428800 bytes is 50 × 1024 × 1024, a 50 MiB disk cache whose file names are MD5 hashes
        // of the image URIs.
        builder.diskCacheSize(52428800);
        // LIFO makes the most recently queued image load first, so the images asked for last are
        // shown before older queued ones.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.writeDebugLogs();
        ImageLoader.getInstance().init(builder.build());
    }

    private void createPreference() throws IOException {
        // MODE_PRIVATE limits the file to this app; the editor taken from it is kept and reused by
        // every setter below.
        preferences = getSharedPreferences("cdemo", MODE_PRIVATE);
        prefEditor = preferences.edit();
        prefEditor.commit();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static int getFixParam1() {
        return preferences.getInt("fixparam1", 0);
    }

    /**
     * Each setter writes one key and commits at once; commit is synchronous, so it blocks until
     * the value is written.
     */
    public static void setFixParam1(int value) {
        prefEditor.putInt("fixparam1", value);
        prefEditor.commit();
    }

    public static int getFixParam2() {
        return preferences.getInt("fixparam2", 0);
    }

    public static void setFixParam2(int value) {
        prefEditor.putInt("fixparam2", value);
        prefEditor.commit();
    }

    public static int getFixVariant() {
        // The default here is 1, unlike the other int keys, which read 0 when unset.
        return preferences.getInt("fixvariant", 1);
    }

    public static void setFixVariant(int value) {
        prefEditor.putInt("fixvariant", value);
        prefEditor.commit();
    }

    public static int getFixPriority() {
        return preferences.getInt("fixpriority", 0);
    }

    public static void setFixPriority(int value) {
        prefEditor.putInt("fixpriority", value);
        prefEditor.commit();
    }

    public static int getVarParam1() {
        return preferences.getInt("varparam1", 0);
    }

    public static void setVarParam1(int value) {
        prefEditor.putInt("varparam1", value);
        prefEditor.commit();
    }

    public static int getVarParam2() {
        return preferences.getInt("varparam2", 0);
    }

    public static void setVarParam2(int value) {
        prefEditor.putInt("varparam2", value);
        prefEditor.commit();
    }

    public static int getVarV1() {
        return preferences.getInt("var1", 0);
    }

    public static void setVarV1(int value) {
        prefEditor.putInt("var1", value);
        prefEditor.commit();
    }

    public static int getVarV2() {
        return preferences.getInt("var2", 0);
    }

    public static void setVarV2(int value) {
        prefEditor.putInt("var2", value);
        prefEditor.commit();
    }

    public static boolean getVReset() {
        // Reads true when the key has never been written.
        return preferences.getBoolean("vreset", true);
    }

    public static void setVReset(boolean value) {
        prefEditor.putBoolean("vreset", value);
        prefEditor.commit();
    }
}
