/*
 * Groups alarms under a camera name. The list reference is stored as given and is null until
 * setInfoDaos is called.
 */
package com.brinovio.eapilpanorama.dao;

import java.util.List;

/**
 * The alarms of one camera.
 */
public class JaldeZoAlarmInfoDaoList {
    private String cameraName;
    private List<JaldeZoAlarmInfoDao> infoDaos;

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public List<JaldeZoAlarmInfoDao> getInfoDaos() {
        return infoDaos;
    }

    public void setInfoDaos(List<JaldeZoAlarmInfoDao> infoDaos) {
        this.infoDaos = infoDaos;
    }
}
