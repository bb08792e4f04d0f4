/*
 * A Service that has a name and holds one RegistrarListener callback.
 */
package rpc.server;

import app.discovery.rpc.RegistrarListener;

public interface CallbackAwareService extends Service {
    String getName();
    void setCallback(RegistrarListener registrarListener);
    RegistrarListener getCallback();
}
