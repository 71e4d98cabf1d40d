/*
 * Walks the remote play activity through a three-step reconnect prompt, where each invokeDialog
 * call first closes any dialog that is showing and then builds the dialog for the current step.
 * Step 0 shows a notice, calls reconnDevice at once and moves to step 1. Step 1 offers a retry
 * button that calls reconnDevice again and moves to step 2. Step 2 shows a final dialog whose
 * button finishes the activity, and it is shown again on every later call until resetStep puts the
 * sequence back to step 0. Cancelling any of the dialogs finishes the activity.
 */
package com.brinovio.eapilpanorama.extendview;

import android.content.DialogInterface;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.ui.EPRemotePlayActivity;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;

import java.lang.ref.WeakReference;

public class EPReconnectViewHelper {
    /**
     * Held weakly, so the helper alone does not keep the activity reachable; every step reads it
     * again and does nothing if it is gone or finishing.
     */
    private WeakReference<EPRemotePlayActivity> weakReference;

    /**
     * Current stage, 0 to 2. It advances only after step 0 has been shown and after the step 1
     * retry is pressed, so a call made while the activity is unavailable leaves it unchanged.
     */
    private int step = 0;

    private EPNotifyCommonDialog notifyCommonDialog;

    public EPReconnectViewHelper(EPRemotePlayActivity activity) {
        weakReference = new WeakReference<>(activity);
    }

    /**
     * Call before a new connection attempt so that the next invokeDialog starts again at the first
     * notice.
     */
    public void resetStep() {
        step = 0;
        destoryDialog();
    }

    /**
     * The field is cleared only when the dialog is showing; a dialog that was already dismissed
     * stays referenced until it is replaced.
     */
    public void destoryDialog() {
        if (notifyCommonDialog != null && notifyCommonDialog.isShowing()) {
            notifyCommonDialog.dismiss();
            notifyCommonDialog = null;
        }

    }

    /**
     * Closing the previous dialog first means at most one reconnect dialog is showing at a time.
     */
    public void invokeDialog() {
        if (notifyCommonDialog != null && notifyCommonDialog.isShowing()) {
            notifyCommonDialog.dismiss();
            notifyCommonDialog = null;
        }
        switch (step) {
            case 0:
                EPRemotePlayActivity activity = weakReference.get();
                if (activity != null && !activity.isFinishing()) {
                    notifyCommonDialog = new EPNotifyCommonDialog(activity, R.string.ep_tx_reconnect_first,
                            -1, -1, 0, 0);
                    notifyCommonDialog.setTextSize(R.dimen.ep_tx_22_sp);
                    notifyCommonDialog.setCanceledOnTouchOutside(false);
                    // Back can cancel the dialog even though outside touches cannot, and
                    // cancelling leaves the screen.
                    notifyCommonDialog.setCancelable(true);
                    notifyCommonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (!activity.isFinishing()) {
                                // Only this first stage flags the back press on the activity
                                // before finishing it.
                                activity.setOnBackPressed(true);
                                activity.finish();
                            }
                        }
                    });
                    notifyCommonDialog.show();
                    // Step 0 starts the reconnect without waiting for the user; the dialog only
                    // reports that it is running.
                    activity.reconnDevice();
                    step = 1;
                }
                break;
            case 1:
                EPRemotePlayActivity act1 = weakReference.get();
                if (act1 != null && !act1.isFinishing()) {
                    notifyCommonDialog = new EPNotifyCommonDialog(act1, R.string.ep_tx_reconnect_second,
                            R.string.ep_tx_recon, -1, R.color.red, 0);
                    notifyCommonDialog.setTextSize(R.dimen.ep_tx_22_sp);
                    notifyCommonDialog.setCanceledOnTouchOutside(false);
                    notifyCommonDialog.setCancelable(true);
                    notifyCommonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (notifyCommonDialog != null && notifyCommonDialog.isShowing()) {
                                notifyCommonDialog.dismiss();
                            }
                            if (!act1.isFinishing()) {
                                act1.finish();
                            }
                        }
                    });
                    notifyCommonDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                        @Override
                        public void doFirst() {
                            if (notifyCommonDialog != null && notifyCommonDialog.isShowing()) {
                                notifyCommonDialog.dismiss();
                            }
                            // Retrying sets step 2, so the next invokeDialog shows the final
                            // failure dialog instead of offering another retry.
                            act1.reconnDevice();
                            step = 2;
                        }

                        @Override
                        public void doSecond() {
                        }
                    });
                    notifyCommonDialog.show();
                }
                break;
            case 2:
                EPRemotePlayActivity act2 = weakReference.get();
                if (act2 != null && !act2.isFinishing()) {
                    notifyCommonDialog = new EPNotifyCommonDialog(act2, R.string.ep_tx_reconnect_failed,
                            R.string.cancel, -1, R.color.red, 0);
                    notifyCommonDialog.setTextSize(R.dimen.ep_tx_22_sp);
                    notifyCommonDialog.setCanceledOnTouchOutside(false);
                    notifyCommonDialog.setCancelable(true);
                    notifyCommonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            if (notifyCommonDialog != null && notifyCommonDialog.isShowing()) {
                                notifyCommonDialog.dismiss();
                            }
                            if (!act2.isFinishing()) {
                                act2.finish();
                            }
                        }
                    });
                    notifyCommonDialog.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
                        @Override
                        public void doFirst() {
                            // The only action offered at this stage is leaving the screen; nothing
                            // here calls reconnDevice again.
                            if (notifyCommonDialog != null && notifyCommonDialog.isShowing()) {
                                notifyCommonDialog.dismiss();
                            }
                            if (!act2.isFinishing()) {
                                act2.finish();
                            }
                        }

                        @Override
                        public void doSecond() {
                        }
                    });
                    notifyCommonDialog.show();
                }
                break;
        }
    }
}
