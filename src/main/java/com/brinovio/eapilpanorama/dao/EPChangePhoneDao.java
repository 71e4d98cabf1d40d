/*
 * Write-only holder of a command and the current and new phone numbers; nothing in this class
 * reads them back.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Bind or change phone request.
 */
public class EPChangePhoneDao {
    private String cmd;
    private String currentPhoneNum;
    private String newPhoneNum;

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setCurrentPhoneNum(String currentPhoneNum) {
        this.currentPhoneNum = currentPhoneNum;
    }

    public void setNewPhoneNum(String newPhoneNum) {
        this.newPhoneNum = newPhoneNum;
    }
}
