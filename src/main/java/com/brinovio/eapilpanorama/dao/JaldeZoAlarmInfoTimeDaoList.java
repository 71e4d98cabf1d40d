/*
 * Groups alarms under a date string. The list reference is stored as given and is null until
 * setInfoDaos is called.
 */
package com.brinovio.eapilpanorama.dao;

import java.util.List;

/**
 * The alarms of one date.
 */
public class JaldeZoAlarmInfoTimeDaoList {
    private String alarmDate;
    private List<JaldeZoAlarmInfoDao> infoDaos;

    public String getAlarmDate() {
        return alarmDate;
    }

    public void setAlarmDate(String alarmDate) {
        this.alarmDate = alarmDate;
    }

    public List<JaldeZoAlarmInfoDao> getInfoDaos() {
        return infoDaos;
    }

    public void setInfoDaos(List<JaldeZoAlarmInfoDao> infoDaos) {
        this.infoDaos = infoDaos;
    }
}
