/*
 * Share popup that builds one of two layouts from the type string. "share_pic" shows a horizontal
 * RecyclerView of share targets from the given list, with item clicks going to the caller's item
 * listener and two dots showing the last scroll direction. "share_code" shows fixed SMS, WeChat
 * and QQ buttons wired to the caller's click listener. Both variants dismiss on their cancel
 * button or on a touch released above the panel, and both get the same full-width, focusable,
 * transparent window setup.
 */
package com.brinovio.eapilpanorama.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.adapter.ShareTypeRecycleViewAdapter;
import com.brinovio.eapilpanorama.dao.ShareTypeDao;

import java.util.List;

/**
 * 自定义弹出框类
 */
public class EPShareInvationCodeWindow extends PopupWindow implements View.OnClickListener, View.OnTouchListener, ShareTypeRecycleViewAdapter.OnItemClickListener {
    private CheckedTextView btn_msg, btn_wechat, btn_qq, btn_weibo, btn_zone, btn_friend, btn_twitter, btn_faceboook, btn_instagram, btn_youtobe;
    private Button btn_photo_cancel;
    private View menuView;
    private RecyclerView share_list;
    private Context context;
    private List<ShareTypeDao> lists;
    private String type; // 调用分享窗口的位置
    private ImageView img_left, img_right;
    private ShareTypeRecycleViewAdapter adapter;

    /**
     * 构造函数
     *
     * @param context              上下文
     * @param itemsOnClickListener 点击事件
     */
    public EPShareInvationCodeWindow(Activity context, View.OnClickListener itemsOnClickListener, ShareTypeRecycleViewAdapter.OnItemClickListener itemsOnClick, List<ShareTypeDao> lists, String type) {
        super(context);
        this.type = type;
        this.context = context;
        this.lists = lists;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // equals is called on type itself, so a null type throws here.
        if (type.equals("share_pic")) {
            menuView = inflater.inflate(R.layout.ep_share_list_layout, null);
            share_list = (RecyclerView) menuView.findViewById(R.id.ep_recycle_share);
            img_left = (ImageView) menuView.findViewById(R.id.img_indicator_one);
            img_right = (ImageView) menuView.findViewById(R.id.img_indicator_two);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            share_list.setLayoutManager(linearLayoutManager);
            share_list.setOnScrollListener(new OnRecycleScrollListener());
            adapter = new ShareTypeRecycleViewAdapter(context, lists);
            share_list.setAdapter(adapter);


            btn_photo_cancel = (Button) menuView.findViewById(R.id.ep_btn_invation_code_cancle_pic);
            btn_photo_cancel.setOnClickListener(this);

            // Item clicks go straight to the caller's listener; the window stays open unless that
            // listener dismisses it.
            adapter.setOnItemClickListener(itemsOnClick);
            menuView.setOnTouchListener(this);

            // With five or fewer targets both indicator dots are hidden; with six or more they
            // stay visible and OnRecycleScrollListener updates them.
            if (lists.size() <= 5) {
                img_left.setVisibility(View.GONE);
                img_right.setVisibility(View.GONE);
            }

        } else if (type.equals("share_code")) {
            menuView = inflater.inflate(R.layout.ep_share_code_layout, null);
            btn_msg = (CheckedTextView) menuView.findViewById(R.id.ep_btn_msg);
            btn_wechat = (CheckedTextView) menuView.findViewById(R.id.ep_btn_wechat);
            btn_qq = (CheckedTextView) menuView.findViewById(R.id.ep_btn_qq);
            btn_photo_cancel = (Button) menuView.findViewById(R.id.ep_btn_invation_code_cancle);

            btn_msg.setOnClickListener(itemsOnClickListener);
            btn_qq.setOnClickListener(itemsOnClickListener);
            btn_wechat.setOnClickListener(itemsOnClickListener);
            btn_photo_cancel.setOnClickListener(this);

            menuView.setOnTouchListener(this);
        }

        setContentView(menuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
    }

    /**
     * Bound only to the cancel button of either layout.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ep_layout_invation_pup is looked up in whichever layout was inflated; if it is absent,
        // touches are still consumed but never dismiss the window.
        View popup = menuView.findViewById(R.id.ep_layout_invation_pup);
        if (popup != null) {
            int height = popup.getTop();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height) {
                    dismiss();
                }
            }
        }
        return true;
    }


    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * Colours the right dot blue when the last scroll step moved toward the end (dx > 0) and the
     * left dot otherwise, including dx == 0; for example, dx = 12 marks the right dot and dx = -8
     * the left.
     */
    private class OnRecycleScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            DisplayMetrics dm = new DisplayMetrics();

            if (dx > 0) {
                img_right.setImageResource(R.drawable.ep_shape_indicator_blue);
                img_left.setImageResource(R.drawable.ep_shape_indicator_gray);
            } else {
                img_left.setImageResource(R.drawable.ep_shape_indicator_blue);
                img_right.setImageResource(R.drawable.ep_shape_indicator_gray);
            }
        }
    }


}
