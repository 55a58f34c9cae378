/*
 * Small stand-in replacement for the WinnerMicro one-shot smart-config library
 * (com.winnermicro.smartconfig), a vendor jar that no registry serves. Written from its caller
 * (interact.OneShotActivity).
 */
package com.winnermicro.smartconfig;

/**
 * How the Wi-Fi settings reach the device.
 */
public enum ConfigType {
    /**
     * UDP datagrams, see UdpOneShotConfig.
     */
    UDP
}
