/*
 * Lets the user register an LED screen by filling a form from a ScreenNode passed in the intent,
 * or from defaults. It asks the controller over the network for its size, font library and card
 * type, then saves the screen with a default program, window and text item and opens the next
 * screen. Network callbacks are turned into messages for mHandler, which updates the form on the
 * thread that created it. The selected tab sets screenNode's type (3 or 2), which decides whether
 * the width and height fields or the cross size spinner supply the saved size.
 */
package com.solnetia.ledcenter3.interact;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.solnetia.cpower8200.FontLib;
import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.greendao.dao.DaoSession;
import com.solnetia.ledcenter3.interact.adapter.ProgramEntity;
import com.solnetia.ledcenter3.interact.event_entity.ScreenNodeMessageEvent;
import com.solnetia.ledcenter3.protocol.NetWorkSendProtocol;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.view.HeaderView;
import com.solnetia.ledcenter3.view.ScreenItemView;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class AddScreensActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, NetWorkSendProtocol.OnTcpNetWorkListener, View.OnClickListener {

    /**
     * Filled by AddScreensActivity_ViewBinding when ButterKnife.bind runs in onCreate, and set
     * back to null by its unbind.
     */
    HeaderView header;

    TabLayout screenSelect;
    ScreenItemView model;
    ScreenItemView height;
    ScreenItemView ip;
    ScreenItemView name;
    ScreenItemView port;
    ScreenItemView width;
    ScreenItemView crossSize;
    ImageView example;

    /**
     * Screen being added or read back; it also holds values the form doesn't show (type, MAC, ID
     * code, CPID, font library fields), which addScreenNode copies into the node it saves.
     */
    private ScreenNode screenNode;

    AlertDialog dialog;
    /**
     * Non-cancelable loading overlay shown by requestParams; it is closed only by handler message
     * 2.
     */
    AlertDialog loadDialog;
    /**
     * 是否处于加屏状态
     */
    private boolean isHandleAdding = false;
    private String mParam2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_screens);
        // Must run before the listener setup below, because screenSelect, header and the other
        // views are null until bound.
        ButterKnife.bind(this);

        screenSelect.addOnTabSelectedListener(this);
        header.setListener(this);

        Intent intent = getIntent();
        // Null when the caller passes no screen; initScreen then treats this as a manual add and
        // fills in defaults.
        screenNode = (ScreenNode) intent.getSerializableExtra("ScreenNode");

        ip.setSearchClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AddScreensActivity.this, SearchScreenActivity.class);
                startActivity(intent);
            }
        });

        dialog = new AlertDialog.Builder(AddScreensActivity.this).setTitle("提    示")
                .setMessage("控制卡通讯失败，无法回读参数。请修改WIFI或IP设置后重新回读！")
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        // Created empty here; its loading layout is set in requestParams after show().
        loadDialog = new AlertDialog.Builder(this).create();
        initScreen();
    }

    /**
     * 初始化屏
     */
    private void initScreen() {
        // Manual add: default connection and size values, with the IP overridable through the
        // led.default.ip system property. The model spinner is enabled so the user picks the card
        // model.
        if (screenNode == null) {
            screenNode = new ScreenNode();
            screenNode.setIpAddress(System.getProperty("led.default.ip", "192.168.1.222")); // 默认IP
            screenNode.setIpPort(5200); // 默认端口
            screenNode.setIdCode("255.255.255.255");
            screenNode.setScreenWidth(192); // 默认宽
            screenNode.setScreenHeight(96); // 默认高
            screenNode.setCpid("0");

            model.setModelSpinnerEnable();
            // Makes addScreenNode read the model from the spinner rather than the fixed model
            // field.
            isHandleAdding = true;
        } else {
            model.setParam(screenNode.getModel());
            isHandleAdding = false;
        }
        // The name is reset to the generic screen string on every init, even for a passed-in
        // screen.
        name.setParam(getResources().getString(R.string.screen));
        ip.setParam(screenNode.getIpAddress());
        port.setParam(String.valueOf(screenNode.getIpPort()));
        width.setParam(String.valueOf(screenNode.getScreenWidth()));
        height.setParam(String.valueOf(screenNode.getScreenHeight()));
        crossSize.setSizeSpinnerEnable();

        // 加屏的时候需要读回参数，然后获取屏字库
        requestParams();
    }

    /**
     * 获取参数
     */
    private void requestParams() {
        // Sends the size query to the address typed in the ip field but the port stored in
        // screenNode; results come back through onBackBytes, and a dropped connection through
        // breakSocket.
        NetWorkSendProtocol sendProtocol = new NetWorkSendProtocol();
        sendProtocol.setListener(this);
        sendProtocol.getScreenWidthHeight(ip.getParam(), screenNode.getIpPort(), 0, screenNode.getMacAddress());

        // Shown only if not already up, so repeated read-backs don't stack dialogs.
        if (null != loadDialog && !loadDialog.isShowing()) {
            // An empty ColorDrawable gives a transparent frame behind the loading layout.
            loadDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
            loadDialog.setCanceledOnTouchOutside(false);
            loadDialog.setCancelable(false);

            loadDialog.show();
            // Set after show(), once the dialog window exists, because AlertDialog installs its
            // own layout when it is shown.
            loadDialog.setContentView(R.layout.loading);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // If the new intent carries no ScreenNode, screenNode becomes null and initScreen falls
        // back to defaults and manual-add mode.
        if (intent != null)
            screenNode = (ScreenNode) intent.getSerializableExtra("ScreenNode");
        initScreen();
    }


    /**
     * Builds a new ScreenNode from the form plus screenNode's hidden fields, saves it with a
     * default program, opens the next screen and closes this one.
     */
    private void addScreenNode() {//启动编辑界面
        // Type 2 (cross) skips validation because its size comes from the size spinner, not from
        // free width and height.
        if (screenNode.getType() != 2)
            if (assertWidthAndHeight()) // 宽高不合法
                return;

        ScreenNode screenNode1 = new ScreenNode();

        screenNode1.setIpAddress(ip.getParam()); // 设置IP

        if (isHandleAdding)
            screenNode1.setModel(model.getSpinnerParam());
        else
            screenNode1.setModel(model.getParam());

        // Models listed in screenModelNoGray get color mode 1.
        if (Arrays.asList(getResources().getStringArray(R.array.screenModelNoGray)).contains(screenNode1.getModel()))
            screenNode1.setColorModel(1);// 型号为无灰时设置颜色模式

        if (screenNode.getType() == 2) {
            String sizeModel = crossSize.getSpinnerParam();
            screenNode1.setSizeModel(sizeModel);
            // Size strings are height x width. For example, "48 x 48" splits into "48 " and " 48",
            // which trim to 48 and 48; any other number of parts leaves the size unset.
            String[] strs = sizeModel.split("x");
            if (strs.length == 2) {
                screenNode1.setScreenHeight(Integer.parseInt(strs[0].trim()));
                screenNode1.setScreenWidth(Integer.parseInt(strs[1].trim()));
            }
        } else {
            screenNode1.setScreenHeight(Integer.parseInt(height.getParam())); // 设置高
            screenNode1.setScreenWidth(Integer.parseInt(width.getParam())); // 设置宽
        }
        screenNode1.setFontLibraryEncode(screenNode.getFontLibraryEncode());
        screenNode1.setFontLibrarySurport(screenNode.getFontLibrarySurport());

        screenNode1.setIpPort(Integer.parseInt(port.getParam()));  // 设置port
        screenNode1.setType(screenNode.getType());
        screenNode1.setCpid(screenNode.getCpid());
        screenNode1.setMacAddress(screenNode.getMacAddress());
        screenNode1.setIdCode(screenNode.getIdCode());

        // An empty name falls back to the model string.
        if ("".equals(name.getParam()))
            screenNode1.setScreenName(screenNode1.getModel());
        else
            screenNode1.setScreenName(name.getParam()); // 设置名字

        ScreenNodeMessageEvent screenNodeMessageEvent = new ScreenNodeMessageEvent();
        screenNodeMessageEvent.setCode(1);
        screenNodeMessageEvent.setScreenNode(screenNode1);

        // Add file model to default program
        DaoSession daoSession = MyApplication.getInstances().getDaoSession();
        // Parents are inserted first because each child's foreign key is read from the parent's id
        // right after its insert.
        daoSession.insert(screenNode1);

        ItemNode item = new ItemNode();
        item.setItemName(getResources().getString(R.string.attach_text));
        item.setItemType(ItemNode.ItemType.Text);
        // The text item carries both HTML markup and plain text, each with the same 16 px red
        // default font.
        item.setTxtContent("<p><mySpan style=\"font-size:16px;color:#FF0000;font-family:"
                + getResources().getString(R.string.default_str_font_image) + "\">"
                + getResources().getString(R.string.welcome) + "</mySpan></p>");
        item.setTxtSize(16);
        item.setSimpleContent(getResources().getString(R.string.welcome));
        item.setTxtColor(Color.RED); // 设置字体颜色
        item.setTxtStyle(getResources().getString(R.string.default_str_font_image));
        ProgramNode programNode = new ProgramNode(getResources().getString(R.string.program));
        WindowNode windowNode = new WindowNode(getResources().getString(R.string.attach_window));

        programNode.setIndex(0);
        // Cross screens use window layout pattern 1.
        if (screenNode1.getType() == ScreenNode.ScreenType.Cross.getType()) {
            programNode.setWindowLayoutPattern(1);
        }

        // The single window covers the whole screen, from the origin to width x height.
        windowNode.setWinWidth(screenNode1.getScreenWidth());
        windowNode.setWinHeight(screenNode1.getScreenHeight());
        windowNode.setEndX(screenNode1.getScreenWidth());
        windowNode.setEndY(screenNode1.getScreenHeight());
        programNode.setScreenId(screenNode1.getId());

        daoSession.insert(programNode);
        windowNode.setProgramId(programNode.getId());

        daoSession.insert(windowNode);
        item.setWindowId(windowNode.getId());

        daoSession.insert(item);

        //启动编辑界面
        Intent intent = new Intent();

        ProgramEntity programEntity = new ProgramEntity();

        programEntity.setIndex(programNode.getIndex());
        programEntity.setScreenId(screenNode1.getId());
        programEntity.setProgramId(programNode.getId());
        programEntity.setProgramName(programNode.getProgramName());
        intent.putExtra("ProgramEntity", programEntity);
        intent.putExtra("FROM", 1);

        // Loads the font library for the new screen's encoding; the byte cast keeps only the low 8
        // bits.
        FontLib.InitFontLibEx(MyApplication.FMD_DIR, (byte) screenNode1.getFontLibraryEncode(), screenNode1.getFontLibInclude());
        // UserMode 1 goes to the program list with the screen attached; otherwise it goes straight
        // to the editor that matches the screen type.
        if (MyApplication.UserMode == 1) {
            intent.putExtra("ScreenNode", screenNode1);
            intent.setClass(this, ProgramListMultiActivity.class);
        } else {
            if (screenNode1.getType() == ScreenNode.ScreenType.Cross.getType())
                intent.setClass(this, EditProgramActivityCross.class);
            else
                intent.setClass(this, EditProgramActivityMulti.class);
        }
        startActivity(intent);
        // The event carries code 1 and the new node; finish() then removes this form from the back
        // stack.
        EventBus.getDefault().post(screenNodeMessageEvent);
        finish();
    }

    /**
     * Returns true when the size is invalid, after showing a toast. Empty or "0" is rejected;
     * models containing "C-Power1" need multiples of 8, all others multiples of 4. For example,
     * width 100 passes the 4 rule (100 % 4 = 0) but fails the 8 rule (100 % 8 = 4). The substring
     * also matches names such as C-Power10 and C-Power1200.
     */
    private boolean assertWidthAndHeight() {
        if ("".equals(width.getParam()) || "".equals(height.getParam()) ||
                "0".equals(width.getParam()) || "0".equals(height.getParam())) {
            Toast.makeText(this, R.string.wh_not_0, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            int width1 = Integer.valueOf(width.getParam());
            int height1 = Integer.valueOf(height.getParam());
            // Checks the model held on screenNode, not the value shown in the model field.
            if (screenNode.getModel().contains("C-Power1")) {
                if (width1 % 8 != 0 || height1 % 8 != 0) {
                    Toast.makeText(this, R.string.wh_should_be_8_times, Toast.LENGTH_SHORT).show();
                    return true;
                }
            } else {
                if (width1 % 4 != 0 || height1 % 4 != 0) {
                    Toast.makeText(this, R.string.wh_should_be_4_times, Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
            return false;
        }
    }


    @Override
    public void onBackBytes(int[] response, int id) {
        // Forwards the reply to the handler, with the request id as msg.what.
        mHandler.obtainMessage(id, response).sendToTarget();
    }

    @Override
    public void onStatus(int i, int i1) {
        // Status 0 becomes message 1, which the handler ignores.
        if (i == 0) mHandler.sendEmptyMessage(1);
    }

    @Override
    public void onTcpProcess(int i, int i1, int i2) {

    }

    @Override
    public void breakSocket(int i) {
        // A closed socket becomes message 2, which dismisses the loading dialog.
        mHandler.sendEmptyMessage(2);
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab 0 is the multi layout with free width and height (type 3); tab 1 is the cross layout
        // with the size spinner (type 2).
        switch (tab.getPosition()) {
            case 0:
                crossSize.setVisibility(View.GONE);
                width.setVisibility(View.VISIBLE);
                height.setVisibility(View.VISIBLE);
                Glide.with(this).load(R.drawable.example_multi).into(example);
                if (screenNode != null)
                    screenNode.setType(3);
                break;
            case 1:
                crossSize.setVisibility(View.VISIBLE);
                width.setVisibility(View.GONE);
                height.setVisibility(View.GONE);
                Glide.with(this).load(R.drawable.example_cross).into(example);
                if (screenNode != null)
                    screenNode.setType(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Created during field initialization, so it uses the looper of the thread that builds the
     * activity. Returning false lets the Handler's own handleMessage run afterwards.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:  // 读回参数
                    if (msg.obj != null) {
                        // Reply layout: [0] width, [1] height, [2] font library encoding, [3] font
                        // library support, [4] card type code. A code of 0 leaves the model
                        // spinner unchanged.
                        int[] buffer = (int[]) msg.obj;
                        width.setParam(String.valueOf(buffer[0]));
                        height.setParam(String.valueOf(buffer[1]));

                        // 更新尺寸
                        crossSize.setSizeSpinnerSelectedItem("48 x 48");
                        // The cross size is reset to 48 x 48 on every read-back, in both the
                        // spinner and screenNode.
                        screenNode.setSizeModel("48 x 48");
                        screenNode.setFontLibraryEncode(buffer[2]);
                        screenNode.setFontLibrarySurport(buffer[3]);

                        if (buffer[4] != 0) {
                            model.setModelSpinnerSelectedItem(handleCardType(buffer[4]));
                        }
                    }
                    break;
                case 1:
                    break;
                case 2:
                    // This is the only place the loading dialog is closed.
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Maps a card type code to a model spinner label. Several codes share one label (0x31 and 0x34
     * both give C-Power4200), and unlisted codes give "Unknown".
     */
    private String handleCardType(int cardType) {
        switch (cardType) {
            case 0x10:
                return "C-Power10";
            case 0x12:
                return "C-Power1200";
            case 0x50:
                return "C-Power50";
            case 0x32:
            case 0x35:
                return "C-Power4200/5200";
            case 0x62:
                return "C-Power6200";
            case 0x72:
                return "C-Power7200";
            case 0x21:
                return "C-Power2200";
            case 0x22:
                return "C-Power3200";
            case 0x31:
            case 0x34:
                return "C-Power4200";
            case 0x3a:
            case 0x3b:
                return "C-Power20/30";

            default:
                return "Unknown";
        }

    }

    @Override
    public void onClick(View v) {
        // Header buttons: the left one goes back without saving, and the right one saves and opens
        // the next screen.
        switch (v.getId()) {
            case R.id.btn_left_header:
                onBackPressed();
                break;
            case R.id.btn_right_header:
                addScreenNode();
                break;
            default:
                break;
        }
    }

    /**
     * Called by the binding's listener on the read-back button; it re-sends the size query and
     * shows the loading dialog again.
     */
    void btnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_readBack_addScreens: // 回读
                requestParams();
                return;
        }
    }
}
