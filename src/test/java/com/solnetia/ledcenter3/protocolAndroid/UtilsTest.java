package com.solnetia.ledcenter3.protocolAndroid;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.*;

public class UtilsTest {

    /** AES data is read back with its password only, and equal blocks or equal texts never look alike. */
    @Test
    public void aesDataIsReadBackWithItsPasswordOnly() {
        byte[] text = new byte[64];
        byte[] sealed = Utils.AESEncode("card-pass", text);
        assertArrayEquals(text, Utils.AESDncode("card-pass", sealed));
        assertNull(Utils.AESDncode("other-pass", sealed));
        assertFalse(Arrays.equals(sealed, Utils.AESEncode("card-pass", text)));
        int end = sealed.length - 16; // the last 16 bytes are the tag
        assertFalse(Arrays.equals(Arrays.copyOfRange(sealed, end - 32, end - 16), Arrays.copyOfRange(sealed, end - 16, end)));
    }
}
