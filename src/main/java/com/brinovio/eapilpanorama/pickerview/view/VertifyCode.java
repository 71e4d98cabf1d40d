/*
 * Text field that hands back the code it holds.
 */
package com.brinovio.eapilpanorama.pickerview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input field for a verification or invitation code.
 */
public class VertifyCode extends EditText {

    public VertifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getVerificationCode() {
        // Trimming drops leading and trailing spaces, so " 1234 " is returned as "1234".
        return getText().toString().trim();
    }
}
