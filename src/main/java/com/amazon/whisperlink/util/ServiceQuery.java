package com.amazon.whisperlink.util;

import app.discovery.rpc.DescriptionQuery;

/**
 * Query for the devices offering a service: the service id goes in the filter, so no single
 * device is named. A null id asks for every device.
 */
public class ServiceQuery extends DescriptionQuery {
    public ServiceQuery(String sid) {
        super();
        this.filter = sid;
    }
}
