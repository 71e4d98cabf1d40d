/*
 * Attaches an email address to the current account in three server round trips: send a code to the
 * typed address, confirm the code, then bind the address. The send button posts to
 * sendCodeToEmail; on success the activity keeps the returned token and starts a countdown. The OK
 * button posts the typed code with that token to confirmEmailcode, and a success there triggers
 * the post to bindEmail. The mail and token fields carry state between these steps, so
 * confirmation cannot start until a send has succeeded. A successful bind rewrites the stored user
 * row with the new email and hands the address back to the caller under RESULT_FIRST_USER.
 */
package com.brinovio.eapilpanorama.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.ChangeUserNameDao;
import com.brinovio.eapilpanorama.dao.ConfirmEmailCodeDao;
import com.brinovio.eapilpanorama.dao.MailVertifyDao;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.dao.VertifyCurrentEmailDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.SendCountDownTimer;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

/**
 * 针对一个新的帐号的绑定
 */
public class EPBindMailActivity extends BrinovioActivity {

    @ViewInject(id = R.id.ep_edit_bind_mail)
    private EPClearEditText ep_et_mail;  //修改的邮箱

    @ViewInject(id = R.id.ep_mail_vertify_code)
    private EPClearEditText ep_et_vertify;      //邮件验证码

    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;            //导航栏标题；


    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton img_share;      //导航栏分享
    /**
     * Countdown label shown in place of the send button once a code has been sent.
     */
    @ViewInject(id = R.id.ep_tx_main_last_send_time)
    private TextView tx_send_time;

    @ViewInject(click = "onClick", id = R.id.ep_lr_nav_local_back)
    private RelativeLayout lr_local_back;                        //返回按键

    /**
     * Disabled while a send request is in flight, and hidden while the countdown runs after a
     * successful send.
     */
    @ViewInject(click = "onClick", id = R.id.ep_btn_mail_vertify_send)
    private Button btn_send;
    @ViewInject(click = "onClick", id = R.id.ep_btn_bind_mail_ok)
    private Button btn_ok;

