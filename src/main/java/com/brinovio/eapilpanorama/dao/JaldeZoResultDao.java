package com.brinovio.eapilpanorama.dao;

/**
 * Device command reply: CODE is the result, DESC the text.
 */
public class JaldeZoResultDao {
    /**
     * Field names follow the upper-case keys of the device reply.
     */
    private int CODE;
    private String DESC;

    public int getCODE() {
        return CODE;
    }

    public void setCODE(int CODE) {
        this.CODE = CODE;
    }

    public void setDESC(String DESC) {
        this.DESC = DESC;
    }
}
