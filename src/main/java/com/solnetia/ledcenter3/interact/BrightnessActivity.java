/*
 * Edits a screen's brightness schedule as 24 hourly cells, each holding a level from 0 to 31 or
 * "A" (sent as 32). On start it requests the current table from the screen in the intent, directly
 * or through the relay server depending on MyApplication.NetworkMode. Taps select one hour or a
 * range, and the seek bar and plus/minus buttons write a level into that selection. The header's
 * right button sends all 24 values back. Replies and connection errors reach the UI through a
 * Handler.
 */
package com.solnetia.ledcenter3.interact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 亮度调节，按24个时段设置，"A" 表示自动
 */
public class BrightnessActivity extends BaseActivity implements View.OnClickListener, NetWorkSendProtocol.OnTcpNetWorkListener {

    HeaderView headerView;
    TextView ptime;
    SeekBar seekBar;
    /**
     * Must hold the hour cells in hour order: the tag set in onCreate is the list index and also
     * serves as the hour, and sending reads indices 0 to 23.
     */
    List<TextView> textValues;
    /**
     * Cells of the current two-tap range, with both ends included; it stays empty while zero or
     * one cell is selected.
     */
    List<TextView> selectTime = new ArrayList<>();
    private ScreenNode screenNode;
    /**
     * -1 means not chosen. startTime alone selects one hour; once endTime is also set, the cells
     * between the two are held in selectTime.
     */
    private int startTime = -1;
    private int endTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brightness);
        ButterKnife.bind(this);

        // May be null; getScreenData and the send path then send nothing.
        screenNode = (ScreenNode) getIntent().getSerializableExtra("ScreenNode");
        headerView.setListener(this);
        getScreenData();

        for (int i = 0; i < textValues.size(); i++) {
            textValues.get(i).setTag(i);
            // Three-state selection. The first tap picks a start hour and moves the seek bar to
            // its level. A second tap on the same cell cancels it, while a tap on another cell
            // selects the whole range. A further tap clears the range and starts again from the
            // tapped cell.
            textValues.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String time = ((TextView) v).getText().toString();
                    int value;
                    // "A" (auto) becomes 32, one past the highest numeric level, which matches the
                    // plus button's cap of 32.
                    if ("A".equals(time)) {
                        value = 32;
                    } else {
                        value = Integer.valueOf(time);

                    }
                    if (startTime == -1) {
                        v.setSelected(true);
                        startTime = (int) v.getTag();
                        ptime.setText(startTime + " - " + (startTime+1));
                        // setProgress fires onProgressChanged when the value changes. Because
                        // selectTime is empty at this point, it writes the same level back into
                        // the start cell only.
                        seekBar.setProgress(value);
                    } else if (endTime == -1) {
                        if ((int) v.getTag() == startTime) {
                            v.setSelected(false);
                            startTime = -1;
                            ptime.setText("0 - 24");
                        } else {
                            v.setSelected(true);
                            endTime = (int) v.getTag();
                            // The range runs from the smaller index to the larger, whichever was
                            // tapped first. Example: start 20 and end 17 give tstart 17 and i = 4,
                            // so cells 17 to 20 are selected and the label reads "17 - 21".
                            int tstart = (startTime > endTime) ? endTime : startTime;
                            int i = Math.abs(endTime - startTime)+1;
                            for (int j = 0; j < i; j++) {
                                TextView t = textValues.get(tstart + j);
                                selectTime.add(t);
                                t.setSelected(true);
                            }
                            ptime.setText(tstart + " - " + (tstart + i));
                        }
                    } else {
                        for (int j = 0; j<selectTime.size(); j++) {
                            TextView t = selectTime.get(j);
                            t.setSelected(false);
                        }
                        // The old range is cleared before setProgress below; otherwise the
                        // listener would write the new cell's level across the old range.
                        selectTime.clear();
                        endTime = -1;

                        v.setSelected(true);
                        startTime = (int) v.getTag();
                        ptime.setText(startTime + " - " + (startTime+1));
                        seekBar.setProgress(value);
                    }

                }
            });

        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress above 31 is shown as "A". The level goes to the range if one exists,
                // else to the single start cell, else to all 24 cells, so moving the bar with
                // nothing selected sets the whole day.
                String text = progress > 31 ? "A" : String.valueOf(progress);
                if (selectTime.isEmpty()) {
                    if (startTime != -1) {
                        textValues.get(startTime).setText(text);
                    } else {
                        for (int i = 0; i < textValues.size(); i++) {
                            textValues.get(i).setText(text);
                        }
                    }
                } else {
                    for (int i = 0; i<selectTime.size(); i++) {
                        selectTime.get(i).setText(text);
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Plus and minus step the seek bar by one within 0 to 32. The resulting onProgressChanged
     * applies the level to the selection, just as a drag would.
     */
    void btnClick(View view) {
        int progress = seekBar.getProgress();
        switch (view.getId()) {

            case R.id.ib_reduce_brightness:
                if (progress == 0) {
                    return;
                }
                seekBar.setProgress((progress - 1));
                break;
            case R.id.ib_plus_brightness:
                if (progress == 32) {
                    return;
                }
                seekBar.setProgress((progress + 1));
                break;

        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_right2_header:
                // Reads the table from the screen again; the cells are overwritten once the reply
                // arrives.
                getScreenData();
                break;
            case R.id.btn_left_header:
                onBackPressed();
                break;

            case R.id.btn_right_header:
                //设置屏幕亮度
                if (screenNode !=null) {
                    NetWorkSendProtocol netWorkSendProtocol = new NetWorkSendProtocol();
                    // Turns the cells back into levels, with "A" becoming 32, in the same 0 to 23
                    // order used when the reply was unpacked.
                    int[] bright = new int[24];
                    for (int i = 0; i< 24; i++) {
                        String text = textValues.get(i).getText().toString();
                        if ("A".equals(text)) {
                            bright[i]= 32;
                        } else {
                            bright[i] = Integer.valueOf(text);
                        }
                    }
                    netWorkSendProtocol.setListener(this);
                    // NetworkMode 1 sends straight to the screen's address and port. Any other
                    // value goes through the relay server, using the credentials
                    // AppSettingActivity saved after its login. The first int argument is 2 here
                    // and 1 in getScreenData, and onBackBytes treats type 1 as the read reply and
                    // type 2 as the write reply.
                    if (MyApplication.NetworkMode == 1) {
                        netWorkSendProtocol.sendSimpleData(ControlGetProtocol.set_bright(bright), screenNode.getIpAddress(), screenNode.getIpPort(), 2, screenNode.getMacAddress(), (byte) 0x46);
                    } else {
                        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
                        String user = sharedPreferencesUtil.load(R.string.userName);
                        String password = sharedPreferencesUtil.load(R.string.userPassword);
                        netWorkSendProtocol.sendSimpleData_Server(2,screenNode.getMacAddress(),bright,user,password,"Bright");
                    }
                }
                break;
        }
    }

    private void getScreenData() {
        if (screenNode !=null) {
            NetWorkSendProtocol netWorkSendProtocol = new NetWorkSendProtocol();
            netWorkSendProtocol.setListener(this);
            if (MyApplication.NetworkMode == 1) {
                netWorkSendProtocol.sendSimpleData(ControlGetProtocol.get_bright(), screenNode.getIpAddress(), screenNode.getIpPort(), 1, screenNode.getMacAddress(), (byte) 0x46);
            } else {
                SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
                String user = sharedPreferencesUtil.load(R.string.userName);
                String password = sharedPreferencesUtil.load(R.string.userPassword);
                netWorkSendProtocol.sendSimpleData_Server(1,screenNode.getMacAddress(),null,user,password,"Bright");
            }
        }
    }

    @Override
    public void onBackBytes(int[] backBuffer, int type) {
        // Views are not touched here; the result is packed into a Message whose what field carries
        // the reply type and is handed to handler.
        Message message = new Message();
        message.what=type;
        switch (type) {
            case 1:
                if (MyApplication.NetworkMode == 1) {
                    int[] bright = new int[24];
                    // Direct reply: when index 13 equals 1, the table follows at indices 14 to 37;
                    // any other value fills every hour with 31.
                    if (backBuffer[13] == 1) {
                        System.arraycopy(backBuffer, 14, bright, 0, bright.length);
                    } else {
                        for (int i = 0; i<bright.length;i++) {
                            bright[i] = 31;
                        }
                    }
                    message.obj = bright;
                } else {
                    int[] bright = new int[24];
                    // Server reply: the 24 levels start at length - 26, which leaves the last two
                    // entries out. For example, a 40-entry buffer copies indices 14 to 37.
                    System.arraycopy(backBuffer, backBuffer.length - 26, bright, 0, bright.length);
                    message.obj = bright;
                }
                break;
            case 2:
                if (MyApplication.NetworkMode == 1) {
                    // Write result: a positive flag (index 13 for direct, index 0 through the
                    // server) sets arg1 to 1 for success; anything else sets it to -1.
                    if (backBuffer[13] > 0) {
                        message.arg1 = 1;
                    } else {
                        message.arg1 = -1;
                    }
                } else {
                    if (backBuffer[0] > 0) {
                        message.arg1 = 1;
                    } else {
                        message.arg1 = -1;
                    }
                }
                break;

        }
        handler.sendMessage(message);
    }

    @Override
    public void onStatus(int status, int index) {
        switch (status) {
            // Status 0 becomes message what 0, which the handler shows as a connection failure;
            // this value does not clash with the read (1) and write (2) replies.
            case 0:
                // 连接状态
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
                break;
        }
    }

    @Override
    public void onTcpProcess(int type, int curr, int max) {

    }

    @Override
    public void breakSocket(int type) {

    }

    /**
     * Created during field initialisation on the UI thread, so its messages are handled there and
     * can update views. Returning false lets the Handler's own handleMessage run as well, which
     * does nothing by default.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(BrightnessActivity.this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    int[] str = (int[]) msg.obj;
                    for (int i = 0; i < str.length; i++) {
                        // Values above 31 are shown as "A", the inverse of the 32 mapping used
                        // when sending.
                        if (str[i] > 31) {
                            textValues.get(i).setText("A");
                        } else {
                            textValues.get(i).setText(String.valueOf(str[i]));
                        }
                    }

                    break;
                case 2:
                    if (msg.arg1 == -1) {
                        Toast.makeText(BrightnessActivity.this, R.string.set_fail, Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 1) {
                        Toast.makeText(BrightnessActivity.this, R.string.set_success, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return false;
        }
    });
}
