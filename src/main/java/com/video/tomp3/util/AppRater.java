/*
 * Counts uses in private shared preferences and, once the count reaches three, shows a custom rate
 * dialog on every use until the user picks never or rate now. Later resets the count, so the
 * dialog waits another three uses. The caller supplies the layout and the ids of its three
 * buttons.
 */
package com.video.tomp3.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Asks the user to rate the app once every few uses, until the user rates it or says never.
 */
public class AppRater {
    private static final String PREFS = "apprater";
    private static final int USES_UNTIL_PROMPT = 3;

    /**
     * Counts one use and shows the rate prompt when the count is reached. Returns true when the
     * prompt is shown, so the caller leaves the screen as it is.
     */
    public static boolean app_launched(Activity activity, int layout, int neverId, int laterId, int rateNowId) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Once the flag is set by never or rate now, uses are no longer counted.
        if (prefs.getBoolean("dontshowagain", false)) {
            return false;
        }
        // For example, a stored 2 becomes 3, which reaches USES_UNTIL_PROMPT and shows the dialog,
        // while a stored 0 becomes 1 and returns false.
        int count = prefs.getInt("launch_count", 0) + 1;
        prefs.edit().putInt("launch_count", count).apply();
        if (count < USES_UNTIL_PROMPT) {
            return false;
        }
        showRateDialog(activity, prefs, layout, neverId, laterId, rateNowId);
        return true;
    }

    private static void showRateDialog(Activity activity, SharedPreferences prefs, int layout, int neverId, int laterId, int rateNowId) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // The window background is transparent so the layout's own shape shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The width is 80% of the screen width, for example 864 px on a 1080 px wide screen.
        dialog.getWindow().setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8d), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(neverId).setOnClickListener(v -> {
            prefs.edit().putBoolean("dontshowagain", true).apply();
            dialog.dismiss();
        });
        // Later starts the count again.
        dialog.findViewById(laterId).setOnClickListener(v -> {
            prefs.edit().putInt("launch_count", 0).apply();
            dialog.dismiss();
        });
        dialog.findViewById(rateNowId).setOnClickListener(v -> {
            prefs.edit().putBoolean("dontshowagain", true).apply();
            String packageName = activity.getPackageName();
            // The store app's link is tried first; if no app can handle it, the web page of the
            // same listing opens instead.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
            dialog.dismiss();
        });
        dialog.show();
    }
}
