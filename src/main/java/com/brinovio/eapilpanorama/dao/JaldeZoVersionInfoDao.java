/*
 * Four string fields, each with a getter and a setter, so one object can go out as a request and
 * come back as a reply. Values are kept exactly as received and are never decoded in this class.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Firmware version request and reply; values are encoded strings.
 */
public class JaldeZoVersionInfoDao {
    private String re;
    private String version;
    private String downurl;
    private String md5;

    public String getRe() {
        return re;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownurl() {
        return downurl;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
