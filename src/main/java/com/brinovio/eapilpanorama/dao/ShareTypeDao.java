/*
 * Pairs a display name with share_img, an int icon id; both fields are readable and writable.
 */
package com.brinovio.eapilpanorama.dao;

/**
 * A share target: its name and icon.
 */
public class ShareTypeDao {
    private String shareName;
    private int share_img;

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public int getShare_img() {
        return share_img;
    }

    public void setShare_img(int share_img) {
        this.share_img = share_img;
    }
}
