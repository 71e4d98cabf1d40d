/*
 * Reads a string meta-data entry from the app's manifest and converts between date strings and
 * epoch milliseconds, building a new SimpleDateFormat on each call. Lookup failures and parse
 * errors both surface as RuntimeException, so callers face no checked exceptions. The default-zone
 * variants format in the device's default time zone, the same as passing TimeZone.getDefault
 * explicitly.
 */
package com.brinovio.eapilpanorama.utility.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.brinovio.eapilpanorama.core.EPApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Tools {


    /**
     * 获取配置在AndroidManifest.xml中的MetaData参数
     *
     * @param key name值
     * @return MetaData
     */
    public static String getManifestMetaData(String key) {
        String value = null;
        try {
            ApplicationInfo appInfo = EPApplication.getInstance().getPackageManager().getApplicationInfo(EPApplication.getInstance().getPackageName(),
                    PackageManager.GET_META_DATA);
            // Any failure here, including a null metaData bundle when the manifest declares none,
            // is swallowed and leaves value null, which the check below turns into an exception;
            // an entry stored as a non-String type also reads as null.
            value = appInfo.metaData.getString(key);
        } catch (Exception e) {

        }
        if (TextUtils.isEmpty(value)) {
            throw new RuntimeException("Manifest MetaData:" + key + " Not Found!");
        }
        return value;
    }


    /**
     * 将时间转为long类型
     * 日期转毫秒
     *
     * @param strTime yyyy-MM-dd HH:mm:ss
     * @return long
     */
    public static long stringToLong(String strTime) {
        return stringToLong(strTime, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 将时间转为long类型
     *
     * @param strTime
     * @param formatType 日期格式
     * @return long
     */
    public static long stringToLong(String strTime, String formatType) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(formatType);
            return format.parse(strTime).getTime();
        } catch (ParseException e) {
            // Only the message is kept; the ParseException itself is not attached as the cause.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 同longToDate(String formatType,long millSec)
     * @param millSec 毫秒
     * @return string yyyy-MM-dd HH:mm:ss:SS
     */
    public static String longToDate(Long millSec) {
        // SS is the millisecond field with at least two digits: 5 ms prints as 05, and 123 ms as
        // 123.
        return longToDate("yyyy-MM-dd HH:mm:ss:SS", millSec);
    }

    public static String longToDateWithZone(Long millSec){
        return longToDateWithZone("yyyy-MM-dd HH:mm:ss:SS", millSec,TimeZone.getDefault());
    }

    public static String longToDate(String dateFormat, long millSec) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    public static String longToDateWithZone(String dateFormat, long millSec,TimeZone zone) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        sdf.setTimeZone(zone);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

}
