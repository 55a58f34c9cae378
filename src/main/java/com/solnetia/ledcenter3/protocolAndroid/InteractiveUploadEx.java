/*
 * Drives a TCP session with a card, either to list its program files or to upload files to it.
 * Each public operation first calls initSocket. That method asks UdpProtocol which framing the
 * card speaks (old, extended, or extended with encryption) and then connects. Every command is
 * wrapped by ControlGetProtocol, using either the old header or the card's mac, and sent with
 * sendData. Receive reads each answer and, for extended framing, rebuilds it so callers can index
 * it as they index old replies. An upload runs delete-all (unless isSafeCard), then per file an
 * open, 512-byte chunks and a close with checksum, and finally a restart, with each step ticking
 * the listener's progress. uninstallSocket runs at the end of every operation, and since ip, mac,
 * socket and counters live in fields, operations on one instance must not overlap.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * 公用底层的节目上传
 */
class InteractiveUploadEx implements UdpProtocol.OnUdpListener {

    /**
     * 数据格式
     */
    private int packageDataType = 1;
    /**
     * 旧数据格式
     */
    private  final  int     TYPE_PACKAGE_DATA_OLD     = 1;
    /**
     * 扩展数据格式
     */
    private  final  int     TYPE_PACKAGE_DATA_NEW     = 2;
    /**
     * 扩展数据格式带加密
     */
    private  final  int     TYPE_PACKAGE_DATA_ENCRYPT   = 3;

    /**
     * Socket连接超时时间，单位ms
     */
    private int timeout = 3000;

    /**
     * Socket streams, set by initSocket and closed by uninstallSocket; requests go out through
     * mOutStream and replies are read from mInStream.
     */
    private OutputStream mOutStream;
    private InputStream mInStream;
    /**
     * Non-null means a live connection: initSocket returns early when it is set, and
     * uninstallSocket clears it so the next operation reconnects.
     */
    private Socket socket;
    private String ip;

    private int port;

    /**
     * Filled by backIps with the first entry UdpProtocol reports; passed to package_unified for
     * the extended framings in place of the literal broadcast string the old framing uses.
     */
    private String mac;

    /**
     * Wraps the same socket output stream; send only uses it to flush after writing raw bytes.
     */
    private PrintWriter printwriter;

    private BufferedReader bufferreader;

    /**
     * Caller-supplied tag, echoed back unchanged in every listener callback.
     */
    private int socketcurrent;




    /**
     * onStatus gets 0 when the connection fails, 1 when it is up, and -1 when a listing or
     * transfer throws; onTcpProcess gets the index of the finished step, counted from 0, out of
     * totalpages.
     */
    public interface OnTcpListener{

        public void onTcpProcess(int process, int total, int socketcurrent);

        public void onStatus(int status,int socketcurrent);

    }

    private OnTcpListener listener ;

    /**
     * Optional; every callback site checks for null, so operations run silently without a
     * listener.
     */
    public void initListener(OnTcpListener listener){
        this.listener = listener;
    }



