package com.brinovio.eapilpanorama.dao;

/**
 * Check of the currently bound e-mail.
 */
public class EPCurrentVerifyDao {
    /**
     * Write-only; the field is read only when the request is serialized.
     */
    private String currentEmail;

    public void setCurrentEmail(String currentEmail) {
        this.currentEmail = currentEmail;
    }
}
