package com.studio.main.models;

/**
 * One entry of the Gson list "noti" in SuperSaleAll. No field of it is read.
 */
public class NotificationAll {
}
