/*
 * Wraps Android runtime permission requests behind a callback that gets true or false.
 * requestPermission answers at once when the permission is held, shows a rationale dialog when the
 * system asks for one, or requests directly; each request sent to the system waits in the static
 * pendingRequests list. The host activity must forward onRequestPermissionsResult and
 * onActivityResult here, since they find the waiting entry by activity and request code. A denial
 * with a settings message shows a dialog that reports false or opens the app's settings page,
 * whose return is checked again in onActivityResult.
 */
package com.studio.main.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /**
     * Code 201 keeps read results apart from the write request's 202.
     */
    public static void requestReadStoragePermission(Activity activity, BoolCallback callback) {
        requestPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                201,
                "We need write external storage permission to save your location to file",
                "We can't write external storage",
                callback
        );
    }

    public static void requestWriteStoragePermission(Activity activity, BoolCallback callback) {
        requestPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                202,
                "We need write external storage permission to save your location to file",
                "We can't write external storage",
                callback
        );
    }

    /**
     * Entries hold their activity until a result, the settings dialog's ok button or a return from
     * settings removes them.
     */
    private static List<PermissionRequest> pendingRequests = new ArrayList<>();


    public static void requestPermission(final Activity activity, final String permission, final int requestCode, CharSequence rationaleMessage, CharSequence settingsMessage, BoolCallback callback) {
        if (hasPermission(activity, permission)) {
            // Posting makes the granted callback run after requestPermission returns, like the
            // denied paths.
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(true);
                }
            });
        } else {
            // True after an earlier denial without do-not-ask-again, which is when the rationale
            // comes first.
            boolean shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            PermissionRequest request = new PermissionRequest(activity, permission, requestCode, rationaleMessage, settingsMessage, callback);

            if (shouldRequest) {

                showRationaleDialog(request);

            } else {
                requestPermissionNow(request);
            }

        }
    }

    public static boolean hasPermission(Activity a, String permission) {
        return ContextCompat.checkSelfPermission(a, permission) == PackageManager.PERMISSION_GRANTED;
    }


    private static void openAppSettings(PermissionRequest request) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", request.activity.getPackageName(), null);
        intent.setData(uri);
        // Reusing the request code lets onActivityResult find the same pending entry when the user
        // comes back.
        request.activity.startActivityForResult(intent, request.requestCode);
    }

    public static void onActivityResult(Activity activity, int requestCode) {
        PermissionRequest request = null;

        for (PermissionRequest r : pendingRequests) {
            // The first entry matching activity and code wins; the permission is not compared.
            if (r.activity.equals(activity) && r.requestCode == requestCode) {
                request = r;
                break;
            }
        }

        if (request != null) {
            // Settings gives no result for the permission, so the grant is checked directly.
            if (hasPermission(request.activity, request.permission)) {
                request.callback.onResult(true);
            } else {
                request.callback.onResult(false);
            }
            pendingRequests.remove(request);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest request = null;

        for (PermissionRequest r : pendingRequests) {
            // Empty arrays, sent when a request is interrupted, match nothing and leave every
            // entry pending.
            if (permissions.length > 0 && grantResults.length > 0) {
                if (r.activity.equals(activity) && r.requestCode == requestCode && r.permission.equals(permissions[0])) {
                    request = r;
                    break;
                }
            }
        }

        if (request != null) {
            // Only the first result is read, since each request here asks for one permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                request.callback.onResult(true);
            } else {
                if (!TextUtils.isEmpty(request.settingsMessage)) {
                    // show the setting dialog.
                    showSettingsDialog(request);
                    // Returning early keeps the entry pending so the settings dialog or
                    // onActivityResult can finish it.
                    return;
                } else {
                    request.callback.onResult(false);
                }
            }

            pendingRequests.remove(request);
            // The system answers one request at a time and turns the others away, so every
            // request still waiting on this permission hears the same result.
            onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }

    }

    private static void requestPermissionNow(PermissionRequest r) {
        try {
            // Added before the request so the entry exists when the result arrives; if
            // requestPermissions throws, the entry stays and no callback fires.
            pendingRequests.add(r);
            ActivityCompat.requestPermissions(r.activity, new String[]{r.permission}, r.requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showSettingsDialog(PermissionRequest request) {
        // Not cancelable: ok reports false and drops the entry, while change setting leaves it
        // pending for onActivityResult.
        new AlertDialog.Builder(request.activity)
                .setCancelable(false)
                .setMessage(request.settingsMessage)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.callback.onResult(false);
                        pendingRequests.remove(request);
                    }
                })
                .setNegativeButton("change setting", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(request);
                    }
                })
                .show();
    }

    private static void showRationaleDialog(PermissionRequest request) {
        // Only an ok button and not cancelable, so the rationale always leads on to the system
        // request.
        new AlertDialog.Builder(request.activity)
                .setCancelable(false)
                .setMessage(request.rationaleMessage)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissionNow(request);
                    }
                })
                .show();

    }

    public interface BoolCallback {
        void onResult(boolean b);
    }

    /**
     * One outstanding request; its messages travel with it so the later dialogs can show them.
     */
    private static class PermissionRequest {
        final Activity activity;
        final String permission;
        final int requestCode;
        final BoolCallback callback;
        final CharSequence rationaleMessage;
        final CharSequence settingsMessage;

        PermissionRequest(Activity a, String p, int r, CharSequence m, CharSequence settingsMsg, BoolCallback callback) {
            this.activity = a;
            this.permission = p;
            this.requestCode = r;
            this.rationaleMessage = m;
            this.settingsMessage = settingsMsg;
            this.callback = callback;
        }
    }
}