    /**
     * 获取节目文件列表
     */
    public List<LpbFileInfo> getProgramFileInfos(String ip,int port,int socketcurrent) {

        // Kept in fields because initSocket reads the connection settings from there.
        this.ip = ip;
        this.port  = port;
        this.socketcurrent = socketcurrent;
        if(!initSocket()){
            if(listener != null)
                listener.onStatus(0,this.socketcurrent);

            uninstallSocket();
            return null;
        }else {
            if(listener != null)
                listener.onStatus(1,this.socketcurrent);
        }

        List<LpbFileInfo> files = new ArrayList<LpbFileInfo>();

        try {
            // status[0] is reserved for the entry count, and each 64-value entry record is
            // appended after it, so entry k starts at 1 + k*64.
            int[] status = new int[1];
            int offset = 0;
            int dwFileNum = 0;

            // Pages through the listing, each request carrying the offset of the first wanted
            // entry; only a page of exactly 4 entries asks for another. For example, with 6 files
            // offset 0 returns 4, offset 4 returns 2, and the loop stops with offset 6.
            do {
                byte[] bData = new byte[4];
                // Offset goes out little-endian in two bytes, e.g. 300 = 0x012C gives 0x2C then
                // 0x01; bits above 16 are dropped.
                bData[0] = getLowByte(offset);
                bData[1] = get8HighByte(offset);
                bData[2] = (byte) 0x01;
                //获取文件列表
                byte[] data = null;
                if(packageDataType == TYPE_PACKAGE_DATA_OLD){
                    data = ControlGetProtocol.package_control_old((byte) 0x28, bData,"255.255.255.255");
                }else {
                    data = ControlGetProtocol.package_unified((byte) 0x28, bData,this.mac);
                }

                // Reset so that an empty or failed reply counts as zero entries and ends the loop.
                dwFileNum = 0;
                int[] backdata = sendData(data);
                 if (backdata != null && backdata.length > 14) {
                    // Reply layout as indexed here: status at 13, entry count at 14, records from
                    // 18.
                    if(backdata[13] == 1){
                        dwFileNum = backdata[14];
                        int[] fileStatus = new int[dwFileNum * 64];
                        System.arraycopy(backdata,18,fileStatus,0,fileStatus.length);
                        status = Utils.concatInts(status, fileStatus);
                    }

                }
                offset += dwFileNum;

            } while (dwFileNum == 4);
            // Total entries across all pages; bounds the parse loop below.
            status[0] = offset;

            for (int index = 0; index < status[0]; ++index) {

                char[] information = new char[3];
                information[0] = (char) status[1 + index * 64 + 32];
                information[1] = (char) status[1 + index * 64 + 33];
                information[2] = (char) status[1 + index * 64 + 34];
                String strSuffix = String.valueOf(information);
                // Only entries whose suffix field (record bytes 32 to 34) reads lpb are kept.
                if ("lpb".equals(strSuffix)) {

                    LpbFileInfo programFileInfo = new LpbFileInfo();
                    programFileInfo.setSuffix(strSuffix);

                    // Name is the first 8 record bytes, taken as-is including any padding.
                    char[] temp = new char[8];
                    temp[0] = (char) status[1 + index * 64];
                    temp[1] = (char) status[1 + index * 64 + 1];
                    temp[2] = (char) status[1 + index * 64 + 2];
                    temp[3] = (char) status[1 + index * 64 + 3];
                    temp[4] = (char) status[1 + index * 64 + 4];
                    temp[5] = (char) status[1 + index * 64 + 5];
                    temp[6] = (char) status[1 + index * 64 + 6];
                    temp[7] = (char) status[1 + index * 64 + 7];

                    String strFileName = String.valueOf(temp);
                    programFileInfo.setFileName(strFileName);
                    // Length is record bytes 60 to 63, little-endian: e.g. 0x00, 0x10, 0x00, 0x00
                    // gives 4096.
                    int nLen = status[1 + index * 64 + 60] + (status[1 + index * 64 + 61] << 8)
                            + (status[1 + index * 64 + 62] << 16) + (status[1 + index * 64 + 63] << 24);
                    programFileInfo.setFileLength(nLen);

                    files.add(programFileInfo);

                }
            }
        }catch (Exception e){
            if(listener != null)
                listener.onStatus(-1,this.socketcurrent);
            // Any failure reports -1 and surfaces as an unchecked exception rather than a null
            // list.
            throw new RuntimeException("Get card program file error!");
        }finally {

            // Runs on success and failure, so each call opens and closes its own connection.
            uninstallSocket();
        }
        return files;
    }


    private List<String> filenames;
    private String filePath;
    private int  totalpages;
    private int currentProcess;


