package com.elbelor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's SDK, an ad and about-dialog service that can't be had here. It shows
 * no ads: its calls are only logged under the tag "ElbelorSDK". The about dialog shows the app's
 * name.
 */
public class ElbelorSDK {
    private static final String TAG = "ElbelorSDK";
    private static boolean sAboutDialogEnabled = true;

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getLocalClassName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity.getLocalClassName());
    }

    /**
     * Whether the app shows the about item; true unless setAboutDialogEnabled turned it off.
     */
    public static void isAboutDialogEnabled(Context context, Callback<Boolean> callback) {
        callback.onResult(sAboutDialogEnabled);
    }

    public static void setAboutDialogEnabled(boolean enabled) {
        sAboutDialogEnabled = enabled;
    }

    public static void showAboutDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static FullScreenBanner getFullScreenBanner(Activity activity) {
        return new FullScreenBanner();
    }

    public interface Callback<T> {
        void onResult(T result);
    }

    /**
     * Shows nothing; a load is only logged.
     */
    public static class FullScreenBanner {
        public void load(String placement) {
            Log.i(TAG, "banner load " + placement);
        }
    }
}
