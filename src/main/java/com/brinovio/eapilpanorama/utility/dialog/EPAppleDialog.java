/*
 * Shows a titled two-button prompt whose title is a plain string and whose message and labels are
 * string resource ids. The hint string picks one of three layouts: null or empty shows the
 * message, "share" shows the message with a smaller message font and an enlarged, stretched,
 * fake-bold title, and any other value shows the code-entry view. getEditCode reads what was typed
 * into that view, and setEdit switches to code entry after creation. Button taps reach the
 * registered ClickListenerInterface through the inner listener.
 */
package com.brinovio.eapilpanorama.utility.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.pickerview.view.VertifyCode;

public class EPAppleDialog extends Dialog {

    private TextView title_tx, message_tx, first_tx, second_tx;
    /**
     * Holds text rather than a resource id, and is passed straight to setText.
     */
    private String titleId;
    private @StringRes
    int messageId;
    private @StringRes
    int firstId;
    private @StringRes
    int secondId;
    private View view;
    private Context context;
    private boolean isBold = false;
    /**
     * Zero means no override; init sets a button color only when this is nonzero.
     */
    private @ColorRes
    int firstColor = 0;
    private @ColorRes
    int secondColor = 0;
    private ClickListenerInterface clickListenerInterface;
    private String hint_tx;
    private String title;

    public EPAppleDialog(Context context, String TitleId, @StringRes  int MessageId, @StringRes  int FirstId, @StringRes  int SecondId,
                         String Hint_Message) {
        super(context, R.style.BrinovioDialogStyle);
        this.context = context;
        this.titleId = TitleId;
        this.messageId = MessageId;
        this.firstId = FirstId;
        this.secondId = SecondId;
        this.hint_tx = Hint_Message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // Views are looked up here during onCreate, so every field below is null before the dialog
        // is shown.
        view = LayoutInflater.from(context).inflate(R.layout.ep_dialog_invatincode_common, null);
        setContentView(view);
        title_tx = (TextView) view.findViewById(R.id.ep_tx_dialog_title);
        message_tx = (TextView) view.findViewById(R.id.ep_tx_dialog_message);
        first_tx = (TextView) view.findViewById(R.id.ep_btn_sport_setting_wifi);
        second_tx = (TextView) view.findViewById(R.id.ep_btn_sport_cancel);
        edit_invation_code = (VertifyCode) view.findViewById(R.id.ep_edit_dialog_invation_code);
        if (firstColor != 0)
            first_tx.setTextColor(context.getResources().getColor(firstColor));
        if (secondColor != 0)
            second_tx.setTextColor(context.getResources().getColor(secondColor));
        first_tx.setOnClickListener(new clickListener());
        second_tx.setOnClickListener(new clickListener());
        // Because titleId is a String, setText shows it as-is instead of resolving a resource.
        title_tx.setText(titleId);
        message_tx.setText(messageId);
        first_tx.setText(firstId);
        second_tx.setText(secondId);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = (int) (d.widthPixels * 0.7); // 宽度为屏幕70%
        dialogWindow.setAttributes(lp);
        if (hint_tx != null && !"".equals(hint_tx)) {
            // The exact value "share" keeps the message visible but restyles it; other non-empty
            // hints switch to code entry.
            if (hint_tx.equals("share")){
                edit_invation_code.setVisibility(View.GONE);
                message_tx.setVisibility(View.VISIBLE);
                // The single-argument setTextSize interprets 12 and 15 as scaled pixels (sp).
                message_tx.setTextSize(12);
                title_tx.setTextSize(15);
                // A scale of 2.2 draws each title glyph 2.2 times wider than normal.
                title_tx.setTextScaleX(2.2f);
                // Fake bold is applied to the title's paint, emboldening it without a bold
                // typeface.
                title_tx.getPaint().setFakeBoldText(true);
            }else {
                edit_invation_code.setVisibility(View.VISIBLE);
                message_tx.setVisibility(View.GONE);
            }
        } else {
            edit_invation_code.setVisibility(View.GONE);
            message_tx.setVisibility(View.VISIBLE);
        }
    }

    public void setFirstColor(@ColorRes int color) {
        firstColor = color;
    }

    public void setSecondColor(@ColorRes int color) {
        secondColor = color;
    }

    public void setBold(boolean isBold) {
        this.isBold = isBold;
    }

    public interface ClickListenerInterface {

        void doCancel();

        void doConfirm();
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                // The first button calls doCancel and the second calls doConfirm; other ids fall
                // through with no effect.
                case R.id.ep_btn_sport_setting_wifi:
                    if (clickListenerInterface != null) {
                        clickListenerInterface.doCancel();
                    }
                    break;
                case R.id.ep_btn_sport_cancel:
                    if (clickListenerInterface != null) {
                        clickListenerInterface.doConfirm();
                    }
                    break;
            }

        }

    }

    /**
     * Returns null when the dialog has not been created yet or the entered code is empty;
     * otherwise the code as typed.
     */
    public String getEditCode() {
        if (null != edit_invation_code) {
            String verificationCode = edit_invation_code.getVerificationCode();
            if (verificationCode.length() > 0)
                return verificationCode;
        }
        return null;
    }

    /**
     * Must be called only after the dialog is shown, because it uses view, which init assigns
     * during onCreate.
     */
    public void setEdit() {
        edit_invation_code = (VertifyCode) view.findViewById(R.id.ep_edit_dialog_invation_code);
        message_tx = (TextView) view.findViewById(R.id.ep_tx_dialog_message);
        edit_invation_code.setVisibility(View.VISIBLE);
        message_tx.setVisibility(View.GONE);
    }

    /**
     * May be null; onClick checks for it before each call.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private VertifyCode edit_invation_code;

}
