/*
 * Writes the upload files for one screen: one .lpb per program and a playbill.lpp that lists them,
 * all in a folder that is emptied first. The two createSendFiles methods only gather (program,
 * window → item) pairs; the edited program is built on the caller's thread under a wake lock,
 * saved programs on a new thread. Both call create, which writes each .lpb from createLpbData and
 * then the .lpp, and reports to the listener. createLpbData sizes its tables from counts taken up
 * front, then fills line, slot and media entries in step while appending media bytes to one
 * stream, so each branch must add exactly the entries it counted.
 */
package com.solnetia.ledcenter3.protocol;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.support.v4.util.LongSparseArray;
import android.util.Pair;

import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.interact.listener.OnAsyncTaskListener;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.utils.BitmapUtil;
import com.solnetia.ledcenter3.utils.FileUtil;
import com.solnetia.ledcenter3.utils.GifDecoder;
import com.solnetia.ledcenter3.utils.HWCodec;
import com.solnetia.ledcenter3.utils.Text2ImageUtil;
import com.solnetia.ledcenter3.utils.TextItemConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the files sent to a screen: one .lpb per program and playbill.lpp, in LpbPath + the screen
 * node id. The byte layout is the one protocolAndroid.CreateFileUtil and PlaybillCreator write;
 * the content is rendered with the app's own utilities. Each window sends its first item, as the
 * editors show it.
 */
public class ProgramFile {
    /**
     * Callers append the screen node id to get the folder that is built and then uploaded.
     */
    public static String LpbPath = MyApplication.APP_ROOT_DIR + File.separator + "lpb" + File.separator;

    /**
     * addLine also stores slot * ENTRY_SIZE as the slot's byte offset, so this size sets both the
     * table stride and the offsets written into line entries.
     */
    private static final int ENTRY_SIZE = 16; // line and slot entries
    private static final int MEDIA_ENTRY_SIZE = 8; // media entries

    /**
     * Read only when a build ends; from the background variant that is the worker thread, so it
     * must be set before the build starts, and callbacks run off the UI thread.
     */
    private OnAsyncTaskListener listener;

    public ProgramFile() {
    }

    public void setOnAsyncTaskListener(OnAsyncTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the program being edited, with the editor's unsaved windows and items, on the calling
     * thread. The wake lock is held while building (a video is transcoded here).
     */
    public void createSendFiles(ProgramNode programNode, ScreenNode screenNode,
                                LongSparseArray<Pair<WindowNode, ItemNode>> windowsData, Context context,
                                int code, PowerManager.WakeLock wakeLock) {
        // Held across the whole build because a video item is converted to .lmv inside
        // createLpbData on this thread, which can take long.
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        try {
            // Wrapped as a one-element list so both entry points share create and write the same
            // layout.
            List<Pair<ProgramNode, LongSparseArray<Pair<WindowNode, ItemNode>>>> programs = new ArrayList<>();
            programs.add(new Pair<>(programNode, windowsData));
            create(programs, screenNode, context, code);
        } finally {
            // The isHeld check skips release when the lock is no longer held, since releasing an
            // unheld lock throws.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Builds the given saved programs, in list order, on a thread of its own.
     */
    public void createSendFiles(final List<ProgramNode> programNodes, final ScreenNode screenNode,
                                final Context context, final int code) {
        // The thread is not kept or joined; the listener is the only way to learn when the folder
        // is ready.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Pair<ProgramNode, LongSparseArray<Pair<WindowNode, ItemNode>>>> programs = new ArrayList<>();
                try {
                    // LongSparseArray keeps its keys in order, so windows are written in ascending
                    // window id, not in the order getWindowNodes returns them.
                    for (ProgramNode programNode : programNodes) {
                        LongSparseArray<Pair<WindowNode, ItemNode>> windows = new LongSparseArray<>();
                        for (WindowNode windowNode : programNode.getWindowNodes()) {
                            List<ItemNode> itemNodes = windowNode.getItemNodes();
                            // A window with no items gets no entry at all, so it takes no line,
                            // slot or media entry in the .lpb.
                            if (itemNodes != null && !itemNodes.isEmpty()) {
                                windows.append(windowNode.getId(), new Pair<>(windowNode, itemNodes.get(0)));
                            }
                        }
                        programs.add(new Pair<>(programNode, windows));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onTaskFailed(code);
                    }
                    return;
                }
                create(programs, screenNode, context, code);
            }
        }).start();
    }

