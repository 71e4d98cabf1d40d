/*
 * Logs under the tag V-<SDK version>-tag. In debug mode it logs msg and also sends it as a status
 * broadcast when pushService is non-null; otherwise it logs only releaseMsg.
 */
package com.sydefen.utils;

import android.util.Log;

import com.sydefen.LTConfigure;
import com.sydefen.LTConstants;
import com.sydefen.service.PushServices;

public class LogUtil {
	public static void print(PushServices pushService, String tag, String msg, String releaseMsg) {
		if (LTConstants.DEBUG_MODE) {
			Log.i("V-"+LTConfigure.SDK_VERSION +"-" + tag, msg);
			if (pushService != null) {
				pushService.sendStatusBroadcast(msg);
			}
		} else {
			Log.i("V-"+LTConfigure.SDK_VERSION +"-" + tag, releaseMsg);
		}
	}
}
