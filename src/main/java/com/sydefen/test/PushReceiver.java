/*
 * Handles an alarm broadcast by logging the time, channel and device name of the AlarmMessage in
 * its Push_Data extra.
 */
package com.sydefen.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sydefen.service.AlarmMessage;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// An intent without extras throws a NullPointerException here, and one without Push_Data
		// throws it on the first getter below.
		AlarmMessage message = (AlarmMessage) intent.getExtras().get(
				"Push_Data");
		Log.i("", "---------收到报警--------");
		Log.i("", "时间："+message.getAlarmTime());
		Log.i("", "通道："+message.getChannelId());
		Log.i("", "名称："+message.getDeviceName());
	}
}
