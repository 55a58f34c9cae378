/*
 * Reads the scan parameters of one LED screen card over the network, shows them as spinner rows,
 * and writes edited values back to the card. onCreate starts a read with NetWorkSendProtocol. Its
 * listener callbacks only post messages to mHandler, so all view work runs on the thread that
 * created the activity. The handler decodes LmCardParams.by_scans into spinner indexes, or shows
 * toasts and dialogs. Saving packs the spinner indexes back into that same by_scans array and
 * sends the whole LmCardParams, so a successful read must come first, which isReadSuccess
 * enforces. Quick set copies a sample GIF, asks the card to enter quick-set mode, hosts
 * AlertQuicklySet in a dialog, and sends a mode-dependent exit command when that dialog is closed
 * or confirmed.
 */
package com.solnetia.ledcenter3.interact;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.protocol.AlertQuicklySet;
import com.solnetia.ledcenter3.protocol.ControlGetProtocol;
import com.solnetia.ledcenter3.protocol.LmCardParams;
import com.solnetia.ledcenter3.protocol.NetWorkSendProtocol;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.utils.ToastUtils;
import com.solnetia.ledcenter3.view.HeaderView;
import com.solnetia.ledcenter3.view.ScreenParamItemView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Serves as the header's click listener (back and save) and as the AlertQuicklySet close listener;
 * the read-back and quick-set buttons go through the ButterKnife-bound onBtnClick instead.
 */
public class ScreenParamSettingActivity extends BaseActivity implements View.OnClickListener, AlertQuicklySet.ListenerAlertQuicklySet {

