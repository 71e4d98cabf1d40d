/*
 * Runs a sign-up screen where the user enters a phone number or email address, requests a
 * verification code, then types that code and a password to register. Requesting a code posts to
 * the server, starts a 60-second countdown that hides the send button, and keeps the returned
 * token in tempToken. Pressing register posts the typed code with that token as the Authorization
 * header; when the server accepts it, the listener swaps in the newly returned token and posts the
 * account with an MD5 hash of the password. Phone and email use parallel request-and-listener
 * chains that differ in endpoints and payload fields. A successful registration sets result code 5
 * and finishes the activity.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.brinovio.eapilpanorama.dao.MailVertifyDao;
import com.brinovio.eapilpanorama.dao.PhoneNumberDao;
import com.brinovio.eapilpanorama.dao.PhoneVertifyDao;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.dao.VertifyCodeDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;
import org.brinovio.master.ui.EPPercentRelativeLayout;

/**
 * 注册类
 */
public class EPCreateAccountActivity extends BrinovioActivity {

    @ViewInject(id = R.id.ep_lr_user_info_back)
    RelativeLayout tx_btn_back;

    /**
     * 标题
     */
    @ViewInject(id = R.id.ep_tx_common_title)
    TextView tx_title;
    /**
     * 发送电话信息
     */
    @ViewInject(id = R.id.ep_btn_vertift_send)
    Button btn_code_send;
    /**
     * 注册
     */
    @ViewInject(id = R.id.ep_btn_create_account)
    Button btn_register_send;
    /**
     * 手机号码输入框
     */
    @ViewInject(id = R.id.ep_edit_phone_number)
    EPClearEditText edit_phone_number;
    /**
     * 密码输入框
     */
    @ViewInject(id = R.id.ep_edit_vertify_password)
    EPClearEditText eidti_vertify_password;
    /**
     * 验证码输入框
     */
    @ViewInject(id = R.id.ep_edit_vertify_code)
    EPClearEditText edit_vertify_code;
    /**
     * 加载进度
     */
    @ViewInject(id = R.id.epr_create_loading)
    EPPercentRelativeLayout epr_loading;
    /**
     * 发送时间
     */
    @ViewInject(id = R.id.ep_tx_last_send_time)
    TextView tx_send_time;
    /**
     * 已经有账号了
     */
    @ViewInject(id = R.id.ep_tx_account_exist)
    TextView tx_btn_exists;
    /**
     * 判断是否同意用户权限
     */
    @ViewInject(id = R.id.ep_check_user_rights)
    CheckBox check_user_rights;

    /**
     * 手机号
     */
    private String phoneNumber;
    /**
     * 验证码
     */
    private String vertifyCode;
    /**
     * 密码
     */
    private String vertifyPassword;
    /**
     * 定时器
     */
    private SendCountDownTimer timer;
    /**
     * 临时手机号
     */
    private String tempPhone = null;
    /**
     * Token
     */
    private String tempToken = null;
    /**
     * 是否同意用户权限
     */
    private boolean hasAllowCheck = true;
    /**
     * 密码是否可见
     */
    @ViewInject(id = R.id.ep_img_create_password_see)
    private CheckBox img_pwd_see;


    /**
     * The lifecycle overrides only delegate to the superclass. The countdown, tempPhone and
     * tempToken live in plain instance fields, so they are not kept if the activity is recreated.
     */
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views wired below belong to this layout, so the content view is set before any
        // listener is attached.
        setContentView(R.layout.ep_activity_create_account);
        EPNavHelpUtils.initState(this);
        tx_title.setText(getString(R.string.ep_register));
        // One shared listener serves all six clickable views and dispatches on the view id, so any
        // new clickable view needs both a setOnClickListener call here and a case in that switch.
        btn_code_send.setOnClickListener(OnClickListener);
        btn_register_send.setOnClickListener(OnClickListener);
        tx_btn_back.setOnClickListener(OnClickListener);
        tx_btn_exists.setOnClickListener(OnClickListener);
        img_pwd_see.setOnClickListener(OnClickListener);
        check_user_rights.setOnClickListener(OnClickListener);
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
     * 设置发送和注册按钮是否可点击
     */
    public void disableClick(boolean isClickable) {
        // Callers pass false while a verify or register request is in flight, so a second tap
        // cannot start a parallel chain. Error paths pass true to make both buttons respond again.
        btn_register_send.setClickable(isClickable);
        btn_code_send.setClickable(isClickable);
    }

