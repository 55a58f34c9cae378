/*
 * Small stand-in replacement for the WinnerMicro one-shot smart-config library
 * (com.winnermicro.smartconfig), a vendor jar that no registry serves. Written from its caller
 * (interact.OneShotActivity).
 */
package com.winnermicro.smartconfig;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

/**
 * Sends the Wi-Fi settings as one UDP datagram, repeated every SEND_INTERVAL_MS:
 * <pre>
 * [0]        n = SSID length in bytes (UTF-8, at most 255)
 * [1..n]     SSID
 * [n+1]      m = password length in bytes (UTF-8, at most 255; 0 for an open network)
 * [n+2..]    password
 * </pre>
 * to HOST_PROPERTY (default 255.255.255.255, the broadcast address) on DEVICE_PORT.
 * <p>
 * A device that took the settings answers, to the sender's address on UDP port 65534, with a
 * datagram holding its 6 MAC bytes. OneShotActivity lists each answer as the lowercase hex of
 * the payload (e.g. "0011223344aa") plus ";" and the sender's IP, and matches that hex against
 * the MAC address stored for each screen.
 */
class UdpOneShotConfig implements IOneShotConfig {

    /**
     * The UDP port devices listen on for the settings.
     */
    public static final int DEVICE_PORT = 65533;

    /**
     * System property naming the destination host.
     */
    public static final String HOST_PROPERTY = "led.smartconfig.host";

    private static final String DEFAULT_HOST = "255.255.255.255";
    private static final long SEND_INTERVAL_MS = 200;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private volatile boolean stopped;

    @Override
    public void start(String ssid, String password, int timeout, Context context) throws IOException {
        stopped = false;
        byte[] payload = buildPayload(ssid, password == null ? "" : password);
        InetAddress host = InetAddress.getByName(System.getProperty(HOST_PROPERTY, DEFAULT_HOST));
        long end = System.currentTimeMillis() + timeout * 1000L;
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setBroadcast(true);
            DatagramPacket packet = new DatagramPacket(payload, payload.length, host, DEVICE_PORT);
            while (!stopped && System.currentTimeMillis() < end) {
                socket.send(packet);
                try {
                    Thread.sleep(SEND_INTERVAL_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        } finally {
            socket.close();
        }
    }

    @Override
    public void stop() {
        stopped = true;
    }

    private static byte[] buildPayload(String ssid, String password) {
        byte[] ssidBytes = ssid.getBytes(UTF_8);
        byte[] pswBytes = password.getBytes(UTF_8);
        if (ssidBytes.length > 255 || pswBytes.length > 255) {
            throw new IllegalArgumentException("SSID and password must each fit in 255 bytes");
        }
        byte[] payload = new byte[2 + ssidBytes.length + pswBytes.length];
        payload[0] = (byte) ssidBytes.length;
        System.arraycopy(ssidBytes, 0, payload, 1, ssidBytes.length);
        payload[1 + ssidBytes.length] = (byte) pswBytes.length;
        System.arraycopy(pswBytes, 0, payload, 2 + ssidBytes.length, pswBytes.length);
        return payload;
    }
}
