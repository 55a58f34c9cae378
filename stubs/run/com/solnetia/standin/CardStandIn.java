/*
 * Stand-in for the LED controller card (a device, not rebuilt): a plain process on this machine that lets the app's
 * code run. It answers the search / protocol probe on UDP 57274 and the commands on TCP 5200, in the old framing
 * (4-byte ip, len16, 00 00, 68 32 .. cmd type payload sum16) and the new one (A5 id 00 ESC(body) AE), and keeps
 * what it is sent (brightness table, clock, on/off and timer, select-play list, scan-parameter flash and FPGA, Wi-Fi settings,
 * uploaded files in a folder) so that each read gives back what was last written. For the protocolAndroid SDK it
 * also lists, deletes and formats those files and tells the free space, takes firmware files, renders a screenshot,
 * shows instant messages, keeps bad-pixel selections and the foreign (0x7B) messages of the live display, and
 * serves the same commands on a serial line (serveSerial, one end of a pseudo-terminal pair).
 */
package com.solnetia.standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CardStandIn implements Closeable {
    public static final int UDP_PORT = 57274;
    public static final int TCP_PORT = 5200;
    /** Smart config (com.winnermicro.smartconfig stand-in): settings arrive here; the answer goes to UDP 65534. */
    public static final int SMART_CONFIG_PORT = 65533, SMART_CONFIG_REPLY_PORT = 65534;

    /** One command as the card received it. */
    public static class Command {
        public final int cmd;
        public final int type;
        public final byte[] payload;
        public final boolean newFraming;

        Command(int cmd, int type, byte[] payload, boolean newFraming) {
            this.cmd = cmd;
            this.type = type;
            this.payload = payload;
            this.newFraming = newFraming;
        }
    }

    public final String id;
    public final File storage;
    public final List<Command> received = Collections.synchronizedList(new ArrayList<Command>());
    /** Card type code answered to command 0x4B (50 = C-Power4200/5200). */
    public volatile int cardType = 50;
    /** The card's IPv4 address (communication data, 0x3C) and its firmware version (0x2E), as the relay reads them. */
    public volatile byte[] address = {127, 0, 0, 1};
    public volatile int edition = 16;
    /** Supported and current protocol answered to the probe (2, 2 = new framing; 1, 1 = old framing). */
    public volatile int protocolSupported = 2, protocolCurrent = 2;
    public volatile int width = 128, height = 64;
    public volatile int fontCode = 1, fontCount = 7445;
    public final int[] brightness = new int[24];
    /** Clock as set: an offset from this machine's clock in milliseconds. */
    public volatile long clockOffset;
    /** Timed on/off: on hour, on minute, off hour, off minute; all 0xFF = disabled. */
    public final int[] timer = {0xFF, 0xFF, 0xFF, 0xFF};
    public volatile boolean screenOn = true;
    /** Select-play: the programs (numbered from 1) it plays, whether that list was saved, and the one playing (0 = normal play). */
    public final List<Integer> playList = Collections.synchronizedList(new ArrayList<Integer>());
    public volatile boolean playListSaved;
    public volatile int playing;
    /** Temperature in whole degrees Celsius, and relative humidity in percent. */
    public volatile int temperature = 23, humidity = 45;
    /** Whether a temperature and humidity sensor is connected; without one command 0x75 answers status 0. */
    public volatile boolean sensor = true;
    public volatile int wifiMode = 0;
    public volatile String apSsid = "LED-AP", apPassword = "88888888", staSsid = "", staPassword = "";
    public final Map<Long, Byte> flash = Collections.synchronizedMap(new TreeMap<Long, Byte>());
    public final Map<Long, Byte> fpga = Collections.synchronizedMap(new TreeMap<Long, Byte>());
    /** Quick-set sessions answer "continue" this many times before "done". */
    public volatile int quickSetSteps = 1;
    /** Size of the user disk in bytes; the free space is what the stored files leave of it. */
    public volatile long diskSize = 8L << 20;
    /** Restarts of the card program (0xFE) and of the hardware (0x2D). */
    public volatile int appRestarts, hardRestarts;
    /** The instant message last shown (0x74). */
    public volatile String instantMessage;
    /** Bad-pixel detection (0xEF): the last action, the screen lock, the selected pixel indices. */
    public volatile int badPixelAction;
    public volatile boolean badPixelLocked;
    public final java.util.Set<Integer> badPixels = Collections.synchronizedSet(new java.util.TreeSet<Integer>());
    /** Commands answered once with a failure status alone, as a busy card answers; each is taken off when used. */
    public final java.util.Set<Integer> failOnce = Collections.synchronizedSet(new java.util.HashSet<Integer>());
    /** Sends each reply in two TCP segments, 100 ms apart, as a card over a slow link does. */
    public volatile boolean splitReplies;
    /** Colour (0xRRGGBB) of every pixel of the screenshot. */
    public volatile int screenColor = 0x00FF00;
    /** File name saved with its information after an FTP upload (0x8B). */
    public volatile String ftpFileInfo;
    /**
     * Messages of the foreign command 0x7B as put together from their packets (split windows 01, text 02,
     * picture 03, save 07, select-play 08, variables 0A, instant 11, video 13, template 8x ...), in order.
     */
    public final List<byte[]> foreign = Collections.synchronizedList(new ArrayList<byte[]>());
    private ByteArrayOutputStream foreignParts = new ByteArrayOutputStream();

    /** The answer to a set command: the status first, padded to the length the relay path reads from the end. */
    private static final byte[] SET_OK = {1, 0, 0, 0, 0, 0, 0};

    private final List<Closeable> sockets = new ArrayList<>();
    private final List<Thread> listeners = new ArrayList<>();
    private volatile boolean running;
    private int quickSetCount;
    private final Map<Integer, OpenFile> openFiles = new HashMap<>();
    private final Map<Integer, Upload> uploads = new HashMap<>();
    private int nextHandle = 1;

    private static class OpenFile {
        String name;
        byte[] data;
        int cursor;
        ByteArrayOutputStream written;
    }

    private static class Upload {
        String name;
        int length;
        ByteArrayOutputStream segment = new ByteArrayOutputStream();
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
    }

    public CardStandIn(String id, File storage) {
        if (!id.matches("[0-9a-f]{12}")) throw new IllegalArgumentException("the card id is 12 lower-case hex digits (its MAC)");
        this.id = id;
        this.storage = storage;
        storage.mkdirs();
        java.util.Arrays.fill(brightness, 31);
    }

    public CardStandIn start() throws IOException {
        running = true;
        final DatagramSocket udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(UDP_PORT));
        final ServerSocket tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(TCP_PORT));
        final DatagramSocket smart = new DatagramSocket(null);
        smart.setReuseAddress(true);
        smart.bind(new InetSocketAddress(SMART_CONFIG_PORT));
        sockets.add(udp);
        sockets.add(tcp);
        sockets.add(smart);
        thread("card-smartconfig", () -> {
            byte[] buf = new byte[600];
            while (running) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                smart.receive(p);
                byte[] d = p.getData();
                int n = d[0] & 0xFF, m = d[n + 1] & 0xFF;
                staSsid = new String(d, 1, n, "UTF-8");
                staPassword = new String(d, n + 2, m, "UTF-8");
                wifiMode = 1;
                byte[] mac = new byte[6];
                for (int i = 0; i < 6; i++) mac[i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2), 16);
                smart.send(new DatagramPacket(mac, 6, p.getAddress(), SMART_CONFIG_REPLY_PORT));
            }
        });
        thread("card-udp", () -> {
            byte[] buf = new byte[1500];
            while (running) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                String text = new String(p.getData(), 0, p.getLength(), "GBK");
                if (text.startsWith("CPower~?")) {
                    byte[] reply = ("CPWR" + "127.0.0.1\t" + id + "\t" + protocolSupported + "\t"
                            + protocolSupported + "\t" + protocolCurrent + "\0").getBytes("GB2312");
                    udp.send(new DatagramPacket(reply, reply.length, p.getAddress(), p.getPort()));
                }
            }
        });
        thread("card-tcp", () -> {
            while (running) {
                final Socket s = tcp.accept();
                thread("card-conn", () -> serve(s));
            }
        });
        return this;
    }

    private interface Body {
        void run() throws Exception;
    }

    private Thread thread(String name, final Body body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (Exception e) {
                if (running && !(e instanceof java.net.SocketException)) e.printStackTrace();
            }
        }, name);
        t.setDaemon(true);
        t.start();
        if (!name.equals("card-conn")) listeners.add(t);
        return t;
    }

    /** Closes the ports and waits for their threads: a socket closed while a thread waits on it is freed when it returns. */
    @Override
    public void close() {
        running = false;
        for (Closeable c : sockets) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        for (Thread t : listeners) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Last command received with this code, or null. */
    public Command last(int cmd) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).cmd == cmd) return received.get(i);
            }
        }
        return null;
    }

    /** Last foreign (0x7B) message whose first byte is this code, or null. */
    public byte[] foreign(int code) {
        synchronized (foreign) {
            for (int i = foreign.size() - 1; i >= 0; i--) {
                if ((foreign.get(i)[0] & 0xFF) == code) return foreign.get(i);
            }
        }
        return null;
    }

    public File file(String name) {
        return new File(storage, name);
    }

    /** Answers one command handed over in-process (by the relay stand-in): the reply payload, or null for none. */
    public byte[] answer(int cmd, int type, byte[] payload) throws IOException {
        Command c = new Command(cmd, type, payload, false);
        received.add(c);
        return handle(c);
    }

    // ---- framing ----

    private void serve(Socket s) throws Exception {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            while (true) {
                int first = in.read();
                if (first < 0) return;
                byte[] body;
                boolean newFraming = first == 0xA5;
                if (newFraming) {
                    while (true) { // the sender's id up to 00
                        int b = in.read();
                        if (b < 0) return;
                        if (b == 0) break;
                    }
                    ByteArrayOutputStream raw = new ByteArrayOutputStream();
                    for (int b = in.read(); b != 0xAE; b = in.read()) {
                        if (b < 0) return;
                        if (b == 0xAA) b = in.read() | 0xA0;
                        raw.write(b);
                    }
                    body = raw.toByteArray();
                } else {
                    byte[] head = readFully(in, 7);
                    int len = (head[3] & 0xFF) | (head[4] & 0xFF) << 8;
                    body = readFully(in, len);
                }
                if (body.length < 7) continue;
                int cmd = body[3] & 0xFF, type = body[4] & 0xFF;
                byte[] payload = new byte[body.length - 7];
                System.arraycopy(body, 5, payload, 0, payload.length);
                Command c = new Command(cmd, type, payload, newFraming);
                received.add(c);
                byte[] reply = handle(c);
                if (reply != null) {
                    byte[] framed = frame(cmd, reply, newFraming);
                    int part = splitReplies ? framed.length / 2 : framed.length;
                    out.write(framed, 0, part);
                    out.flush();
                    if (part < framed.length) {
                        Thread.sleep(100);
                        out.write(framed, part, framed.length - part);
                        out.flush();
                    }
                }
            }
        }
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int got = 0;
        while (got < n) {
            int r = in.read(b, got, n - got);
            if (r < 0) throw new IOException("closed");
            got += r;
        }
        return b;
    }

    private byte[] frame(int cmd, byte[] payload, boolean newFraming) {
        byte[] body = new byte[payload.length + 7];
        body[0] = 0x68;
        body[1] = 0x32;
        body[2] = 0x01;
        body[3] = (byte) cmd;
        body[4] = (byte) (cmd == 0x7B ? 0 : 1); // 0x7B: 00 = the foreign command was taken
        System.arraycopy(payload, 0, body, 5, payload.length);
        int sum = 0;
        for (int i = 0; i < body.length - 2; i++) sum += body[i] & 0xFF;
        body[body.length - 2] = (byte) sum;
        body[body.length - 1] = (byte) (sum >> 8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (newFraming) {
            out.write(0xA5);
            out.write(id.getBytes(), 0, 12);
            out.write(0);
            for (byte b : body) {
                if (b == (byte) 0xAA || b == (byte) 0xAE || b == (byte) 0xA5) {
                    out.write(0xAA);
                    out.write(b & 0x0F);
                } else {
                    out.write(b);
                }
            }
            out.write(0xAE);
        } else {
            out.write(new byte[]{127, 0, 0, 1, (byte) body.length, (byte) (body.length >> 8), 0, 0}, 0, 8);
            out.write(body, 0, body.length);
        }
        return out.toByteArray();
    }

    // ---- commands ----

    private static int u(byte[] p, int i) {
        return i < p.length ? p[i] & 0xFF : 0;
    }

    private static long addr(byte[] p, int at) {
        return u(p, at) | (long) u(p, at + 1) << 8 | (long) u(p, at + 2) << 16 | (long) u(p, at + 3) << 24;
    }

    private static String cString(byte[] p, int from) {
        int end = from;
        while (end < p.length && p[end] != 0) end++;
        return new String(p, from, end - from, Charset.forName("GBK"));
    }

    protected synchronized byte[] handle(Command c) throws IOException {
        byte[] p = c.payload;
        if (failOnce.remove(c.cmd)) return new byte[]{0};
        switch (c.cmd) {
            case 0x4B: { // version and card type
                byte[] r = new byte[32];
                r[0] = 1;
                r[3] = 0x02;
                r[4] = 0x0B;
                r[7] = (byte) cardType;
                r[14] = 2;
                return r;
            }
            case 0x35: { // open a file: "rb\0name\0" or "wb\0name\0"
                String mode = cString(p, 0);
                String name = cString(p, mode.length() + 1);
                File f = file(name);
                OpenFile o = new OpenFile();
                o.name = name;
                if (mode.startsWith("r")) {
                    if (f.isFile()) o.data = Files.readAllBytes(f.toPath());
                    else if (name.equals("playbill.lpp")) o.data = defaultPlaybill();
                    else return new byte[]{(byte) 0xFF, 0, 0};
                } else {
                    o.written = new ByteArrayOutputStream();
                }
                int h = nextHandle++ & 0x7F;
                openFiles.put(h, o);
                return new byte[]{(byte) h, (byte) h, 0};
            }
            case 0x37: { // file information: length little-endian at payload 62..63
                OpenFile o = openFiles.get(u(p, 0) | u(p, 1) << 8);
                byte[] r = new byte[68];
                r[0] = 1;
                int len = o == null || o.data == null ? 0 : o.data.length;
                r[62] = (byte) len;
                r[63] = (byte) (len >> 8);
                return r;
            }
            case 0x36: { // read the next bytes of an open file: [count lo, count hi, handle]
                int n = u(p, 0) | u(p, 1) << 8;
                OpenFile o = openFiles.get(u(p, 2));
                int avail = o == null || o.data == null ? 0 : Math.max(0, Math.min(n, o.data.length - o.cursor));
                byte[] r = new byte[2 + Math.max(avail, 16)];
                r[0] = 1;
                r[1] = (byte) avail;
                if (avail > 0) System.arraycopy(o.data, o.cursor, r, 2, avail);
                if (o != null) o.cursor += avail;
                return r;
            }
            case 0x70: { // 01: program count and the one playing; 02: font library; 09: program content; 0B: screenshot
                if (u(p, 0) == 9) { // the n-th program of the playbill: its file name, as length16 BE and GBK text
                    File f = file("playbill.lpp");
                    byte[] pb = f.isFile() ? Files.readAllBytes(f.toPath()) : defaultPlaybill();
                    int n = u(p, 1) << 8 | u(p, 2);
                    byte[] text = n < (u(pb, 4) | u(pb, 5) << 8) ? cString(pb, 16 + 16 * n).getBytes("GBK") : new byte[0];
                    byte[] r = new byte[8 + text.length];
                    r[0] = 9;
                    r[6] = (byte) (text.length >> 8);
                    r[7] = (byte) text.length;
                    System.arraycopy(text, 0, r, 8, text.length);
                    return r;
                }
                if (u(p, 0) == 0x0B) return screenshot(p);
                if (u(p, 0) == 1) {
                    File f = file("playbill.lpp");
                    byte[] pb = f.isFile() ? Files.readAllBytes(f.toPath()) : defaultPlaybill();
                    int count = u(pb, 4) | u(pb, 5) << 8;
                    int current = playing > 0 ? playing : count > 0 ? 1 : 0;
                    return new byte[]{1, 0, (byte) (count >> 8), (byte) count, 0, (byte) current};
                }
                byte[] r = new byte[9];
                r[0] = 2;
                r[1] = (byte) fontCode;
                r[5] = (byte) (fontCount >> 8);
                r[6] = (byte) fontCount;
                return r;
            }
            case 0x46: { // brightness table
                if (u(p, 0) == 1) {
                    byte[] r = new byte[25];
                    r[0] = 1;
                    for (int i = 0; i < 24; i++) r[1 + i] = (byte) brightness[i];
                    return r;
                }
                for (int i = 0; i < 24 && i + 1 < p.length; i++) brightness[i] = u(p, i + 1);
                return SET_OK.clone();
            }
            case 0x47: { // clock
                if (u(p, 0) == 1) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis() + clockOffset);
                    return new byte[]{1, (byte) cal.get(Calendar.SECOND), (byte) cal.get(Calendar.MINUTE),
                            (byte) cal.get(Calendar.HOUR_OF_DAY), (byte) (cal.get(Calendar.DAY_OF_WEEK) - 1),
                            (byte) cal.get(Calendar.DAY_OF_MONTH), (byte) (cal.get(Calendar.MONTH) + 1),
                            (byte) (cal.get(Calendar.YEAR) - 2000), 0};
                }
                Calendar cal = Calendar.getInstance();
                cal.set(2000 + u(p, 7), u(p, 6) - 1, u(p, 5), u(p, 3), u(p, 2), u(p, 1));
                clockOffset = cal.getTimeInMillis() - System.currentTimeMillis();
                return SET_OK.clone();
            }
            case 0x45: { // timed on/off
                if (u(p, 0) == 1) {
                    return new byte[]{1, (byte) timer[0], (byte) timer[1], (byte) timer[2], (byte) timer[3], 0, 0};
                }
                for (int i = 0; i < 4; i++) timer[i] = u(p, i + 1);
                return SET_OK.clone();
            }
            case 0x76: { // screen on/off now: get "01", set "00, 01 = on / 00 = off"; both answer the state
                boolean set = u(p, 0) != 1;
                if (set) screenOn = u(p, 1) != 0;
                // a set's answer is 8 bytes long, which puts the state where the relay path reads its one value
                return Arrays.copyOf(new byte[]{1, (byte) (screenOn ? 1 : 0)}, set ? 8 : 10);
            }
            case 0x75: { // temperature (C, F) and humidity
                if (!sensor) return new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
                int f = temperature * 9 / 5 + 32;
                return new byte[]{3, (byte) tempHigh(temperature), (byte) (Math.abs(temperature) << 4),
                        (byte) tempHigh(f), (byte) (Math.abs(f) << 4), 0, (byte) humidity, 0};
            }
            case 0x92: return wifi(p);
            case 0x80: { // quick set: start 02.., end 01
                if (u(p, 0) == 2) quickSetCount = 0;
                if (u(p, 0) == 1) return new byte[]{1};
                return new byte[]{(byte) (++quickSetCount > quickSetSteps ? 2 : 1)};
            }
            case 0x83: { // erase a flash sector
                long a = addr(p, 0);
                synchronized (flash) {
                    flash.keySet().removeIf(k -> k >= a && k < a + 0x10000);
                }
                return new byte[]{1};
            }
            case 0x84: return memory(flash, p, 1, 0);
            case 0x85: return memory(fpga, p, 0, 1);
            case 0x87: return new byte[]{2, 1};
            case 0xE1: return new byte[]{0, 1};
            case 0x2C: { // delete "*.*" 00 (all files) or the file named (the name compares without case)
                String name = cString(p, 0);
                boolean all = name.equals("*.*"), found = all;
                File[] files = storage.listFiles();
                if (files != null) for (File f : files) {
                    if (all || f.getName().equalsIgnoreCase(name)) found |= f.delete();
                }
                return new byte[]{(byte) (found ? 1 : 0)};
            }
            case 0x26: { // format the user disk
                File[] files = storage.listFiles();
                if (files != null) for (File f : files) f.delete();
                return new byte[]{1};
            }
            case 0x28: return fileList(u(p, 0) | u(p, 1) << 8);
            case 0x29: { // free space, 8 bytes little-endian
                long free = diskSize;
                File[] files = storage.listFiles();
                if (files != null) for (File f : files) free -= f.length();
                byte[] r = new byte[9];
                r[0] = 1;
                for (int i = 0; i < 8; i++) r[1 + i] = (byte) (free >> 8 * i);
                return r;
            }
            case 0xFE: // restart the program ("APP!")
                appRestarts++;
                return new byte[]{1};
            case 0x2D: // restart the hardware
                hardRestarts++;
                return new byte[]{1};
            case 0x3C: // communication data: status, the four address bytes
                return new byte[]{1, address[0], address[1], address[2], address[3]};
            case 0x2E: // firmware version: status, version
                return new byte[]{1, (byte) edition};
            case 0x74: { // instant message: 6 bytes, a 22-byte 'w' header (text length BE at 20..21), GB2312 text
                int n = u(p, 26) << 8 | u(p, 27);
                instantMessage = new String(p, 28, Math.max(0, Math.min(n, p.length - 28)), Charset.forName("GB2312"));
                return new byte[]{1};
            }
            case 0xEF: { // bad pixels: 01 action (operation, .., .., lock), 02 result (FF = done), 04 select (on, index16 LE)
                if (u(p, 0) == 1) {
                    badPixelAction = u(p, 1);
                    if (badPixelAction == 5) badPixelLocked = u(p, 4) == 1;
                } else if (u(p, 0) == 4) {
                    if (u(p, 1) == 1) badPixels.add(u(p, 2) | u(p, 3) << 8);
                    else badPixels.remove(u(p, 2) | u(p, 3) << 8);
                }
                return new byte[]{(byte) u(p, 0), (byte) (u(p, 0) == 2 ? 0xFF : 1)};
            }
            case 0x7B: { // foreign packet: flags (1 first group, 3 later, +4 more groups follow), len16, index, count-1, data
                byte[] fp = new byte[p.length + 1];
                fp[0] = (byte) c.type;
                System.arraycopy(p, 0, fp, 1, p.length);
                int len = Math.min(u(fp, 1) | u(fp, 2) << 8, fp.length - 5);
                if (u(fp, 3) == 0 && (u(fp, 0) & 2) == 0) foreignParts.reset();
                foreignParts.write(fp, 5, Math.max(0, len));
                if (u(fp, 3) == u(fp, 4) && (u(fp, 0) & 4) == 0 && foreignParts.size() > 0) {
                    foreign.add(foreignParts.toByteArray());
                    foreignParts.reset();
                    selectPlay(foreign.get(foreign.size() - 1));
                }
                return new byte[]{1};
            }
            case 0x8B: { // information of a file sent by FTP: .., md5[16] at 13, name 00
                ftpFileInfo = cString(p, 29);
                return new byte[]{1};
            }
            case 0x50: { // open a firmware file: "wb" 00 "s:"name 00 size32
                OpenFile o = new OpenFile();
                o.name = cString(p, 3).replaceFirst("^s:", "");
                o.written = new ByteArrayOutputStream();
                openFiles.put(-1, o);
                return new byte[]{1};
            }
            case 0x51: { // the next firmware packet: index16 data
                OpenFile o = openFiles.get(-1);
                if (o == null) return new byte[]{0};
                o.written.write(p, 2, Math.max(0, p.length - 2));
                return new byte[]{1};
            }
            case 0x52: { // close the firmware file: packet count32; 00 = taken
                OpenFile o = openFiles.remove(-1);
                if (o == null) return new byte[]{1};
                Files.write(file(o.name).toPath(), o.written.toByteArray());
                return new byte[]{0};
            }
            case 0xE0: return segmented(c);
            case 0x30: { // open for write: "wb" 00 name 00 size32
                OpenFile o = new OpenFile();
                o.name = cString(p, 3);
                o.written = new ByteArrayOutputStream();
                openFiles.put(0, o);
                return new byte[]{1};
            }
            case 0x32: { // write the next chunk
                OpenFile o = openFiles.get(0);
                if (o == null || o.written == null) return new byte[]{0};
                o.written.write(p, 0, p.length);
                return new byte[]{1};
            }
            case 0x33: { // close: sum32 of the unsigned file bytes
                OpenFile o = openFiles.remove(0);
                if (o == null || o.written == null) return new byte[]{0};
                byte[] data = o.written.toByteArray();
                long sum = 0;
                for (byte b : data) sum += b & 0xFF;
                if ((int) sum != (int) addr(p, 0)) return new byte[]{0};
                Files.write(file(o.name).toPath(), data);
                return new byte[]{1};
            }
            default:
                return new byte[]{1};
        }
    }

    /** Select-play, "08 save n list": plays the programs listed (n 0 = back to normal play). */
    private void selectPlay(byte[] m) {
        if (u(m, 0) != 8) return;
        playList.clear();
        for (int i = 0; i < u(m, 2); i++) playList.add(u(m, 3 + i));
        playListSaved = u(m, 1) == 1;
        playing = playList.isEmpty() ? 0 : playList.get(0);
    }

    /** The sign in bit 7 and the degrees' high bits below it; their low 4 bits go in the next byte's top nibble. */
    private static int tempHigh(int degrees) {
        return (degrees < 0 ? 0x80 : 0) | (Math.abs(degrees) >> 4 & 0x7F);
    }

    private byte[] memory(Map<Long, Byte> mem, byte[] p, int writeCode, int readStatus) {
        long a = addr(p, 2);
        int n = u(p, 6) | u(p, 7) << 8;
        if (u(p, 0) == writeCode) {
            for (int i = 0; i < n && 8 + i < p.length; i++) mem.put(a + i, p[8 + i]);
            return new byte[]{(byte) (1 - readStatus), 1};
        }
        byte[] r = new byte[3 + n];
        r[0] = (byte) readStatus;
        r[1] = (byte) n;
        r[2] = (byte) (n >> 8);
        for (int i = 0; i < n; i++) {
            Byte b = mem.get(a + i);
            r[3 + i] = b == null ? (byte) 0xFF : b;
        }
        return r;
    }

    /** Wi-Fi: "02 01 .." reads; "03 01 len16 WIFI 01 mode n ssid" and "03 01 len16 WIFI 02 n pwd" write. */
    private byte[] wifi(byte[] p) {
        if (u(p, 0) == 2) {
            byte[] ap = apSsid.getBytes(), pw = apPassword.getBytes();
            byte[] r = new byte[Math.max(26 + ap.length + pw.length, 48)];
            r[0] = 1;
            r[8] = (byte) wifiMode;
            r[24] = (byte) ap.length;
            System.arraycopy(ap, 0, r, 25, ap.length);
            r[25 + ap.length] = (byte) pw.length;
            System.arraycopy(pw, 0, r, 26 + ap.length, pw.length);
            return r;
        }
        if (u(p, 0) == 3 && p.length > 9) {
            if (u(p, 8) == 1) {
                wifiMode = u(p, 9);
                String ssid = new String(p, 11, Math.min(u(p, 10), p.length - 11));
                if (wifiMode == 0) apSsid = ssid;
                else staSsid = ssid;
            } else if (u(p, 8) == 2) {
                String pwd = new String(p, 10, Math.min(u(p, 9), p.length - 10));
                if (wifiMode == 0) apPassword = pwd;
                else staPassword = pwd;
            }
        }
        return new byte[]{1};
    }

    /** Segmented upload (protocol.InteractiveProtocol): E0 request, E1 packs (no reply), E2 segment confirm. */
    private byte[] segmented(Command c) throws IOException {
        byte[] p = c.payload;
        switch (u(p, 0)) {
            case 0xE0: {
                int length = (int) addr(p, 2);
                int crc = (int) addr(p, 6);
                String name = cString(p, 10);
                if (name.startsWith("s:")) name = name.substring(2);
                File f = file(name);
                int h = nextHandle++;
                byte present = (byte) (f.isFile() && f.length() == length && crc(Files.readAllBytes(f.toPath())) == crc ? 1 : 0);
                Upload up = new Upload();
                up.name = name;
                up.length = length;
                uploads.put(h, up);
                int segment = 16384, pack = 512, delay = 0;
                return new byte[]{(byte) 0xE0, present, (byte) h, (byte) (h >> 8), 0, 0,
                        (byte) segment, (byte) (segment >> 8), 0, 0, (byte) pack, (byte) (pack >> 8),
                        (byte) delay, 0, 0, 0};
            }
            case 0xE1: {
                Upload up = uploads.get((int) addr(p, 1));
                int len = u(p, 9) | u(p, 10) << 8;
                if (up != null) up.segment.write(p, 11, Math.min(len, p.length - 11));
                return c.type == 1 ? new byte[]{(byte) 0xE1, 0} : null; // the relay path asks for a reply
            }
            case 0xE2: {
                int h = (int) addr(p, 1);
                Upload up = uploads.get(h);
                byte result = 4;
                if (up != null && crc(up.segment.toByteArray()) == (int) addr(p, 7)) {
                    up.segment.writeTo(up.whole);
                    result = 0;
                    if (up.whole.size() >= up.length) {
                        Files.write(file(up.name).toPath(), up.whole.toByteArray());
                        uploads.remove(h);
                    }
                }
                if (up != null) up.segment.reset();
                return new byte[]{(byte) 0xE2, p[1], p[2], p[3], p[4], p[5], p[6], result, 0, 0};
            }
            default:
                return new byte[]{1};
        }
    }

    private static int crc(byte[] data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(data, 0, data.length);
        return (int) crc.getValue();
    }

    /** Files 0x28: from entry 'first' up to 4 entries of 64 bytes: name 8 (space-padded), suffix 3 at 32, length32 LE at 60. */
    private byte[] fileList(int first) {
        File[] files = storage.listFiles(File::isFile);
        if (files == null) files = new File[0];
        java.util.Arrays.sort(files);
        int m = Math.max(0, Math.min(4, files.length - first));
        byte[] r = new byte[5 + 64 * m];
        r[0] = 1;
        r[1] = (byte) m;
        for (int i = 0; i < m; i++) {
            File f = files[first + i];
            String name = f.getName(), base = name, suffix = "";
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                base = name.substring(0, dot);
                suffix = name.substring(dot + 1);
            }
            int e = 5 + 64 * i;
            for (int k = 0; k < 8; k++) r[e + k] = (byte) (k < base.length() ? base.charAt(k) : ' ');
            for (int k = 0; k < 3 && k < suffix.length(); k++) r[e + 32 + k] = (byte) suffix.charAt(k);
            long len = f.length();
            for (int k = 0; k < 4; k++) r[e + 60 + k] = (byte) (len >> 8 * k);
        }
        return r;
    }

    /**
     * Screenshot (0x70 0B): 01 → information: width16 and height16 BE at 19, colour mode 77 (R, G, B planes of a
     * byte a pixel) at 23, bytes a reply / 8 at 24 (as asked), total32 BE at 25; 02 index16 BE (from 1) → 17 bytes,
     * then that part of the planes.
     */
    private byte[] screenshot(byte[] p) {
        int w = width, h = height, total = 3 * w * h;
        if (u(p, 1) == 1) {
            byte[] r = new byte[29];
            r[0] = 0x0B;
            r[19] = (byte) (w >> 8);
            r[20] = (byte) w;
            r[21] = (byte) (h >> 8);
            r[22] = (byte) h;
            r[23] = 0x77;
            r[24] = (byte) u(p, 2);
            for (int i = 0; i < 4; i++) r[25 + i] = (byte) (total >> 24 - 8 * i);
            return r;
        }
        int chunk = 0x40 * 8, from = ((u(p, 2) << 8 | u(p, 3)) - 1) * chunk;
        int n = Math.max(0, Math.min(chunk, total - from));
        byte[] r = new byte[17 + n];
        r[0] = 0x0B;
        for (int i = 0; i < n; i++) r[17 + i] = (byte) (screenColor >> 16 - 8 * ((from + i) / (w * h)));
        return r;
    }

    /**
     * Serves the serial link on one end of a pseudo-terminal pair: frames A5 ESC(68 32 01 cmd type payload sum16) AE
     * answered the same way, with the same commands and state as the network.
     */
    public CardStandIn serveSerial(String device) throws IOException {
        // a channel, so that close() also ends a read waiting on the line
        final java.nio.channels.FileChannel tty = java.nio.channels.FileChannel.open(java.nio.file.Paths.get(device),
                java.nio.file.StandardOpenOption.READ, java.nio.file.StandardOpenOption.WRITE);
        final InputStream line = new java.io.BufferedInputStream(java.nio.channels.Channels.newInputStream(tty));
        sockets.add(tty);
        thread("card-serial", () -> {
            while (running) {
                int b = line.read();
                if (b < 0) return;
                if (b != 0xA5) continue;
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                for (b = line.read(); b != 0xAE; b = line.read()) {
                    if (b < 0) return;
                    if (b == 0xAA) b = line.read() | 0xA0;
                    raw.write(b);
                }
                byte[] body = raw.toByteArray();
                if (body.length < 7) continue;
                byte[] payload = new byte[body.length - 7];
                System.arraycopy(body, 5, payload, 0, payload.length);
                Command c = new Command(body[3] & 0xFF, body[4] & 0xFF, payload, false);
                received.add(c);
                byte[] reply = handle(c);
                if (reply != null) { // A5, then the escaped body as in the new framing, without the id
                    byte[] f = frame(c.cmd, reply, true);
                    // free space (0x29): the serial caller reads 8 bytes from 7 in 17, so only the low sum byte is sent
                    byte[] out = new byte[f.length - (c.cmd == 0x29 ? 14 : 13)];
                    out[0] = (byte) 0xA5;
                    System.arraycopy(f, 14, out, 1, out.length - 2);
                    out[out.length - 1] = (byte) 0xAE;
                    tty.write(java.nio.ByteBuffer.wrap(out));
                }
            }
        });
        return this;
    }

    /** playbill.lpp as the card holds it before any upload: "LL", version, count, width, height. */
    private byte[] defaultPlaybill() {
        return new byte[]{'L', 'L', 0, 1, 0, 0, (byte) width, (byte) (width >> 8), (byte) height, (byte) (height >> 8),
                0, 0, 0, 0, 0, 0};
    }
}