    private void create(List<Pair<ProgramNode, LongSparseArray<Pair<WindowNode, ItemNode>>>> programs,
                        ScreenNode screenNode, Context context, int code) {
        // The cast makes the folder name an integer string, matching LpbPath plus the node id that
        // callers append.
        File dir = new File(LpbPath + (int) screenNode.getNodeId());
        try {
            // Emptying first keeps .lpb or .lmv files from an earlier build out of the upload;
            // mkdirs returns false when the folder still exists, so a failed delete also stops the
            // build here.
            FileUtil.delete(dir);
            if (!dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // The colour values CreateFileUtil takes are 彩色 7 or 119; 7 for the screens without grey
            // levels (colorModel 1).
            int colorType = screenNode.getColorModel() == 1 ? 7 : 119;
            // Collected in the order the programs are built, which becomes the play order listed
            // in playbill.lpp.
            List<String> lpbNames = new ArrayList<>();
            for (Pair<ProgramNode, LongSparseArray<Pair<WindowNode, ItemNode>>> program : programs) {
                // Names are at most 8 bytes plus ".lpb"; the program id is unique.
                String name = String.valueOf(program.first.getId());
                byte[] lpb = createLpbData(context, screenNode, colorType, program.first, program.second, dir, name);
                writeFile(new File(dir, name + ".lpb"), lpb);
                lpbNames.add(name + ".lpb");
            }
            // Written last, so if any program fails no playbill.lpp is made, though .lpb files
            // already written stay in the folder.
            writeFile(new File(dir, "playbill.lpp"),
                    createLppData(lpbNames, screenNode.getScreenWidth(), screenNode.getScreenHeight(), colorType));
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onTaskFailed(code);
            }
            return;
        }
        if (listener != null) {
            listener.onTaskComplete(dir.getPath(), code);
        }
    }

    /**
     * playbill.lpp: "LL", version 0 1, file count, width, height, colour type, 5 zero bytes, then
     * per .lpb its name in 12 bytes followed by 1 0 0 0.
     */
    private static byte[] createLppData(List<String> lpbNames, int width, int height, int colorType) {
        // 16 header bytes plus 16 per name; two programs give 48 bytes, and header bytes 11..15
        // stay zero.
        byte[] lpp = new byte[16 + lpbNames.size() * 16];
        lpp[0] = 'L';
        lpp[1] = 'L';
        lpp[2] = 0;
        lpp[3] = 1;
        putShort(lpp, 4, lpbNames.size());
        putShort(lpp, 6, width);
        putShort(lpp, 8, height);
        lpp[10] = (byte) colorType;
        int offset = 16;
        for (String name : lpbNames) {
            // Each name must fit in 12 bytes; an 8-digit id plus ".lpb" fills it exactly, and the
            // entry's 13th byte is then set to 1.
            byte[] bytes = name.getBytes();
            System.arraycopy(bytes, 0, lpp, offset, bytes.length);
            lpp[offset + 12] = 1;
            offset += 16;
        }
        return lpp;
    }

