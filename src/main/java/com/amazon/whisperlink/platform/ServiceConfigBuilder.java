package com.amazon.whisperlink.platform;

import app.discovery2.ServiceConfig;

/**
 * Builds the startable service of a declared service.
 */
public interface ServiceConfigBuilder {
    ServiceConfig build(DeclaredService declared);
}
