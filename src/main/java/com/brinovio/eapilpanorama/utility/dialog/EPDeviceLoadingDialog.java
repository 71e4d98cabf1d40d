package com.brinovio.eapilpanorama.utility.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.brinovio.eapilpanorama.R;

/**
 * Spinner shown while a camera request is running. Back cancels it (callers listen for that).
 */
public class EPDeviceLoadingDialog extends Dialog {

    public EPDeviceLoadingDialog(Context context) {
        super(context, R.style.MyDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole content is a spinner built in code, with no layout resource, message or
        // buttons.
        setContentView(new ProgressBar(getContext()));
    }
}
