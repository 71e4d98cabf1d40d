/*
 * Sends home Wi-Fi credentials to the camera. doAddDev reads the SSID and password, refuses an
 * empty SSID with a notice, and otherwise calls CGI.setDevSTA on a background thread. The call
 * uses the ep.ap.ip system property (or a default) as the camera address, plus a token and the
 * current time zone. The result returns on the UI thread: success opens the waiting screen with
 * from_ap set and pops every tracked activity except EPChooseDeviceActivity, while failure shows a
 * notice. The appleDialog field holds whichever notice is on screen, and onDestroy dismisses it.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.CGI;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.utils.Utils;

public class EPWifiConfifActivity extends BrinovioActivity implements View.OnClickListener {
    private String gid;
    private EPClearEditText etName, etPWD;
    private View loadingView;
    private EPNotifyCommonDialog appleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epwifi_confif);
        findViewById(R.id.ep_lr_qr_left).setOnClickListener(this);
        findViewById(R.id.ep_btn_wifi_ok).setOnClickListener(this);
        findViewById(R.id.ep_lr_qr_right).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.ep_tx_chodev_middle)).setText(R.string.connect_mode_wifi_config);
        loadingView = findViewById(R.id.ep_lr_local_loading);
        etName = (EPClearEditText)findViewById(R.id.ep_input_wifi_name);
        etPWD = (EPClearEditText)findViewById(R.id.ep_input_wifi_password);
    }

    private void showNoticDialog(int strResId) {
        // 每次按传入的文字重新创建对话框
        dismissDialog();
        appleDialog = new EPNotifyCommonDialog(this, strResId, R.string.ep_know, -1, R.color.ep_color_common_first, 0);
        appleDialog.setCanceledOnTouchOutside(false);
        appleDialog.setCancelable(false);
        appleDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
            @Override
            public void doFirst() {
                if (appleDialog != null && appleDialog.isShowing()) {
                    appleDialog.dismiss();
                }
            }

            @Override
            public void doSecond() {
                if (appleDialog != null && appleDialog.isShowing()) {
                    appleDialog.dismiss();
                }
            }
        });
        appleDialog.show();
    }

    /**
     * Does nothing when no dialog exists or none is showing; the field keeps its reference
     * afterwards.
     */
    private void dismissDialog() {
        if (appleDialog != null && appleDialog.isShowing()) {
            appleDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a dialog from staying attached to an activity that is being
        // destroyed, which Android reports as a leaked window.
        dismissDialog();
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ep_btn_wifi_ok: {
                doAddDev();
                break;
            }
            case R.id.ep_lr_qr_left: {
                finish();
                break;
            }
        }
    }

    private void doAddDev() {
        // Both fields are trimmed, so leading and trailing spaces are never sent. Only the SSID
        // must be non-empty; an empty password is sent as it is.
        final String ssid = etName.getText().toString().trim();
        final String pwd = etPWD.getText().toString().trim();
        if (TextUtils.isEmpty(ssid)) {
            showNoticDialog(R.string.connect_mode_wifi_please_input);
            return;
        }
        // Shown before the thread starts and hidden on the UI thread whatever the outcome.
        loadingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread so the UI thread does not wait for the call. The
                // system property lets the camera address be set at run time instead of using the
                // default.
                final boolean succesed = CGI.setDevSTA(System.getProperty("ep.ap.ip", "192.168.222.1") , ssid, pwd, EPUtilsClass.getToken(), Utils.getCurrentTimeZone());
                // View changes after the call must run on the UI thread, so the result is passed
                // back through runOnUiThread.
                EPWifiConfifActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (succesed) {
                            // The waiting screen is started first, then the tracked activities
                            // other than the device chooser are popped, and then this screen
                            // finishes.
                            Intent intent = new Intent(EPWifiConfifActivity.this, EPConWiWattingActivity.class);
                            intent.putExtra("from_ap", true);
                            startActivity(intent);
                            EPActivityManager.getActivityManager().popAllActivityExceptOne(EPChooseDeviceActivity.class);
                            finish();
                        } else if (!isFinishing()) {
                            // A screen the user has left can show no dialog.
                            showNoticDialog(R.string.connect_mode_wifi_setwifi_failed);
                        }
                    }
                });
            }
        }).start();
    }
}
