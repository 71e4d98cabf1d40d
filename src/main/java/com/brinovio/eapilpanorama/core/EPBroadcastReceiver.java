/*
 * Handles JPush custom-message broadcasts. It parses the JSON envelope into BrinovioPushDao and
 * dispatches on its code. Most codes parse recvMessage again into a code-specific object and
 * forward its fields as in-app local broadcasts with string actions. Code 1 logs the user out when
 * the pushed token matches the current one. Codes 7 and 101014 also show a toast. Other intent
 * actions, empty payloads and unlisted codes are ignored.
 */
package com.brinovio.eapilpanorama.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.EPShareCameraUseDao;
import com.brinovio.eapilpanorama.dao.EPShareCode;
import com.brinovio.eapilpanorama.dao.EPUserLogoutDao;
import com.brinovio.eapilpanorama.dao.BrinovioDeviceStateDao;
import com.brinovio.eapilpanorama.dao.BrinovioPushDao;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.google.gson.Gson;

import org.brinovio.master.core.EPActivityManager;

/**
 * 用于处理广播的回调
 */
public class EPBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the JPush message-received action is processed; any other action returns without
        // effect.
        if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String message = bundle.getString("cn.jpush.android.MESSAGE");
                if (message != null && !message.isEmpty()) {
                    //注意，发到手机端的直接是json格式，例如{"recvMessage":"{...}","code":0}
                    Gson gson = new Gson();
                    BrinovioPushDao dao = gson.fromJson(message, BrinovioPushDao.class);
                    // An envelope with a null or empty recvMessage is dropped, because every case
                    // below reads from it.
                    if (dao != null && dao.getRecvMessage() != null && !dao.getRecvMessage().isEmpty()) {
                        // Broadcasts sent through LocalBroadcastManager reach only receivers
                        // registered inside this app's process.
                        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(EPApplication.getInstance().getApplicationContext());
                        switch (dao.getCode()) {
                            case 1://账户被强制登出
                                EPUserLogoutDao logoutDao = gson.fromJson(dao.getRecvMessage(), EPUserLogoutDao.class);
                                // The logout runs only when the pushed token equals the stored
                                // token, so a logout aimed at a different session is ignored.
                                if (logoutDao.getToken().equals(EPUtilsClass.getToken())) {
                                    EPUtilsClass.forceToLogout();

                                }

                                break;
                            case 2:
                                //由于设备状态变化而弹出的广播
                                BrinovioDeviceStateDao stateDao = gson.fromJson(dao.getRecvMessage(), BrinovioDeviceStateDao.class);
                                Intent deviceStateIntent = new Intent();
                                deviceStateIntent.setAction("EP_MESSAGE_DEVICE_STATE_CHANGE");
                                // Receivers get the device uuid and, under "state", the code field
                                // of the parsed state object.
                                deviceStateIntent.putExtra("uuid", stateDao.getUuid());
                                deviceStateIntent.putExtra("state", stateDao.getCode());
                                broadcastManager.sendBroadcast(deviceStateIntent);//设备状态发生变化提示
                                break;
                            case 5:
                                //设备已经绑定过
                                BrinovioDeviceStateDao hasBindedDeviceDao = gson.fromJson(dao.getRecvMessage(), BrinovioDeviceStateDao.class);
                                Intent deviceBindedIntent = new Intent();
                                deviceBindedIntent.setAction("EP_MESSAGE_DEVICE_HAS_BINDED");
                                deviceBindedIntent.putExtra("uuid", hasBindedDeviceDao.getUuid());
                                broadcastManager.sendBroadcast(deviceBindedIntent);//设备已经绑定过的提示
                                break;
                            // Code 6 carries no fields, so recvMessage is not parsed; only the
                            // action is broadcast.
                            case 6:
                                //设备不存在
                                Intent deviceUnkownIntent = new Intent();
                                deviceUnkownIntent.setAction("EP_MESSAGE_DEVICE_UNKNOWN");
                                broadcastManager.sendBroadcast(deviceUnkownIntent);//设备不存在
                                break;
                            // The broadcast goes out first. The toast is shown only when
                            // EPActivityManager reports a current activity, and the format string
                            // receives the share code, then the nickname.
                            case 7://分享码已经被使用
                                Intent codeUsedIntent = new Intent();
                                codeUsedIntent.setAction("EP_SHARE_CODE_HAS_USED");
                                broadcastManager.sendBroadcast(codeUsedIntent);

                                //弹出提示
                                EPShareCameraUseDao useDao = gson.fromJson(dao.getRecvMessage(), EPShareCameraUseDao.class);
                                EPActivityManager activityManager = EPActivityManager.getActivityManager();
                                if (activityManager.getCurrentActivity() != null) {
                                    String tx_old_share = EPApplication.getInstance().getString(R.string.ep_tx_share_stop);
                                    String shareTx = String.format(tx_old_share, useDao.getSharecode(), useDao.getNickname());
                                    ShowToast.makeTextAnim(context, shareTx, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                                }
                                break;
                            case 8:
                                //停止分享
                                Intent otherUserShareIntent = new Intent();
                                // Receivers get the uuid and nickname of the parsed share record
                                // under the action "EP_MESSAGE_STOP_SHARE".
                                otherUserShareIntent.setAction("EP_MESSAGE_STOP_SHARE");
                                EPShareCameraUseDao shareCodeDao = gson.fromJson(dao.getRecvMessage(), EPShareCameraUseDao.class);
                                otherUserShareIntent.putExtra("uuid", shareCodeDao.getUuid());
                                otherUserShareIntent.putExtra("nickname", shareCodeDao.getNickname());
                                broadcastManager.sendBroadcast(otherUserShareIntent);
                                break;
                            // Broadcasts the share code and uuid to remove, then looks up a device
                            // name for the toast.
                            case 101014:

                                //把当前的用户从某个设备的分享列表中删除
                                EPShareCode shareCode = gson.fromJson(dao.getRecvMessage(), EPShareCode.class);
                                Intent removeShareIntent = new Intent();
                                removeShareIntent.setAction("EP_MESSAGE_REMOVE_FROM_SHARE");
                                removeShareIntent.putExtra("sharecode", shareCode.getSharecode());
                                removeShareIntent.putExtra("uuid", shareCode.getUuid());
                                broadcastManager.sendBroadcast(removeShareIntent);
                                //获取设备名称
                                String name = "";
                                // Linear scan of the global device list; the first entry whose
                                // non-null sharecode equals the pushed one supplies the name. For
                                // example, if no entry matches, name stays "" and no toast is
                                // shown.
                                for (JaldeZoCameraInfoDao cameraInfoDao : EPApplication.getInstance().getGlobalInfoList()) {
                                    if (cameraInfoDao.getSharecode() != null && shareCode.getSharecode() != null && cameraInfoDao.getSharecode().equals(shareCode.getSharecode())) {
                                        name = cameraInfoDao.getName();
                                        break;
                                    }
                                }
                                if (!TextUtils.isEmpty(name)) {
                                    String tx_share_remove = context.getResources().getString(R.string.ep_tx_share_remove);
                                    String toastString = String.format(tx_share_remove, name);
                                    ShowToast.makeTextAnim(context, toastString, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                                }
                                break;
                            // Unlisted codes are ignored with no broadcast or toast.
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }
}
