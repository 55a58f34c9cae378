/*
 * Small stand-in replacement for the WinnerMicro one-shot smart-config library
 * (com.winnermicro.smartconfig), a vendor jar that no registry serves. Written from its caller
 * (interact.OneShotActivity).
 */
package com.winnermicro.smartconfig;

public class SmartConfigFactory {

    public IOneShotConfig createOneShotConfig(ConfigType type) {
        switch (type) {
            case UDP:
                return new UdpOneShotConfig();
            default:
                throw new IllegalArgumentException("unsupported config type " + type);
        }
    }
}
