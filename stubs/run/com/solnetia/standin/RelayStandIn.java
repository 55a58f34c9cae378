/*
 * Stand-in for the relay server of "4G" mode (the server behind protocolAndroid.LMServerConn and
 * RemoteConnectProtocol, TCP 18202): a plain process on this machine. Frames are "LMMSGPUB", message type, 00,
 * content length (4 bytes LE), content. It logs in the users it holds, answers heartbeats, lists its cards (each
 * CardStandIn added with a group name) with their online state, locks and unlocks a card for one session, and hands
 * the card frame of each "send data" message to the card stand-in in-process. The answer to send data is one write:
 * a 15-byte "forwarded" packet (type 05 0F, status 1), then a packet whose content is 05, the card id as
 * [len+1] id 00, and the card's reply frame 68 32 01 cmd 01 payload sum16, which the app reads from the end.
 */
package com.solnetia.standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RelayStandIn implements Closeable {
    public static final int PORT = 18202;

    private static final int LOGIN = 1, HEARTBEAT = 2, GET_PEER = 3, SEND_DATA = 5, LOCK_CARD = 6;

    private static class Device {
        final CardStandIn card;
        final String group;
        volatile boolean online = true;

        Device(CardStandIn card, String group) {
            this.card = card;
            this.group = group;
        }
    }

    private final Map<String, String> users = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, Device> devices = Collections.synchronizedMap(new LinkedHashMap<String, Device>());
    /** Card id → the session that holds its lock. */
    private final Map<String, Object> locks = new HashMap<>();
    private final List<Closeable> sockets = Collections.synchronizedList(new ArrayList<Closeable>());
    private final ServerSocket server;
    private volatile boolean running = true;
    private Thread acceptor;

    public RelayStandIn(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        sockets.add(server);
        Thread t = new Thread(() -> {
            try {
                while (running) {
                    final Socket s = server.accept();
                    sockets.add(s);
                    Thread c = new Thread(() -> serve(s), "relay-conn");
                    c.setDaemon(true);
                    c.start();
                }
            } catch (IOException e) {
                if (running) e.printStackTrace();
            }
        }, "relay-accept");
        t.setDaemon(true);
        t.start();
        acceptor = t;
    }

    public RelayStandIn addUser(String name, String password) {
        users.put(name, password);
        return this;
    }

    /** Lists a card under its 12-character id in the given group, online. */
    public RelayStandIn addCard(CardStandIn card, String group) {
        devices.put(card.id, new Device(card, group));
        return this;
    }

    /** An offline card is listed with online state 0 and can be neither locked nor reached. */
    public void setOnline(String id, boolean online) {
        devices.get(id).online = online;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() {
        running = false;
        synchronized (sockets) {
            for (Closeable c : sockets) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }
        try { // the port is freed once the accepting thread returns
            acceptor.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- one session a connection ----

    private void serve(Socket s) {
        Object session = new Object();
        Set<String> held = new HashSet<>();
        String user = null;
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] head = readFully(in, 14);
                if (head == null || !new String(head, 0, 8, "ISO-8859-1").equals("LMMSGPUB")) return;
                int length = (head[10] & 0xFF) | (head[11] & 0xFF) << 8 | (head[12] & 0xFF) << 16 | (head[13] & 0xFF) << 24;
                byte[] content = readFully(in, length);
                if (content == null) return;
                int type = head[8] & 0xFF;
                byte[] reply;
                switch (type) {
                    case LOGIN: {
                        String name = text(content, 0);
                        String password = text(content, (content[0] & 0xFF) + 1);
                        user = password.equals(users.get(name)) ? name : null;
                        reply = pack(LOGIN, 0, new byte[]{(byte) (user != null ? 1 : 0)});
                        break;
                    }
                    case HEARTBEAT:
                        reply = pack(HEARTBEAT, 0, new byte[]{(byte) (user != null ? 1 : 0)});
                        break;
                    case GET_PEER:
                        reply = user == null ? pack(GET_PEER, 0, new byte[]{1}) : deviceList();
                        break;
                    case LOCK_CARD: {
                        String id = text(content, 0);
                        boolean lock = content[(content[0] & 0xFF) + 1] != 0;
                        reply = pack(LOCK_CARD, 0, new byte[]{(byte) (user != null && lock(id, lock, session, held) ? 1 : 0)});
                        break;
                    }
                    case SEND_DATA:
                        reply = sendData(content, user != null ? session : null);
                        break;
                    default:
                        reply = pack(type, 0, new byte[]{0});
                        break;
                }
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            if (running && !(e instanceof java.net.SocketException)) e.printStackTrace();
        } finally {
            synchronized (locks) {
                for (String id : held) locks.remove(id);
            }
        }
    }

    private boolean lock(String id, boolean lock, Object session, Set<String> held) {
        Device d = devices.get(id);
        synchronized (locks) {
            Object owner = locks.get(id);
            if (!lock) {
                if (owner != session) return false;
                locks.remove(id);
                held.remove(id);
                return true;
            }
            if (d == null || !d.online || (owner != null && owner != session)) return false;
            locks.put(id, session);
            held.add(id);
            return true;
        }
    }

    /** Status 0, one spare byte, the count, then per card: 00, unit, [len+1] id 00, [len+1] group 00, online. */
    private byte[] deviceList() {
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        List<Device> list;
        synchronized (devices) {
            list = new ArrayList<>(devices.values());
        }
        c.write(0);
        c.write(0);
        writeInt(c, list.size());
        for (Device d : list) {
            byte[] id = d.card.id.getBytes(), group = d.group.getBytes();
            c.write(0);
            writeInt(c, id.length + group.length + 5);
            c.write(id.length + 1);
            c.write(id, 0, id.length);
            c.write(0);
            c.write(group.length + 1);
            c.write(group, 0, group.length);
            c.write(0);
            c.write(d.online ? 1 : 0);
        }
        return pack(GET_PEER, 0, c.toByteArray());
    }

    /**
     * Content: [len+1] id 00 conn, then for conn 1 a length (2 bytes LE), the id and the card frame; for conn 2
     * A5, the id, the card frame and AE. The frame is 68 32 FF cmd type payload sum16 (type is the first content
     * byte of the 0x7B frames, which carry none).
     */
    private byte[] sendData(byte[] content, Object session) throws IOException {
        int idLen = (content[0] & 0xFF) - 1;
        String id = text(content, 0);
        int conn = content[idLen + 2];
        int from = conn == 2 ? idLen + 4 + idLen : idLen + 5 + idLen;
        int to = conn == 2 ? content.length - 1 : content.length;
        Device d = devices.get(id);
        boolean locked;
        synchronized (locks) {
            locked = session != null && locks.get(id) == session;
        }
        if (d == null || !d.online || !locked || to - from < 7) return pack(SEND_DATA, 0x0F, new byte[]{0});
        int cmd = content[from + 3] & 0xFF, type = content[from + 4] & 0xFF;
        byte[] payload = new byte[to - from - 7];
        System.arraycopy(content, from + 5, payload, 0, payload.length);
        byte[] answer = d.card.answer(cmd, type, payload);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] forwarded = pack(SEND_DATA, 0x0F, new byte[]{1});
        out.write(forwarded, 0, forwarded.length);
        if (answer != null) {
            ByteArrayOutputStream c = new ByteArrayOutputStream();
            c.write(SEND_DATA);
            c.write(content, 0, idLen + 2);
            byte[] frame = cardFrame(cmd, answer);
            c.write(frame, 0, frame.length);
            byte[] second = pack(SEND_DATA, 0, c.toByteArray());
            out.write(second, 0, second.length);
        }
        return out.toByteArray();
    }

    private static byte[] cardFrame(int cmd, byte[] payload) {
        byte[] body = new byte[payload.length + 7];
        body[0] = 0x68;
        body[1] = 0x32;
        body[2] = 0x01;
        body[3] = (byte) cmd;
        body[4] = 0x01;
        System.arraycopy(payload, 0, body, 5, payload.length);
        int sum = 0;
        for (int i = 0; i < body.length - 2; i++) sum += body[i] & 0xFF;
        body[body.length - 2] = (byte) sum;
        body[body.length - 1] = (byte) (sum >> 8);
        return body;
    }

    private static byte[] pack(int type, int type2, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("LMMSGPUB".getBytes(), 0, 8);
        out.write(type);
        out.write(type2);
        writeInt(out, content.length);
        out.write(content, 0, content.length);
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    /** A string written as [length+1] bytes 00. */
    private static String text(byte[] c, int at) {
        return new String(c, at + 1, (c[at] & 0xFF) - 1);
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int got = 0;
        while (got < n) {
            int r = in.read(b, got, n - got);
            if (r < 0) return null;
            got += r;
        }
        return b;
    }
}
