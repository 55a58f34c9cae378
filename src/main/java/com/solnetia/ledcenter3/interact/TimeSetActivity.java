/*
 * Reads and sets the clock of the device described by a ScreenNode. On creation, and when the
 * header's refresh button is pressed, it sends a time query. The reply comes back through
 * onBackBytes, which decodes the date and time values and posts the text to mHandler for display.
 * The user either turns on automatic setting or picks a date, hour, minute and second, and the
 * picker listeners copy these into the nYear..nSecond fields. The header's right button then has
 * setTime pack those fields, plus a weekday from getWeek, into a request.
 * MyApplication.NetworkMode chooses between sending straight to the screen's IP and port or
 * through the server path with the stored user name and password.
 */
package com.solnetia.ledcenter3.interact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.Group;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.protocol.ControlGetProtocol;
import com.solnetia.ledcenter3.protocol.NetWorkSendProtocol;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.utils.SharedPreferencesUtil;
import com.solnetia.ledcenter3.view.HeaderView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own header click listener and as the network listener for both requests it sends, so
 * every reply for this screen arrives in onBackBytes.
 */
public class TimeSetActivity extends BaseActivity implements View.OnClickListener, NetWorkSendProtocol.OnTcpNetWorkListener{

    @BindView(R.id.header_timeSet) HeaderView header;
    @BindView(R.id.tp_second_timeSet) NumberPicker npSecond;
    @BindView(R.id.tp_timeSet) TimePicker timePicker;
    @BindView(R.id.tv_screenTime_timeSet) TextView screenTime;
    @BindView(R.id.sw_auto_timeSet) Switch autoSet;
    @BindView(R.id.fl_date_timeSet) FrameLayout dateFrame;
    @BindView(R.id.fl_time_timeSet) FrameLayout timeFrame;
    @BindView(R.id.tv_date_timeSet) TextView dateSetting;
    @BindView(R.id.tv_time_timeSet) TextView timeSetting;
    @BindView(R.id.dp_timeSet) DatePicker datePicker;
    /**
     * timeGroup is shown and hidden by the time frame click, and datePicker by the date frame
     * click; dateTimeGroup is hidden along with both while automatic setting is on.
     */
    @BindView(R.id.group_time_timeSet) Group timeGroup;
    @BindView(R.id.group_dateNtime_timeSet) Group dateTimeGroup;

    /**
     * Target device, read from the intent extra "ScreenNode"; when it is null, neither the query
     * nor the set request is sent.
     */
    private ScreenNode screenNode; 

    /**
     * Values that setTime sends. nMonth is 1-based (January is 1), unlike Calendar and DatePicker
     * months. Hour, minute and second stay 0 until getCurrentTime or a picker listener sets them.
     */
    public int nYear = 0;
    public int nMonth = 0;
    public int nDay = 0;
    public int nHour = 0;
    public int nMinute = 0;
    public int nSecond = 0;

    /**
     * Request tags passed as the socket index to NetWorkSendProtocol and matched against
     * socketFlag in onBackBytes, which is how a query reply is told apart from a set reply.
     */
    public static final int SOCKETINDEX_GETTIME      = 0;
    public static final int SOCKETINDEX_SETTIME      = 1;

