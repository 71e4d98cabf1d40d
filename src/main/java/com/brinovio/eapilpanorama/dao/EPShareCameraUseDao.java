package com.brinovio.eapilpanorama.dao;

/**
 * Pushed share event: who used or stopped a share of which camera.
 */
public class EPShareCameraUseDao {
    /**
     * All three fields come from the push; with no setters they are read-only here.
     */
    private String nickname;
    private String sharecode;
    private String uuid;

    public String getNickname() {
        return nickname;
    }

    public String getSharecode() {
        return sharecode;
    }

    public String getUuid() {
        return uuid;
    }
}
