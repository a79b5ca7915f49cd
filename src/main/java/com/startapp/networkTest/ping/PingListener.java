/*
 * Receives one result per ping from the pinger it is set on.
 */
package com.startapp.networkTest.ping;

public interface PingListener {
    /** rtt is -1 for a ping that got no reply. */
    void onPingResult(long elapsed, long rtt);
}