    /**
     * One program: 48-byte header, 16-byte line (window) entries, 16-byte slot entries, 8-byte media
     * entries, then the media data. A gif program background takes the first line and slot; any
     * background takes media entry 0. A colorful text takes a line, slot and media entry for its
     * background picture before its own.
     */
    private static byte[] createLpbData(Context context, ScreenNode screenNode, int colorType, ProgramNode programNode,
                                        LongSparseArray<Pair<WindowNode, ItemNode>> windows, File dir, String name)
            throws IOException {
        int width = screenNode.getScreenWidth();
        int height = screenNode.getScreenHeight();
        String bgPath = programNode.getBackgroundPicPath();
        boolean hasBg = bgPath != null && !bgPath.isEmpty();
        // Only a path ending in gif counts as animated: it needs a line and slot of its own, while
        // a static background needs only media entry 0.
        boolean gifBg = hasBg && bgPath.endsWith("gif");
        int bgPicCnt = gifBg ? 1 : 0;
        int winCnt = windows.size();
        int colorCnt = 0;
        for (int i = 0; i < winCnt; i++) {
            if (isColorful(windows.valueAt(i).second)) {
                colorCnt++;
            }
        }
        int lineCnt = bgPicCnt + winCnt + colorCnt;
        int slotCnt = bgPicCnt + winCnt + colorCnt;
        int mediaCnt = (hasBg ? 1 : 0) + winCnt + colorCnt;
        int slotAddr = 48 + lineCnt * ENTRY_SIZE;
        int mediaAddr = slotAddr + slotCnt * ENTRY_SIZE;
        int dataAddr = mediaAddr + mediaCnt * MEDIA_ENTRY_SIZE;
        // Holds the header and all three tables; media bytes go to a separate stream, and their
        // offsets in media entries count from dataAddr.
        byte[] meta = new byte[dataAddr];

        // 头信息
        meta[0] = 0x4c;
        meta[1] = 0x50;
        meta[2] = 0;
        meta[3] = 1;
        // No separate slot count is stored, since it always equals the line count here.
        putShort(meta, 4, lineCnt);
        putShort(meta, 6, mediaCnt);
        // Media entry 0 is a static background; 0xFF when there is none.
        byte bgMediaIndex = hasBg && !gifBg ? 0 : (byte) 0xFF;
        // The same media index goes in both header bytes.
        meta[8] = bgMediaIndex;
        meta[9] = bgMediaIndex;
        putShort(meta, 12, programNode.getRecycleCount());
        putShort(meta, 14, programNode.getPlayDuration());
        // The line table always starts right after the 48-byte header.
        putInt(meta, 16, 48);
        putInt(meta, 20, slotAddr);
        putInt(meta, 24, mediaAddr);
        putInt(meta, 28, dataAddr);
        putShort(meta, 40, width);
        putShort(meta, 42, height);
        meta[44] = (byte) colorType;

        // These counters move in step with the counts above; an entry added outside them would
        // overrun a table into the next.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int line = 0;
        int slot = 0;
        int media = 0;

        if (hasBg) {
            if (gifBg) {
                addLine(meta, line++, 0, 0, width, height, 1, slot);
                // The gif is stored undecoded as type 7; it is read once to count frames and size,
                // and again for its raw bytes.
                int[] gifInfo = getGifInfo(context, bgPath);
                int offset = slotAddr + slot * ENTRY_SIZE;
                meta[offset] = 7;
                putShort(meta, offset + 4, gifInfo[0]);
                // Repeat count is fixed at 1 here, while gif items take their own repeat; the fit
                // mode comes from the program's layout model.
                putShort(meta, offset + 6, 1);
                putShort(meta, offset + 8, gifInfo[1]);
                putShort(meta, offset + 10, gifInfo[2]);
                meta[offset + 12] = getScaleData(programNode.getLayoutModel());
                // The slot points at the media index before it is advanced, so slot and media
                // entry match.
                putShort(meta, offset + 2, media);
                slot++;
                addMedia(meta, mediaAddr, media++, 7, readBytes(context, bgPath), data);
            } else {
                Bitmap bitmap;
                // Layout models 0..3 choose centre, scale, stretch or tile to screen size; any
                // other value gives a null bitmap, which frameData writes as one black frame.
                switch (programNode.getLayoutModel()) {
                    case 0:
                        bitmap = BitmapUtil.center(bgPath, width, height);
                        break;
                    case 1:
                        bitmap = BitmapUtil.scale(bgPath, width, height);
                        break;
                    case 2:
                        bitmap = BitmapUtil.stretch(bgPath, width, height);
                        break;
                    case 3:
                        bitmap = BitmapUtil.tiled(bgPath, width, height);
                        break;
                    default:
                        bitmap = null;
                        break;
                }
                addMedia(meta, mediaAddr, media++, 1, frameData(single(bitmap), width, height, false), data);
            }
        }

        for (int i = 0; i < winCnt; i++) {
            WindowNode winNode = windows.valueAt(i).first;
            ItemNode itemNode = windows.valueAt(i).second;
            int winWidth = winNode.getWinWidth();
            int winHeight = winNode.getWinHeight();

            // The colorful text's background is placed first, in the same rectangle, so it sits
            // one line and slot before the text.
            if (isColorful(itemNode)) {
                // The background picture gets a window entry of its own, under the text.
                addLine(meta, line++, winNode.getStartX(), winNode.getStartY(), winWidth, winHeight, 1, slot);
                String bg = itemNode.getColorTxtBg();
                int offset = slotAddr + slot * ENTRY_SIZE;
                // A gif background keeps its raw bytes with fit mode 2; a still picture is
                // stretched to the window.
                if (bg.endsWith(".gif")) {
                    addGifSlot(meta, offset, itemNode, getGifInfo(context, bg), 2);
                    addMedia(meta, mediaAddr, media, 7, readBytes(context, bg), data);
                } else {
                    addPictureSlot(meta, offset, itemNode, 1);
                    addMedia(meta, mediaAddr, media, 1,
                            frameData(single(BitmapUtil.stretch(context, bg, winWidth, winHeight)), winWidth, winHeight, false), data);
                }
                // Both branches add media at the current index, and the slot stores it before it
                // is advanced.
                putShort(meta, offset + 2, media++);
                slot++;
            }
            addLine(meta, line++, winNode.getStartX(), winNode.getStartY(), winWidth, winHeight, 1, slot);

            int offset = slotAddr + slot * ENTRY_SIZE;
            // Types without a case keep type 0 and no data, but still get a media entry so the
            // counts match.
            int type = 0;
            byte[] itemData = new byte[0];
            switch (itemNode.getItemType()) {
                case Picture: {
                    String path = itemNode.getImagePath();
                    // A null path falls through to the still-picture branch, where the bitmap
                    // utilities render it.
                    if (path != null && path.endsWith(".gif")) {
                        addGifSlot(meta, offset, itemNode, getGifInfo(context, path), getScaleData(itemNode.getScaleType()));
                        type = 7;
                        itemData = readBytes(context, path);
                    } else {
                        addPictureSlot(meta, offset, itemNode, itemNode.getShowPattern());
                        type = 1;
                        itemData = frameData(single(picture(context, itemNode, winWidth, winHeight)), winWidth, winHeight, false);
                    }
                }
                break;
                case Text: {
                    // Effect option from the editor's checkboxes: 2 transparent text, 1 transparent
                    // background.
                    int effOpt = 0;
                    if (itemNode.getTransEnable() == 2) {
                        effOpt = 144;
                    } else if (itemNode.getTransEnable() == 1) {
                        effOpt = 128;
                    }
                    addTextSlot(meta, offset, itemNode, effOpt);
                    type = 1;
                    // Each text page becomes one frame, so a multi-page text yields several frames
                    // in one media entry.
                    itemData = frameData(textFrames(context, screenNode, winNode, itemNode), winWidth, winHeight, false);
                }
                break;
                case ColorfulTxt:
                case DexColorfulTxt: {
                    addTextSlot(meta, offset, itemNode, 144);
                    type = 1;
                    // Colorful text renders as masks, transparent where the letters are. The card
                    // gets the letters lit on black, and effect option 144 lets the background
                    // picture show through them.
                    itemData = frameData(Text2ImageUtil.getFrameBitmaps(TextItemConverter.txtToLmText(context, itemNode, 1f, 0),
                            winWidth, winHeight, 1, true, context), winWidth, winHeight, true);
                }
                break;
                case Clock: {
                    addClockSlot(meta, offset, itemNode);
                    type = 5;
                    // Clocks and temperatures send only their label text; the values are drawn
                    // from the flags in the slot.
                    itemData = textData(itemNode.getTxtContent());
                }
                break;
                case Temp: {
                    addTempSlot(meta, offset, itemNode);
                    type = 6;
                    itemData = textData(itemNode.getTxtContent());
                }
                break;
                // The media entry stays empty with type 16; the video itself goes to a separate
                // file.
                case Video: {
                    meta[offset] = 16;
                    meta[offset + 5] = (byte) itemNode.getScaleType();
                    putShort(meta, offset + 6, itemNode.getRepeat());
                    type = 16;
                    // The video itself goes beside the program as an .lmv file.
                    if (itemNode.getImagePath() != null) {
                        // The file name uses the media index before it is advanced, so it matches
                        // this window's media entry: program 12 with a static background and a
                        // video in its first window gives 12_1.lmv.
                        HWCodec.videoToLmv(itemNode.getImagePath(),
                                new File(dir, name + "_" + media + ".lmv").getPath(), winNode, itemNode.getIsSelectMP3());
                    }
                }
                break;
                default:
                    break;
            }
            // The data offset is taken before the bytes are appended, so entries follow the order
            // windows are visited.
            addMedia(meta, mediaAddr, media, type, itemData, data);

            // 播放方式：播放速度 + 窗口颜色 + 边框类型 + 播放方向
            putShort(meta, offset + 2, media++);
            // Bits: speed 0..1, colour 2..3, border 4..6, orientation 7. Speed 3, colour 2 (+4),
            // border 1 (+16), orientation 1 (+128) gives 151; the byte cast keeps only 8 bits, so
            // larger values spill into the next field.
            int playMode = winNode.getPlaySpeed();
            short winColor = winNode.getWinColor();
            if (winColor == 1) {
                playMode += 8;
            } else if (winColor == 2) {
                playMode += 4;
            } else if (winColor == 3) {
                playMode += 12;
            }
            meta[offset + 15] = (byte) (playMode + winNode.getBorderType() * 16 + winNode.getPlayOrientation() * 16 * 8);
            slot++;
        }

        // The tables come first and the media data right after, at dataAddr.
        byte[] lpb = new byte[meta.length + data.size()];
        System.arraycopy(meta, 0, lpb, 0, meta.length);
        System.arraycopy(data.toByteArray(), 0, lpb, meta.length, data.size());
        return lpb;
    }

