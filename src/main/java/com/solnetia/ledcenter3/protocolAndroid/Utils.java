/*
 * Static helpers for joining arrays, decoding zero-terminated byte buffers, guessing a charset,
 * deleting and copying files, hashing a file with MD5, decoding hex, formatting the clock time,
 * and password-based AES-GCM encryption. Most methods report failure by printing the stack trace
 * and returning false, null or an empty array instead of throwing checked exceptions.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

class Utils {

    /**
     * Sums the lengths first, then copies the arrays in argument order, e.g. {1,2},{3} gives
     * {1,2,3}. A null element throws NullPointerException when its length is read.
     */
    public static byte[] concatBytes(byte[]... arrs) {
        int length = 0;
        for (byte[] bytes : arrs) {
            length += bytes.length;
        }
        byte[] temp = new byte[length];
        int templength = 0;
        for (byte[] bytes : arrs) {
            System.arraycopy(bytes, 0, temp, templength, bytes.length);
            templength += bytes.length;
        }
        return temp;
    }

    /**
     * Same two passes as concatBytes, for int arrays.
     */
    public static int[] concatInts(int[]... arrs) {
        int length = 0;
        for (int[] temps : arrs) {
            length += temps.length;
        }
        int result[] = new int[length];
        int destPos = 0;
        for (int[] temps : arrs) {
            System.arraycopy(temps, 0, result, destPos, temps.length);
            destPos += temps.length;
        }
        return result;
    }

    /**
     * Tries GB2312, ISO-8859-1, UTF-8 and GBK in that order and returns the first whose
     * encode-then-decode gives back the same string. Returns an empty string if none does; a null
     * argument also gives an empty string, because each NullPointerException is caught. Plain
     * ASCII text always gives GB2312, since that is tried first.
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
        encode = "GBK";
        try {
            if (str.equals(new String(str.getBytes(encode), encode))) {
                return encode;
            }
        } catch (Exception exception3) {
        }
        return "";
    }

    /**
     * Decodes only the bytes before the first zero. Example: {0x41,0x42,0,0x43} gives "AB", a
     * leading zero gives "", and a buffer with no zero is decoded whole.
     */
    public static String getString(byte[] data, String code) throws UnsupportedEncodingException {
        int last = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] != 0)
                last = i + 1;
            else
                break;
        }
        byte[] arr = new byte[last];
        System.arraycopy(data, 0, arr, 0, last);
        String str = new String(arr, code);
        return str;
    }

    /**
     * Deletes only the direct children of a directory; a non-empty subdirectory stays, since
     * File.delete cannot remove it. A non-directory argument does nothing. Delete results are
     * ignored.
     */
    public static void deleteFiles(File path) {
        if (!path.isDirectory())
            return;
        File[] files = path.listFiles();
        if (null == files || 0 == files.length)
            return;
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * Removes children before their parent, because File.delete removes a directory only once it
     * is empty. Delete failures are ignored.
     */
    public static void delete(File path) {
        if (path.isFile()) {
            path.delete();
            return;
        }
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            if (null == files || 0 == files.length) {
                path.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                delete(files[i]);
            }
            path.delete();
        }
    }

    /**
     * Returns false when src does not exist or any step throws; an existing des is overwritten.
     */
    public static boolean copyFile(String src, String des) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            File srcFile = new File(src);
            if (!srcFile.exists())
                return false;
            is = new FileInputStream(src);
            fos = new FileOutputStream(des);
            byte[] buffer = new byte[2048];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                fos.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (is != null)
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

        }
        return false;
    }

    /**
     * Returns the 16 raw MD5 bytes of the file, or an empty array on any failure.
     */
    public static byte[] getMd5byteEx(String file) {
        byte[] arr = new byte[0];
        File toPerference = new File(file);
        String md5str = "";
        FileInputStream fis = null;
        DigestInputStream dis = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(toPerference);
            dis = null;
            fis.available();
            dis = new DigestInputStream(fis, md);
            byte[] buffer = new byte[8192];
            int len;

            while ((len = fis.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            // BigInteger drops leading zeros, so a digest starting with byte 0x0a gives 31 hex
            // digits. The loop pads them back to 32 before converting to 16 bytes.
            BigInteger bigInt = new BigInteger(1, md.digest());
            md5str = bigInt.toString(16);
            while (md5str.length() < 32) {
                StringBuffer bf = new StringBuffer();
                bf.append(md5str);
                bf.insert(0, "0");
                md5str = bf.toString();
            }

            return byteFormHex(md5str);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (dis != null)
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return arr;
    }

    /**
     * 24-hour time in the default time zone, e.g. "14:05:09"; SimpleDateFormat is created per
     * call.
     */
    public static String getCurrentTime() {
        SimpleDateFormat dataFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();// 获取当前时间
        return dataFormat.format(date);
    }

    /**
     * Reads two hex digits per byte. An odd length drops the last digit ("abc" gives {0xab}), and
     * a non-hex pair throws NumberFormatException.
     */
    public static byte[] byteFormHex(String hex) {

        if (hex == null)
            return new byte[0];
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt gives 0 to 255; the cast to byte wraps values above 127, e.g. "ff" gives
            // -1.
            bytes[i] = (byte) (Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16) & 0XFF);
        }
        return bytes;
    }

    // AES data is salt, IV and the GCM ciphertext; the key comes from the password by PBKDF2.
    private static final int AES_SALT_LENGTH = 16, AES_IV_LENGTH = 12, AES_KEY_ITERATIONS = 10000;

    /**
     * The same password and salt always give the same 128-bit key, which is how decoding rebuilds
     * the key from the stored salt. A null password throws NullPointerException, which callers do
     * not catch.
     */
    private static SecretKeySpec aesKey(String screteKey, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKey key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(screteKey.toCharArray(), salt, AES_KEY_ITERATIONS, 128));
        return new SecretKeySpec(key.getEncoded(), "AES");
    }

    /**
     * A new random salt and IV on every call mean two encodings of the same text differ. The
     * output is 28 bytes longer than the ciphertext, and GCM adds a 16-byte tag, so 10 bytes of
     * input give 54 bytes. Returns null on the caught crypto errors.
     */
    public static byte[] AESEncode(String screteKey, byte[] cleartext) {
        try {
            byte[] salt = new byte[AES_SALT_LENGTH];
            byte[] iv = new byte[AES_IV_LENGTH];
            SecureRandom sr = new SecureRandom();
            sr.nextBytes(salt);
            sr.nextBytes(iv);
            SecretKeySpec skeySpec = aesKey(screteKey, salt);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new GCMParameterSpec(128, iv));
            byte[] result = concatBytes(salt, iv, cipher.doFinal(cleartext));
            return result;
        } catch (InvalidKeySpecException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits off the 16-byte salt and the 12-byte IV, then decrypts and verifies the rest. A wrong
     * password or altered data fails the tag check with AEADBadTagException, a
     * BadPaddingException, so null is returned.
     */
    public static byte[] AESDncode(String screteKey, byte[] encrypted) {
        try {
            byte[] salt = Arrays.copyOfRange(encrypted, 0, AES_SALT_LENGTH);
            byte[] iv = Arrays.copyOfRange(encrypted, AES_SALT_LENGTH, AES_SALT_LENGTH + AES_IV_LENGTH);
            SecretKeySpec skeySpec = aesKey(screteKey, salt);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new GCMParameterSpec(128, iv));
            int offset = AES_SALT_LENGTH + AES_IV_LENGTH;
            byte[] result = cipher.doFinal(encrypted, offset, encrypted.length - offset);
            return result;
        } catch (InvalidKeySpecException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prints the current time as a quick manual check of getCurrentTime.
     */
    public static void main(String[] args) {
        String str = Utils.getCurrentTime();
        System.out.println(str);
    }
}
