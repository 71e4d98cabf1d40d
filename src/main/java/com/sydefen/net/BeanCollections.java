/*
 * Device entries for the alarm-registration list that LTPushSevices sends.
 */
package com.sydefen.net;

public class BeanCollections {

    public static class DeviceBean {
        public String comid;
        public String devname;
        public String devno;
    }
}
