package com.brinovio.eapilpanorama.dao;

import android.graphics.Bitmap;

/**
 * A camera of the device list as the server sends it (uuid, gid, name, pmd, template, matrix,
 * sharecode; an empty sharecode means the user owns it), plus the state the list keeps locally.
 */
public class JaldeZoCameraInfoDao {
    /**
     * Null means no IOT status has arrived yet; both isOnline and isRefresh read it.
     */
    public String iotOnline;
    private String uuid;
    private String gid;
    private String name;
    private String pmd;
    private String template;
    private String matrix;
    private String sharecode;
    // Local only; transient keeps Gson from mapping the Bitmap class.
    private transient Bitmap bitmap;
    private boolean online;
    private boolean refresh;
    private boolean delete;

    public String getUuid() {
        return uuid;
    }

    public String getGid() {
        return gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPmd() {
        return pmd;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getMatrix() {
        return matrix;
    }

    public String getSharecode() {
        return sharecode;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Online when the camera (P2P status) or the IOT status server (iotOnline) says so. */
    public boolean isOnline() {
        // Either source is enough; an offline P2P status does not override an IOT "online".
        return online || "online".equals(iotOnline);
    }

    public void setOnline(boolean online) {
        this.online = online;
        // Any P2P status, offline included, counts as a refresh.
        refresh = true;
    }

    /** Whether a status has come in yet, from either source. */
    public boolean isRefresh() {
        return refresh || iotOnline != null;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
