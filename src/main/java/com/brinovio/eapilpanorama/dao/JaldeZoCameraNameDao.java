/*
 * Write-only pair of the new camera name and the camera uuid.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Camera rename request.
 */
public class JaldeZoCameraNameDao {
    private String name;
    private String uuid;

    public void setName(String name) {
        this.name = name;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