    private static boolean isColorful(ItemNode itemNode) {
        return itemNode.getItemType() == ItemNode.ItemType.ColorfulTxt
                || itemNode.getItemType() == ItemNode.ItemType.DexColorfulTxt;
    }

    /**
     * Line entry: number, layer 1, x, y, width, height, slot count, byte offset of its first slot in
     * the slot area.
     */
    private static void addLine(byte[] meta, int line, int x, int y, int w, int h, int slotCount, int slot) {
        int offset = 48 + line * ENTRY_SIZE;
        meta[offset] = (byte) line;
        meta[offset + 1] = 1;
        putShort(meta, offset + 2, x);
        putShort(meta, offset + 4, y);
        putShort(meta, offset + 6, w);
        putShort(meta, offset + 8, h);
        putShort(meta, offset + 10, slotCount);
        putInt(meta, offset + 12, slot * ENTRY_SIZE);
    }

    /**
     * Media entry: data length (3 bytes), type, offset of the data from the data start; the data is
     * appended.
     */
    private static void addMedia(byte[] meta, int mediaAddr, int media, int type, byte[] bytes,
                                 ByteArrayOutputStream data) throws IOException {
        // Length and offset are each 3 bytes little-endian, so both must stay below 2^24; 70000
        // bytes is stored as 0x1170 then 0x01. Byte 7 stays zero.
        int offset = mediaAddr + media * MEDIA_ENTRY_SIZE;
        putShort(meta, offset, bytes.length);
        meta[offset + 2] = (byte) (bytes.length >> 16);
        meta[offset + 3] = (byte) type;
        putShort(meta, offset + 4, data.size());
        meta[offset + 6] = (byte) (data.size() >> 16);
        data.write(bytes);
    }

