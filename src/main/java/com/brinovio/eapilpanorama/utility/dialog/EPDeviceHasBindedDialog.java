/*
 * Shows a single-confirm notice whose title and message depend on the type code. Type 9 gives the
 * login reminder with the logged-in-elsewhere message, type 0 the bind reminder with the
 * device-bound message, and any other value the bind reminder with the registration message. A
 * confirm tap calls the registered ConfirmClickListener only if EPNoFastClickUtils.isFastClick
 * reports false; the dialog never dismisses itself, so the listener must.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

public class EPDeviceHasBindedDialog extends Dialog {

    private TextView bindTiltle, bindMessage;
    private Context context;
    private int type;//0:绑定，1：注册
    private ConfirmClickListener confirmClickListener;
    private RelativeLayout bindConfirm;

    public EPDeviceHasBindedDialog(Context context, int type) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        // Read only in init, so changing the meaning requires a new instance.
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }


    /**
     * Can be set before or after showing, since the click handler reads the field on each tap.
     */
    public void setConfirmClickListener(ConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    private void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.ep_layout_dev_bind, null);
        setContentView(view);
        bindTiltle = (TextView) view.findViewById(R.id.ep_tx_dialog_title_bind);
        bindMessage = (TextView) view.findViewById(R.id.ep_tx_dialog_message_bind);
        bindConfirm = (RelativeLayout) view.findViewById(R.id.rl_confirm_bind);
        // The whole confirm row, not a button, is the tap target.
        bindConfirm.setOnClickListener(new ViewConfirmClickListener());
        // 9: logged in elsewhere
        if (type == 9)
        {
            bindTiltle.setText(context.getResources().getString(R.string.ep_tx_login_reminder));
            bindMessage.setText(R.string.ep_tx_other_login);
        } else {
            bindTiltle.setText(context.getResources().getString(R.string.ep_tx_bind_reminder));
            // Every type other than 0 and 9 falls to the registration message.
            if (type == 0)
                bindMessage.setText(context.getResources().getString(R.string.ep_tx_device_bound));
            else
                bindMessage.setText(context.getResources().getString(R.string.ep_tx_device_regist));
        }
        // Any failure while sizing the window is only printed, leaving the dialog at its default
        // width.
        try {
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
            lp.width = (int) (d.widthPixels * 0.7); // 宽度为屏幕70%
            dialogWindow.setAttributes(lp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    private class ViewConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Taps judged too fast by isFastClick are dropped, and nothing happens when no
            // listener is set.
            if (!EPNoFastClickUtils.isFastClick() && confirmClickListener != null) {
                confirmClickListener.onConfirmClick();
            }
        }
    }

    public interface ConfirmClickListener {
        void onConfirmClick();
    }
}
