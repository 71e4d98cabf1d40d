/*
 * The outgoing fields cmd, currentEmail and newEmail are write-only, and the incoming code and
 * token are read-only, so one class covers both directions.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * E-mail bind request (cmd, currentEmail, newEmail) and its reply (code, token).
 */
public class ConfirmEmailCodeDao {
    private int code;
    private String token;
    private String cmd;
    private String currentEmail;
    private String newEmail;

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setCurrentEmail(String currentEmail) {
        this.currentEmail = currentEmail;
    }

    public void setNewEmail(String newEmail) {
        this.newEmail = newEmail;
    }
}
