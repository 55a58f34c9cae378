/*
 * Joins two byte arrays into one new array.
 */
package com.solnetia.ledcenter3.protocolAndroid;

public class ArrayUtils {
    public static byte[] concat(byte[] first, byte[] second) {
        // If either side is null the result is null rather than the other array; otherwise {1,2}
        // and {3} give {1,2,3}.
        if (first == null || second == null) return null;
        byte[] result= new byte[first.length+second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
