/*
 * Static helpers: the current Unix time in seconds, a connectivity check through
 * ConnectivityManager, and the lowercase MD5 hex digest that AdConfig uses to build its preference
 * keys.
 */
package com.studio.main.skdads.util;

import android.content.Context;
import android.net.ConnectivityManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class TimeUtils {

    /**
     * Divides milliseconds by 1000 and narrows the result to int, which holds only while the
     * seconds count stays below Integer.MAX_VALUE.
     */
    public static int getCurrentTimeSeconds(){
        return 	Long.valueOf(Calendar.getInstance().getTimeInMillis()/ 1000).intValue();
    }
    /**
     * Needs an active network that reports both available and connected; a null manager, no active
     * network or any exception gives false.
     */
    public static boolean isNetworkAvailable( Context context ) {
        try{
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null && cm.getActiveNetworkInfo() != null
                    && cm.getActiveNetworkInfo().isAvailable()
                    && cm.getActiveNetworkInfo().isConnected()) {
                return true;
            }
            return false;
        }catch (Exception e){
            return false;
        }

    }
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that encoding.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // The 0xFF mask turns a signed byte into 0–255, and the padding keeps every byte
                // at two digits (0x0A becomes "0a", not "a"), so a successful hash is always 32
                // characters.
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returned only when MD5 is unavailable, so in that case every input gets the same result.
        return "";
    }
}
