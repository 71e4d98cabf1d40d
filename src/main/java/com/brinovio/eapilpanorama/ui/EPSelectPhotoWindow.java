/*
 * Bottom popup with take-photo and choose-photo buttons, whose clicks go to the caller's listener,
 * plus a cancel button that dismisses it; releasing a touch above the visible panel also dismisses
 * it.
 */
package com.brinovio.eapilpanorama.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.brinovio.eapilpanorama.R;

/**
 * 自定义弹出框类
 *
 */
public class EPSelectPhotoWindow extends PopupWindow implements View.OnClickListener,View.OnTouchListener {
    private Button btn_take_photo, btn_choose_photo,btn_photo_cancel;
    private View menuView;

    /**
     * 构造函数
     *
     * @param context              上下文
     * @param itemsOnClickListener 点击事件
     */
    public EPSelectPhotoWindow(Activity context, View.OnClickListener itemsOnClickListener) {
        // Inflates the menu with no parent; the window fills the screen width, wraps its height,
        // takes focus and has a transparent background, so only the layout's own panel shows.
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.ep_photo_select_layout, null);
        btn_take_photo = (Button) menuView
                .findViewById(R.id.ep_btn_take_photo);
        btn_choose_photo = (Button) menuView
                .findViewById(R.id.ep_btn_choose_photo);
        btn_photo_cancel = (Button) menuView.findViewById(R.id.ep_photo_cancel);
        btn_choose_photo.setOnClickListener(itemsOnClickListener);
        btn_take_photo.setOnClickListener(itemsOnClickListener);
        btn_photo_cancel.setOnClickListener(this);


        setContentView(menuView);
        //设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置弹出窗体可点击
        setFocusable(true);
        //设置弹出窗体的动画
        setAnimationStyle(R.style.PopupAnimation);
        //实例化ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        setBackgroundDrawable(dw);

        menuView.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        // Bound only to the cancel button.
        dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The top edge of ep_pop_layout is the boundary: an ACTION_UP at y 120 with a panel top of
        // 400 dismisses, while one at y 500 does not. Every event is consumed by returning true.
        View popup = menuView.findViewById(R.id.ep_pop_layout);
        int height = popup.getTop();
        int y = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP){
            if (y<height){
                dismiss();
            }
        }
        return true;
    }
}
