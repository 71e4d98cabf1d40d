/*
 * Serializable carrier for one alarm's details, put into an Intent as an extra under ALARM_KEY and
 * read back with getAlarmMessage. Every string field starts as an empty string and alarmType
 * starts as ALARM_TYPE_COMMON, so a new message never yields null from its getters. The other
 * methods are plain getters and setters with no validation.
 */
package com.jaldezo.ltpushtwo.utils;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

public class AlarmMessage implements Serializable {
    private static final String TAG = "AlarmMessage";
    /**
     * Bundle key holding the whole serialized object; code that puts the message into an Intent
     * must use this same key for getAlarmMessage to find it.
     */
    public static final String ALARM_KEY = "Push_Data";
    /**
     * The three declared alarmType values; setAlarmType accepts any int, so other values can still
     * be stored.
     */
    public static final int ALARM_TYPE_SENEOR = 0;//温感报警
    public static final int ALARM_TYPE_COMMON = 1;//常规报警
    public static final int ALARM_TYPE_PROMPT = 2;//提示报警
    /**
     * A message whose type is never set reports ALARM_TYPE_COMMON, value 1.
     */
    private int alarmType = ALARM_TYPE_COMMON;

    private String orgAlarmInfo = "";

    /**
     * Setters store the argument as given, so passing null replaces the empty-string default with
     * null.
     */
    private String alarminfo = "";
    private String companyID = "";
    private String gid = "";
    private String typeCode = "";//报警类型ID号
    private String deviceName = "";//设备名称
    private String channelId = "";//告警通道
    private String typeName = "";  //报警类型
    private String alarmTime = "";//报警时间
    private String certificate = "";
    private String sensorName = "";//探测器名称
    private String gatewayId = "";//网关id
    private String token = "";//app_token
    private String ptype = "";
    private String message= "";
    private String remark= "";

    private String pemname="";



    /**
     * Returns null when the Intent has no ALARM_KEY extra or that extra is null, and otherwise
     * casts the stored value. An extra of some other Serializable type makes the cast throw
     * ClassCastException, and a null intent throws NullPointerException.
     */
    public static AlarmMessage getAlarmMessage(Intent intent){
        if(intent.hasExtra(ALARM_KEY)){
            Bundle bundle = intent.getExtras();
            Serializable s = (Serializable) bundle.get(ALARM_KEY);
            if(s != null){
                return (AlarmMessage) s;
            }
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
