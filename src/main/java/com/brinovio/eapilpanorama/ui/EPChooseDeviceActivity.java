/*
 * Shows the user's own and shared cameras from the application-wide list and lets the user pull to
 * reload, open a camera for remote play, delete one or redeem an invitation code. A background
 * EPPullCameraInfoLTService posts its result to ChooHandler, which rebuilds the global list,
 * registers each gid for alarm push, fills in cached screenshots and starts a one-at-a-time
 * screenshot download through the bound EPPullCameraShotLTService. The service callbacks step the
 * shared index field forward. Shared cameras are deleted with a removeShareCamera POST; owned ones
 * may first be unbound through the service and are then removed by uuid.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.alarmpush.BrinovioAlarmPushTools;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.adapter.EPDeviceAdapter;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.core.IOTDevManager;
import com.brinovio.eapilpanorama.dao.ApplyShareCodeDao;
import com.brinovio.eapilpanorama.dao.EPShareCode;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDaoList;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.extendview.EPVideoImageManager;
import com.brinovio.eapilpanorama.services.EPPullCameraInfoLTService;
import com.brinovio.eapilpanorama.services.EPPullCameraShotLTService;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.VerticalSwipeRefreshLayout;
import com.brinovio.eapilpanorama.utility.dialog.AppleDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPAppleDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;
import com.brinovio.eapilpanorama.utility.utils.Attributes;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

/**
 * 显示设备列表，提供刷新功能，可以查看摄像机图像，从此功能进入到播放界面，进行互动
 */
