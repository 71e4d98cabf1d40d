/*
 * Builds a BeanCollections.DeviceBean for a gid, filling in constant alarm type, company and
 * switch state values and using the gid as both gid and gid_name.
 */
package com.brinovio.eapilpanorama.dao;

import com.jaldezo.ltpushtwo.net.BeanCollections;

public class DeviceBeanGenerator {

	private static final String switchState = "1";
	private static final String company = "YOUR_COMPANY_ID";
	private static final String alarmType = "0";

	/**
	 * Every call creates and returns a new bean.
	 */
	public static synchronized BeanCollections.DeviceBean generateDeviceBean(String gid) {
		BeanCollections.DeviceBean deviceBean = new BeanCollections.DeviceBean();
		deviceBean.alarm_type = alarmType;
		deviceBean.company_id = company;
		deviceBean.switch_state = switchState;
		deviceBean.gid = gid;
		deviceBean.gid_name = gid;
		return deviceBean;
	}
}
