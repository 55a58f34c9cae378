/*
 * Lets the user read and change an LED screen's power state: a daily on/off timing schedule and an
 * immediate on/off switch. In NetworkMode 1 each request goes straight to the screen's IP address
 * and port; otherwise it is a server call with the user's stored credentials. Every request is
 * tagged with a socket index. Replies arrive in onBackBytes, which parses them into the shared
 * hour/minute fields and screenOn and then posts a message to mHandler, which updates the switches
 * or shows a toast. On opening, the instant state is read first, and handling that reply starts
 * the timing read.
 */
package com.solnetia.ledcenter3.interact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.Group;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.protocol.ControlGetProtocol;
import com.solnetia.ledcenter3.protocol.NetWorkSendProtocol;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.utils.SharedPreferencesUtil;
import com.solnetia.ledcenter3.view.HeaderView;

import java.util.Locale;

public class ScreenTurnActivity extends BaseActivity implements View.OnClickListener
        , NetWorkSendProtocol.OnTcpNetWorkListener
        , NumberPicker.OnValueChangeListener {

    HeaderView header;

    Switch enableTurn;
    TextView timeOn;
    TextView timeOff;

    NumberPicker pickerHourOn;
    NumberPicker pickerMinOn;

    NumberPicker pickerHourOff;
    NumberPicker pickerMinOff;

    Group groupOnOff;
    Group groupOn;
    Group groupOff;

    Switch instantOn;

    /**
     * Taken from the launching intent. When it is absent, every send method returns without
     * sending, so the page keeps its default values.
     */
    private ScreenNode screenNode;

    /**
     * The schedule is held as plain integers, starting at 08:00 on and 22:00 off. The pickers and
     * timing replies overwrite these values, and setOnoff sends them as they are.
     */
    public int nHourOn = 8;
    public int nMinuteOn = 0;
    public int nHourOff = 22;
    public int nMinuteOff = 0;

    private NetWorkSendProtocol netSend;

    /**
     * Last instant on/off state reported by the screen. Replies set it, and mHandler copies it to
     * instantOn.
     */
    private boolean screenOn = false;

    /**
     * Each request passes its socket index to the send call, and the same index comes back as
     * socketindex so onBackBytes can route the reply.
     */
    public static final int SOCKET_INDEX_TIMING_GET = 0;   //定时开关屏取参
    public static final int SOCKET_INDEX_TIMING_SET = 1;   //定时开关屏设参
    public static final int SOCKET_INDEX_INSTANT_GET = 2;   //即时开关屏取参
    public static final int SOCKET_INDEX_INSTANT_SET = 3;   //即时开关屏设参

    /**
     * Codes that onBackBytes posts to mHandler. A code with no case below leaves the widgets
     * unchanged.
     */
    public static final int WHAT_TIMING_OFF = 0;           //定时开关屏 - 关
    public static final int WHAT_TIMING_ON = 0x11;        //定时开关屏 - 开
    public static final int WHAT_SET_TIMING = 0x21;        //定时开关屏 - 设置
    public static final int WHAT_INSTANT_GET = 0x30;        //即时开关屏 - 读参
    public static final int WHAT_INSTANT = 0x40;           //即时开关屏 - 设参


    /**
     * Created on the thread that builds the activity, so its callback runs on that thread.
     * onBackBytes changes widgets only through these messages. Returning false lets the Handler's
     * own handleMessage receive the message too.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_TIMING_ON:
                    enableTurn.setChecked(true);
                    break;
                case WHAT_TIMING_OFF:
                    enableTurn.setChecked(false);
                    break;
                case WHAT_SET_TIMING:
                    Toast.makeText(ScreenTurnActivity.this, R.string.set_success, Toast.LENGTH_SHORT).show();
                    break;
                case WHAT_INSTANT_GET:
                    // Setting instantOn from code does not reach btnClick, because the binding
                    // listens for clicks, not checked changes, so no set request is sent again.
                    // The timing read starts only after the instant read has replied, so the two
                    // requests run one after the other.
                    instantOn.setChecked(screenOn);
                    getOnoff();
                    break;
                case WHAT_INSTANT:
                    instantOn.setChecked(screenOn);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_turn);
        // Binding must come before any use of the view fields below, including header.
        ButterKnife.bind(this);
        header.setListener(this);

        screenNode = (ScreenNode) getIntent().getSerializableExtra("ScreenNode");

        // The pickers keep their default minimum of 0, which gives 0–23 hours and 0–59 minutes.
        pickerHourOn.setMaxValue(23);
        pickerHourOff.setMaxValue(23);

        pickerMinOn.setMaxValue(59);
        pickerMinOff.setMaxValue(59);

        pickerHourOn.setOnValueChangedListener(this);
        pickerHourOff.setOnValueChangedListener(this);
        pickerMinOn.setOnValueChangedListener(this);
        pickerMinOff.setOnValueChangedListener(this);

        netSend = new NetWorkSendProtocol();
        netSend.setListener(this);

        // Starts the read chain. The checked-change listener below is in place before any reply
        // reaches enableTurn, because replies only reach it through mHandler messages, which are
        // handled after onCreate returns.
        getSwScreen();

        // The listener fires only when the checked state actually changes. Turning on shows both
        // time rows, formatted from the current fields; for example, 8 and 0 give "08 : 00".
        // Turning off hides those rows and both picker groups.
        enableTurn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // TODO: 在获取到开屏时间后，根据开关的状态调整其可见性
                if (isChecked){
                    groupOnOff.setVisibility(View.VISIBLE);

                    String sTimeOn = String.format(Locale.getDefault(),"%02d : %02d", nHourOn, nMinuteOn);
                    timeOn.setText(sTimeOn);

                    String sTimeOff = String.format(Locale.getDefault(),"%02d : %02d", nHourOff, nMinuteOff);
                    timeOff.setText(sTimeOff);
                } else{
                    groupOnOff.setVisibility(View.GONE);
                    groupOn.setVisibility(View.GONE);
                    groupOff.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Either picker of a pair rereads both pickers of that pair. For example, moving the hour
        // to 7 while the minute picker shows 30 stores 7 and 30 and shows "07 : 30".
        switch (picker.getId()) {
            case R.id.picker_hour_on_sTurn:
            case R.id.picker_min_on_sTurn:
                nHourOn = pickerHourOn.getValue();
                nMinuteOn = pickerMinOn.getValue();
                String sTimeOn = String.format(Locale.getDefault(),"%02d : %02d",nHourOn,nMinuteOn);
                timeOn.setText(sTimeOn);
                break;
            case R.id.picker_hour_off_sTurn:
            case R.id.picker_min_off_sTurn:
                nHourOff = pickerHourOff.getValue();
                nMinuteOff = pickerMinOff.getValue();
                String sTimeOff = String.format(Locale.getDefault(),"%02d : %02d",nHourOff,nMinuteOff);
                timeOff.setText(sTimeOff);
                break;
        }

    }

    /**
     * Opening one picker group always closes the other one. Before showing a group, the stored
     * time is loaded into its pickers, so they show the current schedule rather than their last
     * position.
     */
    void btnClick(View view) {
        switch (view.getId()) {
            case R.id.fl_timeOn_screenTurn:
                if (groupOn.isShown()) {
                    groupOn.setVisibility(View.GONE);
                } else {
                    groupOn.setVisibility(View.VISIBLE);
                    groupOff.setVisibility(View.GONE);
                    pickerHourOn.setValue(nHourOn);
                    pickerMinOn.setValue(nMinuteOn);
                }
                break;
            case R.id.fl_timeOff_screenTurn:
                if (groupOff.isShown()) {
                    groupOff.setVisibility(View.GONE);
                } else {
                    groupOn.setVisibility(View.GONE);
                    groupOff.setVisibility(View.VISIBLE);
                    pickerHourOff.setValue(nHourOff);
                    pickerMinOff.setValue(nMinuteOff);
                }
                break;
            case R.id.sw_instant_screenTurn:
                    // The switch has already toggled itself on screen. The request is built from
                    // screenOn, and handling the reply sets instantOn back to the state the screen
                    // reports.
                    setSwScreen();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left_header:
                onBackPressed();
                break;
            case R.id.btn_right_header:
                // Sends the current timing schedule.
                setOnoff();
                break;
            case R.id.btn_right2_header:
                // Rereads the instant state, which again leads on to the timing read.
                getSwScreen();
                break;
        }
    }


    /**
     * Sends the schedule with flag 1 when enableTurn is checked and 0 otherwise. It reads the
     * fields rather than the pickers; onValueChange keeps the fields in step with the pickers.
     */
    public void setOnoff() {
        if (null != screenNode) {
            if (MyApplication.NetworkMode == 1) {
                byte[] netWorkData;
                //（1=开 0=关，开始时分，结束时分）
                if (!enableTurn.isChecked()) {
                    netWorkData = ControlGetProtocol.set_screen_open(0, nHourOn, nMinuteOn, nHourOff, nMinuteOff);
                } else {
                    netWorkData = ControlGetProtocol.set_screen_open(1, nHourOn, nMinuteOn, nHourOff, nMinuteOff);
                }

                // SOCKET_INDEX_TIMING_SET tags the reply so onBackBytes can show the success
                // toast.
                netSend.sendSimpleData(netWorkData, screenNode.getIpAddress(), screenNode.getIpPort(), SOCKET_INDEX_TIMING_SET,
                        screenNode.getMacAddress(), (byte) 69);
            } else {
                // The server form carries the same data as an array [flag, hourOn, minuteOn,
                // hourOff, minuteOff], for example [1, 8, 0, 22, 0].
                int[] values = new int[5];
                if (enableTurn.isChecked()) {
                    values[0] = 1;
                } else {
                    values[0] = 0;
                }
                values[1] = nHourOn;
                values[2] = nMinuteOn;
                values[3] = nHourOff;
                values[4] = nMinuteOff;

                // Credentials are loaded from preferences on every call, so a changed login takes
                // effect at the next request.
                SharedPreferencesUtil mUtil = new SharedPreferencesUtil(getApplicationContext());
                String userName = mUtil.load(R.string.userName);
                String userPassword = mUtil.load(R.string.userPassword);

                netSend.sendSimpleData_Server(SOCKET_INDEX_TIMING_SET, screenNode.getMacAddress(), values,
                        userName, userPassword,
                        "ReadScreenOpen");
            }

        }
    }

    /**
     * Called from mHandler once an instant read has replied. Its reply is parsed under
     * SOCKET_INDEX_TIMING_GET.
     */
    public void getOnoff() {
        if (null != screenNode) {
            if (MyApplication.NetworkMode == 1) {
                byte[] netWorkData = ControlGetProtocol.read_screen_open();

                netSend.sendSimpleData(netWorkData, screenNode.getIpAddress(), screenNode.getIpPort(), SOCKET_INDEX_TIMING_GET,
                        screenNode.getMacAddress(), (byte) 69);
            } else {
                SharedPreferencesUtil mUtil = new SharedPreferencesUtil(getApplicationContext());
                String userName = mUtil.load(R.string.userName);
                String userPassword = mUtil.load(R.string.userPassword);

                netSend.sendSimpleData_Server(SOCKET_INDEX_TIMING_GET, screenNode.getMacAddress(), null,
                        userName, userPassword,
                        "ReadScreenOpen");
            }
        }
    }


    /**
     * Reads the immediate on/off state. Its reply updates screenOn and then starts getOnoff.
     */
    public void getSwScreen() {
        if (null != screenNode) {
            if (MyApplication.NetworkMode == 1) {
                byte[] netWorkData = ControlGetProtocol.getScreenSwitch();

                netSend.sendSimpleData(netWorkData, screenNode.getIpAddress(), screenNode.getIpPort(), SOCKET_INDEX_INSTANT_GET,
                        screenNode.getMacAddress(), (byte) 118);
            } else {
                SharedPreferencesUtil mUtil = new SharedPreferencesUtil(getApplicationContext());
                String userName = mUtil.load(R.string.userName);
                String userPassword = mUtil.load(R.string.userPassword);

                netSend.sendSimpleData_Server(SOCKET_INDEX_INSTANT_GET, screenNode.getMacAddress(), null,
                        userName, userPassword,
                        "ScreenSwitch");
            }
        }
    }

    public void setSwScreen() {
        if (null != screenNode) {
            if (MyApplication.NetworkMode == 1) {
                // In mode 1 the last reported state is passed to setScreenSwitch unchanged.
                byte[] netWorkData = ControlGetProtocol.setScreenSwitch(screenOn);

                netSend.sendSimpleData(netWorkData, screenNode.getIpAddress(), screenNode.getIpPort(), SOCKET_INDEX_INSTANT_SET,
                        screenNode.getMacAddress(), (byte) 118);
            } else {
                SharedPreferencesUtil mUtil = new SharedPreferencesUtil(getApplicationContext());
                String userName = mUtil.load(R.string.userName);
                String userPassword = mUtil.load(R.string.userPassword);

                int[] values = new int[1];

                // Server mode sends the opposite of the last reported state: 0 when screenOn is
                // true and 1 when it is false.
                if (screenOn) {
                    values[0] = 0;
                } else {
                    values[0] = 1;
                }

                netSend.sendSimpleData_Server(SOCKET_INDEX_INSTANT_SET, screenNode.getMacAddress(), values,
                        userName, userPassword,
                        "ScreenSwitch");
            }
        }
    }

    @Override
    public void breakSocket(int type) {
    }

    @Override
    public void onBackBytes(int[] arrByte, int socketindex) {
        Log.e("socketindex", String.valueOf(socketindex));
        switch (socketindex) {
            // A mode 1 reply holds the status at index 13 and hourOn, minuteOn, hourOff and
            // minuteOff at 14–17, so it needs at least 18 elements.
            case SOCKET_INDEX_TIMING_GET:
                if (MyApplication.NetworkMode == 1) {
                    if (arrByte[13] == 0x01) {
                        nHourOn = arrByte[14];
                        nMinuteOn = arrByte[15];
                        nHourOff = arrByte[16];
                        nMinuteOff = arrByte[17];
                        // An on-hour of 255 restores the 08:00/22:00 defaults and shows the
                        // schedule as off. Any other hour keeps the received times and turns the
                        // switch on.
                        if (nHourOn == 255) {
                            nHourOn = 8;
                            nMinuteOn = 0;
                            nHourOff = 22;
                            nMinuteOff = 0;
                            mHandler.obtainMessage(WHAT_TIMING_OFF).sendToTarget();
                        } else {
                            mHandler.obtainMessage(WHAT_TIMING_ON).sendToTarget();
                        }
                    } else {
                        // A status other than 1 posts 0x12. mHandler has no case for this code, so
                        // enableTurn keeps its state.
                        mHandler.obtainMessage(WHAT_TIMING_ON + 1).sendToTarget();
                    }
                } else {
                    // Server replies are read from the end. For example, in a 30-element reply the
                    // status is at 21 and the four time values are at 22–25.
                    if (arrByte[arrByte.length - 9] == 0x01) {
                        nHourOn = arrByte[arrByte.length - 8];
                        nMinuteOn = arrByte[arrByte.length - 7];
                        nHourOff = arrByte[arrByte.length - 6];
                        nMinuteOff = arrByte[arrByte.length - 5];
                        if (nHourOn == 255) {
                            nHourOn = 8;
                            nMinuteOn = 0;
                            nHourOff = 22;
                            nMinuteOff = 0;
                            mHandler.obtainMessage(WHAT_TIMING_OFF).sendToTarget();
                        } else {
                            mHandler.obtainMessage(WHAT_TIMING_ON).sendToTarget();
                        }
                    } else {
                        mHandler.obtainMessage(WHAT_TIMING_ON + 1).sendToTarget();
                    }
                }
                break;
            case SOCKET_INDEX_TIMING_SET:
                if (MyApplication.NetworkMode == 1) {
                    // Any positive status counts as success and shows the toast; zero or below
                    // shows nothing.
                    if (arrByte[13] > 0) {
                        mHandler.obtainMessage(WHAT_SET_TIMING).sendToTarget();
                    }
                } else {
                    if (arrByte[0] > 0) {
                        mHandler.obtainMessage(WHAT_SET_TIMING).sendToTarget();
                    }
                }
                break;
            case SOCKET_INDEX_INSTANT_GET:
                if (MyApplication.NetworkMode == 1) {
                    // screenOn changes only when the status is 0 or 1, and it then takes the next
                    // element. Any other status keeps the old value, but the message below still
                    // resyncs the switch and starts the timing read.
                    if (arrByte[13] == 0x01) {
                        screenOn = (arrByte[14] != 0);
                    } else if (arrByte[13] == 0x00) {
                        screenOn = (arrByte[14] != 0);
                    }
                } else {
                    // Example: in a 20-element server reply the status is at 8 and the state is at
                    // 9.
                    if (arrByte[arrByte.length - 12] == 0x01) {
                        screenOn = (arrByte[arrByte.length - 11] != 0);
                    } else if (arrByte[arrByte.length - 12] == 0x00) {
                        screenOn = (arrByte[arrByte.length - 11] != 0);
                    }
                }
                mHandler.obtainMessage(WHAT_INSTANT_GET).sendToTarget();
                break;
            case SOCKET_INDEX_INSTANT_SET:
                if (MyApplication.NetworkMode == 1) {
                    if (arrByte[13] == 0x01) {
                        screenOn = (arrByte[14] != 0);
                    } else if (arrByte[13] == 0x00) {
                        screenOn = (arrByte[14] != 0);
                    }
                } else {
                    // Server replies take the state from the first element itself: 1 means on and
                    // 0 means off. Any other value leaves screenOn unchanged.
                    if (arrByte[0] == 0x01) {
                        screenOn = (arrByte[0] != 0);
                    } else if (arrByte[0] == 0x00) {
                        screenOn = (arrByte[0] != 0);
                    }
                }
                // Posted even when screenOn was not updated, so the switch is reset to screenOn
                // after every set reply.
                mHandler.obtainMessage(WHAT_INSTANT).sendToTarget();
                break;
        }
    }

    @Override
    public void onStatus(int socketindex, int model) {

    }


    @Override
    public void onTcpProcess(int socketindex, int nClientId, int sendlength) {

    }
}
