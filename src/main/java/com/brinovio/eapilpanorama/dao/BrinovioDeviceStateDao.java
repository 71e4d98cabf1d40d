package com.brinovio.eapilpanorama.dao;

/**
 * Pushed device state: the camera uuid and its state code.
 */
public class BrinovioDeviceStateDao {
    /**
     * Read-only here; both fields come only from the reply.
     */
    private int code;
    private String uuid;

    public int getCode() {
        return code;
    }

    public String getUuid() {
        return uuid;
    }
}
