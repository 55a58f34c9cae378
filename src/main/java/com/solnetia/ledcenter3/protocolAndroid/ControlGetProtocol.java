/*
 * Builds the byte packets a controller app sends to LED receiving cards: a command code from the
 * constants below plus a payload that a small helper method assembles. Payload helpers such as
 * set_time or openFile produce only the data bytes. A packaging method then wraps them in a frame
 * that starts 0x68 0x32, carries a protocol byte, the command and the data, and ends with a 16-bit
 * byte sum. The newer wrappers can XOR-encrypt the frame with a key from CypherManage, escape
 * reserved bytes, and enclose everything with the target IP text between 0xA5 and 0xAE. The old
 * wrappers instead prepend an 8-byte header with the IP octets and a length, and readWholeReply
 * collects a complete reply from the socket stream for either framing.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * All members apart from one instance field are static, so callers use the class as a set of
 * packet builders without creating it.
 */
public class ControlGetProtocol {

    //=============================================command
    public static final byte CMD_VERSION_CHECK=(byte)0x2E;            //读取版本号;
    public static final byte CMD_DELETE_FILE=(byte)0x2C;             //删除文件;

    public static final byte CMD_FORMAT_DISK=(byte)0x26;             //格式化磁盘;


    public static final byte CMD_VERSION_ALL_CHECK=(byte)0x4B;            //读取所有接收卡版本号;
    /**
     * Shares the value 0x75 with CMD_CARD_HUMITURE, so both names select the same command.
     */
    public static final byte CMD_TEMP_HUMI_CHECK=(byte)0x75;              //读取温湿度;
    public static final byte CMD_CARD_HUMITURE = (byte) 0x75;               // 接收卡温湿度;
    public static final byte CMD_CARD_INFO=(byte)0x70;              //接收卡信息读取 2色 多灰 及是否单控;
    public static final byte CMD_CARD_INFO_SPECIAL_SET=(byte)0x71;       //接收卡信息设置 特殊定制;
    public static final byte CMD_CARD_INFO_SPECIAL=(byte)0x72;              //接收卡信息读取 特殊定制;

    public static final byte CMD_BRIGHTNESS_CHECK_SET=(byte)0x46;         //亮度检测或设置;
    public static final byte CMD_TIME_CHECK_SET=(byte)0x47;               //时间读取或设置;
    public static final byte CMD_SCREEN_SWITCH=(byte)0x45;               //开关屏;
    public static final byte CMD_SCREEN_SWITCH_SOFT=(byte)0x76;               //软件开关屏;
    public static final byte CMD_BAD_CHECK=(byte)0xEF;                    //坏点检测;
    public static final byte CMD_CARD_PROTOCOL = (byte) 0xE1;            //接收卡多协议设置;
    public static final byte CMD_APP_FOREIGN = (byte) 0x74;                 //外部协议;
    public static final byte CMD_FOREIGN = (byte) 0x7B;                 // 外部协议转发;
    public static final byte CMD_SAVE_FTP = (byte) 0x8B;                 //保存 FTP 连接信息;



    //--------------------------------------------------------------------------升级
    public static final byte CMD_REBOOT_APP=(byte)0xFE;        //重启接收卡程序;
    public static final byte CMD_REBOOT_HARDWARE=(byte)0x2D;   //重启接收卡硬件;
    public static final byte CMD_UPLOAD_FILE_OPEN=(byte)0x30;     //发送文件打开
    public static final byte CMD_UPLOAD_FILE_CLOSE=(byte)0x33;     //发送文件关闭
    public static final byte CMD_UPLOAD_FILE_WRITE=(byte)0x32;     //发送文件写入
    public static final byte CMD_UPDATE_FILE_OPEN=(byte)0x50;     //更新文件打开
    public static final byte CMD_UPDATE_FILE_CLOSE=(byte)0x52;     //更新文件关闭
    public static final byte CMD_UPDATE_FILE_WRITE=(byte)0x51;     //更新文件写入
    public static final byte CMD_DOWNLOAD_FILE_OPEN=(byte)0x35;    //下载文件打开
    public static final byte CMD_DOWNLOAD_FILE_INFO=(byte)0x36;    //下载文件信息
    public static final byte CMD_DOWNLOAD_FILE_READ=(byte)0x37;    //下载文件读取
    public static final byte CMD_DOWNLOAD_FILE_CLOSE=(byte)0x38;   //下载文件关闭
    public static final byte CMD_FILE_LIST=(byte)0x28;   //文件列表
    public static final byte CMD_FREE_SPACE_CHECK=(byte)0x29;   //剩余空间检测
    public static final byte CMD_SEGMENT_UPLOAD_REQUEST = (byte) 0xE0;      //分段上传


    //======================================================外部协议
    private RemoteConnectProtocol remoteConnectProtocol = new RemoteConnectProtocol();