    /**
     * Gif slot: frame count, repeat count, frame width and height, fit mode.
     */
    private static void addGifSlot(byte[] meta, int offset, ItemNode itemNode, int[] gifInfo, int scale) {
        // The media index at offset 2 is written by the caller after the media entry is added.
        meta[offset] = 7;
        putShort(meta, offset + 4, gifInfo[0]);
        putShort(meta, offset + 6, itemNode.getRepeat());
        putShort(meta, offset + 8, gifInfo[1]);
        putShort(meta, offset + 10, gifInfo[2]);
        meta[offset + 12] = (byte) scale;
    }

    /**
     * Picture slot: effect option, effect, speed, stay time.
     */
    private static void addPictureSlot(byte[] meta, int offset, ItemNode itemNode, int showPattern) {
        meta[offset] = 1;
        // transEnable 1 sets 128, 0 leaves 0.
        meta[offset + 1] = (byte) (itemNode.getTransEnable() * 128);
        putShort(meta, offset + 4, getCorrectEffectValue(showPattern));
        // Speed is stored inverted: an editor speed of 80 is written as 20.
        putShort(meta, offset + 6, 100 - itemNode.getSpeed());
        putShort(meta, offset + 8, itemNode.getStayTime());
    }

    /**
     * Text slot (frames as a picture): effect option, effect, speed, stay time, window colour.
     */
    private static void addTextSlot(byte[] meta, int offset, ItemNode itemNode, int effOpt) {
        meta[offset] = 1;
        meta[offset + 1] = (byte) effOpt;
        putShort(meta, offset + 4, getCorrectEffectValue(itemNode.getShowPattern()));
        putShort(meta, offset + 6, 100 - itemNode.getSpeed());
        putShort(meta, offset + 8, itemNode.getStayTime());
        int winColor = itemNode.getWindowColor();
        // Window colour as R, G, B from 0xRRGGBB; alpha is dropped.
        meta[offset + 11] = (byte) (winColor >> 16);
        meta[offset + 12] = (byte) (winColor >> 8);
        meta[offset + 13] = (byte) winColor;
    }

