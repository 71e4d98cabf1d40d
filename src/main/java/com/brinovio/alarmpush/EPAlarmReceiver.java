/*
 * Receives alarm pushes and turns each notification message into a toast and a system notification
 * naming the device that raised it. displayReceiveMessage looks the device name up in the app's
 * camera list and drops messages for unknown devices. It sends the local alarm broadcast once per
 * receiver instance, and keeps a static gid table whose index is used as both the PendingIntent
 * request code and the notification id. The toast is skipped when the motion page is the current
 * activity while the app is in the foreground; the notification is skipped whenever the motion
 * page is the current activity. Opening a notification clears the app's new-reminder flag.
 */
package com.brinovio.alarmpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;

import com.brinovio.core.BrinovioActivityLifeCycleListener;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.toast.ToastUtils;
import com.brinovio.eapilpanorama.ui.EPActivityMotionPage;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.jaldezo.ltpushtwo.main.LTAliMessageReceiver;
import com.jaldezo.ltpushtwo.utils.AlarmMessage;
import com.syl.pano.R;

import org.brinovio.master.core.EPActivityManager;

public class EPAlarmReceiver extends LTAliMessageReceiver {
    /**
     * The channel id is created again for each notification on Android 8 and later; creating an
     * existing id again does not add a second channel.
     */
    private static final String ALARM_CHANNEL = "alarm";

    /**
     * Static, so the gid table outlives receiver instances within the process; entries are only
     * ever added.
     */
    private static SparseArray<String> notificationKeys = new SparseArray<>();
    /**
     * Used only as a once-only marker for the alarm broadcast and reminder flag.
     */
    private Intent intent;

    @Override
    protected void onLTAliNotification(Context context, AlarmMessage message) {
        Log.e("EPAlarmReceiver", "receive alarm notify message");
        displayReceiveMessage(context, message);
    }

    @Override
    protected void onLTAliMessage(Context context, AlarmMessage message) {
        // Data messages are only logged and produce nothing visible.
        Log.e("EPAlarmReceiver", "receive alarm message");
    }

    @Override
    protected void onLTAliNotificationOpened(Context context, AlarmMessage message) {
        if(EPApplication.getInstance() != null) {
            EPApplication.getInstance().setHasNewReminder(false);
        }
    }

    @Override
    protected void onLTAliNotificationClickedWithNoAction(Context context, AlarmMessage message) {
    }

    @Override
    protected void onLTAliNotificationReceivedInApp(Context context, AlarmMessage message) {
    }

    @Override
    protected void onLTAliNotificationRemoved(Context context, AlarmMessage message) {
    }


