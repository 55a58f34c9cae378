/*
 * Wraps the system WifiManager, fetched through the application context, to report whether Wi-Fi
 * is on and to switch it.
 */
package com.solnetia.ledcenter3.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiUtil {
	private WifiManager _WifiManager;

	public WifiUtil(Context context) {
		_WifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
	
	/**
	 * 获取wifi是否打开
	 * @return
	 */
	public boolean getWifiState(){
		return _WifiManager.isWifiEnabled();
	}
	
	/**
	 * 打开Wifi
	 * @return
	 */
	public boolean openWifi(){
		// Returns true without calling the manager when Wi-Fi is already on; otherwise returns
		// setWifiEnabled's result. cloaseWifi mirrors this for off.
		if(getWifiState())
			return true;
		else
			return _WifiManager.setWifiEnabled(true);
	}
	
	/**
	 * 关闭wifi
	 * @return
	 */
	public boolean cloaseWifi(){
		if(!getWifiState())
			return true;
		else
			return _WifiManager.setWifiEnabled(false);
	}
}
