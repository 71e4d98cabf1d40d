/*
 * Firmware-upgrade prompt built on EPNotifyCommonDialog. The constructor passes the title, the two
 * button labels and two color ids to the parent. setClicklistener converts the parent's first and
 * second button callbacks into doConfirm and doCancel.
 */
package com.brinovio.eapilpanorama.utility.dialog;

import android.content.Context;

import com.brinovio.eapilpanorama.R;

/**
 * Asks whether to upgrade the camera firmware: first button upgrades (doConfirm), second cancels
 * (doCancel).
 */
public class EPUpdateDialog extends EPNotifyCommonDialog {

    public EPUpdateDialog(Context context) {
        super(context, R.string.ep_tx_upgrade_camera, R.string.ep_tx_upgrade, R.string.ep_tx_cancel,
                R.color.ep_theme_color, R.color.red);
    }

    /**
     * The caller's listener is wrapped so that the parent sees only its own interface. If the
     * listener is null, nothing fails here; the first button click throws instead.
     */
    public void setClicklistener(final ClickListenerInterface clickListenerInterface) {
        super.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
            @Override
            public void doFirst() {
                clickListenerInterface.doConfirm();
            }

            @Override
            public void doSecond() {
                clickListenerInterface.doCancel();
            }
        });
    }

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();
    }
}
