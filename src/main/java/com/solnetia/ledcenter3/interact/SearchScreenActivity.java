/*
 * Lists LED screens found by a network search so the user can pick one to add. Results arrive as
 * lists of string arrays, first from the launching intent's "backIPs" extra and later from the UDP
 * search callback. handleBackIPs or handleBackIPs_4g, chosen by MyApplication.NetworkMode, turns
 * each array into a ScreenNode in screenNodes, the list the adapter shows, and flags nodes whose
 * MAC and model match a stored database record. Pulling to refresh clears the list and starts a
 * new search; the callback then posts a message so the handler stops the spinner and redraws. A
 * ScreenNodeMessageEvent on the bus closes the screen.
 */
package com.solnetia.ledcenter3.interact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.MyApplication;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.interact.adapter.FindedSurListAdapter;
import com.solnetia.ledcenter3.interact.event_entity.ScreenNodeMessageEvent;
import com.solnetia.ledcenter3.protocol.UdpProtocol;
import com.solnetia.ledcenter3.treeview.node.ScreenNode;
import com.solnetia.ledcenter3.utils.SharedPreferencesUtil;
import com.solnetia.ledcenter3.view.HeaderView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchScreenActivity extends BaseActivity implements View.OnClickListener, UdpProtocol.OnUdpSearchListener {
    @BindView(R.id.header_searchScreen)
    HeaderView headerView;
    @BindView(R.id.rv_searchScreen)
    RecyclerView recycler;
    @BindView(R.id.tv_add_handle)
    TextView handleAdd;
    @BindView(R.id.tv_remote)
    TextView remote;
    @BindView(R.id.tv_xcode)
    TextView xCode;
    @BindView(R.id.refresh_searchScreen)
    SwipeRefreshLayout refreshLayout;
    private FindedSurListAdapter adapter;
    /**
     * Shared by the adapter and both handle methods; refresh clears it in place, so the adapter
     * keeps holding the same list object.
     */
    private List<ScreenNode> screenNodes;
    /**
     * Loaded only once in onCreate, so a screen stored after this point is not flagged on later
     * searches.
     */
    private List<ScreenNode> screenNodesDb;
    private UdpProtocol udpProtocol;

    /**
     * The handler is built with the looper of the thread that creates the activity, so the list
     * redraw and the dialog run there rather than on the thread that calls backIPs.
     */
    Handler hander = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            // Only what 1, sent by backIPs, is acted on; returning false lets the Handler's own
            // handleMessage run too, which does nothing by default.
            if (message.what == 1) {
                refreshLayout.setRefreshing(false);
                // A search that leaves the list empty also opens the Wi-Fi settings prompt.
                if (screenNodes.isEmpty()) {
                    adapter.notifyDataSetChanged();
                    showDialogToWifiSet();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_screen);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        headerView.setListener(this);
        // Screens already stored in the database; getData marks the found ones that are among them.
        screenNodesDb = MyApplication.getInstances().getDaoSession().queryBuilder(ScreenNode.class).build().list();
        // getData must run before the adapter is built because it creates the screenNodes list
        // that the adapter is given.
        getData();
        adapter = new FindedSurListAdapter(screenNodes);
        recycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        adapter.setItemClickListener(new FindedSurListAdapter.OnItemClickListener() {

            @Override
            public void onClick(int position) {
                Log.e("搜索显示屏-点击-添加显示屏", "进来了");
                Intent intent = new Intent(SearchScreenActivity.this, AddScreensActivity.class);
                // The tapped node itself is passed on, so ScreenNode has to be Serializable or
                // this cast throws.
                intent.putExtra("ScreenNode", (Serializable) screenNodes.get(position));
                startActivity(intent);
            }
        });
        udpProtocol = new UdpProtocol();
        udpProtocol.setSearchListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first makes this search's results replace the old ones; isAdded then
                // removes duplicates only within the new results.
                screenNodes.clear();
                // The stored user name and password are sent with the search request.
                SharedPreferencesUtil util = new SharedPreferencesUtil( getApplicationContext());
                String userName = util.load(R.string.userName);
                String userPassword = util.load(R.string.userPassword);
                udpProtocol.searchScreen(userName,userPassword);
            }
        });
    }

    private void getData() {
        screenNodes = new ArrayList<>();
        // The extra may be absent; both handle methods add nothing on null or empty input.
        List<String[]> networkInfo = (List<String[]>) getIntent().getSerializableExtra("backIPs");
        Log.e("handleBackIPs", "getData");
        // NetworkMode 1 selects the full field layout read by handleBackIPs; any other value
        // selects handleBackIPs_4g.
        if(MyApplication.NetworkMode == 1){
            handleBackIPs(networkInfo);
        }else {
            handleBackIPs_4g(networkInfo);
        }

    }

    /**
     * Bound to the three tabs by the generated view binding; the xcode tab is matched but starts
     * nothing.
     */
    void onTabClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add_handle:
                Intent intent = new Intent(this, AddScreensActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_remote:
                Intent remoteIntent = new Intent(this, OneShotActivity.class);
                startActivity(remoteIntent);
                break;
            case R.id.tv_xcode:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left_header:
                onBackPressed();
                break;
            case R.id.btn_right_header:
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddScreen(ScreenNodeMessageEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus drops its reference to this
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void backIPs(List<String[]> networkInfo, int count) {
        Log.e("backIPs", String.valueOf(count));
        if(MyApplication.NetworkMode == 1){
            handleBackIPs(networkInfo);
        }else {
            handleBackIPs_4g(networkInfo);
        }

        Message message = new Message();
        message.what = 1;
        hander.sendMessage(message);

    }

    /**
     * Reads IP from index 0, MAC from 1, cpid from 2, a name part from 3, a card type from 5 and a
     * model from 9; for index 3 "Hall" and cpid "3" the name becomes "Hall[3]".
     */
    private void handleBackIPs(List<String[]> networkInfo) {
        if (networkInfo != null && networkInfo.size() != 0) {
            for (String[] strings : networkInfo) {
                if (!isAdded(strings[1])) {
                    ScreenNode screenNode = new ScreenNode();
                    Log.e("screenNode", "getData");
                    screenNode.setScreenName(String.format("%s[%s]", strings[3], strings[2]));
                    screenNode.setMacAddress(strings[1]);
                    screenNode.setCpid(strings[2]);
                    screenNode.setIpAddress(strings[0]);
                    // Port 5200 and the id code are the same for every found screen.
                    screenNode.setIpPort(5200);
                    screenNode.setIdCode("255.255.255.255");
                    // An explicit model at index 9 wins; otherwise the card type is decoded, and
                    // with neither the model stays unset, so isAddedToDb cannot match the node.
                    if (strings[9] != null) {
                        screenNode.setModel(strings[9]);
                    } else if (strings[5] != null) {
                        int cardType = 0;
                        try {
                            // Decimal is tried first: "32" gives 32 and "C-Power4200/5200".
                            cardType = Integer.parseInt(strings[5]);
                            screenNode.setModel(handleCardType(cardType));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            // A value that is not decimal is read as hex, so "1F" gives 31 and
                            // "C-Power4200"; a value that is neither throws out of the loop.
                            cardType = Integer.parseInt(strings[5], 16);
                            screenNode.setModel(handleCardType(cardType));
                        }
                    }
                    //1.查找数据库是否保存过该卡
                    //只要比较Mac和Model(硬件类型)即可
                    if (isAddedToDb(screenNode.getMacAddress(), screenNode.getModel())) {
                        //查询一下数据库中是否有此记录
                        screenNode.setAdded(true);
                    }
                    screenNodes.add(screenNode);
                }

            }
        }
    }

    /**
     * Only index 0 is read for this layout, and it is used as the MAC; name and cpid are fixed at
     * "0", and the IP comes from the led.relay.host system property, with a built-in default when
     * that property is unset.
     */
    private void handleBackIPs_4g(List<String[]> networkInfo) {
        if (networkInfo != null && networkInfo.size() != 0) {
            for (String[] strings : networkInfo) {
                if (!isAdded(strings[0])) {
                    ScreenNode screenNode = new ScreenNode();
                    Log.e("screenNode", "getData");
                    screenNode.setScreenName(String.format("%s[%s]", "0", "0"));
                    screenNode.setMacAddress(strings[0]);
                    screenNode.setCpid("0");
                    screenNode.setIpAddress(System.getProperty("led.relay.host", "203.0.113.10"));
                    screenNode.setIpPort(5200);
                    screenNode.setIdCode("255.255.255.255");
                    // With index 0 set, the model is handleCardType(0), which is "Unknown" because
                    // 0 has no case.
                    if (strings[0] == null) {
                        screenNode.setModel(strings[9]);
                    } else {
                        screenNode.setModel(handleCardType(0));
                    }
                    //1.查找数据库是否保存过该卡
                    //只要比较Mac和Model(硬件类型)即可
                    if (isAddedToDb(screenNode.getMacAddress(), screenNode.getModel())) {
                        //查询一下数据库中是否有此记录
                        screenNode.setAdded(true);
                    }
                    screenNodes.add(screenNode);
                }
            }
        }
    }

    /**
     * Compares the argument with each listed node's MAC, so a MAC repeated within one result list
     * adds only one node.
     */
    private boolean isAdded(String ip) {
        for (ScreenNode node : screenNodes) {
            if (node.getMacAddress().equals(ip)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches only when both MAC and model equal those of a stored node; a null model never
     * matches, and a null database list flags nothing.
     */
    private boolean isAddedToDb(String address, String model) {
        if (screenNodesDb == null) return false;
        for (ScreenNode node : screenNodesDb) {
            if (model != null && address.equals(node.getMacAddress()) && model.equals(node.getModel())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shown when a search ends with an empty list; the positive button opens Wi-Fi settings, while
     * the negative one only closes the dialog.
     */
    private void showDialogToWifiSet() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.msg_go_set_wifi)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                    }
                })
                .setPositiveButton(R.string.positive_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        dialogInterface.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Maps numeric card codes to model names; codes 31 and 34 share a name, and any code without a
     * case, including 0, gives "Unknown".
     */
    private String handleCardType(int cardType) {
        String Model;
        switch (cardType) {
            case 10:
                Model = "C-Power10";
                break;
            case 50:
                Model = "C-Power50";
                break;
            case 30:
                Model = "C-Power20/30";
                break;
            case 12:
                Model = "C-Power1200";
                break;
            case 21:
                Model = "C-Power2200";
                break;
            case 22:
                Model = "C-Power3200";
                break;
            case 32:
                Model = "C-Power4200/5200";
                break;
            case 35:
                Model = "C-Power5200";
                break;
            case 62:
                Model = "C-Power6200";
                break;
            case 72:
                Model = "C-Power7200";
                break;
            case 31:
            case 34:
                Model = "C-Power4200";
                break;
            default:
                Model = "Unknown";

        }
        return Model;
    }
}
