/*
 * Feeds a list of alarm groups, one per date, to a list view. Each row shows the date as its title
 * and an inner grid of that date's clips, newest first, each labelled with device name and time.
 * Callers fill the list from getVideoList and then refresh. The outer list is resorted by date,
 * newest first, whenever a new row view is inflated. Each row's clip list is sorted in place
 * during its bind.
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
import com.brinovio.eapilpanorama.dao.JaldeZoAlarmInfoTimeDaoList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 警报视频适配器
 */
public class EPAlarmVideoByTimeAdapter extends BaseAdapter {
	private Context 								context 		= null;
	private LayoutInflater 							inflater		= null;
	private List<JaldeZoAlarmInfoTimeDaoList> 		alarmInfoList 	= null;
	private EPAlramGridViewAdapter.GridViewClickCallback 					callback		= null;
	

	/**
	 * 
	 * Descriptions:构造函数
	 */
	public EPAlarmVideoByTimeAdapter(Context context,EPAlramGridViewAdapter.GridViewClickCallback callback) {
		this.alarmInfoList = Collections.synchronizedList(new ArrayList<JaldeZoAlarmInfoTimeDaoList>());
		this.context = context;
		this.callback = callback;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * 
	 * Descriptions:返回列表集合
	 *
	 */
	public List<JaldeZoAlarmInfoTimeDaoList> getVideoList() {
		return this.alarmInfoList;
	}
	
	/**
	 * 
	 * Descriptions:返回控制结构
	 *
	 */
	private class Holder { 
		//视频时间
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
		// Returns row 0 instead of the row at position when position is at least the size plus
		// one; for example, with 2 rows, position 3 gives row 0.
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
			
			// The whole outer list is resorted, newest date first, only when a row view is
			// inflated; binds that reuse a view keep the current order.
			JsonComparator com = new JsonComparator();
			Collections.sort(alarmInfoList, com);
		}else{
			videoHolder = (Holder)convertView.getTag();
		}
		
		videoHolder.getTxDateView().setText(this.alarmInfoList.get(position).getAlarmDate());
		
		//创建视频适配器
		EPAlramGridViewAdapter adapter= new EPAlramGridViewAdapter(context,"time");
		adapter.setGridViewCallback(this.callback);
		List<JaldeZoAlarmInfoDao> infoDaos = this.alarmInfoList.get(position).getInfoDaos();
		
		EPAlarmVideoCompator compator = new EPAlarmVideoCompator();
		Collections.sort(infoDaos, compator);
		
		adapter.setVideoInfos(infoDaos);
		// A new grid adapter is set on every bind, so a reused row never keeps the clips of its
		// former position.
		videoHolder.getGrdVideoView().setAdapter(adapter);
		//刷新当前
		((EPAlramGridViewAdapter)videoHolder.getGrdVideoView().getAdapter()).notifyDataSetChanged();
		return convertView;
	} 
	
	private class JsonComparator implements Comparator<JaldeZoAlarmInfoTimeDaoList>{

		@Override
		public int compare(JaldeZoAlarmInfoTimeDaoList lhs, JaldeZoAlarmInfoTimeDaoList rhs) {
			// Reversed string comparison of alarm dates puts rows in descending text order.
			return rhs.getAlarmDate().compareTo(lhs.getAlarmDate());
		}
		
	}
	
	private class EPAlarmVideoCompator implements Comparator<JaldeZoAlarmInfoDao>{

		@Override
		public int compare(JaldeZoAlarmInfoDao lhs, JaldeZoAlarmInfoDao rhs) {
			return rhs.getAddTime().compareTo(lhs.getAddTime());
		}
		
	}
}
