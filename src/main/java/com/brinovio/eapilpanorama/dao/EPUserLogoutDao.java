package com.brinovio.eapilpanorama.dao;

/**
 * Pushed forced logout for the given token.
 */
public class EPUserLogoutDao {
    /**
     * Set only from the push; it names the session to end.
     */
    private String token;

    public String getToken() {
        return token;
    }
}