    /**
     * 上传多文件
     * @param filePath 文件位置
     * @param filenames 包含完整后缀的文件名
     * @param idcode 保留字段
     */
    public boolean uploadMutilFile(String filePath,List<String> filenames,String idcode,String ip,int port,int socketcurrent,boolean isSafeCard) {
        // Stored because the upload steps read filePath and filenames from fields rather than
        // parameters.
        this.idcode = idcode;
        this.ip = ip;
        this.port  = port;
        this.socketcurrent = socketcurrent;
        this.filePath = filePath;
        this.filenames = filenames;


        if(!initSocket()){
            if(listener != null)
                listener.onStatus(0,this.socketcurrent);

            uninstallSocket();
            return false;
        }else {
            if(listener != null)
                listener.onStatus(1,this.socketcurrent);
        }
        // With nothing to send, the connection is dropped and false returned before any command
        // goes out.
        if (this.filenames.size() == 0){
            uninstallSocket();
            return false;
        }

        try {

            // With isSafeCard no delete-all is sent; otherwise the delete-all command 0x2c must
            // succeed first.
            if(isSafeCard){
                return sendFile();

            }else {

                byte[] data = null;

                if(packageDataType == TYPE_PACKAGE_DATA_OLD){
                    data = ControlGetProtocol.package_control_old((byte)0x2c,ControlGetProtocol.deleteAllFile(),"255.255.255.255");
                }else {
                    data = ControlGetProtocol.package_unified((byte)0x2c,ControlGetProtocol.deleteAllFile(),this.mac);
                }

                int[] backdata = sendData(data);
                // Only status 1 at index 13 counts as success; anything else goes to the catch,
                // which reports -1 and returns false.
                if(backdata != null && backdata[13] == 1){
                    return   sendFile();

                }else {
                    throw new Exception("failed format");
                }
            }
        } catch (Exception e) {
            if(listener != null)
                listener.onStatus(-1,this.socketcurrent);

            e.printStackTrace();
            return false;
        }finally {

            // Also resets the framing to old, so a later call re-probes through initSocket.
            uninstallSocket();
        }



    }


    /**
     * Makes two passes: the first sizes the whole job for progress, the second sends. Per file it
     * counts ceil(len/512) chunk steps plus open and close, then adds one for the restart; e.g. a
     * 1300-byte file gives 3 + 2 = 5, plus 1 = 6 total steps.
     */
    private boolean sendFile() throws FileNotFoundException, IOException, Exception {
        int programSize = 0;


        //计算总包数
        for(int i = 0; i < filenames.size(); ++i)
        {

            String filename = filenames.get(i);
            File file = new File(filePath, filename);
            FileInputStream instream = new FileInputStream(file);

            int len = instream.available();
            int n = len % 512, counts = len / 512;

            counts = counts + ( n != 0 ? 1 : 0 );
            counts = counts + 2;
            programSize = programSize + counts;

            instream.close();
        }

        programSize = programSize + 1;
        this.totalpages = programSize;
        this.currentProcess = 0;

        for(int i = 0; i < filenames.size(); ++i)
        {
            String filename = filenames.get(i);
            File file = new File(filePath, filename);
            FileInputStream instream = new FileInputStream(file);

            int len = instream.available();
            // The whole file is read here only to compute the checksum for closeFile; the bytes
            // actually sent come from the second stream.
            byte[] fileDatas = new byte[len];
            instream.read(fileDatas, 0, len);
            instream.close();

            FileInputStream instream2 = new FileInputStream(file);

            try {
            // Order matters: open with name and length, stream the chunks, then close with the
            // checksum; any step that throws aborts the remaining files.
            this.openFile(filename,len);

            sendFile(instream2);
            } finally {
            instream2.close();
            }

            closeFile(fileDatas);

        }

       // Reached only after every file has closed successfully.
       return  this.restartApp();
    }




