// Stand-in for the Aliyun push SDK's popup activity base (com.alibaba.sdk.android.push.AndroidPopupActivity),
// which a vendor-channel notification opens: the opening intent goes to onMessage, which hands its
// title, content and extra map (the MessageReceiver extras) to onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    public void onMessage(Intent intent) {
        onSysNoticeOpened(intent.getStringExtra(MessageReceiver.EXTRA_TITLE),
                intent.getStringExtra(MessageReceiver.EXTRA_CONTENT),
                MessageReceiver.toMap(intent.getStringExtra(MessageReceiver.EXTRA_MAP)));
    }

    protected abstract void onSysNoticeOpened(String title, String content, Map<String, String> extraMap);
}
