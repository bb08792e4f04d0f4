/*
 * Holds one action argument's name, direction, return value and related state variable, with
 * tag-name constants for these same four properties.
 */
package com.studio.main.connectsdk.discovery.provider.ssdp;

public class Argument {

    public static final String TAG = "argument";
    public static final String TAG_NAME = "name";
    public static final String TAG_DIRECTION = "direction";
    public static final String TAG_RETVAL = "retval";
    public static final String TAG_RELATED_STATE_VARIABLE = "relatedStateVariable";

    String mName;
    String mDirection;
    String mRetval;
    String mRelatedStateVariable;
}
