package com.brinovio.eapilpanorama.dao;

/**
 * Server reply whose code is 0 on success.
 */
public class ResultTypeDao {
    /**
     * Defaults to 0, which reads as success when the reply lacks a code.
     */
    private int code;

    public int getCode() {
        return code;
    }
}
