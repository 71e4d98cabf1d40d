/*
 * Names a camera by gid and template, a target filename, and a span as two second counts; endDate
 * − beignDate gives its length, for example 7260 − 7200 = 60 s. Serializable lets the whole record
 * pass in an Intent extra, which needs every field to be serializable as well, as String and long
 * are.
 */
package com.brinovio.eapilpanorama.dao;

import java.io.Serializable;

/**
 * A span to download from the camera into filename; dates in seconds.
 */
public class JaldeZoRecordInfoDao implements Serializable {
    private String gid;
    private String template;
    private String filename;
    private long beignDate;
    private long endDate;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getBeignDate() {
        return beignDate;
    }

    public void setBeignDate(long beignDate) {
        this.beignDate = beignDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }
}
