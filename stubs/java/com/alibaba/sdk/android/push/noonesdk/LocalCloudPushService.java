// Stand-in for the Aliyun push service connection: registration and the channel switch are answered
// locally (no network, posted to the main thread as the real answers arrive later), and the static
// send methods deliver a push the way the service would, as a broadcast to the app's MessageReceiver.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.MessageReceiver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LocalCloudPushService implements CloudPushService {
    /** The extra the service adds to a notification: its notification id, by which the app cancels it. */
    public static final String NOTIFICATION_ID = "_ALIYUN_NOTIFICATION_ID_";
    private static int lastNotificationId;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String deviceId;
    private boolean registered;
    private boolean channelOn = true;

    LocalCloudPushService(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences prefs = this.context.getSharedPreferences("local_cloud_push", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        deviceId = id;
    }

    boolean isFor(Context context) {
        return this.context == context.getApplicationContext();
    }

    @Override
    public void register(Context context, CommonCallback callback) {
        registered = true;
        answer(callback);
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void setPushIntentService(Class service) {
        // The app passes none; pushes always go to the receivers.
    }

    @Override
    public void turnOnPushChannel(CommonCallback callback) {
        channelOn = true;
        answer(callback);
    }

    @Override
    public void turnOffPushChannel(CommonCallback callback) {
        channelOn = false;
        answer(callback);
    }

    /**
     * Always answers success and never calls onFailed; the real service can report a failure
     * through onFailed.
     */
    private void answer(final CommonCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("success");
            }
        });
    }

    /** A message (MessageReceiver.onMessage). False when the app is not registered or its channel is off. */
    public static boolean sendMessage(String messageId, String title, String content) {
        Intent intent = new Intent(MessageReceiver.ACTION_RECEIVE);
        intent.putExtra(MessageReceiver.EXTRA_TYPE, MessageReceiver.TYPE_MESSAGE);
        intent.putExtra(MessageReceiver.EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(MessageReceiver.EXTRA_TITLE, title);
        intent.putExtra(MessageReceiver.EXTRA_CONTENT, content);
        return deliver(intent);
    }

    /** A notification (MessageReceiver.onNotification); the extras get a new NOTIFICATION_ID. */
    public static boolean sendNotification(String title, String summary, Map<String, String> extras) {
        Map<String, String> map = new HashMap<>(extras);
        synchronized (LocalCloudPushService.class) {
            map.put(NOTIFICATION_ID, String.valueOf(++lastNotificationId));
        }
        Intent intent = new Intent(MessageReceiver.ACTION_RECEIVE);
        intent.putExtra(MessageReceiver.EXTRA_TYPE, MessageReceiver.TYPE_NOTIFICATION);
        return deliver(notice(intent, title, summary, map));
    }

    /** The user opened a notification (MessageReceiver.onNotificationOpened), with its extras. */
    public static boolean sendNotificationOpened(String title, String summary, Map<String, String> extras) {
        return deliver(notice(new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED), title, summary, extras));
    }

    /** The user removed a notification (MessageReceiver.onNotificationRemoved). */
    public static boolean sendNotificationRemoved(String messageId) {
        Intent intent = new Intent(MessageReceiver.ACTION_NOTIFICATION_REMOVED);
        intent.putExtra(MessageReceiver.EXTRA_MESSAGE_ID, messageId);
        return deliver(intent);
    }

    private static Intent notice(Intent intent, String title, String summary, Map<String, String> extras) {
        intent.putExtra(MessageReceiver.EXTRA_TITLE, title);
        intent.putExtra(MessageReceiver.EXTRA_CONTENT, summary);
        intent.putExtra(MessageReceiver.EXTRA_MAP, new JSONObject(extras).toString());
        return intent;
    }

    private static boolean deliver(Intent intent) {
        LocalCloudPushService service = (LocalCloudPushService) PushServiceFactory.getCloudPushService();
        if (service == null || !service.registered || !service.channelOn) {
            return false;
        }
        intent.setPackage(service.context.getPackageName());
        service.context.sendBroadcast(intent);
        return true;
    }
}
