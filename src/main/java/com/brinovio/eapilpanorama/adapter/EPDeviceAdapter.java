/*
 * Feeds a swipeable device list from the application-wide global info list. getCount, getItem and
 * fillValues all read that shared list directly, so the adapter keeps no copy and its rows show
 * whatever the list holds at refresh time. generateView inflates a row and fillValues binds it,
 * attaching a swipe listener and a view holder only when the row is newly created. Each bind
 * closes the row's swipe and shows the share label, thumbnail, online status and name. It also
 * wires a delete area that reports its position to the EPOnDevDeleteListener given at
 * construction.
 */
package com.brinovio.eapilpanorama.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.utility.EPCircleImageView;
import com.brinovio.eapilpanorama.utility.utils.BaseSwipeAdapter;
import com.brinovio.eapilpanorama.utility.utils.SimpleSwipeListener;
import com.brinovio.eapilpanorama.utility.utils.SwipeLayout;

/**
 * 描述
 * 设备列表界面的适配器
 */
public class EPDeviceAdapter extends BaseSwipeAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Shared by every row: becomes false when any row's swipe opens and true again 200 ms after a
     * row closes, so it stays false from an open until shortly after the close; read through
     * isCloseEvent().
     */
    private boolean isCloseEvent = true;
    private BrinovioWeakHandler weakHandler = new BrinovioWeakHandler();
    /**
     * Receives delete clicks; when null, delete clicks do nothing.
     */
    private EPOnDevDeleteListener listener;

    public EPDeviceAdapter(Context context, EPOnDevDeleteListener l) {
        this.context = context;
        listener = l;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return EPApplication.getInstance().getGlobalInfoList().size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the entry at position when the size check passes, otherwise falls back to the
        // first entry.
        return EPApplication.getInstance().getGlobalInfoList().size() > position - 1 ? EPApplication.getInstance().getGlobalInfoList().get(position) : EPApplication.getInstance().getGlobalInfoList().get(0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, whatever the position.
        return R.id.ep_chosdev_list_target;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Inflated with no parent; all content is bound later in fillValues.
        View v = inflater.inflate(R.layout.ep_compon_chosdev_target, null);
        return v;
    }

    @Override
    public void fillValues(int position, View convertView, boolean isNewCreate) {

        Holder holder = null;

        // The swipe listener and holder are set up once per inflated row; a reused row gets its
        // holder back from the view tag, so the listener is not added again on every bind.
        if (isNewCreate) {
            SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    isCloseEvent = false;
                    super.onOpen(layout);
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    // The flag flips back only after a 200 ms delay, posted through the weak
                    // handler, rather than at the moment of closing.
                    weakHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isCloseEvent = true;
                        }
                    }, 200);
                    super.onClose(layout);
                }
            });
            holder = new Holder();
            holder.setSwipeLayout(swipeLayout);
            holder.setImgDeviceShot((EPCircleImageView) convertView.findViewById(R.id.ep_img_device_photo));
            holder.setImgDeviceStatus((ImageView) convertView.findViewById(R.id.ep_img_device_status));
            holder.setTxDeviceName((TextView) convertView.findViewById(R.id.ep_tx_remdevice_name));
            holder.setTxDeviceStatus((TextView) convertView.findViewById(R.id.ep_tx_device_status));
            holder.setTxShare((TextView) convertView.findViewById(R.id.ep_tx_device_share));
            holder.setProStatus((ProgressBar) convertView.findViewById(R.id.ep_loading_status));
            holder.setRlDeviceStatus((RelativeLayout) convertView.findViewById(R.id.ep_device_target));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }


        // The share label shows only for a non-null, non-empty share code; visibility is set in
        // both branches because the row view may be a reused one.
        if (EPApplication.getInstance().getGlobalInfoList().get(position).getSharecode() != null && !EPApplication.getInstance().getGlobalInfoList().get(position).getSharecode().equals("")) {
            holder.getTxShare().setVisibility(View.VISIBLE);
            holder.getTxShare().setText(R.string.ep_tx_equit_sharing);
        } else {
            holder.getTxShare().setVisibility(View.GONE);
        }
        // Closes without animation so a reused row never appears swiped open for a different
        // device.
        holder.getSwipeLayout().close(false);
        // Set on every fill, so a recycled row reports the position it now shows.
        RelativeLayout layout = (RelativeLayout) holder.getSwipeLayout().findViewById(R.id.ep_lr_del_device);
        layout.setOnClickListener(new DelItemClickListener(position));
        // Each bind clears the item's delete flag.
        EPApplication.getInstance().getGlobalInfoList().get(position).setDelete(false);

        // The default image is set first so a reused row never keeps the previous device's
        // picture; a differing bitmap then replaces it, and any exception while setting it is only
        // printed.
        holder.getImgDeviceShot().setImageResource(R.drawable.ep_img_default);
        if (!holder.getImgDeviceShot().isSameBitmap(EPApplication.getInstance().getGlobalInfoList().get(position).getBitmap())) {
            try {
                holder.getImgDeviceShot().setImageBitmap(EPApplication.getInstance().getGlobalInfoList().get(position).getBitmap());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        // Status views show the online state once the item is marked refreshed; until then the
        // progress bar is shown and the status icon and text are cleared.
        if (EPApplication.getInstance().getGlobalInfoList().get(position).isRefresh()) {
            // Visibility is changed only when it differs from the state wanted.
            if (holder.getRlDeviceStatus().getVisibility() != View.VISIBLE) {
                holder.getRlDeviceStatus().setVisibility(View.VISIBLE);
            }
            if (holder.getProStatus().getVisibility() == View.VISIBLE) {
                holder.getProStatus().setVisibility(View.GONE);
            }
            if (EPApplication.getInstance().getGlobalInfoList().get(position).isOnline()) {
                holder.getImgDeviceStatus().setImageResource(R.drawable.ep_shape_device_connected);
                holder.getTxDeviceStatus().setText(context.getResources().getString(R.string.ep_tx_remote_device_status));
            } else {
                holder.getImgDeviceStatus().setImageResource(R.drawable.ep_shape_device_disconnect);
                holder.getTxDeviceStatus().setText(context.getResources().getString(R.string.ep_tx_remote_device_noconnect));
            }
        } else {
            holder.getProStatus().setVisibility(View.VISIBLE);
            holder.getImgDeviceStatus().setImageDrawable(null);
            holder.getTxDeviceStatus().setText("");
        }

        // Normalizes a null template to the empty string; an empty one is left as it is.
        if (EPApplication.getInstance().getGlobalInfoList().get(position).getTemplate() == null || EPApplication.getInstance().getGlobalInfoList().get(position).getTemplate().isEmpty()) {
            EPApplication.getInstance().getGlobalInfoList().get(position).setTemplate("");
        }

        // Falls back to "Camera" when the name is null or empty; both branches append a newline
        // after the name.
        if (EPApplication.getInstance().getGlobalInfoList().get(position).getName() == null || EPApplication.getInstance().getGlobalInfoList().get(position).getName().isEmpty()) {
            holder.getTxDeviceName().setText("Camera" + "\n");
        } else
            holder.getTxDeviceName().setText(EPApplication.getInstance().getGlobalInfoList().get(position).getName() + "\n");
    }

    /**
     * Caches the row's child views, looked up once when the row is created and kept in the row's
     * tag.
     */
    private class Holder {
        private SwipeLayout swipeLayout;
        private EPCircleImageView imgDeviceShot;
        private ImageView imgDeviceStatus;
        private TextView txDeviceName;
        private TextView txDeviceStatus;
        private TextView txShare;
        private ProgressBar proStatus;
        private RelativeLayout rlDeviceStatus;

        RelativeLayout getRlDeviceStatus() {
            return rlDeviceStatus;
        }

        void setRlDeviceStatus(RelativeLayout rlDeviceStatus) {
            this.rlDeviceStatus = rlDeviceStatus;
        }


        ProgressBar getProStatus() {
            return proStatus;
        }

        void setProStatus(ProgressBar proStatus) {
            this.proStatus = proStatus;
        }

        TextView getTxShare() {
            return txShare;
        }

        void setTxShare(TextView txShare) {
            this.txShare = txShare;
        }

        SwipeLayout getSwipeLayout() {
            return swipeLayout;
        }

        void setSwipeLayout(SwipeLayout swipeLayout) {
            this.swipeLayout = swipeLayout;
        }

        ImageView getImgDeviceStatus() {
            return imgDeviceStatus;
        }

        void setImgDeviceStatus(ImageView imgDeviceStatus) {
            this.imgDeviceStatus = imgDeviceStatus;
        }

        TextView getTxDeviceStatus() {
            return txDeviceStatus;
        }

        void setTxDeviceStatus(TextView txDeviceStatus) {
            this.txDeviceStatus = txDeviceStatus;
        }

        EPCircleImageView getImgDeviceShot() {
            return imgDeviceShot;
        }

        void setImgDeviceShot(EPCircleImageView imgDeviceShot) {
            this.imgDeviceShot = imgDeviceShot;
        }

        TextView getTxDeviceName() {
            return txDeviceName;
        }

        void setTxDeviceName(TextView txDeviceName) {
            this.txDeviceName = txDeviceName;
        }
    }

    /**
     * 判断是否触发了关闭事件
     *
     * @return ~boolean
     */
    public boolean isCloseEvent() {
        // Returns the shared flag described at its field; it is true before any swipe has opened.
        return isCloseEvent;
    }

    /**
     * Holds the position captured at bind time; a new instance is set on every bind, so the
     * position matches the item the row currently shows.
     */
    private class DelItemClickListener implements View.OnClickListener {
        private int position;

        DelItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onDevDelClickListener(position);
            }
        }
    }

    public interface EPOnDevDeleteListener {
        void onDevDelClickListener(int position);
    }


}
