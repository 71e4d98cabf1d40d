/*
 * Shows a timed wait while a device joins the network, in one of three modes taken from the
 * waitType extra. Mode 0's retry returns to the Wi-Fi input screen, mode 1 runs a SmartLink
 * search, and mode 2's retry simply closes. A CountDownTimer of waitTime seconds drives the round
 * progress bar and, on expiry, switches the screen to a failure state with retry and help
 * controls. Device results arrive as local broadcasts received only between onResume and onPause:
 * a state change ends the wait and opens the naming screen or closes, while bound or unknown
 * device messages raise dialogs.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.core.SmartLinkManager;
import com.brinovio.eapilpanorama.extendview.EPRoundProgressBar;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceHasBindedDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.utils.EPPriorityExecutor;
import org.brinovio.master.utils.BrinovioQRCode;

public class EPConWiWattingActivity extends BrinovioActivity implements EPDeviceHasBindedDialog.ConfirmClickListener {
    @ViewInject(click = "OnCancelClick", id = R.id.ep_lr_qr_left)
    RelativeLayout btn_back;
    @ViewInject(click = "OnCancelClick", id = R.id.ep_lr_qr_right)
    RelativeLayout btn_cancel;
    @ViewInject(id = R.id.ep_tx_conn_wifi_state)
    TextView tvStatus;
    @ViewInject(click = "OnCancelClick", id = R.id.ep_tx_conn_wifi_help)
    TextView wifiTx;
    @ViewInject(click = "OnCancelClick", id = R.id.tv_using_smart_link)
    TextView tvSmartLink;
    @ViewInject(click = "OnCancelClick", id = R.id.ep_btn_conn_wifi_again)
    Button configBtn;
    @ViewInject(id = R.id.ep_tx_chodev_middle)
    TextView tx_middle_title;
    @ViewInject(id = R.id.ep_round_progress_waitting)
    EPRoundProgressBar progressBar;
    @ViewInject(id = R.id.ep_img_conn_wifi_status)
    ImageView img_waitting;
    private CountDownTimer countDownTimer;
    /**
     * Invoked by SmartLinkManager when a search result changes; finish and startActivity are
     * posted with runOnUiThread, so the caller's thread does not matter. It is attached only in
     * mode 1 and detached in onPause.
     */
    private final SmartLinkManager.SearchDevCallback searchDevCallback = new SmartLinkManager.SearchDevCallback() {
        @Override
        public void OnSearchDEevResultChange() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                    startActivity(new Intent(EPConWiWattingActivity.this, EPSmartLinkDevListActivity.class));
                }
            });
        }
    };

    private LocalBroadcastManager localBroadcastManager;
    private EPNotifyCommonDialog appleDialog;
    ;
    private IntentFilter DeviceFilter;
    private EPDeviceHasBindedDialog bindedDialog;
    private EPDeviceHasBindedDialog unknowDialog;

    /**
     * True when launched with the from_ap extra: retry then just closes this screen, and the
     * timeout keeps the switch-method link hidden.
     */
    boolean isFromAP = false;
    /**
     * onCreate resets any value other than 0, 1 or 2 to 0, so every later branch sees only those
     * three modes.
     */
    int waitType = 0;
    /**
     * Timeout in seconds, also used as the progress bar maximum, so each tick advances the bar by
     * one unit.
     */
    int waitTime = 90;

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
        // Pairs with the registration in onResume; the search callback is detached while paused
        // and reattached by onResume in mode 1.
        localBroadcastManager.unregisterReceiver(deviceReceiver);
        SmartLinkManager.getInstance().setCallback(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a pending onFinish from updating views after the activity is
        // destroyed.
        stopCountDownTimer();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_connect_wifi_waitting);
        String deviceType = getIntent().getStringExtra("devType");
        isFromAP = getIntent().getBooleanExtra("from_ap", false);
        waitType = getIntent().getIntExtra("waitType", 0);
        if (waitType != 0 && waitType != 1 && waitType != 2)
            waitType = 0;
        EPNavHelpUtils.initState(this);
        tx_middle_title.setText(R.string.ep_tx_device_add);
        btn_cancel.setVisibility(View.GONE);
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        DeviceFilter = new IntentFilter();
        DeviceFilter.addAction("get_device_nums");
        DeviceFilter.addAction("EP_MESSAGE_DEVICE_STATE_CHANGE");
        DeviceFilter.addAction("EP_MESSAGE_DEVICE_HAS_BINDED");
        DeviceFilter.addAction("EP_MESSAGE_DEVICE_UNKNOWN");
        // Mode 0 hides the switch-method link until the timeout reveals it; the other modes leave
        // its visibility as the layout sets it.
        if (waitType == 0) {
            tvStatus.setText(R.string.ep_tx_wifi_connectting);
            tvSmartLink.setText(R.string.using_smart_link);
            configBtn.setText(R.string.ep_tx_conn_again);
            tvSmartLink.setVisibility(View.INVISIBLE);
        } else if (waitType == 1) {
            tvStatus.setText(R.string.smart_link_searching);
            tvSmartLink.setText(R.string.using_qr_link);
            configBtn.setText(R.string.smart_link_search_retry);
            // The callback is attached before the search starts, so an early result is delivered
            // to this screen.
            SmartLinkManager.getInstance().setCallback(searchDevCallback);
            SmartLinkManager.getInstance().start();
        } else {
            tvStatus.setText(R.string.smart_link_connecting);
            tvSmartLink.setText(R.string.using_qr_link);
            configBtn.setText(R.string.ep_tx_conn_again);
        }
        // Progress runs from 0 to waitTime and counts elapsed seconds.
        progressBar.setMax(waitTime);
        startCountDownTime(waitTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Broadcasts are received only while the screen is in front. Mode 1's search callback is
        // reattached here because onPause cleared it.
        localBroadcastManager.registerReceiver(deviceReceiver, DeviceFilter);
        if (waitType == 1) {
            SmartLinkManager.getInstance().setCallback(searchDevCallback);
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
            case R.id.ep_tx_conn_wifi_help: {
                Intent intent = new Intent(this, EPActivityHelpContent.class);
                intent.putExtra("questType", EPConstantValue.QuestType.PANOC_WIFI_ERROR.name());
                startActivity(intent);
                break;
            }
            // In mode 0 the switch-method link opens SmartLink setup. In modes 1 and 2 it builds a
            // QR code from SmartLinkManager's network on the executor and moves on to the QR
            // screen.
            case R.id.tv_using_smart_link: {
                if (waitType == 0) {
                    finish();
                    startActivity(new Intent(this, EPSmartLinkStartActivity.class));
                } else if (waitType == 1 || waitType == 2) {
                    EPApplication.getInstance().getExecutor().execute(
                            new EPPriorityExecutor.EPPriorityRunnable(EPPriorityExecutor.EPRunnablePriority.HIGH, new QRRunnable()));
                }
                break;
            }
            // Retry closes the screen whenever isFromAP is set. Otherwise mode 0 goes back to the
            // input screen, mode 1 resets the view and restarts both timer and search in place,
            // and mode 2 closes.
            case R.id.ep_btn_conn_wifi_again:
                if (isFromAP) {
                    finish();
                } else {
                    if (waitType == 0) {
                        Intent intent = new Intent(this, EPConWiInputSerialActivity.class);
                        // If EPConWiInputSerialActivity is already in the task, CLEAR_TOP removes
                        // the activities above it, including this one, instead of stacking a new
                        // copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else if (waitType == 1) {
                        tvStatus.setText(R.string.smart_link_searching);
                        tvSmartLink.setText(R.string.using_qr_link);
                        configBtn.setText(R.string.smart_link_search_retry);
                        img_waitting.setImageResource(R.drawable.ep_wifi_connect_ing_bg);
                        configBtn.setVisibility(View.GONE);
                        wifiTx.setVisibility(View.GONE);
                        if (!isFromAP) {
                            tvSmartLink.setVisibility(View.INVISIBLE);
                        }
                        progressBar.setMax(waitTime);
                        // Restarts the full waitTime countdown, so the progress begins again from
                        // zero alongside the new search.
                        startCountDownTime(waitTime);
                        SmartLinkManager.getInstance().start();
                    } else if (waitType == 2) {
                        finish();
                    }
                }
                break;
            case R.id.ep_lr_qr_left:
                // Back asks for confirmation. Quitting stops the SmartLink search in mode 1 before
                // closing, cancel only dismisses, and the dialog is built once and reused.
                if (!EPNoFastClickUtils.isFastClick()) {
                    if (appleDialog == null) {
                        appleDialog = new EPNotifyCommonDialog(this, R.string.ep_tx_qr_waitting_message, R.string.quit, R.string.cancel,
                                R.color.red, R.color.ep_color_common_first);
                        appleDialog.setCanceledOnTouchOutside(false);
                        appleDialog.setCancelable(false);
                        appleDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                            @Override
                            public void doFirst() {
                                if (appleDialog != null && appleDialog.isShowing()) {
                                    appleDialog.dismiss();
                                }
                                if (waitType == 1) {
                                    SmartLinkManager.getInstance().stop();
                                }
                                finish();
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
                break;
            case R.id.ep_lr_qr_right:
                finish();
                break;
            default:
                break;
        }
    }

    private void stopCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void startCountDownTime(long time) {
        // Progress is the number of whole elapsed seconds. With time 90 and 75,400 ms left, the
        // integer division gives 75 and the bar is set to 15.
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Updates are skipped once the activity is finishing, so no tick touches a
                    // closing screen.
                    if (!isFinishing()) {
                        progressBar.setProgress((int) time - (int) millisUntilFinished / 1000);
                    }
                }
            });
            }

            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On timeout the screen flips to its failure state, showing the failure
                        // image, retry and help, with status text chosen by mode. Only mode 1 also
                        // stops the SmartLink search.
                        progressBar.switchFailedView();

                        img_waitting.setImageResource(R.drawable.ep_wifi_connect_fail_bg);
                        configBtn.setVisibility(View.VISIBLE);
                        wifiTx.setVisibility(View.VISIBLE);
                        // When launched from AP mode, the switch-method link stays hidden even
                        // after failure.
                        if (!isFromAP) {
                            tvSmartLink.setVisibility(View.VISIBLE);
                        }
                        if (waitType == 0) {
                            tvStatus.setText(R.string.ep_tx_register_failed);
                        } else if (waitType == 1) {
                            tvStatus.setText(R.string.smart_link_search_failed);
                            SmartLinkManager.getInstance().stop();
                        } else {
                            tvStatus.setText(R.string.ep_tx_register_failed);
                        }
                    }
                });
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onConfirmClick() {
        if (bindedDialog != null) {
            bindedDialog.dismiss();
        }
        Intent intent = new Intent(this, EPChooseDeviceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Every state change stops the timer first, so a later onFinish cannot overwrite the
            // result with the failure view.
            if ("EP_MESSAGE_DEVICE_STATE_CHANGE".equals(intent.getAction())) {
                stopCountDownTimer();
                // -3 is the default when the "state" extra is missing, so a state broadcast
                // without it closes the screen just like codes 1 and 2.
                int code = intent.getIntExtra("state", -3);
                if (code == 1 || code == 2 || code == -3) {
                    finish();
                } else {
                    boolean isBindSuccess = false;
                    // Only code 0 counts as success. For example, code 5 is neither a close code
                    // nor success, so the screen simply finishes after 500 ms.
                    if (code == 0) {
                        isBindSuccess = true;
                    }
                    if (isBindSuccess && !isFinishing()) {
                        progressBar.setProgress(100);
                    }

                    final boolean finalIsBindSuccess = isBindSuccess;
                    // The 500 ms delay keeps the success progress on screen briefly before the
                    // naming screen opens or the activity closes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (finalIsBindSuccess) {
                                String uuid = intent.getStringExtra("uuid");
                                // The device uuid from the broadcast goes to the naming screen;
                                // this activity is not finished on this path.
                                EPNamedCUActivity.intentTo(EPConWiWattingActivity.this, uuid, 0);
                            } else {
                                finish();
                            }
                        }
                    }, 500);
                }
            } else if (intent.getAction().equals("EP_MESSAGE_DEVICE_HAS_BINDED")) {
                // The already-bound dialog is built once and reused. Cancelling it closes this
                // screen, and confirming goes through onConfirmClick.
                EPConWiWattingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bindedDialog == null) {
                            bindedDialog = new EPDeviceHasBindedDialog(EPConWiWattingActivity.this, 0);
                            bindedDialog.setConfirmClickListener(EPConWiWattingActivity.this);
                            bindedDialog.setCanceledOnTouchOutside(false);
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
            } else if (intent.getAction().equals("EP_MESSAGE_DEVICE_UNKNOWN")) {
                if (unknowDialog == null) {
                    // Confirming goes to device selection, and cancelling closes this screen.
                    unknowDialog = new EPDeviceHasBindedDialog(EPConWiWattingActivity.this, 1);
                    unknowDialog.setConfirmClickListener(EPConWiWattingActivity.this);
                    unknowDialog.setCanceledOnTouchOutside(false);
                    unknowDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                }
                unknowDialog.show();
            }
        }
    };

    private Bitmap generateQRMap() {
        // Reads the network from the SmartLinkManager singleton, to which the input screen passes
        // the pair through setParam. It stores the pair for later prefill before encoding.
        EPUtilsClass.setWifiStorage(SmartLinkManager.getInstance().ssid, SmartLinkManager.getInstance().pwd);
        Bitmap bitmap = BrinovioQRCode.generateQRCode(this, SmartLinkManager.getInstance().ssid, SmartLinkManager.getInstance().pwd,
                EPUtilsClass.getToken());
        return bitmap;
    }

    private class QRRunnable implements Runnable {
        @Override
        public void run() {
            final Bitmap bitmap = generateQRMap();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a non-null bitmap leaves this screen, opening the QR screen with an
                    // empty device type; a null result changes nothing.
                    if (bitmap != null) {
                        finish();
                        EPAddDevQRActivity.intentTo(EPConWiWattingActivity.this, bitmap, "");
                    }
                }
            });
        }
    }
}
