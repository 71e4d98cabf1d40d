/*
 * Plain field holders for alarm-server data: an auth request, an alarm count over a time span,
 * paged alarm-info requests and replies, and a file request by alarm ids.
 */
package com.jaldezo.gsdk.net;

import java.util.ArrayList;

public class BeanCollections {

    public static class AuthBean {
        public String bundleid;
        public String packname;
        public String keyes;
        public String os;
    }

    public static class AlarmCountBean {
        public String devId;
        public String startTime;
        public String endTime;
    }

    public static class AlarmInfoRequestBean {
        public String devId;
        public String startTime;
        public String endTime;
        /**
         * startIndex and len are strings like every other field here; only alarmIdList holds
         * numbers.
         */
        public String startIndex;
        public String len;
    }

    public static class AlarmInfoBean {
        public String alarmId;
        public String devId;
        public String alarmTime;
    }

    public static class AlarmFileRequestBean {
        public ArrayList<Long> alarmIdList;
    }
}