    /**
     * 统一封装接口
     *
     * @param cmd
     * @param data
     * @return
     */
    public static byte[] package_unified(byte cmd, byte[] data,String destIp) {
        // Only the forwarding command 0x7B uses the variant without a type byte; every other
        // command gets the default type 1 through packageDataWithAES.
        if (cmd == CMD_FOREIGN) {
            return ControlGetProtocol.packageDataWithAESExternal(cmd, data,destIp);
        } else {
            return ControlGetProtocol.packageDataWithAES(cmd, data,destIp);
        }
    }
    /**
     * Same pipeline as packageDataWithAES except that the frame has no type byte, so the data
     * starts at index 4 and the checksum sits at 4+n and 5+n.
     */
    private static byte[] packageDataWithAESExternal(byte cmd, byte[] data,String ip) {
        byte[] sendData = new byte[6 + data.length];
        sendData[0] = (byte) 0x68;
        sendData[1] = (byte) 0x32;
        sendData[2] = (byte) 0xff;
        sendData[3] = cmd;
        System.arraycopy(data, 0, sendData, 4, data.length);
        int sum = 0, i;
        // Sums every byte except the two checksum slots as unsigned values, and the low byte is
        // stored first. Example: 0x68, 0x32, 0xFF, 0x7B with one data byte 0x00 gives
        // 104+50+255+123 = 532 = 0x214, stored as 0x14 then 0x02.
        for (i = 0; i < sendData.length - 2; i++)
            sum += 0xff & sendData[i];
        int temp = sum & 0xff;
        sendData[(4 + data.length)] = ((byte) temp);
        temp = (sum & 0xFF00 & 0xFF00) >> 8 & 0xFF;
        sendData[(5 + data.length)] = ((byte) temp);
        byte[] sData;
        // Encryption needs both the flag and a key. The 16 random bytes go unencrypted ahead of
        // the encrypted frame; together with the shared key they are the only input GenRealPw
        // needs, so the packet carries everything but the key.
        if ((CypherManage.doCypher) && (CypherManage.getSecretKey() != null)) {
            byte[] rndPw = GenRandomPw();
            sData = new byte[sendData.length + rndPw.length];
            byte[] realPw = GenRealPw(rndPw, CypherManage.getSecretKey().getBytes());
            byte[] retBuf = EncryptData(sendData, realPw);
            System.arraycopy(rndPw, 0, sData, 0, rndPw.length);
            // Offset 16 equals rndPw.length, because GenRandomPw always returns 16 bytes.
            System.arraycopy(retBuf, 0, sData, 16, retBuf.length);
        } else {
            sData = sendData;
        }
        // Escapes the three reserved values so the 0xA5 start and 0xAE end markers cannot appear
        // inside the body. Each of 0xAA, 0xAE and 0xA5 becomes 0xAA followed by its low nibble,
        // giving 0xAA 0x0A, 0xAA 0x0E and 0xAA 0x05; -86, -82 and -91 are those values as signed
        // bytes.
        List<Byte> list = new ArrayList();
        for (byte b : sData) {
            if ((-86 == b) || (-82 == b) || (-91 == b)) {
                list.add(Byte.valueOf((byte) -86));
                list.add(Byte.valueOf((byte) (b & 0xF)));
            } else {
                list.add(Byte.valueOf(b));
            }
        }
        byte[] tempData = new byte[1 + ip.length() + 1 + list.size() + 1];
        tempData[0] = -91;
        for (int i1 = 0; i1 < ip.length(); i1++) {
            tempData[(i1 + 1)] = (byte) ip.charAt(i1);
        }
        tempData[(1 + ip.length())] = 0;
        int range = 1 + ip.length() + 1;
        for (int i1 = 0; i1 < list.size(); i1++) {
            tempData[(range + i1)] = Byte.valueOf(((Byte) list.get(i1)).byteValue()).byteValue();
        }
        tempData[(range + list.size())] = -82;
        return tempData;
    }
    /**
     * Type 1 is the default type byte, the one package_unified uses.
     */
    public static byte[] packageDataWithAES(byte cmd, byte[] data,String ip) {
        return packageDataWithAES(cmd, data,ip, (byte) 1);
    }

