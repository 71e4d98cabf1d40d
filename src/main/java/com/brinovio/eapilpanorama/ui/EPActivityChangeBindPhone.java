/*
 * Lets a signed-in user replace the bound phone number through a chain of POST requests whose
 * listeners call the next step. The send button checks both numbers, starts a 60-second countdown
 * and posts the current number to verifyCurrentPhone. On code 0 it posts the new number to
 * applyverifycode, whose token is kept in tempToken. The OK button posts the typed code to
 * confirmverifycode with tempToken as Authorization, and on success bindPhoneNum is posted. After
 * that the session, token and local user row are updated and the screen finishes with RESULT_OK
 * carrying "new_phone". newPhone stays null until that success and decides the result on every
 * back path.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.ChangeUserNameDao;
import com.brinovio.eapilpanorama.dao.EPChangePhoneDao;
import com.brinovio.eapilpanorama.dao.PhoneNumberDao;
import com.brinovio.eapilpanorama.dao.PhoneVertifyDao;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.dao.VertifyCodeDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.SendCountDownTimer;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceLoadingDialog;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

/**
 * 更换绑定手机号
 */
public class EPActivityChangeBindPhone extends BrinovioActivity{
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton imgbtn_share;
    @ViewInject(click = "onClick",id = R.id.ep_lr_nav_local_back)
    private RelativeLayout img_back;
    @ViewInject(click = "onClick",id = R.id.ep_btn_change_bind_phone_ok)
    private Button btn_ok;
    /**
     * Holds the currently bound phone number; it is sent as currentPhone to verifyCurrentPhone and
     * as currentPhoneNum to bindPhoneNum.
     */
    @ViewInject(id = R.id.ep_edit_first_phone)
    private EPClearEditText edit_first_mail;
    /**
     * Holds the number to bind; it is read into new_phone when a code is requested and read again
     * when the bind request is built.
     */
    @ViewInject(id = R.id.ep_edit_new_phone)
    private EPClearEditText edit_new_mail;
    @ViewInject(click = "onClick",id = R.id.ep_btn_new_phone_vertify_send)
    private Button btn_send_vertify;
    @ViewInject(id = R.id.ep_tx_change_phone_last_send_time)
    private TextView tx_send_time;
    @ViewInject(id = R.id.ep_new_phone_vertify_code)
    private EPClearEditText edit_vertify;
    /**
     * Countdown that drives tx_send_time and btn_send_vertify; a new instance replaces the old one
     * on every send.
     */
    private SendCountDownTimer timer;
    /**
     * New number captured at send time; it is the number the code is requested for, and it becomes
     * the input session after a successful bind.
     */
    private String new_phone;
    /**
     * Null until applyverifycode returns code 0, then replaced by the token from
     * confirmverifycode; confirmVertifyCode refuses to send while it is null.
     */
    private String tempToken;
    private EPDeviceLoadingDialog loadingDialog;
    /**
     * Set only after bindPhoneNum succeeds; both back paths return RESULT_OK with it when it is
     * non-null, otherwise RESULT_CANCELED.
     */
    private String newPhone = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_bind_phone);
        imgbtn_share.setVisibility(View.GONE);
        tx_title.setText(R.string.ep_tx_change_bind_phone);
    }

    /**
     * Bound to the three views whose ViewInject annotation names onClick.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ep_btn_new_phone_vertify_send:
                if (edit_first_mail.getText().toString().trim().length()==0){
                    ShowToast.makeTextAnim(this,R.string.ep_tx_orgin_phone_number_fformat_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    break;
                }
                // The current number is rejected when it is longer than 11 characters or not
                // numeric. For example, a 13-digit entry fails, while a 5-digit entry passes this
                // check.
                if (edit_first_mail.getText().toString().trim().length()>11||!EPCommonMethod.isNumeric(edit_first_mail.getText().toString().trim())){
                    ShowToast.makeTextAnim(this,R.string.ep_tx_orgin_phone_number_fformat_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    break;
                }
                // A new number longer than 11 characters shows the format message and nothing is
                // sent.
                if (edit_new_mail.getText().toString().trim().length()>11||edit_first_mail.getText().toString().trim().length()==0){
                    ShowToast.makeTextAnim(this,R.string.ep_tx_phone_format_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                   break;
                }
                if (!EPCommonMethod.isNumeric(edit_new_mail.getText().toString().trim())){
                    ShowToast.makeTextAnim(this,R.string.ep_tx_phone_format_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    break;
                }
                // Only reached when every check above passed; each failing check breaks out before
                // this.
                sendVertify();
                break;
            case R.id.ep_btn_change_bind_phone_ok:
                confirmVertify();
                break;
            case R.id.ep_lr_nav_local_back:
                // The result is set before finish() so the caller receives it.
                if (newPhone==null){
                    setResult(RESULT_CANCELED);
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("new_phone",newPhone);
                    setResult(RESULT_OK,intent);
                }
                this.finish();
                break;
        }
    }
    /**
     * Validation runs in this order: both numbers non-empty, then a code present, then the current
     * number numeric. The first failure shows its own message and stops.
     */
    private void confirmVertify() {
        if (edit_first_mail.getText().toString().trim().isEmpty()||edit_new_mail.getText().toString().trim().isEmpty()){
            ShowToast.makeTextAnim(this, R.string.ep_tx_phone_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            return;
        }

        if (edit_vertify.getText().toString().trim().isEmpty()){
            ShowToast.makeTextAnim(this, R.string.ep_tx_vertify_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            return;
        }
        if (!EPCommonMethod.isNumeric(edit_first_mail.getText().toString().trim())){
            ShowToast.makeTextAnim(this, R.string.ep_tx_phone_format_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            return;
        }
        String vertify = edit_vertify.getText().toString().trim();
        if (!vertify.isEmpty()){
         confirmVertifyCode();
        }
    }

    private void sendVertify() {
        // 发送验证码请求
        if (timer!=null){
            timer.cancel();
            timer = null;
        }
        // The countdown lasts 60,000 ms and ticks every 1,000 ms, which gives 60 updates. The
        // button is hidden and the label shown, and failure listeners swap them back.
        timer = new SendCountDownTimer(60 * 1000, 1000, tx_send_time, btn_send_vertify,getResources().getString(R.string.ep_time_last));
        timer.start();
        btn_send_vertify.setVisibility(View.GONE);
        tx_send_time.setVisibility(View.VISIBLE);
        final String first_phone = edit_first_mail.getText().toString().trim();
        new_phone = edit_new_mail.getText().toString().trim();
        // The new number is only submitted after the server accepts the current one, in
        // VertifyOrginPhoneListener.
        verifyOrginPhone(first_phone);
    }
    /**
     * Checks the current number on the server, authorised by the encoded login token. If
     * getEncodeToken throws, the header is left out and the request is still queued.
     */
    private void verifyOrginPhone(String first_phone){
        PhoneNumberDao dao = new PhoneNumberDao();
        dao.setCurrentPhone(first_phone);
        String jsonPhone = EPUtilsClass.ObjectToJson(dao);
        Map<String,String> token = new HashMap<String,String>();
        try {
            token.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        BrinovioGsonRequest<PhoneVertifyDao> request = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST
                , EPConstantValue.EP_BASE_URL+"/user/verifyCurrentPhone"
                , jsonPhone
                , PhoneVertifyDao.class
                , new VertifyOrginPhoneListener(),token);
        EPApplication.getInstance().getRequestQueue().add(request);
    }
    /**
     * Handles verifyCurrentPhone: code 0 moves on to requesting a code for new_phone. Any other
     * code cancels the countdown and shows the send button again. Error responses do nothing here.
     */
    private class VertifyOrginPhoneListener implements BrinovioUIDataListener<PhoneVertifyDao>{
        @Override
        public void onErrorResponse(VolleyError volleyError) {

        }

        @Override
        public void onResponse(PhoneVertifyDao phoneVertifyDao) {
            int code = phoneVertifyDao.getCode();
            if (code==0){
                SendVertifyPhone(new_phone);
            }else {
                ShowToast.makeTextAnim(getApplicationContext(), R.string.ep_tx_orgin_phone_number_fformat_error, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                timer.cancel();
                btn_send_vertify.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Builds the applyverifycode body with cmd "change" and the number the code should go to.
     */
    private void SendVertifyPhone(String phoneNumber){
            PhoneNumberDao dao = new PhoneNumberDao();
            dao.setCmd("change");
            dao.setPhone(phoneNumber);
            String jsonPhone = EPUtilsClass.ObjectToJson(dao);
            verifyPhone(jsonPhone);
    }
    /**
     * The header map is null, so this request carries no Authorization header.
     */
    private void verifyPhone(String jsonStr){
        BrinovioGsonRequest<PhoneVertifyDao> request = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST
                ,EPConstantValue.EP_BASE_URL+ "/user/applyverifycode"
                ,jsonStr
                ,PhoneVertifyDao.class
                ,new VertifyPhoneListener(),null);
        EPApplication.getInstance().getRequestQueue().add(request);
    }
    private class VertifyPhoneListener implements BrinovioUIDataListener<PhoneVertifyDao>{

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A 401 forces a logout. Any other error shows the network message and restores the
            // send button, leaving the countdown running.
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                btn_send_vertify.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            }
            }

        @Override
        public void onResponse(PhoneVertifyDao t) {
            // Code 0 stores the temporary token that sendConfirm needs. Codes 100035 and 100004
            // show the format and already-exists messages. Every other code, 102008 included,
            // shows the send-failed message, and all failure branches restore the send button.
            int code = t.getCode();
            if (code == 0){
                tempToken = t.getToken();
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,R.string.ep_confirm_send_code_success, 2000, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
            }else if (code == 100035){
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,R.string.ep_tx_phone_format_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                btn_send_vertify.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);

            }else if (code == 100004){
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,R.string.ep_tx_phone_exits, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                btn_send_vertify.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);

            }else if (code == 102008){
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this, R.string.ep_confirm_send_code_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                btn_send_vertify.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            }else {
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this, R.string.ep_confirm_send_code_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                btn_send_vertify.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Builds the confirmverifycode body from the typed code. The loading dialog is shown after the
     * request is queued; the response arrives asynchronously and its listener hides the dialog
     * again on failure.
     */
    private void confirmVertifyCode(){
        String vertifyCode = edit_vertify.getText().toString().trim();
        // Null means no code request has succeeded yet, so the code cannot be confirmed.
        if (tempToken==null){
            ShowToast.makeTextAnim(this, R.string.ep_mail_vertify_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            switchLoadingDialog(false);
        }else {
            try{
            VertifyCodeDao dao = new VertifyCodeDao();
            dao.setVerifycode(vertifyCode);
            String jsonLogin = EPUtilsClass.ObjectToJson(dao);
            sendConfirm(jsonLogin);
            switchLoadingDialog(true);
            }catch (Exception e){
                ShowToast.makeTextAnim(this, R.string.ep_confirm_send_code_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                switchLoadingDialog(false);
            }
        }


    }
    /**
     * Final step, reached only from ConfirmResponseListener. Both numbers are read again from the
     * fields at this moment, with cmd "change", and authorised with the encoded login token. If
     * that token cannot be built, nothing is sent.
     */
    private void sendChangePhone(){
        EPChangePhoneDao phoneDao = new EPChangePhoneDao();
        phoneDao.setCurrentPhoneNum(edit_first_mail.getText().toString().trim());
        phoneDao.setNewPhoneNum(edit_new_mail.getText().toString().trim());
        phoneDao.setCmd("change");
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Authorization",  EPUtilsClass.getEncodeToken());
            String jsonStr = EPUtilsClass.ObjectToJson(phoneDao);
            BrinovioGsonRequest<ChangeUserNameDao> request = new BrinovioGsonRequest<ChangeUserNameDao>(Request.Method.POST
                    , EPConstantValue.EP_BASE_URL + "/user/bindPhoneNum"
                    , jsonStr
                    , ChangeUserNameDao.class
                    , new ChangeResponseListener(), map);
            EPApplication.getInstance().getRequestQueue().add(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
    /**
     * Unlike the other authorised calls, the Authorization value here is tempToken from
     * applyverifycode, not the encoded login token.
     */
    private void sendConfirm(String jsonStr){
        Map<String, String> map = new HashMap<String, String>();
        map.put("Authorization", tempToken);
        BrinovioGsonRequest<PhoneVertifyDao> request = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST
                , EPConstantValue.EP_BASE_URL + "/user/confirmverifycode"
                , jsonStr
                , PhoneVertifyDao.class
                , new ConfirmResponseListener(), map);
        EPApplication.getInstance().getRequestQueue().add(request);
    }
    private class ConfirmResponseListener implements BrinovioUIDataListener<PhoneVertifyDao>{

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                switchLoadingDialog(false);
            }
        }

        @Override
        public void onResponse(PhoneVertifyDao t) {
            // Code 0 replaces tempToken with the returned token and starts the bind request,
            // leaving the loading dialog shown. Code 100007 and every other code show the same
            // verify-error message and hide the dialog.
            int  isSuccess = t.getCode();
            if (isSuccess==0){
                tempToken = t.getToken();
                sendChangePhone();
            }else if (isSuccess == 100007){
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this, R.string.ep_mail_vertify_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                switchLoadingDialog(false);
            }else {
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this, R.string.ep_mail_vertify_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                switchLoadingDialog(false);
            }
        }
    }
    private class ChangeResponseListener implements BrinovioUIDataListener<ChangeUserNameDao>{
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                switchLoadingDialog(false);
            }
        }

        @Override
        public void onResponse(ChangeUserNameDao resultTypeDao) {
            // On success the dialog is hidden and newPhone is recorded. Then the input session,
            // the token from this response and the stored user row are updated before the result
            // is returned.
            if (resultTypeDao.getCode() == 0){
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,R.string.change_success, 2000, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                switchLoadingDialog(false);
                newPhone = edit_new_mail.getText().toString().trim();
                EPUtilsClass.setInputSession(new_phone);
                EPUtilsClass.setToken(resultTypeDao.getToken());
                // Takes the first stored UserInfoDao; at least one row must exist, or get(0)
                // throws IndexOutOfBoundsException.
                List<UserInfoDao> userInfo = EPUtilsClass.getDb().findAll(UserInfoDao.class);
                UserInfoDao userInfoDao = userInfo.get(0);
                userInfoDao.setPhone(newPhone);
                EPUtilsClass.getDb().update(userInfoDao);
                EPUtilsClass.getDb().save(userInfoDao);
                Intent intent = new Intent();
                intent.putExtra("new_phone",newPhone);
                setResult(RESULT_OK,intent);
                // Finishing here returns RESULT_OK with "new_phone" without waiting for the back
                // button.
                finish();
            }else {
                ShowToast.makeTextAnim(EPActivityChangeBindPhone.this,R.string.change_failed, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                switchLoadingDialog(false);
            }
        }
    }
    /**
     * For the back key the result is set before super handles it, so it is in place when the
     * default handling finishes the activity. Other keys go straight to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK){
            if (newPhone==null){
                setResult(RESULT_CANCELED);
            }else {
                Intent intent = new Intent();
                intent.putExtra("new_phone",newPhone);
                setResult(RESULT_OK,intent);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing so it does not outlive the activity.
        switchLoadingDialog(false);
    }

    /**
     * The dialog is created once and reused. Touching outside does not dismiss it, but cancelling
     * it (for example with back) finishes the activity. It is shown only if it is not already
     * showing and the activity is not finishing, and hidden only if it is showing.
     */
    private void switchLoadingDialog(boolean isShow) {
        if (isShow) {
            if (loadingDialog == null) {
                loadingDialog = new EPDeviceLoadingDialog(this);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }
            if (loadingDialog != null && !loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
