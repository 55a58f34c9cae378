/*
 * Builds byte payloads for an LED screen's external-control commands and sends them over a serial
 * port, reporting replies to an optional listener. initCOM must run first, because it stores the
 * SerialPortUtils that every send goes through. Text, multi-zone, split-screen, variable,
 * play-selection and empty-payload commands travel as one frame through
 * handleForienSinglePackSend. Brightness, on/off time, screen switch and restart use the
 * command-byte frame of handlePackSend. Pictures become a one-frame GIF in temp.gif, which
 * sendDatas streams in 512-byte packets, grouped up to 256 per group, before the picture method
 * closes the port.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * 通过串口发送外联数据给屏幕
 */
public class ExtSendUtil_COM {

    /**
     * Values passed as portIndex to the listener so one listener can tell which command a callback
     * belongs to; none of them is written into a payload.
     */
    public static final int PORTINDEX_SPLIT_SCREEN = 1;
    public static final int PORTINDEX_SEND_TEXT = 2;
    public static final int PORTINDEX_SEND_MULTI_TEXT = 3;
    public static final int PORTINDEX_SEND_PICTURE = 4;
    public static final int PORTINDEX_SAVE_DATA = 5;
    public static final int PORTINDEX_CLEAR_DATA = 6;
    public static final int PORTINDEX_GET_BRIGHTNESS = 7;
    public static final int PORTINDEX_SET_BRIGHTNESS = 8;
    public static final int PORTINDEX_SET_SCREEN_ONOFF = 9;
    public static final int PORTINDEX_GET_SCREEN_ONOFF = 10;
    public static final int PORTINDEX_EXIT_SET_SCREEN_ONOFF = 11;
    public static final int PORTINDEX_SEND_VIDEO = 12;
    public static final int PORTINDEX_SET_SCREEN_SWITCH = 13;
    public static final int PORTINDEX_SET_VARIABLE_VALUE = 14;
    public static final int PORTINDEX_SET_SELECT_PLAY = 15;
    public static final int PORTINDEX_RESTAR_APP = 16;
    public static final int PORTINDEX_QUIT_MULTI = 17;
    public static final int PORTINDEX_QUIT_SELECT_PLAY = 18;

    /**
     * Set by initCOM and read by every send; the send helpers throw IllegalArgumentException while
     * it is still null.
     */
    private SerialPortUtils serialPortUtils;
    /**
     * Optional; every callback site checks it for null, so commands work without a listener.
     */
    private OnCOMListener listener;

