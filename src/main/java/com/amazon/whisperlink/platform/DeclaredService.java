package com.amazon.whisperlink.platform;

import android.content.Context;

import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.Security;
import app.discovery.rpc.ServiceFlag;

import java.util.ArrayList;
import java.util.List;

/**
 * A service as an application declares it (whisperplay.xml), before it is built.
 */
public class DeclaredService {
    /** Service id. */
    public String a;
    public final List<AccessLevel> b = new ArrayList<AccessLevel>();
    public final List<Security> c = new ArrayList<Security>();
    public final List<ServiceFlag> d = new ArrayList<ServiceFlag>();
    /** Version, or null when not declared. */
    public Short e;
    /** App data. */
    public String f;
    /** Activity class started for the service, or null. */
    public String g;
    /** Service class started for the service, or null. */
    public String h;
    public Context i;
    /** Package of the application. */
    public String j;
}
