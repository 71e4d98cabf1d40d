/*
 * A serializable record of one alarm, passed between Android components as a single Intent extra
 * under ALARM_KEY and read back with getAlarmMessage. It holds the alarm type, the full text and a
 * summary, the device and channel it came from, and extra fields used for sensor alarms. The rest
 * of the class is plain getters and setters with no checks. Every string field starts as "", so a
 * getter returns an empty string rather than null unless a setter was given null.
 */
package com.sydefen.service;

import android.content.Intent;

import java.io.Serializable;

public class AlarmMessage implements Serializable {

	private static final String TAG = "AlarmMessage";
	/**
	 * The sender puts the whole object into the Intent under this key, and getAlarmMessage reads
	 * the same key, so both sides must use this constant.
	 */
	public final static String ALARM_KEY = "Push_Data";// 通过Intent传递告警信息时的key
	/**
	 * These three constants are the values meant for alarmType; setAlarmType does not check that a
	 * value is one of them.
	 */
	public final static int ALARM_TYPE_SENEOR = 0;// 传感器告警
	public final static int ALARM_TYPE_COMMON = 1;// 普通告警
	public final static int ALARM_TYPE_PROMPT = 2;// 提示

	/**
	 * The default of 1 equals ALARM_TYPE_COMMON, so a message whose type is never set is treated
	 * as a common alarm.
	 */
	private int alarmType = 1;// 告警类型：0为传感器告警,1为普通告警
	private String orgAlarmInfo = "";// 完整告警信息
	private String alarminfo = "";// 告警摘要
	private String companyID = "";// 设备所属公司ID
	private String gid = "";// 设备序列号
	private String typeCode = "";// 告警唯一代码
	private String deviceName = "";// 设备别名
	private String channelId = "";// 通道ID
	private String typeName = "";// 告警类型名称
	private String alarmTime = "";// 告警时间
	private String certificate = "";// 网关证书
	// for sensor
	private String sensorName = "";// 传感器名称
	private String gatewayId = "";// 网关GID
	private String token = "";
	private String ptype = "";
	private String message = "";
	private String remark = "";
	private String pemname ="";

	/**
	 * Returns null when the extra is missing. If the extra is present but holds another type, the
	 * cast throws ClassCastException. The intent itself must not be null. Since hasExtra was true,
	 * getExtras() has returned a bundle by the time get is called.
	 */
	public static AlarmMessage getAlarmMessage(Intent intent) {
		if (intent.hasExtra(ALARM_KEY)) {
			return (AlarmMessage) intent.getExtras().get(ALARM_KEY);
		}
		return null;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getAlarminfo() {
		return alarminfo;
	}

	public void setAlarminfo(String alarminfo) {
		this.alarminfo = alarminfo;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String recordName) {
		this.deviceName = recordName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String name) {
		this.typeName = name;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getCompanyID() {
		return companyID;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getOrgAlarmInfo() {
		return orgAlarmInfo;
	}

	public void setOrgAlarmInfo(String orgAlarmInfo) {
		this.orgAlarmInfo = orgAlarmInfo;
	}

	public String getSensorName() {
		return sensorName;
	}

	public void setSensorName(String sensorName) {
		this.sensorName = sensorName;
	}

	public String getGatewayId() {
		return gatewayId;
	}

	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public String getPtype() {
		return ptype;
	}

	public void setPtype(String ptype) {
		this.ptype = ptype;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPemname() {
		return pemname;
	}

	public void setPemname(String pemname) {
		this.pemname = pemname;
	}
	
	
}
