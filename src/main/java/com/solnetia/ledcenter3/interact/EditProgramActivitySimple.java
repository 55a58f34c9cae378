/*
 * Runs the simplified program editor for one screen's program. It loads the program's windows and
 * each window's first content item from the greenDAO database, shows them in a scaled
 * PreviewScreen, and swaps the edit, effect and settings fragments below the preview as the tabs
 * and the selected window change. windowsData maps each window id to its (window, item) pair and
 * is the state shared by the preview, the position spinners, the undo/redo snapshots, save() and
 * the send path; currentWindow and currentItem point at the selected pair. Sending builds the
 * program files on a worker thread, then reports each stage back through mHandler messages on the
 * UI thread. Edits reach the database only through save(), after needSave() has compared the
 * edited objects with freshly loaded rows.
 */
package com.solnetia.ledcenter3.interact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.ListPopupWindow;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.greendao.dao.DaoSession;
import com.solnetia.ledcenter3.greendao.dao.ItemNodeDao;
import com.solnetia.ledcenter3.greendao.dao.ProgramNodeDao;
import com.solnetia.ledcenter3.greendao.dao.WindowNodeDao;
import com.solnetia.ledcenter3.interact.adapter.ItemPopupWindowAdapter;
import com.solnetia.ledcenter3.interact.adapter.ItemWindowsAdapter;
import com.solnetia.ledcenter3.interact.adapter.LayoutPopupWindowAdapter;
import com.solnetia.ledcenter3.interact.adapter.ProgramEntity;
import com.solnetia.ledcenter3.interact.event_entity.ItemNodeMsgEvent;
import com.solnetia.ledcenter3.interact.event_entity.ProgramMsgEvent;
import com.solnetia.ledcenter3.interact.event_entity.ScreenNodeMessageEvent;
import com.solnetia.ledcenter3.interact.event_entity.WindowMsgEvent;
import com.solnetia.ledcenter3.interact.listener.OnAsyncTaskListener;
import com.solnetia.ledcenter3.interact.listener.OnFragmentInteractionListener;
import com.solnetia.ledcenter3.protocol.FileUploadProtocol;
import com.solnetia.ledcenter3.protocol.FileUpload_Net;
import com.solnetia.ledcenter3.protocol.NetWorkSendProtocol;
import com.solnetia.ledcenter3.protocol.ProgramFile;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.utils.BitmapUtil;
import com.solnetia.ledcenter3.utils.FileUtil;
import com.solnetia.ledcenter3.utils.FixSizeLinkedList;
import com.solnetia.ledcenter3.utils.PairSerial;
import com.solnetia.ledcenter3.utils.PreferenceUtil;
import com.solnetia.ledcenter3.utils.SharedPreferencesUtil;
import com.solnetia.ledcenter3.view.AlertProgress;
import com.solnetia.ledcenter3.view.CBProgressBar;
import com.solnetia.ledcenter3.view.HeaderView;
import com.solnetia.ledcenter3.view.KeyboardFrameLayout;
import com.solnetia.ledcenter3.view.PreviewScreen;
import com.solnetia.ledcenter3.view.ScrollSlider;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener for header and container clicks, tab switches, fragment callbacks, keyboard
 * reports from the preview and clicks on preview windows. All of these route into the same shared
 * editing state.
 */
