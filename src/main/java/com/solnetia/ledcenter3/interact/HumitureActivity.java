/*
 * Reads temperature and humidity from a screen and shows them as Celsius, Fahrenheit and %RH.
 * getCurrentScreenHumiture registers this activity as the reply listener and sends a read request.
 * When MyApplication.NetworkMode is 1 the request goes directly to the screen's address; otherwise
 * it goes through the server with stored login credentials. onBackBytes decodes the reply into
 * three strings and posts them to mHandler, which updates the labels or shows a failure toast. The
 * request is sent once in onCreate and again each time the header's right button is tapped.
 */
package com.solnetia.ledcenter3.interact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.protocol.ControlGetProtocol;
import com.solnetia.ledcenter3.protocol.NetWorkSendProtocol;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.utils.HexUtil;
import com.solnetia.ledcenter3.utils.SharedPreferencesUtil;
import com.solnetia.ledcenter3.view.HeaderView;

public class HumitureActivity extends BaseActivity implements View.OnClickListener, NetWorkSendProtocol.OnTcpNetWorkListener {
    HeaderView header;
    TextView tv_temperature_centigrade_value;
    TextView tv_temperature_fahrenheit_value;
    TextView tv_humidity_value;
    private ScreenNode screenNode;
    /**
     * Views are touched only here: message 17 carries a String[3] of Celsius, Fahrenheit and
     * humidity text, and message 18 shows a toast; returning false lets the handler's own
     * handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // read success
                case 17:
                    String[] a = (String[]) msg.obj;
                    tv_temperature_centigrade_value.setText(a[0]);
                    tv_temperature_fahrenheit_value.setText(a[1]);
                    tv_humidity_value.setText(a[2]);
                    break;
                // read fail
                case 18:
                    Toast.makeText(HumitureActivity.this,
                            R.string.get_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_humiture);
        ButterKnife.bind(this);
        // If the intent has no ScreenNode extra this stays null and no request is ever sent.
        screenNode = (ScreenNode) getIntent().getSerializableExtra("ScreenNode");
        // The header forwards its button taps to onClick below.
        header.setListener(this);
        getCurrentScreenHumiture();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left_header:
                onBackPressed();
                break;
            case R.id.btn_right_header:
                getCurrentScreenHumiture();
                break;
        }
    }

    /**
     * Index passed with the request and checked in onBackBytes, so replies for other indices are
     * ignored.
     */
    public static final int SOCKETINDEX_GETTIME = 0;
    @Override
    public void onBackBytes(int[] bBuffer, int index) {
        if (index == SOCKETINDEX_GETTIME) {
            String TemperatureCentigrade = "";
            String TemperatureFahrenheit = "";
            String humidity = "";

            // get response
            if ((bBuffer[13] == 0x03) && ( MyApplication.NetworkMode == 1)) {
                int readByteCount = bBuffer.length-15;
                if (readByteCount == 8) {
                    // The top bit of the first byte is treated as a sign: a first byte whose
                    // eight-digit form is 10000101 becomes -00000101, then the upper four bits of
                    // the next byte are appended before the string goes to bcdShiftBin.
                    String b14 = HexUtil.decimalToBinary(bBuffer[14]&0xFF, 8);
                    b14 = (Integer.parseInt(b14.substring(0, 1))==1?"-":"") + "0" + b14.substring(1, 8);
                    String b15 = HexUtil.decimalToBinary(bBuffer[15]&0xFF, 8).substring(0, 4);
                    TemperatureCentigrade+=""+ HexUtil.bcdShiftBin(b14+b15);

                    String b16 = HexUtil.decimalToBinary(bBuffer[16]&0xFF, 8);
                    b16 = (Integer.parseInt(b16.substring(0, 1))==1?"-":"") + "0" + b16.substring(1, 8);
                    String b17 = HexUtil.decimalToBinary(bBuffer[17]&0xFF, 8).substring(0, 4);
                    TemperatureFahrenheit+=""+ HexUtil.bcdShiftBin(b16+b17);

                    // Humidity is the whole byte read as unsigned, e.g. 0x37 shows as 55%RH;
                    // element 18 is not read.
                    humidity+=""+ (bBuffer[19]&0xFF);
                    String[] a={TemperatureCentigrade+ "\u2103",TemperatureFahrenheit+"\u2109", humidity+"%RH"};
                    mHandler.obtainMessage(17,a).sendToTarget();
                } else {
                    mHandler.obtainMessage(18).sendToTarget();
                }
            }else if ((bBuffer[bBuffer.length-11] == 1) && (MyApplication.NetworkMode != 1)) {
                String b14 = HexUtil.decimalToBinary(bBuffer[bBuffer.length-9]&0xFF, 8);
                b14 = (Integer.parseInt(b14.substring(0, 1))==1?"-":"") + "0" + b14.substring(1, 8);
                String b15 = HexUtil.decimalToBinary(bBuffer[bBuffer.length-8]&0xFF, 8).substring(0, 4);
                TemperatureCentigrade+=""+ HexUtil.bcdShiftBin(b14+b15);

                String b16 = HexUtil.decimalToBinary(bBuffer[bBuffer.length-7]&0xFF, 8);
                b16 = (Integer.parseInt(b16.substring(0, 1))==1?"-":"") + "0" + b16.substring(1, 8);
                String b17 = HexUtil.decimalToBinary(bBuffer[bBuffer.length-6]&0xFF, 8).substring(0, 4);
                TemperatureFahrenheit+=""+ HexUtil.bcdShiftBin(b16+b17);

                humidity+=""+ (bBuffer[bBuffer.length-4]&0xFF);

                String[] a={TemperatureCentigrade+ "\u2103",TemperatureFahrenheit+"\u2109", humidity+"%RH"};
                mHandler.obtainMessage(17,a).sendToTarget();
            } else{
                // Any other reply layout, or a reply that does not match the current mode, is
                // reported as a read failure.
                mHandler.obtainMessage(18).sendToTarget();
            }
        }
    }

    /**
     * The remaining listener callbacks are required by OnTcpNetWorkListener but do nothing here.
     */
    @Override
    public void breakSocket(int index) {

    }

    @Override
    public void onStatus(int type, int TotalLen) {

    }

    @Override
    public void onTcpProcess(int progress, int remain, int total) {

    }

    private void getCurrentScreenHumiture() {
        if (screenNode != null) {
            byte[] sendData;
            // A new protocol object is made for each request, with this activity as its listener.
            NetWorkSendProtocol protocol = new NetWorkSendProtocol();
            protocol.setListener(this);
            sendData=ControlGetProtocol.read_humiture();
            if( MyApplication.NetworkMode == 1) {
                protocol.sendSimpleData(sendData, screenNode.getIpAddress(),
                        screenNode.getIpPort(),
                        SOCKETINDEX_GETTIME, screenNode.getMacAddress()
                        ,(byte)0x75);
            }else {
                SharedPreferencesUtil preferences = new SharedPreferencesUtil(getApplicationContext());
                String loginName = preferences.load(R.string.userName);
                String loginPassword = preferences.load(R.string.userPassword);
                // The server path passes a one-element value array holding 3 and the tag
                // "humiture"; the credentials come from the preferences saved under the user name
                // and password keys.
                int nValueCount = 3;
                int[] nValueArray={nValueCount};
                protocol.sendSimpleData_Server(SOCKETINDEX_GETTIME, screenNode.getMacAddress(),nValueArray,loginName,loginPassword,"humiture");
            }
        }
    }
}
