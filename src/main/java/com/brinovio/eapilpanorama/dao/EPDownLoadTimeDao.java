package com.brinovio.eapilpanorama.dao;

import org.brinovio.master.annotation.sqlite.Id;

/**
 * Playback download length in seconds (30, 60 or 120), one row per device gid.
 */
public class EPDownLoadTimeDao {
    /**
     * The annotation makes gid, not an int id, the key column, so its value must be unique.
     */
    @Id(column = "gid")
    private String gid;
    private int time;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
