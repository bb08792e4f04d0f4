package app.discovery2;

import android.content.Context;

import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.Security;
import app.discovery.rpc.Service;
import app.discovery.rpc.ServiceFlag;

import com.amazon.whisperlink.platform.DeclaredService;

/**
 * A service an application declares: started on demand (launch()) when a connection asks for it.
 * The first declared access level and security count; the flags are combined.
 */
public abstract class ServiceConfig implements DescribedEndpoint {
    private final Service description;
    /** Activity class to start, or null. */
    protected final String startAction;
    /** Service class to start, or null. */
    protected final String startService;
    protected final Context context;
    /** Package of the application. */
    protected final String packageName;

    protected ServiceConfig(DeclaredService declared) {
        int flags = 0;
        for (ServiceFlag flag : declared.d) {
            flags |= flag.getValue();
        }
        description = new Service(declared.a, declared.f,
                declared.b.isEmpty() ? AccessLevel.DEFAULT.getValue() : declared.b.get(0).getValue(),
                declared.c.isEmpty() ? Security.NONE.getValue() : declared.c.get(0).getValue(), flags,
                declared.e != null ? declared.e : (short) 0);
        startAction = declared.g;
        startService = declared.h;
        context = declared.i;
        packageName = declared.j;
    }

    /** Starts the application or service. */
    public abstract void launch();

    @Override
    public void connect() {
        launch();
    }

    @Override
    public String getId() {
        return description.getSid();
    }

    @Override
    public String getLabel() {
        return packageName;
    }

    @Override
    public Service getDescription() {
        return description;
    }
}