    /**
     * Sends the stream in chunks of at most 512 bytes, each wrapped by
     * InteractiveProtocol.writeFile under command 0x32 and acknowledged before the next goes out.
     * A missing reply, a wrong command byte or a status other than 1 throws. For example, 1300
     * bytes go as 512, 512 and 276.
     */
    public void sendFile(FileInputStream inputstream) throws Exception
    {
        int sendLength = 0;
        byte temp[] = null;
        byte[] senddata = null;
        int backdata[];

        // Remaining bytes are re-read from available() after each chunk, so the loop ends when the
        // stream reports nothing left.
        int length = inputstream.available();

        while(length > 0)
        {
            if (length > 512)
                sendLength = 512;
            else
                sendLength = length;
            temp = new byte[sendLength];
            inputstream.read(temp, 0, sendLength);

            senddata = InteractiveProtocol.writeFile(temp);

            byte[] data = null;

            if(packageDataType == TYPE_PACKAGE_DATA_OLD){
                data = ControlGetProtocol.package_control_old((byte)0x32,senddata,"255.255.255.255");
            }else {
                data = ControlGetProtocol.package_unified((byte)0x32,senddata,this.mac);
            }

            backdata = sendData(data);

            if(backdata != null){
                int cmd = backdata[11]; // 命令字
                int status = backdata[13]; //status
                if(cmd != 0x32 || status != 1)
                    throw new Exception("backdata is incorrect");

            }else {
                throw new Exception("backdata is null");
            }

            // Post-increment: the listener gets the step index before it advances, so the first
            // step reports 0.
            if(listener != null)
                listener.onTcpProcess(currentProcess++,totalpages,this.socketcurrent);

            length = inputstream.available();
        }
    }


    /**
     * Announces the next file's name and byte length with command 0x30; must precede the chunks of
     * that file.
     */
    public void openFile(String filename,int filelength) throws Exception
    {

        byte[] senddata = InteractiveProtocol.pkgOpenFileData(filename, filelength);
        byte[] data = null;
        if(packageDataType == TYPE_PACKAGE_DATA_OLD){
            data = ControlGetProtocol.package_control_old((byte)0x30,senddata,"255.255.255.255");
        }else {
            data = ControlGetProtocol.package_unified((byte)0x30,senddata,this.mac);
        }

        int[] backdata = sendData(data);
        if(backdata != null){
            int cmd = backdata[11]; // 命令字
            int status = backdata[13]; //status
            if(cmd != 0x30 || status != 1)
                throw new Exception("backdata is incorrect");

        }else {
            throw new Exception("backdata is null");
        }

        if(listener != null)
            listener.onTcpProcess(currentProcess++,totalpages,this.socketcurrent);

    }

    /**
     * Checksum is the sum of all file bytes taken unsigned and held in an int, e.g. bytes 0xFF and
     * 0x01 sum to 256; it is sent with command 0x33 to finish the file.
     */
    public void closeFile(byte[] filedata) throws Exception
    {
        int sum = 0;
        for(int i = 0; i < filedata.length; ++i)
        {
            sum += ((int)filedata[i]) & 0xFF;
        }

        byte[] senddata = InteractiveProtocol.closeApp(sum);
        byte[]  data = null;
        if(packageDataType == TYPE_PACKAGE_DATA_OLD){
            data = ControlGetProtocol.package_control_old((byte)0x33,senddata,"255.255.255.255");
        }else {
            data = ControlGetProtocol.package_unified((byte)0x33,senddata,this.mac);
        }

        int[] backdata = sendData(data);
        if(backdata != null){
            int cmd = backdata[11]; // 命令字
            int status = backdata[13]; //status
            if(cmd != 0x33 || status != 1)
                throw new Exception("backdata is incorrect");

        }else {
            throw new Exception("backdata is null");
        }

        if(listener != null)
            listener.onTcpProcess(currentProcess++,totalpages,this.socketcurrent);

    }


