/*
 * Lists the users a camera is shared with and lets the owner create or revoke those shares. The
 * camera id comes from the launching intent, and onResume or a downward fling call initShare,
 * whose ListResponse refills camareList, updates the list and count text, and disables the add
 * button at two shares. Tapping add requests a share code; ApplyResponse stores it in sharecode
 * and shows a code dialog whose doCancel callback opens the share popup, after which onClick sends
 * the code by SMS, WeChat or QQ. Deleting a row stores its code in delCode, asks for confirmation,
 * posts the removal and refreshes the list on a zero result code.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.adapter.EPShareCameraAdapter;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.ApplyShareCodeDao;
import com.brinovio.eapilpanorama.dao.EPShareCaremaInfo;
import com.brinovio.eapilpanorama.dao.EPShareCode;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceLoadingDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPShareCodeDialog;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;
import com.brinovio.eapilpanorama.utility.utils.Attributes;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;
import com.google.gson.Gson;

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
 * 视频分享列表Activity
 * */
public class EPActivityVidioShare extends BrinovioActivity implements View.OnClickListener {

    /**
     * ViewInject binds each field to its layout view; where a click name is given, taps are routed
     * to onShareClick by that name.
     */
    @ViewInject(click = "onShareClick",id = R.id.ep_lr_nav_local_back)
    private RelativeLayout epl_back;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton btn_share;
    @ViewInject(click = "onShareClick",id = R.id.ep_btn_add_share)
    private Button btn_add_share;
    @ViewInject(id = R.id.ep_list_share_vidio)
    private ListView list_share;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_ep_title;
    @ViewInject(id = R.id.ep_tx_share_viedio_count)
    private TextView tx_share_count;
    private GestureDetector detector;
    /**
     * Camera id read from the "uuid" intent extra, sent as the cameraid query parameter of the
     * list and apply-code requests.
     */
    private String uuid;
    /**
     * Backing list handed to the adapter; ListResponse clears and refills this same instance
     * rather than replacing it.
     */
    private List<EPShareCaremaInfo.ShareCaremaInfo> camareList;
    private Gson gson;
    private EPDeviceLoadingDialog loadingDialog;
    private EPShareCameraAdapter adapter;
    private String username;
    /**
     * Set only by ApplyResponse on a zero code, and read by onClick when building the share text,
     * so the popup that calls onClick is opened only after a code has been granted.
     */
    private String sharecode;
    /**
     * Created lazily by showPopuwindow and reused for later shows.
     */
    private EPShareInvationCodeWindow popupwindow;
    private EPShareCodeDialog codeDialog;
    private EPNotifyCommonDialog appleDialog;
    /**
     * Share code of the row chosen for deletion, written by DelListener and consumed by the
     * confirm callback doFirst.
     */
    private String delCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epvidio_share);
        // Fed by onTouchEvent; only its onFling callback does anything.
        detector = new GestureDetector(this, new onGestureDetectorListener());
        Bitmap bitmap_icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon);
        // The app icon is written out once here, and the resulting path is passed as the image
        // path of the QQ share.
        path = EPCommonMethod.saveBitmap(this, bitmap_icon);
        loadingDialog = new EPDeviceLoadingDialog(this);
        camareList = new ArrayList<>();
        gson = new Gson();
        uuid = getIntent().getStringExtra("uuid");
        // The name comes from the first stored UserInfoDao and is later placed in the share text.
        List<UserInfoDao> infoDaos = EPUtilsClass.getDb().findAll(UserInfoDao.class);
        if (null != infoDaos){
            username = infoDaos.get(0).getUsername();
        }
        tx_ep_title.setText(R.string.ep_tx_viedio_share);
        btn_share.setVisibility(View.GONE);
    }


    /**
     * 消息传递监听，滑动事件
     * */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity go to the detector; the return value of the detector is
        // returned as-is.
        return detector.onTouchEvent(event);
    }

    /**
     * 下拉手势刷新分享列表
     * */
    private class onGestureDetectorListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent startEvent, MotionEvent e, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {

        }

        @Override
        public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float x, float y) {
            // A fling counts as pull-to-refresh when the finger moves down by more than 120 pixels
            // and the horizontal velocity is nonzero.
            float minMode = 120;
            float minVelocity = 0;
            float beginY = startEvent.getY();
            float endY = endEvent.getY();

            // Example: start y 100, end y 260 gives 160 > 120, so the list is reloaded; an upward
            // fling gives a negative difference and is ignored.
            if ((endY - beginY) > minMode && Math.abs(x) > minVelocity) {
                initShare();
            }
            return false;
        }
    }


    @Override
    protected void onResume() {
        btn_add_share.setVisibility(View.VISIBLE);
        tx_share_count.setVisibility(View.VISIBLE);
        // The request is asynchronous, so the count set just below reflects rows already in the
        // adapter; ListResponse rewrites it once the server answers.
        initShare();
        // The "/2" denominator matches the two-share limit that ListResponse enforces on the add
        // button.
        tx_share_count.setText(getResources().getString(R.string.ep_tx_ongoing_sharing) + "("+list_share.getCount()+"/2)");
        EPUtilsClass.setShareCount(list_share.getCount());
        super.onResume();
    }

    /**
     * 获取当前分享列表
     * */
    private void initShare(){
        Map<String,String> token = new HashMap<String,String>();
        try {
            // If the token cannot be encoded, the exception is only printed and the request goes
            // out without an Authorization header.
            token.put("Authorization",EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Results arrive in ListResponse as a raw string and are parsed there with Gson.
        EPStringRequest request = new EPStringRequest(Request.Method.GET, EPConstantValue.EP_BASE_URL + "/user/queryCameraShareInfo?cameraid=" + uuid, new ListResponse(), token);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Click target named in the ViewInject annotations for the add button and the back area.
     */
    public void onShareClick(View view){
        switch (view.getId()) {
            case R.id.ep_btn_add_share:
                // Dismissed by ApplyResponse on both the success and the error path.
                loadingDialog.show();
                ApplyShareCodeDao shareCodeDao = new ApplyShareCodeDao();
                shareCodeDao.setCameraid(uuid);
                String codeDao = EPUtilsClass.ObjectToJson(shareCodeDao);
                Map<String,String> token = new HashMap<String,String>();
                try {
                    token.put("Authorization",EPUtilsClass.getEncodeToken());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                // The response body is parsed into ApplyShareCodeDao, whose code and sharecode
                // drive ApplyResponse.
                BrinovioGsonRequest<ApplyShareCodeDao> request = new BrinovioGsonRequest<ApplyShareCodeDao>(Request.Method.GET,
                        EPConstantValue.EP_BASE_URL + "/user/applysharecode?cameraid=" + uuid, codeDao,ApplyShareCodeDao.class,new ApplyResponse(),token);
                EPApplication.getInstance().getRequestQueue().add(request);
                break;
            case R.id.ep_lr_nav_local_back:
                finish();
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Keeps at most ten characters for the share text; "abcdefghijkl" becomes "abcdefghij",
        // and shorter names are left unchanged.
        if (username.length() > 10)
            username = username.substring(0, 10);
        // Both sharecode and the trimmed name are substituted into the shared message used by all
        // three channels.
        String allContent = String.format(getString(R.string.ep_tx_share_content), sharecode, username);
        switch (v.getId()) {
            case R.id.ep_btn_msg:
                // Each branch closes the popup before handing off to the chosen channel.
                popupwindow.dismiss();
                Uri smsToUri = Uri.parse("smsto:");
                // ACTION_SENDTO with an empty "smsto:" address opens an SMS composer prefilled
                // with the text and no recipient.
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", allContent);
                startActivity(intent);
                break;
            case R.id.ep_btn_wechat:
                popupwindow.dismiss();
                // The share is attempted only when that package is installed; otherwise a toast
                // names the missing client.
                if (EPCommonMethod.isAppInstalled(EPActivityVidioShare.this, "com.tencent.mm")) {
                    Platform.ShareParams wechatPs = new Platform.ShareParams();

                    wechatPs.setText(allContent);
                    wechatPs.setShareType(cn.sharesdk.framework.Platform.SHARE_TEXT);
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    wechat.share(wechatPs);
                    // Attaches the toast callbacks to the platform after the share has been
                    // started.
                    platformListener(wechat);
                } else {
                    String temp = EPApplication.getInstance().getString(R.string.ep_no_client);
                    String message = String.format(temp, getResources().getString(R.string.ep_tx_wechat));
                    ShowToast.makeTextAnim(EPActivityVidioShare.this, message, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                }
                break;
            case R.id.ep_btn_qq:
                popupwindow.dismiss();
                if (EPCommonMethod.isAppInstalled(EPActivityVidioShare.this, "com.tencent.mobileqq")) {
                    Platform.ShareParams qqPs = new Platform.ShareParams();
                    qqPs.setTitle(getResources().getString(R.string.ep_tx_panorama_share_code));
                    qqPs.setText(allContent);
                    qqPs.setTitleUrl("#");
                    // Uses the icon file saved in onCreate.
                    qqPs.setImagePath(path);
                    qqPs.setShareType(Platform.SHARE_TEXT);
                    Platform qqplat = ShareSDK.getPlatform(QQ.NAME);
                    qqplat.share(qqPs);
                    platformListener(qqplat);
                } else {
                    String temp = EPApplication.getInstance().getString(R.string.ep_no_client);
                    String message = String.format(temp, getResources().getString(R.string.ep_tx_qq));
                    ShowToast.makeTextAnim(EPActivityVidioShare.this, message, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                }
                break;
        }
    }
    /**
     * File path of the saved app icon, set in onCreate.
     */
    private String path ;
    /**
     * 第三方分享回调函数
     * */
    private void platformListener(Platform platform) {
        // Success and error each show a short toast; a cancelled share is silent.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(EPActivityVidioShare.this, getResources().getString(R.string.ep_tx_share_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(EPActivityVidioShare.this, getResources().getString(R.string.ep_tx_share_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
    }

    /**
     * 弹出分享窗口
     * */
    private void showPopuwindow() {
        // Built once and reused, and shown anchored at the bottom centre of the window.
        if (popupwindow == null) {
            popupwindow = new EPShareInvationCodeWindow(EPActivityVidioShare.this, EPActivityVidioShare.this, null, null, "share_code");
        }
        popupwindow.showAtLocation((View) findViewById(R.id.ep_btn_add_share), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 取消分享
     * */
    public void delShareQuit(String code) {
        Map<String, String> token = new HashMap<String, String>();
        // The removal endpoint takes a list, so a single code is wrapped in a one-element array.
        List<EPShareCode> listShareCode = new ArrayList<>();
        try {
            token.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        EPShareCode shareCode = new EPShareCode();
        shareCode.setSharecode(code);
        listShareCode.add(shareCode);
        String json = EPUtilsClass.ObjectToJson(listShareCode);
        // Result handling is in ResponseListener, which refreshes the list on success.
        BrinovioGsonRequest<ResultTypeDao> requet = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST,
                EPConstantValue.EP_BASE_URL + "/user/removeShareCamera", json, ResultTypeDao.class, new ResponseListener(), token);
        EPApplication.getInstance().getRequestQueue().add(requet);
    }

    /**
     * 删除分享
     * */
    class DelListener implements EPShareCameraAdapter.EPOnDevDeleteListener {
        @Override
        public void onDevDelClickListener(int position, String username) {
            // Rapid repeat taps are dropped so the dialog is not opened twice.
            if (!EPNoFastClickUtils.isFastClick()){
                // The code is stored in a field because the confirm callback receives no row
                // position.
                delCode = adapter.getItem(position).getSharecode();
                // The dialog is built only on first use; its message names the tapped row each time.
                if (appleDialog == null) {
                    appleDialog = new EPNotifyCommonDialog(EPActivityVidioShare.this, R.string.ep_tx_del_share, R.string.ep_tx_yes,
                            R.string.cancel, R.color.red, R.color.ep_color_common_first);
                    appleDialog.setCancelable(false);
                    appleDialog.setCanceledOnTouchOutside(false);
                    appleDialog.setClicklistener(clickListenerInterface);
                }
                String message = EPApplication.getInstance().getResources().getString(R.string.ep_tx_del_share);
                // The tapped row's user name is substituted into the delete prompt.
                message = String.format(message, username);
                appleDialog.setNotifyMessage(message);
                appleDialog.show();
            }
        }
    }

    /**
     * 删除分享监听
     * */
    private EPNotifyCommonDialog.ClickListenerInterface clickListenerInterface = new EPNotifyCommonDialog.ClickListenerInterface() {
        @Override
        public void doFirst() {
            if (appleDialog != null)
                appleDialog.dismiss();
            // The loading dialog is shown before the remove request. ResponseListener dismisses it
            // on error or a nonzero code; on success, the list refresh in ListResponse dismisses it.
            if (loadingDialog != null && !loadingDialog.isShowing())
                loadingDialog.show();
            // With no stored code the request is skipped, and the loading dialog shown above stays
            // visible.
            if (delCode != null && !delCode.isEmpty())
                delShareQuit(delCode);
        }

        @Override
        public void doSecond() {
            if (appleDialog != null)
                appleDialog.dismiss();
        }
    };

    /**
     * 删除分享回调
     * */
    class ResponseListener implements BrinovioUIDataListener<ResultTypeDao> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Both the loading dialog and any open share popup are closed before reporting the
            // error.
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            if (popupwindow != null && popupwindow.isShowing())
                popupwindow.dismiss();
            // A 401 status ends the session through forceToLogout; any other failure, including no
            // response at all, shows the network-error toast.
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401)
                EPUtilsClass.forceToLogout();
            else
                ShowToast.makeTextAnim(EPActivityVidioShare.this, R.string.ep_tx_error_network, 2000, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
        }

        @Override
        public void onResponse(ResultTypeDao resultTypeDao) {
            int code = resultTypeDao.getCode();
            if (code == 0) {
                // On success the list is reloaded, and the loading dialog stays up until
                // ListResponse dismisses it.
                initShare();
            } else {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                ShowToast.makeTextAnim(EPActivityVidioShare.this, R.string.ep_tx_delete_share_failed, 2000,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
    }


    /**
     * 分享码对话框按钮事件回调
     * */
    class CodeClickListener implements EPShareCodeDialog.ClickListenerInterface {

        @Override
        public void doConfirm() {
            // Confirming simply closes the code dialog; the code stays in sharecode.
            codeDialog.dismiss();
        }

        @Override
        public void doCancel() {
            codeDialog.dismiss();
            // Cancelling leads on to the share popup, where onClick sends the stored code.
            showPopuwindow();
        }
    }


    /**
     * 申请分享码回调
     * */
    class ApplyResponse implements BrinovioUIDataListener<ApplyShareCodeDao> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401)
                EPUtilsClass.forceToLogout();
            else
                ShowToast.makeTextAnim(EPActivityVidioShare.this, R.string.ep_tx_error_network, 2000, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
        }

        @Override
        public void onResponse(ApplyShareCodeDao shareCodeDao) {
            // The dialog is dismissed whatever the result code; a nonzero code then leaves the
            // screen unchanged with no message.
            loadingDialog.dismiss();
            int code = shareCodeDao.getCode();
            if (code == 0) {
                sharecode = shareCodeDao.getSharecode();
                // A new code dialog is built for each granted code, so it always shows the latest
                // sharecode.
                codeDialog = new EPShareCodeDialog(EPActivityVidioShare.this, sharecode);
                codeDialog.setClicklistener(new CodeClickListener());
                codeDialog.setCanceledOnTouchOutside(false);
                codeDialog.show();
            }
        }
    }

    /**
     * 获取分享列表回调
     * */
    class ListResponse implements BrinovioUIDataListener<String> {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Like the other error handlers, this one clears the loading dialog.
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            // This reuses the same 401-or-toast handling as the removal and apply callbacks.
            if (popupwindow != null && popupwindow.isShowing())
                popupwindow.dismiss();
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401)
                EPUtilsClass.forceToLogout();
            else
                ShowToast.makeTextAnim(EPActivityVidioShare.this, R.string.ep_tx_error_network, 2000, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
        }

        @Override
        public void onResponse(String result) {
            // A null body only clears the loading dialog and leaves the list as it was.
            loadingDialog.dismiss();
            if (null != result) {
                EPShareCaremaInfo dao = gson.fromJson(result, EPShareCaremaInfo.class);
                int code = dao.getCode();
                if (code == 0) {
                    // Clearing and refilling keeps the adapter pointing at the same list object.
                    camareList.clear();
                    camareList.addAll(dao.getUsergroup());
                    // The adapter is created and attached only on the first successful response;
                    // later responses reuse it with setData.
                    if (adapter == null) {
                        adapter = new EPShareCameraAdapter(EPActivityVidioShare.this, camareList, new DelListener());
                        adapter.setMode(Attributes.Mode.Single);
                        list_share.setAdapter(adapter);
                    }
                    adapter.setData(camareList);
                    adapter.notifyDataSetChanged();
                    // Uses the row count after the update, for example "(1/2)" with one share.
                    tx_share_count.setText(getResources().getString(R.string.ep_tx_ongoing_sharing) + "("+list_share.getCount()+"/2)");
                    // Exactly two rows disable the add button and grey it out; any other count
                    // re-enables it with the blue style, so after deleting one of two shares it
                    // becomes usable again.
                    if (adapter.getCount() == 2) {
                        btn_add_share.setClickable(false);
                        btn_add_share.setBackground(EPActivityVidioShare.this.getResources().getDrawable(R.drawable.shape_ep_connect_disabled));
                        btn_add_share.setTextColor(EPActivityVidioShare.this.getResources().getColor(R.color.ep_small_text_color));
                    } else {
                        btn_add_share.setClickable(true);
                        btn_add_share.setBackground(EPActivityVidioShare.this.getResources().getDrawable(R.drawable.ep_drawable_connect_btn));
                        btn_add_share.setTextColor(EPActivityVidioShare.this.getResources().getColor(R.color.ep_color_blue));
                    }
                }
            }
        }
    }
}
