// Stand-in for the application server's distributed object cache interface (not served; comes with the host).
package com.ibm.websphere.cache;

import java.util.Map;

/**
 * A named map shared by the applications of a server.
 */
public interface DistributedObjectCache extends Map {
    /**
     * Sets how many seconds an entry lives after it was put; zero or less keeps entries until
     * they are removed.
     */
    void setTimeToLive(int timeToLive);
}
