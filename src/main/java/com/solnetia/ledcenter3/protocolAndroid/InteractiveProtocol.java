package com.solnetia.ledcenter3.protocolAndroid;

import java.io.UnsupportedEncodingException;

/**
 * Payloads of the file transfer commands: those of protocol.InteractiveProtocol (same layout), plus
 * <pre>
 * open file        0x30 / 0x50  "wb" 00 name 00 size32
 * update write     0x51  index16 data
 * close file       0x33 / 0x52  value32 (sum of the unsigned file bytes, or the packet count)
 * </pre>
 */
public class InteractiveProtocol extends com.solnetia.ledcenter3.protocol.InteractiveProtocol {

    /**
     * 打开文件以写入
     *
     * @param name 文件名
     * @param size 文件长度
     */
    public static byte[] pkgOpenFileData(String name, int size) {
        try {
            return openApp(name, size);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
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
}
