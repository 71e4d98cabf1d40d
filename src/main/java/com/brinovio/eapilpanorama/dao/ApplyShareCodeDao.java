/*
 * Carries the camera id out, and the reply code and share code back. code and sharecode have no
 * setters here.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Share-code request (cameraid) and reply (code, sharecode).
 */
public class ApplyShareCodeDao {
    private int code;
    private String sharecode;
    private String cameraid;

    public int getCode() {
        return code;
    }

    public String getSharecode() {
        return sharecode;
    }

    public void setCameraid(String cameraid) {
        this.cameraid = cameraid;
    }
}
