/*
 * Static byte and string helpers: joining arrays, picking a charset that survives a round trip,
 * and decoding a zero-terminated buffer.
 */
package com.solnetia.ledcenter3.protocol;

import java.io.UnsupportedEncodingException;

public class Utils {

	

	/**
	 * Sums the lengths first so the result is sized exactly, then copies each array in argument
	 * order. With no arguments it returns an empty array.
	 */
	public static byte[] concatBytes(byte[]...data)
	{
		int numByteArray = data.length;
		int countNum = 0;
		for (int i = 0; i < numByteArray; i++)//经过长度的计算，得出总共的的字符的长度
		{
			countNum += data[i].length;

		}

		byte[] result = new byte[countNum];
		int curLength = 0;

		for (int i = 0; i < numByteArray; i++) {
			System.arraycopy(data[i], 0, result, curLength, data[i].length);
			curLength += data[i].length;
		}

		return result;
	}
	
	/**
	 * Works the same way as concatBytes, but for int arrays.
	 */
	public static int[] concatInts(int[]...data)
	{
		int numIntsArray = data.length;
		int countNum = 0;
		for (int i = 0; i < numIntsArray; i++)//经过长度的计算，得出总共的的字符的长度
		{
			countNum += data[i].length;
			
		}
		
		int[] result = new int[countNum];
		int curLength = 0;
		
		for (int i = 0; i < numIntsArray; i++) {
			System.arraycopy(data[i], 0, result, curLength, data[i].length);
			curLength += data[i].length;
		}
		
		return result;
	}
	
	/**
	 * Returns the first of GB2312, ISO-8859-1, UTF-8 and GBK whose encode-then-decode round trip
	 * reproduces str, or "" if none does. Plain ASCII text therefore always returns GB2312.
	 */
	public static String getEncoding(String str) {      
	 	String encode = "GB2312";      
	    try {      
	       if (str.equals(new String(str.getBytes(encode), encode))) {       
	           return encode;
	        }      
	     } catch (Exception exception) {     
	     } 

	     encode = "ISO-8859-1";
	    try {      
	       if (str.equals(new String(str.getBytes(encode), encode))) {       
	           return encode;
	        }      
	     } catch (Exception exception1) {     
	     } 

		encode = "UTF-8";
		    try {
		       if (str.equals(new String(str.getBytes(encode), encode))) {       
		           return encode;
		        }      
		     } catch (Exception exception2) {     
		     } 

			encode = "GBK";		    try {
		       if (str.equals(new String(str.getBytes(encode), encode))) {       
		           return encode;
		        }      
		     } catch (Exception exception2) {     
		     }
	     
	     return "";      
	} 
	 
	 /**
	  * Decodes only the bytes before the first zero, or the whole array if it has no zero.
	  * Example: {0x41, 0x42, 0, 0x43} leaves j at 1, then 2, giving "AB"; a leading zero gives an
	  * empty string.
	  */
	 public static String getString(byte[] p,String code) throws UnsupportedEncodingException{
		// j ends as the index of the last byte before the first zero, then one past it
		int j = -1;
		for(int k = 0; k < p.length && 0 != p[k]; k++)
		{
			j = k;
		}
		j++;
		byte[] p1 = new byte[j];
		System.arraycopy(p, 0, p1, 0, j);
		return new String(p1, code);
	}


}
