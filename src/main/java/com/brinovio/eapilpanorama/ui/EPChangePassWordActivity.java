/*
 * Lets a signed-in user change their password in two chained POST requests. Input from the three
 * fields is first checked locally; if it passes, vertifyFirstPwd sends the MD5 of the old password
 * to the current-password endpoint. Only when that answer has code 0 does CurrentPwdListener call
 * changePwdConfirm, which sends the old and new hashes to the update endpoint. The fields
 * first_pwd and again_pwd carry the two passwords between these asynchronous steps, so
 * changePwdConfirm depends on both having been set by the earlier steps. The loading overlay is
 * shown when verification starts, and each listener hides it when the flow ends at that listener.
 */
package com.brinovio.eapilpanorama.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.ChangePasswordDao;
import com.brinovio.eapilpanorama.dao.PasswordDao;
import com.brinovio.eapilpanorama.dao.ResultTypeDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

public class EPChangePassWordActivity extends BrinovioActivity {
    /**
     * Old password text, trimmed, captured in vertifyFirstPwd and hashed again in changePwdConfirm
     * for the update request.
     */
    private String first_pwd;
    /**
     * New password as read from the confirm field once the server has accepted the old password;
     * changePwdConfirm sends it as the new password.
     */
    private String again_pwd;


    /**
     * Bind view and click event
     */
    @ViewInject(id = R.id.ep_lr_nav_local_back, click = "onClick")
    private RelativeLayout img_back;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;
    @ViewInject(id = R.id.ep_img_old_passwoed_see, click = "onClick")
    private CheckBox img_old_pwd_see;
    @ViewInject(id = R.id.ep_img_new_passwoed_see, click = "onClick")
    private CheckBox img_new_pwd_see;
    @ViewInject(id = R.id.ep_img_again_passwoed_see, click = "onClick")
    private CheckBox img_again_pwd_see;
    @ViewInject(id = R.id.ep_edit_first_pwd)
    private EPClearEditText edit_first_pwd;
    @ViewInject(id = R.id.ep_edit_new_pwd)
    private EPClearEditText edit_new_pwd;
    @ViewInject(id = R.id.ep_edit_again_pwd)
    private EPClearEditText edit_again_pwd;
    @ViewInject(id = R.id.ep_btn_change_password_ok, click = "onClick")
    private Button btn_ok;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton imgbtn_share;

