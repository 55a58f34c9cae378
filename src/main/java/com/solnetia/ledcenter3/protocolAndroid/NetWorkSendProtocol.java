/*
 * Runs request–reply exchanges with a display controller over TCP: each operation opens a socket,
 * sends one or more framed commands, reads and unpacks each reply, then closes the socket. The
 * socket, streams, target address, MAC, reply timeout and frame format live in shared fields, so
 * every exchange needs initSocket to run first and uninstallSocket to run afterwards. The queued
 * operations (sendSimpleData with a MAC, checkConnect, getScreenWidthHeight, getFileData) run in
 * order on one background thread. The other public operations block the caller. Results,
 * connection status, progress and disconnects all go to the registered OnTcpNetWorkListener.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
*网络数据传输类
*/

class NetWorkSendProtocol implements UdpProtocol.OnUdpListener{
    private Socket socket;
    private InputStream mInStream;
    private OutputStream mOutStream;
    private PrintWriter printwriter;
    private OnTcpNetWorkListener listener;
    private String mIp;
    private int mPort;
    private int mSocketIndex;
    private String mMac;
    /**
     * Connect timeout in milliseconds, passed to Socket.connect in both initSocket overloads.
     */
    private int timeout = 500;
    /**
     * How long Receive and ReceiveBytes wait, in milliseconds, for the first reply bytes. The
     * overloads that take a time argument overwrite it, and the new value stays in force for every
     * later exchange.
     */
    private int receiveTimeout = 5000;

    /**
     * A single worker thread, so queued tasks run one at a time in submission order and never
     * share the socket with each other.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private static final int TYPE_PACKAGE_DATA_OLD = 0x01, TYPE_PACKAGE_DATA_NEW = 0x02, TYPE_PACKAGE_DATA_ENCRYPT = 0x03;
    /**
     * Selects how outgoing frames are packed and how replies are unpacked. initSocket sets it from
     * the negotiated protocol type, and uninstallSocket puts it back to the old format.
     */
    private int packageDataType = TYPE_PACKAGE_DATA_OLD;
    private static final int RESULT_ERROR = -1;

    /**
     * Queues a command for the controller at the given address. The target fields are set on the
     * worker thread just before the task runs.
     */
    public void sendSimpleData(String mMac, String mIp, int mPort, int index, byte[] senddata, byte cmd) {
        ControllTask task = new ControllTask(senddata,cmd);
        executeFor(mIp, mPort, index, mMac, task);
    }

