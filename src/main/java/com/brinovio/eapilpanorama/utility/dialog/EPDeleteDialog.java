package com.brinovio.eapilpanorama.utility.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;

/**
 * Notice with a message and one button whose text is given.
 */
public class EPDeleteDialog extends EPNotifyCommonDialog {

    private String confirmText;

    /**
     * The string ids given to the parent are placeholders: the message and the button text
     * replace them.
     */
    public EPDeleteDialog(Context context, String message, String confirmText) {
        super(context, R.string.ep_know, R.string.ep_know, -1, 0, 0);
        setNotifyMessage(message);
        this.confirmText = confirmText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The button is looked up only after super.onCreate, so the parent's layout is in place
        // when its text is replaced.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.ep_btn_notify_common_first)).setText(confirmText);
    }

    /**
     * Adapts the parent's two-button listener: the first button calls doConfirm, and a click on
     * the second button does nothing.
     */
    public void setClicklistener(final ClickListenerInterface clickListenerInterface) {
        super.setClicklistener(new EPNotifyCommonDialog.ClickListenerInterface() {
            @Override
            public void doFirst() {
                clickListenerInterface.doConfirm();
            }

            @Override
            public void doSecond() {
            }
        });
    }

    public interface ClickListenerInterface {
        void doConfirm();
    }
}
