/*
 * Receives crash log and stack trace strings, plus activity result data with its request code.
 */
package com.studio.main.skdads.listener;

import android.content.Intent;

public interface AdResultListener {
    void onEvent(String error_log, String error_traceback);

    void onActivityResult(Intent data, int requestCode);
}