    /**
     * Sends command 0xfe after all files; unlike the other steps, only the command byte of the
     * reply is checked, not a status.
     */
    public boolean restartApp() throws Exception
    {
        byte senddata[] = InteractiveProtocol.startApp();

        byte[] data = null;
        if(packageDataType == TYPE_PACKAGE_DATA_OLD){
            data = ControlGetProtocol.package_control_old((byte)0xfe,senddata,"255.255.255.255");
        }else {
            data = ControlGetProtocol.package_unified((byte)0xfe,senddata,this.mac);
        }

        int[] backdata = sendData(data);
        if(backdata != null){
            int cmd = backdata[11]; // 命令字
            if(cmd != 0xfe)
                throw new Exception("backdata is incorrect");

        }else {
            throw new Exception("backdata is null");
        }

        if(listener != null)
            listener.onTcpProcess(currentProcess++,totalpages,this.socketcurrent);

        return true;
    }





    /**
     * Returns the reply as unsigned ints, or null when there is no socket, no data within 5
     * seconds, or an incomplete frame. Old framing comes back byte for byte. Extended framing is
     * unescaped, optionally decrypted and re-laid-out.
     */
    public int[] Receive() throws Exception {
        if (socket == null) {
            return null;
        }
        int size = 0;

        long start = System.currentTimeMillis();
        // Busy-waits on available() until bytes arrive; the same start time also sets the deadline
        // handed to readWholeReply, so the 5 seconds cover the whole reply.
        while (size == 0)
        {
            size = mInStream.available();
            long end = System.currentTimeMillis();
            long dand = end - start;
            if(dand > 5*1000)
            {
                return null;
            }
        }
        byte[] resdata = new byte[size];
        mInStream.read(resdata);
        resdata = ControlGetProtocol.readWholeReply(mInStream, resdata, packageDataType == TYPE_PACKAGE_DATA_OLD,
                start + 5 * 1000);
        if (resdata == null) {
            return null;
        }
        size = resdata.length;
        int[] recv_data = new int[size];
        for(int i = 0; i < size; ++i)
        {
            recv_data[i] = ((int)resdata[i]) & 0xFF;
        }

        if(packageDataType == TYPE_PACKAGE_DATA_OLD){
            return recv_data;
        }

        /* 新协议 */
        List<Byte> list = new ArrayList<Byte>();
        // Skips the 14 header bytes and the final byte while undoing escaping: 0xaa followed by b
        // stands for b | 0xa0, e.g. 0xaa 0x05 becomes 0xa5.
        for(int i=14; i<resdata.length - 1; ++i)
        {
            if(resdata[i] == (byte)0xaa)
            {
                ++i;
                list.add((byte)(resdata[i] | 0xa0));
            }
            else
            {
                list.add(resdata[i]);
            }
        }

        resdata = new byte[list.size()];
        for(int i = 0; i < resdata.length; ++i)
        {
            resdata[i] = list.get(i);
        }

        // Decryption needs both the cipher flag set by initSocket and a stored key. The first 16
        // unescaped bytes then seed GenRealPw, and the rest is decrypted with the resulting key.
        if(CypherManage.doCypher == true && CypherManage.getSecretKey() != null)
        {
            byte[] enckey = new byte[16];
            System.arraycopy(resdata,0,enckey,0,16);

            byte[] truekey = ControlGetProtocol.GenRealPw(enckey,CypherManage.getSecretKey().getBytes());

            byte[] endata = new byte[resdata.length - 16];
            System.arraycopy(resdata,16,endata,0,endata.length);

            resdata = ControlGetProtocol.DecryptData(endata,truekey);
        }


        // Puts payload bytes 3 and 4 at indexes 11 and 12 and bytes 5 onward from 13, leaving 0 to
        // 10 zero, so the indexes callers read (11, 13, 14) fall where they read them in
        // old-framing replies.
        int[] backdata = new int[resdata.length - 5 + 13];
        //获取类型字
        backdata[11] = resdata[3] & 0xff;
        //获取命令字
        backdata[12] = resdata[4] & 0xff;

        for(int i = 0; i < resdata.length - 5; ++i)
        {
            backdata[i + 13] = resdata[i + 5] & 0xff;
        }

        return backdata;
    }

