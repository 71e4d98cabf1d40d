/*
 * Plain data holders with public fields: a request bean of account, app, phone and push-setting
 * strings plus a list of device beans, each holding one device's gid, name, alarm type, switch
 * state and company.
 */
package com.jaldezo.ltpushtwo.net;

import java.util.List;

public class BeanCollections {
    public static class AlarmSetBean{
        public String act_type;
        public String account;
        public String app_token;
        public String company_id;
        public String phone_lang;
        public String phone_type;
        public String phone_imei;
        public String log_sys_id;
        public String push_mode;
        public String pem;
        public String push_platform;
        public String app_key;
        public List<DeviceBean> dev_list;
    }

    public static class DeviceBean{
        public String gid;
        public String gid_name;
        public String alarm_type;
        public String switch_state;
        public String company_id;

        /**
         * Equality uses gid alone, so list lookups such as contains or remove match any bean that
         * has the same gid.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj instanceof DeviceBean) {
                DeviceBean bean = (DeviceBean) obj;

                if(gid.equals(bean.gid))
                    return true;
            }
            return false;
        }

    }
}
