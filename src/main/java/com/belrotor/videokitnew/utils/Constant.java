/*
 * Static helpers shared across screens: a connectivity check, one app-wide ad loading dialog, a
 * store link opener and a static AdResponse slot. The dialog is kept in a static field, built on
 * the activity passed to showAdDialog, and stays referenced there until dismissDialog runs.
 */
package com.belrotor.videokitnew.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.belrotor.videokitnew.R;
import com.belrotor.videokitnew.model.model.AdResponse;

public class Constant {

    public static AdResponse adResponse;
    private static ProgressDialog adDialog;

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows the one "loading ad" dialog while an interstitial loads; it cannot be cancelled.
     */
    public static void showAdDialog(Activity activity) {
        // Closes any earlier dialog first, so repeated calls leave only one on screen.
        dismissDialog();
        adDialog = new ProgressDialog(activity);
        adDialog.setMessage(activity.getString(R.string.loading_ad));
        adDialog.setCancelable(false);
        adDialog.show();
    }

    public static void dismissDialog() {
        if (adDialog != null && adDialog.isShowing()) {
            adDialog.dismiss();
        }
        // Cleared whether or not it was showing, so a second call does nothing.
        adDialog = null;
    }

    /**
     * Opens the store page of the package, or its web page when no store app handles it.
     */
    public static void rateApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK is needed because the context may not be an activity, and starting an activity
        // from a non-activity context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
