/*
 * On every broadcast it receives, sends MainActivity.ACTION_INTENT_RECEIVER so listeners of that
 * action can refresh network state; the incoming intent itself is never read.
 */
package com.melletec.newfirstreader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melletec.newfirstreader.MainActivity;

/**
 * 网络变化监听广播
 *
 */
public class NetChangeReceiver extends BroadcastReceiver {

	@Override  
	public void onReceive(Context context, Intent intent) {
		try {
			Intent mIntent = new Intent(MainActivity.ACTION_INTENT_RECEIVER);      
			context.sendBroadcast(mIntent);	//更新网络状态
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
