/*
 * Drives an LED controller card over TCP: each request method builds a task, and executeFor queues
 * it on one worker thread. The task connects with initSocket, trades framed request and reply
 * packets through send and Receive, reports through the listener and closes with uninstallSocket.
 * initSocket chooses the framing (old, new or encrypted) and stores it in packageDataType, which
 * every packaging branch and Receive then read, so a task must connect before its first exchange.
 * Parameter tasks read and write numbered areas held in flash and FPGA memory, a quick-setting
 * task chains several commands, and a server task works through LMServerConn instead of the
 * socket. getCardType runs on its caller's thread rather than the worker, yet uses the same socket
 * fields.
 */
package com.solnetia.ledcenter3.protocol;

import android.util.Log;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.protocolAndroid.LMServerConn;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * It is the listener handed to UdpProtocol in initSocket, which is why it implements closeUdp and
 * backIps.
 */
public class NetWorkSendProtocol implements UdpProtocol.OnUdpListener {

    /**
     * Starts at, and is reset by uninstallSocket to, the old format. It picks between the
     * idcode-addressed old packaging and the mac-addressed package_unified, and tells Receive
     * whether to unescape and rebuild the reply.
     */
    private int packageDataType = 1;
    /**
     * initSocket maps protocol type 1 to OLD, 2 and an accepted 3 to NEW, and 8002 to ENCRYPT;
     * only ENCRYPT turns on CypherManage.doCypher.
     */
    private static final int TYPE_PACKAGE_DATA_ENCRYPT = 3;
    private static final int TYPE_PACKAGE_DATA_NEW = 2;
    private static final int TYPE_PACKAGE_DATA_OLD = 1;
    /**
     * Passed as the address argument of every old-format packaging call, where unified-format
     * calls take mac instead.
     */
    private final static String idcode = "255.255.255.255";
    /**
     * Created only when null and set back to null by uninstallSocket, so each connect after a
     * close uses a new Socket object.
     */
    private Socket socket;
    /**
     * Both streams are fetched again on every connect and closed by uninstallSocket; send and
     * Receive rely on initSocket having set them.
     */
    private InputStream mInStream;
    private OutputStream mOutStream;
    private String ip;
    private String mac;
    private int port;
    /**
     * Not used for the connection itself; it is handed back in listener callbacks so the caller
     * can tell which target a result belongs to.
     */
    private int socketIndex;
    /**
     * Written on the caller's thread by readScreenParams and saveScreenParams; the parameter tasks
     * copy it when constructed, so a later write does not change a queued task.
     */
    private String cardType;
    private OnTcpNetWorkListener listener;
    /**
     * Receives the parameters gathered by ReadCardParamsThread; while it is null, that task
     * reports no success at all.
     */
    private OnReadAreaParamsListener readAreaParamsListener;
    /**
     * Connect timeout in milliseconds passed to Socket.connect; reply waits use their own 2000 ms
     * limits.
     */
    private int timeout = 500;
    /**
     * Autoflush writer over the same socket output; send writes raw bytes to mOutStream and then
     * flushes through this writer.
     */
    private PrintWriter printwriter;
    /**
     * Each task sets ip, port, socketIndex and mac from the values given to its submitter just
     * before it runs on the one worker thread, so a later call does not change its target.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Used only by ControllTaskServer, which logs in, locks the card by mac, runs one action,
     * unlocks and logs out.
     */
    private LMServerConn lmServerConn = new LMServerConn();
    /**
     * Holds the latest login result from ControllTaskServer; 1 is the only value that lets that
     * task go on.
     */
    private int result = 0;

    /**
     * No UDP resource is held by this class, so there is nothing to release here.
     */
    @Override
    public void closeUdp() {

    }

    /**
     * Takes the first entry as the mac for unified-format packets; a null or empty array leaves
     * mac as it was. It writes the same field that executeFor sets for each task.
     */
    @Override
    public void backIps(String[] ips) {
        if(ips == null || ips.length == 0){
            return ;
        }
        mac = ips[0];
    }

    /**
     * ExecutorService.shutdown lets queued tasks finish but refuses new ones, so any request
     * method called afterwards throws RejectedExecutionException from executeFor.
     */
    public void cancel() {
        executor.shutdown();
    }