    /**
     * 接收线程上下文的更新任务后的发送消息
     */
    public static final int WHAT_BREAK_ = 0;
    /**
     * Message codes for mHandler: WHAT_READ_ after params arrive, WHAT_STATUS for read, save or
     * quick-set apply outcomes, and WHAT_START_QUICK_SET for the start-quick-set outcome.
     */
    public static final int WHAT_READ_ = 10;
    public static final int WHAT_STATUS = 12;
    /**
     * Each protocol request gets a socket index, which comes back as the index argument of
     * onStatus; that is how the handler tells a read result from a save or quick-set result.
     */
    public static final int SOCKET_INDEX_READ = 1;
    public static final int SOCKET_INDEX_SAVE = 2;
    public static final int SOCKET_INDEX_QUICK_SET = 3;
    public static final int SOCKET_INDEX_START_QUICK_SET = 4;
    public static final int WHAT_START_QUICK_SET = 40;
    @BindView(R.id.header_screen_param_setting)
    HeaderView headerView;
    @BindView(R.id.sp_xiaoyinCD_setting)
    ScreenParamItemView xiaoyinCD;
    @BindView(R.id.sp_OEjixing_setting)
    ScreenParamItemView OEjixing;
    @BindView(R.id.sp_pingXS_setting)
    ScreenParamItemView pingXS;
    @BindView(R.id.sp_shujuJH_setting)
    ScreenParamItemView shujuJH;
    @BindView(R.id.sp_hangSX_setting)
    ScreenParamItemView hangSX;
    @BindView(R.id.sp_hangYM_setting)
    ScreenParamItemView hangYM;
    @BindView(R.id.sp_hangXH_setting)
    ScreenParamItemView hangXH;
    @BindView(R.id.sp_zhuanjiebanLX_setting)
    ScreenParamItemView zhuanjiebanLX;
    @BindView(R.id.sp_xinpianXH_setting)
    ScreenParamItemView xinpianXH;
    @BindView(R.id.sp_shinengCSH_setting)
    ScreenParamItemView shinengCSH;
    @BindView(R.id.sp_huiduXX_setting)
    ScreenParamItemView huiduXX;
    @BindView(R.id.sp_yiweiSZ_setting)
    ScreenParamItemView yiweiSZ;
    @BindView(R.id.sp_shuaxinMS_setting)
    ScreenParamItemView shuaxinMS;
    @BindView(R.id.sp_fenpinJS_setting)
    ScreenParamItemView fenpinJS;
    /**
     * Target card taken from the launching intent; its address, port, MAC and model go into every
     * request.
     */
    private ScreenNode screenNode;
    private NetWorkSendProtocol sendProtocol = new NetWorkSendProtocol();
    private NetWorkSendProtocol.OnTcpNetWorkListener netWorkListener;
    private NetWorkSendProtocol.OnReadAreaParamsListener readAreaParamsListener;
    /**
     * Last parameters read from the card; null until a read returns params. Save edits this object
     * in place and sends it back, so bytes the screen does not show keep their read values.
     */
    private LmCardParams mLmCardParams;
    /**
     * 48-entry table that every save writes into the card's weight array at offsets 0 and 256.
     */
    private final int[] gbyWeightMap1 = new int[]{
            15, 14, 15, 13, 15, 14, 12, 10, 15, 14, 15, 13, 15, 14, 15, 9,
            15, 11, 8, 13, 15, 14, 15, 6, 15, 14, 15, 13, 15, 14, 15, 7,
            15, 14, 15, 12, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Set when any read returns params and never cleared; save and quick set both check it.
     */
    private boolean isReadSuccess = false;
    private AlertDialog quickSetDialog;
    private AlertDialog confirmDialog;
    private android.app.AlertDialog loadingDialog;
    /**
     * Low two bits of by_scans[18] from the last read; save ORs them back so that only the bits
     * chosen by xiaoyinCD change.
     */
    private int xiaoyin_SN;
    /**
     * Mode reported when quick set started (arg1 of WHAT_START_QUICK_SET); 1 and 2 select which
     * exit command is sent, and any other value sends none.
     */
    private int quickSetMode = 0;
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_STATUS://读，保存
                    // arg1 is the status (-1 failure, 1 success) and arg2 is the socket index
                    // echoed from onStatus. The loading dialog is not closed here; only
                    // WHAT_BREAK_ closes it.
                    int state = msg.arg1;
                    int index = msg.arg2;
                    // Stays 0 when no case matches, for example on a quick-set success, which
                    // opens the confirm dialog instead of choosing a message.
                    int resourceId = 0;
                    if (state == -1) {
                        if (index == SOCKET_INDEX_READ) {
                            resourceId = R.string.read_fail;
                        } else if (index == SOCKET_INDEX_SAVE || index == SOCKET_INDEX_QUICK_SET) {
                            resourceId = R.string.set_fail;
                        }
                    } else if (state == 1) {
                        if (index == SOCKET_INDEX_READ) {
                            resourceId = R.string.read_success;
                        } else if (index == SOCKET_INDEX_SAVE) {
                            resourceId = R.string.set_success;
                        } else if (index == SOCKET_INDEX_QUICK_SET) {
                            // A successful quick-set apply asks for confirmation before leaving
                            // quick-set mode.
                            showConfirmDialog();
                        }
                    }
                    ToastUtils.showToast(ScreenParamSettingActivity.this, resourceId);
                    break;
                case WHAT_READ_://读
                    int[] by_scans = mLmCardParams.getBy_scans();
                    //小引擎 千万不能写入到设置界面中，下次保存时是不对的
                    xiaoyin_SN = (by_scans[18] & 3);
                    byte[] xiaoyin_CD = new byte[]{0, 3, 9};
                    byte buf1 = (byte) ((by_scans[18] >> 3) & 0xFF);
                    // A value other than 0, 3 or 9 leaves the spinner on its previous selection;
                    // the other table lookups below behave the same way.
                    for (int i = 0; i < xiaoyin_CD.length; i++) {
                        if (buf1 == xiaoyin_CD[i]) {
                            xiaoyinCD.setSpinnerSelection(i);
                            break;
                        }
                    }
                    byte buf11 = (byte) (by_scans[20] & 0xFF);
                    // Bytes 20 to 22 hold the spinner index directly.
                    OEjixing.setSpinnerSelection(buf11);
                    byte buf12 = (byte) (by_scans[21] & 0xFF);
                    pingXS.setSpinnerSelection(buf12);
                    byte buf13 = (byte) (by_scans[22] & 0xFF);
                    shujuJH.setSpinnerSelection(buf13);
                    byte buf14 = (byte) (by_scans[23] & 0x0F);
                    // Byte 23 packs three fields: bits 0-3 for hangSX, bits 4-5 for hangYM and bit
                    // 7 for hangXH.
                    hangSX.setSpinnerSelection(buf14);
                    // The hangYM index is 1 for bit 4 and 2 for bit 5, as save and the quick-set
                    // presets write them (0x10, 0x20).
                    byte buf15 = (byte) (((by_scans[23] & 0x10) == 0) ? 0 : 1);
                    buf15 = (byte) (buf15 + (((by_scans[23] & 0x20) == 0) ? 0 : 2));
                    hangYM.setSpinnerSelection(buf15);
                    byte buf17 = (byte) (((by_scans[23] & 0x80) == 0) ? 0 : 1);
                    hangXH.setSpinnerSelection(buf17);
                    byte buf18 = (byte) (by_scans[24] & 0x07);
                    zhuanjiebanLX.setSpinnerSelection(buf18);
                    // Only bit 1 of byte 25 is read; save writes back 0 or 2 to match.
                    byte buf19 = (byte) (((by_scans[25] & 0x02) == 0) ? 0 : 1);
                    shinengCSH.setSpinnerSelection(buf19);
                    byte buf20 = (byte) (by_scans[27] & 0xFF);
                    // Chip codes 0, 1 and 2 map to the same index, and code 5 maps to index 3; any
                    // other code leaves the spinner unchanged. Save applies the reverse mapping.
                    if (0 == buf20 || 1 == buf20 || 2 == buf20) {
                        xinpianXH.setSpinnerSelection(buf20);
                    } else {
                        if (buf20 == 5) {
                            xinpianXH.setSpinnerSelection(3);
                        }
                    }
                    // Only the low byte of the 24-bit gray value is compared. Save writes 0,
                    // 0x120407 or 0x25070B, whose low bytes are 0, 7 and 11.
                    byte[] huiduXX_Data_1 = new byte[]{0, 7, 11};
                    byte huiduXX_BUF = (byte) (by_scans[32] & 0xff);
                    for (int i = 0; i < huiduXX_Data_1.length; i++) {
                        if (huiduXX_BUF == huiduXX_Data_1[i]) {
                            huiduXX.setSpinnerSelection(i);
                            break;
                        }
                    }
                    // Same five masks as the save path, so index i round-trips through byte 35.
                    int[] needBeeMask = new int[]{0x41, 0x0B, 0x07, 0x04, 0x03};
                    int maskBuf = by_scans[35] & 0xff;
                    for (int i = 0; i < needBeeMask.length; i++) {
                        if (maskBuf == needBeeMask[i]) {
                            yiweiSZ.setSpinnerSelection(i);
                            break;
                        }
                    }
                    byte shuaxinBuf = (byte) (by_scans[37] & 0xff);
                    shuaxinMS.setSpinnerSelection(shuaxinBuf);
                    // The decoded value is offset by 15, so index i stands for a signed stored
                    // value of i - 1.
                    byte[] fenpinJS_Data = new byte[]{14, 15, 16, 17, 18, 19};
                    byte fenpinBuf;
                    // bit 0x10 marks a negative value stored as its magnitude
                    if ((by_scans[47] & 0x10) == 0x10) {
                        // Example: byte 0x11 has the sign bit and magnitude 1, giving 15 - 1 = 14,
                        // which is index 0; byte 0x04 gives 4 + 15 = 19, which is index 5.
                        fenpinBuf = (byte) (15 - (by_scans[47] & 0x0F));
                    } else {
                        fenpinBuf = (byte) (by_scans[47] & 0x0F);
                        fenpinBuf += 15;
                    }
                    // There is no break, but the entries are distinct, so at most one matches.
                    for (int i = 0; i < fenpinJS_Data.length; i++) {
                        if (fenpinJS_Data[i] == fenpinBuf) {
                            fenpinJS.setSpinnerSelection(i);
                        }
                    }
                    break;
                case WHAT_BREAK_://断开连接
                    // Only a breakSocket callback closes the loading dialog, so each read, save or
                    // quick-set start keeps it up until the protocol reports the break.
                    dismissLoadingDialog();
                    break;
                case WHAT_START_QUICK_SET:
                    int mode = msg.arg1;
                    // arg1 is -1 on failure; otherwise it is the quick-set mode used later to
                    // choose the exit command.
                    if (mode == -1) {
                        ToastUtils.showToast(ScreenParamSettingActivity.this, R.string.start_quick_failed);
                    } else {
                        AlertQuicklySet alertQuicklySet = new AlertQuicklySet(ScreenParamSettingActivity.this);
                        alertQuicklySet.setListenerClose(ScreenParamSettingActivity.this);
                        // AlertQuicklySet gets the read params and the shared sendProtocol. This
                        // activity, registered as its listener, receives onClose and onSetClick.
                        View v = alertQuicklySet.showAlertView(ScreenParamSettingActivity.this, mLmCardParams, sendProtocol, screenNode);
                        quickSetDialog.setCancelable(false);
                        quickSetDialog.show();
                        // setContentView comes after show() because an AlertDialog installs its
                        // own layout when first shown; the confirm and loading dialogs follow the
                        // same order.
                        quickSetDialog.getWindow().setContentView(v);
                        ScreenParamSettingActivity.this.quickSetMode = mode;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_param_setting);
        ButterKnife.bind(this);
        // The intent must carry a Serializable ScreenNode under "ScreenNode"; without it the next
        // line throws a NullPointerException.
        screenNode = (ScreenNode) getIntent().getSerializableExtra("ScreenNode");
        // The title is the screen name followed by its node id in brackets, for example Lobby[3].
        headerView.setTitle(String.format(Locale.getDefault(), "%s[%d]", screenNode.getScreenName(), screenNode.getNodeId()));
        headerView.setListener(this);
        //初始化spinner
        xiaoyinCD.setSpinnerData(R.array.xiaoyinCD);
        OEjixing.setSpinnerData(R.array.OEjixing);
        pingXS.setSpinnerData(R.array.pingXS);
        shujuJH.setSpinnerData(R.array.shujuJH);
        hangSX.setSpinnerData(R.array.hangSX);
        hangYM.setSpinnerData(R.array.hangYM);
        hangXH.setSpinnerData(R.array.hangXH);
        zhuanjiebanLX.setSpinnerData(R.array.zhuanjiebanLX);
        xinpianXH.setSpinnerData(R.array.xinpianXH);
        shinengCSH.setSpinnerData(R.array.shinengCSH);
        huiduXX.setSpinnerData(R.array.huiduXX);
        yiweiSZ.setSpinnerData(R.array.yiweiSZ);
        shuaxinMS.setSpinnerData(R.array.shuaxinMS);
        fenpinJS.setSpinnerData(R.array.fenpinJS);
        String model = screenNode.getModel();
        // Models whose name contains "10" hide eight rows and lock the refresh row. Those rows
        // still hold their read selections, and save writes them back.
        if (model.contains("10")) {
            xiaoyinCD.setVisibility(View.GONE);
            hangSX.setVisibility(View.GONE);
            zhuanjiebanLX.setVisibility(View.GONE);
            xinpianXH.setVisibility(View.GONE);
            shinengCSH.setVisibility(View.GONE);
            huiduXX.setVisibility(View.GONE);
            fenpinJS.setVisibility(View.GONE);
            yiweiSZ.setVisibility(View.GONE);
            shuaxinMS.setItemEnable(false);
        }
        // All three dialogs are created once and reused; each show only swaps in a new content
        // view.
        loadingDialog = new android.app.AlertDialog.Builder(this).create();
        quickSetDialog = new AlertDialog.Builder(this).create();
        confirmDialog = new AlertDialog.Builder(this).create();
        // Only status and disconnect events are used; raw reply bytes and per-packet progress are
        // ignored.
        netWorkListener = new NetWorkSendProtocol.OnTcpNetWorkListener() {
            @Override
            public void onBackBytes(int[] datas, int dataLen) {

            }

            @Override
            public void onTcpProcess(int totalPktCount, int processPktCount, int sendType) {

            }

            @Override
            public void onStatus(int status, int index) {
                Log.e(".onStatus", "onStatus-------------------->" + status);
                // A start-quick-set result carries the mode in arg1 and gets its own message;
                // every other socket index goes to WHAT_STATUS with the index in arg2.
                if (index == SOCKET_INDEX_START_QUICK_SET) {
                    mHandler.obtainMessage(WHAT_START_QUICK_SET, status, 0).sendToTarget();
                } else {
                    mHandler.obtainMessage(WHAT_STATUS, status, index).sendToTarget();
                }
            }

            @Override
            public void breakSocket(int socketIndex) {
                mHandler.obtainMessage(WHAT_BREAK_).sendToTarget();
            }
        };
        readAreaParamsListener = new NetWorkSendProtocol.OnReadAreaParamsListener() {
            @Override
            public void onBackBytes(LmCardParams lmCardParams, int areaId) {
                // A null result is dropped, leaving isReadSuccess and the previous params
                // unchanged.
                if (lmCardParams != null) {
                    isReadSuccess = true;
                    // Assigned before the post so the handler decodes the new params.
                    mLmCardParams = lmCardParams;
                    mHandler.obtainMessage(WHAT_READ_).sendToTarget();
                }
            }

            @Override
            public void onStatus(int status, int sendType) {
            }

            @Override
            public void breakSocket(int socketIndex) {
            }
        };
        // Initial read-back; the read-back button repeats the same request.
        sendProtocol.readScreenParams(screenNode.getIpAddress(), screenNode.getIpPort(), screenNode.getMacAddress(), screenNode.getModel(), SOCKET_INDEX_READ);
        sendProtocol.setListener(netWorkListener);
        sendProtocol.setReadAreaParamsListener(readAreaParamsListener);
        showLoadingDialog();
    }

