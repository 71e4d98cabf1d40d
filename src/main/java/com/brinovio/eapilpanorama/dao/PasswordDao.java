package com.brinovio.eapilpanorama.dao;

/**
 * Request carrying a password hash.
 */
public class PasswordDao {
    /**
     * Write-only; the caller sets the hash, not the plain password.
     */
    private String password;

    public void setPassword(String password) {
        this.password = password;
    }
}
