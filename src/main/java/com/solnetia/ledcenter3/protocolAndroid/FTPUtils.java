/*
 * Wraps one shared Apache Commons Net FTPClient to upload, check, rename and delete single files
 * on a remote FTP server. initFTPSetting connects, logs in and stores the connection parameters.
 * The upload, rename and delete methods reconnect with those stored values whenever the client has
 * dropped, while isFileExist uses whatever connection is open. Uploads go into /dat/.uploadfile in
 * passive binary mode, with progress reported once per buffer of up to 10240 bytes, and existence
 * is checked under /dat. initFTPSetting must run once before the reconnect paths can work, because
 * until then the stored host, port and credentials are null or zero.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 文件名 ftp操作工具
 */

 class FTPUtils {

    /**
     * Lazily created singleton, so every caller of getInstance shares the one FTPClient and its
     * connection state.
     */
    private static FTPUtils ftpUtilsInstance;

    /**
     * Set by initFTPSetting and reused by the reconnect checks in deleteSingleFile,
     * uploadingSingleNew and changeFileName.
     */
    private  String ftpUrl;
    private  int ftpPort;
    private  String userName;
    private  String userPassword;
    private final String DIR_VIDISK_DAT = "/dat";
    private final String DIR_VIDISK_DAT_TEMP = "/dat/" + ".uploadfile";
    private FTPClient ftpClient = null;
    /**
     * Connect timeout in milliseconds, handed to FTPClient before connect.
     */
    private final int connectTimeout = 5000;

    static String LOCAL_CHARSET = "UTF-8";
    /**
     * The control connection uses this charset, so file names are turned into UTF-8 bytes and
     * those bytes are re-read as ISO-8859-1 characters, which map one to one. A name character
     * that takes two UTF-8 bytes becomes two Latin-1 characters and reaches the server as the same
     * two bytes.
     */
    static String SERVER_CHARSET = "ISO-8859-1";

    public static int number = 0;

    private FTPUtils(){
        ftpClient = new FTPClient();
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static FTPUtils getInstance() {
        if(ftpUtilsInstance == null) {
            ftpUtilsInstance = new FTPUtils();
        }
        return ftpUtilsInstance;
    }


    /**
     * @return boolean
     * @MethodName initFTPSetting
     * @Description 初始化FTP服务器
     */
    public boolean initFTPSetting(String ftpUrl, int ftpPort, String userName, String userPassword) {
        this.ftpUrl = ftpUrl;
        this.ftpPort = ftpPort;
        this.userName = userName;
        this.userPassword = userPassword;
        try {

            ftpClient.setConnectTimeout(connectTimeout);
            ftpClient.connect(ftpUrl, ftpPort);
            ftpClient.login(userName, userPassword);
            // The last reply is the answer to the login command, so a rejected login disconnects
            // and returns false even when connect succeeded.
            int reply = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                return false;
            }
            return true;
        } catch (SocketException e) {
            e.printStackTrace();
            // Disconnects after a failed connect or login so that the next isConnected check
            // starts a fresh attempt.
            closeQuietly();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly();
            return false;
        }
    }

    private void closeQuietly() {
        if (ftpClient.isConnected()) {
            try {
                ftpClient.disconnect();
            } catch (IOException ignored) {
            }
        }
    }
    
    /**
     * @return boolean
     * @MethodName disconnectFTP
     * @Description 断开ftp连接
     */
    public boolean disconnectFTP() {

        try {
            // Logout is sent only while connected; an already disconnected client still yields
            // true.
            if (ftpClient.isConnected()) {
                ftpClient.logout();
                ftpClient.disconnect();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @return void
     * @throws IOException
     * @MethodName deleteSingleFile
     * @Description 删除单个文件
     */
    public void deleteSingleFile(String fileName) throws IOException {
        // Reconnects with the stored settings first. If that fails, the delete is skipped
        // silently, while an IOException from dele itself propagates to the caller.
        if(!ftpClient.isConnected()) {
            if(!initFTPSetting(ftpUrl, ftpPort, userName, userPassword)) {
                return;
            }
        }
        ftpClient.dele(fileName);
    }

    /**
     * @return boolean
     * @MethodName uploadingSingleNew
     * @Description 上传单个文件,上传至dat/.uploadfile目录
     */
    public boolean uploadingSingleNew(File singleFile, String newName, ExternalNetworkSendProtocol.OnTcpNetWorkListener listener) {

        BufferedInputStream inStream = null;
        OutputStream outStream = null;

        try {
            if(!ftpClient.isConnected()) {
                if(!initFTPSetting(ftpUrl, ftpPort, userName, userPassword)) {
                    return false;
                }
            }
            //切换到上传目录
            if (!ftpClient.changeWorkingDirectory(DIR_VIDISK_DAT_TEMP)) {
                //如果目录不存在创建目录
                ftpClient.makeDirectory(DIR_VIDISK_DAT_TEMP);
                ftpClient.changeWorkingDirectory(DIR_VIDISK_DAT_TEMP);
            }

            ftpClient.setBufferSize(10240);
            ftpClient.setControlEncoding(SERVER_CHARSET);
            //被动模式
            ftpClient.enterLocalPassiveMode();

            //设置文件类型（二进制）
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);


            // Total size used for progress callbacks. currentLength grows by each chunk read, so a
            // 25000-byte file reports 10240, 20480 and then 25000.
            long allLength = singleFile.length();
            long currentLength = 0;
            //设置上传文件
            inStream = new BufferedInputStream(new FileInputStream(singleFile));
            int n;
            byte[] buff = new byte[10240];
            // storeFileStream opens the data connection for the converted name. It returns null
            // when the server refuses the store, and the upload then returns false.
            outStream = ftpClient.storeFileStream(new String(newName.getBytes(LOCAL_CHARSET), SERVER_CHARSET));
            if (outStream == null) {
                return false;
            }
            while ((n = inStream.read(buff)) != -1) {
                System.out.println("n = " + n);
                outStream.write(buff, 0, n);
                outStream.flush();

                currentLength += n;

                if(listener != null) {
                    listener.onTcpProcess(currentLength, allLength, 13);
                }
            }
            // Closing the data stream before completePendingCommand lets the server finish the
            // transfer and send its final reply; a negative reply makes the upload return false.
            outStream.close();
            if (!ftpClient.completePendingCommand()) {
                return false;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            //关闭输入流
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //关闭输出流
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }


    /**
     * @return boolean
     * @MethodName isFileExist
     * @Description 查看文件是否存在
     */
    public boolean isFileExist(String newName) {
        FTPFile[] files = null;
        try {
            // Lists the single path /dat/<newName> on the current connection. Any non-empty
            // listing counts as existing, and an IOException counts as absent.
            files = ftpClient.listFiles(DIR_VIDISK_DAT + "/" + newName);
            if(files != null && files.length > 0) {
                System.out.println("files size:" + files[0].getSize());
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * @return boolean
     * @MethodName changeFileName
     * @Description 修改文件名
     */
    public boolean changeFileName(String oldFileName, String newFileName) {

        boolean rt = false;

        if(!ftpClient.isConnected()) {
            if(!initFTPSetting(ftpUrl, ftpPort, userName, userPassword)) {
                return false;
            }
        }

        try {
            // rename returns the server's success as a boolean; an IOException is logged and
            // reported as false.
            rt = ftpClient.rename(oldFileName, newFileName);
        } catch (IOException e) {
            e.printStackTrace();
            rt = false;
        }
        return rt;
    }
}
