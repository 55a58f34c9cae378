/*
 * Small stand-in replacement for the WinnerMicro one-shot smart-config library
 * (com.winnermicro.smartconfig), a vendor jar that no registry serves. Written from its caller
 * (interact.OneShotActivity).
 */
package com.winnermicro.smartconfig;

import android.content.Context;

import java.io.IOException;

public interface IOneShotConfig {

    /**
     * Sends the network name and password to the devices until the timeout passes or stop is
     * called; it returns only then. Devices that took the settings answer on UDP port 65534,
     * which the caller listens to.
     *
     * @param timeout seconds
     */
    void start(String ssid, String password, int timeout, Context context) throws IOException;

    /**
     * Ends a running start early. Harmless when nothing runs.
     */
    void stop();
}
