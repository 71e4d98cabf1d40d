package com.brinovio.eapilpanorama.dao;

/**
 * Verification code request for binding an e-mail.
 */
public class VertifyCurrentEmailDao {
    /**
     * Same shape as VertifyCodeDao but a separate type for the e-mail binding step.
     */
    private String verifycode;

    public void setVerifycode(String verifycode) {
        this.verifycode = verifycode;
    }
}
