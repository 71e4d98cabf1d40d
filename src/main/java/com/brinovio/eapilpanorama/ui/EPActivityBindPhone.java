/*
 * Runs a three-step phone binding screen: it sends a code to the typed number, checks the code the
 * user types, then binds the number to the account and returns it to the caller. sendPhoneCode
 * stores the trimmed number in phoneNum, starts a 60-second countdown and posts to
 * applyverifycode. VertifyResponse keeps the token from a successful reply in responseToken.
 * confirmVertifyCode posts the typed code with that token as its Authorization header, and
 * ConfirmCodeResponse calls bindPhone only when the reply code is 0. PhoneResponse then saves
 * phoneNum into the stored user record and finishes with RESULT_OK, and a 401 on any of the three
 * requests forces a logout.
 */
package com.brinovio.eapilpanorama.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.brinovio.eapilpanorama.dao.EPChangePhoneDao;
import com.brinovio.eapilpanorama.dao.PhoneNumberDao;
import com.brinovio.eapilpanorama.dao.PhoneVertifyDao;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.dao.VertifyCodeDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.SendCountDownTimer;
import com.brinovio.eapilpanorama.utility.ShowToast;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

public class EPActivityBindPhone extends BrinovioActivity{

    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;

    /**
     * Source of the number; it is read and trimmed again on every send press.
     */
    @ViewInject(id = R.id.ep_edit_bind_phone)
    private EPClearEditText et_phone;

    @ViewInject(id = R.id.ep_phone_vertify_code)
    private EPClearEditText et_vertify_code;

    /**
     * The click attribute routes taps to onClick; only this view, the send button and the confirm
     * button declare it, which matches the three cases handled there.
     */
    @ViewInject(click = "onClick",id = R.id.ep_lr_nav_local_back)
    private RelativeLayout img_back;

    /**
     * The share button is part of the shared navigation bar and is hidden in onCreate.
     */
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton imgbtn_share;

    /**
     * This button and tx_send_time are shown one at a time: a send hides the button and shows the
     * countdown text, and every failed send or rejected code reverses that.
     */
    @ViewInject(click = "onClick",id = R.id.ep_btn_phone_vertify_send)
    private Button btn_send_phone_code;

    @ViewInject(click = "onClick",id = R.id.ep_btn_bind_phone_ok)
    private Button btn_ok;

    @ViewInject(id = R.id.ep_tx_phone_last_send_time)
    private TextView tx_send_time;

    /**
     * Replaced on each send; the old one is cancelled first so two countdowns never write to the
     * same views.
     */
    private SendCountDownTimer timer;

    /**
     * Overwritten on every send press, even when the format check then rejects it; bindPhone sends
     * whatever it holds when the code is confirmed.
     */
    private String phoneNum;//新手机号

