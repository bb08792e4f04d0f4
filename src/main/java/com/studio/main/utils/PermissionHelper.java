package com.studio.main.utils;

import android.Manifest;
import android.app.Activity;

public class PermissionHelper {
    /**
     * The read and write requests use request codes 201 and 202 but share the same rationale and
     * denial text.
     */
    public static void requestReadStoragePermission(Activity activity, PermissionHelper2.BoolCallback callback) {
        PermissionHelper2.requestPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                201,
                "We need write external storage permission to save your location to file",
                "We can't write external storage",
                callback
        );
    }

    public static void requestWriteStoragePermission(Activity activity, PermissionHelper2.BoolCallback callback) {
        PermissionHelper2.requestPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                202,
                "We need write external storage permission to save your location to file",
                "We can't write external storage",
                callback
        );
    }
}