public class EPChooseDeviceActivity extends BrinovioActivity implements View.OnClickListener, AdapterView.OnItemClickListener, EPDeviceAdapter.EPOnDevDeleteListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Views are injected by the ViewInject annotations; they are first used in onCreate, right
     * after setContentView.
     */
    @ViewInject(id = R.id.ep_lr_chodev_left)
    private RelativeLayout btn_user;//返回的按钮
    @ViewInject(id = R.id.ep_list_choose_device)
    private ListView dev_list;//设备列表
    @ViewInject(id = R.id.ep_btn_device_reload)
    private Button btnReload;//刷新按钮
    @ViewInject(id = R.id.ep_check_reminder)
    private CheckBox chkReminder;
    @ViewInject(id = R.id.ep_lr_remind_unread)
    private RelativeLayout lr_motion;
    @ViewInject(id = R.id.ep_tx_invitation_code, click = "onClick")
    private TextView tx_invitation_code;
    /**
     * Holds the list's loading animation region and is not used further in this class; the delete
     * flow shows and hides loading_lr instead.
     */
    @ViewInject(id = R.id.epr_device_loading_view)
    private RelativeLayout loadingView;//等待动画区域
    @ViewInject(id = R.id.ep_tx_device_load_error)
    private TextView erroText;
    @ViewInject(id = R.id.ep_refesh_layout)
    private VerticalSwipeRefreshLayout refreshLayout;
    /**
     * Overlay shown during a delete. It is hidden by hideLoading or by the delete callbacks, and
     * also whenever a list reload reaches the handler.
     */
    @ViewInject(id = R.id.ep_lr_video_loading)
    private RelativeLayout loading_lr;
    @ViewInject(id = R.id.epr_video_loading)
    private RelativeLayout template_loading_lr;
    /**
     * The adapter is built with this activity as its delete listener. It reads the application's
     * global list, so every change to that list is followed by notifyDataSetChanged.
     */
    private EPDeviceAdapter deviceAdapter;
    /**
     * Position in the global list of the camera whose screenshot is currently being downloaded. It
     * starts at the first entry with a gid, and each download callback moves it forward by one.
     */
    private int index;
    /**
     * Set to true by ChooHandler whenever a pull result arrives and set to false before a new pull
     * starts, so a swipe refresh cannot start a second pull while one is still running.
     */
    private boolean canRefesh = false;
    /**
     * Tag put on the add-device footer view so it can be told apart from camera rows.
     */
    private static final String ADD_TARGET = "add_target";
    /**
     * Gid of the owned camera being unbound. It is left null when the delete skips the service
     * unbind and goes straight to removal by uuid.
     */
    private String delGid;
    /**
     * Position chosen in onDevDelClickListener; it is read again only when the user confirms in
     * the delete dialog.
     */
    private int deletePosition;
    /**
     * Uuid captured when the delete is confirmed, so the later removal request targets that camera
     * even if the list is reloaded in between.
     */
    private String delUuid;
    /**
     * True between onResume and onPause. ChooHandler checks it so the status polling is only
     * restarted after a reload while the screen is visible.
     */
    private boolean isForeground;
    private AppleDialog delDialog;
    private EPAppleDialog addShareDialog;
    private String shareCode;
    /**
     * Stays null until onServiceConnected runs, so the delete and screenshot paths check it before
     * use.
     */
    private EPPullCameraShotLTService cameraShotLTService;//摄像机截图服务
    private ServiceConnection serviceConnection;//截图服务连接
    private LocalBroadcastManager localBroadcastManager;
    private ChooHandler chooHandler;
    private IntentFilter filter;
    private EPNotifyCommonDialog shareCountDialog;
    private DeviceBroadcastReceiver receiver;
    /**
     * Polls IOTDevManager for device status every 15 seconds. Each run reposts itself, so there is
     * only one chain, and stopUpdateDevStatus ends it by removing the pending post.
     */
    private Runnable iotUpdateDevStatusTask = new Runnable() {
        @Override
        public void run() {
            IOTDevManager.getInstance().updateDevStatus();
            chooHandler.postDelayed(iotUpdateDevStatusTask, 15000);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        // Polling and the device-status receiver stop here and are restarted in onResume, so
        // status broadcasts that arrive while paused are not applied by this screen.
        isForeground = false;
        stopUpdateDevStatus();
        super.onPause();
        localBroadcastManager.unregisterReceiver(receiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The service connection and the logout/share receiver live from onCreate to onDestroy.
        // unBindLocal is a no-op if logout already unbound it.
        unBindLocal();
        if (localBroadcastManager != null && locaBroadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(locaBroadcastReceiver);
        }
        super.onDestroy();
    }

    public void startUpdateDevStatus() {
        // Removes any pending run first so repeated calls (onResume and each list reload) never
        // stack two polling chains. The first poll comes after 1 second.
        stopUpdateDevStatus();
        chooHandler.postDelayed(iotUpdateDevStatusTask, 1000);
    }

    public void stopUpdateDevStatus() {
        chooHandler.removeCallbacks(iotUpdateDevStatusTask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_choose_device);
        EPNavHelpUtils.initState(this);
        LayoutInflater mInflater = getLayoutInflater();
        // The spinner uses the theme color, starts at offset 5 and ends at offset 20 with scaling,
        // and uses size 1, which is SwipeRefreshLayout.DEFAULT.
        refreshLayout.setColorSchemeResources(R.color.ep_theme_color);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressViewOffset(true, 5, 20);
        refreshLayout.setSize(1);
        EPCommonMethod.ensureExpire(getApplicationContext());
        // The add-device row is a list footer with its own click listener. It is added before
        // setAdapter, as ListView requires on older platform versions.
        View target = mInflater.inflate(R.layout.ep_compon_adddev_target, null );
        target.setOnClickListener( new AddTargetClick());
        target.setVisibility(View.VISIBLE);
        target.setTag(ADD_TARGET);
        btn_user.setOnClickListener(this);
        btnReload.setOnClickListener(this);
        lr_motion.setOnClickListener(this);
        dev_list.addFooterView(target);
        dev_list.setOnItemClickListener(this);
        deviceAdapter = new EPDeviceAdapter(this, this);
        dev_list.setAdapter(deviceAdapter);
        // Single mode lets only one swipe row be open at a time, assuming it follows the usual
        // swipe adapter convention.
        deviceAdapter.setMode(Attributes.Mode.Single);
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        receiver = new DeviceBroadcastReceiver();
        filter = new IntentFilter();
        // Logout and remove-from-share are registered for the activity's whole lifetime. The other
        // actions go into filter, which is registered only while in the foreground.
        IntentFilter intentFilter = new IntentFilter("EP_MESSAGE_LOGOUT");
        intentFilter.addAction("EP_MESSAGE_REMOVE_FROM_SHARE");
        localBroadcastManager.registerReceiver(locaBroadcastReceiver, intentFilter);
        filter.addAction("device_tempalte_info");
        filter.addAction("pull_device_info");
        filter.addAction("EP_MESSAGE_DEVICE_STATE_CHANGE");
        filter.addAction("EP_DEVICE_STATUS_NOTIFACTION");
        filter.addAction("EP_ACTION_ALARM");
        // The handler has to exist before onResume, which passes it to the pull task and posts the
        // polling runnable on it.
        chooHandler = new ChooHandler(this);
        bindLocal();
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;

        startUpdateDevStatus();

        // The reminder box ends up checked only when the application reports a new reminder and
        // the device list is not empty.
        if (EPApplication.getInstance().isHasNewReminder()) {
            chkReminder.setChecked(true);
        } else {
            chkReminder.setChecked(false);
        }
        if (EPApplication.getInstance().getGlobalInfoList().size() <= 0) {
            chkReminder.setChecked(false);
        }
        // Every resume starts a fresh device-list pull. Its result comes back to ChooHandler on
        // the main thread.
        EPApplication.getInstance().getExecutor().execute(new EPPullCameraInfoLTService(chooHandler));
        localBroadcastManager.registerReceiver(receiver, filter);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ep_tx_invitation_code:
                // Counts failed invitation-code attempts. With 5 allowed, a stored count of 5
                // gives sub 0: the expiry time is recorded once and a limit toast is shown. A
                // count of 6 or more gives a negative sub, which only shows the toast.
                int shareCount = EPCommonMethod.getShareCount(this);
                // 邀请码最多可尝试5次
                int sub = 5 - shareCount;
                if (sub <= 0) {
                    if (sub == 0) {
                        EPCommonMethod.setExpire(this, System.currentTimeMillis());
                    }
                    ShowToast.makeTextAnim(this, R.string.ep_tx_share_count_uper_limit, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    return;
                }
                addShareDialog = new EPAppleDialog(this, getResources().getString(R.string.ep_tx_invation_code),
                        R.string.ep_tx_invation_code, R.string.ep_tx_ok, R.string.cancel, getResources().getString(R.string.ep_tx_invation_code));
                addShareDialog.setSecondColor(R.color.red);
                // The dialog's doCancel callback is the one that submits the code; doConfirm only
                // closes the dialog.
                addShareDialog.setClicklistener(new EPAppleDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        addShareDialog.cancel();
                    }

                    @Override
                    public void doCancel() {
                        addShareDialog.cancel();
                        addDevice();
                    }
                });
                addShareDialog.show();
                break;
            case R.id.ep_lr_remind_unread:
                boolean hasMotion = false;
                // The motion page opens only when at least one camera has no share code, meaning
                // it is owned rather than shared. If every camera is shared, or the list is empty,
                // the click does nothing.
                for (JaldeZoCameraInfoDao cameraInfoDao : EPApplication.getInstance().getGlobalInfoList()) {
                    if (cameraInfoDao.getSharecode() == null || cameraInfoDao.getSharecode().isEmpty()) {
                        hasMotion = true;
                        break;
                    }
                }
                if (hasMotion) {
                    Intent intent = new Intent(this, EPActivityMotionPage.class);
                    startActivity(intent);
                }
                break;
            case R.id.ep_lr_chodev_left:
                finish();
                break;
        }
    }

    /**
     * Reads the code typed into the invitation dialog and sends it as a GET to employtsharecode.
     * The reply is handled by AddShareEquitListener; an empty or null code only shows an error
     * toast.
     */
    private void addDevice() {
        String shareCode = addShareDialog.getEditCode();
        if (shareCode != null && !shareCode.isEmpty()) {
            Map<String, String> token = new HashMap<>();
            // If the token cannot be built, the stack trace is printed and the request is still
            // sent, just without the Authorization header.
            try {
                token.put("Authorization", EPUtilsClass.getEncodeToken());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            String encodedCode;
            try {
                // The code is URL-encoded so reserved characters stay inside the query value; for
                // example "a b&c" becomes "a+b%26c". If UTF-8 is somehow unavailable, the raw text
                // is sent.
                encodedCode = URLEncoder.encode(shareCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodedCode = shareCode;
            }
            EPStringRequest request = new EPStringRequest(Request.Method.GET, EPConstantValue.EP_BASE_URL + "/user/employtsharecode?sharecode=" + encodedCode, new AddShareEquitListener(), token);
            EPApplication.getInstance().getRequestQueue().add(request);
        } else {
            ShowToast.makeTextAnim(this, R.string.ep_tx_share_code_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
        }
    }

    @Override
    public void onRefresh() {
        // Ignores swipes while a pull is in flight. The spinner is cleared when ChooHandler
        // receives the next message.
        if (canRefesh) {
            canRefesh = false;
            EPApplication.getInstance().getExecutor().execute(new EPPullCameraInfoLTService(chooHandler));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Drops taps that come too quickly after the previous one. Playback opens only if both the
        // write and the read storage permission checks return true.
        if (EPNoFastClickUtils.isFastClick()) {
            return;
        }
        if (EPCommonMethod.requestWritePermission(this)) {
            if (EPCommonMethod.requestReadPermission(this)) {
                onPermissionGrant(position);
            }
        }
    }

    private void onPermissionGrant(int position) {
        // Only acts when the adapter reports isCloseEvent as true. The position indexes the global
        // list directly, the same list the adapter shows.
        if (deviceAdapter.isCloseEvent()) {
            JaldeZoCameraInfoDao infoDao = EPApplication.getInstance().getGlobalInfoList().get(position);
            // A camera is treated as offline only after its status has been refreshed and reported
            // offline. Cameras whose status is not yet known can still be opened.
            if (infoDao.isRefresh() && !infoDao.isOnline()) {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_device_offline, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                return;
            }
            String pmd = infoDao.getPmd();
            // Any model value other than EPNC1 or EPNC2 (checked after trimming), including null,
            // is replaced with EPNC2. A recognised value is passed on as it was, not trimmed.
            if (pmd == null || (!pmd.trim().equals(EPConstantValue.DeviceInfoType.EPNC1.toString()) && !pmd.trim().equals(EPConstantValue.DeviceInfoType.EPNC2.toString()))) {
                pmd = EPConstantValue.DeviceInfoType.EPNC2.toString();
            }
            EPRemotePlayActivity.intentTo(this, infoDao.getName(), infoDao.getTemplate(), infoDao.getUuid(), infoDao.getGid(), infoDao.getSharecode(), infoDao.getMatrix(), pmd);
        }
    }

    @Override
    public void onDevDelClickListener(int position) {
        // The dialog is created once and reused. Only deletePosition changes between uses.
        if (delDialog == null) {
            delDialog = new AppleDialog(this, R.string.ep_tx_if_delete_camera, R.string.ep_tx_delete, R.string.ep_tx_cancel, "");
            delDialog.setCanceledOnTouchOutside(false);
            delDialog.setBold(true);
            delDialog.setFirstColor(R.color.red);
            delDialog.setClicklistener(delCameraCallback);
        }
        deletePosition = position;
        delDialog.show();
    }

    /**
     * doCancel runs the deletion and doConfirm only dismisses. Shared cameras are removed by share
     * code. Owned cameras that are online and have a gid are first unbound through the screenshot
     * service, whose onDeleteSuccess then removes the camera by uuid. Other owned cameras are
     * removed by uuid right away.
     */
    private AppleDialog.ClickListenerInterface delCameraCallback = new AppleDialog.ClickListenerInterface() {
        @Override
        public void doConfirm() {
            delDialog.dismiss();
        }

        @Override
        public void doCancel() {
            delDialog.dismiss();
            showLoading();
            // Reads the entry at the position saved when the dialog opened. The uuid is copied now
            // so a later reload cannot change which camera is removed.
            final JaldeZoCameraInfoDao infoDao = EPApplication.getInstance().getGlobalInfoList().get(deletePosition);
            delUuid = infoDao.getUuid();
            if (infoDao.getSharecode() != null && !"".equals(infoDao.getSharecode())) {
                shareCode = infoDao.getSharecode();
                deleteShareCarame(shareCode, infoDao.getGid());
            } else {
                if (cameraShotLTService != null) {
                    delGid = EPApplication.getInstance().getGlobalInfoList().get(deletePosition).getGid();
                    boolean isOnline = EPApplication.getInstance().getGlobalInfoList().get(deletePosition).isOnline();
                    if (delGid != null && !delGid.isEmpty() && isOnline) {
                        // The result arrives later through LTCameraShotBack.onDeleteSuccess or
                        // onDeleteFailed. The loading overlay stays visible until then.
                        cameraShotLTService.unbindDevice(delGid);
                    } else {
                        try {
                            // Clearing delGid marks that no service unbind was done for this
                            // delete.
                            delGid = null;
                            deleteDeviceByUUID();
                        } catch (NoSuchAlgorithmException e) {
                            ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_del_viedio_fail, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            hideLoading();
                        }
                    }
                } else {
                    ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_del_viedio_fail, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    hideLoading();
                }

            }

        }
    };

    /**
     * Chooses the add-device screen by app flavor. The isSoldierApp flavor goes straight to serial
     * input with an EPNC2 device type, the isOpsseeApp flavor goes to the connect-mode selector,
     * and any other flavor goes to the device-type chooser.
     */
    private class AddTargetClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent;
            if (EPConstantValue.isSoldierApp()) {
                intent = new Intent(EPChooseDeviceActivity.this, EPConWiInputSerialActivity.class);
                intent.putExtra("devtype", EPConstantValue.DeviceInfoType.EPNC2.toString());
            } else if (EPConstantValue.isOpsseeApp()) {
                intent = new Intent(EPChooseDeviceActivity.this, EPConnectModSelectActivity.class);
            } else {
                intent = new Intent(EPChooseDeviceActivity.this, EPActivityChooseDeviceType.class);
            }
            startActivity(intent);
        }
    }


    class AddShareEquitListener implements BrinovioUIDataListener<String> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // An HTTP 401 forces a logout; any other error, or no response at all, shows a network
            // toast.
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(String result) {
            // A result code of 0 means the share was accepted and the list is reloaded. 101066
            // shows its own toast without counting as a failed attempt. Any other code counts as
            // one failed attempt.
            ApplyShareCodeDao shareCodeDao = (ApplyShareCodeDao) EPUtilsClass.StringToObject(result, ApplyShareCodeDao.class);
            int code = shareCodeDao.getCode();
            if (code == 0) {
                EPApplication.getInstance().getExecutor().execute(new EPPullCameraInfoLTService(chooHandler));
            } else if (code == 101066) {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_quit_exist, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            } else {
                int shareCount = EPCommonMethod.getShareCount(EPChooseDeviceActivity.this);
                EPCommonMethod.setShareCount(EPChooseDeviceActivity.this, shareCount + 1);
                // Uses the count from before the increment. For example, a stored 0 becomes 1 and
                // the dialog shows 4 tries left, which matches the 5-try limit in onClick.
                int sub = 4 - shareCount;
                shareCountDialog = new EPNotifyCommonDialog(EPChooseDeviceActivity.this, R.string.ep_tx_share_count, R.string.ep_tx_ok, -1, R.color.ep_color_common_first, 0);
                String temp = getResources().getString(R.string.ep_tx_share_count);
                temp = String.format(temp, sub);
                shareCountDialog.setNotifyMessage(temp);
                shareCountDialog.setCanceledOnTouchOutside(false);
                shareCountDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                    @Override
                    public void doFirst() {
                        if (shareCountDialog != null && shareCountDialog.isShowing()) {
                            shareCountDialog.dismiss();
                        }
                    }

                    @Override
                    public void doSecond() {
                        if (shareCountDialog != null && shareCountDialog.isShowing()) {
                            shareCountDialog.dismiss();
                        }
                    }
                });
                shareCountDialog.show();
            }

        }
    }

    private void showLoading() {
        if (loading_lr != null) {
            loading_lr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a JSON array holding a single object with the share code to removeShareCamera. The gid
     * travels with the listener so the alarm-push entry for that camera can be dropped on success.
     */
    private void deleteShareCarame(String sharecodeStr, String gid) {
        Map<String, String> token = new HashMap<>();
        List<EPShareCode> listShareCode = new ArrayList<>();
        EPShareCode shareCode = new EPShareCode();
        shareCode.setSharecode(sharecodeStr);
        listShareCode.add(shareCode);
        try {
            token.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String json = EPUtilsClass.ObjectToJson(listShareCode);
        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/removeShareCamera", json, ResultTypeDao.class, new DelShareResponseListener(gid), token);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Keeps its own copy of the gid, taken when the request was built, separate from the
     * activity's delGid field.
     */
    class DelShareResponseListener implements BrinovioUIDataListener<ResultTypeDao> {
        private String delGid;

        DelShareResponseListener(String gid) {
            this.delGid = gid;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A 401 forces a logout; other failures hide the overlay and redraw the list
            // unchanged.
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                hideLoading();
                deviceAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onResponse(ResultTypeDao resultTypeDao) {
            int code = resultTypeDao.getCode();
            if (code == 0) {
                // On success the list is reloaded and the camera's gid stops receiving alarm
                // pushes. The overlay is hidden right away either way.
                EPApplication.getInstance().getExecutor().execute(new EPPullCameraInfoLTService(chooHandler));
                BrinovioAlarmPushTools.getInstance().removeGid(delGid);
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_success, 2000, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
            } else {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_del_viedio_fail, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
            hideLoading();
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the uuid taken when the user confirmed the delete, so a reload of the global list
     * before this point does not change which device is removed.
     */
    private void deleteDeviceByUUID() throws NoSuchAlgorithmException {
        String uuid = delUuid;
        Map<String, String> token = new HashMap<>();
        token.put("Authorization", EPUtilsClass.getEncodeToken());
        // Removes the camera by the uuid saved in delUuid; the server reply goes to
        // ResponseListener.
        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<>(EPConstantValue.EP_BASE_URL + "/camera/remove?cameraid=" + uuid, ResultTypeDao.class, null, new ResponseListener(), token);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    private class ResponseListener implements BrinovioUIDataListener<ResultTypeDao> {


        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_error_network, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                deviceAdapter.notifyDataSetChanged();
                hideLoading();
            }
        }

        @Override
        public void onResponse(ResultTypeDao t) {
            // On success the list is reloaded. The overlay is then hidden when ChooHandler
            // receives the reload result, not here.
            if (t.getCode() == 0) {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this,R.string.ep_tx_delete_camera_success, 0, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                canRefesh = false;
                EPApplication.getInstance().getExecutor().execute(new EPPullCameraInfoLTService(chooHandler));
            } else {
                ShowToast.makeTextAnim(EPChooseDeviceActivity.this,R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
    }

    private void hideLoading() {
        if (loading_lr != null) {
            loading_lr.setVisibility(View.GONE);
        }
    }

    /**
     * Lives from onCreate to onDestroy. On logout it closes the open dialogs, records the logout,
     * drops every alarm-push gid and unbinds the screenshot service. A remove-from-share message
     * triggers a list reload.
     */
    private BroadcastReceiver locaBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("EP_MESSAGE_LOGOUT")) {
                if (delDialog != null && delDialog.isShowing()) {
                    delDialog.dismiss();
                }
                if (addShareDialog != null && addShareDialog.isShowing()) {
                    addShareDialog.dismiss();
                }
                EPCommonMethod.setLogout(EPChooseDeviceActivity.this, true);
                BrinovioAlarmPushTools.getInstance().removeAllGid();
                unBindLocal();
            } else if (intent.getAction().equals("EP_MESSAGE_REMOVE_FROM_SHARE")) {
                canRefesh = false;
                EPApplication.getInstance().getExecutor().execute(new EPPullCameraInfoLTService(chooHandler));
            }
        }
    };

    /**
     * BIND_AUTO_CREATE starts the screenshot service if needed. The connection object is created
     * only once, so a repeated call reuses it.
     */
    private void bindLocal() {
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // The service hands back its instance through its binder and reports downloads
                    // and delete steps through LTCameraShotBack.
                    cameraShotLTService = ((EPPullCameraShotLTService.EPPullCameraShotBinder) iBinder).getService();
                    cameraShotLTService.setCallback(new LTCameraShotBack());
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                }
            };
        }
        Intent intent = new Intent(this, EPPullCameraShotLTService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unBindLocal() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            // Nulling the connection makes a second unBindLocal call (after logout and again in
            // onDestroy) do nothing instead of unbinding twice.
            serviceConnection = null;
        }
    }

    /**
     * Registered only while in the foreground. A status notice sets the online flag of every entry
     * whose gid matches, and an alarm checks the reminder box.
     */
    private class DeviceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("EP_DEVICE_STATUS_NOTIFACTION")) {
                String gid = intent.getStringExtra("gid");
                boolean status = intent.getBooleanExtra("status", false);
                // A null gid matches nothing, but the list is still redrawn.
                for (int i = 0; i < EPApplication.getInstance().getGlobalInfoList().size(); i++) {
                    if (gid != null && gid.equals(EPApplication.getInstance().getGlobalInfoList().get(i).getGid())) {
                        if (status) {
                            EPApplication.getInstance().getGlobalInfoList().get(i).setOnline(true);
                        } else {
                            EPApplication.getInstance().getGlobalInfoList().get(i).setOnline(false);
                        }

                    }
                }
                deviceAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("EP_ACTION_ALARM")) {
                if (chkReminder != null) {
                    chkReminder.setChecked(true);
                }
            }
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive. Once the activity is gone, messages are ignored.
     */
    private static class ChooHandler extends Handler {
        private WeakReference<EPChooseDeviceActivity> chooseDeviceActivity;

        ChooHandler(EPChooseDeviceActivity activity) {
            this.chooseDeviceActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (chooseDeviceActivity.get() != null) {
                // Every message, success or failure, re-enables pull-to-refresh and stops the
                // spinner before the branch is chosen.
                chooseDeviceActivity.get().canRefesh = true;
                chooseDeviceActivity.get().refreshLayout.setRefreshing(false);
                EPChooseDeviceActivity activity = chooseDeviceActivity.get();
                switch (msg.what) {
                    // The 26209 branch hides the overlay and shows a list-load failure toast.
                    case 26209:
                        activity.hideLoading();
                        ShowToast.makeTextAnim(activity, R.string.ep_tx_get_device_list_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        break;
                    case 1634:
                        // The 1634 branch carries the list result. A null result only shows a
                        // toast and returns before the global list is touched, so the old entries
                        // stay.
                        JaldeZoCameraInfoDaoList result = (JaldeZoCameraInfoDaoList) msg.obj;
                        if (result == null) {
                            if (activity != null) {
                                ShowToast.makeTextAnim(activity, R.string.ep_tx_get_device_list_failed, 3000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            }
                            return;
                        }
                        // Rebuilds the shared list in place, owned cameras first and shared
                        // cameras after them, so adapter positions follow that order.
                        EPApplication.getInstance().getGlobalInfoList().clear();
                        if (result.getCameraown() != null) {
                            EPApplication.getInstance().getGlobalInfoList().addAll(result.getCameraown());
                        }
                        if (result.getCamerashare() != null) {
                            EPApplication.getInstance().getGlobalInfoList().addAll(result.getCamerashare());
                        }
                        activity.deviceAdapter.notifyDataSetChanged();
                        try {
                            for (JaldeZoCameraInfoDao curDao : EPApplication.getInstance().getGlobalInfoList()) {
                                if (curDao != null && curDao.getGid() != null && !curDao.getGid().isEmpty()) {
                                    // Each gid is registered for alarm push with a flag that is
                                    // true for shared cameras and false for owned ones. Errors
                                    // here are printed and do not stop the list update.
                                    if (curDao.getSharecode() != null && curDao.getSharecode().length() > 0) {
                                        BrinovioAlarmPushTools.getInstance().addGid(curDao.getGid(), true);
                                    } else {
                                        BrinovioAlarmPushTools.getInstance().addGid(curDao.getGid(), false);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                        //从第一个有gid的设备开始下载截图，同时填入已缓存的截图
                        int localIndex = -1;
                        // Finds the first entry with a gid, but only while the service is bound,
                        // and fills in any cached screenshots. For example, with gids [null, "a",
                        // "b"] downloading starts at index 1.
                        for (int i = 0; i < EPApplication.getInstance().getGlobalInfoList().size(); i++) {
                            if (activity.cameraShotLTService != null) {
                                if (EPApplication.getInstance().getGlobalInfoList().get(i).getGid() != null) {
                                    if (localIndex == -1) {
                                        localIndex = i;
                                    }
                                }
                            }
                            Bitmap bitmaps = EPVideoImageManager.getInstance().getCahcedBitmap(EPApplication.getInstance().getGlobalInfoList().get(i).getGid());
                            if (bitmaps != null) {
                                EPApplication.getInstance().getGlobalInfoList().get(i).setBitmap(bitmaps);
                            }
                        }
                        // Only the first download is started here; the LTCameraShotBack callbacks
                        // go on to the next positions one by one.
                        if (localIndex != -1) {
                            activity.cameraShotLTService.startDownloadImage(EPApplication.getInstance().getGlobalInfoList().get(localIndex).getGid());
                            activity.index = localIndex;
                        }
                        activity.deviceAdapter.notifyDataSetChanged();
                        activity.hideLoading();
                        if (activity.isForeground) {
                            activity.startUpdateDevStatus();
                        }
                        break;
                    // The 1636 branch hides the overlay and forces a logout.
                    case 1636:
                        activity.hideLoading();
                        EPUtilsClass.forceToLogout();
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    //截图-回调函数
    private class LTCameraShotBack implements EPPullCameraShotLTService.OnDownloadCallback {

        /**
         * Service callbacks are moved to the UI thread because they touch views and the shared
         * list.
         */
        @Override
        public void onDownloadSuccess(final Bitmap bitmap) {
            EPChooseDeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cameraShotLTService != null) {
                        cameraShotLTService.stopDualController();
                    }
                    // Stores the bitmap only if index is still inside the list, which may have
                    // been reloaded. It then asks for the next position's screenshot, so downloads
                    // run one after another until the end of the list.
                    if (EPApplication.getInstance().getGlobalInfoList().size() > 0 && EPApplication.getInstance().getGlobalInfoList().size() > index) {
                        EPApplication.getInstance().getGlobalInfoList().get(index).setBitmap(bitmap);
                        deviceAdapter.notifyDataSetChanged();
                        if ((index + 1) < EPApplication.getInstance().getGlobalInfoList().size()) {
                            index += 1;
                            cameraShotLTService.startDownloadImage(EPApplication.getInstance().getGlobalInfoList().get(index).getGid());
                        }
                    }
                }
            });
        }

        @Override
        public void onDownloadFailed() {
            EPChooseDeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cameraShotLTService != null) {
                        cameraShotLTService.stopDualController();
                    }
                    deviceAdapter.notifyDataSetChanged();
                    // A failed download does not stop the chain; the next position is requested
                    // just as after a success.
                    if ((index + 1) < EPApplication.getInstance().getGlobalInfoList().size()) {
                        index += 1;
                        cameraShotLTService.startDownloadImage(EPApplication.getInstance().getGlobalInfoList().get(index).getGid());
                    }
                }
            });
        }

        /**
         * Reached when the service unbind step of an owned-camera delete fails; only the overlay
         * and the list are reset.
         */
        @Override
        public void onDeleteFailed() {
            EPChooseDeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    deviceAdapter.notifyDataSetChanged();
                    loading_lr.setVisibility(View.GONE);
                }
            });
        }

        /**
         * The service unbind succeeded, so the camera is now removed from the account by the uuid
         * saved in delUuid.
         */
        @Override
        public void onDeleteSuccess() {
            EPChooseDeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        deleteDeviceByUUID();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        deviceAdapter.notifyDataSetChanged();
                        loading_lr.setVisibility(View.GONE);
                    }

                }
            });
        }

        /**
         * A successful clear triggers the service unbind of delGid, and that unbind reports back
         * through onDeleteSuccess or onDeleteFailed. A failed clear ends the delete with a toast.
         */
        @Override
        public void onClearTFRsult(final boolean isSuccess) {
            EPChooseDeviceActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isSuccess) {
                        if (cameraShotLTService != null) {
                            cameraShotLTService.unbindDevice(delGid);
                        } else {
                            ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            loading_lr.setVisibility(View.GONE);
                        }

                    } else {
                        ShowToast.makeTextAnim(EPChooseDeviceActivity.this, R.string.ep_tx_delete_camera_failed, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        loading_lr.setVisibility(View.GONE);
                    }
                }
            });
        }


    }
}
