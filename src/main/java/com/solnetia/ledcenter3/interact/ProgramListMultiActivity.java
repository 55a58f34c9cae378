/*
 * Lists the programs stored for one LED screen node and lets the user add, copy, rename, delete,
 * reorder, send and import them. Programs are read through the greenDAO session into the shared
 * programs list of ProgramEntity rows, which both the RecyclerView adapter and the send-selection
 * popup read. Each edit writes the ProgramNode, WindowNode and ItemNode rows first, then updates
 * that list and notifies the adapter. Sending builds files on a worker thread through ProgramFile;
 * callbacks from NetWorkSendProtocol and FileUpload_Net then post Messages to mHandler, which runs
 * connection checks, uploads and per-socket progress bars on the main thread. Importing requests
 * program.lpl from the screen, turns the reply into JSON and, when its size matches the screen,
 * rebuilds the node tree from it.
 */
package com.solnetia.ledcenter3.interact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.greendao.dao.DaoSession;
import com.solnetia.ledcenter3.greendao.dao.ProgramNodeDao;
import com.solnetia.ledcenter3.interact.adapter.ItemPopupWindowAdapter;
import com.solnetia.ledcenter3.interact.adapter.ProgramEntity;
import com.solnetia.ledcenter3.interact.adapter.ProgramListMultiAdapter;
import com.solnetia.ledcenter3.interact.adapter.ProgramSelectMultiAdapter;
import com.solnetia.ledcenter3.interact.event_entity.ScreenNodeMessageEvent;
import com.solnetia.ledcenter3.interact.listener.OnAsyncTaskListener;
import com.solnetia.ledcenter3.protocol.Actor;
import com.solnetia.ledcenter3.protocol.Area;
import com.solnetia.ledcenter3.protocol.FileUploadProtocol;
import com.solnetia.ledcenter3.protocol.FileUpload_Net;
import com.solnetia.ledcenter3.protocol.LPLFileUtil;
import com.solnetia.ledcenter3.protocol.NetWorkSendProtocol;
import com.solnetia.ledcenter3.protocol.Program;
import com.solnetia.ledcenter3.protocol.ProgramFile;
import com.solnetia.ledcenter3.protocol.Screen;
import com.solnetia.ledcenter3.treeview.lib.SimpleItemDecoration;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.utils.FileUtil;
import com.solnetia.ledcenter3.utils.PreferenceUtil;
import com.solnetia.ledcenter3.utils.SharedPreferencesUtil;
import com.solnetia.ledcenter3.view.AlertProgress;
import com.solnetia.ledcenter3.view.CBProgressBar;
import com.solnetia.ledcenter3.view.HeaderView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rtf.RtfHtml;
import org.rtf.RtfParseException;
import org.rtf.RtfReader;

/**
 * Handles header clicks, the adapter's row callbacks (open, rename, copy, delete) and the
 * swap-mode up and down buttons. The launching Intent must carry a "ScreenNode" extra, because
 * onCreate dereferences it without a null check.
 */