    /**
     * Sets the shared target fields on the worker thread just before the task runs.
     */
    private void executeFor(final Runnable task, final String ip, final int port, final int socketIndex, final String mac) {
        // With one worker thread, tasks run one at a time in submission order, so two tasks never
        // use the socket at once.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NetWorkSendProtocol.this.ip = ip;
                NetWorkSendProtocol.this.port = port;
                NetWorkSendProtocol.this.socketIndex = socketIndex;
                NetWorkSendProtocol.this.mac = mac;
                task.run();
            }
        });
    }


    /**
     * Null data makes ControllTask connect, report onStatus(1) and close without sending anything,
     * so only reachability is tested.
     */
    public void checkConnect(String ip, int port, int socketIndex, String mac) {
        ControllTask controllTask = new ControllTask(null, (byte) 0);
        executeFor(controllTask, ip, port, socketIndex, mac);
    }

    /**
     * The result arrives as a five-entry array through onBackBytes; ScreenWHTask fills it.
     */
    public void getScreenWidthHeight(String ip, int port, int socketIndex, String mac) {
        ScreenWHTask screenWHTask = new ScreenWHTask();
        executeFor(screenWHTask, ip, port, socketIndex, mac);
    }

    /**
     * The file's bytes arrive as one unsigned array through onBackBytes once every chunk has been
     * read.
     */
    public void getFileData(String ip, String mac, int port, int socketIndex, String fileName) {
        FileReadTask fileReadTask = new FileReadTask(fileName);
        executeFor(fileReadTask, ip, port, socketIndex, mac);
    }

    /**
     * Each packet waits for its reply before the next is sent; only the last reply reaches
     * onBackBytes.
     */
    public void sendMultiData(List<byte[]> sendDatas, String ip, int port, int socketIndex, String mac, byte cmd) {
        MultiSendTask sendTask = new MultiSendTask(sendDatas,cmd);
        executeFor(sendTask, ip, port, socketIndex, mac);
    }
    /**
     * ControllTaskServer never reads ip or port, so the current field values only fill
     * executeFor's parameters; socketIndex and mac are what the task uses.
     */
    public void sendSimpleData_Server(int socketIndex, String mac, int[] led_data,String userName, String userPassword,String actionTpye) {
        ControllTaskServer task = new ControllTaskServer(actionTpye,userName, userPassword, led_data);
        executeFor(task, this.ip, this.port, socketIndex, mac);
    }
    /**
     * cmd sets the command byte and, in the old format, also picks the packager: 123 takes
     * package_control_old.
     */
    public void sendSimpleData(byte[] senddata, String ip, int port, int socketIndex, String mac,byte cmd) {
        ControllTask controllTask = new ControllTask(senddata,cmd);
        executeFor(controllTask, ip, port, socketIndex, mac);
    }

    /**
     * Delivers a server result through the listener; a null result produces no callback.
     */
    void setDataServer(int[] data , int socketIndex) throws Exception {
        if (data != null) {
            listener.onBackBytes(data, socketIndex);
        }
    }


    /**
     * One request and one reply; a reply that does not arrive within Receive's limit produces no
     * callback and no exception.
     */
    void sendData(byte[] data, int socketIndex) throws Exception {
        send(data);
        int[] receivedate = Receive();
        if (receivedate != null) {
            listener.onBackBytes(receivedate, socketIndex);
        }
    }

    /**
     * Same exchange as above, but returns the reply, or null on timeout, to the calling task.
     */
    int[] sendData(byte[] data) throws Exception {
        send(data);
        return Receive();
    }




    /**
     * Returns one reply as unsigned values (0..255), or null when there is no socket or the whole
     * reply has not arrived within about 2000 ms. Old-format replies come back as received. The other formats
     * are unescaped, optionally decrypted and rebuilt, so callers use the same indexes for both.
     */
    public int[] Receive() throws Exception {
        if (socket == null) {
            return null;
        }
        // start is also the base of readWholeReply's deadline, so waiting for the first bytes and
        // for the rest of the frame share one 2000 ms budget.
        int bytesNum = 0;
        long start = System.currentTimeMillis();
        // Busy-polls available() without sleeping. The first non-zero count ends the wait.
        while (bytesNum == 0) {
            bytesNum = mInStream.available();
            if (System.currentTimeMillis() - start > 2000) {
                return null;
            }
        }
        // Sized to what was available at first; readWholeReply receives this partial buffer and
        // returns the whole frame.
        byte[] datas = new byte[bytesNum];
        // The reply is read on until its frame is whole, or null when it is not by the same time limit.
        mInStream.read(datas);
        datas = com.solnetia.ledcenter3.protocolAndroid.ControlGetProtocol.readWholeReply(mInStream, datas,
                packageDataType == TYPE_PACKAGE_DATA_OLD, start + 2000);
        if (datas == null) {
            return null;
        }
        // Every value is masked to 0..255 so callers can compare against constants such as 133 or
        // 0xff without sign trouble.
        bytesNum = datas.length;
        int[] uDatas = new int[bytesNum];
        for (int i = 0; i < bytesNum; i++) {
            uDatas[i] = datas[i] & 0xff;
        }
        if (packageDataType == TYPE_PACKAGE_DATA_OLD) {
            return uDatas;
        } else {
            // 0xAA is an escape byte: the following byte is restored by OR-ing with 0xA0
            List<Byte> bytes = new ArrayList<>();
            // Skips the first 14 header bytes and stops before the last byte, so only the body is
            // unescaped. For example AA 05 becomes A5 and AA 0A becomes AA, while any other byte
            // is copied unchanged.
            for (int i = 14; i < datas.length - 1; i++) {
                if (datas[i] == (byte) 0xAA) {
                    // Consumes the escaped byte; an 0xAA as the last body byte is paired with the
                    // trailing byte.
                    i++;
                    bytes.add((byte) (datas[i] | (byte) 0xA0));
                } else {
                    bytes.add(datas[i]);
                }
            }
            byte[] bytesData = new byte[bytes.size()];
            for (int i = 0; i < bytesData.length; i++) {
                bytesData[i] = bytes.get(i);
            }
            // The first 16 body bytes and the secret key go to GenRealPw, and the remaining bytes
            // are decrypted with what it returns; the length check keeps both copies in bounds.
            if (CypherManage.doCypher && CypherManage.getSecretKey() != null) {
                if (bytesData.length < 16) {
                    throw new IOException("response too short");
                }
                byte[] realPW = new byte[16];
                System.arraycopy(bytesData, 0, realPW, 0, 16);
                realPW = ControlGetProtocol.GenRealPw(realPW, CypherManage.getSecretKey().getBytes());
                byte[] encryptData = new byte[bytesData.length - 16];
                System.arraycopy(bytesData, 16, encryptData, 0, encryptData.length);
                bytesData = ControlGetProtocol.DecryptData(encryptData, realPW);
            }
            if (bytesData == null || bytesData.length < 5) {
                throw new IOException("response too short");
            }
            // Rebuilds the reply in the old layout. A body of n bytes gives n + 8 entries: 0 to 10
            // stay 0, body bytes 3 and 4 go to indexes 11 and 12, and body bytes 5 onward start at
            // index 13. A 7-byte body b0..b6 becomes 15 entries with b3, b4, b5 and b6 at 11 to
            // 14, so command checks at index 11 hold in every format.
            int[] currectData = new int[13 - 5 + bytesData.length];
            currectData[11] = bytesData[3] & 0xff;
            currectData[12] = bytesData[4] & 0xff;
            for (int i = 0; i < bytesData.length - 5; i++) {
                currectData[13 + i] = bytesData[5 + i] & 0xff;
            }
            return currectData;
        }
    }

    /**
     * A failed write is printed and dropped, and the flush still runs, so the caller only sees it
     * as a reply that does not come.
     */
    public void send(byte[] datas) {
        try {
            mOutStream.write(datas);
        } catch (IOException e) {
            e.printStackTrace();
        }
        printwriter.flush();
    }




    /**
     * Asks UdpProtocol for the protocol type before the TCP connect and sets the framing from it.
     * Returns false only when type 3's switch request gets no reply or a refusal; a type not
     * listed leaves the framing as it was. Connect errors are thrown to the calling task.
     */
    public boolean initSocket(String ip, int port, String mac) throws Exception {
        UdpProtocol udpProtocol = new UdpProtocol();
        udpProtocol.setListener(this);
        int protocolType = udpProtocol.switchProtocol(ip, mac);
        if (socket == null) {
            socket = new Socket();
            // 指定服务器地址和端口号
        }
        InetSocketAddress socAddress = new InetSocketAddress(ip, port);
        socket.connect(socAddress, timeout);
        // The streams are taken only after connect, since Socket provides them once connected.
        mInStream = socket.getInputStream();
        mOutStream = socket.getOutputStream();
        printwriter = new PrintWriter(socket.getOutputStream(), true);
        switch (protocolType) {
            case 1://旧程序协议
                packageDataType = TYPE_PACKAGE_DATA_OLD;
                CypherManage.doCypher = false;
                break;
            case 2://新程序协议
                packageDataType = TYPE_PACKAGE_DATA_NEW;
                CypherManage.doCypher = false;
                break;
            case 3://切换到新程序协议
                // The switch request is framed with the current packageDataType, which
                // uninstallSocket leaves at OLD, so it normally goes out through
                // package_control_last with idcode. Its payload is built from
                // TYPE_PACKAGE_DATA_NEW under command byte -31, and the card must answer 1 at
                // index 14.
                int[] data = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD ?
                        ControlGetProtocol.package_control_last((byte) -31, ControlGetProtocol.switchProtocol(TYPE_PACKAGE_DATA_NEW), idcode) : ControlGetProtocol.package_unified((byte) -31, ControlGetProtocol.switchProtocol(TYPE_PACKAGE_DATA_NEW), mac));
                if (data == null || (data != null && data[14] != 1)) {
                    return false;
                } else {
                    // Only after an accepted switch does this side use the new framing for the
                    // rest of the task.
                    packageDataType = TYPE_PACKAGE_DATA_NEW;
                    CypherManage.doCypher = false;
                }
                break;
            // CypherManage.doCypher is static, so setting it here affects every Receive in the
            // process until the next connect sets it again.
            case 8002://加密的UDP协议
                packageDataType = TYPE_PACKAGE_DATA_ENCRYPT;
                CypherManage.doCypher = true;
                break;
        }
        return true;
    }

    /**
     * Skips the UDP probe and uses the given type as it is; with no case 3 the switch request is
     * never sent, and the method returns true whenever connect succeeds.
     */
    public boolean initSocket(String ip, int port, int protocolType) throws Exception {
        if (socket == null) {
            socket = new Socket();
            // 指定服务器地址和端口号
        }
        InetSocketAddress socAddress = new InetSocketAddress(ip, port);
        socket.connect(socAddress, timeout);
        mInStream = socket.getInputStream();
        mOutStream = socket.getOutputStream();
        printwriter = new PrintWriter(socket.getOutputStream(), true);
        switch (protocolType) {
            case 1://旧程序协议
                packageDataType = TYPE_PACKAGE_DATA_OLD;
                CypherManage.doCypher = false;
                break;
            case 2://新程序协议
                packageDataType = TYPE_PACKAGE_DATA_NEW;
                CypherManage.doCypher = false;
                break;
            case 8002://加密的UDP协议
                packageDataType = TYPE_PACKAGE_DATA_ENCRYPT;
                CypherManage.doCypher = true;
                break;
        }
        return true;
    }

    /**
     * Returns false only when there is no socket, and callers then send breakSocket with their own
     * socketIndex. Otherwise it closes the streams and socket, returns true even when a close
     * throws, and its finally block calls breakSocket(0).
     */
    public boolean uninstallSocket() {
        if (socket == null) {
            return false;
        } else {
            try {
                if (mInStream != null) {
                    mInStream.close();
                }
                if (mOutStream != null) {
                    mOutStream.close();
                }
                if (printwriter != null) {
                    printwriter.close();
                }
                socket.close();
                // Nulling the socket is what makes the next initSocket build a new one.
                socket = null;
                // Resets the framing so the next connect starts from the old format, which is what
                // the type-3 switch request is framed with.
                packageDataType = TYPE_PACKAGE_DATA_OLD;
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (listener != null) {
                    listener.breakSocket(0);
                }
            }
            return true;
        }
    }

    public OnTcpNetWorkListener getListener() {
        return listener;
    }

    public void setListener(OnTcpNetWorkListener listener) {
        this.listener = listener;
    }

    /**
     * Runs synchronously on the caller's thread, not the worker, using the same socket fields.
     * Returns the model string from handleBackBytes_CardType, the empty string when the reply is
     * missing or not recognised, or null when connecting or sending throws.
     */
    public String getCardType(String ip, int port, byte[] data,String mac,int protocolType) {
        String cardType=null;
        try {
            if (initSocket(ip, port, protocolType)) {
                // Version request under command byte 75 with the caller's data as payload; the
                // reply is checked for the same command number at index 11.
                int[] getVersionData = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD ? ControlGetProtocol.package_control_last((byte) 75, data, idcode) : ControlGetProtocol.package_unified((byte) 75, data, mac));
                cardType = handleBackBytes_CardType(getVersionData);
            } else {
                if(!uninstallSocket()){
                    if(listener != null){
                        listener.breakSocket(socketIndex);
                    }
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the socket on every path, including after an exception.
            if(!uninstallSocket()){
                if(listener != null){
                    listener.breakSocket(socketIndex);
                }
            }
        }
        return cardType;
    }

    /**
     * Accepts a reply only with at least 44 entries, 75 at index 11 and 1 at index 13, then maps
     * the type code at index 20 to a model name. Unknown codes and rejected replies both give the
     * empty string.
     */
    private String handleBackBytes_CardType(int[] data) {
        String cardType = "";
        //信息包合法性判断
        if (data != null && data.length >= 44 && data[11] == 75 && data[13] == 0x01) {
            int internalCardType = data[20];
            int fpgaVersion = data[27];
            int cInternalVersion = ((data[17] & 0xff) << 8) + (data[16] & 0xff);
            switch (internalCardType) {
                case 16: cardType = "C-Power10"; break;
                case 30: cardType = "C-PowerX1"; break;
                case 80: cardType = "C-Power50"; break;
                case 18: cardType = "C-Power1200"; break;
                case 34: cardType = "C-Power3200"; break;
                case 98: cardType = "C-Power6200"; break;
                case 114: cardType = "C-Power7200"; break;
                case 33: cardType = "C-Power2200"; break;
                case 49: cardType = "C-Power4200"; break;
                case 48: cardType = "C-Power20/30"; break;
                case 50: cardType = "C-Power4200/5200"; break;
                default:
                    break;
            }
        }
        return cardType;
    }

    /**
     * Same acceptance test as handleBackBytes_CardType but returns a number. Code 0x30 becomes
     * 0x3A for an even FPGA version at index 27, else 0x3B. Code 0x32 becomes 0x34 when the
     * version built from index 17 (high) and 16 (low) lies in 0x0A02 to 0x0D02 inclusive, else
     * 0x35; 0x0B and 0x01 give 0x0B01, so 0x34. Other codes pass through, and a rejected reply
     * gives 0.
     */
    private int handleBackBytes_CardTypeEx(int[] data) {
        int cardTypeEx = 0;
        //信息包合法性判断
        if (data != null && data.length >= 44 && data[11] == 75 && data[13] == 0x01) {
            int internalCardType = data[20];
            int fpgaVersion = data[27];
            int cInternalVersion = ((data[17] & 0xff) << 8) + (data[16] & 0xff);
            switch (internalCardType) {
                case 0x30:
                    cardTypeEx = fpgaVersion % 2 == 0?0x3A:0x3B;//58 59
                    break;
                case 0x32:
                    if(cInternalVersion >= 0x0A02 && cInternalVersion <= 0x0D02){
                        cardTypeEx = 0x34;//52
                    }else {
                        cardTypeEx = 0x35;//53
                    }
                    break;
                default:
                    cardTypeEx = internalCardType;
                    break;
            }
        }
        return cardTypeEx;
    }

    /**
     * Keeps bits 0 to 7; 0x1234 gives 0x34.
     */
    private byte getLowByte(int endFpga) {
        return (byte) (endFpga & 0xff);
    }

    /**
     * Keeps bits 8 to 15; 0x1234 gives 0x12, and anything above bit 15 is dropped.
     */
    private byte get8HighByte(int startFpga) {
        return (byte) (((startFpga & 0xff00) >> 8) & 0xff);
    }

    /**
     * Collects five values into backBytes and delivers them in one onBackBytes call. Width and
     * height come from a three-step file read (open, info, content), followed by a font library
     * query and a version query. A step whose reply fails its checks leaves its entries at 0 and
     * the task goes on, while an exception reports onStatus(0) instead.
     */
    class ScreenWHTask implements Runnable {
        @Override
        public void run() {
            try {
                // A false return means a protocol switch was refused; the task reports onStatus(0)
                // and closes.
                if (!initSocket(ip, port, mac)) {
                    if (listener != null) {
                        listener.onStatus(0, socketIndex);
                    }
                    if(!uninstallSocket()){
                        if(listener != null){
                            listener.breakSocket(socketIndex);
                        }
                    }
                    return;
                }
                int[] backBytes = new int[5];//屏宽度、屏高度、字库字号、字库字符个数、硬件类型
                int[] data;
                data = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD ? ControlGetProtocol.package_control_last((byte) 53, ControlGetProtocol.openLppFile(), idcode) : ControlGetProtocol.package_unified((byte) 53, ControlGetProtocol.openLppFile(), mac));
                // Command 53 opens the file; index 13 of the reply is passed to the later content
                // read, and 0xff there means the open failed. Receive masks values to 0..255, so
                // the comparison with 0xff matches.
                if (data != null && data.length > 15 && data[13] != 0xff) {
                    // The handle is little-endian at 14 (low) and 15 (high); 0x02 and 0x01 give
                    // 0x0102, which is 258.
                    int index = ((data[15] & 0xFF) << 8) + (data[14] & 0xFF);
                    int[] fileInfo = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD ? ControlGetProtocol.package_control_last((byte) 55, ControlGetProtocol.getFileInfo(index), idcode) : ControlGetProtocol.package_unified((byte) 55, ControlGetProtocol.getFileInfo(index), mac));
                    if (fileInfo != null && fileInfo.length > 80) {
                        // Command 55 returns file info with the file length at 75 (low) and 76
                        // (high).
                        int fileLen = ((fileInfo[76] & 0xFF) << 8) + (fileInfo[75] & 0xFF);
                        // Reads the whole file in one command-54 request; width is at 21 and 22
                        // and height at 23 and 24, low byte first. Content of 0x80 and 0x00 at 21
                        // and 22 gives a width of 128.
                        int[] content = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD ?ControlGetProtocol.package_control_last((byte) 54, ControlGetProtocol.readFileContent(fileLen, data[13]), idcode):ControlGetProtocol.package_unified((byte) 54, ControlGetProtocol.readFileContent(fileLen, data[13]), mac ));
                        if (content != null && content.length > 30) {
                            backBytes[0] = ((content[22] & 0xFF) << 8) + (content[21] & 0xFF);
                            backBytes[1] = ((content[24] & 0xFF) << 8) + (content[23] & 0xFF);
                        }
                    }
                }
                // Command 112 queries the font library; size is read from index 14 and the
                // character count from 18 and 19 with the high byte first, unlike the other fields
                // here.
                data = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD?ControlGetProtocol.package_control_last((byte) 112, ControlGetProtocol.getFontLibrary(), idcode):ControlGetProtocol.package_unified((byte) 112, ControlGetProtocol.getFontLibrary(), mac));
                if (data != null && data.length >= 22) {
                    backBytes[2] = data[14];
                    backBytes[3] = ((data[18] & 0xFF) << 8) + (data[19] & 0xFF);
                }
                // Command 75 returns the version reply, reduced to a type code by
                // handleBackBytes_CardTypeEx; a missing reply gives 0.
                data = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD?ControlGetProtocol.package_control_last((byte) 75, ControlGetProtocol.get_version(), idcode):ControlGetProtocol.package_unified((byte) 75, ControlGetProtocol.get_version(), mac));
                backBytes[4] = handleBackBytes_CardTypeEx(data);
                if (listener != null) {
                    listener.onBackBytes(backBytes, socketIndex);
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onStatus(0, socketIndex);
                }
                e.printStackTrace();
            } finally {
                if(!uninstallSocket()){
                    if(listener != null){
                        listener.breakSocket(socketIndex);
                    }
                }
            }
        }
    }

    /**
     * Opens the named file, fetches its length with the same open and info steps as ScreenWHTask,
     * then reads its contents in chunks and delivers them whole.
     */
    class FileReadTask implements Runnable {
        String fileName;

        public FileReadTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void run() {
            try {
                if (!initSocket(ip, port, mac)) {
                    if (listener != null) {
                        listener.onStatus(0, socketIndex);
                    }
                    if(!uninstallSocket()){
                        if(listener != null){
                            listener.breakSocket(socketIndex);
                        }
                    }
                    return;
                }
                int[] data = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD?ControlGetProtocol.package_control_last((byte) 53, ControlGetProtocol.openFile(fileName), idcode):ControlGetProtocol.package_unified((byte) 53, ControlGetProtocol.openFile(fileName), mac));
                // If opening or the info step fails, the task ends without any onBackBytes call
                // and still closes the socket.
                if (data != null && data.length > 15 && data[13] != 0xff) {
                    int index = ((data[15] & 0xFF) << 8) + (data[14] & 0xFF);
                    int[] fileInfo = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD?ControlGetProtocol.package_control_last((byte) 55, ControlGetProtocol.getFileInfo(index), idcode):ControlGetProtocol.package_unified((byte) 55, ControlGetProtocol.getFileInfo(index), mac));
                    if (fileInfo != null && fileInfo.length > 80) {
                        int fileLen = ((fileInfo[76] & 0xFF) << 8) + (fileInfo[75] & 0xFF);
                        readFile(fileLen, data[13]);
                    }
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onStatus(0, socketIndex);
                }
                e.printStackTrace();
            } finally {
                if(!uninstallSocket()){
                    if(listener != null){
                        listener.breakSocket(socketIndex);
                    }
                }
            }
        }

        /**
         * Requests at most 0x200 (512) bytes at a time and copies each reply from index 15 into
         * fileDatas at startNum; a 1300-byte file takes 512, 512 and 276. No offset is sent: each
         * request carries only a length and the type from the open reply. A zero length skips the
         * loop and delivers an empty array.
         */
        private void readFile(int fileLen, int type) throws Exception {
            int[] fileDatas = new int[fileLen];
            int[] data;
            int startNum = 0;
            int num = fileLen;
            while (num > 0) {
                if (num > 0x200)
                    num = 0x200;
                data = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD?ControlGetProtocol.package_control_last((byte) 54, ControlGetProtocol.readFileContent(num, type), idcode):ControlGetProtocol.package_unified((byte) 54, ControlGetProtocol.readFileContent(num, type), mac));
                // A short or missing reply throws, and run reports that as onStatus(0).
                if (data == null || data.length < 15 + num) {
                    throw new IOException("incomplete file content");
                }
                System.arraycopy(data, 15, fileDatas, startNum, num);
                startNum = startNum + num;
                num = fileLen - startNum;
            }
            if (listener != null) {
                listener.onBackBytes(fileDatas, socketIndex);
            }
        }
    }

    /**
     * Connects, reports onStatus(1) and, when there is data, sends one packet whose reply goes to
     * onBackBytes. A failed connect or an exception reports onStatus(0).
     */
    public class ControllTask implements Runnable {
        private byte[] senddata;
        byte cmd;
        public ControllTask(byte[] senddata, byte cmd) {
            this.senddata = senddata;
            this.cmd = cmd;
        }

        @Override
        public void run() {
            try {
                if (!initSocket(ip, port, mac)) {
                    if (listener != null) {
                        listener.onStatus(0, socketIndex);
                    }
                    if(!uninstallSocket()){
                        if(listener != null){
                            listener.breakSocket(socketIndex);
                        }
                    }
                    return;
                }

                if(listener != null) {
                    listener.onStatus(1,socketIndex);
                }
                if(senddata==null){
                    if(!uninstallSocket()){
                        if(listener != null){
                            listener.breakSocket(socketIndex);
                        }
                    }
                    return;
                }
                // In the old format command 123 uses package_control_old and every other command
                // package_control_last; the new and encrypted formats always use package_unified
                // with mac.
                byte[] sendingData = packageDataType == TYPE_PACKAGE_DATA_OLD?(123==cmd? ControlGetProtocol.package_control_old(cmd, senddata, idcode) :ControlGetProtocol.package_control_last(cmd, senddata, idcode)):ControlGetProtocol.package_unified(cmd, senddata, mac);
                sendData(sendingData, socketIndex);
            } catch (Exception e) {
                if (listener != null) {
                    listener.onStatus(0, socketIndex);
                }
                e.printStackTrace();
            } finally {
                if(!uninstallSocket()){
                    if(listener != null){
                        listener.breakSocket(socketIndex);
                    }
                }
            }
        }
    }

    // 服务器任务
    public class ControllTaskServer implements Runnable {
        String userName;
        String userPassword;
        int[] data;
        String actionType;

        public ControllTaskServer(String actionType,String userName, String userPassword, int[] data) {
            this.actionType=actionType;
            this.userName=userName;
            this.userPassword=userPassword;
            this.data = data;
        }

        /**
         * Works without the socket: logs in to the relay, locks the card by mac, runs the action
         * named by actionType and delivers its result, then unlocks and logs out. Null data means
         * read; non-null data means write, and a write result is wrapped in a one-element array so
         * the listener always gets an int array.
         */
        @Override
        public void run() {
            try {
                // The host comes from the led.relay.host system property, with a built-in default,
                // on port 18202; only a result of 1 goes on to the lock.
                result = lmServerConn.LmServer_Login(System.getProperty("led.relay.host", "203.0.113.10"), 18202, userName, userPassword);
                Log.e("resultLogin_Server", String.valueOf(result));
                if (result ==1){
                    int result_Lock = lmServerConn.LmServer_LockCard(mac);
                    Log.e("锁卡",String.valueOf(result_Lock));
                    // Actions run only while the lock returned 1; the inner finally unlocks even
                    // when an action throws.
                    if (result_Lock == 1){
                        try {
                        int[] result_getData;
                        // An actionType not listed runs no action and delivers nothing, but the
                        // card is still unlocked.
                        switch (actionType){
                            case "Bright":
                                if (data == null) {
                                    result_getData = lmServerConn.lmServer_get_bright(mac);
                                } else {
                                    result_getData = new int[]{lmServerConn.lmServer_set_bright(mac, data)};
                                }
                                setDataServer(result_getData,socketIndex);
                                break;
                            case "Time":
                                if (data == null) {
                                    result_getData = lmServerConn.lmServer_get_time(mac);
                                } else {
                                    // A time write needs at least eight values in data, passed in
                                    // order.
                                    result_getData = new int[]{lmServerConn.lmServer_set_time(mac, data[0], data[1], data[2], data[3], data[4], data[5],
                                            data[6], data[7])};
                                }
                                setDataServer(result_getData,socketIndex);
                                break;
                            case "ScreenSwitch":
                                if (data == null) {
                                    result_getData = lmServerConn.lmServer_get_ScreenSwitch(mac);
                                } else {
                                    // data[0] is the byte the LAN path sends (0 off, 1 on).
                                    boolean onOff = data[0] != 0;
                                    result_getData = new int[]{lmServerConn.lmServer_set_ScreenSwitch(mac, onOff)};
                                }
                                setDataServer(result_getData,socketIndex);
                                break;
                            case "ReadScreenOpen":
                                if (data == null) {
                                    result_getData = lmServerConn.lmServer_get_read_screen_open(mac);
                                } else {
                                    // A screen-open write needs at least five values in data.
                                    result_getData = new int[]{lmServerConn.lmServer_set_screen_open(mac, data[0], data[1], data[2], data[3], data[4])};
                                }
                                setDataServer(result_getData,socketIndex);
                                break;
                            case "getProgramNo":
                                if (data == null) {
                                    result_getData = lmServerConn.lmServer_get_ProgramNo(mac);
                                } else {
                                    // A program-number write is not sent to the server; the
                                    // listener gets {0}.
                                    result_getData = new int[]{0};
                                }
                                setDataServer(result_getData,socketIndex);
                                break;
                            case "humiture":
                                // Always a read, with data[0] as its argument, so this action
                                // needs non-null data.
                                result_getData = lmServerConn.lmServer_get_humiture(mac,data[0]);
                                setDataServer(result_getData,socketIndex);
                                break;
                        }
                        } finally {
                        int result_unLock = lmServerConn.LmServer_UnLockCard(mac);
                        Log.e("resultUnLock", String.valueOf(result_unLock));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not login succeeded, so every server task ends with a logout and
                // a breakSocket for its socketIndex.
                lmServerConn.LmServer_Logout();
                if (listener != null) {
                    listener.breakSocket(socketIndex);
                }
            }
        }
    }

    /**
     * Sends each payload as its own packet with the same cmd, waiting for each reply before the
     * next. A missing reply throws and ends the task with onStatus(0), and only the final reply is
     * passed to onBackBytes.
     */
    public class MultiSendTask implements Runnable {
        private List<byte[]> sendDatas;
        byte cmd;
        public MultiSendTask(List<byte[]> sendDatas,byte cmd) {
            this.sendDatas = sendDatas;
            this.cmd = cmd;
        }

        @Override
        public void run() {
            try {
                if (!initSocket(ip, port, mac)) {
                    if (listener != null) {
                        listener.onStatus(0,socketIndex);
                    }
                    if(!uninstallSocket()){
                        if(listener != null){
                            listener.breakSocket(socketIndex);
                        }
                    }
                    return;
                }
                if(listener != null) {
                    listener.onStatus(1,socketIndex);
                }
                if(sendDatas == null){
                    if(!uninstallSocket()){
                        if(listener != null){
                            listener.breakSocket(socketIndex);
                        }
                    }
                    return;
                }
                byte[] sendingData;
                int[] datas = null;
                for(int i = 0; i < sendDatas.size(); i++){
                    byte[] data = sendDatas.get(i);
                    // Same packager choice as ControllTask, applied to every payload.
                    sendingData = packageDataType == TYPE_PACKAGE_DATA_OLD?(123==cmd? ControlGetProtocol.package_control_old(cmd, data, idcode) :ControlGetProtocol.package_control_last(cmd, data, idcode)):ControlGetProtocol.package_unified(cmd, data, mac);
                    datas = sendData(sendingData);
                    if(datas == null){
                        throw new Exception();
                    }
                }
                if(listener != null)
                    listener.onBackBytes(datas,socketIndex);
            } catch (Exception e) {
                if (listener != null) {
                    listener.onStatus(0,socketIndex);
                }
                e.printStackTrace();
            } finally {
                if(!uninstallSocket()){
                    if(listener != null){
                        listener.breakSocket(socketIndex);
                    }
                }
            }
        }
    }

    /**
     * 设置分窗
     * @param windowCount 窗口数(1~8)
     * @param windows 窗口位置数据：第一位 x坐标；第二位  y坐标; 第三位 宽度; 第四位 高度
     * @return 是否发送成功
     * @throws Exception
     */
    public boolean splitScreenExt(int windowCount, int[]... windows) throws Exception {
        if (windowCount < 1 || windowCount > 8) {
            throw new IllegalArgumentException("windowCount must be 1 ~ 8");
        }
        // Two header bytes (0x01, then the window count) followed by 8 bytes per window: x, y,
        // width and height, each high byte first. The window {96, 0, 32, 16} becomes 00 60 00 00
        // 00 20 00 10.
        byte[] datas = new byte[2 + windowCount * 8];
        datas[0] = 0x01;
        datas[1] = (byte) windowCount;
        for (int i = 0; i < windows.length; i++) {
            int[] window = windows[i];
            datas[2 + 8 * i] = get8HighByte(window[0]);
            datas[3 + 8 * i] = getLowByte(window[0]);
            datas[4 + 8 * i] = get8HighByte(window[1]);
            datas[5 + 8 * i] = getLowByte(window[1]);
            datas[6 + 8 * i] = get8HighByte(window[2]);
            datas[7 + 8 * i] = getLowByte(window[2]);
            datas[8 + 8 * i] = get8HighByte(window[3]);
            datas[9 + 8 * i] = getLowByte(window[3]);
        }
        // The whole layout goes out as piece 0 of 1 under command 123; old framing uses
        // package_control_old with idcode, the others package_unified with mac.
        byte[] sendDatas = packageDataType == TYPE_PACKAGE_DATA_OLD?ControlGetProtocol.package_control_old((byte) 123, ControlGetProtocol.packForeignData(datas, 0, 1), idcode):ControlGetProtocol.package_unified((byte) 123, ControlGetProtocol.packForeignData(datas, 0, 1), mac);
        // True when any reply arrives; its content is not checked. The socket must already be
        // open, as it is inside StartQuickSettingTask.
        return sendData(sendDatas) != null;
    }

    /**
     * 发送GIF到分窗
     * @param nWndNo 窗口序号(0~7)
     * @param nStopEffect 结束动画
     * @param nDisplayEffect 显示动画
     * @param dwStayInterval 停留时间
     * @param gifPath GIF文件路径
     * @return 是否发送成功
     * @throws Exception
     */
    public boolean sendGifExt(int nWndNo, int nStopEffect, int nDisplayEffect,int dwStayInterval, String gifPath) throws Exception {
        if (nWndNo < 0 || nWndNo > 7) {
            throw new IllegalArgumentException("nWndNo must be  0 ~ 7");
        }
        if (gifPath == null) {
            throw new IllegalArgumentException("picturePath must not be null");
        }
        // Eleven-byte header: 0x03, the window, the display effect mapped by
        // getCorrectEffectValue, the stop effect, the stay time high then low byte, 0x01 and four
        // zeros. Only the first piece carries it.
        byte [] headData=new byte[]{0x03,(byte) nWndNo,(byte) getCorrectEffectValue(nDisplayEffect),(byte) nStopEffect,get8HighByte(dwStayInterval),getLowByte(dwStayInterval),0x01,0x00,0x00,0x00,0x00};
        File file=new File(gifPath);
        // Files over 130050 bytes are refused before the file is opened.
        if(file.length()>130050L){
            throw new IllegalArgumentException("picture size must be less than 127KB");
        }
        FileInputStream inputStream=null;
        try{
            inputStream=new FileInputStream(file);
            int fileSize=inputStream.available();
            int sendTotal=0;
            int alreadysend=0;
            // The header's 11 bytes count toward the size, and total is that size divided into
            // 0x200-byte pieces, rounded up; a 1000-byte file gives 1011 bytes and 2 pieces.
            int needSend=fileSize+11;
            byte [] datas=null;
            byte[] readData=null;
            int total=needSend/0x200;
            if(needSend%0x200!=0){
                total=total+1;
            }
            // A single piece carries the header and the whole file in exactly needSend bytes.
            if(total==1){
                datas = new byte[needSend];
                readData = new byte[fileSize];
                //读取文件
                inputStream.read(readData,0,fileSize);
            }else{
                // Otherwise the first piece is a full 512 bytes: 11 header bytes and 0x1F5 (501)
                // file bytes. For the 1000-byte file the second piece carries the remaining 499,
                // so the number of pieces sent equals total.
                datas=new byte[0x200];
                readData=new byte[0x0+0x1F5];
                inputStream.read(readData,0,readData.length);
            }
            //将文件数据与头数据合并
            System.arraycopy(headData,0,datas,0,headData.length);
            System.arraycopy(readData,0,datas,headData.length,readData.length);
            //发送文件到分窗上
            byte [] sendDatas=packageDataType == TYPE_PACKAGE_DATA_OLD?ControlGetProtocol.package_control_old((byte) 123, ControlGetProtocol.packForeignData(datas, alreadysend, total), idcode):ControlGetProtocol.package_unified((byte) 123, ControlGetProtocol.packForeignData(datas, alreadysend, total), mac);
            if(sendData(sendDatas)==null){
                return false;
            }
            alreadysend++;
            // What is left is measured with available(), and each later piece holds up to 512 file
            // bytes with no header, numbered by alreadysend.
            sendTotal=inputStream.available();
            while(sendTotal>0){
                readData = new byte[sendTotal>0x200?0x200:sendTotal];
                //读取文件
                inputStream.read(readData,0,readData.length);
                //发送文件
                sendDatas=packageDataType == TYPE_PACKAGE_DATA_OLD?ControlGetProtocol.package_control_old((byte) 123, ControlGetProtocol.packForeignData(readData, alreadysend, total), idcode):ControlGetProtocol.package_unified((byte) 123, ControlGetProtocol.packForeignData(readData, alreadysend, total), mac);
                // Any missing reply stops the transfer with false; the finally block closes the
                // file either way.
                if(sendData(sendDatas)==null){
                    return false;
                }
                alreadysend++;
                sendTotal=inputStream.available();
            }
            return true;
        }finally {
            if(inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * cardType is set on the caller's thread before the task is built, and the task copies it in
     * its field initialisers.
     */
    public void readScreenParams(String ip, int port, String mac,String cardType,int socketIndex) {
        this.cardType = cardType;
        ReadCardParamsThread readCardParamsThread = new ReadCardParamsThread();
        executeFor(readCardParamsThread, ip, port, socketIndex, mac);
    }

    public void saveScreenParams(String ip,int port,String mac,String cardType,
                                 int socketIndex,LmCardParams lmCardParams){
        this.cardType = cardType;
        SaveCardParamsThread saveCardParamsThread = new SaveCardParamsThread();
        saveCardParamsThread.setM_lmCardParams(lmCardParams);
        executeFor(saveCardParamsThread, ip, port, socketIndex, mac);
    }
    /**
     * Does not touch cardType, so the task uses whichever value the last readScreenParams or
     * saveScreenParams left; quick set replaces the area count inside the task.
     */
    public void quilck_setting_params(String ip,int port,String mac,
                                 int socketIndex,LmCardParams lmCardParams){
        SaveCardParamsThread saveCardParamsThread = new SaveCardParamsThread();
        saveCardParamsThread.setQuickSet(true);
        saveCardParamsThread.setM_lmCardParams(lmCardParams);
        executeFor(saveCardParamsThread, ip, port, socketIndex, mac);
    }

    /**
     * Reads areas 0 up to nArea in order, stopping at the first failure, and fills lmCardParams.
     * On success it hands the params to readAreaParamsListener and then reports onStatus(1);
     * failures report onStatus(-1).
     */
    class ReadCardParamsThread implements Runnable {
        /**
         * Field initialisers run in the constructor on the caller's thread, so cardType and nArea
         * are fixed when the request is made.
         */
        private final String cardType = NetWorkSendProtocol.this.cardType;
        /**
         * One params object per task, filled area by area and handed over whole at the end.
         */
        LmCardParams lmCardParams = new LmCardParams();

        private int nArea = ControlGetProtocol.getValidAreaNum(cardType);

        @Override
        public void run() {
            try {
                if (!initSocket(ip, port, mac)) {
                    if (listener != null) {
                        listener.onStatus(-1, socketIndex);
                    }
                    if(!uninstallSocket()){
                        if(listener != null){
                            listener.breakSocket(socketIndex);
                        }
                    }
                    return;
                }
                boolean status = true;
                for (int j = 0; j < nArea; j++) {
                    if (readAreaParam(j)) {
                        status = true;
                    } else {
                        status = false;
                        break;
                    }
                }
                // With no readAreaParamsListener set, a successful read produces no callback at
                // all.
                if (status) {
                    if(readAreaParamsListener != null) {
                        readAreaParamsListener.onBackBytes(lmCardParams,socketIndex);
                        if(listener != null) {
                            listener.onStatus(1, socketIndex);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onStatus(-1, socketIndex);
                    }
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onStatus(-1, socketIndex);
                }
                e.printStackTrace();
            } finally {
                if(!uninstallSocket()){
                    if(listener != null){
                        listener.breakSocket(socketIndex);
                    }
                }
            }
        }

        /**
         * Reads the area's 16-byte head from flash and takes the valid length from head bytes 11
         * (low) and 12 (high), falling back to the area maximum when that is 0 or too large. The
         * data is read from FPGA memory at gwFpgaAddr[area_H] in pieces of up to 256; a length of
         * 600 reads 256, 256 and 88.
         */
        private boolean readAreaParam(int area_H) {
            long fAddr = ControlGetProtocol.getFlashAddr(area_H, cardType);
            int[] opData = new int[16];
            // readFlash returns -1 on timeout and -2 on a bad reply, so any value below 16 fails
            // the area.
            if (16 > readFlash(fAddr, opData, opData.length)) {
                return false;
            }
            int[] dataBuf = lmCardParams.getDataBuf(area_H);
            long nMaxLen = ControlGetProtocol.getMaxDataLen(area_H, cardType);
            long nValidLen = (opData[11] & 0xff) + ((opData[12] & 0xff) << 8);
            if (nValidLen == 0 || nValidLen > nMaxLen) {
                nValidLen = nMaxLen;
            }
            long nRemainedLen = nValidLen;
            long nAreaAddr = ControlGetProtocol.gwFpgaAddr[area_H];
            int fpga_H = 1, LenToFlash;
            long count = 0;
            while (nRemainedLen > 0) {
                LenToFlash = 256;
                if (nRemainedLen < LenToFlash) {
                    LenToFlash = (int) (nRemainedLen);
                }
                // A reply carrying fewer bytes than asked for also fails the area.
                if (LenToFlash != readFpga(fpga_H, nAreaAddr + count, dataBuf, count, LenToFlash)) {
                    return false;
                }
                nRemainedLen -= LenToFlash;
                count += LenToFlash;
            }
            if (area_H == 0) {
                lmCardParams.setnValidLenOfscan(nValidLen);
                // Head bytes 13 and 14 hold what makeHeadData wrote: for area 0 the refresh value,
                // low byte first; for areas 1 to 3 gamma and bright gamma.
                lmCardParams.setM_nRefreshFrequenc(opData[13] + (opData[14] << 8));
                lmCardParams.setBySacnScrNum((byte) 0);
            } else if (area_H == 1) {
                lmCardParams.setnValideLenOfGammaR(nValidLen);
                lmCardParams.setM_byGammaR((byte) opData[13]);
                lmCardParams.setM_byBrightGammaR((byte) opData[14]);
            } else if (area_H == 2) {
                lmCardParams.setnValideLenOfGammaG(nValidLen);
                lmCardParams.setM_byGammaG((byte) opData[13]);
                lmCardParams.setM_byBrightGammaG((byte) opData[14]);
            } else if (area_H == 3) {
                lmCardParams.setnValideLenOfGammaB(nValidLen);
                lmCardParams.setM_byGammaB((byte) opData[13]);
                lmCardParams.setM_byBrightGammaB((byte) opData[14]);
            } else if (area_H == 4) {
                lmCardParams.setnValidLenOfOpMapTbl(nValidLen);
            } else if (area_H == 5) {
                lmCardParams.setnValidLenOfWeight(nValidLen);
            }
            return true;
        }

        /**
         * Command byte -123 comes back as 133 in the unsigned reply, which must name fpga_H at
         * index 13, carry the byte count at 14 (low) and 15 (high) and the data from 16. Returns
         * the count copied, -1 on timeout, or -2 when the reply is for something else or its count
         * does not fit length, the reply or dataBuf.
         */
        private long readFpga(int fpga_H, long fAddr, int[] dataBuf, long lOffset, long length) {
            byte[] sendData = packageDataType ==TYPE_PACKAGE_DATA_OLD ?ControlGetProtocol.package_control_last((byte) -123, ControlGetProtocol.read_fpga(fAddr, (int) length, fpga_H), idcode):ControlGetProtocol.package_unified((byte) -123, ControlGetProtocol.read_fpga(fAddr, (int) length, fpga_H), mac);
            send(sendData);
            int backLens = -1;
            long startTime = System.currentTimeMillis();
            // Receive waits up to 2000 ms on its own; this loop keeps calling it, and swallows its
            // exceptions, until a reply arrives or 2000 ms pass since the request.
            while (System.currentTimeMillis() - startTime < 2000) {
                try {
                    int[] data = Receive();
                    if (data != null) {
                        if (data.length >= 17 && data[11] == 133 && data[13] == fpga_H) {
                            backLens = data[14] + (data[15] << 8);
                            if (backLens < 0 || backLens > length || data.length < 16 + backLens
                                    || lOffset < 0 || lOffset + backLens > dataBuf.length) {
                                backLens = -2;
                                break;
                            }
                            System.arraycopy(data, 16, dataBuf, (int) lOffset, backLens);
                        } else {
                            backLens = -2;
                        }
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return backLens;
        }

        /**
         * Command byte -124 comes back as 132, and a read reply must have 0 at index 13, while
         * writeFlash expects 1 there. Returns the count copied into dataBuf from index 16, -1 on
         * timeout, or -2 for a wrong or oversized reply.
         */
        private int readFlash(long fAddr, int[] dataBuf, int length) {
            int backLens = -1;
            byte[] sendData = packageDataType == TYPE_PACKAGE_DATA_OLD ? ControlGetProtocol.package_control_last((byte) -124, ControlGetProtocol.read_flash(fAddr, length), idcode) : ControlGetProtocol.package_unified((byte) -124, ControlGetProtocol.read_flash(fAddr, length), mac);
            send(sendData);
            long startTime = System.currentTimeMillis();
            while (System.currentTimeMillis() - startTime < 2000) {
                try {
                    int[] data = Receive();
                    if (data != null) {
                        if (data.length < 17 || data[11] != 132 || data[13] != 0) {
                            backLens = -2;
                            break;
                        }
                        backLens = data[14] + (data[15] << 8);
                        if (backLens < 0 || backLens > length || backLens > dataBuf.length
                                || data.length < 16 + backLens) {
                            backLens = -2;
                            break;
                        }
                        System.arraycopy(data, 16, dataBuf, 0, backLens);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return backLens;
        }
    }


    /**
     * Writes each area first to flash (head and data) and then to FPGA memory, in order, stopping
     * at the first failure, and reports onStatus(1) or onStatus(-1).
     */
    class SaveCardParamsThread implements Runnable {
        private final String cardType = NetWorkSendProtocol.this.cardType;
        private LmCardParams m_lmCardParams;
        /**
         * Computed on the caller's thread; a quick-set task replaces it in run.
         */
        private int nArea = ControlGetProtocol.getValidAreaNum(cardType);
        private boolean isQuickSet;
        public LmCardParams getM_lmCardParams() {
            return m_lmCardParams;
        }

        public void setM_lmCardParams(LmCardParams m_lmCardParams) {
            this.m_lmCardParams = m_lmCardParams;
        }

        public void setQuickSet(boolean quickSet) {
            isQuickSet = quickSet;
        }

        @Override
        public void run() {
            try {
                if (!initSocket(ip, port, mac)) {
                    if (listener != null) {
                        listener.onStatus(-1, socketIndex);
                    }
                    if(!uninstallSocket()){
                        if(listener != null){
                            listener.breakSocket(socketIndex);
                        }
                    }
                    return;
                }
                boolean status = true;
                // Called with cardType before any area is written, so every write sends
                // lmCardParams as this call leaves it.
                m_lmCardParams.calcGclk(true, cardType);
                if(isQuickSet)
                {
                    // A quick set writes getQuickSetAreaNum areas instead of the card type's
                    // count, still starting from area 0.
                    nArea = ControlGetProtocol.getQuickSetAreaNum();
                }
                for (int j = 0; j < nArea; j++) {
                    if (saveAreaParam(j)) {
                        status = true;
                    } else {
                        status = false;
                        break;
                    }
                }
                if (status) {
                    if(listener != null) {
                        listener.onStatus(1, socketIndex);
                    }
                } else {
                    if (listener != null) {
                        listener.onStatus(-1, socketIndex);
                    }
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onStatus(-1, socketIndex);
                }
                e.printStackTrace();
            } finally {
                if(!uninstallSocket()){
                    if(listener != null){
                        listener.breakSocket(socketIndex);
                    }
                }
            }
        }

        /**
         * Fixes the scan length at 128, so saveAreaToFpga writes one 128-byte chunk, then syncs
         * area 0.
         */
        boolean SetScanToFpgaEx(){
            // 同步到卡上
            m_lmCardParams.setnValidLenOfscan(128L);
            if(!saveAreaToFpga(0))
                return false;

            return syncScanBoard(0);
        }

        /**
         * For area 0, copies the 8 scan-board bytes of the chosen board into scan bytes 4 to 11,
         * writes area 0 and syncs it; board 2 copies bySb[16..23] and 0xFF copies bySb[0..7]. With
         * a chosen board, board 0's bytes are then put back and area 0 is written again without a
         * sync. Any other area_H writes and syncs area 0 without copying.
         */
        boolean setScanToFpga(int area_H) {
            boolean bRet = false;
            if (area_H == 0) {
                int nBoardNum = (m_lmCardParams.getM_byScanBoardNum() & 0xff);
                int[] bySs = m_lmCardParams.getBy_scans();
                int[] bySb = m_lmCardParams.getBy_scanBoard();

                if (nBoardNum != 0xFF) {// 卡带接收模组的情况
                    for (int i = 0; i < 8; i++) {
                        bySs[i + 4] = bySb[nBoardNum * 8 + i];
                    }
                } else {// 卡直接带扫描板
                    for (int i = 0; i < 8; i++) {
                        bySs[i + 4] = bySb[i];
                    }
                }
                m_lmCardParams.setnValidLenOfscan(128L);
                bRet = this.saveAreaToFpga(0) && this.syncScanBoard(0);
                if (nBoardNum != 0xFF) {// 卡带接收模组的情况
                    for (int i = 0; i < 8; i++) {
                        bySs[i + 4] = bySb[i];
                    }
                    if (bRet)
                        bRet = this.saveAreaToFpga(0);
                }
            } else {
                m_lmCardParams.setnValidLenOfscan(128L);
                bRet = this.saveAreaToFpga(0) && this.syncScanBoard(0);

            }
            return bRet;
        }

        private boolean saveAreaParam(int area_H) {
            // Flash first; && skips the FPGA write when the flash write fails.
            return (saveAreaToFlash(area_H) && saveAreaToFpga(area_H));
        }

        private boolean setAreaParam(int area_H) {
            // FPGA write first; the sync runs only if it succeeded.
            return (saveAreaToFpga(area_H) && syncScanBoard(area_H));
        }

        /**
         * Maps the area to a start and end value for syncScanToBoard: 0 gives 0 and 0, 1 gives 4
         * and 5, 2 gives 6 and 7, 3 gives 8 and 9, 5 gives 0x20 and 0x21, any other area 0 and 0.
         * Area 4 ends at 10 plus its 256-byte block count less one: a table length of 600 takes 3
         * blocks, so 10 to 12, and length 0 gives 10 to 10.
         */
        private boolean syncScanBoard(int area_H) {
            byte buf = 0;
            byte buf1 = 0;

            if (area_H == 0){
                buf = 0;
                buf1 = 0;
            }else if(area_H == 1){
                buf = 4;
                buf1 = 5;
            }else if (area_H == 2){
                buf = 6;
                buf1 = 7;
            }else if(area_H == 3){
                buf = 8;
                buf1 = 9;
            }else if(area_H == 4){
                buf = 10;

                byte nAddr = (byte) ((m_lmCardParams.getnValidLenOfOpMapTbl() + 0x100 - 1L)
                        / 0x100);
                if (nAddr >= 1)
                    nAddr = (byte) (nAddr - 1);
                buf1 = (byte) (nAddr + buf);
            }else if(area_H == 5){
                buf = 0x20;
                buf1 = 0x21;
            }

            byte SyncNum = 2;

            // Always sends nArea 2 and board 0xFF with the computed range.
            boolean bRet = syncScanToBoard(SyncNum, 0xFF, buf, buf1);
            return bRet;
        }

        /**
         * Command byte -121 comes back as 135; success needs at least 16 entries, nArea at index
         * 13 and 1 at index 14. No reply within 2000 ms gives false.
         */
        private boolean syncScanToBoard(int nArea, int nBoardNum, byte accStart,
                                        byte accEnd) {
            byte[] sendData = packageDataType ==TYPE_PACKAGE_DATA_OLD ? ControlGetProtocol.package_control_last((byte) -121, ControlGetProtocol.sync_scan_board(
                    nArea, nBoardNum, accStart, accEnd), idcode) : ControlGetProtocol.package_unified((byte) -121, ControlGetProtocol.sync_scan_board(
                    nArea, nBoardNum, accStart, accEnd), mac);
            send(sendData);

            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < 2000) {
                try {
                    int[] data = Receive();
                    if (data != null) {
                        if (data.length < 16 || data[11] != 135 || data[13] != nArea
                                || data[14] != 1) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        /**
         * Picks the area's buffer and valid length and writes them to FPGA memory at
         * gwFpgaAddr[area_H], using destination 0 in writeFpga.
         */
        private boolean saveAreaToFpga(int area_H) {
            long nAreaMaxLen = 0;
            int[] buf = null;
            if (area_H == 0) {
                buf = m_lmCardParams.getBy_scans();
                nAreaMaxLen = m_lmCardParams.getnValidLenOfscan();
            } else if (area_H == 1) {
                buf = m_lmCardParams.getBy_gammaR();
                nAreaMaxLen = m_lmCardParams.getnValideLenOfGammaR();
            } else if (area_H == 2) {
                buf = m_lmCardParams.getBy_gammaG();
                nAreaMaxLen = m_lmCardParams.getnValideLenOfGammaG();
            } else if (area_H == 3) {
                buf = m_lmCardParams.getBy_gammaB();
                nAreaMaxLen = m_lmCardParams.getnValideLenOfGammaB();
            } else if (area_H == 4) {
                buf = m_lmCardParams.getBy_opMapTbl();
                nAreaMaxLen = m_lmCardParams.getnValidLenOfOpMapTbl();
            } else if (area_H == 5) {
                buf = m_lmCardParams.getBy_weight();
                nAreaMaxLen = m_lmCardParams.getnValidLenOfWeight();
            } else if (area_H == 6) {
                buf = m_lmCardParams.getBy_scanBoard();
                nAreaMaxLen = m_lmCardParams.getnValideLenOfScanBoard();
            }
            int i = 0;

            byte[] opBuf = new byte[buf.length];
            for (i = 0; i < buf.length; i++) {
                opBuf[i] = (byte) (buf[i] & 0xFF);
            }

            // Length rounding: 128 or less writes exactly 128 in one chunk, 129 to 256 writes 256,
            // and above 256 the length is rounded up to a multiple of 256 and capped at
            // getMaxDataLen. For example 300 becomes 512, written as two 256-byte chunks, when the
            // maximum allows.
            int nBufLenToFlash = 256;
            if (nAreaMaxLen <= 128) {
                nBufLenToFlash = 128;
                nAreaMaxLen = nBufLenToFlash;
            } else if (nAreaMaxLen > 256) {
                if (nAreaMaxLen >= ControlGetProtocol.getMaxDataLen(area_H, cardType))
                    nAreaMaxLen = ControlGetProtocol
                            .getMaxDataLen(area_H, cardType);
                else if (nAreaMaxLen % 256 != 0) {
                    nAreaMaxLen = (long) ((nAreaMaxLen / 256 + 1) * 256);
                    if (nAreaMaxLen >= ControlGetProtocol.getMaxDataLen(area_H, cardType))
                        nAreaMaxLen = ControlGetProtocol.getMaxDataLen(
                                area_H, cardType);
                }
            } else {
                nAreaMaxLen = nBufLenToFlash;
            }

            long nRemainedLen = nAreaMaxLen;
            long nAreaAddr = ControlGetProtocol.gwFpgaAddr[area_H];
            long lOffset = 0;
            while (nRemainedLen > 0) {
                if (nRemainedLen < nBufLenToFlash)
                    nBufLenToFlash = (int) nRemainedLen;
                boolean bRet = writeFpga((byte) 0, nAreaAddr + lOffset, opBuf,
                        lOffset, nBufLenToFlash);
                if (!bRet) {
                    break;
                }
                nRemainedLen -= nBufLenToFlash;
                lOffset += nBufLenToFlash;
            }
            // True only when every chunk was accepted, since a failure breaks out before lOffset
            // reaches the full length.
            if (nAreaMaxLen != lOffset) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Same command byte -123 as readFpga; success needs 133 at index 11, byDestAddr at 13 and
         * 1 at 14.
         */
        private boolean writeFpga(byte byDestAddr, long lAddr, byte[] opBuf,
                                  long lOffset, long nBufLenToFlash) {
            byte[] sendData = packageDataType == TYPE_PACKAGE_DATA_OLD?ControlGetProtocol.package_control_last((byte) -123, ControlGetProtocol
                    .write_fpga(byDestAddr, lAddr, opBuf, (int) lOffset,
                            (int) nBufLenToFlash), idcode):ControlGetProtocol.package_unified((byte) -123, ControlGetProtocol
                    .write_fpga(byDestAddr, lAddr, opBuf, (int) lOffset,
                            (int) nBufLenToFlash), mac);
            send(sendData);
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < 2000) {
                try {
                    int[] data = Receive();
                    if (data != null) {
                        if (data.length < 17 || data[11] != 133 || data[13] != (byDestAddr & 0xFF)
                                || data[14] != 1) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        /**
         * nMaxLen holds the flash address from getFlashAddr, and 0 there fails the save. The head
         * block at that address is erased and the 16-byte head written, then the block 0x1000
         * higher is erased and the data written there in 256-byte chunks. Unlike the FPGA path the
         * valid length is not rounded, so 600 writes 256, 256 and 88.
         */
        private boolean saveAreaToFlash(int area_H) {
            long nMaxLen = ControlGetProtocol.getFlashAddr(area_H, cardType);
            if (nMaxLen == 0) {
                return false;
            }

            boolean bRet = earseFlash(nMaxLen);
            long count = 0;
            if (bRet) {
                long nDestAddr = nMaxLen;
                byte[] headBuf = new byte[16];
                makeHeadData(headBuf, headBuf.length, area_H);
                bRet = writeFlash(nMaxLen, headBuf, 0, headBuf.length);
                if (bRet) {
                    nDestAddr += 0x1000;
                    bRet = earseFlash(nDestAddr);
                    if (bRet) {
                        int[] buf = null;
                        long nAreaMaxLen = 0;
                        int i = 0;
                        if (area_H == 0) {
                            buf = m_lmCardParams.getBy_scans();
                            nAreaMaxLen = m_lmCardParams.getnValidLenOfscan();
                        } else if (area_H == 1) {
                            buf = m_lmCardParams.getBy_gammaR();
                            nAreaMaxLen = m_lmCardParams.getnValideLenOfGammaR();
                        } else if (area_H == 2) {
                            buf = m_lmCardParams.getBy_gammaG();
                            nAreaMaxLen = m_lmCardParams.getnValideLenOfGammaG();
                        } else if (area_H == 3) {
                            buf = m_lmCardParams.getBy_gammaB();
                            nAreaMaxLen = m_lmCardParams.getnValideLenOfGammaB();
                        } else if (area_H == 4) {
                            buf = m_lmCardParams.getBy_opMapTbl();
                            nAreaMaxLen = m_lmCardParams.getnValidLenOfOpMapTbl();
                        } else if (area_H == 5) {
                            buf = m_lmCardParams.getBy_weight();
                            nAreaMaxLen = m_lmCardParams.getnValidLenOfWeight();
                        } else if (area_H == 6) {
                            buf = m_lmCardParams.getBy_scanBoard();
                            nAreaMaxLen = m_lmCardParams.getnValideLenOfScanBoard();
                        }
                        byte[] opBuf = new byte[buf.length];
                        for (i = 0; i < buf.length; i++) {
                            opBuf[i] = (byte) (buf[i] & 0xff);
                        }

                        int nBufLenToFlash = 256;
                        long nRemainedLen = nAreaMaxLen;
                        long nAreaAddr = nDestAddr;
                        long lOffset = 0;
                        while (nRemainedLen > 0) {
                            if (nRemainedLen < nBufLenToFlash)
                                nBufLenToFlash = (int) nRemainedLen;
                            bRet = writeFlash(nAreaAddr + lOffset, opBuf,
                                    (int) lOffset, (int) nBufLenToFlash);
                            if (!bRet) {
                                break;
                            }
                            nRemainedLen -= nBufLenToFlash;
                            lOffset += nBufLenToFlash;
                        }

                        if (nAreaMaxLen != lOffset) {
                            return false;
                        } else {
                            return true;
                        }
                    } else
                        return false;
                } else {
                    return false;
                }
            }
            return false;
        }

        /**
         * Builds the 16-byte head: byte 0 the area; 1 to 6 the two-digit year, month (1 to 12),
         * day, hour, minute and second; 7 to 10 gwFpgaAddr[area_H], low byte first; 11 and 12 the
         * valid length, low byte first; 13 and 14 the per-area values readAreaParam reads back; 15
         * a check byte. Areas 4 and 5 get 0 at 13, area 6 its board number, and byte 14 then stays
         * 0 from the new array.
         */
        private void makeHeadData(byte[] headBuf, int nBufLenToFlash,
                                  int area_H) {
            long nAreaMaxLen = 0;
            int j = 0;
            if (area_H == 0) {
                nAreaMaxLen = m_lmCardParams.getnValidLenOfscan();
            } else if (area_H == 1) {
                nAreaMaxLen = m_lmCardParams.getnValideLenOfGammaR();
            } else if (area_H == 2) {
                nAreaMaxLen = m_lmCardParams.getnValideLenOfGammaG();
            } else if (area_H == 3) {
                nAreaMaxLen = m_lmCardParams.getnValideLenOfGammaB();
            } else if (area_H == 4) {
                nAreaMaxLen = m_lmCardParams.getnValidLenOfOpMapTbl();
            } else if (area_H == 5) {
                nAreaMaxLen = m_lmCardParams.getnValidLenOfWeight();
            } else if (area_H == 6) {
                nAreaMaxLen = m_lmCardParams.getnValideLenOfScanBoard();
            }
            int j_index = 0;
            headBuf[j_index++] = (byte) (area_H & 0xff);
            Date DatetimeNow = new Date();
            // Date.getYear counts from 1900, so a value of 100 or more, less 100, leaves the
            // year's last two digits.
            if(DatetimeNow.getYear()>=100){
                headBuf[j_index++] = (byte) (DatetimeNow.getYear() - 100);
            }else{
                headBuf[j_index++] = (byte) ((DatetimeNow.getYear() + 1900) % 100);
            }
            headBuf[j_index++] = (byte) (DatetimeNow.getMonth() + 1);
            headBuf[j_index++] = (byte) (DatetimeNow.getDate());
            headBuf[j_index++] = (byte) (DatetimeNow.getHours());
            headBuf[j_index++] = (byte) (DatetimeNow.getMinutes());
            headBuf[j_index++] = (byte) (DatetimeNow.getSeconds());

            headBuf[j_index++] = (byte) (ControlGetProtocol.gwFpgaAddr[area_H] & 0xFF & 0xff);
            headBuf[j_index++] = (byte) ((ControlGetProtocol.gwFpgaAddr[area_H] & 0xFF00) >> 8 & 0xff);
            headBuf[j_index++] = (byte) ((ControlGetProtocol.gwFpgaAddr[area_H] & 0xFF0000) >> 16 & 0xff);
            headBuf[j_index++] = (byte) ((ControlGetProtocol.gwFpgaAddr[area_H] & 0xFF000000L) >> 24 & 0xff);
            headBuf[j_index++] = (byte) ((nAreaMaxLen & 0xFF) & 0xff);
            headBuf[j_index++] = (byte) (((nAreaMaxLen & 0xFF00) >> 8) & 0xff);
            if (area_H == 0) {
                headBuf[j_index++] = (byte) (m_lmCardParams.getM_nRefreshFrequenc() & 0xff);
                headBuf[j_index++] = (byte) ((m_lmCardParams.getM_nRefreshFrequenc() >> 8) & 0xff);
            } else if (area_H == 1) {
                headBuf[j_index++] = m_lmCardParams.getM_byGammaR();
                headBuf[j_index++] = m_lmCardParams.getM_byBrightGammaR();
            } else if (area_H == 2) {
                headBuf[j_index++] = m_lmCardParams.getM_byGammaG();
                headBuf[j_index++] = m_lmCardParams.getM_byBrightGammaG();
            } else if (area_H == 3) {
                headBuf[j_index++] = m_lmCardParams.getM_byGammaB();
                headBuf[j_index++] = m_lmCardParams.getM_byBrightGammaB();
            } else if (area_H == 6) {
                headBuf[j_index++] = m_lmCardParams.getM_byScanBoardNum();
            } else {
                headBuf[j_index++] = 0;
            }

            // 前15字节的异或校验写入最后一个字节
            byte nChk = (byte) 0x55;
            // The check starts from 0x55; a head that is all zero but for byte 0 = 1 gets 0x54.
            for (j = 0; j < 15; j++) {
                nChk ^= headBuf[j];
            }
            headBuf[15] = (byte) (nChk & 0xff);
        }

        /**
         * Command byte -125 comes back as 131; success needs 1 at index 13. The request is sent
         * once, and no reply within 2000 ms gives false.
         */
        private boolean earseFlash(long lFAddr) {
            byte[] sendData = packageDataType == TYPE_PACKAGE_DATA_OLD ? ControlGetProtocol.package_control_last((byte) -125, ControlGetProtocol
                    .earse_flash(lFAddr), idcode
            ) : ControlGetProtocol.package_unified((byte) -125, ControlGetProtocol
                    .earse_flash(lFAddr), mac
            );
            send(sendData);
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < 2000) {
                try {
                    int[] data = Receive();
                    if (data != null) {
                        if (data.length < 16 || data[11] != 131 || data[13] != 1) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;// 超时没有返回值
        }

        /**
         * Command byte -124, as in readFlash; the reply must have 132 at index 11 and 1 at both 13
         * and 14.
         */
        private boolean writeFlash(long lFAddr, byte[] opBuf, int lOffset,
                                   int nBufLenToFlash) {
            byte[] sendData = packageDataType == TYPE_PACKAGE_DATA_OLD ? ControlGetProtocol.package_control_last((byte) -124, ControlGetProtocol
                    .write_flash(lFAddr, opBuf, lOffset, nBufLenToFlash), idcode):ControlGetProtocol.package_unified((byte) -124, ControlGetProtocol
                    .write_flash(lFAddr, opBuf, lOffset, nBufLenToFlash), mac);
            // Prints each packet as hex to standard output before sending; the byte -124 prints as
            // 84.
            System.out.print("datas:");
            for (int i = 0; i < sendData.length; i++) {
                System.out.printf("%02x ", sendData[i]);
            }
            System.out.print("\r\n");
            send(sendData);
            long startTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - startTime) < 2000) {
                try {
                    int[] data = Receive();
                    if (data != null) {
                        if (data.length < 17 || data[11] != 132
                                || data[13] != 1 || data[14] != 1) {
                            return false;
                        } else {
                            return true;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return false;// 超时
        }
    }
    public void startQucickSetting(String ip, int port, String mac, int socketIndex) {
        StartQuickSettingTask startQuickSettingTask = new StartQuickSettingTask();
        executeFor(startQuickSettingTask, ip, port, socketIndex, mac);
    }


    class StartQuickSettingTask implements Runnable
    {

        /**
         * Starts quick setting with command -128. A result of 1 ends it, reads the screen size,
         * waits a second, makes one 32 by 16 window at the top-right corner, waits half a second
         * and sends Sample.gif from MyApplication.ImageDir to window 0, and each of those steps
         * must succeed. A result of 2 counts as success without them. Success reports onStatus
         * with the result, 1 or 2; anything else reports onStatus(-1).
         */
        @Override
        public void run()
        {
            try {
                if (!initSocket(ip, port, mac)) {
                    if (listener != null) {
                        listener.onStatus(-1, socketIndex);
                    }
                    if(!uninstallSocket()){
                        if(listener != null){
                            listener.breakSocket(socketIndex);
                        }
                    }
                    return;
                }
                int nResult = 0;
                boolean status = false;
                nResult = startQuickSetPreset();
                if(nResult == 1)
                {
                    if(endQuickSetPreset() == 1){
                        int[] arr = getWH();
                        if(arr != null){
                            Thread.sleep(1000);
                            // With a width of 128 the window starts at x 96, y 0.
                            if(splitScreenExt(1, new int[][]{{arr[0]-32, 0, 32, 16}})) {
                                Thread.sleep(500);
                                // Stop effect 1, display effect 1 (sent as 0 after
                                // getCorrectEffectValue) and a stay time of 3.
                                if (sendGifExt(0, 1, 1,3,
                                        MyApplication.ImageDir+"Sample.gif"))
                                {
                                    status = true;
                                }
                            }
                        }
                    }
                }else if(nResult == 2){
                    status = true;
                }
                if (status) {
                    if(listener != null) {
                        listener.onStatus(nResult, socketIndex);
                    }
                } else {
                    if (listener != null) {
                        listener.onStatus(-1, socketIndex);
                    }
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onStatus(-1, socketIndex);
                }
                e.printStackTrace();
            } finally {
                if(!uninstallSocket()){
                    if(listener != null){
                        listener.breakSocket(socketIndex);
                    }
                }
            }
        }
        /**
         * Command byte -128 comes back as 128; returns index 13 of the reply, -1 for any other
         * reply, or -1 when nothing arrives in 2000 ms. Exceptions from Receive are printed and
         * the wait goes on.
         */
        private int startQuickSetPreset() {
            int retValue = -1;
            byte [] sendData = packageDataType ==TYPE_PACKAGE_DATA_OLD ? ControlGetProtocol.package_control_last((byte) -128, ControlGetProtocol
                    .start_quick_set(), idcode):ControlGetProtocol.package_unified((byte) -128, ControlGetProtocol
                    .start_quick_set(), mac);
            send(sendData);
            long startTime = System.currentTimeMillis();
            while (System.currentTimeMillis() - startTime < 2000)
            {
                try
                {
                    int[] data = Receive();
                    if (data != null)
                    {
                        if (data[11] != 128)
                            retValue = -1;
                        else
                            retValue = data[13];
                        return retValue;
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            return retValue;// 超时没有返回值
        }
    }

    // 读取屏幕宽高
    private int[] getWH() throws Exception {
        // Same open, info and content chain as ScreenWHTask, returning {width, height} or null
        // when any step fails.
        int[] data = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD ? ControlGetProtocol.package_control_last((byte) 53, ControlGetProtocol.openLppFile(), idcode) : ControlGetProtocol.package_unified((byte) 53, ControlGetProtocol.openLppFile(), mac));
        if (data != null && data.length > 15 && data[13] != 0xff) {
            int index = ((data[15] & 0xFF) << 8) + (data[14] & 0xFF);
            int[] fileInfo = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD ? ControlGetProtocol.package_control_last((byte) 55, ControlGetProtocol.getFileInfo(index), idcode) : ControlGetProtocol.package_unified((byte) 55, ControlGetProtocol.getFileInfo(index), mac));
            if (fileInfo != null && fileInfo.length > 80) {
                int fileLen = ((fileInfo[76] & 0xFF) << 8) + (fileInfo[75] & 0xFF);
                int[] content = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD ? ControlGetProtocol.package_control_last((byte) 54, ControlGetProtocol.readFileContent(fileLen, data[13]), idcode) : ControlGetProtocol.package_unified((byte) 54, ControlGetProtocol.readFileContent(fileLen, data[13]), mac));
                if (content != null && content.length > 30) {
                    return new int[]{((content[22] & 0xFF) << 8) + (content[21] & 0xFF),
                            ((content[24] & 0xFF) << 8) + (content[23] & 0xFF)};
                }
            }
        }
        return null;
    }

    /**
     * Same command byte -128 as startQuickSetPreset but with end_quick_set's payload; returns
     * index 13, or -1 on a wrong reply or timeout.
     */
    private int endQuickSetPreset() {
        byte [] sendData = packageDataType ==TYPE_PACKAGE_DATA_OLD ? ControlGetProtocol.package_control_last((byte) -128, ControlGetProtocol
                .end_quick_set(), idcode):ControlGetProtocol.package_unified((byte) -128, ControlGetProtocol
                .end_quick_set(), mac);
        send(sendData);
        long startTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - startTime < 2000)
        {
            try
            {
                int[] data = Receive();
                if (data != null)
                {
                    if (data[11] != 128)
                        return -1;
                    return data[13];
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return -1;// 超时没有返回值
    }

    /**
     * onBackBytes gets reply arrays or collected values; onStatus uses 0 or -1 for failure and 1
     * for success, and the quick-setting task also 2; breakSocket gets 0 from uninstallSocket and
     * a task's socketIndex elsewhere.
     */
    public static interface OnTcpNetWorkListener {
        public void onTcpProcess(int processNum, int index,int socketIndex);

        public void onBackBytes(int[] sBackBytes, int index);

        public void onStatus(int state, int index);
        /**
         * 中断socket连接
         * @param index
         */
        public void breakSocket(int index);
    }

    /**
     * Only onBackBytes is called in this class, by ReadCardParamsThread.
     */
    public interface OnReadAreaParamsListener {
        /**
         * 读屏参数返回
         *
         * @param lmCardParams
         * @param socketIndex
         */
        public void onBackBytes(LmCardParams lmCardParams, int socketIndex);

        public void onStatus(int state, int socketIndex);

        public void breakSocket(int socketIndex);
    }

    public void setReadAreaParamsListener(OnReadAreaParamsListener listener) {
        this.readAreaParamsListener = listener;
    }
    /**
     * 0 becomes 0xff; any other value is lowered by one and then remapped: 12, 13, 14 and 15
     * become 14, 12, 15 and 13, 55 and 56 gain 2, 57 to 64 gain 3, and 65 or more gain 4. Input 13
     * gives 14, 58 gives 60 and 70 gives 73. sendGifExt casts the result to a byte.
     */
    private int getCorrectEffectValue(int nDisplayEffect){
        if(nDisplayEffect==0) {
            return 0xff;
        } else {
            nDisplayEffect = nDisplayEffect - 1;
            if (nDisplayEffect == 12){
                nDisplayEffect = 14;
            }else if (nDisplayEffect == 13){
                nDisplayEffect = 12;
            }else if (nDisplayEffect == 14){
                nDisplayEffect = 15;
            }else if (nDisplayEffect == 15){
                nDisplayEffect = 13;
            }else if (nDisplayEffect == 55 || nDisplayEffect == 56){
                nDisplayEffect = nDisplayEffect + 2;
            }else if (nDisplayEffect >= 57 && nDisplayEffect <= 64) {
                nDisplayEffect = nDisplayEffect + 3;
            }else if (nDisplayEffect >= 65) {
                nDisplayEffect = nDisplayEffect + 4;
            }
        }
        return nDisplayEffect;
    }
}
