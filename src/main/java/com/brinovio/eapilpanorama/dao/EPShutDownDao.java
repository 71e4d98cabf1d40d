/*
 * Holds only the uuid of the camera to shut down.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Camera shutdown request.
 */
public class EPShutDownDao {
    private String uuid;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