    /**
     * Countdown for the resend wait; any running instance is cancelled before a new send.
     */
    private SendCountDownTimer timer;
    private String new_mail=null;     //检验邮箱地址
    /**
     * Token from the send-code response, sent unchanged as the Authorization header of the confirm
     * request; while it is null, confirmation is refused locally.
     */
    private String token;       //exchangeToken
    /**
     * Address captured when the code was requested; bind and the saved user row use this value,
     * not whatever is in the field later.
     */
    private String mail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epbind_mail);
        tx_title.setText(R.string.ep_bind_mail);
        // The shared navigation bar has a share button that this screen does not use.
        img_share.setVisibility(View.GONE);
    }

    public void onClick(View vId) {
        switch (vId.getId()) {
            case R.id.ep_btn_mail_vertify_send:      //发送验证码
                // Taps that EPNoFastClickUtils reports as too fast are dropped, so rapid presses
                // do not queue several code requests.
                if (!EPNoFastClickUtils.isFastClick()) {
                    // The empty check runs before the format check; both failures show the same
                    // toast and break out without sending.
                    if (ep_et_mail.getText().toString().trim().length()<1) {
                        //邮箱地址错误
                        ShowToast.makeTextAnim(this, R.string.new_maile_error, Toast.LENGTH_SHORT, R.style.anim_view,
                                R.drawable.ep_shape_toast__bg);
                        break;
                    }

                    //邮箱格式不正确
                    if (!EPCommonMethod.checkEmail(ep_et_mail.getText().toString().trim())) {
                        ShowToast.makeTextAnim(this, R.string.new_maile_error, Toast.LENGTH_SHORT, R.style.anim_view,
                                R.drawable.ep_shape_toast__bg);
                        break;
                    }
                    sendVertify();
                }
                break;
            case R.id.ep_btn_bind_mail_ok:             //校验邮箱验证码
                // No local checks here; confirmEmailcode validates the code and token itself.
                confirmEmailcode();
                break;
            case R.id.ep_lr_nav_local_back:                //回退检验
                // Sets the result before finish so the caller receives it; with new_mail null the
                // caller gets RESULT_CANCELED and no extra.
                if (new_mail != null) {
                    Intent intent = new Intent();
                    intent.putExtra("new_email", new_mail);
                    this.setResult(Activity.RESULT_OK, intent);
                } else {
                    this.setResult(Activity.RESULT_CANCELED);
                }
                this.finish();
                break;
        }
    }

    /**
     * Handles the final bind response, where the server also returns a fresh session token.
     */
    private class BindMailListener implements BrinovioUIDataListener<ChangeUserNameDao>{

        @Override
        public void onErrorResponse(VolleyError error) {
            // A 401 ends the session through forceToLogout; any other failure, including a null
            // error, shows the generic network toast.
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ChangeUserNameDao response) {
            int code = response.getCode();
            // Only code 0 is handled; any other code leaves the screen open without a message.
            if (code == 0) { // 正确的返回
                ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.bind_success, Toast.LENGTH_SHORT,
                        R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                   //把手机或邮箱和密码保存进数据库
                EPUtilsClass.setInputSession(mail);
                // Replaces the stored session token with the one issued by the bind call, so later
                // requests use it.
                EPUtilsClass.setToken(response.getToken());
                List<UserInfoDao> user = EPUtilsClass.getDb().findAll(UserInfoDao.class);
                // Relies on a user row already saved in the local database; only the first row's
                // fields are carried over.
                UserInfoDao userInfoDao = user.get(0);
                String name = userInfoDao.getUsername();
                String password = userInfoDao.getPassword();
                String phone = userInfoDao.getPhone();
                String picUrl= userInfoDao.getPicUrl();
                // The update is done as delete-all then save, so after this step the table holds
                // exactly one row, with email set to mail.
                EPUtilsClass.getDb().deleteAll(UserInfoDao.class);
                UserInfoDao userInfo = new UserInfoDao();
                userInfo.setUsername(name);
                userInfo.setPassword(password);
                userInfo.setPhone(phone);
                userInfo.setPicUrl(picUrl);
                userInfo.setEmail(mail);
                EPUtilsClass.getDb().save(userInfo);
                //绑定成功
                Intent intent = new Intent();
                intent.putExtra("email", mail);
                // RESULT_FIRST_USER under the "email" key tells the caller that binding succeeded,
                // as opposed to the RESULT_OK and "new_email" used by the back paths.
                EPBindMailActivity.this.setResult(Activity.RESULT_FIRST_USER, intent);
                EPBindMailActivity.this.finish();
            }
        }
    }
    /**
     *  绑定新的邮箱
     */
    private void bindEmail() {
        //第一步;访问的json
        ConfirmEmailCodeDao confirmEmailcodeDao = new ConfirmEmailCodeDao();
        // The "bind" command matches the one sent with the code request, and the address is the
        // one that code was sent to.
        confirmEmailcodeDao.setCmd("bind");
        confirmEmailcodeDao.setNewEmail(mail);

        //第二步数据转化成json
        String jsonStr = EPUtilsClass.ObjectToJson(confirmEmailcodeDao);
        //服务器端参数
        Map<String, String> tokenvertify = new HashMap<>();

        try {
            // If encoding the token throws, the exception is only printed and the request still
            // goes out without an Authorization header.
            tokenvertify.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        //第四步封装请求
        BrinovioGsonRequest<ChangeUserNameDao> request = new BrinovioGsonRequest<>(Request.Method.POST,
                EPConstantValue.EP_BASE_URL + "/user/bindEmail", jsonStr, ChangeUserNameDao.class,
                new BindMailListener(), tokenvertify);
        //加入队列
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 确认邮箱对应的验证码
     */
    private void confirmEmailcode() {

        // For example, " 123456 " is trimmed to six characters and passes, while "1234567" is
        // rejected before any request is made.
        final String vertify = ep_et_vertify.getText().toString().trim();

        // Codes longer than six characters, or entered before a code was sent, are rejected locally without a request.
        if (vertify.isEmpty() || vertify.length() > 6 || token == null) {

            ShowToast.makeTextAnim(this, R.string.ep_confirm_code_error, Toast.LENGTH_SHORT, R.style.anim_view,
                    R.drawable.ep_shape_toast__bg);

        } else {

            //第一步;访问的json
            VertifyCurrentEmailDao vertifyCurrentEmailDao = new VertifyCurrentEmailDao();

            vertifyCurrentEmailDao.setVerifycode(vertify);

            //第二步数据转化成json
            String jsonStr = EPUtilsClass.ObjectToJson(vertifyCurrentEmailDao);
            //服务器端参数
            Map<String, String> tokenvertify = new HashMap<>();

            // This header uses the token from the send response as is, unlike the send and bind
            // calls, which use EPUtilsClass.getEncodeToken().
            tokenvertify.put("Authorization", token);

            //第四步封装请求
            BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<>(Request.Method.POST,
                    EPConstantValue.EP_BASE_URL + "/user/confirmEmailcode", jsonStr, ResultTypeDao.class,
                    new ConfirmEmailVertifyListener(), tokenvertify);
            //加入队列
            EPApplication.getInstance().getRequestQueue().add(request);

        }
    }

    private class ConfirmEmailVertifyListener implements BrinovioUIDataListener<ResultTypeDao> {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ResultTypeDao response) {
            int code = response.getCode();
            if (code == 0) { // 正确的返回
               // Bind runs only after the server accepts the code; the confirm response carries no
               // data beyond its code.
               bindEmail();
            } else {
                //验证码错误
                ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_mail_vertify_error, Toast.LENGTH_SHORT, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
            }
        }
    }

    /**
     * 发送邮箱验证码
     */
    private void sendVertify() {
        // Stops any countdown left from an earlier send before the address is read again.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        //修改请求
        mail = ep_et_mail.getText().toString().trim();
        // 验证邮箱的正确性
        if (!EPCommonMethod.checkEmail(mail)) {
            // 邮箱格式不正确
            ShowToast.makeTextAnim(this, R.string.new_maile_error, Toast.LENGTH_SHORT, R.style.anim_view,
                    R.drawable.ep_shape_toast__bg);

        } else {

            //第一步;访问的json
            MailVertifyDao mail_vertify = new MailVertifyDao();

            mail_vertify.setEmail(mail);
            mail_vertify.setCmd("bind");
            String language = null;
            // Order matters: a language-country value containing "CN" yields "zh" before the
            // English and Japanese checks run; any other language leaves language null in the
            // request.
            if (EPCommonMethod.getlanguageCountry(this).contains("CN")) {
                language="zh";
            } else if (EPCommonMethod.getlanguage(this).contains("en")) {
                language="en";
            }else if(EPCommonMethod.getlanguage(this).contains("ja")){
                language="ja";
            }
            mail_vertify.setLanguage(language);
            //第二步数据转化成json
            String jsonStr = EPUtilsClass.ObjectToJson(mail_vertify);
            //服务器端参数
            Map<String, String> token = new HashMap<>();
            try {
                // As in bindEmail, a failed encoding leaves the header map empty and the request
                // is still queued.
                token.put("Authorization", EPUtilsClass.getEncodeToken());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            //第四步封装请求
            BrinovioGsonRequest<ConfirmEmailCodeDao> request = new BrinovioGsonRequest<>(Request.Method.POST,
                    EPConstantValue.EP_BASE_URL + "/user/sendCodeToEmail", jsonStr, ConfirmEmailCodeDao.class,
                    new ResponseListener(), token);

            // Blocks repeat sends until a response arrives; both listener callbacks make the
            // button clickable again.
            btn_send.setClickable(false);
            //加入队列
            EPApplication.getInstance().getRequestQueue().add(request);

        }
    }

    private class ResponseListener implements BrinovioUIDataListener<ConfirmEmailCodeDao> {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Re-enabled first so the user can retry after any failure, including the
            // forced-logout path.
            btn_send.setClickable(true);
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ConfirmEmailCodeDao response) {
            int code = response.getCode();
            if (code == 0) { // 正确的返回
                ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_confirm_send_code_success, Toast.LENGTH_SHORT, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
                // 开始计时
                timer = new SendCountDownTimer(1000 * 60, 1000, tx_send_time, btn_send, getResources().getString(R.string.ep_time_last));
                timer.start();
                // Swaps the send button for the countdown label while the wait runs.
                btn_send.setVisibility(View.GONE);
                tx_send_time.setVisibility(View.VISIBLE);
                // 保存返回的token


                token = response.getToken();
            } else if(code==100027){
                ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_new_email_has_register, Toast.LENGTH_SHORT, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
            }else {
                ShowToast.makeTextAnim(EPBindMailActivity.this, R.string.ep_confirm_send_code_error, Toast.LENGTH_SHORT, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
            }
            // Runs for every server reply, so the button is clickable again even while hidden
            // during the countdown.
            btn_send.setClickable(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the result for any key press, not only back; super then does the default handling,
        // which finishes the activity on back with this result.
        if (new_mail != null) {
            Intent intent = new Intent();
            intent.putExtra("new_email", new_mail);
            this.setResult(Activity.RESULT_OK, intent);
        } else {
            this.setResult(Activity.RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }
}
