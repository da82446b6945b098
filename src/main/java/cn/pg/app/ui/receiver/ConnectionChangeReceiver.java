/*
 * Logs each network-change broadcast, then reads the current Wi-Fi and mobile connection states
 * from ConnectivityManager.
 */
package cn.pg.app.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		  Log.e("NET", "网络状态改变");  
	      
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
          
        NetworkInfo.State wifiNetworkInfo = null;
       
        // Unlike the mobile lookup below, the Wi-Fi network info is used without a null check.
        wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 
        if (NetworkInfo.State.CONNECTED == wifiNetworkInfo) { // Wifi连接
        	
        }
        
        NetworkInfo.State mobileNetworkInfo = null; 
        // A device with no mobile radio (Wi-Fi only) has no mobile network info.
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
            mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
          
        // With no mobile network info, mobileNetworkInfo stays null, and null counts here as not
        // connected, so this branch is taken.
        if (NetworkInfo.State.CONNECTED != mobileNetworkInfo) { // 手机未连接
        	
        }  
	}

}
