/*
 * Shows a two-button prompt whose message and button labels come from string resource ids passed
 * to the constructor. The layout is inflated only in onCreate, so color setters take effect only
 * if called before the dialog is first shown. A non-empty hint string hides the message and shows
 * the code-entry view instead; the hint text itself is never displayed. Each button tap goes
 * through the inner click listener to the ClickListenerInterface from setClicklistener, which is
 * read on every click and may be set at any time.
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

public class AppleDialog extends Dialog {

    private TextView message_tx, first_tx, second_tx;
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
     * Zero means no color override; init applies a color only when the value is nonzero, so the
     * layout's own text color stays otherwise.
     */
    private @ColorRes
    int firstColor = 0;
    private @ColorRes
    int secondColor = 0;
    private String hint_tx;
    private AppleDialog.ClickListenerInterface clickListenerInterface;

    /**
     * Only stores the ids and hint; no view exists until onCreate runs init.
     */
    public AppleDialog(Context context, @StringRes  int MessageId, @StringRes  int FirstId, @StringRes  int SecondId,
                       String Hint_Message) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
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
        // Inflated with a null parent because the dialog window becomes the parent through
        // setContentView.
        view = LayoutInflater.from(context).inflate(R.layout.ep_dialog_common, null);
        setContentView(view);
        message_tx = (TextView) view.findViewById(R.id.ep_tx_dialog_message);
        first_tx = (TextView) view.findViewById(R.id.ep_btn_sport_setting_wifi);
        second_tx = (TextView) view.findViewById(R.id.ep_btn_sport_cancel);
        edit_invation_code = (VertifyCode) view.findViewById(R.id.ep_edit_dialog_invation_code);
        // Resource colors are resolved here, once, so changing firstColor after creation has no
        // visible effect.
        if (firstColor != 0)
            first_tx.setTextColor(context.getResources().getColor(firstColor));
        if (secondColor != 0)
            second_tx.setTextColor(context.getResources().getColor(secondColor));
        // Both buttons get a listener that dispatches on the clicked view's id rather than on
        // which instance was tapped.
        first_tx.setOnClickListener(new clickListener());
        second_tx.setOnClickListener(new clickListener());
        message_tx.setText(messageId);
        first_tx.setText(firstId);
        second_tx.setText(secondId);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // For example, a 1080 px wide screen gives a dialog width of (int)(1080 * 0.7) = 756 px.
        lp.width = (int) (d.widthPixels * 0.7); // 宽度为屏幕70%
        dialogWindow.setAttributes(lp);
        // Only whether hint_tx is null or empty matters here; its content selects between code
        // entry and plain message.
        if (hint_tx != null && !"".equals(hint_tx)) {
            edit_invation_code.setVisibility(View.VISIBLE);
            message_tx.setVisibility(View.GONE);
        } else {
            edit_invation_code.setVisibility(View.GONE);
            message_tx.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be called before the first show, because init reads firstColor once during onCreate.
     */
    public void setFirstColor(@ColorRes int color) {
        firstColor = color;
    }

    public void setSecondColor(@ColorRes int color) {
        secondColor = color;
    }

    /**
     * Stores the flag only; nothing in this class reads isBold.
     */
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
            // The first button calls doCancel and the second calls doConfirm; any other id is
            // ignored.
            int id = v.getId();
            switch (id) {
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
     * Passing null is allowed; taps then do nothing because onClick checks for null.
     */
    public void setClicklistener(AppleDialog.ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * Assigned in init, so it is null until the dialog has been created.
     */
    private VertifyCode edit_invation_code;

}
