/*
 * Holds a device status reply: an int CODE and a DESC payload of type JaldeZoInfo. JaldeZoInfo
 * carries the camera's settings and storage figures as strings, plus a nested EPDetectPerid that
 * holds one string per weekday. The outer class, JaldeZoInfo and EPDetectPerid all implement
 * Serializable, and both nested classes are static, so the whole tree can be built or serialized
 * without outer instances. These classes only store values and do not parse, convert or validate
 * them.
 */
package com.brinovio.eapilpanorama.dao;

import java.io.Serializable;

public class JaldeZoDeviceInfoAll implements Serializable {
    /**
     * As a plain int it reads 0 until setCODE is called, and nothing here interprets its value.
     */
    private int CODE;
    /**
     * Null until setDESC is called. getDESC returns the same object reference that was set, so
     * changes made through it change this reply.
     */
    private JaldeZoInfo DESC;
    public int getCODE() {
        return CODE;
    }


    public void setCODE(int CODE) {
        this.CODE = CODE;
    }


    public JaldeZoInfo getDESC() {
        return DESC;
    }


    public void setDESC(JaldeZoInfo DESC) {
        this.DESC = DESC;
    }


    /**
     * Static nested class, so it can be created with new JaldeZoDeviceInfoAll.JaldeZoInfo()
     * without an outer instance, unlike the non-static JaldeZoMotionDao.PAR. It must be
     * Serializable because serializing the outer object also serializes DESC, which would
     * otherwise throw NotSerializableException.
     */
    public static class JaldeZoInfo implements Serializable {
        /**
         * Every setting here except detecting_period is a String, even numeric-looking ones such
         * as bitrate and frame_rate, so callers must parse them before comparing or computing.
         */
        private String bitrate;
        private String camera_status;
        private String detecting_area;
        /**
         * The per-day schedule is a nested object rather than a string, shared with
         * JaldeZoMotionDao.
         */
        private EPDetectPerid detecting_period;//计划布防时间
        private String frame_rate;
        private String ict_status;//检测
        private String localIP;//局域网
        private String push_alarm;//布防开关
        /**
         * The field and its accessors keep the spelling resulotion, so any lookup by name must use
         * that exact spelling.
         */
        private String resulotion;//清晰度
        private String sensitivity;
        private String ssid;
        private String talking_notice;//提示音开关
        /**
         * Both space figures stay as text, so a caller wanting free space must parse total_space
         * and used_space itself, and either may be null.
         */
        private String total_space;//总空间
        private String used_space;//已用空间
        private String wake_up;
        private String watching_notice_status;
        private String wifi_quality;

        public String getBitrate() {
            return bitrate;
        }
        public void setBitrate(String bitrate) {
            this.bitrate = bitrate;
        }
        public String getCamera_status() {
            return camera_status;
        }
        public void setCamera_status(String camera_status) {
            this.camera_status = camera_status;
        }
        public String getDetecting_area() {
            return detecting_area;
        }

        public String getLocalIP() {
            return localIP;
        }

        public void setLocalIP(String localIP) {
            this.localIP = localIP;
        }

        public void setDetecting_area(String detecting_area) {
            this.detecting_area = detecting_area;
        }
        /**
         * Returns the stored EPDetectPerid reference, which is null when no schedule was set.
         */
        public EPDetectPerid getDetecting_period() {
            return detecting_period;
        }
        public void setDetecting_period(EPDetectPerid detecting_period) {
            this.detecting_period = detecting_period;
        }
        public String getFrame_rate() {
            return frame_rate;
        }
        public void setFrame_rate(String frame_rate) {
            this.frame_rate = frame_rate;
        }
        public String getIct_status() {
            return ict_status;
        }
        public void setIct_status(String ict_status) {
            this.ict_status = ict_status;
        }
        public String getPush_alarm() {
            return push_alarm;
        }
        public void setPush_alarm(String push_alarm) {
            this.push_alarm = push_alarm;
        }
        public String getResulotion() {
            return resulotion;
        }
        public void setResulotion(String resulotion) {
            this.resulotion = resulotion;
        }
        public String getSensitivity() {
            return sensitivity;
        }
        public void setSensitivity(String sensitivity) {
            this.sensitivity = sensitivity;
        }
        public String getSsid() {
            return ssid;
        }
        public void setSsid(String ssid) {
            this.ssid = ssid;
        }
        public String getTalking_notice() {
            return talking_notice;
        }
        public void setTalking_notice(String talking_notice) {
            this.talking_notice = talking_notice;
        }
        public String getTotal_space() {
            return total_space;
        }
        public void setTotal_space(String total_space) {
            this.total_space = total_space;
        }
        public String getUsed_space() {
            return used_space;
        }
        public void setUsed_space(String used_space) {
            this.used_space = used_space;
        }
        public String getWake_up() {
            return wake_up;
        }
        public void setWake_up(String wake_up) {
            this.wake_up = wake_up;
        }
        public String getWatching_notice_status() {
            return watching_notice_status;
        }
        public void setWatching_notice_status(String watching_notice_status) {
            this.watching_notice_status = watching_notice_status;
        }
        public String getWifi_quality() {
            return wifi_quality;
        }
        public void setWifi_quality(String wifi_quality) {
            this.wifi_quality = wifi_quality;
        }
    }

    /**
     * Holds seven String fields, one per weekday, with no format rule applied here. It is
     * Serializable for the same reason as JaldeZoInfo, since it is reached through
     * detecting_period.
     */
    public static class EPDetectPerid implements Serializable {
        /**
         * Field names are capitalised day abbreviations, and Thur has four letters where the
         * others have three, so any mapping by field name must match these spellings exactly.
         */
        private String Fri;
        private String Mon;
        private String Sat;
        private String Sun;
        private String Thur;
        private String Tue;
        private String Wed;
        public String getFri() {
            return Fri;
        }
        public void setFri(String fri) {
            Fri = fri;
        }
        public String getMon() {
            return Mon;
        }
        public void setMon(String mon) {
            Mon = mon;
        }
        public String getSat() {
            return Sat;
        }
        public void setSat(String sat) {
            Sat = sat;
        }
        public String getSun() {
            return Sun;
        }
        public void setSun(String sun) {
            Sun = sun;
        }
        public String getThur() {
            return Thur;
        }
        public void setThur(String thur) {
            Thur = thur;
        }
        public String getTue() {
            return Tue;
        }
        public void setTue(String tue) {
            Tue = tue;
        }
        public String getWed() {
            return Wed;
        }
        public void setWed(String wed) {
            Wed = wed;
        }
    }
}