    /**
     * Created while the activity is constructed, so its callback runs on the main looper;
     * onBackBytes posts here instead of touching views itself. Code 0x11 carries the formatted
     * screen time string and 0x21 means the set succeeded; the other codes show nothing.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 0x11:
                    screenTime.setText((String)msg.obj);
                    break;
                case 0x12:

                    break;
                case 0x21:
                    Toast.makeText(TimeSetActivity.this, R.string.set_success, Toast.LENGTH_SHORT).show();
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

        setContentView(R.layout.activity_time_set);

        ButterKnife.bind(this);

        screenNode = (ScreenNode) getIntent().getSerializableExtra("ScreenNode"); 
        header.setListener(this);
        // The minimum stays at the NumberPicker default of 0, so seconds range from 0 to 59.
        npSecond.setMaxValue(59);

        // Shows hours 0 to 23, matching the hourOfDay value the listener stores in nHour.
        timePicker.setIs24HourView(true);

        // Asks the device for its current clock as soon as the screen opens; the reply fills
        // screenTime.
        getCurrentScreenTime();

        // Checked means the device should set its own clock: the pickers and summary rows are
        // hidden and setTime sends the auto flag. Unchecked resets the fields to the phone's
        // current date and time and shows them, replacing any earlier picker choice.
        autoSet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    dateTimeGroup.setVisibility(View.GONE);
                    timeGroup.setVisibility(View.GONE);
                    datePicker.setVisibility(View.GONE);
                }else {
                    dateTimeGroup.setVisibility(View.VISIBLE);
                    getCurrentDate();
                    dateSetting.setText(String.format(Locale.getDefault(),"%d-%d-%d",nYear,nMonth,nDay));
                    getCurrentTime();
                    timeSetting.setText(String.format(Locale.getDefault(),"%02d:%02d:%02d",nHour,nMinute,nSecond));
                }
            }
        });

        // Seeds the date fields from the phone before init. DatePicker months are 0-based, hence
        // nMonth - 1 here and monthOfYear + 1 in the listener: for March the picker holds 2 and
        // nMonth holds 3.
        getCurrentDate();
        datePicker.init(nYear, nMonth - 1, nDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                nYear = year;
                nMonth = monthOfYear + 1;   
                nDay = dayOfMonth;
                dateSetting.setText(String.format(Locale.getDefault(),"%d-%d-%d",nYear,nMonth,nDay));
            }
        });

        // Only hour and minute change here; the seconds part of the label keeps whatever npSecond
        // last set.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                nHour = hourOfDay;
                nMinute = minute;
                timeSetting.setText(String.format(Locale.getDefault(),"%02d:%02d:%02d",nHour,nMinute,nSecond));
            }
        });

        npSecond.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                nSecond = newVal;
                timeSetting.setText(String.format(Locale.getDefault(),"%02d:%02d:%02d",nHour,nMinute,nSecond));
            }
        });
    }

    /**
     * Toggles the date picker or the time pickers; opening one hides the other, so at most one
     * editor is visible at a time.
     */
    @OnClick({R.id.fl_date_timeSet,R.id.fl_time_timeSet})
    void btnClick(View v){
        switch (v.getId()){
            case R.id.fl_date_timeSet:
                if(datePicker.isShown()){
                    datePicker.setVisibility(View.GONE);
                }else {
                    datePicker.setVisibility(View.VISIBLE);
                    timeGroup.setVisibility(View.GONE);
                }
                break;
            case R.id.fl_time_timeSet:
                if(timeGroup.isShown()){
                    timeGroup.setVisibility(View.GONE);
                }else {
                    timeGroup.setVisibility(View.VISIBLE);
                    datePicker.setVisibility(View.GONE);
                }
                break;
                default:
                    break;
        }
    }

    @Override
    public void onClick(View v) {
        // Header buttons: left leaves the screen, right sends the chosen time, and right2 queries
        // the device clock again.
        switch (v.getId()){
            case R.id.btn_left_header:
                onBackPressed();
                break;
            case R.id.btn_right_header:
                setTime();
                break;
            case R.id.btn_right2_header:
                getCurrentScreenTime();
                break;
                default:
                    break;
        }
    }

    //获取当前日期
    private void getCurrentDate() {
        final Calendar c = Calendar.getInstance();
        nYear = c.get(Calendar.YEAR); //获取当前年份
        // Calendar.MONTH is 0-based, so the +1 stores January as 1 to match the field's
        // convention.
        nMonth = c.get(Calendar.MONTH) + 1;//获取当前月份
        nDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
    }

    //获取当前时间
    private void getCurrentTime(){
        final Calendar c = Calendar.getInstance();
        nHour = c.get(Calendar.HOUR_OF_DAY);
        nMinute = c.get(Calendar.MINUTE);
        nSecond = c.get(Calendar.SECOND);
    }

    /**
     * Sends a time query tagged SOCKETINDEX_GETTIME. In mode 1 the bytes from
     * ControlGetProtocol.get_time go straight to the screen's IP and port. Otherwise the request
     * goes by MAC address through the server path, with the saved user name and password, no
     * payload and the "Time" label.
     */
    private void getCurrentScreenTime(){
        if(screenNode != null){
            byte [] msgBuf = ControlGetProtocol.get_time();
            NetWorkSendProtocol netWorkSendProtocol = new NetWorkSendProtocol();
            netWorkSendProtocol.setListener(this);
            if(MyApplication.NetworkMode == 1){
                netWorkSendProtocol.sendSimpleData(msgBuf,screenNode.getIpAddress(),screenNode.getIpPort(),SOCKETINDEX_GETTIME,screenNode.getMacAddress(), (byte) 71);
            }else{
                SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
                String userName = sharedPreferencesUtil.load(R.string.userName);
                String password = sharedPreferencesUtil.load(R.string.userPassword);
                netWorkSendProtocol.sendSimpleData_Server(SOCKETINDEX_GETTIME,screenNode.getMacAddress(),null,userName, password,"Time");
            }
        }
    }

