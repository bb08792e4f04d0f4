package app.discovery2;

import android.content.Context;

import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.Security;
import app.discovery.rpc.Service;
import app.discovery.rpc.ServiceFlag;

import com.amazon.whisperlink.platform.DeclaredService;

/**
 * A service an application declares: started on demand (b()) when a connection asks for it.
 * The first declared access level and security count; the flags are combined.
 */
public abstract class ServiceConfig implements DescribedEndpoint {
    private final Service description;
    /** Activity class to start, or null. */
    protected final String g;
    /** Service class to start, or null. */
    protected final String h;
    protected final Context i;
    /** Package of the application. */
    protected final String j;

    protected ServiceConfig(DeclaredService declared) {
        int flags = 0;
        for (ServiceFlag flag : declared.d) {
            flags |= flag.getValue();
        }
        description = new Service(declared.a, declared.f,
                declared.b.isEmpty() ? AccessLevel.DEFAULT.getValue() : declared.b.get(0).getValue(),
                declared.c.isEmpty() ? Security.NONE.getValue() : declared.c.get(0).getValue(), flags,
                declared.e != null ? declared.e : (short) 0);
        g = declared.g;
        h = declared.h;
        i = declared.i;
        j = declared.j;
    }

    /** Starts the application or service. */
    public abstract void b();

    @Override
    public void connect() {
        b();
    }

    @Override
    public String getId() {
        return description.getSid();
    }

    @Override
    public String getLabel() {
        return j;
    }

    @Override
    public Service getDescription() {
        return description;
    }
}
