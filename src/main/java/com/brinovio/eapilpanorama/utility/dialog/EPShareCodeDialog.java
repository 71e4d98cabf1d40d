package com.brinovio.eapilpanorama.utility.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;

/**
 * Shows a new share code: first button closes (doConfirm), second goes on to share it (doCancel).
 */
public class EPShareCodeDialog extends EPNotifyCommonDialog {

    /**
     * The message id given to the parent is a placeholder: the code replaces it.
     */
    public EPShareCodeDialog(Context context, String shareCode) {
        super(context, R.string.ep_tx_panorama_share_code, R.string.ep_tx_ok, R.string.ep_tx_share_code_send, 0, 0);
        setNotifyMessage(shareCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.ep_tx_dialog_notify_title)).setText(R.string.ep_tx_panorama_share_code);
    }

    /**
     * The first button (ep_tx_ok) maps to doConfirm and the second (ep_tx_share_code_send) to
     * doCancel, in the order the constructor gives them.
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
        void doCancel();

        void doConfirm();
    }
}
