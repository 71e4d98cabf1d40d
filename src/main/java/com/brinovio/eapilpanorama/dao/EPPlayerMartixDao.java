/*
 * Stores one isUpforward flag per gid, with gid marked by @Id(column="gid") as the record's key
 * column.
 */
package com.brinovio.eapilpanorama.dao;

import org.brinovio.master.annotation.sqlite.Id;

public class EPPlayerMartixDao {
    @Id(column="gid")
    private String gid;
    /**
     * Its accessors are isUpforward and setUpforward, which drop the field's "is" prefix.
     */
    private boolean isUpforward;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public boolean isUpforward() {
        return isUpforward;
    }

    public void setUpforward(boolean upforward) {
        isUpforward = upforward;
    }
}
