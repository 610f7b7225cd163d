package com.evtatec;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spanned;

import org.json.JSONArray;

/**
 * Settings and helpers shared by the help screens.
 */
public class Constant {

    public static Typeface font = Typeface.DEFAULT;
    public static int textBoxSize = 60;

    /**
     * Set by sign-in, which this part of the app lacks; this default stands in for a signed-in user.
     */
    public static String userId = "1";

    public static boolean isAdsClickable = false;
    public static boolean isDialogCancelable = false;
    public static boolean isClickedOnFullScreen = false;

    /**
     * Ad unit ids: entry 0 for the help form, entry 1 for the history. Set by HelpActivity.
     */
    public static JSONArray bannerIds;

    public static String internetErrorTitle = "No Internet Connection";
    public static String internetErrorMessage = "Please check your internet connection and try again.";
    public static String exceptionErrorTitle = "Something Went Wrong";
    public static String exceptionErrorMessage = "Could not reach the server. Please try again later.";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
