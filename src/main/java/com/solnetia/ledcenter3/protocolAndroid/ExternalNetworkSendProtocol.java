/*
 * Talks to an LED display controller over TCP: it opens a socket to the given ip and port, sends
 * framed command packets and turns each reply into an int array of unsigned byte values. Before
 * connecting, initSocket asks UdpProtocol which packet format the device speaks and records it in
 * packageDataType, which then decides how every outgoing packet is wrapped and how Receive decodes
 * replies. The mac value from the UDP callback is used only by the new-format and AES packet
 * builders. Built on send and Receive are an image upload in 512-byte chunks, a width/height query
 * done as three chained file commands, and a firmware upload that runs open, send, close and
 * hardware restart in that order.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Registers itself as the UDP listener in initSocket, so the UDP discovery step can hand back the
 * address list through backIps.
 */
public class ExternalNetworkSendProtocol implements UdpProtocol.OnUdpListener{
    public static final int STATUS_OK = 1;
    public static final int STATUS_ERROR = -1;
    private static final int STATUS_ERROR_SOCKET_INVALID = -2;

    private static final int SOCKET_SUCCESS = 1;
    private static final int SOCKET_FAIL = 0;

    /**
     * Identifier passed to every old-format packet builder in place of the device mac.
     */
    private static final String idcode="255.255.255.255";
    private InputStream mInStream;
    private OutputStream mOutStream;
    private PrintWriter printwriter;

    private Socket socket ;
    private String ip;
    private int port;
    /**
     * Connect timeout in milliseconds for socket.connect in initSocket.
     */
    private int timeout = 500;

    /**
     * First entry from the last non-empty backIps call; unified and AES packets are addressed with
     * it, and it stays unchanged when a later call brings no entries.
     */
    String mac;

    private OnTcpNetWorkListener listener;

    /**
     * Chooses the framing in every packet builder call and the decoding branch in Receive;
     * initSocket sets it from the UDP result and uninstallSocket resets it to the old format.
     */
    int packageDataType = TYPE_PACKAGE_DATA_OLD;
    static final int TYPE_PACKAGE_DATA_OLD = 1;
    static final int TYPE_PACKAGE_DATA_NEW = 2;
    private static final int TYPE_PACKAGE_DATA_ENCRYPT = 3;

    public ExternalNetworkSendProtocol(String ip, int port) {
        super();
        this.ip = ip;
        this.port = port;

    }

    @Override
    public void backIps(String[] ips) {
        // A null or empty list is ignored so an earlier address is kept.
        if(ips==null||ips.length==0){
            return;
        }
        mac = ips[0];
    }

