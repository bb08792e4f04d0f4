/*
 * Gson model of the update prompt read by checkUpdate: a version code that triggers the prompt
 * when above the installed one, an importance value passed to UpdateDialog, a title and message,
 * and a target package name. Strings default to empty and the ints to zero when keys are absent.
 */
package com.studio.main.skdads.response;

import com.google.gson.annotations.SerializedName;

public class UpdateInfo {
    /**
     * Zero or below disables the update check.
     */
    @SerializedName("version_code")
    private int versionCode;
    @SerializedName("is_important")
    private int important;
    @SerializedName("title")
    private String title = "";
    @SerializedName("message")
    private String message = "";
    /**
     * Empty means checkUpdate uses the app's own package.
     */
    @SerializedName("package_name")
    private String packageName = "";

    public int getImportant() {
        return important;
    }

    public String getMessage() {
        return message;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
