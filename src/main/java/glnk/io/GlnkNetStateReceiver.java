/*
 * Keeps the last known network type, mobile network class, Wi-Fi SSID and local IP, and filters
 * out repeated reports. A report that matches the current network within 10000 ms of the last
 * accepted change returns early. Any other report calls networkChanged and then stores the new
 * state. A net type of -1 means no network, the state that setNonNetwork restores.
 */
package glnk.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public final class GlnkNetStateReceiver extends BroadcastReceiver{
	/**
	 * 以太网类型值.
	 */
	private static final int NET_TYPE_ETHERNET = 2;

	/**
	 * -1 means no network; the other values used are TYPE_WIFI, TYPE_MOBILE and NET_TYPE_ETHERNET.
	 */
	private int netType = -1;
	private int networkClass = 0;
	private long lastChangedTime = 0;
	private String lastSSID = "";
	private String localIP = null;
	private GlnkService mGlnkService = null;
	
	protected GlnkNetStateReceiver(GlnkService gsv) {
		mGlnkService = gsv;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
	private void usingWifiNetWork(String ssid){
		if(ssid != null){
			long nowTime = System.currentTimeMillis();
			//判断网络变化
			if((getNetType() == ConnectivityManager.TYPE_WIFI) 
			  && ssid.equalsIgnoreCase(lastSSID) ){
				// An early return leaves lastChangedTime untouched, so the 10 s window counts from
				// the last accepted change: with a change accepted at 0 ms, the same SSID at 4000
				// ms is ignored and at 12000 ms is accepted again.
				if( (nowTime - lastChangedTime) < 10000 )
					return;
				else 
					networkChanged(ConnectivityManager.TYPE_WIFI, 0);
			}else{
				networkChanged(ConnectivityManager.TYPE_WIFI, 0);
			}
			//赋值
			setNetType(ConnectivityManager.TYPE_WIFI);
			setNetworkClass(0);
			lastSSID = ssid;
			lastChangedTime = nowTime;
		}
	}
	
	private void usingEthernet(String eth){
		if(eth != null){
			long nowTime = System.currentTimeMillis();
			//判断网络变化
			if( (getNetType() == NET_TYPE_ETHERNET) ){
				if( (nowTime - lastChangedTime) < 10000 )
					return;
				else 
					networkChanged(NET_TYPE_ETHERNET, 0);
			}else{
				networkChanged(NET_TYPE_ETHERNET, 0);
			}
			//赋值
			setNetType(NET_TYPE_ETHERNET);
			setNetworkClass(0);
			lastSSID = "";
			lastChangedTime = nowTime;
		}
	}
	
	private void usingMobileNetWork(int netClass){
		long nowTime = System.currentTimeMillis();
		//判断网络变化
		if( (getNetType() == ConnectivityManager.TYPE_MOBILE) 
			&& netClass == getNetworkClass() ){
			if( (nowTime - lastChangedTime) < 10000 )
				return;
			else
				networkChanged(ConnectivityManager.TYPE_MOBILE, netClass);
		}else{
			networkChanged(ConnectivityManager.TYPE_MOBILE, netClass);
		}
		//赋值
		setNetType(ConnectivityManager.TYPE_MOBILE);
		setNetworkClass(netClass);
		lastSSID = "";
		lastChangedTime = nowTime;
	}
	
	private void setNonNetwork(){
		int nettype = getNetType();
		// Clears state only when a network was recorded; networkClass and lastChangedTime keep
		// their old values.
		if(nettype != -1){
			setNetType(-1);
			lastSSID = "";
			localIP = null;
		}
	}
	
	private void networkChanged(int nettype,int netclass){
	}
	
	public String getSSID(){
		return lastSSID;
	}

	public String getLocalIP() {
		return localIP;
	}
	
	public int getNetType() {
		return netType;
	}
	
	public void setNetType(int netType) {
		this.netType = netType;
	}
	
	public int getNetworkClass() {
		return networkClass;
	}
	
	public void setNetworkClass(int networkClass) {
		this.networkClass = networkClass;
	}
}
