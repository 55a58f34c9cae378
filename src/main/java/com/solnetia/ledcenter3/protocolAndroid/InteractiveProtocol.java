package com.solnetia.ledcenter3.protocolAndroid;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.CRC32;

/**
 * Payloads of the file transfer commands. The caller frames each one with its command byte
 * (package_control_old / package_unified / packageProtocolData). Multi-byte numbers are little
 * endian and names are GBK text ended by a 0 byte. Same layout as protocol.InteractiveProtocol.
 * <pre>
 * restart app      0xFE  "APP!"
 * open file        0x30 / 0x50  "wb" 00 name 00 size32
 * write file       0x32  data (at most 512 bytes)
 * update write     0x51  index16 data
 * close file       0x33 / 0x52  value32 (sum of the unsigned file bytes, or the packet count)
 * segmented upload 0xE0  request: E0 fileType size32 crc32(file) name 00
 *                        pack:    E1 handle[4] segment16 pack16 len16 data   (no reply)
 *                        confirm: E2 handle[4] segment16 crc32(segment)
 * </pre>
 * The card answers the request with E0 status handle[4] segmentSize32 packSize16 delay16 and the
 * confirm with E2 handle[4] segment16 result (0 = ok, 4 = resend: count16 then pack16 each).
 */
public class InteractiveProtocol {

    private static final Charset NAME_CHARSET = Charset.forName("GBK");

    private static final byte SEGMENT_REQUEST = (byte) 0xE0;
    private static final byte SEGMENT_WRITE = (byte) 0xE1;
    private static final byte SEGMENT_CONFIRM = (byte) 0xE2;

    /**
     * 重启程序
     */
    public static byte[] startApp() {
        return new byte[]{0x41, 0x50, 0x50, 0x21};
    }

    /**
     * 打开文件以写入
     *
     * @param name 文件名
     * @param size 文件长度
     */
    public static byte[] pkgOpenFileData(String name, int size) {
        byte[] nameBytes = name.getBytes(NAME_CHARSET);
        byte[] data = new byte[3 + nameBytes.length + 1 + 4];
        data[0] = 'w';
        data[1] = 'b';
        System.arraycopy(nameBytes, 0, data, 3, nameBytes.length);
        putInt(data, 3 + nameBytes.length + 1, size);
        return data;
    }

    /**
     * 写文件数据
     */
    public static byte[] writeFile(byte[] chunk) {
        return chunk.clone();
    }

    /**
     * 更新文件数据
     *
     * @param index 包序号, from 0
     */
    public static byte[] updateFile(int index, byte[] chunk) {
        byte[] data = new byte[2 + chunk.length];
        putShort(data, 0, index);
        System.arraycopy(chunk, 0, data, 2, chunk.length);
        return data;
    }

    /**
     * 关闭文件
     *
     * @param value the sum of the unsigned file bytes (0x33), or the packet count (0x52)
     */
    public static byte[] closeApp(int value) {
        byte[] data = new byte[4];
        putInt(data, 0, value);
        return data;
    }

    /**
     * 分段上传请求
     *
     * @param fileType 文件类型
     * @param file     the file to send; its CRC lets the card tell whether it already holds it
     * @param name     the name on the card
     * @param fileLen  文件长度
     */
    public static byte[] pkgRequestSegmentedUpload(int fileType, File file, String name, int fileLen) throws IOException {
        byte[] nameBytes = name.getBytes(NAME_CHARSET);
        byte[] data = new byte[10 + nameBytes.length + 1];
        data[0] = SEGMENT_REQUEST;
        data[1] = (byte) fileType;
        putInt(data, 2, fileLen);
        putInt(data, 6, getFileCRC(file));
        System.arraycopy(nameBytes, 0, data, 10, nameBytes.length);
        return data;
    }

    /**
     * 分段上传数据包
     *
     * @param handle    the 4 bytes the card returned for the request
     * @param segIndex  段序号, from 0
     * @param packIndex 段内包序号, from 0
     */
    public static byte[] packageWriteData(byte[] handle, int segIndex, int packIndex, byte[] chunk) {
        byte[] data = new byte[11 + chunk.length];
        data[0] = SEGMENT_WRITE;
        System.arraycopy(handle, 0, data, 1, 4);
        putShort(data, 5, segIndex);
        putShort(data, 7, packIndex);
        putShort(data, 9, chunk.length);
        System.arraycopy(chunk, 0, data, 11, chunk.length);
        return data;
    }

    /**
     * 分段确认
     *
     * @param handle   the 4 bytes the card returned for the request
     * @param segIndex 段序号
     * @param crc      getCRC of the whole segment
     */
    public static byte[] packageConfirmData(byte[] handle, int segIndex, int crc) {
        byte[] data = new byte[11];
        data[0] = SEGMENT_CONFIRM;
        System.arraycopy(handle, 0, data, 1, 4);
        putShort(data, 5, segIndex);
        putInt(data, 7, crc);
        return data;
    }

    /**
     * CRC-32 of a segment.
     */
    public static int getCRC(byte[] segment) {
        CRC32 crc32 = new CRC32();
        crc32.update(segment, 0, segment.length);
        return (int) crc32.getValue();
    }

    private static int getFileCRC(File file) throws IOException {
        CRC32 crc32 = new CRC32();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                crc32.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return (int) crc32.getValue();
    }

    private static void putShort(byte[] data, int pos, int value) {
        data[pos] = (byte) value;
        data[pos + 1] = (byte) (value >> 8);
    }

    private static void putInt(byte[] data, int pos, int value) {
        data[pos] = (byte) value;
        data[pos + 1] = (byte) (value >> 8);
        data[pos + 2] = (byte) (value >> 16);
        data[pos + 3] = (byte) (value >> 24);
    }
}
