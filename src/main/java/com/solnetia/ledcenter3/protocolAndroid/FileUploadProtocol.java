/*
 * Prepares a program for upload and hands it to FileUpload_Net. The source LPD/LPB files are
 * copied into a per-program working directory, a playbill.lpp is generated from them with
 * PlaybillCreator, and the list of file names, with the playbill last, is sent with
 * uploadMutilFile. Three entry points share this preparation and differ in how they send: a single
 * attempt, a loop that repeats the attempt on failure, and an append mode whose playbill is built
 * from the device's existing program file info and whose upload flag is true. Each has an overload
 * that passes socketcurrent as 0. The class registers itself as the FileUpload_Net listener and
 * forwards status and progress to an optional OnUploadListener.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件名 文件上传协议类
 */
public class FileUploadProtocol implements FileUpload_Net.OnUploadListener {

    /**
     * Optional; the callbacks below skip forwarding while it is null.
     */
    private OnUploadListener uploadlistener;

    public void setListener(OnUploadListener uploadlistener)
    {
        this.uploadlistener = uploadlistener;
    }

    /**
     * Delegates to the no-argument constructor, then stores the listener.
     */
    public FileUploadProtocol(OnUploadListener uploadlistener)
    {
        this();
        setListener(uploadlistener);
    }

    public FileUploadProtocol()
    {
    }

    /**
     * 上传文件--自定义协议上传
     * @param tempDir           临时目录，放置LPD/LPB文件，LPP文件生成并上传区域
     * @param lpdFilePaths      单个LPD/LPB文件列表
     * @param programID         节目ID
     * @param programTimeOut    节目超时
     * @param action            动作参数
     * @param host              主机地址
     * @param port              端口
     * @param program				 节目编号，也作为临时子目录名
     */
    public boolean uploadFile(String tempDir, List<String> lpdFilePaths, int programID, int programTimeOut, int action, String host, int port, int program)
    {
        // Same as the full overload with socketcurrent 0.
        return uploadFile(tempDir, lpdFilePaths, programID, programTimeOut, action, host, port, program, 0);
    }
    /**
     * 上传文件--自定义协议上传
     * @param tempDir           临时目录，放置LPD/LPB文件，LPP文件生成并上传区域
     * @param lpdFilePaths      单个LPD/LPB文件列表
     * @param programID         节目ID
     * @param programTimeOut    节目超时
     * @param action            动作参数
     * @param host              主机地址
     * @param port              端口
     * @param program				 节目编号，也作为临时子目录名
     */
    public boolean uploadFile(String tempDir, List<String> lpdFilePaths, int programID, int programTimeOut, int action, String host, int port, int program, int socketcurrent)
    {
        // Rejects a null or empty list before any directory is touched.
        if (lpdFilePaths == null || lpdFilePaths.isEmpty()) {
            throw new IllegalArgumentException("lpdFilePaths list must not be empty!");
        }
        //创建temp目录
        File tmpFile = new File(tempDir);
        // A missing temp directory is created along with its parents; an existing plain file at
        // that path is rejected.
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }
        else if(tmpFile.isFile()){
            throw new IllegalArgumentException("tempDir must be directory!");
        }
        //清空节目目录，以便放置新文件
        File targetDir = new File(tmpFile,String.valueOf(program));
        // The working directory is tempDir/<program>, so program 3 under /tmp/led gives
        // /tmp/led/3. An existing one is handed to Utils.deleteFiles so stale files are not
        // resent, and a missing one that cannot be created throws.
        if (targetDir.exists()) {
        	Utils.deleteFiles(targetDir);
        }
        else if(!targetDir.mkdir()){
        	throw new IllegalArgumentException("failed to makeLppDir!");
        }
        //生成playbill.lpp文件

        PlaybillCreator creator = new PlaybillCreator(programID, programTimeOut, action);
        List<String> sendMutilList = new ArrayList<String>();
        // Each source is registered with the playbill creator, copied into the working directory
        // under its bare file name, and listed by that name. Two sources with the same file name
        // therefore share one target name and appear twice in the list.
        for (int i = 0; i < lpdFilePaths.size(); i++) {
            String path = lpdFilePaths.get(i);
            creator.addLpbFile(path);
            File sourceFile = new File(path);
            Utils.copyFile(path, targetDir.getAbsolutePath() + File.separator + sourceFile.getName());
            sendMutilList.add(sourceFile.getName());
        }
        // The playbill name is appended after all sources, so it is sent last. The file itself is
        // written into the same directory by createLppFile on the next step.
        sendMutilList.add("playbill.lpp");
        creator.createLppFile(targetDir.getAbsolutePath());
        //文件上传
        FileUpload_Net net = new FileUpload_Net(host, port);
        // Registering this object routes FileUpload_Net's status and progress callbacks through
        // onStatus and onProcess below.
        net.setUploadlistener(this);

