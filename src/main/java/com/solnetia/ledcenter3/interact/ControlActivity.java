/*
 * Menu of control actions for one screen, read as a serialized ScreenNode from the launching
 * Intent. The header's back button goes through onBackPressed. btnClick, wired by
 * ControlActivity_ViewBinding, opens the brightness, time, on/off or remote-assistance activity
 * and passes the same node under the "ScreenNode" key.
 */
package com.solnetia.ledcenter3.interact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.view.HeaderView;

public class ControlActivity extends BaseActivity implements View.OnClickListener {
    HeaderView header;
    private ScreenNode screenNode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        ButterKnife.bind(this);
        header.setListener(this);
        screenNode = (ScreenNode) getIntent().getSerializableExtra("ScreenNode");
        // The node must be present in the Intent, because the title reads its name straight away.
        header.setTitle(screenNode.getScreenName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left_header://返回
                onBackPressed();
                break;

        }
    }

    /**
     * Unlike the parameter screen, this activity stays open after starting the chosen one, so back
     * returns here.
     */
    void btnClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("ScreenNode", screenNode);
        switch (v.getId()) {
            case R.id.siv_brightness_control://亮度设置
                intent.setClass(this, BrightnessActivity.class);
                startActivity(intent);
                break;
            case R.id.siv_time_control://校正时间
                intent.setClass(this, TimeSetActivity.class);
                startActivity(intent);
                break;

            case R.id.siv_onOff_control://开关屏
                intent.setClass(this, ScreenTurnActivity.class);
                startActivity(intent);
                break;
            case R.id.siv_remote_control://远程协助
                intent.setClass(this, RemoteForSpanishActivity.class);
                startActivity(intent);
                break;

        }
    }

}
