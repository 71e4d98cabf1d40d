/*
 * Shows share targets in a RecyclerView, each as a CheckedTextView with an image and a name, and
 * passes row taps to an OnItemClickListener. The adapter itself is the click listener of every
 * row: onCreateViewHolder registers it, onBindViewHolder stores the bound position in the row's
 * tag, and onClick reads that tag back as the position it hands on.
 */
package com.brinovio.eapilpanorama.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.ShareTypeDao;

import java.util.List;

public class ShareTypeRecycleViewAdapter extends RecyclerView.Adapter<ShareTypeRecycleViewAdapter.ViewHolder>
        implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private List<ShareTypeDao> list;
    public ShareTypeRecycleViewAdapter(Context context, List<ShareTypeDao> list){
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {

        View view=inflater.inflate(R.layout.item_share_type_layout,null);
        ViewHolder holder=new ViewHolder(view);
        holder.ctv_share=(CheckedTextView)view.findViewById(R.id.ep_item_btn_share);
        // One listener object serves all rows; rows are told apart only by their tag.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShareTypeDao shareTypeDao = list.get(position);
        Drawable drawable=context.getResources().getDrawable(shareTypeDao.getShare_img());
        // 构造一个Drawable要的是left, top, right, bottom
        drawable.setBounds(R.id.left, R.id.top, R.id.right, R.id.bottom);
        // The drawable goes in the top slot, so the image sits above the text.
        holder.ctv_share.setCompoundDrawablesRelativeWithIntrinsicBounds(null,drawable, null, null);
        holder.ctv_share.setText(shareTypeDao.getShareName());
        // Set on every bind, so a recycled view carries its current position; onClick casts this
        // tag back to Integer.
        holder.itemView.setTag(position);
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int positon);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private CheckedTextView ctv_share;

        ViewHolder(View view) {
            super(view);
        }

    }

    /**
     * Stays null until setOnItemClickListener is called, and onClick skips the call while it is
     * null, so earlier taps are dropped.
     */
    private ShareTypeRecycleViewAdapter.OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(ShareTypeRecycleViewAdapter.OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v,(Integer)v.getTag());

        }

    }
}