    /**
     * Builds 68 32 FF cmd type data sumLo sumHi, so a payload of n bytes yields a frame of 7+n
     * bytes before encryption and escaping.
     */
    public static byte[] packageDataWithAES(byte cmd, byte[] data,String ip, byte type) {
        byte[] sendData = new byte[7 + data.length];
        sendData[0] = (byte) 0x68;
        sendData[1] = (byte) 0x32;
        sendData[2] = (byte) 0xff;
        sendData[3] = cmd;
        sendData[4] = type;
        System.arraycopy(data, 0, sendData, 5, data.length);
        int sum = 0, i;
        // Worked sum for cmd 0x2E, type 1 and data {0x00}: 104+50+255+46+1+0 = 456 = 0x1C8, so the
        // bytes 0xC8 then 0x01 follow the data.
        for (i = 0; i < sendData.length - 2; i++)
            sum += 0xff & sendData[i];
        int temp = sum & 0xff;
        sendData[(5 + data.length)] = ((byte) temp);
        temp = (sum & 0xFF00 & 0xFF00) >> 8 & 0xFF;
        sendData[(6 + data.length)] = ((byte) temp);
        byte[] sData;
        // With encryption on, the frame grows by 16 bytes before escaping. The secret key must
        // encode to exactly 8 bytes, the only length GenRealPw accepts.
        if ((CypherManage.doCypher) && (CypherManage.getSecretKey() != null)) {
            byte[] rndPw = GenRandomPw();
            sData = new byte[sendData.length + rndPw.length];
            byte[] realPw = GenRealPw(rndPw, CypherManage.getSecretKey().getBytes());
            byte[] retBuf = EncryptData(sendData, realPw);
            System.arraycopy(rndPw, 0, sData, 0, rndPw.length);
            System.arraycopy(retBuf, 0, sData, 16, retBuf.length);
        } else {
            sData = sendData;
        }
        // Escaping runs after encryption, so it covers the random prefix and the ciphertext rather
        // than the plain frame.
        List<Byte> list = new ArrayList();
        for (byte b : sData) {
            if ((-86 == b) || (-82 == b) || (-91 == b)) {
                list.add(Byte.valueOf((byte) -86));
                list.add(Byte.valueOf((byte) (b & 0xF)));
            } else {
                list.add(Byte.valueOf(b));
            }
        }
        byte[] tempData = new byte[1 + ip.length() + 1 + list.size() + 1];
        tempData[0] = -91;
        for (int i1 = 0; i1 < ip.length(); i1++) {
            tempData[(i1 + 1)] = (byte) ip.charAt(i1);
        }
        tempData[(1 + ip.length())] = 0;
        int range = 1 + ip.length() + 1;
        for (int i1 = 0; i1 < list.size(); i1++) {
            tempData[(range + i1)] = Byte.valueOf(((Byte) list.get(i1)).byteValue()).byteValue();
        }
        tempData[(range + list.size())] = -82;
        return tempData;
    }

    /**
     * Serial variant that uses protocol byte 0x01 instead of 0xFF and a fixed type byte 0x01, with
     * no encryption and no IP text. It keeps the same checksum, escaping and 0xA5/0xAE markers.
     */
    public static byte[] package_control_old_COM(byte cmd, byte[] data) {
        byte[] sendData = new byte[7 + data.length];
        sendData[0] = (byte) 0x68;
        sendData[1] = (byte) 0x32;
        sendData[2] = (byte) 0x01;   //COM协议号
        sendData[3] = cmd;
        sendData[4] = (byte) 0x01;   //COM协议加密
        for (int i = 0; i < data.length; i++) {
            sendData[5 + i] = data[i];
        }
        int sum = 0, i;
        // The limit 5 + data.length equals sendData.length - 2, so this sums the same bytes as the
        // other wrappers.
        for (i = 0; i < 5 + data.length; i++)
            sum += 0xff & sendData[i];
        int temp = sum & 0xff;
        sendData[(5 + data.length)] = ((byte) temp);
        temp = (sum & 0xFF00 & 0xFF00) >> 8 & 0xFF;
        sendData[(6 + data.length)] = ((byte) temp);
        List<Byte> list = new ArrayList();
        for (byte b : sendData) {
            if ((-86 == b) || (-82 == b) || (-91 == b)) {
                list.add(Byte.valueOf((byte) -86));
                list.add(Byte.valueOf((byte) (b & 0xF)));
            } else {
                list.add(Byte.valueOf(b));
            }
        }
        // The result length is the escaped byte count plus the two markers.
        byte[] tmpData = new byte[1 + list.size() + 1];
        tmpData[0] = -91;
        for (int i1 = 0; i1 < list.size(); i1++) {
            tmpData[(i1 + 1)] = Byte.valueOf(((Byte) list.get(i1)).byteValue()).byteValue();
        }
        tmpData[(1 + list.size())] = -82;
        return tmpData;
    }

    /**
     * 老封装接口
     *
     * @param cmd
     * @param data
     * @return
     */
    public static byte[] package_control_old(byte cmd, byte[] data,String ip) {
        // Pack type 1 is the default; the int overload truncates other values to a byte.
        return package_control_old(cmd, data,ip, 1);
    }

