/*
 * Java bindings to a native library named font-lib, loaded when the class is first initialized.
 * Its static native methods measure glyphs and strings for a byte font type, draw characters or
 * byte strings into a frame given as a long handle, and copy a frame into a Bitmap. FONT_SETS and
 * the FONTLIB_* constants name the font type codes these calls take.
 */
package com.solnetia.cpower8200;

import android.graphics.Bitmap;
import android.util.SparseArray;

public class FontLib {
	
	static {
		// Runs once, at class initialization; if the library cannot be loaded an
		// UnsatisfiedLinkError is thrown and none of the native methods can be used.
		System.loadLibrary("font-lib");
	}
	
    public native static int InitFontLib(String apppath);
    
    public native static int InitFontLibEx(String apppath, byte fonttype, String fontname);
    
    public native static int GetFontHeight(byte fonttype);
    
    public native static int GetFontWidth(int str, byte fonttype);
    
    //get internal font matrix
    public native static byte[] getFontMatrix(int str, byte fonttype);
    public native static int GetASCIIFontWidth(int charcode, byte fonttype);
    
    public native static int GetStringWidth(byte[] str, int len, byte fonttype);
    public native static int InitFrame(int width, int height, long handle);
    
    //set display position
    public native static int SetDispPos(int x, int y);
    public native static int DispChar(int str, byte fonttype, long frame);
    
    public native static int DispCharEx(int str, byte fonttype, long frame, long colorMode);
    
    public native static int DispString(byte[] str, byte fonttype, long frame);
    
    public native static int DispStringEx(byte[] str, byte fonttype, long frame, long colorMode);
    
    public native static int SaveFrame(Bitmap writtenBitmap, long frame);
    
    /**
     * Keys are the same codes as the FONTLIB_* constants; the field is public and not final, so
     * any code may change or replace these mappings.
     */
    public static SparseArray<String> FONT_SETS = new SparseArray<String>();
    
    static {
    	FONT_SETS.append(0, "ASCII");
    	FONT_SETS.append(1, "GB2312");
    	FONT_SETS.append(2, "Big5");
    	FONT_SETS.append(3, "SJIS");
    	FONT_SETS.append(4, "ASCII");
    	FONT_SETS.append(5, "KSC5601");
    }
    
    //FONT_TYPES
    public static final byte FONTLIB_GB2312    = 1;
    public static final byte FONTLIB_BIG5      = 2;
    public static final byte FONTLIB_SJIS      = 3;
    public static final byte FONTLIB_KSC5601   = 5;
    /**
     * ASCII is 0 and ASCIIEX is 4, so FONT_SETS gives the name ASCII for both codes.
     */
    public static final byte FONTLIB_ASCII     = 0;
    public static final byte FONTLIB_ASCIIEX   = 4;
}