    /**
     * Does not open the socket itself; if no socket is open, Receive returns null and this reports
     * false. Success requires byte 12 of the decoded reply to be 0.
     */
    public boolean sendDataMulti(byte[] bytes,int cmd){
        send(bytes,cmd);
        int[] a = null;

        try {
            a = Receive();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(a==null){
            return false;
        }else if(a[12]==0){
            return true;
        }else{
            return false;
        }

    }
    //发送数据
    public boolean sendData(byte[] bytes, int cmd) {
        if (!initSocket())
            return false;
        if(!send(bytes,cmd)){
            return false;
        }else{
            long start = System.currentTimeMillis();
            try {
                if(System.currentTimeMillis()-start >= 3*1000 ){
                    if (listener != null) listener.onStatus(STATUS_ERROR,cmd);
                    return false;
                }
                if (Receive() == null) {
                    if (listener != null) listener.onStatus(STATUS_ERROR,cmd);
                    return false;
                } else {
                    if (listener != null) listener.onStatus(STATUS_OK,cmd);
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.onStatus(STATUS_ERROR,cmd);
                uninstallSocket();
                return false;
            }
        }
    }


    /**
     * Raw round trip used by the command helpers below: no initSocket call and no listener report,
     * and exceptions reach the caller.
     */
    int[] sendData(byte[] bytes) throws Exception {
        send(bytes, 0);
        return Receive();
    }
    /**
     * Same flow as sendData but returns the decoded reply itself, or null on any failure.
     */
    public int[] sendDataAndAcceptBack(byte[] bytes, int cmd) {
        if (!initSocket()){
            return null;
        }
        if(!send(bytes,cmd)){
            return null;
        }else{
            long start = System.currentTimeMillis();

            try {
                if(System.currentTimeMillis()-start >= 3*1000 ){
                    if (listener != null) listener.onStatus(STATUS_ERROR,cmd);
                    return null;
                }
                int[] a = Receive();

                if (a == null) {
                    if (listener != null) listener.onStatus(STATUS_ERROR,cmd);
                } else {
                    if (listener != null) listener.onStatus(STATUS_OK,cmd);
                }
                return a;
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.onStatus(STATUS_ERROR,cmd);
                uninstallSocket();
                return null;
            }
        }
    }

    /**
     * Unlike sendDataAndAcceptBack, the listener hears only about errors; a successful reply is
     * returned without a STATUS_OK call.
     */
    public int[] sendDataAndAcceptBack2(byte[] bytes, int cmd) {
        if (!initSocket()){
            return null;
        }
        if(!send(bytes,cmd)){
            return null;
        }else{
            long start = System.currentTimeMillis();

            try {
                if(System.currentTimeMillis()-start >= 3*1000 ){
                    if (listener != null) listener.onStatus(STATUS_ERROR,cmd);
                    return null;
                }
                int[] a = Receive();

                if (a == null&&listener != null) {
                    listener.onStatus(STATUS_ERROR,cmd);
                }
                return a;
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.onStatus(STATUS_ERROR,cmd);
                uninstallSocket();
                return null;
            }
        }
    }
    /**
     * Busy-polls available() until at least one byte is waiting or 5000 ms pass, reads those
     * bytes, then lets readWholeReply collect the rest of the frame against the same 5-second
     * deadline. Returns null if no socket is open or the frame is not complete in time.
     */
    public int[] Receive() throws IOException {
        if(socket==null){
            return null;
        }
        byte[] b;
        int[] ints;
        long outTime = System.currentTimeMillis();
        int reDataSize = 0;
        while(reDataSize==0){
            reDataSize = mInStream.available();
            if(System.currentTimeMillis()-outTime>5000){
                return null;
            }
        }
        b = new byte[reDataSize];
        mInStream.read(b);
        // The last argument tells readWholeReply whether the frame uses the old layout.
        b = ControlGetProtocol.readWholeReply(mInStream, b, packageDataType == TYPE_PACKAGE_DATA_OLD, outTime + 5000);
        if (b == null) {
            return null;
        }
        reDataSize = b.length;
        ints = new int[reDataSize];
        for(int i = 0;i<reDataSize;i++){
            ints[i] = b[i]&0xff;
        }

        // Old-format replies come back as they arrived, each byte widened to 0..255.
        if (packageDataType == TYPE_PACKAGE_DATA_OLD) {

            return ints;
        } else {
            // 0xAA is an escape marker: the following byte is restored by OR-ing 0xA0
            List<Byte> list = new ArrayList<>();
            // Unescaping starts after the 14-byte frame head and stops before the last byte. For
            // example AA 05 becomes 0x05|0xA0 = 0xA5, and AA 0A becomes 0xAA.
            for (int i = 14; i < reDataSize - 1; i++) {
                if (b[i] == ((byte) 0xAA)) {
                    i++;
                    list.add((byte) ((b[i])|((byte) 0xA0)));
                } else {
                    list.add(b[i]);
                }
            }


            byte[] tempByte = new byte[list.size()];
            for (int i = 0; i < tempByte.length; i++) {
                tempByte[i] = list.get(i);
            }

            // When the cipher is on, the first 16 unescaped bytes are combined with the shared
            // secret key into the real key, and everything after them is decrypted with it.
            if (CypherManage.doCypher && CypherManage.getSecretKey() != null) {
                byte[] tempb = new byte[16];
                System.arraycopy(tempByte, 0, tempb, 0, tempb.length);
                byte[] realPw = ControlGetProtocol.GenRealPw(tempb, CypherManage.getSecretKey().getBytes());

                tempb = new byte[tempByte.length - 16];
                System.arraycopy(tempByte, 16, tempb, 0, tempb.length);
                tempByte = ControlGetProtocol.DecryptData(tempb, realPw);
            }

            // Rebuilds the reply in the old layout so callers can use the same indices: byte 3
            // goes to slot 11, byte 4 to slot 12, bytes from 5 on start at slot 13, and slots
            // 0..10 stay 0. A 10-byte body gives an 18-slot array with slots 13..17 taken from
            // bytes 5..9.
            int[] aa = new int[tempByte.length - 5 + 13];

            aa[11] = tempByte[3] & 0xff;
            aa[12] = tempByte[4] & 0xff;

            for (int i = 0; i < tempByte.length - 5; i++) {
                int k = tempByte[i + 5];
                // Adding 256 and taking the remainder maps a signed byte such as -1 to 255.
                k = (k + 256) % 256;
                aa[i + 13] = k;
            }

            return aa;
        }
    }

    /**
     * Writes the packet in a single write call. A write failure closes the connection and returns
     * false so callers skip waiting for a reply.
     */
    private boolean send(byte[] bytes,int cmd){
        try {
            mOutStream.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            uninstallSocket();
            return false;
        }
        // The PrintWriter wraps the same socket output stream, so this flushes what was just
        // written.
        printwriter.flush();
        return true;
    }

    /**
     * Uploads an image as a GIF to the module at row and column with the given play mode. A
     * 16-byte header travels inside the first 512-byte packet, and the upload stops at the first
     * reply whose byte 14 is not 5. Returns false on any exception.
     */
    boolean sendModuleProgramImage(int row,int column,int type,String filepath){
        byte[] sendbw = new byte[16];
        sendbw[0] = (byte) 0x86;
        sendbw[5] = (byte) row;
        sendbw[6] = (byte) column;
        sendbw[7] = (byte) 0x31;
        sendbw[9] = (byte) 3;
        sendbw[11] = 1; //图片编号
        sendbw[12] = (byte) type; //播放模式

        File imageFile = new File(filepath);
        FileInputStream gif = null;
        File file = null;

        try {

            // Files not ending in .gif are re-encoded into a one-frame temp.gif with a 1000 ms
            // delay in the working directory, and that file is sent instead.
            if (filepath.endsWith(".gif")) {
                gif = new FileInputStream(imageFile);
            } else {
                file = new File("temp.gif");
                AnimatedGifEncoder e = new AnimatedGifEncoder();
                e.start("temp.gif");
                e.setDelay(1000);
                BufferedImage image = ImageIO.read(imageFile);
                e.addFrame(image);
                e.finish();
                gif = new FileInputStream(file);
            }

            // Sizes count the header. A 1000-byte GIF gives 1016 bytes in total, which is 2
            // packets (1016/512 = 1, remainder 504) and so 1 group, making thisPktCount 2.
            int allDataCount = gif.available();//文件总长度
            int sendDataCount = allDataCount + sendbw.length;
            int pkgCount = sendDataCount / 512;//分包总数
            if ((sendDataCount % 512) != 0) {
                pkgCount++;
            }

            // Packets are counted in groups of 256. thisPktCount holds 256 for a full group and is
            // the packet count itself when only one group is needed.
            int packetGroupCount = pkgCount / 256;//总包次数
            if ((pkgCount % 256) != 0) {
                packetGroupCount++;
            }


            int thisPktCount = 256;
            if (packetGroupCount == 1) {
                thisPktCount = pkgCount;
            }

            byte[] data_group = null;
            byte[] data_pkt = null;
            // A single packet holds the header plus the whole file. Otherwise the first packet is
            // 512 bytes: the header plus 496 file bytes.
            if (pkgCount == 1) {
                data_group = new byte[sendDataCount];
                data_pkt = new byte[sendDataCount - sendbw.length];
                gif.read(data_pkt, 0, data_pkt.length);
            } else {
                data_group = new byte[512];
                data_pkt = new byte[512 - sendbw.length];
                gif.read(data_pkt, 0, data_pkt.length);
            }

            System.arraycopy(sendbw, 0, data_group, 0, sendbw.length);
            System.arraycopy(data_pkt, 0, data_group, sendbw.length, data_pkt.length);

            // The first packet has index 0. The final flag is true when more groups follow this
            // first one.
            data_pkt = ControlGetProtocol.packForeignData(data_group, 0, thisPktCount, true, packetGroupCount - 1 != 0);
            data_pkt = getSendDataForien(data_pkt);
            int[] back = sendData(data_pkt);
            boolean run = back != null && back.length > 14 && back[14] == 5;

            int seneDataCount = 512 - sendbw.length;

            int currentPkgIndex = 1;

            int currentPackGroup = 1;
            // In the single-packet case the first packet took the whole file, so this becomes 0
            // and the loop never runs. In the 1000-byte example it leaves 504.
            int leftDataCount = allDataCount - (data_group.length - sendbw.length);
            while (leftDataCount > 0 && run) {
                // leftDataCount is reused here as the size of the next chunk, at most 512.
                // seneDataCount keeps the true running total.
                if (leftDataCount > 512) {
                    leftDataCount = 512;
                }
                byte[] data_pkt1 = new byte[leftDataCount];

                gif.read(data_pkt1, 0, data_pkt1.length);

                data_pkt1 = ControlGetProtocol.packForeignData(data_pkt1, currentPkgIndex, thisPktCount, true, packetGroupCount - currentPackGroup != 0);

                data_pkt1 = getSendDataForien(data_pkt1);
                back = sendData(data_pkt1);
                run = back != null && back.length > 14 && back[14] == 5;

                currentPkgIndex++;
                // After index 255 the index wraps to 0. If another group remains, the group
                // counter advances and the last group's thisPktCount becomes what is left, e.g.
                // 300 packets give 300 - 256 = 44.
                if (currentPkgIndex > 255) {
                    if (packetGroupCount - currentPackGroup != 0) {
                        currentPackGroup++;
                        if (packetGroupCount == currentPackGroup) {
                            thisPktCount = pkgCount - (currentPackGroup - 1) * 256;
                        } else {
                            thisPktCount = 256;
                        }
                        currentPkgIndex = 0;
                    } else {
                        currentPkgIndex = 0;
                    }

                }

                seneDataCount += leftDataCount;

                // Progress is reported as bytes of the file sent so far over the file size, with 5
                // as the third argument.
                leftDataCount = allDataCount - seneDataCount;

                if (listener != null) {
                    listener.onTcpProcess(allDataCount - leftDataCount, allDataCount, 5);
                }
            }

            return run;


        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The temporary GIF is removed whether or not the upload succeeded, and the stream is
            // closed as well.
            if (file != null && file.exists()) {
                file.delete();
            }
            if (gif != null) {
                try {
                    gif.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Wraps an upload chunk: with the old format, addressing uses idcode; otherwise command 0x7b
     * is used with mac.
     */
    private byte[] getSendDataForien(byte[] bytes){
        return packageDataType==TYPE_PACKAGE_DATA_OLD?
                ControlGetProtocol.package_control_old_forein(bytes, idcode):ControlGetProtocol.package_unified((byte)0x7b,bytes,mac);
    }

    /**
     * Reads the panel size in three round trips and returns {width, height}, or null if any step
     * fails. Exceptions are caught here and never reach the caller.
     */
    public int[] getWH() throws Exception {
        int[] wh=null;
        try {
            if(!initSocket()){
                return null;
            }
            int[] back = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD ?
                    ControlGetProtocol.package_control_old((byte) 0x35, ControlGetProtocol.openLppFile(),idcode) :
                    ControlGetProtocol.package_unified((byte) 0x35, ControlGetProtocol.openLppFile(), mac));
            // A byte 13 of 0xff counts as failure. Otherwise bytes 14 and 15 form the file id, low
            // byte first, and byte 13 is passed on to the content read.
            if (back != null && back.length > 15 && back[13] != 0xff) {

                int fileId = ((back[15] & 0xff) << 8) + (back[14] & 0xff);

                int[] info = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD ?
                        ControlGetProtocol.package_control_old((byte) 0x37, ControlGetProtocol.getFileInfo(fileId),idcode) :
                        ControlGetProtocol.package_unified((byte) 0x37, ControlGetProtocol.getFileInfo(fileId), mac));
                if (info != null && info.length > 80) {
                    // Bytes 75 and 76 of the file info reply form the index, low byte first, used
                    // to read the content.
                    int infoIndex = ((info[76] & 0xff) << 8) + (info[75] & 0xff);

                    int[] content = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD ?
                            ControlGetProtocol.package_control_old((byte) 0x36, ControlGetProtocol.readFileContent(infoIndex, back[13]),idcode) :
                            ControlGetProtocol.package_unified((byte) 0x36, ControlGetProtocol.readFileContent(infoIndex, back[13]), mac));
                    if (content != null && content.length > 30) {
                        // Both values are little-endian 16-bit. For example content[21] = 0x40 and
                        // content[22] = 0x01 give a width of 0x0140 = 320.
                        wh = new int[]{((content[22] & 0xff) << 8) + (content[21] & 0xff), ((content[24] & 0xff) << 8) + (content[23] & 0xff)};
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wh;
    }


    /**
     * 升级固件
     * @param filePath 文件路径
     * @param filename 文件名
     * @return
     */
    public boolean updateFile(String filePath,String filename){
        boolean success = false;
        try {

            // Opens the file twice: the first stream only supplies available() as the length, so
            // the second starts at the beginning for sendFile.
            File file = new File(filePath,filename);
            FileInputStream inputStream = new FileInputStream(file);
            int datalength = inputStream.available();// 文件长度
            inputStream.close();
            inputStream= new FileInputStream(file);
            int num;
            try {
                openFile(filename,datalength);
                num = sendFile(inputStream);
            } finally {
                inputStream.close();
            }
            // The chunk count returned by sendFile is passed to closeFile, and the hardware is
            // then restarted. Any failure along the way leaves success false.
            closeFile(num);
            restartHard();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }
    /**
     * 发送文件内容
     * @param inputStream
     * @throws Exception
     */
    public int sendFile(FileInputStream inputStream) throws Exception{
        int a=0;
        //1每 次发送的文件内容长度
        //发送文件数据
        int datalength = inputStream.available();// 文件长度

        byte[] datas;
        //发送数据
        while (datalength > 0) {
            if (datalength > 512) {
                datalength = 512;
            }
            datas = new byte[datalength];
            inputStream.read(datas);
            byte[]datapkt = InteractiveProtocol.updateFile(a, datas);
            int[] _15 = sendData(packageDataType==TYPE_PACKAGE_DATA_OLD?
                    ControlGetProtocol.package_control_old((byte) 0x51, datapkt,idcode)
                    :ControlGetProtocol.package_unified((byte)0x51,datapkt,mac));
            if (_15 == null)
                throw new Exception("");

            int flag = _15[11];
            int result = _15[13];

            // Each chunk must be acknowledged by a reply that echoes command 0x51 at slot 11 and
            // holds result 1 at slot 13. Any other reply aborts the upload with an exception.
            if (flag != 0x51 || result != 1)
                throw new Exception("");

            datalength = inputStream.available();
            a++;
        }
        return a;
    }
    /**
     * 打开文件
     * @param name 文件名
     * @throws Exception
     */
    public void openFile(String name, int datalength)throws Exception{
        // The name is sent with an "s:" prefix along with the total length, and the reply must
        // echo 0x50 with result 1.
        byte[] datapkt = InteractiveProtocol.pkgOpenFileData("s:"+name, datalength);
        int[] _15 = sendData(packageDataType==TYPE_PACKAGE_DATA_OLD?
                ControlGetProtocol.package_control_old((byte) 0x50, datapkt,idcode)
                :ControlGetProtocol.package_unified((byte) 0x50, datapkt,mac));
        if (_15 == null)
            throw new Exception("");

        int flag = _15[11];
        int result = _15[13];

        if (flag != 0x50 || result != 1)
            throw new Exception("");
    }

    /**
     * 关闭文件，完成解压包
     * @param packagenumber
     */
    public void closeFile(int packagenumber)throws Exception{
        byte[] datapkt = InteractiveProtocol.closeApp(packagenumber);
        // The new formats use the AES packet builder with 6 as its last argument. Success here
        // means result 0, not 1 as in the other commands.
        int[] packdata= sendData(packageDataType!=TYPE_PACKAGE_DATA_OLD?
                ControlGetProtocol.packageDataWithAES((byte) 0x52, datapkt,mac,(byte)6):
                ControlGetProtocol.package_control_old((byte) 0x52, datapkt,idcode));
        if (packdata == null)
            throw new Exception("");

        int flag = packdata[11];
        int result = packdata[13];

        if (flag != 0x52 || result != 0)
            throw new Exception("");
    }

    /**
     * 重启app，不重启硬件
     * @throws Exception
     */
    public void restartApp()throws Exception{
        byte [] datas = InteractiveProtocol.startApp();
        // Only the echoed command byte 0xFE is checked; no result code is read.
        int []_15=sendData(packageDataType==TYPE_PACKAGE_DATA_OLD?
                ControlGetProtocol.package_control_old((byte)0xFE, datas,idcode)
                :ControlGetProtocol.package_unified((byte)0xFE, datas,mac));
        if (_15 == null){
            throw new Exception("");
        }
        if (_15[11] != 0xFE){
            throw new Exception("");
        }

    }

    /**
     * 硬件重启
     * @throws Exception
     */
    public void restartHard()throws Exception{
        byte [] data=new byte[1];
        // The payload is a single zero byte. Success is judged only by the echo of 0x2D at slot
        // 11.
        int []_15=sendData(packageDataType==TYPE_PACKAGE_DATA_OLD?
                ControlGetProtocol.package_control_old((byte)0x2D, data,idcode):
                ControlGetProtocol.package_unified((byte)0x2D,data,mac));
        if (_15 == null){
            throw new Exception("");
        }
        if (_15[11] != 0x2D){
            throw new Exception("");
        }
    }

    /**
     * 建立连接
     * @return
     */
    public boolean initSocket(){
        // An existing connected socket is reused as is, and the UDP format check is skipped.
        if (socket != null && socket.isConnected()) {
            return true;
        }
        try {
            UdpProtocol udpProtocol = new UdpProtocol();
            udpProtocol.setListener(this);
            // The UDP result picks the format. 1 means old, 2 means new without cipher, 3 means a
            // switch request is sent over TCP first, and 8002 means encrypted. Any other value
            // leaves packageDataType and the cipher flag as they were.
            int udpProtocolsuc = udpProtocol.switchProtocol(ip, mac);

            socket = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
            socket.connect(socketAddress, timeout);

            mInStream = socket.getInputStream();
            mOutStream = socket.getOutputStream();
            printwriter = new PrintWriter(socket.getOutputStream(),true);
            switch (udpProtocolsuc){
                case 1:
                { packageDataType = TYPE_PACKAGE_DATA_OLD;
                    CypherManage.doCypher = false;
                    break;
                }
                case 2://无加密
                {
                    packageDataType = TYPE_PACKAGE_DATA_NEW;
                    CypherManage.doCypher = false;
                    break;
                }
                case 3:
                {
                    // The switch request goes out in whatever format is still current, usually old
                    // after a reset. The device must answer with 1 at slot 14, or the connection
                    // is dropped and false is returned.
                    int[] back = sendData(packageDataType==TYPE_PACKAGE_DATA_OLD?
                            ControlGetProtocol.package_control_old((byte)0xE1, ControlGetProtocol.switchProtocol(2),idcode)
                            :ControlGetProtocol.package_unified((byte)0xE1, ControlGetProtocol.switchProtocol(2),mac));
                    if(back==null||back[14]!=1){
                        uninstallSocket();
                        return false;
                    }else {
                        packageDataType = TYPE_PACKAGE_DATA_NEW;
                        CypherManage.doCypher = false;
                    }
                    break;
                }
                case 8002:
                {
                    packageDataType = TYPE_PACKAGE_DATA_ENCRYPT;
                    // CypherManage.doCypher is static, so this setting also affects every other
                    // user of CypherManage.
                    CypherManage.doCypher = true;
                    break;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


    /**
     * Does nothing and reports nothing when there is no socket. Otherwise it closes the streams
     * and the socket, clears the socket so initSocket reconnects, and puts the format back to old.
     */
    public void uninstallSocket(){
        if(socket==null){
            return;
        }
        try {
            if(mInStream!=null){
                mInStream.close();
            }
            if(mOutStream!=null){
                mOutStream.close();
            }
            if(printwriter!=null){
                printwriter.close();
            }
            socket.close();
            socket=null;
            packageDataType = TYPE_PACKAGE_DATA_OLD;
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            // Runs in finally, so the listener hears about the break even when closing threw.
            if(listener!=null){
                listener.breakSocket(0);
            }
        }
    }

    @Override
    public void closeUdp() {

    }

    public OnTcpNetWorkListener getListener() {
        return listener;
    }

    public void setListener(OnTcpNetWorkListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for connection loss, per-command status (STATUS_OK or STATUS_ERROR with the
     * command value) and upload progress.
     */
    public interface OnTcpNetWorkListener{
        /**
         * socket断开
         * @param t
         */
        void breakSocket(int t);

        /**
         * 发送数据状态
         * @param type 1正常连接完成
         *             -1连接超时，。。。
         */
        void onStatus(int type,int cmd);
        void onTcpProcess(long progress, long total, int n);
		void onSocketInit(int i);
    }

}