    /**
     * Sends the chosen clock tagged SOCKETINDEX_SETTIME. Both paths carry the same eight values in
     * the same order: auto flag, year, month, day, hour, minute, second and weekday. Automatic
     * mode sends flag 1 with zeros for the rest.
     */
    private void setTime(){
        if(screenNode != null){
            NetWorkSendProtocol netWorkSendProtocol = new NetWorkSendProtocol();
            if(MyApplication.NetworkMode == 1){

                byte [] msgBuf = null;
                if(autoSet.isChecked()){
                    msgBuf = ControlGetProtocol.set_time(1,0,0,0,0,0,0,0);
                }else {
                    // Weekday of the picked date, Monday 1 through Sunday 7, from the unpadded
                    // year-month-day string that getWeek parses.
                    int week = getWeek(nYear + "-" + nMonth + "-" + nDay);
                    msgBuf = ControlGetProtocol.set_time(0,nYear,nMonth,nDay,nHour,nMinute,nSecond,week);
                }

                netWorkSendProtocol.setListener(this);
                netWorkSendProtocol.sendSimpleData(msgBuf,screenNode.getIpAddress(),screenNode.getIpPort(),SOCKETINDEX_SETTIME,screenNode.getMacAddress(), (byte) 71);
            }else{
                // The server path takes the same values as an int array instead of protocol bytes.
                int [] msgBuf = null;
                if(autoSet.isChecked()){
                    msgBuf = new int[8];
                    for(int i = 0; i< 8; i++) {
                        msgBuf[i] = 0;
                    }
                    msgBuf[0] = 1;
                }else {
                    int week = getWeek(nYear + "-" + nMonth + "-" + nDay);
                    msgBuf = new int[] { 0,nYear,nMonth,nDay,nHour,nMinute,nSecond,week };
                }

                SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
                String userName = sharedPreferencesUtil.load(R.string.userName);
                String password = sharedPreferencesUtil.load(R.string.userPassword);

                netWorkSendProtocol.setListener(this);
                netWorkSendProtocol.sendSimpleData_Server(SOCKETINDEX_SETTIME, screenNode.getMacAddress(), msgBuf, userName, password, "Time");
            }
        }
    }

    @Override
    public void breakSocket(int index) {

    }

    @Override
    public void onTcpProcess(int index, int bytesRead, int totalBytes) {

    }

    @Override
    public void onBackBytes(int[] bytBackMsg, int socketFlag) {

        switch (socketFlag) {
            case SOCKETINDEX_GETTIME: {
                // Mode 1 reply with fixed offsets: status at 13 (1 means valid), then second at
                // 14, minute 15, hour 16, day 18, month 19, and year at 20, counted from 2000.
                if(bytBackMsg[13] == 1 && MyApplication.NetworkMode == 1){

                    String screenTimeString =
                            String.format(Locale.getDefault(),"%d-%d-%d %02d:%02d:%02d",(bytBackMsg[20] + 2000),
                                    bytBackMsg[19],
                                    bytBackMsg[18],
                                    bytBackMsg[16],
                                    bytBackMsg[15],
                                    bytBackMsg[14]);
                    mHandler.obtainMessage(0x11,screenTimeString).sendToTarget();
                }else if(bytBackMsg[bytBackMsg.length - 11] == 1 && MyApplication.NetworkMode != 1){
                    String screenTimeString =
                            String.format(Locale.getDefault(),"%d-%d-%d %02d:%02d:%02d",(bytBackMsg[bytBackMsg.length - 4] + 2000),
                                    bytBackMsg[bytBackMsg.length - 5],
                                    bytBackMsg[bytBackMsg.length - 6],
                                    bytBackMsg[bytBackMsg.length - 8],
                                    bytBackMsg[bytBackMsg.length - 9],
                                    bytBackMsg[bytBackMsg.length - 10]);
                    mHandler.obtainMessage(0x11,screenTimeString).sendToTarget();
                }else{
                    mHandler.obtainMessage(0x12).sendToTarget();
                }
            }

            break;
            // A set reply counts as success when its status value is above zero: byte 13 in mode
            // 1, or the first value on the server path. Success shows a toast through code 0x21.
            case SOCKETINDEX_SETTIME: {
                if(MyApplication.NetworkMode == 1){
                    if(bytBackMsg[13] > 0){
                        mHandler.obtainMessage(0x21).sendToTarget();
                    }else {
                        mHandler.obtainMessage(0x22).sendToTarget();
                    }
                }else{
                    if(bytBackMsg[0] > 0){
                        mHandler.obtainMessage(0x21).sendToTarget();
                    }else {
                        mHandler.obtainMessage(0x22).sendToTarget();
                    }
                }
            }
            break;
                default:
                    break;
        }
    }

    @Override
    public void onStatus(int status, int index) {

    }

    /**
     * 根据日期获取这周的周几 若是星期一 返回 1  星期二 返回 2
     */
    private int getWeek(String strDate) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        // If parsing fails, the exception is only printed and cal keeps the phone's current
        // moment, so today's weekday is returned.
        try {
            date = sdf.parse(strDate);
            cal.setTime(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Calendar.DAY_OF_WEEK counts Sunday as 1, so Sunday moves to 7 and every other day shifts
        // down by one; for example, Wednesday, which is 4, becomes 3.
        if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
            return 7;
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 2) {
            return 1;
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 3) {
            return 2;
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 4) {
            return 3;
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 5) {
            return 4;
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 6) {
            return 5;
        } else if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
            return 6;
        }
        return 1;
    }
}
