/*
 * Reads and writes the Wi-Fi settings of the device described by the "ScreenNode" extra, in AP
 * mode or in STA (router) mode, and then tries to join the phone to the network that was written.
 * The NetWorkSendProtocol callbacks only post messages to handler. The handler then runs the steps
 * in order: after a successful write it waits 6.5 s, joins the phone with the entered SSID and
 * password, sets isSettingApSSID and allows 5 s for the connection. WifiBroadcastReceiver sets
 * connectResult when the phone connects to an SSID equal to either entered name, and it can end
 * the wait early. The outcome is toasted and the settings are read again. The index given to each
 * send (1 read, 2 AP write, 3 STA write) comes back in every callback so the replies can be told
 * apart.
 */
package com.solnetia.ledcenter3.interact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.protocol.ControlGetProtocol;
import com.solnetia.ledcenter3.protocol.NetWorkSendProtocol;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.utils.ToastUtils;
import com.solnetia.ledcenter3.view.HeaderView;

public class WifiParamActivity extends BaseActivity implements View.OnClickListener, NetWorkSendProtocol.OnTcpNetWorkListener {

    HeaderView headerView;
    RadioGroup modeSelect;
    ConstraintLayout apContainer;
    EditText apName;
    EditText apPassword;
    ImageButton searchWifi;
    ConstraintLayout staContainer;
    EditText routerName;
    EditText routerPassword;
    TextView currentWifiState;

    private ScreenNode screenNode;


    private WifiManager wifiManager;
    private WifiBroadcastReceiver wifiBroadcastReceiver;

    /**
     * Taken from bytes[21] of a read reply. showCurrentWifiState treats 0 as AP and any other
     * value, including the initial -1, as router.
     */
    private int wifiMode = -1;//0 ap 1sta
    private String readBackSTASSID;
    private String readBackSTAPassword;
    private String readBackAPSSID;
    private String readBackAPPassword;

    private byte[] write_sta_headData;//指令
    private AlertDialog loadingDialog;