    /**
     * Unescaped, unencrypted old framing: an 8-byte header of four IP octets, a 16-bit
     * little-endian length and two zero bytes, then the inner frame 68 32 FF cmd pack data sumLo
     * sumHi. The IP must be dotted with at least four numeric parts, otherwise array indexing or
     * Integer.parseInt throws.
     */
    public static byte[] package_control_old(byte cmd, byte[] data,String ip, int defaultPack) {
        byte[] sendData = new byte[15 + data.length];
        int sum;
        String[] strDestIp = ip.split("\\.");
        // Octets above 127 become negative bytes, which keep their bit pattern.
        sendData[0] = (byte) Integer.parseInt(strDestIp[0]);
        sendData[1] = (byte) Integer.parseInt(strDestIp[1]);
        sendData[2] = (byte) Integer.parseInt(strDestIp[2]);
        sendData[3] = (byte) Integer.parseInt(strDestIp[3]);
        sum = 7 + data.length;
        sendData[4] = (byte) (sum & 0x00ff);
        sendData[5] = (byte) ((sum & 0xff00) >> 8 & 0xff);
        sendData[6] = (byte) 0x00;
        sendData[7] = (byte) 0x00;   //数据类型，0x3 = 青文信息，0x0 小文信息
        sendData[8] = (byte) 0x68;
        sendData[9] = (byte) 0x32;
        sendData[10] = (byte) 0xff;
        sendData[11] = cmd;
        sendData[12] = (byte) defaultPack;
        for (int i = 0; i < data.length; i++) {
            sendData[13 + i] = data[i];
        }
        sum = 0;
        // Sums only the inner frame, which starts at index 8, so the IP and length header stay
        // outside the checksum.
        for (int i = 0; i < 5 + data.length; i++)
            sum += 0xff & sendData[8 + i];
        int temp = sum & 0xff;
        sendData[13 + data.length] = ((byte) temp);
        temp = (sum & 0xFF00 & 0xFF00) >> 8 & 0xFF;
        sendData[14 + data.length] = ((byte) temp);
        return sendData;
    }

    /**
     * Reads on after the first bytes of a card's reply until its frame is whole, as a reply can come in several
     * TCP segments: the old framing ends after its 8 header bytes and the body length that bytes 4 and 5 give,
     * the others at their closing 0xAE.
     *
     * @return the whole frame, or null when it is not whole by deadline (ms)
     */
    public static byte[] readWholeReply(InputStream in, byte[] data, boolean oldFraming, long deadline) throws IOException {
        // data must hold at least one byte for the 0xAE test. In old framing the length is read
        // from bytes 4 and 5 only once 8 bytes are present, because the || short-circuits.
        int got = data.length;
        // Example for old framing: header bytes 4 and 5 of 0x0A and 0x00 keep the loop running
        // until 18 bytes are held.
        while (oldFraming ? got < 8 || got < 8 + ((data[4] & 0xff) | (data[5] & 0xff) << 8) : data[got - 1] != (byte) 0xAE) {
            if (System.currentTimeMillis() > deadline) {
                return null;
            }
            // Reads only what available() reports, so the loop polls without blocking and the
            // deadline check runs between reads.
            int more = in.available();
            if (more > 0) {
                // The buffer grows by the expected count, but read may return fewer bytes. got
                // tracks the real fill, and the final copyOf trims the unused tail.
                data = Arrays.copyOf(data, got + more);
                got += in.read(data, got, more);
            }
        }
        return Arrays.copyOf(data, got);
    }

    /**
     * 老连接协议外转协议封装接口
     *
     * @param data
     * @return
     */
    public static byte[] package_control_old_forein(byte[] data,String ip) {
        // Old-framing counterpart for forwarded data, with the same header as package_control_old.
        // The inner frame carries CMD_FOREIGN and no pack byte, so the length is 6 + n and the
        // packet is 14 + n bytes.
        byte[] sendData = new byte[14 + data.length];
        int sum;
        String[] strDestIp = ip.split("\\.");
        sendData[0] = (byte) Integer.parseInt(strDestIp[0]);
        sendData[1] = (byte) Integer.parseInt(strDestIp[1]);
        sendData[2] = (byte) Integer.parseInt(strDestIp[2]);
        sendData[3] = (byte) Integer.parseInt(strDestIp[3]);
        sum = 6 + data.length;
        sendData[4] = (byte) (sum & 0x00ff);
        sendData[5] = (byte) ((sum & 0xff00) >> 8 & 0xff);
        sendData[6] = (byte) 0x00;
        sendData[7] = (byte) 0x00;   //数据类型，0x3 = 青文信息，0x0 小文信息
        sendData[8] = (byte) 0x68;
        sendData[9] = (byte) 0x32;
        sendData[10] = (byte) 0xff;
        sendData[11] = CMD_FOREIGN;
        for (int i = 0; i < data.length; i++) {
            sendData[12 + i] = data[i];
        }
        sum = 0;
        // The sum runs from index 8 up to length - 2, which keeps to the inner-frame-only rule of
        // package_control_old.
        for (int i = 8; i < sendData.length - 2; i++)
            sum += 0xff & sendData[i];
        int temp = sum & 0xff;
        sendData[12 + data.length] = ((byte) temp);
        temp = (sum & 0xFF00 & 0xFF00) >> 8 & 0xFF;
        sendData[13 + data.length] = ((byte) temp);
        return sendData;
    }

