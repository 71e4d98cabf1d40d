/*
 * Holds a camera uuid and its matrix string; both fields are write-only here.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Camera matrix update request.
 */
public class EPAlertTurn {
    private String uuid;
    private String matrix;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMatrix(String matrix) {
        this.matrix = matrix;
    }
}
