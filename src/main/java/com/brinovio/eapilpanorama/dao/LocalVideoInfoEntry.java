/*
 * Groups a list of LocalVideoInfoDao items under one videoDate string, with isCheck and hasDelete
 * flags that apply to the whole group.
 */
package com.brinovio.eapilpanorama.dao;

import java.util.List;

public class LocalVideoInfoEntry {
	private boolean hasDelete;
	private boolean isCheck;
	private String videoDate;
	/**
	 * Null until setVideoInfos is called. The setter stores the given list reference, so later
	 * changes to that list show up here.
	 */
	private List<LocalVideoInfoDao> videoInfos;
	public boolean isHasDelete() {
		return hasDelete;
	}
	public void setHasDelete(boolean hasDelete) {
		this.hasDelete = hasDelete;
	}
	public boolean isCheck() {
		return isCheck;
	}
	/**
	 * Named setCheck to pair with the isCheck getter.
	 */
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public String getVideoDate() {
		return videoDate;
	}
	public void setVideoDate(String videoDate) {
		this.videoDate = videoDate;
	}
	public List<LocalVideoInfoDao> getVideoInfos() {
		return videoInfos;
	}
	public void setVideoInfos(List<LocalVideoInfoDao> videoInfos) {
		this.videoInfos = videoInfos;
	}
	

}