        return net.uploadMutilFile(targetDir.getAbsolutePath(), sendMutilList, "255.255.255.255", host, port, program, false, socketcurrent);
    }

    /**
     * 上传文件
     * @param tempDir           临时目录，放置LPD/LPB文件，LPP文件生成并上传区域
     * @param lpdFilePaths      单个LPD/LPB文件列表
     * @param programID         节目ID
     * @param programTimeOut    节目超时
     * @param action            动作参数
     * @param host              主机地址
     * @param port              端口
     * @param program			节目编号，也作为临时子目录名
     * @param retry 			重试次数，如果设置500,表示发送:第一次(+1), + 重试(+500) ，合计501 次
     */
    public boolean uploadFileRetryMode(String tempDir, List<String> lpdFilePaths, int programID, int programTimeOut, int action, String host, int port,int program,int retry)
    {
        // Same as the full retry overload with socketcurrent 0.
        return uploadFileRetryMode(tempDir, lpdFilePaths, programID, programTimeOut, action, host, port, program, retry, 0);
    }
    /**
     * 上传文件
     * @param tempDir           临时目录，放置LPD/LPB文件，LPP文件生成并上传区域
     * @param lpdFilePaths      单个LPD/LPB文件列表
     * @param programID         节目ID
     * @param programTimeOut    节目超时
     * @param action            动作参数
     * @param host              主机地址
     * @param port              端口
     * @param program			节目编号，也作为临时子目录名
     * @param retry 			重试次数，如果设置500,表示发送:第一次(+1), + 重试(+500) ，合计501 次
     */
    public boolean uploadFileRetryMode(String tempDir, List<String> lpdFilePaths, int programID, int programTimeOut, int action, String host, int port,int program,int retry, int socketcurrent)
    {
        if (lpdFilePaths == null || lpdFilePaths.isEmpty()) {
            throw new IllegalArgumentException("lpdFilePaths list must not be empty!");
        }
        //创建temp目录
        File tmpFile = new File(tempDir);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }
        else if(tmpFile.isFile()){
            throw new IllegalArgumentException("tempDir must be directory!");
        }
        //清空节目目录，以便放置新文件
        File targetDir = new File(tmpFile,String.valueOf(program));
        if (targetDir.exists()) {
        	Utils.deleteFiles(targetDir);
        }
        else if(!targetDir.mkdir()){
        	throw new IllegalArgumentException("failed to makeLppDir!");
        }
        //生成playbill.lpp文件

        PlaybillCreator creator = new PlaybillCreator(programID, programTimeOut, action);
        List<String> sendMutilList = new ArrayList<String>();
        for (int i = 0; i < lpdFilePaths.size(); i++) {
            String path = lpdFilePaths.get(i);
            creator.addLpbFile(path);
            File sourceFile = new File(path);
            Utils.copyFile(path, targetDir.getAbsolutePath() + File.separator + sourceFile.getName());
            sendMutilList.add(sourceFile.getName());
        }
        sendMutilList.add("playbill.lpp");
        creator.createLppFile(targetDir.getAbsolutePath());
        //文件上传
        FileUpload_Net net = new FileUpload_Net(host, port);
        net.setUploadlistener(this);
        // First attempt. The loop then repeats the same upload while it fails and retry is
        // positive, so retry 2 allows at most 3 attempts, and zero or a negative value allows only
        // the first.
        boolean uploadMutilFile =net.uploadMutilFile(targetDir.getAbsolutePath(), sendMutilList, "255.255.255.255", host, port, program,false, socketcurrent);
        while(!uploadMutilFile&& retry>0){
        	uploadMutilFile=net.uploadMutilFile(targetDir.getAbsolutePath(), sendMutilList, "255.255.255.255", host, port, program, false,socketcurrent);
        	retry--;
        }
        return uploadMutilFile;
    }
    
    /**
     * 上传文件（追加模式）
     * @param tempDir           临时目录，放置LPD/LPB文件，LPP文件生成并上传区域
     * @param lpdFilePaths      单个LPD/LPB文件列表
     * @param programID         节目ID
     * @param programTimeOut    节目超时
     * @param action            动作参数
     * @param host              主机地址
     * @param port              端口
     * @param program			节目编号，也作为临时子目录名
     */
    public boolean uploadFileAppend(String tempDir, List<String> lpdFilePaths, int programID, int programTimeOut, int action, String host, int port,int program)
    {
        // Same as the full append overload with socketcurrent 0.
        return uploadFileAppend(tempDir, lpdFilePaths, programID, programTimeOut, action, host, port, program, 0);
    }
    /**
     * 上传文件（追加模式）
     * @param tempDir           临时目录，放置LPD/LPB文件，LPP文件生成并上传区域
     * @param lpdFilePaths      单个LPD/LPB文件列表
     * @param programID         节目ID
     * @param programTimeOut    节目超时
     * @param action            动作参数
     * @param host              主机地址
     * @param port              端口
     * @param program			节目编号，也作为临时子目录名
     */
    public boolean uploadFileAppend(String tempDir, List<String> lpdFilePaths, int programID, int programTimeOut, int action, String host, int port,int program, int socketcurrent)
    {
        if (lpdFilePaths == null || lpdFilePaths.isEmpty()) {
            throw new IllegalArgumentException("lpdFilePaths list must not be empty!");
        }
        //创建temp目录
        File tmpFile = new File(tempDir);
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }
        else if(tmpFile.isFile()){
            throw new IllegalArgumentException("tempDir must be directory!");
        }
        //清空节目目录，以便放置新文件
        File targetDir = new File(tmpFile,String.valueOf(program));
        if (targetDir.exists()) {
        	Utils.deleteFiles(targetDir);
        }
        else if(!targetDir.mkdir()){
        	throw new IllegalArgumentException("failed to makeLppDir!");
        }
        //生成playbill.lpp文件

        PlaybillCreator creator = new PlaybillCreator(programID, programTimeOut, action);
        List<String> sendMutilList = new ArrayList<String>();
        for (int i = 0; i < lpdFilePaths.size(); i++) {
            String path = lpdFilePaths.get(i);
            creator.addLpbFile(path);
            File sourceFile = new File(path);
            Utils.copyFile(path, targetDir.getAbsolutePath() + File.separator + sourceFile.getName());
            sendMutilList.add(sourceFile.getName());
        }
        sendMutilList.add("playbill.lpp");
        //文件上传
        FileUpload_Net net = new FileUpload_Net(host, port);
        net.setUploadlistener(this);
        // In append mode the playbill is generated only after the FileUpload_Net exists, because
        // it takes the file info that getProgramFileInfos returns for this program. The playbill's
        // name was already added to the send list above.
        creator.createLppFile(targetDir.getAbsolutePath(),net.getProgramFileInfos(program));
        
        // Passes true as the append flag, unlike the other two modes, and makes a single attempt.
        boolean uploadMutilFile =net.uploadMutilFile(targetDir.getAbsolutePath(), sendMutilList, "255.255.255.255", host, port, program,true, socketcurrent);
        return uploadMutilFile;
    }
    
    /**
     * Drops the path and forwards the file number and status.
     */
    @Override
    public void onStatus(int fileNum, String path, int status) {
        if (uploadlistener != null) {
            uploadlistener.onStatus(fileNum, status);
        }
    }

    /**
     * Forwards progress unchanged.
     */
    @Override
    public void onProcess(int current, int total, int fileNum) {
        if (uploadlistener != null) {
            uploadlistener.onProcess(current, total, fileNum);
        }
    }

    /**
     * Callback interface for callers of this class; fileNum carries whatever value FileUpload_Net
     * reports.
     */
    public interface OnUploadListener {

        void onStatus(int fileNum, int status);

        void onProcess(int current, int total, int fileNum);
    }
    
    /**
     * Second listener shape, with the progress callback named onTcpProcess.
     */
    public interface OnMutilUploadListener {

        void onStatus(int fileNum, int status);

        void onTcpProcess(int current, int total, int fileNum);
    }
}