    private static void addClockSlot(byte[] meta, int offset, ItemNode itemNode) {
        meta[offset] = 5;
        // Bits: 24-hour 0, two-digit year 1, branch 2, time pattern 3..5 (added next), time degree
        // 6, transparency 7. Pattern 2 with 24-hour and transparency gives 16 + 1 + 128 = 145.
        int effEnBoolean = itemNode.getTweentyFour() + (itemNode.getTwoDigitYear() * 2) + (itemNode.getBranch() * 4)
                + (itemNode.getTimeDegree() * 64) + (itemNode.getTransEnable() * 128);
        meta[offset + 4] = (byte) (itemNode.getTimePattern() * 8 + effEnBoolean);
        // Show flags for year, month, day, hour, minute, second and week in bits 0..6, hands in
        // bit 7.
        meta[offset + 5] = (byte) (itemNode.getYear() + (itemNode.getMonth() * 2) + (itemNode.getDay() * 4)
                + (itemNode.getHour() * 8) + (itemNode.getMin() * 16) + (itemNode.getSec() * 32)
                + (itemNode.getWeek() * 64) + (itemNode.getTimeHand() * 128));
        meta[offset + 6] = getFontMultiple(itemNode.getTxtSize());
        putColor(meta, offset + 7, itemNode.getTxtColor());
        putShort(meta, offset + 10, itemNode.getStayTime());
        // "+08:30": minutes (plus 128 west of Greenwich), then hours
        String timeZone = itemNode.getTimeZone();
        // Needs exactly sign, two digits, colon, two digits; otherwise parseInt throws and create
        // reports a failure. "-05:30" gives minutes 30 + 128 = 158 and hours 5.
        int minutes = Integer.parseInt(timeZone.substring(4));
        meta[offset + 12] = (byte) (timeZone.charAt(0) == '-' ? minutes + 128 : minutes);
        meta[offset + 13] = (byte) Integer.parseInt(timeZone.substring(1, 3));
    }

