/*
 * Gson-mapped sale schedule: an hour and a minute plus a list of NotificationAll entries. The
 * no-argument constructor leaves hour and minute at 0 and the list null.
 */
package com.studio.main.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SuperSaleAll {
    @SerializedName("hour")
    private int hour;
    @SerializedName("minute")
    private int minute;
    /**
     * The JSON key is noti, not the field name. Renaming the field keeps parsing working, but
     * changing the annotation value does not.
     */
    @SerializedName("noti")
    private ArrayList<NotificationAll> listNotification;

    public SuperSaleAll(int hour, int minute, ArrayList<NotificationAll> listNotification) {
        this.hour = hour;
        this.minute = minute;
        this.listNotification = listNotification;
    }

    public SuperSaleAll() {
    }

    public int getHour() {
        return hour;
    }

    public ArrayList<NotificationAll> getListNotification() {
        return listNotification;
    }

    public int getMinute() {
        return minute;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setListNotification(ArrayList<NotificationAll> listNotification) {
        this.listNotification = listNotification;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }
}
