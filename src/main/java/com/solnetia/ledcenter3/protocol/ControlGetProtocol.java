/*
 * Builds the byte payloads and framed packets used to talk to LED controller cards. The small
 * static methods return only the data bytes for one command. The packers wrap a command byte and
 * that data into a frame that starts with 0x68 0x32 and ends with a two-byte little-endian sum.
 * package_control_last, package_control_old, instant_package and formatCard put the four IPv4
 * octets and a length in front of that frame. packageDataWithAES instead may encrypt the frame,
 * escapes it, and wraps it in 0xa5 … 0xae with the IP as ASCII text. The area tables describe one
 * flat quick-set buffer, which getMaxDataLen, getFlashAddr and the flash/FPGA helpers index by
 * area number and model string.
 */
package com.solnetia.ledcenter3.protocol;

import com.google.common.primitives.Bytes;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ControlGetProtocol {
    /**
     * Equals the total of all seven area lengths: the last area, POS_SCANBOARD, starts at 6912 and
     * is 2048 long, so the quick-set buffer ends at 8960.
     */
    public final static int BUF_LEN = 8960;
    public final static byte CMD_VERSION_CHECK = (byte) 0x2e;//查询版本号
    public final static byte CMD_VERSION_ALL_CHECK = (byte) 0x4b;//查询所有版本号
    public final static byte CMD_TIME_CHECK_SET = (byte) 0x47;//查询设置时间
    public final static byte CMD_BRIGHTNESS_CHECK_SET = (byte) 0x46;    //设置查询亮度
    public final static byte CMD_TEMP_HUMI_CHECK = (byte) 0x75;    //温湿度查询
    public final static byte CMD_SCREEN_SWITCH = (byte) 0x45;   //屏开关设置
    public final static byte CMD_SCREEN_SWITCH_SOFT = (byte) 0x76; //软件开关设置
    public final static byte CMD_FOREIGN = (byte) 0x7b;    //透传
    public final static byte CMD_FLASH_READ_WRITE = (byte) 0x84;    //flash操作
    public final static byte CMD_FPGA_READ_WRITE = (byte) 0x85;    //FPGA操作
    public final static byte CMD_CARD_INFO = (byte) 0x70;    //接收卡透传命令
    public final static byte CMD_FLASH_ERASE = (byte) 0x83;    //内存擦除
    public final static byte CMD_SYNC_FPGA_SCANBOARD = (byte) 0x87;    // 同步fpga扫描板
    public static final byte CMD_CARD_INFO_SPECIAL = 0x72;
    public static final byte CMD_CARD_INFO_SPECIAL_SET = 0x71;
    /**
     * -2 is the byte 0xfe.
     */
    public static final byte CMD_REBOOT_APP = -2;//程序节目重启
    public static final byte CMD_REBOOT_HARDWARE = 0x2d;//硬重启
    public final static byte CMD_UPDATE_FILE_OPEN = (byte) 0x50;    //更新文件发送命令：打开
    public final static byte CMD_UPDATE_FILE_WRITE = (byte) 0x51;   //更新文件发送命令：写
    public final static byte CMD_UPDATE_FILE_CLOSE = (byte) 0x52;   //更新文件关闭
    public static final byte CMD_SEGMENT_UPLOAD_CONFIRM = (byte) 0xe2;          //分段上传确认
    public static final byte CMD_SEGMENT_UPLOAD_WRITE = (byte) 0xe1;            //分段同步的发送程序
    public static final byte CMD_SEGMENT_UPLOAD_REQUEST = (byte) 0xe0;          //分段上传请求
    public final static byte CMD_FILE_LIST = 0x28;  //文件查询
    public final static byte CMD_FREE_SPACE_CHECK = 0x29;   //剩余空间查询
    public final static byte CMD_FORMAT_DISK = 0x26;    //格式化
    public final static byte CMD_UPLOAD_FILE_OPEN = 0x30;    //打开文件读写
    public final static byte CMD_UPLOAD_FILE_WRITE = 0x32;   //写数据
    public final static byte CMD_UPLOAD_FILE_CLOSE = 0x33;   //关闭文件读写
    public final static byte CMD_DELETE_FILE = 0x2c;  //删除指定文件
    public final static byte CMD_DOWNLOAD_FILE_OPEN = 0x35;  //打开文件以供下载
    public final static byte CMD_DOWNLOAD_FILE_CLOSE = 0x38; //下载文件接收应答
    public final static byte CMD_DOWNLOAD_FILE_READ = 0x36;  //数据读取
    public final static byte CMD_DOWNLOAD_FILE_INFO = 0x37;  //获取下载文件信息
    /**
     * -31 is the byte 0xe1, the same value as CMD_SEGMENT_UPLOAD_WRITE.
     */
    public final static byte CMD_CARD_PROTOCOL = -31;       //非联网卡文件传输协议
    /**
     * -128 is the byte 0x80.
     */
    public final static byte CMD_SET_SMART = -128;
    public final static byte CMD_WIFI_SET = (byte) 0x92;

    //---------------------------下面是数据buf相关区域----------------------------
    //区域索引
    static final int AREA_SCAN = 0;
    /**
     * Area numbers 0 to 6 are positions in gwDataPos, gwDataLen and gwFpgaAddr, which all list the
     * areas in this same order.
     */
    static final int AREA_GAMMAR = 1;
    static final int AREA_GAMMAG = 2;
    static final int AREA_GAMMAB = 3;
    static final int AREA_OPMAPTBL = 4;
    static final int AREA_WEIGHT = 5;
    static final int AREA_SCANBOARD = 6;

    //长度
    static final int LEN_SCAN = 768;
    static final int LEN_GAMMAR = 512;
    static final int LEN_GAMMAG = 512;
    static final int LEN_GAMMAB = 512;
    static final int LEN_WEIGHT = 512;
    static final int LEN_SCANBOARD = 2048;
    static final int LEN_OPMAPTBL = 4096;
    /**
     * Same length as LEN_SCAN; only the 256-byte variant is used in the area-length logic here.
     */
    static final int LEN_SCAN_CP6272 = 768;
    static final int LEN_SCAN_CP2030 = 256;

    //快捷设置buf
    static final int POS_SCAN = 0;
    /**
     * Each area starts where the previous one ends, so GAMMAR=768, GAMMAG=1280, GAMMAB=1792,
     * OPMAPTBL=2304, WEIGHT=6400 and SCANBOARD=6912.
     */
    static final int POS_GAMMAR = POS_SCAN + LEN_SCAN;
    static final int POS_GAMMAG = POS_GAMMAR + LEN_GAMMAR;
    static final int POS_GAMMAB = POS_GAMMAG + LEN_GAMMAG;
    static final int POS_OPMAPTBL = POS_GAMMAB + LEN_GAMMAB;
    static final int POS_WEIGHT = POS_OPMAPTBL + LEN_OPMAPTBL;
    static final int POS_SCANBOARD = POS_WEIGHT + LEN_WEIGHT;

    //存数组，快捷设置buf中参数存储的地方
    static final int[] gwDataPos = new int[]{POS_SCAN, POS_GAMMAR, POS_GAMMAG, POS_GAMMAB,
            POS_OPMAPTBL, POS_WEIGHT, POS_SCANBOARD};

    //参数总数量
    public static final int AREA_NUM = 7;
    static final int[] gwDataLen = new int[]{LEN_SCAN, LEN_GAMMAR, LEN_GAMMAG, LEN_GAMMAB,
            LEN_OPMAPTBL, LEN_WEIGHT, LEN_SCANBOARD};
    //存数组，fpga中对应地址
    static final int[] gwFpgaAddr = new int[]{0, 512 * 2, 768 * 2, 1024 * 2,
            1280 * 2, 2048 * 4, 2176 * 4};

    //打包
    public static byte[] package_unified(byte func, byte[] data, String ip) {
        // A null payload gives null, not a frame, so callers must check the result before sending.
        if (data == null) return null;
        return packageDataWithAES(func, data, ip);
    }

    public static byte[] packageDataWithAES(byte cmd, byte[] data, String ip) {
        // The type byte defaults to 0x01.
        return packageDataWithAES(cmd, data, ip, (byte) 0x01);
    }

    public static byte[] packageDataWithAES(byte cmd, byte[] data, String ip, byte type) {
        // Seven bytes of overhead: three header bytes, command, type and a two-byte checksum. For
        // example, cmd 0x2e, type 1 and data {0} sum to 104+50+255+46+1+0 = 456 = 0x1c8, giving
        // the checksum bytes 0xc8 0x01.
        byte[] datatmp = new byte[data.length + 7];
        datatmp[0] = 0x68;          //头
        datatmp[1] = 0x32;
        datatmp[2] = (byte) 0xff;
        datatmp[3] = cmd;        //cmd
        datatmp[4] = type;       //type
        System.arraycopy(data, 0, datatmp, 5, data.length);
        int sum = 0;
        for (int i = 0; i < datatmp.length - 2; i++) {
            sum += 0xff & datatmp[i];
        }
        datatmp[datatmp.length - 2] = (byte) (0xff & sum);
        datatmp[datatmp.length - 1] = (byte) (0xff & ((sum & 0xff00) >> 8));

        byte[] finalDataPrepare = datatmp;
        // Encryption applies only when both the flag and a key are set. The output is then the 16
        // random bytes in clear, followed by the frame XOR-encrypted with a password derived from
        // them and the key.
        if (CypherManage.doCypher && CypherManage.getSecretKey() != null) {
            byte[] randomPw = GenRandomPw();
            finalDataPrepare = new byte[datatmp.length + randomPw.length];
            // GenRealPw returns a password only when the key's default-charset bytes are exactly 8
            // long.
            byte[] encryptData = EncryptData(datatmp, GenRealPw(randomPw, CypherManage.getSecretKey().getBytes()));

            System.arraycopy(randomPw, 0, finalDataPrepare, 0, randomPw.length);
            // Offset 16 is the length of the random password written in front.
            System.arraycopy(encryptData, 0, finalDataPrepare, 16, encryptData.length);
        }

        // Escaping runs after encryption, so it also covers the random prefix. Each 0xaa, 0xae or
        // 0xa5 becomes 0xaa plus its low nibble (0x0a, 0x0e, 0x05). The 0xa5 start and 0xae end
        // markers therefore never appear inside the body.
        List<Byte> bList = new ArrayList<Byte>();
        for (byte aFinalDataPrepare : finalDataPrepare) {
            //转义0xaa、0xae、0xa5
            if ((byte) 0xaa != (aFinalDataPrepare) && (byte) 0xae != (aFinalDataPrepare) && (byte) 0xa5 != (aFinalDataPrepare)) {
                bList.add(aFinalDataPrepare);
            } else {
                bList.add((byte) 0xaa);
                bList.add((byte) (0x0f & (aFinalDataPrepare)));
            }
        }

        byte[] datatmpFinal = new byte[1 + ip.length() + 1 + bList.size() + 1];
        datatmpFinal[0] = (byte) 0xa5;
        int index = 1;
        for (int i = 0; i < ip.length(); i++) {
            datatmpFinal[index++] = (byte) ip.charAt(i);
        }
        datatmpFinal[index++] = (byte) 0x00;

        // j counts output positions; j - index is the matching body position.
        for (int j = index; j < bList.size() + index; j++) {
            datatmpFinal[j] = bList.get(j - index);
        }
        datatmpFinal[index + bList.size()] = (byte) 0xae;
        return datatmpFinal;
    }

    /**
     * Output is data.length+15 bytes: four IP octets, a two-byte little-endian length of the inner
     * frame (7+data), two zero bytes, then the 0x68 frame with type fixed at 1. The IP must have
     * four numeric dot-separated parts, or split/parseInt throws.
     */
    public static byte[] package_control_last(byte cmd, byte[] data, String ip) {
        if (data == null) return null;
        byte[] buf = new byte[data.length + 15];

        String[] ipCut = ip.split("\\.");
        // Octets above 127 wrap to negative Java bytes but keep the same bit pattern, for example
        // 192 becomes -64 (0xc0).
        buf[0] = (byte) Integer.parseInt(ipCut[0]);
        buf[1] = (byte) Integer.parseInt(ipCut[1]);
        buf[2] = (byte) Integer.parseInt(ipCut[2]);
        buf[3] = (byte) Integer.parseInt(ipCut[3]);

        buf[4] = (byte) (7 + data.length & 0xff);
        buf[5] = (byte) (((7 + data.length & 0xff00) >> 8) & 0xff);
        buf[6] = 0;
        buf[7] = 0;

        buf[8] = 0x68;
        buf[9] = 0x32;
        buf[10] = (byte) 0xff;

        buf[11] = cmd;
        buf[12] = (byte) 1;
        for (int i = 0; i < data.length; i++) {
            buf[i + 13] = data[i];
        }

        //计算校验
        int sum = 0;
        // Sums data.length+5 bytes from offset 8: header, command, type and data, excluding the
        // two checksum slots.
        for (int i = 0; i < data.length + 5; i++) {
            sum += 0xff & buf[i + 8];
        }
        buf[data.length + 13] = (byte) (sum & 0xff);
        buf[data.length + 14] = (byte) (((sum & 0xff00) >> 8) & 0xff);
        return buf;
    }

    public static byte[] package_control_old(byte func, byte[] data, String ip) {
        return package_control_old(func, data, ip, 1);
    }

    /**
     * Same layout as package_control_last, but the type byte comes from the caller. The checksum
     * loop below bounds by buf.length-2 and covers the same bytes.
     */
    public static byte[] package_control_old(byte func, byte[] data, String ip, int type) {
        if (data == null) return null;

        byte[] buf = new byte[data.length + 15];
        String[] ipCut = ip.split("\\.");
        buf[0] = (byte) Integer.parseInt(ipCut[0]);
        buf[1] = (byte) Integer.parseInt(ipCut[1]);
        buf[2] = (byte) Integer.parseInt(ipCut[2]);
        buf[3] = (byte) Integer.parseInt(ipCut[3]);

        buf[4] = (byte) (7 + data.length & 0xff);
        buf[5] = (byte) (((7 + data.length & 0xff00) >> 8) & 0xff);
        buf[6] = 0;
        buf[7] = 0;

        buf[8] = 0x68;
        buf[9] = 0x32;
        buf[10] = (byte) 0xff;

        buf[11] = func;
        buf[12] = (byte) type;
        for (int i = 0; i < data.length; i++) {
            buf[i + 13] = data[i];
        }

        //计算校验
        int sum = 0;
        for (int i = 8; i < buf.length - 2; i++) {
            sum += 0xff & buf[i];
        }
        buf[data.length + 13] = (byte) (sum & 0xff);
        buf[data.length + 14] = (byte) (((sum & 0xff00) >> 8) & 0xff);
        return buf;
    }

    //格式化卡
    public static byte[] formatCard(String ip) {
        // Fixed 16-byte packet: the length field is 8, the third header byte is 0x01 instead of
        // 0xff, and the command is 0x26 (the CMD_FORMAT_DISK value) with type 1 and one data byte
        // 1.
        byte[] buf = new byte[16];
        String[] ipCut = ip.split("\\.");
        buf[0] = (byte) Integer.parseInt(ipCut[0]);
        buf[1] = (byte) Integer.parseInt(ipCut[1]);
        buf[2] = (byte) Integer.parseInt(ipCut[2]);
        buf[3] = (byte) Integer.parseInt(ipCut[3]);

        buf[4] = 8;
        buf[5] = 0;
        buf[6] = 0;
        buf[7] = 0;

        buf[8] = 0x68;
        buf[9] = 0x32;
        buf[10] = (byte) 0x01;

        buf[11] = (byte) 0x26;
        buf[12] = (byte) 1;
        buf[13] = (byte) 1;

        //计算校验
        int sum = 0;
        // Sums the six bytes 8..13: 0x68+0x32+0x01+0x26+1+1 = 195, so byte 14 is 0xc3 and byte 15
        // is 0.
        for (int i = 0; i < 6; i++) {
            sum += buf[i + 8];
        }
        buf[14] = (byte) (sum & 0xff);
        buf[15] = (byte) (((sum & 0xff00) >> 8) & 0xff);
        return buf;
    }

    //格式化用户盘
    public static byte[] formatUserDisk() {
        return new byte[]{1};
    }

    //获取节目序号
    public static byte[] getProgramNo() {
        return new byte[]{1};
    }

    //获取字库
    public static byte[] getFontLibrary() {
        return new byte[]{2};
    }

    //屏幕开关状态查询
    public static byte[] getScreenSwitch() {
        return new byte[]{1};
    }

    //获取某个节目控件内容.
    public static byte[] getFileInfo(int programId) {
        // The program id is sent as 16 bits little-endian, then a 0x01. For example, id 300 gives
        // 0x2c 0x01 0x01; bits above 16 are dropped.
        byte[] content = new byte[3];
        content[0] = (byte) (programId & 0xff);
        content[1] = (byte) ((programId & 0xff00) >> 8 & 0xff);
        content[2] = (byte) 0x01;
        return content;
    }
    //读取文本文件
    public static byte[] readFileContent(int offset, int length) {
        // The offset is 16-bit little-endian, and the length is truncated to one byte, so a length
        // of 256 is sent as 0.
        byte[] content = new byte[3];
        content[0] = (byte) (offset & 0xff);
        content[1] = (byte) ((offset & 0xff00) >> 8 & 0xff);
        content[2] = (byte) length;
        return content;
    }
    //LPP文件
    public static byte[] openLppFile() {
        return openFile("playbill.lpp");
    }
    //打开文件
    public static byte[] openFile(String fileName) {
        // Uses the platform default charset, so non-ASCII names may take more than one byte per
        // char.
        byte[] fileNameArr = fileName.getBytes();
        // Three fixed prefix bytes, the name, and a final zero byte, giving 4+n bytes; the name is
        // copied in from index 3.
        byte[] content = new byte[4 + fileNameArr.length];
        content[0] = (byte) 0x72;
        content[1] = (byte) 0x62;
        content[2] = 0;
        content[content.length - 1] = 0;
        System.arraycopy(fileNameArr, 0, content, 3, fileNameArr.length);
        return content;
    }
    //删除所有文件
    public static byte[] deleteAllFile() {
        String fileStr = "*.*";
        byte[] fileNameArr = fileStr.getBytes();
        // Only the three pattern bytes are copied; the fourth byte stays 0 from array
        // initialisation.
        byte[] content = new byte[4];
        content[0] = fileNameArr[0];
        content[1] = fileNameArr[1];
        content[2] = fileNameArr[2];
        return content;
    }
    //查询多窗口
    // Leaves split-window mode: splitScreenExt's sub-command 0x01 with a window count of 0, sent
    // as foreign packet 0 of 1.
    public static byte[] existMultiWindowMode() {
        return packForeignData(new byte[]{0x01, 0x00}, 0, 1);
    }
    //查询接收卡信息
    public static byte[] getSpecialInfoScreen() {
        return new byte[]{0, 0x10};
    }
    //查询接收卡版本号
    public static byte[] get_version() {
        return new byte[1];
    }

    //查询时间
    public static byte[] get_time() {
        return new byte[]{1};
    }

    //设置时间
    public static byte[] set_time
            (int isNow, int year, int month, int day, int hour, int minute, int second, int week) {
        // Byte 0 is 0, followed by second, minute, hour, weekday, day, month and year.
        byte[] content = new byte[8];
        Calendar c = Calendar.getInstance();
        // Only isNow == 1 replaces every argument with the device-local current time; any other
        // value sends the arguments as given.
        if (isNow == 1) {
            year = c.get(Calendar.YEAR);
            // Calendar months are 0-based, so 1 is added to send 1 to 12.
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DAY_OF_MONTH);
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
            second = c.get(Calendar.SECOND);
            // DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 sends Sunday as 0 through
            // Saturday as 6.
            week = c.get(Calendar.DAY_OF_WEEK) - 1;
        }
        content[0] = 0;
        content[1] = (byte) second;
        content[2] = (byte) minute;
        content[3] = (byte) hour;
        content[4] = (byte) week;
        content[5] = (byte) day;
        content[6] = (byte) month;
        // The year is sent as an offset from 2000 in one byte, so a year 25 past 2000 is sent as
        // 25; only offsets 0 to 255 survive the cast unchanged.
        content[7] = (byte) (year - 2000);
        return content;
    }

    //即时数据打包
    public static byte[] instant_package(String ip, byte[] data) {
        // 21 bytes of overhead: the eight-byte address/length prefix, the 0x68 frame's 7, and six
        // extra header bytes.
        byte[] buf = new byte[data.length + 21];
        String[] ipCut = ip.split("\\.");
        buf[0] = (byte) Integer.parseInt(ipCut[0]);
        buf[1] = (byte) Integer.parseInt(ipCut[1]);
        buf[2] = (byte) Integer.parseInt(ipCut[2]);
        buf[3] = (byte) Integer.parseInt(ipCut[3]);

        // The inner length is 13+data: the 7-byte frame overhead plus four zero bytes and a
        // two-byte data length.
        buf[4] = (byte) (13 + data.length & 0xff);
        buf[5] = (byte) (((13 + data.length & 0xff00) >> 8) & 0xff);
        buf[6] = 0;
        buf[7] = 0;

        buf[8] = 0x68;
        buf[9] = 0x32;
        buf[10] = (byte) 0xff;

        buf[11] = (byte) 0x74;
        buf[12] = (byte) 0x11;
        buf[13] = 0;
        buf[14] = 0;
        buf[15] = 0;
        buf[16] = 0;
        buf[17] = (byte) (data.length & 0xff);
        buf[18] = (byte) (((data.length & 0xff00) >> 8) & 0xff);
        for (int i = 0; i < data.length; i++) {
            buf[i + 19] = data[i];
        }

        //计算校验
        int sum = 0;
        // Covers every byte from the 0x68 header up to the last data byte.
        for (int i = 8; i < buf.length - 2; i++) {
            sum += 0xff & buf[i];
        }
        buf[data.length + 19] = (byte) (sum & 0xff);
        buf[data.length + 20] = (byte) (((sum & 0xff00) >> 8) & 0xff);
        return buf;
    }

    //加密：与密钥异或后取反
    public static byte[] EncryptData(byte[] data, byte[] pw) {
        // The password repeats cyclically through i % pw.length. DecryptData undoes this exactly,
        // since (~c) ^ p = (d ^ p) ^ p = d.
        byte[] result = new byte[data.length];
        if (data != null && pw != null) {
            for (int i = 0; i < data.length; i++) {
                result[i] = (byte) ~(data[i] ^ pw[i % pw.length]);
            }
            return result;
        }
        return null;
    }

    //解密
    public static byte[] DecryptData(byte[] data, byte[] pw) {
        // Inverts EncryptData: it flips the bits back first, then XORs with the same cyclic
        // password.
        byte[] result = new byte[data.length];
        if (data != null && pw != null) {
            for (int i = 0; i < data.length; i++) {
                result[i] = (byte) (~data[i] ^ pw[i % pw.length]);
            }
            return result;
        }
        return null;
    }

    //生成16字节随机密码
    public static byte[] GenRandomPw() {
        // Always 16 bytes, which matches the 16-step loop in GenRealPw and the 16-byte prefix in
        // packageDataWithAES.
        byte[] randomPw = new byte[16];
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            // The remainder may be negative, but the byte cast keeps only the low 8 bits, so every
            // value from -128 to 127 can occur.
            randomPw[i] = (byte) (int) (random.nextLong() % 256L);
        }
        return randomPw;
    }

    //由随机密码和8字节密钥生成实际密码
    public static byte[] GenRealPw(byte[] randomPw, byte[] secretKey) {
        byte[] realPw = new byte[16];
        byte[] keyBuf = new byte[17];
        // Returns null unless both inputs are non-null and the key is exactly 8 bytes; randomPw
        // must hold at least 16 bytes.
        if (randomPw != null && secretKey != null && secretKey.length == 8) {
            // Bytes 0–7 are the key and bytes 8–15 a fixed 8-byte literal; each output byte is the
            // inverted XOR of a random byte with the matching byte here.
            System.arraycopy(secretKey, 0, keyBuf, 0, secretKey.length);
            System.arraycopy("XXXXXXXX".getBytes(), 0, keyBuf, 8, 8);
            keyBuf[16] = 0;
            for (int i = 0; i < 16; i++) {
                realPw[i] = (byte) ~(randomPw[i] ^ keyBuf[i]);
            }
            return realPw;
        }
        return null;
    }

    //获取最大数据buf长度
    public static long getMaxDataLen(int nParamIndex, String model) {
        // Index 6 is valid only on scan-board models; otherwise any index above 5 gives 0. For
        // example, model "7200" with index 6 gives 2048, and "6200" with index 6 gives 0.
        if (!isSupportScanBoard(model) || (nParamIndex > 6)) {
            if (nParamIndex > 5)
                return 0;
            else {
                if (nParamIndex == ControlGetProtocol.AREA_SCAN) {
                    // Substring tests: a model containing "10", "20/30" or "50" gets a 256-byte
                    // scan area instead of 768. This applies only on the non-scan-board branch, so
                    // "7200" always gets 768.
                    if (model.contains("10") || model.contains("20/30") || model.contains("50"))
                        return LEN_SCAN_CP2030;
                }
                return gwDataLen[nParamIndex];

            }
        } else return gwDataLen[nParamIndex];
    }

    //get有效快捷设置参数数量
    public static int getValidAreaNum(String model) {
        // 7 on scan-board models and 6 elsewhere, because the scan-board area is the last of the
        // seven.
        if (isSupportScanBoard(model)) {
            return AREA_NUM;
        } else {
            return AREA_NUM - 1;
        }
    }

    static boolean isSupportScanBoard(String model) {
        // Uses contains, so any model string holding "7200" or "8200" anywhere counts.
        return model.contains("7200") || model.contains("8200");
    }

    //get flash地址
    public static long getFlashAddr(int index, String model) {
        // Each area takes 0x2000 bytes from a base address chosen by model. For example, index 2
        // on a "7200" model gives 0x4000 + 0x180000 = 0x184000.
        int areaSize = 0x2000;
        index *= areaSize;
        if (model.contains("6200") || model.contains("7200") || model.contains("8200")) {
            index += 0x180000;
        } else {
            index += 0xAA000;
        }
        return index;
    }

    //get快捷设置区域数量
    public static int getQuickSetAreaNum() {
        // Always 6, whatever the model.
        return AREA_NUM - 1;
    }

    //start快捷设置查询
    public static byte[] start_quick_set() {
        byte[] content = new byte[7];
        content[0] = 2;
        int i = 1;
        for (char ch : new char[]{}) {
            content[i++] = (byte) ch;
        }
        return content;
    }

    //结束快捷设置查询
    public static byte[] end_quick_set() {
        return new byte[]{1};
    }

    // 把快捷设置的数据放到缓冲区
    // areaToId 快捷设置区id
    // posOffSet 数据在value中的偏移
    // assignLen 拷贝数据长度
    public static byte[] write_fpga(byte areaToId, long addr, byte[] value, int posOffSet, int assignLen) {
        // An 8-byte header: area id, a zero byte, address bytes 2–5, and assignLen as 16-bit
        // little-endian. It is followed by assignLen bytes copied from value starting at
        // posOffSet.
        int areaSize = 8;
        int dataLen = assignLen + areaSize;
        byte[] dataInfoArr = new byte[dataLen];
        dataInfoArr[0] = (byte) (areaToId & 0xff);
        dataInfoArr[1] = (byte) 0;
        dataInfoArr[2] = (byte) (addr & 0xff & 0xff);
        dataInfoArr[3] = (byte) (((addr & 0xff00) >> 8) & 0xff);
        dataInfoArr[4] = (byte) (((addr & 0xff0000) >> 16) & 0xff);
        dataInfoArr[5] = (byte) (((addr & 0xff0000) >> 24) & 0xff);
        dataInfoArr[6] = (byte) (assignLen & 0xff);
        dataInfoArr[7] = (byte) (((assignLen & 0xff00) >> 8) & 0xff);

        int realPos = posOffSet;
        // Throws if posOffSet+assignLen runs past the end of value.
        System.arraycopy(value, realPos, dataInfoArr, areaSize, assignLen);
        return dataInfoArr;
    }

    //write flash
    //byte[] value数据buf
    //posOffSet 数据在value中的偏移
    // assignLen分配Flash拷贝数据长度，最大256
    public static byte[] write_flash(long addr, byte[] value, int posOffSet, int assignLen) {
        int areaSize = 8;
        // A length above 256 gives null instead of a payload, so callers must split larger areas
        // into 256-byte chunks.
        if (assignLen > 256) return null;

        int dataLen = assignLen + areaSize;
        byte[] dataInfoArr = new byte[dataLen];
        // The same header layout as read_flash, except byte 0 is 0x01 here and 0x00 there, and
        // this one has the data appended.
        dataInfoArr[0] = (byte) 0x01;
        dataInfoArr[1] = (byte) 0x00;

        dataInfoArr[2] = (byte) (addr & 0xff & 0xff);
        dataInfoArr[3] = (byte) (((addr & 0xff00) >> 8) & 0xff);
        dataInfoArr[4] = (byte) (((addr & 0xff0000) >> 16) & 0xff);
        dataInfoArr[5] = (byte) (((addr & 0xff0000) >> 24) & 0xff);

        dataInfoArr[6] = (byte) (assignLen & 0xff);
        dataInfoArr[7] = (byte) (((assignLen & 0xff00) >> 8) & 0xff);

        int realPos = posOffSet;
        System.arraycopy(value, realPos, dataInfoArr, areaSize, assignLen);
        return dataInfoArr;
    }

    //FPGA区 擦flash
    public static byte[] earse_flash(long addr) {
        byte[] dataInfoArr = new byte[4];
        // Just the address, little-endian, in four bytes.
        dataInfoArr[0] = (byte) (addr & 0xff & 0xff);
        dataInfoArr[1] = (byte) (((addr & 0xff00) >> 8) & 0xff);
        dataInfoArr[2] = (byte) (((addr & 0xff0000) >> 16) & 0xff);
        dataInfoArr[3] = (byte) (((addr & 0xff0000) >> 24) & 0xff);
        return dataInfoArr;
    }

    //STA写入
    public static List<byte[]> wifi_write_sta(String ssid, String pwd) {
        // Always returns three arrays: an SSID record, a password record, and a final empty array.
        List<byte[]> bufList = new ArrayList<>();

        //ssid id
        int ssidLen = ssid.getBytes().length;
        // The record is the SSID plus 11 bytes of overhead. The length field holds the size minus
        // the 4-byte prefix, for example a 5-byte SSID makes 16 bytes with the length field set to
        // 12.
        int ssidData = ssidLen + 4 + 3 + 4;
        byte[] idBuf = new byte[ssidData];
        idBuf[0] = (byte) 0x03;
        idBuf[1] = (byte) 0x01;
        idBuf[2] = (byte) (ssidData - 4 & 0xff);
        idBuf[3] = (byte) (((ssidData - 4 & 0xff00) >> 8) & 0xff);

        idBuf[4] = (byte) 0x57;
        idBuf[5] = (byte) 0x49;
        idBuf[6] = (byte) 0x46;
        idBuf[7] = (byte) 0x49;

        idBuf[8] = (byte) 1;
        // This mode byte is 1 here and 0 in wifi_write_ap; the rest of both methods is built the
        // same way.
        idBuf[9] = (byte) 1;
        // The one-byte length truncates SSIDs longer than 255 bytes, while the copy below still
        // writes every byte.
        idBuf[10] = (byte) ssidLen;
        System.arraycopy(ssid.getBytes(), 0, idBuf, 11, ssidLen);
        bufList.add(idBuf);

        //ssid pwd
        int pwdLen = pwd.getBytes().length;
        // The password record has one header byte fewer than the SSID record (no mode byte), so a
        // password of 8 bytes makes 18 bytes with the length field set to 14.
        int pwdData = pwdLen + 4 + 2 + 4;
        byte[] pwdBuf = new byte[pwdData];
        pwdBuf[0] = (byte) 0x03;
        pwdBuf[1] = (byte) 0x01;
        pwdBuf[2] = (byte) (pwdData - 4 & 0xff);
        pwdBuf[3] = (byte) (((pwdData - 4 & 0xff00) >> 8) & 0xff);

        pwdBuf[4] = (byte) 0x57;
        pwdBuf[5] = (byte) 0x49;
        pwdBuf[6] = (byte) 0x46;
        pwdBuf[7] = (byte) 0x49;

        pwdBuf[8] = (byte) 2;

        pwdBuf[9] = (byte) pwdLen;
        System.arraycopy(pwd.getBytes(), 0, pwdBuf, 10, pwdLen);
        bufList.add(pwdBuf);

        bufList.add(new byte[]{});
        return bufList;
    }

    //AP写入
    public static List<byte[]> wifi_write_ap(String ssid, String pwd) {
        // Same three-entry layout as wifi_write_sta; only byte 9 of the SSID record differs.
        List<byte[]> bufList = new ArrayList<>();

        //ssid id
        int ssidLen = ssid.getBytes().length;
        int ssidData = ssidLen + 4 + 3 + 4;
        byte[] idBuf = new byte[ssidData];
        idBuf[0] = (byte) 0x03;
        idBuf[1] = (byte) 0x01;
        idBuf[2] = (byte) (ssidData - 4 & 0xff);
        idBuf[3] = (byte) (((ssidData - 4 & 0xff00) >> 8) & 0xff);

        idBuf[4] = (byte) 0x57;
        idBuf[5] = (byte) 0x49;
        idBuf[6] = (byte) 0x46;
        idBuf[7] = (byte) 0x49;

        idBuf[8] = (byte) 1;
        idBuf[9] = (byte) 0;
        idBuf[10] = (byte) ssidLen;
        System.arraycopy(ssid.getBytes(), 0, idBuf, 11, ssidLen);
        bufList.add(idBuf);

        //ssid pwd
        int pwdLen = pwd.getBytes().length;
        int pwdData = pwdLen + 4 + 2 + 4;
        byte[] pwdBuf = new byte[pwdData];
        pwdBuf[0] = (byte) 0x03;
        pwdBuf[1] = (byte) 0x01;
        pwdBuf[2] = (byte) (pwdData - 4 & 0xff);
        pwdBuf[3] = (byte) (((pwdData - 4 & 0xff00) >> 8) & 0xff);

        pwdBuf[4] = (byte) 0x57;
        pwdBuf[5] = (byte) 0x49;
        pwdBuf[6] = (byte) 0x46;
        pwdBuf[7] = (byte) 0x49;

        pwdBuf[8] = (byte) 2;

        pwdBuf[9] = (byte) pwdLen;
        System.arraycopy(pwd.getBytes(), 0, pwdBuf, 10, pwdLen);
        bufList.add(pwdBuf);

        bufList.add(new byte[]{});
        return bufList;
    }

    //wifi参数组合（组合结果未返回）
    public static byte[] wifi_write(String ssid, String pwd, String apSsid, String apPwd, String ip) {
        List<Byte> bList = new ArrayList<>();
        bList.add((byte) 0x01);
        bList.add((byte) 0x01);
        bList.add((byte) 0x57);
        bList.add((byte) 0x49);
        bList.add((byte) 0x46);
        bList.add((byte) 0x49);
        bList.add((byte) 0x02);
        bList.add((byte) 0xc0);
        bList.add((byte) 0xa8);
        bList.add((byte) 0x01);
        bList.add((byte) 0xde);
        bList.add((byte) 0xff);
        bList.add((byte) 0xff);
        bList.add((byte) 0xff);
        bList.add((byte) 0x00);
        bList.add((byte) 0xc0);
        bList.add((byte) 0xa8);
        bList.add((byte) 0x01);
        bList.add((byte) 0xde);
        bList.add((byte) 0x01);
        bList.add((byte) 0x50);
        bList.add((byte) 0x14);
        // A null or empty station SSID is written as a single 0x00 length byte; each optional
        // field below follows the same pattern.
        if (ssid != null && !ssid.isEmpty()) {
            bList.add((byte) ssid.length());
            bList.addAll(Bytes.asList(ssid.getBytes()));
        } else {
            bList.add((byte) 0x00);
        }
        if (pwd != null && !pwd.isEmpty()) {
            bList.add((byte) pwd.length());
            bList.addAll(Bytes.asList(pwd.getBytes()));
        } else {
            bList.add((byte) 0x00);
        }
        bList.add((byte) 0x01);
        bList.add((byte) 0x00);
        bList.add((byte) 0x50);
        bList.add((byte) 0x14);
        bList.add((byte) 0x00);
        bList.add((byte) 0x3a);
        bList.add((byte) 0x3d);
        bList.add((byte) 0x9d);
        bList.add((byte) 0x9b);
        bList.add((byte) 0x13);
        bList.addAll(Bytes.asList("ledhost-one.example".getBytes()));
        bList.add((byte) 0x00);
        bList.add((byte) 0x00);
        // A null or empty ip is replaced by four fixed octets; otherwise it must have four numeric
        // dot-separated parts.
        if (ip != null && !ip.isEmpty()) {
            String[] ipCut = ip.split("\\.");
            bList.add((byte) Integer.parseInt(ipCut[0]));
            bList.add((byte) Integer.parseInt(ipCut[1]));
            bList.add((byte) Integer.parseInt(ipCut[2]));
            bList.add((byte) Integer.parseInt(ipCut[3]));
        } else {
            bList.add((byte) 0xc0);
            bList.add((byte) 0xa8);
            bList.add((byte) 0x01);
            bList.add((byte) 0xde);
        }
        bList.add((byte) 0xff);
        bList.add((byte) 0xff);
        bList.add((byte) 0xff);
        bList.add((byte) 0x00);
        bList.add((byte) 0xc0);
        bList.add((byte) 0xa8);
        bList.add((byte) 0x01);
        bList.add((byte) 0xde);
        bList.add((byte) 0x01);
        if (apSsid != null && !apSsid.isEmpty()) {
            bList.add((byte) apSsid.length());
            bList.addAll(Bytes.asList(apSsid.getBytes()));
        } else {
            bList.add((byte) 0x00);
        }
        if (apPwd != null && !apPwd.isEmpty()) {
            bList.add((byte) apPwd.length());
            bList.addAll(Bytes.asList(apPwd.getBytes()));
        } else {
            bList.add((byte) 0x00);
        }
        return null;
    }

    public static byte[] switchProtocol(int version) {
        // 39 bytes: a zero, the version in one byte, and 37 zero bytes.
        byte[] result = new byte[39];
        result[0] = 0;
        result[1] = (byte) version;
        return result;
    }

    //读取flash参数
    public static byte[] read_flash(long addr, int assignLen) {
        // Only an 8-byte header with the address and the length to read; no data follows.
        int areaSize = 8;
        int dataLen = areaSize;
        byte[] dataInfoArr = new byte[dataLen];

        dataInfoArr[0] = (byte) 0x00;
        dataInfoArr[1] = (byte) 0x00;
        dataInfoArr[2] = (byte) (addr & 0xff & 0xff);
        dataInfoArr[3] = (byte) (((addr & 0xff00) >> 8) & 0xff);
        dataInfoArr[4] = (byte) (((addr & 0xff0000) >> 16) & 0xff);
        dataInfoArr[5] = (byte) (((addr & 0xff0000) >> 24) & 0xff);

        dataInfoArr[6] = (byte) (assignLen & 0xff);
        dataInfoArr[7] = (byte) (((assignLen & 0xff00) >> 8) & 0xff);
        return dataInfoArr;
    }

    //查询fpga参数
    public static byte[] read_fpga(long addr, int assignlength, int areaToId) {
        // The same layout as read_flash, but byte 0 carries the area id instead of 0.
        int areaSize = 8;
        int dataLen = areaSize;
        byte[] dataInfoArr = new byte[dataLen];

        dataInfoArr[0] = (byte) (areaToId & 0xff);
        dataInfoArr[1] = (byte) 0x00;
        dataInfoArr[2] = (byte) (addr & 0xff & 0xff);
        dataInfoArr[3] = (byte) (((addr & 0xff00) >> 8) & 0xff);
        dataInfoArr[4] = (byte) (((addr & 0xff0000) >> 16) & 0xff);
        dataInfoArr[5] = (byte) (((addr & 0xff0000) >> 24) & 0xff);

        dataInfoArr[6] = (byte) (assignlength & 0xff);
        dataInfoArr[7] = (byte) (((assignlength & 0xff00) >> 8) & 0xff);
        return dataInfoArr;
    }

    //查询接收卡温湿度
    public static byte[] read_humiture() {
        return new byte[]{3};
    }

    //获取屏开关状态
    public static byte[] read_screen_open() {
        return new byte[]{1};
    }

    //设置屏开关状态
    public static byte[] set_screen_open(int isOpen, int open_r, int open_g, int open_b, int open_rgb) {
        // Layout is 0, then r, g, b and rgb, then two zero bytes.
        byte[] content = new byte[7];
        content[0] = 0;
        // isOpen == 0 overrides all four channel values with 0xff; any other value sends the given
        // values.
        if (isOpen == 0) {
            open_r = open_g = open_b = open_rgb = 0xff;
        }
        content[1] = (byte) open_r;
        content[2] = (byte) open_g;
        content[3] = (byte) open_b;
        content[4] = (byte) open_rgb;
        content[5] = 0;
        content[6] = 0;
        return content;
    }

    //设置自定义亮度
    public static byte[] set_bright(int[] bright) {
        // Byte 0 is zero, followed by exactly the first 24 entries of bright, so the array needs
        // at least 24 elements and extra ones are ignored.
        byte[] content = new byte[25];
        content[0] = 0;

        for (int i = 0; i < 24; i++) {
            if (-1 == bright[i]) {
                content[i + 1] = (byte) 0x20; //无效数字 0x20
            } else {
                // Values are truncated to one byte.
                content[i + 1] = (byte) bright[i];
            }
        }

        return content;
    }

    //查询亮度
    public static byte[] get_bright() {
        return new byte[]{1};
    }

    //查询卡
    public static byte[] call_all_card() {
        return new byte[]{};
    }

    //同步
    public static byte[] sync_scan_board(int chipId, int brightValue, byte centerVal, byte sideVal) {
        byte[] content = new byte[4];
        content[0] = (byte) (chipId & 0xff);
        // Chip id 1 sends zeros in the last three bytes and ignores brightValue, centerVal and
        // sideVal.
        if (chipId == 1) {
            content[1] = 0;
            content[2] = 0;
            content[3] = 0;
        } else {
            content[1] = (byte) (brightValue & 0xff);
            content[2] = centerVal;
            content[3] = sideVal;
        }

        return content;
    }

    //设置fpga gamma
    public static byte[] set_gamma_fpga(String SendMac, byte green, byte blue, byte red, byte whiteBalance) {
        // Unlike the other data builders, this returns a full frame: command 0x86 wrapped by
        // package_control_last. SendMac is used as that packer's IP and must therefore be four
        // dot-separated numbers.
        byte[] data = new byte[4];
        data[0] = green;
        data[1] = blue;
        data[2] = red;
        data[3] = whiteBalance;
        return package_control_last((byte) 0x86, data, SendMac);
    }

    //设置屏幕开关
    public static byte[] setScreenSwitch(boolean isOn) {
        byte[] data = new byte[10];
        data[0] = 0;
        // On is sent as 0 and off as 1 in byte 1; the other eight bytes are zero.
        if (isOn) {
            data[1] = 0;
        } else {
            data[1] = 1;
        }
        for (int i = 2; i < 10; i++) {
            data[i] = 0;
        }
        return data;
    }

    /**
     * 透传信息组合
     * @param zip 压缩标志
     * @param plus 写入时减1
     */
    public static byte[] packForeignData(byte[] originContent, int zip, int plus) {
        // The header is the content length as 16-bit little-endian, the zip flag, and plus minus
        // one. For example, existMultiWindowMode's {0x01, 0x00} with zip 0 and plus 1 becomes 02
        // 00 00 00 01 00. Content longer than 65535 bytes loses the high bits of its length.
        byte[] head = new byte[4];
        head[0] = (byte) ((originContent.length) & 0xff);
        head[1] = (byte) ((((originContent.length) & 0xff00) >> 8) & 0xff);
        head[2] = (byte) zip;
        head[3] = (byte) (plus-1);
        byte[] result = new byte[head.length + originContent.length];
        System.arraycopy(head, 0, result, 0, head.length);
        System.arraycopy(originContent, 0, result, head.length, originContent.length);
        return result;
    }
}
