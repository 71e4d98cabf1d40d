/*
 * Immutable record of one alarm file: the constructor sets every field once, and each field is
 * public and final.
 */
package com.jaldezo.gsdk.entry;

/**
 * One stored alarm file, as listed by the alarm-history server.
 */
public class PushAlarmFile {
    public final String alarmId;
    public final String file;
    public final String triggerType;
    /**
     * channelNo is the only numeric field; every other value, times included, is kept as the
     * string it was built from.
     */
    public final int channelNo;
    public final String bucket;
    public final String location;
    public final String addTime;
    public final String devId;
    public final String alarmTime;

    public PushAlarmFile(String alarmId, String file, String triggerType, int channelNo, String bucket,
            String location, String addTime, String devId, String alarmTime) {
        this.alarmId = alarmId;
        this.file = file;
        this.triggerType = triggerType;
        this.channelNo = channelNo;
        this.bucket = bucket;
        this.location = location;
        this.addTime = addTime;
        this.devId = devId;
        this.alarmTime = alarmTime;
    }
}
