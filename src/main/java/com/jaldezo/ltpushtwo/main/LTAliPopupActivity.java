/*
 * Popup activity that the push SDK opens for a tapped notification. When DEBUG_MODE is set,
 * onMessage lets the base class handle the intent first and then logs every extra from its bundle.
 */
package com.jaldezo.ltpushtwo.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.jaldezo.ltpushtwo.configure.LTAliPushConfigure;

import java.util.Map;
import java.util.Set;

public class LTAliPopupActivity extends AndroidPopupActivity {

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        if (LTAliPushConfigure.DEBUG_MODE) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Set<String> keySet = bundle.keySet();
                Log.d("LTAliPushServices", "LTPopupActivity onMessage");
                for (String key : keySet) {
                    Log.d("LTAliPushServices", "key:" + key + " value:" + bundle.get(key));
                    LTAliPushConfigure.sendDebugInfo("key:" + key + " value:" + bundle.get(key));
                }
            }
        }
    }

    /**
     * Left empty, so a system notice opened through this activity does nothing beyond the base
     * class handling.
     */
    @Override
    protected void onSysNoticeOpened(String title, String content, Map<String, String> extraMap) {

    }
}