    /**
     * Flushing the PrintWriter flushes the socket output stream it wraps, pushing out the bytes
     * just written.
     */
    public void send(byte[] sendData) throws Exception {
        mOutStream.write(sendData);
        printwriter.flush();

    }

    /**
     * Strictly one request, then one reply; the next command is not sent until this reply is read
     * or times out.
     */
    public int[] sendData(byte[] bytes) throws Exception {
        send(bytes);
        return Receive();
    }


    /**
     * Does nothing when no socket is open. Resets the framing to old, so the next initSocket
     * starts from old framing before its probe.
     */
    public void uninstallSocket(){
        /* 关闭代码 */
        if(socket == null) return;
        try {
            if(mInStream != null)
                mInStream.close();

            if(mOutStream != null)
                mOutStream.close();

            if(printwriter != null)
                printwriter.close();

            if(bufferreader != null)
                bufferreader.close();

            socket.close();
            socket = null;
            packageDataType = TYPE_PACKAGE_DATA_OLD;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reuses an open socket; otherwise it probes the card over UDP for its framing type and then
     * connects over TCP with the 3000 ms timeout. It returns false on any exception or a refused
     * switch, and on false the socket can still be open, which callers handle by calling
     * uninstallSocket.
     */
    public boolean initSocket() {

        if (socket != null) {
            return true;
        }

        UdpProtocol protocol = new UdpProtocol();
        protocol.setListener(this);

        try {

            int protocol_type = protocol.switchProtocol(this.ip,this.mac);

            /* 初始化代码 */
            socket = new Socket();
            //连接
            InetSocketAddress socketAddress = new InetSocketAddress(this.ip, this.port);
            socket.connect(socketAddress, timeout);

            //获取IO流
            mInStream = socket.getInputStream();
            mOutStream = socket.getOutputStream();

            printwriter = new PrintWriter(socket.getOutputStream(), true);
            bufferreader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"UTF-8"));

            // Type 1 selects old framing, 2 extended, and 8002 extended with encryption. Type 3
            // asks the card to switch to extended and succeeds only if reply index 14 is 1. Any
            // other value leaves the current framing and cipher flag unchanged.
            switch (protocol_type){
                case 1:{
                    packageDataType = TYPE_PACKAGE_DATA_OLD;
                    CypherManage.doCypher = false;
                    break;
                }
                case 2:{
                    packageDataType = TYPE_PACKAGE_DATA_NEW;
                    CypherManage.doCypher = false;
                    break;
                }

                case 8002:{
                    packageDataType = TYPE_PACKAGE_DATA_ENCRYPT;
                    CypherManage.doCypher = true;
                    break;
                }
                case 3:{
                    //请求切换为扩展数据格式
                    int[] info = sendData(packageDataType == TYPE_PACKAGE_DATA_OLD ?
                            ControlGetProtocol.package_control_old((byte)0xe1, ControlGetProtocol.switchProtocol((byte)0x02), "255.255.255.255") :
                            ControlGetProtocol.package_unified((byte)0xe1, ControlGetProtocol.switchProtocol((byte)0x02),this.mac));

                    if(info != null && info[14] == 1) {
                        packageDataType = TYPE_PACKAGE_DATA_NEW;
                        CypherManage.doCypher = false;
                    }else {
                        return false;
                    }

                    break;
                }
            }


            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }




    /**
     * Bits 8 to 15 of n.
     */
    private byte get8HighByte(int n) {
        return (byte) ((n & 0xFF00) >> 8);
    }

    private byte getLowByte(int n) {
        return (byte) n;
    }



    private String idcode;

    /**
     * UdpProtocol callback; keeps only the first reported entry as mac and ignores null or empty
     * results.
     */
    @Override
    public void backIps(String[] ips) {


        if(ips == null || ips.length == 0)
            return ;


        this.mac = ips[0];

    }

    @Override
    public void closeUdp() {


    }





}
