/*
 * Collects a login name and password, builds a LoginDao request body from device and app details
 * plus an MD5 hash of the password, and posts it as JSON to the login endpoint through the
 * application's shared Volley request queue. ResponseListener parses the reply with Gson. On code
 * 0 it replaces the locally stored UserInfoDao with one built from the reply, saves the login name
 * and token, and routes onward according to the "login" intent extra read in onCreate. The
 * loginDao and firstInput fields are shared between the click handler and the response listener,
 * so the reply handler reads the values left by the click that sent the request. Back navigation,
 * by the back button or the back key, clears the activity stack down to EPMainActivity.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.LoginDao;
import com.brinovio.eapilpanorama.dao.LoginResultDao;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.UUIDS;
import com.brinovio.eapilpanorama.utility.animation.EPCircularProgress;
import com.brinovio.eapilpanorama.utility.network.EPStringRequest;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;
import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.BrinovioDb;
import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.http.BrinovioUIDataListener;

public class EPLoginActivity extends BrinovioActivity {

    /**
     * Trimmed login name from the latest login click. onResponse reads it again to save the
     * session name, and only the password-error branch resets it to null.
     */
    private String firstInput = null;

    /**
     * Request body of the most recent attempt, created in onClick just before login() runs.
     * onResponse reads its password hash, so it must stay set until the reply arrives.
     */
    private LoginDao loginDao;

    @ViewInject(id = R.id.ep_edit_username)
    EPClearEditText username_edit;

    @ViewInject(id = R.id.ep_edit_password)
    EPClearEditText password_edit;

    /**
     * Unlike the views below, this one has no click attribute; its listener is attached in
     * onCreate instead.
     */
    @ViewInject(id = R.id.ep_btn_login)
    Button btn_login;

    @ViewInject(id = R.id.ep_tx_common_title)
    TextView tx_title;

    @ViewInject(id = R.id.epr_login_loading)
    RelativeLayout loadingView;

    @ViewInject(id = R.id.ep_login_loading_animate)
    EPCircularProgress loadingProgress;

    /**
     * Clicking this box toggles whether password_edit shows its text, via EPCommonMethod in
     * onViewClick.
     */
    @ViewInject(click = "onViewClick", id = R.id.ep_img_password_see)
    CheckBox img_see_pwd;

    /** 注册按钮 **/
    @ViewInject(click = "onViewClick", id = R.id.ep_tx_create_account)
    TextView tx_create_account;

    @ViewInject(click = "onViewClick", id = R.id.ep_tx_forget_pwd)
    TextView tx_forget_pwd;

    /**
     * 返回按钮
     */
    @ViewInject(click = "onViewClick", id = R.id.ep_lr_user_info_back)
    RelativeLayout tx_ngv_back;

    /**
     * Created in onCreate and used only to parse login replies into LoginResultDao.
     */
    private Gson gson;

    /**
     * 标识从设备列表页面过来
     * <p/>
     * user 标识从我的模块其余页面过来 没有标识 从首页过来 首页判断是否登录直接获取token
     */
    private String loginType = null;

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
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_login);
        EPNavHelpUtils.initState(this);
        // The login button gets its own listener rather than going through onViewClick.
        btn_login.setOnClickListener(new OnOKClickListener());
        tx_title.setText(getResources().getString(R.string.ep_login_text));
        gson = new Gson();
        // Null when the caller sets no "login" extra; onResponse treats null like any value other
        // than "device" or "user" and opens EPMainActivity.
        loginType = getIntent().getStringExtra("login");
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 监听事件
     *
     * @param view
     */
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ep_img_password_see:
                EPCommonMethod.getPasswordVisiliblty(password_edit);
                break;
            case R.id.ep_tx_forget_pwd:
                Intent intent_forget = new Intent(EPLoginActivity.this, EPRestorePasswordActivity.class);
                // Request code 8 for the restore-password screen and 7 for account creation below;
                // onActivityResult only forwards to super, so neither result is inspected here.
                startActivityForResult(intent_forget, 8);
                break;
            case R.id.ep_tx_create_account:
                Intent intent = new Intent(EPLoginActivity.this, EPCreateAccountActivity.class);
                startActivityForResult(intent, 7);
                break;
            case R.id.ep_lr_user_info_back:
                // Removes every stacked activity except EPMainActivity before finishing, so
                // leaving login lands on the main screen.
                EPActivityManager.getActivityManager().popAllActivityExceptOne(EPMainActivity.class);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same stack clearing as the on-screen back button; the key event is still passed to
            // super for default handling.
            EPActivityManager.getActivityManager().popAllActivityExceptOne(EPMainActivity.class);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Validates the two inputs, fills a new LoginDao and hands its JSON to login(); the reply is
     * handled by ResponseListener.
     */
    private class OnOKClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Taps that EPNoFastClickUtils.isFastClick flags are ignored entirely, so rapid
            // repeated taps do nothing.
            if (!EPNoFastClickUtils.isFastClick()) {
                firstInput = username_edit.getText().toString().trim();
                String secondValue = password_edit.getText().toString().trim();

                if (secondValue.length() == 0 && secondValue.length() < 6 && secondValue.length() > 16) {
                    ShowToast.makeTextAnim(EPLoginActivity.this, R.string.ep_tx_pwd_error,
                            2 * 1000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    firstInput = null;
                } else if (firstInput == null || firstInput.length() <= 0 || secondValue.length() <= 0) {
                    ShowToast.makeTextAnim(EPLoginActivity.this, R.string.ep_tx_login_input_error,
                            2 * 1000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                } else {
                    try {
                        loginDao = new LoginDao();

                        loginDao.setLogname(firstInput);
                        // 设置appkey
                        loginDao.setAppKey(EPConstantValue.JPUSH_KEY);
                        // Device model and OS release string are sent with every login request.
                        String model = Build.MODEL;
                        loginDao.setUnitType(model);
                        String release = Build.VERSION.RELEASE;
                        loginDao.setSystemVersion(release);
                        loginDao.setAppVersion(EPCommonMethod.getCurrentVersion(EPLoginActivity.this));
                        // Only getMD5 of the trimmed password is sent. If MD5 is unavailable,
                        // NoSuchAlgorithmException is caught below and no request is made.
                        loginDao.setPassword(BrinovioUtilsClass.getMD5(secondValue));
                        // getUniquePsuedoID(false) supplies the device identifier field of the
                        // request.
                        loginDao.setUniqueidf(UUIDS.getUniquePsuedoID(false));
                        // The JSON text produced here becomes the POST body in login().
                        String jsonLogin = EPUtilsClass.ObjectToJson(loginDao);
                        login(jsonLogin);
                    } catch (NoSuchAlgorithmException e) {
                        System.out.print(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * login network
     *
     * @param jsonStr
     */
    private void login(String jsonStr) {
        // The loading overlay stays visible until a network error or failed reply hides it; on
        // success it is left up while the activity finishes.
        loadingView.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);

        // POST target is EP_BASE_URL followed by "/user/loginV2".
        String url = EPConstantValue.EP_BASE_URL + "/user/loginV2";
        EPStringRequest loginRequest = new EPStringRequest(Request.Method.POST, url, jsonStr,
                new ResponseListener(), null);
        // 添加请求
        EPApplication.getInstance().getRequestQueue().add(loginRequest);
    }

    /**
     * Results from the restore-password and create-account screens are only forwarded to super.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 添加自定义的Response监听,登录返回数据的解析和保存
     */
    private class ResponseListener implements BrinovioUIDataListener<String> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A transport failure hides the overlay and shows the network-error toast; the inputs
            // are kept for another try.
            loadingView.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            ShowToast.makeTextAnim(EPLoginActivity.this, R.string.ep_tx_error_network,
                    2 * 1000, R.style.anim_view, R.drawable.ep_shape_toast__bg);

        }

        @Override
        public void onResponse(String json) {
            // This is a raw substring check. A reply whose text lacks "code" anywhere is treated
            // as a failed login without being parsed.
            if (json.contains("code")) {
                btn_login.setClickable(true);
                LoginResultDao resultDao = gson.fromJson(json, LoginResultDao.class);
                int isSuccess = resultDao.getCode();
                // Code 0 means success; any other value falls to the login-error branch below.
                if (isSuccess == 0) {
                    UserInfoDao infoDao = new UserInfoDao();

                    // The stored password is the MD5 hash taken from loginDao, not the typed text.
                    infoDao.setPassword(loginDao.getPassword());
                    infoDao.setPhone(resultDao.getPhoneNum());
                    infoDao.setUsername(resultDao.getNickname());
                    infoDao.setEmail(resultDao.getEmail());
                    infoDao.setPicUrl(resultDao.getPictureUrl());// 头像地址
                    // 保存账号信息到本地
                    BrinovioDb brinovioDb = EPUtilsClass.getDb();
                    // Deleting all rows before saving leaves only this account's UserInfoDao
                    // stored locally.
                    brinovioDb.deleteAll(UserInfoDao.class);
                    brinovioDb.save(infoDao);
                    // 保存用户登录名
                    EPUtilsClass.setInputSession(firstInput);
                    // 保存用户token
                    EPUtilsClass.setToken(resultDao.getToken());

                    ShowToast.makeTextAnim(EPLoginActivity.this,
                            R.string.ep_login_success, 0, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                    // Routing after login: "device" opens EPChooseDeviceActivity, "user" returns
                    // to the caller by finishing, and anything else, including null, opens
                    // EPMainActivity.
                    if (loginType != null && loginType.equals("device")) {
                        startActivity(new Intent(EPLoginActivity.this, EPChooseDeviceActivity.class));
                        finish();
                    } else if (loginType != null && loginType.equals("user")) {
                        finish();
                    } else {
                        startActivity(new Intent(EPLoginActivity.this, EPMainActivity.class));
                        finish();
                    }

                } else {
                    // On a non-zero code the overlay is hidden so the user can retry.
                    loadingView.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                    ShowToast.makeTextAnim(EPLoginActivity.this, R.string.ep_tx_login_error,
                            0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                }
            } else {
                // Same failure handling as a non-zero code, for replies with no "code" text.
                loadingView.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPLoginActivity.this, R.string.ep_tx_login_error, 0,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
    }
}
