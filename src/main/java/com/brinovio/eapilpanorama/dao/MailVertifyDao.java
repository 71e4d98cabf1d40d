/*
 * Write-only request of a command, an e-mail address and a language; all three stay null unless
 * set.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Request for an e-mail verification code.
 */
public class MailVertifyDao {
    private String cmd;
    private String email;
    private String language;

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
