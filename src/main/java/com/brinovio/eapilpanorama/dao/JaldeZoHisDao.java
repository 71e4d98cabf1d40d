/*
 * Holds one span as two Calendar objects plus an int type. The getters return the stored Calendar
 * instances, so changing one changes this span, and type has no getter here.
 */
package com.brinovio.eapilpanorama.dao;

import java.util.Calendar;

/**
 * One recorded span on the SD card.
 */
public class JaldeZoHisDao {
    private Calendar startTime;
    private Calendar endTime;
    private int type;

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    public void setType(int type) {
        this.type = type;
    }
}
