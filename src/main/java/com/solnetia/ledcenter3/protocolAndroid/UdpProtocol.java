/*
 * Finds LED controller cards on the network over UDP and asks a single card which protocol it
 * speaks. Every path sends the same 9-byte query, the text "CPower~?" plus a zero byte, to port
 * 57274. Replies are decoded up to their first zero byte, their first 4 characters are dropped,
 * and the rest is split on tabs. searchScreen queues a background search that passes each reply to
 * the listener's backIps, while switchProtocol blocks the caller for one reply. The shared
 * listener may be null, and every path calls its closeUdp once its socket has been opened and
 * closed.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class UdpProtocol {
    UdpProtocol() {
    }

    static final int PROTOCOL_SURPPORT_OLD = 1;
    static final int PROTOCOL_SURPPORT_NEW = 2;
    static final int PROTOCOL_SURPPORT_NEW_OLD = 3;// 既支持新协议，又支持老协议
    static final int PROTOCOL_SURPPORT_ENCRYPT = 8003;// 新协议，只支持加密

    static final int PROTOCOL_CURRENT_OLD = 1;// 老协议
    static final int PROTOCOL_CURRENT_NEW = 2;// 新协议
    static final int PROTOCOL_CURRENT_ENCRYPT = 8002;// 新协议，支持加密

    /**
     * One worker thread, so searches queued by repeated searchScreen calls run one after another
     * and never overlap.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface OnUdpListener {
        void backIps(String[] ip);

        void closeUdp();
    }

    private OnUdpListener listener;

    /**
     * Returns at once; results come later on the executor thread through the listener, followed by
     * closeUdp.
     */
    public void searchScreen() {
        SearchTask task = new SearchTask();
        executor.execute(task);
    }

    static final int SINGAL_SWITCH = 3;

    /**
     * 查询卡的协议
     *
     * @param targetIP 要查询的目标ip
     * @param switchIP 与卡返回的IP比较，不同时通过监听返回卡的IP
     * @return 卡的协议类型，出现异常时返回老协议
     */
    public int switchProtocol(String targetIP, String switchIP) {

        // Blocks for up to about 3 seconds; see getCardProtocol for how the reply is mapped to a
        // value.
        return getCardProtocol(targetIP, switchIP);
    }

    class SearchTask implements Runnable {

        @Override
        public void run() {
            MulticastSocket udp = null;
            try {
                udp = new MulticastSocket();
                // The 1-second receive timeout lets the loop wake up and check the elapsed time,
                // even when no card answers.
                udp.setSoTimeout(1000);
                byte[] send = "CPower~?".getBytes("gbk");
                byte[] arr = new byte[send.length + 1];
                System.arraycopy(send, 0, arr, 0, send.length);
                // "CPower~?" is 8 single-byte characters, so index 8 is the extra last byte, set
                // to zero explicitly.
                arr[8] = 0;
                InetAddress address = InetAddress.getByName(System.getProperty("led.search.broadcast", "255.255.255.255"));
                DatagramPacket packet = new DatagramPacket(arr, arr.length, address, 57274);
                udp.send(packet);

                long currentTime = System.currentTimeMillis();
                // The time is checked only between receives, so the loop can run up to about one
                // receive timeout past 10 seconds.
                while ((System.currentTimeMillis() - currentTime) <= 10000) {
                    byte[] buffers = new byte[2048];
                    DatagramPacket receive = new DatagramPacket(buffers, buffers.length);
                    try {
                        udp.receive(receive);
                    } catch (SocketTimeoutException e) {
                        // A quiet second is not an error here, so the search keeps listening until
                        // the time is up.
                        continue;
                    }
                    // A new zeroed buffer for each reply means getString always finds a terminator
                    // after the data, and no bytes left from a longer earlier reply get mixed in.
                    // An exception from getBack ends the whole search through the outer catch.
                    getBack(buffers);
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (udp != null) {
                    udp.close();
                    if (listener != null)
                        listener.closeUdp();
                }
            }
        }

    }

    /**
     * Sends the same query to one address. A timeout is not caught inside the loop, so the first
     * second without a reply ends the task through the outer catch.
     */
    class CheckProtocolTask implements Runnable {
        String ip;

        CheckProtocolTask(String ip) {
            this.ip = ip;
        }

        @Override
        public void run() {
            MulticastSocket udp = null;
            try {
                udp = new MulticastSocket();
                udp.setSoTimeout(1000);
                byte[] send = "CPower~?".getBytes("gbk");
                byte[] arr = new byte[send.length + 1];
                System.arraycopy(send, 0, arr, 0, send.length);
                arr[8] = 0;
                InetAddress address = InetAddress.getByName(ip);
                DatagramPacket packet = new DatagramPacket(arr, arr.length, address, 57274);
                udp.send(packet);

                long currentTime = System.currentTimeMillis();
                while ((System.currentTimeMillis() - currentTime) <= 10000) {
                    byte[] buffers = new byte[2048];
                    DatagramPacket receive = new DatagramPacket(buffers, buffers.length);
                    udp.receive(receive);
                    getBack(buffers);
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (udp != null) {
                    udp.close();
                    if (listener != null)
                        listener.closeUdp();
                }
            }
        }

    }

    /**
     * Returns 1 (old), 2 (new), 3 (new and old) or 8002 (encrypted). Field 1 of the reply is an
     * IP, field 3 the card type and field 4 the protocol. Any failure, including no reply within 3
     * seconds, leaves the result at 1.
     */
    private int getCardProtocol(String targetIp, String switchIP) {
        System.out.println("ip == " + targetIp);
        int result = PROTOCOL_CURRENT_OLD;// 当出现异常的情况下。默认使用老协议
        DatagramSocket socket = null;
        byte[] arr;
        try {
            socket = new DatagramSocket();
            // 超时时长3秒
            socket.setSoTimeout(3000);
            String str = "CPower~?";
            byte[] sendByte = str.getBytes("gbk");
            arr = new byte[sendByte.length + 1];
            System.arraycopy(sendByte, 0, arr, 0, sendByte.length);
            arr[8] = 0;
            InetAddress address = InetAddress.getByName(targetIp);
            DatagramPacket packet = new DatagramPacket(arr, arr.length, address, 57274);
            socket.send(packet);
            arr = new byte[512];
            DatagramPacket receivePacket = new DatagramPacket(arr, arr.length);
            socket.receive(receivePacket);
            String backStr = Utils.getString(arr, "GB2312");
            // A reply under 4 characters has nothing to split, so the default is returned.
            if (backStr.length() < 4) {
                // 返回数据错误
                return result;
            }
            String data = backStr.substring(4);
            String strs[] = data.split("\t");
            // 返回的数据
            if (strs.length > 1) {
                String ip = strs[1];
                // The card's IP is reported only when it differs from switchIP. A null switchIP
                // never equals it, so the IP is then always reported.
                if(!ip.equals(switchIP)) {
                    if (listener != null) {
                        listener.backIps(new String[]{ip});
                    }
                }
            }
            // Example: type 3 with protocol 1 gives 3; type 8003 with protocol 8002 gives 8002;
            // type 2 gives 2 whatever the protocol. A non-numeric field throws and is caught
            // below, giving 1.
            if (strs.length >= 5) {
                // 卡类型
                int type = Integer.valueOf(strs[3]);
                // 卡协议
                int protocol = Integer.valueOf(strs[4]);
                // 卡类型
                switch (type) {
                    case 1:
                        // 保持老协议
                        break;
                    case 2:
                        // 新协议
                        result = PROTOCOL_CURRENT_NEW;
                        break;
                    case 3:
                        if (protocol == 1) {
                            // 老新协议都支持
                            result = PROTOCOL_SURPPORT_NEW_OLD;
                        } else if (protocol == 2) {
                            // 新协议
                            result = PROTOCOL_CURRENT_NEW;
                        }
                        break;
                    case (PROTOCOL_SURPPORT_ENCRYPT):
                        if (protocol == 1) {
                            result = 3;// 老新协议都支持
                        }else if(protocol == 2){
                            result = 2;// 只支持新协议
                        }else if(protocol == 8002){
                            result = 8002;// 采用加密协议
                        }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 返回老协议
            return result;
        } finally {
            // The listener's closeUdp is called here too, so callers of switchProtocol also
            // receive it.
            if (null != socket) {
                socket.close();
                if (listener != null)
                    listener.closeUdp();
            }
        }
        return result;
    }

    /**
     * Copies at most 10 fields into a 10-slot array; slots without a field stay null. For replies
     * with 2 to 5 fields, slot 9 gets a card name from NetWorkSendProtocol.getCardType, or
     * "Unknown" if that is empty. Replies with 6 or more fields are passed on unchanged. Replies
     * under 4 characters are dropped without notifying the listener.
     */
    private void getBack(byte[] data) throws Exception {
        String backStr = Utils.getString(data, "GB2312");
        if (backStr.length() < 4) {
            return;
        }
        String str = backStr.substring(4);
        String[] strs = str.split("\t");
        String result[] = new String[10];// 要返回的结果，包含了卡名字，IP，版本信息
        System.arraycopy(strs, 0, result, 0, Math.min(strs.length, result.length));
        if (strs.length < 6) {
            if (strs.length >= 2) {
                int version = 1;
                if (strs.length >= 5)
                    version = Integer.parseInt(strs[4]);
                NetWorkSendProtocol send = new NetWorkSendProtocol();
                String name = send.getCardType(strs[0], 5200, ControlGetProtocol.get_version(),
                        strs[1], version);
                if (name == null || "".equals(name))
                    name = "Unknown";
                result[9] = name;
            }
        }
        if (listener != null)
            listener.backIps(result);
    }

    public UdpProtocol.OnUdpListener getListener() {
        return listener;
    }

    public void setListener(UdpProtocol.OnUdpListener listener) {
        this.listener = listener;
    }
}
