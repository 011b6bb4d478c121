/*
 * Starts the remote service on every broadcast this receiver gets. After an app update it first
 * clears the serviceCreate flag and resets the stored crash count to zero, so both start fresh for
 * the new package.
 */
package com.pelnenia.remotecontrol.server.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelnenia.remotecontrol.server.RemoteService;

import util.PreferenceStore;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intentf) {
		
		String action = intentf.getAction();
		
		//数据更新后要将创建服务的标识置空。
		if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
			// 重启状态设置
			PreferenceStore.put(context, "serviceCreate", "");
			//清0服务重启次数
			SharedPreferences perferences = context.getSharedPreferences("crash_preference", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = perferences.edit();
			editor.putInt("totalcrashednum", 0);  
	        editor.apply(); 	        
		}
		// This runs for every action, not only for package replacement.
		Intent intent =new Intent(context, RemoteService.class);
		context.startService(intent);
	}
}