    /**
     * Serial forwarding wrapper: protocol byte 0x01 and CMD_FOREIGN with no type byte, then the
     * usual checksum, escaping and 0xA5/0xAE markers.
     */
    public static byte[] package_control_old_forein_COM(byte[] data) {
        byte[] sendData = new byte[6 + data.length];
        sendData[0] = (byte) 0x68;
        sendData[1] = (byte) 0x32;
        sendData[2] = (byte) 0x01;
        sendData[3] = CMD_FOREIGN;
        for (int i = 0; i < data.length; i++) {
            sendData[4 + i] = data[i];
        }
        int sum = 0, i;
        for (i = 0; i < 4 + data.length; i++)
            sum += 0xff & sendData[i];
        int temp = sum & 0xff;
        sendData[(4 + data.length)] = ((byte) temp);
        temp = (sum & 0xFF00 & 0xFF00) >> 8 & 0xFF;
        sendData[(5 + data.length)] = ((byte) temp);
        List<Byte> list = new ArrayList();
        for (byte b : sendData) {
            if ((-86 == b) || (-82 == b) || (-91 == b)) {
                list.add(Byte.valueOf((byte) -86));
                list.add(Byte.valueOf((byte) (b & 0xF)));
            } else {
                list.add(Byte.valueOf(b));
            }
        }
        byte[] tmpData = new byte[1 + list.size() + 1];
        tmpData[0] = -91;
        for (int i1 = 0; i1 < list.size(); i1++) {
            tmpData[(i1 + 1)] = Byte.valueOf(((Byte) list.get(i1)).byteValue()).byteValue();
        }
        tmpData[(1 + list.size())] = -82;
        return tmpData;
    }


    /**
     * Fixed old-framing packet for CMD_FORMAT_DISK (0x26) with protocol byte 0x01, pack byte 0x01
     * and one data byte 0x01. The length 8 follows the 7 + n rule for n = 1.
     */
    public static byte[] formatCard(String ip) {
        byte[] format = new byte[16];
        String[] strDestIp = ip.split("\\.");
        format[00] = (byte) Integer.parseInt(strDestIp[0]);
        format[01] = (byte) Integer.parseInt(strDestIp[1]);
        format[02] = (byte) Integer.parseInt(strDestIp[2]);
        format[03] = (byte) Integer.parseInt(strDestIp[3]);
        format[04] = (byte) 0x08;
        format[05] = (byte) 0x00;
        format[06] = (byte) 0x00;
        format[07] = (byte) 0x00;
        format[8] = (byte) 0x68;
        format[9] = (byte) 0x32;
        format[10] = (byte) 0x01;
        format[11] = (byte) 0x26;
        format[12] = (byte) 0x01;
        format[13] = (byte) 0x01;
        int sum = 0, i;
        // Adds the bytes as signed values, which here equals the unsigned sum because all six are
        // below 0x80. The sum is 104+50+1+38+1+1 = 195, so format[14] is 0xC3 and format[15] is 0.
        for (i = 0; i < 6; i++)
            sum += format[8 + i];
        int temp;
        temp = sum & 0xff;
        format[14] = ((byte) temp);
        temp = (sum & 0xFF00) >> 8 & 0xFF;
        format[15] = ((byte) temp);
        return format;
    }


    /**
     * The payload is a single zero byte.
     */
    public static byte[] get_version() {
        byte[] version = new byte[1];
        return version;
    }

    /**
     * Fixed 9-byte payload whose last byte is zero.
     */
    public static byte[] call_all_card() {
        byte[] allCard = new byte[9];
        allCard[0] = (byte) 0x43;
        allCard[1] = (byte) 0x50;
        allCard[2] = (byte) 0x6f;
        allCard[3] = (byte) 0x77;
        allCard[4] = (byte) 0x65;
        allCard[5] = (byte) 0x72;
        allCard[6] = (byte) 0x7e;
        allCard[7] = (byte) 0x3f;
        allCard[8] = (byte) 0x00;
        return allCard;
    }

    /**
     * Fixed 4-byte payload with no terminator.
     */
    public static byte[] startApp() {
        byte[] allCard = new byte[4];
        allCard[0] = (byte) 0x41;
        allCard[1] = (byte) 0x50;
        allCard[2] = (byte) 0x50;
        allCard[3] = (byte) 0x21;
        return allCard;
    }

    /**
     * The get helpers for brightness, time and screen state send a first byte of 0x01, while the
     * matching set helpers start with 0x00.
     */
    public static byte[] get_bright() {
        byte[] bright = new byte[1];
        bright[0] = (byte) 0x01;
        return bright;
    }

    public static byte[] get_time() {
        byte[] time = new byte[1];
        time[0] = (byte) 0x01;
        return time;
    }