public class ProgramListMultiActivity extends BaseActivity implements View.OnClickListener,
        ProgramListMultiAdapter.OnProgramItemClickListener, ProgramListMultiAdapter.OnSwipeListener, ProgramListMultiAdapter.OnSwapButtonClickListener {

    /**
     * Date pattern used to build the SimpleDateFormat in onCopyClick; for example, it gives a
     * ten-character month-day-hour-minute-second string.
     */
    public static final String PROGRAM_NAME_FORMAT = "MMddHHmmss";

    //头部视图
    @BindView(R.id.hv_programListMulti)
    HeaderView headerView;
    @BindView(R.id.rv_programListMulti) //列表视图
            RecyclerView listView;

    /**
     * Screen being edited. It is read from the "ScreenNode" extra and replaced by onNewIntent or
     * by a code-2 event; its id filters the stored programs, and its IP address, port, MAC address
     * and node id are used for every network call.
     */
    private ScreenNode screenNode;

    /**
     * Ordered list of rows shared by the list adapter and the send-selection adapter. The delete
     * and swap handlers keep each entry's position in this list in step with the index stored in
     * its ProgramNode.
     */
    private List<ProgramEntity> programs = new ArrayList<>();

    /**
     * Session from MyApplication used for every insert, load, update and delete in this screen;
     * onNewIntent fetches it again.
     */
    private DaoSession daoSession;

    private ProgramListMultiAdapter mAdapter;

    private BottomSheetDialog bottomMenuDialog; //底部对话框

    /**
     * Shows the AlertProgress view with one progress bar per socket; the header's right button
     * reopens it while isSendingData is true instead of starting a new send.
     */
    private AlertDialog sendDialog;

    /**
     * Spinner set up by showLoadingDialog as non-cancelable, so it closes only when code dismisses
     * it: handler codes 0, 4 and 5, or the cancel button of the import confirmation.
     */
    private AlertDialog loadingDialog;

    private int resultSendProgram = 0; //发送节目的结果

    private int resultLockCard = 0; //锁屏的结果

    /**
     * Message codes that mHandler receives. 0 is posted by breakSocket, 6 carries the JSON read
     * from program.lpl, and 30 marks a failed upload on the socket given in arg1.
     */
    public static final int WHAT_TCP_FINISH = 0;//breakSocket
    public static final int WHAT_LPL = 6;
    public static final int WHAT_SEND_ERROR = 30;

    //显示发送的进度弹窗
    private AlertProgress alert;

    /**
     * Set true when FileUpload_Net reports the start of an upload. It is cleared on failure, on
     * success, or when a progress message reaches 100.
     */
    private boolean isSendingData = false;  //正在发送节目数据

    /**
     * Uploader for the built program folder; its listener is uploadListenerNet, which must be
     * assigned before onCreate passes it in.
     */
    private FileUpload_Net fileUploadNet;

    /**
     * Used for the connection check after files are built and for downloading program.lpl; its
     * callbacks arrive through tcpNetWorkListener.
     */
    private NetWorkSendProtocol checkNet;  //检查网络的线程

    /**
     * Filled from SharedPreferences each time the send window opens, and passed to the server
     * upload in handler code 1 when NetworkMode is not 1.
     */
    private String userName = ""; //用户的用户名

    private String userPassword = "";
    //发送节目的进度
    private class Progress {
        /**
         * Values carried as msg.obj of code 2, exactly as FileUpload_Net passed them to onProcess.
         */
        int current;
        int total;
        public Progress(int current, int total) {
            this.current = current;
            this.total = total;
        }
    }

    /**
     * Receives the posts from worker threads and network callbacks, so dialog and progress-bar
     * changes run on the thread that created the activity. Each Message's arg1 or arg2 names the
     * socket whose bar in alert.getProgresss() is updated.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_TCP_FINISH:   //tcp接收到完成标志
                    if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                // Result of a connection check: arg1 is the connection flag and arg2 the socket
                // index. In NetworkMode 1, a zero flag marks that socket's bar as failed and a
                // flag of 1 uploads the screen's folder directly. In any other mode, the folder is
                // sent through the server upload whatever the flag is.
                case 1:
                    int isSucceed = msg.arg1;  //arg1=0 说明连接不上，arg1=1 说明连接上
                    int socketIndex=msg.arg2;
                    if(MyApplication.NetworkMode==1){
                        if (isSucceed == 0) {
                            alert.getProgresss().get(socketIndex).setProgress(-1, getResources().getString(R.string.connect_fail));
                        } else if (isSucceed == 1 && screenNode != null ) {//连接上，发送节目数据
                            try {
                                // The folder is ProgramFile.LpbPath followed by the screen's node
                                // id, the same folder that onTaskFailed deletes; zip is false and
                                // loop is 0.
                                uploadMutilFile_Net(ProgramFile.LpbPath + ((int) screenNode.getNodeId()), screenNode.getMacAddress(), screenNode.getIpAddress(), screenNode.getIpPort(), socketIndex, false, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }else if (screenNode != null) {
                        try {
                            uploadMutilFile_NetServer(userName,userPassword,ProgramFile.LpbPath + ((int) screenNode.getNodeId()), screenNode.getMacAddress(),socketIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // arg1 selects the progress bar, and msg.obj is the Progress built in onProcess.
                case 2:
                    int ff = msg.arg1;
                    Progress progress = (Progress) msg.obj;
                    CBProgressBar cBProgressBar = alert.getProgresss().get(ff);
                    // current reaches total on the final report, so that report gives exactly 100.
                    // For example, current 5 of total 10 gives 50, and current 10 gives 100.
                    // Reaching 100 also ends the sending state.
                    int p = progress.current * 100 / progress.total;
                    cBProgressBar.setProgress(p);
                    if (p == 100) {
                        isSendingData = false;
                    }
                    break;
                case 3: //发送节目数据失败
                    CBProgressBar cb3 = alert.getProgresss().get(msg.arg1);
                    cb3.setProgress(-1, getResources().getString(R.string.send_failed));
                    break;
                // Closes the spinner, opens the progress dialog first so the bars exist for later
                // messages, then starts the connection check; its outcome comes back through
                // onStatus as code 1.
                case 4: //校验连接
                    if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    showProgressDialog();
                    checkNet.checkConnect(screenNode.getIpAddress(),screenNode.getIpPort(),(int)screenNode.getNodeId(), screenNode.getMacAddress());
                    break;
                // Only closes the spinner. A failed ProgramFile task whose code is 4 would arrive
                // here, because onTaskFailed posts code + 1.
                case 5:
                    if(loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                // msg.obj is the JSON that LPLFileUtil.readLPL produced from the downloaded
                // program.lpl, or null when it produced nothing.
                case WHAT_LPL:  //选择importLPL之后的数据
                    //解析获得的节目
                    String json = (String)msg.obj;
                    if(json!=null) {
                        Gson gson = new Gson();
                        Screen screen = gson.fromJson(json, Screen.class);
                        Log.e("LPLFileUtil.readLPL","screen---"+screen);
                        if (screen != null) {
                            // WIDTH and HEIGHT arrive as strings. The file is used only when both
                            // match the current screen's size exactly; otherwise a toast reports
                            // that the parameters do not match.
                            int w = Integer.valueOf(screen.getWIDTH());
                            int h = Integer.valueOf(screen.getHEIGHT());
                            if (w==screenNode.getScreenWidth()
                                    &&h==screenNode.getScreenHeight()) {
                                List<Program> programs = screen.getPrograms();
                                if(programs!=null&&!programs.isEmpty()){
                                    // With no local programs, the import runs at once. Otherwise
                                    // showLPLAlert asks first, because continuing deletes every
                                    // existing program.
                                    if(ProgramListMultiActivity.this.programs.isEmpty()){
                                        importProgram(programs);
                                    }else {
                                        showLPLAlert(programs);
                                    }
                                }
                            } else {
                                Toast.makeText(ProgramListMultiActivity.this, "参数不符", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                case WHAT_SEND_ERROR: //wifi发送失败
                    CBProgressBar cb30 = alert.getProgresss().get(msg.arg1);
                    cb30.setProgress(-1, getResources().getString(R.string.send_failed));
                    break;

                // Success replaces the bar's value with -1 and the success text, the same way the
                // failure codes show their text.
                case 17: //发送成功
                    CBProgressBar cb17 = alert.getProgresss().get(msg.arg1);
                    cb17.setProgress(-1, getResources().getString(R.string.send_succeed));
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    private FileUploadProtocol uploadProtocol;
    private FileUploadProtocol.OnUploadListener uploadListener;
    private FileUpload_Net.OnUploadListener uploadListenerNet;
    private NetWorkSendProtocol.OnTcpNetWorkListener tcpNetWorkListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are bound before headerView is used, screenNode is read before
        // the title and preference use it, local data is loaded before the adapter is built, and
        // the listeners are created before the network objects receive them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_list_multi);

        ButterKnife.bind(this);

        // The activity's onClick handles the header's left (back) and right (send) buttons.
        headerView.setListener(this);

        // Registered here and unregistered in onDestroy, so onEventChange receives
        // ScreenNodeMessageEvent on the main thread only while the activity exists.
        EventBus.getDefault().register(this);

        headerView.setLeftBtnText(getResources().getString(R.string.screen));

        screenNode = (ScreenNode) getIntent().getSerializableExtra("ScreenNode");

        // For example, a screen named Hall with node id 3 shows as "Hall[3]"; onNewIntent sets the
        // name only.
        headerView.setTitle(screenNode == null ? "" : String.format(Locale.getDefault(), "%s[%d]", screenNode.getScreenName(), screenNode.getNodeId()));

        // Stores the node id under "screen_id_last" as the last opened screen.
        PreferenceUtil.commitLong(this, "screen_id_last", screenNode.getNodeId());

        daoSession = MyApplication.getInstances().getDaoSession();

        getLocalData();

        listView.addItemDecoration(new SimpleItemDecoration(this, OrientationHelper.VERTICAL));
        initProgramListView();

        // Must run before checkNet and fileUploadNet are created, because their set-listener calls
        // read tcpNetWorkListener and uploadListenerNet, which are null until this runs.
        initUploadListener();

        checkNet = new NetWorkSendProtocol();
        checkNet.setListener(tcpNetWorkListener);

        fileUploadNet=new FileUpload_Net();
        fileUploadNet.setUploadlistener(uploadListenerNet);

        alert = new AlertProgress(this);

        bottomMenuDialog = new BottomSheetDialog(this);

        sendDialog = new AlertDialog.Builder(this).create();

        loadingDialog = new AlertDialog.Builder(this).create();

    }

    /**
     * Appends one ProgramEntity to programs for each stored ProgramNode of the current screen,
     * then sorts the list with ProgramEntity's natural ordering. Callers clear programs first when
     * they reload. The list stays unchanged when screenNode is null or nothing is stored.
     */
    private void getLocalData() {
        if (screenNode != null) {
            // The placeholder in eq(null) is replaced by setParameter(0, ...), so the built query
            // returns the programs whose ScreenId equals the screen's database id.
            List<ProgramNode> dao = daoSession.queryBuilder(ProgramNode.class)
                    .where(ProgramNodeDao.Properties.ScreenId.eq(null))
                    .build()
                    .setParameter(0, screenNode.getId())
                    .list();
            if (dao != null && !dao.isEmpty()) {
                for (ProgramNode n : dao) {
                    ProgramEntity programEntity = new ProgramEntity();
                    programEntity.setIndex(n.getIndex());
                    programEntity.setScreenId(screenNode.getId());
                    programEntity.setProgramId(n.getId());
                    programEntity.setProgramName(n.getProgramName());
                    List<WindowNode> windowNodes = n.getWindowNodes();
                    List<ItemNode> itemNodes = new ArrayList<>();
                    if (windowNodes != null && !windowNodes.isEmpty()) {
                        for (WindowNode wn : windowNodes) {
                            List<ItemNode> nodes = wn.getItemNodes();
                            if (nodes != null && !nodes.isEmpty()) {
                                // Only the first item of each window is kept, giving each row one
                                // item per window. Windows without items add nothing, so itemNodes
                                // can be shorter than windowNodes.
                                itemNodes.add(nodes.get(0));
                            }
                        }
                    }
                    programEntity.setItemNodes(itemNodes);
                    programs.add(programEntity);
                }
                Collections.sort(programs);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            screenNode = (ScreenNode) intent.getSerializableExtra("ScreenNode");
            headerView.setTitle(screenNode == null ? "" : screenNode.getScreenName());
            PreferenceUtil.commitLong(this, "screen_id_last", screenNode.getNodeId());
            daoSession = MyApplication.getInstances().getDaoSession();
            programs.clear();
            getLocalData();
            initProgramListView();
        }
    }

    /**
     * Builds a fresh adapter over the shared programs list and registers this activity for row,
     * swipe and swap callbacks; it is called again after onNewIntent reloads the list.
     */
    private void initProgramListView() {
        mAdapter = new ProgramListMultiAdapter(programs);
        mAdapter.setClickListener(this);
        mAdapter.setOnSwipeListener(this);
        mAdapter.setOnSwapButtonClickListener(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(mAdapter);
    }

    /**
     * Handles the add icon and footer button, the download icon, the swap icon and the bottom
     * card.
     */
    @OnClick({R.id.iv_add_programListMulti,
            R.id.iv_download_programListMulti,
            R.id.iv_swap_programListMulti,
            R.id.btn_addProgram_footPL,
            R.id.card_addBottom_programListMulti})
    void onProgramBtnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_programListMulti: //添加程序

            // The add icon has no break, so it falls through to the footer button's case and both
            // open the same item-type popup anchored at the clicked view.
            case R.id.btn_addProgram_footPL:
                showAddWindowList(view);
                break;
            case R.id.iv_download_programListMulti: //下载节目
                // Requests "program.lpl" with command 65535 from the screen. The reply arrives in
                // onBackBytes, which only accepts that same command value, and breakSocket later
                // closes the spinner through code 0.
                showLoadingDialog();
                checkNet.getFileData(screenNode.getIpAddress(), screenNode.getMacAddress(), screenNode.getIpPort(), 65535,"program.lpl");
                break;
            case R.id.iv_swap_programListMulti: //交换
                // Switches the adapter to swap mode; the up and down buttons then call
                // onSwapUpClick and onSwapDownClick.
                mAdapter.transferToSwapMode();
                break;
            case R.id.card_addBottom_programListMulti: //显示底部菜单

                //若已经显示则返回，不必继续创建。
                if (bottomMenuDialog.isShowing())
                    return;

                // A new content view is inflated each time the menu opens. Each item gets its own
                // OnBottomMenuItemClick, which reads screenNode when clicked, so a screen changed
                // later by onNewIntent or an event is still passed on.
                View contentView = LayoutInflater.from(this).inflate(R.layout.menu_bottom_control, null, false);
                TextView tv_Brightness = contentView.findViewById(R.id.tv_brightness_mbc);
                TextView tv_Time = contentView.findViewById(R.id.tv_time_mbc);
                TextView tv_ScreenSwitch = contentView.findViewById(R.id.tv_screenSwitch_mbc);
                TextView tv_Remote = contentView.findViewById(R.id.tv_remote_mbc);
                TextView tv_Params = contentView.findViewById(R.id.tv_params_mbc);
                TextView tv_More = contentView.findViewById(R.id.tv_more_mbc);
                TextView tv_Humiture = contentView.findViewById(R.id.tv_humiture_mbc);

                tv_Brightness.setOnClickListener(new OnBottomMenuItemClick());
                tv_Time.setOnClickListener(new OnBottomMenuItemClick());
                tv_ScreenSwitch.setOnClickListener(new OnBottomMenuItemClick());
                tv_Remote.setOnClickListener(new OnBottomMenuItemClick());
                tv_Params.setOnClickListener(new OnBottomMenuItemClick());
                tv_More.setOnClickListener(new OnBottomMenuItemClick());
                tv_Humiture.setOnClickListener(new OnBottomMenuItemClick());

                bottomMenuDialog.setContentView(contentView);

                bottomMenuDialog.show();

                break;
        }

    }


    /*显示添加子窗口的选项*/
    private void showAddWindowList(View anchor) {
        //创建listPopupWindow
        ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        // The popup's row position chooses the item type in the switch below; positions 0 to 6 are
        // handled, and any other position leaves itemType null.
        listPopupWindow.setAdapter(new ItemPopupWindowAdapter(this));
        listPopupWindow.setAnchorView(anchor);
        // 130 is scaled by the stored density to give a width in pixels; with a density of 2 it is
        // 260.
        listPopupWindow.setContentWidth((int) (130 * MyApplication.density));
        listPopupWindow.setModal(true);
        listPopupWindow.setDropDownGravity(Gravity.START);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Creates a new program holding one window that covers the whole screen and one
                // item. The program is added at the end of the list, stored, and opened in an
                // editor; programs itself is not changed here.
                ProgramNode programNode = new ProgramNode(getResources().getString(R.string.program));
                WindowNode windowNode = new WindowNode(getResources().getString(R.string.attach_window));
                // Using the current list size places the new program after the existing ones; for
                // example, three programs give index 3.
                programNode.setIndex(programs.size());
                // Screens of Cross type get window layout pattern 1; every other type keeps the
                // ProgramNode default.
                if(screenNode.getType() == ScreenNode.ScreenType.Cross.getType()){
                    programNode.setWindowLayoutPattern(1);
                }
                // Width and height, and the end coordinates, equal the screen's size, so a 128×32
                // screen gets a 128×32 window ending at (128, 32).
                windowNode.setWinWidth(screenNode.getScreenWidth());
                windowNode.setWinHeight(screenNode.getScreenHeight());
                windowNode.setEndX(screenNode.getScreenWidth());
                windowNode.setEndY(screenNode.getScreenHeight());
                ItemNode itemNode = new ItemNode();
                ItemNode.ItemType itemType = null;
                switch (position) {
                    case 0: //彩色文本
                        itemNode.setItemName(getResources().getString(R.string.attach_colorful_text));
                        // For colorful text, the font size equals the window height, so the
                        // default text fills one line; the same height goes into the inline
                        // font-size style.
                        itemNode.setTxtSize(windowNode.getWinHeight());
                        itemNode.setTxtContent("<p><mySpan style=\"font-size:" + windowNode.getWinHeight() + "px;color:#FF0000;font-family:"
                                + getResources().getString(R.string.default_font_colorText)+";type-face:1;\">"
                                + getResources().getString(R.string.welcome)
                                + "</mySpan></p>");
                        itemNode.setContentPattern((short) 0);
                        itemType = ItemNode.ItemType.ColorfulTxt;
                        itemNode.setColorFont((short)1);
                        itemNode.setHAlign((short)1);
                        itemNode.setVAlign((short)1);
                        break;
                    case 1: //文本
                        itemNode.setItemName(getResources().getString(R.string.attach_text));
                        itemType = ItemNode.ItemType.Text;
                        itemNode.setTxtContent("<p><mySpan style=\"font-size:" + "16px;color:#FF0000;font-family:"
                                +getResources().getString(R.string.default_str_font_image)+"\">"
                                + getResources().getString(R.string.welcome)
                                +"</mySpan></p>");
                        itemNode.setTxtSize(16);
                        itemNode.setSimpleContent(getResources().getString(R.string.welcome));
                        itemNode.setTxtColor(Color.RED);
                        itemNode.setTxtStyle(getResources().getString(R.string.default_str_font_image));
                        break;
                    case 2: //钟表
                        itemType = ItemNode.ItemType.Clock;
                        itemNode.setItemName(getResources().getString(R.string.attach_clock));
                        break;
                    case 3: //图片
                        itemType = ItemNode.ItemType.Picture;
                        itemNode.setItemName(getResources().getString(R.string.attach_picture));
                        break;
                    case 4: //温度
                        itemType = ItemNode.ItemType.Temp;
                        itemNode.setItemName(getResources().getString(R.string.attach_temperature));
                        break;
                    case 5: //湿度
                        itemType = ItemNode.ItemType.Temp;
                        itemNode.setTempOrHumi((short) 1);
                        itemNode.setItemName(getResources().getString(R.string.attach_humidity));
                        break;
                    case 6: //视频
                        itemType = ItemNode.ItemType.Video;
                        itemNode.setItemName(getResources().getString(R.string.attach_video));
                        break;
                }
                itemNode.setItemType(itemType);
                // Rows are inserted parent first, because each child needs the id the insert
                // assigned to its parent: the program id goes into the window and the window id
                // into the item.
                daoSession.insert(programNode);
                windowNode.setProgramId(programNode.getId());
                daoSession.insert(windowNode);
                itemNode.setWindowId(windowNode.getId());
                daoSession.insert(itemNode);
                ProgramEntity programEntity = new ProgramEntity();
                programEntity.setScreenId(screenNode.getId());
                programEntity.setProgramId(programNode.getId());
                programEntity.setProgramName(programNode.getProgramName());
                programEntity.setItemType(itemNode.getItemTypeValue());
                // The editor depends on screen type and UserMode: Cross screens always open
                // EditProgramActivityCross, while other screens open EditProgramActivitySimple
                // when UserMode is 1 and EditProgramActivityMulti otherwise.
                Intent extraIntent = new Intent();
                extraIntent.putExtra("ProgramEntity", programEntity);
                /*普通用户*/
                if(MyApplication.UserMode == 1){
                    /*简洁模式*/
                    if(screenNode.getType() == ScreenNode.ScreenType.Cross.getType()){
                        extraIntent.setClass(ProgramListMultiActivity.this,EditProgramActivityCross.class);
                    }else{
                        extraIntent.setClass(ProgramListMultiActivity.this,EditProgramActivitySimple.class);
                    }
                }else{
                    if(screenNode.getType() == ScreenNode.ScreenType.Cross.getType()){
                        extraIntent.setClass(ProgramListMultiActivity.this, EditProgramActivityCross.class);
                    }else {
                        extraIntent.setClass(ProgramListMultiActivity.this, EditProgramActivityMulti.class);
                    }
                }
                startActivity(extraIntent);
                listPopupWindow.dismiss();
            }
        });
        listPopupWindow.show();
    }

    /**
     * The left header button acts as Back. The right one opens the send selection, or reopens the
     * progress dialog while a send is running.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left_header:
                onBackPressed();
                break;

            /*右侧按钮发送节目数据*/
            case R.id.btn_right_header:
                if(isSendingData) {  /*如果正在发送*/
                    if(sendDialog != null && !sendDialog.isShowing())
                        sendDialog.show();
                }else{
                    showProgramSelectWindow(v);
                }
                break;
        }
    }

    /*显示发送节目数据的对话框*/
    private void showProgramSelectWindow(View anchor){
        // Opens a centered popup, 80% of the display width and 70% of its height, in which
        // programs are ticked for sending. OK loads the ticked ProgramNodes, and ProgramFile
        // builds the send files on a new thread.
        SharedPreferencesUtil spu = new SharedPreferencesUtil(getApplicationContext());
        //用户名
        String name = spu.load(R.string.userName);
        //用户密码
        String password = spu.load(R.string.userPassword);

        // Stored in fields because the upload in handler code 1 runs later on another callback and
        // reads them there.
        userName = name;
        userPassword = password;
        View view = LayoutInflater.from(this).inflate(R.layout.window_select_program, null, false);
        final PopupWindow popupWindow = new PopupWindow(view);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.7);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(anchor, Gravity.CENTER_HORIZONTAL, 0, 0);
        ListView listView = view.findViewById(R.id.list_selectPro);
        // The selection flag lives on each ProgramEntity, so ticks made here stay on the shared
        // list after the popup closes.
        final ProgramSelectMultiAdapter adapter = new ProgramSelectMultiAdapter(programs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("","");
                // The clicked row is the CheckedTextView itself; the toggled state is copied into
                // the entity at the same position.
                CheckedTextView ctv = (CheckedTextView) view;
                ctv.toggle();
                programs.get(position).setSelected(ctv.isChecked());
            }
        });
        //全选
        Button btn_all = view.findViewById(R.id.btn_all_selectPro);
        btn_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks every entity and asks the adapter to redraw the rows from those flags.
                for (ProgramEntity pe : programs) {
                    pe.setSelected(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
        //全不选
        Button btn_none = view.findViewById(R.id.btn_none_selectPro);
        btn_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ProgramEntity pe : programs) {
                    pe.setSelected(false);
                }
                adapter.notifyDataSetChanged();
            }
        });

        Button btn_cancel = view.findViewById(R.id.btn_cancel_selectPro);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        Button btn_ok = view.findViewById(R.id.btn_ok_selectPro);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final List<ProgramNode> programNodes = new ArrayList<>();

                ProgramNode temp = null;

                // Each ticked entity's ProgramNode is loaded by id, in list order, so the files
                // are built in the order the list shows.
                for (ProgramEntity pe : programs) {
                    if (pe.isSelected()) {
                        temp = daoSession.getProgramNodeDao().load(pe.getProgramId());
                        programNodes.add(temp);
                    }
                }
                // With nothing ticked, only a toast shows and the popup stays open.
                if (programNodes.isEmpty()) {
                    Toast.makeText(ProgramListMultiActivity.this, R.string.select_send_program, Toast.LENGTH_SHORT).show();
                } else {
                    popupWindow.dismiss();
                    //发送节目数据方法开始
                    final ProgramFile programFile = new ProgramFile();
                    // Both callbacks run on the worker thread and only post to mHandler: a
                    // completed task posts its code as the message code with obj attached, and a
                    // failed task deletes the screen's build folder and posts code + 1.
                    programFile.setOnAsyncTaskListener(new OnAsyncTaskListener() {
                        @Override
                        public void onTaskComplete(Object obj, int code) {
                            mHandler.obtainMessage(code, obj).sendToTarget();

                        }

                        @Override
                        public void onTaskFailed(int code) {
                            //删除该LED屏幕的本地文件夹
                            File f = new File(ProgramFile.LpbPath + (int) screenNode.getNodeId());
                            FileUtil.delete(f);
                            mHandler.obtainMessage( code + 1).sendToTarget();
                        }
                    });
                    // The spinner stays up while files are built and is closed by handler code 4
                    // or 5.
                    showLoadingDialog();
                    /*开启线程，运行方法*/
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The final argument passed is 4; the activity is passed as the
                            // context.
                            programFile.createSendFiles(programNodes, screenNode,
                                    ProgramListMultiActivity.this, 4);
                        }
                    }).start();
                }
            }

        });
    }

    /**
     * Builds the two listeners used by checkNet and fileUploadNet. Each callback only turns its
     * arguments into a Message for mHandler, apart from the int-to-byte conversion and the LPL
     * parsing done in onBackBytes.
     */
    private void initUploadListener() {
        tcpNetWorkListener = new NetWorkSendProtocol.OnTcpNetWorkListener() {
            @Override
            public void onTcpProcess(int offset, int total, int cmd) {

            }

            @Override
            public void onBackBytes(int[] bytes, int cmd) {
                //读取屏幕返回的program.lpl文件
                if (cmd == 65535 && bytes != null) {
                    // Each int is narrowed to a byte, which keeps its low eight bits; the byte
                    // array is then parsed by LPLFileUtil.readLPL. A parse exception is printed
                    // and nothing is posted.
                    byte[] newBytes = new byte[bytes.length];
                    try {
                        for (int i = 0; i < newBytes.length; i++) {
                            newBytes[i] = (byte) bytes[i];
                        }
                        String json = LPLFileUtil.readLPL(newBytes);
                        Message msg = new Message();
                        msg.what=WHAT_LPL;
                        msg.obj = json;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            //断开socket，完成发送数据通信
            @Override
            public void breakSocket(int cmd) {
                // Posts code 0, which closes the loading spinner.
                mHandler.obtainMessage(WHAT_TCP_FINISH).sendToTarget();
            }

            //检查状态：是否连接上
            @Override
            public void onStatus(int isConnect, int socketIndex) {
                // Forwards the connection flag in arg1 and the socket index in arg2 to handler
                // code 1.
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = isConnect;
                msg.arg2 = socketIndex;
                mHandler.sendMessage(msg);
            }
        };

        // Turns upload progress and status into handler codes 2, 3, 30 and 17, and sets
        // isSendingData, which the send button reads.
        uploadListenerNet = new FileUpload_Net.OnUploadListener() {
            //上传进度
            @Override
            public void onProcess(int p, int total, int socketIndex) {
                // FileUpload_Net counts 100 per file, so p reaches total when the last file is
                // done; the send folder keyed by socketIndex is then deleted before that final
                // progress message is posted.
                if (p == total) {
                    String path = ProgramFile.LpbPath + socketIndex;
                    File f = new File(path);
                    FileUtil.delete(f);
                }
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = socketIndex;
                msg.obj = new Progress(p, total);
                mHandler.sendMessage(msg);
            }

            //0上传失败，-1 wifi发送失败，17发送成功，其他类型为开始上传
            @Override
            public void onStatus(int type, String content, int socketIndex) {
                // Status 0 posts code 3, -1 posts code 30 and 17 posts code 17; each of these ends
                // the sending state. Any other status marks a send as running.
                if (type == 0) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.arg1 = socketIndex;
                    mHandler.sendMessage(msg);
                    isSendingData = false;
                } else if (type == -1) {  //wifi发送失败提示
                    Message msg = new Message();
                    msg.what = WHAT_SEND_ERROR;
                    msg.arg1 = socketIndex;
                    mHandler.sendMessage(msg);
                    isSendingData = false;
                } else if (type == 17) { //发送成功
                    Message msg = new Message();
                    msg.what = 17;
                    msg.arg1 = socketIndex;
                    mHandler.sendMessage(msg);
                    isSendingData = false;
                } else {  //开始上传
                    isSendingData = true;
                }
            }
        };
    }

    /**
     * Rebuilds stored programs from the parsed LPL screen: one ProgramNode per Program, one
     * WindowNode per Area and one ItemNode per Actor. Each program is appended to programs with
     * index equal to the list size at that moment, so importing three programs into an empty list
     * gives 0, 1 and 2. The numeric fields are strings and go through Integer.valueOf, so a
     * non-numeric value throws.
     */
    private void importProgram(List<Program> importPrograms) {
        for (Program lp : importPrograms) {
            // The program name is stored Base64-encoded and is decoded with the platform's default
            // charset.
            byte[] decode = Base64.decode(lp.getPRGNAME(), Base64.DEFAULT);
            String programName = new String(decode);
            ProgramNode programNode = new ProgramNode(programName);
            programNode.setIndex(programs.size());
            programNode.setScreenId(screenNode.getId());
            // The program is inserted before its areas so that its generated id can be set on each
            // window.
            daoSession.insert(programNode);
            List<Area> areas = lp.getAreas();
            if (areas != null) {
                for (Area area : areas) {
                    WindowNode windowNode = new WindowNode();
                    windowNode.setWinWidth(Integer.valueOf(area.getWIDTH()));
                    windowNode.setWinHeight(Integer.valueOf(area.getHEIGHT()));
                    windowNode.setStartX(Integer.valueOf(area.getLEFT()));
                    windowNode.setStartY(Integer.valueOf(area.getTOP()));
                    // BORDER is a bit field split into speed, color, border type and movement. For
                    // example, 0x35 gives speed 1 (only bit 0x01 of the speed bits), color 2 (only
                    // 0x04), border type 3 (0x30 fully set) and movement 0.
                    int pv = Integer.valueOf(area.getBORDER());
                    short speed = 0;
                    Short winColor = 0;
                    Short borderType = 0;
                    Short isMove = 0;
                    // Bit 0x02 wins over 0x01, so 0x03 gives speed 2.
                    if ((pv & 0x02) != 0) {
                        speed = 0x02;
                    } else if ((pv & 0x01) != 0) {
                        speed = 0x01;
                    }
                    // Both 0x08 and 0x04 give color 3, 0x08 alone gives 1 and 0x04 alone gives 2.
                    if ((pv & 0x08) != 0) {
                        if ((pv & 0x04) != 0) {
                            winColor = 3;
                        } else {
                            winColor = 1;
                        }
                    } else if ((pv & 0x04) != 0) {
                        winColor = 2;
                    }
                    // Bit 0x40 wins; otherwise 0x30 must match both bits to give 3 before either
                    // single bit is tested.
                    if((pv & 0x40) != 0){
                        borderType = 4;
                    }else if((pv & 0x30) == 0x30){
                        borderType = 3;
                    }else if((pv & 0x20) != 0){
                        borderType = 2;
                    }else if((pv & 0x10) != 0){
                        borderType = 1;
                    }

                    if((pv & 0x80) != 0){
                        isMove = 1;
                    }
                    windowNode.setPlaySpeed(speed);
                    windowNode.setWinColor(winColor);
                    windowNode.setBorderType(borderType);
                    windowNode.setPlayOrientation(isMove);
                    windowNode.setProgramId(programNode.getId());
                    daoSession.insert(windowNode);
                    List<Actor> actors = area.getActors();
                    if (actors != null) {
                        for (Actor actor : actors) {
                            ItemNode itemNode = new ItemNode();
                            // TRANSP and FNTCOLOR default to "0" when absent; they are read here
                            // for every actor type and used after the switch.
                            int transparent = Integer.valueOf(actor.getTRANSP() == null ? "0" : actor.getTRANSP()); // 窗口透明度
                            int colorInt = Integer.valueOf(actor.getFNTCOLOR() == null ? "0" : actor.getFNTCOLOR());  //字体颜色 int值
                            int actType = Integer.valueOf(actor.getACTTYPE()); //动作类型
                            String text="";
                            // ACTTYPE 5 builds a clock, 6 text from a per-character record format,
                            // 8 text or colorful text from RTF, and 9 a temperature or humidity
                            // item. Any other value inserts an item whose type is left unset.
                            switch (actType) {
                                case 5:
                                    itemNode.setItemType(ItemNode.ItemType.Clock);
                                    int sec = Integer.valueOf(actor.getACTTIME() == null ? "0" : actor.getACTTIME());
                                    itemNode.setStayTime(sec);
                                    String ju = actor.getMEDIA();

                                    if (ju == null) {
                                        ju = "";
                                    } else {
                                        byte[] decodeM = Base64.decode(actor.getMEDIA(), Base64.DEFAULT);
                                        ju = new String(decodeM);
                                    }
                                    itemNode.setTxtContent(ju);
                                    // TIMEADJ is a signed number of minutes. For example, "+90"
                                    // becomes "+01:30" and "-330" becomes "-05:30"; a first
                                    // character other than a sign gives "+00:00", and a missing
                                    // value gives an empty string.
                                    String timeZone = actor.getTIMEADJ();
                                    StringBuilder sb = new StringBuilder();
                                    if (timeZone != null) {
                                        if (timeZone.charAt(0) == '-') {
                                            sb.append("-");
                                            getAjustHourMin(timeZone, sb);
                                        } else if (timeZone.charAt(0) == '+') {
                                            sb.append("+");
                                            getAjustHourMin(timeZone, sb);
                                        } else {
                                            sb.append("+00:00");
                                        }
                                    }
                                    itemNode.setTimeZone(sb.toString());
                                    String calendarStyle = actor.getSHOWMODE();
                                    // SHOWMODE packs clock options into two bytes. For example,
                                    // 0x0A85 gives high 0x0A and low 0x85, which turns on time
                                    // hands, day and year from the low byte, and two-digit year
                                    // and timePattern 1 from the high byte.
                                    int ji = Integer.valueOf(calendarStyle == null ? "0" : actor.getSHOWMODE());
                                    int high = (ji & 0x0000ff00) >> 8 & 0x000000ff;  //高段位字节
                                    int low = ji & 0x000000ff; //低段位字节
                                    itemNode.setTimeHand((short) ((low & 0x80) != 0 ? 1 : 0));
                                    itemNode.setWeek((short) ((low & 0x40) != 0 ? 1 : 0));
                                    itemNode.setSec((short) ((low & 0x20) != 0 ? 1 : 0));
                                    itemNode.setMin((short) ((low & 0x10) != 0 ? 1 : 0));
                                    itemNode.setHour((short) ((low & 0x08) != 0 ? 1 : 0));
                                    itemNode.setDay((short) ((low & 0x04) != 0 ? 1 : 0));
                                    itemNode.setMonth((short) ((low & 0x02) != 0 ? 1 : 0));
                                    itemNode.setYear((short) ((low & 0x01) != 0 ? 1 : 0));
                                    itemNode.setTransEnable((short) ((high & 0x80) != 0 ? 1 : 0));
                                    itemNode.setTimeDegree((short) ((high & 0x40) != 0 ? 1 : 0));
                                    itemNode.setBranch((short) ((high & 0x04) != 0 ? 1 : 0));
                                    itemNode.setTwoDigitYear((short) ((high & 0x02) != 0 ? 1 : 0));
                                    itemNode.setTweentyFour((short) ((high & 0x01) != 0 ? 1 : 0));
                                    // The loop compares bits 0x38 of the high byte with steps of 8
                                    // and uses the matching position as timePattern, checking from
                                    // 7 down to 1. When those bits are 0, no position matches and
                                    // timePattern keeps its default.
                                    byte[] breakT = {0, 0x08, (byte) 0x10, (byte) 0x18, (byte) 0x20, 0x28, (byte) 0x30, (byte) 0x38};
                                    for (int i = breakT.length - 1; i > 0; i--) {
                                        if ((high & 0x38) == breakT[i]) {
                                            itemNode.setTimePattern((short) i);
                                            break;
                                        }
                                    }
                                    break;
                                case 6:
                                    itemNode.setItemType(ItemNode.ItemType.Text);
                                    itemNode.setShowPattern(Short.valueOf(actor.getSHOWTYPE()==null?"0":actor.getSHOWTYPE()));  //动效

                                    // The stored speed is inverted against 100, so SPEED "30"
                                    // becomes 70; the same is done for ACTTYPE 8.
                                    int speed2  = 100-Integer.valueOf(actor.getSPEED()==null?"0":actor.getSPEED());
                                    itemNode.setSpeed(speed2); //速度
                                    itemNode.setStayTime(Integer.valueOf(actor.getACTTIME()==null?"0":actor.getACTTIME()));  //停留时间
                                    /*文本颜色*/
                                    int r2=(colorInt & 0x000000ff);
                                    int g2=(colorInt & 0x0000ff00)>>8 & 0x000000ff;
                                    int b2=(colorInt & 0x00ff0000)>>16 & 0x000000ff;
                                    // FNTCOLOR holds red in its lowest byte, then green, then
                                    // blue, so 255 becomes pure red and 16711680 pure blue.
                                    itemNode.setWindowColor(Color.rgb(r2,g2,b2));
                                    String richTxt = actor.getRICHTXT();
                                    if (richTxt != null) {
                                        try{
                                            byte[] decodeR = Base64.decode(richTxt, Base64.DEFAULT);
                                            text = new String(decodeR);
                                            // After Base64 decoding, the first three characters
                                            // are dropped, and the rest is encoded as GB2312 bytes
                                            // and read as six-byte records.
                                            String richText = text.substring(3, text.length());
                                            byte[] v = richText.getBytes("GB2312");
                                            StringBuilder richBuilder = new StringBuilder();
                                            richBuilder.append("<p>");
                                            //每个字符占6个字节：r、g、b、字号、字符编码(1或2字节)
                                            for(int i=0,p=0;i<v.length/6;i++){
                                                // Each record is red, green, blue, a size byte and
                                                // two character bytes. When the fifth byte is 0, the
                                                // sixth is a one-byte character; otherwise the fifth
                                                // and sixth form a two-byte GB2312 character.
                                                // Trailing bytes that do not fill a record are
                                                // ignored.
                                                richBuilder.append("<mySpan style=\"");
                                                int r = v[p++]&0xff;
                                                int g = v[p++]&0xff;
                                                int b = v[p++]&0xff;
                                                int color = Color.rgb(r,g,b);
                                                richBuilder.append(String.format("color:#%06X;",color&0xffffff));
                                                // The size byte is multiplied by 8, so 2 gives 16px;
                                                // the color is written as six hex digits, for
                                                // example "#FF0000".
                                                float fontSize = v[p++]*8;
                                                richBuilder.append(String.format(Locale.getDefault(),"font-size:%.0fpx;",fontSize));
                                                richBuilder.append("\">");
                                                byte encoded = v[p++];
                                                if(encoded==0){
                                                    byte[] single=new byte[1];
                                                    single[0] = v[p++];
                                                    String subStr = new String(single, "GB2312");
                                                    richBuilder.append(subStr);
                                                }else {
                                                    byte[] unicode=new byte[2];
                                                    unicode[0]=encoded;
                                                    unicode[1] = v[p++];
                                                    String subStr = new String(unicode, "GB2312");
                                                    richBuilder.append(subStr);
                                                }
                                                richBuilder.append("</mySpan>");
                                            }
                                            richBuilder.append("</p>");
                                            String richContent = richBuilder.toString();
                                            itemNode.setTxtContent(richContent);
                                        }catch (Exception err){
                                            err.printStackTrace();
                                        }
                                    }
                                    break;
                                case 8:
                                    itemNode.setContentPattern((short) 0);
                                    // Without SHOWMODE the actor becomes a plain text item; with
                                    // SHOWMODE it becomes colorful text, and SHOWMODE is kept as
                                    // the background value.
                                    if (actor.getSHOWMODE()==null) {  //不是彩字，是文本
                                        itemNode.setItemType(ItemNode.ItemType.Text); //文本项
                                    }else {  //彩字，是彩字文本类型
                                        itemNode.setItemType(ItemNode.ItemType.ColorfulTxt); //彩字文本项
                                        itemNode.setColorTxtBg(actor.getSHOWMODE());
                                        itemNode.setColorFont((short)1);
                                    }
                                    itemNode.setShowPattern( Short.valueOf(actor.getSHOWTYPE()==null?"0":actor.getSHOWTYPE()));  //动效
                                    int textSpeed  = 100-Integer.valueOf(actor.getSPEED()==null?"0":actor.getSPEED());
                                    itemNode.setSpeed(textSpeed); //速度
                                    itemNode.setStayTime(Integer.valueOf(actor.getACTTIME()==null?"0":actor.getACTTIME()));  //停留时间
                                    /*文本颜色*/
                                    int r3=(colorInt & 0x000000ff);
                                    int g3=(colorInt & 0x0000ff00)>>8 & 0x000000ff;
                                    int b3=(colorInt & 0x00ff0000)>>16 & 0x000000ff;
                                    itemNode.setWindowColor(Color.rgb(r3,g3,b3));
                                    String richText = actor.getRICHTXT();
                                    if (richText != null) {
                                        try {
                                            byte[] decodeT = Base64.decode(richText, Base64.DEFAULT);
                                            text = new String(decodeT);
                                            // The first four characters and the last character are
                                            // dropped before RtfReader parses the text, and
                                            // RtfHtml converts the parsed tree to HTML for the
                                            // item's content. Only RtfParseException is caught
                                            // here.
                                            String richTemp = text.substring(4, text.length() - 1);
                                            Log.e("richtext", "richtext-----" + richTemp);
                                            RtfReader reader = new RtfReader();
                                            RtfHtml out = new RtfHtml();
                                            reader.parse(richTemp);
                                            String htmlText = out.format(reader.root, false);
                                            Log.e("rtfHtml", "rtfHtml---" + htmlText);
                                            itemNode.setTxtContent(htmlText);
                                        } catch (RtfParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    break;
                                case 9:
                                    itemNode.setItemType(ItemNode.ItemType.Temp);
                                    // SHOWMODE 2 turns the item into a humidity display and 1 sets
                                    // temperature type 1; any other value keeps the defaults.
                                    int tempOrHumi = Integer.valueOf(actor.getSHOWMODE()==null?"0":actor.getSHOWMODE());
                                    switch (tempOrHumi) {
                                        case 2: //湿度
                                            itemNode.setTempOrHumi((short)1);
                                            break;
                                        case 1: //摄氏度
                                            itemNode.setTempType((short)1);
                                            break;
                                    }
                                    int sec2 = Integer.valueOf(actor.getACTTIME()==null?"0":actor.getACTTIME());  //停留时间
                                    itemNode.setStayTime(sec2);
                                    String ju2 = actor.getMEDIA();
                                    if (ju2 == null) {
                                        ju2 = "";
                                    } else {
                                        byte[] decodeM = Base64.decode(actor.getMEDIA(), Base64.DEFAULT);
                                        ju2 = new String(decodeM);
                                    }
                                    itemNode.setTxtContent(ju2);
                                    break;
                            }
                            // Text color is derived for every actor type with the same byte layout
                            // as the window color above.
                            if(actor.getFNTCOLOR()!=null) {
                                text = actor.getFNTCOLOR();
                            }else {
                                text = "0";
                            }
                            int v2 = Integer.valueOf(text);
                            /*文本颜色*/
                            int r = (v2 & 0x000000ff);
                            int g =(v2 & 0x0000ff00)>>8 & 0x000000ff;
                            int b =(v2 & 0x00ff0000)>>16 & 0x000000ff;
                            itemNode.setTxtColor(Color.rgb(r,g,b));
                            // TRANSP 128 maps to 1, 144 to 2 and anything else to 0. This
                            // assignment replaces the value that the clock case took from bit 0x80
                            // of SHOWMODE.
                            if(transparent==128){
                                itemNode.setTransEnable(1);
                            }else if(transparent==144) {
                                itemNode.setTransEnable(2);
                            }else {
                                itemNode.setTransEnable(0);
                            }
                            // The window was inserted just before, so its id exists when the item
                            // is inserted.
                            itemNode.setWindowId(windowNode.getId());
                            daoSession.insert(itemNode);
                        }
                    }
                }
            }
            ProgramEntity programEntity = new ProgramEntity();
            programEntity.setScreenId(screenNode.getId());
            programEntity.setProgramId(programNode.getId());
            programEntity.setProgramName(programNode.getProgramName());
            programs.add(programEntity);
        }
        // Only the list rows are refreshed; the Program entries added above carry screen id,
        // program id and name.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Appends the zero-padded "HH:MM" form of the minutes that follow the sign in timeZone, for
     * example "90" gives "01:30". The caller has already written the sign.
     */
    private void getAjustHourMin(String timeZone, StringBuilder sb) {
        String t = timeZone.substring(1, timeZone.length());
        int min = Integer.valueOf(t);
        int hour = min / 60;
        if (hour < 10) {
            sb.append(0);
        }
        sb.append(hour);
        sb.append(":");
        int minute = min % 60;
        if (minute < 10) {
            sb.append(0);
        }
        sb.append(minute);
    }

    /**
     * Asks before an import that would replace existing programs. Cancel closes the loading
     * spinner as well as the dialog; Continue deletes every program from the database and the
     * list, then imports.
     */
    void showLPLAlert(final List<Program> programsLPL) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage("导入节目将覆盖原有节目，是否继续？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removing through the iterator lets the list shrink during the loop, and
                        // each program's rows are deleted before its entry is dropped.
                        Iterator<ProgramEntity> iterator = programs.iterator();
                        while (iterator.hasNext()) {
                            ProgramEntity programEntity = iterator.next();
                            deleteProgram(programEntity);
                            iterator.remove();
                        }

                        importProgram(programsLPL);
                    }
                })
                .create()
                .show();

    }

    // 显示发送文件的弹窗
    private void showProgressDialog() {
        // Builds the per-socket progress view for the current screen, sets the OK button to close
        // the dialog, then installs the view into sendDialog.
        View sendView = alert.showAlertView(this,  screenNode);

        //显示对话框显示发送节目的进度
        sendDialog.show();
        alert.setOkBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sendDialog != null)sendDialog.dismiss();
            }
        });

        // The content is set after show(), because AlertDialog builds its own layout when first
        // shown and would replace content set earlier; showLoadingDialog uses the same order.
        sendDialog.setContentView(sendView);
    }

    private void showLoadingDialog(){
        // A ColorDrawable with no color is transparent, so only the loading layout is visible.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(R.layout.loading);
    }

    /**
     * Collects the name of every file in the folder at path and hands the folder path and the
     * names to FileUpload_Net for a direct upload to the screen's IP address and port; results
     * come back through uploadListenerNet.
     */
    private void uploadMutilFile_Net(String path, String macAddress, String ipAddress, int ipPort, int socketIndex,boolean zip,int loop){
        List<String> fileNames=new ArrayList<>();
        File file = new File(path);
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            fileNames.add(fileName);
        }
        fileUploadNet.uploadMutilFileNet(path,fileNames,macAddress,ipAddress,ipPort,socketIndex,zip,loop);
    }

    /**
     * Same folder listing as the direct upload, but the upload goes through the server account
     * stored in userName and userPassword and is addressed by MAC address only.
     */
    private void uploadMutilFile_NetServer(String userName,String userPassword,String path, String macAddress,int socketIndex){
        List<String> fileNames=new ArrayList<>();
        File file = new File(path);
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            fileNames.add(fileName);
        }
        fileUploadNet.uploadMutilFileNet_Server(userName,userPassword,path,fileNames,macAddress,socketIndex);
    }

    @Override
    public void onRenameClick(final int position) {
        // Opens a rename dialog. An empty name closes it without changes; otherwise the stored
        // ProgramNode is updated first, then the entity's name and that row.
        final AppCompatDialog alertDialog = new AppCompatDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_rename, null, false);
        alertDialog.setContentView(view);
        final EditText editText = view.findViewById(R.id.et_rename);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel_rename);
        TextView tv_ok = view.findViewById(R.id.tv_ok_rename);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().toString().isEmpty()) {
                    alertDialog.dismiss();
                } else {
                    ProgramEntity pe = programs.get(position);
                    ProgramNode programNode = daoSession.getProgramNodeDao().load(pe.getProgramId());
                    programNode.setProgramName(editText.getText().toString());
                    daoSession.update(programNode);
                    pe.setProgramName(editText.getText().toString());
                    mAdapter.notifyItemChanged(position);
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }

    @Override
    public void onCopyClick(int position) {
        // Copies the program at position to the end of the list. Windows are cloned with all their
        // attributes, and the rows are inserted parent first so each child gets its parent's new
        // id.
        ProgramEntity oldProgramEntity = programs.get(position);
        ProgramNode originalProgramNode = daoSession.getProgramNodeDao().load(oldProgramEntity.getProgramId());
        SimpleDateFormat sdf = new SimpleDateFormat(PROGRAM_NAME_FORMAT, Locale.getDefault());
        //新节目
        ProgramNode programNode = new ProgramNode(getResources().getString(R.string.program)).clone(originalProgramNode);
        // The copy gets index equal to the current size, matching its position once it is
        // appended, which is why notifyItemInserted uses size - 1.
        programNode.setIndex(programs.size());
        daoSession.insert(programNode);
        List<WindowNode> windowNodes = originalProgramNode.getWindowNodes();
        if (windowNodes != null && !windowNodes.isEmpty()) {
            for (int i = 0; i < windowNodes.size(); i++) {
                WindowNode originalWindowNode = windowNodes.get(i);
                //新子窗口
                WindowNode windowNode = new WindowNode().cloneAttribute(originalWindowNode);
                windowNode.setProgramId(programNode.getId());
                daoSession.insert(windowNode);
                List<ItemNode> itemNodes = originalWindowNode.getItemNodes();
                if (itemNodes != null && !itemNodes.isEmpty()) {
                    ItemNode originalItemNode = itemNodes.get(0);
                    //新项目,点击复制的时候，只复制第一个了
                    ItemNode itemNode = new ItemNode().cloneAttribute(originalItemNode);
                    itemNode.setWindowId(windowNode.getId());
                    daoSession.insert(itemNode);
                }
            }
        }
        ProgramEntity programEntity = new ProgramEntity();
        programEntity.setScreenId(screenNode.getId());
        programEntity.setProgramId(programNode.getId());
        programEntity.setItemType(oldProgramEntity.getItemType());
        programEntity.setProgramName(programNode.getProgramName());
        programEntity.setShowHumidity(oldProgramEntity.isShowHumidity());
        programEntity.setShowTemperature(oldProgramEntity.isShowTemperature());
        programEntity.setIndex(programNode.getIndex());
        programs.add(programEntity);
        mAdapter.notifyItemInserted(programs.size() - 1);
    }

    @Override
    public void onDeleteClick(int position) {
        showDeleteAlert(position);
    }

    @Override
    public void onProgramItemClick(int position,int windowPosition) {
        Intent intent = new Intent();
                // The chosen window position is stored on the entity before it is put into the
                // Intent, so the editor receives it. The editor is chosen with the same rule as
                // for a newly added program.
                programs.get(position).setWindowIndex(windowPosition);
                intent.putExtra("ProgramEntity", programs.get(position));
        /*普通用户*/
                if (MyApplication.UserMode == 1) {
                    /*简洁模式*/
                    if (screenNode.getType() == ScreenNode.ScreenType.Cross.getType()) {
                        intent.setClass(ProgramListMultiActivity.this, EditProgramActivityCross.class);
                    } else {
                        intent.setClass(ProgramListMultiActivity.this, EditProgramActivitySimple.class);
                    }
                } else {
                    if (screenNode.getType() == ScreenNode.ScreenType.Cross.getType()) {
                        intent.setClass(ProgramListMultiActivity.this, EditProgramActivityCross.class);
                    } else {
                        intent.setClass(ProgramListMultiActivity.this, EditProgramActivityMulti.class);
                    }
                }
        startActivity(intent);

    }

    /**
     * Asks before deleting. Confirming removes the entry from the list and its rows from the
     * database, then lowers by one the index of every later program in both places.
     */
    void showDeleteAlert(final int position) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(R.string.msg_delete_program)
                .setNegativeButton(R.string.negative_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.positive_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProgramEntity entity = programs.remove(position);
                        deleteProgram(entity);
                        // For example, with indexes 0, 1, 2 and 3, deleting position 1 leaves 0, 2
                        // and 3, which become 0, 1 and 2, so indexes stay contiguous.
                        for (int i = position; i < mAdapter.getItemCount(); i++) {
                            ProgramEntity pe = programs.get(i);
                            pe.setIndex(pe.getIndex() - 1);
                            programs.set(i, pe);
                            ProgramNode programNode = daoSession.getProgramNodeDao().load(pe.getProgramId());
                            programNode.setIndex(programNode.getIndex() - 1);
                            daoSession.update(programNode);
                        }
                        // The removal animation is followed by a range refresh of the shifted rows
                        // so they redraw with their new positions.
                        mAdapter.notifyItemRemoved(position);
                        mAdapter.notifyItemRangeChanged(position, mAdapter.getItemCount() - position);
                    }
                })
                .create()
                .show();
    }

    /**
     * Deletes items, then windows, then the program itself, so no child row is left pointing at a
     * deleted parent. The ProgramNode must still exist for the load to return it.
     */
    private void deleteProgram(ProgramEntity programEntity) {
        ProgramNode programNode = daoSession.getProgramNodeDao().load(programEntity.getProgramId());
        for (WindowNode windowNode : programNode.getWindowNodes()) {
            for (ItemNode itemNode : windowNode.getItemNodes()) {
                daoSession.delete(itemNode);
            }
            daoSession.delete(windowNode);
        }
        daoSession.delete(programNode);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Code 2 stores the event's updated screen node and makes it current. Code 3 clears the
     * session's cached entities, then reloads the list from the database so changes saved
     * elsewhere are shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventChange(ScreenNodeMessageEvent event) {
        switch (event.getCode()) {
            case 2:
                ScreenNode node = event.getScreenNode();
                daoSession.update(node);
                screenNode = node;
                break;
            case 3:
                daoSession.clear();
                programs.clear();
                getLocalData();
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onSwapDownClick(int position) {
        // Precondition: position + 1 is inside the list. The two entries exchange their index
        // values and their places in the list, and both ProgramNodes are updated to match.
        ProgramEntity pe1 = programs.get(position);
        ProgramEntity pe2 = programs.get(position + 1);
        int index1 = pe1.getIndex();
        int index2 = pe2.getIndex();
        pe2.setIndex(index1);
        pe1.setIndex(index2);
        Collections.swap(programs, position, position + 1);
        ProgramNode pn1 = daoSession.getProgramNodeDao().load(pe1.getProgramId());
        ProgramNode pn2 = daoSession.getProgramNodeDao().load(pe2.getProgramId());
        pn1.setIndex(index2);
        pn2.setIndex(index1);
        daoSession.update(pn1);
        daoSession.update(pn2);
        // Clearing the session drops its cached entities, so later loads read the updated index
        // values from the database.
        daoSession.clear();
        // Moving the row and refreshing both positions redraws them with their new indexes.
        mAdapter.notifyItemMoved(position, position + 1);
        mAdapter.notifyItemRangeChanged(position, 2);
    }

    @Override
    public void onSwapUpClick(int position) {
        // Mirror of onSwapDownClick for the row above; position must be at least 1.
        ProgramEntity pe1 = programs.get(position);
        ProgramEntity pe2 = programs.get(position - 1);
        int index1 = pe1.getIndex();
        int index2 = pe2.getIndex();
        pe2.setIndex(index1);
        pe1.setIndex(index2);
        Collections.swap(programs, position - 1, position);
        ProgramNode pn1 = daoSession.getProgramNodeDao().load(pe1.getProgramId());
        ProgramNode pn2 = daoSession.getProgramNodeDao().load(pe2.getProgramId());
        pn1.setIndex(index2);
        pn2.setIndex(index1);
        daoSession.update(pn1);
        daoSession.update(pn2);
        daoSession.clear();
        mAdapter.notifyItemMoved(position, position - 1);
        mAdapter.notifyItemRangeChanged(position - 1, 2);
    }

    /*底部menu弹窗中，各项选项的响应*/
    class OnBottomMenuItemClick implements View.OnClickListener {

        /**
         * Opens the screen tool for the tapped item, passing the current screenNode as the
         * "ScreenNode" extra.
         */
        @Override
        public void onClick(View v) {

            Intent intent = new Intent();

            intent.putExtra("ScreenNode",screenNode);

            switch (v.getId()) {
                case R.id.tv_brightness_mbc:  //亮度调节
                    intent.setClass(ProgramListMultiActivity.this, BrightnessActivity.class);
                    break;
                case R.id.tv_time_mbc:  //校准时间
                    intent.setClass(ProgramListMultiActivity.this, TimeSetActivity.class);
                    break;
                case R.id.tv_screenSwitch_mbc: //屏幕开关机、锁/解屏
                    intent.setClass(ProgramListMultiActivity.this, ScreenTurnActivity.class);
                    break;
                case R.id.tv_remote_mbc: //遥控
                    intent.setClass(ProgramListMultiActivity.this, RemoteForSpanishActivity.class);
                    break;
                case R.id.tv_params_mbc: //普通屏参数
                    intent.setClass(ProgramListMultiActivity.this, CommonScreenParamActivity.class);
                    break;
                case R.id.tv_more_mbc: //更多
                    // This item only shows a toast and returns, so no activity is started.
                    Toast.makeText(ProgramListMultiActivity.this,R.string.developing,Toast.LENGTH_SHORT).show();
                    return;
                case R.id.tv_humiture_mbc:
                    intent.setClass(ProgramListMultiActivity.this, HumitureActivity.class);
                    break;
            }

            startActivity(intent);
        }
    }
}
