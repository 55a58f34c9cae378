/*
 * Builds a binary playbill index of LPB file names for a screen of given width, height and color
 * type, and writes it as playbill.lpp. Callers pass the screen geometry to the constructor, chain
 * addLpbFile calls, then call a createLppFile overload, which serializes the data through
 * Lpp_data. The output is a 16-byte header followed by one 16-byte record per distinct name. A
 * package-private path builds the same layout from the .lpb files found in a folder.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaybillCreator {

    private int width;
    private int height;
    private int colorType;
    /**
     * Files registered by addLpbFile, in call order; each existed when it was added, but Lpp_data
     * checks again whether it still exists.
     */
    private List<File> lpbPaths = new ArrayList<>();

    private PlaybillCreator() {
    }

    public PlaybillCreator(int width, int height, int colorType) {
        this.width = width;
        this.height = height;
        this.colorType = colorType;
    }

    /**
     * A path that does not exist at call time throws IllegalArgumentException. Otherwise the path
     * is recorded and the method returns this, so calls can be chained. Duplicates are kept here
     * and collapsed later by Lpp_data.
     */
    public PlaybillCreator addLpbFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            throw new IllegalArgumentException("The lpd file **" + file.getName() + "** does't exists!");
        }
        lpbPaths.add(file);
        return this;
    }

    /**
     * Overwrites folderPath/playbill.lpp with an index of the registered files only. I/O failures
     * surface as RuntimeException, while a failure on close is only printed.
     */
    public void createLppFile(String folderPath) {
        File lppFile = new File(folderPath + "/playbill.lpp");

        FileOutputStream fileOutputStream = null;
        try {
            if (!lppFile.exists()) {
                lppFile.getParentFile().mkdirs();
                lppFile.createNewFile();
            }
            fileOutputStream = new FileOutputStream(lppFile);
            fileOutputStream.write(Lpp_data(null));//返回字节数组
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Works like the single-argument overload, but also lists each LpbFileInfo whose suffix is
     * exactly lpb; a null list behaves like that overload.
     */
    public void createLppFile(String folderPath, List<LpbFileInfo> lpbFileInfos) {
        File lppFile = new File(folderPath + "/playbill.lpp");

        FileOutputStream fileOutputStream = null;
        try {
            if (!lppFile.exists()) {
                lppFile.getParentFile().mkdirs();
                lppFile.createNewFile();
            }
            fileOutputStream = new FileOutputStream(lppFile);
            fileOutputStream.write(Lpp_data(lpbFileInfos));//返回字节数组
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Names come first from registered files that still exist and end in .lpb, then from lpbFiles
     * entries, formatted as name.lpb. NoReList keeps only the first occurrence of each name, so a
     * file registered twice, or also given in lpbFiles, yields one record.
     */
    private byte[] Lpp_data(List<LpbFileInfo> lpbFiles) {
        byte[] theFileName = new byte[12];

        NoReList<String> lpbNames = new NoReList<>();
        int lpbfile_num = 0;
        for (int i = 0; i < lpbPaths.size(); i++) {
            File file = lpbPaths.get(i);
            // 取文件后缀名，判断文件是否为指定格式的文件，如果是的话，获取文件名，加入到列表中
            if (file.exists() && file.getPath().substring(file.getPath().length() - 4).equals(".lpb")) {
                lpbfile_num++;
                lpbNames.add(file.getName());
            }
        }

        if (lpbFiles != null) {
            for (LpbFileInfo lpbFileInfo : lpbFiles) {
                if ("lpb".equals(lpbFileInfo.getSuffix())) {
                    lpbfile_num++;
                    lpbNames.add(String.format(Locale.getDefault(), "%s.%s", lpbFileInfo.getFileName(), lpbFileInfo.getSuffix()));
                }
            }
        }

        // The buffer holds the 16-byte header plus one 16-byte entry for each distinct name.
        byte[] bytes_lpp = new byte[16 + 16 * lpbNames.size()];
        int files_count = 0;
        // The running count above includes duplicates; it is replaced by the distinct-name count
        // so the header matches the records actually written.
        lpbfile_num = lpbNames.size();
        // Header bytes 0 to 15 are: magic LL, version bytes 0 and 1, then little-endian 16-bit
        // count, width and height, one colorType byte and five zeros. For example, width 320
        // (0x0140) is written as 0x40, 0x01, and values above 65535 keep only their low 16 bits.
        bytes_lpp[files_count++] = 'L';
        bytes_lpp[files_count++] = 'L';
        bytes_lpp[files_count++] = 0;//AB 表示 playBill的版本为1
        bytes_lpp[files_count++] = 1;//AB 表示 playBill的版本为1
        bytes_lpp[files_count++] = (byte) (lpbfile_num & 0xFF);
        bytes_lpp[files_count++] = (byte) (((lpbfile_num & 0xFF00) >> 8) & 0xff);
        bytes_lpp[files_count++] = (byte) (width & 0xff);
        bytes_lpp[files_count++] = (byte) (((width & 0xff00) >> 8) & 0xff);
        bytes_lpp[files_count++] = (byte) (height & 0xff);
        bytes_lpp[files_count++] = (byte) (((height & 0xff00) >> 8) & 0xff);
        bytes_lpp[files_count++] = (byte) colorType;
        bytes_lpp[files_count++] = 0;
        bytes_lpp[files_count++] = 0;
        bytes_lpp[files_count++] = 0;
        bytes_lpp[files_count++] = 0;
        bytes_lpp[files_count++] = 0;

        // Each record is the name's default-charset bytes, zero-padded to 12, followed by 1, 0, 0,
        // 0. theFileName is reallocated for each name so bytes of a longer previous name never
        // remain. A name longer than 12 bytes makes arraycopy throw IndexOutOfBoundsException.
        for (String lpbname : lpbNames) {
            System.arraycopy(lpbname.getBytes()
                    , 0, theFileName = new byte[12], 0, lpbname.getBytes().length);
            bytes_lpp[files_count++] = theFileName[0];
            bytes_lpp[files_count++] = theFileName[1];
            bytes_lpp[files_count++] = theFileName[2];
            bytes_lpp[files_count++] = theFileName[3];
            bytes_lpp[files_count++] = theFileName[4];
            bytes_lpp[files_count++] = theFileName[5];
            bytes_lpp[files_count++] = theFileName[6];
            bytes_lpp[files_count++] = theFileName[7];
            bytes_lpp[files_count++] = theFileName[8];
            bytes_lpp[files_count++] = theFileName[9];
            bytes_lpp[files_count++] = theFileName[10];
            bytes_lpp[files_count++] = theFileName[11];
            bytes_lpp[files_count++] = 1;
            bytes_lpp[files_count++] = 0;
            bytes_lpp[files_count++] = 0;
            bytes_lpp[files_count++] = 0;
        }


        // files_count ends at 16 + 16 × names, exactly the buffer length, so the copy holds the
        // whole buffer; two names give 48 bytes.
        byte temp[] = new byte[files_count];
        System.arraycopy(bytes_lpp, 0, temp, 0, temp.length);
        return temp;
    }


    /**
     * Indexes the .lpb files already in folderPath instead of the registered list, and prints I/O
     * errors instead of throwing them.
     */
    void createLppFileInTest(String folderPath) {
        File lppFile = new File(folderPath + "/playbill.lpp");

        FileOutputStream fileOutputStream = null;
        try {
            if (!lppFile.exists()) {
                lppFile.getParentFile().mkdirs();
                lppFile.createNewFile();
            }
            fileOutputStream = new FileOutputStream(lppFile);
            // playbill.lpp already exists when the folder is listed, but its .lpp suffix keeps it
            // out of the index.
            fileOutputStream.write(Lpp_data(folderPath, width, height));
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * The width and height parameters shadow the fields, and the color type is always written as
     * 1, whatever colorType holds. No deduplication happens here: each matching directory entry
     * gets its own record.
     */
    private byte[] Lpp_data(String folderPath, int width, int height) {
        byte[] theFileName = new byte[12];

        // listFiles returns null when folderPath is not a readable directory, which makes the loop
        // below throw NullPointerException. Record order follows the listing order, which is not
        // guaranteed.
        File[] files = new File(folderPath).listFiles();
        int files_size = 0;
        for (File file : files) {
            if (file.getPath().substring(file.getPath().length() - 4).equals(".lpb")) {
                files_size++;
            }
        }
        // The fixed 2048-byte buffer fits the 16-byte header plus 127 records; a folder with more
        // .lpb files throws ArrayIndexOutOfBoundsException.
        byte[] bytes_lpp = new byte[2048];
        int files_count = 0;
        bytes_lpp[files_count++] = 'L';
        bytes_lpp[files_count++] = 'L';
        bytes_lpp[files_count++] = 0;//AB 表示 playBill的版本为1
        bytes_lpp[files_count++] = 1;//AB 表示 playBill的版本为1
        bytes_lpp[files_count++] = (byte) (files_size & 0xFF);
        bytes_lpp[files_count++] = (byte) (((files_size & 0xFF00) >> 8) & 0xff);
        bytes_lpp[files_count++] = (byte) (width & 0xff);
        bytes_lpp[files_count++] = (byte) (((width & 0xff00) >> 8) & 0xff);
        bytes_lpp[files_count++] = (byte) (height & 0xff);
        bytes_lpp[files_count++] = (byte) (((height & 0xff00) >> 8) & 0xff);
        bytes_lpp[files_count++] = 1;
        bytes_lpp[files_count++] = 0;
        bytes_lpp[files_count++] = 0;
        bytes_lpp[files_count++] = 0;
        bytes_lpp[files_count++] = 0;
        bytes_lpp[files_count++] = 0;

        for (File file : files) {
            if (file.getPath().substring(file.getPath().length() - 4).equals(".lpb")) {
                String fileName = file.getName();
                System.arraycopy(fileName.getBytes()
                        , 0, theFileName = new byte[12], 0, fileName.getBytes().length);
                bytes_lpp[files_count++] = theFileName[0];
                bytes_lpp[files_count++] = theFileName[1];
                bytes_lpp[files_count++] = theFileName[2];
                bytes_lpp[files_count++] = theFileName[3];
                bytes_lpp[files_count++] = theFileName[4];
                bytes_lpp[files_count++] = theFileName[5];
                bytes_lpp[files_count++] = theFileName[6];
                bytes_lpp[files_count++] = theFileName[7];
                bytes_lpp[files_count++] = theFileName[8];
                bytes_lpp[files_count++] = theFileName[9];
                bytes_lpp[files_count++] = theFileName[10];
                bytes_lpp[files_count++] = theFileName[11];
                bytes_lpp[files_count++] = 1;
                bytes_lpp[files_count++] = 0;
                bytes_lpp[files_count++] = 0;
                bytes_lpp[files_count++] = 0;
            }
        }


        byte temp[] = new byte[files_count];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = bytes_lpp[i];
        }
        return temp;
    }
}
