/*
 * Shows and edits one LED screen's parameters, taken as a serialized ScreenNode from the launching
 * Intent under the "ScreenNode" key. onCreate fills the row views from that node. It shows a size
 * spinner for type 2, and separate width and height rows plus a special-setting spinner for other
 * types. Leaving by back or by the edit button first runs assertWidthAndHeight for non-type-2
 * screens, then assertIfChanged. save copies the rows back into the node and posts it on EventBus
 * with code 2. btnClick also opens the settings, overlay-area and Wi-Fi screens, forwarding the
 * node, and then finishes this activity.
 */
package com.solnetia.ledcenter3.interact;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.greendao.dao.DaoSession;
import com.solnetia.ledcenter3.interact.adapter.ProgramEntity;
import com.solnetia.ledcenter3.interact.event_entity.ScreenNodeMessageEvent;
import com.solnetia.ledcenter3.treeview.node.ItemNode;
import com.solnetia.ledcenter3.treeview.node.ProgramNode;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.treeview.node.WindowNode;
import com.solnetia.ledcenter3.utils.StringUtil;
import com.solnetia.ledcenter3.view.HeaderView;
import com.solnetia.ledcenter3.view.ScreenItemView;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 公共屏幕参数界面
 * 包含屏幕名称，IP地址，宽(X)，长(Y)，端口，App版本号，BOS版本号,屏幕型号，字体编码，特殊设置
 * 有WiFi参数
 */

