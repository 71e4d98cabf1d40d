/*
 * Collects login and registration fields through setters. Only password can be read back, through
 * getPassword.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * Login and registration request.
 */
public class LoginDao {
    /**
     * logname and username are separate fields and are set independently.
     */
    private String logname;
    private String username;
    private String email;
    private String password;
    /**
     * appKey, unitType, systemVersion, appVersion and uniqueidf describe the client, and like
     * every other field here they stay null unless set.
     */
    private String appKey;
    private String unitType;
    private String systemVersion;
    private String appVersion;
    private String uniqueidf;

    public void setLogname(String logname) {
        this.logname = logname;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setUniqueidf(String uniqueidf) {
        this.uniqueidf = uniqueidf;
    }
}
