package com.brinovio.eapilpanorama.dao;

/**
 * App version reply: code and version such as "x_V1.0.05".
 */
public class BrinovioCheckVersionDao {
    private int code;
    /**
     * Kept as the raw string; nothing here parses the number.
     */
    private String version;

    public int getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }
}
