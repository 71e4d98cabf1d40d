/*
 * Turns Alibaba push SDK callbacks into parsed AlarmMessage objects for subclasses. Each callback
 * first writes its inputs to the log and to LTAliPushConfigure.sendDebugInfo when DEBUG_MODE is
 * set. It then takes the push body text, parses it with AnalyticInformation, passes the result to
 * the matching abstract onLTAli hook, and cancels the system notification whose id is stored under
 * _ALIYUN_NOTIFICATION_ID_. Errors from parsing, lookup and cancel are caught and only printed.
 * The exception is onNotificationRemoved, which has no try block and passes an empty message.
 */
package com.jaldezo.ltpushtwo.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.jaldezo.ltpushtwo.configure.LTAliPushConfigure;
import com.jaldezo.ltpushtwo.utils.AlarmMessage;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class LTAliMessageReceiver extends MessageReceiver {

    /**
     * Log tag used by every Log.d call in this receiver.
     */
    public static final String REC_TAG = "LTAliPushServices";

    @Override
    public void onHandleCall(Context context, Intent intent) {
        super.onHandleCall(context, intent);
        // The extras are read only when DEBUG_MODE is on. A null bundle is skipped, so an intent
        // without extras logs nothing here.
        if (LTAliPushConfigure.DEBUG_MODE) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Set<String> keySet = bundle.keySet();
                Log.d(REC_TAG, "LTAliMessageReceiver onHandleCall");
                for (String key : keySet) {
                    // Values are joined by string concatenation, so a null extra prints as "null"
                    // rather than failing.
                    Log.d(REC_TAG, "key:" + key + " value:" + bundle.get(key));
                    LTAliPushConfigure.sendDebugInfo("key:" + key + " value:" + bundle.get(key));
                }
            }
        }
    }

    @Override
    protected void onConnectionStatusChanged(boolean onLine) {
        super.onConnectionStatusChanged(onLine);

        if (LTAliPushConfigure.DEBUG_MODE) {
            Log.d(REC_TAG, "LTAliMessageReceiver onConnectionStatusChanged :" + onLine);
            LTAliPushConfigure.sendDebugInfo("LTMessageReceiver onConnectionStatusChanged :" + onLine);
        }
    }

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        if (LTAliPushConfigure.DEBUG_MODE) {
            Log.d(REC_TAG, "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
            LTAliPushConfigure.sendDebugInfo("Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
        }
        try {
            // The id arrives as a string. A missing key gives null, and null or a non-numeric
            // value makes parseInt throw. Because the cancel comes before parsing here, that throw
            // reaches the catch and onLTAliNotification is never called.
            String notificationId = extraMap.get("_ALIYUN_NOTIFICATION_ID_");

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes the notification posted under that id before the subclass receives the
            // message.
            manager.cancel(Integer.parseInt(notificationId));

            // A missing pushBody gives null, which makes AnalyticInformation throw, so the catch
            // skips the hook.
            String jsonObject = extraMap.get("pushBody");
            final AlarmMessage alarmMessage = AnalyticInformation(jsonObject);
            onLTAliNotification(context , alarmMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        if (LTAliPushConfigure.DEBUG_MODE) {
            Log.d(REC_TAG, "onMessage, messageId: " + cPushMessage.getMessageId()
                    + ", title: " + cPushMessage.getTitle() + ", content:"
                    + cPushMessage.getContent());
            LTAliPushConfigure.sendDebugInfo("onMessage, messageId: " + cPushMessage.getMessageId()
                    + ", title: " + cPushMessage.getTitle() + ", content:"
                    + cPushMessage.getContent());
        }
        try {
            // A malformed content string is caught below, so it never reaches onLTAliMessage.
            final AlarmMessage message = AnalyticInformation(cPushMessage.getContent());
            onLTAliMessage(context, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        if (LTAliPushConfigure.DEBUG_MODE) {
            Log.d(REC_TAG, "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
            LTAliPushConfigure.sendDebugInfo("onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        }
        try {
            // In this callback the extras arrive as a JSON string, not a map. getString throws
            // JSONException when pushBody is absent, which ends the method before the hook runs.
            JSONObject jsonObject = new JSONObject(extraMap);
            String json = jsonObject.getString("pushBody");
            final AlarmMessage alarmMessage = AnalyticInformation(json);
            // The callback runs before the id is read, so a missing id still delivers the message.
            // A non-numeric id is caught below.
            onLTAliNotificationOpened(context, alarmMessage);
            String notificationId = jsonObject.getString("_ALIYUN_NOTIFICATION_ID_");

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(Integer.parseInt(notificationId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        if (LTAliPushConfigure.DEBUG_MODE) {
            Log.d(REC_TAG, "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
            LTAliPushConfigure.sendDebugInfo("onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        }
        try {
            // Same order as onNotificationOpened: parse, call the hook, then look up and cancel
            // the id. Only a bad body stops the hook from being called.
            JSONObject jsonObject = new JSONObject(extraMap);
            String json = jsonObject.getString("pushBody");
            final AlarmMessage alarmMessage = AnalyticInformation(json);
            onLTAliNotificationClickedWithNoAction(context, alarmMessage);
            String notificationId = jsonObject.getString("_ALIYUN_NOTIFICATION_ID_");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(Integer.parseInt(notificationId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        if (LTAliPushConfigure.DEBUG_MODE) {
            String openMessage = "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl;
            Log.d(REC_TAG, openMessage);
            LTAliPushConfigure.sendDebugInfo(openMessage);
        }
        try {
            // Unlike the other callbacks, this one parses the summary argument instead of a
            // pushBody entry. The summary itself must therefore hold alarm or prompt text.
            final AlarmMessage alarmMessage = AnalyticInformation(summary);
            onLTAliNotificationReceivedInApp(context, alarmMessage);
            // A missing id gives null and parseInt throws. By then the hook has already run, so
            // only the cancel is skipped.
            String notificationId = extraMap.get("_ALIYUN_NOTIFICATION_ID_");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(Integer.parseInt(notificationId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        if (LTAliPushConfigure.DEBUG_MODE) {
            Log.d(REC_TAG, "onNotificationRemoved messageId: " + messageId);
            LTAliPushConfigure.sendDebugInfo("onNotificationRemoved messageId: " + messageId);
        }
        // No body is available here, so subclasses receive a new, unfilled AlarmMessage. The
        // messageId reaches only the debug output. With no try block, an exception from the hook
        // propagates to the caller.
        onLTAliNotificationRemoved(context , new AlarmMessage());
    }

    /**
     * Subclass hooks. Every callback except onNotificationRemoved calls its hook only after
     * AnalyticInformation succeeds, and an exception thrown inside the hook lands in that
     * callback's catch.
     */
    protected abstract void onLTAliNotification(Context context, AlarmMessage alarmMessage);

    protected abstract void onLTAliMessage(Context context, AlarmMessage alarmMessage);

    protected abstract void onLTAliNotificationOpened(Context context, AlarmMessage alarmMessage);

    protected abstract void onLTAliNotificationClickedWithNoAction(Context context, AlarmMessage alarmMessage);

    protected abstract void onLTAliNotificationReceivedInApp(Context context, AlarmMessage alarmMessage);

    protected abstract void onLTAliNotificationRemoved(Context context, AlarmMessage alarmMessage);

    // Picks the parser by the shape of the push body: gateway alarm, device alarm or plain prompt.
    private AlarmMessage AnalyticInformation(String information) {
        AlarmMessage result;
        // A leading '[' is tested before a trailing ']', so a body that both starts with '[' and
        // ends with ']' always goes to the gateway parser. A null body throws here; the callers
        // catch it.
        if (information.startsWith("[")) {
            Log.d(REC_TAG, "show433Notification");
            result = show433Notification(information);
        } else if (information.endsWith("]")) {
            Log.d(REC_TAG, "showDeviceNotification");
            result = showDeviceNotification(information);
        } else {
            Log.d(REC_TAG, "showPromptNotification");
            result = showPromptNotification(information);
        }
        return result;
    }

    // Device alarm: bracketed fields separated by '|'.
    private AlarmMessage showDeviceNotification(String alarmInfo) {
        // The replacement order matters. Example: "c0|g1|x2|t3|x4|cert5[name]|[ch][type][time]"
        // becomes "...cert5[name|ch][type][time]", then "...cert5[name|ch|type|time]", then
        // "...cert5|name|ch|type|time]", and finally loses the trailing ']'. If '[' were replaced
        // first, "]|[" would turn into "]||" and leave an empty field.
        String information = alarmInfo.replace("]|[", "|").replace("][", "|").replace("[", "|").replace("]", "");

        // Java's split drops trailing empty strings. A body whose last fields are empty therefore
        // yields fewer than ten entries, and the indexing below throws
        // ArrayIndexOutOfBoundsException, which the calling callback catches.
        String[] strings = information.split("\\|");

        String value = new StringBuilder()
                .append("\n")
                .append("name:")
                .append(strings[6])
                .append("\n")
                .append("channel:")
                .append(strings[7])
                .append("\n")
                .append("alarmtype :")
                .append(strings[8])
                .append("\n")
                .append("alarmtime:")
                .append(strings[9])
                .toString();
        final AlarmMessage alarmMessage = new AlarmMessage();
        alarmMessage.setOrgAlarmInfo(alarmInfo);
        // Type 1 marks a device alarm. The gateway parser sets 0 and the prompt parser sets 2, so
        // subclasses can branch on this value.
        alarmMessage.setAlarmType(1);
        alarmMessage.setAlarminfo(value);
        // Indices 2 and 4 are split out but never stored.
        alarmMessage.setCompanyID(strings[0]);
        alarmMessage.setGid(strings[1]);
        alarmMessage.setTypeCode(strings[3]);
        alarmMessage.setCertificate(strings[5]);
        alarmMessage.setDeviceName(strings[6]);
        alarmMessage.setChannelId(strings[7]);
        alarmMessage.setTypeName(strings[8]);
        alarmMessage.setAlarmTime(strings[9]);

        return alarmMessage;
    }

    // Gateway (433) alarm: bracketed fields separated by '|'.
    private AlarmMessage show433Notification(String pushBodyString) {
        // Here '[' is removed rather than turned into a separator, because the body starts with
        // '['. Example: "[n]|[c]|[t]|[tm]|[s]|[g]" becomes "[n|c|t|tm|s|g]" and then
        // "n|c|t|tm|s|g", giving indices 0 to 5.
        String message = pushBodyString.replace("]|[", "|").replace("][", "|").replace("[", "").replace("]", "");
        // At least six fields are needed for strings[5]; fewer throws into the caller's catch.
        String[] strings = message.split("\\|");
        String messageInformation = new StringBuilder()
                .append("\n")
                .append("name:")
                .append(strings[0])
                .append("\n")
                .append("channel:")
                .append(strings[1])
                .append("\n")
                .append("alarmtype :")
                .append(strings[2])
                .append("\n")
                .append("alarmtime:")
                .append(strings[3])
                .toString();
        final AlarmMessage alarmMessage = new AlarmMessage();
        alarmMessage.setAlarmType(0);
        alarmMessage.setOrgAlarmInfo(pushBodyString);
        alarmMessage.setAlarminfo(messageInformation);
        alarmMessage.setDeviceName(strings[0]);
        alarmMessage.setChannelId(strings[1]);
        alarmMessage.setTypeName(strings[2]);
        alarmMessage.setAlarmTime(strings[3]);
        alarmMessage.setSensorName(strings[4]);
        alarmMessage.setGatewayId(strings[5]);

        return alarmMessage;
    }

    // Prompt message: token|ptype|message|remark|pemname
    private AlarmMessage showPromptNotification(String strings) {
        // Example: "t|p|msg|r|pem" splits into five fields. "t|p|msg|r|" splits into only four
        // because the trailing empty string is dropped, so str[4] throws. A '|' inside the message
        // text shifts every later field.
        String[] str = strings.split("\\|");
        String prompt = new StringBuilder()
                .append("\n")
                .append("token:")
                .append(str[0])
                .append("\n")
                .append("ptype:")
                .append(str[1])
                .append("\n")
                .append("message :")
                .append(str[2])
                .append("\n")
                .append("remark:")
                .append(str[3])
                .append("\n")
                .append("pemname:")
                .append(str[4])
                .toString();

        final AlarmMessage alarmMessage = new AlarmMessage();
        // Type 2 marks a prompt, as opposed to a device alarm (1) or a gateway alarm (0).
        alarmMessage.setAlarmType(2);
        alarmMessage.setOrgAlarmInfo(strings);
        alarmMessage.setAlarminfo(prompt);
        alarmMessage.setToken(str[0]);
        alarmMessage.setPtype(str[1]);
        alarmMessage.setMessage(str[2]);
        alarmMessage.setRemark(str[3]);
        alarmMessage.setPemname(str[4]);

        return alarmMessage;
    }
}
