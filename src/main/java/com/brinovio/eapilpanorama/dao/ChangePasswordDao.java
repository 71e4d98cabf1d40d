package com.brinovio.eapilpanorama.dao;

/**
 * Change-password request with the old and the new password hash.
 */
public class ChangePasswordDao {
    /**
     * Both fields are write-only; callers set the hashes, not plain passwords.
     */
    private String password;
    private String passwordnew;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordnew(String passwordnew) {
        this.passwordnew = passwordnew;
    }
}
