/*
 * Edits one program for one target screen as a set of windows, each showing one content item. It
 * loads the program, its screen and the first item of each window through greenDAO, draws them in
 * a scaled PreviewScreen, and lets the user add, delete, re-lay out, move, resize and retype
 * windows. Window edits go through windowsData, which maps each window id to its (window, item)
 * pair and is shared by the preview, the position spinners, the undo and redo snapshots, save()
 * and the send path. Edits stay in memory until save() writes what needSave() finds different from
 * the stored rows. Sending builds program files on a worker thread, and mHandler then runs the
 * connection check, the per-file upload and the progress dialogs on the main thread.
 */
package com.solnetia.ledcenter3.interact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Receives header clicks, tab changes, fragment callbacks, keyboard visibility changes and taps on
 * preview windows. These callbacks all read and change the same currentWindow, currentItem and
 * windowsData fields, so any of them can change which window the spinners and fragments describe.
 */
public class EditProgramActivityMulti extends BaseActivity implements View.OnClickListener,
        TabLayout.OnTabSelectedListener,
        OnFragmentInteractionListener, KeyboardFrameLayout.KeyboardLayoutListener,
        PreviewScreen.OnWindowClickListener {
    /**
     * Sent to mHandler by the TCP listener's breakSocket callback; the handler only closes the
     * loading dialog if it is still showing.
     */
    public static final int WHAT_TCP_FINISH = 0;
    /**
     * Posted when an upload reports status -1; the handler then writes the send-failed text into
     * that screen's progress bar, using the screen index carried in arg1.
     */
    public static final int WHAT_SEND_ERROR = 30;

    @BindView(R.id.header)
    HeaderView header;
    @BindView(R.id.container_programEditMulti)
    ConstraintLayout container;
    @BindView(R.id.preview)
    PreviewScreen preview;
    @BindView(R.id.slider_programEditMulti)
    ScrollSlider slider;
    @BindView(R.id.tab_edit_programEditMulti)
    TabLayout editTab;

    @BindView(R.id.container_bounds)
    ConstraintLayout containerBounds;
    /**
     * Fragment for the first tab. loadFragments rebuilds it for the current item's type each time
     * the selected window changes.
     */
    private Fragment editPlanet;
    /**
     * Fragment for the second tab; rebuilt with editPlanet, and a BlankFragment when the current
     * item is a placeholder picture.
     */
    private Fragment effectPlanet;
    /**
     * Fragment for the third tab, created once in onCreate from the screen and program and never
     * rebuilt.
     */
    private Fragment setPlanet;
    @BindView(R.id.edit_containerEditMulti)
    ScrollView editContainerScrollView;
    @BindView(R.id.action_bottomLayout)
    LinearLayout actionBottomLayout;

    private FragmentManager manager;
    /**
     * The live program entity; undo and redo overwrite its fields through clone() instead of
     * replacing the object, so setPlanet and the preview keep pointing at the same instance.
     */
    private ProgramNode programNode;
    private ScreenNode screenNode;
    /**
     * currentWindow and currentItem always form one pair from windowsData; setCurrentWindow
     * assigns them together before it rebuilds the fragments.
     */
    private WindowNode currentWindow;
    private ItemNode currentItem;
    /**
     * Set and cleared by the upload callbacks. While it is true, the send button reopens the
     * progress dialog instead of building and sending the files again.
     */
    private boolean isSendingData;

    private AlertDialog sendDialog;
    private AlertProgress alert;
    private DaoSession daoSession;
    private FileUpload_Net fileUploadNet;
    private FileUploadProtocol uploadProtocol;
    private FileUploadProtocol.OnUploadListener uploadListener;
    public static final int PHOTO_PICKED_WITH_DATA = 1001;
    private Handler mHandler;
    private AlertDialog loadingDialog;
    private int resultSendProgram = 0;
    private int resultLockCard = 0;
    /**
     * Filled from shared preferences in sendProgram and read by the handler when it uploads
     * through the server rather than over WLAN.
     */
    private String userName = "";
    private String userPassword = "";
    /**
     * -1 outside a drag. WindowMsgEvent code 1 sets it for the length of one setPositionAndSize
     * call so that only the dragged edges are snapped to the 4-pixel grid and a snapshot is
     * recorded; a value of -1 means that call only re-syncs the spinners.
     */
    private int windowTouchPoint = -1;

    /**
     * Keyed by window row id. LongSparseArray keeps its keys in ascending order, so valueAt(0) is
     * the window with the lowest id and index order is the order the layout presets and tiling
     * use. Only the first item of each window is kept here.
     */
    private LongSparseArray<Pair<WindowNode, ItemNode>> windowsData = new LongSparseArray<>();
    /**
     * Windows taken out of the layout. save() deletes their rows, and undo or redo drops an entry
     * again when its window comes back.
     */
    private LongSparseArray<Pair<WindowNode, ItemNode>> windowsDeleted = new LongSparseArray<>();
    /**
     * Items replaced through onWindowClicked that already had a row id; save() deletes them.
     */
    private List<ItemNode> itemNodesDeleted = new ArrayList<>();
    /**
     * The last entry of undoRecords always mirrors the state on screen, because each change ends
     * with saveProgramContentToRecord; undo therefore needs at least two entries and restores the
     * second to last.
     */
    private FixSizeLinkedList<ProgramNode> undoRecords = new FixSizeLinkedList<>(6);
    /**
     * Filled only by undo. Any new snapshot clears it, so redo is offered only right after one or
     * more undo steps.
     */
    private FixSizeLinkedList<ProgramNode> redoRecords = new FixSizeLinkedList<>(5);
    private FileUpload_Net.OnUploadListener uploadListenerNet;

    /**
     * The four spinners hold multiples of 4. Start spinners begin at 0 and size spinners at 8, so
     * the selection index is value / 4 for startX and startY and (value - 8) / 4 for width and
     * height.
     */
    @BindView(R.id.startX_programEditMulti)
    Spinner startX;

    @BindView(R.id.startY_programEditMulti)
    Spinner startY;

    @BindView(R.id.width_programEditMulti)
    Spinner width;

    @BindView(R.id.height_programEditMulti)
    Spinner height;

    @BindView(R.id.undo_programEditMulti)
    TextView undo;

    @BindView(R.id.redo_programEditMulti)
    TextView redo;

    @BindView(R.id.ch_overlap_switch)
    Switch overlapSwitch;

    @BindView(R.id.overlap_container_programEditMulti)
    ConstraintLayout overlapContainer;

    @BindView(R.id.win_handle)
    ConstraintLayout winHandle;

    @BindView(R.id.label_positionProgrmEditMulti)
    TextView labelPosition;
    private NetWorkSendProtocol.OnTcpNetWorkListener tcpNetWorkListener;
    /**
     * Number of windows each preset in showWindowLayoutList needs, indexed by popup position. For
     * example position 3, three columns, needs 3 windows and position 0, full screen, needs 1.
     */
    private static final int[] layoutWindowCount = {1, 2, 2, 3, 3, 3};

    /**
     * Builds the whole editor from the ProgramEntity extra: loads rows, fixes oversized windows,
     * collects windowsData, picks a preview scale, then sets up fragments, spinners, the overlap
     * switch and the first undo snapshot, in that order because each step reads what the one
     * before set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_program_multi);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so windowChange only receives preview
        // events while the activity exists.
        EventBus.getDefault().register(this);
        header.setListener(this);
        editTab.addOnTabSelectedListener(this);
        container.setOnClickListener(this);
        manager = getSupportFragmentManager();
        daoSession = MyApplication.getInstances().getDaoSession();
        // Must run before fileUploadNet gets its listener, because it creates uploadListenerNet as
        // well as mHandler; called later, a null listener would be handed over.
        initUploadListener();
        fileUploadNet = new FileUpload_Net();
        fileUploadNet.setUploadlistener(uploadListenerNet);
        alert = new AlertProgress(this);
        sendDialog = new AlertDialog.Builder(this).create();
        loadingDialog = new AlertDialog.Builder(this).create();

        // Only the value 1 labels the back button with the screen text; the default of 2 and any
        // other value use the program list text.
        int from = getIntent().getIntExtra("FROM", 2);
        switch (from) {
            case 1:
                header.setLeftBtnText(getResources().getString(R.string.screen));
                break;
            default:
                header.setLeftBtnText(getResources().getString(R.string.program_list));
                break;
        }
        // With no ProgramEntity extra, nothing past the header setup runs and the activity has no
        // program to edit.
        ProgramEntity program = (ProgramEntity) getIntent().getSerializableExtra("ProgramEntity");
        if (program != null) {
            programNode = daoSession.getProgramNodeDao().load(program.getProgramId());
            if (programNode != null) {
                screenNode = daoSession.getScreenNodeDao().load(program.getScreenId());
                // Remembers this screen under the key screen_id_last for later screens to read.
                PreferenceUtil.commitLong(this, "screen_id_last", screenNode.getNodeId());
                List<WindowNode> windowNodeList = programNode.getWindowNodes();
                if (windowNodeList != null && !windowNodeList.isEmpty()) {
                    // The entity's window index picks the window selected at start, and the same
                    // index picks currentItem inside the loop.
                    currentWindow = windowNodeList.get(program.getWindowIndex());
                    for (int i = 0; i < windowNodeList.size(); i++) {
                        WindowNode win = windowNodeList.get(i);
                        //窗口尺寸超过屏幕大小时调整
                        adjustWindowSize(win);
                        // Windows that have no items are left out of windowsData, so the preview,
                        // undo and save never see them.
                        List<ItemNode> itemNodes = win.getItemNodes();
                        if (itemNodes != null && !itemNodes.isEmpty()) {
                            windowsData.append(win.getId(), new Pair<>(win, itemNodes.get(0)));
                            if (i == program.getWindowIndex()) {
                                currentItem = itemNodes.get(0);
                            }
                        }
                    }
                }
                // maxWidth leaves room for the 20-pixel padding on each side set below; the
                // preview may use a quarter of the display height, and 64 dp is the smallest
                // height wanted. Example: a 1080 by 2000 display at density 3 and a 128 by 32
                // screen give tempScaleW 8, tempScaleH 15 and miniScaleH 6; since 8 is above 6,
                // the scale is the smaller of 8 and 15, which is 8.
                int maxWidth = getResources().getDisplayMetrics().widthPixels - 40;
                int maxHeight = getResources().getDisplayMetrics().heightPixels / 4;
                int minHeight = (int) (MyApplication.density * 64);
                int tempScaleW = (int) getScale(maxWidth, screenNode.getScreenWidth());
                int tempScaleH = (int) getScale(maxHeight, screenNode.getScreenHeight());
                int miniScaleH = (int) getScale(minHeight, screenNode.getScreenHeight());
                int scaleTemp;
                if (tempScaleW >= 1) {
                    if (miniScaleH < 1) {
                        scaleTemp = tempScaleW <= tempScaleH ? tempScaleW:tempScaleH;
                    }else {
                        if (tempScaleW > miniScaleH) {
                            scaleTemp = tempScaleW <= tempScaleH ? tempScaleW:tempScaleH;
                        }else {
                            scaleTemp = miniScaleH;
                        }
                    }
                } else {
                    // Reached when the screen is wider than the display at scale 1. Example: a
                    // 2048 by 64 screen on the same display gives tempScaleH 7, capped to 4; 2048
                    // times 4 exceeds 1040, so the scale falls back to miniScaleH, 3, and the
                    // slider below becomes visible.
                    if (miniScaleH < 1) {
                        miniScaleH = 1;
                    }
                    if (tempScaleH > 4) {
                        scaleTemp = 4;
                    }else if(tempScaleH < 1)
                    {
                        // When even the height ratio is below 1, both values take that ratio, so
                        // the fallback below cannot raise the scale again.
                        miniScaleH = tempScaleH;
                        scaleTemp = tempScaleH;
                    }else {
                        scaleTemp = tempScaleH;
                    }
                    int screenWidth = screenNode.getScreenWidth();
                    if (screenWidth * scaleTemp > maxWidth) {
                        scaleTemp = miniScaleH;
                    }
                }
                preview.setPreviewScreenMulti(screenNode.getFontLibraryEncode(), program.getWindowIndex(), screenNode.getColorModel(),
                        scaleTemp, programNode, windowsData, screenNode.getScreenWidth(), screenNode.getScreenHeight(),
                        screenNode.getId(), screenNode.getSpecialSet());
                preview.setBackgroundResource(R.drawable.bg_preview);
                preview.setKeyboardListener(this);
                preview.setOnWindowClickListener(this);

                // A scaled width beyond the display turns on the slider, which scrolls the preview
                // sideways.
                if ((scaleTemp * screenNode.getScreenWidth()) > maxWidth) {
                    slider.setVisibility(View.VISIBLE);
                    slider.setViewToScroll(preview);
                } else {
                    // Applies only to a program not yet bound to a screen whose current item is
                    // colorful text; that item gets horizontal alignment 1.
                    if (programNode.getScreenId() == null
                            && currentItem.getItemType() == ItemNode.ItemType.ColorfulTxt) {
                        currentItem.setHAlign((short) 1);
                    }
                }
                // The extra 40 pixels in each direction hold the 20-pixel padding set on the next
                // lines.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenNode.getScreenWidth() * scaleTemp + 40,
                        screenNode.getScreenHeight() * scaleTemp + 40);
                preview.setLayoutParams(layoutParams);
                preview.setPadding(20, 20, 20, 20);

            }
            header.setTitle(program.getProgramName());
            // setPlanet must exist before loadFragments, and the spinners must be filled before
            // initWindowParams selects values in them.
            setPlanet = ProgramSettingFragment.newInstance(new PairSerial<>(screenNode, programNode));
            loadFragments();
            initWindowParams();

            // Checked means windows may overlap (value 1). Unchecked stores 2 and tiles all
            // windows side by side across the full screen width.
            overlapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
                    if (selected) {
                        programNode.setWindowOverlap(1);
                        preview.setNotOverlap(false);
                    } else {
                        programNode.setWindowOverlap(2);
                        preview.setNotOverlap(true);
                        //根据窗口数量均匀排列
                        int count = windowsData.size();
                        // Each window gets an equal share rounded down to a multiple of 4, and the
                        // last window takes the remainder. Example: width 100 and 3 windows give
                        // 33, then 32, lW = 4, start X values 0, 32 and 64, and widths 32, 32 and
                        // 36.
                        int width = screenNode.getScreenWidth() / count;
                        if (width % 4 != 0) {
                            int temp = width / 4;
                            width = temp * 4;
                        }

                        // A share below 8 is raised to 8, the smallest width the width spinner
                        // offers.
                        if (width < 8) {
                            width = screenNode.getScreenWidth();
                            width = 8;
                        }
                        int lW = screenNode.getScreenWidth() - count * width;
                        // Tiles in key order, so the window with the lowest id ends up leftmost.
                        for (int i = 0; i < windowsData.size(); i++) {
                            Pair<WindowNode, ItemNode> win = windowsData.valueAt(i);
                            if (win == null) {
                                continue;
                            }
                            win.first.setStartX(i * width);
                            if (i == windowsData.size() - 1) {
                                win.first.setWinWidth(width + lW);
                            } else {
                                win.first.setWinWidth(width);
                            }
                        }
                        preview.resetAllWindowsSize();
                    }
                }
            });
            // CompoundButton calls the listener only when the checked state changes, so a stored
            // value of 2 does not re-tile the windows on open; the next line therefore sets the
            // preview flag directly.
            overlapSwitch.setChecked(programNode.getWindowOverlap() == 1);
            preview.setNotOverlap(!(programNode.getWindowOverlap() == 1));

            // Baseline snapshot. Undo stays disabled until a second snapshot exists.
            saveProgramContentToRecord();
        }
    }

    /**
     * Same scale choice as onCreate, except that the height budget comes from the caller, so
     * landscape mode can give the preview most of the display height.
     */
    private int getScaleRatio(int size) {
        int maxWidth = getResources().getDisplayMetrics().widthPixels - 40;
        int minHeight = (int) (MyApplication.density * 64);
        int tempScaleW = (int) getScale(maxWidth, screenNode.getScreenWidth());
        int tempScaleH = (int) getScale(size, screenNode.getScreenHeight());
        int miniScaleH = (int) getScale(minHeight, screenNode.getScreenHeight());
        int scaleTemp;
        if (tempScaleW >= 1) {
            if (miniScaleH < 1) {
                scaleTemp = tempScaleW <= tempScaleH ? tempScaleW:tempScaleH;
            } else {
                if (tempScaleW > miniScaleH) {
                    scaleTemp = tempScaleW <= tempScaleH ? tempScaleW:tempScaleH;
                }else {
                    scaleTemp = miniScaleH;
                }
            }
        } else {
            if (miniScaleH < 1) {
                miniScaleH = 1;
            }
            if (tempScaleH > 4) {
                scaleTemp = 4;
            }else if(tempScaleH <1)
            {
                miniScaleH = tempScaleH;
                scaleTemp = tempScaleH;
            }else {
                scaleTemp = tempScaleH;
            }
            int screenWidth = screenNode.getScreenWidth();
            if (screenWidth * scaleTemp > maxWidth) {
                scaleTemp = miniScaleH;
            }
        }
        return scaleTemp;
    }

    /**
     * Code 1 ends a drag in the preview and carries the handle that was moved; code 2 reports that
     * another window was selected. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void windowChange(WindowMsgEvent messageEvent) {
        switch (messageEvent.getCode()) {
            case 1:
                windowTouchPoint = messageEvent.getTouchPoint();
                setPositionAndSize();
                // Reset at once so later spinner syncs neither snap edges nor record snapshots.
                windowTouchPoint = -1;
                break;
            case 2:
                // An id missing from windowsData gives a null pair, which setCurrentWindow
                // ignores, so the spinners then re-sync to the window that was already selected.
                WindowNode windowNode = messageEvent.getWindowNode();
                if (windowNode != null) {
                    setCurrentWindow(windowsData.get(windowNode.getId()));
                    setPositionAndSize();
                }
                break;
        }
    }

    /**
     * Rebuilds the per-item fragments for the current pair and shows the one the selected tab
     * needs. Tab 0 replaces the container content with the new edit fragment under the tag
     * EditPlanet, the tag onTabSelected looks for. Tab 1 puts the new effect fragment there. Tab 2
     * only rebuilds both, so they are attached when their tab is next selected.
     */
    private void loadFragments() {
        switch (editTab.getSelectedTabPosition()) {
            case 0:
                getCurrentEditPlanet();
                getCurrentEffectPlanet();
                if (editPlanet != null) {
                    manager.beginTransaction().replace(R.id.fl_edit_programEditMulti, editPlanet,
                            "EditPlanet").commit();
                }
                if (effectPlanet.isAdded()) {
                    manager.beginTransaction().replace(R.id.fl_edit_programEditMulti, effectPlanet,
                            EffectFragment.class.getSimpleName()).commit();
                }
                // Clock items ask the preview for a delayed window redraw after the fragments
                // change.
                if (currentItem.getItemType() == ItemNode.ItemType.Clock) {
                    preview.delayedResetWindow();
                }
                break;
            case 1:
                getCurrentEditPlanet();
                getCurrentEffectPlanet();
                if (editPlanet.isAdded()) {
                    manager.beginTransaction().remove(editPlanet).commit();
                }
                manager.beginTransaction().replace(R.id.fl_edit_programEditMulti, effectPlanet,
                        EffectFragment.class.getSimpleName()).commit();
                break;
            case 2:
                if (editPlanet.isAdded()) {
                    manager.beginTransaction().remove(editPlanet).commit();
                }
                if (effectPlanet.isAdded()) {
                    manager.beginTransaction().remove(effectPlanet).commit();
                }
                getCurrentEditPlanet();
                getCurrentEffectPlanet();
                break;
            default:
                break;
        }
    }

    /**
     * Picture items with extra mark 1 are the placeholders the layout presets create; they get a
     * BlankFragment instead of effect settings.
     */
    private void getCurrentEffectPlanet() {
        if (currentItem.getItemType() == ItemNode.ItemType.Picture
                && currentItem.getExtraMark() == 1) {
            effectPlanet = BlankFragment.newInstance("", "");
        } else {
            effectPlanet = EffectFragment.newInstance(
                    new PairSerial<>(currentWindow, currentItem));
        }
    }

    /**
     * A type not matched by any case leaves editPlanet as it was. Temp items use tempOrHumi to
     * choose between humidity and temperature editing, matching the humidity entry of the add
     * popup, which sets it to 1.
     */
    private void getCurrentEditPlanet() {
        switch (currentItem.getItemType()) {
            case Text:
                editPlanet = TextEditFragmentEx.newInstance(currentItem, screenNode);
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
            case Clock:
                editPlanet = ClockFragment.newInstance(currentItem, screenNode);
                break;
            case Temp:
                if (currentItem.getTempOrHumi() == 1) {
                    editPlanet = HumiFragment.newInstance(currentItem, screenNode);
                } else {
                    editPlanet = TempFragment.newInstance(currentItem, screenNode);
                }
                break;
            case ColorfulTxt:
                editPlanet = ColorfulTextFragment.newInstance(currentItem, null);
                break;
            case DexColorfulTxt:
                editPlanet = ColorfulTextFragment.newInstance(currentItem, null);
                break;
        }
    }

    @OnClick({R.id.btn_programList_programEditMulti, R.id.btn_layoutWindow_programEditMulti,
            R.id.ib_addWindow_programEditMulti, R.id.ib_deleteWindow_programEditMulti,
            R.id.btn_sendProgram_programEditMulti, R.id.btn_windowList_programEditMulti,
            R.id.tv_undo_programEditMulti, R.id.tv_redo_programEditMulti, R.id.iv_rotate_programEditMulti})
    void btnClick(View view) {
        // Routes the bottom toolbar buttons; each case returns without side effects when its guard
        // fails.
        switch (view.getId()) {
            case R.id.btn_layoutWindow_programEditMulti:
                showWindowLayoutList(view);
                break;
            case R.id.btn_programList_programEditMulti:
                // The program list path saves without asking, then replaces this activity with the
                // program list for the same screen.
                if (needSave()) {
                    save();
                }
                Intent intent = new Intent();
                intent.putExtra("ScreenNode", screenNode);
                intent.setClass(this, ProgramListMultiActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_sendProgram_programEditMulti:
                // A send already in progress only brings back its progress dialog.
                if (isSendingData) {
                    if (sendDialog != null && !sendDialog.isShowing()) {
                        sendDialog.show();
                    }
                    return;
                }
                showLoadingDialog();
                sendProgram();
                break;
            case R.id.btn_windowList_programEditMulti:
                showWindowList(view);
                break;
            case R.id.ib_addWindow_programEditMulti:
                // Value 2 is the tiled, non-overlapping mode, where the tiling leaves no room for
                // a new window; at most 10 windows are allowed.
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
            case R.id.ib_deleteWindow_programEditMulti:
                // The last window cannot be deleted.
                if (windowsData.size() == 1) {
                    return;
                }
                showDeleteWindowDialog();
                break;
            case R.id.iv_rotate_programEditMulti:
                // A first tap only closes the inline text editor in the preview.
                if (preview.isShowEditView()) {
                    preview.removeEditText();
                    return;
                }
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.tv_undo_programEditMulti:
                // The button is disabled once fewer than two records remain, because the last
                // record is the state already shown.
                loadUndoRecord();
                if (undoRecords.size() < 2) {
                    view.setEnabled(false);
                    view.setAlpha(0.3f);
                }
                break;
            case R.id.tv_redo_programEditMulti:
                loadRedoRecord();
                if (redoRecords.isEmpty()) {
                    view.setEnabled(false);
                    view.setAlpha(0.3f);
                }
                break;
        }
    }

    /**
     * 发送节目
     */
    private void sendProgram() {
        // Copies the stored credentials into fields so the handler can use them for a server
        // upload later.
        SharedPreferencesUtil sps = new SharedPreferencesUtil(getApplicationContext());
        String userName = sps.load(R.string.userName);
        String userPass = sps.load(R.string.userPassword);
        this.userName = userName;
        this.userPassword = userPass;
        final ProgramFile programFile = new ProgramFile();
        // Builder results reach the main thread through mHandler, using the builder's code as the
        // message what. On failure the screen's build folder, LpbPath plus its node id, is deleted
        // and what + 1 is posted; the handler treats 4 as files ready and 5 as a request to close
        // the loading dialog.
        programFile.setOnAsyncTaskListener(new OnAsyncTaskListener() {
            @Override
            public void onTaskComplete(Object result, int what) {
                mHandler.obtainMessage(what, result).sendToTarget();
            }

            @Override
            public void onTaskFailed(int what) {
                // 删除创建的文件
                FileUtil.delete(new File(ProgramFile.LpbPath
                        + (int) screenNode.getNodeId()));
                mHandler.obtainMessage(what + 1).sendToTarget();
            }
        });
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The wake lock is created here and handed to createSendFiles on the worker
                // thread; this method never acquires it itself.
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyApp::MyWakeLockTag");
                programFile.createSendFiles(programNode, screenNode, windowsData, EditProgramActivityMulti.this, 4, mWakeLock);
            }
        }).start();
    }

    private void showWindowLayoutList(View anchor) {
        // Offers the six preset layouts. A pick sets the window count to the preset's size, places
        // the windows, selects the first one and records a snapshot.
        final ListPopupWindow layoutListPopup = new ListPopupWindow(this);
        layoutListPopup.setAdapter(new LayoutPopupWindowAdapter(this));
        layoutListPopup.setAnchorView(anchor);
        layoutListPopup.setContentWidth((int) (100 * MyApplication.density));
        layoutListPopup.setModal(true);
        layoutListPopup.setDropDownGravity(Gravity.START);
        layoutListPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //更新布局
                //不压盖
                preview.setNotOverlap(true);
                // If the switch was on, unchecking it runs the tiling listener on the current
                // windows first. The preset positions below then overwrite that tiling for the
                // windows the preset uses.
                overlapSwitch.setChecked(false);
                int count = windowsData.size();
                int ideal = layoutWindowCount[position];
                if (count >= ideal) {
                    //移除多余的窗口
                    int delta = count - ideal;
                    for (int i = 0; i < delta; i++) {
                        Pair<WindowNode, ItemNode> windowNodePair = windowsData.valueAt(count - 1);
                        windowsDeleted.append(windowNodePair.first.getId(), windowNodePair);
                        windowsData.removeAt(count - 1);
                        count--;
                    }
                } else {
                    //添加缺少的窗口
                    int delta = ideal - count;
                    for (int i = 0; i < delta; i++) {
                        // New windows are inserted at once only to get a row id for the
                        // windowsData key; their program id stays null until save(), and
                        // needSave() deletes such rows again if they are removed before saving.
                        WindowNode windowNode = new WindowNode();
                        daoSession.insert(windowNode);
                        // The item is not inserted here. It is a placeholder picture with extra
                        // mark 1, which gets blank fragments, and save() inserts it because its
                        // window id is null.
                        ItemNode itemNode = new ItemNode();
                        itemNode.setItemType(ItemNode.ItemType.Picture);
                        itemNode.setScaleType((short) 0);
                        itemNode.setExtraMark(1);
                        Pair<WindowNode, ItemNode> windowNodePair = new Pair<>(windowNode, itemNode);
                        windowsData.append(windowNode.getId(), windowNodePair);
                    }
                }
                // Positions 0 to 5 give: full screen; left and right halves; top and bottom
                // halves; three columns; a left column with two stacked right windows; and two
                // stacked left windows beside a right column.
                switch (position) {
                    case 0:
                        if (windowsData.size() > 0) {
                            Pair<WindowNode, ItemNode> windowNodePair = windowsData.valueAt(0);
                            windowNodePair.first.setStartX(0);
                            windowNodePair.first.setStartY(0);
                            windowNodePair.first.setWinWidth(screenNode.getScreenWidth());
                            windowNodePair.first.setWinHeight(screenNode.getScreenHeight());
                        }
                        break;
                    case 1:
                        if (windowsData.size() > 1) {
                            Pair<WindowNode, ItemNode> windowNodePair0 = windowsData.valueAt(0);
                            windowNodePair0.first.setStartX(0);
                            windowNodePair0.first.setStartY(0);
                            windowNodePair0.first.setWinWidth(screenNode.getScreenWidth() / 2);
                            windowNodePair0.first.setWinHeight(screenNode.getScreenHeight());

                            Pair<WindowNode, ItemNode> windowNodePair1 = windowsData.valueAt(1);
                            windowNodePair1.first.setStartX(screenNode.getScreenWidth() / 2);
                            windowNodePair1.first.setStartY(0);
                            windowNodePair1.first.setWinWidth(screenNode.getScreenWidth() / 2);
                            windowNodePair1.first.setWinHeight(screenNode.getScreenHeight());
                        }
                        break;
                    case 2:
                        if (windowsData.size() > 1) {
                            Pair<WindowNode, ItemNode> windowNodePair0 = windowsData.valueAt(0);
                            windowNodePair0.first.setStartX(0);
                            windowNodePair0.first.setStartY(0);
                            windowNodePair0.first.setWinWidth(screenNode.getScreenWidth());
                            windowNodePair0.first.setWinHeight(screenNode.getScreenHeight() / 2);

                            Pair<WindowNode, ItemNode> windowNodePair1 = windowsData.valueAt(1);
                            windowNodePair1.first.setStartX(0);
                            windowNodePair1.first.setStartY(screenNode.getScreenHeight() / 2);
                            windowNodePair1.first.setWinWidth(screenNode.getScreenWidth());
                            windowNodePair1.first.setWinHeight(screenNode.getScreenHeight() / 2);
                        }
                        break;
                    case 3:
                        if (windowsData.size() > 2) {
                            // A third of the width is rounded down to a multiple of 4 and the last
                            // window takes what is left. Example: width 100 gives 33 minus 1, so
                            // 32; columns start at 0, 32 and 64 with widths 32, 32 and 36.
                            int width = screenNode.getScreenWidth() / 3;
                            int lastWidth = width % 4;
                            if (lastWidth != 0) {
                                width = width - lastWidth;
                            }
                            Pair<WindowNode, ItemNode> windowNodePair0 = windowsData.valueAt(0);
                            windowNodePair0.first.setStartX(0);
                            windowNodePair0.first.setStartY(0);
                            windowNodePair0.first.setWinWidth(width);
                            windowNodePair0.first.setWinHeight(screenNode.getScreenHeight());

                            Pair<WindowNode, ItemNode> windowNodePair1 = windowsData.valueAt(1);
                            windowNodePair1.first.setStartX(width);
                            windowNodePair1.first.setStartY(0);
                            windowNodePair1.first.setWinWidth(width);
                            windowNodePair1.first.setWinHeight(screenNode.getScreenHeight());

                            Pair<WindowNode, ItemNode> windowNodePair2 = windowsData.valueAt(2);
                            windowNodePair2.first.setStartX(width * 2);
                            windowNodePair2.first.setStartY(0);
                            windowNodePair2.first.setWinWidth(screenNode.getScreenWidth() - (width * 2));
                            windowNodePair2.first.setWinHeight(screenNode.getScreenHeight());
                        }
                        break;
                    case 4:
                        if (windowsData.size() > 2) {
                            int width = screenNode.getScreenWidth() / 3;
                            int lastWidth = width % 4;
                            if (lastWidth != 0) {
                                width = width - lastWidth;
                            }
                            Pair<WindowNode, ItemNode> windowNodePair0 = windowsData.valueAt(0);
                            windowNodePair0.first.setStartX(0);
                            windowNodePair0.first.setStartY(0);
                            windowNodePair0.first.setWinWidth(width);
                            windowNodePair0.first.setWinHeight(screenNode.getScreenHeight());

                            Pair<WindowNode, ItemNode> windowNodePair1 = windowsData.valueAt(1);
                            windowNodePair1.first.setStartX(width);
                            windowNodePair1.first.setStartY(0);
                            windowNodePair1.first.setWinWidth(screenNode.getScreenWidth() - width);
                            windowNodePair1.first.setWinHeight(screenNode.getScreenHeight() / 2);

                            Pair<WindowNode, ItemNode> windowNodePair2 = windowsData.valueAt(2);
                            windowNodePair2.first.setStartX(width);
                            windowNodePair2.first.setStartY(screenNode.getScreenHeight() / 2);
                            windowNodePair2.first.setWinWidth(screenNode.getScreenWidth() - width);
                            windowNodePair2.first.setWinHeight(screenNode.getScreenHeight() / 2);
                        }
                        break;
                    case 5:
                        if (windowsData.size() > 2) {
                            // The left pair spans two thirds. Example: width 100 gives a left
                            // width of 64 and a right column of 36 starting at 64.
                            int width = screenNode.getScreenWidth() / 3;
                            int lastWidth = width % 4;
                            if (lastWidth != 0) {
                                width = width - lastWidth;
                            }
                            Pair<WindowNode, ItemNode> windowNodePair0 = windowsData.valueAt(0);
                            windowNodePair0.first.setStartX(0);
                            windowNodePair0.first.setStartY(0);
                            windowNodePair0.first.setWinWidth(width * 2);
                            windowNodePair0.first.setWinHeight(screenNode.getScreenHeight() / 2);

                            Pair<WindowNode, ItemNode> windowNodePair1 = windowsData.valueAt(1);
                            windowNodePair1.first.setStartX(0);
                            windowNodePair1.first.setStartY(screenNode.getScreenHeight() / 2);
                            windowNodePair1.first.setWinWidth(width * 2);
                            windowNodePair1.first.setWinHeight(screenNode.getScreenHeight() / 2);

                            Pair<WindowNode, ItemNode> windowNodePair2 = windowsData.valueAt(2);
                            windowNodePair2.first.setStartX(width * 2);
                            windowNodePair2.first.setStartY(0);
                            windowNodePair2.first.setWinWidth(screenNode.getScreenWidth() - (width * 2));
                            windowNodePair2.first.setWinHeight(screenNode.getScreenHeight());
                        }
                        break;
                }
                // The preview is redrawn before setCurrentWindow rebuilds the fragments for the
                // first window.
                preview.resetAllWindows();
                setCurrentWindow(windowsData.valueAt(0));
                saveProgramContentToRecord();

                layoutListPopup.dismiss();
            }
        });
        layoutListPopup.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        preview.removeAllViews();
        slider.setVisibility(View.GONE);
        int size;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            header.setVisibility(View.GONE);
            editTab.setVisibility(View.GONE);
            editContainerScrollView.setVisibility(View.GONE);
            actionBottomLayout.setVisibility(View.GONE);
            size = getResources().getDisplayMetrics().heightPixels - BitmapUtil.dp2px(this, 130);
        } else {
            header.setVisibility(View.VISIBLE);
            editTab.setVisibility(View.VISIBLE);
            editContainerScrollView.setVisibility(View.VISIBLE);
            actionBottomLayout.setVisibility(View.VISIBLE);
            size = getResources().getDisplayMetrics().heightPixels / 4;
        }

        int scaleTemp = getScaleRatio(size);
        int maxWidth = getResources().getDisplayMetrics().widthPixels - 40;
        // indexOfKey gives the current window's position in key order, the same index
        // setPreviewScreenMulti received as the window index in onCreate.
        int index = windowsData.indexOfKey(currentWindow.getId());
        preview.setPreviewScreenMulti(screenNode.getFontLibraryEncode(), index,
                screenNode.getColorModel(), scaleTemp, programNode, windowsData,
                screenNode.getScreenWidth(), screenNode.getScreenHeight(), screenNode.getId(), screenNode.getSpecialSet());
        preview.setBackgroundResource(R.drawable.bg_preview);
        preview.setKeyboardListener(this);
        if ((scaleTemp * screenNode.getScreenWidth()) > maxWidth) {
            slider.setVisibility(View.VISIBLE);
            slider.setViewToScroll(preview);
        } else {
            if (programNode.getScreenId() == null
                    && currentItem.getItemType() == ItemNode.ItemType.ColorfulTxt) {
                currentItem.setHAlign((short) 1);
            }
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenNode.getScreenWidth() * scaleTemp + 40,
                screenNode.getScreenHeight() * scaleTemp + 40);
        preview.setLayoutParams(layoutParams);
        preview.setPadding(20, 20, 20, 20);
    }

    /**
     * 默认添加窗口
     */
    private void addInitWindow(int width, int height, int x, int y, ItemNode itemNode) {
        // Inserts the window row at once to get its id; the item is stored later by save(), which
        // sees its null window id.
        WindowNode windowNode = new WindowNode(getResources().getString(R.string.attach_window));
        windowNode.setWinHeight(height);
        windowNode.setWinWidth(width);
        windowNode.setStartX(x);
        windowNode.setStartY(y);
        daoSession.insert(windowNode);
        Pair<WindowNode, ItemNode> windowNodePair =
                new Pair<>(windowNode, itemNode);
        windowsData.append(windowNode.getId(), windowNodePair);
        preview.addWindow(windowNodePair);
        setCurrentWindow(windowNodePair);
    }

    /**
     * 显示添加窗口列表
     */
    private void showAddWindowList(View anchor) {
        // Adds one window over the right half of the screen, half as high, at a random start Y,
        // holding the content type picked from the popup. The window row is inserted now; the item
        // is inserted by save().
        final ListPopupWindow listPopupWindow = new ListPopupWindow(this);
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
                Random random = new Random();
                // A random start Y in the upper half, rounded down to a multiple of 4. Example:
                // height 32 gives nextInt(16), so 0 to 15, which becomes 0, 4, 8 or 12.
                // Random.nextInt needs a positive bound, so the screen height must be at least 2.
                int y = random.nextInt(screenNode.getScreenHeight() / 2) / 4 * 4;
                windowNode.setStartY(y);
                daoSession.insert(windowNode);
                ItemNode itemNode = new ItemNode();
                ItemNode.ItemType type = null;
                switch (position) {
                    case 0:
                        itemNode.setItemName(getResources().getString(R.string.attach_colorful_text));
                        type = ItemNode.ItemType.ColorfulTxt;
                        // Colorful text starts with a font size equal to the window height, and
                        // the same size goes into the markup's font-size.
                        itemNode.setTxtSize(windowNode.getWinHeight());
                        String color = "#FF0000";
                        itemNode.setTxtContent("<p><mySpan style=\"font-size:" + windowNode.getWinHeight() + "px;color:" + color + ";font-family:"
                                + getResources().getString(R.string.default_font_colorText) + ";type-face:1;\">"
                                + getResources().getString(R.string.welcome) + "</mySpan></p>");
                        itemNode.setTxtStyle(getResources().getString(R.string.default_font_colorText));
                        itemNode.setContentPattern((short) 0);
                        itemNode.setColorFont((short) 1);
                        itemNode.setVAlign((short) 1);
                        break;
                    case 1:
                        itemNode.setItemName(getResources().getString(R.string.attach_text));
                        type = ItemNode.ItemType.Text;
                        // Plain text starts at 16 pixels in red, with the same words stored both
                        // as markup and as simple content.
                        itemNode.setTxtContent("<p><mySpan style=\"font-size:16px;color:#FF0000;font-family:"
                                + getResources().getString(R.string.default_str_font_image) + "\">"
                                + getResources().getString(R.string.welcome) + "</mySpan></p>");
                        itemNode.setTxtSize(16);
                        itemNode.setSimpleContent(getResources().getString(R.string.welcome));
                        itemNode.setTxtColor(Color.RED);
                        break;
                    case 2:
                        itemNode.setItemName(getResources().getString(R.string.attach_clock));
                        type = ItemNode.ItemType.Clock;
                        break;
                    case 3:
                        itemNode.setItemName(getResources().getString(R.string.attach_picture));
                        type = ItemNode.ItemType.Picture;
                        break;
                    case 4:
                        itemNode.setItemName(getResources().getString(R.string.attach_temperature));
                        type = ItemNode.ItemType.Temp;
                        break;
                    case 5:
                        itemNode.setItemName(getResources().getString(R.string.attach_humidity));
                        type = ItemNode.ItemType.Temp;
                        itemNode.setTempOrHumi((short) 1);
                        break;
                }
                itemNode.setItemType(type);
                Pair<WindowNode, ItemNode> windowNodePair =
                        new Pair<>(windowNode, itemNode);
                windowsData.append(windowNode.getId(), windowNodePair);
                preview.addWindow(windowNodePair);
                setCurrentWindow(windowNodePair);
                // With windowTouchPoint at -1 this only moves the spinners to the new window, so
                // the snapshot is taken explicitly on the next line.
                setPositionAndSize();
                saveProgramContentToRecord();

                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.show();
    }

    /**
     * 显示删除确认对话框
     */
    private void showDeleteWindowDialog() {
        // On confirmation the selected pair is handed to preview.removeWindow and queued in
        // windowsDeleted for save(); selection then moves to the pair at index 0 of windowsData
        // and a snapshot is recorded.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(R.string.msg_delete_window)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Pair<WindowNode, ItemNode> windowNodePair = windowsData.get(currentWindow.getId());
                        if (windowNodePair != null) {
                            preview.removeWindow(windowNodePair.first.getId());
                            windowsDeleted.append(windowNodePair.first.getId(), windowNodePair);
                            Pair<WindowNode, ItemNode> windowNodePair0 = windowsData.valueAt(0);
                            setCurrentWindow(windowNodePair0);
                            preview.resetSelectWindow(currentWindow.getId());
                            setPositionAndSize();
                            saveProgramContentToRecord();
                        }
                        dialogInterface.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * A null pair is ignored. currentItem must be assigned before loadFragments, which builds the
     * fragments from it.
     */
    private void setCurrentWindow(Pair<WindowNode, ItemNode> windowNodePair) {
        if (windowNodePair != null) {
            currentItem = windowNodePair.second;
            currentWindow = windowNodePair.first;
            loadFragments();
        }
    }

    /**
     * 显示窗口列表
     */
    private void showWindowList(View anchor) {
        // Lists the windows in windowsData order, so a popup position is also an index into
        // windowsData.
        final ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAnchorView(anchor);
        listPopupWindow.setContentWidth((int) (120 * MyApplication.density));
        listPopupWindow.setModal(true);
        listPopupWindow.setDropDownGravity(Gravity.START);
        listPopupWindow.setAdapter(new ItemWindowsAdapter(windowsData));
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With one window there is nothing to switch to, so the popup just closes.
                if (windowsData.size() == 1) {
                    listPopupWindow.dismiss();
                    return;
                }
                Pair<WindowNode, ItemNode> windowNodePair = windowsData.valueAt(position);
                setCurrentWindow(windowNodePair);
                preview.resetSelectWindow(currentWindow.getId());
                listPopupWindow.dismiss();
                setPositionAndSize();
            }
        });
        listPopupWindow.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.container_programEditMulti:
            case R.id.tv_title_header:
                if (preview.isShowEditView()) {
                    preview.removeEditText();
                }
                break;
            case R.id.btn_left_header:
                if (preview.isShowEditView()) {
                    preview.removeEditText();
                    return;
                }
                onBackPressed();
                break;
            case R.id.btn_right_header:
                if (needSave()) {
                    //保存节目数据
                    System.out.println("保存节目数据");
                    save();
                }
                finish();
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                if (manager.findFragmentByTag("EditPlanet") == null) {
                    manager.beginTransaction()
                            .add(R.id.fl_edit_programEditMulti, editPlanet, "EditPlanet")
                            .commit();
                } else {
                    manager.beginTransaction().show(editPlanet).commit();
                }
                labelPosition.setVisibility(View.VISIBLE);
                containerBounds.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (manager.findFragmentByTag(EffectFragment.class.getSimpleName()) == null) {
                    manager.beginTransaction()
                            .add(R.id.fl_edit_programEditMulti, effectPlanet,
                                    EffectFragment.class.getSimpleName())
                            .commit();
                } else {
                    manager.beginTransaction().show(effectPlanet).commit();
                }
                labelPosition.setVisibility(View.INVISIBLE);
                containerBounds.setVisibility(View.INVISIBLE);
                break;
            case 2:
                if (manager.findFragmentByTag(ProgramSettingFragment.class.getSimpleName()) == null) {
                    manager.beginTransaction()
                            .add(R.id.fl_edit_programEditMulti, setPlanet,
                                    ProgramSettingFragment.class.getSimpleName())
                            .commit();
                } else {
                    manager.beginTransaction().show(setPlanet).commit();
                }
                labelPosition.setVisibility(View.INVISIBLE);
                containerBounds.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                manager.beginTransaction().hide(editPlanet).commit();
                break;
            case 1:
                manager.beginTransaction().hide(effectPlanet).commit();
                break;
            case 2:
                manager.beginTransaction().hide(setPlanet).commit();
                break;
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PHOTO_PICKED_WITH_DATA && data != null) {
            String selectedImagePath = FileUtil.getPath(this, data.getData());
            if (selectedImagePath == null || !FileUtil.fileExist(selectedImagePath)) {
                Toast.makeText(this, R.string.file_not_exists, Toast.LENGTH_SHORT).show();
                return;
            }
            if (selectedImagePath.endsWith(".gif")) {
                //gif不要裁剪保持原图信息
                String imageName = BitmapUtil.scaleSelectImage(selectedImagePath);
                if (imageName != null) {
                    currentItem.setImagePath(imageName);
                    preview.refreshPreviewContent();
                    EventBus.getDefault().post(new ItemNodeMsgEvent(22));
                }
            } else {
                File sourceFile = new File(selectedImagePath);
                // Keeps the last 20 characters of the name. Example: a_very_long_photo_name.jpg,
                // 26 characters, becomes _long_photo_name.jpg.
                String fileName = sourceFile.getName();
                if (fileName.length() > 20) {
                    fileName = fileName.substring(fileName.length() - 20);
                }
                File fileCropImage = new File(MyApplication.ImageDir + fileName);
                UCrop uCrop = UCrop.of(FileUtil.getImageContentUri(this, sourceFile),
                        Uri.fromFile(fileCropImage));
                UCrop.Options options = new UCrop.Options();
                options.setFreeStyleCropEnabled(true);
                uCrop.withOptions(options);
                uCrop.start(this);
            }
        }
        if (requestCode == 69) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String selectedImagePath = FileUtil.getPath(this, UCrop.getOutput(data));
                Log.e("onActivityResult", "selectedImagePath--------" + selectedImagePath);
                if (selectedImagePath != null) {
                    currentItem.setImagePath(selectedImagePath);
                    preview.refreshPreviewContent();
                    EventBus.getDefault().post(new ItemNodeMsgEvent(22));
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Snapshots the program and every window with its item as fresh objects, with ids and parent
     * ids set explicitly so a restore maps back to the same rows. The selected window id is stored
     * too. A new snapshot empties redoRecords and disables redo.
     */
    private void saveProgramContentToRecord() {
        ProgramNode programNode1 = new ProgramNode();
        programNode1.clone(programNode);
        programNode1.setId(programNode.getId());
        programNode1.setCurrentSelectWindowId(currentWindow.getId());
        List<WindowNode> windowNodes = new ArrayList<WindowNode>();
        for (int i = 0; i < windowsData.size(); i++) {
            Pair<WindowNode, ItemNode> windowNodePair = windowsData.valueAt(i);
            if (windowNodePair == null) {
                continue;
            }
            ItemNode record = new ItemNode();
            record.cloneAttribute(windowNodePair.second);
            record.setId(windowNodePair.second.getId());
            record.setWindowId(windowNodePair.second.getWindowId());
            List<ItemNode> itemNodes = new ArrayList<>();
            itemNodes.add(record);

            WindowNode windowNode = new WindowNode();
            windowNode.cloneAttribute(windowNodePair.first);
            windowNode.setId(windowNodePair.first.getId());
            windowNode.setProgramId(windowNodePair.first.getProgramId());
            windowNode.setItemNodes(itemNodes);
            windowNodes.add(windowNode);
        }
        programNode1.setWindowNodes(windowNodes);
        undoRecords.add(programNode1);
        redoRecords.clear();
        redo.setEnabled(false);
        redo.setAlpha(0.3f);
        if (undoRecords.size() > 1) {
            undo.setEnabled(true);
            undo.setAlpha(1);
        }
    }

    /**
     * Restores the second-to-last snapshot onto programNode and rebuilds windowsData from copies,
     * so later edits do not change the stored record. The current snapshot moves to redoRecords.
     * Example: undo [A, B, C] shows B and leaves undo [A, B] and redo [C].
     */
    private void loadUndoRecord() {
        int index = undoRecords.size() - 2;
        if (index < 0) return;

        ProgramNode record = undoRecords.get(index);
        programNode.clone(record);
        List<WindowNode> windowNodes = record.getWindowNodes();
        //清除
        windowsData.clear();
        if (windowNodes != null && !windowNodes.isEmpty()) {
            for (int i = 0; i < windowNodes.size(); i++) {
                WindowNode currentNode = windowNodes.get(i);
                WindowNode windowNode = new WindowNode();
                windowNode.cloneAttribute(currentNode);
                windowNode.setId(currentNode.getId());
                windowNode.setProgramId(currentNode.getProgramId());
                List<ItemNode> itemNodes = currentNode.getItemNodes();
                if (itemNodes == null || itemNodes.isEmpty()) {
                    continue;
                }
                ItemNode itemNodeOld = itemNodes.get(0);
                ItemNode itemNode = new ItemNode();
                itemNode.cloneAttribute(itemNodeOld);
                itemNode.setId(itemNodeOld.getId());
                itemNode.setWindowId(itemNodeOld.getWindowId());
                windowsData.append(currentNode.getId(), new Pair<>(windowNode, itemNode));
                // A window that comes back is no longer queued for deletion in save().
                windowsDeleted.delete(currentNode.getId());
            }
        }
        preview.resetAllWindows(record.getCurrentSelectWindowId());
        setCurrentWindow(windowsData.get(record.getCurrentSelectWindowId()));
        redoRecords.add(undoRecords.removeLast());
        redo.setEnabled(true);
        redo.setAlpha(1);
    }

    private void loadRedoRecord() {
        // The redo button is disabled when redoRecords is empty, which keeps this removeLast from
        // running on an empty list. The restored record goes back onto undoRecords as the state
        // now shown.
        ProgramNode record = redoRecords.removeLast();
        programNode.clone(record);
        List<WindowNode> windowNodes = record.getWindowNodes();
        //清除
        windowsData.clear();
        if (windowNodes != null && !windowNodes.isEmpty()) {
            for (int i = 0; i < windowNodes.size(); i++) {
                WindowNode currentNode = windowNodes.get(i);
                WindowNode windowNode = new WindowNode();
                windowNode.cloneAttribute(currentNode);
                windowNode.setId(currentNode.getId());
                windowNode.setProgramId(currentNode.getProgramId());
                List<ItemNode> itemNodes = currentNode.getItemNodes();
                if (itemNodes == null || itemNodes.isEmpty()) {
                    continue;
                }
                ItemNode itemNodeOld = itemNodes.get(0);
                ItemNode itemNode = new ItemNode();
                itemNode.cloneAttribute(itemNodeOld);
                itemNode.setId(itemNodeOld.getId());
                itemNode.setWindowId(itemNodeOld.getWindowId());
                windowsData.append(currentNode.getId(), new Pair<>(windowNode, itemNode));
                windowsDeleted.delete(currentNode.getId());
            }
        }
        preview.resetAllWindows(record.getCurrentSelectWindowId());
        setCurrentWindow(windowsData.get(record.getCurrentSelectWindowId()));
        undoRecords.add(record);
        if (undoRecords.size() > 1) {
            undo.setEnabled(true);
            undo.setAlpha(1);
        }
    }

    @Override
    public void onFragmentInteraction(Fragment fragment, Object event) {
        if (fragment instanceof TextEditFragmentEx) {
            if (event instanceof ItemNodeMsgEvent) {
                ItemNodeMsgEvent msg = (ItemNodeMsgEvent) event;
                switch (msg.getCode()) {
                    // For both text editors: 4096 refreshes content, 4 applies text attributes, 5
                    // switches the text show mode, 21 grows or shrinks the font, 1 calls
                    // setWindowTrans, 9 refreshes with true, and any other code is passed to
                    // setTextSpan as a span change.
                    case 4096:
                        preview.refreshPreviewContent();
                        break;
                    case 4:
                        preview.setTextAttr();
                        break;
                    case 5:
                        preview.changeTxtShowMode();
                        break;
                    case 21:
                        // Code 21 must carry a Boolean payload; any other payload makes this cast
                        // throw.
                        boolean isAdd = (boolean) msg.getMsg();
                        preview.changeFontSize(isAdd);
                        break;
                    case 1:
                        preview.setWindowTrans();
                        break;
                    case 9:
                        preview.refreshPreviewContent(true);
                        break;
                    default:
                        preview.setTextSpan(msg);
                        break;
                }
            }
        } else if (fragment instanceof ColorfulTextFragment) {
            if (event instanceof ItemNodeMsgEvent) {
                ItemNodeMsgEvent msg = (ItemNodeMsgEvent) event;
                switch (msg.getCode()) {
                    case 4096:
                        preview.refreshPreviewContent();
                        break;
                    case 4:
                        preview.setTextAttr();
                        break;
                    case 5:
                        preview.changeTxtShowMode();
                        break;
                    case 21:
                        boolean isAdd = (boolean) msg.getMsg();
                        preview.changeFontSize(isAdd);
                        break;
                    case 1:
                        preview.setWindowTrans();
                        break;
                    case 9:
                        preview.refreshPreviewContent(true);
                        break;
                    default:
                        preview.setTextSpan(msg);
                        break;
                }
            }
        } else if (fragment instanceof VideoFragment) {
            if (event instanceof ItemNodeMsgEvent) {
                preview.refreshPreviewContent();
            }
        } else if (fragment instanceof PictureFragment) {
            if (event instanceof ItemNodeMsgEvent) {
                preview.refreshPreviewContent();
            }
        } else if (fragment instanceof ClockFragment) {
            if (event instanceof ItemNodeMsgEvent) {
                ItemNodeMsgEvent msg = (ItemNodeMsgEvent) event;
                switch (msg.getCode()) {
                    // Clock, humidity and temperature editors only use 4096 to redraw the windows
                    // and 1 for setWindowTrans.
                    case 4096:
                        preview.resetWindows();
                        break;
                    case 1:
                        preview.setWindowTrans();
                        break;
                }
            }
        } else if (fragment instanceof HumiFragment) {
            if (event instanceof ItemNodeMsgEvent) {
                ItemNodeMsgEvent msg = (ItemNodeMsgEvent) event;
                switch (msg.getCode()) {
                    case 4096:
                        preview.resetWindows();
                        break;
                    case 1:
                        preview.setWindowTrans();
                        break;
                }
            }
        } else if (fragment instanceof TempFragment) {
            if (event instanceof ItemNodeMsgEvent) {
                ItemNodeMsgEvent msg = (ItemNodeMsgEvent) event;
                switch (msg.getCode()) {
                    case 4096:
                        preview.resetWindows();
                        break;
                    case 1:
                        preview.setWindowTrans();
                        break;
                }
            }
        } else if (fragment instanceof EffectFragment) {
            // Window events from the effect panel redraw the windows; item code 4096 refreshes
            // content.
            if (event instanceof WindowMsgEvent) {
                preview.resetWindows();
            } else if (event instanceof ItemNodeMsgEvent) {
                ItemNodeMsgEvent msg = (ItemNodeMsgEvent) event;
                switch (msg.getCode()) {
                    case 4096:
                        preview.refreshPreviewContent();
                        break;
                }
            }
        } else if (fragment instanceof ProgramSettingFragment) {
            if (event instanceof ProgramMsgEvent) {
                ProgramMsgEvent msg = (ProgramMsgEvent) event;
                switch (msg.getCode()) {
                    // Codes 2 and 3 both reload the program background; 1 copies the program name,
                    // already set on the shared programNode, into the header.
                    case 2:
                        preview.setProgramBgSource();
                        break;
                    case 3:
                        preview.setProgramBgSource();
                        break;
                    case 1:
                        header.setTitle(programNode.getProgramName());
                        break;
                }
            }
        }
        saveProgramContentToRecord();
    }

    @Override
    public void onBackPressed() {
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
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onKeyboardStateChanged(boolean isVisibility, int kbHeight) {
        // Uses the requested orientation, so in the landscape preview the controls stay hidden no
        // matter what the keyboard does.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) return;
        if (isVisibility) {
            editTab.setVisibility(View.GONE);
            winHandle.setVisibility(View.GONE);
            overlapContainer.setVisibility(View.GONE);
        } else {
            editTab.setVisibility(View.VISIBLE);
            winHandle.setVisibility(View.VISIBLE);
            overlapContainer.setVisibility(View.VISIBLE);
        }
    }

    private void notifyMain() {
        // Posts ScreenNodeMessageEvent code 3 after a save so that other EventBus subscribers can
        // reload.
        ScreenNodeMessageEvent screenNodeMessageEvent = new ScreenNodeMessageEvent();
        screenNodeMessageEvent.setCode(3);
        EventBus.getDefault().post(screenNodeMessageEvent);
    }

    /**
     * Writes only what differs from the stored rows. An empty windowsData saves nothing, not even
     * program changes. Order: the program, the replaced items, the deleted windows with their
     * items, then each live window and its item.
     */
    private void save() {
        if (programNode == null) {
            return;
        }
        if (windowsData.size() == 0) {
            return;
        }
        DaoSession daoSession1 = MyApplication.getInstances().getDaoSession();
        WindowNodeDao windowNodeDao = daoSession1.getWindowNodeDao();
        ItemNodeDao itemNodeDao = daoSession1.getItemNodeDao();
        ProgramNodeDao programNodeDao = daoSession1.getProgramNodeDao();
        // A program without a screen id is bound to this screen here.
        if (programNode.getScreenId() == null) {
            programNode.setScreenId(screenNode.getId());
            programNodeDao.update(programNode);
        } else if (programNode.notSameAs(programNodeDao.load(programNode.getId()))) {
            programNodeDao.update(programNode);
        }
        if (itemNodesDeleted.size() != 0) {
            for (int i = 0; i < itemNodesDeleted.size(); i++) {
                daoSession1.delete(itemNodesDeleted.get(i));
            }
        }
        if (windowsDeleted.size() != 0) {
            for (int i = 0; i < windowsDeleted.size(); i++) {
                Pair<WindowNode, ItemNode> windowNodePair = windowsDeleted.valueAt(i);
                // An item with a window id may already be stored, so it is deleted along with its
                // window; a placeholder item was never inserted.
                if (windowNodePair.second.getWindowId() != null) {
                    daoSession1.delete(windowNodePair.second);
                }
                daoSession1.delete(windowNodePair.first);
            }
        }
        for (int i = 0; i < windowsData.size(); i++) {
            Pair<WindowNode, ItemNode> windowNodePair = windowsData.valueAt(i);
            // Windows created in this session already have rows but no program id, so they are
            // attached to the program with an update, not an insert.
            if (windowNodePair.first.getProgramId() == null) {
                windowNodePair.first.setProgramId(programNode.getId());
                windowNodeDao.update(windowNodePair.first);
            } else if (windowNodePair.first.notSameAs(windowNodeDao.load(windowNodePair.first.getId()))) {
                windowNodeDao.update(windowNodePair.first);
            }
            // A null window id marks an item created in this session: it is attached to its window
            // and inserted. A null row id, as from onWindowClicked, is also inserted; otherwise
            // the item is updated only if it differs.
            if (windowNodePair.second.getWindowId() == null) {
                windowNodePair.second.setWindowId(windowNodePair.first.getId());
                itemNodeDao.insert(windowNodePair.second);
            } else if (windowNodePair.second.getId() == null) {
                itemNodeDao.insert(windowNodePair.second);
            } else if (windowNodePair.second.notSameAs(itemNodeDao.load(windowNodePair.second.getId()))) {
                itemNodeDao.update(windowNodePair.second);
            }
        }
        notifyMain();
    }

    private boolean needSave() {//判断存储状态
        // Closes the inline editor before comparing, then clears the session's cached entities so
        // that load reads stored rows instead of returning the same objects this screen edits.
        preview.removeEditText();
        daoSession.clear();
        DaoSession daoSession1 = MyApplication.getInstances().getDaoSession();
        WindowNodeDao windowNodeDao = daoSession1.getWindowNodeDao();
        ItemNodeDao itemNodeDao = daoSession1.getItemNodeDao();
        ProgramNodeDao programNodeDao = daoSession1.getProgramNodeDao();
        if (programNode.getScreenId() == null ||
                programNode.notSameAs(programNodeDao.load(programNode.getId()))) {
            return true;
        }
        if (itemNodesDeleted.size() != 0) {
            return true;
        }
        boolean exit = false;
        if (windowsDeleted.size() != 0) {
            for (int i = 0; i < windowsDeleted.size(); i++) {
                Pair<WindowNode, ItemNode> windowNodePair = windowsDeleted.valueAt(i);
                // Windows removed before they were ever saved are deleted from the database here,
                // since they were inserted only to get ids; only removed windows that belonged to
                // the program count as a change.
                if (windowNodePair.first.getProgramId() == null) {
                    daoSession1.delete(windowNodePair.first);
                } else {
                    exit = true;
                }
            }
            if (exit) {
                return true;
            }
        }
        // Returns at the first live window or item that is unsaved or differs from its stored row.
        for (int i = 0; i < windowsData.size(); i++) {
            Pair<WindowNode, ItemNode> windowNodePair = windowsData.valueAt(i);
            if (windowNodePair.first.getProgramId() == null ||
                    windowNodePair.first.notSameAs(windowNodeDao.load(windowNodePair.first.getId()))) {
                return true;
            }
            ItemNode temp = windowNodePair.second;
            if (temp.getWindowId() == null) {
                return true;
            } else if (temp.getId() == null) {
                return true;
            } else if (temp.notSameAs(itemNodeDao.load(temp.getId()))) {
                return true;
            }
        }
        return false;
    }

    private void showSaveDialog() {
        // No closes without saving; yes saves and then closes.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(R.string.msg_save_or_not)
                .setNegativeButton(R.string.negative_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.positive_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save();
                        finish();
                    }
                })
                .create().show();
    }


    private void initUploadListener() {
        // Builds the send pipeline: the TCP listener reports the connection check, the upload
        // listener reports blocks and final status, and mHandler turns both into dialog and
        // progress updates on the main thread.
        tcpNetWorkListener = new NetWorkSendProtocol.OnTcpNetWorkListener() {
            @Override
            public void onTcpProcess(int total, int current, int max) {
            }

            @Override
            public void onStatus(int netState, int index) {
                // what 1 carries the connection state in arg1 and the screen's progress index in
                // arg2.
                Message message = new Message();
                message.what = 1;
                message.arg1 = netState;
                message.arg2 = index;
                mHandler.sendMessage(message);
            }

            @Override
            public void onBackBytes(int[] firstBytes, int backLen) {

            }

            @Override
            public void breakSocket(int socketId) {
                mHandler.sendEmptyMessage(WHAT_TCP_FINISH);
            }
        };
        uploadListenerNet = new FileUpload_Net.OnUploadListener() {
            @Override
            public void onProcess(int currentBlock, int totalblock, int index) {
                // The report for the last block, currentBlock equal to totalblock - 1, deletes the
                // build folder named by LpbPath plus the index before the progress is posted.
                if (currentBlock == totalblock - 1) {
                    FileUtil.delete(new File(ProgramFile.LpbPath + index));
                }
                Message msg = new Message();
                msg.what = 2;
                msg.obj = new Progress(currentBlock, totalblock);
                msg.arg1 = index;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStatus(int status, String name, int index) {
                // Statuses 0, -1 and 17 end a send and clear isSendingData; the handler shows 0
                // and -1 as send failed and 17 as send succeeded. Any other status marks a send in
                // progress.
                if (status == 0) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.arg1 = index;
                    mHandler.sendMessage(msg);
                    isSendingData = false;
                } else if (status == -1) {
                    Message msg = new Message();
                    msg.what = WHAT_SEND_ERROR;
                    msg.arg1 = index;
                    mHandler.sendMessage(msg);
                    isSendingData = false;
                } else if (status == 17) {
                    Message msg = new Message();
                    msg.what = 17;
                    msg.arg1 = index;
                    mHandler.sendMessage(msg);
                    isSendingData = false;
                } else {
                    isSendingData = true;
                }
            }
        };
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Returning false lets the Handler pass the message on to its own handleMessage as
                // well. Flow: builder done posts 4, the connection check posts 1, the upload then
                // posts 2 for progress and 3, 30 or 17 at the end.
                switch (msg.what) {
                    case WHAT_TCP_FINISH:
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        break;
                    case 1:
                        int netState = msg.arg1;
                        int index = msg.arg2;
                        //WLAN上传节目文件
                        if (MyApplication.NetworkMode == 1) {
                            if (netState == 0) {
                                CBProgressBar cbProgressBar = alert.getProgresss().get(index);
                                cbProgressBar.setProgress(-1, getResources().getString(R.string.connect_fail));
                            } else if (netState == 1) {
                                if (screenNode != null) {
                                    try {
                                        uploadMutilFile_Net(ProgramFile.LpbPath + (int) screenNode.getNodeId(),
                                                screenNode.getMacAddress(),
                                                screenNode.getIpAddress(), screenNode.getIpPort(), index, false, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        alert.getProgresss().get(index).setProgress(-1, getResources().getString(R.string.send_failed));
                                    }
                                }
                            }
                        } else {
                            if (screenNode != null) {
                                try {
                                    uploadMutilFile_NetServer(userName, userPassword,
                                            ProgramFile.LpbPath + (int) screenNode.getNodeId(),
                                            screenNode.getMacAddress(), index);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    alert.getProgresss().get(index).setProgress(-1, getResources().getString(R.string.send_failed));
                                }
                            }
                        }
                        break;
                    case 2://sendProcess
                        // arg1 is the index of the screen's progress bar in the alert.
                        int i = msg.arg1;
                        Progress progress = (Progress) msg.obj;
                        CBProgressBar cbProgressBar = alert.getProgresss().get(i);
                        // current reaches total on the final report, so the last block shows 100%.
                        // For example, 10 of 10 gives 10 * 100 / 10 = 100. Reaching 100 clears the
                        // sending flag.
                        int pro = progress.current * 100 / progress.total;
                        cbProgressBar.setProgress(pro);
                        if (pro == 100) {
                            isSendingData = false;
                        }
                        break;
                    case 3:
                        cbProgressBar = alert.getProgresss().get(msg.arg1);
                        cbProgressBar.setProgress(-1, getResources().getString(R.string.send_failed));
                        break;
                    // Files are ready: the loading dialog gives way to the progress dialog and a
                    // connection check starts, whose answer comes back as what 1.
                    case 4:
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        showProgressDialog();
                        NetWorkSendProtocol netProtocol = new NetWorkSendProtocol();
                        netProtocol.setListener(tcpNetWorkListener);
                        netProtocol.checkConnect(screenNode.getIpAddress(),
                                screenNode.getIpPort(), (int) screenNode.getNodeId(), screenNode.getMacAddress());
                        break;
                    case 5:
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        break;
                    case WHAT_SEND_ERROR:
                        alert.getProgresss().get(msg.arg1).setProgress(-1, getResources().getString(R.string.send_failed));
                        break;
                    case 17:
                        alert.getProgresss().get(msg.arg1).setProgress(-1, getResources().getString(R.string.send_succeed));
                        break;
                }
                return false;
            }
        });
    }


    private void showProgressDialog() {
        // The content is set after show() so the dialog's own layout, installed when it is first
        // shown, does not replace it.
        View view = alert.showAlertView(this, screenNode);
        sendDialog.show();
        alert.setOkBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendDialog != null) {
                    sendDialog.dismiss();
                }
            }
        });
        sendDialog.setContentView(view);
    }

    private void showLoadingDialog() {
        // A default ColorDrawable is transparent. The dialog cannot be cancelled, so only mHandler
        // codes 0, 4 and 5 close it.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(R.layout.loading);
    }

    private List<ProgramEntity> getLocalData() {
        // Lists this screen's programs, marking the one being edited as selected and editing and
        // using the first window's first item type. The query is built with a placeholder that
        // setParameter(0, ...) binds to the screen id, and the result is sorted with
        // ProgramEntity's natural order.
        List<ProgramEntity> programs = new ArrayList<>();
        if (screenNode != null) {
            daoSession.clear();
            DaoSession daoSession1 = MyApplication.getInstances().getDaoSession();
            QueryBuilder<ProgramNode> queryBuilder = daoSession1.queryBuilder(ProgramNode.class);
            Query<ProgramNode> query = queryBuilder.where(ProgramNodeDao.Properties.ScreenId.eq(null)).build();
            List<ProgramNode> results = query.setParameter(0, screenNode.getId()).list();
            if (results != null && !results.isEmpty()) {
                for (ProgramNode programNode : results) {
                    ProgramEntity program = new ProgramEntity();
                    program.setIndex(programNode.getIndex());
                    program.setScreenId(screenNode.getId());
                    program.setProgramId(programNode.getId());
                    program.setProgramName(programNode.getProgramName());
                    if (programNode.getNodeId() == this.programNode.getNodeId()) {
                        program.setSelected(true);
                        program.setEditing(true);
                    } else {
                        program.setSelected(false);
                    }
                    List<WindowNode> windowNodes = programNode.getWindowNodes();
                    if (windowNodes != null && !windowNodes.isEmpty()) {
                        List<ItemNode> itemNodes = windowNodes.get(0).getItemNodes();
                        if (itemNodes != null && !itemNodes.isEmpty()) {
                            program.setItemType(itemNodes.get(0).getItemTypeValue());
                        }
                    }
                    programs.add(program);
                }
                Collections.sort(programs);
            }
        }
        return programs;
    }

    /**
     * Carries one block report from the upload thread to mHandler.
     */
    private class Progress {
        int current;
        int total;

        public Progress(int current, int total) {
            this.current = current;
            this.total = total;
        }
    }


    private float getScale(int width, int height) {
        // Returns the whole ratio, or the ratio plus 0.5 when the fraction is 0.5 or more.
        // Example: 1040 / 128 gives 8.125 and returns 8; 500 / 32 gives 15.625 and returns 15.5,
        // which callers cast to 15. height must not be zero.
        int i = width / height;
        float f = (float) width / height;
        int floor = (int) (f + 0.5f);
        return floor > i ? (i + 0.5f) : i;
    }

    @Override
    public void onWindowClicked(View view, long windowId) {
        // Offers the content types for the tapped window. A pick replaces its item with a new
        // unsaved one, which save() inserts because it has no row id.
        final ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setAdapter(new ItemPopupWindowAdapter(this));
        listPopupWindow.setAnchorView(view);
        listPopupWindow.setContentWidth((int) (130 * MyApplication.density));
        listPopupWindow.setModal(true);
        listPopupWindow.setDropDownGravity(Gravity.TOP);
        // The windowId must be a key in windowsData. The stored item row is queued for deletion in
        // save() only once a new type is chosen.
        final WindowNode windowNode = windowsData.get(windowId).first;
        final ItemNode previousItem = windowsData.get(windowId).second;
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //删除上一个节点
                if (previousItem.getId() != null) {
                    //清除前一个节点
                    itemNodesDeleted.add(previousItem);
                }
                ItemNode itemNode = new ItemNode();
                ItemNode.ItemType type = null;
                switch (position) {
                    case 0:
                        itemNode.setItemName(getResources().getString(R.string.attach_colorful_text));
                        type = ItemNode.ItemType.ColorfulTxt;
                        int tempSize = 56;
                        // Colorful text uses 56 pixels or the window height, whichever is smaller.
                        // Example: a 32-pixel window gets 32, a 64-pixel window gets 56.
                        if (windowNode.getWinHeight() <= 56) {
                            tempSize = windowNode.getWinHeight();
                        }
                        itemNode.setTxtSize(tempSize);
                        String color = "#FF0000";
                        itemNode.setTxtContent("<p><mySpan style=\"font-size:" + tempSize + "px;color:" + color + ";font-family:"
                                + getResources().getString(R.string.default_font_colorText) + ";type-face:1;\">"
                                + getResources().getString(R.string.welcome) + "</mySpan></p>");
                        itemNode.setTxtStyle(getResources().getString(R.string.default_font_colorText));
                        itemNode.setContentPattern((short) 0);
                        itemNode.setColorFont((short) 1);
                        itemNode.setVAlign((short) 1);
                        break;
                    case 1:
                        itemNode.setItemName(getResources().getString(R.string.attach_text));
                        type = ItemNode.ItemType.Text;
                        itemNode.setTxtContent("<p><mySpan style=\"font-size:16px;color:#FF0000;font-family:"
                                + getResources().getString(R.string.default_str_font_image) + "\">"
                                + getResources().getString(R.string.welcome) + "</mySpan></p>");
                        itemNode.setTxtSize(16);
                        break;
                    case 2:
                        itemNode.setItemName(getResources().getString(R.string.attach_clock));
                        type = ItemNode.ItemType.Clock;
                        break;
                    case 3:
                        itemNode.setItemName(getResources().getString(R.string.attach_picture));
                        type = ItemNode.ItemType.Picture;
                        break;
                    case 4:
                        itemNode.setItemName(getResources().getString(R.string.attach_temperature));
                        type = ItemNode.ItemType.Temp;
                        break;
                    case 5:
                        itemNode.setItemName(getResources().getString(R.string.attach_humidity));
                        type = ItemNode.ItemType.Temp;
                        itemNode.setTempOrHumi((short) 1);
                        break;
                }
                itemNode.setItemType(type);
                Pair<WindowNode, ItemNode> windowNodePair =
                        new Pair<>(windowNode, itemNode);
                // put replaces the pair under the same window id and keeps the window's position
                // in key order.
                windowsData.put(windowNode.getId(), windowNodePair);
                preview.resetCurrentWindow();
                setCurrentWindow(windowNodePair);
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.show();
    }

    /**
     * 调整x,y,w,h
     */
    private void setPositionAndSize() {
        // Snaps the edges the dragged handle moved to multiples of 4. Handles 0 to 3 fix both
        // axes, 4 and 5 height only, 6 and 7 width only, and 8 rounds start X and Y up. The change
        // flag is only logged. The spinners are then moved to the window's values; their listeners
        // see equal values and return.
        boolean change = false;
        switch (windowTouchPoint) {
            case 0:
                change = adjustWAndX();
                change |= adjustHAndY();
                break;
            case 1:
                change = adjustW();
                change |= adjustHAndY();
                break;
            case 2:
                change = adjustWAndX();
                change |= adjustH();
                break;
            case 3:
                change = adjustW();
                change |= adjustH();
                break;
            case 4:
                change = adjustHAndY();
                break;
            case 5:
                change = adjustH();
                break;
            case 6:
                change = adjustWAndX();
                break;
            case 7:
                change = adjustW();
                break;
            case 8:
                if (currentWindow.getStartX() % 4 != 0) {
                    int index = currentWindow.getStartX() / 4;
                    currentWindow.setStartX((index + 1) * 4);
                    change = true;
                }
                if (currentWindow.getStartY() % 4 != 0) {
                    int index = currentWindow.getStartY() / 4;
                    currentWindow.setStartY((index + 1) * 4);
                    change = true;
                }
                break;
        }
        Log.e("windowTouchPoint", "wt" + windowTouchPoint + "change" + change);
        if (windowTouchPoint != -1) {
            preview.resetWindows();
            saveProgramContentToRecord();
        }
        // Example: start X 12 selects index 3, and width 40 selects index (40 - 8) / 4 = 8, whose
        // value is 8 + 8 * 4 = 40.
        startX.setSelection(currentWindow.getStartX() / 4);
        startY.setSelection(currentWindow.getStartY() / 4);
        width.setSelection((currentWindow.getWinWidth() - 8) / 4);
        height.setSelection((currentWindow.getWinHeight() - 8) / 4);
    }

    /**
     * 调整窗口的H
     */
    private boolean adjustH() {
        // Rounds the height down to a multiple of 4 and leaves start Y alone. Example: 35 becomes
        // 32.
        boolean change = false;
        //垂直方向调整高度
        if (currentWindow.getWinHeight() % 4 != 0) {
            int divide = currentWindow.getWinHeight() / 4;
            currentWindow.setWinHeight(divide * 4);
            change = true;
        }
        return change;
    }

    /**
     * 调整窗口的W
     */
    private boolean adjustW() {
        // Rounds the width down to a multiple of 4 and leaves start X alone. Example: 22 becomes
        // 20.
        boolean change = false;
        //水平方向调整宽度
        if (currentWindow.getWinWidth() % 4 != 0) {
            int divide = currentWindow.getWinWidth() / 4;
            currentWindow.setWinWidth(divide * 4);
            change = true;
        }
        return change;
    }

    /**
     * 调整窗口的H和Y
     */
    private boolean adjustHAndY() {
        // Rounds the height down and shifts start Y by the removed remainder, rounded up to a
        // multiple of 4. Example: height 35 at Y 10 becomes height 32 at Y 16, since 10 + 3 = 13
        // rounds up to 16. An aligned height with Y 10 only moves Y to 12.
        boolean change = false;
        //垂直方向调整高度
        if (currentWindow.getWinHeight() % 4 != 0) {
            int divide = currentWindow.getWinHeight() / 4;
            int dR = currentWindow.getWinHeight() % 4;
            currentWindow.setWinHeight(divide * 4);
            int rY = currentWindow.getStartY() + dR;
            int divideY = rY / 4;
            int dRY = rY % 4;
            if (dRY != 0) {
                currentWindow.setStartY((divideY + 1) * 4);
            } else {
                currentWindow.setStartY(divideY * 4);
            }
            change = true;
        } else if (currentWindow.getStartY() % 4 != 0) {
            int divide = currentWindow.getStartY() / 4;
            currentWindow.setStartY((divide + 1) * 4);
            change = true;
        }
        return change;
    }

    /**
     * 调整窗口的W和x
     */
    private boolean adjustWAndX() {
        // Rounds the width down and shifts start X by the removed remainder, rounded up to a
        // multiple of 4. Example: width 22 at X 5 becomes width 20 at X 8, since 5 + 2 = 7 rounds
        // up to 8.
        boolean change = false;
        //水平方向调整宽度
        if (currentWindow.getWinWidth() % 4 != 0) {
            int divide = currentWindow.getWinWidth() / 4;
            int dR = currentWindow.getWinWidth() % 4;
            currentWindow.setWinWidth(divide * 4);
            int rX = currentWindow.getStartX() + dR;
            int divideX = rX / 4;
            int dRY = rX % 4;
            if (dRY != 0) {
                currentWindow.setStartX((divideX + 1) * 4);
            } else {
                currentWindow.setStartX(divideX * 4);
            }
            change = true;
        } else if (currentWindow.getStartX() % 4 != 0) {
            int divide = currentWindow.getStartX() / 4;
            currentWindow.setStartX((divide + 1) * 4);
            change = true;
        }
        return change;
    }

    /**
     * Spinner changes use this to redraw and record a snapshot, since they bypass
     * setPositionAndSize.
     */
    private void notifyScreen() {
        preview.resetWindows();
        saveProgramContentToRecord();
    }

    /**
     * The adapters must exist before setPositionAndSize, which selects spinner items by index.
     */
    private void initWindowParams() {
        initStartXSpinner();
        initStartYSpinner();
        initWidthSpinner();
        initHeightSpinner();
        setPositionAndSize();
    }

    private void initStartXSpinner() {
        // Start X values run from 0 to the screen width minus 8, the smallest window width.
        // Example: width 64 gives 0, 4, up to 56.
        List<Integer> startXData = new ArrayList<>();
        //最大坐标是屏幕宽度减去最小窗口宽度
        for (int i = 0; i <= screenNode.getScreenWidth() - 8; i += 4) {
            startXData.add(i);
        }
        ArrayAdapter<Integer> arrayAdapter = new ArrayAdapter<Integer>(this,
                R.layout.simple_spinner_item_wrap, startXData);
        startX.setAdapter(arrayAdapter);
        startX.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectStartX = (int) startX.getSelectedItem();
                if (selectStartX == currentWindow.getStartX()) {
                    return;
                }
                // If the window would pass the right edge, the width is clipped to fit.
                // setSelection updates the selected item at once, so the width read below is
                // already clipped. Example: screen 64, X 40, width 32 gives 72, so index (64 - 40
                // - 8) / 4 = 4 selects width 24.
                int rightX = selectStartX + (int) width.getSelectedItem();
                if (rightX > screenNode.getScreenWidth()) {
                    //当前宽度已经超过最大宽度，指定到最大的宽度
                    width.setSelection((screenNode.getScreenWidth() - selectStartX - 8) / 4);
                }
                currentWindow.setStartX(selectStartX);
                currentWindow.setWinWidth((int) width.getSelectedItem());
                notifyScreen();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initStartYSpinner() {
        List<Integer> startYData = new ArrayList<>();
        for (int i = 0; i <= screenNode.getScreenHeight() - 8; i += 4) {
            startYData.add(i);
        }
        ArrayAdapter<Integer> arrayAdapter = new ArrayAdapter<Integer>(this,
                R.layout.simple_spinner_item_wrap, startYData);
        startY.setAdapter(arrayAdapter);
        startY.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectStartY = (int) startY.getSelectedItem();
                if (selectStartY == currentWindow.getStartY()) {
                    return;
                }
                // Same clipping against the bottom edge. Example: screen 32, Y 16, height 24 gives
                // 40, so index (32 - 16 - 8) / 4 = 2 selects height 16.
                int rightY = selectStartY + (int) height.getSelectedItem();
                if (rightY > screenNode.getScreenHeight()) {
                    //当前高度已经超过最大高度，指定到最大的高度
                    height.setSelection((screenNode.getScreenHeight() - selectStartY - 8) / 4);
                }
                currentWindow.setStartY(selectStartY);
                currentWindow.setWinHeight((int) height.getSelectedItem());
                notifyScreen();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initWidthSpinner() {
        // Width values run from 8 up to the screen width in steps of 4; a width that is not a
        // multiple of 4 stops one step short, for example 70 ends at 68.
        List<Integer> startXData = new ArrayList<>();
        for (int i = 8; i <= screenNode.getScreenWidth(); i += 4) {
            startXData.add(i);
        }
        ArrayAdapter<Integer> arrayAdapter = new ArrayAdapter<Integer>(this,
                R.layout.simple_spinner_item_wrap, startXData);
        width.setAdapter(arrayAdapter);
        width.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectWidth = (int) width.getSelectedItem();
                if (selectWidth == currentWindow.getWinWidth()) {
                    return;
                }
                // A width that passes the right edge from the selected start X is replaced with
                // the largest width that fits before it is stored.
                int selectStartX = (Integer) startX.getSelectedItem();
                int rightX = selectWidth + selectStartX;
                if (rightX > screenNode.getScreenWidth()) {
                    //当前X坐标和宽度已经超过屏幕宽度了，需要修改宽度
                    width.setSelection((screenNode.getScreenWidth() - selectStartX - 8) / 4);
                }
                currentWindow.setWinWidth((int) width.getSelectedItem());
                notifyScreen();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initHeightSpinner() {
        // Height values run from 8 up to the screen height in steps of 4.
        List<Integer> startYData = new ArrayList<>();
        for (int i = 8; i <= screenNode.getScreenHeight(); i += 4) {
            startYData.add(i);
        }
        ArrayAdapter<Integer> arrayAdapter = new ArrayAdapter<Integer>(this,
                R.layout.simple_spinner_item_wrap, startYData);
        height.setAdapter(arrayAdapter);
        height.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectHeight = (int) height.getSelectedItem();
                if (selectHeight == currentWindow.getWinHeight()) {
                    return;
                }
                // A height that passes the bottom edge from the selected start Y is replaced with
                // the largest height that fits before it is stored.
                int selectStartY = (Integer) startY.getSelectedItem();
                int rightY = selectHeight + selectStartY;
                if (rightY > screenNode.getScreenHeight()) {
                    //当前y坐标和高度已经超过屏幕高度了，需要修改高度
                    height.setSelection((screenNode.getScreenHeight() - selectStartY - 8) / 4);
                }
                currentWindow.setWinHeight((int) height.getSelectedItem());
                notifyScreen();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void adjustWindowSize(WindowNode windowNode) {
        // A window that overflows an edge takes the full screen size on that axis and moves to 0.
        // Example: on a 64 by 32 screen, Y 16 with height 24 reaches 40, so it becomes height 32
        // at Y 0.
        if ((windowNode.getWinHeight() + windowNode.getStartY()) > screenNode.getScreenHeight()) {
            windowNode.setWinHeight(screenNode.getScreenHeight());
            windowNode.setStartY(0);
        }
        if ((windowNode.getWinWidth() + windowNode.getStartX()) > screenNode.getScreenWidth()) {
            windowNode.setWinWidth(screenNode.getScreenWidth());
            windowNode.setStartX(0);
        }
    }

    /**
     * 使用WLAN上传节目
     */
    private void uploadMutilFile_Net(String folderPath, String MAC, String ip, int port, int index, boolean isLast, int sendSize) {
        // Hands the folder and the bare names of its files to fileUploadNet for a direct upload.
        // listFiles returns null for a missing folder, and the exception that follows is caught by
        // the handler, which marks the send failed.
        List<String> files = new ArrayList<>();
        File fileAll = new File(folderPath);
        File[] filesAll = fileAll.listFiles();
        for (int i = 0; i < filesAll.length; i++) {
            files.add(filesAll[i].getName());
        }
        fileUploadNet.uploadMutilFileNet(folderPath, files, MAC, ip, port, index, isLast, sendSize);
    }

    private void uploadMutilFile_NetServer(String userName, String pwd, String folderPath, String MAC, int index) {
        // Same file listing, but the upload goes through the server with the user's credentials
        // instead of the screen's address.
        List<String> files = new ArrayList<>();
        File fileAll = new File(folderPath);
        File[] filesAll = fileAll.listFiles();
        for (int i = 0; i < filesAll.length; i++) {
            files.add(filesAll[i].getName());
        }
        fileUploadNet.uploadMutilFileNet_Server(userName, pwd, folderPath, files, MAC, index);
    }
}