    /**
     * Stays null until a send returns code 0; confirmVertifyCode passes it as the header
     * unchanged.
     */
    private String responseToken;//应用手机号获取验证码获取的token

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epbind_phone);
        imgbtn_share.setVisibility(View.GONE);
        tx_title.setText(R.string.ep_tx_bing_phone);
    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ep_btn_phone_vertify_send://1. 点击发送验证码
                sendPhoneCode();
                break;

            case R.id.ep_btn_bind_phone_ok://3. 点击确定绑定
                confirmVertifyCode();
                break;

            case R.id.ep_lr_nav_local_back://返回
                finish();
                break;
        }
    }

    /**
     * 请求 - 确定验证码
     */
    private void confirmVertifyCode(){
        // Only emptiness is checked here, so any non-blank text is sent to the server for
        // checking.
        String vertify_code = et_vertify_code.getText().toString().trim();
        if(!vertify_code.isEmpty()){
            VertifyCodeDao dao = new VertifyCodeDao();
            dao.setVerifycode(vertify_code);
            String object = EPUtilsClass.ObjectToJson(dao);
            Map<String, String> headers = new HashMap<String, String>();
            // Unlike the other two requests, this one is authorized with the token from the code
            // request rather than the encoded user token, which ties the check to that send.
            headers.put("Authorization", responseToken);
            BrinovioGsonRequest<ResultTypeDao> mDaoRequest = new BrinovioGsonRequest<ResultTypeDao>(
                    Request.Method.POST, EPConstantValue.EP_BASE_URL+"/user/confirmverifycode", object, ResultTypeDao.class,
                    new ConfirmCodeResponse(), headers);
            // The request runs asynchronously; its reply arrives in ConfirmCodeResponse.
            EPApplication.getInstance().getRequestQueue().add(mDaoRequest);
        }else{
            ShowToast.makeTextAnim(EPActivityBindPhone.this,
                    R.string.ep_confirm_code_error_or_format,
                    2000, R.style.anim_view,
                    R.drawable.ep_shape_toast__bg);
        }
    }

    class ConfirmCodeResponse implements BrinovioUIDataListener<ResultTypeDao> {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Volley errors with no HTTP reply, such as a lost connection, have a null
            // networkResponse, so both null checks must pass before the status is read; those
            // errors fall through to the network message.
            if(volleyError != null &&
                    volleyError.networkResponse != null &&
                    volleyError.networkResponse.statusCode == 401){
                EPUtilsClass.forceToLogout();
            }else {
                ShowToast.makeTextAnim(EPActivityBindPhone.this,
                        R.string.ep_tx_error_network,
                        2000, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ResultTypeDao resultTypeDao) {
            int code = resultTypeDao.getCode();
            // Binding is chained only after a confirmed code, so phoneNum is sent only once the
            // server has accepted the code.
            if(code == 0){
                //验证码正确，开始绑定手机号
                bindPhone();
            }else{
                ShowToast.makeTextAnim(EPActivityBindPhone.this,
                        R.string.ep_confirm_code_error_or_format,
                        2000, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
                // Any nonzero confirm code stops the countdown and shows the send button again, so
                // a new code can be requested at once. Timer is only set by sendPhoneCode, so
                // confirming before any send finds no timer to cancel here.
                if(timer != null){
                    timer.cancel();
                }
                btn_send_phone_code.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 请求 - 绑定手机号
     */
    private void bindPhone(){
        EPChangePhoneDao dao = new EPChangePhoneDao();
        // The "bind" command with the new number asks the server to attach phoneNum to the
        // logged-in account.
        dao.setCmd("bind");
        dao.setNewPhoneNum(phoneNum);
        String object = EPUtilsClass.ObjectToJson(dao);
        Map<String, String> headers = new HashMap<String, String>();

        // If getEncodeToken throws, the exception is only printed and the request is still queued
        // with an empty header map.
        try {
            headers.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        BrinovioGsonRequest<ResultTypeDao> mDaoRequest = new BrinovioGsonRequest<ResultTypeDao>(
                Request.Method.POST, EPConstantValue.EP_BASE_URL+"/user/bindPhoneNum", object,
                ResultTypeDao.class,
                new PhoneResponse(),headers);
        EPApplication.getInstance().getRequestQueue()
                .add(mDaoRequest);
    }

    class PhoneResponse implements BrinovioUIDataListener<ResultTypeDao> {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if(volleyError != null &&
                    volleyError.networkResponse != null &&
                    volleyError.networkResponse.statusCode == 401){
                EPUtilsClass.forceToLogout();
            }else {
                ShowToast.makeTextAnim(EPActivityBindPhone.this,
                        R.string.ep_tx_error_network,
                        2000, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ResultTypeDao resultTypeDao) {
            // Any nonzero code leaves the screen as it is, with no message and no result set.
            int code = resultTypeDao.getCode();
            if(code == 0){//绑定成功
                ShowToast.makeTextAnim(EPActivityBindPhone.this,
                        R.string.ep_tx_phone_bind_success,
                        2000, R.style.anim_view,
                        R.drawable.ep_shape_toast_green_bg
                        );
                // Takes the first stored UserInfoDao, so at least one user row must already exist
                // in the local database.
                UserInfoDao userInfoDao = (UserInfoDao) EPUtilsClass.getDb().findAll(
                        UserInfoDao.class).get(0);
                // Keeps the local profile in step with the server, so screens that read the stored
                // user show the new number.
                userInfoDao.setPhone(phoneNum);
                EPUtilsClass.getDb().update(userInfoDao);
                EPUtilsClass.getDb().save(userInfoDao);
                Intent intent = new Intent();
                // The caller gets the bound number back under the "new_phone" extra together with
                // RESULT_OK.
                intent.putExtra("new_phone", phoneNum);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }


    /**
     * 发送验证码
     * 获取手机号，验证手机号合法性
     */
    private void sendPhoneCode(){
        //获取手机号，验证手机号合法性
        phoneNum = et_phone.getText().toString().trim();
        // A number that fails the check stops here, before the views are swapped, the timer is
        // started or a request is made.
        if(!EPCommonMethod.isNumeric(phoneNum)){
            ShowToast.makeTextAnim(EPActivityBindPhone.this,
                    R.string.ep_tx_phone_format_error,
                    2000, R.style.anim_view,
                    R.drawable.ep_shape_toast__bg);
            return;
        }
        // The button is hidden at once, before the reply arrives, so repeated taps cannot send
        // more requests during the countdown.
        btn_send_phone_code.setVisibility(View.GONE);
        tx_send_time.setVisibility(View.VISIBLE);
        //发送验证码
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        // A 60000 ms total with 1000 ms ticks gives 60 updates of tx_send_time; the timer also
        // receives the button and the label text for its display.
        timer = new SendCountDownTimer(60000, 1000, tx_send_time,
                btn_send_phone_code,getResources().getString(R.string.ep_time_last));
        timer.start();
        //调用接口
        PhoneNumberDao dao = new PhoneNumberDao();
        // This request uses the "register" command with the typed phone, and its reply is parsed
        // as PhoneVertifyDao so that the token can be read.
        dao.setCmd("register");
        dao.setPhone(phoneNum);
        String object = EPUtilsClass.ObjectToJson(dao);
        Map<String, String> headers = new HashMap<String, String>();
        try {
            headers.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        BrinovioGsonRequest<PhoneVertifyDao> mPhoneVertifyRequest = new BrinovioGsonRequest<PhoneVertifyDao>(
                Request.Method.POST, EPConstantValue.EP_BASE_URL+"/user/applyverifycode", object,
                PhoneVertifyDao.class,
                new VertifyResponse(), headers);
        EPApplication.getInstance().getRequestQueue().add(mPhoneVertifyRequest);

    }

    class VertifyResponse implements BrinovioUIDataListener<PhoneVertifyDao> {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The same 401 rule as the other listeners applies; any other failure undoes the send
            // state so the user can try again.
            if(volleyError != null &&
                    volleyError.networkResponse != null &&
                    volleyError.networkResponse.statusCode == 401){
                EPUtilsClass.forceToLogout();
            }else {
                // Stops the countdown started in sendPhoneCode so it no longer updates the views
                // that are being reset here.
                timer.cancel();
                btn_send_phone_code.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPActivityBindPhone.this,
                        R.string.ep_tx_error_network,
                        2000, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(PhoneVertifyDao phoneVertifyDao) {
            int code = phoneVertifyDao.getCode();
            if(code == 0) {//发送成功
                //保存验证码接口返回的token，确认验证码时使用
                responseToken = phoneVertifyDao.getToken();
                ShowToast.makeTextAnim(EPActivityBindPhone.this,
                        R.string.ep_confirm_send_code_success,
                        Toast.LENGTH_SHORT, R.style.anim_view,
                        R.drawable.ep_shape_toast_green_bg);
            }else if(code == 100004){
                ShowToast.makeTextAnim(EPActivityBindPhone.this,
                        R.string.ep_tx_phone_exits,
                        2000, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
                // Every non-success branch cancels the countdown and restores the button, so a new
                // code can be requested without waiting out the 60 seconds.
                timer.cancel();
                btn_send_phone_code.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            }else if(code == 100035){
                ShowToast.makeTextAnim(EPActivityBindPhone.this,
                        R.string.ep_tx_phone_format_error,
                        2000, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
                timer.cancel();
                btn_send_phone_code.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            }
            else{
                timer.cancel();
                btn_send_phone_code.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPActivityBindPhone.this,
                        R.string.ep_confirm_send_code_error,
                        Toast.LENGTH_SHORT, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
            }
        }
    }

}