    /**
     * Animate View
     */
    @ViewInject(id = R.id.epl_loading_pwd)
    private RelativeLayout animateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epchange_pass_word);
        tx_title.setText(R.string.change_password);
        imgbtn_share.setVisibility(View.GONE);
        // Each field gets its own array holding a fresh addFilter() result, and setFilters
        // replaces any filters the layout set.
        edit_again_pwd.setFilters(new InputFilter[]{EPCommonMethod.addFilter()});
        edit_new_pwd.setFilters(new InputFilter[]{EPCommonMethod.addFilter()});
        edit_first_pwd.setFilters(new InputFilter[]{EPCommonMethod.addFilter()});
    }


    /**
     * Callback click event.
     * @param v
     */
    public void onClick(View v) {
        // Ids reach this method through the click = "onClick" bindings above; each of the three
        // checkboxes toggles visibility only for the field in the same row.
        switch (v.getId()){
            case R.id.ep_img_old_passwoed_see:
                EPCommonMethod.getPasswordVisiliblty(edit_first_pwd);
                break;
            case R.id.ep_img_new_passwoed_see:
                EPCommonMethod.getPasswordVisiliblty(edit_new_pwd);
                break;
            case R.id.ep_img_again_passwoed_see:
                EPCommonMethod.getPasswordVisiliblty(edit_again_pwd);
                break;
            case R.id.ep_btn_change_password_ok:
                changePwd();
                break;
            case R.id.ep_lr_nav_local_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void changePwd() {
        /**
         * Check edittext
         */
        String oldPwd = edit_first_pwd.getText().toString().trim();
        String newPwd = edit_new_pwd.getText().toString().trim();
        String againPwd = edit_again_pwd.getText().toString().trim();
        // Checks run in order and stop at the first failure, which shows one toast. All values are
        // trimmed first, so " abcdefg " counts as 7 characters.
        if (oldPwd.isEmpty()){
            ShowToast.makeTextAnim(this,R.string.first_password_error,Toast.LENGTH_SHORT,R.style.anim_view, R.drawable.ep_shape_toast__bg);
        }else if(newPwd.isEmpty()||againPwd.isEmpty()){
            ShowToast.makeTextAnim(this,R.string.ep_new_pwd_error,Toast.LENGTH_SHORT,R.style.anim_view, R.drawable.ep_shape_toast__bg);
        }else if (EPCommonMethod.checkPwdAllNumic(newPwd)){
            ShowToast.makeTextAnim(this,R.string.ep_tx_pwd_no_number,Toast.LENGTH_SHORT,R.style.anim_view, R.drawable.ep_shape_toast__bg);
        }else if (EPCommonMethod.isLetter(newPwd)) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_pwd_no_letter, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
        }else if (newPwd.length() < 8 || newPwd.length() > 16){
            ShowToast.makeTextAnim(this,R.string.ep_tx_pwd_over_length,Toast.LENGTH_SHORT,R.style.anim_view, R.drawable.ep_shape_toast__bg);
        }else if (!newPwd.equals(againPwd)){
            ShowToast.makeTextAnim(this,R.string.ep_pwd_not_same,Toast.LENGTH_SHORT,R.style.anim_view, R.drawable.ep_shape_toast__bg);
        }else if(!EPCommonMethod.checkPwdSure(newPwd)) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_pwd_illegal, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
        }else
            vertifyFirstPwd();

    }

    /**
     * Both passwords go to the server as MD5 hashes; the new one comes from again_pwd, which the
     * earlier checks required to equal the new-password field.
     */
    private void changePwdConfirm() {
        ChangePasswordDao change_password = new ChangePasswordDao();
        try {
            change_password.setPassword(BrinovioUtilsClass.getMD5(first_pwd));
            change_password.setPasswordnew(BrinovioUtilsClass.getMD5(again_pwd));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        String jsonStr = EPUtilsClass.ObjectToJson(change_password);
        Map<String, String> token = new HashMap<>();
        try {
            // Both requests in this class send the same Authorization header built by
            // EPUtilsClass.getEncodeToken.
            token.put("Authorization", EPUtilsClass.getEncodeToken());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The response body is parsed into ResultTypeDao and passed to a new ChangePassword
        // listener.
        BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<>(Request.Method.POST, EPConstantValue.EP_BASE_URL+"/user/updatepasswd",
                jsonStr, ResultTypeDao.class, new ChangePassword(), token);
        // Adding to the app-wide Volley queue returns at once; the result arrives later through
        // the listener callbacks.
        EPApplication.getInstance().getRequestQueue().add(request);
    }

    private class ChangePassword implements BrinovioUIDataListener<ResultTypeDao> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            animateView.setVisibility(View.GONE);
            // A 401 status forces a logout. Errors without a network response, such as a failed
            // connection, fall through to the generic network toast.
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401){
                EPUtilsClass.forceToLogout();
            }else{
                ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ResultTypeDao resultTypeDao) {
            animateView.setVisibility(View.GONE);
            int code = resultTypeDao.getCode();
            // Code 0 shows the green success toast and closes the screen. Code 100018 reuses the
            // passwords-differ message. Any other code shows the generic failure message and
            // leaves the screen open.
            if (code == 0) {
                ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.change_success, Toast.LENGTH_SHORT, R.style.anim_view,
                        R.drawable.ep_shape_toast_green_bg);
                finish();
            } else if (code == 100018) {
                ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_pwd_not_same, Toast.LENGTH_SHORT,
                        R.style.anim_view, R.drawable.ep_shape_toast__bg);
            } else {
                ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.change_failed, Toast.LENGTH_SHORT, R.style.anim_view,
                        R.drawable.ep_shape_toast__bg);
            }
        }
    }

    private void vertifyFirstPwd() {
        // The overlay is shown before the empty check, so the else branch below runs while it is
        // visible.
        animateView.setVisibility(View.VISIBLE);
        first_pwd = edit_first_pwd.getText().toString().trim();
        PasswordDao passwordDao = new PasswordDao();
        if (!first_pwd.isEmpty()){
            try {
                passwordDao.setPassword(BrinovioUtilsClass.getMD5(first_pwd));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            String jsonStr = EPUtilsClass.ObjectToJson(passwordDao);
            Map<String, String> token = new HashMap<>();
            try {
                token.put("Authorization", EPUtilsClass.getEncodeToken());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // The current-password check posts only the old hash; the listener decides whether the
            // update request follows.
            BrinovioGsonRequest<ResultTypeDao> request = new BrinovioGsonRequest<>(Request.Method.POST, EPConstantValue.EP_BASE_URL+"/user/queryCurrentPwd",
                    jsonStr, ResultTypeDao.class, new CurrentPwdListener(), token);
            EPApplication.getInstance().getRequestQueue().add(request);
        }else{
            ShowToast.makeTextAnim(this,R.string.first_password_error,Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
        }
    }


    /**
     * Api callback listener.
     */
    private class CurrentPwdListener implements BrinovioUIDataListener<ResultTypeDao> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            animateView.setVisibility(View.GONE);
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401){
                EPUtilsClass.forceToLogout();
            }else{
                ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ResultTypeDao resultTypeDao) {
            // On code 0 the overlay stays visible, because the update request follows and its
            // listener hides it. Any other code ends the flow here with the old-password error.
            int result = resultTypeDao.getCode();
            if (result == 0) {
                // The confirm field is read when this response arrives, not when the local checks
                // ran.
                again_pwd = edit_again_pwd.getText().toString().trim();
                changePwdConfirm();
            } else {
                animateView.setVisibility(View.GONE);
                ShowToast.makeTextAnim(EPChangePassWordActivity.this, R.string.ep_old_pwd_vertify_error, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }

        }
    }
}