    private static void addTempSlot(byte[] meta, int offset, ItemNode itemNode) {
        meta[offset] = 6;
        meta[offset + 1] = (byte) (itemNode.getTransEnable() * 128);
        // Humidity is 2; otherwise temperature type 1 gives 1 and every other type 0.
        if (itemNode.getTempOrHumi() == 1) {
            meta[offset + 4] = 2;
        } else {
            meta[offset + 4] = (byte) (itemNode.getTempType() == 1 ? 1 : 0);
        }
        meta[offset + 6] = getFontMultiple(itemNode.getTxtSize());
        putColor(meta, offset + 7, itemNode.getTxtColor());
        putShort(meta, offset + 10, itemNode.getStayTime());
    }

    private static byte getFontMultiple(int txtSize) {
        // Size 8 gives 0 and larger sizes size / 8: 16 gives 2, 24 gives 3.
        return (byte) (txtSize == 8 ? 0 : txtSize / 8);
    }

    private static Bitmap picture(Context context, ItemNode itemNode, int w, int h) {
        String path = itemNode.getImagePath();
        // Same 0..3 mapping as the program background; any other scale type gives null and a black
        // frame.
        switch (itemNode.getScaleType()) {
            case 0:
                return BitmapUtil.center(context, path, w, h);
            case 1:
                return BitmapUtil.scale(context, path, w, h);
            case 2:
                return BitmapUtil.stretch(context, path, w, h);
            case 3:
                return BitmapUtil.tiled(context, path, w, h);
            default:
                return null;
        }
    }

    /**
     * Text pages as the previews draw them: content pattern 0 with the app's fonts, the others with
     * the screen's dot-matrix font library.
     */
    private static List<Bitmap> textFrames(Context context, ScreenNode screenNode, WindowNode winNode, ItemNode itemNode) {
        if (itemNode.getContentPattern() == 0) {
            return Text2ImageUtil.getFrameBitmaps(TextItemConverter.txtToLmText(context, itemNode, 1f, 0),
                    winNode.getWinWidth(), winNode.getWinHeight(), 1, false, context);
        }
        return Text2ImageUtil.getFrameBitmapsMatrix(itemNode, winNode, context, 1, screenNode.getFontLibraryEncode());
    }

    /**
     * Keeps a null bitmap as one element, so frameData writes a black frame rather than no data.
     */
    private static List<Bitmap> single(Bitmap bitmap) {
        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(bitmap);
        return bitmaps;
    }

    /**
     * Frame data: width, height and the frame count three times (shorts), then per frame all red,
     * all green and all blue bytes. A null frame is black; no frames give no data. Mask frames are
     * written lit where they are transparent and black where they are opaque.
     */
    private static byte[] frameData(List<Bitmap> frames, int w, int h, boolean mask) {
        // An empty list gives a media entry of length 0.
        if (frames == null || frames.isEmpty()) {
            return new byte[0];
        }
        // A 64x32 window with 2 frames gives 2048 pixels and 10 + 2 * 2048 * 3 = 12298 bytes.
        int len = w * h;
        byte[] data = new byte[10 + frames.size() * len * 3];
        putShort(data, 0, w);
        putShort(data, 2, h);
        putShort(data, 4, frames.size());
        putShort(data, 6, frames.size());
        putShort(data, 8, frames.size());
        int[] pixels = new int[len];
        int offset = 10;
        for (Bitmap frame : frames) {
            if (frame != null) {
                // A bitmap smaller than w by h makes getPixels throw, which create catches as a
                // failed build.
                frame.getPixels(pixels, 0, w, 0, 0, w, h);
                for (int i = 0; i < len; i++) {
                    if (mask) {
                        // Alpha 0 becomes white (255) and alpha 255 black, for each colour plane
                        // alike.
                        int light = 255 - (pixels[i] >>> 24);
                        pixels[i] = light << 16 | light << 8 | light;
                    }
                    data[offset + i] = (byte) (pixels[i] >> 16);
                    data[offset + len + i] = (byte) (pixels[i] >> 8);
                    data[offset + len * 2 + i] = (byte) pixels[i];
                }
            }
            // Advanced for null frames too, so their plane bytes stay zero, which is black.
            offset += len * 3;
        }
        return data;
    }

