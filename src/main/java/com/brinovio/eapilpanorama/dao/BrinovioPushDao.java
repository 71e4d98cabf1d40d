package com.brinovio.eapilpanorama.dao;

/**
 * Outer push message: code selects the kind, recvMessage holds the inner JSON.
 */
public class BrinovioPushDao {
    private int code;
    /**
     * Still JSON text; reading it needs a second parse chosen by code.
     */
    private String recvMessage;

    public int getCode() {
        return code;
    }

    public String getRecvMessage() {
        return recvMessage;
    }
}
