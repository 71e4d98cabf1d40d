package com.brinovio.eapilpanorama.dao;

/**
 * Request for an SMS verification code or a phone check.
 */
public class PhoneNumberDao {
    /**
     * Write-only; any field that is not set stays null in the request.
     */
    private String cmd;
    private String phone;
    private String currentPhone;

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCurrentPhone(String currentPhone) {
        this.currentPhone = currentPhone;
    }
}
