package com.brinovio.eapilpanorama.dao;

/**
 * Stored login name (row 1); the key id is assigned by the database on save.
 */
public class EPSessionDao {
    private int id;
    /**
     * The only accessible field; id stays with the database layer.
     */
    private String session;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
