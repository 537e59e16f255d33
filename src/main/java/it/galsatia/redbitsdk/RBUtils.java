/*
 * Wraps Android logging under one tag, opening a URL in a viewing activity, and HMAC-SHA1 hashing
 * to lowercase hex.
 */
package it.galsatia.redbitsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Logging, URL and hashing helpers shared by the managers.
 */
public class RBUtils {
    private static final String TAG = "RBDebug";

    public static void debugLog(String message) {
        // String.valueOf logs a null message as the text "null".
        Log.d(TAG, String.valueOf(message));
    }

    public static void errorLog(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Lowercase hex HmacSHA1 of data under key, or "" when the hash cannot be computed.
     */
    public static String hashHmac(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                // The formatter treats a negative byte as unsigned, so -1 becomes "ff" and each
                // byte gives exactly two digits, 40 in all for the 20-byte digest.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            errorLog("hashHmac: " + e.getMessage());
            return "";
        }
    }
}
