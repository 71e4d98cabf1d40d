/*
 * Holds one alarm row: identifying strings, media paths, an in-memory thumbnail and a download
 * flag. JaldeZoAlarmInfoDaoList and JaldeZoAlarmInfoTimeDaoList group these rows into lists.
 */
package com.brinovio.eapilpanorama.dao;

import android.graphics.Bitmap;

/**
 * One alarm of a camera: its thumbnail, media paths and whether it was downloaded; isIOT marks
 * an alarm whose image comes from a URL.
 */
public class JaldeZoAlarmInfoDao {
    /**
     * Public field with no accessor, read and written directly; it is false unless set.
     */
    public boolean isIOT;
    private String alarmId;
    private String devId;
    private String deviceName;
    private String addTime;
    /**
     * imagePath has a getter but no setter in this class, so only code that writes the field
     * directly can fill it; otherwise it stays null.
     */
    private String imagePath;
    private String videoPath;
    /**
     * The Bitmap stays in memory for as long as this object is reachable.
     */
    private Bitmap bitmap;
    private boolean hasDownload;

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isHasDownload() {
        return hasDownload;
    }

    public void setHasDownload(boolean hasDownload) {
        this.hasDownload = hasDownload;
    }
}
