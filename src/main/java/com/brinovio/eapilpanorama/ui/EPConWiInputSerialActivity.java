/*
 * Lets the user confirm the Wi-Fi network the phone is on, enter its password, and turn the pair
 * into a QR code for adding a device. Each resume re-reads the connected SSID and the password
 * stored for it, or shows a notice when Wi-Fi is off. Pressing the confirm button hands the pair
 * to SmartLinkManager and builds the QR bitmap on the app executor. The UI thread then opens
 * EPAddDevQRActivity with the bitmap, while other links open system settings or the sound-wave
 * setup screen.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.component.EPClearEditText;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.core.SmartLinkManager;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.ShowToast;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.utils.EPPriorityExecutor;
import org.brinovio.master.utils.BrinovioQRCode;

public class EPConWiInputSerialActivity extends BrinovioActivity implements View.OnClickListener {
    @ViewInject(click = "OnCancelClick", id = R.id.ep_lr_qr_left)
    RelativeLayout btn_back;
    @ViewInject(click = "OnCancelClick", id = R.id.ep_lr_qr_right)
    RelativeLayout btn_cancel;
    @ViewInject(id = R.id.ep_tx_chodev_middle)
    TextView tx_middle_title;
    @ViewInject(id = R.id.ep_btn_wifi_ok)
    Button btn_generate_qr;
    @ViewInject(id = R.id.ep_input_wifi_password)
    EPClearEditText edit_wifi_pwd;
    @ViewInject(id = R.id.ep_input_wifi_name)
    TextView tx_current_wifi;

    @ViewInject(click = "OnCancelClick", id = R.id.ep_tx_change_wifi)
    TextView text_change;

    @ViewInject(click = "OnCancelClick", id = R.id.ep_tx_sound_wave)
    TextView txSoundWave;

    /**
     * Set only in onResume when Wi-Fi is connected and stays null otherwise; onClick treats null
     * like an empty SSID and answers with a toast.
     */
    private String wifi_ssid;
    private String wifi_password;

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

    /**
     * Device type read from the launching intent's "devtype" extra, may be null when the extra is
     * absent, and is forwarded to the sound-wave and QR screens.
     */
    private String deviceInfoType;

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so a showing Wi-Fi notice does not outlive the
        // activity.
        dismissDialog();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_connect_wifi);
        EPNavHelpUtils.initState(this);
        // The confirm button has no click name in its @ViewInject, so it is routed to onClick here
        // rather than to OnCancelClick.
        btn_generate_qr.setOnClickListener(this);
        btn_cancel.setVisibility(View.GONE);
        tx_middle_title.setText(R.string.ep_tx_device_add);

        deviceInfoType = getIntent().getStringExtra("devtype");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the settings screen opened by
        // goToWifiSet, so the SSID and prefilled password follow whatever network is now
        // connected.
        if (!EPCommonMethod.isWifiConnected(this)) {
            showDialog();
        } else {
            wifi_ssid = EPUtilsClass.getConnectWifiSsid(this);
            tx_current_wifi.setText(wifi_ssid);
            // Prefills the password that generateQRMap saved for this SSID on an earlier attempt.
            String pwds = EPUtilsClass.getWifiStorage(wifi_ssid);
            edit_wifi_pwd.setText(pwds);
        }
    }

    /**
     * Created lazily by showDialog and then reused, so repeated resumes without Wi-Fi show the
     * same instance instead of building new ones.
     */
    private EPNotifyCommonDialog appleDialog;

    private void showDialog() {
        if (appleDialog == null) {
            appleDialog = new EPNotifyCommonDialog(this, R.string.ep_tx_wifi_connect, R.string.ep_know, -1,
                    R.color.ep_color_common_first, 0);
            appleDialog.setCanceledOnTouchOutside(false);
            // Back presses and outside touches do not close it; only its two buttons dismiss it.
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
        Intent intent;
        // Opens the general settings screen when the SDK level is above 10, and the wireless
        // settings screen otherwise.
        if (Build.VERSION.SDK_INT > 10) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        startActivityForResult(intent, 100);
    }

    private void dismissDialog() {
        if (appleDialog != null && appleDialog.isShowing()) {
            appleDialog.dismiss();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void OnCancelClick(View view) {
        switch (view.getId()) {
            case R.id.ep_tx_change_wifi:
                goToWifiSet();
                break;
            case R.id.ep_tx_sound_wave:
                // The fast-click check keeps a double tap from opening two sound-wave screens.
                if (!EPNoFastClickUtils.isFastClick()) {
                    Intent intent = new Intent(this, EPSoundWaveActivity.class);
                    intent.putExtra("devType", deviceInfoType);
                    startActivity(intent);
                }
                break;
            case R.id.ep_lr_qr_left:
                finish();
                break;
            default:
                break;
        }
    }

    private Bitmap generateQRMap() {
        // Saves the pair before encoding, so the next visit for this SSID prefills the password in
        // onResume.
        EPUtilsClass.setWifiStorage(wifi_ssid, wifi_password);
        Bitmap bitmap = BrinovioQRCode.generateQRCode(this, wifi_ssid, wifi_password, EPUtilsClass.getToken());
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ep_btn_wifi_ok:
                if (!EPNoFastClickUtils.isFastClick()) {
                    // The text is trimmed, so leading or trailing spaces in the typed password are
                    // not encoded or saved.
                    wifi_password = edit_wifi_pwd.getText().toString().trim();
                    if (wifi_ssid == null || wifi_ssid.isEmpty()) {
                        ShowToast.makeTextAnim(this, R.string.ep_tx_wifi_input_error, 2000, R.style.anim_view,
                                R.drawable.ep_shape_toast__bg);
                    } else {
                        SmartLinkManager.getInstance().setParam(wifi_ssid, wifi_password);
                        // The button stays disabled until the background task posts back, so
                        // repeated taps cannot queue several QR generations.
                        btn_generate_qr.setClickable(false);
                        EPApplication.getInstance().getExecutor().execute(
                                new EPPriorityExecutor.EPPriorityRunnable(EPPriorityExecutor.EPRunnablePriority.HIGH, new QRRunnable()));
                    }
                }
                break;
            default:
                break;
        }
    }

    private class QRRunnable implements Runnable {
        @Override
        public void run() {
            // Runs on an executor thread, so the button and navigation work that follows is posted
            // back with runOnUiThread.
            final Bitmap bitmap = generateQRMap();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btn_generate_qr.setClickable(true);
                    // A null bitmap only re-enables the button and leaves the user on this screen
                    // with no message.
                    if (bitmap != null) {
                        EPAddDevQRActivity.intentTo(EPConWiInputSerialActivity.this, bitmap, deviceInfoType);
                    }
                }
            });
        }
    }
}
