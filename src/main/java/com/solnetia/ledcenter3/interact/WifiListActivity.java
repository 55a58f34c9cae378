/*
 * Shows the SSIDs found by a Wi-Fi scan and returns the one the user taps to the activity that
 * started it. onCreate registers a receiver for scan results, starts a scan and shows the refresh
 * spinner. Each results broadcast rebuilds listDatas, which the adapter shares, and refreshes the
 * list. A pull-to-refresh starts another scan. A tap puts the chosen name in the "select-wifi"
 * extra, sets RESULT_OK and closes the activity. onDestroy unregisters the receiver.
 */
package com.solnetia.ledcenter3.interact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.interact.adapter.WifiListAdapter;
import com.solnetia.ledcenter3.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

public class WifiListActivity extends BaseActivity {


    SwipeRefreshLayout refreshLayout;

    RecyclerView wifiList;

    HeaderView header;

    private WifiManager wifiManager;
    private WifiBroadcastReceiver wifiBroadcastReceiver;

    /**
     * This is the same list object that is handed to the adapter, so it must be changed in place
     * with clear and add, followed by notifyDataSetChanged, and never replaced.
     */
    private ArrayList<WifiListAdapter.WifiNode> listDatas = new ArrayList<>();
    private WifiListAdapter mAdapter;//adapter

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_list);
        // Fills refreshLayout, wifiList and header; those fields are null until this call.
        ButterKnife.bind(this);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        wifiBroadcastReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The receiver is registered before the first startScan so that the first results
        // broadcast is not missed.
        registerReceiver(wifiBroadcastReceiver, filter);

        mAdapter = new WifiListAdapter(listDatas);
        mAdapter.setOnWifiItemClickListener(new WifiListAdapter.OnWifiItemClickListener() {
            @Override
            public void onWifiItemClick(int position) {
                Intent intent = new Intent();
                // position indexes listDatas, the list the adapter is showing.
                intent.putExtra("select-wifi", listDatas.get(position).getWifiName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        wifiList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        wifiList.setLayoutManager(new LinearLayoutManager(this));
        wifiList.setAdapter(mAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                wifiManager.startScan();
            }
        });

        wifiManager.startScan();
        // The spinner is switched off only in the receiver, once a scan-results broadcast arrives.
        refreshLayout.setRefreshing(true);

        header.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_left_header:
                        onBackPressed();
                        break;
                    // Other header buttons are ignored.
                    default:


                }
            }
        });
    }


    private class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {

                refreshLayout.setRefreshing(false);
                // Each broadcast replaces the whole list. Every ScanResult becomes its own row, so
                // an SSID seen from two access points appears twice, and an empty result leaves an
                // empty list.
                List<ScanResult> results = wifiManager.getScanResults();
                listDatas.clear();
                for (int i = 0; i < results.size(); i++) {
                    // WifiNode is an inner class of the adapter, so each node has to be created
                    // through the mAdapter instance.
                    WifiListAdapter.WifiNode node = mAdapter.new WifiNode();
                    node.setWifiName(results.get(i).SSID);
                    listDatas.add(node);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; without it the registration would outlive
        // the activity.
        unregisterReceiver(wifiBroadcastReceiver);
    }
}
