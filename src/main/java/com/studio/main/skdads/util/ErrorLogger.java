/*
 * Static logging hook controlled by debugEnabled, which is false unless a caller sets it. Any
 * exception, such as a null message with debugging on, is caught and its stack trace printed.
 */
package com.studio.main.skdads.util;

public class ErrorLogger {

    public static boolean debugEnabled = false;

    public static void log(String message) {
        try {
            if (debugEnabled) {
                // Splits the message into 2000-character chunks; no output is written.
                for (int x = 0; x <= message.length() / 2000; x++) {
                    // Caps the last chunk at the message length. For 4500 characters x runs from 0
                    // to 2, giving 0–2000, 2000–4000 and 4000–4500; for exactly 4000 characters
                    // the last range is empty.
                    int max = (x + 1) * 2000;
                    if (max > message.length()) {
                        max = message.length();
                    }
                    message.substring(x * 2000, max);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