    /**
     * Confirming closes both dialogs and leaves quick-set mode with the command for quickSetMode:
     * existMultiWindowMode with code 0x7B (123) for 1, or end_quick_set with 0x80 for 2. Declining
     * closes only the confirm dialog, so the quick-set view stays open.
     */
    private void showConfirmDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_quick_set, null, false);
        Button btnOK = view.findViewById(R.id.btn_ok_quickSetPreview);
        Button btsNo = view.findViewById(R.id.btn_no_quickSetPreview);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                quickSetDialog.dismiss();
                if (quickSetMode == 1) {
                    sendProtocol.sendSimpleData(ControlGetProtocol.existMultiWindowMode(), screenNode.getIpAddress(), screenNode.getIpPort(), 0x7B, screenNode.getMacAddress(), (byte) 123);
                } else if (quickSetMode == 2) {
                    sendProtocol.sendSimpleData(ControlGetProtocol.end_quick_set(), screenNode.getIpAddress(), screenNode.getIpPort(), 0x80, screenNode.getMacAddress(), (byte) 0x80);
                }
            }
        });
        btsNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setCancelable(false);
        confirmDialog.show();
        confirmDialog.getWindow().setContentView(view);
    }

    /**
     * Read-back needs no prior state. Quick set needs a completed read, makes sure the sample GIF
     * is on disk, then asks the card to start; its dialog opens only when WHAT_START_QUICK_SET
     * arrives with a mode.
     */
    @OnClick({R.id.btn_readBack_screenParam, R.id.btn_quickSet_screenParam})
    void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_readBack_screenParam:
                sendProtocol.readScreenParams(screenNode.getIpAddress(), screenNode.getIpPort(), screenNode.getMacAddress(), screenNode.getModel(), SOCKET_INDEX_READ);
                showLoadingDialog();
                break;
            case R.id.btn_quickSet_screenParam:
                if (!isReadSuccess) {
                    ToastUtils.showToast(this, R.string.readback_first);
                    return;
                }
                installSampleGif();
                sendProtocol.startQucickSetting(screenNode.getIpAddress(), screenNode.getIpPort(), screenNode.getMacAddress(), SOCKET_INDEX_START_QUICK_SET);
                showLoadingDialog();
                break;
        }
    }

    /**
     * The left header button goes back; the right one saves.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left_header:
                onBackPressed();
                break;
            case R.id.btn_right_header:
                // Save needs read params because it edits mLmCardParams in place rather than
                // building a new object.
                if (!isReadSuccess) {
                    ToastUtils.showToast(this, R.string.readback_first);
                    return;
                }
                //保存
                int[] by_scans = mLmCardParams.getBy_scans();
                //保存小引擎只能读出来的原始值
                by_scans[18] = xiaoyin_SN | (new int[]{0, 3, 9}[xiaoyinCD.getSpinnerSelection()] << 3);
                by_scans[20] = OEjixing.getSpinnerSelection();
                // Index 2 is written as 1, so after a read-back this spinner shows index 1.
                by_scans[21] = (pingXS.getSpinnerSelection() == 2) ? 1 : pingXS.getSpinnerSelection();
                by_scans[22] = shujuJH.getSpinnerSelection();
                // Rebuilds byte 23 with hangSX in bits 0-3, hangYM as 0x10 or 0x20, and hangXH
                // times 0x80 in bit 7. Example: 5, 2 and 1 give 5 + 0x20 + 0x80 = 0xA5.
                int buf1 = hangSX.getSpinnerSelection();
                int temp = hangYM.getSpinnerSelection();
                switch (temp) {
                    case 0:
                        buf1 += 0;
                        break;
                    case 1:
                        buf1 += 0x10;
                        break;
                    case 2:
                        buf1 += 0x20;
                        break;
                }
                buf1 += hangXH.getSpinnerSelection() * 0x80;
                by_scans[23] = buf1;
                by_scans[24] = zhuanjiebanLX.getSpinnerSelection();
                // Byte 25 is rebuilt from this one choice, so all its other bits become 0.
                by_scans[25] = (shinengCSH.getSpinnerSelection() == 0) ? 0 : 2;
                // Index 3 is stored as chip code 5; any unexpected index falls back to 0.
                temp = xinpianXH.getSpinnerSelection();
                switch (temp) {
                    case 0:
                    case 1:
                    case 2:
                        by_scans[27] = temp;
                        break;
                    case 3:
                        by_scans[27] = 0x05;
                        break;
                    default:
                        by_scans[27] = 0x00;
                        break;
                }
                // The chosen 24-bit value is split low byte first into bytes 32-34, so 0x25070B
                // becomes 0x0B, 0x07, 0x25. Each byte is below 0x80, so the byte casts keep them
                // positive.
                int huiduXX_Data_1 = new int[]{0, 1180679, 2426635}[huiduXX.getSpinnerSelection()];
                by_scans[32] = (byte) (huiduXX_Data_1 & 0xFF);
                by_scans[33] = (byte) (huiduXX_Data_1 >> 8);
                by_scans[34] = (byte) (huiduXX_Data_1 >> 16);
                // Each save overwrites the first 48 weights at offsets 0 and 256 and declares 512
                // valid entries; the weight array must hold at least 304 entries or arraycopy
                // throws.
                int[] gbyWeightMap = mLmCardParams.getBy_weight();
                System.arraycopy(gbyWeightMap1, 0, gbyWeightMap, 0, gbyWeightMap1.length);
                System.arraycopy(gbyWeightMap1, 0, gbyWeightMap, 256, gbyWeightMap1.length);
                mLmCardParams.setnValidLenOfWeight(512);

                int[] needBeeMask_All = new int[]{0x41, 0x0B, 0x07, 0x04, 0x03};
                // Index i selects the same mask that the read path matches.
                by_scans[35] = needBeeMask_All[yiweiSZ.getSpinnerSelection()];
                by_scans[37] = shuaxinMS.getSpinnerSelection();
                // Uses the spinner's displayed text rather than its index, parsed as a signed
                // integer; non-numeric text makes Integer.valueOf throw NumberFormatException.
                int itemBuf = Integer.valueOf(fenpinJS.getSpinnerSelectionValue());
                if (itemBuf >= 0) {
                    by_scans[47] = itemBuf;
                } else {
                    itemBuf = Math.abs(itemBuf);
                    by_scans[47] = (byte) (0x10 | (itemBuf));
                }
                // Sends the whole edited params object; the result comes back through onStatus
                // under SOCKET_INDEX_SAVE.
                sendProtocol.saveScreenParams(screenNode.getIpAddress(), screenNode.getIpPort(), screenNode.getMacAddress(), screenNode.getModel(), SOCKET_INDEX_SAVE, mLmCardParams);
                showLoadingDialog();
                break;
        }
    }

    /**
     * Quick set shows ImageDir/Sample.gif on the card (NetWorkSendProtocol.StartQuickSettingTask); the app
     * carries it in its assets and puts it there the first time.
     */
    private void installSampleGif() {
        File gif = new File(MyApplication.ImageDir + "Sample.gif");
        // An existing file is reused as it is, so the asset is copied only when the file is
        // absent.
        if (gif.exists()) return;
        gif.getParentFile().mkdirs();
        try (InputStream in = getAssets().open("Sample.gif"); OutputStream out = new FileOutputStream(gif)) {
            byte[] buf = new byte[4096];
            // Copies in 4 KB chunks until read signals end of stream; try-with-resources closes
            // both streams even on failure.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy deletes the partial file, so the exists() check does not accept a
            // truncated GIF on the next quick set.
            gif.delete();
        }
    }

    /**
     * Transparent background with a loading layout. The dialog cannot be cancelled by touch or the
     * back key, so it stays up until dismissLoadingDialog runs.
     */
    private void showLoadingDialog() {
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(R.layout.loading);
    }

    private void dismissLoadingDialog() {
        // Does nothing when the dialog is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Closing AlertQuicklySet leaves quick-set mode at once, sending the same mode-based command
     * as confirming in showConfirmDialog but without asking first.
     */
    @Override
    public void onClose() {
        quickSetDialog.dismiss();
        if (quickSetMode == 1) {
            sendProtocol.sendSimpleData(ControlGetProtocol.existMultiWindowMode(), screenNode.getIpAddress(), screenNode.getIpPort(), 0x7B, screenNode.getMacAddress(), (byte) 123);
        } else if (quickSetMode == 2) {
            sendProtocol.sendSimpleData(ControlGetProtocol.end_quick_set(), screenNode.getIpAddress(), screenNode.getIpPort(), 0x80, screenNode.getMacAddress(), (byte) 0x80);
        }
    }

    /**
     * Shows the loading dialog while AlertQuicklySet applies a setting; a result reported under
     * SOCKET_INDEX_QUICK_SET reaches the handler as WHAT_STATUS.
     */
    @Override
    public void onSetClick() {
        showLoadingDialog();
    }
}
