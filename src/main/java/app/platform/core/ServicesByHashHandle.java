package app.platform.core;

import com.amazon.whisperlink.platform.j_2;
import com.amazon.whisperlink.platform.l_2;

/**
 * Gives access to the store of service lists by hash.
 */
public interface ServicesByHashHandle extends l_2 {
    j_2 getServicesByHash();
}
