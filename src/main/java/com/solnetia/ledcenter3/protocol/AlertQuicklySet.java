/*
 * Builds and drives a quick-setup panel for one screen. It reads a per-model XML asset into a list
 * of scan presets, lists the ones that match the chosen scan-type radio button and the extend
 * checkbox, and previews a picture for the tapped one. Pressing Set loads that preset's binary
 * asset, checks its prefix, length and checksum, copies its areas into the shared LmCardParams,
 * refills the weight table and sends the parameters to the screen. The handlers share
 * arrayListSelect, select, scantype2 and check_extend, and showAlertView must run before any of
 * them.
 */
package com.solnetia.ledcenter3.protocol;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Extends View so that getResources() can open the asset files; what the user sees is the layout
 * inflated and returned by showAlertView.
 */
public class AlertQuicklySet extends View {

    /*
     * Quickly Setting: module areas of the binary setting file
     */

    /**
     * The constant AREA_SCAN.
     */
    static final int AREA_SCAN = 0;/* Quickly Config */
    /**
     * The constant AREA_GAMMAR.
     */
    static final int AREA_GAMMAR = 1;/* Gamma Setting */
    /**
     * The constant AREA_GAMMAG.
     */
    static final int AREA_GAMMAG = 2;/* Gamma Setting */
    /**
     * The constant AREA_GAMMAB.
     */
    static final int AREA_GAMMAB = 3;/* Gamma Setting */
    /**
     * The constant AREA_OPMAPTBL.
     */
    static final int AREA_OPMAPTBL = 4;/* OpMapTbl Setting */
    /**
     * The constant AREA_WEIGHT.
     */
    static final int AREA_WEIGHT = 5;/* Weight Setting */
    /**
     * The constant AREA_SCANBOARD.
     */
    static final int AREA_SCANBOARD = 6;/* Scan Board Setting */
    /**
     * The constant LEN_WEIGHT.
     */
    private static final int LEN_WEIGHT = 16 * 16 * 2;/* Length Of Weight Area */
    /**
     * Asset paths are built by plain concatenation with this prefix. The XML and picture names
     * supply their own separator; the .bin name gets one added.
     */
    private static final String CONFIG_QUICK_SETTING = "config/QuickSetting";
    /* Default weight map */
    final int gbyWeightMap1[] = {15, 14, 15, 13, 15, 14, 12, 10, 15, 14, 15, 13, 15, 14, 15, 9, 15, 11, 8, 13, 15,
            14, 15, 6, 15, 14, 15, 13, 15, 14, 15, 7, 15, 14, 15, 12, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Table used when the 24-bit scan type built in updateWeightMapData is one of three values;
     * like the other tables it ends in a run of zeros.
     */
    final int gbyWeightMap2[] = {14, 15, 13, 15, 14, 15, 12, 8, 15, 14, 15, 13, 15, 14, 15, 11, 14, 15, 13, 15, 14,
            15, 12, 6, 15, 14, 15, 13, 15, 14, 15, 10, 15, 14, 15, 13, 15, 12, 15, 7, 15, 14, 15, 13, 15, 14, 15, 11,
            15, 14, 15, 13, 15, 14, 15, 12, 15, 14, 15, 14, 15, 14, 15, 9, 15, 13, 15, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0,
            0, 0
    };

    /**
     * Table used for the single scan type 0x210307; gbyWeightMap1 is the fallback for every other
     * type.
     */
    final int gbyWeightMap3[] = {15, 14, 15, 13, 15, 14, 15, 12, 15, 14, 15, 13, 15, 14, 15, 10, 15, 14, 15, 13, 15,
            14, 15, 9, 15, 14, 15, 13, 15, 14, 15, 11, 12, 8, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0};
    /**
     * The Listener info.
     */
    ListenerAlertQuicklySet listenerClose = null;
    /**
     * The Scan radio group.
     */
    private RadioGroup scanRadioGroup = null;
    /**
     * refreshListViewDatas maps this button to scantype2 6, which setSelectList treats as matching
     * every item.
     */
    private RadioButton rb_all = null;/* all scans */
    /**
     * Maps to scantype2 0, the same value the list is first filled with.
     */
    private RadioButton rb_sixteenth = null;/* sixteenth scan */
    private RadioButton rb_eighth = null;/* eighth scan */
    private RadioButton rb_fourth = null;/* fourth scan */
    private RadioButton rb_second = null;/* second scan */
    private RadioButton rb_static = null;/* static scan */
    /**
     * Maps to scantype2 5; the eighth through static buttons map to 1 to 4 in order.
     */
    private RadioButton rb_others = null;/* others scan */
    /**
     * Card parameters given to showAlertView; loadBinFile writes into this object and the Set
     * handler sends it.
     */
    private LmCardParams lmCardParams = null;
    /**
     * Its state is copied into check_extend, which decides whether presets with a non-zero
     * nScanType are listed.
     */
    CheckBox check_display = null;
    /**
     * Time in milliseconds of the last accepted Set click; starting at 0 lets the first click
     * through.
     */
    private long last_time_set = 0;

    /**
     * The List view.
     */
    ListView listView = null;
    /**
     * The Tv set.
     */
    Button tv_set = null;
    /**
     * The Tv close.
     */
    ImageView tv_close = null;
    /**
     * The Adapter.
     */
    ScanAdapter adapter = null;
    /**
     * The Select.
     */
    int select = -1;
    /**
     * The Check extend.
     */
    private boolean check_extend = false;
    /**
     * The Scantype 2.
     */
    int scantype2 = 0;
    /**
     * The Array list all.
     */
    List<ScanItem> arrayListAll = null;
    /**
     * The Array list select.
     */
    List<ScanItem> arrayListSelect = new ArrayList<ScanItem>();
    private Context context = null;

    /**
     * Only the base View is set up here; the panel and all its fields are built by showAlertView,
     * which must run before any handler or refresh.
     */
    public AlertQuicklySet(Context context) {
        super(context);
    }

    /**
     * Show Alert View
     */
    public View showAlertView(Context context, final LmCardParams lmCardParams, final NetWorkSendProtocol netSend,
            final ScreenNode screenNode) {
        // loadBinFile writes through this field, so it must be the same object that the Set
        // handler sends.
        this.lmCardParams = lmCardParams;
        final AssetManager assetManager = getResources().getAssets();
        QuicklySetCfg quicklySetCfg = new QuicklySetCfg();
        try {
            // The XML name depends on the screen model; if this throws IOException the trace is
            // printed and the panel is still built from whatever list the config then holds.
            InputStream inputStream = assetManager.open(CONFIG_QUICK_SETTING + ProtocolConstant.getQuickSetXmlName(screenNode.getModel()));
            quicklySetCfg.loadXmlFile(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        View view = View.inflate(context, R.layout.quickly_set, null);
        // setSelectList reads this list, so it must be assigned before the first fill below.
        arrayListAll = quicklySetCfg.getList();

        // The adapter is built on arrayListSelect itself, so rows are updated by clearing and
        // refilling that list and then calling notifyDataSetChanged.
        adapter = new ScanAdapter(view.getContext(), arrayListSelect);
        // The first fill uses the starting filters, scantype2 0 and check_extend false, so only
        // items with nScanType 0 and type2 0 appear until a filter changes.
        setSelectList();
        // 类型选择
        scanRadioGroup = (RadioGroup) view.findViewById(R.id.rg_scan);
        rb_all = (RadioButton) view.findViewById(R.id.check_all);
        rb_sixteenth = (RadioButton) view.findViewById(R.id.check_sixteenth);
        rb_eighth = (RadioButton) view.findViewById(R.id.check_eighth);
        rb_fourth = (RadioButton) view.findViewById(R.id.check_fourth);
        rb_second = (RadioButton) view.findViewById(R.id.check_second);
        rb_static = (RadioButton) view.findViewById(R.id.check_static);
        rb_others = (RadioButton) view.findViewById(R.id.check_others);
        // 单个型号的Logo图片
        final ImageView logo = (ImageView) view.findViewById(R.id.iv_logo_quickSet);
        listView = (ListView) view.findViewById(R.id.lv_extend);
        // 设置按钮
        tv_set = (Button) view.findViewById(R.id.btn_set_quickSet);
        tv_close = (ImageView) view.findViewById(R.id.tv_close);
        check_display = (CheckBox) view.findViewById(R.id.check_extend);
        // Only the ids of the seven filter buttons trigger a refresh; any other id, such as -1
        // when nothing is checked, is ignored.
        scanRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        // 选中扫描方式
                        if (checkedId == rb_all.getId()
                                || checkedId == rb_sixteenth.getId()
                                || checkedId == rb_eighth.getId()
                                || checkedId == rb_fourth.getId()
                                || checkedId == rb_second.getId()
                                || checkedId == rb_static.getId()
                                || checkedId == rb_others.getId()) {
                            refreshListViewDatas(check_extend, checkedId);
                        }
                    }
                });
        check_display
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Saved before the refresh because setSelectList reads the field, not the
                        // argument passed below.
                        check_extend = isChecked;
                        // 选中扫描方式
                        int rb_id = scanRadioGroup
                                .getCheckedRadioButtonId();
                        // With no button checked the id is -1, which matches no button in
                        // refreshListViewDatas, so the previous scantype2 filter stays.
                        refreshListViewDatas(check_extend, rb_id);
                    }
                });

        // 设置按钮
        tv_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long current_time = Calendar.getInstance().getTimeInMillis();
                // Clicks within 4000 ms of the last accepted one are ignored; e.g. after one
                // accepted at 10000, a click at 13000 is dropped and one at 14001 passes. The time
                // is stored before the checks, so a click that only shows a toast still starts the
                // window.
                if (current_time - last_time_set > 4 * 1000) {
                    last_time_set = current_time;
                    ScanItem item = null;
                    // select is -1 after every refresh, so a position from an earlier list can't
                    // pick an item.
                    if (select >= 0 && select < arrayListSelect.size()) {
                        item = arrayListSelect.get(select);
                    }

                    if (item == null) {
                        ToastUtils.showToast(context, R.string.select_scan_first);
                        return;
                    }
                    // 加载二进制文件
                    if (loadBinFile(item, screenNode.getModel())) {
                        // 发送设置值
                        netSend.quilck_setting_params(
                                screenNode.getIpAddress(),
                                screenNode.getIpPort(),
                                screenNode.getMacAddress(),
                                3,
                                lmCardParams);
                        // onSetClick follows only a successful load and send; a failed load shows
                        // an error toast instead and sends nothing.
                        if (listenerClose != null) {
                            listenerClose.onSetClick();
                        }
                    } else {
                        ToastUtils.showToast(getContext(), R.string.initialization_error);
                    }
                }
            }
        });

        /*
         * Item Click
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                    long id) {
                // The position indexes arrayListSelect, the adapter's own list, and stays in use
                // until the next refresh resets select.
                select = position;
                ScanItem item = arrayListSelect.get(position);
                // 更改显示图片
                try {
                    // The picture path joins the prefix with strPicFile as stored, so that name
                    // must carry its own leading separator.
                    InputStream inputStream = context.getAssets()
                            .open(CONFIG_QUICK_SETTING + item.strPicFile);
                    try {
                        // decodeStream returns null for data it can't decode, which clears the
                        // logo; the finally closes the stream even if decoding throws.
                        logo.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                    } finally {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
        /*
         * 关闭
         */
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerClose != null) {
                    listenerClose.onClose();
                }
            }
        });
        // The adapter is attached after the first fill, and the notify makes the rows match the
        // current arrayListSelect.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return view;
    }

    /**
     * 功 能：加载二进制文件
     *
     * @param tempSetup the selected scan item
     * @param model the screen model
     */
    private boolean loadBinFile(ScanItem tempSetup, String model) {
        // Returns true only when the file passes every check and every area fits its limit; a
        // false return from the area loop still leaves gamma, refresh frequency and scan board
        // count already written to lmCardParams.
        AssetManager assetManager = getResources().getAssets();
        InputStream inputStream = null;
        int[] values = null;
        byte[] buffer = null;
        String fileName = tempSetup.getStrBinFile();

        // Drops any directory part up to the last backslash, e.g. "cfg\a.bin" becomes "a.bin",
        // because the assets are looked up directly under the prefix.
        int pos = fileName.lastIndexOf("\\");
        if (pos >= 0 && pos <= fileName.length() - 1)
            fileName = fileName.substring(pos + 1);
        try {
            // Unlike the XML and picture names, the .bin name has no leading separator, so one is
            // added here.
            inputStream = assetManager.open(CONFIG_QUICK_SETTING + "/" + fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // readStream also closes inputStream, so nothing here needs to.
            buffer = readStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The fixed header is 32 bytes, so a file of 32 bytes or fewer can't hold any module.
        if (buffer == null || buffer.length <= 32)
            return false;
        if (buffer[0] != 0x53 || buffer[1] != 0x50 || buffer[2] != 0x36 || buffer[3] != 0x32)
            return false; // 判断前缀
        // 判断头长度及数据正确性
        long dwTotalLength = (buffer[4] & 0x0ff) + ((buffer[5] & 0x0ff) << 8)
                + ((buffer[6] & 0x0ff) << 16) + ((buffer[7] & 0x0ff) << 24) + 16; /* 数据总长度 */
        if (buffer[16] > 7)
            return false; // 判断模块数量
        // Bytes 4–7 hold a little-endian length that excludes the first 16 bytes; e.g. bytes 0x10,
        // 0x02, 0, 0 give 528 + 16 = 544, so the file must be exactly 544 bytes.
        if (buffer.length != dwTotalLength)
            return false; // 判断长度
        // Java bytes are signed, so each is masked into 0–255 here; e.g. 0xFF reads as 255, not
        // -1, in the sums and lengths below.
        values = new int[buffer.length];
        for (int j = 0; j < values.length; j++)
            values[j] = buffer[j] & 0x0ff;
        int snum = 0;
        // The sum of all bytes from offset 16 to the end, kept to 16 bits, must equal the
        // little-endian word in bytes 8–9; e.g. a sum of 70000 wraps to 4464, stored as 0x70,
        // 0x11.
        for (int j = 16; j < buffer.length; j++)
            snum = (snum + values[j]) & 0x0ffff;
        if (snum != ((buffer[8] & 0x0ff) + (buffer[9] & 0x0ff) * 256))
            return false;// 判断校验
        // 保存数据
        int cchModuleNum = buffer[16] & 0x0ff; /* 模块数量 */
        byte byGammaR = buffer[17];
        byte byGammaG = buffer[18];
        byte byGammaB = buffer[19];
        // Little-endian word in bytes 20–21; e.g. 0xE8, 0x03 gives 1000.
        long wRefreshFrq = (buffer[20] & 0x0ff) + ((buffer[21] & 0x0ff) << 8);
        lmCardParams.setM_byGammaR(byGammaR);
        lmCardParams.setM_byGammaG(byGammaG);
        lmCardParams.setM_byGammaB(byGammaB);
        lmCardParams.setM_nRefreshFrequenc((int)(wRefreshFrq));
        // Byte 23 goes straight to the scan board count; byte 22 is not read here.
        lmCardParams.setM_byScanBoardNum(buffer[23]);

        // From byte 32 there is a table of 2-byte little-endian lengths, one per module, and the
        // module data follows it in the same order; e.g. with 6 modules the table spans bytes
        // 32–43 and the data starts at 44.
        long dwPos = 32 + cchModuleNum * 2; /* fixed header + variable area header */
        for (int wIndex = 0; wIndex < cchModuleNum; wIndex++) {
            long dwLen = values[32 + wIndex * 2] + (values[32 + wIndex * 2 + 1] << 8);
            // Each length is checked against a limit that depends on the module index and the
            // model before anything from that module is copied.
            if (dwLen > ControlGetProtocol.getMaxDataLen(wIndex, model))
                return false; // 判断数据是否合法
            // The scan area is not copied whole: fixed values go into the array from getBy_scans,
            // and only bytes 36, 39 and 40 are taken from the file's scan data.
            if (wIndex == AREA_SCAN) {
                /* Deal with Scan Params */
                lmCardParams.setnValidLenOfscan(dwLen);
                int[] byScans = lmCardParams.getBy_scans();

                // 扫描配置
                byScans[16] = 255;
                byScans[17] = 1;
                byScans[18] = 3;
                // For models whose name contains "6200", byte 35 depends on the little-endian word
                // in scan bytes 4–5: 64 or less (e.g. 0x40, 0x00) gives 14 and anything larger
                // gives 7; every other model gets 4.
                if (model.contains("6200")) {
                    if ((byScans[4] + (byScans[5] << 8)) <= 64)
                        byScans[35] = ((byte) (14));
                    else
                        byScans[35] = ((byte) (7));
                } else {
                    byScans[35] = ((byte) (4));
                }
                // 行译码方式
                int scanMode;
                // Row decoding 0 and 1 both set byte 37 to 2, with scan mode 0 or 16; 2 sets byte
                // 37 to 0 with mode 160; any other value leaves byte 37 as it was and uses mode 0.
                switch (tempSetup.getRowDecoding()) {
                    case 0:
                        byScans[37] = (byte) (2);
                        scanMode = 0;
                        break;
                    case 1:
                        byScans[37] = (byte) (2);
                        scanMode = 16;
                        break;
                    case 2:
                        scanMode = 160;
                        byScans[37] = (byte) (0);
                        break;
                    default:
                        scanMode = 0;
                        break;
                }
                byScans[23] = scanMode;
                // Offsets are relative to dwPos, the start of this module's data, so these read
                // file bytes dwPos+36, +39 and +40.
                byScans[36] = values[(int) dwPos + 36];
                byScans[39] = values[(int) dwPos + 39];
                byScans[40] = values[(int) dwPos + 40];
            } else if (wIndex == AREA_GAMMAR) {
                /* Deal With Configuration of Gamma_R */
                lmCardParams.setnValideLenOfGammaR(dwLen);
                // The valid length is stored before the copy; each gamma, map and weight area
                // copies dwLen values starting at dwPos into its own array.
                System.arraycopy(values, (int) dwPos, lmCardParams
                        .getBy_gammaR(), 0, (int) dwLen);
            } else if (wIndex == AREA_GAMMAG) {
                /* Deal With Configuration of Gamma_G */
                lmCardParams.setnValideLenOfGammaG(dwLen);
                System.arraycopy(values, (int) dwPos, lmCardParams
                        .getBy_gammaG(), 0, (int) dwLen);
            } else if (wIndex == AREA_GAMMAB) {
                /* Deal With Configuration of Gamma_B */
                lmCardParams.setnValideLenOfGammaB(dwLen);
                System.arraycopy(values, (int) dwPos, lmCardParams
                        .getBy_gammaB(), 0, (int) dwLen);
            } else if (wIndex == AREA_OPMAPTBL) {
                /* Deal With Configuration of OpMapTbl Area */
                lmCardParams.setnValidLenOfOpMapTbl(dwLen);
                System.arraycopy(values, (int) dwPos, lmCardParams
                        .getBy_opMapTbl(), 0, (int) dwLen);
            } else if (wIndex == AREA_WEIGHT) {
                /* Deal With Configuration of Weight Area */
                lmCardParams.setnValidLenOfWeight(dwLen);
                System.arraycopy(values, (int) dwPos, lmCardParams
                        .getBy_weight(), 0, (int) dwLen);
            }
            // Every module advances dwPos by its length, including index 6 and any other index
            // with no branch, so later modules stay aligned.
            dwPos += dwLen;
        }
        // Runs after the loop, so the built-in tables overwrite the start of whatever weight area
        // the file supplied.
        updateWeightMapData(lmCardParams);
        return true;
    }

    /**
     * <灰度信息填充>
     */
    void updateWeightMapData(LmCardParams lmCardParams) {
        // Scan bytes 32, 33 and 34 form a little-endian 24-bit scan type; e.g. 0x0D, 0x08, 0x46
        // give 0x46080D, which selects gbyWeightMap2.
        int[] Scan = lmCardParams.getBy_scans();
        long scanType = Scan[32] | Scan[33] << 8
                | Scan[34] << 16;
        int[] dataList = lmCardParams.getBy_weight();

        // Only as many entries as the chosen table has are written; the rest of the first 256 keep
        // their previous values.
        if (scanType == 0x46080D||scanType==0x44060B||scanType==0x420409) {
            System.arraycopy(this.gbyWeightMap2, 0, dataList, 0,
                    this.gbyWeightMap2.length);
        } else if (scanType == 0x210307) {
            System.arraycopy(this.gbyWeightMap3, 0, dataList, 0,
                    this.gbyWeightMap3.length);
        } else {

            System.arraycopy(this.gbyWeightMap1, 0, dataList, 0,
                    this.gbyWeightMap1.length);
        }
        // Copies the first 256 entries to 256–511, so the weight array must hold at least 512
        // values, the LEN_WEIGHT recorded next.
        System.arraycopy(dataList, 0, dataList, 16 * 16, 16 * 16);
        lmCardParams.setnValidLenOfWeight(LEN_WEIGHT);
    }

    /**
     * 功 能：读取流
     *
     * @param inputStream the stream to read
     * @throws Exception
     */
    public byte[] readStream(InputStream inputStream) throws Exception {
        // Reads 1 KB chunks until read returns -1 and returns every byte; it closes the caller's
        // stream too, so that stream can't be read again afterward.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inputStream.close();
        return outStream.toByteArray();
    }

    /**
     * Refresh data in list view
     */
    private void refreshListViewDatas(boolean check_extend, int checkedId) {
        // Selection is reset first so that a Set click can't use a position from the old list.
        select = -1;
        listView.clearChoices();
        listView.setItemChecked(-1, true);
        // 清空原来的数据
        arrayListSelect.clear();
        adapter.notifyDataSetChanged();
        // Maps the checked button to a filter value: all 6, sixteenth 0, eighth 1, fourth 2,
        // second 3, static 4, others 5; an id matching none, such as -1, keeps the previous value.
        if (checkedId == rb_all.getId()) {
            scantype2 = 6;
        } else if (checkedId == rb_sixteenth.getId()) {
            scantype2 = 0;
        } else if (checkedId == rb_eighth.getId()) {
            scantype2 = 1;
        } else if (checkedId == rb_fourth.getId()) {
            scantype2 = 2;
        } else if (checkedId == rb_second.getId()) {
            scantype2 = 3;
        } else if (checkedId == rb_static.getId()) {
            scantype2 = 4;
        } else if (checkedId == rb_others.getId()) {
            scantype2 = 5;
        }
        setSelectList();
        adapter.notifyDataSetChanged();
    }

    /**
     * Set the Select list data
     */
    private void setSelectList() {
        // Appends without clearing, so callers must empty arrayListSelect first; the first call in
        // showAlertView relies on the list starting empty.
        for (int i = 0; i < arrayListAll.size(); i++) {
            ScanItem item = arrayListAll.get(i);
            if (item == null)
                continue;
            // This local shadows the field; below, this.scantype2 is the filter and the local is
            // the item's own value.
            int scantype2 = item.getGetnScanType2();

            // Without the extend option only items with nScanType 0 pass; with it, every non-null
            // item goes on to the type check.
            if (check_extend || item.getnScanType() == 0) {

            } else {
                continue;
            }
            // E.g. filter 2 keeps an item of type2 2 and drops one of type2 3, while filter 6
            // keeps both.
            if (scantype2 == this.scantype2 || this.scantype2 == 6) {
                arrayListSelect.add(item);
            }
        }
    }

    /**
     * Get the Listener: ListenerAlertQuicklySet
     */
    public ListenerAlertQuicklySet getListenerClose() {
        return listenerClose;
    }

    /**
     * Set the Listener: ListenerAlertQuicklySet
     */
    public void setListenerClose(ListenerAlertQuicklySet listenerClose) {
        // The handlers read this field at click time, so it may be set before or after
        // showAlertView.
        this.listenerClose = listenerClose;
    }

    /**
     * The interface Listener alert quickly set.
     */
    public interface ListenerAlertQuicklySet {
        /**
         * On close.
         */
        void onClose();

        /**
         * On set click.
         */
        void onSetClick();
    }

}