    /**
     * 按钮处理点击事件
     */
    private View.OnClickListener OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every case except the checkbox and back is wrapped in
            // EPNoFastClickUtils.isFastClick, so rapid repeated taps are dropped rather than
            // queued.
            switch (v.getId()) {
                case R.id.ep_btn_vertift_send:
                    // The send button is swapped for the countdown label before the input is
                    // validated. SendVertifyPhone swaps them back when the entered text is empty
                    // or is neither numeric nor an email.
                    if (!EPNoFastClickUtils.isFastClick()) {
                        btn_code_send.setVisibility(View.GONE);
                        tx_send_time.setVisibility(View.VISIBLE);
                        SendVertifyPhone();
                    }

                    break;
                case R.id.ep_img_create_password_see:
                    if (!EPNoFastClickUtils.isFastClick()) {
                        // Toggles whether the password box shows its text. The eye checkbox's own
                        // checked state is not read here.
                        EPCommonMethod.getPasswordVisiliblty(eidti_vertify_password);
                    }
                    break;
                /**
                 * 发送创建账号消息
                 */
                case R.id.ep_btn_create_account:
                    if (!EPNoFastClickUtils.isFastClick()) {
                        // Registration proceeds only while hasAllowCheck is true. It then branches
                        // on phoneNumber, which was captured when the code was sent, not on the
                        // text now in the box. Numeric input takes the SMS chain and an email
                        // takes the email chain.
                        if (hasAllowCheck) {
                            if (EPCommonMethod.isNumeric(phoneNumber) || EPCommonMethod.checkEmail(phoneNumber)) {
                                if (EPCommonMethod.isNumeric(phoneNumber)) {
                                    confirmVertifyCode();
                                } else if (EPCommonMethod.checkEmail(phoneNumber)) {
                                    confirmEmailVertifyCode();
                                } else {
                                    ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_code_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                                }
                            } else {
                                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_or_mail_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            }
                        } else {
                            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_not_agree_user_rights, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        }

                    }
                    break;
                /**
                 * 选择是否同意用户权限
                 */
                case R.id.ep_check_user_rights:
                    // hasAllowCheck starts as true and is overwritten with the checkbox state
                    // after each tap, so it mirrors the box from the first interaction on.
                    hasAllowCheck = check_user_rights.isChecked();
                    break;

                /**
                 * 点击有账号了，跳转到用户协议
                 */
                case R.id.ep_tx_account_exist:
                    if (!EPNoFastClickUtils.isFastClick()) {
                        // Opens the user-rights screen as a new activity. This screen stays on the
                        // back stack underneath it.
                        Intent intent = new Intent(EPCreateAccountActivity.this, EPActivityUserRights.class);
                        startActivity(intent);
                    }
                    break;
                /**
                 * 返回
                 */
                case R.id.ep_lr_user_info_back:
                    // Finishes without calling setResult, so the caller does not receive the
                    // success code 5.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 检查验证码信息
     */
    private boolean checkVertifyCode() {
        // Returns true only when the code box is non-empty after trimming and a token from a
        // successful send is present. On success it also shows the loading overlay and disables
        // both buttons, so every later failure in the chain has to undo those two things. On
        // failure it restores the send button instead.
        boolean canConfirm = false;
        vertifyCode = edit_vertify_code.getText().toString().trim();
        if (vertifyCode.isEmpty()) {
            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_code_error_or_format, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            disableClick(true);
        } else {
            // tempToken is cleared whenever a new code is requested and is set only by a send
            // response with code 0. A null token therefore means no send has succeeded yet or a
            // send is still pending.
            if (tempToken != null && !tempToken.isEmpty()) {
                epr_loading.setVisibility(View.VISIBLE);
                disableClick(false);
                canConfirm = true;
            } else {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_code_error_or_format, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                disableClick(true);
            }
        }
        return canConfirm;
    }

    /**
     * 验证 手机验证码
     */
    private void confirmVertifyCode() {
        // Two gates run in order. checkVertifyCode shows the overlay and disables clicks, and
        // checkEmailPassWordorPhone hides the overlay and re-enables clicks if the address or
        // password is rejected.
        if (checkVertifyCode()) {
            if (checkEmailPassWordorPhone()) {
                try {
                    // The JSON body carries only the typed code. The proof of the earlier send
                    // travels in the Authorization header built by sendConfirm.
                    VertifyCodeDao dao = new VertifyCodeDao();
                    dao.setVerifycode(vertifyCode);
                    String jsonLogin = EPUtilsClass.ObjectToJson(dao);
                    sendConfirm(jsonLogin);
                } catch (Exception ex) {
                    System.out.print(ex.getMessage());
                    epr_loading.setVisibility(View.GONE);
                    disableClick(true);
                }
            }
        }
    }

    /**
     * 发送验证信息请求
     */
    private void sendConfirm(String jsonStr) {
        // The header value is the token returned by the send step. ConfirmResponseListener
        // replaces it with the token from this confirm response before the register request is
        // built.
        Map<String, String> map = new HashMap<String, String>();
        map.put("Authorization", tempToken);
        BrinovioGsonRequest<PhoneVertifyDao> request = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/confirmverifycode", jsonStr, PhoneVertifyDao.class, new ConfirmResponseListener(), map);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 发送手机或邮箱验证码
     */
    private void SendVertifyPhone() {
        // The trimmed text is stored in phoneNumber, and the register path later reuses this
        // value. Empty text or text that is neither numeric nor an email shows a toast, swaps the
        // label back to the send button and starts no request.
        phoneNumber = edit_phone_number.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_or_mail_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
        } else if (!EPCommonMethod.isNumeric(phoneNumber) && !EPCommonMethod.checkEmail(phoneNumber)) {
            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_or_mail_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
        } else {
            // Any running countdown is cancelled first, so only one timer updates the label. The
            // new timer lasts 60000 ms and ticks every 1000 ms.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new SendCountDownTimer(60000, 1000);
            timer.start();
            // tempPhone records where the code was sent. checkEmailPassWordorPhone later requires
            // phoneNumber to equal it, and the send error listeners set it back to null.
            tempPhone = phoneNumber;
            if (EPCommonMethod.isNumeric(phoneNumber)) {
                PhoneNumberDao dao = new PhoneNumberDao();
                // A phone request uses cmd "register", while an email request below uses cmd
                // "bind" and also sets a language field.
                dao.setCmd("register");
                dao.setPhone(phoneNumber);
                String jsonPhone = EPUtilsClass.ObjectToJson(dao);
                verifyPhone(jsonPhone);
            } else {
                MailVertifyDao emailDao = new MailVertifyDao();
                emailDao.setCmd("bind");
                emailDao.setEmail(phoneNumber);
                String language = null;
                // A locale country string containing "CN" yields "zh" whatever the language is.
                // Otherwise a language containing "en" or "ja" picks that code, and any other
                // locale leaves language null when it is set on the payload.
                if (EPCommonMethod.getlanguageCountry(EPCreateAccountActivity.this).contains("CN")) {
                    language = "zh";
                } else if (EPCommonMethod.getlanguage(EPCreateAccountActivity.this).contains("en")) {
                    language = "en";
                } else if (EPCommonMethod.getlanguage(EPCreateAccountActivity.this).contains("ja")) {
                    language = "ja";
                }
                emailDao.setLanguage(language);
                String jsonemail = EPUtilsClass.ObjectToJson(emailDao);
                verifyEmail(jsonemail);
            }

        }
    }

    private void verifyEmail(String jsonEmail) {
        // Clearing the token before the request means that, if this send fails, checkVertifyCode
        // refuses to confirm with a token from an earlier send. Unlike the confirm and register
        // calls, no header map is passed.
        tempToken = null;
        BrinovioGsonRequest<PhoneVertifyDao> request = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/sendCodeToEmail", jsonEmail, PhoneVertifyDao.class, new VertifyEmailListener(), null);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 邮箱验证码激活
     */
    private void confirmEmailVertifyCode() {
        // Follows the same two gates as confirmVertifyCode but posts to confirmEmailcode with
        // ConfirmEmailCodeListener. Serialization here is not wrapped in a try block.
        if (checkVertifyCode()) {
            if (checkEmailPassWordorPhone()) {
                VertifyCodeDao dao = new VertifyCodeDao();
                dao.setVerifycode(vertifyCode);
                String jsonEmailLogin = EPUtilsClass.ObjectToJson(dao);
                Map<String, String> map = new HashMap<String, String>();
                map.put("Authorization", tempToken);
                BrinovioGsonRequest<PhoneVertifyDao> request = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/confirmEmailcode", jsonEmailLogin, PhoneVertifyDao.class, new ConfirmEmailCodeListener(), map);
                EPApplication.getInstance().getRequestQueue().add(request);
            }
        }

    }

    /**
     * 邮箱注册
     */
    private void sendCreateEmailAcount() {
        // Reached only from ConfirmEmailCodeListener after the token has been replaced. It
        // re-validates the address and password, then sends the email with an MD5 hex digest of
        // the password, never the plain text.
        if (checkEmailPassWordorPhone()) {
            if (checkEmailPassWordorPhone()) {
                try {
                    LoginDao loginDao = new LoginDao();
                    loginDao.setEmail(phoneNumber);
                    String password = BrinovioUtilsClass.getMD5(vertifyPassword);
                    loginDao.setPassword(password);
                    String jsonLogin = EPUtilsClass.ObjectToJson(loginDao);
                    CreateEmaileAcount(jsonLogin);
                } catch (NoSuchAlgorithmException e) {
                    epr_loading.setVisibility(View.GONE);
                    timer.cancel();
                    btn_code_send.setVisibility(View.VISIBLE);
                    tx_send_time.setVisibility(View.GONE);
                    disableClick(true);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The Authorization header holds the token returned by the email-confirm step, not the one
     * from the send step.
     */
    private void CreateEmaileAcount(String jsonLogin) {

        Map<String, String> token = new HashMap<String, String>();
        token.put("Authorization", tempToken);
        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/emailReg", jsonLogin, ResultTypeDao.class, new ResponseEmailListener(), token);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    class ResponseEmailListener implements BrinovioUIDataListener<ResultTypeDao> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A network failure on registration resets everything, including cancelling the
            // countdown, so the user can request a fresh code straight away.
            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            epr_loading.setVisibility(View.GONE);
            timer.cancel();
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            disableClick(true);
        }

        @Override
        public void onResponse(ResultTypeDao resultTypeDao) {
            int code = resultTypeDao.getCode();
            // Code 0 sets result 5 for the launching activity and finishes. Any other code resets
            // the screen as the network error does, so a new code can be requested.
            if (code == 0) {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_register_success, 2000, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                setResult(5);
                epr_loading.setVisibility(View.GONE);
                finish();
            } else {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_register_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                epr_loading.setVisibility(View.GONE);
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                disableClick(true);
            }
        }
    }

    /**
     * On a 0 code, tempToken is swapped to the confirm token and registration is chained
     * immediately; the overlay stays up and clicks stay disabled until ResponseEmailListener
     * answers. Failures only hide the overlay and re-enable clicks, leaving the countdown running.
     */
    class ConfirmEmailCodeListener implements BrinovioUIDataListener<PhoneVertifyDao> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            epr_loading.setVisibility(View.GONE);
            disableClick(true);
        }

        @Override
        public void onResponse(PhoneVertifyDao phoneVertifyDao) {
            int code = phoneVertifyDao.getCode();
            if (code == 0) {
                tempToken = phoneVertifyDao.getToken();
                sendCreateEmailAcount();
            } else {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_code_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                epr_loading.setVisibility(View.GONE);
                disableClick(true);
            }
        }
    }


    /**
     * 检查密码和手机电话
     */
    private boolean checkEmailPassWordorPhone() {
        // Reads the current box text only to reject an empty box. The address that is checked is
        // phoneNumber from send time, which must equal tempPhone. The password must not make
        // checkPwdAllNumic or isLetter return true, must be 8 to 16 characters inclusive and must
        // pass checkPwdSure. Each rejection shows a toast, hides the overlay and re-enables
        // clicks.
        boolean valid = false;
        String emailNumber = edit_phone_number.getText().toString().trim();
        vertifyPassword = eidti_vertify_password.getText().toString().trim();
        if (emailNumber.isEmpty() || emailNumber.isEmpty()) {
            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_or_mail_error, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            disableClick(true);
            epr_loading.setVisibility(View.GONE);
        } else if (tempPhone != null && phoneNumber.equals(tempPhone)) {
            if (EPCommonMethod.isNumeric(tempPhone) || EPCommonMethod.checkEmail(phoneNumber)) {
                if (EPCommonMethod.checkPwdAllNumic(vertifyPassword)) {
                    ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_pwd_no_number, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    epr_loading.setVisibility(View.GONE);
                    disableClick(true);
                } else if (EPCommonMethod.isLetter(vertifyPassword)) {
                    ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_pwd_no_letter, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    epr_loading.setVisibility(View.GONE);
                    disableClick(true);
                } else if (vertifyPassword.length() >= 8 && vertifyPassword.length() <= 16) {
                    if (!EPCommonMethod.checkPwdSure(vertifyPassword)) {
                        ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_pwd_illegal, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                        epr_loading.setVisibility(View.GONE);
                        disableClick(true);
                    } else {
                        valid = true;
                    }
                } else {
                    ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_pwd_over_length, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                    epr_loading.setVisibility(View.GONE);
                    disableClick(true);
                }
            } else {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_or_mail_error, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                epr_loading.setVisibility(View.GONE);
                disableClick(true);
            }
        } else {
            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_or_mail_error, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            epr_loading.setVisibility(View.GONE);
            disableClick(true);
        }
        return valid;
    }

    /**
     * 发送请求获取验证码
     */
    private void verifyPhone(String jsonStr) {
        // As in verifyEmail, the stale token is dropped before the new request, and
        // VertifyPhoneListener sets a new one only on code 0.
        tempToken = null;
        BrinovioGsonRequest<PhoneVertifyDao> request = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/applyverifycode", jsonStr, PhoneVertifyDao.class, new VertifyPhoneListener(), null);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 发送创建服务请求
     */
    private void sendCreateAccount() {
        // Reached from ConfirmResponseListener after the confirm token is stored. It sends the
        // phone number as the username with an MD5 hex digest of the password.
        if (checkEmailPassWordorPhone()) {
            if (checkEmailPassWordorPhone()) {
                try {
                    LoginDao loginDao = new LoginDao();
                    loginDao.setUsername(phoneNumber);

                    String password = BrinovioUtilsClass.getMD5(vertifyPassword);
                    loginDao.setPassword(password);
                    String jsonLogin = EPUtilsClass.ObjectToJson(loginDao);
                    createAccount(jsonLogin);
                } catch (NoSuchAlgorithmException e) {
                    epr_loading.setVisibility(View.GONE);
                    timer.cancel();
                    btn_code_send.setVisibility(View.VISIBLE);
                    tx_send_time.setVisibility(View.GONE);
                    disableClick(true);
                    // Unlike the email variant, this branch also shows a verification-error toast
                    // after resetting the screen.
                    ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_vertify_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                }


            }
        }
    }

    /**
     * 发送注册请求
     */
    private void createAccount(String jsonStr) {
        // The register call authenticates with the token from the confirm step, so it must run
        // only after ConfirmResponseListener has replaced tempToken.
        Map<String, String> token = new HashMap<String, String>();
        token.put("Authorization", tempToken);
        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/registerverify", jsonStr, ResultTypeDao.class, new ResponseListener(), token);
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 注册监听
     */
    private class ResponseListener implements BrinovioUIDataListener<ResultTypeDao> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A transport error is shown with the same register-error toast as a rejected
            // response, and the screen is fully reset, including the countdown.
            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_register_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            epr_loading.setVisibility(View.GONE);
            timer.cancel();
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            disableClick(true);
        }

        @Override
        public void onResponse(ResultTypeDao resultTypeDao) {
            // Code 0 returns result 5 to the caller and closes the screen. Any other code resets
            // the screen so a new code can be requested.
            int isSuccess = resultTypeDao.getCode();
            if (isSuccess == 0) {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_register_success, 2000, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                EPCreateAccountActivity.this.setResult(5);
                epr_loading.setVisibility(View.GONE);
                finish();
            } else {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_register_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                epr_loading.setVisibility(View.GONE);
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                disableClick(true);
            }
        }
    }

    /**
     * 发送短信检查事件
     */
    private class VertifyPhoneListener implements BrinovioUIDataListener<PhoneVertifyDao> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Besides restoring the send button, tempPhone is cleared, so a later register attempt
            // fails the address check until a new send succeeds.
            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            timer.cancel();
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            tempPhone = null;
        }

        @Override
        public void onResponse(PhoneVertifyDao phoneVertifyDao) {
            int isSuccess = phoneVertifyDao.getCode();
            // Only code 0 stores the token, and on success no toast is shown. Every other code
            // cancels the countdown and restores the send button. Codes 102008 and unlisted codes
            // show the SMS-error toast, 100035 shows the phone-or-mail toast and 100004 shows the
            // ep_tx_phone_exits toast.
            if (isSuccess == 0) {
                tempToken = phoneVertifyDao.getToken();
            } else if (isSuccess == 102008) {
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_sms_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            } else if (isSuccess == 100035) {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_or_mail_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            } else if (isSuccess == 100004) {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_exits, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            } else {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_sms_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Handles the reply to the email send request. It mirrors VertifyPhoneListener but shows a
     * green toast on success.
     */
    class VertifyEmailListener implements BrinovioUIDataListener<PhoneVertifyDao> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            timer.cancel();
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            tempPhone = null;
        }

        @Override
        public void onResponse(PhoneVertifyDao emailVertifyDao) {

            int code = emailVertifyDao.getCode();
            if (code == 0) {
                // Storing the token here is what later lets checkVertifyCode allow an email
                // confirmation.
                tempToken = emailVertifyDao.getToken();
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_send_code_success, 0, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
            } else if (code == 100027) {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.phone_or_email_is_exist, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            } else if (code == 100007) {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_code_error, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
            } else {
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_send_code_error, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
    }

    /**
     * 发送短信验证确认事件
     */
    private class ConfirmResponseListener implements BrinovioUIDataListener<PhoneVertifyDao> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            epr_loading.setVisibility(View.GONE);
            disableClick(true);
        }

        @Override
        public void onResponse(PhoneVertifyDao phoneVertifyDao) {
            int isSuccess = phoneVertifyDao.getCode();
            if (isSuccess == 0) {
                // The confirm response's token replaces the send token, and the account request
                // follows at once with the overlay still shown. sendCreateAccount re-runs the
                // address and password checks before posting.
                tempToken = phoneVertifyDao.getToken();
                sendCreateAccount();
            } else if (isSuccess == 100007) {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_code_error_or_format, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                epr_loading.setVisibility(View.GONE);
                disableClick(true);
            } else if (isSuccess == 100035) {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_tx_phone_or_mail_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                epr_loading.setVisibility(View.GONE);
                disableClick(true);
            } else {
                ShowToast.makeTextAnim(EPCreateAccountActivity.this, R.string.ep_confirm_code_error_or_format, 0, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                epr_loading.setVisibility(View.GONE);
                disableClick(true);
            }
        }
    }

    /**
     * 定时计数器
     */
    private class SendCountDownTimer extends CountDownTimer {

        /**
         * Takes the total duration and the tick interval in milliseconds. This screen always
         * passes 60000 and 1000.
         */
        public SendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // ep_time_last is used as a format string with one integer argument. The remaining
            // milliseconds are truncated to whole seconds; for example, 45500 ms left shows 45.
            String sAgeFormat = getResources().getString(R.string.ep_time_last);
            int last = (int) (millisUntilFinished / 1000);
            String sFinalAge = String.format(sAgeFormat, last);
            tx_send_time.setText(sFinalAge);
        }

        @Override
        public void onFinish() {
            // When the countdown runs out, the label is hidden and the send button shown, letting
            // the user request another code. tempToken and tempPhone are left unchanged.
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);

        }
    }


}
