/*
 * Drives a two-step password reset for an account identified by either a phone number or an email
 * address. The send button checks the identifier, starts a 60-second countdown and POSTs a code
 * request, and its listener keeps the returned token in tempToken. The reset button checks both
 * password fields, then posts the typed code with that token. On success the confirm listener
 * stores a second token in EPUtilsClass.vertify_token and chains into sendResetAccount, which
 * posts the hashed password. From the confirm step until a reply or error arrives, both buttons
 * are blocked and a loading dialog is shown; each listener restores them.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.MailVertifyDao;
import com.brinovio.eapilpanorama.dao.PasswordDao;
import com.brinovio.eapilpanorama.dao.PhoneNumberDao;
import com.brinovio.eapilpanorama.dao.PhoneVertifyDao;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.dao.VertifyCodeDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceLoadingDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

public class EPRestorePasswordActivity extends BrinovioActivity {
    @ViewInject(id = R.id.ep_lr_user_info_back)
    RelativeLayout tx_btn_back;

    @ViewInject(id = R.id.ep_tx_common_title)
    TextView txTitle;


    @ViewInject(id = R.id.ep_edit_reset_number)
    EPClearEditText edit_phone_number;

    @ViewInject(id = R.id.ep_edit_reset_code)
    EPClearEditText edit_vertify_code;

    @ViewInject(id = R.id.ep_btn_reset_send)
    Button btn_code_send;

    @ViewInject(id = R.id.ep_btn_reset_account)
    Button btn_register_send;
    @ViewInject(id = R.id.ep_tx_last_reset_time)
    TextView tx_send_time;

    private EPDeviceLoadingDialog loadingDialog;
    /**
     * Token from a successful send-code reply, used as the Authorization header of the confirm
     * request. It is cleared to null whenever a new send request goes out, so checkVertifyCode
     * refuses to confirm until that request succeeds.
     */
    private String tempToken;
    /**
     * Trimmed code text captured by checkVertifyCode and read by both confirm methods right after
     * it returns true.
     */
    private String vertifyCode;
    /**
     * Current resend countdown. SendVertifyPhone cancels any earlier one before starting a new
     * one, so only one timer writes to tx_send_time at a time.
     */
    private SendCountDownTimer timer;
    /**
     * Identifier accepted for the latest send. It is set only after validation and cleared on a
     * send request error; the email request body takes its address from here.
     */
    private String tempPhone = null;

    /**
     * Identifier read on every send tap, before any validation. The reset step tests this value,
     * not the current field text, to choose between phone and email confirmation.
     */
    private String phoneNumber;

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
        // Dismiss any showing loading dialog before the activity is torn down, because a dialog
        // left showing on a destroyed activity leaks its window.
        switchLoading(false);
        super.onDestroy();
    }

    @ViewInject(id = R.id.ep_edit_password_number)
    private EPClearEditText ep_password_first;
    @ViewInject(id = R.id.ep_edit_password_number_again)
    private EPClearEditText ep_password_second;

    @ViewInject(id = R.id.ep_img_first_passwoed_see)
    private CheckBox img_first_see;
    @ViewInject(id = R.id.ep_img_again_passwoed_see)
    private CheckBox img_secend_see;


    /**
     * One listener is shared by the back button, both action buttons and both visibility
     * checkboxes, and it dispatches on the view id.
     */
    private View.OnClickListener OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.ep_lr_user_info_back:
                    finish();
                    break;
                case R.id.ep_btn_reset_account:
                    // Taps that EPNoFastClickUtils reports as too fast are ignored, so a double
                    // tap cannot queue two confirm requests.
                    if (!EPNoFastClickUtils.isFastClick()) {

                        //判断两次密码是否一致
                        String firstEdit = ep_password_first.getText().toString().trim();
                        String secondEdit = ep_password_second.getText().toString().trim();
                        // Both fields must be 8 to 16 characters after trimming; for example, a
                        // 7-character entry shows the length toast. Each failed check toasts and
                        // breaks out of the switch, so the later checks and the network request
                        // are skipped.
                        if (firstEdit.length() > 16 || secondEdit.length() > 16 || firstEdit.length() < 8 || secondEdit.length() < 8) {
                            ShowToast.makeTextAnim(EPRestorePasswordActivity.this.getApplicationContext(), R.string.ep_tx_pwd_over_length, Toast.LENGTH_SHORT,
                                    R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            break;
                        }


                        if (!firstEdit.equals(secondEdit)) {
                            ShowToast.makeTextAnim(EPRestorePasswordActivity.this.getApplicationContext(), R.string.ep_pwd_not_same, Toast.LENGTH_SHORT,
                                    R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            break;
                        } else {

                            // Passwords made only of digits or only of letters are rejected, then
                            // any that checkPwdSure refuses. The second field needs no separate
                            // checkPwdSure call because it equals the first at this point.
                            if (EPCommonMethod.checkPwdAllNumic(firstEdit) || EPCommonMethod.checkPwdAllNumic(secondEdit)) {
                                ShowToast.makeTextAnim(EPRestorePasswordActivity.this.getApplicationContext(), R.string.ep_tx_pwd_no_number, Toast.LENGTH_SHORT,
                                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
                                break;
                            }
                            if (EPCommonMethod.isLetter(firstEdit) || EPCommonMethod.isLetter(secondEdit)) {
                                ShowToast.makeTextAnim(EPRestorePasswordActivity.this.getApplicationContext(), R.string.ep_tx_pwd_no_letter, Toast.LENGTH_SHORT,
                                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
                                break;
                            }

                            if (!EPCommonMethod.checkPwdSure(firstEdit)) {
                                ShowToast.makeTextAnim(EPRestorePasswordActivity.this.getApplicationContext(), R.string.ep_tx_pwd_illegal, Toast.LENGTH_SHORT,
                                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
                                break;
                            }
                            // phoneNumber comes from the last send tap, so the identifier checked
                            // here is the one the code was sent to. If the field was edited
                            // afterwards, the new text is not used.
                            if (!EPCommonMethod.isNumeric(phoneNumber) && !EPCommonMethod.checkEmail(phoneNumber)) {
                                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_phone_or_mail_error, Toast.LENGTH_SHORT,
                                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
                                break;
                            }

                            // The numeric test runs first: an all-digit identifier always takes
                            // the phone confirm path, and only a non-numeric value that passes
                            // checkEmail takes the email path.
                            if (EPCommonMethod.isNumeric(phoneNumber)) {
                                confirmVertifyCode();
                            } else if (EPCommonMethod.checkEmail(phoneNumber)) {
                                confirmEmailVertifyCode();
                            } else {
                                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_code_error, Toast.LENGTH_SHORT,
                                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
                            }
                        }

                    }
                    break;
                case R.id.ep_btn_reset_send:
                    if (!EPNoFastClickUtils.isFastClick()) {
                        SendVertifyPhone();
                    }
                    break;
                case R.id.ep_img_first_passwoed_see:
                    // Each checkbox toggles the text display of its own password field through
                    // EPCommonMethod.
                    EPCommonMethod.getPasswordVisiliblty(ep_password_first);
                    break;
                case R.id.ep_img_again_passwoed_see:
                    EPCommonMethod.getPasswordVisiliblty(ep_password_second);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_rest_password);

        EPNavHelpUtils.initState(EPRestorePasswordActivity.this);
        tx_btn_back.setOnClickListener(OnClickListener);
        btn_register_send.setOnClickListener(OnClickListener);
        btn_code_send.setOnClickListener(OnClickListener);
        txTitle.setText(R.string.ep_btn_restore_password_text);

        img_first_see.setOnClickListener(OnClickListener);
        img_secend_see.setOnClickListener(OnClickListener);

        // setFilters replaces the whole filter array, so any filters set in the layout are dropped
        // in favour of the single EPCommonMethod filter on each field.
        ep_password_first.setFilters(new InputFilter[]{EPCommonMethod.addFilter()});
        ep_password_second.setFilters(new InputFilter[]{EPCommonMethod.addFilter()});
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Email variant of confirmVertifyCode with the same checks and request body, but it posts to
     * the email confirm endpoint and ConfirmEmailCodeListener handles the reply. If building or
     * queuing the request throws, the loading dialog is hidden and the buttons are made clickable
     * again, since checkVertifyCode has already blocked them.
     */
    private void confirmEmailVertifyCode() {
        if (checkVertifyCode()) {
            try {
                VertifyCodeDao userNameDao = new VertifyCodeDao();
                userNameDao.setVerifycode(vertifyCode);
                String jsonLogin = EPUtilsClass.ObjectToJson(userNameDao);
                sendEmailConfirm(jsonLogin);
            } catch (Exception ex) {
                System.out.print(ex.getMessage());
                switchLoading(false);
                disableClick(true);
            }
        }
    }

    private void sendEmailConfirm(String jsonLogin) {
        Map<String, String> map = new HashMap<String, String>();
        // Authorization carries the token from the send-code reply; checkVertifyCode has already
        // required it to be non-null and non-empty.
        map.put("Authorization", tempToken);
        BrinovioGsonRequest<PhoneVertifyDao> gsonRequest = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/confirmEmailcode",
                jsonLogin, PhoneVertifyDao.class, new ConfirmEmailCodeListener(), map);
        EPApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * Validates the identifier, starts the resend countdown and sends the code request. Empty or
     * invalid input shows a toast, brings the send button back and returns before any timer starts
     * or any request is made.
     */
    private void SendVertifyPhone() {
        phoneNumber = edit_phone_number.getText().toString().trim();
        if (phoneNumber.isEmpty()) {
            ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_phone_or_mail_error, Toast.LENGTH_SHORT,
                    R.style.anim_view, R.drawable.ep_shape_toast__bg);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            return;
        }
        if (!EPCommonMethod.isNumeric(phoneNumber) && !EPCommonMethod.checkEmail(phoneNumber)) {
            ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_phone_or_mail_error, Toast.LENGTH_SHORT,
                    R.style.anim_view, R.drawable.ep_shape_toast__bg);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            return;
        }
        // Any running countdown is cancelled first. The new one runs 60 000 ms with a tick every 1
        // 000 ms.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new EPRestorePasswordActivity.SendCountDownTimer(60000, 1000);
        timer.start();
        tempPhone = phoneNumber;


        // Both request bodies carry the command "reset". The phone body takes phoneNumber, and the
        // email body takes tempPhone, which holds the same value at this point.
        if (EPCommonMethod.isNumeric(phoneNumber)) {
            PhoneNumberDao emailDao = new PhoneNumberDao();
            emailDao.setCmd("reset");
            emailDao.setPhone(phoneNumber);
            String jsonPhone = EPUtilsClass.ObjectToJson(emailDao);
            verifyPhone(jsonPhone);
        } else if (EPCommonMethod.checkEmail(phoneNumber)) {
            MailVertifyDao mailDao = new MailVertifyDao();
            mailDao.setCmd("reset");
            mailDao.setEmail(tempPhone);
            // The language follows the device. A country containing CN gives zh; otherwise a
            // language containing en or ja gives en or ja. Any other locale leaves language null
            // in the body.
            String language = null;
            if (EPCommonMethod.getlanguageCountry(this).contains("CN")) {
                language = "zh";
            } else if (EPCommonMethod.getlanguage(this).contains("en")) {
                language = "en";
            } else if (EPCommonMethod.getlanguage(this).contains("ja")) {
                language = "ja";
            }
            mailDao.setLanguage(language);
            String jsonEmail = EPUtilsClass.ObjectToJson(mailDao);
            vertifyEmail(jsonEmail);
        }


    }

    private void vertifyEmail(String jsonEmail) {
        // Clearing tempToken before queuing means a code from an earlier send cannot be confirmed
        // while this request is pending or after it fails. The send button is swapped for the
        // countdown text as soon as the request is queued, not when the reply arrives.
        tempToken = null;
        BrinovioGsonRequest<PhoneVertifyDao> gsonRequest = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/sendCodeToEmail",
                jsonEmail, PhoneVertifyDao.class, new VertifyEmailListener(), null);
        EPApplication.getInstance().getRequestQueue().add(gsonRequest);
        btn_code_send.setVisibility(View.GONE);
        tx_send_time.setVisibility(View.VISIBLE);

    }

    private void verifyPhone(String jsonStr) {
        // Same token reset and view swap as vertifyEmail, but the request goes to the phone
        // endpoint and VertifyPhoneListener handles the reply.
        tempToken = null;
        BrinovioGsonRequest<PhoneVertifyDao> gsonRequest = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/applyverifycode",
                jsonStr, PhoneVertifyDao.class, new VertifyPhoneListener(), null);
        EPApplication.getInstance().getRequestQueue().add(gsonRequest);
        btn_code_send.setVisibility(View.GONE);
        tx_send_time.setVisibility(View.VISIBLE);
    }

    /**
     * Gate for both confirm paths: it needs a non-empty code and a token from a successful send.
     * On failure it shows a toast, brings back the send button and leaves both buttons clickable.
     * On success it shows the loading dialog and blocks both buttons, which every confirm and
     * reset listener later undoes.
     */
    private boolean checkVertifyCode() {
        vertifyCode = edit_vertify_code.getText().toString().trim();
        if (vertifyCode.isEmpty()) {
            ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_code_error_or_format, Toast.LENGTH_SHORT,
                    R.style.anim_view, R.drawable.ep_shape_toast__bg);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            disableClick(true);
            return false;
        }
        if (tempToken == null || tempToken.isEmpty()) {
            ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_code_error_or_format, Toast.LENGTH_SHORT,
                    R.style.anim_view, R.drawable.ep_shape_toast__bg);
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            disableClick(true);
            return false;
        }

        switchLoading(true);
        disableClick(false);
        return true;
    }

    /**
     * Phone path: wraps the checked code in a VertifyCodeDao, serialises it to JSON and posts it.
     * An exception while doing so undoes the loading and blocked state that checkVertifyCode set.
     */
    private void confirmVertifyCode() {
        if (checkVertifyCode()) {
            try {
                VertifyCodeDao userNameDao = new VertifyCodeDao();
                userNameDao.setVerifycode(vertifyCode);
                String jsonLogin = EPUtilsClass.ObjectToJson(userNameDao);
                sendConfirm(jsonLogin);
            } catch (Exception ex) {
                System.out.print(ex.getMessage());
                switchLoading(false);
                disableClick(true);
            }
        }
    }

    private void sendConfirm(String jsonStr) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("Authorization", tempToken);
        BrinovioGsonRequest<PhoneVertifyDao> gsonRequest = new BrinovioGsonRequest<PhoneVertifyDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/confirmverifycode",
                jsonStr, PhoneVertifyDao.class, new ConfirmResponseListener(), map);
        EPApplication.getInstance().getRequestQueue().add(gsonRequest);
    }


    /**
     * The argument is the clickable state, not a disable flag: true re-enables both action buttons
     * and false blocks them. Visibility is left unchanged.
     */
    public void disableClick(boolean isClickable) {
        btn_register_send.setClickable(isClickable);
        btn_code_send.setClickable(isClickable);
    }


    /**
     * Creates one loading dialog lazily and reuses it. Showing is skipped when the dialog is
     * already up or the activity is finishing; hiding does nothing if the dialog was never
     * created. The cancel listener finishes the activity, but setCancelable(false) stops the back
     * key from cancelling it.
     */
    private void switchLoading(boolean isShow) {
        if (isShow) {
            if (loadingDialog == null) {
                loadingDialog = new EPDeviceLoadingDialog(EPRestorePasswordActivity.this);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        EPRestorePasswordActivity.this.finish();
                    }
                });
            }
            if (!loadingDialog.isShowing() && !EPRestorePasswordActivity.this.isFinishing()) {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Runs only after a confirm reply with code 0. It reads the first password field again at that
     * moment, hashes it with BrinovioUtilsClass.getMD5 and posts it. If the digest algorithm is
     * unavailable, the loading and blocked state are undone and nothing is sent.
     */
    private void sendResetAccount() {
        String firstEdit = ep_password_first.getText().toString().trim();
        try {
            PasswordDao userNameDao = new PasswordDao();
            userNameDao.setPassword(BrinovioUtilsClass.getMD5(firstEdit.trim()));
            String jsonLogin = EPUtilsClass.ObjectToJson(userNameDao);
            createAccount(jsonLogin);
        } catch (NoSuchAlgorithmException e) {
            switchLoading(false);
            disableClick(true);
        }
    }

    private void createAccount(String jsonStr) {
        Map<String, String> token = new HashMap<String, String>();
        // Authorization uses the token that the confirm listener stored in
        // EPUtilsClass.vertify_token, not tempToken.
        token.put("Authorization", EPUtilsClass.vertify_token);
        BrinovioGsonRequest<ResultTypeDao> gsonRequest = new BrinovioGsonRequest<ResultTypeDao>(Request.Method.POST, EPConstantValue.EP_BASE_URL + "/user/verifyresetpasswd",
                jsonStr, ResultTypeDao.class, new ResponseListener(), token);
        EPApplication.getInstance().getRequestQueue().add(gsonRequest);
    }

    /**
     * Handles the reset reply. Code 0 shows a success toast, removes this activity from
     * EPActivityManager and finishes. Any other code shows a toast, makes the buttons clickable
     * and hides the dialog.
     */
    private class ResponseListener implements BrinovioUIDataListener<ResultTypeDao> {

        @Override
        public void onErrorResponse(VolleyError error) {
            switchLoading(false);
            disableClick(true);
            // A 401 status forces a logout. Any other failure, including one with no network
            // response, shows the network error toast for 2000 ms; the other listeners follow the
            // same rule.
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ResultTypeDao data) {
            int isSuccess = data.getCode();
            if (isSuccess == 0) {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_reset_success, Toast.LENGTH_SHORT,
                        R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
                EPActivityManager.getActivityManager().popActivityByClass(EPRestorePasswordActivity.class);
                finish();
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_error, Toast.LENGTH_SHORT,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
                disableClick(true);
                switchLoading(false);
            }
        }
    }

    /**
     * Handles the phone confirm reply. Code 0 stores the returned token and chains straight into
     * sendResetAccount, so the dialog stays up and the buttons stay blocked until ResponseListener
     * answers. Code 100035 and every other code show different toasts and restore both.
     */
    private class ConfirmResponseListener implements BrinovioUIDataListener<PhoneVertifyDao> {

        @Override
        public void onErrorResponse(VolleyError error) {
            switchLoading(false);
            disableClick(true);
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(PhoneVertifyDao data) {
            int isSuccess = data.getCode();
            if (isSuccess == 0) {
                EPUtilsClass.vertify_token = data.getToken();
                sendResetAccount();
            } else if (isSuccess == 100035) {
                disableClick(true);
                switchLoading(false);
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_phone_or_mail_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);

            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_code_error, Toast.LENGTH_SHORT,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
                disableClick(true);
                switchLoading(false);
            }
        }
    }

    /**
     * Handles the phone send-code reply. On code 0 the countdown keeps running and tempToken
     * receives the new token. On any other code or an error, the countdown is cancelled and the
     * send button returns so the user can retry at once.
     */
    private class VertifyPhoneListener implements BrinovioUIDataListener<PhoneVertifyDao> {

        @Override
        public void onErrorResponse(VolleyError error) {
            timer.cancel();
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            // Only the error path clears tempPhone; a reply with a non-zero code leaves it set.
            tempPhone = null;
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }

        }

        @Override
        public void onResponse(PhoneVertifyDao data) {
            int isSuccess = data.getCode();
            if (isSuccess == 0) {
                tempToken = data.getToken();
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_send_code_success, Toast.LENGTH_SHORT,
                        R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
            } else if (isSuccess == 100043) {
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_email_or_phone_no_exist, Toast.LENGTH_SHORT,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
            } else if (isSuccess == 100035) {
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_phone_or_mail_error, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            } else {
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_send_code_error, Toast.LENGTH_SHORT,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
    }

    /**
     * Email counterpart of VertifyPhoneListener with its own reply codes. 100033 and 100007 choose
     * their own toasts, and any other non-zero code gets the generic send-error message.
     */
    private class VertifyEmailListener implements BrinovioUIDataListener<PhoneVertifyDao> {

        @Override
        public void onErrorResponse(VolleyError error) {
            timer.cancel();
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);
            tempPhone = null;
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(PhoneVertifyDao data) {
            int isSuccess = data.getCode();
            if (isSuccess == 0) {
                tempToken = data.getToken();
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_send_code_success, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast_green_bg);
            } else if (isSuccess == 100033) {
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_email_or_phone_no_exist, Toast.LENGTH_SHORT,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
            } else if (isSuccess == 100007) {
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_code_error, Toast.LENGTH_SHORT,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
            } else {
                timer.cancel();
                btn_code_send.setVisibility(View.VISIBLE);
                tx_send_time.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_send_code_error, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
    }

    private class SendCountDownTimer extends CountDownTimer {

        SendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String sAgeFormat = getResources().getString(R.string.ep_time_last);
            // Integer division truncates, so 59 980 ms left shows 59 and the last tick, near 1 000
            // ms or below, may show 0 or 1 before onFinish.
            int last = (int) (millisUntilFinished / 1000);
            String sFinalAge = String.format(sAgeFormat, last);
            tx_send_time.setText(sFinalAge);

        }

        @Override
        public void onFinish() {
            btn_code_send.setVisibility(View.VISIBLE);
            tx_send_time.setVisibility(View.GONE);

        }
    }

    /**
     * Email counterpart of ConfirmResponseListener. Code 0 also stores the token and chains into
     * sendResetAccount, and every non-zero code gets the same code-error toast.
     */
    private class ConfirmEmailCodeListener implements BrinovioUIDataListener<PhoneVertifyDao> {

        @Override
        public void onErrorResponse(VolleyError error) {
            switchLoading(false);
            disableClick(true);
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                EPUtilsClass.forceToLogout();
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(PhoneVertifyDao data) {

            int isSuccess = data.getCode();
            if (isSuccess == 0) {

                // Stores the confirm token where createAccount reads it for the Authorization
                // header of the reset request.
                EPUtilsClass.vertify_token = data.getToken();
                sendResetAccount();
            } else {
                ShowToast.makeTextAnim(EPRestorePasswordActivity.this, R.string.ep_confirm_code_error_or_format, Toast.LENGTH_SHORT,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
                disableClick(true);
                switchLoading(false);

            }
        }
    }
}
