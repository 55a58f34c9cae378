/*
 * Builds command frames for an LED control card, sends them through one NetWorkSendProtocol, and
 * routes the replies back to a single OnControlListener. Each command method tags its request with
 * an INDEX_ constant. That same number returns as socketId in the transport callbacks, and
 * onBackBytes uses it to choose how to parse the reply. Register the listener before sending:
 * every callback checks it for null and drops the event when none is set. The file-list,
 * disk-space, delete and format methods return their results directly instead of through the
 * listener.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

/**
 * 控制协议工具汇总
 */
public class ControlUtil {

    /**
     * Request identifiers passed to the transport and echoed back in every callback. onBackBytes
     * parses replies specially only for 1, 12, 13 and 14; replies for every other index arrive raw
     * through onBackData.
     */
    public static final int INDEX_PROGRAM_INFO = 1;
    public static final int INDEX_SCREENSHOT = 2;
    public static final int INDEX_SELECT_PLAY_PROGRAM = 3;
    public static final int INDEX_EXIT_SELECT_PLAY = 4;
    public static final int INDEX_GET_LPB = 5;
    public static final int INDEX_GET_USER_DISC_SPACEING = 6;
    public static final int INDEX_DELETE_LPB = 7;
    public static final int INDEX_FORMAT_USER_DISK = 8;
    public static final int INDEX_BAD_PIXEL_ACTION = 9;
    public static final int INDEX_BAD_PIXEL_RESULT = 10;
    public static final int INDEX_BAD_PIXEL_POSITION = 11;
    public static final int INDEX_SET_CARD_TIME_DATE = 12;
    public static final int INDEX_SET_CARD_TIME_DATE_NOW = 13;
    public static final int INDEX_GET_CARD_TIME_DATE = 14;
    /**
     * While this is null, all network events and replies are discarded.
     */
    private OnControlListener onControlListener;
    /**
     * Adapter registered with the transport in the constructor. It turns raw TCP events into
     * listener calls, decoding reply bytes by request index.
     */
    private NetWorkSendProtocol.OnTcpNetWorkListener onTcpNetWorkListener = new NetWorkSendProtocol.OnTcpNetWorkListener() {
        @Override
        public void onTcpProcess(int process, int totleLength, int socketId) {
            if (onControlListener != null)
                onControlListener.onProcess(process, totleLength, socketId);
        }

        @Override
        public void onStatus(int status, int socketId) {
            if (onControlListener != null)
                onControlListener.onNetStatus(status, socketId);
        }

        @Override
        public void onBackBytes(int[] m_BufferData, int socketID) {
            if (onControlListener != null) {
                if (m_BufferData != null) {
                    // Reads indices up to 20, so at least 21 values are required. A shorter
                    // program-info reply fails this test, matches none of the later index tests,
                    // and is delivered raw through onBackData.
                    if (socketID == ControlUtil.INDEX_PROGRAM_INFO && m_BufferData.length >= 21) {
                        // Index 13 is the play status; only the value 1 takes the playing branch.
                        int playstatus = m_BufferData[13];
                        if (playstatus == 1) {
                            //在播放
                            int logicPlayCode = m_BufferData[14];
                            // Two values combine big-endian into a 16-bit count, assuming each
                            // element holds 0–255. For example, [15]=1 and [16]=2 give 258.
                            int programSum = (m_BufferData[15] << 8) + m_BufferData[16];
                            int programNumber = (m_BufferData[17] << 8) + m_BufferData[18];
                            String jsonStr = String.format("{\"programSum\":%d, \"programNumber\":%d}", programSum, programNumber);
                            onControlListener.onBackInfos(jsonStr, socketID);
                            // Both callbacks fire for one reply, text first. The int array is
                            // ordered logic code, program sum, program number.
                            onControlListener.onBackData(new int[]{logicPlayCode, programSum, programNumber}, socketID);
                        } else {
                            //没在播放
                            int strLen = (m_BufferData[19] << 8) + m_BufferData[20];
                            // The length must be positive and fit in what follows index 21. A zero
                            // or oversized length produces no callback at all.
                            if (strLen > 0 && strLen <= m_BufferData.length - 21) {
                                byte[] stremTxt = new byte[strLen];
                                for (int i = 0; i < stremTxt.length; i++) {
                                    // The cast keeps only the low 8 bits of each buffered int.
                                    stremTxt[i] = (byte) m_BufferData[i + 21];
                                }
                                try {
                                    String desc = new String(stremTxt, "GBK");
                                    onControlListener.onBackInfos(desc, socketID);
                                } catch (UnsupportedEncodingException e) {
                                    // If decoding fails, the listener receives nothing for this
                                    // reply.
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (socketID == ControlUtil.INDEX_SET_CARD_TIME_DATE
                            || socketID == ControlUtil.INDEX_SET_CARD_TIME_DATE_NOW) {

                        // Both time-setting requests report 1 when index 13 is positive. They
                        // report 0 otherwise, including when the reply is too short to hold index
                        // 13.
                        if (m_BufferData.length > 13 && m_BufferData[13] > 0)
                            onControlListener.onResultCode(1, socketID);
                        else onControlListener.onResultCode(0, socketID);

                    } else {
                        if (socketID == ControlUtil.INDEX_GET_CARD_TIME_DATE && m_BufferData.length >= 21) {
                            // Time reply layout: 14 second, 15 minute, 16 hour, 18 day, 19 month,
                            // 20 year counted from 2000; index 17 is not read. A reply shorter
                            // than 21 values falls to the raw path below.
                            String desc = String.format(Locale.getDefault(), "{\"year\":%d, \"month\":%d, \"day\":%d, \"hour\":%d, \"minute\":%d, \"second\":%d}",
                                    m_BufferData[20] + 2000, m_BufferData[19], m_BufferData[18], m_BufferData[16], m_BufferData[15], m_BufferData[14]);
                            onControlListener.onBackInfos(desc, socketID);
                        } else {
                            // Everything not handled above is passed through unchanged, including
                            // short replies for the program-info and get-time requests.
                            onControlListener.onBackData(m_BufferData, socketID);
                        }
                    }
                }
            }
        }

        @Override
        public void breakSocket(int socketID) {
            if (onControlListener != null)
                onControlListener.breakSocket(socketID);
        }


    };
    private NetWorkSendProtocol netWorkSendProtocol;


    /**
     * Each ControlUtil owns its own transport and wires the adapter to it, so replies reach only
     * this instance's listener.
     */
    public ControlUtil() {
        netWorkSendProtocol = new NetWorkSendProtocol();
        netWorkSendProtocol.setListener(onTcpNetWorkListener);
    }

    /**
     * 设置监听器
     */
    public void setOnControlListener(OnControlListener onControlListener) {
        // Replacing the listener affects only callbacks delivered after the assignment.
        this.onControlListener = onControlListener;
    }

    /**
     * 设置控制卡的时间日期
     *
     * @param hostName Ip地址或者域名
     * @param port     设置端口号
     * @param year     yyyy : 2000-2099
     * @param month    MM: 1-12
     * @param day      dd : 1-31
     * @param hour     hh : 0-23
     * @param minute   mm : 0-59
     * @param second   ss : 0-59
     * @param dayOfWeek week : 0-6
     */
    public void setCardTimeDate(String hostName, int port, int year, int month, int day,
                                int hour, int minute, int second, int dayOfWeek) {
        if (netWorkSendProtocol != null) {
            // Mode 0 carries the explicit date and time fields. All time commands share the
            // trailing byte 71, as the program-info commands share 112, the select-play commands
            // 123 and the bad-pixel commands -17.
            byte[] bytes = ControlGetProtocol.set_time(0, year, month, day, hour, minute, second,
                    dayOfWeek);
            netWorkSendProtocol.sendSimpleData(hostName, port,
                    ControlUtil.INDEX_SET_CARD_TIME_DATE, bytes, (byte) 71);
        }
    }

    public void setCardTimeDateToNow(String hostName, int port) {
        if (netWorkSendProtocol != null) {
            // Mode 1 with every field zero. The reply comes back under
            // INDEX_SET_CARD_TIME_DATE_NOW and is reported through the same onResultCode path as
            // an explicit set.
            byte[] bytes = ControlGetProtocol.set_time(1, 0, 0, 0, 0, 0, 0,
                    0);
            netWorkSendProtocol.sendSimpleData(hostName, port,
                    ControlUtil.INDEX_SET_CARD_TIME_DATE_NOW, bytes, (byte) 71);
        }
    }

    /**
     * 获取控制卡的时间与日期
     */
    public void getCurrentCardTimeDate(String hostName, int port) {
        if (netWorkSendProtocol != null) {
            byte[] bytes = ControlGetProtocol.get_time();
            // The reply is decoded in onBackBytes into a JSON string with year through second.
            netWorkSendProtocol.sendSimpleData(hostName, port,
                    ControlUtil.INDEX_GET_CARD_TIME_DATE, bytes, (byte) 71);
        }
    }

    /**
     * 获取当前播放的节目
     */
    public void getCurrentPlayProgramNo(String hostName, int port) {
        if (netWorkSendProtocol != null) {
            //发送获取硬件节目编号
            byte[] bytes = ControlGetProtocol.getProgramNo();
            // The reply is handled by the play-status branch of onBackBytes.
            netWorkSendProtocol.sendSimpleData(hostName, port,
                    ControlUtil.INDEX_PROGRAM_INFO, bytes, (byte) 112);

        }
    }

    /**
     * 获取当前播放的节目
     *
     * @param waitTime 网络超时,单位为秒
     */
    public void getCurrentPlayProgramNo(String hostName, int port, int waitTime) {
        if (netWorkSendProtocol != null) {
            //发送获取硬件节目编号
            byte[] bytes = ControlGetProtocol.getProgramNo();
            // Same request as the two-argument form, passing the network timeout in seconds to the
            // transport.
            netWorkSendProtocol.sendSimpleData(hostName, port,
                    ControlUtil.INDEX_PROGRAM_INFO, bytes, (byte) 112, waitTime);

        }
    }


    /**
     * 获取硬件播放节目的内容
     *
     * @param programNo 节目编号
     */
    public void getCurrentPlayProgramContent(String hostName, int port, int programNo) {
        if (netWorkSendProtocol != null) {
            // Uses INDEX_PROGRAM_INFO as well, so this reply is parsed by the same play-status
            // branch. Callers cannot tell it apart from a program-number reply by index alone.
            byte[] bytes = ControlGetProtocol.getProgramContent(programNo);
            netWorkSendProtocol.sendSimpleData(hostName, port,
                    ControlUtil.INDEX_PROGRAM_INFO, bytes, (byte) 112);

        }
    }

    /**
     * 获取硬件播放节目的内容
     *
     * @param programNo 节目编号
     * @param waitTime  网络超时,单位为秒
     */
    public void getCurrentPlayProgramContent(String hostName, int port, int programNo, int waitTime) {
        if (netWorkSendProtocol != null) {
            byte[] bytes = ControlGetProtocol.getProgramContent(programNo);
            netWorkSendProtocol.sendSimpleData(hostName, port,
                    ControlUtil.INDEX_PROGRAM_INFO, bytes, (byte) 112, waitTime);

        }
    }

    /**
     * 获取硬件播放节目的截图
     *
     * @param savePath 保存文件路径
     */
    public void getCurrentProgramScreenshot(String hostName, int port, String savePath) {
        if (netWorkSendProtocol != null) {
            // The transport writes the image to savePath. Index 2 has no special parsing, so any
            // bytes delivered for it go to onBackData raw.
            netWorkSendProtocol.getScreenshot(hostName, port,
                    ControlUtil.INDEX_SCREENSHOT, savePath);

        }
    }

    /**
     * 获取硬件播放节目的截图
     *
     * @param savePath 保存文件路径
     * @param waitTime 网络超时,单位为秒
     */
    public void getCurrentProgramScreenshot(String hostName, int port, String savePath, int waitTime) {
        if (netWorkSendProtocol != null) {
            netWorkSendProtocol.getScreenshot(hostName, port,
                    ControlUtil.INDEX_SCREENSHOT, savePath, waitTime);

        }
    }

    /**
     * 选播节目,需要发送命令后使用 {@link #exitSelectPlay(String, int)}退出选播
     *
     * @param isLoop      是否循环选播
     * @param programNoBy 选播节目编号.示例:new byte[]{0, 1, 2}播放第0,1,2个节目
     */
    public void selectPlayProgram(String hostName, int port, boolean isLoop, byte[] programNoBy) {
        // Payload: 0x08, loop flag, entry count, then the program numbers. For example, loop with
        // {0,1,2} gives 08 01 03 00 01 02. A null array throws before any check, and counts above
        // 255 wrap in the byte cast.
        byte[] newBytes = new byte[3 + programNoBy.length];
        newBytes[0] = 0x08;
        newBytes[1] = (byte) (isLoop ? 1 : 0);
        newBytes[2] = (byte) programNoBy.length;
        System.arraycopy(programNoBy, 0, newBytes, 3, programNoBy.length);
        if (netWorkSendProtocol != null) {
            // The payload is wrapped into a single packet before going to the transport.
            byte[] bytes = ControlGetProtocol.packForeignDataWithSinglePack(newBytes);
            netWorkSendProtocol.sendSimpleData(hostName, port,
                    ControlUtil.INDEX_SELECT_PLAY_PROGRAM, bytes, (byte) 123);
        }
    }

    /**
     * 选播节目,需要发送命令后使用 {@link #exitSelectPlay(String, int)}退出选播
     *
     * @param isLoop      是否循环选播
     * @param programNoBy 选播节目编号.示例:new byte[]{0, 1, 2}播放第0,1,2个节目
     * @param waitTime    网络超时,单位为秒
     */
    public void selectPlayProgram(String hostName, int port, boolean isLoop, byte[] programNoBy, int waitTime) {
        byte[] newBytes = new byte[3 + programNoBy.length];
        newBytes[0] = 0x08;
        newBytes[1] = (byte) (isLoop ? 1 : 0);
        newBytes[2] = (byte) programNoBy.length;
        System.arraycopy(programNoBy, 0, newBytes, 3, programNoBy.length);
        if (netWorkSendProtocol != null) {
            byte[] bytes = ControlGetProtocol.packForeignDataWithSinglePack(newBytes);
            netWorkSendProtocol.sendSimpleData(hostName, port,
                    ControlUtil.INDEX_SELECT_PLAY_PROGRAM, bytes, (byte) 123, waitTime);
        }
    }

    /**
     * 退出选播
     */
    public void exitSelectPlay(String hostName, int port) {
        // Reuses command 0x08 with flag 1 and a count of 0, an empty selection list, to end
        // select-play.
        byte[] newBytes = new byte[3];
        newBytes[0] = 0x08;
        newBytes[1] = 0x01;
        newBytes[2] = 0x00;
        if (netWorkSendProtocol != null) {
            byte[] bytes = ControlGetProtocol.packForeignDataWithSinglePack(newBytes);
            netWorkSendProtocol.sendSimpleData(hostName, port,
                    ControlUtil.INDEX_EXIT_SELECT_PLAY, bytes, (byte) 123);
        }
    }

    /**
     * 退出选播
     *
     * @param waitTime 网络超时,单位为秒
     */
    public void exitSelectPlay(String hostName, int port, int waitTime) {
        byte[] newBytes = new byte[3];
        newBytes[0] = 0x08;
        newBytes[1] = 0x01;
        newBytes[2] = 0x00;
        if (netWorkSendProtocol != null) {
            byte[] bytes = ControlGetProtocol.packForeignDataWithSinglePack(newBytes);
            netWorkSendProtocol.sendSimpleData(hostName, port,
                    ControlUtil.INDEX_EXIT_SELECT_PLAY, bytes, (byte) 123, waitTime);
        }
    }

    /**
     * 获取用户盘的节目文件列表
     */
    public List<LpbFileInfo> getProgramFileInfos(String hostName, int port) {
        if (netWorkSendProtocol != null) {
            // Returns whatever the transport produces; the listener is not involved.
            return netWorkSendProtocol.getProgramFileInfos(hostName, port,
                    ControlUtil.INDEX_GET_LPB);
        }
        return null;
    }

    /**
     * 获取用户盘的节目文件列表
     *
     * @param waitTime 网络超时,单位为秒
     */
    public List<LpbFileInfo> getProgramFileInfos(String hostName, int port, int waitTime) {
        if (netWorkSendProtocol != null) {
            return netWorkSendProtocol.getProgramFileInfos(hostName, port,
                    ControlUtil.INDEX_GET_LPB, waitTime);
        }
        return null;
    }

    /**
     * 获取用户盘的剩余空间
     */
    public long getUserDiscRemainingSpace(String hostName, int port) {
        if (netWorkSendProtocol != null) {
            return netWorkSendProtocol.getUserDiscRemainingSpace(hostName, port,
                    ControlUtil.INDEX_GET_USER_DISC_SPACEING);
        }
        // -1 is the only value this class returns when no transport exists.
        return -1;
    }

    /**
     * 获取用户盘的剩余空间
     *
     * @param waitTime 网络超时,单位为秒
     */
    public long getUserDiscRemainingSpace(String hostName, int port, int waitTime) {
        if (netWorkSendProtocol != null) {
            return netWorkSendProtocol.getUserDiscRemainingSpace(hostName, port,
                    ControlUtil.INDEX_GET_USER_DISC_SPACEING, waitTime);
        }
        return -1;
    }

    /**
     * 删除节目文件
     *
     * @param fileName name.LPB
     */
    public boolean deleteLpbFile(String hostName, int port, String fileName) {
        if (netWorkSendProtocol != null) {
            // The transport's own success flag is returned directly; false is also returned when
            // no transport exists.
            return netWorkSendProtocol.deleteLpbFile(hostName, port,
                    ControlUtil.INDEX_DELETE_LPB, fileName);
        }
        return false;
    }

    /**
     * 删除节目文件
     *
     * @param fileName name.LPB
     * @param waitTime 网络超时,单位为秒
     */
    public boolean deleteLpbFile(String hostName, int port, String fileName, int waitTime) {
        if (netWorkSendProtocol != null) {
            return netWorkSendProtocol.deleteLpbFile(hostName, port,
                    ControlUtil.INDEX_DELETE_LPB, fileName, waitTime);
        }
        return false;
    }

    /**
     * 格式化用户盘
     */
    public boolean formatUserDisk(String hostName, int port) {
        if (netWorkSendProtocol != null) {
            return netWorkSendProtocol.formatUserDisk(hostName, port,
                    ControlUtil.INDEX_FORMAT_USER_DISK);
        }
        return false;
    }

    /**
     * 格式化用户盘
     *
     * @param waitTime 网络超时,单位为秒
     */
    public boolean formatUserDisk(String hostName, int port, int waitTime) {
        if (netWorkSendProtocol != null) {
            return netWorkSendProtocol.formatUserDisk(hostName, port,
                    ControlUtil.INDEX_FORMAT_USER_DISK, waitTime);
        }
        return false;
    }

    /**
     * 发送即时信息
     *
     * @param moveType   移动方式 0:停止 1:左移 2:右移 3:上移 4:下移 5:开关门 6:闪烁 7：静止显示
     *                   10:连移 11:连移进进出出 12:飘雪 13:雨打芭蕉
     * @param content    发送内容
     * @param colorR     颜色系数取值范围0~15，数值越大颜色越深,r颜色比例
     * @param colorG     颜色系数取值范围0~15，数值越大颜色越深,颜色比例
     * @param alpha      透明度:0-100，参数为0时，100%透明
     * @param verSpeed   移动速度,速度等级1~8级
     * @param isBold     是否加粗
     */
    public void sendInstantMsg(String ip, int port,
                               int startX, int startY, int infoWidth, int infoHeight, int moveType,
                               String content,
                               int colorR, int colorG, int alpha, int verSpeed,
                               boolean isBold) {
        byte[] msgContent = null;
        try {
            // If GB2312 is unavailable, msgContent stays null and the array allocation below
            // throws a NullPointerException.
            msgContent = content.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A 22-byte header followed by the text. Bytes 13–16 stay zero, and byte 0 holds the
        // character 'w'.
        byte[] sendStreamBy = new byte[22 + msgContent.length];
        sendStreamBy[0] = 'w';
        sendStreamBy[3] = (byte) moveType;
        sendStreamBy[4] = get8HighByte(startX);
        sendStreamBy[5] = getLowByte(startX);
        sendStreamBy[6] = get8HighByte(startY);
        sendStreamBy[7] = getLowByte(startY);
        sendStreamBy[8] = get8HighByte(infoWidth);
        sendStreamBy[9] = getLowByte(infoWidth);
        sendStreamBy[10] = get8HighByte(infoHeight);
        sendStreamBy[11] = getLowByte(infoHeight);
        // R goes in the high nibble and G in the low nibble. For example, R=15 and G=3 give 243,
        // byte 0xF3. Values above 15 spill into the neighbouring nibble.
        sendStreamBy[12] = (byte) (colorR * 16 + colorG);
        sendStreamBy[17] = (byte) (isBold ? 11 : 0);
        // Alpha is inverted on the wire: alpha 100 sends 0, and alpha 0 sends 100.
        sendStreamBy[18] = (byte) (100 - alpha);
        sendStreamBy[19] = (byte) verSpeed;
        // The text length is stored big-endian, high byte first.
        sendStreamBy[20] = get8HighByte(msgContent.length);
        sendStreamBy[21] = getLowByte(msgContent.length);
        // 头部第3到21字节的校验和
        int countSum = 0;
        // Sums the unsigned header bytes 3–21, so the length and style fields must already be set.
        // The maximum of 19×255=4845 fits in the 16-bit field.
        for (int i = 3; i < 22; i++) {
            countSum += sendStreamBy[i] & 0xff;
        }
        sendStreamBy[1] = get8HighByte(countSum);
        sendStreamBy[2] = getLowByte(countSum);

        System.arraycopy(msgContent, 0, sendStreamBy, 22, msgContent.length);
        // Outer frame: a 6-byte prefix whose bytes 0–3 stay zero. Bytes 4–5 hold the inner length
        // low byte first, the reverse of the inner header. For example, 5 text bytes give an inner
        // length of 27, so [4]=27, [5]=0, and 33 bytes in total.
        byte[] sendBy = new byte[sendStreamBy.length + 6];
        sendBy[4] = getLowByte(sendStreamBy.length);
        sendBy[5] = get8HighByte(sendStreamBy.length);
        System.arraycopy(sendStreamBy, 0, sendBy, 6, sendStreamBy.length);
        // Sent with request index 0, which matches no INDEX_ constant, so any reply reaches
        // onBackData raw.
        if (netWorkSendProtocol != null)
            netWorkSendProtocol.sendInstant(ip, port, 0, sendBy);
    }

    /**
     * 执行坏点操作
     *
     * @param operateNo 1:惯性操作 2:保存文件 3:读取文件 4:删除文件  5.屏幕锁定
     * @param isOn      是否开启屏幕锁定，1表示锁定，0表示取消锁定
     */
    public void performBadPixelAction(String ip, int port, int operateNo, int isOn) {
        // A 9-byte command: [0]=1 marks an action, [1] the operation, [4] the lock flag; all other
        // bytes stay zero.
        byte[] sendBy = new byte[9];
        sendBy[0] = 0x01;
        sendBy[1] = (byte) operateNo;
        sendBy[4] = (byte) isOn;
        if (netWorkSendProtocol != null) {
            netWorkSendProtocol.sendSimpleData(ip, port, ControlUtil.INDEX_BAD_PIXEL_ACTION,
                    sendBy, (byte) -17);
        }
    }

    /**
     * 判断坏点操作结果，按字节读取，读取到0XFF表示完成操作，其他的值表示操作失败以及失败的类型
     */
    public void checkBadPiexlResult(String ip, int port) {
        // A command byte of 2 with no arguments; the result reply arrives under
        // INDEX_BAD_PIXEL_RESULT through onBackData.
        byte[] sendBy = new byte[9];
        sendBy[0] = 0x02;
        if (netWorkSendProtocol != null) {
            netWorkSendProtocol.sendSimpleData(ip, port, ControlUtil.INDEX_BAD_PIXEL_RESULT,
                    sendBy, (byte) -17);
        }
    }

    /**
     * 写入坏点数据
     *
     * @param selectOff 1选中 0取消选中
     * @param badNum    坏点索引
     */
    public void checkBadPixelPosition(String ip, int port, int selectOff, int badNum) {
        // The index is little-endian in bytes 2–3. For example, badNum 300 gives [2]=0x2C and
        // [3]=0x01. Bits above 16 are dropped.
        byte[] sendBy = new byte[9];
        sendBy[0] = 0x04;
        sendBy[1] = (byte) selectOff;
        sendBy[2] = getLowByte(badNum);
        sendBy[3] = get8HighByte(badNum);
        if (netWorkSendProtocol != null) {
            netWorkSendProtocol.sendSimpleData(ip, port, ControlUtil.INDEX_BAD_PIXEL_POSITION,
                    sendBy, (byte) -17);
        }
    }

    /**
     * Returns bits 8–15, so 0x1234 yields 0x12 and anything above bit 15 is ignored.
     */
    private byte get8HighByte(int host) {
        host = host & 0xff00;
        byte hostHight = (byte) (host >> 8);
        return hostHight;
    }

    /**
     * Keeps only bits 0–7, so 0x1234 yields 0x34.
     */
    private byte getLowByte(int host) {
        byte hostLow = (byte) host;
        return hostLow;
    }


    /**
     * requestIndex in every method is the INDEX_ constant the request was sent with, or 0 for
     * instant messages.
     */
    public interface OnControlListener {

        void breakSocket(int requestIndex);

        /**
         * Receives either parsed program-info values or a reply buffer passed through unchanged,
         * depending on the index.
         */
        void onBackData(int[] xByte, int requestIndex);

        /**
         * Receives JSON text for program info and card time, or a GBK-decoded description when no
         * program is playing.
         */
        void onBackInfos(String xByte, int requestIndex);

        /**
         * 进度
         */
        void onProcess(int process, int totleLength, int requestIndex);

        /**
         * 是否发送成功或者其他标记
         */
        void onResultCode(int resultCode, int requestIndex);

        /**
         * 网络状态
         */
        void onNetStatus(int resultCode, int requestIndex);

    }

}