public class CommonScreenParamActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These views are assigned by CommonScreenParamActivity_ViewBinding during ButterKnife.bind in
     * onCreate and set back to null by its unbind, so none of them may be touched before binding.
     */
    HeaderView headerView;
    ScreenItemView name;
    ScreenItemView ip;
    ScreenItemView width;
    ScreenItemView height;
    ScreenItemView port;
    ScreenItemView appVersion;
    ScreenItemView bosVersion;
    ScreenItemView model;
    ScreenItemView crossSize;
    ScreenItemView specialSet;
    ScreenItemView fontLib;
    TextView editParams;
    ConstraintLayout screenSetContainer;
    ConstraintLayout showAreaSet;
    /**
     * The node being edited: save writes the rows back into this object before posting it, and
     * btnClick forwards it to every screen it opens.
     */
    private ScreenNode screenNode;
    private boolean editMode = false;
    /**
     * Used only to insert the program, window and item created for the overlay-area screen.
     */
    private DaoSession daoSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_screen_param);
        // Must run right after setContentView and before any view field is used, since binding is
        // what assigns those fields.
        ButterKnife.bind(this);
        headerView.setListener(this);
        screenNode = (ScreenNode) getIntent().getSerializableExtra("ScreenNode");
        // The title is the screen name followed by the node id in brackets, e.g. name Hall and id
        // 3 give Hall[3].
        headerView.setTitle(String.format(Locale.getDefault(), "%s[%d]", screenNode.getScreenName(), screenNode.getNodeId()));
        daoSession = MyApplication.getInstances().getDaoSession();
        // Type 2 uses a size spinner instead of free width and height, and hides the
        // special-setting row and the overlay-area entry; assertIfChanged and save branch on the
        // same type test.
        if (screenNode.getType() == 2) {//十字卡
            crossSize.setVisibility(View.VISIBLE);
            width.setVisibility(View.GONE);
            height.setVisibility(View.GONE);
            crossSize.setSizeSpinnerEnable();
            crossSize.setSizeSpinnerSelectedItem(screenNode.getSizeModel());
            specialSet.setVisibility(View.GONE);//十字卡无特殊设置
            showAreaSet.setVisibility(View.GONE);//十字型屏幕不能设置叠显

        } else {
            crossSize.setVisibility(View.GONE);
            width.setVisibility(View.VISIBLE);
            height.setVisibility(View.VISIBLE);
            specialSet.setVisibility(View.VISIBLE);
            specialSet.setSpecialSetSpinnerEnable();//只有非十字卡有特殊设置
            specialSet.selected();
            // The index stored in the node selects the spinner entry; assertIfChanged and save
            // read the index back with getSpinnerPosition.
            specialSet.setSpinnerSelectedItem(screenNode.getSpecialSet());
        }

        fontLib.setFontLibSpinnerEnable();
        fontLib.setSpinnerSelectedItem(screenNode.getFontLibraryEncode());
        name.setParam(screenNode.getScreenName());
        // Width and height are filled even for type 2, where their rows are hidden, so
        // assertIfChanged can still parse them into ints.
        width.setParam(String.valueOf(screenNode.getScreenWidth()));
        height.setParam(String.valueOf(screenNode.getScreenHeight()));
        ip.setParam(screenNode.getIpAddress());
        // Unlocks editing of name, width, height and IP; port and model are only displayed.
        editMode(true);
        port.setParam(String.valueOf(screenNode.getIpPort()));
        model.setParam(screenNode.getModel());
        // In UserMode 1 the entry to the advanced screen-parameter settings is hidden.
        if (MyApplication.UserMode == 1) {//用户模式
            screenSetContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Toggles only the four free-text rows; the spinner rows are enabled separately in onCreate.
     */
    private void editMode(boolean enable) {
        name.setEditFocusable(enable);
        width.setEditFocusable(enable);
        height.setEditFocusable(enable);
        ip.setEditFocusable(enable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left_header://返回
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An invalid size keeps the user on this screen, and assertWidthAndHeight has already
        // shown the reason as a toast. Type 2 skips this check because its size comes from the
        // spinner.
        if (screenNode.getType() != 2 && assertWidthAndHeight()) {
            return;
        }
        // Unsaved edits go through the save-or-discard dialog, which finishes the activity itself,
        // so super is called only when nothing changed.
        if (assertIfChanged()) {
            showDialog();
        } else super.onBackPressed();
    }

    //返回true表示有变化
    private boolean assertIfChanged() {
        // Any one difference is enough: IP, name, width, height, font encoding, the
        // special-setting index (non-type-2 only) or the size string (type 2 only).
        // Integer.parseInt throws NumberFormatException on non-numeric width or height text.
        boolean changed = !com.solnetia.ledcenter3.utils.StringUtil.compareString(screenNode.getIpAddress(), ip.getParam())
                || !com.solnetia.ledcenter3.utils.StringUtil.compareString(screenNode.getScreenName(), name.getParam())
                || (screenNode.getScreenWidth() != Integer.parseInt(width.getParam()))
                || (screenNode.getScreenHeight() != Integer.parseInt(height.getParam()))
                || (screenNode.getType() != 2 && screenNode.getSpecialSet() != specialSet.getSpinnerPosition())
                || screenNode.getFontLibraryEncode() != fontLib.getSpinnerPosition()
                || (screenNode.getType() == 2 && !crossSize.getSpinnerParam().equals(screenNode.getSizeModel()));

        return changed;
    }

    /**
     * Returns true when width or height is rejected, after showing a toast with the reason, so
     * true means stop. Empty or literal "0" is rejected first. Then a model containing the string
     * tested below needs both sides divisible by 8, and any other model needs both divisible by 4.
     * Example: 100 x 32 passes the 4 rule (100 % 4 = 0) but fails the 8 rule (100 % 8 = 4), while
     * 96 x 32 passes both.
     */
    private boolean assertWidthAndHeight() {
        if ("".equals(width.getParam()) || "".equals(height.getParam())
                || "0".equals(width.getParam()) || "0".equals(height.getParam())) {///用户填入宽高
            Toast.makeText(this, R.string.wh_not_0, Toast.LENGTH_SHORT).show();
            return true;
        }
        final int mWidth = Integer.parseInt(width.getParam());
        final int mHeight = Integer.parseInt(height.getParam());

        if (screenNode.getModel().contains("C-Power1")) {
            if (mWidth % 8 != 0 || mHeight % 8 != 0) {
                Toast.makeText(this, R.string.wh_should_be_8_times, Toast.LENGTH_SHORT).show();
                return true;
            }
        } else {
            if ((mWidth % 4 != 0) || (mHeight % 4 != 0)) {
                Toast.makeText(this, R.string.wh_should_be_4_times, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    private void showDialog() {
        // The negative button finishes without saving; the positive button saves, then finishes.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.msg_save_or_not)
                .setNegativeButton(R.string.negative_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.positive_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save();
                        finish();
                    }
                }).create().show();
    }

    /**
     * Copies the edited rows into screenNode and broadcasts it. For type 2 the size string is
     * split on "x", and the first part becomes the height. Example: "48 x 64" splits into "48 "
     * and " 64", which after trim set height 48 and width 64. A string without exactly two parts
     * leaves the stored size unchanged. Other types take width, height and the special setting
     * from their rows.
     */
    private void save() {
        screenNode.setIpAddress(ip.getParam());
        screenNode.setScreenName(name.getParam());
        if (screenNode.getType() == 2) {//十字型屏幕
            String param = crossSize.getSpinnerParam();
            screenNode.setSizeModel(param);
            String[] models = param.split("x");
            if (models.length == 2) {
                screenNode.setScreenHeight(Integer.parseInt(models[0].trim()));
                screenNode.setScreenWidth(Integer.parseInt(models[1].trim()));
            }
        } else {
            screenNode.setScreenHeight(Integer.parseInt(height.getParam()));
            screenNode.setScreenWidth(Integer.parseInt(width.getParam()));
            screenNode.setSpecialSet(specialSet.getSpinnerPosition());
        }

        screenNode.setFontLibraryEncode(fontLib.getSpinnerPosition());
        // Event code 2 carries the updated node to whichever EventBus subscribers are registered;
        // this class does not write the node to the database itself.
        ScreenNodeMessageEvent event = new ScreenNodeMessageEvent();
        event.setCode(2);
        event.setScreenNode(screenNode);
        EventBus.getDefault().post(event);
    }

    /**
     * Handles the four rows wired by the view binding. Every path that does not return early ends
     * in finish(), including after starting another activity, so the next screen replaces this
     * one.
     */
    void btnClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("ScreenNode", screenNode);
        switch (v.getId()) {
            case R.id.tv_edit_params_screenParam://修改参数
                // Saving from this button applies the same size rule as leaving by back, but saves
                // without asking.
                if (screenNode.getType() != 2 //非十字型屏幕，屏幕宽高不为0，且为4(或8)的倍数，否则不允许修改
                        && assertWidthAndHeight()) return;
                if (assertIfChanged()) save();
                break;
            case R.id.cl_screenSet_acsp://屏幕参数设置
                intent.setClass(this, ScreenParamSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.cl_show_area_Set_acsp://叠显画面设置
                //前提是要选择叠显
                if (specialSet.getSpinnerPosition() != 2) {
                    Toast.makeText(this, R.string.select_hint_show_area, Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                ProgramNode program = new ProgramNode(getResources().getString(R.string.program));
                WindowNode windowNode = new WindowNode(getResources().getString(R.string.attach_window));
                if (screenNode.getType() == ScreenNode.ScreenType.Cross.getType()) {//十字型屏幕
                    program.setWindowLayoutPattern(1);
                }
                // The attached window covers the whole screen: its size and its end corner both
                // equal the screen's width and height.
                windowNode.setWinWidth(screenNode.getScreenWidth());
                windowNode.setWinHeight(screenNode.getScreenHeight());
                windowNode.setEndX(screenNode.getScreenWidth());
                windowNode.setEndY(screenNode.getScreenHeight());
                ItemNode itemNode = new ItemNode();
                ItemNode.ItemType itemType = null;
                switch (6) {
                    case 0://彩色字幕
                        itemNode.setItemName(getResources().getString(R.string.attach_colorful_text));
                        itemNode.setTxtSize(windowNode.getWinHeight());
                        itemNode.setTxtContent("<p><mySpan style=\"font-size:" + windowNode.getWinHeight() +
                                "px;color:#FF0000;font-family:" + getResources().getString(R.string.default_font_colorText) + ";type-face:1;\">" +
                                getResources().getString(R.string.welcome) + "</mySpan></p>");
                        itemNode.setContentPattern((short) 0);
                        itemType = ItemNode.ItemType.ColorfulTxt;
                        itemNode.setColorFont((short) 1);
                        itemNode.setHAlign((short) 1);
                        itemNode.setVAlign((short) 1);
                        break;
                    case 1://普通字幕
                        itemNode.setItemName(getResources().getString(R.string.attach_text));
                        itemType = ItemNode.ItemType.Text;
                        itemNode.setTxtContent("<p><mySpan style=\"font-size:16px;color:#FF0000;font-family:"
                                + getResources().getString(R.string.default_str_font_image) + "\">" +
                                getResources().getString(R.string.welcome) + "</mySpan></p>");
                        itemNode.setTxtSize(16);//默认十六号字体
                        itemNode.setSimpleContent(getResources().getString(R.string.welcome));
                        itemNode.setTxtColor(Color.RED);
                        itemNode.setTxtStyle(getResources().getString(R.string.default_str_font_image));
                        break;
                    case 2://时钟
                        itemType = ItemNode.ItemType.Clock;
                        itemNode.setItemName(getResources().getString(R.string.attach_clock));
                        break;
                    case 3://图片
                        itemType = ItemNode.ItemType.Picture;
                        itemNode.setItemName(getResources().getString(R.string.attach_picture));
                        break;
                    case 4://温度
                        itemType = ItemNode.ItemType.Temp;
                        itemNode.setItemName(getResources().getString(R.string.attach_temperature));
                        break;
                    case 5://湿度
                        itemType = ItemNode.ItemType.Temp;
                        itemNode.setTempOrHumi((short) 1);
                        itemNode.setItemName(getResources().getString(R.string.attach_humidity));
                        break;
                    case 6://Dex彩色字幕
                        itemType = ItemNode.ItemType.DexColorfulTxt;
                        break;
                }
                itemNode.setItemType(itemType);
                // Insert order matters: the window stores the program's id and the item stores the
                // window's id, and each id is read only after its insert.
                daoSession.insert(program);
                windowNode.setProgramId(program.getId());
                daoSession.insert(windowNode);
                itemNode.setWindowId(windowNode.getId());
                daoSession.insert(itemNode);
                // Packages the new program's ids, name and item type for ShowPartAreaActivity,
                // alongside the ScreenNode already in the intent.
                ProgramEntity entity = new ProgramEntity();
                entity.setScreenId(screenNode.getId());
                entity.setProgramId(program.getId());
                entity.setProgramName(program.getProgramName());
                entity.setItemType(itemNode.getItemTypeValue());
                intent.putExtra("ProgramEntity", entity);
                intent.setClass(this, ShowPartAreaActivity.class);
                startActivity(intent);
                break;
            case R.id.cl_wifiSet_acsp://Wifi设置
                intent.setClass(this, WifiParamActivity.class);
                startActivity(intent);
                break;
        }
        finish();
    }
}