    /**
     * levels must hold at least 24 entries, each of which becomes one byte after the leading 0x00;
     * -1 is replaced by 32. Example: levels[5] = -1 puts 32 in bright[6]. Values outside 0..255
     * keep only their low byte.
     */
    public static byte[] set_bright(int[] levels) {
        byte[] bright = new byte[25];
        bright[0] = (byte) 0x00;
        for (int i = 0; i < 24; i++) {
            if (-1 == levels[i]) {
                bright[i + 1] = (byte) (32);
            } else {
                bright[i + 1] = (byte) levels[i];
            }
        }
        return bright;
    }

    /**
     * Yields 0x00, then 1 for open or 0 for closed, then eight zero bytes.
     */
    public static byte[] setScreenSwitch(boolean screenOpen) {
        byte[] screen = new byte[10];
        screen[0] = (byte) 0x00;
        if (screenOpen) {
            screen[1] = (byte) 0x01;
        } else {
            screen[1] = (byte) 0x00;
        }
        for (int i = 2; i < 10; i++) {
            screen[i] = (byte) 0x00;
        }
        return screen;
    }

    public static byte[] getScreenSwitch() {
        byte[] screen = new byte[1];
        screen[0] = (byte) 0x01;
        return screen;
    }

    /**
     * Header for forwarded data: a flag byte, the raw length as 16-bit little endian, the delay
     * byte and times minus one, followed by the raw bytes. Flag examples: a first-and-last packet
     * gives 1+4 = 5, a middle packet gives 3, and a last packet that is not first gives 3+4 = 7.
     * Lengths above 65535, and delays or times that do not fit a byte, are truncated.
     */
    public static byte[] packForeignData(byte[] rawData, int chootDelayTimes, int times, boolean isFirstPacket, boolean isLastPacket) {
        byte[] data = new byte[5 + rawData.length];
        data[0] = (byte) ((isFirstPacket ? 0x01 : 0x03) + (isLastPacket ? 4 : 0));
        data[1] = (byte) (rawData.length & 0x00ff);
        data[2] = (byte) ((rawData.length & 0xff00) >> 8 & 0xff);
        data[3] = (byte) chootDelayTimes;
        data[4] = (byte) (times - 1);
        System.arraycopy(rawData, 0, data, 5, rawData.length);
        return data;
    }

    /**
     * Yields the first-packet flag 0x01 with the last flag clear, a delay of 0 and a times byte of
     * 0.
     */
    public static byte[] packForeignDataWithSinglePack(byte[] rawData) {
        return packForeignData(rawData, 0, 1, true, false);
    }

    /**
     * 获取特殊屏信息
     *
     * @return
     */
    public static byte[] getSpecialInfoScreen() {
        // Fixed two-byte payload 0x00 0x10.
        byte[] screen = new byte[2];
        screen[0] = (byte) 0x00;
        screen[1] = (byte) 0x10;
        return screen;
    }


