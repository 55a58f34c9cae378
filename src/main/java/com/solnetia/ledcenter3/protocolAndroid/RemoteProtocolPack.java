/*
 * Wraps raw payload bytes into outgoing frames, using static methods that keep no state.
 * packageRemoteData prefixes the payload with an eight-byte ASCII header, a session byte, a zero
 * byte and a four-byte little-endian length. The other two methods build frames that start with
 * 'h' and '2' and end in a two-byte little-endian sum of every earlier byte.
 */
package com.solnetia.ledcenter3.protocolAndroid;

/**
 * 终端连接协议转换
 */

final class RemoteProtocolPack {
    public static final byte CPD_LOGIN = 0x01;
    public static final byte CPD_HEARTBEAT = 0x02;
    public static final byte CPD_GET_PEER = 0x03;
    public static final byte CPD_SEND_DATA = 0x05;
    public static final byte CPD_LOCKCARD = 0X06;

    /**
     * Output length is content.length + 14. For a 300-byte payload (0x012C), bytes 10 to 13 hold
     * 0x2C, 0x01, 0x00, 0x00. A null content throws NullPointerException on its first use.
     */
    public static byte[] packageRemoteData(byte[] content, byte sessionId) {
        byte[] packageData = new byte[content.length + 14];
        byte[] temp = "LMMSGPUB".getBytes();
        System.arraycopy(temp, 0, packageData, 0, 8); // header
        packageData[8] = sessionId;
        packageData[9] = 0;
        // content length, little endian
        packageData[10] = getLowByte(content.length);
        packageData[11] = get8HighByte(content.length);
        packageData[12] = get16HighByte(content.length);
        packageData[13] = get32HighByte(content.length);
        System.arraycopy(content, 0, packageData, 14, content.length);
        return packageData;
    }

    /**
     * Frame is 'h', '2', ID, typeId, 0x01, the content, then the checksum, for content.length + 7
     * bytes in total. Only the low 16 bits of the sum are kept: a sum of 0x0312 is written as
     * 0x12, 0x03.
     */
    public static byte[] packageProtocolData(byte typeId, byte[] content) {
        byte[] packageData = new byte[content.length + 7];
        packageData[0] = 'h';
        packageData[1] = '2';
        packageData[2] = (byte) 0xff; // ID
        packageData[3] = typeId;
        packageData[4] = 0x01;
        for (int i = 0; i < content.length; i++) {
            packageData[i + 5] = content[i];
        }
        // checksum over everything before it
        int sum = 0;
        for (int i = 0; i < content.length + 5; i++) {
            sum = sum + (packageData[i] & 0xff);
        }
        packageData[content.length + 5] = (byte) (sum & 0xff);
        packageData[content.length + 6] = (byte) (((sum & 0xff00) >> 8) & 0xff);

        return packageData;
    }

    /**
     * Same layout as packageProtocolData but without the 0x01 byte and with type fixed at 0x7b, so
     * the overhead is 6 bytes.
     */
    public static byte[] packageForienData(byte[] content) {
        byte[] packageData = new byte[content.length + 6];
        packageData[0] = 'h';
        packageData[1] = '2';
        packageData[2] = (byte) 0xff; // ID
        packageData[3] = (byte) 0x7b;
        for (int i = 0; i < content.length; i++) {
            packageData[i + 4] = content[i];
        }
        // checksum over everything before it
        int sum = 0;
        for (int i = 0; i < content.length + 4; i++) {
            sum = sum + (packageData[i] & 0xff);
        }
        packageData[content.length + 4] = (byte) (sum & 0xff);
        packageData[content.length + 5] = (byte) (((sum & 0xff00) >> 8) & 0xff);

        return packageData;
    }

    private static byte get16HighByte(int num) {
        return (byte) (((num & 0xff0000) >> 16) & 0xff);
    }

    private static byte get32HighByte(int num) {
        // The mask 0xff000000 is a negative int, so >> sign-extends; the trailing & 0xff drops
        // those extra bits, turning 0x80000000 into the byte 0x80.
        return (byte) (((num & 0xff000000) >> 24) & 0xff);
    }

    private static byte get8HighByte(int num) {
        return (byte) (((num & 0xff00) >> 8) & 0xff);
    }

    private static byte getLowByte(int num) {
        return (byte) (num & 0xff);
    }

}
