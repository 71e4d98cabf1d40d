/*
 * Write-only holder of the verification code, null until set.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Verification code request.
 */
public class VertifyCodeDao {
    private String verifycode;

    public void setVerifycode(String verifycode) {
        this.verifycode = verifycode;
    }
}