    /**
     * Label text of clocks and temperatures: two bytes reserved per character, GBK codes written
     * one after another.
     */
    private static byte[] textData(String txtContent) throws IOException {
        if (txtContent == null || txtContent.isEmpty()) {
            return new byte[0];
        }
        // Two bytes are reserved per char but a one-byte GBK char uses one, so the tail stays
        // zero: "C度" writes 3 bytes into 4.
        byte[] textData = new byte[txtContent.length() * 2];
        int offset = 0;
        for (int i = 0; i < txtContent.length(); i++) {
            byte[] bytes = txtContent.substring(i, i + 1).getBytes("GBK");
            textData[offset++] = bytes[0];
            if (bytes.length != 1) {
                textData[offset++] = bytes[1];
            }
        }
        return textData;
    }

    /**
     * Frame count, width and height of a gif; zeros when it cannot be read.
     */
    private static int[] getGifInfo(Context context, String path) throws IOException {
        // Stays all zero if decoding fails or yields no frames.
        int[] gifInfo = new int[3];
        GifDecoder gifDecoder = new GifDecoder();
        InputStream in = open(context, path);
        try {
            if (gifDecoder.read(in) == GifDecoder.STATUS_OK) {
                GifDecoder.GifFrame[] frames = gifDecoder.getFrames();
                if (frames != null && frames.length > 0) {
                    gifInfo[0] = frames.length;
                    gifInfo[1] = frames[0].image.getWidth();
                    gifInfo[2] = frames[0].image.getHeight();
                }
            }
        } finally {
            in.close();
        }
        return gifInfo;
    }

    private static byte[] readBytes(Context context, String path) throws IOException {
        InputStream in = open(context, path);
        try {
            return HWCodec.getBytes(in);
        } finally {
            in.close();
        }
    }

    /**
     * Paths starting with "pics" are bundled assets.
     */
    private static InputStream open(Context context, String path) throws IOException {
        return path.startsWith("pics") ? context.getAssets().open(path) : new FileInputStream(path);
    }

    private static void writeFile(File file, byte[] bytes) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(bytes);
        } finally {
            fos.close();
        }
    }

    /*
     * 调整特效值
     */
    private static int getCorrectEffectValue(int nTransfer) {
        // Pattern 0 maps to 32768; the rest drop by one and are remapped: 1..12 give 0..11, 13
        // gives 14, 14 gives 12, 57 gives 58, 60 gives 62, 70 gives 73.
        if (nTransfer == 0) {
            return 32768;
        }
        nTransfer--;
        if (nTransfer == 12) {
            nTransfer = 14;
        } else if (nTransfer == 13) {
            nTransfer = 12;
        } else if (nTransfer == 14) {
            nTransfer = 15;
        } else if (nTransfer == 15) {
            nTransfer = 13;
        } else if (nTransfer == 55 || nTransfer == 56) {
            nTransfer += 2;
        } else if (nTransfer >= 57 && nTransfer <= 64) {
            nTransfer += 3;
        } else if (nTransfer >= 65) {
            nTransfer += 4;
        }
        return nTransfer;
    }

    /**
     * 图片播放方式: 0..3, anything else 0
     */
    private static byte getScaleData(int nScaleType) {
        return (byte) (nScaleType >= 0 && nScaleType <= 3 ? nScaleType : 0);
    }

    /**
     * Colour bytes are R, G, B, most significant first, unlike the little-endian numbers.
     */
    private static void putColor(byte[] b, int at, int color) {
        b[at] = (byte) (color >> 16);
        b[at + 1] = (byte) (color >> 8);
        b[at + 2] = (byte) color;
    }

    /**
     * Little-endian; putInt writes two halves, so 0x12345678 becomes 78 56 34 12.
     */
    private static void putShort(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
    }

    private static void putInt(byte[] b, int at, int value) {
        putShort(b, at, value);
        putShort(b, at + 2, value >> 16);
    }
}
