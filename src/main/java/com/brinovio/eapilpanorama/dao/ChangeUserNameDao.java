package com.brinovio.eapilpanorama.dao;

/**
 * Reply carrying a code and, for binding, a fresh token.
 */
public class ChangeUserNameDao {
    private int code;
    /**
     * Stays null unless the reply carries a token.
     */
    private String token;

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
