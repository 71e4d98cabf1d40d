/*
 * Lets the user change their nickname. The current name arrives in the "username" intent extra and
 * is put back into the field on each resume. The trimmed input is validated locally and then
 * POSTed to the nickname endpoint. On success the new name is returned to the calling activity as
 * a result extra, the locally stored user row is rewritten with that name, and the screen closes.
 */
package com.brinovio.eapilpanorama.ui;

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
import com.brinovio.eapilpanorama.dao.ChangeUserNameDao;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.dao.UserNameDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.http.BrinovioGsonRequest;
import org.brinovio.master.http.BrinovioUIDataListener;

public class EPChangeUserNameActivity extends BrinovioActivity {

    /**
     * Bind view and click
     */
    @ViewInject(id = R.id.ep_et_username, click = "onClick")
    private EPClearEditText et_username;
    @ViewInject(id = R.id.ep_lr_nav_local_back, click = "onClick")
    private RelativeLayout lr_local_back;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_nav_title;
    @ViewInject(id = R.id.ep_btn_change_username, click = "onClick")
    private Button btn_change_username;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton img_share;

    @ViewInject(id = R.id.ep_tx_user_name)
    private TextView tx_username;
    @ViewInject(id = R.id.epl_loading_username)
    private RelativeLayout animateView;

    /**
     * Holds the name from the intent until the first submit, then the trimmed input. The response
     * listener reads this field, so the name that was sent is the one stored and returned.
     */
    private String usernameStr;


    /**
     * Activity onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epuser_setting_name);
        //Transprent the status bar
        EPNavHelpUtils.initState(this);
        img_share.setVisibility(View.GONE);
        usernameStr = getIntent().getStringExtra("username");
        tx_nav_title.setText(getResources().getString(R.string.ep_tx_change_username));
    }

    @Override
    protected void onResume() {
       // This runs on every resume, so the field is reset to usernameStr each time. After a failed
       // submit that is the last typed value. It is null when the activity was started without the
       // extra.
       if (usernameStr!=null){
           et_username.setText(usernameStr);
       }
        super.onResume();
    }

    /**
     * Click event
     *
     * @param v
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ep_btn_change_username:
                // The request is sent only when EPNoFastClickUtils.isFastClick() returns false;
                // otherwise the tap is ignored.
                if (!EPNoFastClickUtils.isFastClick()) {
                    userName();
                }
                break;
            case R.id.ep_lr_nav_local_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Change username
     */
    private void userName() {
        //empty check
        usernameStr = et_username.getText().toString().trim();
        // The empty case and the out-of-range case show the same message. After trimming, "abc"
        // (3) is rejected, while "abcd" (4) through 16 characters pass on to the character check.
        if (usernameStr.length() == 0) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_number_over, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
        } else if (usernameStr.length() < 4 || usernameStr.length() > 16) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_number_over, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
        } else if (!EPCommonMethod.checkNickName(usernameStr)) {
            ShowToast.makeTextAnim(this, R.string.ep_tx_error_chater, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
        }else if (EPCommonMethod.checkEmail(usernameStr) || EPCommonMethod.isNumeric(usernameStr)){
            ShowToast.makeTextAnim(this, R.string.ep_tx_no_email_or_phone, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
        } else {
            // Both listener callbacks hide the overlay before handling the result.
            animateView.setVisibility(View.VISIBLE);
            UserNameDao userName = new UserNameDao();
            userName.setNickname(usernameStr);
            String jsonStr = EPUtilsClass.ObjectToJson(userName);
            Map<String, String> token = new HashMap<>();
            try {
                token.put("Authorization", EPUtilsClass.getEncodeToken());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // The response is parsed into ChangeUserNameDao and handled by ResponseListener.
            BrinovioGsonRequest<ChangeUserNameDao> request = new BrinovioGsonRequest<>(Request.Method.POST, EPConstantValue.EP_BASE_URL+"/user/updateNickname",
                    jsonStr, ChangeUserNameDao.class, new ResponseListener(), token);
            EPApplication.getInstance().getRequestQueue().add(request);
        }
    }

    /**
     * Api callback listener.
     */
    private class ResponseListener implements BrinovioUIDataListener<ChangeUserNameDao> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            animateView.setVisibility(View.GONE);
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401){
                EPUtilsClass.forceToLogout();
            }else{
                ShowToast.makeTextAnim(EPChangeUserNameActivity.this, R.string.ep_tx_error_network, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }

        @Override
        public void onResponse(ChangeUserNameDao changeUserNameDao) {
            animateView.setVisibility(View.GONE);
            int code = changeUserNameDao.getCode();
            if (code == 0) {
                Intent intent = new Intent();
                intent.putExtra("userName", usernameStr);
                // The result must be set before finish() for the caller to receive it. The
                // outgoing key is "userName", while the incoming extra uses "username".
                setResult(RESULT_OK, intent);

                // Takes the first stored row and copies its email, password, phone and picture URL
                // before the table is cleared.
                List<UserInfoDao> userInfo = EPUtilsClass.getDb().findAll(UserInfoDao.class);
                UserInfoDao userInfoDao = userInfo.get(0);
                String email = userInfoDao.getEmail();
                String password = userInfoDao.getPassword();
                String phone = userInfoDao.getPhone();
                String picUrl = userInfoDao.getPicUrl();

                // The whole table is replaced by one new row holding the copied fields plus the
                // new name; other fields of the old row are not carried over.
                EPUtilsClass.getDb().deleteAll(UserInfoDao.class);
                UserInfoDao new_userInfo = new UserInfoDao();
                new_userInfo.setEmail(email);
                new_userInfo.setPassword(password);
                new_userInfo.setPhone(phone);
                new_userInfo.setPicUrl(picUrl);
                new_userInfo.setUsername(usernameStr);
                EPUtilsClass.getDb().save(new_userInfo);
                finish();
            } else if (code == 100044) {
                ShowToast.makeTextAnim(EPChangeUserNameActivity.this, R.string.ep_change_user_name_exits, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            } else {
                ShowToast.makeTextAnim(EPChangeUserNameActivity.this, R.string.ep_change_user_name_failed, Toast.LENGTH_SHORT, R.style.anim_view, R.drawable.ep_shape_toast__bg);
            }
        }
    }


}
