/*
 * Builds command payloads for an LED display controller and sends them over the connection held in
 * net, which initNetwork must create before any other method is called. Many commands follow one
 * path. A small byte array gets a type byte and fields and passes through
 * ControlGetProtocol.packForeignData. It is then wrapped as an old-format frame with the fixed
 * idcode when net.packageDataType is 0x01, or as a unified frame of type 123 with net.mac
 * otherwise. Then net.initSocket and a send method run, tagged with a SOCKETINDEX constant. Files
 * are streamed in 512-byte packets grouped by 256, and progress and status go to listener keyed by
 * those same constants.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class ExtSendUtil {
    /**
     * Created by initNetwork. The command methods dereference it without a null check, so calling
     * them first throws NullPointerException.
     */
    private ExternalNetworkSendProtocol net;
    /**
     * Stored here and also handed to net. sendDatas, sendVideo and sendTemplateProgram report
     * progress and status through it and skip reporting when it is null.
     */
    private ExternalNetworkSendProtocol.OnTcpNetWorkListener listener;

    public ExternalNetworkSendProtocol.OnTcpNetWorkListener getListener() {
        return listener;
    }

    public void setListener(ExternalNetworkSendProtocol.OnTcpNetWorkListener listener) {
        // The listener is forwarded to net, so net must already exist; calling this before
        // initNetwork throws IllegalArgumentException instead of a NullPointerException.
        if(net == null){
            throw new IllegalArgumentException("should call method #initNetwork# first!");
        }
        this.listener = listener;
        net.setListener(listener);
    }

    /**
     * Kept only for the FTP connection that sendVideo opens to the same host.
     */
    private String ip;
    public void initNetwork(String ip,int port,String idcode){
        this.ip = ip;
        this.idCode = idcode;
        // Each call replaces net with a fresh protocol object. The command methods call
        // net.initSocket themselves before sending.
        net = new ExternalNetworkSendProtocol(ip,port);
    }

    public void disconnectNetwork(){
        // Needs initNetwork to have run first, as net is used without a check.
        net.uninstallSocket();
    }

    /**
     * Set by initNetwork and read only by setScreenSwitch. Every other old-format frame uses the
     * constant idcode below.
     */
    private String idCode;
    /**
     * Fixed address string passed to the old-format packers in every command except
     * setScreenSwitch.
     */
    private static final String idcode = "255.255.255.255";
    /**
     * Socket index constants tag each send and come back in listener callbacks. Some share a
     * value: SET_VARIABLE_VALUE and SET_SELECT_PLAY are both 15, and isMultiWindowShowing passes a
     * literal 5, the same as SAVE_DATA.
     */
    public static final int SOCKETINDEX_SPLIT_SCREEN = 1;

    /**
     * 改变主窗口布局
     * @param windowCount
     * @param xywh
     * @return
     */
    public boolean splitScreen(int windowCount, int[]... xywh){
        // Frame is type 0x01, the window count, then 8 bytes per window: x, y, width and height as
        // big-endian 16-bit values. Example: a window at x=300 writes 0x01 0x2C for x. The loop
        // runs over xywh, so fewer rectangles than windowCount leave zero records, and more
        // overrun the buffer and throw ArrayIndexOutOfBoundsException.
        if(windowCount < 1 || windowCount > 32){
            throw new IllegalArgumentException("windowCount must be 1 ~ 32");
        }
        int all = windowCount * 8;

        byte[] bytes = new byte[2 + all];
        bytes[0] = 0x01;
        bytes[1] =  (byte) windowCount;
        for(int i = 0;i < xywh.length;i++){
            int[] param = xywh[i];
            bytes[2 + i * 8 + 0] = get8HighByte(param[0]);
            bytes[2 + i * 8 + 1] = getLowByte(param[0]);
            bytes[2 + i * 8 + 2] = get8HighByte(param[1]);
            bytes[2 + i * 8 + 3] = getLowByte(param[1]);
            bytes[2 + i * 8 + 4] = get8HighByte(param[2]);
            bytes[2 + i * 8 + 5] = getLowByte(param[2]);
            bytes[2 + i * 8 + 6] = get8HighByte(param[3]);
            bytes[2 + i * 8 + 7] = getLowByte(param[3]);
        }
        // Returns false without sending if net.initSocket fails. Otherwise the payload is packed
        // with sub-index 0 and count 1, the same values sendDatas uses for a file that fits in one
        // packet, and sendDataMulti's result is returned.
        if(net.initSocket()){
            return net.sendDataMulti(net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old_forein(ControlGetProtocol.packForeignData(bytes,0,1,true,false),idcode) : ControlGetProtocol.package_unified((byte)123,ControlGetProtocol.packForeignData(bytes,0,1,true,false),net.mac),SOCKETINDEX_SPLIT_SCREEN);
        }
        return false;
    }

    public static final int SOCKETINDEX_SEND_MULTI_TEXT = 3;

    /**
     * 发送文本信息
     * @param maxLine
     * @param content
     * @param color
     * @param fontSize
     * @param effect
     * @return
     */
    public boolean sendMulti(int maxLine, String[] content, int[] color, int[] fontSize, int[] effect){
        // maxLine is validated before it is clamped to content.length. So maxLine 5 with 3 strings
        // sends 3 lines. color, fontSize and effect need at least as many entries as lines sent.
        if(maxLine < 1 || maxLine > 32){
            throw new IllegalArgumentException("itemNum must be 1 ~ 32");
        }
        int length = 4;

        // 计算最大行
        int itemLen = content.length;
        if(maxLine > itemLen ){
            maxLine = itemLen;
        }

        List<byte[]> bytesBytes = new ArrayList<>();
        for(int i = 0;i < maxLine;i++){
            String s = content[i];
            int contentLen = s.length();
            // Each line record is a 4-byte sub-header (0x70 0x49 and a 16-bit length), then 7
            // bytes of line fields, then 3 bytes per character. The length field counts everything
            // after the sub-header. For "AB" the record is 4 + 7 + 6 = 17 bytes and the field
            // holds 13.
            byte[] lineBytes = new byte[4 + 7 + contentLen * 3];
            lineBytes[0] = 0x70;
            lineBytes[1] = 0x49;
            lineBytes[2] = get8HighByte(7 + s.length() * 3);
            lineBytes[3] = getLowByte(7 + s.length() * 3);
            lineBytes[4] = 0x02;
            lineBytes[5] = (byte)i;
            // The line index goes in as the line number, and the effect is remapped through
            // getCorrectEffectValue.
            lineBytes[6] = (byte)getCorrectEffectValue(effect[i]);
            lineBytes[7] = 0;
            lineBytes[8] = 0x01;
            lineBytes[9] = get8HighByte(3);
            lineBytes[10] = getLowByte(3);
            for(int j = 0;j < s.length();j++){
                // Color fills the high nibble and font size the low nibble, so color 2 and size 3
                // give 0x23. Both must be below 16 for the nibbles to stay apart.
                lineBytes[11 + j * 3] = (byte) (color[i] * 16 + fontSize[i]);
                // Each char is one UTF-16 unit turned into the 2-byte code from getStringCode.
                byte[] temp = getStringCode(s.substring(j, j + 1));
                lineBytes[11 + j * 3 + 1] = temp[0];
                lineBytes[11 + j * 3 + 2] = temp[1];
            }
            bytesBytes.add(lineBytes);
            // length starts at 4 for the outer header and grows by every record, so the final
            // array is filled with no gaps or spare bytes.
            length += lineBytes.length;
        }
        byte[] bytes = new byte[length];
        // Outer header is type 0x60, a zero byte, then the number of lines as a big-endian 16-bit
        // value.
        bytes[0] = 0x60;
        bytes[1] = 0;
        bytes[2] = get8HighByte(maxLine);
        bytes[3] = getLowByte(maxLine);
        int offset = 4;
        for(byte[] tmp : bytesBytes){
            System.arraycopy(tmp,0,bytes,offset,tmp.length);
            offset += tmp.length;
        }
        if(net.initSocket()){
            return net.sendDataMulti(net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old_forein(ControlGetProtocol.packForeignData(bytes,0,1,true,false),idcode) : ControlGetProtocol.package_unified((byte)123,ControlGetProtocol.packForeignData(bytes,0,1,true,false),net.mac),SOCKETINDEX_SEND_MULTI_TEXT);
        }
        return false;
    }


    public static final int SOCKETINDEX_SEND_TEXT = 2;
    /**
     * 发送文本信息（不处理符号）
     * @param wndNo :窗口号
     * @param content:文本内容
     * @param color:字体颜色
     * @param fontSize:字体大小
     * @param stayTime:停留时间
     * @param effect:特效
     * @param speed:速度
     * @param align:对齐方式
     * @param voffset:垂直偏移
     * @return
     */
    public boolean sendText(int wndNo, String content, int color, int fontSize, int stayTime, int effect, int speed, int align, int voffset){
        // Only window, color and font size are range-checked. align, voffset and stayTime are
        // truncated to bytes, and speed to 16 bits.
        if(wndNo < 0 || wndNo > 32){
            throw new IllegalArgumentException("nWndNo must be  0 ~ 32");
        }
        if(color < 1 || color > 7){
            throw new IllegalArgumentException("crColor must be  1 ~ 7");
        }
        if(fontSize < 0 || fontSize > 7){
            throw new IllegalArgumentException("nFontSize must be  0 ~ 7");
        }

        // Holds the 7-byte header, one 3-byte slot per character and one extra slot left zero at
        // the end. Example: "Hi" gives 7 + 3 * 3 = 16 bytes.
        byte[] bytes = new byte[4 + 3 + (1 + content.length()) * 3];
        bytes[0] = 0x02;// 类型
        bytes[1] = (byte) wndNo;// 窗口号
        bytes[2] = (byte) (getCorrectEffectValue(effect));// 特效
        // The middle term is always zero, so the byte is align plus voffset times 4. Example:
        // align 1 and voffset 2 give 9.
        bytes[3] = (byte) (align + (0) * 4 + (voffset) * 4);// 对齐方式+水平对齐+垂直对齐
        bytes[4] = (byte) stayTime;// 停留时间
        // Speed is a big-endian 16-bit field, while stay time above fits one byte, so values over
        // 255 wrap.
        bytes[5] = get8HighByte(speed);// 速度
        bytes[6] = getLowByte(speed);
        for(int j = 0;j < content.length();j++){
            // Same attribute layout as sendMulti: color 7 with size 0 gives 0x70.
            bytes[7 + j * 3] = (byte) (color * 16 + fontSize);
            byte[] temp = getStringCode(content.substring(j, j + 1));
            bytes[7 + j * 3 + 1] = temp[0];
            bytes[7 + j * 3 + 2] = temp[1];
        }
        if(net.initSocket()){
            return net.sendDataMulti(net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old_forein(ControlGetProtocol.packForeignData(bytes,0,1,true,false),idcode) : ControlGetProtocol.package_unified((byte)123,ControlGetProtocol.packForeignData(bytes,0,1,true,false),net.mac),SOCKETINDEX_SEND_TEXT);
        }
        return false;
    }

    /**
     * 发送文本信息
     * @param wndNo :窗口号
     * @param content:文本内容
     * @param color:字体颜色
     * @param fontSize:字体大小
     * @param stayTime:停留时间
     * @param effect:特效
     * @param speed:速度
     * @param align:对齐方式
     * @param voffset:垂直偏移
     * @param ifProcSpecialMark:是否处理符号（未使用）
     * @return
     */
    public boolean sendText(int wndNo, String content, int color, int fontSize, int stayTime, int effect, int speed, int align, int voffset, boolean ifProcSpecialMark){
        // Validation, header fields and character encoding are the same as in the overload above.
        if(wndNo < 0 || wndNo > 32){
            throw new IllegalArgumentException("nWndNo must be  0 ~ 32");
        }
        if(color < 1 || color > 7){
            throw new IllegalArgumentException("crColor must be  1 ~ 7");
        }
        if(fontSize < 0 || fontSize > 7){
            throw new IllegalArgumentException("nFontSize must be  0 ~ 7");
        }

        // Sizes the character area twice as large as the other overload, so everything after the
        // last character stays zero. Example: "Hi" gives 7 + 3 * 3 * 2 = 25 bytes, of which the
        // last 12 are zero.
        byte[] bytes = new byte[4 + 3 + (1 + content.length()) * 3 * 2];
        bytes[0] = 0x02;// 类型
        bytes[1] = (byte) wndNo;// 窗口号
        bytes[2] = (byte) (getCorrectEffectValue(effect));// 特效
        bytes[3] = (byte) (align + (0) * 4 + (voffset) * 4);// 对齐方式+水平对齐+垂直对齐
        bytes[4] = (byte) stayTime;// 停留时间
        bytes[5] = get8HighByte(speed);// 速度
        bytes[6] = getLowByte(speed);
        for(int j = 0;j < content.length();j++){
            bytes[7 + j * 3] = (byte) (color * 16 + fontSize);
            byte[] temp = getStringCode(content.substring(j, j + 1));
            bytes[7 + j * 3 + 1] = temp[0];
            bytes[7 + j * 3 + 2] = temp[1];
        }
        if(net.initSocket()){
            return net.sendDataMulti(net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old_forein(ControlGetProtocol.packForeignData(bytes, 0, 1, true, false), idcode) : ControlGetProtocol.package_unified((byte) 123, ControlGetProtocol.packForeignData(bytes, 0, 1, true, false), net.mac), SOCKETINDEX_SEND_TEXT);
        }
        return false;
    }


    public static final int SOCKETINDEX_SEND_PICTURE = 4;
    /**
     * 发送单张图片
     * @param picturePath:图片地址
     * @return
     */
    public boolean sendPicture(int wndNo,int x,int effect,int stayTime,String picturePath){
        // Only the window number and a non-null path are checked. x is written as a single byte.
        if(wndNo < 0 || wndNo > 32){
            throw new IllegalArgumentException("nWndNo must be  0 ~ 32");
        }
        if(picturePath == null){
            throw new IllegalArgumentException("picturePath must not be null");
        }
        // The 11-byte header is type 0x03, window, effect, x, a 16-bit stay time, a slice count of
        // 1 and four zero bytes. sendDatas puts it in front of the image bytes in the first
        // packet.
        byte[] bytes = new byte[4 + 7];
        bytes[0] = 0x03;//数据类型
        bytes[1] = (byte) wndNo;//窗口编号
        bytes[2] = (byte) (getCorrectEffectValue(effect));//特效
        bytes[3] = (byte)x;//x坐标
        bytes[4] = get8HighByte(stayTime);//停留时间
        bytes[5] = getLowByte(stayTime);
        bytes[6] = (byte)1;//本单片内容的总片数
        bytes[7] = (byte)0;
        bytes[8] = (byte)0;
        bytes[9] = (byte)0;
        bytes[10] = (byte)0;
        File f = new File(picturePath);
        FileInputStream inputStream = null;
        File pic = null;
        try {
            // Nothing is encoded or read unless the socket opens. Otherwise the method falls
            // through to return false.
            if(net.initSocket()){
                // The suffix test is case-sensitive. Any other file is read with ImageIO and
                // re-encoded as a one-frame GIF named temp.gif in the working directory with a
                // frame delay of 1000. A .gif file is streamed unchanged.
                if(!picturePath.endsWith(".gif")){
                    pic = new File("temp.gif");
                    AnimatedGifEncoder animatedGifEncoder = new AnimatedGifEncoder();
                    animatedGifEncoder.start("temp.gif");
                    animatedGifEncoder.setDelay(1000);
                    animatedGifEncoder.addFrame(ImageIO.read(f));
                    animatedGifEncoder.finish();
                    inputStream = new FileInputStream(pic);
                }else{
                    inputStream = new FileInputStream(f);
                }
                return sendDatas(bytes,inputStream,SOCKETINDEX_SEND_PICTURE);
            }
        }catch (Exception e){
            e.printStackTrace();
            net.uninstallSocket();
        }finally {
            if(pic != null && pic.exists()){
                pic.delete();
            }
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Splits head plus file into 512-byte packets and groups them in runs of at most 256, matching
     * curentSubID's wrap after 255. packs = ceil(total / 512), mod = ceil(packs / 256) is the
     * number of groups, and singleSend is the packet count of the current group. Example: an
     * 11-byte head and a 1000-byte file give 1011 bytes, packs 2, mod 1 and singleSend 2.
     */
    private boolean sendDatas(byte[] headBytes,FileInputStream inputStream,int socketid) throws IOException, SendErrorException {
        // available() is used as the remaining file length. Both the progress figures and the loop
        // condition depend on it reaching zero as the stream is read.
        int availableAll = inputStream.available();
        int fileLength = availableAll;
        int totalLength = inputStream.available() + headBytes.length;
        int packs = totalLength / 512;
        if(totalLength % 512 != 0){
            packs ++;
        }
        // Larger example: 300 packets give mod 2, so singleSend starts at 256 for the first group.
        int mod = packs / 256;
        if(packs % 256 != 0){
            mod++;
        }
        int singleSend = (mod == 1 ? packs : 256);


        byte[] contentBuffer = null, dataBuffer = null;

        // A single packet carries the head and the whole file. Otherwise the first packet is
        // exactly 512 bytes: the head plus 512 minus the head length of file bytes, so 501 for an
        // 11-byte head.
        if(packs == 1){
            contentBuffer = new byte[availableAll + headBytes.length];
            dataBuffer = new byte[availableAll];
            inputStream.read(dataBuffer, 0, dataBuffer.length);
            System.arraycopy(headBytes, 0, contentBuffer , 0, headBytes.length );
            System.arraycopy(dataBuffer, 0 , contentBuffer , headBytes.length , dataBuffer.length );
        }else{
            contentBuffer = new byte[512];
            dataBuffer = new byte[512 - headBytes.length];
            inputStream.read(dataBuffer, 0, dataBuffer.length);
            System.arraycopy(headBytes, 0, contentBuffer , 0, headBytes.length );
            System.arraycopy(dataBuffer, 0 , contentBuffer , headBytes.length , dataBuffer.length);
        }
        // The first packet uses sub-index 0, the group's packet count, and a true fourth argument.
        // The last argument tells whether more groups follow (mod - 1 != 0). Its result decides
        // whether the loop below runs at all.
        boolean b = net.sendDataMulti(net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old_forein(ControlGetProtocol.packForeignData(contentBuffer,0,singleSend,true,mod - 1 != 0),idcode) : ControlGetProtocol.package_unified((byte)123,ControlGetProtocol.packForeignData(contentBuffer,0,singleSend,true,mod - 1 != 0),net.mac),socketid);

        availableAll = inputStream.available();
        if(listener != null){
            // Progress counts file bytes consumed so far against the file length. The head is not
            // included.
            listener.onTcpProcess(fileLength - availableAll,fileLength,socketid);
        }

        // Later packets in the first group are numbered from 1, because the first packet used 0.
        // currentPackSums is the 1-based group number.
        int curentSubID = 0x01;
        int currentPackSums = 1;
        // Stops when the file is exhausted or any send returns false. Later packets carry up to
        // 512 file bytes and no head.
        while (availableAll > 0 && b){
            if(availableAll > 512){
                availableAll = 512;
            }
            dataBuffer = new byte[availableAll];
            inputStream.read(dataBuffer, 0, dataBuffer.length);
            if(net.packageDataType == 0x01){
                // The fourth argument stays true only while still in the first group. The fifth is
                // true while later groups remain.
                b = net.sendDataMulti(ControlGetProtocol.package_control_old_forein(ControlGetProtocol.packForeignData(dataBuffer,curentSubID,singleSend,currentPackSums == 0x01,mod - currentPackSums != 0),idcode),socketid);

            }else{
                b = net.sendDataMulti(ControlGetProtocol.package_unified((byte)123,ControlGetProtocol.packForeignData(dataBuffer,curentSubID,singleSend,currentPackSums == 0x01,mod - currentPackSums != 0),net.mac),socketid);
            }
            curentSubID++;
            // After index 255 the next group restarts at 0. The last group's count is the
            // remainder: with 300 packets, group 2 gets 300 - 256 = 44.
            if(curentSubID > 255){
                if(mod - currentPackSums != 0){
                    currentPackSums++;
                    if(mod == currentPackSums){
                        singleSend = packs - (currentPackSums - 1) * 256;
                    }else{
                        singleSend = 256;
                    }
                }
                curentSubID = 0;
            }
            availableAll = inputStream.available();
            if(listener != null){
                listener.onTcpProcess(fileLength - availableAll,fileLength,socketid);
            }
        }
        // Reports status 1 if every send succeeded and -1 otherwise, and returns the same outcome.
        if(listener != null){
            if(b){
                listener.onStatus(1,socketid);
            }else{
                listener.onStatus(-1,socketid);
            }
        }
        return b;
    }

    public static final int SOCKETINDEX_SEND_VIDEO = 13;
    /**
     * 发送视频
     * @param wndNo：窗口号
     * @param videoPath：视频路径
     * @return
     */
    public boolean sendVideo(int wndNo, String videoPath){
        if(wndNo < 0 || wndNo > 32){
            throw new IllegalArgumentException("nWndNo must be  0 ~ 32");
        }
        if(videoPath == null){
            throw new IllegalArgumentException("videoPath must not be null");
        }
        boolean b = false;
        // Proceeds only if the 0x14 frame from isMultiWindowShowing is sent successfully.
        // Otherwise the listener gets status -1 and breakSocket, and false is returned.
        if(isMultiWindowShowing()){
            FTPUtils ftpUtils = FTPUtils.getInstance();
            // Opens FTP on the controller's ip at port 1820 with fixed credentials.
            ftpUtils.initFTPSetting(ip,1820,"FTP_USERNAME","FTP_PASSWORD");
            byte fileFlag = 0;
            File f = new File(videoPath);
            // The file name must contain a dot; otherwise lastIndexOf gives -1 and substring(-1)
            // throws. The upload name is the current millisecond time plus the original suffix, so
            // clip.mp4 becomes a number followed by .mp4.
            String suffix = f.getName().substring(f.getName().lastIndexOf("."));
            String upName = System.currentTimeMillis() + suffix;

            // If the original name already exists on the server, the upload is skipped and
            // progress is reported as complete. fileFlag is then set to 1, and the original name
            // goes into the play command.
            if(ftpUtils.isFileExist(f.getName())){
                upName = f.getName();
                if(listener != null){
                    listener.onTcpProcess(f.length(),f.length(),SOCKETINDEX_SEND_VIDEO);
                }
                b = true;
                fileFlag = 1;
            }else{
                // A new upload goes to the name with a ~~ prefix, while the info frame and the
                // play command carry upName without it.
                b = ftpUtils.uploadingSingleNew(f,"~~" + upName,listener);
                if(b){
                    // The info frame holds the upload name, the file length truncated to int and
                    // the file's MD5 bytes.
                    byte[] data = ControlGetProtocol.saveFirmwareInfo(upName, (int)f.length(), Utils.getMd5byteEx(videoPath),1, 1);
                    //保存信息
                    int saveValue = saveFtpInfo(data);
                    int i = 0;
                    // -1 from saveFtpInfo means no reply and aborts at once. Any other result
                    // except 1 is retried up to 5 more times, so there are at most 6 attempts,
                    // each preceded by a one-second sleep.
                    while(saveValue != 1){
                        //没有保存成功
                        if(saveValue == -1){
                            if(listener != null){
                                listener.onStatus(-1,SOCKETINDEX_SEND_VIDEO);
                                listener.breakSocket(SOCKETINDEX_SEND_VIDEO);
                            }
                            ftpUtils.disconnectFTP();
                            return false;
                        }else{
                            if(++i <= 5){
                                saveValue = saveFtpInfo(data);
                            }else{
                                if(listener != null){
                                    listener.onStatus(-1,SOCKETINDEX_SEND_VIDEO);
                                    listener.breakSocket(SOCKETINDEX_SEND_VIDEO);
                                }
                                ftpUtils.disconnectFTP();
                                return false;
                            }
                        }

                    }
                }
            }

            // The FTP session is closed before the play command goes out on the control socket.
            ftpUtils.disconnectFTP();
            if(b){
                byte[] bytes = null;
                try {
                    // The play command is 0x13, the window, fileFlag, then the UTF-8 name. The
                    // send goes ahead whatever net.initSocket returns, and it uses sendData rather
                    // than sendDataMulti.
                    byte[] nameBytes = upName.getBytes("UTF-8");
                    bytes = new byte[nameBytes.length + 3];
                    bytes[0] = 0x13;
                    bytes[1] = (byte)wndNo;
                    bytes[2] = fileFlag;
                    System.arraycopy(nameBytes,0,bytes,3,nameBytes.length);
                    net.initSocket();
                    return net.sendData(net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old_forein(ControlGetProtocol.packForeignData(bytes,0,1,true,false),idcode) : ControlGetProtocol.package_unified((byte)123,ControlGetProtocol.packForeignData(bytes,0,1,true,false),net.mac),SOCKETINDEX_SEND_VIDEO);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // Reached only when the upload itself failed. The same failure signals as the other
            // abort paths are sent.
            if(listener != null){
                listener.onStatus(-1,SOCKETINDEX_SEND_VIDEO);
                listener.breakSocket(SOCKETINDEX_SEND_VIDEO);
            }
            return false;
        }else{
            if(listener != null){
                listener.onStatus(-1,SOCKETINDEX_SEND_VIDEO);
                listener.breakSocket(SOCKETINDEX_SEND_VIDEO);
            }
            return false;
        }
    }

    /**
     * Sleeps one second, sends request 0x8b with the given info and waits for a reply. It returns
     * -1 when there is no reply, otherwise reply word 13; sendVideo treats 1 as saved.
     */
    private int saveFtpInfo(byte[] data) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        net.initSocket();
        int[] ret = net.sendDataAndAcceptBack2(net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old((byte)0x8b,data,idcode) : ControlGetProtocol.package_unified((byte)0x8b,data,net.mac),SOCKETINDEX_SEND_VIDEO);
        if(ret == null){
            return -1;
        }else{
            return ret[13];
        }
    }

    /**
     * Sends the one-byte 0x14 frame under socket index 5. The result is sendDataMulti's boolean;
     * no reply content is read here.
     */
    private boolean isMultiWindowShowing(){
        byte[] bytes = new byte[1];
        bytes[0] = 0x14;
        if(net.initSocket()){
            return net.sendDataMulti(net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old_forein(ControlGetProtocol.packForeignData(bytes,0,1,true,false),idcode) : ControlGetProtocol.package_unified((byte)123,ControlGetProtocol.packForeignData(bytes,0,1,true,false),net.mac),5);
        }
        return false;

    }

    /**
     * Works like sendPicture, but the image is first made w by h through ImageUtil: centerImage,
     * zoomImage, stretchImage or tiledImage for scaleType 0 to 3. Any other scaleType leaves image
     * null. Paths ending in .gif are rejected before anything is sent.
     */
    public boolean sendPictureWithScale(int wndNo,int w,int h,int x,int effect,int scaleType,int stayTime,String picturePath){
        if(wndNo < 0 || wndNo > 32){
            throw new IllegalArgumentException("nWndNo must be  0 ~ 32");
        }
        if(picturePath == null){
            throw new IllegalArgumentException("picturePath must not be null");
        }
        if(picturePath.endsWith(".gif")){
            throw new IllegalArgumentException("gif doesn't surpport");
        }
        byte[] bytes = new byte[4 + 7];
        bytes[0] = 0x03;//数据类型
        bytes[1] = (byte) wndNo;//窗口编号
        bytes[2] = (byte) (getCorrectEffectValue(effect));//特效
        bytes[3] = (byte) x;//x坐标
        bytes[4] = get8HighByte(stayTime);//停留时间
        bytes[5] = getLowByte(stayTime);
        bytes[6] = (byte) 1;//本单片内容的总片数
        bytes[7] = (byte) 0;
        bytes[8] = (byte) 0;
        bytes[9] = (byte) 0;
        bytes[10] = (byte) 0;
        File f = null;
        FileInputStream inputStream = null;
        try {
            if (net.initSocket()){
                BufferedImage image = null;
                switch (scaleType){
                    case 0:
                        image = ImageUtil.centerImage(picturePath, null, w, h);
                        break;
                    case 1:
                        image = ImageUtil.zoomImage(picturePath, null, w, h);
                        break;
                    case 2:
                        image = ImageUtil.stretchImage(picturePath, null, w, h);
                        break;
                    case 3:
                        image = ImageUtil.tiledImage(picturePath, null, w, h);
                        break;
                }
                // The prepared image becomes a one-frame temp.gif, which goes through sendDatas
                // under the picture socket index and is deleted in finally.
                f = new File("temp.gif");
                AnimatedGifEncoder animatedGifEncoder = new AnimatedGifEncoder();
                animatedGifEncoder.start("temp.gif");
                animatedGifEncoder.setDelay(1000);
                animatedGifEncoder.addFrame(image);
                animatedGifEncoder.finish();
                inputStream = new FileInputStream(f);
                return sendDatas(bytes, inputStream, SOCKETINDEX_SEND_PICTURE);
            }
        }catch (Exception e){
            e.printStackTrace();
            net.uninstallSocket();
        }finally {
            if(f != null && f.exists()){
                f.delete();
            }
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * 将已经发送到屏上的数据保存下来
     * @return
     */
    public static final int SOCKETINDEX_SAVE_DATA = 5;
    /**
     * Sends type 0x07 with sub-code 0x00. clearSavedDataFromFlash sends the same frame with 0x01.
     */
    public boolean saveSentDataToFlash(){
        byte[] bytes = new byte[4];
        bytes[0] = 0x07;
        bytes[1] = (byte)0x00;
        bytes[2] = (byte)0x00;
        bytes[3] = (byte)0x00;

        if(net.initSocket()){
            return net.sendDataMulti(net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old_forein(ControlGetProtocol.packForeignData(bytes,0,1,true,false),idcode) : ControlGetProtocol.package_unified((byte)123,ControlGetProtocol.packForeignData(bytes,0,1,true,false),net.mac),SOCKETINDEX_SAVE_DATA);
        }
        return false;
    }


    public static final int SOCKETINDEX_CLEAR_DATA = 6;

    /**
     * 清除保存的数据
     * @return
     */
    public boolean clearSavedDataFromFlash(){
        // Differs from saveSentDataToFlash only in the second byte.
        byte[] bytes = new byte[4];
        bytes[0] = 0x07;
        bytes[1] = 0x01;
        bytes[2] = (byte)0x00;
        bytes[3] = (byte)0x00;

        if(net.initSocket()){
            return net.sendDataMulti(net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old_forein(ControlGetProtocol.packForeignData(bytes,0,1,true,false),idcode) : ControlGetProtocol.package_unified((byte)123,ControlGetProtocol.packForeignData(bytes,0,1,true,false),net.mac),SOCKETINDEX_CLEAR_DATA);
        }
        return false;
    }


    public static final int SOCKETINDEX_QUIT_MULTI = 17;

    /**
     * 退出多窗口
     * @return
     */
    public boolean quitExternalScreen(){
        // A single type byte 0x06, sent as one packet.
        byte[] bytes = new byte[1];
        bytes[0] = 0x06;
        if(net.initSocket()){
            return net.sendDataMulti(net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old_forein(ControlGetProtocol.packForeignData(bytes,0,1,true,false),idcode) : ControlGetProtocol.package_unified((byte)123,ControlGetProtocol.packForeignData(bytes,0,1,true,false),net.mac),SOCKETINDEX_QUIT_MULTI);
        }
        return false;
    }

    public static final int SOCKETINDEX_GET_BRIGHTNESS = 7;
    /**
     *
     * 获取亮度
     */
    public  int[] getBrightness(){
        // initSocket's result is ignored. With no reply, 24 zeros are returned. Otherwise reply
        // words 14 to 37 are copied, so a reply must hold at least 38 words.
        int[] bright = new int[24];
        net.initSocket();
        int[] ret = net.sendDataAndAcceptBack(net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old((byte) 0x46, ControlGetProtocol.get_bright(), idcode) : ControlGetProtocol.package_unified((byte) 0x46, ControlGetProtocol.get_bright(), net.mac),SOCKETINDEX_GET_BRIGHTNESS);
        if(ret != null){
            System.arraycopy(ret,14,bright,0,24);
        }
        return bright;
    }

    public static final int SOCKETINDEX_SET_BRIGHTNESS = 8;
    /**
     * 设置亮度
     * @param brightness
     * @return
     */
    public boolean setBrightness(int[] brightness){
        // Request type 0x46 with set_bright's payload. The array goes through with no length check
        // here.
        if(net.initSocket()){
            return net.sendData(net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old((byte) 0x46, ControlGetProtocol.set_bright(brightness), idcode) : ControlGetProtocol.package_unified((byte) 0x46, ControlGetProtocol.set_bright(brightness), net.mac),SOCKETINDEX_SET_BRIGHTNESS );
        }
        return false;
    }


    public static final int SOCKETINDEX_SET_SCREEN_ONOFF = 9;
    /**
     * 设置定时开关机时间段
     */
    public boolean setScreenOnAndOffTime(int startHour,int startMin,int endHour,int endMin){
        // Request type 0x45 with mode 0x01 and the start and end times. exitSetScreenOnAndOffTime
        // sends the same type with mode and times all zero.
        if(net.initSocket()){
            return net.sendData(net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old((byte) 0x45, ControlGetProtocol.set_screen_open(0x01,startHour,startMin,endHour,endMin), idcode) : ControlGetProtocol.package_unified((byte) 0x45, ControlGetProtocol.set_screen_open(0x01,startHour,startMin,endHour,endMin), net.mac),SOCKETINDEX_SET_SCREEN_ONOFF );
        }
        return false;
    }

    public static final int SOCKETINDEX_SET_SCREEN_SWITCH = 14;
    /**
     * 屏幕开关
     * @param screenSwitch:true:开 / false:关
     * @return
     */
    public boolean setScreenSwitch(boolean screenSwitch){
        // Unlike the other old-format frames, this one passes the idCode given to initNetwork
        // instead of the fixed idcode.
        if(net.initSocket()){
            return net.sendData(net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old((byte)0x76, ControlGetProtocol.setScreenSwitch(screenSwitch), idCode) : ControlGetProtocol.package_unified((byte) 0x76, ControlGetProtocol.setScreenSwitch(screenSwitch), net.mac),SOCKETINDEX_SET_SCREEN_SWITCH);
        }
        return false;
    }

    public static final int SOCKETINDEX_GET_SCREEN_ONOFF = 10;
    /**
     * 获取定时开关机时间段
     */
    public int[] getScreenOnAndOffTime(){
        // Returns reply words 14 to 17, or four zeros when no reply arrives.
        net.initSocket();
        int[] ret = net.sendDataAndAcceptBack(net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old((byte) 0x45, ControlGetProtocol.read_screen_open(), idcode) : ControlGetProtocol.package_unified((byte) 0x45, ControlGetProtocol.read_screen_open(), net.mac),SOCKETINDEX_GET_SCREEN_ONOFF);
        int[] time = new int[4];
        if(ret != null){
            System.arraycopy(ret,14,time,0,4);
        }
        return time;
    }


    /**
     * 获取屏幕尺寸
     * @return
     */
    public int[] getScreenSize(){
        // Returns null if net.getWH throws; the exception is printed.
        try {
            return net.getWH();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final int SOCKETINDEX_EXIT_SET_SCREEN_ONOFF = 11;
    /**
     * 退出定时开关机
     * @return
     */
    public boolean exitSetScreenOnAndOffTime(){
        // Same request type as setScreenOnAndOffTime but with mode 0 and zero times, built through
        // getSendData.
        if(net.initSocket()){
            byte[] data = getSendData((byte) 0x45, ControlGetProtocol.set_screen_open(0,0,0,0,0));
            return net.sendData(data,SOCKETINDEX_EXIT_SET_SCREEN_ONOFF );
        }
        return false;
    }

    public static final int SOCKETINDEX_RESTAR_APP = 16;
    /**
     * 重启应用
     * @return
     */
    public boolean restartApp(){
        // Request type 0xfe with the startApp payload, sent once the socket opens.
        if(net.initSocket()){
            byte[] data = getSendData((byte) 0xfe, ControlGetProtocol.startApp());
            return net.sendData(data, SOCKETINDEX_RESTAR_APP);
        }
        return false;
    }

    /**
     * Chooses the frame format from net.packageDataType. 0x01 gives the old format addressed by
     * idcode; any other value gives the unified format addressed by net.mac.
     */
    private byte[] getSendData(byte reqtype,byte[] sendata){
        return net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old(reqtype,sendata, idcode) : ControlGetProtocol.package_unified(reqtype,sendata, net.mac);
    }

    /**
     * Makes the same choice for foreign-data payloads. 0x7b equals 123, the type the inline
     * expressions elsewhere pass.
     */
    private byte[] getSendDataForien(byte[] sendata){
        return net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old_forein(sendata, idcode) : ControlGetProtocol.package_unified((byte)0x7b,sendata, net.mac);
    }

    public static final int SOCKETINDEX_SET_VARIABLE_VALUE = 15;

    /**
     * 改变变量的值
     * @param noVar0
     * @param varNo
     * @param varValue
     * @return
     */
    public boolean setVariableValue(boolean noVar0,int varNo,byte[]... varValue ){
        // The frame is 0x0a, the noVar0 flag and the variable number, then one length byte per
        // value, then the values themselves. Each length byte is the value size minus one, capped
        // at 32, so at most 33 bytes of a value are sent.
        List<Byte> list = new ArrayList<>();
        list.add((byte)0x0a);// 帧头
        list.add((byte)(noVar0 ? 0x01 : 0x00));
        list.add((byte)varNo);// 变量号
        int dataLen = 0;
        for(byte[] var : varValue){
            // Example: values of 3 and 40 bytes give length bytes 2 and 32, 3 + 33 = 36 data bytes
            // and a 41-byte frame. An empty value yields -1, written as 0xFF, and adds no data.
            int lt = var.length - 1;
            if(lt > 32){
                lt = 32;
            }
            list.add((byte)lt);
            dataLen += (lt + 1);
        }
        byte[] data = new byte[list.size() + dataLen];
        for(int i = 0;i < list.size();i++){
            data[i] = list.get(i);
        }
        int offset = list.size();
        dataLen = 0;
        // Repeats the same clamping in the same order, so each value lands right after the
        // previous one and matches its length byte.
        for(byte[] var : varValue){
            int tmp = var.length - 1;
            if(tmp > 32){
                tmp = 32;
            }
            System.arraycopy(var,0,data,offset + dataLen,tmp + 1);
            dataLen += (tmp + 1);
        }
        if(net.initSocket()){
            return net.sendData(getSendDataForien(ControlGetProtocol.packForeignData(data,0,1,true,false)),SOCKETINDEX_SET_VARIABLE_VALUE );
        }
        return false;
    }

    public static final int SOCKETINDEX_SET_SELECT_PLAY = 15;
    /**
     * 选择播放节目
     * @param includeBin
     * @param programsNos
     * @return
     */
    public boolean selectPlayProgram(boolean includeBin,byte[] programsNos){
        // Frame 0x08, the includeBin flag, the program count, then one byte per program number.
        // The count is one byte, so more than 255 programs wraps.
        byte[] list = new byte[3 + programsNos.length];
        list[0] = 0x08;
        list[1] = (byte)(includeBin ? 0x01 : 0x00);
        list[2] = (byte)(programsNos.length);
        System.arraycopy(programsNos,0,list,3,programsNos.length );
        if(net.initSocket()){
            return net.sendData(getSendDataForien(ControlGetProtocol.packForeignDataWithSinglePack(list)),SOCKETINDEX_SET_SELECT_PLAY );
        }
        return false;
    }


    public static final int SOCKETINDEX_QUIT_SELECT_PLAY = 18;
    /**
     * 退出节目选播
     * @return
     */
    public boolean exitSelectPlay(){
        // Same bytes that selectPlayProgram would build with includeBin true and no programs.
        byte[] list = new byte[3];
        list[0] = 0x08;
        list[1] = 0x01;
        list[2] = 0x00;
        if(net.initSocket()){
            return net.sendData(getSendDataForien(ControlGetProtocol.packForeignDataWithSinglePack(list)), SOCKETINDEX_QUIT_SELECT_PLAY);
        }
        return false;
    }

    /**
     * 升级单片机程序
     * @param newVersion
     * @param path
     * @return
     */
    public boolean updateSystemFile(String newVersion,String path){
        // Passes the version and path to net.updateFile once the socket opens.
        if(net.initSocket()){
            return net.updateFile(newVersion, path);
        }
        return false;
    }

    /**
     * 发送实时显示
     * @param wndNo
     * @param content
     * @param color
     * @param fontSize
     * @param stayTime
     * @param effect
     * @param speed
     * @param align
     * @param voffset
     * @return
     */
    public boolean sendInstantMsg(int wndNo, String content, int color,int fontSize, int stayTime, int effect, int speed, int align, int voffset){
        // Only font size is checked. The text is encoded with the platform default charset, not
        // the per-character codes of sendText, and follows an 11-byte header.
        if(fontSize < 0 || fontSize > 7){
            throw new IllegalArgumentException("nFontSize must be  0 ~ 7");
        }
        byte[] tmp = content.getBytes();
        // One byte longer than header plus text, so a zero byte follows the text.
        byte[] bytes = new byte[1 + tmp.length + 11];
        bytes[0] = 0x11;// 类型
        bytes[1] = (byte) wndNo;// 窗口号
        bytes[2] = (byte) (getCorrectEffectValue(effect));// 特效
        bytes[3] = (byte) (align + (0) * 4 + (voffset) * 4);// 对齐方式+水平对齐+垂直对齐
        bytes[4] = (byte) stayTime;// 停留时间
        bytes[5] = get8HighByte(speed);// 速度
        bytes[6] = getLowByte(speed);
        bytes[7] = (byte)fontSize;//字体尺寸
        new Color(color);
        // Color is written as three bytes from bits 16-23, 8-15 and 0-7, so 0xFF8000 becomes FF 80
        // 00.
        bytes[8] = get16HighByte(color);//字体颜色
        bytes[9] = get8HighByte(color);
        bytes[10] = getLowByte(color);
        System.arraycopy(tmp,0,bytes,11,tmp.length);
        if(net.initSocket()){
            // Sent under the literal socket index 19, which has no named constant.
            return net.sendDataMulti(getSendDataForien(ControlGetProtocol.packForeignDataWithSinglePack(bytes)),19);
        }
        return false;
    }


    public static final int SOCKETINDEX_READY_PROGRAM_TEMPLATE = 20;
    public static final int SOCKETINDEX_SEND_TEMPLATE_PROGRAM = 21;
    /**
     * 读取模板节目内容
     * @param programNo
     * @return
     */
    public String getPlayProgramContent(int programNo){
        // Sends request 0x70 for the program. Reply words 19 and 20 form a big-endian length, and
        // the text starts at word 21 and is decoded as GBK. Example: words 0x01 and 0x02 give 258
        // bytes.
        if(net.initSocket()){
            int[] ret = net.sendDataAndAcceptBack(net.packageDataType == 0x01 ? ControlGetProtocol.package_control_old((byte)0x70,ControlGetProtocol.getProgramContent(programNo), idcode) : ControlGetProtocol.package_unified((byte)0x70,ControlGetProtocol.getProgramContent(programNo), net.mac),SOCKETINDEX_READY_PROGRAM_TEMPLATE );
            // Null comes back when there is no reply, and also below when the socket fails or the
            // length is zero.
            if(ret == null){
                return null;
            }
            int len = ((ret[19] << 8) + ret[20]);
            if(len > 0){
                byte[] bytes = new byte[len];
                for(int i = 0;i < bytes.length;i++){
                    bytes[i] = (byte) ret[i + 21];
                }
                try {
                    return new String(bytes,"GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 准备接受模板节目信息
     * @param width：屏宽
     * @param height：屏高
     */
    public void readyToUseProgramTemplate(int width,int height){
        // 40-byte frame: 0x81, 7, width and height as big-endian 16-bit values, two 0x01 bytes,
        // the same four size bytes again at 28 to 31, and zeros elsewhere. A width of 192 is
        // written 0x00 0xC0.
        byte[] bytes = new byte[8 + 32];
        bytes[0] = (byte)0x81;
        bytes[1] = 7;
        bytes[2] = (byte) ((width & 0xff00) >> 8);
        bytes[3] = (byte)(width & 0x00ff);
        bytes[4] = (byte) ((height & 0xff00) >> 8);
        bytes[5] = (byte)(height & 0x00ff);
        bytes[6] = (byte) 0x01;
        bytes[7] = (byte) 0x01;
        bytes[28] = bytes[2];
        bytes[29] = bytes[3];
        bytes[30] = bytes[4];
        bytes[31] = bytes[5];
        bytes[32] = 0;

        // The send result is discarded, and the method returns nothing.
        if(net.initSocket()){
            net.sendData(getSendDataForien(ControlGetProtocol.packForeignDataWithSinglePack(bytes)), SOCKETINDEX_READY_PROGRAM_TEMPLATE);
        }
    }

    public static final int SOCKETINDEX_DELETE_TEMPLATE_PROGRAM = 22;
    /**
     * 删除模板节目
     * @param programnos
     */
    public void deleteTemplateProgram(int... programnos ){
        // Frame 0x84, 1, the count, then each program number truncated to one byte.
        byte[] bytes = new byte[3 + programnos.length];
        bytes[0] = (byte) 0x84;
        bytes[1] = 1;
        bytes[2] = (byte) programnos.length;
        for(int i = 0;i < programnos.length;i++){
            bytes[3 + i] = (byte)programnos[i];
        }
        if(net.initSocket()){
            net.sendData(getSendDataForien(ControlGetProtocol.packForeignDataWithSinglePack(bytes)),SOCKETINDEX_DELETE_TEMPLATE_PROGRAM);
        }
    }

    /**
     * Builds an 11-byte header and one 22-byte record per window, then appends each window's data
     * in the same order. The whole buffer is streamed in 512-byte packets grouped by 256, as in
     * sendDatas. totalLen starts at header plus records and grows by each text or image data
     * length. dataLen tracks where the next data block starts and is stored as that record's
     * 24-bit offset.
     */
    public void sendTemplateProgram(int programNo, List<WindowAttr> windowAttrs,boolean needStroe){
        int wndLen = 22;
        byte[] needSend = new byte[11 + windowAttrs.size() * wndLen];
        // Header: 0x88, then 1 at byte 4, the program number at 5, 0x20 at 6 when needStroe is
        // true, and the window count at 10. Other header bytes stay zero.
        needSend[0] = (byte) 0x88;
        needSend[4] = 0x01;
        needSend[5] = (byte) programNo;
        needSend[6] = (byte) (needStroe ? 0x20 : 0x00);
        needSend[10] = (byte)windowAttrs.size();
        int dataLen = 0;
        // 头部加各窗口数据的总长度
        int totalLen = needSend.length;
        for(int i = 0;i < windowAttrs.size();i++){
            WindowAttr windowAttr = windowAttrs.get(i);
            // Record bytes 0 to 7 hold x, y, width and height as big-endian 16-bit values.
            needSend[11 + wndLen * i + 0] = get8HighByte(windowAttr.getStartX());
            needSend[11 + wndLen * i + 1] = getLowByte(windowAttr.getStartX());
            needSend[11 + wndLen * i + 2] = get8HighByte(windowAttr.getStartY());
            needSend[11 + wndLen * i + 3] = getLowByte(windowAttr.getStartY());
            needSend[11 + wndLen * i + 4] = get8HighByte(windowAttr.getWinWidth());
            needSend[11 + wndLen * i + 5] = getLowByte(windowAttr.getWinWidth());
            needSend[11 + wndLen * i + 6] = get8HighByte(windowAttr.getWinHeight());
            needSend[11 + wndLen * i + 7] = getLowByte(windowAttr.getWinHeight());
            WindowItem item = windowAttr.getWindowItem();
            if(item instanceof TextItem){
                // Text record: type 1, effect minus one without getCorrectEffectValue, then size,
                // color, speed and stay time. Alignment is written as h + v * 4, followed by the
                // 24-bit data offset and length.
                needSend[11 + wndLen * i + 8] = 0x01;
                TextItem textItem = (TextItem)item;
                needSend[11 + wndLen * i + 9] = (byte) (textItem.getShowEffect() - 1);
                needSend[11 + wndLen * i + 10] = (byte) textItem.getTextSizeCode();
                needSend[11 + wndLen * i + 11] = (byte) textItem.getColorCode();
                needSend[11 + wndLen * i + 12] = (byte) textItem.getSpeed();
                needSend[11 + wndLen * i + 14] = (byte) textItem.getStayTime();
                needSend[11 + wndLen * i + 15] = (byte) (textItem.gethAlign() + textItem.getvAlign() * 0x04);
                needSend[11 + wndLen * i + 16] = get16HighByte(dataLen);
                needSend[11 + wndLen * i + 17] = get8HighByte(dataLen);
                needSend[11 + wndLen * i + 18] = getLowByte(dataLen);
                byte[] txtsBytes = textItem.getText().getBytes();
                System.out.println(Arrays.toString(txtsBytes));
                int txtLen = 0;
                try {
                    // The length is the GBK byte count plus 2 for the 0x01 0x00 prefix added in
                    // the second pass, so "AB" gives 4. An encoding failure leaves it 0.
                    txtLen = textItem.getText().getBytes("GBK").length + 2;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                needSend[11 + wndLen * i + 19] = get16HighByte(txtLen);
                needSend[11 + wndLen * i + 20] = get8HighByte(txtLen);
                needSend[11 + wndLen * i + 21] = getLowByte(txtLen);
                dataLen += txtLen;
                totalLen += txtLen;
            }else if(item instanceof ImageItem){
                // Image record: type 4, scale type, speed, stay time, then the data offset and
                // length.
                needSend[11 + wndLen * i + 8] = 0x04;
                ImageItem imageItem = (ImageItem)item;
                needSend[11 + wndLen * i + 9] = (byte)imageItem.getScaleType();
                needSend[11 + wndLen * i + 10] = (byte)imageItem.getSpeed();
                needSend[11 + wndLen * i + 12] = (byte)imageItem.getStayTime();
                needSend[11 + wndLen * i + 16] = get16HighByte(dataLen);
                needSend[11 + wndLen * i + 17] = get8HighByte(dataLen);
                needSend[11 + wndLen * i + 18] = getLowByte(dataLen);
                int imgLen = 0;
                File imgFile = new File(imageItem.getImagePath());
                try {
                    // Non-GIF images are encoded to temp.gif here only to measure them. The second
                    // pass encodes them again to read the bytes, so both encodings must give the
                    // same length for the stored offsets to hold.
                    if(!imageItem.getImagePath().endsWith(".gif")){
                        File pic = new File("temp.gif");
                        AnimatedGifEncoder animatedGifEncoder = new AnimatedGifEncoder();
                        animatedGifEncoder.start("temp.gif");
                        animatedGifEncoder.setDelay(1000);
                        animatedGifEncoder.addFrame(ImageIO.read(imgFile));
                        animatedGifEncoder.finish();
                        imgLen = (int) pic.length();
                    }else{
                        imgLen = (int) imgFile.length();
                    }
                    // The extra 2 covers the 0x04 0x31 prefix written before the image bytes.
                    imgLen += 2;
                    needSend[11 + wndLen * i + 19] = get16HighByte(imgLen);
                    needSend[11 + wndLen * i + 20] = get8HighByte(imgLen);
                    needSend[11 + wndLen * i + 21] = getLowByte(imgLen);
                    dataLen += imgLen;
                    totalLen += imgLen;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(item instanceof TempHumiItem){
                // TempHumiItem record: type 3, size, color, stay time and format. It carries no
                // offset or length and adds no data.
                TempHumiItem tempHumiItem = (TempHumiItem)item;
                needSend[11 + wndLen * i + 8] = 0x03;
                needSend[11 + wndLen * i + 9] = (byte) tempHumiItem.getTextSizeCode();
                needSend[11 + wndLen * i + 10] = (byte) tempHumiItem.getColorCode();
                needSend[11 + wndLen * i + 12] = (byte) tempHumiItem.getStayTime();
                needSend[11 + wndLen * i + 13] = (byte) tempHumiItem.getFormat();
            }
        }
        try {
            // Data is appended only after the socket opens. Text gets 0x01 0x00 plus its GBK
            // bytes, and images get 0x04 0x31 plus their GIF bytes.
            if(net.initSocket()){
                for(WindowAttr windowAttr : windowAttrs){
                    WindowItem item = windowAttr.getWindowItem();
                    if(item instanceof TextItem){
                        String text = ((TextItem) item).getText();
                        byte[] txtBytes = new byte[]{0x01,0x00};
                        needSend = Utils.concatBytes(needSend,txtBytes,text.getBytes("GBK"));
                    }else if(item instanceof ImageItem){
                        ImageItem imageItem = (ImageItem)item;
                        FileInputStream fis = null;
                        File imgFile = null,pic = null;
                        imgFile = new File(imageItem.getImagePath());
                        try {
                            int imgLen = 0;
                            if(!imageItem.getImagePath().endsWith(".gif")){
                                pic = new File("temp.gif");
                                AnimatedGifEncoder animatedGifEncoder = new AnimatedGifEncoder();
                                animatedGifEncoder.start("temp.gif");
                                animatedGifEncoder.setDelay(1000);
                                animatedGifEncoder.addFrame(ImageIO.read(imgFile));
                                animatedGifEncoder.finish();
                                fis = new FileInputStream(pic);
                                imgLen = (int) pic.length();
                            }else{
                                fis = new FileInputStream(imgFile);
                                imgLen = (int) imgFile.length();
                            }
                            byte[] txtBytes = new byte[]{0x04,0x31};
                            byte[] imgByte = new byte[imgLen];
                            fis.read(imgByte);
                            needSend = Utils.concatBytes(needSend,txtBytes,imgByte);
                        }catch (Exception e){
                            e.printStackTrace();
                        }finally {
                            if(fis != null){
                                fis.close();
                            }
                        }
                    }
                }
                // Same grouping as sendDatas: wrapCount packets of 512, willSendWrapCount groups
                // of up to 256, and sb packets in the current group. Example: totalLen 37 gives
                // one packet in one group with sb 1.
                int maxWrap = 256;
                int wrapCount = totalLen / 512 + (totalLen % 512 != 0 ? 1 : 0);
                int willSendWrapCount = wrapCount / maxWrap + (wrapCount % maxWrap != 0 ? 1 : 0);
                int sb = (willSendWrapCount == 1 ? wrapCount : maxWrap);
                int i = 0;
                int currentPos = 0;
                int buffLen = totalLen;
                byte[] packageData = null;
                int currentIdx = 1;
                // Unlike sendDatas, the first packet already uses sub-index 0 and counts toward
                // the wrap. The fourth packForeignData argument is always true, and the reply of
                // the one-argument sendData is only printed.
                while (buffLen > 0){
                    if(buffLen > 512){
                        buffLen = 512;
                    }
                    if(buffLen < 512){
                        System.out.println(buffLen);
                    }
                    packageData = new byte[buffLen];
                    System.arraycopy(needSend,currentPos,packageData,0,buffLen);
                    int remainWraps = willSendWrapCount - currentIdx;
                    int[] re = net.sendData(getSendDataForien(ControlGetProtocol.packForeignData(packageData,i,sb,true,remainWraps != 0)));
                    System.out.println(Arrays.toString(re));
                    // After index 255 the index restarts at 0, and the last group's count becomes
                    // the remainder. For example, 300 packets give 44 for group 2.
                    if(++i > 255){
                        if(remainWraps != 0){
                            if(willSendWrapCount == ++currentIdx){
                                sb = wrapCount - (currentIdx - 1) * 256;
                            }else{
                                sb = 256;
                            }
                        }
                        i = 0;
                    }
                    currentPos += buffLen;
                    buffLen = totalLen - currentPos;
                    // Progress counts bytes of the whole buffer, header included. Status 1 is
                    // reported once the last packet has gone.
                    if(listener != null){
                        listener.onTcpProcess(totalLen - buffLen,totalLen,SOCKETINDEX_SEND_TEMPLATE_PROGRAM);
                        if(buffLen == 0){
                            listener.onStatus(1,SOCKETINDEX_SEND_TEMPLATE_PROGRAM);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a 0x85 text frame for one window of a program, 17 bytes plus 3 per character. Byte 13
     * holds the remapped effect and byte 14 holds speed + x * 4 + y * 16. Characters start at byte
     * 17.
     */
    void sendTextTemplateProgram(int programNo, int windowNo, String text,int col_family,int col_color,int txt_effect,int txt_speed,int txt_x,int txt_y){
        byte[] needSend = new byte[8 + text.length() * 3 + 2 + 5 + 2];
        needSend[0] = (byte) 0x85;
        needSend[5] = (byte) programNo;
        needSend[6] = (byte) windowNo;
        needSend[7] = (byte) 0x31;
        needSend[9] = (byte) 0x03;
        needSend[13] = (byte) getCorrectEffectValue(txt_effect);
        needSend[14] = (byte) (txt_speed + (txt_x) * 4 + (txt_y) * 4 * 4);
        needSend[16] = (byte) (0x01);
        for(int i = 0;i < text.length();i++){
            // Color fills the high nibble and col_family divided by 8 the low bits, so color 1 and
            // family 16 give 0x12.
            needSend[17 + i * 3] = (byte) (col_color * 16 + col_family / 8);
            byte[] temp = getStringCode(text.substring(i, i + 1));
            needSend[17 + i * 3 + 1] = temp[0];
            needSend[17 + i * 3 + 2] = temp[1];
        }
        if(net.initSocket()){
            // Sent under socket index 22, the delete-template constant.
            net.sendData(getSendDataForien(ControlGetProtocol.packForeignDataWithSinglePack(needSend)), SOCKETINDEX_DELETE_TEMPLATE_PROGRAM);
        }
    }

    void sendImageTemplateProgram(int window_no,int efect,int txt_speed,String selectedImagePath){
        if(net.initSocket()){
            // Image upload for the window goes to net.sendModuleProgramImage once the socket
            // opens.
            net.sendModuleProgramImage(window_no,efect,txt_speed,selectedImagePath);
        }
    }

    public static final int SOCKETINDEX_EXIT_PROGRAM_TEMPLATE = 25;
    public void enterOrExitTemplateProgramMode(boolean include0){
        // Two-byte frame: 0x82 and a flag from include0.
        byte[] bytes = new byte[2];
        bytes[0] = (byte)0x82;
        bytes[1] = (byte) (include0 ? 0x01 : 0x00);
        if(net.initSocket()){
            net.sendData(getSendDataForien(ControlGetProtocol.packForeignDataWithSinglePack(bytes)),SOCKETINDEX_EXIT_PROGRAM_TEMPLATE );
        }
    }

    /**
     * Returns the two-byte code of one character, with the branch picked by
     * StringUtil.getEncoding. A one-byte result goes in the low byte with a zero high byte, so "A"
     * under ISO-8859-1 becomes 0x00 0x41. If encoding throws, or yields no bytes, two zeros are
     * returned.
     */
    private byte[] getStringCode(String chiness) {
        byte[] byte1 = new byte[2];
        try {
            byte[] temp = null;
            switch (StringUtil.getEncoding(chiness)) {
                case "GBK":
                    temp = String.valueOf(chiness).getBytes("gbk");
                    break;
                case "UTF-8":
                    // Appends a fixed character before GBK encoding, drops the final byte, and
                    // keeps only the first two bytes of the rest.
                    temp = String.valueOf(chiness + "好").getBytes("gbk");
                    byte temp11[] = new byte[temp.length - 1];
                    System.arraycopy(temp, 0, temp11, 0, temp.length - 1);
                    temp = temp11;
                    break;
                case "ISO-8859-1":
                    temp = String.valueOf(chiness).getBytes("ISO-8859-1");
                    break;
                default:
                    // charactor
                    if(chiness.equals("¥")){
                        temp = new byte[] { (byte) 0xa3, (byte) 0xa4 };
                        break;
                    }
                    temp = String.valueOf(chiness).getBytes("gbk");
                    break;
            }

            if(temp.length == 1){
                byte1[0] = 0x00;
                byte1[1] = temp[0];
            }else{
                byte1[0] = temp[0];
                byte1[1] = temp[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return byte1;
    }
    private byte get16HighByte(int data) {
        // Bits 16 to 23. Together with get8HighByte and getLowByte, 0x012345 is written 0x01 0x23
        // 0x45.
        return (byte)((data & 0x00ff0000) >> 16);
    }
    private byte get24HighByte(int data) {
        // Bits 24 to 31 of the value.
        return (byte)((data & 0xff000000) >> 24);
    }

    private byte get8HighByte(int data) {
        // Bits 8 to 15. With getLowByte it forms a big-endian 16-bit field, so 300 becomes 0x01
        // 0x2C.
        return (byte)((data & 0x0000ff00) >> 8);
    }
    private byte getLowByte(int data) {
        return (byte)(data & 0x000000ff);
    }

    /**
     * Maps an effect number to the code sent. 0 becomes 0xFF, written as byte -1, and others drop
     * by one. 13 to 16 become 14, 12, 15 and 13. 56 and 57 become 57 and 58, 58 to 65 shift by 3
     * to 60 to 67, and 66 upward shift by 4. So 70 gives 73 and 5 gives 4.
     */
    private int getCorrectEffectValue(int value){
        if(value == 0){
            return 0xff;
        }
        int correct = value - 1;
        if(correct == 12){
            correct = 14;
        }else if(correct == 13){
            correct = 12;
        }else if(correct == 14){
            correct = 15;
        }else if(correct == 15){
            correct = 13;
        }else{
            if(correct == 55 || correct == 56){
                correct += 2;
            }else if(correct >= 57 && correct <= 64){
                correct += 3;
            }else if(correct >= 65){
                correct += 4;
            }
        }
        return correct;
    }


}
