/*
 * Vertical list of local media grouped into entries. Each row shows a date title, a select-all
 * check box and a nested GridView driven by its own EPGridViewAdapter. onBindViewHolder builds
 * that grid adapter only when the row's list changed, the entry is flagged after a delete, or the
 * first entry's size differs from the last recorded count. Each entry's isCheck flag switches its
 * row into selection mode, and leaving that mode clears every selection in the grid. deleteCount
 * tallies chosen items across all entries.
 */
package com.brinovio.eapilpanorama.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.LocalVideoInfoDao;
import com.brinovio.eapilpanorama.dao.LocalVideoInfoEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述
 * 本地视频界面的录像列表的适配器
 */
@SuppressWarnings("ALL")
public class EPLocalVideoAdapter extends RecyclerView.Adapter {

    private Context context = null;
    /**
     * Last recorded item count, compared on each bind to detect items added to or removed from the
     * first entry.
     */
    private int vedioinfo_count = 0;
    private List<LocalVideoInfoEntry> localVideoInfoEntries = new ArrayList<>();
    /**
     * Created on the constructing thread, so posted work runs on that thread's looper.
     */
    private Handler handler;

    public EPLocalVideoAdapter(Context context) {
        this.context = context;
        handler = new Handler();
    }

    /**
     * Replaces the list reference; refreshing the view is left to the caller.
     */
    public void setLocalVideoInfoEntries(List<LocalVideoInfoEntry> localVideoInfoEntries) {
        this.localVideoInfoEntries = localVideoInfoEntries;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.ep_list_local_first_component, null);
        return new ViewHolder(inflate);
    }

    /**
     * Counts chosen items over every entry: entries with two and one chosen items give 3, and an
     * empty list gives 0.
     */
    public int deleteCount(List<LocalVideoInfoEntry> localVideoList) {
        int acount = 0;
        for (LocalVideoInfoEntry localVideoInfoEntry : localVideoList) {
            for (int i = 0; i < localVideoInfoEntry.getVideoInfos().size(); i++) {
                if (localVideoInfoEntry.getVideoInfos().get(i).isChoosen()) {
                    acount++;
                }
            }
        }
        return acount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            ViewHolder img_holder = (ViewHolder) holder;
            List<LocalVideoInfoDao> videoInfos = localVideoInfoEntries.get(position).getVideoInfos();
            // The grid's tag holds the list it was last built for, compared by reference, so an
            // unchanged row that is not flagged skips rebuilding its grid adapter.
            if (videoInfos != img_holder.GrdVideoView.getTag() || localVideoInfoEntries.get(position).isHasDelete()) {
                EPGridViewAdapter adapter = new EPGridViewAdapter(context);
                img_holder.GrdVideoView.setTag(videoInfos);
                adapter.setVideoInfos(localVideoInfoEntries.get(position).getVideoInfos());
                img_holder.getGrdVideoView().setAdapter(adapter);
                img_holder.getTxChoosen().setOnClickListener(new EPRemoveClikListener(position, adapter));
                // Clears the delete flag so the next bind does not rebuild again for the same
                // change.
                localVideoInfoEntries.get(position).setHasDelete(false);
                // Records the first entry's size, not this row's, as the baseline for the check
                // below.
                vedioinfo_count = localVideoInfoEntries.get(0).getVideoInfos().size();
                adapter.notifyDataSetChanged();
            }

            // Rebuilds this row's grid when the first entry's item count has changed since it was
            // last recorded; the count is then taken from this row's list.
            if (localVideoInfoEntries.get(0).getVideoInfos().size() != vedioinfo_count) {
                EPGridViewAdapter adapter = new EPGridViewAdapter(context);
                img_holder.GrdVideoView.setTag(videoInfos);
                adapter.setVideoInfos(localVideoInfoEntries.get(position).getVideoInfos());
                img_holder.getGrdVideoView().setAdapter(adapter);
                img_holder.getTxChoosen().setOnClickListener(new EPRemoveClikListener(position, adapter));
                localVideoInfoEntries.get(position).setHasDelete(false);
                vedioinfo_count = videoInfos.size();
                adapter.notifyDataSetChanged();
            }

            img_holder.getTxDateView().setText(localVideoInfoEntries.get(position).getVideoDate());
            // Outside selection mode, the check box and every item's chosen flag are reset, and
            // the grid refresh is posted to run after the current bind rather than during it.
            if (!localVideoInfoEntries.get(position).isCheck()) {
                img_holder.txChoosen.setChecked(false);
                img_holder.txChoosen.setText(R.string.choose);
                // Casts the grid's current adapter to EPGridViewAdapter; any exception in the bind
                // is caught and printed.
                final EPGridViewAdapter adapterV = (EPGridViewAdapter) img_holder.GrdVideoView.getAdapter();
                for (LocalVideoInfoDao dao : adapterV.getLocalVideos()) {
                    dao.setChoosen(false);
                }
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapterV.notifyDataSetChanged();
                        }
                    });
                }
            }
            // The select-all box shows only in selection mode.
            if (localVideoInfoEntries.get(position).isCheck()) {
                img_holder.txChoosen.setVisibility(View.VISIBLE);
            } else {
                img_holder.txChoosen.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return localVideoInfoEntries.size();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView TxDateView;
        private GridView GrdVideoView;
        private CheckBox txChoosen;

        ViewHolder(View itemView) {
            super(itemView);
            this.TxDateView = itemView.findViewById(R.id.ep_tx_local_title);
            this.GrdVideoView = itemView.findViewById(R.id.ep_local_video_grd);
            this.txChoosen = itemView.findViewById(R.id.ep_tx_choose_all);
        }

        CheckBox getTxChoosen() {
            return txChoosen;
        }

        TextView getTxDateView() {
            return TxDateView;
        }

        GridView getGrdVideoView() {
            return GrdVideoView;
        }
    }

    /**
     * Select-all handler that captures the row position and its grid adapter. It sets every item
     * of that entry to the box's checked state, swaps the label between cancel and choose, and
     * redraws the grid.
     */
    private class EPRemoveClikListener implements View.OnClickListener {
        private int position;
        private EPGridViewAdapter adapter;

        EPRemoveClikListener(int position, EPGridViewAdapter adapter) {
            this.position = position;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View view) {
            try {
                CheckBox checkBox = (CheckBox) view;
                for (LocalVideoInfoDao localVideoInfoDao : localVideoInfoEntries.get(position).getVideoInfos()) {
                    localVideoInfoDao.setChoosen(checkBox.isChecked());
                }
                if (checkBox.isChecked()) {
                    checkBox.setText(R.string.cancel);
                } else {
                    checkBox.setText(R.string.choose);
                }
                adapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
