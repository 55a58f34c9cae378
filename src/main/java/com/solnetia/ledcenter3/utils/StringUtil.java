package com.solnetia.ledcenter3.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * String helpers of the app. All methods but isNumeric are the ones of protocolAndroid.StringUtil
 * that need no java.awt.
 */
public class StringUtil {

    /**
     * 删除尾部的空格字符
     * @param text 文本
     * @return 删除后的文本
     */
    public static CharSequence trimTrailingWhitespace(CharSequence text) {

        // Null gives "". All-whitespace text gives an empty subsequence of text.
        if (text == null)
            return "";
        
        for (int i = text.length(); --i >= 0;) {
        	if (!Character.isWhitespace(text.charAt(i))) {
        		return text.subSequence(0, i + 1);
        	}
        }
        
        return text.subSequence(0, 0);
    }

	/**
	 * 比较两字符串
	 * @param ValueA 字符串1
	 * @param ValueB 字符串2
	 * @return true 一致 false 不一致
	 */
	public static boolean compareString(String ValueA, String ValueB){
		// Null-safe equality in which two nulls count as equal.
		if(ValueA == null){
			if(ValueB != null){
				return false;
			}
		}
		else{
			if(ValueB == null){
				return false;
			}
			else{
				if(!ValueA.equals(ValueB)){
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * 文件内容
	 * @param file 文件
	 * @return 文件内容
	 */
	public static String getFileContent(File file){
		
		StringBuilder result = new StringBuilder();
		
		String fileName = file.getName();
		
		// Only the name suffix "txt" is checked, not a dot before it. Directories and other files
		// give "".
		if(file.isDirectory() || (!fileName.endsWith("txt"))){
			return "";
		}else{
			try (InputStream is = new FileInputStream(file)) {
				
				InputStreamReader isr = new InputStreamReader(is,codeString(file));
				BufferedReader br = new BufferedReader(isr);
				String temp = null;	
				
				// readLine drops line terminators, so here every line, the last included, ends
				// with "\n". On an I/O error, the lines read so far are returned.
				while ((temp = br.readLine()) != null) {
					
					result.append(temp);
					result.append("\n");
					
				}
				if (result.length() > 0 && result.charAt(0) == '\uFEFF') {
					result.deleteCharAt(0);
				}
				is.close();
					
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result.toString();
		
	}

	//根据文件头判断编码
	private static String codeString(File fileName)throws IOException{ 
		
		BufferedInputStream bin = new BufferedInputStream(new FileInputStream(fileName)); 
		// A file shorter than two bytes makes read return -1, so p matches no case and GBK is
		// used.
		int p;
		try {
			p = (bin.read() << 8) + bin.read(); 
		} finally {
			bin.close();
		}
		String code = null; 

		// The first two bytes are matched as a byte-order mark. "Unicode" is a Java alias for
		// UTF-16, which detects the mark.
		switch (p) { 
			case 0xefbb: 
				code = "UTF-8"; 
				break; 
			case 0xfffe: 
				code = "Unicode"; 
				break; 
			case 0xfeff: 
				code = "UTF-16BE"; 
				break; 
			case 0x5c75: 
				code = "GBK" ; 
				break; 
			default: 
				code = "GBK"; 
		} 

		return code; 
	}

	/**
	 * 取不同颜色的文本
	 * @param context 文本
	 * @return html格式的字符串
	 */
	public static String getHtmlString(String context) {
		
		// Wraps the text in a 12px red span. The text is inserted as given by %s, so any markup in
		// it stays markup.
		String s = String.format("<p>" +
				"<mySpan style=\"font-size:12px;color:#FF0000;\">" +
				"%s" +
				"</mySpan>" +
				"</p>"
				,context);
		return s;
	
	}

	/**
	 * 取不同颜色的文本
	 * @param context 文本
	 * @return html 格式的文本
	 */
	public static String getHtmlBoldString(String context) {
		
		// Same wrapper as getHtmlString, at 18px.
		String s = String.format("<p>" +
				"<mySpan style=\"font-size:18px;color:#FF0000;\">" +
				"%s" +
				"</mySpan>" +
				"</p>"
				,context);
		return s;
	}

    /**
     * Tells a numeric font index from a font name.
     * @param str 字符串
     * @return true when str is not empty and holds only the digits 0-9
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
