/*
 * Shows a device-pairing QR bitmap at full screen brightness and reacts to local broadcasts about
 * the device being added. intentTo stores the bitmap in a static field and starts the screen, and
 * onResume reads that field into the image view. The receiver is registered in onResume and
 * removed in onPause, so broadcasts are handled only while the screen is in the foreground. A
 * "device already bound" or "unknown device" broadcast shows a dialog, and an online state-change
 * broadcast opens the naming screen. A checkbox gates the next step, which opens the Wi-Fi waiting
 * screen.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPChangeLightHelper;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceHasBindedDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

public class EPAddDevQRActivity extends BrinovioActivity implements EPDeviceHasBindedDialog.ConfirmClickListener{

    @ViewInject(id = R.id.ep_img_scan_code)
    ImageView img_qr_code;
    @ViewInject(click = "OnCancelClick", id = R.id.ep_lr_qr_left)
    RelativeLayout btn_back;
    @ViewInject(click = "OnCancelClick", id = R.id.ep_lr_qr_right)
    RelativeLayout btn_cancel;
    @ViewInject(click = "OnQRClick", id = R.id.ep_btn_qr_next)
    Button btn_qr_waiting;
    @ViewInject(click = "OnQRClick", id = R.id.ep_chk_notice)
    CheckBox chk_notice;
    @ViewInject(click = "OnQRClick", id = R.id.ep_not_notice)
    TextView tx_not_notice;
    @ViewInject(id = R.id.ep_tx_chodev_middle)
    TextView tx_middle_title;
    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;
    /**
     * Holds the bitmap from the latest newIntent call, shared by every instance; onResume shows
     * whatever was stored last, so the static call must run before the screen resumes.
     */
    private static Bitmap QRMap;
    private EPDeviceHasBindedDialog bindedDialog;
    private EPDeviceHasBindedDialog knowDialog;
    /**
     * Handles the three actions added to intentFilter in onCreate; it receives only while
     * registered between onResume and onPause.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The three action checks are separate ifs, not an else chain, so each action is
            // tested on its own; the dialog work is posted with runOnUiThread.
            if (intent.getAction().equals("EP_MESSAGE_DEVICE_HAS_BINDED")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is built once, on the first broadcast, and reused afterwards,
                        // so repeated broadcasts reshow the same instance rather than stacking new
                        // ones.
                        if (bindedDialog == null) {
                            bindedDialog = new EPDeviceHasBindedDialog(EPAddDevQRActivity.this, 0);
                            bindedDialog.setCanceledOnTouchOutside(false);
                            bindedDialog.setConfirmClickListener(EPAddDevQRActivity.this);
                            // The dialog cannot be dismissed by touching outside it, but
                            // cancelling it (for example with the back key) closes this screen as
                            // well.
                            bindedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    finish();
                                }
                            });
                        }
                        bindedDialog.show();
                    }
                });
            }if (intent.getAction().equals("EP_MESSAGE_DEVICE_UNKNOWN")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same lazy, reused pattern as the bound-device dialog, built with type 1
                        // instead of 0 and sharing the same confirm listener.
                        if (knowDialog == null) {
                            knowDialog = new EPDeviceHasBindedDialog(EPAddDevQRActivity.this, 1);
                            knowDialog.setCanceledOnTouchOutside(false);
                            knowDialog.setConfirmClickListener(EPAddDevQRActivity.this);
                            knowDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    finish();
                                }
                            });
                        }
                        knowDialog.show();
                    }
                });
            } if (intent.getAction().equals("EP_MESSAGE_DEVICE_STATE_CHANGE")) {
                // A missing "state" extra yields -3, so only an explicit 0 counts as online; for
                // example, state 1 or no extra leaves the screen unchanged.
                int state = intent.getIntExtra("state",-3);
                boolean online = state==0;
                if(online) {
                    String uuid = intent.getStringExtra("uuid");
                    // Opens the naming screen for the reported uuid without finishing this one, so
                    // it stays in the back stack.
                    EPNamedCUActivity.intentTo(EPAddDevQRActivity.this, uuid,0);
                }

            }
        }
    };

    /**
     * The bitmap is not put into the Intent; it is written to the static QRMap as a side effect,
     * and only the device type travels as the "devType" extra.
     */
    private static Intent newIntent(Context context, Bitmap bitmap,String deviceTypes) {
        Intent intent = new Intent(context, EPAddDevQRActivity.class);
        intent.putExtra("devType", deviceTypes);
        QRMap = bitmap;
        return intent;
    }

    /**
     * The entry point for callers: it stores the bitmap and starts the activity from the given
     * context in one step.
     */
    public static void intentTo(Context context, Bitmap bitmap, String devType) {
        context.startActivity(newIntent(context, bitmap,devType));
    }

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
        // Balances the registerReceiver call in onResume; the two must stay paired or the receiver
        // is left registered.
        localBroadcastManager.unregisterReceiver(receiver);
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
        setContentView(R.layout.ep_activity_qr_scan);
        EPNavHelpUtils.initState(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The filter is built once here and reused by every registration in onResume.
        intentFilter = new IntentFilter();
        intentFilter.addAction("EP_MESSAGE_DEVICE_HAS_BINDED");
        intentFilter.addAction("EP_MESSAGE_DEVICE_UNKNOWN");
        intentFilter.addAction("EP_MESSAGE_DEVICE_STATE_CHANGE");
        tx_middle_title.setText(R.string.ep_tx_device_add);
        // Only the left back area stays visible; both areas route to OnCancelClick, which just
        // finishes.
        btn_cancel.setVisibility(View.GONE);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Registering here rather than in onCreate means broadcasts that arrive while the screen
        // is paused are not handled.
        localBroadcastManager.registerReceiver(receiver, intentFilter);
        // Passes the top of Android's 0–255 screen brightness scale.
        EPChangeLightHelper.setBrightness(this, 255);
        // Reapplied on every resume, so the image follows the latest bitmap stored by intentTo.
        img_qr_code.setImageBitmap(QRMap);

    }

    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void OnCancelClick(View v) {
        finish();
    }


    public void OnQRClick(View v) {
        switch (v.getId()) {
            // Toggling the checkbox only restyles the next button (enabled versus disabled look);
            // the actual gate is the isChecked test in the next-button case.
            case R.id.ep_chk_notice:
                if (chk_notice.isChecked()) {
                    btn_qr_waiting.setBackground(getResources().getDrawable(R.drawable.shape_ep_connect_normal));
                    btn_qr_waiting.setTextColor(getResources().getColor(R.color.ep_theme_color));
                } else {
                    btn_qr_waiting.setBackground(getResources().getDrawable(R.drawable.shape_ep_connect_disabled));
                    btn_qr_waiting.setTextColor(getResources().getColor(R.color.ep_small_text_color));
                }
                break;
            case R.id.ep_btn_qr_next:
                // While the box is unchecked, pressing next does nothing.
                if(chk_notice.isChecked()){
                    Intent intent = new Intent(EPAddDevQRActivity.this, EPConWiWattingActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ep_not_notice:
                // The help screen is selected by the enum constant's name passed as "questType".
                Intent intent3 = new Intent(this, EPActivityHelpContent.class);
                intent3.putExtra("questType", EPConstantValue.QuestType.PANOC_ADD_QR_VOICE.name());
                startActivity(intent3);
                break;
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5) {
            if (grantResults.length > 0) {
            }
        }
    }

    @Override
    public void onConfirmClick() {
        // Only bindedDialog is dismissed here, even though knowDialog uses the same listener.
        if (bindedDialog != null) {
            bindedDialog.dismiss();
        }
        final Intent intent = new Intent(EPAddDevQRActivity.this, EPChooseDeviceActivity.class);
        // CLEAR_TOP returns to an existing device-chooser instance in the task and removes the
        // screens above it; finish then also removes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
