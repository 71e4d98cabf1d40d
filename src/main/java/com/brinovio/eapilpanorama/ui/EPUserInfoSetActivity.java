/*
 * Shows the user's name, phone and e-mail from the first stored UserInfoDao row and opens the
 * screen that edits each one. Phone and e-mail rows open a bind screen when the value is empty and
 * a change screen otherwise, each with its own request code. onActivityResult copies the returned
 * value into the matching field, and showInfo redraws all three rows. Only the fields change here;
 * nothing in this class writes them back to the database.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.UserInfoDao;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import java.util.List;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

/**
 * Personal information of the logged-in user: nickname, password, phone and e-mail, each row
 * opening the screen that changes it on the server.
 */
public class EPUserInfoSetActivity extends BrinovioActivity {

    /**
     * Separate codes for bind and change let onActivityResult apply each screen's own success code
     * and extra key.
     */
    private static final int REQUEST_USERNAME = 1;
    private static final int REQUEST_BIND_PHONE = 2;
    private static final int REQUEST_CHANGE_PHONE = 3;
    private static final int REQUEST_BIND_MAIL = 4;
    private static final int REQUEST_CHANGE_MAIL = 5;

    @ViewInject(id = R.id.ep_lr_nav_local_back, click = "onClick")
    private RelativeLayout lr_back;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton imgbtn_share;
    @ViewInject(id = R.id.epl_user_info_name, click = "onClick")
    private LinearLayout epl_name;
    @ViewInject(id = R.id.ep_tx_user_info_name)
    private TextView tx_name;
    @ViewInject(id = R.id.epl_user_info_pwd, click = "onClick")
    private LinearLayout epl_pwd;
    @ViewInject(id = R.id.epl_user_info_phone, click = "onClick")
    private LinearLayout epl_phone;
    @ViewInject(id = R.id.ep_tx_user_info_phone)
    private TextView tx_phone;
    @ViewInject(id = R.id.epl_user_info_mail, click = "onClick")
    private LinearLayout epl_mail;
    @ViewInject(id = R.id.ep_tx_user_info_mail)
    private TextView tx_mail;

    /**
     * These stay null when no user row is stored, which shows the bind labels and routes to the
     * bind screens.
     */
    private String username;
    private String phone;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_user_info);
        tx_title.setText(R.string.ep_scr_tx_user_info);
        imgbtn_share.setVisibility(View.GONE);
        // Only the first row is read; more rows are ignored.
        List<UserInfoDao> userInfoDaos = EPUtilsClass.getDb().findAll(UserInfoDao.class);
        if (userInfoDaos.size() > 0) {
            username = userInfoDaos.get(0).getUsername();
            phone = userInfoDaos.get(0).getPhone();
            email = userInfoDaos.get(0).getEmail();
        }
        showInfo();
    }

    /**
     * An empty phone or e-mail shows the bind label instead, and its row opens the bind screen
     * rather than the change screen.
     */
    private void showInfo() {
        tx_name.setText(username);
        if (phone == null || phone.isEmpty()) {
            tx_phone.setText(R.string.ep_tx_bing_phone);
        } else {
            tx_phone.setText(phone);
        }
        if (email == null || email.isEmpty()) {
            tx_mail.setText(R.string.ep_bind_mail);
        } else {
            tx_mail.setText(email);
        }
    }

    public void onClick(View view) {
        // Back is checked before the fast-click filter so it always closes the screen.
        if (view == lr_back) {
            finish();
            return;
        }
        if (EPNoFastClickUtils.isFastClick()) {
            return;
        }
        if (view == epl_name) {
            Intent intent = new Intent(this, EPChangeUserNameActivity.class);
            intent.putExtra("username", username);
            startActivityForResult(intent, REQUEST_USERNAME);
        } else if (view == epl_pwd) {
            // Started without a result, since the password is not shown here.
            startActivity(new Intent(this, EPChangePassWordActivity.class));
        } else if (view == epl_phone) {
            if (phone == null || phone.isEmpty()) {
                startActivityForResult(new Intent(this, EPActivityBindPhone.class), REQUEST_BIND_PHONE);
            } else {
                startActivityForResult(new Intent(this, EPActivityChangeBindPhone.class), REQUEST_CHANGE_PHONE);
            }
        } else if (view == epl_mail) {
            if (email == null || email.isEmpty()) {
                startActivityForResult(new Intent(this, EPBindMailActivity.class), REQUEST_BIND_MAIL);
            } else {
                startActivityForResult(new Intent(this, EPChangeBindEmailActivity.class), REQUEST_CHANGE_MAIL);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful bind, the field is no longer empty, so the next tap on that row opens
        // the change screen.
        switch (requestCode) {
            case REQUEST_USERNAME:
                if (resultCode == RESULT_OK) {
                    // The key read back is "userName", not the "username" key sent in the intent.
                    username = data.getStringExtra("userName");
                }
                break;
            case REQUEST_BIND_PHONE:
            case REQUEST_CHANGE_PHONE:
                if (resultCode == RESULT_OK) {
                    phone = data.getStringExtra("new_phone");
                }
                break;
            case REQUEST_BIND_MAIL:
                // A successful bind is reported as RESULT_FIRST_USER with "email".
                if (resultCode == RESULT_FIRST_USER) {
                    email = data.getStringExtra("email");
                }
                break;
            case REQUEST_CHANGE_MAIL:
                // The change screen reports success with RESULT_OK, unlike the bind screen.
                if (resultCode == RESULT_OK) {
                    email = data.getStringExtra("email");
                }
                break;
            default:
                break;
        }
        // Redrawn for every result, cancelled ones included, which just shows the same values
        // again.
        showInfo();
    }
}
