/*
 * Small share popup with WeChat, QQ and Sina buttons whose clicks all go to the caller's listener;
 * it sizes itself to its content and closes on an outside tap or a touch released above its panel.
 */
package com.brinovio.eapilpanorama.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;

/**
 * 自定义弹出框类
 *
 */
public class EPSharePopupWindow extends PopupWindow implements View.OnClickListener,View.OnTouchListener {
    private TextView btn_wechat, btn_qq,btn_sina;
    private View inflate;

    /**
     * 构造函数
     *
     * @param context              上下文
     * @param itemsOnClickListener 点击事件
     */
    public EPSharePopupWindow(Activity context, View.OnClickListener itemsOnClickListener) {
        // Uses the no-argument PopupWindow constructor, so the activity serves only for inflation.
        super();
        inflate = LayoutInflater.from(context)
                .inflate(R.layout.ep_widown_share_contact, null);

        btn_wechat = (TextView) inflate
                .findViewById(R.id.ep_tx_share_wechat);
        btn_qq = (TextView) inflate.findViewById(R.id.ep_tx_share_qq);
        btn_sina = (TextView) inflate.findViewById(R.id.ep_tx_share_sina);


        btn_wechat.setOnClickListener(itemsOnClickListener);
        btn_qq.setOnClickListener(itemsOnClickListener);
        btn_sina.setOnClickListener(itemsOnClickListener);

        setContentView(inflate);
        //设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //实例化ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        setBackgroundDrawable(dw);

        // Replaces the transparent ColorDrawable set just above, so this empty BitmapDrawable is
        // the background in effect.
        setBackgroundDrawable(new BitmapDrawable());
        // Together with the non-null background, this lets taps outside the content dismiss the
        // window, in addition to the check in onTouch.
        setOutsideTouchable(true);


        inflate.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Same rule as the other popups: an ACTION_UP above the top of epl_share_contact
        // dismisses, and every touch on the content view is consumed.
        View popup = inflate.findViewById(R.id.epl_share_contact);
        int height = popup.getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < height) {
                dismiss();
            }
        }

        return true;
    }

}
