/*
 * Shows a firmware update dialog in one of two modes fixed at construction. While updating, it
 * shows a loading text, an animated indicator and a notice, and hides the result line. Otherwise
 * it shows only the result line, with the success text in opaque black or the failure text in
 * opaque red. isSuccess is read only when not updating.
 */
package com.brinovio.eapilpanorama.utility.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.wang.avi.AVLoadingIndicatorView;

public class EPFirmUpdateLoadingDialog extends Dialog {

    private Context context;
    private boolean isUpdate;
    /**
     * Ignored when isUpdate is true, because the result line is hidden then.
     */
    private boolean isSuccess;
    private TextView firstView, thirdView, fourthView;
    private AVLoadingIndicatorView secondView;

    public EPFirmUpdateLoadingDialog(Context context, boolean isUpdate, boolean isSuccess) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.isUpdate = isUpdate;
        this.isSuccess = isSuccess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.ep_view_firmware_update, null);
        setContentView(view);
        firstView = (TextView) findViewById(R.id.ep_text_loading_firmware);
        secondView = (AVLoadingIndicatorView) findViewById(R.id.ep_progress_loading_firmware);
        thirdView = (TextView) findViewById(R.id.ep_text_firmware_notify);
        fourthView = (TextView) findViewById(R.id.ep_text_firmware_result);
        // The three progress views share one condition and the result line uses its opposite, so
        // exactly one group is visible.
        firstView.setVisibility(isUpdate ? View.VISIBLE : View.GONE);
        secondView.setVisibility(isUpdate ? View.VISIBLE : View.GONE);
        thirdView.setVisibility(isUpdate ? View.VISIBLE : View.GONE);
        fourthView.setVisibility(!isUpdate ? View.VISIBLE : View.GONE);
        if (!isUpdate) {
            if (isSuccess) {
                fourthView.setText(R.string.ep_tx_pano_device_update_success);
                // The color is an ARGB int: 0xFF000000 is opaque black and 0xFFFF0000 is opaque
                // red.
                fourthView.setTextColor(0xFF000000);
            } else {
                fourthView.setText(R.string.ep_tx_pano_device_update_failed);
                fourthView.setTextColor(0xFFFF0000);
            }
        }
        // Sized after the mode is chosen, to 70% of the screen width like the other dialogs here.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = (int) (d.widthPixels * 0.7); // 宽度为屏幕70%
        dialogWindow.setAttributes(lp);
    }

}