    public void setListener(OnCOMListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks arrive on the thread that called the command method, because each send waits for
     * its reply inline.
     */
    public interface OnCOMListener {
        //串口发送的指令的发送进度
        void onProcess(int process, int total, int portIndex);

        //串口发送的指令的反馈
        void onBackBytes(byte[] bytes, int portIndex);

        /**
         * 串口发送的指令的反馈
         *
         * @param status    -1出错,1:正常
         * @param portIndex
         */
        void onStatus(int status, int portIndex);
    }

    /**
     * Replaces any earlier SerialPortUtils with a new one and returns whether its open succeeded;
     * the field is stored even when the open fails.
     */
    public boolean initCOM(String commName, int baudRate) {
        return (serialPortUtils = new SerialPortUtils()).openSerialPort(commName, baudRate);
    }

    /**
     * 发送外联指令(以原始数据的形式传输给外联)
     *
     * @param bytes content命令内容
     * @return
     */
    private byte[] sendForienData(byte[] bytes) {
        if (serialPortUtils == null) {
            throw new IllegalArgumentException("Call 'initCOM' first!");
        }
        // Wraps the payload in the external-data frame, which carries no separate command byte,
        // unlike the frame built in sendData.
        byte[] datas = ControlGetProtocol.package_control_old_forein_COM(bytes);
        byte[] bytes2 = serialPortUtils.sendDataRveiveBack(datas);

        return bytes2;
    }

    /**
     * 通过串口发送数据给发送卡
     *
     * @param cmd  command命令
     * @param bytes content命令内容
     * @return
     */
    private byte[] sendData(byte cmd, byte[] bytes) {
        if (serialPortUtils == null) {
            throw new IllegalArgumentException("Call 'initCOM' first!");
        }
        // Builds the frame whose first argument is the command byte (0x45, 0x46, 0x76 or 0xfe in
        // this class), followed by the parameter bytes.
        byte[] datas = ControlGetProtocol.package_control_old_COM(cmd, bytes);
        byte[] bytes2 = serialPortUtils.sendDataRveiveBack(datas);

        return bytes2;
    }

    /**
     * 通过串口发送数据给发送卡，不关闭串口
     *
     * @param bytes content命令内容
     * @return
     */
    private byte[] sendForienDataNotClose(byte[] bytes) {
        if (serialPortUtils == null) {
            throw new IllegalArgumentException("Call 'initCOM' first!");
        }
        byte[] datas = ControlGetProtocol.package_control_old_forein_COM(bytes);
        // Uses the send-and-receive call that leaves the port open, so sendDatas can push many
        // packets in a row; the picture methods close the port in their finally blocks.
        byte[] bytes2 = serialPortUtils.sendDataRveiveBackNotClose(datas);

        return bytes2;
    }

    /**
     * 处理返回数据
     *
     * @param cmd       command命令
     * @param bytes     content命令内容
     * @param portIndex
     */
    private boolean handlePackSend(byte cmd, byte[] bytes, int portIndex) {
        // Success here means reply byte 6 equals 1; the external-data handlers below instead test
        // byte 5 for 0, because the two frame formats differ.
        byte[] backBytes = sendData(cmd, bytes);
        // The raw reply is handed over even when it is null or too short, so listeners must check
        // it themselves.
        if (listener != null) {
            listener.onBackBytes(backBytes, portIndex);
        }
        // onStatus is only raised on success; a failed reply only yields false to the caller.
        if (backBytes != null && backBytes.length > 6 && backBytes[6] == 1) {
            if (listener != null) {
                listener.onStatus(1, portIndex);
            }
            return true;
        }
        return false;
    }

    /**
     * 处理不关闭串口的返回数据
     *
     * @param bytes     content命令内容
     * @param portIndex
     */
    private boolean handleForienPackSendNotClose(byte[] bytes, int portIndex) {
        byte[] backBytes = sendForienDataNotClose(bytes);
        if (listener != null) {
            listener.onBackBytes(backBytes, portIndex);
        }
        // Byte 5 equal to 0 marks acceptance of one picture packet; any failure stops the packet
        // loop in sendDatas.
        if (backBytes != null && backBytes.length > 5 && backBytes[5] == 0) {
            if (listener != null) {
                listener.onStatus(1, portIndex);
            }
            return true;
        }
        return false;
    }

    /**
     * 处理返回数据(单包指令)
     *
     * @param bytes     content命令内容
     * @param portIndex
     */
    private boolean handleForienSinglePackSend(byte[] bytes, int portIndex) {

        // Wraps the payload as a complete single-packet transfer before the external-data framing
        // adds its own layer.
        byte[] datas = ControlGetProtocol.packForeignDataWithSinglePack(bytes);
        byte[] backBytes = sendForienData(datas);
        if (listener != null) {
            listener.onBackBytes(backBytes, portIndex);
        }
        if (backBytes != null && backBytes.length > 5 && backBytes[5] == 0) {
            if (listener != null) {
                listener.onStatus(1, portIndex);
            }
            return true;
        }
        return false;
    }

    //==============================================================================================
    //
    //                                      串口命令
    //
    //==============================================================================================

    /**
     * @param splitNum   分屏窗口数1~8
     * @param extStrings 分屏数据
     * @return
     */
    public boolean splitScreen(int splitNum, int[]... extStrings) {
        // Payload size is splitNum * 8 + 2: code 1, the window count, then four big-endian 16-bit
        // values per window, e.g. splitNum 2 gives 18 bytes.
        if (splitNum < 1 || splitNum > 8) {
            throw new IllegalArgumentException("windowCount must be 1 ~ 8");
        }
        byte[] aplayWinodw = new byte[splitNum * 8 + 2];
        aplayWinodw[0] = 1;//分屏指令的code
        aplayWinodw[1] = (byte) splitNum;
        // Each int[] must hold at least four values; only the low 16 bits of each are kept.
        for (int k = 0; k < extStrings.length; k++) {
            int[] ints = extStrings[k];
            aplayWinodw[2 + k * 8 + 0] = get8HighByte(ints[0]);
            aplayWinodw[2 + k * 8 + 1] = getLowByte(ints[0]);
            aplayWinodw[2 + k * 8 + 2] = get8HighByte(ints[1]);
            aplayWinodw[2 + k * 8 + 3] = getLowByte(ints[1]);
            aplayWinodw[2 + k * 8 + 4] = get8HighByte(ints[2]);
            aplayWinodw[2 + k * 8 + 5] = getLowByte(ints[2]);
            aplayWinodw[2 + k * 8 + 6] = get8HighByte(ints[3]);
            aplayWinodw[2 + k * 8 + 7] = getLowByte(ints[3]);
        }
        return handleForienSinglePackSend(aplayWinodw, PORTINDEX_SPLIT_SCREEN);
    }

    /**
     * Same layout as the documented overload below, but each character takes three bytes: an
     * attribute byte, then the two code bytes.
     */
    public boolean sendText(int windowIndex, String text, int crTextColor, int nFontSize, int stayTime, int inEffect, int speed, int moveMethod, int outEffect) {
        if (windowIndex < 0 || windowIndex > 7) {
            throw new IllegalArgumentException("");
        }
        if (crTextColor < 1 || crTextColor > 7) {
            throw new IllegalArgumentException("crColor must be  1 ~ 7");
        }
        if (nFontSize < 0 || nFontSize > 7) {
            throw new IllegalArgumentException("nFontSize must be  0 ~ 7");
        }
        // Maps the caller's effect number to the device's own index before it is packed; see
        // getCorrectEffectValue.
        inEffect = getCorrectEffectValue(inEffect);
        // Seven header bytes plus three per character; the loop fills 3 * length bytes, so the
        // final three bytes stay zero.
        byte[] bytes = new byte[1 + 1 + 1 + 1 + 1 + 2 + 3 * (text.length() + 1)];
        int index = 0;
        bytes[index++] = 2;
        bytes[index++] = (byte) windowIndex;
        bytes[index++] = (byte) inEffect;
        // Packs the move type and exit effect into one byte, e.g. moveMethod 1 and outEffect 2
        // give 1 + 8 = 9.
        bytes[index++] = (byte) (moveMethod + 0 + outEffect * 4);
        bytes[index++] = (byte) stayTime;
        bytes[index++] = get8HighByte(speed);
        bytes[index++] = getLowByte(speed);
        for (int i = 0; i < text.length(); i++) {
            // Upper nibble is the color and lower nibble the font size, e.g. color 3 and size 2
            // give 0x32.
            bytes[index++] = (byte) (crTextColor * 16 + nFontSize);
            // Each character is encoded on its own into exactly two bytes; see getStringCode.
            byte[] charbyte = getStringCode(text.substring(i, i + 1));
            bytes[index++] = charbyte[0];
            bytes[index++] = charbyte[1];
        }
        return handleForienSinglePackSend(bytes, PORTINDEX_SEND_TEXT);
    }


    /**
     * @param windowIndex 窗口id--0~7
     * @param text        字符串
     * @param crTextColor 文字颜色--1~7
     * @param nFontSize   字体大小--0~7
     * @param stayTime    停留时间(秒)
     * @param inEffect    入场特效
     * @param speed       滚动速度
     * @param moveMethod  滚动类型
     * @param outEffect   退场特效
     * @param leftRight   未使用
     * @return
     */
    public boolean sendText(int windowIndex, String text, int crTextColor, int nFontSize, int stayTime, int inEffect, int speed, int moveMethod, int outEffect, boolean leftRight) {
        if (windowIndex < 0 || windowIndex > 7) {
            throw new IllegalArgumentException("");
        }
        if (crTextColor < 1 || crTextColor > 7) {
            throw new IllegalArgumentException("crColor must be  1 ~ 7");
        }
        if (nFontSize < 0 || nFontSize > 7) {
            throw new IllegalArgumentException("nFontSize must be  0 ~ 7");
        }
        inEffect = getCorrectEffectValue(inEffect);
        // Six bytes per character here, plus seven header bytes and six trailing zero bytes that
        // the loop never writes.
        byte[] bytes = new byte[1 + 1 + 1 + 1 + 1 + 2 + 3 * 2 * (text.length() + 1)];
        int index = 0;
        bytes[index++] = 2;
        bytes[index++] = (byte) windowIndex;
        bytes[index++] = (byte) inEffect;
        bytes[index++] = (byte) (moveMethod + 0 + outEffect * 4);
        bytes[index++] = (byte) stayTime;
        bytes[index++] = get8HighByte(speed);
        bytes[index++] = getLowByte(speed);
        for (int i = 0; i < text.length(); i++) {
            bytes[index++] = (byte) (crTextColor * 16 + nFontSize);
            byte[] charbyte = getStringCode(text.substring(i, i + 1));
            // Splits each character's two code bytes across two three-byte cells, each cell being
            // attribute, 0, code byte.
            bytes[index++] = 0;
            bytes[index++] = charbyte[0];
            bytes[index++] = (byte) (crTextColor * 16 + nFontSize);
            bytes[index++] = 0;
            bytes[index++] = charbyte[1];
        }
        return handleForienSinglePackSend(bytes, PORTINDEX_SEND_TEXT);
    }

    /**
     * colors, fonts and effects are indexed by zone, so each needs at least as many entries as the
     * zones sent.
     */
    public boolean sendMulti(int zonenum, String[] strs, int[] colors, int[] fonts, int[] effects) {
        if (zonenum < 1 || zonenum > 8) {
            throw new IllegalArgumentException("itemNum must be 1 ~ 8");
        }
        // Excess zones are dropped, e.g. zonenum 5 with three strings sends three zones.
        if (zonenum > strs.length) {
            zonenum = strs.length;
        }
        int length = 0;
        List<byte[]> bytes1 = new ArrayList<>();
        for (int k = 0; k < zonenum; k++) {
            String text = strs[k];
            // Zone record: two fixed bytes 112 and 73, a 16-bit length of the remaining 7 + 3n
            // bytes, then the text block; "AB" gives 17 bytes with length field 13.
            byte[] bytes_2 = new byte[3 + 3 + 1 + 1 + 1 + 2 + 3 * text.length()];
            int index = 0;
            bytes_2[index++] = 112;
            bytes_2[index++] = 73;
            bytes_2[index++] = get8HighByte(1 + 1 + 1 + 1 + 1 + 2 + 3 * text.length());
            bytes_2[index++] = getLowByte(1 + 1 + 1 + 1 + 1 + 2 + 3 * text.length());
            bytes_2[index++] = 2;
            int inEffect = effects[k];
            // The zone index becomes the window id, so zone k always lands in window k.
            bytes_2[index++] = (byte) k;
            bytes_2[index++] = (byte) getCorrectEffectValue(inEffect);
            bytes_2[index++] = (byte) 0;
            // Fixed stay time of 1 and speed of 3 for every zone; only text, color, font and entry
            // effect vary.
            bytes_2[index++] = (byte) 1;
            bytes_2[index++] = get8HighByte(3);
            bytes_2[index++] = getLowByte(3);
            for (int i = 0; i < text.length(); i++) {
                bytes_2[index++] = (byte) (colors[k] * 16 + fonts[k]);
                byte[] charbyte = getStringCode(text.substring(i, i + 1));
                bytes_2[index++] = charbyte[0];
                bytes_2[index++] = charbyte[1];
            }
            bytes1.add(bytes_2);
            length += bytes_2.length;
        }
        // Outer header is 0x60, a mode byte, and the 16-bit zone count, followed by the records
        // back to back; one "AB" zone makes 21 bytes.
        byte[] bytes = new byte[1 + 1 + 2 + length];
        int index = 0;
        bytes[index++] = 0x60;
        bytes[index++] = 0;//静止播放
        bytes[index++] = get8HighByte(zonenum);
        bytes[index++] = getLowByte(zonenum);
        for (byte[] item : bytes1) {
            System.arraycopy(item, 0, bytes, index, item.length);
            index += item.length;
        }
        return handleForienSinglePackSend(bytes, PORTINDEX_SEND_MULTI_TEXT);
    }


    /**
     * @param areaIndex    区域id--0~7
     * @param moveType     滚动方式
     * @param inEffect     入场特效
     * @param staryTime    停留时间--2s的话就填2
     * @param picturePath  图片绝对路径--例如"D:\\Pictures\\MenuBack.jpg"
     * @return
     */
    public boolean sendPicture(int areaIndex, int moveType, int inEffect, int staryTime, String picturePath) {
        // Area id must be 0 to 7; picturePath is checked for null before any file access.
        if (areaIndex < 0 || areaIndex > 7) {
            throw new IllegalArgumentException("");
        }
        if (picturePath == null) {
            throw new IllegalArgumentException("picturePath must not be null");
        }

        int outEffect = 0;
        inEffect = getCorrectEffectValue(inEffect);
        //图像类型
        byte type = 1;
        int nLoop = 0;
        int nLeft = 0;
        int nTop = 0;

        // Eleven-byte picture header: code 3, area, entry effect, move type, 16-bit stay time,
        // image type 1, then loop, left, top and exit effect, all 0.
        byte[] datas = new byte[11];
        int index = 0;
        datas[index++] = 3;
        datas[index++] = (byte) areaIndex;
        datas[index++] = (byte) inEffect;
        datas[index++] = (byte) moveType;
        datas[index++] = get8HighByte(staryTime);
        datas[index++] = getLowByte(staryTime);
        datas[index++] = type;
        datas[index++] = (byte) nLoop;
        datas[index++] = (byte) nLeft;
        datas[index++] = (byte) nTop;
        datas[index++] = (byte) outEffect;

        //非gif图片先转换成gif
        File file = null;
        File gifFile = null;
        boolean status = false;
        FileInputStream fis = null;
        try {
            file = new File(picturePath);
            // The suffix test is case sensitive, so a path ending in ".GIF" is also re-encoded.
            if (!picturePath.endsWith(".gif")) {
                // The temporary GIF is written to the working directory and deleted in the finally
                // block.
                gifFile = new File("temp.gif");
                //替换成gif
                AnimatedGifEncoder e = new AnimatedGifEncoder();
                e.start("temp.gif");
                // One frame at a 1000 ms delay, so a still image becomes a single-frame GIF.
                e.setDelay(1000);   // 1 秒 1帧
                BufferedImage image = ImageIO.read(file);
                e.addFrame(image);
                e.finish();
                fis = new FileInputStream(gifFile);
            } else {
                fis = new FileInputStream(file);
            }
            // Any exception below is printed and the method returns false, since status keeps its
            // initial value.
            status = sendDatas(datas, fis, PORTINDEX_SEND_PICTURE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SendErrorException e) {
            e.printStackTrace();
        } finally {
            // Closes the port that the packet loop left open; after this, a new initCOM may be
            // needed before further sends.
            serialPortUtils.closeSerialPort();
            if (gifFile != null && gifFile.exists()) {
                gifFile.delete();
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return status;
    }

    /**
     * Sends the header plus the whole stream: the first packet carries the header and the start of
     * the file, and later packets carry only file bytes.
     */
    private boolean sendDatas(byte[] datas, FileInputStream fis, int index) throws IOException, SendErrorException {
        // available() is taken as the file size, and the drop in it after each packet drives the
        // progress reports.
        int totalSize = fis.available();
        int available = fis.available();
        int totalLength = datas.length + available;
        //总包数,每个包512字节
        int packCount = totalLength / 512;
        if (totalLength % 512 != 0) {
            packCount++;
        }
        //总分包数,每个分包最多256个包
        int ipackCount = packCount / 256;
        if (packCount % 256 != 0) {
            ipackCount++;
        }
        //当前分包内的包数
        int pack;
        // pack is the packet count of the current group: all packets when there is one group,
        // otherwise 256 until the last group.
        if (ipackCount == 1) {
            pack = packCount;
        } else {
            pack = 256;
        }
        byte[] firstPack;
        byte[] bytes;
        // With a single packet, the header and the whole file fit in one frame; otherwise the
        // first frame is exactly 512 bytes, e.g. 11 header bytes and 501 file bytes.
        if (packCount == 1) {//包只有一个,直接发完所有的数据
            firstPack = new byte[totalLength];
            bytes = new byte[available];
            fis.read(bytes, 0, available);
        } else {// 包大于1个,第一个包只发送512-datas.length的数据
            firstPack = new byte[512];
            int firstLength = 512 - datas.length;
            bytes = new byte[firstLength];
            fis.read(bytes, 0, firstLength);
        }
        // Header first, then file bytes, so the device reads the picture settings before the image
        // data.
        System.arraycopy(datas, 0, firstPack, 0, datas.length);
        System.arraycopy(bytes, 0, firstPack, datas.length, bytes.length);
        //发出第一个包
        boolean status = handleForienPackSendNotClose(ControlGetProtocol.packForeignData(firstPack, 0, pack, true, ipackCount - 1 == 0 ? false : true), index);
        //剩余的数据
        int availableSend = fis.available();
        // First progress report, counted in file bytes only, since the header is not part of
        // totalSize.
        if (listener != null) {
            listener.onProcess(totalSize - availableSend, totalSize, index);
        }
        // The first packet used index 0, so numbering continues from 1 inside the first group.
        int sendIndex = 1;//分包内的包索引,第一个包之后开始计数
        //总分包的索引
        int sendPackindex = 1;
        // Stops at the first packet the device rejects, leaving the rest of the stream unsent.
        while (availableSend > 0 && status) {
            //每个包的大小
            if (availableSend > 512) {
                // Every later packet holds at most 512 file bytes; the last is shorter, e.g. 499
                // bytes in the 1011-byte case.
                availableSend = 512;
            }
            byte[] packData = new byte[availableSend];
            fis.read(packData, 0, availableSend);
            // Zero once the last group is being sent; the final argument below then tells the
            // frame that no further group follows.
            int remainPackCount = ipackCount - sendPackindex;
            // The fourth argument stays true for every packet of the first group, because it tests
            // sendPackindex rather than sendIndex.
            status = handleForienPackSendNotClose(ControlGetProtocol.packForeignData(packData, sendIndex, pack, sendPackindex == 1, remainPackCount == 0 ? false : true), index);
            //一个分包发满256个包后切换到下一个分包
            if (++sendIndex > 255) {
                // After packet 255 of a group, the count restarts at 0 and pack is reset for the
                // next group.
                if (remainPackCount != 0) {
                    // Trace for 391 packets: after the first 256, sendPackindex becomes 2, which
                    // equals ipackCount, so the last group has 391 - 256 = 135 packets.
                    if (ipackCount != ++sendPackindex) {
                        sendIndex = 0;
                        pack = 256;
                    } else {
                        //最后一个分包的包数
                        pack = packCount - (sendPackindex - 1) * 256;
                        sendIndex = 0;
                    }
                } else {
                    sendIndex = 0;
                }
            }
            //剩余的数据
            availableSend = fis.available();
            // Reports after every packet, reaching totalSize of totalSize once the stream is fully
            // read.
            if (listener != null) {
                listener.onProcess(totalSize - availableSend, totalSize, index);
            }
        }
        // Unlike the per-packet handler, this reports the overall result either way, -1 when any
        // packet failed.
        if (listener != null) {
            if (status) {
                listener.onStatus(1, index);
            } else {
                listener.onStatus(-1, index);
            }
        }
        return status;
    }


    /**
     * Scales the image to the area in memory before encoding it; the header and the transfer match
     * sendPicture.
     */
    public boolean sendPictureWithScale(int areaIndex, int areaWidth, int areaHeight, int moveType, int inEffect, int areaArgin, int staryTime, String picturePath) {
        if (areaIndex < 0 || areaIndex > 7) {
            throw new IllegalArgumentException("");
        }
        if (picturePath == null) {
            throw new IllegalArgumentException("picturePath must not be null");
        }
        // GIF input is rejected because the image is scaled as a still and re-encoded as a single
        // frame.
        if (picturePath.endsWith(".gif")) {
            throw new IllegalArgumentException("gif doesn't surpport");
        }

        int outEffect = 0;
        inEffect = getCorrectEffectValue(inEffect);
        //图像类型
        byte type = 1;
        int nLoop = 0;
        int nLeft = 0;
        int nTop = 0;

        byte[] datas = new byte[11];
        int index = 0;
        datas[index++] = 3;
        datas[index++] = (byte) areaIndex;
        datas[index++] = (byte) inEffect;
        datas[index++] = (byte) moveType;
        datas[index++] = get8HighByte(staryTime);
        datas[index++] = getLowByte(staryTime);
        datas[index++] = type;
        datas[index++] = (byte) nLoop;
        datas[index++] = (byte) nLeft;
        datas[index++] = (byte) nTop;
        datas[index++] = (byte) outEffect;
        boolean status = false;
        File file = null;
        FileInputStream fis = null;
        try {
            BufferedImage image = null;

            // areaArgin 0 centers, 1 zooms, 2 stretches and 3 tiles the picture into areaWidth by
            // areaHeight; any other value leaves image null.
            switch (areaArgin) {
                case 0:
                    image = ImageUtil.centerImage(picturePath, null, areaWidth, areaHeight);
                    break;
                case 1:
                    image = ImageUtil.zoomImage(picturePath, null, areaWidth, areaHeight);
                    break;
                case 2:
                    image = ImageUtil.stretchImage(picturePath, null, areaWidth, areaHeight);
                    break;
                case 3:
                    image = ImageUtil.tiledImage(picturePath, null, areaWidth, areaHeight);
                    break;
            }
            //替换成gif
            file = new File("temp.gif");
            // Always writes temp.gif, since this path has no GIF pass-through.
            AnimatedGifEncoder e = new AnimatedGifEncoder();
            e.start("temp.gif");
            e.setDelay(1000);   // 1 秒 1帧
            e.addFrame(image);
            e.finish();
            fis = new FileInputStream(file);
            status = sendDatas(datas, fis, PORTINDEX_SEND_PICTURE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SendErrorException e) {
            e.printStackTrace();
        } finally {
            // Port close, temp file removal and stream close happen even when scaling, encoding or
            // sending throws.
            serialPortUtils.closeSerialPort();
            if (file != null && file.exists()) {
                file.delete();
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return status;
    }

    /**
     * 资源保存到固化
     *
     * @return
     */
    public boolean saveSentDataToFlash() {

        // Empty payload; the framing from packForeignDataWithSinglePack and the external-data
        // wrapper makes up the whole frame.
        byte[] bytes = new byte[]{};
        return handleForienSinglePackSend(bytes, PORTINDEX_SAVE_DATA);
    }

    /**
     * 清除文件存储
     *
     * @return
     */
    public boolean clearSavedDataFromFlash() {

        // Empty payload sent through the single-pack path; success follows reply byte 5 as in the
        // other external commands.
        byte[] bytes = new byte[]{};
        return handleForienSinglePackSend(bytes, PORTINDEX_CLEAR_DATA);
    }

    /**
     * 退出外联模式
     *
     * @return
     */
    public boolean quitExternalScreen() {

        // Empty payload; success follows reply byte 5 of the single-pack reply.
        byte[] bytes = new byte[]{};
        return handleForienSinglePackSend(bytes, PORTINDEX_QUIT_MULTI);
    }

    /**
     * 跳转到选择播放
     *
     * @param isExit      是否退出后自动播放方案
     * @param programName 方案名字
     * @return
     */
    public boolean selectPlayProgram(boolean isExit, byte[] programName) {
        // Layout is code 8, the auto-play flag, a one-byte name length, then the raw name bytes.
        byte[] bytes = new byte[3 + programName.length];
        bytes[0] = 8;
        //值为1时，关闭外联时自动跳转到其他的屏体播放方案/0 否，不跳转。
        bytes[1] = (byte) (isExit ? 1 : 0);
        // Length is stored in one byte, so a name of 256 bytes would be recorded as 0.
        bytes[2] = (byte) programName.length;
        System.arraycopy(programName, 0, bytes, 3, programName.length);

        return handleForienSinglePackSend(bytes, PORTINDEX_SET_SELECT_PLAY);
    }

    /**
     * 退出选择播放
     *
     * @return
     */
    public boolean exitSelectPlay() {
        //退出选择播放
        byte[] bytes = new byte[]{};
        return handleForienSinglePackSend(bytes, PORTINDEX_QUIT_SELECT_PLAY);
    }


    /**
     * @param isBackUp  true:关机备份,false:切换背光备份
     * @param addrIndex 变量索引地址
     * @param strs      字符串属性，每个限制在 32 字节以内(可变长度的二维数组)
     * @return
     */
    public boolean setVariableValue(boolean isBackUp, int addrIndex, byte[]... strs) {
        // Header 0x0a, the backup flag and the variable address, followed by one length byte for
        // each string.
        List<Byte> bytes0 = new ArrayList<>();
        bytes0.add((byte) 0xa);
        bytes0.add((byte) (isBackUp ? 1 : 0));
        bytes0.add((byte) addrIndex);
        int totalLength = 0;
        for (int i = 0; i < strs.length; i++) {
            byte[] str = strs[i];
            // The length byte counts one less than the bytes copied, capped at 32, e.g. a 3-byte
            // array stores 2 and copies 3, and a 40-byte array stores 32 and copies 33.
            int itemLength = str.length - 1 > 32 ? 32 : str.length - 1;
            bytes0.add((byte) itemLength);
            totalLength += itemLength + 1;
        }
        // The header list is copied first, then all strings are placed after it in the same order
        // as their length bytes.
        byte[] bytes = new byte[bytes0.size() + totalLength];
        for (int i = 0; i < bytes0.size(); i++) {
            bytes[i] = bytes0.get(i);
        }
        int index = bytes0.size();
        int offset = 0;
        for (int i = 0; i < strs.length; i++) {
            byte[] str = strs[i];
            int itemLength = str.length - 1 > 32 ? 32 : str.length - 1;
            int length1 = itemLength + 1;
            // Only the first itemLength + 1 bytes of each string are copied, so longer input is
            // cut off.
            System.arraycopy(str, 0, bytes, index + offset, length1);
            offset += length1;
        }
        return handleForienSinglePackSend(bytes, PORTINDEX_SET_VARIABLE_VALUE);
    }

    /**
     * 设置屏幕开关
     *
     * @param isOpen true:开屏,false:关屏
     * @return
     */
    public boolean setScreenSwitch(boolean isOpen) {
        // Parameter bytes come from ControlGetProtocol and are sent with command byte 0x76;
        // success requires reply byte 6 to be 1.
        byte[] bytes = ControlGetProtocol.setScreenSwitch(isOpen);
        return handlePackSend((byte) 0x76, bytes, PORTINDEX_SET_SCREEN_SWITCH);
    }

    /**
     * 获取亮度值
     *
     * @return 是否读取成功,亮度值通过onBackBytes返回
     */
    public boolean getBrightness() {
        // Sends command 0x46 on the port directly instead of going through sendData.
        byte[] byteControl_param = ControlGetProtocol.get_bright();
        byte[] bytes = ControlGetProtocol.package_control_old_COM((byte) 0x46, byteControl_param);
        byte[] backBytes = serialPortUtils.sendDataRveiveBack(bytes);
        // The reply must reach 31 bytes, because the 24 brightness values start at offset 7.
        if (backBytes == null || backBytes.length < 7 + 24) {
            return false;
        }
        byte[] result = new byte[24];
        // Only the 24 extracted values reach the listener, not the full reply, and onStatus is not
        // called.
        System.arraycopy(backBytes, 7, result, 0, result.length);
        if (listener != null) {
            listener.onBackBytes(result, PORTINDEX_GET_BRIGHTNESS);
        }
        return true;
    }


    /**
     * 亮度的设置
     *
     * @param bright 各时段的亮度值
     * @return
     */
    public boolean setBrightness(int[] bright) {

        byte[] param = ControlGetProtocol.set_bright(bright);
        return handlePackSend((byte) 0x46, param, PORTINDEX_SET_BRIGHTNESS);
    }

    /**
     * 开关屏时间的设置
     *
     * @param OHour   定时开屏的时间点(小时)，0~23。
     * @param OMin    定时开屏的时间点(分)，0~59。
     * @param CHour   定时关屏的时间点(小时)，0~23。
     * @param CMin    定时关屏的时间点(分)，0~59。
     * @return 是否设置成功
     */
    public boolean setScreenOnAndOffTime(int OHour, int OMin, int CHour, int CMin) {
        // First argument 1 marks a set request; exitSetScreenOnAndOffTime sends the same command
        // with 0 and zero times.
        byte[] param = ControlGetProtocol.set_screen_open(1, OHour, OMin, CHour, CMin);
        return handlePackSend((byte) 0x45, param, PORTINDEX_SET_SCREEN_ONOFF);
    }

    /**
     * 获取开关屏时间,结果(4个字节)通过onBackBytes返回
     *
     * @return 始终返回false
     */
    public boolean getScreenOnAndOffTime() {
        byte[] param = ControlGetProtocol.read_screen_open();
        // Same command byte 0x45 as the set call, with read parameters built by
        // ControlGetProtocol.
        byte[] backBytes = sendData((byte) 0x45, param);
        byte[] result = new byte[4];
        // The four result bytes are taken from offset 7 only when the reply is long enough;
        // otherwise the listener hears nothing.
        if (backBytes != null && backBytes.length >= 7 + result.length) {

            System.arraycopy(backBytes, 7, result, 0, result.length);
            if (listener != null) {
                listener.onBackBytes(result, PORTINDEX_GET_SCREEN_ONOFF);
            }
        }
        return false;
    }

    /**
     * 退出开关屏时间的设置
     * @return
     */
    public boolean exitSetScreenOnAndOffTime() {
        // All time values are zero here, so only the leading 0 distinguishes it from a set
        // request.
        return handlePackSend((byte) 0x45, ControlGetProtocol.set_screen_open(0, 0, 0, 0, 0), PORTINDEX_EXIT_SET_SCREEN_ONOFF);
    }

    /**
     * 重启设备
     * @return
     */
    public boolean restartApp() {
        // Uses command 0xfe, with parameters supplied by ControlGetProtocol.startApp.
        byte[] startApp = ControlGetProtocol.startApp();
        return handlePackSend((byte) 0xfe, startApp, PORTINDEX_RESTAR_APP);
    }

    /**
     * 获取单个字符的两字节编码
     *
     * @param str
     * @return
     */
    private byte[] getStringCode(String str) {

        // Always returns two bytes; when encoding throws, the exception is printed and both bytes
        // stay 0.
        byte[] bb = new byte[2];
        try {
            byte[] result;
            switch (StringUtil.getEncoding(str)) {
                case "":
                    result = String.valueOf(str).getBytes("");
                    break;
                case "UTF-8":
                    byte[] b = String.valueOf(str + "").getBytes("");
                    //去掉最后一个字节
                    result = new byte[b.length - 1];
                    System.arraycopy(b, 0, result, 0, b.length - 1);
                    break;
                default:
                    if (str.equals("")) {
                        result = new byte[]{(byte) 0xa3, (byte) 0xa4};
                    } else {
                        result = String.valueOf(str).getBytes("");
                    }
                    break;
            }
            // A one-byte code is placed in the low byte with 0 above it; for longer results only
            // the first two bytes are kept.
            if (result.length == 1) {
                bb[0] = 0;
                bb[1] = result[0];
            } else {
                bb[0] = result[0];
                bb[1] = result[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bb;
    }

    /**
     * 获取高8位
     *
     * @param value
     * @return
     */
    private byte get8HighByte(int value) {
        // Keeps bits 8 to 15, e.g. 0x1234 gives 0x12; bits above 16 are dropped.
        byte b = (byte) ((value & 0xff00) >> 8);
        return (byte) (b & 0xff);
    }

    /**
     * 获取入场特效对应的出厂时的顺序索引
     *
     * @param inEffect 入场特效
     * @return
     */
    private int getCorrectEffectValue(int inEffect) {
        // 0 selects the random effect and maps to 0xff, which shows up in the payload as the byte
        // 0xFF.
        if (inEffect == 0) {//随机
            return 0xff;
        } else {
            // Other inputs are one-based; most map to input - 1, while inputs 13 to 16 map to 14,
            // 12, 15 and 13.
            int temp = inEffect - 1;
            //特殊的处理
            if (temp == 12) {//向下展开
                inEffect = 14;
            } else if (temp == 13) {//展开显示
                inEffect = 12;
            } else if (temp == 14) {//关闭显示
                inEffect = 15;
            } else if (temp == 15) {//向上展开
                inEffect = 13;
            } else if (temp == 55 || temp == 56) {
                inEffect = temp + 2;
            } else if (temp >= 57 && temp <= 64) {
                inEffect = temp + 3;
            } else if (temp >= 65) {
                inEffect = temp + 4;
            } else {
                inEffect = temp;
            }

        }
        return inEffect;
    }

    /**
     * 获取低8位
     *
     * @param value
     * @return
     */
    private byte getLowByte(int value) {
        // Keeps bits 0 to 7, e.g. 0x1234 gives 0x34.
        return (byte) (value & 0xff);
    }
}
