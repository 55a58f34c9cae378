/*
 * Uploads files to a device over TCP and reads back its list of program files, using one of three
 * packet framings chosen when the connection opens. initSocket first asks UdpProtocol which
 * framing the device speaks, with this object as listener, then opens the TCP socket;
 * packageDataType and the static CypherManage.doCypher flag are set from that answer and every
 * later send and receive consults them. uploadMutilFile drives a batch: it optionally deletes all
 * files, uploads each file through uploadFileSegment with retries, then restarts the app.
 * uploadFileSegment splits a file into segments and packets, and confirmSegment checks each
 * segment by CRC and resends packets on request. Progress goes to OnUploadListener in percent
 * units, with totalPack and writedPack shared across one batch.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

class FileUpload_Net implements UdpProtocol.OnUdpListener {

    /**
     * Target address used both for the UDP framing switch and for the TCP connect.
     */
    private String ip;
    private int port;
    /**
     * Filled by backIps; used as the address in unified and AES framing instead of the broadcast
     * string used by the old framing.
     */
    private String mac;
    private Socket socket;
    private InputStream mInStream;
    private OutputStream mOutStream;
    private OnUploadListener uploadlistener;
    /**
     * Decides the framing of every outgoing packet and how Receive decodes replies;
     * uninstallSocket puts it back to TYPE_PACKAGE_DATA_OLD so the next initSocket detects it
     * again.
     */
    private int packageDataType = TYPE_PACKAGE_DATA_OLD;
    /**
     * Progress is counted in percent units: totalPack is 100 per file in the batch, and writedPack
     * grows by up to 100 per uploaded file.
     */
    private int totalPack;
    private int writedPack;
    private int sendIndex;

    private static final int TYPE_PACKAGE_DATA_OLD = 1;
    private static final int TYPE_PACKAGE_DATA_NEW = 2;
    private static final int TYPE_PACKAGE_DATA_ENCRYPT = 3;

    /**
     * Connect timeout in milliseconds; receiveTimeout bounds how long Receive waits for a whole
     * reply.
     */
    private int timeout = 3000;//超时时间
    private int receiveTimeout = 10000;
    /**
     * When true, segment and packet sizes come from the device's upload reply; when false,
     * segmentSize and segmentPackSize below are used.
     */
    private boolean useCardParam = true;
    private int segmentSize = 64 * 1024;//分段的大小
    private int segmentPackSize = 1024;//每个分段发送数据包的大小
    private int segmentPackDelay = 5;//分段数据发送间隔
    private int quickPackDelay = 60;
    private int quickCloseFileTime = 2000;
    private int quickPerPackSize = 512;
    /**
     * confirmRemainCount is counted down on each confirm retry and reset to reConfirmCount at the
     * start of each segment.
     */
    private int reConfirmCount = 10;//重试校验次数
    private int confirmRemainCount = reConfirmCount;
    /**
     * uploadRemainCount is counted down on each retry of one file in uploadMutilFile and reset
     * after each file that succeeds.
     */
    private int reUploadCount = 3;
    private int uploadRemainCount = reUploadCount;
    private int segmentPackDelayPlus = 0;

    public boolean isUseCardParam() {
        return useCardParam;
    }

    public void setUseCardParam(boolean useCardParam) {
        this.useCardParam = useCardParam;
    }

    public FileUpload_Net() {
    }

    public FileUpload_Net(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public int getQuickPerPackSize() {
        return quickPerPackSize;
    }

    public void setQuickPerPackSize(int quickPerPackSize) {
        this.quickPerPackSize = quickPerPackSize;
    }

    public void setUploadlistener(OnUploadListener uploadlistener) {
        this.uploadlistener = uploadlistener;
    }

    /**
     * Pages through the device's program list with command 0x28, four 64-byte entries per page,
     * and keeps only entries whose suffix is "lpb". The list is not complete if a page fails,
     * because a missing reply simply ends the loop.
     */
    public List<LpbFileInfo> getProgramFileInfos(int sendingIndex) {
        // On a failed connect the listener gets status 0 and the caller gets null rather than an
        // empty list.
        if (!initSocket()) {
            if (uploadlistener != null)
                uploadlistener.onStatus(0, "socket not connected",sendingIndex);
            uninstallSocket();
            return null;
        } else {
            if (uploadlistener != null)
                uploadlistener.onStatus(1, "socket connected",sendingIndex);
        }
        List<LpbFileInfo> infos = new ArrayList<>();
        // Slot 0 is a placeholder, later overwritten with the count, so entry i fills data[i*64+1]
        // through data[i*64+64].
        int[] data = new int[1];
        try {
            int programCount;
            int index = 0;
            int pre = 0;
            do {
                byte[] sendata = new byte[4];
                // The page start index goes out little-endian in bytes 0 and 1; for example index
                // 260 sends 0x04, 0x01.
                sendata[0] = getLowByte(index);
                sendata[1] = get8HighByte(index);
                sendata[2] = 1;
                int[] backDatas;
                if (packageDataType == TYPE_PACKAGE_DATA_OLD) {
                    sendata = ControlGetProtocol.package_control_old((byte) 0x28,
                            sendata, "255.255.255.255");
                    backDatas = sendData(sendata);
                } else {
                    sendata = ControlGetProtocol.package_unified((byte) 0x28,
                            sendata, mac);
                    backDatas = sendData(sendata);
                }
                pre = 0;
                // pre stays 0 when there is no reply, the reply is too short, or status byte 13 is
                // not 1, and that ends the loop.
                if (backDatas != null && backDatas.length > 14) {
                    pre = backDatas[13] == 0x01 ? backDatas[14] : 0;
                    if (backDatas[13] == 0x01) {
                        int count = pre * 64;
                        // The reply must carry an 18-byte header plus 64 bytes for each entry;
                        // with pre = 4 that is at least 274 values.
                        if (backDatas.length < 18 + count) {
                            throw new IOException("program info response too short");
                        }
                        int[] temp = new int[count];
                        System.arraycopy(backDatas, 18, temp, 0, count);
                        data = Utils.concatInts(data, temp);
                    }
                }
                index += pre;
            } while (pre == 4);
            programCount = index;
            data[0] = programCount;
            for (int i = 0; i < programCount; i++) {
                int startPoint = i * 64;
                // Offsets are 1-based within an entry. For i = 1, startPoint is 64, the suffix is
                // data[97..99], the name is data[65..72], and the size is little-endian in
                // data[125..128]; bytes 00 10 00 00 give 4096.
                String suffix = String.valueOf(new char[]{(char) data[startPoint + 33], (char) data[startPoint + 34], (char) data[startPoint + 35]});
                if ("lpb".equals(suffix)) {
                    LpbFileInfo info = new LpbFileInfo();
                    info.setSuffix(suffix);
                    info.setFileName(String.valueOf(new char[]{(char) data[startPoint + 1],
                            (char) data[startPoint + 2], (char) data[startPoint + 3], (char) data[startPoint + 4]
                            , (char) data[startPoint + 5], (char) data[startPoint + 6], (char) data[startPoint + 7], (char) data[startPoint + 8]}));
                    int size = data[startPoint + 61] + (data[startPoint + 62] << 8) + (data[startPoint + 63] << 16);
                    size += (data[startPoint + 64] << 24);
                    info.setFileLength(size);
                    infos.add(info);
                }
            }
            return infos;
        } catch (Exception e) {
            if(uploadlistener!=null)
                uploadlistener.onStatus(-1,"",sendingIndex);
            uninstallSocket();
            throw new RuntimeException("Get card program file error!");
        }
    }

    /**
     * Each file gets one attempt plus up to reUploadCount retries, so at most 4 attempts.
     * uploadFileSegment closes the socket when it fails and opens it again itself, so each retry
     * reconnects. The finally block resets the counters and closes the socket even on the early
     * returns, and the trailing return is reached only after an exception, with false.
     */
    public boolean uploadMutilFile(String fileTag, List<String> filePaths, String progName, String remark, int modifyLpb, int sendingIndex, boolean onlyUploadFiles, int segmentPackDelayPlus) {
        boolean isSuccess = true;
        this.segmentPackDelayPlus = segmentPackDelayPlus;
        try {
            boolean isOpenSuccess = initSocket();
            if (!isOpenSuccess) {
                if (uploadlistener != null) {
                    uploadlistener.onStatus(0, "socket not connected",sendingIndex);
                }
                uninstallSocket();
                return false;
            } else {
                if (uploadlistener != null) {
                    uploadlistener.onStatus(1, "socket connected",sendingIndex);
                }
            }
            // This path skips the delete-all command and uploads straight away.
            if (onlyUploadFiles) {
                // For example, 3 files give totalPack 300, and each finished file adds 100 to
                // writedPack.
                totalPack = 100 * filePaths.size();
                for (int i = 0; i < filePaths.size(); i++) {
                    String fileName = filePaths.get(i);
                    File file = new File(fileTag, fileName);
                    isSuccess = uploadFileSegment(1, false,
                            file.getAbsolutePath(),sendingIndex);
                    while (!isSuccess&&uploadRemainCount>0) {
                        uploadRemainCount--;
                        isSuccess = uploadFileSegment(1, false,
                                file.getAbsolutePath(),sendingIndex);
                    }
                    if (!isSuccess) {
                        return false;
                    }
                    uploadRemainCount = reUploadCount;
                }
                return restartApp();
            }

            int[] backDatas;
            if (packageDataType == TYPE_PACKAGE_DATA_OLD) {
                byte[] sendata = ControlGetProtocol.deleteAllFile();
                sendata = ControlGetProtocol.package_control_old((byte) 0x2C,
                        sendata, "255.255.255.255");
                backDatas = sendData(sendata);
            } else {
                byte[] sendata = ControlGetProtocol.deleteAllFile();
                sendata = ControlGetProtocol.package_unified((byte) 0x2C,
                        sendata, mac);
                backDatas = sendData(sendata);
            }

            // Uploading starts only after the delete-all command 0x2C is acknowledged with 1 in
            // byte 13.
            if (backDatas == null || backDatas[13] != 0x01) {
                return false;
            } else {
                totalPack = 100 * filePaths.size();
                for (int i = 0; i < filePaths.size(); i++) {
                    String fileName = filePaths.get(i);
                    File file = new File(fileTag, fileName);
                    isSuccess = uploadFileSegment(1,
                            false, file.getAbsolutePath(),sendingIndex);
                    while (!isSuccess&&uploadRemainCount>0) {
                        uploadRemainCount--;
                        isSuccess = uploadFileSegment(1,
                                false, file.getAbsolutePath(),sendingIndex);
                    }
                    if (!isSuccess) {
                        return false;
                    }
                    uploadRemainCount = reUploadCount;
                }
                return restartApp();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            totalPack = 0;
            writedPack = 0;
            this.segmentPackDelayPlus = 0;
            sendIndex = -1;
            uploadRemainCount = reUploadCount;
            uninstallSocket();
        }
        return isSuccess;
    }

    /**
     * Sends the start-app command 0xfe and counts it as a success only if reply byte 11 echoes
     * 0xfe. With new framing, Receive places decoded byte 3 at index 11, so the check works for
     * both framings. (0xfe & 0xff) cast to byte is the same -2 as (byte) 0xfe.
     */
    public boolean restartApp() throws Exception {
        int[] backDatas;
        byte[] sendData = InteractiveProtocol.startApp();
        if (packageDataType == TYPE_PACKAGE_DATA_OLD) {
            sendData = ControlGetProtocol.package_control_old((byte) (0xfe & 0xff), sendData, "255.255.255.255");
            backDatas = sendData(sendData);
        } else {
            sendData = ControlGetProtocol.package_unified((byte) (0xfe & 0xff), sendData, mac);
            backDatas = sendData(sendData);
        }
        if (backDatas == null || backDatas[11] != 0xfe) {
            return false;
        }
        return true;
    }

    /**
     * 发送文件
     */
    public boolean uploadFileSegment(int fileType, boolean isMulti, String fileTag,int sendingIndex) {
        // Flow: request an upload, read the key and sizes from the reply, send each segment as
        // unacknowledged write packets, then confirm the segment by CRC. A missing file throws
        // before the try, so the socket stays as it is.
        sendIndex = sendingIndex;
        File file = new File(fileTag);
        String fileToken = file.getName();
        if (!file.exists()) {
            throw new IllegalArgumentException("file <" + fileToken + "> does not exist");
        }
        InputStream ips = null;
        try {
            ips = new FileInputStream(file);
            boolean open = initSocket();
            if (!open) {
                if (uploadlistener != null)
                    uploadlistener.onStatus(-1, "Open port failed",sendingIndex);
                throw new RuntimeException("Open port failed");
            } else {
                if (uploadlistener != null)
                    uploadlistener.onStatus(1, "serial port opened",sendingIndex);
            }

            // The length is cast to int, so the size arithmetic below assumes files under 2 GiB.
            int filesize = (int) file.length();
            int[] requestReturnData = sendData(getSendDatasWithBack(
                    InteractiveProtocol.pkgRequestSegmentedUpload(
                            fileType, file, (isMulti ? "s:" + fileToken : fileToken), filesize)));
            // The reply must be of type 0xe0. Byte 14 equal to 1 means the device already holds
            // the file, which counts as a complete 100 units; 0 means go ahead; any other value
            // fails.
            if (requestReturnData != null && requestReturnData[13] == 0xe0) {
                if (requestReturnData[14] == 1) {
                    if (uploadlistener != null)
                        uploadlistener.onStatus(1, "file has been loaded",sendingIndex);
                    writedPack += 100;
                    if (uploadlistener != null)
                        uploadlistener.onProcess(writedPack, totalPack,sendingIndex);
                    return true;
                } else if (requestReturnData[14] == 0) {
                    int selected_index = 0;
                    int perPackCount = 0;
                    // A 4-byte key from reply bytes 15-18 is echoed in every write and confirm
                    // packet of this upload.
                    byte[] key = new byte[4];
                    key[0] = (byte) requestReturnData[15];
                    key[1] = (byte) requestReturnData[16];
                    key[2] = (byte) requestReturnData[17];
                    key[3] = (byte) requestReturnData[18];
                    // Little-endian fields: segment size in bytes 19-22, packet size in 23-24,
                    // packet delay in 25-26. For example, 00 00 01 00 in bytes 19-22 gives 65536.
                    int cardSegmentSize = (requestReturnData[19] & 0xff) + ((requestReturnData[20] & 0xff) << 8) + ((requestReturnData[21] & 0xff) << 16) + ((requestReturnData[22] & 0xff) << 24);
                    int cardSegmentPackSize = requestReturnData[23] + (requestReturnData[24] << 8);
                    int cardSegmentPackDelay = requestReturnData[25] + (requestReturnData[26] << 8);
                    int sendSegmentSize;
                    int sendSegmentPackSize;
                    if (!useCardParam) {
                        sendSegmentSize = segmentSize;
                    } else {
                        sendSegmentSize = cardSegmentSize;
                    }
                    if (!useCardParam) {
                        sendSegmentPackSize = segmentPackSize;
                    } else {
                        sendSegmentPackSize = cardSegmentPackSize;
                    }
                    // A size of zero would make the divisions below fail, so it is rejected up
                    // front.
                    if (sendSegmentSize <= 0 || sendSegmentPackSize <= 0) {
                        throw new Exception("invalid segment size " + sendSegmentSize + "/" + sendSegmentPackSize);
                    }
                    // The device's delay plus 5 ms is used whatever useCardParam says.
                    int packDelay = cardSegmentPackDelay + 5;
                    // Ceiling division. For example, 150000 bytes with 65536-byte segments gives 3
                    // segments of 65536, 65536 and 18928.
                    int segementCount = filesize % sendSegmentSize == 0 ? filesize / sendSegmentSize : filesize / sendSegmentSize + 1;

                    int totalPackTemp = 0;
                    while (segementCount > selected_index) {
                        confirmRemainCount = reConfirmCount;
                        // filesize is reduced after each segment, so on the last pass this min
                        // gives the remainder.
                        int subsize = Math.min(filesize, sendSegmentSize);
                        byte[] bytes = new byte[subsize];
                        ips.read(bytes, 0, subsize);
                        // Ceiling division again: 18928 bytes in 1024-byte packets gives 19
                        // packets, the last one holding 496 bytes.
                        perPackCount = subsize % sendSegmentPackSize == 0 ? subsize / sendSegmentPackSize : subsize / sendSegmentPackSize + 1;
                        int perpack;//每个包的数据个数
                        int remainSubsize = subsize;
                        for (int packIndex = 0; packIndex < perPackCount; packIndex++) {
                            perpack = Math.min(remainSubsize, sendSegmentPackSize);
                            byte[] temp = new byte[perpack];
                            System.arraycopy(bytes, packIndex * sendSegmentPackSize, temp, 0, perpack);
                            // Write packets expect no reply; the segment is checked only by the
                            // confirm that follows all of them.
                            send(getSendDatasNoBack(
                                    InteractiveProtocol.packageWriteData(key, selected_index, packIndex, temp)));
                            remainSubsize -= perpack;
                            Thread.sleep(packDelay);
                        }
                        byte[] byteOfSection = bytes;
                        // The CRC covers the whole segment, so the device can judge it as one unit
                        // and name missing packets.
                        int result = confirmSegment(sendingIndex, key, sendSegmentPackSize, selected_index, subsize, byteOfSection, perPackCount, InteractiveProtocol.getCRC(byteOfSection), packDelay);

                        // A failed segment takes back the progress already added for this file's
                        // earlier segments before reporting it.
                        if (result == 2) {
                            writedPack -= totalPackTemp;
                            uploadlistener.onProcess(writedPack, totalPack, sendingIndex);
                            return false;
                        } else {
                            if (uploadlistener != null) {

                                // Every segment but the last adds floor(100 / count), and the last
                                // adds what remains, so one file always sums to exactly 100. With
                                // 3 segments that is 33, 33, then 34.
                                if (selected_index == segementCount - 1) {
                                    writedPack += 100 - totalPackTemp;
                                } else {
                                    int CurrentTotalPack = (int) (1f / segementCount * 100);
                                    totalPackTemp += CurrentTotalPack;
                                    writedPack += CurrentTotalPack;
                                }
                                uploadlistener.onProcess(writedPack, totalPack, sendingIndex);
                            }
                        }
                        selected_index++;
                        filesize = filesize - subsize;
                    }
                    confirmRemainCount = reConfirmCount;
                    try {
                        if (ips != null)
                            ips.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    if (uploadlistener != null) {
                        uploadlistener.onStatus(-1, "请求上传文件--失败--" + requestReturnData,sendingIndex);
                    }
                    throw new Exception("request result code is " + requestReturnData[14]);
                }
            } else {
                if (uploadlistener != null) {
                    uploadlistener.onStatus(-1, "请求上传文件--失败--null" ,sendingIndex);
                }
                throw new Exception("requestReturnData is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            uninstallSocket();
            return false;
        } finally {
            // The confirm budget is reset here too, so one file's failures do not reduce the
            // retries for the next file.
            confirmRemainCount = reConfirmCount;
            if (ips != null) {
                try {
                    ips.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 文件分段确认
     *
     * @param key          密钥
     * @return 1成功  2失败
     */
    private int confirmSegment(int sendingIndex, byte[] key, int sendSegmentPackSize, int selected_index,
                               int all_segmentsize, byte[] byteOfSection, int return_perPackCount,
                               int return_CRC, int packDelay) throws Exception {
        // Returns 1 or 2 by recursing: an invalid reply (null, shorter than 21, or byte 13 not
        // 0xe2) retries the confirm while confirmRemainCount lasts. Result codes 1, 2, 3, 5, 6 and
        // 7 use the same budget without resending any data. Code 4 resends the listed packets and
        // confirms again without using up the budget.
        int[] confirmReturnData = sendData(getSendDatasWithBack(
                InteractiveProtocol.packageConfirmData(key, selected_index, return_CRC)));
        if (confirmReturnData == null || confirmReturnData.length < 21 || confirmReturnData[13] != 0xe2) {
            if (confirmRemainCount > 0) {
                if (uploadlistener != null) {
                    uploadlistener.onStatus(-1, "分段确认失败, 准备重试。第[ " + confirmRemainCount + " ]次",sendingIndex);
                }
                confirmRemainCount--;
                return confirmSegment(sendingIndex, key, sendSegmentPackSize, selected_index, all_segmentsize, byteOfSection, return_perPackCount, return_CRC, packDelay);
            } else {
                if (uploadlistener != null) {
                    uploadlistener.onStatus(-1, "分段确认失败",sendingIndex);
                }
                return 2;
            }
        }

        // Result byte 20: 0x00 means the segment is accepted; any code not listed falls through to
        // 2.
        int resultCode = confirmReturnData[20];
        switch (resultCode) {
            case 0x00:
                return 1;
            case 0x01:
            case 0x02:
            case 0x03:
            case 0x05:
            case 0x06:
            case 0x07:
                if (confirmRemainCount > 0) {
                    if (uploadlistener != null) {
                        uploadlistener.onStatus(-1, "分段确认失败, 准备重试。第[ " + confirmRemainCount + " ]次",sendingIndex);
                    }
                    confirmRemainCount--;
                    return confirmSegment(sendingIndex, key, sendSegmentPackSize, selected_index, all_segmentsize, byteOfSection, return_perPackCount, return_CRC, packDelay);
                } else {
                    if (uploadlistener != null) {
                        uploadlistener.onStatus(-1, "分段确认失败--resultCode",sendingIndex);
                    }
                    return 2;
                }
            case 0x04:
                //需要重发的包数（2字节），随后为各包序号（各2字节）
                if (confirmReturnData.length < 23) {
                    return 2;
                }
                // Packet count is little-endian in bytes 21-22, followed by 2-byte little-endian
                // packet indices starting at byte 23; the length is checked before each part is
                // read.
                int par_cunt = (confirmReturnData[21] & 0xff) + ((confirmReturnData[22] & 0xff) << 8);
                if (confirmReturnData.length < 23 + par_cunt * 2) {
                    return 2;
                }
                int perPackIndex = 0;
                int document_len;
                for (int i = 0; i < par_cunt; i++) {
                    perPackIndex = (confirmReturnData[23 + i * 2] & 0xff) + ((confirmReturnData[24 + i * 2] & 0xff) << 8);
                    // An index outside this segment's packets ends the segment as failed instead
                    // of copying out of range.
                    if (perPackIndex < 0 || perPackIndex >= return_perPackCount) {
                        return 2;
                    }
                    if (perPackIndex == return_perPackCount - 1) {
                        // The last packet carries the remainder. For example, 18928 bytes,
                        // 1024-byte packets and 19 packets give 18928 - 1024*18 = 496.
                        document_len = all_segmentsize - sendSegmentPackSize * (return_perPackCount - 1);
                    } else {
                        document_len = sendSegmentPackSize;
                    }
                    byte[] document = new byte[document_len];
                    System.arraycopy(byteOfSection, perPackIndex * sendSegmentPackSize, document, 0, document_len);
                    send(getSendDatasNoBack(
                            InteractiveProtocol.packageWriteData(key, selected_index, perPackIndex, document)));
                    Thread.sleep(packDelay);
                }
                return confirmSegment(sendingIndex, key, sendSegmentPackSize, selected_index, all_segmentsize, byteOfSection, return_perPackCount, return_CRC, packDelay);
        }
        return 2;
    }

    /**
     * 接收网口所有数据
     *
     * @return 返回数据数组
     */
    public int[] Receive() throws Exception {
        // Returns null when there is no socket, on timeout, or when a reply cannot be decoded;
        // sendData passes that null to callers, which treat it as failure.
        if (socket == null) {
            return null;
        }
        long oldtime = System.currentTimeMillis();
        int current = 0; // 判断是否收到数据
        while (current == 0) {
            // Polls available() without blocking until bytes arrive, and returns null once
            // receiveTimeout ms pass with nothing. Then it reads on until the reply's frame is
            // whole, or returns null at the same time limit.
            current = mInStream.available();
            long now = System.currentTimeMillis();
            if (now - oldtime > receiveTimeout) {
                return null;
            }
        }
        // Takes whatever has arrived, then readWholeReply reads on until the frame is whole,
        // sharing the deadline that started when polling began.
        byte[] readData = new byte[current];
        mInStream.read(readData);
        readData = ControlGetProtocol.readWholeReply(mInStream, readData, packageDataType == TYPE_PACKAGE_DATA_OLD,
                oldtime + receiveTimeout);
        if (readData == null) {
            return null;
        }
        current = readData.length;
        // Bytes are widened to unsigned values 0-255, so callers can compare them with 0xe0, 0xe2
        // or 0xfe.
        int[] readDataOfInt = new int[current];
        for (int i = 0; i < current; i++) {
            readDataOfInt[i] = readData[i] & 0xff;
        }
        // Old framing returns the raw frame, and callers index it directly at 11, 13, 14 and
        // beyond.
        if (packageDataType == TYPE_PACKAGE_DATA_OLD) {
            return readDataOfInt;
        } else {
            // 从14位开始获取连续的数据
            List<Byte> temp = new ArrayList<>();
            // Unescaping: 0xAA followed by b becomes b | 0xA0, so AA 0A yields AA and AA 05 yields
            // A5. The loop stops before the final byte, which is left out.
            for (int i = 14; i < current - 1; i++) {
                if (readData[i] == (byte) 0xAA) {
                    i++;
                    temp.add((byte) (readData[i] | 0xA0));
                } else {
                    temp.add(readData[i]);
                }
            }
            byte[] deData = new byte[temp.size()];
            for (int i = 0; i < deData.length; i++) {
                deData[i] = temp.get(i);
            }
            // In encrypted mode, the first 16 bytes are combined with the stored secret key to
            // derive the key that decrypts the rest.
            if (CypherManage.doCypher) {
                if (CypherManage.getSecretKey() != null) {
                    if (deData.length < 16) {
                        return null;
                    }
                    byte[] realSendPassword = new byte[16];
                    System.arraycopy(deData, 0, realSendPassword, 0, realSendPassword.length);
                    byte[] RealPassword = ControlGetProtocol.GenRealPw(realSendPassword, CypherManage.getSecretKey().getBytes());
                    byte[] deData2 = new byte[deData.length - 16];
                    System.arraycopy(deData, 16, deData2, 0, deData2.length);
                    deData = ControlGetProtocol.DecryptData(deData2, RealPassword);
                }
            }
            if (deData == null || deData.length < 5) {
                return null;
            }
            // Rebuilds the old layout so callers use the same offsets: decoded bytes 3 and 4 go to
            // indices 11 and 12, and the payload from decoded byte 5 starts at index 13. For
            // example, 20 decoded bytes give a 28-slot array.
            int[] re = new int[deData.length - 5 + 13];
            re[11] = deData[3] & 0xff;
            re[12] = deData[4] & 0xff;

            for (int i = 0; i < deData.length - 5; i++) {
                re[i + 13] = deData[5 + i] & 0xff;
            }
            return re;
        }
    }

    /**
     * 使用网口发送指令包
     */
    public void send(byte[] data) throws Exception {
        // Writes and flushes only; nothing is read, so no reply is consumed.
        mOutStream.write(data);
        mOutStream.flush();
    }

    /**
     * One request followed by one reply; the result is null when none arrives within
     * receiveTimeout.
     */
    public int[] sendData(byte[] data) throws Exception {
        send(data);
        int[] vs = Receive();
        return vs;
    }

    /**
     * Closes the streams and the socket, then clears the socket reference so the next initSocket
     * opens a new connection and detects the framing again.
     */
    public void uninstallSocket() {
        if (socket == null) {
            return;
        }
        try {
            if (mInStream != null)
                mInStream.close();
            if (mOutStream != null) {
                mOutStream.close();
            }
            socket.close();
            socket = null;
            packageDataType = TYPE_PACKAGE_DATA_OLD;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses a socket that is still connected; otherwise it first runs the UDP framing switch,
     * then connects over TCP. Any exception gives false and leaves the framing as it was.
     */
    public boolean initSocket() {
        if (socket != null) {
            if (socket.isConnected()) {
                return true;
            }
        }
        UdpProtocol udpProtocol = new UdpProtocol();
        udpProtocol.setListener(this);
        /**
         * 加密 得到返回值8002
         * 旧协议 得到返回值1  需要置packageDataType为TYPE_PACKAGE_DATA_OLD
         * 新协议 得到返回值2  需要置packageDataType为TYPE_PACKAGE_DATA_NEW
         */
        try {
            int identify_port = udpProtocol.switchProtocol(ip, mac);
            // The connect waits at most timeout ms (3000 by default).
            socket = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
            socket.connect(socketAddress, timeout);
            mInStream = socket.getInputStream();
            mOutStream = socket.getOutputStream();
            switch (identify_port) {
                case 1:
                    packageDataType = TYPE_PACKAGE_DATA_OLD;
                    CypherManage.doCypher = false;
                    break;
                case 2:
                    packageDataType = TYPE_PACKAGE_DATA_NEW;
                    CypherManage.doCypher = false;
                    break;
                case 8002:
                    packageDataType = TYPE_PACKAGE_DATA_ENCRYPT;
                    CypherManage.doCypher = true;
                    break;
                // An unrecognised answer falls back to old framing without encryption.
                default:
                    packageDataType = TYPE_PACKAGE_DATA_OLD;
                    CypherManage.doCypher = false;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void backIps(String[] ips) {
        if (ips == null || ips.length == 0) {
            return;
        }
        mac = ips[0];
    }

    @Override
    public void closeUdp() {

    }

    /**
     * Used for packets whose reply is read (upload request and confirm). It differs from
     * getSendDatasNoBack only in its trailing argument: 1 here for old framing, and no extra byte
     * for AES framing.
     */
    private byte[] getSendDatasWithBack(byte[] sendData) {
        if (packageDataType == TYPE_PACKAGE_DATA_OLD) {
            return ControlGetProtocol.package_control_old((byte) 0xe0, sendData, "255.255.255.255",1);
        } else {
            return ControlGetProtocol.packageDataWithAES((byte) 0xe0, sendData, mac);
        }
    }

    /**
     * Used for write packets that are sent without a reply: trailing 0 for old framing, and an
     * extra (byte) 0 for AES framing.
     */
    private byte[] getSendDatasNoBack(byte[] sendData) {
        if (packageDataType == TYPE_PACKAGE_DATA_OLD) {
            return ControlGetProtocol.package_control_old((byte) 0xe0, sendData, "255.255.255.255",0);
        } else {
            return ControlGetProtocol.packageDataWithAES((byte) 0xe0, sendData, mac,(byte)0);
        }
    }

    /**
     * Bits 8-15: 260 gives 0x01, while getLowByte(260) gives 0x04.
     */
    private byte get8HighByte(int number) {
        byte re = (byte) ((number & 0xff00) >> 8);
        return re;

    }

    private byte getLowByte(int num) {
        byte b = (byte) num;
        return b;
    }

    /**
     * onStatus codes as used here are 1 for connected or info, 0 for connect failure, and -1 for
     * errors. onProcess reports writedPack out of totalPack, both in percent units summed over the
     * batch.
     */
    public interface OnUploadListener {
        void onStatus(int code, String desc, int index);

        void onProcess(int writedPack, int totalPack,int sendingIndex);
    }
}
