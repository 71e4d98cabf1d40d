/*
 * Shows a bottom-style popup for choosing the stream resolution: low, high, highest, or cancel.
 * The constructor inflates the layout, attaches one shared click listener to all four buttons and
 * hides the highest option when the device is shared. Clicks are reported through
 * OnModeWindowClickInterface, but only when the hosting activity is an EPRemotePlayActivity; with
 * any other activity the buttons do nothing. A resolution choice sends the chosen RES_ENUM and
 * then the same callback that the cancel button sends.
 */
package com.brinovio.eapilpanorama.extendview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.ui.EPRemotePlayActivity;

/**
 * 清晰度设置
 *
 */
public class EPResWindowView extends PopupWindow {
    private View menuView;

    private Button btnHigest;
    private Button btnHigh;
    private Button btnLow;
    private Button btnCancel;

    private OnModeWindowClickInterface modeWindowClickInterface;

    public EPResWindowView(Activity ac,boolean isDeviceShared) {
        super(ac);
        LayoutInflater inflater = (LayoutInflater) ac
                .getSystemService(ac.LAYOUT_INFLATER_SERVICE);
        // 找layout
        menuView = inflater.inflate(R.layout.ep_layout_resolution_window, null);
        btnLow = (Button) menuView.findViewById(R.id.ep_btn_res_low);
        btnHigh = (Button) menuView.findViewById(R.id.ep_btn_res_high);
        btnHigest = (Button) menuView.findViewById(R.id.ep_btn_res_chao);
        btnCancel = (Button) menuView.findViewById(R.id.ep_btn_res_cancel);

        // clickListener is a field initializer, so it has already been assigned when the
        // constructor body runs here and is not null.
        btnLow.setOnClickListener(clickListener);
        btnHigh.setOnClickListener(clickListener);
        btnHigest.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
        if(isDeviceShared){
            // With a shared device only low and high can be picked, so RES_HIGEST is never
            // reported.
            btnHigest.setVisibility(View.GONE);
        }

        if (ac instanceof EPRemotePlayActivity) {
            // The cast relies on EPRemotePlayActivity implementing the interface; for other
            // activities the field stays null and each click branch below is skipped.
            modeWindowClickInterface = (OnModeWindowClickInterface) ac;
        }


        // 设置窗口属性
        this.setContentView(menuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key input, so the back key reaches the window rather than the
        // activity behind it.
        this.setFocusable(true);
        // 设置动画
        this.setAnimationStyle(R.style.PopupAnimation);
        // 生成颜色
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);

    }


    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ep_btn_res_chao:
                    if (modeWindowClickInterface != null) {
                        modeWindowClickInterface.onResClick(RES_ENUM.RES_HIGEST);
                        // After reporting the choice, the same callback as the cancel button is
                        // sent so the host can close the window in one place.
                        modeWindowClickInterface.onResCancelClick();
                    }
                    break;

                case R.id.ep_btn_res_high:
                    if (modeWindowClickInterface != null) {
                        modeWindowClickInterface.onResClick(RES_ENUM.RES_HIGH);
                        modeWindowClickInterface.onResCancelClick();
                    }
                    break;
                case R.id.ep_btn_res_low:
                    if (modeWindowClickInterface != null) {
                        modeWindowClickInterface.onResClick(RES_ENUM.RES_LOW);
                        modeWindowClickInterface.onResCancelClick();
                    }

                    break;
                case R.id.ep_btn_res_cancel:
                    if (modeWindowClickInterface != null) {
                        modeWindowClickInterface.onResCancelClick();
                    }

                    break;
            }
        }
    };

    /**
     * Ordered from the lowest to the highest resolution.
     */
    public enum RES_ENUM {
        RES_LOW,
        RES_HIGH,
        RES_HIGEST
    }

    public interface OnModeWindowClickInterface {
        void onResClick(RES_ENUM res_enum);
        void onResCancelClick();
    }
}
