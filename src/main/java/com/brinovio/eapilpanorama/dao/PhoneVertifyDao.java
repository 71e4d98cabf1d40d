package com.brinovio.eapilpanorama.dao;

/**
 * Verification reply: code and the token for the next step.
 */
public class PhoneVertifyDao {
    private int code;
    /**
     * Token for the next step; null if the reply omits it.
     */
    private String token;

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