    private void displayReceiveMessage(Context context, AlarmMessage message) {
        // A message without a gid or alarm time produces no broadcast, toast or notification.
        if(message == null ||
                message.getGid() == null ||
                message.getAlarmTime() == null) {
            return;
        }

        // 需要在应用内查询到对应的设备名字
        String deviceName = null;
        // Gids are compared after trimming, so a stored " A1 " matches an incoming "A1".
        for(JaldeZoCameraInfoDao camDao : EPApplication.getInstance().getGlobalInfoList()) {
            if(camDao.getGid().trim().equals(message.getGid().trim())) {
                deviceName = camDao.getName();
                break;
            }
        }

        // 找不到设备名字时不显示
        if(deviceName == null) return;

        // Per receiver instance, the broadcast and the reminder flag are set only for the first
        // message with a known device.
        if(intent == null) {
            intent = new Intent("EP_ACTION_ALARM");
            LocalBroadcastManager.getInstance(EPApplication.getInstance().getApplicationContext()).sendBroadcast(intent);

            EPApplication.getInstance().setHasNewReminder(true);
        }

        // indexOfValue compares by identity, so an equal gid already stored is looked up here and
        // its stored string is used below.
        String gid = message.getGid();
        for (int i = 0; i < notificationKeys.size(); i++) {
            if (notificationKeys.valueAt(i).equals(gid)) gid = notificationKeys.valueAt(i);
        }

        // Example: with an empty table, gid "A" gets key 1 at index 0 and "B" gets key 2 at index
        // 1; a later "A" is found at index 0 and gets no new key.
        if(notificationKeys.indexOfValue(gid) < 0) {
            // Keys only grow because nothing is removed, so size + 1 is always unused and each new
            // gid lands at the end, keeping its index stable.
            int keyId = notificationKeys.size() + 1;
            notificationKeys.put(keyId, gid);
        }

        // 如果应用在前台且当前在移动侦测页面，这里就不作消息提示
       if(BrinovioActivityLifeCycleListener.getInstance().isForeground() &&
                EPActivityManager.getActivityManager() != null &&
                EPActivityManager.getActivityManager().getCurrentActivity().getClass().getName().equals(EPActivityMotionPage.class.getName())) {
            // At this point the broadcast and the gid table have already been updated; only the
            // toast and the notification are skipped.
            return;
        }

        // The toast text is the device name, the formatted alarm time and the motion-alert string,
        // separated by spaces.
        ToastUtils.getInstance().showWithCustomIcon(EPApplication.getInstance().getApplicationContext(), deviceName + " " + EPCommonMethod.getAlarmTime(message.getAlarmTime()) + " " + context.getResources().getString(R.string.ep_tx_get_motion_push));

        //跳转意图
        Intent goIntent = new Intent(EPApplication.getInstance().getApplicationContext(), EPActivityMotionPage.class);
        // Needed because the activity is started from a context that is not an activity.
        goIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goIntent.putExtra("gid", message.getGid());
        // Using the gid index as the request code gives each device its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces that intent's gid extra, and FLAG_IMMUTABLE is added on API
        // 23 and later.
        PendingIntent contentIntent =
                PendingIntent.getActivity(context,
                        notificationKeys.indexOfValue(gid),
                        goIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));

        // This check looks only at the current activity, not at foreground state, so the
        // notification can also be skipped in cases where the toast was shown.
        if(EPActivityManager.getActivityManager() != null &&
                !EPActivityManager.getActivityManager().getCurrentActivity().getClass().getName().equals(EPActivityMotionPage.class.getName())) {
            // The branches differ only in the lock-screen visibility setting and in the Android 8
            // channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //发送通知
                NotificationManager mNotifyMgr =
                        (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder = new Notification.Builder(context);
                // From Android 8 on, a notification is shown only on a channel.
                if (Build.VERSION.SDK_INT >= 26) {
                    mNotifyMgr.createNotificationChannel(new NotificationChannel(ALARM_CHANNEL,
                            context.getString(R.string.ep_tx_push_notification), NotificationManager.IMPORTANCE_HIGH));
                    // The plain builder from above is replaced, so the notification is posted on
                    // the alarm channel.
                    builder = new Notification.Builder(context, ALARM_CHANNEL);
                }
                // VISIBILITY_PRIVATE hides the content text on a secure lock screen and shows only
                // that a notification exists.
                Notification notification = builder
                        .setSmallIcon(R.mipmap.icon)
                        .setVisibility(Notification.VISIBILITY_PRIVATE)
                        // 显示在状态栏的提示语
                        .setContentTitle(context.getString(R.string.ep_tx_push_notification))
                        .setAutoCancel(true)
                        .setContentText(deviceName + " " + EPCommonMethod.getAlarmTime(message.getAlarmTime()) + " " + context.getResources().getString(R.string.ep_tx_get_motion_push))
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(contentIntent)
                        .build();

                // The id is the gid index, so a new alarm from the same device replaces that
                // device's earlier notification instead of stacking.
                mNotifyMgr.notify(notificationKeys.indexOfValue(gid), notification);
            } else {
                //发送通知
                NotificationManager mNotifyMgr =
                        (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                // Same content as the branch above, without a visibility setting, which this API
                // level does not offer.
                Notification notification = new Notification.Builder(context)
                        .setSmallIcon(R.mipmap.icon)
                        // 显示在状态栏的提示语
                        .setContentTitle(context.getString(R.string.ep_tx_push_notification))
                        .setAutoCancel(true)
                        .setContentText(deviceName + " " + EPCommonMethod.getAlarmTime(message.getAlarmTime()) + " " + context.getResources().getString(R.string.ep_tx_get_motion_push))
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(contentIntent)
                        .build();

                mNotifyMgr.notify(notificationKeys.indexOfValue(gid), notification);
            }
        }
    }

}
