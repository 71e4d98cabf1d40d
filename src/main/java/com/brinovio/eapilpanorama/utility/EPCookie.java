/*
 * Holds a cookie's name, value and expiry for the preferences cookie store. Every other Cookie
 * attribute returns a fixed empty answer (null, false or 0), so only those three fields carry
 * data.
 */
package com.brinovio.eapilpanorama.utility;

import org.apache.http.cookie.Cookie;

import java.util.Date;

/**
 * Name/value cookie with an expiry date, kept by the preferences cookie store.
 */
public class EPCookie implements Cookie {
    private String name;
    private String value;
    private Date expiryDate;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getComment() {
        return null;
    }

    @Override
    public String getCommentURL() {
        return null;
    }

    @Override
    public Date getExpiryDate() {
        return expiryDate;
    }

    @Override
    public boolean isPersistent() {
        // A cookie without an expiry is treated as session-only.
        return expiryDate != null;
    }

    @Override
    public String getDomain() {
        return null;
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public int[] getPorts() {
        return null;
    }

    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public boolean isExpired(Date date) {
        // A cookie with no expiry never expires; an expiry equal to date already counts as
        // expired.
        return expiryDate != null && expiryDate.getTime() <= date.getTime();
    }
}
