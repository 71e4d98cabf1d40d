package com.brinovio.eapilpanorama.dao;

import java.util.List;

/**
 * Device list reply: own cameras and cameras shared to the user.
 */
public class JaldeZoCameraInfoDaoList {
    private int code;
    /**
     * Either list is null when not filled in; check before iterating.
     */
    private List<JaldeZoCameraInfoDao> cameraown;
    private List<JaldeZoCameraInfoDao> camerashare;

    public int getCode() {
        return code;
    }

    public List<JaldeZoCameraInfoDao> getCameraown() {
        return cameraown;
    }

    public List<JaldeZoCameraInfoDao> getCamerashare() {
        return camerashare;
    }
}
