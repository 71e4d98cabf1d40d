/*
 * A popup window that shows the given view at its content size, takes focus, uses PopupAnimation
 * and sets a ColorDrawable background. It dismisses itself when a finger is lifted above the top
 * edge of the ep_layout_invation_pup child inside that view.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brinovio.eapilpanorama.R;

public class EPModePopupWindow extends PopupWindow implements View.OnTouchListener {
    /**
     * 上下文
     */
    private Context context;

    /**
     * 界面
     **/
    private View view;

    /**
     * 四种模式
     **/
    private RelativeLayout epr_mode_normal, epr_mode_wide, epr_mode_plant, epr_mode_vr;

    /**
     * Popupwindow构造方法
     *
     * @param context 上下文
     * @param v       界面
     */
    public EPModePopupWindow(Context context, View v) {
        super(context);
        // The view is kept so onTouch can find the child whose top edge marks the dismiss
        // boundary.
        view = v;
        // 计算layout的真实大小
        view.measure(0, 0);
        // 为布局添加触摸监听
        view.setOnTouchListener(this);
        // 为popupwindow设置布局
        this.setContentView(view);
        // 为popupwindow设置宽高
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置获取焦点
        this.setFocusable(true);
        // 设置动画样式
        this.setAnimationStyle(R.style.PopupAnimation);
        // 去掉popupwindow边框
        ColorDrawable dw = new ColorDrawable(00000000);
        this.setBackgroundDrawable(dw);
    }

    /**
     * 点击其他区域消失
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // For example, if the child's top is 200 and the finger lifts at y 150, the popup
        // dismisses; a lift at y 250 keeps it open.
        int y = view.findViewById(R.id.ep_layout_invation_pup).getTop();
        int top = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (top < y) {
                dismiss();
            }
        }
        // Returning true consumes every touch on the content view, not only those that dismiss.
        return true;
    }
}
