/*
 * Static helpers that the screens call directly. They read and write string values in one private
 * preferences file and check for an active, connected network. They also show a one-button message
 * dialog and its no-connection version, close a progress dialog only while its window is still
 * attached, and hide the soft keyboard. Nothing is cached between calls, and each preference read
 * or write opens the same named file again.
 */
package com.fenrino.tipspinzowner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shared helpers: the app's saved values, the connection check and its plain dialogs.
 */
public class Config {

    /**
     * Every read and write goes to this one file, so keys such as userType, userId and fullName
     * are shared by all screens that use these helpers.
     */
    private static final String PREFS_NAME = "TipspinzOwner";

    /**
     * Returns the saved value of key, or null when nothing is saved under it.
     */
    public static String getSharedPreferences(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    /**
     * Saves value under key. A null value removes the key.
     */
    public static void saveSharedPreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Removing the key on null means a later getSharedPreferences call for that key returns
        // null again, instead of storing anything for it.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply commits the change to memory at once, so the next read sees it; the disk write
        // happens in the background and reports no failure.
        editor.apply();
    }

    /**
     * Gives true only when a ConnectivityManager exists and it reports an active network that is
     * connected. A missing service or no active network both give false, and the callers then show
     * the no-internet alert instead of starting a request.
     */
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showAlertForInternet(Activity activity) {
        showDialog(activity, "No internet connection. Please check your connection and try again.");
    }

    /**
     * The dialog is shown on context's window, so context must be able to show one, as an Activity
     * can; OK only dismisses it and runs nothing else.
     */
    public static void showDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** Closes a progress dialog that is showing, unless its window has gone with its activity. */
    public static void dismissIfShown(ProgressDialog pd) {
        // A null window token on the decor view means the window is no longer attached. Dismissing
        // it then can throw, so the call is skipped.
        if (pd.isShowing() && pd.getWindow().getDecorView().getWindowToken() != null) {
            pd.dismiss();
        }
    }

    public static void hideKeyboard(Activity activity) {
        // Only a focused view gives a window token for the input method manager; with no focus
        // there is no keyboard to hide, and nothing is done.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
