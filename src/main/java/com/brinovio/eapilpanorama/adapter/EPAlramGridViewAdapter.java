/*
 * Shows one group's alarm clips as grid cells, each with a thumbnail, a text label and an overlay
 * that marks clips not yet downloaded. The owning list adapter creates it and passes a clip list
 * through setVideoInfos and a click callback through setGridViewCallback. The list must be set
 * before the grid asks for a count. A cell click reads the clip at its index and passes its IOT
 * flag, download state, video path, device id, alarm id and the clip itself to the callback.
 */
package com.brinovio.eapilpanorama.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.JaldeZoAlarmInfoDao;
import com.brinovio.eapilpanorama.extendview.EPVideoImageView;
import com.brinovio.eapilpanorama.utility.EPMeasureRelativeLayout;
import com.brinovio.eapilpanorama.utility.dialog.AppleDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 报警图片适配器,类似GridView
 */
public class EPAlramGridViewAdapter extends BaseAdapter{
	private LayoutInflater 				inflater		= null;
	
	/**
	 * Holds the caller's list itself, not a copy, so changes the caller makes to it show on the
	 * next bind.
	 */
	private List<JaldeZoAlarmInfoDao> 	alarmInfoDaos 	= null;
	private GridViewClickCallback 		callback		= null;
	private AppleDialog 			    appleDialog   	= null;

	//保存控制结构
	private class Holder{
		//视频缩略图
		private EPVideoImageView videoThumb;
		public EPVideoImageView getVideoThumb() {
			return videoThumb;
		}
		public void setVideoThumb(EPVideoImageView videoThumb) {
			this.videoThumb = videoThumb;
		}
		//视频时间
		private TextView videoLength;
		public TextView getVideoLength() {
			return videoLength;
		}
		public void setVideoLength(TextView videoLength) {
			this.videoLength = videoLength;
		}
		
		//显示遮罩
		private EPMeasureRelativeLayout measureRelativeLayout;
		public EPMeasureRelativeLayout getMeasureRelativeLayout() {
			return measureRelativeLayout;
		}
		public void setMeasureRelativeLayout(EPMeasureRelativeLayout measureRelativeLayout) {
			this.measureRelativeLayout = measureRelativeLayout;
		}
	}
	
	public interface GridViewClickCallback{
		void onGridViewClick(boolean isIOT, boolean boolkey, String filePath, String gid, String alarmId, JaldeZoAlarmInfoDao info);
	}
	private Context mContext;
	/**
	 * Either time, which labels cells with device name and add time, or device, which shows the
	 * add time alone; any other value leaves the label as it was inflated or recycled.
	 */
	private String type;
    //创建视频适配器
	EPAlramGridViewAdapter(Context context,String type) {
		this.type = type;
		mContext = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Descriptions:视频集合
	 *
	 */
	void setVideoInfos(List<JaldeZoAlarmInfoDao> alarmInfoDaos){
		this.alarmInfoDaos = alarmInfoDaos;
	}
	
	void setGridViewCallback(GridViewClickCallback callback){
		this.callback = callback;
	}
	@Override
	public int getCount() {
		return this.alarmInfoDaos.size();
	}

	@Override
	public Object getItem(int position) {
		return this.alarmInfoDaos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(null == convertView){
			convertView = this.inflater.inflate(R.layout.ep_compon_local_video, null);
			holder = new Holder();
			holder.setVideoLength((TextView)convertView.findViewById(R.id.ep_tx_local_video_time));
			holder.setVideoThumb((EPVideoImageView)convertView.findViewById(R.id.ep_img_local_video));
			holder.setMeasureRelativeLayout((EPMeasureRelativeLayout) convertView.findViewById(R.id.ep_lr_downloaded));
		    convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}

		// Names longer than six characters are cut to six plus an ellipsis; for example, Frontdoor
		// becomes Frontd..., while Hall stays as it is.
		String name = this.alarmInfoDaos.get(position).getDeviceName();
		if(name.length() >6)
			name = name.substring(0, 6)+"...";
		String addTime = this.alarmInfoDaos.get(position).getAddTime();

		// IOT clips get (IOT) appended to the label in both modes.
		if(this.type.equals("time"))
			holder.getVideoLength().setText(name+" "+addTime+(alarmInfoDaos.get(position).isIOT?"(IOT)":""));
		else if(this.type.equals("device"))
			holder.getVideoLength().setText(addTime+(alarmInfoDaos.get(position).isIOT?"(IOT)":""));
		// Label and listener are set on every call, so a recycled cell follows the position it
		// now shows; the click reads the item at that index.
		convertView.setOnClickListener(new OnViewClickListener(position));
		
		// IOT clips load their thumbnail from an image path through ImageLoader; the others use a
		// bitmap held in the clip, and when that bitmap is null no image is set on the cell.
		if (alarmInfoDaos.get(position).isIOT) {
			ImageLoader.getInstance().displayImage(
					this.alarmInfoDaos.get(position).getImagePath(),
					holder.getVideoThumb());
		} else {
			if(null != this.alarmInfoDaos.get(position).getBitmap()){
				holder.getVideoThumb().setImageBitmap(this.alarmInfoDaos.get(position).getBitmap());
		    }
		}

		// The overlay is hidden for downloaded clips and shown otherwise; it is set either way on
		// every bind, so a recycled cell drops its old state.
		if(this.alarmInfoDaos.get(position).isHasDownload()){
			//已下载
			holder.getMeasureRelativeLayout().setVisibility(View.GONE);
		}else{
			//未下载
			holder.getMeasureRelativeLayout().setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	//点击监听
	private class OnViewClickListener implements View.OnClickListener{
		public int index;

		OnViewClickListener(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// With no callback set, clicks are ignored.
			if(EPAlramGridViewAdapter.this.callback==null)
				return;

			// All values are read from the list at click time, so they reflect the clip at that
			// index then, not the clip present when the cell was bound.
			boolean hasDownload = alarmInfoDaos.get(this.index).isHasDownload();
			String filePath = alarmInfoDaos.get(this.index).getVideoPath();
			String 	gid 	= alarmInfoDaos.get(this.index).getDevId();
			String	alarmId = alarmInfoDaos.get(this.index).getAlarmId();
			EPAlramGridViewAdapter.this.callback.onGridViewClick(alarmInfoDaos.get(index).isIOT,hasDownload,filePath, gid, alarmId, alarmInfoDaos.get(index));
		}
		
		
	}
}
