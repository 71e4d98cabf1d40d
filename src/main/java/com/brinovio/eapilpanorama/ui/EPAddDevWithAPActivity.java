/*
 * Guides the user to join a camera's own Wi-Fi access point and then opens local playback over
 * that network. checkStatus is the core step. It checks the current Wi-Fi SSID, asks the device at
 * AP_IP for its serial number, and, when called from the confirm button, fetches a device template
 * and starts EPLocalPlayActivity with it. onResume calls checkStatus(false) to quietly fill in the
 * fields, and the button calls checkStatus(true) for the full flow with loading and error
 * feedback. If the phone is not on a matching network, the button shows a notice dialog instead.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.CGI;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

public class EPAddDevWithAPActivity extends BrinovioActivity {
    @ViewInject(click = "OnCancelClick", id = R.id.ep_lr_qr_left)
    RelativeLayout btn_back;
    @ViewInject(click = "OnCancelClick", id = R.id.ep_lr_qr_right)
    RelativeLayout btn_cancel;
    @ViewInject(id = R.id.ep_input_wifi_name)
    TextView tx_current_wifi;
    @ViewInject(id = R.id.ep_input_wifi_password)
    TextView edit_wifi_pwd;
    @ViewInject(id = R.id.ep_tx_chodev_middle)
    TextView tx_middle_title;
    @ViewInject(click = "OnCancelClick", id = R.id.ep_tx_change_wifi)
    TextView text_change;
    @ViewInject(click = "OnCancelClick", id = R.id.ep_btn_wifi_ok)
    Button btn_generate_qr;
    private EPNotifyCommonDialog appleDialog;
    /**
     * Read once when the class loads: the "ep.ap.ip" system property if set, otherwise the literal
     * default. The same address is used for both CGI calls and the playback URL.
     */
    private static final String AP_IP = System.getProperty("ep.ap.ip", "192.168.222.1");

    private View loadingView;

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps a showing dialog from outliving the activity's
        // window.
        dismissDialog();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dev_with_ap);
        EPNavHelpUtils.initState(this);
        btn_cancel.setVisibility(View.GONE);
        tx_middle_title.setText(R.string.ep_tx_device_add);
        loadingView = findViewById(R.id.ep_lr_local_loading);

    }

    /**
     * The dialog is created lazily and reused; it cannot be cancelled by back or outside touch, so
     * only its buttons close it, and both just dismiss it.
     */
    private void showDialog() {
        if (appleDialog == null) {
            appleDialog = new EPNotifyCommonDialog(this, R.string.ep_tx_wifi_connect, R.string.ep_know, -1, R.color.ep_color_common_first,0);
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
        }
        appleDialog.show();
    }

    private void goToWifiSet() {
        Intent wifiIntent = null;
        // On SDK levels above 10 this opens the general settings page, otherwise the wireless
        // settings page; on return, onResume runs checkStatus(false) again and refreshes the
        // fields.
        if (Build.VERSION.SDK_INT > 10) {
            wifiIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        } else {
            wifiIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        }
        startActivityForResult(wifiIntent, 100);
    }
    private void dismissDialog() {
        if (appleDialog != null && appleDialog.isShowing()) {
            appleDialog.dismiss();
        }
    }

    public void OnCancelClick(View v) {
        switch(v.getId()){
            case R.id.ep_tx_change_wifi:
                goToWifiSet();
                break;
            case R.id.ep_btn_wifi_ok:
                // Presses that the helper reports as too fast are ignored, so one tap cannot start
                // two device lookups.
                if(!EPNoFastClickUtils.isFastClick()){
                    checkStatus(true);
                }
                break;
            case R.id.ep_lr_qr_left:
                finish();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A silent check: with gotoplay false, failures show nothing and success only fills the
        // SSID and password fields.
        checkStatus(false);

    }

    /**
     * gotoplay selects the full flow: it shows and hides the loading view, toasts on failure and
     * continues to the template fetch; otherwise only the fields are filled.
     */
    private void checkStatus(boolean gotoplay){
        final String wifi_ssid = EPUtilsClass.getConnectWifiSsid(this);
        // All three must hold: Wi-Fi connected, a non-empty SSID, and an SSID starting with the
        // fixed prefix; for example, an empty SSID falls through to the dialog when gotoplay is
        // true.
        if(EPCommonMethod.isWifiConnected(this)&&!TextUtils.isEmpty(wifi_ssid)&&wifi_ssid.startsWith("OPSSEE")) {
            if(gotoplay) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // The callback may run off the UI thread, so view updates are posted with
            // runOnUiThread, while the template request below is issued directly from the
            // callback.
            CGI.getSnInfo(AP_IP, new CGI.OnGetSnInfoCallback() {
                @Override
                public void onSnCallback(final String sn) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty serial means the device did not answer usefully; with
                            // gotoplay false this case shows nothing.
                            if(TextUtils.isEmpty(sn)) {
                                if(gotoplay) {
                                    loadingView.setVisibility(View.GONE);
                                    ShowToast.makeTextAnim(EPAddDevWithAPActivity.this, R.string.connect_mode_wifi_connect_failed, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                                }
                            }else {
                                tx_current_wifi.setText(sn);
                                // On success the password field is always set to this fixed
                                // literal, whatever the user typed.
                                edit_wifi_pwd.setText("12345678");
                            }
                        }
                    });

                    // Runs only for a non-empty serial in the full flow, after the UI runnable has
                    // been posted but not necessarily run.
                    if(!TextUtils.isEmpty(sn)&&gotoplay) {
                        CGI.getDevTemplate(EPAddDevWithAPActivity.this, AP_IP, new CGI.OnGetInfoCallback() {
                            @Override
                            public void OnResult(final Object info) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingView.setVisibility(View.GONE);
                                        // Only a non-empty String counts as a template; null or
                                        // any other type hides the loading view and shows the same
                                        // failure toast.
                                        if (info != null && info instanceof String && !TextUtils.isEmpty((String) info)) {
                                            startActivity(EPLocalPlayActivity.newIntentWithLan(EPAddDevWithAPActivity.this, "brinovio://" + AP_IP, wifi_ssid, sn, (String) info, true));
                                        } else {
                                            ShowToast.makeTextAnim(EPAddDevWithAPActivity.this, R.string.connect_mode_wifi_connect_failed, 2000, R.style.anim_view, R.drawable.ep_shape_toast__bg);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }else if(gotoplay) {
            showDialog();
        }
    }
}