public class EditProgramActivitySimple extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener,
        OnFragmentInteractionListener, KeyboardFrameLayout.KeyboardLayoutListener, PreviewScreen.OnWindowClickListener {
    /**
     * 开始发送
     */
    private boolean isSendingData;
    /**
     * Handler code posted by the upload listener when onStatus reports -1. The handler marks that
     * target's bar as failed. The other handler codes are bare numbers in handleMessage.
     */
    public static final int WHAT_SEND_ERROR = 30;

    /**
     * Request code matched in onActivityResult for an image picked from the gallery. A non-gif
     * result is passed on to UCrop, whose own request code returns to the same method.
     */
    public static final int PHOTO_PICKED_WITH_DATA = 1001;// 从相册选图片


    @BindView(R.id.header_programEditSimple)
    HeaderView header;
    @BindView(R.id.tab_programEditSimple)
    TabLayout editTab;
    @BindView(R.id.container_programEditSimple)
    ConstraintLayout container;

    @BindView(R.id.fragment_screen_program)
    PreviewScreen preview;

    @BindView(R.id.scroll_slider_programEditSimple)
    ScrollSlider slider;

    @BindView(R.id.btn_windowList_programEditSimple)
    Button windList;

    @BindView(R.id.tv_label_programEditSimple)
    TextView labelPosition;

    @BindView(R.id.sv_container_programEditSimple)
    ScrollView editContainerScrollView;
    //成员变量：x坐标
    @BindView(R.id.sp_margin_left_window_programEditSimple)
    Spinner startX;
    //成员变量：y坐标
    @BindView(R.id.sp_margin_top_window_programEditSimple)
    Spinner startY;
    //成员变量：宽
    @BindView(R.id.sp_width_window_programEditSimple)
    Spinner width;
    //成员变量：高
    @BindView(R.id.sp_height_window_programEditSimple)
    Spinner height;
    /**
     * Shown together with labelPosition only on the text-edit tab; onTabSelected makes both
     * invisible on the effect and settings tabs.
     */
    @BindView(R.id.cl_container_bounds)
    ConstraintLayout containerBounds;

    /**
     * Hidden in landscape by onConfigurationChanged, together with the header, the tabs and the
     * edit container, so the preview can take the height.
     */
    @BindView(R.id.doStateLayout_programEditSimple)
    LinearLayout actionBottomLayout;

    /**
     * Disabled and dimmed to alpha 0.3 whenever the redo stack has been emptied.
     * saveProgramContentToRecord also disables it, because any new record clears that stack.
     */
    @BindView(R.id.tv_redo_programEditSimple)
    TextView redo;
    /**
     * Enabled only once undoRecords holds more than one snapshot. The newest snapshot is the
     * current state, and undo loads the one before it.
     */
    @BindView(R.id.tv_undo_programEditSimple)
    TextView undo;
    /**
     * Checked stores windowOverlap 1. Unchecked stores 2, tiles all windows side by side across
     * the screen width, and makes btnClick refuse to add windows.
     */
    @BindView(R.id.switch_overlap_programEditSimple)
    Switch overlapSwitch;

    private FragmentManager manager;
    /**
     * loadingDialog covers the file-building step and is dismissed by handler codes 0, 4 and 5.
     * sendDialog hosts the per-target progress view and is reopened when a send button is pressed
     * during an upload.
     */
    private AlertDialog loadingDialog, sendDialog;

    /**
     * setPlanet is created once in onCreate. editPlanet and effectPlanet are rebuilt by
     * loadFragments for the selected item each time the current window changes.
     */
    private Fragment setPlanet;
    private Fragment effectPlanet;
    private Fragment editPlanet;

    private int resultSendProgram = 0, resultLockCard = 0;

    /**
     * Supplies one CBProgressBar per target, looked up by the socket or position index carried in
     * handler messages.
     */
    private AlertProgress alert;
    /**
     * Filled from shared preferences on each send and used by the server upload path in handler
     * case 1.
     */
    private String userName = "", userPassword = "";
    private DaoSession daoSession;

    /**
     * Performs the uploads once the files exist. Its listener is uploadListenerNet, which onCreate
     * wires only after initUploadListener has created it, so that call order matters.
     */
    private FileUpload_Net fileUploadNet;
    private NetWorkSendProtocol.OnTcpNetWorkListener tcpNetWorkListener;
    private FileUploadProtocol.OnUploadListener uploadListener;
    private FileUpload_Net.OnUploadListener uploadListenerNet;

    /**
     * The selected pair. The edit and effect fragments, the position spinners and the snapping
     * helpers operate on currentWindow and currentItem.
     */
    private ItemNode currentItem;
    private ScreenNode screenNode;
    private WindowNode currentWindow;
    private ProgramNode programNode;
    /**
     * Window count needed by each entry of the layout popup, indexed by the chosen position.
     * showWindowLayoutList trims or pads windowsData to this count before placing the windows.
     */
    private static final int[] layoutWindowCount = new int[]{1, 2, 2, 3, 3, 3};
    /**
     * Maps each window id to its (window, first item) pair. LongSparseArray keeps its keys sorted,
     * so valueAt(0) is the window with the smallest id. The same array is passed to the preview,
     * the window list adapter and ProgramFile.
     */
    private LongSparseArray<Pair<WindowNode, ItemNode>> windowsData = new LongSparseArray<>();
    /**
     * Pairs removed while editing, keyed by window id. Undo and redo take entries back out when a
     * snapshot restores that window, and save() deletes whatever remains.
     */
    private LongSparseArray<Pair<WindowNode, ItemNode>> windowsDeleted = new LongSparseArray<>();
    /**
     * Persisted items that were replaced through onWindowClicked. save() deletes them, and
     * needSave() treats a non-empty list as a change.
     */
    private List<ItemNode> itemNodesDeleted = new ArrayList<>();
    /**
     * Handle index from the last WindowMsgEvent code 1. It is -1 at all other times, so
     * setPositionAndSize then only syncs the spinners.
     */
    private int windowTouchPoint = -1;

    //用于保存记录和上一次操作的
    private FixSizeLinkedList<ProgramNode> undoRecords = new FixSizeLinkedList<>(6);
    /**
     * Both lists are created with fixed sizes, 6 for undo and 5 for redo. Undo moves the newest
     * snapshot to redo, and redo moves it back.
     */
    private FixSizeLinkedList<ProgramNode> redoRecords = new FixSizeLinkedList<>(5);

    /**
     * Reads the program and screen named by the ProgramEntity extra, fixes windows that overflow
     * the screen, fills windowsData and sizes the preview. Then it creates the fragments and
     * spinners. Those later steps use currentItem and currentWindow, so they assume the entity's
     * window index points at a window that has an item.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_program_simple);
        ProgramEntity programEntity;

        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        //设置标题栏监听
        header.setListener(this);
        //设置tab
        editTab.addOnTabSelectedListener(this);
        container.setOnClickListener(this);
        manager = getSupportFragmentManager();
        daoSession = MyApplication.getInstances().getDaoSession();
        initUploadListener();
        fileUploadNet = new FileUpload_Net();
        fileUploadNet.setUploadlistener(uploadListenerNet);

        //加载加度条显示框
        alert = new AlertProgress(this);
        sendDialog = new AlertDialog.Builder(this).create();
        //加载加度框
        loadingDialog = new AlertDialog.Builder(this).create();

        // FROM == 1 labels the back button for the screen view. Any other value, including a
        // missing extra (default 2), labels it for the program list.
        if (getIntent().getIntExtra("FROM", 2) == 1) {
            header.setLeftBtnText(getResources().getString(R.string.screen));
        } else {
            header.setLeftBtnText(getResources().getString(R.string.program_list));
        }

        programEntity = (ProgramEntity) getIntent().getSerializableExtra("ProgramEntity");
        if (programEntity != null) {
            // Loaded from the database. These entity objects are the ones edited in place and
            // later compared by needSave().
            programNode = daoSession.getProgramNodeDao().load(programEntity.getProgramId());
            if (programNode != null) {
                screenNode = daoSession.getScreenNodeDao().load(programEntity.getScreenId());
                // Remembers this screen's node id in preferences under screen_id_last.
                PreferenceUtil.commitLong(this, "screen_id_last", screenNode.getNodeId());
                List<WindowNode> windowNodes = programNode.getWindowNodes();
                if (windowNodes != null && !windowNodes.isEmpty()) {
                    // The entity's window index picks the starting selection. List.get throws
                    // IndexOutOfBoundsException if the index is beyond the list.
                    currentWindow = windowNodes.get(programEntity.getWindowIndex());
                    for (int i = 0; i < windowNodes.size(); i++) {
                        WindowNode windowNode = windowNodes.get(i);
                        //去除窗口不合理
                        adjustWindowSize(windowNode);
                        List<ItemNode> itemNodes = windowNode.getItemNodes();
                        if (itemNodes != null && !itemNodes.isEmpty()) {
                            // Only the first item of each window is kept. Windows without items
                            // are left out of windowsData entirely.
                            windowsData.append(windowNode.getId(), new Pair<>(windowNode, itemNodes.get(0)));
                            if (i == programEntity.getWindowIndex()) {
                                currentItem = itemNodes.get(0);
                            }
                        }
                    }
                }

                //设置预览界面大小
                int padding = 20;
                // The available width leaves 20 px of padding on each side. The preview height is
                // limited to a quarter of the display height, and the minimum preview height is 64
                // dp converted with the stored density.
                int viewMaxWidth = getResources().getDisplayMetrics().widthPixels - padding * 2;
                int viewMaxHeight = getResources().getDisplayMetrics().heightPixels / 4;
                int viewMinWidth = (int) (64 * MyApplication.density);

                // getScale returns whole or half steps and the int cast drops the half, so each
                // ratio is a whole number of preview pixels per screen pixel. Example: a 1080x1920
                // display, density 3 and a 128x32 screen give ratioW 8, ratioH 15 and ratioMin 6.
                // The branch below then picks min(8, 15) = 8, a 1024 px preview that fits in 1040
                // px.
                int ratioW = (int) getScale(viewMaxWidth, screenNode.getScreenWidth());
                int ratioH = (int) getScale(viewMaxHeight, screenNode.getScreenHeight());
                int ratioMin = (int) getScale(viewMinWidth, screenNode.getScreenHeight());

                int ratio;

                // The screen fits across at least once. Use the smaller of the width and height
                // fits, unless the width fit is no better than the 64 dp minimum; then ratioMin
                // wins even though the preview may overflow and need the slider.
                if (ratioW >= 1) {
                    if (ratioMin < 1) {
                        ratio = Math.min(ratioW, ratioH);
                    } else {
                        //清晰效果比填满优先
                        if (ratioW > ratioMin) {
                            ratio = Math.min(ratioW, ratioH);
                        } else {
                            //屏幕太窄，效果要清晰
                            ratio = ratioMin;
                        }
                    }
                } else {
                    // The screen is wider than the display. Start from the height fit capped at 4,
                    // and fall back to ratioMin (at least 1) if that still overflows. Example: a
                    // 2048x64 screen on the display above gives ratioW 0, ratioH 7 and ratioMin 3.
                    // Since 2048 * 7 exceeds 1040, ratio becomes 3 and the slider is shown.
                    int fallbackRatio = ratioMin < 1 ? 1 : ratioMin;
                    if (ratioH > 4) {
                        //放大倍数不超过4
                        ratio = 4;
                    } else if (ratioH < 1) {
                        // When even the height fit is below 1, the fallback is set to the same
                        // value, so the width check cannot raise the ratio above it.
                        ratio = ratioH;
                        fallbackRatio = ratioH;
                    } else {
                        ratio = ratioH;
                    }

                    //按该比例预览宽度超出可用宽度时，退回最小比例
                    if (screenNode.getScreenWidth() * ratio > viewMaxWidth) {
                        ratio = fallbackRatio;
                    }
                }
                // The preview receives windowsData itself, with the starting window index and the
                // computed ratio. The ratio is also stored on the screen node below.
                preview.setPreviewScreenMulti(screenNode.getFontLibraryEncode(), programEntity.getWindowIndex(), screenNode.getColorModel(), ratio, programNode, windowsData,
                        screenNode.getScreenWidth(), screenNode.getScreenHeight(), screenNode.getId(), screenNode.getSpecialSet());
                preview.setBackgroundResource(R.drawable.bg_preview);
                preview.setOnWindowClickListener(this);
                screenNode.setScreenPreviewScale(ratio);
                // A preview wider than the available width gets the horizontal slider bound to it;
                // a narrower one does not.
                if (screenNode.getScreenWidth() * ratio > viewMaxWidth) {
                    slider.setVisibility(View.VISIBLE);
                    slider.setViewToScroll(preview);
                } else {
                    // A null screen id marks a program that save() has not written yet. For such a
                    // program, a colorful-text current item gets horizontal alignment 1.
                    if (programNode.getScreenId() == null) {
                        if (currentItem.getItemType() == ItemNode.ItemType.ColorfulTxt) {
                            currentItem.setHAlign((short) 1);
                        }
                    }
                }

                // The layout size adds the 20 px padding on each side, matching setPadding below,
                // so the scaled screen fills exactly width * ratio by height * ratio inside it.
                preview.setLayoutParams(
                        new FrameLayout.LayoutParams(
                                screenNode.getScreenWidth() * ratio + padding * 2, screenNode.getScreenHeight() * ratio + padding * 2
                        )
                );
                preview.setPadding(padding, padding, padding, padding);
            }

            header.setTitle(programEntity.getProgramName());
            // The settings fragment gets the screen and the program together. It is attached only
            // later, when its tab is selected.
            setPlanet = ProgramSettingFragment.newInstance(new PairSerial<>(screenNode, programNode));

            // loadFragments needs currentItem and the tab position. initWindowParams needs
            // screenNode for the spinner ranges and currentWindow for the initial selection.
            loadFragments();
            initWindowParams();
            overlapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        programNode.setWindowOverlap(1);
                        preview.setNotOverlap(false);
                    } else {
                        // Turning overlap off tiles the windows left to right. Each gets the
                        // screen width divided by the window count, rounded down to a multiple of
                        // 4 and at least 8, and the last also takes the remainder. Example: width
                        // 128 and 3 windows give 42, rounded to 40, remainder 8, so the windows
                        // start at 0, 40 and 80 with widths 40, 40 and 48. Heights and y positions
                        // stay unchanged.
                        programNode.setWindowOverlap(2);
                        preview.setNotOverlap(true);
                        int windowCount = windowsData.size();
                        int average = screenNode.getScreenWidth() / windowCount;
                        if (average % 4 != 0) {
                            //4对齐
                            average = average / 4 * 4;
                        }
                        // 8 is the smallest width the width spinner offers.
                        if (average < 8) {
                            average = 8;
                        }
                        int remain = screenNode.getScreenWidth() - average * windowCount;
                        for (int i = 0; i < windowsData.size(); i++) {
                            Pair<WindowNode, ItemNode> pair = windowsData.valueAt(i);
                            if (pair != null) {
                                pair.first.setStartX(i * average);
                                if (i == windowsData.size() - 1) {
                                    pair.first.setWinWidth(average + remain);
                                } else {
                                    pair.first.setWinWidth(average);
                                }
                            }
                        }

                        preview.resetAllWindowsSize();
                    }
                }
            });

            // The switch state and the preview flag are both derived from windowOverlap; 1 means
            // windows may overlap.
            overlapSwitch.setChecked(programNode.getWindowOverlap() == 1);
            preview.setNotOverlap(programNode.getWindowOverlap() != 1);
            // The first snapshot is the opened state, so undo stays disabled until a second record
            // exists.
            saveProgramContentToRecord();
            // The window button shows the window count in parentheses, for three windows the label
            // followed by (3). Each path here that changes the count refreshes it.
            windList.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.switch_window), windowsData.size()));
        }

    }

    /**
     * Makes the same decision as onCreate, but with the available height passed in, so
     * onConfigurationChanged can give landscape a larger height. See the worked examples in
     * onCreate.
     */
    private int getScaleRatio(int selHeight) {
        //设置预览界面大小
        int padding = 20;
        int viewMaxWidth = getResources().getDisplayMetrics().widthPixels - padding * 2;
        int viewMaxHeight = selHeight;
        int viewMinWidth = (int) (64 * MyApplication.density);
        int ratioW = (int) getScale(viewMaxWidth, screenNode.getScreenWidth());
        int ratioH = (int) getScale(viewMaxHeight, screenNode.getScreenHeight());
        int ratioMin = (int) getScale(viewMinWidth, screenNode.getScreenHeight());
        int ratio;
        if (ratioW >= 1) {
            if (ratioMin < 1) {
                ratio = Math.min(ratioW, ratioH);
            } else {
                //清晰效果比填满优先
                if (ratioW > ratioMin) {
                    ratio = Math.min(ratioW, ratioH);
                } else {
                    //屏幕太窄，效果要清晰
                    ratio = ratioMin;
                }
            }
        } else {
            int fallbackRatio = ratioMin < 1 ? 1 : ratioMin;
            if (ratioH > 4) {
                //放大倍数不超过4
                ratio = 4;
            } else if (ratioH < 1) {
                ratio = ratioH;
                fallbackRatio = ratioH;
            } else {
                ratio = ratioH;
            }

            //按该比例预览宽度超出可用宽度时，退回最小比例
            if (screenNode.getScreenWidth() * ratio > viewMaxWidth) {
                ratio = fallbackRatio;
            }
        }
        return ratio;
    }


    /**
     * Posted by breakSocket when a TCP connection check ends. The handler only closes the loading
     * dialog.
     */
    public static final int WHAT_TCP_FINISH = 0;
    /**
     * Created on the UI thread during construction, so it uses the main looper. Listeners called
     * from worker threads post here, and all dialog and bar updates run on the UI thread. Codes
     * are 0 connection ended, 1 connection status, 2 progress, 3 and 30 failure, 17 success, 4
     * files built and 5 build failed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_TCP_FINISH:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 1:

                    // arg1 is the connection status (0 failed, 1 connected) and arg2 the progress
                    // bar index, as packed by tcpNetWorkListener.onStatus.
                    int netState = msg.arg1;
                    int socketIndex = msg.arg2;
                    // NetworkMode 1 uploads directly to the screen's IP and port once the check
                    // connects. Any other mode uploads through the server with the saved user name
                    // and password, without looking at netState.
                    if (MyApplication.NetworkMode == 1) {
                        if (netState == 0) {
                            alert.getProgresss().get(socketIndex).setProgress(-1,
                                    getResources().getString(R.string.connect_fail));

                        } else if (netState == 1) {
                            if (screenNode != null) {
                                try {
                                    // The files are read from the folder LpbPath plus the screen's
                                    // node id. listFiles returns null when that folder is absent,
                                    // and the resulting exception lands in the catch below, which
                                    // marks the bar as failed.
                                    uploadMutilFile_Net(ProgramFile.LpbPath + (int) screenNode.getNodeId(), screenNode.getMacAddress(),
                                            screenNode.getIpAddress(), screenNode.getIpPort(), socketIndex,
                                            false, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    alert.getProgresss().get(socketIndex).setProgress(-1, getResources().getString(R.string.send_failed));
                                }
                            }
                        }
                    } else {
                        if (screenNode != null) {
                            try {
                                uploadMutilFile_NetServer(userName, userPassword,
                                        ProgramFile.LpbPath + (int) screenNode.getNodeId(), screenNode.getMacAddress(),
                                        socketIndex);
                            } catch (Exception e) {
                                e.printStackTrace();
                                alert.getProgresss().get(socketIndex).setProgress(-1, getResources().getString(R.string.send_failed));
                            }
                        }
                    }
                    break;
                case 2:
                    // arg1 is the bar index and obj is a Progress holding the current and total
                    // counts from uploadListenerNet.onProcess.
                    int index = msg.arg1;
                    Progress progress = (Progress) msg.obj;
                    CBProgressBar progressBar1 = alert.getProgresss().get(index);
                    // current reaches total on the final report, which gives exactly 100. total
                    // must be positive.
                    int percent = progress.current * 100 / progress.total;
                    // Integer division truncates: 3 of 12 gives 25. Here isSendingData is cleared
                    // only at exactly 100; the status callbacks clear it too.
                    progressBar1.setProgress(percent);
                    if (percent == 100) {
                        isSendingData = false;
                    }
                    break;
                case 3:
                    int position = msg.arg1;
                    CBProgressBar progressBar = alert.getProgresss().get(position);
                    progressBar.setProgress(-1, getResources().getString(R.string.send_failed));
                    break;
                case 17:
                    int id = msg.arg1;
                    CBProgressBar cbProgressBar = alert.getProgresss().get(id);
                    cbProgressBar.setProgress(-1, getResources().getString(R.string.send_succeed));
                    break;
                // Reached when the file build reports code 4. It swaps the loading dialog for the
                // progress dialog and starts the connection check, whose result comes back as code
                // 1.
                case 4:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showProgressDialog();
                    NetWorkSendProtocol protocol = new NetWorkSendProtocol();
                    protocol.setListener(tcpNetWorkListener);
                    //检查连接
                    protocol.checkConnect(screenNode.getIpAddress(), screenNode.getIpPort(),
                            ((int) screenNode.getNodeId()), screenNode.getMacAddress());
                    break;
                // onTaskFailed posts msgWhat + 1, so a failed build started with code 4 arrives
                // here. Only the loading dialog is closed.
                case 5:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case WHAT_SEND_ERROR:
                    int arg = msg.arg1;
                    CBProgressBar progressBar2 = alert.getProgresss().get(arg);
                    progressBar2.setProgress(-1, getResources().getString(R.string.send_failed));

                    break;
                default:
                    break;
            }
            // Returning false lets Handler also call its own handleMessage, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    /**
     * Receives window events from the event bus on the main thread. Code 1 reports a finished drag
     * with its handle index; setPositionAndSize uses the index to snap, record and sync, and the
     * index is then reset to -1 at once. Code 2 selects the event's window by id in windowsData;
     * an unknown id yields null, which setCurrentWindow ignores.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void windowChange(WindowMsgEvent event) {
        int code = event.getCode();
        switch (code) {
            case 1:
                windowTouchPoint = event.getTouchPoint();
                setPositionAndSize();
                windowTouchPoint = -1;
                break;
            case 2:
                WindowNode windowNode = event.getWindowNode();
                if (windowNode != null) {
                    setCurrentWindow(windowsData.get(windowNode.getId()));
                    setPositionAndSize();
                }
                break;
        }
    }


    /**
     * 初始化fragment
     */
    private void loadFragments() {
        // Rebuilds the edit and effect fragments for currentItem and places them according to the
        // selected tab. It runs on every change of the current window, so the fragments follow the
        // current pair.
        int position = editTab.getSelectedTabPosition();
        switch (position) {
            case 0://文本编辑
                getCurrentEditPlanet();
                getCurrentEffectPlanet();
                // editPlanet is still null if getCurrentEditPlanet has met no handled item type
                // yet, hence the check.
                if (editPlanet != null) {
                    manager.beginTransaction().
                            replace(R.id.fl_edit_programEditSimple, editPlanet, "EditPlanet")
                            .commit();
                }
                if (effectPlanet.isAdded()) {
                    manager.beginTransaction().
                            replace(R.id.fl_edit_programEditSimple, effectPlanet, EffectFragment.class.getSimpleName())
                            .commit();
                }
                // Clock items also get a delayed window reset in the preview after the fragments
                // are swapped.
                if (currentItem.getItemType() == ItemNode.ItemType.Clock) {
                    preview.delayedResetWindow();
                }
                break;
            case 1://特效编辑
                getCurrentEditPlanet();
                getCurrentEffectPlanet();
                //先移除文本编辑的Fragment
                if (editPlanet.isAdded()) {
                    manager.beginTransaction().remove(editPlanet).commit();
                }
                manager.beginTransaction().replace(R.id.fl_edit_programEditSimple, effectPlanet, EffectFragment.class.getSimpleName()).commit();

                break;
            case 2://参数设置
                //先移除文本编辑的Fragment
                if (editPlanet.isAdded()) {
                    manager.beginTransaction().remove(editPlanet).commit();
                }
                //然后移除特效编辑的Fragment
                if (effectPlanet.isAdded()) {
                    manager.beginTransaction().remove(effectPlanet).commit();
                }
                // The rebuild comes after the removals, so the isAdded checks above test the
                // fragments currently in the container. The new instances are added by
                // onTabSelected when their tab is chosen.
                getCurrentEditPlanet();
                getCurrentEffectPlanet();
                break;
            default:
                break;
        }
    }

    //返回当前选择的特效编辑Fragment
    private void getCurrentEffectPlanet() {
        // A Picture item with extra mark 1 is the kind of item showWindowLayoutList creates for
        // added windows. It gets a blank effect fragment, and getCurrentEditPlanet gives it a
        // blank edit fragment too.
        if (currentItem.getItemType() == ItemNode.ItemType.Picture && currentItem.getExtraMark() == 1) {
            effectPlanet = BlankFragment.newInstance("", "");
            return;
        }
        effectPlanet = EffectFragment.newInstance(new PairSerial<>(currentWindow, currentItem));
    }

    //返回当前选择的文本编辑Fragment
    private void getCurrentEditPlanet() {
        // Picks the edit fragment by item type. Video and Picture with extra mark 1 get a blank
        // fragment, both colorful text types share one fragment class, and Temp switches to the
        // humidity fragment when tempOrHumi is 1. Any other type keeps the previous editPlanet.
        switch (currentItem.getItemType()) {
            case Text:
                editPlanet = TextEditFragmentSimple.newInstance(currentItem, screenNode);
                break;
            case Clock:
                editPlanet = ClockFragment.newInstance(currentItem, screenNode);
                break;
            case Video:
                if (currentItem.getExtraMark() == 1) {
                    editPlanet = BlankFragment.newInstance("", "");
                } else {
                    editPlanet = VideoFragment.newInstance(currentItem, screenNode);
                }
                break;
            case Picture:
                if (currentItem.getExtraMark() == 1) {
                    editPlanet = BlankFragment.newInstance("", "");
                } else {
                    editPlanet = PictureFragment.newInstance(currentItem, screenNode);
                }
                break;
            case ColorfulTxt:
                editPlanet = ColorfulTextFragmentSimple.newInstance(currentItem, screenNode);
                break;
            case DexColorfulTxt:
                editPlanet = ColorfulTextFragmentSimple.newInstance(currentItem, screenNode);
                break;
            case Temp:
                if (currentItem.getTempOrHumi() == 1) {
                    editPlanet = HumiFragment.newInstance(currentItem, screenNode);
                } else {
                    editPlanet = TempFragment.newInstance(currentItem, screenNode);
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("NonConstantResourceId")
    @OnClick({R.id.btn_programList_programEditSimple, R.id.btn_sendProgram_programEditSimple, R.id.btn_windowList_programEditSimple,
            R.id.btn_layoutWindow_programEditSimple, R.id.ib_addWindow_programEditSimple, R.id.ib_deleteWindow_programEditSimple,
            R.id.tv_redo_programEditSimple, R.id.tv_undo_programEditSimple, R.id.iv_rotate_programEditSimple})
    void btnClick(View view) {
        Log.e("view.getId", String.valueOf(view.getId()));
        switch (view.getId()) {
            case R.id.btn_programList_programEditSimple:
                // needSave also closes the inline text editor and clears the DAO cache before
                // comparing, so save() then works against fresh rows.
                if (needSave()) {
                    save();
                }
                // Opens the program list for this screen and finishes this activity.
                Intent intent = new Intent();
                intent.putExtra("ScreenNode", screenNode);
                intent.setClass(EditProgramActivitySimple.this, ProgramListMultiActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_sendProgram_programEditSimple:
                // isSendingData is set by the upload status callbacks. While it is true, pressing
                // send only reopens the progress dialog instead of starting a second upload.
                if (isSendingData) {
                    if (sendDialog != null && !sendDialog.isShowing()) {
                        sendDialog.show();
                    }
                    return;
                }
                sendProgram();
                break;
            case R.id.ib_deleteWindow_programEditSimple:
                // A program keeps at least one window, so delete does nothing when only one is
                // left.
                if (windowsData.size() == 1) {
                    return;
                }
                //删除操作在showDeleteWindowDialog的确认点击事件中

                showDeleteWindowDialog();
                break;
            case R.id.ib_addWindow_programEditSimple:
                // Adding a window is refused while overlap is off (windowOverlap 2), and also when
                // 10 windows already exist.
                if (programNode.getWindowOverlap() == 2) {
                    Toast.makeText(this, getResources().getString(R.string.not_allow_flex), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (windowsData.size() == 10) {
                    Toast.makeText(this, R.string.window_limit_count, Toast.LENGTH_SHORT).show();
                    return;
                }
                showAddWindowList(view);
                break;
            case R.id.btn_windowList_programEditSimple:
                showWindowList(view);
                break;
            case R.id.btn_layoutWindow_programEditSimple:
                showWindowLayoutList(view);
                break;
            case R.id.tv_redo_programEditSimple:
                // After a redo, the button is disabled once the redo stack is empty.
                // loadRedoRecord handles the undo button's state itself.
                loadRedoRecord();
                if (redoRecords.isEmpty()) {
                    view.setEnabled(false);
                    view.setAlpha(0.3f);
                }
                break;
            case R.id.tv_undo_programEditSimple:
                loadUndoRecord();
                // Undo needs two records, the current state and the one before it, so the button
                // is disabled once fewer than two remain.
                if (undoRecords.size() < 2) {
                    view.setEnabled(false);
                    view.setAlpha(0.3f);
                }
                break;
            case R.id.iv_rotate_programEditSimple:
                // The rotate button first closes an open inline text editor. Otherwise it toggles
                // the requested orientation between portrait and landscape.
                if (preview.isShowEditView()) {
                    preview.removeEditText();
                } else {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }

                break;
            default:
                break;
        }

    }

    /**
     * 显示窗口布局列表，点击后切换到对应的布局
     * @param view
     */
    private void showWindowLayoutList(View view) {
        // Offers the fixed layouts. Choosing one turns overlap off, resizes windowsData to that
        // layout's window count, places the windows over the full screen, selects the first window
        // and records an undo snapshot.
        ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAdapter(new LayoutPopupWindowAdapter(this));
        listPopupWindow.setAnchorView(view);
        listPopupWindow.setContentWidth((int) (100 * MyApplication.density));
        listPopupWindow.setModal(true);
        listPopupWindow.setDropDownGravity(Gravity.START);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If the switch was on, unchecking it runs its listener. The layout below then
                // overwrites that horizontal tiling.
                preview.setNotOverlap(true);
                overlapSwitch.setChecked(false);
                //各布局对应的窗口数目：1，2，2，3，3，3
                int windowCount = windowsData.size();
                int changeWindowCount = layoutWindowCount[position];
                if (windowCount >= changeWindowCount) {
                    //保留布局所需数目，剩余的移除
                    int removeCount = windowCount - changeWindowCount;
                    for (int i = 0; i < removeCount; i++) {
                        Pair<WindowNode, ItemNode> pair = windowsData.valueAt(windowCount - 1);
                        windowsDeleted.append(pair.first.getId(), pair);
                        //移除队尾
                        windowsData.removeAt(windowCount - 1);
                        windowCount--;
                    }
                } else {
                    // Missing windows are inserted into the database at once, so they have ids to
                    // key windowsData. Their items are Picture items with extra mark 1 and no row
                    // id, and the windows get a program id only when save() runs.
                    int addCount = changeWindowCount - windowCount;
                    for (int i = 0; i < addCount; i++) {
                        WindowNode windowNode = new WindowNode();
                        daoSession.insert(windowNode);
                        ItemNode itemNode = new ItemNode();

                        itemNode.setItemType(ItemNode.ItemType.Picture);
                        itemNode.setScaleType((short) 0);
                        itemNode.setExtraMark(1);
                        Pair<WindowNode, ItemNode> pair = new Pair<>(windowNode, itemNode);
                        windowsData.append(windowNode.getId(), pair);
                    }
                }
                // Each layout divides the full screen, and halves use integer division. Layout 0
                // is one window, 1 two side by side and 2 two stacked. Layout 3 is three columns,
                // 4 a left column beside two stacked windows, and 5 two stacked windows beside a
                // right column.
                switch (position) {
                    case 0:
                        if (windowsData.size() > 0) {
                            Pair<WindowNode, ItemNode> pair1 = windowsData.valueAt(0);
                            pair1.first.setStartX(0);
                            pair1.first.setStartY(0);
                            pair1.first.setWinWidth(screenNode.getScreenWidth());
                            pair1.first.setWinHeight(screenNode.getScreenHeight());
                        }
                        break;
                    case 1:
                        if (windowsData.size() > 1) {
                            Pair<WindowNode, ItemNode> pair1 = windowsData.valueAt(0);
                            pair1.first.setStartX(0);
                            pair1.first.setStartY(0);
                            pair1.first.setWinWidth(screenNode.getScreenWidth() / 2);
                            pair1.first.setWinHeight(screenNode.getScreenHeight());

                            pair1 = windowsData.valueAt(1);
                            pair1.first.setStartX(screenNode.getScreenWidth() / 2);
                            pair1.first.setStartY(0);
                            pair1.first.setWinWidth(screenNode.getScreenWidth() / 2);
                            pair1.first.setWinHeight(screenNode.getScreenHeight());
                        }

                        break;
                    case 2:
                        if (windowsData.size() > 1) {
                            Pair<WindowNode, ItemNode> pair1 = windowsData.valueAt(0);
                            pair1.first.setStartX(0);
                            pair1.first.setStartY(0);
                            pair1.first.setWinWidth(screenNode.getScreenWidth());
                            pair1.first.setWinHeight(screenNode.getScreenHeight() / 2);

                            pair1 = windowsData.valueAt(1);
                            pair1.first.setStartX(0);
                            pair1.first.setStartY(screenNode.getScreenHeight() / 2);
                            pair1.first.setWinWidth(screenNode.getScreenWidth());
                            pair1.first.setWinHeight(screenNode.getScreenHeight() / 2);
                        }
                        break;
                    case 3:
                        if (windowsData.size() > 2) {
                            // The column width is a third of the screen, rounded down to a
                            // multiple of 4, and the last column takes what is left. Example:
                            // width 128 gives 42, rounded to 40, so the columns start at 0, 40 and
                            // 80 with widths 40, 40 and 48.
                            int third = screenNode.getScreenWidth() / 3;
                            int remainder = third % 4;
                            if (remainder != 0) {
                                third = third - remainder;
                            }
                            Pair<WindowNode, ItemNode> pair2 = windowsData.valueAt(0);
                            pair2.first.setStartX(0);
                            pair2.first.setStartY(0);
                            pair2.first.setWinWidth(third);
                            pair2.first.setWinHeight(screenNode.getScreenHeight());

                            Pair<WindowNode, ItemNode> pair3 = windowsData.valueAt(1);
                            pair3.first.setStartX(third);
                            pair3.first.setStartY(0);
                            pair3.first.setWinWidth(third);
                            pair3.first.setWinHeight(screenNode.getScreenHeight());

                            Pair<WindowNode, ItemNode> pair4 = windowsData.valueAt(2);
                            pair4.first.setStartX(third * 2);
                            pair4.first.setStartY(0);
                            pair4.first.setWinWidth(screenNode.getScreenWidth() - third * 2);
                            pair4.first.setWinHeight(screenNode.getScreenHeight());
                        }
                        break;
                    case 4:
                        if (windowsData.size() > 2) {
                            // Uses the same 4-aligned third as layout 3. The two right windows
                            // share the remaining width and split the height; with width 128 the
                            // left column is 40 wide and the right windows are 88.
                            int third = screenNode.getScreenWidth() / 3;
                            int remainder = third % 4;
                            if (remainder != 0) {
                                third = third - remainder;
                            }
                            Pair<WindowNode, ItemNode> pair2 = windowsData.valueAt(0);
                            pair2.first.setStartX(0);
                            pair2.first.setStartY(0);
                            pair2.first.setWinWidth(third);
                            pair2.first.setWinHeight(screenNode.getScreenHeight());

                            Pair<WindowNode, ItemNode> pair4 = windowsData.valueAt(1);
                            pair4.first.setStartX(third);
                            pair4.first.setStartY(0);
                            pair4.first.setWinWidth(screenNode.getScreenWidth() - third);
                            pair4.first.setWinHeight(screenNode.getScreenHeight() / 2);

                            Pair<WindowNode, ItemNode> pair3 = windowsData.valueAt(2);
                            pair3.first.setStartX(third);
                            pair3.first.setStartY(screenNode.getScreenHeight() / 2);
                            pair3.first.setWinWidth(screenNode.getScreenWidth() - third);
                            pair3.first.setWinHeight(screenNode.getScreenHeight() / 2);
                        }
                        break;
                    case 5:
                        if (windowsData.size() > 2) {
                            // Here the stacked left windows take two aligned thirds. Width 128
                            // gives 40, so they are 80 wide and the right column starts at 80 with
                            // width 48.
                            int third = screenNode.getScreenWidth() / 3;
                            int remainder = third % 4;
                            third = remainder == 0 ? third : third - remainder;
                            Pair<WindowNode, ItemNode> pair1 = windowsData.valueAt(0);
                            pair1.first.setStartX(0);
                            pair1.first.setStartY(0);
                            int twoThirds = third * 2;
                            pair1.first.setWinWidth(twoThirds);
                            pair1.first.setWinHeight(screenNode.getScreenHeight() / 2);

                            pair1 = windowsData.valueAt(1);
                            pair1.first.setStartX(0);
                            pair1.first.setStartY(screenNode.getScreenHeight() / 2);
                            pair1.first.setWinWidth(twoThirds);
                            pair1.first.setWinHeight(screenNode.getScreenHeight() / 2);

                            pair1 = windowsData.valueAt(2);
                            pair1.first.setStartX(twoThirds);
                            pair1.first.setStartY(0);
                            pair1.first.setWinWidth(screenNode.getScreenWidth() - twoThirds);
                            pair1.first.setWinHeight(screenNode.getScreenHeight());
                        }
                        break;
                }
                // The preview redraws all windows from windowsData before the first window is
                // selected and the new state is recorded.
                preview.resetAllWindows();
                setCurrentWindow(windowsData.valueAt(0));
                saveProgramContentToRecord();
                listPopupWindow.dismiss();
                windList.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.switch_window), windowsData.size()));
            }
        });
        listPopupWindow.show();

    }

    /**
     * 根据方向调整屏幕
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the preview for the new orientation. Landscape hides the header, tabs, edit
        // area and undo bar and gives the preview the display height minus 130 dp. Portrait
        // restores them and uses a quarter of the height, as onCreate does.
        super.onConfigurationChanged(newConfig);
        // All window views are cleared so setPreviewScreenMulti can recreate them at the new
        // scale. The slider stays hidden until the width check below shows it again.
        preview.removeAllViews();
        slider.setVisibility(View.GONE);
        int selHeight = 0;
        //如果是横屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            header.setVisibility(View.GONE);
            editTab.setVisibility(View.GONE);
            editContainerScrollView.setVisibility(View.GONE);
            actionBottomLayout.setVisibility(View.GONE);
            selHeight = getResources().getDisplayMetrics().heightPixels - BitmapUtil.dp2px(this, 130);
        } else {
            header.setVisibility(View.VISIBLE);
            editTab.setVisibility(View.VISIBLE);
            editContainerScrollView.setVisibility(View.VISIBLE);
            actionBottomLayout.setVisibility(View.VISIBLE);
            selHeight = getResources().getDisplayMetrics().heightPixels / 4;
        }
        //计算预览图比例
        int ratio = getScaleRatio(selHeight);
        int viewMaxWidth = getResources().getDisplayMetrics().widthPixels - 20 * 2;
        //定位当前窗口
        int selIndex = windowsData.indexOfKey(currentWindow.getId());
        preview.setPreviewScreenMulti(screenNode.getFontLibraryEncode(), selIndex, screenNode.getColorModel(), ratio,
                programNode, windowsData, screenNode.getScreenWidth(), screenNode.getScreenHeight(), screenNode.getId(),
                screenNode.getSpecialSet());
        preview.setBackgroundResource(R.drawable.bg_preview);
        // From here on the preview reports keyboard changes to onKeyboardStateChanged.
        preview.setKeyboardListener(this);
        if (screenNode.getScreenWidth() * ratio > viewMaxWidth) {
            slider.setVisibility(View.VISIBLE);
            slider.setViewToScroll(preview);
        } else {
            if (programNode.getScreenId() == null) {
                if (currentItem.getItemType() == ItemNode.ItemType.ColorfulTxt) {
                    currentItem.setHAlign((short) 1);
                }
            }
        }
        preview.setLayoutParams(
                new FrameLayout.LayoutParams(
                        screenNode.getScreenWidth() * ratio + 20 * 2, screenNode.getScreenHeight() * ratio + 20 * 2
                )
        );
        //设置预览图内边距
        preview.setPadding(20, 20, 20, 20);
    }

    /**
     * 向新建的节目中添加一个初始化窗口
     * @param width
     * @param height
     * @param x
     * @param y
     * @param itemNode
     */
    private void addInitWindow(int width, int height, int x, int y, ItemNode itemNode) {
        // Creates a window named with the attach_window string, stores it so it gets an id, pairs
        // it with the given item, shows it and selects it. Unlike the popup paths, it records no
        // undo snapshot and leaves the count label alone.
        WindowNode windowNode = new WindowNode(getResources().getString(R.string.attach_window));
        windowNode.setWinHeight(height);
        windowNode.setWinWidth(width);
        windowNode.setStartX(x);
        windowNode.setStartY(y);
        daoSession.insert(windowNode);
        Pair<WindowNode, ItemNode> pair1 = new Pair<>(windowNode, itemNode);
        windowsData.append(windowNode.getId(), pair1);
        preview.addWindow(pair1);
        setCurrentWindow(pair1);
    }

    /**
     * 显示内容类型列表，点击后添加带该内容的新窗口
     * @param anchor
     */
    private void showAddWindowList(View anchor) {
        // Offers the content types. Each choice adds a window at half the screen size in the right
        // half, with a random top edge in the upper half rounded down to a multiple of 4. Example:
        // height 32 draws from 0 to 15, so a draw of 13 becomes 12.
        ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAdapter(new ItemPopupWindowAdapter(this));
        listPopupWindow.setAnchorView(anchor);
        listPopupWindow.setContentWidth((int) (130 * MyApplication.density));
        listPopupWindow.setModal(true);
        listPopupWindow.setDropDownGravity(Gravity.START);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WindowNode windowNode = new WindowNode(getResources().getString(R.string.attach_window));
                windowNode.setWinHeight(screenNode.getScreenHeight() / 2);
                windowNode.setWinWidth(screenNode.getScreenWidth() / 2);
                windowNode.setStartX(screenNode.getScreenWidth() / 2);
                // Random.nextInt needs a positive bound, so the screen must be at least 2 pixels
                // high.
                windowNode.setStartY((new Random()).nextInt(screenNode.getScreenHeight() / 2) / 4 * 4);
                daoSession.insert(windowNode);
                // The item is not inserted here. It has no window id, so save() links it to its
                // window and inserts it.
                ItemNode itemNode = new ItemNode();
                ItemNode.ItemType itemType = null;
                Resources resources = getResources();
                switch (position) {
                    case 0:
                        itemNode.setItemName(resources.getString(R.string.attach_colorful_text));
                        // Colorful text starts with a font size equal to the window height,
                        // written into both the item and the inline style. onWindowClicked caps
                        // the same value at 56.
                        itemNode.setTxtSize(windowNode.getWinHeight());
                        itemNode.setTxtContent("<p><mySpan style=\"font-size:" + windowNode.getWinHeight() + "px;color:#FF0000;font-family:" +
                                resources.getString(R.string.default_font_colorText) + ";type-face:1;\">" +
                                resources.getString(R.string.welcome) + "</mySpan></p>");
                        itemNode.setTxtStyle(resources.getString(R.string.default_font_colorText));
                        itemNode.setContentPattern((short) 0);
                        itemType = ItemNode.ItemType.ColorfulTxt;
                        itemNode.setColorFont((short) 1);
                        itemNode.setVAlign((short) 1);
                        break;
                    case 1:
                        itemNode.setItemName(resources.getString(R.string.attach_text));
                        itemType = ItemNode.ItemType.Text;
                        itemNode.setTxtContent("<p><mySpan style=\"font-size:16px;color:#FF0000;font-family:" +
                                resources.getString(R.string.default_str_font_image) + "\">" +
                                resources.getString(R.string.welcome) + "</mySpan></p>");
                        itemNode.setTxtSize(16);
                        itemNode.setSimpleContent(resources.getString(R.string.welcome));
                        itemNode.setTxtColor(0xffff0000);
                        itemNode.setTxtStyle(resources.getString(R.string.default_str_font_image));
                        break;
                    case 2:
                        itemType = ItemNode.ItemType.Clock;
                        itemNode.setItemName(resources.getString(R.string.attach_clock));
                        break;
                    case 3:
                        itemType = ItemNode.ItemType.Picture;
                        itemNode.setItemName(resources.getString(R.string.attach_picture));
                        break;
                    case 4:
                        itemType = ItemNode.ItemType.Temp;
                        itemNode.setItemName(resources.getString(R.string.attach_temperature));
                        break;
                    case 5:
                        // Humidity shares the Temp type and is told apart by tempOrHumi 1, which
                        // getCurrentEditPlanet uses to pick the humidity fragment.
                        itemType = ItemNode.ItemType.Temp;
                        itemNode.setTempOrHumi((short) 1);
                        itemNode.setItemName(resources.getString(R.string.attach_humidity));
                        break;
                }
                itemNode.setItemType(itemType);
                Pair<WindowNode, ItemNode> pair1 = new Pair<>(windowNode, itemNode);
                windowsData.append(windowNode.getId(), pair1);
                preview.addWindow(pair1);
                setCurrentWindow(pair1);
                // windowTouchPoint is -1 here, so setPositionAndSize only moves the spinners to
                // the new window. The snapshot is recorded explicitly on the next line.
                setPositionAndSize();
                saveProgramContentToRecord();
                windList.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.switch_window), windowsData.size()));
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.show();
    }

    /**
     * 删除某个窗口区域的对话框
     */
    private void showDeleteWindowDialog() {
        // The window is removed only on confirmation; cancel just closes the dialog.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(R.string.msg_delete_window)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirmed window is removed from the preview and kept in windowsDeleted,
                // both for undo and for deletion in save(). The first entry of windowsData then
                // becomes the selection.
                Pair<WindowNode, ItemNode> pair = windowsData.
                        get(currentWindow.getId());
                if (pair != null) {
                    preview.removeWindow(pair.first.getId());
                    windowsDeleted.append(pair.first.getId(), pair);
                    pair = windowsData.valueAt(0);
                    setCurrentWindow(pair);
                    preview.resetSelectWindow(currentWindow.getId());
                    setPositionAndSize();
                    saveProgramContentToRecord();
                    windList.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.switch_window), windowsData.size()));
                }
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 设置当前选择的窗口，并重加载编辑和特效fragment
     * @param pair
     */
    private void setCurrentWindow(Pair<WindowNode, ItemNode> pair) {
        // A null pair, as from a failed id lookup, is ignored and keeps the current selection.
        if (pair != null) {
            currentItem = pair.second;
            currentWindow = pair.first;
            loadFragments();
        }
    }

    /**
     * 展示选择预览窗口列表
     * @param anchor
     */
    private void showWindowList(View anchor) {
        // Lists the windows from windowsData. The list position is taken as the index into
        // windowsData, so valueAt(position) gives the chosen pair. With a single window, a choice
        // only closes the list.
        ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAnchorView(anchor);
        listPopupWindow.setContentWidth((int) (120 * MyApplication.density));
        listPopupWindow.setModal(true);
        listPopupWindow.setDropDownGravity(Gravity.START);
        listPopupWindow.setAdapter(new ItemWindowsAdapter(windowsData));
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (windowsData.size() == 1) {
                    listPopupWindow.dismiss();
                    return;
                }
                Pair<WindowNode, ItemNode> pair = windowsData.valueAt(position);
                setCurrentWindow(pair);
                preview.resetSelectWindow(currentWindow.getId());
                listPopupWindow.dismiss();
                setPositionAndSize();
            }
        });
        listPopupWindow.show();
    }

    @Override
    public void onClick(View v) {
        // The left header button closes the inline editor before acting as back. The right one
        // sends, or only reopens the progress dialog while an upload runs. Taps on the container
        // or the title just close the inline editor.
        switch (v.getId()) {
            case R.id.btn_left_header:
                if (preview.isShowEditView()) {
                    preview.removeEditText();
                    return;
                }
                onBackPressed();
                break;
            case R.id.btn_right_header:
                if (isSendingData) {
                    if (sendDialog != null && !sendDialog.isShowing()) {
                        sendDialog.show();
                    }
                    return;
                }
                sendProgram();

                break;
            case R.id.container_programEditSimple:
            case R.id.tv_title_header:
                if (preview.isShowEditView()) {
                    preview.removeEditText();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 生成节目文件并发送
     */
    private void sendProgram() {
        // Saved credentials are read on each send, so the server path in handler case 1 uses the
        // current values.
        SharedPreferencesUtil util = new SharedPreferencesUtil(getApplicationContext());
        String name = util.load(R.string.userName);
        String psw = util.load(R.string.userPassword);
        userName = name;
        userPassword = psw;
        ProgramFile programFile = new ProgramFile();
        // Both callbacks only post to mHandler, so they can be called from the worker thread
        // below.
        programFile.setOnAsyncTaskListener(new OnAsyncTaskListener() {
            @Override
            public void onTaskComplete(Object result, int msgWhat) {
                mHandler.obtainMessage(msgWhat, result).sendToTarget();
            }

            @Override
            public void onTaskFailed(int msgWhat) {
                //传失败了也删掉吧
                File file = new File(ProgramFile.LpbPath + (int) screenNode.getNodeId());
                // The built folder for this screen is removed before the failure code msgWhat + 1
                // is posted.
                FileUtil.delete(file);
                mHandler.obtainMessage(msgWhat + 1).sendToTarget();
            }
        });
        // The loading dialog cannot be cancelled and stays up until handler code 4 or 5 closes it.
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // File building runs off the UI thread. The code 4 passed to createSendFiles
                // matches handler case 4, and the screen-bright wake lock is handed over without
                // being acquired here.
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                @SuppressLint("InvalidWakeLockTag") final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                        "MyApp::MyWakeLockTag");
                programFile.createSendFiles(programNode, screenNode, windowsData, EditProgramActivitySimple.this, 4, wakeLock);
            }
        }).start();


    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Attaches the tab's fragment on first use, found by its tag, and only shows it on later
        // visits. The position label and the bounds spinners are visible only on the text-edit
        // tab.
        int position = tab.getPosition();
        switch (position) {
            case 0://文本编辑
                //查看是否已经加入到Fragment管理器
                if (manager.findFragmentByTag("EditPlanet") == null) {
                    manager.beginTransaction().add(R.id.fl_edit_programEditSimple, editPlanet, "EditPlanet").commit();
                } else {
                    manager.beginTransaction().show(editPlanet).commit();
                }
                labelPosition.setVisibility(View.VISIBLE);
                containerBounds.setVisibility(View.VISIBLE);
                break;
            case 1://特效编辑
                //查看是否已经加入到Fragment管理器
                if (manager.findFragmentByTag(EffectFragment.class.getSimpleName()) == null) {
                    manager.beginTransaction().add(R.id.fl_edit_programEditSimple, effectPlanet, EffectFragment.class.getSimpleName()).commit();
                } else {
                    manager.beginTransaction().show(effectPlanet).commit();
                }
                labelPosition.setVisibility(View.INVISIBLE);
                containerBounds.setVisibility(View.INVISIBLE);
                break;
            case 2://参数设置
                //查看是否已经加入到Fragment管理器
                if (manager.findFragmentByTag(ProgramSettingFragment.class.getSimpleName()) == null) {
                    manager.beginTransaction().add(R.id.fl_edit_programEditSimple, setPlanet, ProgramSettingFragment.class.getSimpleName()).commit();
                } else {
                    manager.beginTransaction().show(setPlanet).commit();
                }
                labelPosition.setVisibility(View.INVISIBLE);
                containerBounds.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Hides, rather than removes, the outgoing tab's fragment, so it keeps its state and
        // onTabSelected can show it again.
        int position = tab.getPosition();
        switch (position) {
            case 0://文本编辑
                manager.beginTransaction().hide(editPlanet).commit();
                break;
            case 1://特效编辑
                manager.beginTransaction().hide(effectPlanet).commit();
                break;
            case 2:
                manager.beginTransaction().hide(setPlanet).commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * 从相册选择图片或裁剪完成后，该回调被执行
     * @param requestCode 初始请求码
     * @param resultCode  返回执行码
     * @param data        返回传递的data数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two requests in turn. A picked image is either scaled directly (gif) or sent to
        // UCrop, and the UCrop result comes back here. Either way the current item's image path is
        // set, the preview is refreshed and ItemNodeMsgEvent 22 is posted.
        switch (requestCode) {
            case PHOTO_PICKED_WITH_DATA: // 从相册选择照片回调
                if (data != null) {
                    // A path that cannot be resolved or does not exist stops here with a toast.
                    String selectedImagePath = FileUtil.getPath(this, data.getData());
                    if (selectedImagePath == null || !FileUtil.fileExist(selectedImagePath)) {
                        Toast.makeText(this, R.string.file_not_exists, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //gif不裁剪，直接缩放
                    if (selectedImagePath.endsWith(".gif")) {
                        String path = BitmapUtil.scaleSelectImage(selectedImagePath);
                        if (path != null) {
                            currentItem.setImagePath(path);
                            preview.refreshPreviewContent();
                            EventBus.getDefault().post(new ItemNodeMsgEvent(22));
                        }
                    } else {
                        File file = new File(selectedImagePath);
                        String name = file.getName();
                        // The crop target keeps only the last 20 characters of the file name,
                        // which keeps the extension. A 26-character name loses its first 6
                        // characters.
                        if (name.length() > 20) {
                            name = name.substring(name.length() - 20);
                        }
                        File dstFile = new File(MyApplication.ImageDir + name);
                        // UCrop reads the image through a content URI and writes the crop into
                        // ImageDir. Its result returns here with UCrop.REQUEST_CROP.
                        UCrop uCrop = UCrop.of(FileUtil.getImageContentUri(this, file), Uri.fromFile(dstFile));
                        UCrop.Options options = new UCrop.Options();
                        options.setFreeStyleCropEnabled(true);
                        uCrop.withOptions(options);
                        uCrop.start(this);
                    }
                }
                break;
            case UCrop.REQUEST_CROP:
                // A cancelled crop, or one without data, changes nothing.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String filePath = FileUtil.getPath(this, UCrop.getOutput(data));
                    Log.e("onActivityResult", "selectedImagePath--------" + filePath);

                    if (filePath != null) {
                        currentItem.setImagePath(filePath);
                        preview.refreshPreviewContent();
                        EventBus.getDefault().post(new ItemNodeMsgEvent(22));
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 此方法接收任何设置数据的通知和控件的改变，都通过这里获取预览图的变化，保存当前内容
     * @param fragment 当前碎片
     * @param object   事件参数
     */
    @Override
    public void onFragmentInteraction(Fragment fragment, Object object) {
        // Routes fragment callbacks by fragment class and event code to the matching preview
        // update. Whatever branch runs, an undo snapshot is recorded at the end, even for events
        // that no branch handles.
        if (fragment instanceof EffectFragment) {
            if (object instanceof WindowMsgEvent) {

                preview.resetWindows();
            } else if (object instanceof ItemNodeMsgEvent) {
                ItemNodeMsgEvent event = (ItemNodeMsgEvent) object;
                int code = event.getCode();
                switch (code) {
                    // From the effect fragment, code 4096 refreshes the content, while a
                    // WindowMsgEvent re-lays out the windows.
                    case 4096:
                        preview.refreshPreviewContent();
                        break;
                }
            }
        } else if (fragment instanceof ProgramSettingFragment) {
            if (object instanceof ProgramMsgEvent) {
                ProgramMsgEvent event = (ProgramMsgEvent) object;
                int code = event.getCode();
                switch (code) {
                    // Codes 2 and 3 both reload the program background; code 1 shows the program
                    // name in the header.
                    case 3:
                        preview.setProgramBgSource();
                        break;
                    case 2:
                        preview.setProgramBgSource();
                        break;
                    case 1:
                        header.setTitle(programNode.getProgramName());
                        break;
                }
            }
        } else if (fragment instanceof ClockFragment) {
            if (object instanceof ItemNodeMsgEvent) {
                ItemNodeMsgEvent event = (ItemNodeMsgEvent) object;
                int code = event.getCode();
                switch (code) {
                    // The clock, temperature and humidity fragments share the same handling: 4096
                    // re-lays out the windows and 1 calls setWindowTrans.
                    case 4096:
                        preview.resetWindows();
                        break;
                    case 1:
                        preview.setWindowTrans();
                        break;
                }
            }
        } else if (fragment instanceof TempFragment) {
            if (object instanceof ItemNodeMsgEvent) {
                ItemNodeMsgEvent event = (ItemNodeMsgEvent) object;
                int code = event.getCode();
                switch (code) {
                    case 4096:
                        preview.resetWindows();
                        break;
                    case 1:
                        preview.setWindowTrans();
                        break;
                }
            }
        } else if (fragment instanceof HumiFragment) {
            if (object instanceof ItemNodeMsgEvent) {
                ItemNodeMsgEvent event = (ItemNodeMsgEvent) object;
                int code = event.getCode();
                switch (code) {
                    case 4096:
                        preview.resetWindows();
                        break;
                    case 1:
                        preview.setWindowTrans();
                        break;
                }
            }
        } else if (fragment instanceof TextEditFragmentSimple || fragment instanceof ColorfulTextFragmentSimple) {
            if (object instanceof ItemNodeMsgEvent) {
                ItemNodeMsgEvent event = (ItemNodeMsgEvent) object;
                int code = event.getCode();
                switch (code) {
                    // From text fragments, 9 refreshes with the argument true and 21 carries a
                    // Boolean for changeFontSize. Codes 4 and 5 call setTextAttr and
                    // changeTxtShowMode, and any other code is passed whole to setTextSpan.
                    case 1:
                        preview.setWindowTrans();
                        break;
                    case 9:
                        preview.refreshPreviewContent(true);
                        break;
                    case 21:
                        // The cast needs getMsg() to return a Boolean; any other object throws
                        // ClassCastException.
                        boolean isBigger = (boolean) event.getMsg();
                        preview.changeFontSize(isBigger);
                        break;
                    case 4096:
                        preview.refreshPreviewContent();
                        break;
                    case 4:
                        preview.setTextAttr();
                        break;
                    case 5:
                        preview.changeTxtShowMode();
                        break;
                    default:
                        preview.setTextSpan(event);
                        break;
                }
            }
        } else if (fragment instanceof PictureFragment) {
            if (object instanceof ItemNodeMsgEvent) {
                ItemNodeMsgEvent event = (ItemNodeMsgEvent) object;
                // Picture and video fragments refresh the preview for any item event, whatever its
                // code.
                preview.refreshPreviewContent();
            }
        } else if (fragment instanceof VideoFragment) {
            if (object instanceof ItemNodeMsgEvent) {
                ItemNodeMsgEvent event = (ItemNodeMsgEvent) object;
                preview.refreshPreviewContent();
            }
        }
        saveProgramContentToRecord();
    }

    /**
     * 记录当前编辑好的列表和窗口区域选择信息，方便撤销回退
     */
    private void saveProgramContentToRecord() {
        // Takes a deep copy of the program, each window and its first item, so later edits to the
        // live objects leave the record unchanged. Ids, program ids and window ids are set
        // explicitly on the copies, and the selected window id is stored so undo can restore the
        // selection.
        ProgramNode programNode = new ProgramNode();
        programNode.clone(this.programNode);
        programNode.setId(this.programNode.getId());
        programNode.setCurrentSelectWindowId(currentWindow.getId());
        List<WindowNode> windowNodes = new ArrayList<>();
        for (int i = 0; i < windowsData.size(); i++) {
            Pair<WindowNode, ItemNode> pair = windowsData.valueAt(i);
            if (pair != null) {
                ItemNode itemNode = new ItemNode();
                itemNode.cloneAttribute(pair.second);
                itemNode.setId(pair.second.getId());
                itemNode.setWindowId(pair.second.getWindowId());
                List<ItemNode> itemNodes = new ArrayList<>();
                itemNodes.add(itemNode);
                WindowNode windowNode = new WindowNode();
                windowNode.cloneAttribute(pair.first);
                windowNode.setId(pair.first.getId());
                windowNode.setProgramId(pair.first.getProgramId());
                windowNode.setItemNodes(itemNodes);
                windowNodes.add(windowNode);
            }
        }
        programNode.setWindowNodes(windowNodes);
        // Any new record clears the redo stack, so redo works only directly after undo.
        undoRecords.add(programNode);
        redoRecords.clear();
        redo.setEnabled(false);
        redo.setAlpha(0.3f);
        if (undoRecords.size() > 1) {
            undo.setEnabled(true);
            undo.setAlpha(1.0f);
        }
    }

    /**
     * 载入上一条记录，即撤销操作
     */
    private void loadUndoRecord() {
        // The last record is the current state, so undo loads the one before it. With three
        // records it loads index 1 and moves index 2 to redo; with fewer than two records nothing
        // changes.
        int undoPos = undoRecords.size() - 2;
        if (undoPos < 0) {
            return;
        }
        ProgramNode programNode = undoRecords.get(undoPos);
        // The record's program fields are copied into the live program object, which stays the
        // same object for the fragments and for save().
        this.programNode.clone(programNode);
        List<WindowNode> windowNodes = programNode.getWindowNodes();
        windowsData.clear();
        if (windowNodes != null && !windowNodes.isEmpty()) {
            for (int j = 0; j < windowNodes.size(); j++) {
                WindowNode tempWindowNode = windowNodes.get(j);
                // windowsData is rebuilt from fresh copies, not from the record's own objects, so
                // edits after undo cannot alter the stored record. Restored windows are dropped
                // from windowsDeleted, and windows the record holds without an item are skipped.
                WindowNode windowNode = new WindowNode();
                windowNode.cloneAttribute(tempWindowNode);
                windowNode.setId(tempWindowNode.getId());
                windowNode.setProgramId(tempWindowNode.getProgramId());
                List<ItemNode> itemNodes = tempWindowNode.getItemNodes();
                if (itemNodes != null && !itemNodes.isEmpty()) {
                    ItemNode tempItemNode = itemNodes.get(0);
                    ItemNode itemNode = new ItemNode();
                    itemNode.cloneAttribute(tempItemNode);
                    itemNode.setId(tempItemNode.getId());
                    itemNode.setWindowId(tempItemNode.getWindowId());
                    Pair<WindowNode, ItemNode> pair = new Pair<>(windowNode, itemNode);
                    windowsData.append(tempWindowNode.getId(), pair);
                    windowsDeleted.delete(tempWindowNode.getId());
                }
            }
        }
        // The preview is rebuilt with the record's selected window, and then that window becomes
        // current and its fragments are reloaded.
        preview.resetAllWindows(programNode.getCurrentSelectWindowId());
        setCurrentWindow(windowsData.get(programNode.getCurrentSelectWindowId()));
        //将当前记录移入重做栈
        redoRecords.add(undoRecords.removeLast());
        redo.setEnabled(true);
        redo.setAlpha(1.0f);
    }

    /**
     * 载入撤销到的内容，保存后的操作为当前内容恢复操作
     */
    private void loadRedoRecord() {
        // Pops the newest redo record and rebuilds windowsData from copies of it, as
        // loadUndoRecord does. The popped record goes back on the undo stack as the current state.
        // The redo button is disabled whenever the stack empties, which keeps this from being
        // reached with an empty stack.
        ProgramNode programNode = redoRecords.removeLast();
        this.programNode.clone(programNode);
        List<WindowNode> windowNodes = programNode.getWindowNodes();
        windowsData.clear();
        if (windowNodes != null && !windowNodes.isEmpty()) {
            for (int j = 0; j < windowNodes.size(); j++) {
                WindowNode tempWindowNode = windowNodes.get(j);
                WindowNode windowNode = new WindowNode();
                windowNode.cloneAttribute(tempWindowNode);
                windowNode.setId(tempWindowNode.getId());
                windowNode.setProgramId(tempWindowNode.getProgramId());
                List<ItemNode> itemNodes = tempWindowNode.getItemNodes();
                if (itemNodes != null && !itemNodes.isEmpty()) {
                    ItemNode tempItemNode = itemNodes.get(0);
                    ItemNode itemNode = new ItemNode();
                    itemNode.cloneAttribute(tempItemNode);
                    itemNode.setId(tempItemNode.getId());
                    itemNode.setWindowId(tempItemNode.getWindowId());
                    Pair<WindowNode, ItemNode> pair = new Pair<>(windowNode, itemNode);
                    windowsData.append(tempWindowNode.getId(), pair);
                    windowsDeleted.delete(tempWindowNode.getId());
                }
            }
        }
        preview.resetAllWindows(programNode.getCurrentSelectWindowId());
        setCurrentWindow(windowsData.get(programNode.getCurrentSelectWindowId()));
        undoRecords.add(programNode);
        if (undoRecords.size() > 1) {
            undo.setEnabled(true);
            undo.setAlpha(1.0f);
        }

    }

    @Override
    public void onBackPressed() {
        // Back is consumed in steps. It first closes the inline editor, then leaves landscape, and
        // only then asks about saving if needSave finds changes.
        if (preview.isShowEditView()) {
            preview.removeEditText();
            return;
        }
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        if (needSave()) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the event bus registered in onCreate, so windowChange is no longer
        // delivered to this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onKeyboardStateChanged(boolean isShowing, int keyboardHeight) {
        //如果是横屏的时候点击编辑输入框，不做处理
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            return;
        }
        // While the keyboard is up in portrait, the tabs are hidden, and on the effect or settings
        // tab the edit fragment is shown in place of that tab's fragment. When it goes down, the
        // inline editor is closed and the tab's own fragment returns.
        if (isShowing) {
            editTab.setVisibility(View.GONE);
            if (editTab.getSelectedTabPosition() == 1) {
                //显示编辑界面
                manager.beginTransaction().show(editPlanet).commit();
                //隐藏特效界面
                manager.beginTransaction().hide(effectPlanet).commit();
            } else if (editTab.getSelectedTabPosition() == 2) {
                manager.beginTransaction().show(editPlanet).commit();
                manager.beginTransaction().hide(setPlanet).commit();
            }


        } else {
            editTab.setVisibility(View.VISIBLE);
            preview.removeEditText();
            if (editTab.getSelectedTabPosition() == 1) {
                //隐藏编辑界面
                manager.beginTransaction().hide(editPlanet).commit();
                //显示特效界面
                manager.beginTransaction().show(effectPlanet).commit();
            } else if (editTab.getSelectedTabPosition() == 2) {
                manager.beginTransaction().show(setPlanet).commit();
                manager.beginTransaction().hide(editPlanet).commit();
            }

        }
    }

    private void notifyMain() {
        // Posted at the end of save() as ScreenNodeMessageEvent code 3, for subscribers elsewhere.
        ScreenNodeMessageEvent event = new ScreenNodeMessageEvent();
        event.setCode(3);
        EventBus.getDefault().post(event);

    }

    //退出保存
    private void save() {
        // Writes the session back in a fixed order: the program row, then deletions of replaced
        // items and removed windows, then updates of the remaining windows and inserts or updates
        // of their items. Nothing happens without a program or with an empty windowsData.
        if (programNode == null || windowsData.size() == 0) {
            return;
        }
        DaoSession daoSession = MyApplication.getInstances().getDaoSession();
        WindowNodeDao windowNodeDao = daoSession.getWindowNodeDao();
        ItemNodeDao itemNodeDao = daoSession.getItemNodeDao();
        ProgramNodeDao programNodeDao = daoSession.getProgramNodeDao();

        // A program without a screen id is linked to this screen here. Otherwise its row is
        // rewritten only if it differs from the stored row.
        if (programNode.getScreenId() == null) {
            programNode.setScreenId(screenNode.getId());
            programNodeDao.update(programNode);
        } else {
            ProgramNode loadedProgramNode = programNodeDao.load(programNode.getId());
            if (programNode.notSameAs(loadedProgramNode)) {
                programNodeDao.update(programNode);
            }
        }
        if (itemNodesDeleted.size() != 0) {
            for (int i = 0; i < itemNodesDeleted.size(); i++) {
                daoSession.delete(itemNodesDeleted.get(i));
            }
        }
        if (windowsDeleted.size() != 0) {
            for (int i = 0; i < windowsDeleted.size(); i++) {
                Pair<WindowNode, ItemNode> pair = windowsDeleted.valueAt(i);
                // A removed window's item is deleted only if it has a window id. The window row
                // itself is deleted in every case.
                if (pair.second.getWindowId() != null) {
                    daoSession.delete(pair.second);
                }
                daoSession.delete(pair.first);
            }
        }
        for (int j = 0; j < windowsData.size(); j++) {
            Pair<WindowNode, ItemNode> pair = windowsData.valueAt(j);
            // Windows created in this activity were already inserted to get their ids, so a
            // missing program id is filled in with update rather than insert.
            if (pair.first.getProgramId() == null) {
                //新节点
                pair.first.setProgramId(programNode.getId());
                windowNodeDao.update(pair.first);
            } else {
                if (pair.first.notSameAs(windowNodeDao.load(pair.first.getId()))) {
                    windowNodeDao.update(pair.first);
                }
            }

            // An item without a window id is linked to its window and inserted. An item with a
            // window id but no row id is inserted as well, and any other item is updated only if
            // it differs from its stored row.
            if (pair.second.getWindowId() == null) {
                //新节点
                pair.second.setWindowId(pair.first.getId());
                itemNodeDao.insert(pair.second);
            } else {
                if (pair.second.getId() == null) {
                    itemNodeDao.insert(pair.second);
                } else {
                    if (pair.second.notSameAs(itemNodeDao.load(pair.second.getId()))) {
                        itemNodeDao.update(pair.second);
                    }
                }
            }
        }
        notifyMain();
    }

    /**
     * 判断program是否需要保存
     * @return
     */
    private boolean needSave() {
        // Closes the inline editor first, then compares the edit state with the database,
        // returning at the first difference found.
        preview.removeEditText();
        // Clearing the session empties greenDAO's identity cache, so the load calls below read
        // stored rows instead of handing back the very objects being edited, which would always
        // compare equal. Both callers of save() in this class call needSave() first.
        daoSession.clear();
        DaoSession daoSession = MyApplication.getInstances().getDaoSession();
        WindowNodeDao windowNodeDao = daoSession.getWindowNodeDao();
        ItemNodeDao itemNodeDao = daoSession.getItemNodeDao();
        ProgramNodeDao programNodeDao = daoSession.getProgramNodeDao();
        if (programNode.getScreenId() == null) {
            return true;
        } else {
            ProgramNode loadedProgramNode = programNodeDao.load(programNode.getId());
            if (programNode.notSameAs(loadedProgramNode)) {
                return true;
            }
        }
        if (itemNodesDeleted.size() != 0) {
            return true;
        }
        // Removed windows that were never saved (no program id) are deleted from the database
        // right here, as a side effect. Only removed windows with a program id count as a change.
        if (windowsDeleted.size() != 0) {
            boolean flag = false;
            for (int i = 0; i < windowsDeleted.size(); i++) {
                Pair<WindowNode, ItemNode> pair = windowsDeleted.valueAt(i);
                if (pair.first.getProgramId() == null) {
                    daoSession.delete(pair.first);
                } else {
                    flag = true;
                }
            }
            //删除的窗口中有已保存过的，需要保存
            if (flag) {
                return true;
            }
        }
        // Any window or item that is new, or that differs from its stored row, means there is
        // something to save.
        for (int j = 0; j < windowsData.size(); j++) {
            Pair<WindowNode, ItemNode> pair = windowsData.valueAt(j);
            if (pair.first.getProgramId() == null) {
                return true;
            }
            if (pair.first.notSameAs(windowNodeDao.load(pair.first.getId()))) {
                return true;
            }
            if (pair.second.getWindowId() == null || pair.second.getId() == null) {
                return true;
            }
            if (pair.second.notSameAs(itemNodeDao.load(pair.second.getId()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 退出前询问是否保存
     */
    private void showSaveDialog() {
        // The negative button leaves without saving, and the positive one saves and then leaves.
        // Both finish the activity directly instead of passing through onBackPressed again.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(R.string.msg_save_or_not)
                .setNegativeButton(R.string.negative_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditProgramActivitySimple.this.finish();
                    }
                }).setPositiveButton(R.string.positive_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //保存
                save();
                EditProgramActivitySimple.this.finish();

            }
        }).create().show();
    }

    //初始化监听器
    private void initUploadListener() {
        // Creates both listeners. Apart from the file deletion on a progress report and the
        // isSendingData updates, they only post handler messages.
        tcpNetWorkListener = new NetWorkSendProtocol.OnTcpNetWorkListener() {
            @Override
            public void breakSocket(int position) {
                mHandler.sendEmptyMessage(WHAT_TCP_FINISH);
            }

            @Override
            public void onTcpProcess(int process, int total, int position) {
            }

            @Override
            public void onStatus(int status, int position) {
                Message message = new Message();
                //第一个参数：0 连接失败，1 连接成功；第二个参数：进度条位置
                message.what = 1;
                message.arg1 = status;
                message.arg2 = position;
                mHandler.sendMessage(message);
            }

            @Override
            public void onBackBytes(int[] bytes, int position) {
            }
        };
        // onProcess gets the current and total counts. When the current count equals total - 1, it
        // deletes the file at LpbPath plus the position before posting the progress.
        uploadListenerNet = new FileUpload_Net.OnUploadListener() {
            @Override
            public void onProcess(int i, int i1, int position) {
                if (i == (i1 - 1)) {
                    File file = new File(ProgramFile.LpbPath + position);
                    FileUtil.delete(file);
                }
                Message message = new Message();
                message.what = 2;
                message.arg1 = position;
                message.obj = new Progress(i, i1);
                mHandler.sendMessage(message);

            }

            @Override
            public void onStatus(int status, String msg, int position) {
                // Status 0 and -1 mark the bar as failed (codes 3 and 30), and 17 marks it as
                // sent; each of these ends sending. Any other status sets isSendingData to true.
                if (status == 0) {
                    Message message = new Message();
                    message.what = 3;
                    message.arg1 = position;
                    mHandler.sendMessage(message);
                    isSendingData = false;
                } else if (status == -1) {
                    Message message = new Message();
                    message.what = EditProgramActivitySimple.WHAT_SEND_ERROR;
                    message.arg1 = position;
                    mHandler.sendMessage(message);
                    isSendingData = false;
                } else if (status == 17) {
                    Message message = new Message();
                    message.what = 17;
                    message.arg1 = position;
                    mHandler.sendMessage(message);
                    isSendingData = false;
                } else {
                    isSendingData = true;
                }
            }
        };
    }

    private void showProgressDialog() {

        // The progress view is built for the screen and placed in sendDialog after show() is
        // called. The OK button only dismisses the dialog; it does not stop an upload.
        View view = alert.showAlertView(this, screenNode);

        sendDialog.show();
        alert.setOkBtn(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (sendDialog != null)
                    sendDialog.dismiss();
            }
        });
        sendDialog.setContentView(view);
    }

    private void showLoadingDialog() {
        // A transparent background and the loading layout are set, and the dialog cannot be
        // cancelled, so it stays up until handler code 0, 4 or 5 dismisses it.
        Window window = loadingDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(R.layout.loading);
    }

    private List<ProgramEntity> getLocalData() {
        // Builds list entries for the programs of this screen, marks the one being edited as
        // selected and editing, and sorts them by ProgramEntity's own ordering. Without a screen
        // the list is empty.
        List<ProgramEntity> contentList = new ArrayList<>();
        if (screenNode != null) {
            // The cache is cleared so the query returns stored rows. The where clause is built
            // with a null placeholder, and the screen id is then bound as parameter 0.
            daoSession.clear();
            //获取该屏的所有节目
            List<ProgramNode> oldNodes = MyApplication.getInstances().getDaoSession()
                    .queryBuilder(ProgramNode.class)
                    // 指定查询条件，按照ScreenId进行查询
                    .where(ProgramNodeDao.Properties.ScreenId.eq(null)).build()
                    // 设置查询条件的值
                    .setParameter(0, screenNode.getId()).list();
            if (oldNodes != null && !oldNodes.isEmpty()) {
                for (ProgramNode node : oldNodes) {
                    ProgramEntity entity = new ProgramEntity();
                    entity.setIndex(node.getIndex());
                    entity.setScreenId(screenNode.getId());
                    entity.setProgramId(node.getId());
                    entity.setProgramName(node.getProgramName());
                    // Programs are matched by node id. Each entry's item type comes from the first
                    // item of the program's first window, if there is one.
                    if (node.getNodeId() == programNode.getNodeId()) {
                        entity.setSelected(true);
                        entity.setEditing(true);
                    } else {
                        entity.setSelected(false);
                    }

                    List<WindowNode> wNodes = node.getWindowNodes();
                    if (wNodes != null && !wNodes.isEmpty()) {
                        List<ItemNode> itemNodes = wNodes.get(0).getItemNodes();
                        if (itemNodes != null && !itemNodes.isEmpty()) {
                            entity.setItemType(itemNodes.get(0).getItemTypeValue());
                        }
                    }
                    contentList.add(entity);
                }
                Collections.sort(contentList);
            }
        }
        return contentList;
    }

    /**
     * 获取取值放大比例
     * @param x
     * @param y
     * @return
     */
    private float getScale(int x, int y) {

        // Returns x / y rounded down to the nearest half. x1 is the whole quotient and x2 the
        // rounded one, and x2 > x1 only when the fraction is at least 0.5. Examples: 1000 / 64
        // gives 15.5, 100 / 64 gives 1.5 and 480 / 32 gives 15. Callers cast the result to int,
        // dropping the half. y must not be 0, or the integer division throws ArithmeticException.
        int x1 = x / y;
        int x2 = (int) ((float) x / (float) y + 0.5f);

        if (x2 > x1) {
            return ((float) x1 + 0.5f);
        } else {
            return (float) x1;
        }
    }

    /**
     * 点击预览窗口后，弹出内容类型列表以替换该窗口的内容
     * @param anchor
     * @param windowId
     */
    @Override
    public void onWindowClicked(View anchor, long windowId) {

        // Offers the content types for the clicked window and replaces its item with a fresh item
        // of the chosen type, keeping the window and its geometry.
        ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAdapter(new ItemPopupWindowAdapter(this));
        listPopupWindow.setAnchorView(anchor);
        listPopupWindow.setContentWidth((int) (130 * MyApplication.density));
        listPopupWindow.setModal(true);
        listPopupWindow.setDropDownGravity(Gravity.TOP);
        // windowId must be a key of windowsData; otherwise get returns null and pair2.first
        // throws.
        Pair<WindowNode, ItemNode> pair2 = windowsData.get(windowId);
        final WindowNode windowNode = pair2.first;
        ItemNode itemNode1 = pair2.second;
        // Once a choice is made, the existing item row is queued for deletion by save().
        // save() inserts the replacement, because its window id is still null.
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemNode1.getId() != null) {
                    itemNodesDeleted.add(itemNode1);
                }
                ItemNode itemNode = new ItemNode();
                ItemNode.ItemType itemType = null;
                Resources resources = getResources();
                switch (position) {
                    case 0:
                        itemNode.setItemName(resources.getString(R.string.attach_colorful_text));
                        // Colorful text uses the window height as its font size, capped at 56: a
                        // 32-pixel window gives 32 and a 64-pixel window gives 56.
                        int size = windowNode.getWinHeight() > 56 ? 56 : windowNode.getWinHeight();
                        itemNode.setTxtSize(size);
                        itemNode.setTxtContent("<p><mySpan style=\"font-size:" + size + "px;color:#FF0000;font-family:" +
                                resources.getString(R.string.default_font_colorText) + ";type-face:1;\">" +
                                resources.getString(R.string.welcome) + "</mySpan></p>");
                        itemNode.setTxtStyle(resources.getString(R.string.default_font_colorText));
                        itemNode.setContentPattern((short) 0);
                        itemType = ItemNode.ItemType.ColorfulTxt;
                        itemNode.setColorFont((short) 1);
                        itemNode.setVAlign((short) 1);
                        break;
                    case 1:
                        itemNode.setItemName(resources.getString(R.string.attach_text));
                        itemType = ItemNode.ItemType.Text;
                        itemNode.setTxtContent("<p><mySpan style=\"font-size:16px;color:#FF0000;font-family:" +
                                resources.getString(R.string.default_str_font_image) + "\">" +
                                resources.getString(R.string.welcome) + "</mySpan></p>");
                        itemNode.setTxtSize(16);
                        break;
                    case 2:
                        itemType = ItemNode.ItemType.Clock;
                        itemNode.setItemName(resources.getString(R.string.attach_clock));
                        break;
                    case 3:
                        itemType = ItemNode.ItemType.Picture;
                        itemNode.setItemName(resources.getString(R.string.attach_picture));
                        break;
                    case 4:
                        itemType = ItemNode.ItemType.Temp;
                        itemNode.setItemName(resources.getString(R.string.attach_temperature));
                        break;
                    case 5:
                        itemType = ItemNode.ItemType.Temp;
                        itemNode.setTempOrHumi((short) 1);
                        itemNode.setItemName(resources.getString(R.string.attach_humidity));
                        break;
                }
                itemNode.setItemType(itemType);
                Pair<WindowNode, ItemNode> windowNodeItemNodePair = new Pair<>(windowNode, itemNode);
                // put replaces the pair under the same window id, so the window keeps its place in
                // windowsData.
                windowsData.put(windowNode.getId(), windowNodeItemNodePair);
                // This replacement records no undo snapshot.
                preview.resetCurrentWindow();
                setCurrentWindow(windowNodeItemNodePair);
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.show();
    }

    /**
     * 检验窗口参数的合法性
     */
    private void setPositionAndSize() {
        // Snaps the current window to 4-pixel steps according to the dragged handle, then moves
        // the four spinners to the window's values. Handles 0 to 3 adjust both axes, 4 to 7 one
        // axis, and 8 only the position, rounding x and y up to the next multiple of 4. A value of
        // -1, or any other value, adjusts nothing.
        boolean flag = false;
        //按触摸点把窗口位置和大小调整为4的倍数
        switch (windowTouchPoint) {
            case 0:
                // When the first adjustment changes something, the second still runs but flag
                // stays true. flag only feeds the log line below.
                flag = adjustWAndX();
                if (flag) {
                    adjustHAndY();
                } else {
                    flag = adjustHAndY();
                }
                break;
            case 1:
                flag = adjustW();
                if (flag) {
                    adjustHAndY();
                } else {
                    flag = adjustHAndY();
                }
                break;
            case 2:
                flag = adjustWAndX();
                if (flag) {
                    adjustH();
                } else {
                    flag = adjustH();
                }
                break;
            case 3:
                flag = adjustW();
                if (flag) {
                    adjustH();
                } else {
                    flag = adjustH();
                }
                break;
            case 4:
                flag = adjustHAndY();
                break;
            case 5:
                flag = adjustH();
                break;
            case 6:
                flag = adjustWAndX();
                break;
            case 7:
                flag = adjustW();
                break;
            case 8:
                flag = false;
                if (currentWindow.getStartX() % 4 != 0) {
                    flag = true;
                    int startX = currentWindow.getStartX() / 4;
                    currentWindow.setStartX((startX + 1) * 4);
                }

                if (currentWindow.getStartY() % 4 != 0) {
                    flag = true;
                    int startY = currentWindow.getStartY() / 4;
                    currentWindow.setStartY((startY + 1) * 4);
                }
                break;
            default:
                flag = false;
                break;
        }
        Log.e("windowTouchPoint", "wt" + windowTouchPoint + "change" + flag);
        // Only a drag reported through windowChange refreshes the preview and records a snapshot.
        // Other callers get only the spinner sync.
        if (windowTouchPoint != -1) {
            preview.resetWindows();
            saveProgramContentToRecord();
        }
        // The start spinners list 0, 4, 8, ... and the size spinners list 8, 12, 16, ..., so a
        // value v sits at index v / 4 or (v - 8) / 4; width 64 is index 14. The spinner listeners
        // compare with currentWindow, so these selections, whose values already match, change
        // nothing.
        startX.setSelection(currentWindow.getStartX() / 4);
        startY.setSelection(currentWindow.getStartY() / 4);
        width.setSelection((currentWindow.getWinWidth() - 8) / 4);
        height.setSelection((currentWindow.getWinHeight() - 8) / 4);
    }

    /**
     * 高度按4对齐调整
     * @return
     */
    private boolean adjustH() {
        // Rounds the height down to a multiple of 4 and reports whether it changed; 30 becomes 28.
        // adjustW does the same for the width.
        boolean isChange = false;
        if (currentWindow.getWinHeight() % 4 != 0) {
            isChange = true;
            int finalWidth = currentWindow.getWinHeight() / 4;
            currentWindow.setWinHeight(finalWidth * 4);
        }
        return isChange;
    }

    private boolean adjustW() {
        boolean isChange = false;
        if (currentWindow.getWinWidth() % 4 != 0) {
            isChange = true;
            int finalWidth = currentWindow.getWinWidth() / 4;
            currentWindow.setWinWidth(finalWidth * 4);
        }
        return isChange;
    }

    /**
     * 高和y坐标按4对齐调整
     * @return
     */
    private boolean adjustHAndY() {
        // Rounds the height down and moves the top edge down by the same remainder, rounded up to
        // a multiple of 4, so the bottom edge stays close to where it was. Example: y 10 and
        // height 30 give remainder 2, height 28 and y 12, keeping the bottom at 40. If only y is
        // off, it is rounded up: 9 becomes 12.
        boolean isChange;
        int finalWidth;
        if (currentWindow.getWinHeight() % 4 != 0) {
            isChange = true;
            finalWidth = currentWindow.getWinHeight() / 4;
            int remain = currentWindow.getWinHeight() % 4;
            currentWindow.setWinHeight(finalWidth * 4);
            int startY = (currentWindow.getStartY() + remain) / 4;
            if ((currentWindow.getStartY() + remain) % 4 != 0) {
                currentWindow.setStartY((startY + 1) * 4);
            } else {
                currentWindow.setStartY(startY * 4);
            }
        } else if (currentWindow.getStartY() % 4 != 0) {
            isChange = true;
            finalWidth = currentWindow.getStartY() / 4;
            currentWindow.setStartY((finalWidth + 1) * 4);
        } else {
            isChange = false;
        }
        return isChange;
    }

    /**
     * 宽度和x坐标按4对齐调整
     * @return
     */
    private boolean adjustWAndX() {
        // Does for the horizontal axis what adjustHAndY does vertically. Example: x 5 and width 22
        // give remainder 2, width 20, and x 7 rounded up to 8.
        boolean isChange;
        int finalWidth;
        if (currentWindow.getWinWidth() % 4 != 0) {
            isChange = true;
            finalWidth = currentWindow.getWinWidth() / 4;
            int remain = currentWindow.getWinWidth() % 4;
            currentWindow.setWinWidth(finalWidth * 4);
            int startX = (currentWindow.getStartX() + remain) / 4;
            if ((currentWindow.getStartX() + remain) % 4 != 0) {
                currentWindow.setStartX((startX + 1) * 4);
            } else {
                currentWindow.setStartX(startX * 4);
            }
        } else if (currentWindow.getStartX() % 4 != 0) {
            isChange = true;
            finalWidth = currentWindow.getStartX() / 4;
            currentWindow.setStartX((finalWidth + 1) * 4);
        } else {
            isChange = false;
        }
        return isChange;
    }

    /**
     * 刷新预览窗口并记录当前内容
     */
    private void notifyScreen() {
        // Shared ending of the spinner listeners: redraw the windows and record an undo snapshot.
        preview.resetWindows();
        saveProgramContentToRecord();
    }


    /**
     * 初始化窗口位置和大小的下拉框
     */
    private void initWindowParams() {
        // Fills the spinners and moves them to the current window. An exception during setup is
        // printed, and the spinners stay as far as setup got.
        try {
            //成员变量：x坐标
            initStartXSpinner();
            //成员变量：y坐标
            initStartYSpinner();
            //成员变量：宽
            initWidthSpinner();
            //成员变量：高
            initHeightSpinner();

            setPositionAndSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initStartXSpinner() {
        List<Integer> list = new ArrayList<>();
        // Start positions run from 0 to the screen width minus 8 in steps of 4, leaving room for
        // the smallest width of 8. Width 128 lists 0 to 120, 31 entries.
        for (int i = 0; i <= screenNode.getScreenWidth() - 8; i += 4) {
            list.add(i);
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter<Integer>(this, R.layout.simple_spinner_item_wrap, list);
        startX.setAdapter(arrayAdapter);
        startX.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // If a new x would push the window past the right edge, the width selection is
                // shrunk to fit first. Screen 128, x 96 and width 64 select index (128 - 96 - 8) /
                // 4 = 6, which is width 32. The width is then read back from its spinner.
                int x = (int) startX.getSelectedItem();
                if (x != currentWindow.getStartX()) {
                    int width = (int) EditProgramActivitySimple.this.width.getSelectedItem();
                    if (width + x > screenNode.getScreenWidth()) {
                        EditProgramActivitySimple.this.width.setSelection((screenNode.getScreenWidth() - x - 8) / 4);
                    }
                    currentWindow.setStartX(x);
                    currentWindow.setWinWidth((int) EditProgramActivitySimple.this.width.getSelectedItem());
                    notifyScreen();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void initStartYSpinner() {
        List<Integer> list = new ArrayList<>();
        // Uses the same scheme vertically, from 0 to the screen height minus 8.
        for (int i = 0; i <= screenNode.getScreenHeight() - 8; i += 4) {
            list.add(i);
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter<Integer>(this, R.layout.simple_spinner_item_wrap, list);
        startY.setAdapter(arrayAdapter);
        startY.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // If a new y would push the window past the bottom, the height selection is shrunk
                // to the screen height minus y before both values are stored.
                int y = (int) startY.getSelectedItem();
                if (y != currentWindow.getStartY()) {
                    int height = (int) EditProgramActivitySimple.this.height.getSelectedItem();
                    if (height + y > screenNode.getScreenHeight()) {
                        EditProgramActivitySimple.this.height.setSelection((screenNode.getScreenHeight() - y - 8) / 4);
                    }
                    currentWindow.setStartY(y);
                    currentWindow.setWinHeight(((int) EditProgramActivitySimple.this.height.getSelectedItem()));
                    notifyScreen();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initWidthSpinner() {
        List<Integer> list = new ArrayList<>();
        // Sizes run from 8 to the full screen width in steps of 4, so a width that is not a
        // multiple of 4 has no exact entry.
        for (int i = 8; i <= screenNode.getScreenWidth(); i += 4) {
            list.add(i);
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter<Integer>(this, R.layout.simple_spinner_item_wrap, list);
        width.setAdapter(arrayAdapter);
        width.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A width that would overrun the right edge from the current x is cut to the
                // screen width minus x, and the stored width is read back from the spinner after
                // that.
                int width = (int) EditProgramActivitySimple.this.width.getSelectedItem();
                if (width != currentWindow.getWinWidth()) {
                    int x = (int) startX.getSelectedItem();
                    if (x + width > screenNode.getScreenWidth()) {
                        EditProgramActivitySimple.this.width.setSelection((screenNode.getScreenWidth() - x - 8) / 4);
                    }
                    currentWindow.setWinWidth((int) EditProgramActivitySimple.this.width.getSelectedItem());
                    notifyScreen();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initHeightSpinner() {
        List<Integer> list = new ArrayList<>();
        // Heights run from 8 to the screen height in steps of 4.
        for (int i = 8; i <= screenNode.getScreenHeight(); i += 4) {
            list.add(i);
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter<Integer>(this, R.layout.simple_spinner_item_wrap, list);
        height.setAdapter(arrayAdapter);
        height.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Applies the same clamp as the width spinner, against the bottom edge.
                int height = (int) EditProgramActivitySimple.this.height.getSelectedItem();
                if (height != currentWindow.getWinHeight()) {
                    int y = (int) startY.getSelectedItem();
                    if (y + height > screenNode.getScreenHeight()) {
                        EditProgramActivitySimple.this.height.setSelection((screenNode.getScreenHeight() - y - 8) / 4);
                    }
                    currentWindow.setWinHeight((int) EditProgramActivitySimple.this.height.getSelectedItem());
                    notifyScreen();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void adjustWindowSize(WindowNode windowNode) {
        // A window that runs past the bottom is reset to full height at y 0, and one that runs
        // past the right edge to full width at x 0. A window that fits on an axis is left
        // unchanged there.
        if (windowNode.getWinHeight() + windowNode.getStartY() > screenNode.getScreenHeight()) {
            windowNode.setWinHeight(screenNode.getScreenHeight());
            windowNode.setStartY(0);
        }
        if (windowNode.getWinWidth() + windowNode.getStartX() > screenNode.getScreenWidth()) {
            windowNode.setWinWidth(screenNode.getScreenWidth());
            windowNode.setStartX(0);
        }
    }

    /**
     * Carries one progress report from the upload listener to handler case 2. total is the divisor
     * of the percentage, so it must be positive.
     */
    private class Progress {
        int current;
        int total;

        public Progress(int current, int total) {
            this.current = current;
            this.total = total;
        }
    }

    //网口发送
    private void uploadMutilFile_Net(String newPath, String macAddr, String ip, int port, int position,
                                     boolean isReceive, int flag) {
        // Collects the plain file names in the folder and hands the folder path, the names and the
        // screen's address to the uploader. listFiles returns null when the folder is absent.
        List<String> filePath = new ArrayList<>();
        File file = new File(newPath);
        File[] fs = file.listFiles();
        for (int i = 0; i < fs.length; i++) {
            filePath.add(fs[i].getName());
        }
        fileUploadNet.uploadMutilFileNet(newPath, filePath, macAddr, ip, port, position, isReceive, flag);
    }

    private void uploadMutilFile_NetServer(String userName, String psw,
                                           String newPath, String mac, int position) {
        // Server variant: it builds the same name list but uploads with the user name and password
        // instead of the IP and port.
        List<String> filePath = new ArrayList<>();
        File file = new File(newPath);
        File[] fs = file.listFiles();
        for (int i = 0; i < fs.length; i++) {
            filePath.add(fs[i].getName());
        }
        fileUploadNet.uploadMutilFileNet_Server(userName, psw, newPath, filePath, mac, position);
    }
}
