/*
 * Logs a user in by posting the entered name and password as a URL-encoded form, and opens
 * MainActivity when the JSON reply has code 0. A tap on the login button starts a background
 * thread that runs start_run. start_run performs the blocking HTTP exchange and reports the
 * outcome only by sending one of three message codes to handler. handler then shows a toast or
 * starts the next activity on the main thread. Exceptions thrown in the thread become
 * CODE_POST_ERROR.
 */
package com.solnetia.ledcenter3.interact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solnetia.ledcenter3.AppStatusManager;
import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.pojo.LoginResponsePojo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private Activity thisActivity=this;
    private TextView username;
    private TextView password;
    private Button loginBt;
    /**
     * The what values understood by handler; it ignores any other value.
     */
    public static final int CODE_POST_ERROR = 400;
    public static final int CODE_LOGIN_SUCCESS = 0;
    public static final int CODE_LOGIN_FAIL = 1003;
    Handler handler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case CODE_POST_ERROR:
                    Toast.makeText(thisActivity, "网络或系统错误", Toast.LENGTH_LONG).show();
                    break;
                case CODE_LOGIN_SUCCESS:
                    Intent intent=new Intent();
                    // Success opens MainActivity without finishing this activity.
                    intent.setClass(thisActivity, MainActivity.class);
                    startActivity(intent);
                    break;
                case CODE_LOGIN_FAIL:
                    Toast.makeText(thisActivity, "用户名或密码错误", Toast.LENGTH_LONG).show();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status 1 is recorded before super.onCreate, ahead of any work the superclass does during
        // creation.
        AppStatusManager.getInstance().setAppStatus(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_into);
        username = (TextView)findViewById(R.id.et_username);
        password = (TextView)findViewById(R.id.et_password);
       loginBt =  (Button)findViewById(R.id.bt_login);
        loginBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.bt_login: {
                // Network I/O runs off the main thread. Any exception, including one from a
                // malformed reply, is reported as CODE_POST_ERROR.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            start_run(username.getText().toString(), password.getText().toString());
                        } catch (Exception e) {
                            Message msg = new Message();
                            msg.what = CODE_POST_ERROR;
                            handler.sendMessage(msg);
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            }
        }
    }

    private void start_run(String userName,String userPassword) throws Exception{
        // The endpoint can be overridden with the led.login.url system property; otherwise the
        // built-in default is used.
        String loginUrl = new String(System.getProperty("led.login.url", "https://login-server.example:8091/tmnl/login/loginCheck"));
        // Both fields are URL-encoded as UTF-8, so characters such as & or = in a password cannot
        // split the form; operatorCode is fixed.
        String param = "loginName="+URLEncoder.encode(userName, "UTF-8")+"&loginPassword="+URLEncoder.encode(userPassword, "UTF-8")+"&operatorCode=test";

        HttpURLConnection conn = (HttpURLConnection) new URL(loginUrl).openConnection();
        try {

        // 发送POST请求必须设置如下两行
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);//post请求不能使用缓存
        // 设置请求头信息
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");

        // 连接
        conn.connect();

        // DataOutputStream流
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        try {
        // 将请求参数写入流
        out.writeBytes(param);

        // 刷新、关闭
        out.flush();
        } finally {
        // Closing in finally releases the stream even if writing fails; the exception still
        // propagates to the catch in onClick.
        out.close();
        }

        // 获取状态码
        int code = conn.getResponseCode();

        Message msg = new Message();
        // Only HTTP 200 is parsed; any other status is treated like a network error.
        if(200 == code) {//成功
            // 读取数据
            StringBuffer sb = new StringBuffer();
            String line = new String();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
            try {
            // Lines are joined without separators, which is enough for a JSON body.
            while ((line = reader.readLine()) != null){
                sb.append(line);
            }
            } finally {
            reader.close();
            }

            System.out.println(sb.toString());
            Gson gson = new Gson();
            LoginResponsePojo loginResponsePojo = gson.fromJson(sb.toString(), LoginResponsePojo.class);

            // An empty body makes Gson return null, so this throws and ends as CODE_POST_ERROR in
            // onClick; any non-zero code is shown as a wrong name or password.
            if(loginResponsePojo.getCode()==0){
                msg.what = CODE_LOGIN_SUCCESS;
                handler.sendMessage(msg);
            }else{
                msg.what = CODE_LOGIN_FAIL;
                handler.sendMessage(msg);
            }
        }else{//其他失败
            msg.what = CODE_POST_ERROR;
            handler.sendMessage(msg);
        }
        } finally {
            // Disconnect runs on every path out of the try, including exceptions.
            conn.disconnect();
        }

    }
}
