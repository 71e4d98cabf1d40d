/*
 * Extends ResultTypeDao with a usergroup list of share entries, each holding a share code, a name
 * and a delete flag.
 */
package com.brinovio.eapilpanorama.dao;

import java.io.Serializable;
import java.util.List;

public class EPShareCaremaInfo extends ResultTypeDao implements Serializable {
    private List<ShareCaremaInfo> usergroup;

    public List<ShareCaremaInfo> getUsergroup() {
        return usergroup;
    }

    public void setUsergroup(List<ShareCaremaInfo> usergroup) {
        this.usergroup = usergroup;
    }




    /**
     * Non-static inner class, so creating a ShareCaremaInfo directly needs an enclosing
     * EPShareCaremaInfo instance.
     */
    public class ShareCaremaInfo {
        private String sharecode;
        private String name;
        /**
         * Written only through setDelete, since this class declares no getter for it.
         */
        private boolean isDelete;

        public void setDelete(boolean delete) {
            isDelete = delete;
        }

        public String getSharecode() {
            return sharecode;
        }
        public void setSharecode(String sharecode) {
            this.sharecode = sharecode;
        }

        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
    }
}
