/*
 * Static helpers that convert between ints and base-2 strings; decimalToBinary pads its result
 * with leading zeros to a fixed width.
 */
package com.solnetia.ledcenter3.utils;

public class HexUtil {


    /**
     * 二进制字符串转整数
     */
    public static int bcdShiftBin(String bcd) {
        return Integer.parseInt(bcd, 2);
    }

    /**
     * 整数转二进制字符串
     */
    public static String binShiftBcd(int bin) {

        return Integer.toString(bin, 2);

    }

    /**
     * 十进制转二进制
     * @param num 需要转换的数字
     * @param size 二进制有几位,例如3位二进制是：000，5位二进制是：00000
     */
    public static String decimalToBinary(int num,int size){
        // num 转化为二进制有多少位
        int length = 32 -Integer.numberOfLeadingZeros(num);
        // Example: 5 needs 3 bits, so size 5 gives 00101 and size 2 throws; a negative num needs
        // all 32.
        if (size < length ){
            throw new RuntimeException("传入size小于num二进制位数");
        }
        StringBuilder builder = new StringBuilder();
        for (int i = size - 1; i >= 0; i--) {
            builder.append((num >>> i) & 1);
        }
        return builder.toString();
    }
}
