package com.studio.main.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the Gson list "noti" in SuperSaleAll: the title and text of a daily notification.
 * Both stay null when their keys are absent.
 */
public class NotificationAll {
    /**
     * There are no setters, so both fields come only from the JSON that Gson reads.
     */
    @SerializedName("title")
    private String title;
    @SerializedName("message")
    private String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