    /**
     * Type 1 ignores the passed fields and uses the current local time; any other type sends the
     * given values. After the leading 0x00 the order is second, minute, hour, weekday, day, month,
     * year-2000. Calendar months start at 0, hence the +1, and DAY_OF_WEEK - 1 maps Sunday to 0
     * and Saturday to 6. A year of 2000+k is sent as k, so only 2000..2255 fit.
     */
    public static byte[] set_time(int type, int year, int month, int day, int hour, int minute, int second, int week) {
        byte[] time = new byte[8];
        Calendar calendar = Calendar.getInstance();
        if (1 == type) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DATE);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            second = calendar.get(Calendar.SECOND);
            week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        }
        time[0] = (byte) 0x00;
        time[1] = (byte) second;
        time[2] = (byte) minute;
        time[3] = (byte) hour;
        time[4] = (byte) week;
        time[5] = (byte) day;
        time[6] = (byte) month;
        time[7] = (byte) (year - 2000);
        return time;
    }

    /**
     * 加/解密数据
     *
     * @param Data
     * @param realPw
     * @return
     */
    public static byte[] EncryptData(byte[] Data, byte[] realPw) {
        // Each byte is XORed with the key byte at i modulo the key length and then inverted.
        // Example: 0x68 with key byte 0x0F gives 0x67, which inverts to 0x98.
        byte[] retBuf = new byte[Data.length];
        if ((Data == null) || (realPw == null))
            return null;
        for (int i = 0; i < Data.length; i++) {
            retBuf[i] = ((byte) (Data[i] ^ realPw[(i % realPw.length)]));
            retBuf[i] = ((byte) ~retBuf[i]);
        }
        return retBuf;
    }

    /**
     * Inverts before the XOR, which undoes EncryptData with the same key: 0x98 inverts to 0x67,
     * and XOR with 0x0F gives 0x68.
     */
    public static byte[] DecryptData(byte[] data, byte[] realPw) {
        byte[] retBuf = new byte[data.length];
        if ((data == null) || (realPw == null))
            return null;
        for (int i = 0; i < data.length; i++) {
            retBuf[i] = ((byte) ~data[i]);
            retBuf[i] = ((byte) (retBuf[i] ^ realPw[(i % realPw.length)]));
        }
        return retBuf;
    }

    /**
     * 产生16字节随机密码串
     *
     * @return
     */
    public static byte[] GenRandomPw() {
        /* 随机16字节密钥 */
        byte[] retBuf = new byte[16];
        // Creates a new SecureRandom on each call. nextLong() % 256 lies in -255..255, and the
        // byte cast keeps its low 8 bits.
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            retBuf[i] = ((byte) (random.nextLong() % 256));
        }
        return retBuf;
    }

    /**
     * 由随机密码串与8字节密钥生成16字节实际密码
     *
     * @param rndPw
     * @return
     */
    public static byte[] GenRealPw(byte[] rndPw, byte[] inA) {
        // A gets the 8 key bytes followed by a fixed 8-byte ASCII constant; A[16] stays zero and
        // the loop never reads it. rndPw needs at least 16 bytes.
        byte[] retBuf = new byte[16];
        byte[] A = new byte[17];
        if ((rndPw == null) || (inA == null) || (inA.length != 8))
            return null;
        int i;
        System.arraycopy(inA, 0, A, 0, inA.length);
        System.arraycopy("CHANGEME".getBytes(), 0, A, inA.length, 8);
        A[16] = 0x00;
        // Each real-password byte is the inverted XOR of a random byte and the matching byte of A,
        // so it changes with every GenRandomPw result.
        for (i = 0; i < 16; i++) {
            retBuf[i] = ((byte) (rndPw[i] ^ A[i]));
            retBuf[i] = ((byte) ~retBuf[i]);
        }
        return retBuf;
    }

    //==========================================================2.0
    public static byte[] formatUserDisk() {
        // The payload is a single 0x01 byte.
        byte[] formatDisk = new byte[1];
        formatDisk[0] = (byte) 0x01;
        return formatDisk;
    }

    public static byte[] deleteAllFile() {
        // getBytes uses the platform default charset, and Utils.concatBytes joins the wildcard
        // pattern with a single zero byte.
        byte[] deleteFile = "*.*".getBytes();
        return Utils.concatBytes(deleteFile, new byte[]{0x00});
    }

    public static byte[] getFileInfo(int fileIndex) {
        // The file index goes as 16-bit little endian plus a trailing 0x01; indexes above 65535
        // lose their high bits.
        byte[] baFileInfo = new byte[3];
        baFileInfo[0] = (byte) (fileIndex & 0x00ff);
        baFileInfo[1] = (byte) ((fileIndex & 0xff00) >> 8 & 0xff);
        baFileInfo[2] = (byte) 0x01;
        return baFileInfo;
    }

    public static byte[] getHumiture(int part) {
        // The part number is sent as one byte.
        byte[] baHumiture = new byte[1];
        baHumiture[0] = (byte) part;
        return baHumiture;
    }

    public static byte[] openFile(String filename) {
        // Layout: three mode bytes, the name bytes in the platform default charset, and a zero
        // terminator in the last slot, which the arraycopy at offset 3 leaves untouched. Example:
        // a 6-byte name gives a 10-byte payload.
        byte[] baFileName = filename.getBytes();
        byte[] ret = new byte[baFileName.length + 4];
        ret[0] = (byte) 0x72;        //只读
        ret[1] = (byte) 0x62;        //二进制
        ret[2] = (byte) 0x00;        //内部文件
        ret[ret.length - 1] = (byte) 0x00;
        System.arraycopy(baFileName, 0, ret, 3, baFileName.length);
        return ret;
    }

    public static byte[] openLppFile() {
        // Uses the same three leading mode bytes as openFile, followed by a fixed 12-byte name and
        // the zero terminator, so it matches openFile's layout for that name.
        byte[] screen = new byte[16];
        screen[0] = (byte) 0x72;
        screen[1] = (byte) 0x62;
        screen[2] = (byte) 0x00;
        screen[3] = (byte) 0x70;
        screen[4] = (byte) 0x6c;
        screen[5] = (byte) 0x61;
        screen[6] = (byte) 0x79;
        screen[7] = (byte) 0x62;
        screen[8] = (byte) 0x69;
        screen[9] = (byte) 0x6c;
        screen[10] = (byte) 0x6c;
        screen[11] = (byte) 0x2e;
        screen[12] = (byte) 0x6c;
        screen[13] = (byte) 0x70;
        screen[14] = (byte) 0x70;
        screen[15] = (byte) 0x00;
        return screen;
    }


    public static byte[] read_screen_open() {
        byte[] bright = new byte[1];
        bright[0] = (byte) 0x01;
        return bright;
    }

    /**
     * Type 0 replaces all four times with 255. Other types send the given hours and minutes
     * truncated to a byte, then two zero bytes.
     */
    public static byte[] set_screen_open(int type, int hourOpen, int minuteOpen, int hourClose, int minuteClose) {
        byte[] screen = new byte[7];
        screen[0] = (byte) 0x00;
        //关屏为全0xff
        if (0 == type) {
            hourOpen = 255;
            minuteOpen = 255;
            hourClose = 255;
            minuteClose = 255;
        }
        screen[1] = (byte) hourOpen;
        screen[2] = (byte) minuteOpen;
        screen[3] = (byte) hourClose;
        screen[4] = (byte) minuteClose;
        screen[5] = (byte) 0x00;
        screen[6] = (byte) 0x00;
        return screen;
    }

    public static byte[] switchProtocol(int protocolType) {
        // 39-byte payload in which only the protocol type in byte 1 is set; the rest stays zero.
        byte[] protocol = new byte[39];
        protocol[0] = (byte) 0x00;
        protocol[1] = (byte) protocolType;
        return protocol;
    }




    public static byte[] getProgramNo() {
        byte[] programNo = new byte[1];
        programNo[0] = (byte) 0x01;
        return programNo;
    }

    /**
     * Unlike most helpers here, this sends the program number big endian: 0x0102 gives 0x09 0x01
     * 0x02.
     */
    public static byte[] getProgramContent(int programNo) {
        byte[] content = new byte[3];
        content[0] = (byte) 0x09;
        content[1] = (byte) ((programNo & 0xFF00) >> 8);
        content[2] = (byte) (programNo & 0x00FF);
        return content;
    }

    public static byte[] getFontLibrary() {
        byte[] content = new byte[1];
        content[0] = (byte) 0x02;
        return content;
    }


    /**
     * The offset is little endian and the read size a single byte. Example: offset 0x1234 and size
     * 200 give 0x34 0x12 0xC8, and a size above 255 wraps.
     */
    public static byte[] readFileContent(int offset, int readSize) {
        byte[] baReadFileArgs = new byte[3];
        baReadFileArgs[0] = (byte) (offset & 0x00ff);
        baReadFileArgs[1] = (byte) ((offset & 0xff00) >> 8 & 0xff);
        baReadFileArgs[2] = (byte) readSize;
        return baReadFileArgs;
    }

    /**
     * After the 0x0B 0x02 prefix the offset goes big endian, so 0x1234 gives 0x12 0x34.
     */
    public static byte[] getScreenshotData(int offset) {
        byte[] args = new byte[4];
        args[0] = (byte) 0x0B;
        args[1] = (byte) 0x02;
        args[2] = (byte) ((offset & 0xff00) >> 8 & 0xff);
        args[3] = (byte) (offset & 0x00ff);
        return args;
    }

    /**
     * Fixed three-byte request 0x0B 0x01 0x40, which shares its first byte with getScreenshotData.
     */
    public static byte[] getScreenshotDataInfo() {
        byte[] args = new byte[3];
        args[0] = (byte) 0x0B;
        args[1] = (byte) 0x01;
        args[2] = (byte) 0x40;
        return args;
    }

    /**
     * Layout: type, minor type, hour, minute, second, year-2000, month, day, a zero byte, the size
     * as 32-bit little endian, the MD5 bytes, the UTF-8 name and a zero terminator, giving 14 +
     * MD5 + name bytes in all. Example: a 16-byte MD5 and a 5-byte name give 35 bytes.
     */
    public static byte[] saveFirmwareInfo(String firmwareName, int firmwareSize, byte[] MD5, int firmwareType, int minorFirmwareType) {
        byte[] cFirmwareName = new byte[0];
        try {
            cFirmwareName = firmwareName.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int totalLength = 1 + 1 + 6 + 1 + 4 + MD5.length + cFirmwareName.length + 1;
        byte[] sendData = new byte[totalLength];

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        sendData[0] = (byte) firmwareType;
        sendData[1] = (byte) minorFirmwareType;

        sendData[2] = (byte) hour;
        sendData[3] = (byte) minute;
        sendData[4] = (byte) second;
        sendData[5] = (byte) (year - 2000);
        // Calendar.MONTH is zero based, so the +1 gives 1..12. The time order here starts with the
        // hour, unlike set_time, which starts with the second.
        sendData[6] = (byte) (month + 1);
        sendData[7] = (byte) day;

        sendData[8] = (byte) 0x00;
        // Example: a size of 0x00012345 is stored as 0x45 0x23 0x01 0x00.
        sendData[9] = (byte) (firmwareSize & 0x000000ff);
        sendData[10] = (byte) ((firmwareSize & 0x0000ff00) >> 8 & 0xff);
        sendData[11] = (byte) ((firmwareSize & 0x00ff0000) >> 16 & 0xff);
        sendData[12] = (byte) ((firmwareSize & 0xff000000) >> 24 & 0xff);

        for (int i = 0; i < MD5.length; i++) {
            sendData[13 + i] = MD5[i];
        }

        for (int i = 0; i < cFirmwareName.length; i++) {
            sendData[13 + MD5.length + i] = cFirmwareName[i];
        }
        sendData[13 + MD5.length + cFirmwareName.length] = (byte) 0x00;

        return sendData;
    }
}