    /**
     * True only between the join attempt in WHAT_WAIT_CARD_RESET and the result in
     * WHAT_CONNET_CARD_RESULT; the receiver reports a result only while it is set.
     */
    private boolean isSettingApSSID;
    /**
     * Set when the join starts; the receiver compares it with the current time for its 5 s limit.
     */
    private long startSetWifiTime;
    /**
     * Written by the receiver from connection broadcasts; WHAT_CONNET_CARD_RESULT reads it and
     * resets it to false.
     */
    private boolean connectResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_param);
        ButterKnife.bind(this);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Every send takes the device's IP, port and MAC address from this node.
        screenNode = (ScreenNode) getIntent().getSerializableExtra("ScreenNode");

        searchWifi.setOnClickListener(this);
        // Only shows or hides the two field groups; the save button separately checks which button
        // is selected to decide which pair of fields to send.
        modeSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.rb_ap_wifiSet:
                        apContainer.setVisibility(View.VISIBLE);
                        staContainer.setVisibility(View.GONE);
                        break;
                    case R.id.rb_sta_wifiSet:
                        apContainer.setVisibility(View.GONE);
                        staContainer.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        wifiBroadcastReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Network state changes carry the connected SSID that the receiver matches against the
        // entered names.
        registerReceiver(wifiBroadcastReceiver, filter);

        headerView.setListener(this);

        // An initial read, sent with index 1, fills in the connection-state label.
        readWifiParams();
    }

    private void showLoadingDialog(String message) {
        loadingDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setView(R.layout.loading)
                .setMessage(message)
                .create();
        loadingDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by the user; only handler paths close it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void readWifiParams() {
        byte[] readBytes = {(byte) 0x02, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00};
        NetWorkSendProtocol simpleSend = new NetWorkSendProtocol();
        simpleSend.setListener(this);
        // Index 1 (SOCKETINDEX_READ) tags this request, so the reply is parsed in onBackBytes and
        // shown as the current state.
        simpleSend.sendSimpleData(readBytes, screenNode.getIpAddress(), screenNode.getIpPort(), 1, screenNode.getMacAddress(), (byte) -110);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left_header:
                onBackPressed();
                break;
            case R.id.btn_right_header:
                if (screenNode != null) {
                    NetWorkSendProtocol netWorkSendProtocol = new NetWorkSendProtocol();
                    netWorkSendProtocol.setListener(this);
                    if (modeSelect.getCheckedRadioButtonId() == R.id.rb_ap_wifiSet) {
                        // Spaces are removed before checking and sending. WHAT_WAIT_CARD_RESET and
                        // the receiver strip the fields the same way, so all three use identical
                        // strings.
                        String wifiName = apName.getEditableText().toString().replace(" ", "");
                        if (wifiName.isEmpty()) {
                            ToastUtils.showToast(this, getString(R.string.assert_not_null_wifi_ssid_card));
                            return;
                        }
                        String pw = apPassword.getEditableText().toString().replace(" ", "");
                        if (pw.isEmpty()) {
                            ToastUtils.showToast(this, getString(R.string.assert_not_null_wifi_password));
                            return;
                        } else if (pw.length() < 8) {
                            ToastUtils.showToast(this, getString(R.string.assert_not_less8_wifi_password));
                            return;
                        }
                        // Index 2 marks an AP write; when it succeeds, the join step uses apName
                        // and apPassword.
                        netWorkSendProtocol.sendMultiData(ControlGetProtocol.wifi_write_ap(wifiName, pw), screenNode.getIpAddress(), screenNode.getIpPort(), 2, screenNode.getMacAddress(), (byte) -110);
                    } else {
                        String wifiName = routerName.getEditableText().toString().replace(" ", "");
                        if (wifiName.isEmpty()) {
                            ToastUtils.showToast(this, getString(R.string.assert_not_null_wifi_ssid_router));
                            return;
                        }
                        String pw = routerPassword.getEditableText().toString().replace(" ", "");
                        if (pw.isEmpty()) {
                            ToastUtils.showToast(this, getString(R.string.assert_not_null_wifi_password));
                            return;
                        } else if (pw.length() < 8) {
                            ToastUtils.showToast(this, getString(R.string.assert_not_less8_wifi_password));
                            return;
                        }
                        // Index 3 marks an STA write; when it succeeds, the join step uses
                        // routerName and routerPassword.
                        netWorkSendProtocol.sendMultiData(ControlGetProtocol.wifi_write_sta(wifiName, pw), screenNode.getIpAddress(), screenNode.getIpPort(), 3, screenNode.getMacAddress(), (byte) -110);
                    }
                    // Reached only when every check passed, since each failed check returns before
                    // this line.
                    showLoadingDialog(getString(R.string.is_setting));
                }
                break;
            case R.id.btn_right2_header:
                readWifiParams();
                break;
            case R.id.ib_searchWifi_wifiSet:
                Intent intent = new Intent(this, WifiListActivity.class);
                // Request code 10000 is matched in onActivityResult, which copies the chosen SSID
                // into routerName.
                startActivityForResult(intent, 10000);
                break;
        }
    }
    private void showCurrentWifiState(boolean connected){
        if (connected) {
            currentWifiState.setTextColor(getResources().getColor(R.color.main_color_low));
            // For example, wifiMode 0 shows connect_done(connect_ap), while 1 or -1 shows
            // connect_done(connect_router).
            currentWifiState.setText(String.format("%s(%s)", getString(R.string.connect_done), getString(wifiMode == 0 ? R.string.connect_ap : R.string.connect_router)));
        } else {
            currentWifiState.setTextColor(getResources().getColor(R.color.red));
            currentWifiState.setText(R.string.not_connect);
        }
    }

    private static final int WHAT_SOCKET_SUCCESS = 2;
    private static final int WHAT_SOCKET_BREAK = 0;
    private static final int WHAT_SOCKET_STATUS = -1;
    private static final int WHAT_SOCKET_FAIL = -2;

    private static final int WHAT_WAIT_CARD_RESET = 100;
    private static final int WHAT_CONNET_CARD_RESULT = 101;
    private static final int WHAT_CHECK_CONNECT = 102;

    private static final int SOCKETINDEX_READ = 1;
    private static final int SOCKETINDEX_WRITE_AP = 2;
    private static final int SOCKETINDEX_WRITE_STA = 3;

    /**
     * Built on the thread that creates the activity, so callbacks from the network code can reach
     * the views only by posting messages here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case WHAT_SOCKET_SUCCESS:
                    if (message.arg1 == SOCKETINDEX_READ) {
                        showCurrentWifiState(true);
                    } else {
                        Message message2 = new Message();
                        message2.what = WHAT_WAIT_CARD_RESET;
                        message2.arg1 = message.arg1;
                        handler.sendMessageDelayed(message2, 6500);
                    }
                    break;
                case WHAT_SOCKET_BREAK:
                    // A broken connection closes the dialog only for the read request.
                    if (message.arg1 == SOCKETINDEX_READ) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    break;
                case WHAT_SOCKET_STATUS:
                    // onStatus puts the status in arg1 and the index in arg2, and it posts only
                    // status 0, so this branch handles every message of this kind.
                    if (message.arg1 == 0) {
                        ToastUtils.showToast(WifiParamActivity.this, getString(R.string.connect_fail));
                        showCurrentWifiState(false);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    break;
                case WHAT_SOCKET_FAIL:
                    if (message.arg1 == SOCKETINDEX_READ) {
                        showCurrentWifiState(false);
                    } else {
                        ToastUtils.showToast(WifiParamActivity.this, getString(R.string.set_fail));
                    }
                    break;
                case WHAT_WAIT_CARD_RESET:
                    // After an STA write the phone joins the entered router; after an AP write it
                    // joins the entered AP name.
                    if (message.arg1 == SOCKETINDEX_WRITE_STA) {
                        setConnectNewWifiAp(routerName.getEditableText().toString().replace(" ", ""), routerPassword.getEditableText().toString().replace(" ", ""));
                    } else {
                        setConnectNewWifiAp(apName.getEditableText().toString().replace(" ", ""), apPassword.getEditableText().toString().replace(" ", ""));
                    }
                    isSettingApSSID = true;
                    // The result is forced after 5 s if the receiver has not reported it first.
                    handler.sendEmptyMessageDelayed(WHAT_CONNET_CARD_RESULT, 1000 * 5);
                    break;
                case WHAT_CONNET_CARD_RESULT:
                    // Removes the pending 5 s fallback when the receiver has reported earlier, so
                    // the result is shown once.
                    handler.removeMessages(WHAT_CONNET_CARD_RESULT);
                    isSettingApSSID = false;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (connectResult) {
                        ToastUtils.showToast(WifiParamActivity.this, getString(R.string.set_ok_and_connected));
                    } else {
                        ToastUtils.showToast(WifiParamActivity.this, getString(R.string.failed_conect_manul));
                    }
                    connectResult = false;
                    // Reads the settings again 1 s later to refresh the state label.
                    handler.sendEmptyMessageDelayed(WHAT_CHECK_CONNECT, 1000);
                    break;
                case WHAT_CHECK_CONNECT:
                    readWifiParams();
                    break;
            }
            return false;
        }
    });


    @Override
    public void onBackBytes(final int[] bytes, final int index) {
        // A null reply is treated as a failure of the request with that index.
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                Log.e("BackByte", i + "  " + bytes[i]);
            }
            // Only read replies longer than 50 values are parsed.
            if (index == SOCKETINDEX_READ && bytes.length > 50) {
                wifiMode = bytes[21];
                // The AP name length sits at index 37 (16+5+16), and the name starts at 38. For a
                // length of 4, the name is read from 38 to 41, the password length from 42, and
                // the password from 43 onward.
                int apNameLength = bytes[16 + 5 + 16];
                if (apNameLength >= 0 && apNameLength < bytes.length - 38) {
                    byte[] nameBytes = new byte[apNameLength];
                    for (int i = 0; i < apNameLength; i++) {
                        // Each int is narrowed to a byte. new String uses the platform default
                        // charset.
                        nameBytes[i] = (byte) bytes[38 + i];
                    }
                    readBackAPSSID = new String(nameBytes);
                    int apPwLength = bytes[21 + 1 + 16 + apNameLength];
                    if (apPwLength >= 0 && apPwLength <= bytes.length - (38 + apNameLength + 1)) {
                        byte[] pwBytes = new byte[apPwLength];
                        for (int i = 0; i < apPwLength; i++) {
                            pwBytes[i] = (byte) bytes[38 + apNameLength + 1 + i];
                        }
                        readBackAPPassword = new String(pwBytes);
                    }
                }
            }
            // Posted for read and write replies alike; the handler branches on the index.
            handler.obtainMessage(WHAT_SOCKET_SUCCESS, index, 0).sendToTarget();
        } else {
            handler.obtainMessage(WHAT_SOCKET_FAIL, index, 0).sendToTarget();
        }

    }

    @Override
    public void onTcpProcess(int index, int currentLength, int totalLength) {

    }

    @Override
    public void onStatus(int status, int index) {
        if (status == 0) {
            // Status goes in arg1 and index in arg2, the reverse of the other posts.
            handler.obtainMessage(WHAT_SOCKET_STATUS, status, index).sendToTarget();
        }
    }

    @Override
    public void breakSocket(int index) {
        handler.obtainMessage(WHAT_SOCKET_BREAK, index, 0).sendToTarget();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000 && resultCode == RESULT_OK && data != null) {
            String selectedWifiName = data.getStringExtra("select-wifi");
            routerName.setText(selectedWifiName);
        }
    }


    private void setConnectNewWifiAp(String wifiName, String wifiPw) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.allowedAuthAlgorithms.clear();
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();

        // WifiConfiguration expects a text SSID and key inside double quotes.
        configuration.SSID = "\"" + wifiName + "\"";
        configuration.preSharedKey = "\"" + wifiPw + "\"";
        configuration.hiddenSSID = true;
        configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        // WPA-PSK key management is allowed with both TKIP and CCMP ciphers.
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        configuration.status = WifiConfiguration.Status.ENABLED;
        int netID = wifiManager.addNetwork(configuration);
        // With true, enableNetwork also disables the other configured networks, so this one is the
        // network that is tried.
        wifiManager.enableNetwork(netID, true);
        startSetWifiTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wifiBroadcastReceiver);
    }

    private class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The names are read again on every broadcast and stripped the same way as when they
            // were sent.
            String writeApName = apName.getEditableText().toString().replace(" ", "");
            String writeRouterName = routerName.getEditableText().toString().replace(" ", "");
            final String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.State state = networkInfo.getState();
                if (NetworkInfo.State.DISCONNECTED == state) {
                    connectResult = false;
                } else if (NetworkInfo.State.CONNECTED == state) {
                    String ssid = networkInfo.getExtraInfo();
                    if (ssid != null) {
                        // The reported SSID may be quoted; for example "\"LED\"" becomes LED
                        // before the comparison.
                        ssid = ssid.replace("\"", "");
                        // It matches either entered name, whichever mode was written.
                        if (ssid.equals(writeApName) || ssid.equals(writeRouterName)) {
                            connectResult = true;
                        }
                    }
                }
            }
            if (connectResult && isSettingApSSID) {
                // Reports success as soon as it is seen; clearing the flag keeps later broadcasts
                // from reporting it again.
                handler.sendEmptyMessage(WHAT_CONNET_CARD_RESULT);
                isSettingApSSID = false;
            }
            // Without a broadcast the handler reports the failure 5 s after the join starts.
            if (isSettingApSSID && System.currentTimeMillis() - startSetWifiTime > 1000 * 5) {
                //5秒后，还未连接，转到失败处理
                handler.sendEmptyMessage(WHAT_CONNET_CARD_RESULT);
                isSettingApSSID = false;
            }

        }
    }
}
