package com.solnetia.ledcenter3.protocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

/**
 * Payloads of the file upload commands; the caller frames them (package_unified /
 * package_control_*). Multi-byte numbers are little-endian, names are GBK and end in 0x00.
 * <pre>
 * 0xFE restart app      "APP!"
 * 0x30 open for write   "wb" 00 name 00 size32
 * 0x32 write            data (at most 512 bytes)
 * 0x33 close            sum32 (sum of the unsigned file bytes)
 * 0xE0 segmented upload, first payload byte is the step:
 *   E0 request          E0 fileType size32 crc32(whole file) name 00
 *                       reply: E0 result(0 new, 1 present) handle4 segSize32 packSize16 delay16
 *   E1 pack (no reply)  E1 handle4 segIndex16 packIndex16 len16 data
 *   E2 confirm          E2 handle4 segIndex16 crc32(segment)
 *                       reply: E2 handle4 segIndex16 result(0 ok, 4 resend: count16 index16...)
 * </pre>
 */
public class InteractiveProtocol {
    private static final String NAME_CHARSET = "GBK";

    //重启节目
    public static byte[] startApp() {
        return new byte[]{0x41, 0x50, 0x50, 0x21};
    }

    //打开文件以写入
    public static byte[] openApp(String name, int size) throws UnsupportedEncodingException {
        byte[] nameArr = name.getBytes(NAME_CHARSET);
        byte[] content = new byte[3 + nameArr.length + 1 + 4];
        content[0] = 0x77;
        content[1] = 0x62;
        content[2] = 0;
        System.arraycopy(nameArr, 0, content, 3, nameArr.length);
        content[3 + nameArr.length] = 0;
        putInt(content, 4 + nameArr.length, size);
        return content;
    }

    //写文件数据
    public static byte[] writeFile(byte[] chunk) {
        byte[] content = new byte[chunk.length];
        System.arraycopy(chunk, 0, content, 0, chunk.length);
        return content;
    }

    //关闭文件，带文件校验和
    public static byte[] closeApp(int checksum) {
        byte[] content = new byte[4];
        putInt(content, 0, checksum);
        return content;
    }

    //分段上传请求
    public static byte[] pkgRequestSegmentedUpload(int fileType, File f, String name, int fileLen)
            throws IOException {
        byte[] nameArr = name.getBytes(NAME_CHARSET);
        byte[] content = new byte[10 + nameArr.length + 1];
        content[0] = ControlGetProtocol.CMD_SEGMENT_UPLOAD_REQUEST;
        content[1] = (byte) fileType;
        putInt(content, 2, fileLen);
        putInt(content, 6, fileCRC(f));
        System.arraycopy(nameArr, 0, content, 10, nameArr.length);
        content[content.length - 1] = 0;
        return content;
    }

    //分段上传的数据包
    public static byte[] packageWriteData(byte[] handle4, int segIndex, int packIndex, byte[] data) {
        byte[] content = new byte[11 + data.length];
        content[0] = ControlGetProtocol.CMD_SEGMENT_UPLOAD_WRITE;
        System.arraycopy(handle4, 0, content, 1, 4);
        putShort(content, 5, segIndex);
        putShort(content, 7, packIndex);
        putShort(content, 9, data.length);
        System.arraycopy(data, 0, content, 11, data.length);
        return content;
    }

    //分段确认
    public static byte[] packageConfirmData(byte[] handle4, int segIndex, int crc) {
        byte[] content = new byte[11];
        content[0] = ControlGetProtocol.CMD_SEGMENT_UPLOAD_CONFIRM;
        System.arraycopy(handle4, 0, content, 1, 4);
        putShort(content, 5, segIndex);
        putInt(content, 7, crc);
        return content;
    }

    /**
     * CRC-32 (the zip polynomial) of the bytes.
     */
    public static int getCRC(byte[] segment) {
        CRC32 crc32 = new CRC32();
        crc32.update(segment, 0, segment.length);
        return (int) crc32.getValue();
    }

    private static int fileCRC(File f) throws IOException {
        CRC32 crc32 = new CRC32();
        FileInputStream inputStream = new FileInputStream(f);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                crc32.update(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }
        return (int) crc32.getValue();
    }

    protected static void putShort(byte[] buf, int pos, int value) {
        buf[pos] = (byte) (value & 0xff);
        buf[pos + 1] = (byte) ((value >> 8) & 0xff);
    }

    private static void putInt(byte[] buf, int pos, int value) {
        buf[pos] = (byte) (value & 0xff);
        buf[pos + 1] = (byte) ((value >> 8) & 0xff);
        buf[pos + 2] = (byte) ((value >> 16) & 0xff);
        buf[pos + 3] = (byte) ((value >> 24) & 0xff);
    }
}
