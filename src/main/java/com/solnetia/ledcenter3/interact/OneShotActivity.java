/*
 * Sends Wi-Fi credentials to nearby devices through a smart-config library and lists the devices
 * that answer. Pressing the button starts two threads. UDPReqThread runs the library's start with
 * the SSID and password, and UdpHelper listens on a fixed UDP port, turning each datagram into a
 * "hex payload;sender IP" entry that is shown in the list. The flags isStart and isThreadDisable
 * and the current udphelper are shared between the UI thread and these workers, and lstMac is
 * changed only on the UI thread. stopConfig, called from the button, the back key or onStop, ends
 * both sides. Tapping an entry opens either an existing screen record or the add-screen page,
 * depending on whether the payload matches a stored MAC address.
 */
package com.solnetia.ledcenter3.interact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.MulticastLock;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.interact.adapter.ResultAdapter;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.view.HeaderView;
import com.winnermicro.smartconfig.ConfigType;
import com.winnermicro.smartconfig.IOneShotConfig;
import com.winnermicro.smartconfig.SmartConfigFactory;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class OneShotActivity extends BaseActivity {
    public static final int TYPE_NO_PASSWD = 0x11;//无密码
    public static final int TYPE_WEP = 0x12;//wep加密
    public static final int TYPE_WPA = 0x13;//wpa加密
    public static final String TAG = "OneShot";
    private Button btnConf;
    private TextView textSsid, text_total;
    private EditText editPsw;
    private ListView listView;
    private WifiManager wifiManager;
    private HeaderView header;
    /**
     * True while a run is in progress. It is set on the UI thread, read by onKeyDown and
     * stopConfig, and cleared by stopConfig or confPost.
     */
    private boolean isStart = false;
    private String ssid, psw = null;
    private IOneShotConfig oneshotConfig = null;
    private volatile Boolean isThreadDisable = false;//指示监听线程是否终止
    /**
     * Each entry is "<hex payload>;<sender IP>". The list is both the adapter's data and the
     * duplicate filter used by the listener.
     */
    private List<String> lstMac = new ArrayList<String>();
    /**
     * The most recently started listener thread. A new UdpHelper captures it as previous and joins
     * it before binding, so the old socket on the same fixed port has been closed first.
     */
    private Thread tReceived = null;
    /**
     * The listener loop checks udphelper == this, so assigning a new helper makes an older
     * listener leave its loop at its next check, which comes within the one-second receive
     * timeout.
     */
    private volatile UdpHelper udphelper;
    private List<ScreenNode> screenNodesDb;
    /**
     * getWifiApState picks a constant by array index, so these constants must stay in this order.
     */
    public enum WIFI_AP_STATE {
        WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING,
        WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
    }

    private ResultAdapter adapter = null;

    private SmartConfigFactory factory = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_shot);
        btnConf = (Button) findViewById(R.id.btn_conf);
        btnConf.setOnClickListener(onButtonConfClick);
        textSsid = (TextView) findViewById(R.id.text_ssid);
        text_total = (TextView) findViewById(R.id.text_total);
        editPsw = (EditText) findViewById(R.id.text_psw);
        listView = (ListView) findViewById(R.id.listView1);
        header = (HeaderView) findViewById(R.id.header_oneShot);
        header.setListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_left_header) {
                    onBackPressed();
                }
            }
        });

        wifiManager = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);

        factory = new SmartConfigFactory();
        oneshotConfig = factory.createOneShotConfig(ConfigType.UDP);

        editPsw.requestFocus();

        // All ScreenNode rows are read once, here. Taps on results are matched against this
        // snapshot.
        screenNodesDb = MyApplication.getInstances().getDaoSession().queryBuilder(ScreenNode.class).build().list();
        adapter = new ResultAdapter(this, lstMac);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // mac[0] is the hex payload and mac[1] the sender's IP address. The payload text
                // is compared as it is with the stored MAC address strings.
                String[] mac = lstMac.get(position).split(";");
                ScreenNode screenNode = isAddedToDb(mac[0]);
                if (screenNode!=null) {
                    Intent intent = new Intent();
                    intent.putExtra("ScreenNode" ,screenNode);
                    intent.setClass(OneShotActivity.this, ProgramListMultiActivity.class);
                    startActivity(intent);

                } else {
                    ScreenNode screen = new ScreenNode();
                    screen.setIpAddress(mac[1]);
                    screen.setMacAddress(mac[0]);
                    Intent intent = new Intent(OneShotActivity.this, AddScreensActivity.class);
                    intent.putExtra("ScreenNode", screen);
                    startActivity(intent);
                }


                // Finishes on both paths, so leaving the opened page does not return to this one.
                OneShotActivity.this.finish();


            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops the configuration and sets the flag that makes the listener
        // exit.
        stopConfig();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during a run stops the configuration first, then the normal key handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK && isStart) {
            stopConfig();
        }
        return super.onKeyDown(keyCode, event);
    }

    class UdpHelper implements Runnable {
        private MulticastLock lock;
        /**
         * Captured when the helper is constructed on the UI thread, before tReceived is reassigned
         * to this helper's own thread. It therefore refers to the previous listener.
         */
        private Thread previous = tReceived;
        InetAddress mInetAddress;

        public UdpHelper(WifiManager manager) {
            // The multicast lock is held only around each receive call, and it is released in the
            // finally block on every iteration.
            lock = manager.createMulticastLock("UDPwifi");

        }

        public void StartListen() {
            DatagramSocket ds = null;
            // Datagrams longer than 100 bytes are truncated to the buffer length.
            byte[] message = new byte[100];
            try {

                ds = new DatagramSocket(65534);
                ds.setBroadcast(true);
                // The one-second timeout makes the loop recheck its exit conditions regularly even
                // when no replies arrive. The SocketTimeoutException is caught and ignored below.
                ds.setSoTimeout(1000);
                DatagramPacket dp = new DatagramPacket(message, message.length);

                try {
                    while (!isThreadDisable && udphelper == this) {
                        lock.acquire();
                        try {
                            ds.receive(dp);
                            int i, len = dp.getLength();
                            String sRet = "";
                            for (i = 0; i < len; i++) {
                                sRet += String.format("%02x", dp.getData()[i]);
                            }

                            sRet = sRet + ";" + dp.getAddress().getHostAddress().toString();

                            // The entry is added on the UI thread, so lstMac and the adapter are
                            // changed only there, and duplicates from repeated replies are
                            // skipped.
                            final String entry = sRet;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!lstMac.contains(entry)) {
                                        lstMac.add(entry);

                                        notifyPost.run();
                                    }
                                }
                            });
                        } catch (SocketTimeoutException e) {
                        } finally {
                            lock.release();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }

                // This is reached after the loop ends or after an IOException. A failure to bind
                // goes straight to the outer catch.
                ds.close();
            } catch (SocketException e) {
                e.printStackTrace();
                return;
            }
            finally {
                // Runs even after the early return. When the loop did not end through the flag or
                // a newer listener, confPost resets the UI.
                if (!isThreadDisable && udphelper == this) {
                    runOnUiThread(confPost);
                }

            }


        }

        public void run() {
            // Waiting for the previous listener keeps two sockets from trying to bind the same
            // port at once.
            if (previous != null) {
                try {
                    previous.join();
                } catch (InterruptedException e) {
                    // If interrupted while waiting, the helper returns without listening at all.
                    return;
                }
                previous = null;
            }
            StartListen();
        }

    }

    /**
     * Runs on the UI thread once sending starts. It switches the button to the stop label, which
     * onButtonConfClick tests to decide whether the next tap stops the run.
     */
    private Runnable confPre = new Runnable() {
        @Override
        public void run() {
            btnConf.setText(getString(R.string.stop_configure));
            btnConf.setEnabled(true);
        }
    };

    /**
     * Resets the screen after a run. It is posted from UDPReqThread's finally block and from the
     * listener's finally block. Setting isThreadDisable makes any listener still looping exit.
     */
    private Runnable confPost = new Runnable() {
        @Override
        public void run() {

            isStart = false;
            isThreadDisable = true;
            setEditable(true);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Any text other than the stop_configure string makes the next tap start a new run.
            btnConf.setText("开始配置");
            btnConf.setEnabled(true);
            // The count is written here only when nothing answered. Otherwise notifyPost has
            // already shown the current count.
            if (lstMac.isEmpty()) {
                text_total.setText(String.format("%d %s.", lstMac.size(), getString(R.string.count_configured)));

            }


        }
    };

    private Runnable notifyPost = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            text_total.setText(String.format("%d %s.", lstMac.size(), getString(R.string.count_configured)));


        }
    };
    class UDPReqThread implements Runnable {

        public void run() {
            try {
                // Nothing is sent unless Wi-Fi or the hotspot is on. In every case, including an
                // exception, the finally block stops the library and posts confPost, so the UI is
                // reset when this thread ends.
                if (wifiManager.isWifiEnabled() || isWifiApEnabled()) {
                    runOnUiThread(confPre);

                    oneshotConfig.start(ssid, psw, 60, OneShotActivity.this);
                }

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                oneshotConfig.stop();
                runOnUiThread(confPost);
            }
        }

    }

    private OnClickListener onButtonConfClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button's current label decides whether a tap stops the run or starts a new one.
            if (btnConf.getText().equals(getString(R.string.stop_configure))) {
                stopConfig();
            } else {
                // The button stays disabled until confPre enables it again with the stop label.
                btnConf.setEnabled(false);
                ssid = textSsid.getText().toString();
                psw = editPsw.getText().toString();
                lstMac.clear();
                adapter.notifyDataSetChanged();
                isStart = true;
                // The flag must be reset before the listener starts, or its loop would exit
                // immediately.
                isThreadDisable = false;
                setEditable(false);


                // udphelper is assigned before the thread starts, so any older listener sees that
                // it is no longer current and leaves its loop.
                udphelper = new UdpHelper(wifiManager);
                tReceived = new Thread(udphelper);
                tReceived.start();

                // The sender is started after the listener, so the listener is already set up when
                // the first replies can arrive.
                new Thread(new UDPReqThread()).start();
                text_total.setText(R.string.configuring);

            }

        }
    };

    /**
     * Locks both text fields during a run and unlocks them afterwards, so the SSID and password
     * cannot change mid-run.
     */
    private void setEditable(boolean isEditable) {
        if (isEditable) {
            textSsid.setCursorVisible(true);// 设置输入框中的光标可见
            textSsid.setFocusable(true);// 可获得焦点
            textSsid.setFocusableInTouchMode(true);// 触摸时也得到焦点
            textSsid.requestFocus();// 获取焦点 光标出现

            editPsw.setCursorVisible(true);// 设置输入框中的光标可见
            editPsw.setFocusable(true);// 可获得焦点
            editPsw.setFocusableInTouchMode(true);// 触摸时也得到焦点
            editPsw.requestFocus();// 获取焦点 光标出现

        } else {
            textSsid.setCursorVisible(false);// 设置输入框中的光标不可见
            textSsid.setFocusable(false);// 无焦点
            textSsid.setFocusableInTouchMode(false);// 触摸时不得到焦点
            textSsid.clearFocus();// 失去焦点 光标消失

            editPsw.setCursorVisible(false);// 设置输入框中的光标不可见
            editPsw.setFocusable(false);// 无焦点
            editPsw.setFocusableInTouchMode(false);// 触摸时不得到焦点
            editPsw.clearFocus();// 失去焦点 光标消失

        }

    }

    /**
     * Stops the run from the UI side. The flag ends the listener, and the button stays disabled
     * until confPost, posted when the sender thread ends, enables it again. When no run is active,
     * only the flag is set and the library is stopped.
     */
    private void stopConfig() {
        isThreadDisable = true;
        if (isStart) {
            isStart = false;
            btnConf.setEnabled(false);
        }
        oneshotConfig.stop();
    }

    /**
     * 判断AP热点是否开启
     */
    public boolean isWifiApEnabled() {
        return getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
    }

    /**
     * Reads the hotspot state by reflection. A value above 10 is lowered by 10, so 13 becomes 3
     * and selects WIFI_AP_STATE_ENABLED. Any failure, including an index outside the five
     * constants, returns WIFI_AP_STATE_FAILED.
     */
    private WIFI_AP_STATE getWifiApState() {
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            int tmp = ((Integer) method.invoke(wifiManager)).intValue();
            if (tmp > 10) {
                tmp = tmp - 10;
            }
            return WIFI_AP_STATE.class.getEnumConstants()[tmp];
        } catch (Exception e) {
            e.printStackTrace();
            return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
        }
    }

    public String getWIFISSID(Activity act) {
        // This branch covers SDK 27 and SDK 29 and above. Only SDK 27 reads the name from the
        // active network's extra info. All others here return the "unknown id" marker.
        if (Build.VERSION.SDK_INT > 26 && Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT == 27) {
                ConnectivityManager connManager = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo.isConnected()) {
                    if (networkInfo.getExtraInfo() != null) {
                        return networkInfo.getExtraInfo().replace("\"", "");
                    }
                }
            }
            return "unknown id";
        }
        // SDK 26 and below and SDK 28 use WifiInfo. From SDK 19 on, the quotes are stripped, so
        // "\"Home\"" becomes "Home".
        WifiManager wifiManager = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wifiManager.getConnectionInfo();
        if (Build.VERSION.SDK_INT < 19) {
            return winfo.getSSID();
        }
        return winfo.getSSID().replace("\"", "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            String wifiSsid = getWIFISSID(this);
            // The marker string from getWIFISSID means no network name was found, so the hotspot's
            // configured SSID is shown instead when the hotspot is on.
            if ("unknown id".equals(wifiSsid)) {
                if (isWifiApEnabled()) {
                    WifiConfiguration conf = getWifiApConfiguration();
                    String wifiApName = conf != null ? conf.SSID : null;
                    textSsid.setText(wifiApName);
                }
            } else {
                textSsid.setText(wifiSsid);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Linear search over the snapshot loaded in onCreate using exact, case-sensitive equals. It
     * returns the first match, or null when there is no match or the snapshot is null.
     */
    private ScreenNode isAddedToDb(String macAddress) {
        if (screenNodesDb == null) return null;
        for (ScreenNode screenNode:screenNodesDb) {
            if (screenNode.getMacAddress().equals(macAddress)) {
                return screenNode;
            }
        }

        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void displayToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the hotspot configuration by reflection and returns null on any failure. onStart
     * handles that null.
     */
    private WifiConfiguration getWifiApConfiguration() {
        try {
            Method method = wifiManager.getClass().getMethod(
                    "getWifiApConfiguration");
            return (WifiConfiguration) method.invoke(wifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
            Log.e(e.toString(), e.getMessage());
        }
        return version;
    }
}
