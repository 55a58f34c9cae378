/*
 * Wraps one RemoteConnectProtocol instance as a facade for driving LED controller cards through a
 * remote server: logging in, listing cards, locking one card, then sending commands, program files
 * and queries to it. Many command methods build a raw command byte array by hand, wrap it first
 * with ControlGetProtocol.packForeignDataWithSinglePack and then with
 * RemoteProtocolPack.packageForienData, and send it on channel 1 through
 * LmServer_SendPacketData_Net. The device ID remembered by LmServer_LockCard is shared state:
 * every method that relies on mDeviceID ends in an IllegalArgumentException while it is null, so
 * the call order is login, lock, then commands. Status and progress callbacks from the protocol
 * object are forwarded to an optional listener. Methods that take an explicit deviceID bypass the
 * stored ID and mostly delegate straight to the protocol object.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LMServerConn
{
    /**
     * Null until LmServer_LockCard gets result 1; only that method assigns it, and the no-argument
     * methods below use it as their target card.
     */
    private String mDeviceID;
    private RemoteConnectProtocol remoteConnectProtocol;
    /**
     * May stay null; both forwarding callbacks check it on each call, so setListener can be called
     * before or after connecting.
     */
    private OnRemoteSendListener listener;

    public void setListener(OnRemoteSendListener listener) {
        this.listener = listener;
    }

    public LMServerConn(){
        remoteConnectProtocol = new RemoteConnectProtocol();
        // The callback is registered once per instance; onStatus is passed through unchanged,
        // while onTcpProcess forwards only its first two values as index and total, dropping the
        // third.
        remoteConnectProtocol.initListener(new RemoteConnectProtocol.OnTcpListener() {
            @Override
            public void onStatus(int i, int i1) {
                if (listener != null) {
                    listener.onStatus(i, i1);
                }
            }

            @Override
            public void onTcpProcess(int i, int i1, int i2) {
                if (listener != null) {
                    listener.onProcess(i, i1);
                }
            }
        });
    }
    public interface OnRemoteSendListener {
        void onStatus(int status, int code);
        void onProcess(int nIndex, int nTotal);

    }

    /**
     * 登录,返回登录结果
     */
    public int LmServer_Login(String URL, int port, String user, String passWord)
    {
        // Only user and password are validated here; URL and port go to loginAndConnect unchecked,
        // and its int result is returned unchanged.
        if (user == null)
            throw new IllegalArgumentException("userName can't be null");
        if (passWord == null)
            throw new IllegalArgumentException("password can't be null");

        return remoteConnectProtocol.loginAndConnect(URL,port,user,passWord);
    }

    /**
     * 获取显示屏控制器列表
     *
     * @return 控制器列表
     */
    public List<CardDevice> getCardDevices()
    {
        return remoteConnectProtocol.getDevices();
    }

    /**
     * 设置模块显示参数
     *
     * @param ModuleAddr    地址
     * @param Play_Mode     播放方式
     */
    public int setPogramModule(int ModuleAddr, int Play_Mode) {
        if (mDeviceID == null)
            throw new IllegalArgumentException("device'ID is null, check if [Lock_Card] was succeed");

        // Fixed 40-byte command; Java zero-fills new arrays, so every byte not written below is
        // sent as 0.
        byte[] cmd = new byte[40];

        cmd[0] = (byte) 0x81;
        cmd[1] = 0x7;
        // Splits the 16-bit address big-endian, e.g. ModuleAddr 0x0102 gives cmd[2]=0x01 and
        // cmd[3]=0x02; bits above 16 are dropped.
        cmd[2] = (byte) ((ModuleAddr & 0xff00) >> 8);
        cmd[3] = (byte) (ModuleAddr & 0x00ff);
        cmd[4] = (byte) ((Play_Mode & 0xff00) >> 8);
        cmd[5] = (byte) (Play_Mode & 0x00ff);
        cmd[6] = 0x01; //输入效果
        cmd[7] = 0x01; //退出效果
        // Address and play mode are written a second time at offsets 28 to 31, copying the bytes
        // already computed.
        cmd[28] = cmd[2];
        cmd[29] = cmd[3];
        cmd[30] = cmd[4];
        cmd[31] = cmd[5];
        cmd[32] = (byte) 0x0000;
        // Packed by the single-pack helper first, then framed as foreign data for the server.
        byte[] lpFrame = RemoteProtocolPack.packageForienData(ControlGetProtocol.packForeignDataWithSinglePack(cmd));

        return LmServer_SendPacketData_Net(mDeviceID, lpFrame);
    }
    /**
     * Has no mDeviceID check of its own; a null ID surfaces as IllegalArgumentException from
     * LmServer_SendPacketData after the command has been built.
     */
    public int sendSimpleText(int wFontID, String lpszProgName, int wBkColorID, int wColorID, int wPlaySpeed, int wEffect,
                              int wStayTime, int wAlignMode, int wEndEffect){
        // Seven header bytes plus three per character, with room for one extra character: for "AB"
        // the size is (2+1)*3+7=16, characters fill offsets 7 to 12 and offsets 13 to 15 stay
        // zero.
        byte[] cmd = new byte[(lpszProgName.length() + 1) * 3 + 7];
        cmd[0] = 2;
        cmd[1] = (byte) wFontID;         //字体大小
        int mEffect = wEffect;
        // The caller's effect number is remapped to the code the command expects, e.g. 0 becomes
        // 255 (see getCorrectEffectValue).
        mEffect = getCorrectEffectValue(mEffect);
        cmd[2] = (byte) mEffect;       //特技
        // Packs alignment in the low bits and the end effect times 4 above it, e.g. align 1 with
        // end effect 2 gives 9; these stay apart only while wAlignMode is below 4.
        cmd[3] = (byte) (wAlignMode + wEndEffect * 4);//对齐、擦除
        cmd[4] = (byte) wPlaySpeed;      //速度
        // Stay time goes high byte first, e.g. 300 gives 0x01 then 0x2C.
        cmd[5] = get8HighByte(wStayTime);        //停留时间
        cmd[6] = getLowByte(wStayTime);

        for (int i = 0; i < lpszProgName.length(); i++)
        {      //添加显示数据
            // Per-character colour byte is background times 16 plus foreground, e.g. background 2
            // and foreground 3 give 0x23.
            cmd[i * 3 + 7] = (byte) (wBkColorID * 16 + wColorID);
            // Each char (one UTF-16 unit) is encoded on its own into exactly two bytes by
            // getStringCode.
            byte[] mByteCode = getStringCode(lpszProgName.substring(i, i + 1));
            cmd[i * 3 + 7 + 1] = mByteCode[0];
            cmd[i * 3 + 7 + 2] = mByteCode[1];

        }
        byte[] lpFrame = RemoteProtocolPack.packageForienData(ControlGetProtocol.packForeignDataWithSinglePack(cmd));
        return LmServer_SendPacketData_Net(mDeviceID, lpFrame);
    }
    /**
     * 发送模块文本
     *
     * @param ModuleAddr  模块地址
     * @param wText  内容
     * @param wColor  字体颜色
     * @param wDisplayMode 显示模式
     * @param wPlayMode      播放方式
     * @param wPlaySpeed     播放速度
     * @param wEntryEffect   进入效果
     * @param wExitEffect    退出效果
     * @return
     */
    public int sendModuleProgramText(int ModuleAddr, String wText, int wColor, int wDisplayMode, int wPlayMode, int wPlaySpeed, int wEntryEffect, int wExitEffect)
    {
        if (mDeviceID == null)
            throw new IllegalArgumentException("device'ID is null, check if [Lock_Card] was succeed");;

        // 17 header bytes followed by a 3-byte colour/code triple per character of wText.
        byte[] cmd = new byte[17 + 3 * wText.length()];
        cmd[0] = (byte) 0x85;
        cmd[1] = 0;
        cmd[2] = 0;
        cmd[3] = 0x0;
        cmd[4] = 0x0;
        // Only the low 8 bits of ModuleAddr are kept.
        cmd[5] = (byte) ModuleAddr;      // 模块地址
        cmd[6] = 0x1;         //节目号
        cmd[7] = 0x31;        //内容标识-- 文字
        cmd[8] = 0;         //保留
        // Play mode 1 selects attribute 0 together with the value 10 in cmd[13]; any other mode
        // gives attribute 3 and 0.
        cmd[9] = (byte) ((wPlayMode == 1) ? 0 : 3);// 属性
        cmd[10] = 0;        //停留时间
        cmd[11] = 0;
        cmd[12] = 0;
        cmd[13] = (byte) ((wPlayMode == 1) ? 10 : 0);// 停留时间
        // Packs speed into the low bits, entry effect times 4 and exit effect times 16, e.g. speed
        // 2, entry 1, exit 3 gives 2+4+48=54; the fields only stay apart while speed and entry
        // effect are below 4.
        int mEffect = 0; //对齐
        mEffect += wPlaySpeed;
        mEffect += wEntryEffect * 4;
        mEffect += wExitEffect * 16;
        cmd[14] = (byte) mEffect;
        cmd[15] = 0;         //进入特技时间
        cmd[16] = 1;     // 区域号
        int add = 17;
        for (int i = 0; i < wText.length(); i++)
        {          //添加显示数据
            // Integer division drops the remainder, e.g. display mode 1 with colour 24 gives
            // 16+3=19.
            cmd[i * 3 + add] = (byte) (wDisplayMode * 16 + wColor / 8);//颜色+ 背景颜色： （显示模式 N 16）+ （彩屏 0 单色  1双色 3 彩色）
            byte[] mByteCode = getStringCode(wText.substring(i, i + 1));   //字符内码
            cmd[i * 3 + add + 1] = mByteCode[0];
            cmd[i * 3 + add + 2] = mByteCode[1];
        }
        byte[] lpFrame = RemoteProtocolPack.packageForienData(ControlGetProtocol.packForeignDataWithSinglePack(cmd));
        return LmServer_SendPacketData_Net(mDeviceID, lpFrame);
    }

    /**
     * 发送模块图片
     *
     * @param ModuleAddr  模块地址
     * @param wPlayMode       播放方式
     * @param imgPath       图片路径
     * @return true发送成功，否则反之
     */
    public boolean sendModuleProgramImage(int ModuleAddr, int wPlayMode, String imgPath)
    {
        if (mDeviceID == null)
            throw new IllegalArgumentException("device'ID is null, check if [Lock_Card] was succeed");;

        // Unlike the text commands, image packing and sending happen entirely inside the protocol
        // object, which returns a boolean.
        return remoteConnectProtocol.sendModuleProgramImage(mDeviceID, ModuleAddr, wPlayMode, imgPath);
    }

    /**
     * 马上获取屏幕截图，保存为screenShot.png
     */
    public int LmServer_GetScreenshot()
    {
        if (mDeviceID == null)
            throw new IllegalArgumentException("device'ID is null, check if [Lock_Card] was succeed");;

        // A relative name, so the file is resolved against the process working directory.
        return remoteConnectProtocol.getProgramScreenshot(mDeviceID, "screenShot.png");
    }

    /**
     * 马上获取屏幕截图
     *
     * @param filePath    获取截图保存的路径
     */
    public int LmServer_GetScreenshot(String filePath)
    {
        if (mDeviceID == null)
            throw new IllegalArgumentException("device'ID is null, check if [Lock_Card] was succeed");;
        // filePath is handed over unchecked; only the stored device ID is validated.
        return remoteConnectProtocol.getProgramScreenshot(mDeviceID, filePath);
    }
    /**
     * 删除模块节目；多个模块使用&分隔
     *
     * @param ModuleAddr  模块地址
     */
    public int deleteModulePrograms(String ModuleAddr) {
        if (mDeviceID == null)
            throw new IllegalArgumentException("device'ID is null, check if [Lock_Card] was succeed");;


        // Addresses are separated by '&', e.g. "3&5" yields the command {0x84, 0x01, 2, 3, 5}.
        String[] moduleAddrs = ModuleAddr.split("&");
        // Three header bytes plus one byte per address; the count byte at cmd[2] wraps above 255
        // addresses.
        byte[] cmd = new byte[3 + moduleAddrs.length];

        cmd[0] = (byte) 0x84;
        cmd[1] = 0x01;
        cmd[2] = (byte) moduleAddrs.length;
        for (int i = 0; i < moduleAddrs.length; i++)
            cmd[i + 3] = (byte) Integer.parseInt(moduleAddrs[i]);

        byte[] lpFrame = RemoteProtocolPack.packageForienData(ControlGetProtocol.packForeignDataWithSinglePack(cmd));
        return LmServer_SendPacketData_Net(mDeviceID, lpFrame);
    }
    /**
     * 获取正在播放的节目
     * @return PlayingProgram 当前正在播放的节目
     */
    public PlayingProgram getPlayingProgram()
    {
        if (mDeviceID == null)
            throw new IllegalArgumentException("device'ID is null, check if [Lock_Card] was succeed");;

        // Both the query and the parsing of the reply into PlayingProgram happen in the protocol
        // object.
        return remoteConnectProtocol.getPlayingProgram(mDeviceID);
    }

    /**
     * 单个获取节目内容
     * @param programNo 要获取的节目编号
     * @return 节目内容
     */
    public String getProgramContent(int programNo)
    {
        if (mDeviceID == null)
            throw new IllegalArgumentException("device'ID is null, check if [Lock_Card] was succeed");;

        return remoteConnectProtocol.getProgramContent(mDeviceID, programNo);
    }

    /**
     * 获取多个节目
     * @return 包含多个节目播放信息的列表
     */
    public List<PlayingProgram> getMultiProgramContent() {
        if (mDeviceID == null)
            throw new IllegalArgumentException("device'ID is null, check if [Lock_Card] was succeed");;

        // Each entry in the returned list describes one program as reported by the card.
        return remoteConnectProtocol.getMultiProgramContent(mDeviceID);
    }


    /**
     * 注销
     */
    public void LmServer_Logout()
    {
        // Closes the protocol's socket; the stored mDeviceID and listener are left as they are.
        remoteConnectProtocol.uninstallSocket();
    }

    /**
     * 锁定控制卡，结果为1时记住设备ID
     */
    public int LmServer_LockCard(String deviceID)
    {
        if (deviceID == null)
            throw new IllegalArgumentException("deviceID can't be null");

        // The same lockCard call both locks (true) and unlocks (false); only result 1 updates the
        // stored ID, so a failed lock keeps any previous one.
        int result = remoteConnectProtocol.lockCard(deviceID, true);
        if (result == 1)
            mDeviceID = deviceID;
        return result;
    }

    /**
     * 取消锁定控制卡
     */
    public int LmServer_UnLockCard()
    {
        // Targets the card remembered by the last successful lock, so it throws
        // IllegalArgumentException if no lock has succeeded yet.
        return LmServer_UnLockCard(mDeviceID);
    }
    /**
     * 取消锁定控制卡
     * @param deviceID 虚拟设备ID
     */
    @Deprecated
    public int LmServer_UnLockCard(String deviceID)
    {
        if (deviceID == null)
            throw new IllegalArgumentException("deviceID can't be null");

        return remoteConnectProtocol.lockCard(deviceID, false);
    }

    /**
     * 发送异步远程数据包，一般用于网络连接
     */
    public int LmServer_SendPacketData_Net(String deviceID, byte[] packetData)
    {
        // Channel byte 1; the GPRS variant below differs only in using 2.
        return LmServer_SendPacketData(deviceID, (byte) 1, packetData);
    }

    /**
     * 发送异步远程数据包，一般用于GPRS连接
     */
    public int LmServer_SendPacketData_GPRS(String deviceID, byte[] packetData)
    {
        return LmServer_SendPacketData(deviceID, (byte) 2, packetData);
    }

    /**
     * 发送异步远程数据包
     *
     * @param deviceID            虚拟设备ID
     * @param port          通道，1网络，2 GPRS
     * @param packetData 待发送的数据包
     */
    private int LmServer_SendPacketData(String deviceID, byte port, byte[] packetData)
    {
        // 检查数据合法性
        if (deviceID == null)
            throw new IllegalArgumentException("deviceID can't be null");
        if (packetData == null)
            throw new IllegalArgumentException("packetData can't be null");

        // Returns the protocol's int result unchanged.
        return remoteConnectProtocol.sendPacketData(deviceID, port, packetData);
    }

    /**
     * 接收远程数据包
     */
    public int[] LmServer_RecvCommPacket()
    {
        // Returns whatever packet the protocol object has received, as an int array.
        return remoteConnectProtocol.receiveData();
    }

    /**
     * 生成lpp并将temp中的文件上传到控制卡中(网络)
     *
     * @param lpdFilePaths    包含节目文件的路径(lpb/lpd)，允许不同文件放置在不同路径
     * @param width           屏的分辨率宽度
     * @param height          屏的分辨率高度
     * @param orientationMode 屏的横竖屏情况
     */
    public int LmServer_SendProgramFiles_Net(String deviceID, String tempDir, List<String> lpdFilePaths, int width,
                                             int height, int orientationMode) {
        // Replace mode: isAppend false, so the generated playbill lists only the files passed in.
        return LmServer_SendProgramFiles((byte)1, deviceID, tempDir, lpdFilePaths, width, height, orientationMode, false);
    }
    /**
     * 追加模式,生成lpp并将temp中的文件上传到控制卡中(网络)
     *
     * @param lpdFilePaths    包含节目文件的路径(lpb/lpd)，允许不同文件放在不同路径
     * @param width           屏的分辨率宽度
     * @param height          屏的分辨率高度
     * @param orientationMode 屏的横竖屏情况
     */
    public int LmServer_SendProgramFilesAppend_Net(String deviceID, String tempDir, List<String> lpdFilePaths, int width,
                                                   int height, int orientationMode) {
        // Append mode: the playbill also takes in the program file infos already on the card.
        return LmServer_SendProgramFiles((byte)1, deviceID, tempDir, lpdFilePaths, width, height, orientationMode, true);
    }

    /**
     * 发送心跳包
     */
    public int LmServer_SendHeartbeatPacket()
    {
        // Independent of the stored device ID; goes straight to the protocol connection.
        return remoteConnectProtocol.sendHeartbeatPacket();
    }
    /**
     * 追加模式,生成lpp并将temp中的文件上传到控制卡中(GPRS)
     *
     * @param lpdFilePaths    包含节目文件的路径(lpb/lpd)，允许不同文件放在不同路径
     * @param width           屏的分辨率宽度
     * @param height          屏的分辨率高度
     * @param orientationMode 屏的横竖屏情况
     */
    public int LmServer_SendProgramFilesAppend_GPRS(String deviceID, String tempDir, List<String> lpdFilePaths, int width,
                                                    int height, int orientationMode) {
        return LmServer_SendProgramFiles((byte)2, deviceID, tempDir, lpdFilePaths, width, height, orientationMode, true);
    }

    /**
     * 生成lpp并将temp中的文件上传到控制卡中(GPRS)
     *
     * @param lpdFilePaths 包含节目文件的路径(lpb/lpd)，允许不同文件放在不同路径
     * @param width           屏的分辨率宽度
     * @param height          屏的分辨率高度
     * @param orientationMode 屏的横竖屏情况
     */
    public int LmServer_SendProgramFiles_GPRS(String deviceID, String tempDir, List<String> lpdFilePaths, int width,
                                              int height, int orientationMode) {
        return LmServer_SendProgramFiles((byte)2, deviceID, tempDir, lpdFilePaths, width, height, orientationMode, false);
    }
    private int LmServer_SendProgramFiles(byte port, String deviceID, String tempDir, List<String> lpdFilePaths, int width,
                                          int height, int orientationMode, boolean isAppend){
        // 检查数据合法性
        if (deviceID == null)
            throw new IllegalArgumentException("deviceID can't be null");
        if (lpdFilePaths == null)
            throw new IllegalArgumentException("lpdFilePaths list must not be empty!");

        // The temp directory is created with any missing parents; an existing plain file at that
        // path is rejected.
        File temp = new File(tempDir);
        if (!temp.exists())
        {
            temp.mkdirs();
        }
        else if (temp.isFile())
        {
            throw new IllegalArgumentException("tempDir must be directory!");
        }

        // 先判断lpp的存储文件夹存不存在，不存在则创建，存在则清空
        File lppDir = new File(temp, deviceID);
        // Each device gets its own subfolder under tempDir; an existing one is emptied so files
        // from an earlier upload are not sent again, otherwise a single mkdir suffices because
        // tempDir now exists.
        if (lppDir.exists())
        {
            // 删除文件夹下所有文件
            Utils.deleteFiles(lppDir);
        }
        else
        {
            if (!lppDir.mkdir())
                throw new IllegalArgumentException("failed to makeLppDir!");
        }

        // 生成播放单，并将文件复制到lppDir中
        PlaybillCreator playbillCreator = new PlaybillCreator(width, height, orientationMode);
        // Collects bare file names, which the upload resolves against lppDir.
        List<String> fileNames = new ArrayList<String>();
        // Each source path is registered with the playbill creator and copied under its base name;
        // two paths with the same base name overwrite one copy and appear twice in the list.
        for (int index = 0; index < lpdFilePaths.size(); index++)
        {
            String lpdFilePath = lpdFilePaths.get(index);
            playbillCreator.addLpbFile(lpdFilePath);
            // 将文件复制到临时的lpp文件夹中并将名字填入
            File file = new File(lpdFilePath);
            Utils.copyFile(lpdFilePath, lppDir.getAbsolutePath() + File.separator + file.getName());
            fileNames.add(file.getName());
        }
        // The generated playbill is always uploaded too, listed once even if an input already has
        // that name.
        if (!fileNames.contains("playbill.lpp"))
            fileNames.add("playbill.lpp");

        // 生成lpp
        if (isAppend){
            // Queries the card on the same channel for its existing program files before writing
            // playbill.lpp into lppDir.
            playbillCreator.createLppFile(lppDir.getAbsolutePath(), remoteConnectProtocol.getProgramFileInfos(deviceID,port));
        }
        else {
            playbillCreator.createLppFile(lppDir.getAbsolutePath());
        }

        // Uploads the folder contents by name on the chosen channel, passing the append flag on to
        // the protocol.
        return remoteConnectProtocol.uploadMutilFile(deviceID, lppDir.getAbsolutePath(), fileNames, port, isAppend);
    }
    /**
     * 收集节目文件名并加上playbill.lpp
     *
     * @param lpdFilePaths    包含节目文件的路径(lpb/lpd)，允许不同文件放在不同路径
     */
    private void LmServer_SendProgramFiles(List<String> lpdFilePaths){
        // 检查数据合法性
        if (lpdFilePaths == null || lpdFilePaths.isEmpty())
            throw new IllegalArgumentException("lpdFilePaths list must not be empty!");

        List<String> fileNames = new ArrayList<String>();
        for (int index = 0; index < lpdFilePaths.size(); index++)
        {
            String lpdFilePath = lpdFilePaths.get(index);
            File file = new File(lpdFilePath);
            fileNames.add(file.getName());
        }
        fileNames.add("playbill.lpp");
    }

    /**
     *    使用选中编号，启动或停止LED显示的编号
     * @param deviceID      虚拟设备ID
     * @param bIsUseSelectProgram  false为停止节目选中，true为启动节目选中
     * @param bSelectProgramNo  节目编号的数组
     */
    public int LmServer_SelectProgram(String deviceID, boolean bIsUseSelectProgram, byte[] bSelectProgramNo) {
        // Layout is opcode 8, start/stop flag, count, then the program numbers, e.g. true with {1,
        // 3} gives {8, 1, 2, 1, 3}; a null array throws NullPointerException.
        byte [] sendBuffer = new byte[3+bSelectProgramNo.length];
        sendBuffer[0] = (byte)0x8;
        sendBuffer[1] = (byte)(bIsUseSelectProgram?1:0);
        sendBuffer[2] = (byte)bSelectProgramNo.length;
        System.arraycopy(bSelectProgramNo, 0, sendBuffer, 3, bSelectProgramNo.length);
        return LmServer_SendPacketData_Net(deviceID, RemoteProtocolPack.packageForienData(ControlGetProtocol.packForeignDataWithSinglePack(sendBuffer)));
    }


    /**
     *    退出节目选中
     * @param deviceID  虚拟设备ID
     */
    public int LmServer_ExitSelectProgram(String deviceID) {
        // Fixed three-byte command: opcode 8, flag 1 and a program count of 0.
        byte []sendBuffer = new byte[]{0x8, 0x01, 0};
        return LmServer_SendPacketData_Net(deviceID, RemoteProtocolPack.packageForienData(ControlGetProtocol.packForeignDataWithSinglePack(sendBuffer)));
    }

    /**
     *    设置变量的内容
     * @param deviceID      虚拟设备ID
     * @param Send_Flag     是否发送该命令
     * @param VariableNo    变量编号
     * @param VariableValue 变量的内容
     */
    public int LmServer_SetVariableValue(String deviceID, boolean Send_Flag, int VariableNo, byte[]... VariableValue){
        // Collects one length byte and one content array per variable value, in argument order.
        List lengthList = new ArrayList();
        List contentList = new ArrayList();
        for(byte[] buffer : VariableValue) {
            // sizeof stores the content length minus one, capped at 32, e.g. a 5-byte value gives
            // 4 and a 40-byte value gives 32.
            byte length = sizeof(buffer);
            lengthList.add((byte)length);
            contentList.add(buffer);
        }

        // Size is 3 header bytes plus one length byte per value plus sizeof+1 content bytes per
        // value, e.g. values of 5 and 40 bytes give 3+2+5+33=43.
        byte [] sendBuffer = new byte[3 + lengthList.size() + ListSumBytes(contentList)];
        sendBuffer[0] = 10;
        sendBuffer[1] = (byte)(Send_Flag?1:0);
        sendBuffer[2] = (byte)VariableNo;

        for(int i=0; i<lengthList.size(); ++i) {
            sendBuffer[3+i] = (byte) lengthList.get(i);
        }

        int sendLength = 0;
        for(int i=0; i<contentList.size(); ++i){
            // Copies sizeof+1 bytes per value, so a value longer than 33 bytes is cut to its first
            // 33; an empty value gives length byte 0xFF and copies nothing.
            System.arraycopy(contentList.get(i),0,sendBuffer,3+lengthList.size()+sendLength,sizeof((byte[])contentList.get(i)) + 1);
            sendLength += sizeof((byte[])contentList.get(i)) + 1;
        }
        return LmServer_SendPacketData_Net(deviceID, RemoteProtocolPack.packageForienData(ControlGetProtocol.packForeignDataWithSinglePack(sendBuffer)));
    }

    // 变量长度字节：内容长度减一，最大为32
    private byte sizeof(byte[] buffer){
        // An empty array yields -1 here.
        int length = buffer.length - 1;
        byte max = 32;
        if(length > max){
            length = max;
        }
        return (byte)length;
    }

    /**
     *    获取变量的内容
     *
     * @param deviceID      虚拟设备ID
     */
    public int[] LmServer_GetVariableValue(String deviceID) {
        // Reply parsing is left to the caller; the raw packet is returned as ints.
        int[] packetData = remoteConnectProtocol.GetVariableValue(deviceID);
        return packetData;
    }

    /**
     * 获取远程端已经上传的节目的信息
     * @param deviceID 虚拟设备ID
     * @return
     */
    public List<LpbFileInfo> LmServer_GetLpbFileInfos(String deviceID)
    {
        if (deviceID == null)
            throw new IllegalArgumentException("deviceID can't be null");
        // This query always uses channel 1.
        return remoteConnectProtocol.getProgramFileInfos(deviceID, (byte)1);
    }

    /**
     * 获取用户区的剩余空间
     *
     * @param deviceID 虚拟设备ID
     * @return
     */
    public long LmServer_GetFreeSpace(String deviceID)
    {
        if (deviceID == null)
            throw new IllegalArgumentException("deviceID can't be null");
        return remoteConnectProtocol.getUserDiscRemainingSpace(deviceID);
    }

    /**
     * 删除远程端的LPB文件
     * @param deviceID              虚拟设备ID
     * @param LpbFileNameWithSuffix 带后缀的LPB文件名
     */
    public int LmServer_DeleteLpb(String deviceID, String LpbFileNameWithSuffix)
    {
        if (LpbFileNameWithSuffix == null)
            throw new IllegalArgumentException("LpbFileNameWithSuffix can't be null");

        // Only the file name is checked here; deviceID goes to the protocol unchecked.
        return remoteConnectProtocol.deleteFile(deviceID, LpbFileNameWithSuffix);
    }

    /**
     * Always returns two bytes; if encoding throws, the stack trace is printed and {0, 0} is
     * returned.
     */
    private byte[] getStringCode(String text){
        byte[] code = new byte[2];
        try {
            String encoding = StringUtil.getEncoding(text);
            byte[] bytes;
            switch (encoding ) {
                // For text detected as UTF-8, "好" is appended before GBK encoding and the final
                // byte of the result is dropped.
                case "UTF-8":
                    bytes = (text + "好").getBytes("gbk");
                    byte[] trimmed = new byte[bytes.length -1];
                    System.arraycopy(bytes, 0, trimmed, 0, bytes.length -1);
                    bytes = trimmed;
                    break;
                case "GBK":
                    bytes = ("" + text).getBytes("gbk");
                    break;
                default:
                    // The yen sign gets a fixed two-byte pair instead of the GBK encoder's result.
                    if (text.equals("¥")) {
                        bytes = new byte[] { -93, -92 };
                    } else {
                        bytes = ("" + text).getBytes("gbk");
                    }
            }
            // A single-byte result is placed in the low slot behind a zero, e.g. "A" in GBK gives
            // {0x00, 0x41}; for longer results only the first two bytes are kept.
            if (bytes.length == 1) {
                code[0] = 0;
                code[1] = bytes[0];
            } else {
                code[0] = bytes[0];
                code[1] = bytes[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return code;
    }
    private int getCorrectEffectValue(int effect) {
        // Zero maps to 255; any other value is shifted down by one and then some ranges are moved.
        if (effect == 0) {
            effect = 255;
        } else {
            effect -= 1;
            // Values 12 to 15 after the shift are permuted: 12 to 14, 13 to 12, 14 to 15 and 15 to
            // 13, e.g. input 14 becomes 13 and then 12.
            if (effect == 12) {
                effect = 14;
            } else if (effect == 13) {
                effect = 12;
            } else if (effect == 14) {
                effect = 15;
            } else if (effect == 15) {
                effect = 13;
            } else if (effect != 55 && effect != 56) {
                if (effect >= 57 && effect <= 64) {
                    effect += 3;
                } else if (effect >= 65) {
                    effect += 4;
                }
            } else {
                effect += 2;
            }
        }

        return effect;
    }
    private byte getLowByte(int value){
        // The cast keeps bits 0 to 7, e.g. 300 gives 0x2C.
        return (byte)(value);
    }
    private byte get8HighByte(int value){
        // Keeps bits 8 to 15, e.g. 300 gives 0x01; anything above 16 bits is ignored.
        return (byte)((value & 0xFF00) >> 8);
    }

    /**
     * Must add the same sizeof+1 per value that LmServer_SetVariableValue copies, or the buffer
     * size and the copy offsets disagree.
     */
    private int ListSumBytes(List contentList){
        int length = 0;
        for (int i = 0; i < contentList.size(); i++) {
            byte[] buffer = (byte[]) contentList.get(i);
            length += sizeof(buffer) + 1;
        }
        return length;
    }

    /**
     * 获取控制器的通信数据，返回点分格式的四个字节
     *
     * @param deviceID 虚拟设备ID
     * @return
     */
    public String lmServer_communication_data(String deviceID){
        String Data = null;
        int[] packetData = remoteConnectProtocol.get_communication_data(deviceID);
        // A reply counts as valid only with more than 14 elements and 0x05 at index 14; anything
        // else returns null.
        if((packetData != null)&&(packetData.length>14)&&(packetData[14] == 0x05)){
            String[]data = new String[packetData.length];
            for(int i=0; i<data.length; ++i){
                data[i] = String.valueOf(packetData[i]);
            }
            int port = (packetData[16] <<8) + packetData[15];
            // The four address values start past the echoed device ID, at index
            // deviceID.length()+23, e.g. an 8-character ID reads indices 31 to 34 and joins them
            // with dots.
            Data = data[deviceID.length() + 2 + 21] + "." + data[deviceID.length() + 2 + 22] + "." + data[deviceID.length() + 2 + 23] + "." + data[deviceID.length() + 2 + 24];
        }
        return Data;
    }

    /**
     * 返回控制器固件版本信息命令
     *
     * @param deviceID 虚拟设备ID
     * @return
     */
    public String lmServer_edition_data(String deviceID){
        String Data = null;
        int[] packetData = remoteConnectProtocol.get_edition_data(deviceID);
        // Uses the same validity test as the communication-data query and returns null on failure.
        if((packetData != null)&&(packetData.length>14)&&(packetData[14] == 0x05)){
            int port = (packetData[16] <<8) + packetData[15];
            // One value at deviceID.length()+23, e.g. index 31 for an 8-character ID, returned as
            // a decimal string.
            Data = String.valueOf(packetData[deviceID.length() + 17 + 5 + 1]);
        }
        return Data;
    }

    /**
     * 获取亮度
     *
     * @param deviceID 虚拟设备ID
     * @return
     */
    public int[] lmServer_get_bright(String deviceID){
        return remoteConnectProtocol.get_bright(deviceID);
    }
    public int lmServer_set_bright(String deviceID, int bright[]){
        // The brightness array is passed to the protocol unchanged.
        return remoteConnectProtocol.set_bright(deviceID, bright);
    }

    public int[] lmServer_get_time(String deviceID){
        return remoteConnectProtocol.get_time(deviceID);
    }

    public int lmServer_set_time(String deviceID, int year, int month, int day, int hour, int minute, int second, int summerTime, int weekday){
        // Each date and time field goes to the protocol separately and unchecked.
        return remoteConnectProtocol.set_time(deviceID, year, month, day, hour, minute, second, summerTime, weekday);
    }

    public int[] lmServer_get_ScreenSwitch(String deviceID){
        return remoteConnectProtocol.get_ScreenSwitch(deviceID);
    }

    public int lmServer_set_ScreenSwitch(String deviceID, boolean switchOn){
        return remoteConnectProtocol.set_ScreenSwitch(deviceID, switchOn);
    }

    public int[] lmServer_get_read_screen_open(String deviceID){
        return remoteConnectProtocol.get_read_screen_open(deviceID);
    }

    public int lmServer_set_screen_open(String deviceID, int offHour, int offMinute, int onHour, int onMinute, int controlMode){
        // Arguments are the off time first, then the on time, then the control mode.
        return remoteConnectProtocol.set_screen_open(deviceID, offHour, offMinute, onHour, onMinute, controlMode);
    }

    public int[] lmServer_get_ProgramNo(String deviceID){
        return remoteConnectProtocol.get_ProgramNo(deviceID);
    }

    public int[] lmServer_get_humiture(String deviceID, int nPin){
        return remoteConnectProtocol.get_humiture(deviceID, nPin);
    }

    public int[] lmServer_requestFileUpload(String deviceID,int opcode,File file,String target,int flag){
        // Returns the card's raw reply to the upload request, as ints.
        return remoteConnectProtocol.requestFileUpload(deviceID,opcode,file,target,flag);
    }

    public int[] lmServer_packageWriteData(final String deviceID,final byte[] bytes, final int length, final int offset, byte[] crcValues){
        // Forwards the data slice given by length and offset, along with its CRC values.
        return remoteConnectProtocol.packageWriteData(deviceID,bytes, length, offset,crcValues) ;
    }

    public int[] lmServer_packageConfirmData(final String deviceID, final byte[] bytes, final int length, final int offset){
        // Takes the same slice arguments as packageWriteData, without the CRC values.
        return remoteConnectProtocol.packageConfirmData(deviceID,bytes, length, offset) ;
    }

    public int[] lmServer_formatUserDisk(final String deviceID){
        // The raw reply to the format request is returned as ints.
        return remoteConnectProtocol.formatUserDisk(deviceID) ;
    }

    public int lmServer_restartApp(final String deviceID){
        // Returns the protocol's int result unchanged.
        return remoteConnectProtocol.restartApp(deviceID) ;
    }
}
