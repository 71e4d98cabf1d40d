/*
 * Grid adapter over a list of local recordings and pictures supplied through setVideoInfos. That
 * call must come before the grid queries the adapter, since getCount reads the list with no null
 * check. getView binds each cell's thumbnail, duration shadow and choice overlay from the item at
 * that position. A cell click does one of two things. It broadcasts a local play request carrying
 * the item's path, title and type, or, when the item is in delete status, toggles its chosen flag
 * and redraws the grid.
 */
package com.brinovio.eapilpanorama.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.LocalVideoInfoDao;
import com.brinovio.eapilpanorama.extendview.EPVideoImageView;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.EPMeasureRelativeLayout;

import java.util.List;

/**
 * 描述
 * 本地视频界面的录像列表的适配器
 */

@SuppressWarnings("ALL")
class EPGridViewAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    private List<LocalVideoInfoDao> localVideos;

    EPGridViewAdapter(Context mContext) {
        this.context = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Stores the caller's list reference itself, so changes the caller makes to that list appear
     * on the next refresh.
     */
    void setVideoInfos(List<LocalVideoInfoDao> mLocalVideos) {
        this.localVideos = mLocalVideos;
    }

    /**
     * Returns the same list, which callers use to change items' chosen flags in place.
     */
    List<LocalVideoInfoDao> getLocalVideos(){
        return localVideos;
    }

    @Override
    public int getCount() {
        return localVideos.size();
    }

    @Override
    public Object getItem(int position) {
        return localVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // All per-item content and the click listener are bound on every call, so a recycled view
        // follows the current position, as does the choice overlay below.
        if (convertView == null) {
            // These two child views are set only once per inflated cell, since no later bind
            // changes them.
            convertView = inflater.inflate(R.layout.ep_compon_local_video, null);
            holder = new Holder();
            holder.setVideoLength((TextView) convertView.findViewById(R.id.ep_tx_local_video_time));
            holder.setVideoThumb((EPVideoImageView) convertView.findViewById(R.id.ep_img_local_video));
            holder.setVideoDelLayout((EPMeasureRelativeLayout) convertView.findViewById(R.id.ep_lr_del_choose));
            holder.setShadowLayout((RelativeLayout) convertView.findViewById(R.id.epr_local_video_shadow));
            convertView.findViewById(R.id.ep_lr_downloaded).setVisibility(View.GONE);
            convertView.findViewById(R.id.epr_img_local_video_tag).setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();

        convertView.setOnClickListener(new ViewClickListener(position));
        // Videos show the shadow layer with their length, while pictures hide it. Both reset the
        // thumbnail to the default image and tag it with the path before calling setVideoPath,
        // passing true for videos and false for pictures.
        if (localVideos.get(position).isVideo()) {
            holder.getShadowLayout().setVisibility(View.VISIBLE);
            holder.getVideoLength().setText(localVideos.get(position).getVideoLength());
            holder.getVideoThumb().init(R.drawable.ep_img_default);
            holder.getVideoThumb().setTag(localVideos.get(position).getVideoPath());
            holder.getVideoThumb().setVideoPath(localVideos.get(position).getVideoPath(), true, localVideos.get(position).getGid());
        } else {
            holder.getShadowLayout().setVisibility(View.GONE);
            holder.getVideoThumb().init(R.drawable.ep_img_default);
            holder.getVideoThumb().setTag(localVideos.get(position).getVideoPath());
            holder.getVideoThumb().setVideoPath(localVideos.get(position).getVideoPath(), false, localVideos.get(position).getGid());

        }

        if (localVideos.get(position).isChoosen())
            holder.getVideoDelLayout().setVisibility(View.VISIBLE);
        else
            holder.getVideoDelLayout().setVisibility(View.GONE);


        return convertView;
    }


    /**
     * Captures the cell position at bind time and reads the item only when clicked.
     */
    private class ViewClickListener implements View.OnClickListener {
        private int position;

        ViewClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Ignores clicks whose position is past the end of the list, such as position 3 once
            // the list has shrunk to 3 items.
            if (localVideos != null && localVideos.size() >= position + 1) {
                boolean isDelStauts = localVideos.get(position).isDelStatus();
                if (!isDelStauts) {
                    String videoPath = localVideos.get(position).getVideoPath();
                    boolean isVideo = localVideos.get(position).isVideo();
                    // The title comes from castVideoTime, given the path and a local video or
                    // local image type.
                    String videoTitle = EPCommonMethod.castVideoTime(videoPath, isVideo ? EPConstantValue.VideoType.LOCALVIDEO : EPConstantValue.VideoType.LOCALIMG);
                    // Sent through the application context's local broadcast manager, so only
                    // receivers registered in this process for the play_local_video action get it.
                    LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
                    Intent intent = new Intent("play_local_video");
                    intent.putExtra("videoPath", videoPath);
                    intent.putExtra("videoTitle", videoTitle);
                    intent.putExtra("isVideo", isVideo);
                    localManager.sendBroadcast(intent);
                } else {
                    // In delete status a click toggles selection instead of playing, and
                    // notifyDataSetChanged redraws the overlay.
                    localVideos.get(position).setChoosen(!localVideos.get(position).isChoosen());
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Caches the cell's views; the holder is stored in the cell's tag.
     */
    private class Holder {
        private EPVideoImageView videoThumb;
        private TextView videoLength;
        private EPMeasureRelativeLayout videoDelLayout;
        private RelativeLayout shadowLayout;

        RelativeLayout getShadowLayout() {
            return shadowLayout;
        }

        void setShadowLayout(RelativeLayout shadowLayout) {
            this.shadowLayout = shadowLayout;
        }

        EPMeasureRelativeLayout getVideoDelLayout() {
            return videoDelLayout;
        }

        void setVideoDelLayout(EPMeasureRelativeLayout videoDelLayout) {
            this.videoDelLayout = videoDelLayout;
        }

        EPVideoImageView getVideoThumb() {
            return videoThumb;
        }

        void setVideoThumb(EPVideoImageView videoThumb) {
            this.videoThumb = videoThumb;
        }

        TextView getVideoLength() {
            return videoLength;
        }

        void setVideoLength(TextView videoLength) {
            this.videoLength = videoLength;
        }
    }

}
