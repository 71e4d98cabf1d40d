/*
 * Builds the personal-account tab, which switches between a logged-in view and a logged-out view
 * depending on whether the stored token is non-empty. The logged-in view has the username, avatar,
 * logout button and personal-info row; the logged-out view has a login row. onResume refreshes
 * that state each time the tab shows, reading the first stored UserInfoDao row for the name and
 * photo URL. Clicks lead to login, help, the external home page, the logout confirmation dialog,
 * or the user-info screen; the last depends on permission flags that onRequestPermissionsResult
 * sets. Logout queues a server request, then clears local user data, push groups and notifications
 * without waiting for the reply, and starts the login screen.
 */
package com.brinovio.eapilpanorama.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.brinovio.alarmpush.BrinovioAlarmPushTools;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.utility.EPCircleImageCameraShot;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.BrinovioLocalMeidaUtils;
import com.brinovio.eapilpanorama.utility.dialog.AppleDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import org.brinovio.master.BrinovioDb;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.master.ui.EPPercentLinearLayout;

public class EPAccountFragment extends Fragment implements
        View.OnClickListener {
    private EPPercentLinearLayout ep_lr_personal;
    private EPCircleImageCameraShot userShot;
    private Button btn_logout;
    private TextView tx_username;
    private RelativeLayout ep_lr_login;
    private String versionName;
    private TextView versionTx;
    private AppleDialog appleDialog;
    private View view;
    /**
     * Only onRequestPermissionsResult sets these to true, and nothing resets them. Once both are
     * true, requestStoragePermission opens the user-info screen without asking again; a new
     * fragment instance starts with both false.
     */
    private boolean hasReadRights = false;
    private boolean hasWriteRights = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ep_layout_user_account, container,
                false);

        initView();

        return view;
    }

    private void initView() {
        ep_lr_personal = (EPPercentLinearLayout) view.findViewById(R.id.epl_person_info);
        TextView tx_fragment_title = (TextView) view.findViewById(R.id.ep_common_main_title);
        ep_lr_login = (RelativeLayout) view.findViewById(R.id.ep_lr_login);
        tx_username = (TextView) view.findViewById(R.id.ep_tx_user_account_name);
        btn_logout = (Button) view.findViewById(R.id.ep_btn_user_logout);
        EPPercentLinearLayout linear_help = (EPPercentLinearLayout) view.findViewById(R.id.epl_help);
        userShot = (EPCircleImageCameraShot) view.findViewById(R.id.ep_img_user_photo);
        userShot.setOnClickListener(this);
        versionTx = (TextView) view.findViewById(R.id.ep_tx_version_name);
        linear_help.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        ep_lr_login.setOnClickListener(this);
        ep_lr_personal.setOnClickListener(this);
        tx_fragment_title.setText(R.string.ep_tx_personal_page);
        // The home-page row and its divider are shown only when isBrinovioApp is true; otherwise
        // both are hidden and no listener is attached.
        if (!EPConstantValue.isBrinovioApp()) {
            view.findViewById(R.id.epl_home).setVisibility(View.GONE);
            view.findViewById(R.id.epl_home_line).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.epl_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://www.vendor-home.example");
                    intent.setData(content_url);
                    startActivity(intent);
                }
            });
        }
    }

    public void onResume() {
        super.onResume();
        String token = EPUtilsClass.getToken();
        // A null or empty token means logged out; onClick repeats the same test for the avatar.
        if (token != null && !token.isEmpty()) { // 已经登录了
            btn_logout.setVisibility(View.VISIBLE);
            // The login row is clickable only while logged out, so tapping it does not reopen
            // login for a signed-in user.
            ep_lr_login.setClickable(false);
            List<UserInfoDao> userInfoDaos = EPUtilsClass.getDb().findAll(UserInfoDao.class);
            showPersonalInfo(true);
            // With a token but no stored user row, the panel still shows, but the name and photo
            // keep their current content.
            if (userInfoDaos.size() > 0) {
                tx_username.setText(userInfoDaos.get(0).getUsername().trim());
                String requestUrl = "http://" + userInfoDaos.get(0).getPicUrl();
                userShot.pullDeivceShotUrl(requestUrl, getActivity(), "", 3);
            }
        } else { // 未登录
            ep_lr_login.setClickable(true);
            tx_username.setText(R.string.ep_login_text);
            btn_logout.setVisibility(View.GONE);
            showPersonalInfo(false);
        }
        // The version name is looked up once per fragment instance and then cached; if the lookup
        // fails it becomes empty, so the trim below never receives null.
        if (versionName == null) {
            PackageManager manager =getActivity().getPackageManager();
            try {
                PackageInfo packageInfo = manager.getPackageInfo(getActivity().getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionName = "";
            }
        }
        // 设置version
        versionTx.setText(versionName.trim());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ep_img_user_photo:
                // Taps that isFastClick flags are ignored.
                if (!EPNoFastClickUtils.isFastClick()) {
                    String token = EPUtilsClass.getToken();
                    if (token != null && !token.isEmpty()) { // 已经登录了
                        requestStoragePermission();
                    } else { // 未登录
                        Intent intent = new Intent(getActivity(), EPLoginActivity.class);
                        // Both login paths pass the extra login=user to EPLoginActivity.
                        intent.putExtra("login", "user");
                        startActivity(intent);
                    }
                }

                break;
            case R.id.ep_lr_login: // 登录
                Intent intent = new Intent(getActivity(), EPLoginActivity.class);
                intent.putExtra("login", "user");
                startActivity(intent);
                break;
            case R.id.ep_btn_user_logout: // 登出
                // The confirmation dialog is built on the first logout tap and reused afterward,
                // so it keeps its colour, listener and outside-touch setting.
                if (appleDialog == null) {
                    appleDialog = new AppleDialog(getActivity(), R.string.ep_tx_alarm_logout_message,
                            R.string.ep_tx_yes, R.string.cancel, "");
                    appleDialog.setFirstColor(R.color.red);
                    appleDialog.setClicklistener(new OnAppClickListener());
                    appleDialog.setCanceledOnTouchOutside(false);
                }
                appleDialog.show();
                break;
            case R.id.epl_person_info: // 个人信息设置
                requestStoragePermission();
                break;
            case R.id.epl_help:
                Intent intentHelp = new Intent(getActivity(), EPDeviceHelpActivity.class);
                startActivity(intentHelp);
                break;

            default:
                break;
        }
    }

    /**
     * Only doCancel calls logout; doConfirm just closes the dialog. Which AppleDialog button
     * triggers which method decides whether logout happens.
     */
    private class OnAppClickListener implements AppleDialog.ClickListenerInterface {

        @Override
        public void doConfirm() {
            if (appleDialog != null) {
                appleDialog.dismiss();
            }

        }

        @Override
        public void doCancel() {
            if (appleDialog != null) {
                appleDialog.dismiss();
            }
            logout();// 退出登录
        }
    }

    // 退出登录
    private void logout() {
        // 请求服务器
        String token = "";
        // If getEncodeToken throws, the header is sent with an empty token; the local logout below
        // runs either way. The header value is read before clearToken sets the stored token to
        // empty.
        try {
            token = EPUtilsClass.getEncodeToken();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        // 设置token
        params.put("Authorization", token);
        BrinovioGsonRequest<ResultTypeDao> gsonRequest = new BrinovioGsonRequest<ResultTypeDao>(Method.POST,
                EPConstantValue.EP_BASE_URL + "/user/logout", null,
                ResultTypeDao.class, new ResponseListener(), params);
        // 添加到队列
        EPApplication.getInstance().getRequestQueue().add(gsonRequest);

        // 清除token和用户数据
        clearToken();

        // The local state is torn down right after the request is queued, without waiting for the
        // server: the local media list is flagged to refresh, all push groups are removed, and
        // every notification is cancelled.
        BrinovioLocalMeidaUtils.getInstance().setShouldRefresh(true);
        BrinovioAlarmPushTools.getInstance().removeAllGid();
        NotificationManager nm = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        // This resets the fragment's widgets to the logged-out state at once, before onResume runs
        // again.
        showPersonalInfo(false);
    }

    /**
     * Both callbacks are empty, so neither the server's answer nor an error has any effect; the
     * local logout has already happened by then.
     */
    private class ResponseListener implements BrinovioUIDataListener<ResultTypeDao> {

        @Override
        public void onResponse(ResultTypeDao response) {

        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }
    }


    /**
     * Deleting every UserInfoDao row and emptying the token is what makes onResume treat the user
     * as logged out. Push notifications are then cleared.
     */
    private void clearToken() {
        BrinovioDb db = EPUtilsClass.getDb();
        db.deleteAll(UserInfoDao.class);
        EPUtilsClass.setToken("");
        JPushInterface.clearAllNotifications(getActivity());
        // The login screen is started first; then every activity the manager tracks, except
        // EPMainActivity, is closed.
        Intent intent = new Intent(getActivity(), EPLoginActivity.class);
        startActivity(intent);
        EPActivityManager activityManager = EPActivityManager.getActivityManager();
        activityManager.popAllActivityExceptOne(EPMainActivity.class);// 关闭其它的activity,返回到主页面
    }

    private void showPersonalInfo(boolean isShow) {
        if (isShow) {
            btn_logout.setVisibility(View.VISIBLE);
            ep_lr_personal.setVisibility(View.VISIBLE);
        } else {
            btn_logout.setVisibility(View.GONE);
            // Hiding the panel also resets the avatar to the default picture, so the previous
            // user's photo is not left on screen.
            userShot.setImageResource(R.drawable.ep_img_default);
            ep_lr_personal.setVisibility(View.GONE);
            View view = getView();
            // getView returns null once the fragment's view has been destroyed, hence the check
            // before invalidating.
            if (view != null) {
                view.postInvalidate();
            }
        }
    }

    private void requestStoragePermission() {
        // When both flags are already set, the screen opens directly. Otherwise it opens only if
        // both EPCommonMethod calls return true; && skips the write request when the read request
        // returns false.
        if (hasReadRights && hasWriteRights) {
            Intent intentPerson = new Intent(getActivity(), EPUserInfoSetActivity.class);
            startActivity(intentPerson);
        } else {
            if (EPCommonMethod.requestReadPermission(getActivity()) && EPCommonMethod.requestWritePermission(getActivity())) {
                Intent intentPerson = new Intent(getActivity(), EPUserInfoSetActivity.class);
                startActivity(intentPerson);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked: code 3 records read access and code 1 records
        // write access, and a denial leaves the flag unchanged. This method only sets flags;
        // requestStoragePermission reads them on its next call.
        if (requestCode == 3 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hasReadRights = true;
        }
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hasWriteRights = true;
        }
    }
}
