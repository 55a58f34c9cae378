/*
 * A full-screen remote control for one LED display, opened with a ScreenNode extra whose IP, port,
 * id code and MAC address are used for every request. When MyApplication.NetworkMode is 1, each
 * action sends a command straight to the display's IP and port; otherwise it goes through
 * serverSeding with the stored user credentials. Both paths report back through one listener,
 * which parses replies into fields such as current_bright, currentProgramNO, currentProgramSum and
 * isOpen, then posts a message to myHandler, which updates the views and shows toasts. Flags such
 * as brightMode and programAddOrMinus must be set before a request is sent, because the reply
 * handler reads them to pick the message it posts.
 */
package com.solnetia.ledcenter3.interact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.protocol.ControlGetProtocol;
import com.solnetia.ledcenter3.protocol.NetWorkSendProtocol;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.utils.PreferenceUtil;
import com.solnetia.ledcenter3.utils.SharedPreferencesUtil;
import com.solnetia.ledcenter3.view.CBProgressBar;
import com.solnetia.ledcenter3.view.CustomEditText;

import java.util.List;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class RemoteForSpanishActivity extends BaseActivity {

    /**
     * Created once in onCreate and reused by functionConfirm, which puts a freshly inflated help
     * view into it on each call.
     */
    private AlertDialog helpDialog;
    /**
     * Shows current_bright as a number after a brightness read or set, and current_volume after
     * soundEnable.
     */
    @BindView(R.id.function_count)
    TextView functionCount;
    /**
     * Shows the single program number played by runWithoutSave; save, esc and the list branch of
     * runWithoutSave clear it.
     */
    @BindView(R.id.code)
    TextView onDemandNum;
    @BindView(R.id.function_name)
    TextView functionName;
    /**
     * Filled to (level + 1) * 100 / 32, so level 0 shows 3 and level 31 shows 100.
     */
    @BindView(R.id.progressBar)
    CBProgressBar progressBar;
    @BindView(R.id.on_off)
    ImageView onOff;
    /**
     * Holds the list of program numbers collected by add; initView also looks it up by id to hide
     * the keyboard for its window.
     */
    @BindView(R.id.tv_text)
    CustomEditText tv_text;
    @BindView(R.id.program_count)
    TextView programCount;
    /**
     * Not bound by ButterKnife; initView looks it up, so initView must run before onCreate sets
     * the screen name.
     */
    TextView tv_screen_name;
    private NetWorkSendProtocol netSend;
    private int nPort = 0;
    private String screenName = null;

    /**
     * strIP and idCode stay null when the intent carries no ScreenNode; the direct-mode query,
     * timing and switch methods then send nothing, and selectPlay returns false.
     */
    private String strIP = null;
    private String idCode = null;

    private NetWorkSendProtocol.OnTcpNetWorkListener listener;

    @BindView(R.id.tv_off_screen)
    TextView tv_off_screen;
    /**
     * Digit entry box fed by key_0 to key_9; add and runWithoutSave check its number against
     * currentProgramSum before using it.
     */
    @BindView(R.id.text)
    CustomEditText inputText;
    /**
     * Decides what the plus and minus buttons change; only FUNCTION_BRIGHT has an action in
     * addFunction and minusFunction.
     */
    private int functionNo = FUNCTION_BRIGHT;
    /**
     * Read by the 0x46 reply case to tell a level read from a level set; it starts at 102, the
     * value of GET_BRIGHT, so early replies count as reads.
     */
    private int brightMode = 102;
    /**
     * Kept within 0 to 31 by AddBright and ReduceBright and overwritten by the level in a
     * successful read reply.
     */
    private int current_bright = 0;
    private int current_volume = 0;
    private int currentProgramSum; //当前播放的节目个数
    private int currentProgramNO = 0; //当前播放的节目序号
    private boolean isOpen = true;  //屏幕开关状态
    private boolean isSreenSw = false; //是否设置过，屏幕开关
    private String mac;
    private boolean isProgramAdd = true; //true为添加节目序号，false为减去节目序号
    private boolean programAddOrMinus = false; //true为切换上一个/下一个节目，false为仅获取节目个数

    /**
     * SUCCESS and FAIL go into the message bundle under "Result". The other constants are message
     * codes, and SET_BRIGHT and SCREEN_SW also serve as relay socket indexes, so one-value relay
     * replies can be matched in onBackBytes.
     */
    private final static int SUCCESS = 1;
    private final static int FAIL = 0;
    private static final int SET_TIME = 100; //设置时间返回消息
    private final static int CONNECT = 101; //连接
    private static final int GET_BRIGHT = 102; //获取亮度
    private static final int SET_BRIGHT = 1021; //设置亮度
    private static final int GET_PROGRAM_NO = 104; //获取当前节目序号
    private static final int GET_PROGRAM_SUM = 105; //获取节目个数
    /**
     * Only compared with functionNo and never sent to the display.
     */
    private static final int FUNCTION_BRIGHT = 0x1000; //设置亮度
    private static final int FUNCTION_SOUND = 0x1001; //设置音量

    private final static int SCREEN_SW = 204; //屏幕开关
    private final static int PLAY_GRAMMA = 206; //指定节目播放

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_remote_for_spanish);
        ButterKnife.bind(this);
        // 初始化控件
        initView();

        // 获取屏幕列表传过来的参数
        ScreenNode screen = (ScreenNode) getIntent().getSerializableExtra("ScreenNode");
        // Without the extra, all address fields keep their null or zero defaults and the screen
        // name label is set to null.
        if (screen != null) {
            strIP = screen.getIpAddress();
            nPort = screen.getIpPort();
            idCode = screen.getIdCode();
            screenName = screen.getScreenName();
            mac = screen.getMacAddress();
        }
        tv_screen_name.setText(screenName);

        helpDialog = new AlertDialog.Builder(this).create();

        // The listener only writes fields and posts messages; all view changes are left to
        // myHandler.
        listener = new NetWorkSendProtocol.OnTcpNetWorkListener() {

            @Override
            public void onStatus(int networkStatus, int status) {
                // Only networkStatus 0 is handled, as a connection failure; other values are
                // ignored.
                if (networkStatus == 0) {
                    SendHandMsg(CONNECT, FAIL);
                }
            }

            @Override
            public void onBackBytes(int[] recBuff, int socketIndex) {
                // Position of the reply's command byte: 11 in a direct frame, 32 in a relay frame.
                // In relay frames most later fields are found by counting back from
                // recBuff.length.
                int index = MyApplication.NetworkMode == 1 ? 11 : 32;
                // Through the relay a set answers with one value (ControllTaskServer): the switch's new
                // state when sent with index SCREEN_SW, otherwise the set's status (a failed
                // brightness step shows the same toast as in mode 1).
                if (recBuff.length == 1) {
                    if (socketIndex == SCREEN_SW) {
                        isOpen = recBuff[0] != 0;
                        SendHandMsg(SCREEN_SW, SUCCESS);
                    } else if (socketIndex == SET_BRIGHT && recBuff[0] > 0) {
                        SendHandMsg(SET_BRIGHT, SUCCESS);
                    } else {
                        SendHandMsg(SET_TIME, recBuff[0] > 0 ? SUCCESS : FAIL);
                    }
                    return;
                }
                // The case values match the last argument given to sendSimpleData for each
                // request, so a reply is routed to the code for the command that caused it.
                switch (recBuff[index]) {
                    case (byte) 0x46: {
                        // index is reused for the status byte and index2 holds the level; for a
                        // relay frame of length 40 they are 13 and 14, the same as in a direct
                        // frame.
                        index = MyApplication.NetworkMode == 1 ? 13 : recBuff.length - 27;
                        int index2 = MyApplication.NetworkMode == 1 ? 14 : recBuff.length - 26;
                        // A positive status counts as success, and brightMode then decides whether
                        // to post a read or a set. Any other brightMode value posts nothing.
                        if (recBuff[index] > 0) {
                            switch (brightMode) {
                                case GET_BRIGHT:
                                    current_bright = recBuff[index2];
                                    SendHandMsg(GET_BRIGHT, SUCCESS);
                                    break;
                                case SET_BRIGHT:
                                    SendHandMsg(SET_BRIGHT, SUCCESS);
                                    break;
                            }
                        } else {
                            SendHandMsg(SET_TIME, FAIL);
                        }
                        break;
                    }
                    case (byte) 0x47: {
                        // The status byte sits at 13 in both modes, and only the value 1 counts as
                        // success.
                        if (recBuff[13] == 1) {
                            SendHandMsg(SET_TIME, SUCCESS);
                        } else {
                            SendHandMsg(SET_TIME, FAIL);
                        }
                        break;
                    }
                    case (byte) 0x7b: {
                        // Here a status of 0 means success, unlike the other cases.
                        if (recBuff[12] == 0) {
                            SendHandMsg(PLAY_GRAMMA, SUCCESS);
                        } else {
                            SendHandMsg(PLAY_GRAMMA, FAIL);
                        }
                    }
                    break;
                    case (byte) 0x70: {
                        int high;
                        int low;
                        int currentProNo16, currentProNum16;
                        // For a relay frame of length 30, the status is at 22, the count bytes at
                        // 24 and 25, and the current-number bytes at 26 and 27.
                        int statusIndex = MyApplication.NetworkMode == 1 ? 13 : recBuff.length - 8;
                        int countHighIndex = MyApplication.NetworkMode == 1 ? 15 : recBuff.length - 6;
                        int countLowIndex = MyApplication.NetworkMode == 1 ? 16 : recBuff.length - 5;
                        int currentHighIndex = MyApplication.NetworkMode == 1 ? 17 : recBuff.length - 4;
                        int currentLowIndex = MyApplication.NetworkMode == 1 ? 18 : recBuff.length - 3;
                        if (recBuff[statusIndex] == 1) {
                            // Both bytes 0 give 0. A zero high byte with a low byte of 1 to 255
                            // uses the low byte directly. Anything else is read big-endian after
                            // masking with 0xFF, so high 1 and low 44 give 300.
                            if (recBuff[currentHighIndex] == 0 && recBuff[currentLowIndex] == 0) {
                                currentProNo16 = 0;
                            } else if (recBuff[currentHighIndex] == 0 && recBuff[currentLowIndex] > 0 && recBuff[currentLowIndex] <= 255) {
                                currentProNo16 = recBuff[currentLowIndex];
                            } else {
                                high = (recBuff[currentHighIndex] & 0xFF);
                                low = (recBuff[currentLowIndex] & 0xFF);
                                currentProNo16 = high * 256 + low;
                            }
                            currentProgramNO = currentProNo16;
                            // The program count is always read big-endian: high 0 and low 12 give
                            // 12.
                            high = (recBuff[countHighIndex] & 0xFF);
                            low = (recBuff[countLowIndex] & 0xFF);
                            currentProNum16 = high * 256 + low;
                            currentProgramSum = currentProNum16;

                            // programAddOrMinus is set by programAdd and programMinus, which sends
                            // this reply to the stepping logic. It is cleared so that the next
                            // plain query only refreshes the count.
                            if (programAddOrMinus) {
                                SendHandMsg(GET_PROGRAM_NO, SUCCESS);
                                programAddOrMinus = false;
                            } else {
                                SendHandMsg(GET_PROGRAM_SUM, SUCCESS);
                            }
                        } else {
                            // Any status other than 1 is reported as a connection failure rather
                            // than a read failure.
                            SendHandMsg(CONNECT, FAIL);
                        }
                    }
                    break;
                    case (byte) 0x76: {
                        // For a relay frame of length 20, the status is at 8 and the switch state
                        // at 9.
                        int statusIndex = MyApplication.NetworkMode == 1 ? 13 : recBuff.length - 12;
                        int stateIndex = MyApplication.NetworkMode == 1 ? 14 : recBuff.length - 11;
                        // A status of 1 or 0 both take the switch state from stateIndex. Any other
                        // status leaves isOpen as it was, but SCREEN_SW is still posted, so the
                        // icon is redrawn.
                        if (recBuff[statusIndex] == 1) {
                            if (recBuff[stateIndex] == 0) {
                                isOpen = false;
                            } else {
                                isOpen = true;
                            }
                        } else if (recBuff[statusIndex] == 0) {
                            if (recBuff[stateIndex] == 0) {
                                isOpen = false;
                            } else {
                                isOpen = true;
                            }
                        }
                        SendHandMsg(SCREEN_SW, SUCCESS);
                    }
                    break;
                }
            }

            @Override
            public void breakSocket(int status) {

            }

            @Override
            public void onTcpProcess(int status, int onePercent, int totalPercent) {

            }
        };
        // The listener is attached before the first request below, so early replies are not lost
        // to a missing listener.
        netSend = new NetWorkSendProtocol();
        netSend.setListener(listener);

        // The three start-up queries run in this order. getProgramNo runs with programAddOrMinus
        // still false, so its reply only fills in the program count.
        getSwScreen();

        getProgramNo();

        getBright();
    }

    /**
     * 发送消息
     *
     * @param what   消息类型
     * @param result 结果，成功或失败
     */
    public void SendHandMsg(int what, int result) {
        // The result goes into the bundle under "Result", and handleMessage reads it back with the
        // same key.
        Bundle b = new Bundle();
        b.putInt("Result", result);
        Message msg = new Message();
        msg.what = what;
        msg.setData(b);
        myHandler.sendMessage(msg);
    }

    /**
     * A Handler built without a Looper argument binds to the Looper of the thread creating it; as
     * a field initializer, that is the activity's main thread.
     */
    public Handler myHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // A message without the key reads as 0, which equals FAIL.
            int state = msg.getData().getInt("Result");
            switch (msg.what) {
                case SET_TIME:
                    if (state == FAIL) {
                        Toast.makeText(RemoteForSpanishActivity.this,
                                R.string.set_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RemoteForSpanishActivity.this,
                                R.string.set_success, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // A connection toast is shown whatever the result value is.
                case CONNECT:
                    Toast.makeText(RemoteForSpanishActivity.this,
                            R.string.connect_fail, Toast.LENGTH_SHORT).show();
                    break;
                case GET_BRIGHT:
                    if (state == SUCCESS) {
                        // For example, current_bright 15 gives (16 * 100) / 32 = 50.
                        progressBar.setProgress((current_bright + 1) * 100 / 32);
                        functionCount.setText(current_bright + "");
                    }
                    break;
                // current_bright was already changed by AddBright or ReduceBright before sending,
                // so this redraw shows the requested level.
                case SET_BRIGHT:
                    if (state == SUCCESS) {
                        progressBar.setProgress((current_bright + 1) * 100 / 32);
                        functionCount.setText(current_bright + "");
                    }
                    break;
                // currentProgramNO and currentProgramSum come from the 0x70 reply just handled.
                // With a sum of 5, a current number of 3 plays 4 when stepping forward, and a
                // current number of 5 shows the last-program toast.
                case GET_PROGRAM_NO:
                    if (state == SUCCESS) {
                        programCount.setText(currentProgramSum + "");
                        if (isProgramAdd) {
                            // 播放下一个节目
                            if (currentProgramNO <= 0) {
                                currentProgramNO = 0;
                            }
                            if (currentProgramNO >= currentProgramSum) {
                                Toast.makeText(RemoteForSpanishActivity.this, R.string.isLastProgram, Toast.LENGTH_SHORT).show();
                            } else {
                                currentProgramNO = currentProgramNO + 1;
                                byte[] data = {(byte) currentProgramNO};
                                selectPlay(data, (byte) 0);
                            }
                        } else {
                            // 播放上一个节目
                            if (currentProgramNO <= 1) {
                                currentProgramNO = 1;
                            }
                            if (currentProgramNO == 1) {
                                Toast.makeText(RemoteForSpanishActivity.this, R.string.IsSmallestProgramNo, Toast.LENGTH_SHORT).show();
                            } else {
                                currentProgramNO = currentProgramNO - 1;
                                byte[] data = {(byte) currentProgramNO};
                                selectPlay(data, (byte) 0);
                            }
                        }
                    }
                    break;
                case GET_PROGRAM_SUM:
                    if (state == SUCCESS) {
                        programCount.setText(currentProgramSum + "");
                    }
                    break;
                // The icon follows isOpen as set by the listener; the result value is not checked.
                case SCREEN_SW:
                    if (isOpen) {
                        onOff.setImageResource(R.drawable.ic_on);
                    } else {
                        onOff.setImageResource(R.drawable.ic_off);
                    }
                    break;
                case PLAY_GRAMMA:
                    if (state == SUCCESS)
                        Toast.makeText(RemoteForSpanishActivity.this,
                                R.string.successful, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(RemoteForSpanishActivity.this,
                                R.string.failed, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    /**
     * 初始化控件
     */
    private void initView() {
        // This runs after ButterKnife.bind, so tv_text is set either way before its window token
        // is used.
        tv_screen_name = (TextView) findViewById(R.id.tv_screen_name);
        tv_text = (CustomEditText) findViewById(R.id.tv_text);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tv_text.getWindowToken(), 0);
    }

    /**
     * 设置系统时间
     */
    public void Timing(View v) {
        // Direct mode sends set_time(1, 0, 0, 0, 0, 0, 0, 0). Relay mode sends the same eight
        // values, 1 and then seven zeros, with socket index 0, so a one-value reply lands in the
        // generic SET_TIME toast branch.
        if (MyApplication.NetworkMode == 1) {
            if (strIP != null && idCode != null) {
                byte[] data = ControlGetProtocol.set_time(1, 0, 0, 0, 0, 0, 0, 0);
                netSend.sendSimpleData(data, strIP, nPort, 0, mac, (byte) 0x47);
            }
        } else {
            int[] data = new int[8];
            data[0] = 1;
            for (int i = 0; i < 7; i++) {
                data[i + 1] = 0;
            }
            serverSeding(0, mac, data, "Time");
        }
    }

    /**
     * 获取亮度
     */
    public void getBright() {
        // brightMode is set before sending, so the 0x46 reply is read as a level query whichever
        // mode is used.
        brightMode = GET_BRIGHT;
        if (MyApplication.NetworkMode == 1) {
            if (strIP != null && idCode != null) {
                byte[] data = ControlGetProtocol.get_bright();
                netSend.sendSimpleData(data, strIP, nPort, 0, mac, (byte) 0x46);
            }
        } else {
            serverSeding(0, mac, null, "Bright");
        }
    }

    /**
     * 获取当前节目序号
     */
    public void getProgramNo() {
        // This method leaves the direction flags alone; programAdd and programMinus set them
        // before calling it.
        if (MyApplication.NetworkMode == 1) {
            if (strIP != null && idCode != null) {
                byte[] data = ControlGetProtocol.getProgramNo();
                netSend.sendSimpleData(data, strIP, nPort, 0, mac, (byte) 0x70);
            }
        } else {
            serverSeding(0, mac, null, "getProgramNo");
        }
    }

    /**
     * 增加亮度
     *
     * @param v
     */
    public void AddBright(View v) {
        // brightMode is set first so the reply counts as a set. At 31 only a toast is shown.
        // Otherwise the level is raised locally and 24 copies of it are sent; for example, 30
        // sends 31 in every slot. The relay path uses SET_BRIGHT as its socket index, so a
        // positive one-value reply posts SET_BRIGHT, and a zero reply posts the failed-set toast.
        brightMode = SET_BRIGHT;
        int[] setBrightData = new int[24];

        if (current_bright <= 0) {
            current_bright = 0;
        }
        if (current_bright >= 31) {
            current_bright = 31;
            Toast.makeText(RemoteForSpanishActivity.this, R.string.tisIsHighestBrightness, Toast.LENGTH_SHORT).show();
        } else {
            current_bright += 1;
            for (int i = 0; i < 24; i++) {
                setBrightData[i] = current_bright;
            }
            if (MyApplication.NetworkMode == 1) {
                byte[] data = ControlGetProtocol.set_bright(setBrightData);
                netSend.sendSimpleData(data, strIP, nPort, 0, mac, (byte) 0x46);
            } else {
                serverSeding(SET_BRIGHT, mac, setBrightData, "Bright");
            }
            // This toast is shown right after sending, before any reply arrives.
            Toast.makeText(RemoteForSpanishActivity.this, R.string.brightAdd, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 降低亮度
     *
     * @param v
     */
    public void ReduceBright(View v) {
        // At 0 only a toast is shown. From 1, the level 0 is sent in all 24 slots.
        brightMode = SET_BRIGHT;
        int[] setBrightData = new int[24];
        if (current_bright <= 0) {
            current_bright = 0;
            Toast.makeText(RemoteForSpanishActivity.this, R.string.tisIsLowestBrightness, Toast.LENGTH_SHORT).show();
        } else {
            current_bright -= 1;
            for (int i = 0; i < 24; i++) {
                setBrightData[i] = current_bright;
            }
            if (MyApplication.NetworkMode == 1) {
                byte[] data = ControlGetProtocol.set_bright(setBrightData);
                netSend.sendSimpleData(data, strIP, nPort, 0, mac, (byte) 0x46);
            } else {
                serverSeding(SET_BRIGHT, mac, setBrightData, "Bright");
            }
            Toast.makeText(RemoteForSpanishActivity.this, R.string.brightReduc, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取屏幕开关
     */
    public void getSwScreen() {
        // Query only; the 0x76 reply sets isOpen and redraws the switch icon.
        if (MyApplication.NetworkMode == 1) {
            if (strIP != null && idCode != null) {
                byte[] data = ControlGetProtocol.getScreenSwitch();
                netSend.sendSimpleData(data, strIP, nPort, 0, mac, (byte) 0x76);
            }
        } else {
            serverSeding(0, mac, null, "ScreenSwitch");
        }
    }

    /**
     * 设置屏幕开关
     *
     * @param v
     */
    public void setSwScreen(View v) {
        // isOpen changes only when a reply arrives. Direct mode passes the current state to
        // setScreenSwitch. Relay mode sends 0 while open and 1 while closed, with SCREEN_SW as its
        // index, so the one-value reply is taken as the new state.
        if (MyApplication.NetworkMode == 1) {
            if (strIP != null && idCode != null) {
                byte[] data = ControlGetProtocol.setScreenSwitch(isOpen);
                netSend.sendSimpleData(data, strIP, nPort, 0, mac, (byte) 0x76);
                isSreenSw = true;
            }
        } else {
            int[] data = new int[1];
            if (isOpen) {
                data[0] = 0x00;
            } else {
                data[0] = 0x01;
            }
            serverSeding(SCREEN_SW, mac, data, "ScreenSwitch");
            isSreenSw = true;
        }
    }

    /*
     * 0~9对应的点击触发事件.
     */
    public void key_0(View v) {
        setKeyInput("0");
    }

    public void key_1(View v) {
        setKeyInput("1");
    }

    /**
     * Every digit handler appends its character to inputText through this method.
     */
    private void setKeyInput(String number) {
        inputText.input(number);
    }

    public void key_2(View v) {
        setKeyInput("2");
    }

    public void key_3(View v) {
        setKeyInput("3");
    }

    public void key_4(View v) {
        setKeyInput("4");
    }

    public void key_5(View v) {
        setKeyInput("5");
    }

    public void key_6(View v) {
        setKeyInput("6");
    }

    public void key_7(View v) {
        setKeyInput("7");
    }

    public void key_8(View v) {
        setKeyInput("8");
    }

    public void key_9(View v) {
        setKeyInput("9");
    }

    /**
     * Checks run in this order: empty, above currentProgramSum, zero. Only input that passes all
     * three is added to tv_text's list. Rejected input stays in the box, unlike in runWithoutSave.
     */
    public void add(View v) {
        if (inputText.inputIsNull()) {
            // 若输入框为空则提示按数字键
            Toast.makeText(RemoteForSpanishActivity.this, R.string.PressNumberKey, Toast.LENGTH_SHORT).show();
        } else if (inputText.inputBeyondMax(currentProgramSum)) {
            // 若输入的内容大于节目总数
            Toast.makeText(RemoteForSpanishActivity.this, R.string.program_beyond_max, Toast.LENGTH_SHORT).show();
        } else if (inputText.inputIsZero()) {
            // 若输入为零
            Toast.makeText(RemoteForSpanishActivity.this, R.string.program_might_not_be_zero, Toast.LENGTH_SHORT).show();
        } else {
            // 往文本框中装载节目序号
            tv_text.addProgramNum(inputText.getProgramNum());
        }
    }

    /**
     * tv_text's list is changed only when clearInput returns false.
     */
    public void del(View v) {
        if (!inputText.clearInput()) {
            // 输入框有值时, 优先清除输入框中的值
            tv_text.deleteProgramNums();
        }
    }

    /**
     * The exit command is sent first, and then the local entry state is cleared.
     */
    public void esc(View v) {
        exitToNomal();
        inputText.clearInput();
        onDemandNum.setText("");
        tv_text.clearProgramNums();
    }

    public void save(View v) {

        // Each number is parsed and narrowed to a byte, and the list is sent with the save flag 1.
        // For example, ["2", "5"] becomes {8, 1, 2, 2, 5} in selectPlay.
        List<String> inputProgramNums = tv_text.getProgramNums();
        if (inputProgramNums.isEmpty()) {
            Toast.makeText(RemoteForSpanishActivity.this, R.string.programFormatWrong, Toast.LENGTH_SHORT).show();
        } else {
            byte[] data = new byte[inputProgramNums.size()];
            for (int i = 0; i < inputProgramNums.size(); i++) {
                data[i] = (byte) Integer.parseInt(inputProgramNums.get(i));
            }
            selectPlay(data, (byte) 1);
            onDemandNum.setText("");
        }
    }

    /* 轮播模式-播放 */
    public void runWithoutSave(View v) {
        // With the box empty, the list from getProgramNumsRun is played with save flag 0.
        // Otherwise the typed number is checked and played on its own, and rejected input is
        // cleared.
        if (inputText.inputIsNull()) {
            List<String> inputProgramNums = tv_text.getProgramNumsRun();
            if (inputProgramNums.isEmpty()) {
                Toast.makeText(RemoteForSpanishActivity.this, R.string.programFormatWrong, Toast.LENGTH_SHORT).show();
            } else {
                byte[] data = new byte[inputProgramNums.size()];
                for (int i = 0; i < inputProgramNums.size(); i++) {
                    data[i] = (byte) Integer.parseInt(inputProgramNums.get(i));
                }
                selectPlay(data, (byte) 0);
                onDemandNum.setText("");
            }
        } else if (inputText.inputBeyondMax(currentProgramSum)) {
            // 若输入的内容大于节目总数
            Toast.makeText(RemoteForSpanishActivity.this, R.string.program_beyond_max, Toast.LENGTH_SHORT).show();
            inputText.clearInput();
        } else if (inputText.inputIsZero()) {
            // 若输入为零
            Toast.makeText(RemoteForSpanishActivity.this, R.string.program_might_not_be_zero, Toast.LENGTH_SHORT).show();
            inputText.clearInput();
        } else {
            // 正常情况
            byte[] data = new byte[1];
            String num_str = inputText.getProgramNum();
            // The typed number is narrowed to one byte before sending.
            data[0] = (byte) Integer.valueOf(num_str).intValue();
            onDemandNum.setText(num_str);
            selectPlay(data, (byte) 0);
        }
    }

    /**
     * 播放下一个节目
     *
     * @param v
     */
    public void programAdd(View v) {
        // The direction flags are read when the 0x70 reply is handled, so they are set before the request.
        isProgramAdd = true;
        programAddOrMinus = true;
        getProgramNo();
    }

    /**
     * 播放上一个节目
     *
     * @param v
     */
    public void programMinus(View v) {
        // Same as programAdd, but the reply handler steps to the previous program.
        isProgramAdd = false;
        programAddOrMinus = true;
        getProgramNo();
    }

    /**
     * 指定节目播放
     *
     * @param playNum 节目序号
     */
    public boolean selectPlay(byte[] playNum, byte save) {
        // All callers here ignore the returned flag.
        if (strIP == null || idCode == null)
            return false;

        // 数据格式: 命令字 8, 是否保存, 节目个数, 节目序号列表
        byte[] playBytes = new byte[playNum.length + 3];
        // For example, playNum {3} with save 0 becomes {8, 0, 1, 3}. The frame always goes through
        // sendSimpleData to the direct address, whatever NetworkMode is.
        playBytes[0] = 8;
        playBytes[1] = save;
        playBytes[2] = (byte) playNum.length;
        System.arraycopy(playNum, 0, playBytes, 3, playNum.length);
        byte[] data = ControlGetProtocol.packForeignData(playBytes, 0, 1);
        netSend.sendSimpleData(data, strIP, nPort, 0, mac,(byte) 0x7b);

        return true;
    }

    public void exitToNomal() {
        // An empty list with save 1 becomes {8, 1, 0}.
        byte[] data = new byte[0];
        selectPlay(data, (byte) 1);
    }

    /**
     * With FUNCTION_SOUND selected, the default branch does nothing.
     */
    public void addFunction(View v) {
        switch (functionNo) {
            case FUNCTION_BRIGHT:
                AddBright(v);
                break;
            default:
                break;
        }
    }

    public void minusFunction(View v) {
        switch (functionNo) {
            case FUNCTION_BRIGHT:
                ReduceBright(v);
                break;
            default:
                break;
        }
    }

    /**
     * The bar is reset to 0 until the brightness reply repaints it through GET_BRIGHT.
     */
    public void brightEnable(View v) {
        functionNo = FUNCTION_BRIGHT;
        functionName.setText(getResources().getString(R.string.brightness));
        progressBar.setProgress(0);
        getBright();
    }

    /**
     * Shows the stored current_volume without querying the display.
     */
    public void soundEnable(View v) {
        functionNo = FUNCTION_SOUND;
        functionName.setText(getResources().getString(R.string.volume));
        progressBar.setProgress(0);
        functionCount.setText(String.valueOf(current_volume));
    }

    /**
     * 帮助弹窗
     *
     * @param v
     */
    @SuppressLint("InflateParams")
    public void functionConfirm(View v) {
        // The help image is chosen from the saved "language" preference. "cn" and "big5" share the
        // Chinese image. "system" falls back to the device locale, zh or en. Any other value keeps
        // the image from the layout.
        LayoutInflater helpTip_inflater = LayoutInflater.from(this);
        View vHelpTip = helpTip_inflater
                .inflate(R.layout.dialog_helptip, null, false);

        //show help information
        ImageView iv_content = (ImageView) vHelpTip
                .findViewById(R.id.iv_content_helpTip);

        String language = PreferenceUtil.getString(this, "language", "system");
        switch (language) {
            case "cn":
                iv_content.setImageResource(R.drawable.remote_help_zh);
                break;
            case "big5":
                iv_content.setImageResource(R.drawable.remote_help_zh);
                break;
            case "en":
                iv_content.setImageResource(R.drawable.remote_help_en);
                break;
            case "system":
                String sysLanguage = Locale.getDefault().getLanguage();
                switch (sysLanguage) {
                    case "zh":
                        iv_content.setImageResource(R.drawable.remote_help_zh);
                        break;
                    case "en":
                        iv_content.setImageResource(R.drawable.remote_help_en);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // The content view is set after show(), since AlertDialog installs its own layout when
        // first shown and would replace a view set earlier.
        helpDialog.show();
        helpDialog.getWindow().setContentView(vHelpTip);
    }

    /**
     * 服务器发送数据
     */
    public void serverSeding(int socketIndex, String macStr, int[] value, String cmdName) {
        // Credentials are read again from shared preferences on each call. socketIndex is passed
        // through so a one-value relay reply can be matched in onBackBytes.
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
        String userName = sharedPreferencesUtil.load(R.string.userName);
        String userPassword = sharedPreferencesUtil.load(R.string.userPassword);
        netSend.sendSimpleData_Server(socketIndex, macStr, value, userName, userPassword, cmdName);
    }
}
