/*
 * Backs a swipe-to-delete list of the users a camera is shared with: each row shows a name, and a
 * delete area inside the swipe layout forwards clicks to an EPOnDevDeleteListener with the row's
 * position and name. BaseSwipeAdapter calls generateView to inflate a row and then fillValues to
 * bind it. With isCreate true, fillValues wires the swipe listener and a ViewHolder once; on later
 * calls it reuses the holder from the view tag. A flag shared by all rows records swipe open and
 * close events, and isCloseEvent() exposes it.
 */
package com.brinovio.eapilpanorama.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.dao.EPShareCaremaInfo;
import com.brinovio.eapilpanorama.utility.utils.BaseSwipeAdapter;
import com.brinovio.eapilpanorama.utility.utils.SimpleSwipeListener;
import com.brinovio.eapilpanorama.utility.utils.SwipeLayout;

import java.util.List;

public class EPShareCameraAdapter extends BaseSwipeAdapter {

    private List<EPShareCaremaInfo.ShareCaremaInfo> lists;
    private LayoutInflater inflater;
    private EPOnDevDeleteListener listener;
    /**
     * Starts true, so before any swipe happens no row counts as open.
     */
    private boolean isCloseEvent = true;
    /**
     * Delays the flag reset in onClose.
     */
    private BrinovioWeakHandler weakHandler = new BrinovioWeakHandler();

    public EPShareCameraAdapter(Context context, List<EPShareCaremaInfo.ShareCaremaInfo> lists, EPOnDevDeleteListener listener){
        this.lists = lists;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reads whatever list setData last stored, so the count follows the latest list.
        return lists.size();
    }

    @Override
    public EPShareCaremaInfo.ShareCaremaInfo getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id follows a row's place in the list, not the user shown
        // there.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same id, and fillValues looks up each row's SwipeLayout by it.
        return R.id.ep_del_share_list_target;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = inflater.inflate(R.layout.ep_sharecamare_item, null);
        return v;
    }

    @Override
    public void fillValues(int position, View convertView, boolean isCreate) {

        final EPShareCaremaInfo.ShareCaremaInfo shareCaremaInfo = lists.get(position);
        ViewHolder holder;
        // True only for a view just made by generateView, which is the one time listeners and the
        // holder are attached.
        if (isCreate) {
            SwipeLayout swipeLayout = (SwipeLayout)convertView.findViewById(getSwipeLayoutResourceId(position));

            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // Opening a row clears the flag at once.
                    isCloseEvent = false;
                    super.onOpen(layout);
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    // The reset waits 200 ms, so for that long after a close isCloseEvent() still
                    // returns false; a tap that comes right after a swipe closes sees false, not
                    // true.
                    weakHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isCloseEvent = true;
                        }
                    }, 200);
                    super.onClose(layout);
                }
            });

            holder = new ViewHolder();
            holder.setSwipeLayout(swipeLayout);

            holder.setTx_username((TextView) convertView.findViewById(R.id.ep_tx_share_username));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Closed before rebinding so a reused view does not stay swiped open from the row it
        // showed before.
        holder.getSwipeLayout().close(false);
        holder.tx_username.setText(shareCaremaInfo.getName());
        // Set on every fill, so a reused row reports the row it now shows.
        RelativeLayout relativeLayout = (RelativeLayout) holder.getSwipeLayout().findViewById(R.id.ep_lr_del_share);
        relativeLayout.setOnClickListener(new DelItemClickListener(position, shareCaremaInfo.getName()));

    }

    public boolean isCloseEvent() {
        return isCloseEvent;
    }
    /**
     * Captures the position and name at bind time, so a click reports the row as it was when last
     * filled.
     */
    private class DelItemClickListener implements View.OnClickListener{

        private int position;
        private String username;

        DelItemClickListener(int position, String username){
            this.position = position;
            this.username = username;
        }


        @Override
        public void onClick(View v) {
            // With no listener set, delete taps do nothing.
            if(listener != null){
                listener.onDevDelClickListener(position,username);
            }
        }
    }

    /**
     * Holds the row's views so findViewById runs only when a row is created.
     */
    private class ViewHolder {

        private TextView tx_username;
        private SwipeLayout swipeLayout;

        public TextView getTx_username() {
            return tx_username;
        }

        public void setTx_username(TextView tx_username) {
            this.tx_username = tx_username;
        }

        public SwipeLayout getSwipeLayout() {
            return swipeLayout;
        }

        public void setSwipeLayout(SwipeLayout swipeLayout) {
            this.swipeLayout = swipeLayout;
        }
    }

    /**
     * Replaces only the list reference; getCount, getItem and fillValues read from the new list on
     * their next call.
     */
    public void setData(List<EPShareCaremaInfo.ShareCaremaInfo> list){
        this.lists = list;
    }
    public interface EPOnDevDeleteListener{
        void onDevDelClickListener(int position, String username);
    }

}
