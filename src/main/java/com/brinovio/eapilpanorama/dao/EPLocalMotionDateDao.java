package com.brinovio.eapilpanorama.dao;

/**
 * Saved motion schedule: begin and end time and the day bits; id is the key, assigned on save.
 */
public class EPLocalMotionDateDao {
    private int id;
    /**
     * Times are plain strings; no format is enforced here.
     */
    private String beginTime;
    private String endTime;
    /**
     * Day bits are stored as text; nothing here parses or checks them.
     */
    private String bitSet;

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getBitSet() {
        return bitSet;
    }

    public void setBitSet(String bitSet) {
        this.bitSet = bitSet;
    }
}
