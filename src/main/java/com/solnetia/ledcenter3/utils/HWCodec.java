/*
 * Turns a video file into an LMV file. An extractor lists the source's tracks, and ffmpeg
 * re-encodes the video track to H.264 at a size fitted to the window. decode then splits that
 * stream at start codes into a frame table, packageLmvData puts a 64-byte header and the table
 * before the raw H.264 bytes, and createLmvFile writes the result. The static fields IS_SELECT_MP3
 * and targetFilePath carry the caller's choices from videoToLmv into doTranscode and
 * packageLmvData, so videoToLmv must set them first, and two conversions running at once would
 * overwrite each other's values.
 */
package com.solnetia.ledcenter3.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.util.SparseIntArray;

import com.coder.ffmpeg.jni.FFmpegCommand;
import com.solnetia.ledcenter3.treeview.node.WindowNode;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HWCodec {
    private static final String TAG = "HWCodec";
    /**
     * Ends decode's read loop once the file reports no more available bytes; nothing resets it, so
     * each decode needs a fresh instance, which is why doTranscode creates one per call.
     */
    private boolean isFinish = false;
    private DataInputStream mInputStream;
    /**
     * Starting size of decode's frame buffer (300 KiB), and also the amount the buffer grows by
     * when buffered data reaches its length.
     */
    private static int FRAME_MAX_LEN = 300 * 1024;
    /**
     * decode looks for the next start code only this many bytes past the current one, so a start
     * code closer than 1024 bytes is skipped and that short frame is counted together with what
     * follows.
     */
    private int FRAME_MIN_LEN = 1024;
    /**
     * 1000 / 25 gives 40 ms, the duration decode writes for every frame in the table.
     */
    private int PRE_FRAME_TIME = 1000 / 25;//25帧

    private static final String MIME_TYPE_AVC = "video/avc";    // H.264 Advanced Video
    private static final String MIME_TYPE_AAC = "audio/mp4a-latm";    // AAC Audio
    private static final long DEFAULT_TIMEOUT = 10000;

    private static final int MEDIA_TYPE_UNKNOWN = 0;
    private static final int MEDIA_TYPE_VIDEO = 1;
    private static final int MEDIA_TYPE_AUDIO = 2;

    /**
     * Set by videoToLmv; 1 makes doTranscode run audio tracks through ffmpeg and makes
     * packageLmvData set header byte 12 to 1.
     */
    private static int IS_SELECT_MP3 = 0;
    /**
     * Source path that ffmpeg reads in doTranscode and from which the intermediate H.264 file name
     * is derived; set by videoToLmv before the extractor is opened.
     */
    private static String targetFilePath = "";

    /**
     * Classifies a track only by the prefix of its MIME string; a track that is neither video/ nor
     * audio/, such as subtitles, is reported as unknown and is ignored by doTranscode.
     */
    private static int getMediaType(MediaFormat format) {
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime.startsWith("video/")) {
            return MEDIA_TYPE_VIDEO;
        }

        if (mime.startsWith("audio/")) {
            return MEDIA_TYPE_AUDIO;
        }

        return MEDIA_TYPE_UNKNOWN;
    }

    /**
     * Entry point: records the source path and audio choice in the static fields, opens the
     * extractor and runs doTranscode. Every exception is only logged, so the caller learns of a
     * failure only by the LMV file being absent; the extractor is released in all cases.
     */
    public static void videoToLmv(String filePath, String lmvPath, WindowNode windowNode, int isSelectMp3) {
        MediaExtractor extractor = null;
        targetFilePath = filePath;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(filePath);
            IS_SELECT_MP3 = isSelectMp3;
            doTranscode(extractor, lmvPath, windowNode);
        } catch (IOException ex) {
            Log.e(TAG, "doTranscode io exception: " + ex.getLocalizedMessage());
        } catch (Exception ex) {
            Log.e(TAG, "doTranscode exception: " + ex.getLocalizedMessage());
        } finally {
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Exception ex) {
                    Log.e(TAG, "doTranscode close exception: " + ex.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Builds an AVC output format from a source video format: the source size is clamped to the
     * window, then to 1280x720, then rounded up to multiples of 16, and a frame rate above 25 is
     * cut to 25. KEY_FRAME_RATE and KEY_MAX_INPUT_SIZE must be present, since getInteger throws
     * for a missing key.
     */
    private static MediaFormat getFormat(MediaFormat mediaFormat, WindowNode windowNode) {
        int frameRate = 25;
        int bitRate = 0;
        int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        frameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        int winHeight = windowNode.getWinHeight();
        int winWidth = windowNode.getWinWidth();
        width = width < winWidth ? width : winWidth;
        width = width > 1280 ? 1280 : width;
        height = height < winHeight ? height : winHeight;
        height = height > 720 ? 720 : height;
        //宽高必须是16的倍数（向上取整）
        width = (width + 15) / 16 * 16;
        height = (height + 15) / 16 * 16;

        bitRate = mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
        MediaFormat mediaFormat1 = MediaFormat.createVideoFormat(MIME_TYPE_AVC, width, height);
        mediaFormat1.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
        mediaFormat1.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
        mediaFormat1.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        mediaFormat1.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 640 * 480 * 3);
        mediaFormat1.setInteger(MediaFormat.KEY_CAPTURE_RATE, 30);
        mediaFormat1.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);

        // The passed-in source format is changed as well, so whoever holds it afterwards sees the
        // clamped size and capped frame rate.
        mediaFormat.setInteger(MediaFormat.KEY_WIDTH, width);
        mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, height);
        if (frameRate > 25) {
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
            mediaFormat1.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        }

        return mediaFormat1;
    }


    /**
     * Walks every track once. With IS_SELECT_MP3 equal to 1, an audio track is handed to ffmpeg
     * with the source file as input. A video track is re-encoded by ffmpeg to an intermediate
     * H.264 file at a clamped size, and decode then turns that file into the LMV at lmvPath.
     * decode reads the file right after runSync returns, so it relies on ffmpeg having finished
     * writing it by then.
     */
    private static void doTranscode(MediaExtractor extractor, String lmvPath, WindowNode windowNode) throws IOException {
        int trackCount = extractor.getTrackCount();
        int winWidth = windowNode.getWinWidth();
        int winHeight = windowNode.getWinHeight();
        for (int index = 0; index < trackCount; index++) {
            MediaFormat mediaFormat = extractor.getTrackFormat(index);
            if (IS_SELECT_MP3 == 1) {
                if (getMediaType(mediaFormat) == MEDIA_TYPE_AUDIO) {
                    // The audio output path is built from lmvPath with its last four characters
                    // dropped, which for a name like x.lmv removes the extension.
                    String mp3Path = lmvPath.substring(0, lmvPath.length() - 4) + "";
                    Log.e("mp3Path", mp3Path);
                    Log.e("targetFilePath", targetFilePath);
                    // The paths are whole arguments, so a space in one does not split it
                    List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-i", targetFilePath));
                    cmd.addAll(Arrays.asList("".trim().split(" ")));
                    cmd.add(mp3Path);
                    final long startTime = System.currentTimeMillis();
                    FFmpegCommand.setDebug(false);
                    // Only completion is observed, to log the elapsed milliseconds; progress and
                    // cancel callbacks do nothing.
                    FFmpegCommand.runSync(cmd.toArray(new String[0]), new FFmpegCommand.OnFFmpegCommandListener() {
                        @Override
                        public void onProgress(int i) {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onComplete() {
                            Log.d("FFmpegTest", (System.currentTimeMillis() - startTime) + "");
                        }
                    });
                }
            }

            if (getMediaType(mediaFormat) == MEDIA_TYPE_VIDEO) {
                int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                int frameRate = 25;
                // A missing KEY_FRAME_RATE makes getInteger throw; the exception is caught, so 25
                // stays as the default.
                try {
                    frameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Frame rates above 25 are capped, so every LMV file declares at most 25.
                if (frameRate > 25) {
                    frameRate = 25;
                }
                // 800000 is used when the track declares no bit rate, again by catching the
                // exception from getInteger.
                int bitRate = 800000;
                try {
                    bitRate = mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Size chosen as in getFormat. Example: a 1920x1080 source in a 1024x600 window
                // gives 1024 and 600, and rounding then yields 1024x608; only winWidth and
                // winHeight carry the final values onward.
                width = width < winWidth ? width : winWidth;
                winWidth = width > 1280 ? 1280 : width;
                height = height < winHeight ? height : winHeight;
                winHeight = height > 720 ? 720 : height;
                //宽高必须是16的倍数（向上取整）
                winWidth = (winWidth + 15) / 16 * 16;
                winHeight = (winHeight + 15) / 16 * 16;

                // The intermediate H.264 file is named from the source path with its last four
                // characters dropped; it is both ffmpeg's output and decode's input.
                String a264 = targetFilePath.substring(0, targetFilePath.length() - 4) + "";
                // The paths are whole arguments, so a space in one does not split it
                List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-i", targetFilePath));
                // The options are built as one string and split on single spaces, so every
                // space-separated token becomes its own argument; bit rate, frame rate and size
                // are joined into it as text.
                cmd.addAll(Arrays.asList(("-c:v libx264 -profile:v baseline -b:v " + bitRate + "" + frameRate + "" + winWidth + ":" + winHeight + "").trim().split(" ")));
                cmd.add(a264);
                final long startTime = System.currentTimeMillis();
                FFmpegCommand.setDebug(false);
                FFmpegCommand.runSync(cmd.toArray(new String[0]), new FFmpegCommand.OnFFmpegCommandListener() {
                    @Override
                    public void onProgress(int i) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete() {
                        Log.d("FFmpegTest", (System.currentTimeMillis() - startTime) + "");
                    }
                });

                System.out.println("开始解析h264文件*******************");
                System.out.println(a264);
                // The clamped size goes into the LMV header, and frameRate is passed as countTime,
                // which packageLmvData stores in header bytes 24-25.
                new HWCodec().decode(a264, winWidth, winHeight, lmvPath, frameRate);
            }
        }
    }

    /**
     * Selects each track in turn and, for a video track, reads every sample, recording its size
     * and its timestamp in milliseconds, then packs those values four bytes each, least
     * significant first, before unselecting the track. readBuffer is sized from
     * KEY_MAX_INPUT_SIZE, which the format must contain.
     */
    private static void doTranscodeH264(MediaExtractor extractor, String lmvPath) throws IOException {

        int trackCount = extractor.getTrackCount();
        // Set up the tracks.
        SparseIntArray indexMap = new SparseIntArray(trackCount);

        for (int index = 0; index < trackCount; ++index) {
            // indexMap is never filled and SparseIntArray.get returns 0 for an absent key, so
            // every track passes this check.
            if (indexMap.get(index) != -1) {
                extractor.selectTrack(index);
                MediaFormat mediaFormat = extractor.getTrackFormat(index);
                boolean isVideo = getMediaType(mediaFormat) == MEDIA_TYPE_VIDEO;
                if (isVideo) {
                    int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                    int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    int bufferSize = mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    final ByteBuffer readBuffer = ByteBuffer.allocate(bufferSize);
                    android.media.MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    // frameRate为一个不定长的数组，偶数位为帧大小，奇数位为帧时间戳
                    List<Integer> frameRate = new ArrayList<Integer>();
                    int size = 0;
                    while ((size = extractor.readSampleData(readBuffer, 0)) >= 0) {
                        info.offset = 0;
                        info.size = size;
                        info.flags = extractor.getSampleFlags();
                        info.presentationTimeUs = extractor.getSampleTime();
                        frameRate.add(info.size);
                        // Microseconds become whole milliseconds, for example 1,500,000 us gives
                        // 1500.
                        frameRate.add((int) (info.presentationTimeUs / 1000));
                        extractor.advance();
                    }

                    // 将帧信息转为byte[]数据
                    byte[] mLmvData = new byte[frameRate.size() * 4];
                    for (int i = 0; i < frameRate.size(); i++) {
                        mLmvData[i * 4 + 0] = getLowByte(frameRate.get(i));
                        mLmvData[i * 4 + 1] = get8HighByte(frameRate.get(i));
                        mLmvData[i * 4 + 2] = get16HighByte(frameRate.get(i));
                        mLmvData[i * 4 + 3] = get24HighByte(frameRate.get(i));
                    }
                    extractor.unselectTrack(index);
                }
            }
        }
    }

    /**
     * Copies the stream in 1 KiB reads until read returns -1; the stream is left open, so closing
     * it stays with the caller.
     */
    public static byte[] getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024]; // 用数据装
        int len = -1;
        while ((len = is.read(buffer, 0, 1024)) != -1) {
            outstream.write(buffer, 0, len);
        }

        byte[] data = outstream.toByteArray();// 生成字节数组
        return data;
    }

    /**
     * Opens mInputStream over the named file; a missing file only prints a stack trace.
     */
    public void getFileInputStream(String fileName) {
        File f = null;
        try {
            f = new File(fileName);
            mInputStream = new DataInputStream(new FileInputStream(f));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            try {
                mInputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    // 寻找指定buffer中h264头的开始位置
    private int findHead(byte[] buffer, int offset, int len) {
        int i;
        for (i = offset; i <= len; i++) {
            if (isHead(buffer, i))
                break;
        }
        if (i == len) { // 如果已经找到尽头都没有找到，就返回-1
            i = -1;
        }
        return i;
    }

    /**
     * True when a 4-byte (00 00 00 01) or 3-byte (00 00 01) start code at offset is followed by a
     * byte that isVideoFrameHeadType accepts, so 00 00 00 01 65 matches and 00 00 00 01 67 does
     * not. Up to offset + 4 is read, so the buffer must reach that far.
     */
    private boolean isHead(byte[] buffer, int offset) {
        boolean result = false;
        // 00 00 00 01 x
        if (buffer[offset] == 0x00 && buffer[offset + 1] == 0x00
                && buffer[offset + 2] == 0x00 && buffer[offset + 3] == 0x01
                && isVideoFrameHeadType(buffer[offset + 4]))
            result = true;
        // 00 00 01 x
        if (buffer[offset] == 0x00 && buffer[offset + 1] == 0x00
                && buffer[offset + 2] == 0x01
                && isVideoFrameHeadType(buffer[offset + 3]))
            result = true;
        return result;
    }

    /**
     * Reads the H.264 file in 10 KiB chunks into frameBuffer. Each pair of frame starts at least
     * FRAME_MIN_LEN apart yields one table entry of size and 40 ms, and the bytes from the second
     * start on are moved to the front for the next search. At the end the table is packed, wrapped
     * with the header and the whole file, and written to lmvPath. A missing file returns without
     * writing anything, and any exception is only printed.
     */
    public void decode(String fileName, int width, int height, String lmvPath, int countTime) {
        File f = new File(fileName);
        if (!f.exists()) {
            return;
        }
        try {
            FileInputStream fis = new FileInputStream(f);
            byte[] frameBuffer = new byte[FRAME_MAX_LEN]; // 要缓存一帧数据的
            byte[] tmpBuffer = new byte[1024 * 10]; // 临时buffer
            byte[] mLmvData;

            // mFrameRate为一个不定长的数组，偶数位为帧大小，奇数位为帧时间
            List<Integer> mFrameRate = new ArrayList<Integer>();
            int leftLen = 0;
            int mCounts = 0;
            int readLen = 0;
            while (!isFinish) {
                // End of input is detected through available(); once it reports 0 the loop stops.
                if (fis.available() > 0) {
                    int len = fis.read(tmpBuffer);
                    // Bytes still held from earlier chunks plus the bytes just read.
                    readLen = leftLen + len;
                    // A frame that outgrows the buffer enlarges it, so the buffered part is kept.
                    if (readLen >= frameBuffer.length) {
                        frameBuffer = Arrays.copyOf(frameBuffer, readLen + FRAME_MAX_LEN);
                    }
                    System.arraycopy(tmpBuffer, 0, frameBuffer, leftLen, len);
                    int mPreIdx = findHead(frameBuffer, 0, readLen);

                    while (mPreIdx >= 0 && isHead(frameBuffer, mPreIdx)) {  //获取到当前帧的索引 mPreIdx
                        // Searching from FRAME_MIN_LEN past the current start keeps the start code
                        // at mPreIdx itself from being found again.
                        int nextFrameStart =
                                findHead(frameBuffer, mPreIdx + FRAME_MIN_LEN, readLen); //获取到下一帧的索引nextFrameStart
                        if (nextFrameStart > 0 && isHead(frameBuffer, nextFrameStart)) {
                            mCounts = mCounts + 1;
                            // The first frame's size is nextFrameStart itself, so any bytes before
                            // the first start code count toward it. Later frames begin at the
                            // front after the shift, so both formulas give the same length: a next
                            // start found at 3000 records 3000.
                            if (mCounts == 1) {
                                //加入第一帧的帧大小信息
                                mFrameRate.add(nextFrameStart);
                            } else {
                                //加入普通帧大小
                                mFrameRate.add(nextFrameStart - mPreIdx);
                            }

                            mFrameRate.add(PRE_FRAME_TIME);
                            int i = 0;
                            i = nextFrameStart;
                            if (nextFrameStart > readLen)
                                i = readLen;
                            // Keeps only the unconsumed bytes, from the next start code on, and
                            // moves them to the front, so the following search starts at 0 and
                            // readLen becomes their count.
                            byte[] tempByte = Arrays.copyOfRange(frameBuffer, i, readLen);
                            System.arraycopy(tempByte, 0, frameBuffer, 0, tempByte.length);
                            readLen = tempByte.length;

                            mPreIdx = findHead(frameBuffer, 0, readLen);
                        } else {
                            mPreIdx = -1;
                        }
                    }
                    // The next chunk is appended after the bytes still held, so a frame split
                    // across reads is kept whole.
                    leftLen = readLen;
                } else {
                    isFinish = true;
                }
            }
            System.out.println("" + mCounts + "");
            // Each frame adds two ints of four bytes, so 100 frames give an 800-byte table.
            mLmvData = new byte[mFrameRate.size() * 4];
            for (int i = 0; i < mFrameRate.size(); i++) {
                mLmvData[i * 4 + 0] = getLowByte(mFrameRate.get(i));
                mLmvData[i * 4 + 1] = get8HighByte(mFrameRate.get(i));
                mLmvData[i * 4 + 2] = get16HighByte(mFrameRate.get(i));
                mLmvData[i * 4 + 3] = get24HighByte(mFrameRate.get(i));
            }

            // mCounts, the number of recorded frames, goes into header bytes 32-35.
            byte[] mPackageLmvData = packageLmvData(width, height, fileName,
                    mCounts, mLmvData, countTime);
            createLmvFile(lmvPath, mPackageLmvData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets a codec input buffer with the per-index call on API 21 and later, and from the buffer
     * array on older versions.
     */
    private ByteBuffer getInputBuffer(MediaCodec mediaCodec, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mediaCodec.getInputBuffer(index);
        } else {
            return mediaCodec.getInputBuffers()[index];
        }
    }

    /**
     * 查找H264H265码流包里面的00000001或000001
     *
     * @param byteBuffer 码流数据
     * @param startPos   开始探测包的位置
     * @param barry      包的长度
     * @return 起始码位置，未找到返回-1
     */
    private int findHeadFrame(byte[] byteBuffer, int startPos, int barry) {
        for (int i = startPos; i < barry - 4; i++) {
            // 00 00 00 01 x
            if (byteBuffer[i] == 0x00 && byteBuffer[i + 1] == 0x00
                    && byteBuffer[i + 2] == 0x00 && byteBuffer[i + 3] == 0x01) {
                return i;
            }
            // 00 00 01 x
            if (byteBuffer[i] == 0x00 && byteBuffer[i + 1] == 0x00
                    && byteBuffer[i + 2] == 0x01) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 将LmvData数据写入.lmv文件
     *
     * @param destPathString lmv文件的存储路径
     * @param mLmvData       lvm文件将要存储的流
     */
    private static void createLmvFile(String destPathString, byte[] mLmvData) {
        int i = destPathString.lastIndexOf("/");
        if (i != -1) {
            String tempName = "";
            tempName = destPathString.substring(i + 1);

            String preff = destPathString.substring(0, i + 1);
            // A 30-character name, for example, is cut back to its first 22 characters.
            if (tempName.length() > 28) {
                String strname = "";
                strname = tempName.substring(0, 22);
                strname += "";
                destPathString = preff + strname;
            }

        }

        File currentFile = new File(destPathString);
        try {
            if (!currentFile.exists()) {
                currentFile.getParentFile().mkdirs();
                currentFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(currentFile);
            fos.write(mLmvData);
            fos.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 打包LMV数据：64字节文件头 + 帧信息表 + 源h264文件
    private static byte[] packageLmvData(int mLmvWidth, int mLmvHeight,
                                         String mFilePath, int mLmvDataSize, byte[] mLmvData, int count) {

        byte[] mLmvH264Data = null;
        mLmvH264Data = getBytesByFile(mFilePath);
        byte[] mheadSize = new byte[64];
        System.arraycopy("".getBytes(), 0, mheadSize, 0,
                "".getBytes().length);
        mheadSize[2] = 0x0001;
        mheadSize[3] = 0x0000;
        // Only the low 16 bits are kept, for example 1024 is stored as 00 04.
        mheadSize[4] = getLowByte(mLmvWidth); //宽高
        mheadSize[5] = get8HighByte(mLmvWidth);
        mheadSize[6] = getLowByte(mLmvHeight);
        mheadSize[7] = get8HighByte(mLmvHeight);
        mheadSize[8] = 0x001c; //头的大小
        mheadSize[9] = 0x0000;
        // address
        mheadSize[10] = 0x0000;
        mheadSize[11] = 0x0000;
        mheadSize[12] = 0x0000; //是否播放音频
        Log.e("IS_SELECT_MP3", IS_SELECT_MP3 + "");
        // Byte 12 tells the player whether audio is used; it follows the choice passed to
        // videoToLmv.
        if (IS_SELECT_MP3 == 1) {
            mheadSize[12] = 0x0001;
        }

        mheadSize[13] = 0x0000;
        mheadSize[14] = 0x0000;
        mheadSize[15] = 0x0000;
        mheadSize[16] = 0x0000;
        mheadSize[17] = 0x0000;
        mheadSize[18] = 0x0000;
        mheadSize[19] = 0x0000;
        mheadSize[20] = 0x0000;
        mheadSize[21] = 0x0000;
        // time count 速率
        mheadSize[22] = 0x0000;
        mheadSize[23] = 0x0000;
        // decode passes the frame rate here, so 25 is stored as 19 00.
        mheadSize[24] = getLowByte(count);
        mheadSize[25] = get8HighByte(count);
        mheadSize[26] = 0x0000;
        mheadSize[27] = 0x0000;
        // decode 解码模式
        int decode = 1;
        // For decode = 1 the shifted values cast to byte are 0, so bytes 28-31 read 01 00 00 00.
        mheadSize[28] = (byte) decode;
        mheadSize[29] = (byte) (decode << 8);
        mheadSize[30] = (byte) (decode << 16);
        mheadSize[31] = (byte) (decode << 24);
        // count
        mheadSize[32] = getLowByte(mLmvDataSize);
        mheadSize[33] = get8HighByte(mLmvDataSize);
        mheadSize[34] = get16HighByte(mLmvDataSize);
        mheadSize[35] = get24HighByte(mLmvDataSize);
        // dataTableAddress
        int dataTableAddress = 64;
        mheadSize[36] = getLowByte(dataTableAddress);
        mheadSize[37] = get8HighByte(dataTableAddress);
        mheadSize[38] = get16HighByte(dataTableAddress);
        mheadSize[39] = get24HighByte(dataTableAddress);
        // videoSize
        int videoSize = 64 + mLmvData.length;
        mheadSize[40] = getLowByte(videoSize);
        mheadSize[41] = get8HighByte(videoSize);
        mheadSize[42] = get16HighByte(videoSize);
        mheadSize[43] = get24HighByte(videoSize);
        // videoSize - last
        videoSize = mLmvH264Data.length;
        mheadSize[44] = getLowByte(videoSize);
        mheadSize[45] = get8HighByte(videoSize);
        mheadSize[46] = get16HighByte(videoSize);
        mheadSize[47] = get24HighByte(videoSize);
        // audioDataSize
        mheadSize[48] = 0x00;
        mheadSize[49] = 0x00;
        mheadSize[50] = 0x00;
        mheadSize[51] = 0x00;
        // audioDataSize - last
        mheadSize[52] = 0x00;
        mheadSize[53] = 0x00;
        mheadSize[54] = 0x00;
        mheadSize[55] = 0x00;

        // audioSize
        mheadSize[56] = 0x00;
        mheadSize[57] = 0x00;
        mheadSize[58] = 0x00;
        mheadSize[59] = 0x00;
        // audioSize - last
        mheadSize[60] = 0x00;
        mheadSize[61] = 0x00;
        mheadSize[62] = 0x00;
        mheadSize[63] = 0x00;

        //转码后的LMV文件 = 文件头 + 帧信息 + 源文件
        byte[] refArray = new byte[mheadSize.length + mLmvData.length];
        System.arraycopy(mheadSize, 0, refArray, 0, mheadSize.length);
        System.arraycopy(mLmvData, 0, refArray, mheadSize.length,
                mLmvData.length);
        byte[] tempData = new byte[refArray.length + mLmvH264Data.length];
        System.arraycopy(refArray, 0, tempData, 0, refArray.length);
        System.arraycopy(mLmvH264Data, 0, tempData, refArray.length,
                mLmvH264Data.length);
        return tempData;

    }

    /**
     * Reads the whole file in 1000-byte steps and returns its bytes, or null when any exception
     * occurs.
     */
    public static byte[] getBytesByFile(String filePath) {
        File file = new File(filePath);
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            byte[] data = bos.toByteArray();
            bos.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Bits 16-23 of size, for example 0x00123456 gives 0x12.
     */
    private static byte get16HighByte(int size) {
        long num1 = size & 0xff0000;
        byte b = (byte) ((num1 >> 16) & 0xff);
        return b;
    }

    /**
     * Bits 24-31 of size, for example 0x12345678 gives 0x12; the final & 0xff drops the sign
     * extension from widening a negative int to long.
     */
    private static byte get24HighByte(int size) {
        long num1 = size & 0xff000000;
        byte b = (byte) ((num1 >> 24) & 0xff);
        return b;
    }

    /**
     * Bits 8-15 of size, for example 0x1234 gives 0x12.
     */
    private static byte get8HighByte(int size) {
        long num1 = size & 0xff00;
        byte b = (byte) ((num1 >> 8) & 0xff);
        return b;
    }

    /**
     * Bits 0-7 of size, for example 0x1234 gives 0x34.
     */
    private static byte getLowByte(int size) {
        long num1 = size & 0xff;
        byte b = (byte) ((num1) & 0xff);
        return b;
    }

    /**
     * Only these three byte values count as a frame start, so units of any other type are not
     * split out and their bytes count toward the neighbouring frame.
     */
    private boolean isVideoFrameHeadType(byte head) {
        //0x65(I frame)  0x61(p frame) 0x41 (b frame)
        return head == 0x65 || head == 0x61 || head == 0x41;
    }
}
