package com.brinovio.eapilpanorama.dao;

/**
 * A share code; request body element and pushed payload.
 */
public class EPShareCode {
    private String sharecode;
    /**
     * uuid has no setter, so requests built here leave it null.
     */
    private String uuid;

    public String getSharecode() {
        return sharecode;
    }

    public void setSharecode(String sharecode) {
        this.sharecode = sharecode;
    }

    public String getUuid() {
        return uuid;
    }
}
