/*
 * Shows the settings screen and lets the user change three stored preferences: UI language (handed
 * off to SetLanguageActivity), app mode and network mode. onCreate reads the "language",
 * "app_mode" and "network_mode" strings through PreferenceUtil and turns each into a label. It
 * keeps the two mode strings in fields, and btnClick uses them to pick the opposite value. A mode
 * or network switch updates the matching static field on MyApplication and the preference, then
 * relaunches MainActivity. Moving to data traffic first requires a relay-server login on a worker
 * thread, whose outcome is handled back on the UI thread.
 */
package com.solnetia.ledcenter3.interact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.protocol.UdpProtocol;
import com.solnetia.ledcenter3.protocolAndroid.CardDevice;
import com.solnetia.ledcenter3.protocolAndroid.LMServerConn;
import com.solnetia.ledcenter3.utils.PreferenceUtil;
import com.solnetia.ledcenter3.utils.SharedPreferencesUtil;
import com.solnetia.ledcenter3.utils.ToastUtils;
import com.solnetia.ledcenter3.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 软件设置
 *     设置语言
 *     切换模式
 *     4G/Wifi
 */
public class AppSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * AppSettingActivity_ViewBinding assigns these view fields when ButterKnife.bind runs, which
     * is why they stay package-private; they are null until onCreate binds them.
     */
    HeaderView header;
    TextView version;
    TextView languageName;
    TextView modeSwitch;
    TextView networkControl;
    /*
        登录验证
     */
    private int result = 0;
    /**
     * Each network-control click inflates this login dialog again, so the two EditText fields
     * below always point at the dialog currently shown, and the login worker thread reads from
     * those.
     */
    private View alertdialogview;
    private EditText dataTrafficUser;
    private EditText dataTrafficPassword;
    private List serverDatas = new ArrayList();
    private UdpProtocol udpProtocol = new UdpProtocol();
    private List<CardDevice> cardDeviceList;
    /**
     * Used for the credential check: each attempt logs in and then logs out in a finally block, so
     * no session stays open between attempts.
     */
    private LMServerConn lmServerConn = new LMServerConn();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        // Must run before header.setListener below, because bind is what assigns header and the
        // other view fields.
        ButterKnife.bind(this);
        header.setListener(this);
        version.setText(String.format("%s: %s", getResources().getString(R.string.vers), "3.5.5.0"));

        // Unknown or missing codes, including the default "system", fall through to the
        // follow-system label.
        String language = PreferenceUtil.getString(this, "language", "system");
        switch (language) {
            case "cn":
                languageName.setText("简体中文");
                break;
            case "big5":
                languageName.setText("繁體中文");
                break;
            case "en":
                languageName.setText("English");
                break;
            case "es":
                languageName.setText(R.string.spanish);
                break;
            default:
                languageName.setText(R.string.FollowSys);
                break;
        }

        // Defaults to "1" (simple) when nothing is stored. "0" is normal, and any other stored
        // value is also shown as normal. The string is kept in currentEditMode for the toggle in
        // btnClick.
        currentEditMode =  PreferenceUtil.getString(this, "app_mode", "1");
        String str = "";
        switch (currentEditMode) {
            case "0" :
                str = getString(R.string.normal);
                break;
            case "1" :
                str = getString(R.string.simple);
                break;
            default:
                str = getString(R.string.normal);
                break;
        }
        modeSwitch.setText(str);

        // Defaults to "1", which is shown as Wi-Fi. "0" is data traffic, and any other value is
        // shown as Wi-Fi. btnClick reads networkEditMode to decide whether the switch needs the
        // login dialog.
        networkEditMode = PreferenceUtil.getString(this, "network_mode", "1");
        String str1 = "";
        switch (networkEditMode) {
            case "0":
                str1 = getString(R.string.data_traffic);
                break;
            case "1":
                str1 = getString(R.string.wifi);
                break;
            default:
                str1 = getString(R.string.wifi);
                break;
        }
        networkControl.setText(str1);


    }

    /**
     * Shared click handler for the three setting rows, attached through
     * AppSettingActivity_ViewBinding; any other view id throws IllegalStateException. It depends
     * on onCreate having already set currentEditMode and networkEditMode.
     */
    void btnClick(View view) {
        switch (view.getId()) {
            case R.id.cv_language_appSetting:
                // 跳转到语言选择
                startActivity(new Intent(this, SetLanguageActivity.class));
                break;
            // The confirmation text names the target mode: a stored "0" (normal) asks to switch to
            // simple, and anything else asks to switch to normal.
            case R.id.cv_modeSwitch_appSetting:
                // 切换模式
                AlertDialog modeDialog = new AlertDialog.Builder(this).setMessage("0".equals(currentEditMode) ? "确定要切换简单模式吗？" : "确定要切换常规模式吗？")
                        .setNegativeButton(R.string.negative_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.positive_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Toggle: "0" becomes "1", and any other value becomes "0".
                                String mode = "0".equals(currentEditMode) ? "1" : "0";
                                //修改全局变量
                                MyApplication.UserMode = Integer.parseInt(mode);
                                // The in-memory global above and the stored preference are updated
                                // together. The preference is committed before MainActivity
                                // starts.
                                PreferenceUtil.commitString(AppSettingActivity.this, "app_mode", mode);
                                Intent mainIntent = new Intent(AppSettingActivity.this, MainActivity.class);
                                // CLEAR_TASK combined with NEW_TASK removes every activity in the
                                // current task and makes MainActivity the new root, so no screen
                                // built under the old mode can be returned to.
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mainIntent);
                                finish();
                            }
                        })
                        .create();
                modeDialog.show();
                break;
            case R.id.cv_networkControl_appSetting:
                // 4G/wifi
                /*
                   输入用户名和密码
                 */
                alertdialogview = (getLayoutInflater().inflate(R.layout.activity_verify_4g, null));
                dataTrafficUser = alertdialogview.findViewById(R.id.ev_data_traffic_user);
                dataTrafficPassword = alertdialogview.findViewById(R.id.ev_data_traffic_pwd);
                    // Only a stored "1" (Wi-Fi) leads to the credential dialog; any other stored
                    // value takes the plain confirmation branch below.
                    if(networkEditMode.equals("1")) {
                        new AlertDialog.Builder(this)
                                .setIcon(R.drawable.ic_prompt_message)
                                .setTitle(R.string.msg_switch_4G_login_server_verify)
                                .setNegativeButton(R.string.negative_button_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.e("msg", "onClick: 点击了取消按钮");
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.positive_button_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        /*
                                        向中转服务器发送登录包
                                         */
                                        for (int i =0; i<serverDatas.size();i++){
                                            Log.e("serverDatas",serverDatas.get(i).toString());
                                        }

                                        // This branch runs only when networkEditMode is "1", so
                                        // mode here is always "0" (data traffic).
                                        final String mode = "0".equals(networkEditMode) ? "1" : "0";
                                        // The login does network I/O, so it runs off the UI
                                        // thread. The toast, preference writes and activity start
                                        // are posted back through runOnUiThread.
                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String user = dataTrafficUser.getText().toString();
                                                String password = dataTrafficPassword.getText().toString();
                                                try {
                                                    // The relay host comes from the led.relay.host
                                                    // system property, with a built-in default. A return
                                                    // value of 1 counts as success below. If login
                                                    // throws, the finally block still logs out, and the
                                                    // UI-thread block is never posted.
                                                    result = lmServerConn.LmServer_Login(System.getProperty("led.relay.host", "203.0.113.10"), 18202, user, password);
                                                } finally {
                                                    lmServerConn.LmServer_Logout();
                                                }
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Credentials are saved whenever login returns,
                                                        // whether or not it succeeded. BrightnessActivity
                                                        // loads these same R.string.userName and
                                                        // R.string.userPassword keys to reach the server in
                                                        // data-traffic mode.
                                                        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
                                                        sharedPreferencesUtil.result = dataTrafficUser.getText().toString();
                                                        sharedPreferencesUtil.save(R.string.userName);
                                                        Log.e("myLog", "onCreate: " + sharedPreferencesUtil.load(R.string.userName));
                                                        sharedPreferencesUtil.result = dataTrafficPassword.getText().toString();
                                                        sharedPreferencesUtil.save(R.string.userPassword);
                                                        // Any result other than 1 is a failure and leaves
                                                        // the stored network mode unchanged.
                                                        if (result != 1) {
                                                            ToastUtils.showToast(AppSettingActivity.this, getString(R.string.login_fail_msg));
                                                        }
                                                        else {
                                                            //修改全局变量
                                                            MyApplication.NetworkMode = Integer.parseInt(mode);
                                                            PreferenceUtil.commitString(AppSettingActivity.this, "network_mode", mode);
                                                            Intent intent = new Intent(AppSettingActivity.this, MainActivity.class);
                                                            startActivity(intent);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                        thread.start();
                                    }
                                })
                                .setView(alertdialogview).create().show();
                    }else {
                        new AlertDialog.Builder(this).setMessage(R.string.msg_switch_wifi)
                        .setNegativeButton(R.string.negative_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.positive_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Toggle: a stored "0" becomes "1" (Wi-Fi), and any other value
                                // becomes "0".
                                String mode = "0".equals(networkEditMode) ? "1" : "0";
                                //修改全局变量
                                MyApplication.NetworkMode = Integer.parseInt(mode);
                                PreferenceUtil.commitString(AppSettingActivity.this, "network_mode", mode);
                                Intent mainIntent = new Intent(AppSettingActivity.this, MainActivity.class);
                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(mainIntent);
                                finish();
                            }
                        })
                        .create()
                        .show();
                    }

                break;
            default:
                throw new IllegalStateException("Unexpected value: " + view.getId());
        }
    }

    /**
     * Snapshots taken in onCreate; they are not updated when a switch is saved.
     */
    private String currentEditMode;
    private String networkEditMode;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left_header:
                onBackPressed();
                break;
        }
    }
}
