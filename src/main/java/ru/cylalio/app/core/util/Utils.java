package ru.cylalio.app.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Helpers of the core layer. The view helpers are in ru.cylalio.app.util.Utils.
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * Logs an exception that a service caught; the service itself reports the failure.
     */
    public static void handleException(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    /**
     * Groups thousands with a space and keeps at most two decimals: 12345.5 gives "12 345.5".
     */
    public static String formatPrice(double price) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        symbols.setDecimalSeparator('.');
        return new DecimalFormat("#,##0.##", symbols).format(price);
    }

    public static long getCurrentCurrencyId(Context context) {
        return StorageUtils.me(context).getUserCurrency();
    }

    public static boolean isConnectedToInternet(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWiFiConnection(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The lowercase hex MD5 of the UTF-8 text, as the login request sends the password.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }
}
