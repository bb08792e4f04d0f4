/*
 * Endpoint that can register and also report its service description.
 */
package app.discovery2;

import app.discovery.rpc.Service;

public interface DescribedEndpoint extends Registrable {

    Service getDescription();

}