    /**
     * Wraps a task so that mIp, mPort, mSocketIndex and mMac are assigned on the executor thread
     * right before it runs. Each queued task therefore sees its own target even when several are
     * waiting in the queue.
     */
    private void executeFor(final String ip, final int port, final int index, final String mac, final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                mIp = ip;
                mPort = port;
                mSocketIndex = index;
                mMac = mac;
                task.run();
            }
        });
    }

    /**
     * A ControllTask with null data only connects, reports status 1 or 0 through the listener, and
     * disconnects. This serves as a reachability check.
     */
    public void checkConnect(String ip, int port, int index, String mac) {
        ControllTask task = new ControllTask(null,(byte)0);
        executeFor(ip, port, index, mac, task);
    }

    /**
     * Queues the probe that gathers width, height, a font value and the card subtype, and delivers
     * them in one onBackBytes call.
     */
    public void getScreenWidthHeight(String ip, int port, int index, String mac) {
        ScreenWHTask task = new ScreenWHTask();
        executeFor(ip, port, index, mac, task);
    }

    /**
     * Queues a read of the named file from the controller. The file bytes arrive through
     * onBackBytes.
     */
    public void getFileData(String ip, String mac,int port, int index,String mFileName) {
        FileReadTask task = new FileReadTask(mFileName);
        executeFor(ip, port, index, mac, task);
    }
    /**
     * ExecutorService.shutdown lets tasks already queued finish. Any later call that queues work
     * is then rejected with RejectedExecutionException.
     */
    public void cancel(){
        executor.shutdown();
    }

    /**
     * Sends one command over a fresh connection and forwards the raw reply to the listener. It
     * reports status 1 after connecting, 0 if the connection fails, and -1 if the exchange throws.
     */
    public class ControllTask implements Runnable{
        private byte[] senddata;
        byte cmd;
        public ControllTask(byte[] senddata,byte cmd) {
            this.senddata = senddata;
            this.cmd = cmd;
        }
        @Override
        public void run() {
            // initSocket also negotiates the frame format, so packageDataType is valid only after
            // this call succeeds.
            boolean flag = initSocket();
            if(!flag){
                if(listener != null){
                    listener.onStatus(0, mSocketIndex);
                }
                uninstallSocket();
                return;
            }else {
                if(listener != null){
                    listener.onStatus(1, mSocketIndex);
                }
            }
            // Null data means the caller only wanted the connect status, so the socket is closed
            // without sending anything.
            if(senddata == null)
            {
                uninstallSocket();
                return;
            }
            byte[] buffer = null;
            // Old-format frames go to the broadcast address string. Command 123 uses a separate
            // packer that takes no command byte.
            if(packageDataType == TYPE_PACKAGE_DATA_OLD) {
                if(123 == cmd) {
                    buffer = ControlGetProtocol.package_control_old_forein(senddata,"255.255.255.255");
                }
                else {
                    buffer = ControlGetProtocol.package_control_old(cmd,senddata,"255.255.255.255");
                }
            }else{
                // New and encrypted formats share the unified packer, addressed by the MAC that
                // initSocket may have refreshed through backIps.
                buffer = ControlGetProtocol.package_unified(cmd,senddata,mMac);
            }
            // The finally block closes the socket whether or not the send succeeds. That close
            // also fires breakSocket(0) on the listener.
            try {
                sendData(buffer,mSocketIndex);
            } catch (Exception e) {
                if(listener!=null)
                    listener.onStatus(-1, mSocketIndex);
                e.printStackTrace();
            }
            finally {
                uninstallSocket();
            }

        }

    }

    /**
     * Reads a whole file in three stages: an open request returns a handle, an info request
     * returns the length, and 512-byte read requests return the content.
     */
    class FileReadTask implements Runnable{

        String fileName;
        public FileReadTask(String name){
            fileName = name;
        }
        @Override
        public void run() {
            // Unlike ControllTask, a successful connect sends no status 1 here. Only failures are
            // reported.
            boolean flag = initSocket();
            if(!flag){
                if(listener != null){
                    listener.onStatus(0, mSocketIndex);
                }
                uninstallSocket();
                return;
            }
            try {
                // Command 53 carries the openFile payload built from the file name.
                byte[] sendResult = packageDataType == TYPE_PACKAGE_DATA_OLD ?
                        ControlGetProtocol.package_control_old((byte) 53, ControlGetProtocol.openFile(fileName), "255.255.255.255") :
                        ControlGetProtocol.package_unified((byte) 53, ControlGetProtocol.openFile(fileName), mMac);
                int[] values = sendData(sendResult);
                // A reply of 15 ints or fewer, or 255 at index 13, ends the task silently with no
                // listener callback.
                if(values == null || values.length <= 15 || values[13] == 255) return;
                // The handle is little-endian in reply bytes 14 and 15. For example, 0x34 at index
                // 14 and 0x12 at index 15 give 0x1234.
                int fileHandle = (values[15]&0xff)<<8 | (values[14]&0xff);
                sendResult = packageDataType == TYPE_PACKAGE_DATA_OLD ?
                        ControlGetProtocol.package_control_old((byte) 55,ControlGetProtocol.getFileInfo(fileHandle),"255.255.255.255") :
                        ControlGetProtocol.package_unified((byte) 55,ControlGetProtocol.getFileInfo(fileHandle),mMac);
                // Command 55 with the getFileInfo payload. The reply must exceed 80 ints before
                // its length field is read.
                int[] infoValues = sendData(sendResult);
                if(infoValues == null || infoValues.length <= 80)return;
                // The file length is little-endian in bytes 75 and 76, so it is capped at 65535.
                // For example, 0x14 at index 75 and 0x05 at index 76 give 1300.
                int fileLength = (infoValues[76]&0xff) <<8 | (infoValues[75]&0xff);
                readFile(fileLength,values[13]);

            } catch (Exception e) {
                if(listener !=null)
                    listener.onStatus(0, mSocketIndex);
                e.printStackTrace();
            }
            finally {
                uninstallSocket();
            }

        }

        /**
         * Requests the file in pieces of at most 512 bytes and concatenates them. A 1300-byte file
         * takes three requests of 512, 512 and 276 bytes, filling values[0..1299].
         */
        private void readFile(int fileLength, int fileHandle) throws Exception {
            int readLength = fileLength;
            int[] values = new int[fileLength];
            int readPos = 0;
            while (readLength > 0) {
                byte[] sendResult = null;
                // readLength is decremented before the request is sent, so it always holds the
                // bytes still to be requested after this one.
                int current = 512;
                if (readLength > current) {
                    readLength -= current;
                } else {
                    current = readLength;
                    readLength = 0;
                }
                sendResult = packageDataType == TYPE_PACKAGE_DATA_OLD ?
                        ControlGetProtocol.package_control_old((byte) 54, ControlGetProtocol.readFileContent(current, fileHandle), "255.255.255.255") :
                        ControlGetProtocol.package_unified((byte) 54, ControlGetProtocol.readFileContent(current, fileHandle), mMac);
                // Each reply's content starts at index 15. A null or short reply makes arraycopy
                // throw, and run() then reports status 0.
                int[] innerValues = sendData(sendResult);
                // readPos advances by exactly the requested size, so pieces land back to back in
                // request order.
                System.arraycopy(innerValues, 15, values, readPos, current);
                readPos += current;
            }
            // The listener gets the assembled content only after every piece has arrived. Nothing
            // is sent for partial reads.
            if (listener != null) {
                listener.onBackBytes(values, mSocketIndex);
            }

        }
    }
    /**
     * Fills a five-slot array: [0] width, [1] height, [2] always 0, [3] a value from the
     * font-library reply, and [4] the card subtype code. Each step that fails or returns a short
     * reply leaves its slot at 0 and the task moves on.
     */
    class ScreenWHTask implements Runnable{

        @Override
        public void run() {
            boolean flag = initSocket();
            if(!flag){
                if(listener != null){
                    listener.onStatus(0, mSocketIndex);
                }
                uninstallSocket();
                return;
            }
            try {

                // The slots start at zero, which is what a caller sees for any step whose reply
                // was missing or too short.
                int[] values = new int[5];
                byte[] sendResult = packageDataType == TYPE_PACKAGE_DATA_OLD ?
                        ControlGetProtocol.package_control_old((byte) 53,ControlGetProtocol.openLppFile(),"255.255.255.255") :
                        ControlGetProtocol.package_unified((byte) 53,ControlGetProtocol.openLppFile(),mMac);
                int[] innerValues = sendData(sendResult);
                // The screen size is read from a file on the card. It is opened with command 53
                // and the openLppFile payload, following the same open, info and read order as
                // FileReadTask.
                if(innerValues != null && innerValues.length > 15 && innerValues[13] != 255) {
                    // The little-endian handle from bytes 14 and 15 is used only for the info
                    // request.
                    int fileHandle = (innerValues[15]&0xff)<<8 | (innerValues[14]&0xff);
                    sendResult = packageDataType == TYPE_PACKAGE_DATA_OLD ?
                            ControlGetProtocol.package_control_old((byte) 55,ControlGetProtocol.getFileInfo(fileHandle),"255.255.255.255") :
                            ControlGetProtocol.package_unified((byte) 55,ControlGetProtocol.getFileInfo(fileHandle),mMac);
                    int[] infoValues = sendData(sendResult);
                    if(infoValues != null && infoValues.length > 80) {
                        int fileLength = (infoValues[76]&0xff) <<8 | (infoValues[75]&0xff);
                        sendResult = packageDataType == TYPE_PACKAGE_DATA_OLD ?
                                ControlGetProtocol.package_control_old((byte) 54, ControlGetProtocol.readFileContent(fileLength, innerValues[13]), "255.255.255.255") :
                                ControlGetProtocol.package_unified((byte) 54, ControlGetProtocol.readFileContent(fileLength, innerValues[13]), mMac);
                        int[] contentValues = sendData(sendResult);
                        if(contentValues != null && contentValues.length > 30) {
                            // Width sits at reply indexes 21–22 and height at 23–24, both
                            // little-endian. For example, 0x40 at index 21 and 0x01 at index 22
                            // give a width of 320.
                            int pos = 21;
                            int w = (contentValues[pos+1]&0xff) <<8 | (contentValues[pos]&0xff);
                            values[0] = w;
                            pos = pos+2;
                            int h = (contentValues[pos+1]&0xff) <<8 | (contentValues[pos]&0xff);
                            values[1] = h;
                        }
                    }
                }
                sendResult = packageDataType == TYPE_PACKAGE_DATA_OLD ?
                        ControlGetProtocol.package_control_old((byte) 112,ControlGetProtocol.getFontLibrary(),"255.255.255.255") :
                        ControlGetProtocol.package_unified((byte) 112,ControlGetProtocol.getFontLibrary(),mMac);
                innerValues = sendData(sendResult);
                // Unlike the other fields, this value is big-endian. Index 18 is the high byte and
                // index 19 the low byte.
                if(innerValues != null && innerValues.length >= 22)
                    values[3] = (innerValues[18]&0xff)<<8 | (innerValues[19]&0xff);
                sendResult = packageDataType == TYPE_PACKAGE_DATA_OLD ?
                        ControlGetProtocol.package_control_old((byte) 75,ControlGetProtocol.get_version(),"255.255.255.255") :
                        ControlGetProtocol.package_unified((byte) 75,ControlGetProtocol.get_version(),mMac);
                innerValues = sendData(sendResult);
                // Command 75 returns version data. handleBackBytes_CardTypeEx turns it into the
                // subtype code, or 0 if the reply is unusable.
                values[4] = handleBackBytes_CardTypeEx(innerValues);
                if(listener != null){
                    listener.onBackBytes(values,mSocketIndex);
                }

            } catch (Exception e) {
                if(listener != null){
                    listener.onStatus(0, mSocketIndex);
                }
                e.printStackTrace();
            }
            finally {
                uninstallSocket();
            }

        }
    }

    /**
     * The blocking form of the command send, run on the caller's thread. It keeps whatever mMac is
     * currently stored, and backIps may update it during initSocket.
     */
    public void sendSimpleData(String mIp, int mPort, int index, byte[] senddata, byte cmd) {
        this.mIp = mIp;
        this.mPort = mPort;
        this.mSocketIndex = index;
        boolean flag = initSocket();
        if(!flag){
            if(listener != null){
                listener.onStatus(0, mSocketIndex);
            }
            uninstallSocket();
            return;
        }else {
            if(listener != null){
                listener.onStatus(1, mSocketIndex);
            }
        }
        // As in ControllTask, null data only tests the connection and reports status.
        if(senddata == null)
        {
            uninstallSocket();
            return;
        }
        byte[] buffer = null;
        if(packageDataType == TYPE_PACKAGE_DATA_OLD) {
            if(123 == cmd) {
                buffer = ControlGetProtocol.package_control_old_forein(senddata,"255.255.255.255");
            }
            else {
                buffer = ControlGetProtocol.package_control_old(cmd,senddata,"255.255.255.255");
            }
        }else {
            buffer = ControlGetProtocol.package_unified(cmd,senddata,mMac);
        }
        try {
            sendData(buffer,mSocketIndex);
        } catch (Exception e) {
            if(listener!=null)
                listener.onStatus(-1, mSocketIndex);
            e.printStackTrace();
        }
        finally {
            uninstallSocket();
        }
    }

    /**
     * The timeout change is not undone after the send, so it also governs every later exchange on
     * this object.
     */
    public void sendSimpleData(String mIp, int mPort, int index, byte[] senddata, byte cmd,int time) {
        this.receiveTimeout = time;
        sendSimpleData(mIp,mPort,index,senddata,cmd);
    }

    /**
     * Sends command 116 over a fresh blocking connection and forwards the reply through
     * sendData(buffer, index).
     */
    void sendInstant(String mIp, int mPort, int index, byte[] senddata) {
        this.mIp = mIp;
        this.mPort = mPort;
        this.mSocketIndex = index;
        boolean flag = initSocket();
        if(!flag){
            if(listener != null){
                listener.onStatus(0, mSocketIndex);
            }
            uninstallSocket();
            return;
        }else {
            if(listener != null){
                listener.onStatus(1, mSocketIndex);
            }
        }
        if(senddata == null)
        {
            uninstallSocket();
            return;
        }
        byte[] buffer = null;
        // Old format uses the plain packer with the broadcast address.
        if(packageDataType == TYPE_PACKAGE_DATA_OLD) {
            buffer = ControlGetProtocol.package_control_old((byte) 116, senddata, "255.255.255.255");
        }else {
            // The non-old formats always use the AES packer with flag 0x11, whatever
            // CypherManage.doCypher says, while replies are decrypted only when doCypher is set.
            buffer = ControlGetProtocol.packageDataWithAES((byte) 116,senddata,mMac, (byte)0x11);
        }
        try {
            sendData(buffer,mSocketIndex);
        } catch (Exception e) {
            if(listener!=null)
                listener.onStatus(-1, mSocketIndex);
            e.printStackTrace();
        }
        finally {
            uninstallSocket();
        }
    }

    /**
     * Downloads the screen contents as pixel planes and writes them to a PNG named
     * Screenshot_<millis>.png inside filePath. Progress goes to onTcpProcess, and status 0 covers
     * every failure.
     */
    public void getScreenshot(String ip,int port,int index,String filePath) {
        mIp	= ip;
        mPort = port;
        mSocketIndex 	= index;
        boolean flag = initSocket();
        if(!flag){
            if(listener != null){
                listener.onStatus(0, mSocketIndex);
            }
            uninstallSocket();
        }
        FileOutputStream fos = null;
        // Naming the file with the current time in milliseconds keeps successive screenshots in
        // the same folder from overwriting each other.
        String fileName = "Screenshot_"+System.currentTimeMillis();
        fileName += ".png";
        fileName = filePath + File.separator + fileName;
        try {
            // 截屏数据
            int[] values = sendDataWrap((byte) 112,ControlGetProtocol.getScreenshotDataInfo());
            // Waits half a second after the header reply before the chunk requests begin.
            Thread.sleep(500);
            if (values == null || values.length < 44)
                return;
            if (listener != null) {
                listener.onBackBytes(values, mSocketIndex);
            }
            // Width, height and total data length are big-endian here. For example, bytes 0x01
            // 0x00 at indexes 32–33 give a width of 256.
            int[] width = new int[] { values[32], values[33] };
            int screenWidth = (width[0] << 8) + width[1];
            int[] height = new int[] { values[34], values[35] };
            int screenHeight = (height[0] << 8) + height[1];
            // The chunk size is given in units of 8 bytes, so 0x40 at index 37 means 512 bytes per
            // chunk.
            int[] onceReceive = new int[] { values[37] };
            int onceReceiveSize = onceReceive[0] * 8;
            int[] all = new int[] { values[38], values[39], values[40],
                    values[41] };
            // The total length is a 32-bit big-endian value in bytes 38–41.
            int allLength = (all[0] << 24) + (all[1] << 16) + (all[2] << 8)
                    + all[3];
            int readPosition = 0;
            int receiveLength = 0;
            int[] colorBit = new int[] { values[36] };
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            fos = new FileOutputStream(fileName);
            int index1 = 0;
            // Chunks are requested by a 1-based sequence number until the received byte count
            // reaches the announced total.
            while ((allLength - readPosition) > 0) {
                // sendDataAndGetOrigin returns bytes rather than ints, so the raw pixel data can
                // go straight into the ByteArrayOutputStream.
                byte[] innerValues = sendDataAndGetOrigin((byte) 112, ControlGetProtocol.getScreenshotData(++index1));
                if (innerValues == null || innerValues.length < 32) {
                    if (listener != null) {
                        listener.onStatus(0,mSocketIndex);
                    }
                    return;
                }
                // If the reply carries less than a full chunk after its 32-byte minimum, only the
                // bytes actually present are taken. The result is then clamped so the total never
                // goes past allLength.
                int receiveSize = 32;
                if (innerValues.length < (receiveSize + onceReceiveSize)) {
                    receiveSize = innerValues.length-32;
                }else {
                    receiveSize = onceReceiveSize;
                }
                // A size of zero or less would stop the loop from ever advancing, so the download
                // is abandoned with status 0.
                receiveSize = Math.min(receiveSize, allLength - receiveLength);
                if (receiveSize <= 0) {
                    if (listener != null) {
                        listener.onStatus(0,mSocketIndex);
                    }
                    return;
                }
                // Chunk payload is copied starting at offset 30 of the reply.
                received.write(innerValues, 30, receiveSize);
                receiveLength += receiveSize;

                readPosition = receiveLength;
                if (listener != null) {
                    listener.onTcpProcess(readPosition, allLength,mSocketIndex);
                }
            }
            byte[] allData = received.toByteArray();
            long pixelCount = (long) screenWidth * screenHeight;
            // Rejects data that cannot fill the image. This covers a pixel count too large for an
            // int array, fewer than one bit per pixel, or less data than the colour mode needs
            // according to screenshotDataLength.
            if (pixelCount > Integer.MAX_VALUE || pixelCount > allData.length * 8L
                    || allData.length < screenshotDataLength(colorBit[0], pixelCount)) {
                if (listener != null) {
                    listener.onStatus(0,mSocketIndex);
                }
                return;
            }
            BufferedImage bufferedImage = new BufferedImage(screenWidth,
                    screenHeight, BufferedImage.TYPE_INT_RGB);
            int pixelsLength = (int) pixelCount;
            int[] pixel = new int[pixelsLength];
            // Each mode stores whole colour planes one after another: all red, then all green,
            // then blue where present. In the 1-bit modes each byte covers 8 pixels, and in the
            // byte modes each pixel gets one byte per plane.
            switch (colorBit[0]) {
                // Two 1-bit planes: red and green come from separate bit planes and blue stays 0.
                // A 64×32 screen has 2048 pixels, so each plane is 256 bytes and green starts at
                // allData[256].
                case 0x03:
                    int freshLength = pixelsLength / 8;
                    for (int i = 0; i < freshLength; i++) {
                        int[] redColors = getByteBitsValues(allData[i]);
                        int[] greenColor = getByteBitsValues(allData[freshLength + i]);
                        int[] blueColor = new int[redColors.length];

                        for (int j = 0; j < redColors.length; j++) {
                            int position = i * 8 + j;
                            pixel[position] = new Color(redColors[j], greenColor[j],
                                    blueColor[j]).getRGB();
                        }
                    }
                    break;
                // Three 1-bit planes, each pixelsLength/8 bytes long. Blue starts at twice the
                // plane length.
                case 0x07:
                    freshLength = pixelsLength / 8;
                    for (int i = 0; i < freshLength; i++) {
                        int[] redColors = getByteBitsValues(allData[i]);
                        int[] greenColor = getByteBitsValues(allData[freshLength + i]);
                        int[] blueColor = getByteBitsValues(allData[freshLength * 2+ i]);

                        for (int j = 0; j < redColors.length; j++) {
                            int position = i * 8 + j;
                            pixel[position] = new Color(redColors[j], greenColor[j],
                                    blueColor[j]).getRGB();
                        }
                    }
                    break;
                // Two byte-per-pixel planes for red and green, with blue fixed at 0.
                case 0x73:
                    for (int i = 0; i < pixelsLength; i++) {
                        pixel[i] = new Color(allData[i] & 0xff, allData[pixelsLength + i] & 0xff,
                                0).getRGB();
                    }
                    break;
                // Three byte-per-pixel planes. For example, pixel i takes red from allData[i],
                // green from allData[pixelsLength+i] and blue from allData[2*pixelsLength+i].
                case 0x77:
                    for (int i = 0; i < pixelsLength; i++) {
                        pixel[i] = new Color(allData[i] & 0xff,
                                allData[pixelsLength + i] & 0xff,
                                allData[pixelsLength * 2 + i] & 0xff).getRGB();
                    }
                    break;
            }

            // Pixels are laid out row by row. Any colour mode outside the four cases leaves every
            // pixel 0, which produces a black image.
            int indexx = 0;
            for (int y = 0; y < screenHeight; y++) {
                for (int x = 0; x < screenWidth; x++) {
                    bufferedImage.setRGB(x, y, pixel[indexx++]);
                }
            }
            // ImageIO writes the PNG straight into the already opened output file. An exception
            // here still reaches the catch block and reports status 0.
            ImageIO.write(bufferedImage, "png", fos);

        } catch (Exception e) {
            if (listener != null) {
                listener.onStatus(0,mSocketIndex);
            }
            e.printStackTrace();
        }
        finally{
            // The socket is closed before the file stream, and each close runs even if the other
            // one failed.
            uninstallSocket();
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void getScreenshot(String ip,int port,int index,String filePath,int time) {
        receiveTimeout = time;
        getScreenshot(ip,port,index,filePath);
    }

    /**
     * The number of bytes the colour mode needs for the given pixel count. Unknown modes need 0,
     * so the length check never rejects them. For example, 2048 pixels need 512 bytes in mode 0x03
     * and 6144 in mode 0x77.
     */
    private long screenshotDataLength(int colorBit, long pixels) {
        switch (colorBit) {
            case 0x03: return pixels / 8 * 2;
            case 0x07: return pixels / 8 * 3;
            case 0x73: return pixels * 2;
            case 0x77: return pixels * 3;
            default: return 0;
        }
    }
    private byte[] transformData(byte[] cmdBack) {
        List<Byte> result = new ArrayList<Byte>();
        for(int i = 0; i < cmdBack.length; i++) {
            if(cmdBack[i] == (byte)0xAA) {
                i++;
                result.add((byte) (cmdBack[i] | (byte)0xA0));
            }else {
                result.add(cmdBack[i]);
            }
        }
        byte[] resByte = new byte[result.size()];
        for(int i = 0;i < resByte.length; i++) {
            resByte[i] = result.get(i);
        }
        if (CypherManage.doCypher && CypherManage.getSecretKey() != null) {
            byte[] realRandom = new byte[16];
            System.arraycopy(resByte, 0, realRandom,0, realRandom.length);
            byte[] realPwd = ControlGetProtocol.GenRealPw(realRandom, CypherManage.getSecretKey().getBytes());
            byte[] dstAfter = new byte[resByte.length - 16];
            System.arraycopy(resByte, 16, dstAfter, 0, dstAfter.length);
            byte[] dstResult = ControlGetProtocol.DecryptData(dstAfter, realPwd);
            resByte = dstResult;
        }
        return resByte;
    }

    /**
     * Sets the reply timeout for this and every later exchange, then deletes the file.
     */
    public boolean deleteLpbFile(String ip, int port, int index,String file,int time) {
        this.receiveTimeout = time;
        return deleteLpbFile(ip,port,index,file);
    }

    /**
     * Deletes a file on the card and then sends a start request. It returns true only when both
     * replies report success.
     */
    public boolean deleteLpbFile(String ip, int port, int index,String file) {
        this.mIp	= ip;
        this.mPort = port;
        this.mSocketIndex 	= index;
        boolean flag = initSocket();
        if(!flag){
            if (listener != null) {
                listener.onStatus(0,mSocketIndex);
            }
            uninstallSocket();
            return false;
        }else {
            if (listener != null) {
                listener.onStatus(1,mSocketIndex);
            }
        }
        try {
            // The name is encoded with the platform default charset and followed by a zero byte as
            // a terminator.
            byte[] fileName = Utils.concatBytes(file.getBytes(),new byte[]{0});
            byte[] buffer = packageDataType == TYPE_PACKAGE_DATA_OLD ?
                    ControlGetProtocol.package_control_old((byte) 44,fileName,"255.255.255.255") :
                    ControlGetProtocol.package_unified((byte) 44,fileName,mMac);

            int[] innerValues = sendData(buffer);
            if(innerValues == null || innerValues .length <= 13){
                return false;
            }else {
                // Command 44 has succeeded only when reply byte 13 is 1. Any other value returns
                // false without sending the start request.
                if(innerValues[13] != 1){
                    return false;
                }
            }
            //启动控制卡
            byte[] beginBuffer = InteractiveProtocol.startApp();
            byte[] pData = packageDataType == TYPE_PACKAGE_DATA_OLD ?
                    ControlGetProtocol.package_control_old((byte) -2,beginBuffer,"255.255.255.255") :
                    ControlGetProtocol.package_unified((byte) -2,beginBuffer,mMac);
            innerValues = sendData(pData);
            // Reply values are unsigned, so the command echo at index 11 is compared with 0xfe
            // rather than -2.
            if(innerValues == null || innerValues.length <= 11 || innerValues[11] != 0xfe){
                return false;
            }else {
                if(listener != null){
                    listener.onBackBytes(innerValues, mSocketIndex);
                }
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            if(listener != null){
                listener.onStatus(-1,mSocketIndex);
            }
        }
        finally{
            uninstallSocket();
        }
        return false;
    }


    /**
     * Sets the reply timeout for this and every later exchange, then lists the files.
     */
    public List<LpbFileInfo> getProgramFileInfos(String ip, int port, int index,int time) {
        receiveTimeout = time;
        return getProgramFileInfos(ip,port,index);
    }

    /**
     * Lists program files page by page and keeps only entries whose three-character extension is
     * lpb. It returns null when the connection fails and throws RuntimeException if the exchange
     * fails.
     */
    public List<LpbFileInfo> getProgramFileInfos(String ip, int port, int index) {
        this.mIp	= ip;
        this.mPort = port;
        this.mSocketIndex 	= index;

        boolean flag = initSocket();
        if(!flag){
            if (listener != null) {
                listener.onStatus(0,mSocketIndex);
            }
            uninstallSocket();
            return null;
        }else {
            if (listener != null) {
                listener.onStatus(1,mSocketIndex);
            }
        }
        List<LpbFileInfo> infos = new ArrayList<LpbFileInfo>();
        try {
            int[] values = new int[1];
            int count = 0;
            int m = 0;
            // Pages hold up to four entries. A full page of 4 triggers another request starting at
            // the running count, and any smaller page ends the loop. For example, 6 files arrive
            // as a page of 4 and then a page of 2, giving count 6.
            do {
                m = 0;
                // The request is the start index as two little-endian bytes, then a 1, then a zero
                // byte.
                byte[] buf = new byte[4];
                buf[0] = getLowByte(count);
                buf[1] = get8HighByte(count);
                buf[2] = 1;
                byte[] buffer = packageDataType == TYPE_PACKAGE_DATA_OLD ?
                        ControlGetProtocol.package_control_old((byte) 40,buf,"255.255.255.255") :
                        ControlGetProtocol.package_unified((byte) 40,buf,mMac);
                int[] innerValues = sendData(buffer);

                if(innerValues == null || innerValues.length <= 14) {
                    break;
                }
                // Byte 14 is the number of entries in this page. When byte 13 is 1, the 64-byte
                // entries start at index 18.
                m = innerValues[14];
                if(innerValues[13] == 1) {
                    // values starts with a single slot that later holds the count, so entry i
                    // occupies values[1 + i*64] through values[64 + i*64].
                    int[] a = new int[m*64];
                    System.arraycopy(innerValues, 18, a, 0, m*64);
                    values = Utils.concatInts(values, a);
                }
                count += m;
            }while(m == 4);

            // The entry count replaces the placeholder in slot 0 before the array goes to the
            // listener.
            values[0] = count;
            // Within each 64-byte entry, offsets 0–7 hold the name, 32–34 the extension and 60–63
            // the length.
            for (int i = 0; i < count; i++) {
                char[] a = new char[3];
                a[0] = (char) values[33 + i * 64];
                a[1] = (char) values[34 + i * 64];
                a[2] = (char) values[35 + i * 64];
                String prefix = String.valueOf(a);

                // Entries with any other extension are skipped. They still appear in the array
                // passed to onBackBytes.
                if ("lpb".equals(prefix)) {
                    LpbFileInfo lpbFileInfo = new LpbFileInfo();
                    lpbFileInfo.setSuffix(prefix);
                    char[] aa = new char[8];
                    aa[0] = (char)values[1 + i * 64];
                    aa[1] = (char)values[2 + i * 64];
                    aa[2] = (char)values[3 + i * 64];
                    aa[3] = (char)values[4 + i * 64];
                    aa[4] = (char)values[5 + i * 64];
                    aa[5] = (char)values[6 + i * 64];
                    aa[6] = (char)values[7 + i * 64];
                    aa[7] = (char)values[8 + i * 64];

                    String filename = String.valueOf(aa);
                    lpbFileInfo.setFileName(filename);
                    // The length is little-endian across four bytes. For example, bytes 0x00 0x10
                    // 0x00 0x00 give 4096.
                    int fileLength = values[61 + i*64] + (values[62 + i*64]<<8) + (values[63 + i*64]<<16) + (values[64 + i*64] << 24);
                    lpbFileInfo.setFileLength(fileLength);
                    infos.add(lpbFileInfo);
                }
            }
            if(listener != null) {
                listener.onBackBytes(values, mSocketIndex);
            }
        } catch (Exception e) {
            if(listener != null){
                listener.onStatus(-1,mSocketIndex);
            }
            // The listener has already received status -1 before this exception reaches the
            // caller.
            throw new RuntimeException("Get card program file error!");
        }
        finally {
            uninstallSocket();
        }
        return infos;
    }
    /**
     * Sets the reply timeout for this and every later exchange, then formats the disk.
     */
    public boolean formatUserDisk(String ip, int port ,int index,int time) {
        this.receiveTimeout = time;
        return formatUserDisk(ip,port,index);
    }

    /**
     * Sends command 38 with the formatUserDisk payload and returns true only when reply byte 13 is
     * 1. A missing reply returns false.
     */
    public boolean formatUserDisk(String ip, int port ,int index) {
        this.mIp	= ip;
        this.mPort = port;
        this.mSocketIndex 	= index;

        boolean flag = initSocket();
        if(!flag){
            if (listener != null) {
                listener.onStatus(0, mSocketIndex);
            }
            uninstallSocket();
            return false;
        }else {
            if (listener != null) {
                listener.onStatus(1, mSocketIndex);
            }
        }
        try {
            byte[] sendResult = packageDataType == TYPE_PACKAGE_DATA_OLD ?
                    ControlGetProtocol.package_control_old((byte) 38,ControlGetProtocol.formatUserDisk(),"255.255.255.255") :
                    ControlGetProtocol.package_unified((byte) 38,ControlGetProtocol.formatUserDisk(),mMac);
            int[] innerSendData = sendData(sendResult);
            if(innerSendData == null){
                return false;
            }else {
                if(innerSendData[13] != 1) {
                    return false;
                }else{
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if(listener != null)
                listener.onStatus(-1, mSocketIndex);
        }
        finally{
            uninstallSocket();
        }
        return false;
    }


    /**
     * The timeout argument sets receiveTimeout, not the connect timeout field it shadows, and it
     * stays set for later calls.
     */
    public long getUserDiscRemainingSpace(String ip, int port ,int index,int timeout) {
        this.receiveTimeout = timeout;
        return getUserDiscRemainingSpace(ip,port,index);
    }


    /**
     * Returns the free space the card reports, or -1 if the connection fails, the reply is
     * unusable or the exchange throws.
     */
    public long getUserDiscRemainingSpace(String ip, int port ,int index) {
        this.mIp	= ip;
        this.mPort = port;
        this.mSocketIndex 	= index;
        boolean flag = initSocket();
        if(!flag){
            if (listener != null) {
                listener.onStatus(0, mSocketIndex);
            }
            uninstallSocket();
            return -1;
        }else {
            if (listener != null) {
                listener.onStatus(1, mSocketIndex);
            }
        }
        try {
            // Command 41 is sent with the single payload byte 1.
            byte[] buffer = packageDataType == TYPE_PACKAGE_DATA_OLD ?
                    ControlGetProtocol.package_control_old((byte) 41,new byte[]{1},"255.255.255.255") :
                    ControlGetProtocol.package_unified((byte) 41,new byte[]{1},mMac);

            int[] values = sendData(buffer);
            long value = -1;
            if (values != null && values.length > 19) {
                // The reply length selects the field width. 20 ints carry a 32-bit little-endian
                // value in bytes 14–17, and 24 ints carry a 64-bit value in bytes 14–21. Any other
                // length leaves -1.
                if(values.length == 20){
                    value = values[14] + ((long)values[15] << 8) + ((long)values[16] << 16) + ((long)values[17] << 24);
                }else if(values.length == 24){
                    // Each byte is widened to long before shifting, so shifts of 32 and more do
                    // not wrap. For example, 0x01 at index 18 contributes 4294967296.
                    value = (long)values[14] + ((long)values[15] << 8) + ((long)values[16] << 16) + ((long)values[17] << 24) + ((long)values[18] << 32) + ((long)values[19] << 40) + ((long)values[20] << 48) + ((long)values[21] << 56);
                }
            }
            // The listener is called even when the reply is null, so implementations receive the
            // null array in that case.
            if (listener != null) {
                listener.onBackBytes(values, mSocketIndex);
            }
            return value;
        }catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onStatus(-1, mSocketIndex);
            }
        }
        finally{
            uninstallSocket();
        }
        return -1;
    }
    /**
     * Registered as the UdpProtocol listener in initSocket. The first entry received replaces
     * mMac, which then addresses unified frames. A null or empty array keeps the old MAC.
     */
    @Override
    public void backIps(String[] ips) {
        if(ips != null && ips.length != 0){
            mMac = ips[0];
        }
    }

    @Override
    public void closeUdp() {

    }

    /**
     * Callbacks for every operation. They run on whichever thread ran the operation, which for
     * queued tasks is the executor thread.
     */
    public interface OnTcpNetWorkListener{
        public void onBackBytes(int[] values,int socketIndex);//返回的集合
        public void breakSocket(int cmd);//异常断开

        /**
         * Status codes seen in this class: 1 for connected, 0 for a failed connect or a failed
         * read, and -1 for an exception during an exchange.
         */
        public void onStatus(int connect,int socketIndex);

        /**
         * Reports bytes received so far against the total. Only the screenshot download calls it.
         */
        public void onTcpProcess(int mReadLength, int allByte, int socketIndex);
    }
    
    /**
     * Negotiates the protocol type with the target over UDP, opens a fresh TCP connection, and
     * sets packageDataType and the static CypherManage.doCypher to match. It returns false on any
     * exception or a failed switch.
     */
    public boolean initSocket(){
        try {
            // This object is registered so backIps can update mMac while switchProtocol runs.
            UdpProtocol pro = new UdpProtocol();
            pro.setListener(this);
            // The negotiation uses mIp and mMac, so both fields must be set before this call.
            int type = pro.switchProtocol(mIp, mMac);
            // Any earlier socket is closed first. That close resets the frame format to old and
            // also fires breakSocket(0).
            if(socket != null){
                uninstallSocket();
            }
            socket = new Socket();
            InetSocketAddress address = new InetSocketAddress(mIp,mPort);

            // Connect waits at most timeout milliseconds, and a failure is caught below as
            // IOException and returns false.
            socket.connect(address, timeout);
            mInStream = socket.getInputStream();
            mOutStream = socket.getOutputStream();
            printwriter = new PrintWriter(socket.getOutputStream(), true);

            // CypherManage.doCypher is a static flag, so the last negotiation changes decryption
            // for every instance.
            switch (type) {
                case 0x01:
                    packageDataType = TYPE_PACKAGE_DATA_OLD;
                    CypherManage.doCypher = false;
                    break;
                case 0x02:
                    packageDataType = TYPE_PACKAGE_DATA_NEW;
                    CypherManage.doCypher = false;
                    break;
                // Type 8002 turns on reply decryption along with the encrypted frame format.
                case 8002:
                    packageDataType = TYPE_PACKAGE_DATA_ENCRYPT;
                    CypherManage.doCypher = true;
                    break;
                // Type 3 asks the card to switch to the new format. The request is packed in the
                // format currently set, which is old after a prior uninstallSocket, and the switch
                // counts only if reply byte 14 is 1.
                case 0x03:
                    //将协议切换为新协议模式
                    int[] values = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD ?
                            ControlGetProtocol.package_control_old((byte)0xe1, ControlGetProtocol.switchProtocol(2),"255.255.255.255") :
                            ControlGetProtocol.package_unified((byte)0xe1, ControlGetProtocol.switchProtocol(2),mMac));
                    if(values != null && values[14] == 1){
                        packageDataType = TYPE_PACKAGE_DATA_NEW;
                        CypherManage.doCypher = false;
                    } else {
                        return false;
                    }
                    break;
                // An unlisted type leaves packageDataType and doCypher as they were.
                default:
                    break;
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
     * Closes the streams and the socket, then resets the frame format. The listener gets
     * breakSocket(0) in finally, so it is notified even when a close throws, but only if a socket
     * existed.
     */
    public void uninstallSocket(){
        if(socket == null)return;
        try {
            if(mInStream != null)
                mInStream.close();
            if(mOutStream != null)
                mOutStream.close();
            if(printwriter != null)
                printwriter.close();
            socket.close();
            socket = null;
            // Resetting here means the next initSocket negotiation starts from the old format.
            packageDataType = TYPE_PACKAGE_DATA_OLD;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(listener != null){
                listener.breakSocket(0);
            }
        }
    }


    /**
     * Sends a packed frame, reads one reply, and passes it to onBackBytes when it is not null.
     * Exceptions from send or Receive propagate.
     */
    public void sendData(byte[] b,int index) throws Exception{
        int[] values;
        send(b);
        values = Receive();
        if(values != null && listener != null){
            listener.onBackBytes(values,index);
        }
    }
    /**
     * Packs a command for the current frame format and returns the reply as unsigned ints.
     */
    private int[] sendDataWrap(byte command, byte[] b)throws Exception{
        return sendData(packageDataType == TYPE_PACKAGE_DATA_OLD ?
                ControlGetProtocol.package_control_old(command,b, "255.255.255.255") :
                ControlGetProtocol.package_unified(command,b,mMac));

    }

    /**
     * One request followed by one reply read. The socket must already be open through initSocket.
     */
    public int[] sendData(byte[] b) throws Exception {
        send(b);
        return Receive();
    }

    /**
     * Like sendDataWrap, except the reply is returned as bytes so bulk data avoids the int
     * conversion.
     */
    private byte[] sendDataAndGetOrigin(byte command,byte[] b) throws Exception {
        send(packageDataType == TYPE_PACKAGE_DATA_OLD ?
                ControlGetProtocol.package_control_old(command,b, "255.255.255.255") :
                ControlGetProtocol.package_unified(command,b,mMac));
        return ReceiveBytes();
    }

    /**
     * Reads one reply as unsigned ints. Old-format replies come back whole. New and encrypted
     * replies are unescaped, decrypted if doCypher is set, and re-laid out so the command sits at
     * index 11 and the payload at 13 onward, matching the old positions that callers index into.
     */
    public int[] Receive() throws Exception{
        if(socket == null ){
            return null;
        }
        int available = 0;
        long startTime = System.currentTimeMillis();
        // Polls available() without blocking until data arrives. It returns null once
        // receiveTimeout has passed with nothing received.
        while (available == 0) {
            available = mInStream.available();
            if (System.currentTimeMillis() - startTime > receiveTimeout){
                return null;
            }
        }
        // Reads only what is already buffered. readWholeReply is then given the partial bytes and
        // a deadline equal to the start time plus receiveTimeout, so both stages share one time
        // budget.
        byte[] tempByte = new byte[available];
        mInStream.read(tempByte);
        // A null result from readWholeReply makes the whole read return null, which callers treat
        // as no reply.
        tempByte = ControlGetProtocol.readWholeReply(mInStream, tempByte, packageDataType == TYPE_PACKAGE_DATA_OLD,
                startTime + receiveTimeout);
        if (tempByte == null) {
            return null;
        }
        available = tempByte.length;
        int[] values = new int[available];
        for (int i = 0; i < tempByte.length; i++) {
            values[i] = (tempByte[i] & 0xFF);
        }
        // Old-format replies need no further processing, and each byte is masked to 0–255.
        if(packageDataType == TYPE_PACKAGE_DATA_OLD){
            return values;
        }else {
            List<Byte> result = new ArrayList<Byte>();
            // Unescaping skips the first 14 bytes and the last byte. 0xAA followed by b becomes b
            // | 0xA0, so 0xAA 0x0A decodes to 0xAA and 0xAA 0x05 to 0xA5.
            for(int i = 14; i< available -1; i++) {
                if(tempByte[i]==(byte)0xAA) {
                    i++;
                    result.add((byte) (tempByte[i]|(byte)0xA0));
                }else {
                    result.add(tempByte[i]);
                }
            }
            byte[] resByte = new byte[result.size()];
            for(int i = 0;i < resByte.length; i++) {
                resByte[i] = result.get(i);
            }
            byte[] dstResult = resByte;
            // When decryption is on, the first 16 decoded bytes are combined with the secret key
            // to derive the key used on the rest.
            if (CypherManage.doCypher && CypherManage.getSecretKey() != null) {
                byte[] realRandom = new byte[16];
                System.arraycopy(resByte, 0, realRandom,0,realRandom.length);
                byte[] realPwd = ControlGetProtocol.GenRealPw(realRandom,CypherManage.getSecretKey().getBytes());
                byte[] dstAfter = new byte[resByte.length-16];
                System.arraycopy(resByte, 16, dstAfter, 0, dstAfter.length);
                dstResult = ControlGetProtocol.DecryptData(dstAfter, realPwd);
            }
            // Indexes 0–10 stay zero. For example, a 10-byte decoded body gives an 18-int array
            // with body[3] at 11, body[4] at 12 and body[5..9] at 13–17.
            int[] emResult = new int[dstResult.length-5+13];
            emResult[11] = dstResult[3] & 0xff;
            emResult[12] = dstResult[4] & 0xff;
            for(int i=0; i<dstResult.length-5;i++) {
                emResult[i+13] = dstResult[i+5] & 0xff;
            }
            return emResult;
        }
    }

    /**
     * The byte counterpart of Receive with the same waiting, unescaping and decryption steps. The
     * bytes are returned signed, so callers mask them when they need values.
     */
    public byte[] ReceiveBytes() throws Exception{
        if(socket == null ){
            return null;
        }
        int available = 0;
        long startTime = System.currentTimeMillis();
        while (available == 0) {
            available = mInStream.available();
            if (System.currentTimeMillis() - startTime > receiveTimeout){
                return null;
            }
        }
        byte[] tempByte = new byte[available];
        mInStream.read(tempByte);
        tempByte = ControlGetProtocol.readWholeReply(mInStream, tempByte, packageDataType == TYPE_PACKAGE_DATA_OLD,
                startTime + receiveTimeout);
        if (tempByte == null) {
            return null;
        }
        available = tempByte.length;
        // Old-format replies come back as the raw bytes, headers included.
        if(packageDataType == TYPE_PACKAGE_DATA_OLD){
            return tempByte;
        }else {
            List<Byte> result = new ArrayList<Byte>();
            for(int i = 14; i< available -1; i++) {
                if(tempByte[i]==(byte)0xAA) {
                    i++;
                    result.add((byte) (tempByte[i] | (byte)0xA0));
                }else {
                    result.add(tempByte[i]);
                }
            }
            byte[] resByte = new byte[result.size()];
            for(int i = 0;i < resByte.length; i++) {
                resByte[i] = result.get(i);
            }
            byte[] dstResult = resByte;
            if (CypherManage.doCypher && CypherManage.getSecretKey() != null) {
                byte[] realRandom = new byte[16];
                System.arraycopy(resByte, 0, realRandom,0,realRandom.length);
                byte[] realPwd = ControlGetProtocol.GenRealPw(realRandom,CypherManage.getSecretKey().getBytes());
                byte[] dstAfter = new byte[resByte.length-16];
                System.arraycopy(resByte, 16, dstAfter, 0, dstAfter.length);
                dstResult = ControlGetProtocol.DecryptData(dstAfter, realPwd);
            }
            // Uses the same layout as Receive: the command at 11, the next byte at 12, and the
            // payload from 13.
            byte[] emResult = new byte[dstResult.length-5+13];
            emResult[11] = dstResult[3];
            emResult[12] = dstResult[4];
            for(int i=0; i<dstResult.length-5;i++) {
                emResult[i+13] = dstResult[i+5];
            }
            return emResult;
        }
    }

    /**
     * Writes the frame straight to the socket stream. An IOException is rethrown unchecked, so
     * callers' catch (Exception) blocks still handle it.
     */
    public void send(final byte[] b){
        try {
            mOutStream.write(b);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        // The PrintWriter wraps the same socket output stream, so flushing it flushes the frame
        // just written.
        printwriter.flush();
    }
    public OnTcpNetWorkListener getListener() {
        return listener;
    }
    public void setListener(OnTcpNetWorkListener listener) {
        this.listener = listener;
    }

    /**
     * Connects to the given address with a caller-chosen protocol type and skips UDP negotiation.
     * It reuses an existing Socket object instead of creating a new one, and it does not update
     * mIp or mPort.
     */
    public boolean initSocket(String ip, int port,int protocolType) throws Exception {
        if(socket == null){
            socket = new Socket();
        }
        InetSocketAddress address = new InetSocketAddress(ip,port);
        socket.connect(address, timeout);
        mInStream = socket.getInputStream();
        mOutStream = socket.getOutputStream();
        printwriter = new PrintWriter(socket.getOutputStream(), true);
        // Unlike the negotiating initSocket, any unknown type falls back to the old format with
        // decryption off.
        switch (protocolType) {
            case 0x01:
                packageDataType = TYPE_PACKAGE_DATA_OLD;
                CypherManage.doCypher = false;
                break;
            case 0x02:
                packageDataType = TYPE_PACKAGE_DATA_NEW;
                CypherManage.doCypher = false;
                break;
            case 8002:
                packageDataType = TYPE_PACKAGE_DATA_ENCRYPT;
                CypherManage.doCypher = true;
                break;
            default:
                packageDataType = TYPE_PACKAGE_DATA_OLD;
                CypherManage.doCypher = false;
                break;
        }
        return true;
    }


    /**
     * Sends command 75 with the caller's payload and turns the reply into a card type name. It
     * returns "" for a short or unrecognised reply and null on failure. Unified frames use the mac
     * argument, not the stored mMac.
     */
    public String getCardType(String ip,int port,byte[] data,String mac,int type) {
       try {
           boolean flag = initSocket(ip,port,type);
           if (!flag) {
               uninstallSocket();
               return null;
           }
           // The socket is closed in finally after the reply is read, including when the name is
           // returned.
           int[] values = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD ?
                   ControlGetProtocol.package_control_old((byte) 75, data,"255.255.255.255") :
                   ControlGetProtocol.package_unified((byte) 75, data,mac));
           return handleBackBytes_CardType(values);

       }catch (Exception e) {
           e.printStackTrace();
       }finally{
           uninstallSocket();
       }
        return null;
    }

    //处理控制卡类型
    private String handleBackBytes_CardType(int[] values) {
        String cardType = "";
        byte typeCmd = 75;
        // Needs at least 44 ints, the command 75 echo at index 11 and success byte 1 at index 13.
        // Anything else returns "".
        if (values == null || values.length < 44)
            return "";
        // 命令值
        if (values[11] == typeCmd) {
            // 成功
            int flag = values[13];
            if(flag == 1) {
                int[] controllerSubType = new int[] { values[20]};
                int[] projectType = new int[] { values[27]};
                // The version is two bytes, index 17 high and index 16 low. For example, 0x0B at
                // 17 and 0x01 at 16 give 0x0B01.
                int[]version = new int[]{values[17],values[16]};
                int sub = controllerSubType[0];
                int versionTemp0 = (version[0] &0xff) << 8;
                int versionTemp1 = (version[1] &0xff);
                int versionTemp = versionTemp0 + versionTemp1;
                // The subtype at index 20 selects the name. Subtype 0x32 is split by whether the
                // version lies between 0x0A02 and 0x0D02 inclusive, so 0x0B01 picks the first
                // name.
                if (sub == 0x31) {
                    cardType = "C-Power4200";
                } else if (sub == 0x32) {
                    if(versionTemp>= 0x0A02 && versionTemp <= 0x0D02) {
                        cardType = "C-Power4200";
                    }
                    else{
                        cardType = "C-Power5200";
                    }
                } else if (sub == 0x10) {
                    cardType = "C-Power10";
                } else if (sub == 0x21) {
                    cardType = "C-Power2200";
                } else if (sub == 0x22) {
                    cardType = "C-Power3200";
                } else if (sub == 0x30) {
                    // For subtype 0x30 the name depends on whether the project byte at index 27 is
                    // even or odd.
                    if(projectType[0] % 2 == 0) {
                        cardType = "C-Power20/30-A";
                    }else {
                        cardType = "C-Power20/30-B";
                    }
                } else if (sub == 0x50) {
                    cardType = "C-Power50";
                } else if (sub == 0x62) {
                    cardType = "C-Power6200";
                } else if (sub == 0x72) {
                    cardType = "C-Power7200";
                }else if (sub == 0x12) {
                    cardType = "C-Power1200";
                }
            }
        }
        return cardType;
    }
    // 返回控制卡子类型，部分类型按版本或项目号细分
    private int handleBackBytes_CardTypeEx(int[] values) {
        int cardType = 0;
        byte typeCmd = 75;
        // Same reply checks as handleBackBytes_CardType, but a failed check returns 0 instead of a
        // name.
        if (values == null || values.length < 44)
            return cardType;
        // 命令值
        if (values[11] == typeCmd) {
            // 成功
            int flag = values[13];
            if(flag == 1) {
                int[] controllerSubType = new int[] { values[20]};
                int[] projectType = new int[] { values[27]};
                int[]version = new int[]{values[17],values[16]};
                int sub = controllerSubType[0];
                int versionTemp0 = (version[0] &0xff) << 8;
                int versionTemp1 = (version[1] &0xff);
                int versionTemp = versionTemp0 + versionTemp1;
                // The raw subtype is returned unchanged except for the two split cases below.
                cardType = sub;
                // Subtype 0x32 becomes 52 when the version is in 0x0A02–0x0D02 and 53 otherwise.
                // Subtype 0x30 becomes 58 for an even project byte and 59 for an odd one.
                if (sub == 0x32) {
                    if(versionTemp>= 0x0A02 && versionTemp <= 0x0D02) {
                        cardType = 52;
                    }
                    else{
                        cardType = 53;
                    }
                } else if (sub == 0x30) {
                    if(projectType[0] % 2 == 0) {
                        cardType = 58;
                    }else {
                        cardType = 59;
                    }
                }
            }
        }
        return cardType;
    }

    private byte get16HighByte(int i) {
        byte value = (byte) ((i&0x00ff0000)>>16);
        return value;
    }
    private byte get24HighByte(int i) {
        byte value = (byte) ((i&0xff000000)>>24);
        return value;
    }

    /**
     * Bits 8–15 of the value. The file-list request uses this as the high byte of the start index.
     */
    private byte get8HighByte(int i) {
        byte value = (byte) ((i&0x0000ff00)>>8);
        return value;
    }

    /**
     * The lowest 8 bits. For example, 260 gives 4.
     */
    private byte getLowByte(int i) {
        byte value = (byte) (i&0x000000ff);
        return value;
    }


    /**
     * Expands one byte into 8 pixel intensities, most significant bit first, with each set bit
     * giving 255 and each clear bit 0. For example, 0xA0 gives [255, 0, 255, 0, 0, 0, 0, 0].
     */
    private int[] getByteBitsValues(byte b) {
        int[] bits = new int[8];
        bits[7] = (b & 0x01) != 0 ? 255 : 0;
        bits[6] = (b & 0x02) != 0 ? 255 : 0;
        bits[5] = (b & 0x04) != 0 ? 255 : 0;
        bits[4] = (b & 0x08) != 0 ? 255 : 0;
        bits[3] = (b & 0x10) != 0 ? 255 : 0;
        bits[2] = (b & 0x20) != 0 ? 255 : 0;
        bits[1] = (b & 0x40) != 0 ? 255 : 0;
        bits[0] = (b & 0x80) != 0 ? 255 : 0;
        return bits;
    }

}
