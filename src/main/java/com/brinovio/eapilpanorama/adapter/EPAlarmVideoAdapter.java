/*
 * Feeds a list of alarm groups, one per camera, to a list view. Each row shows the camera name as
 * its title and an inner grid of that camera's alarm clips, newest first. Callers fill the list
 * returned by getVideoList and then refresh the adapter. Each row builds a fresh
 * EPAlramGridViewAdapter in device mode and passes it the shared click callback, so grid clicks
 * reach the caller.
 */
package com.brinovio.eapilpanorama.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.JaldeZoAlarmInfoDao;
import com.brinovio.eapilpanorama.dao.JaldeZoAlarmInfoDaoList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 警报视频适配器
 */
public class EPAlarmVideoAdapter extends BaseAdapter {
	private Context 						context 		= null;
	private LayoutInflater 					inflater		= null;
	/**
	 * Synchronized list that callers fill through getVideoList; the adapter reads it directly on
	 * each bind.
	 */
	private List<JaldeZoAlarmInfoDaoList> 	alarmInfoList 	= null;
	private EPAlramGridViewAdapter.GridViewClickCallback 			callback		= null;
	

	/**
	 * 
	 * Descriptions:构造函数
	 */
	public EPAlarmVideoAdapter(Context context,EPAlramGridViewAdapter.GridViewClickCallback callback) {
		this.alarmInfoList = Collections.synchronizedList(new ArrayList<JaldeZoAlarmInfoDaoList>());
		this.context = context;
		this.callback = callback;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * 
	 * Descriptions:返回列表集合
	 *
	 */
	public List<JaldeZoAlarmInfoDaoList> getVideoList() {
		return this.alarmInfoList;
	}
	
	/**
	 * 
	 * Descriptions:返回控制结构
	 *
	 */
	private class Holder { 
		//标题文字
		private TextView TxDateView;
		public TextView getTxDateView() {
			return TxDateView;
		}
		public void setTxDateView(TextView txDateView) {
			TxDateView = txDateView;
		}
		
		//缩略图与播放按钮
		private GridView GrdVideoView;
		public GridView getGrdVideoView() {
			return GrdVideoView;
		}
		public void setGrdVideoView(GridView grdVideoView) {
			this.GrdVideoView = grdVideoView;
		}
	} 
	
	@Override
	public int getCount() {
		return this.alarmInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row at position when the size exceeds position minus one, else falls back to
		// row 0; for example, with 3 rows, position 5 gives row 0.
		return (this.alarmInfoList.size() > position - 1)?this.alarmInfoList.get(position):this.alarmInfoList.get(0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	} 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder videoHolder = null; 
		if(null == convertView){
			convertView = this.inflater.inflate(R.layout.ep_layout_alram_list, null);
			videoHolder = new Holder();
			videoHolder.setTxDateView((TextView)convertView.findViewById(R.id.ep_tx_alarm_title));
			videoHolder.setGrdVideoView((GridView) convertView.findViewById(R.id.ep_alarm_video_gridview));
			convertView.setTag(videoHolder);
		}else{
			videoHolder = (Holder)convertView.getTag();
		}
		
		// A null or empty camera name is replaced by Camera and written back into the stored row,
		// so later binds see the new name.
		if(this.alarmInfoList.get(position).getCameraName() == null|| this.alarmInfoList.get(position).getCameraName().isEmpty()){
			this.alarmInfoList.get(position).setCameraName("Camera");
		}
		videoHolder.getTxDateView().setText(this.alarmInfoList.get(position).getCameraName());
		
		//创建视频适配器
		EPAlramGridViewAdapter adapter= new EPAlramGridViewAdapter(context,"device");
		adapter.setGridViewCallback(this.callback);
		List<JaldeZoAlarmInfoDao> infoDaos = this.alarmInfoList.get(position).getInfoDaos();
		
		EPAlarmVideoCompator compator = new EPAlarmVideoCompator();
		// Sorts the row's own clip list in place, so the stored data keeps the newest-first order
		// after the bind.
		Collections.sort(infoDaos, compator);
		
		adapter.setVideoInfos(infoDaos);
		videoHolder.getGrdVideoView().setAdapter(adapter);
		//刷新当前
		((EPAlramGridViewAdapter)videoHolder.getGrdVideoView().getAdapter()).notifyDataSetChanged();
		return convertView;
	} 
	
	private class EPAlarmVideoCompator implements Comparator<JaldeZoAlarmInfoDao>{

		@Override
		public int compare(JaldeZoAlarmInfoDao lhs, JaldeZoAlarmInfoDao rhs) {
			// Reversed string comparison of add times gives descending text order; for example,
			// "2" sorts before "1".
			return rhs.getAddTime().compareTo(lhs.getAddTime());
		}
		
	}
}
