/*
 * Converts between date-time strings in fixed patterns and epoch milliseconds, building a new
 * SimpleDateFormat with the default locale and time zone on each call. The parsers that return
 * long fall back to the current time for null, empty or unparseable input. transferFormat passes
 * ParseException on to the caller instead. transferFormatHour takes seconds rather than
 * milliseconds.
 */
package com.brinovio.eapilpanorama.utility.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EPDateUtils {


    //	将yyyy-MM-dd HH:mm:ss转为yyyy-MM-dd
    public static String transferFormat(String inTime) throws ParseException{
        SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat s2 = new SimpleDateFormat("yyyy-MM-dd");
        // parse(String) reads from the start of the text and ignores anything trailing, but throws
        // ParseException when the start does not match.
        Date tempDate = s1.parse(inTime);
        // Formatting and re-parsing through s1 and s2 gives the same text as s2.format(tempDate):
        // the time of day is dropped and only the date part remains.
        String outTime = s2.format(s2.parse(s1.format(tempDate)));
        return outTime;
    }

    //	将yyyyMMddHHmmss 转为long 类型
    public static long transferFormatDate(String inTime){

        long time;

        // Null or empty input returns now instead of throwing.
        if(inTime == null || inTime.isEmpty()) {
            time = System.currentTimeMillis();
        }else{
            SimpleDateFormat s5 = new SimpleDateFormat("yyyyMMddHHmmss");

            try {
                Date date = s5.parse(inTime);
                time = date.getTime();
            }catch (Exception ex){
                ex.printStackTrace();

                time = System.currentTimeMillis();
            }
        }
        return time;
    }


    public static long transferFromtDateWithS(String inTime){

        long time;

        if(inTime == null || inTime.isEmpty()) {
            time = System.currentTimeMillis();
        }else{
            SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                Date date = s1.parse(inTime);
                time = date.getTime();
            }catch (Exception ex){
                ex.printStackTrace();

                time = System.currentTimeMillis();
            }
        }
        return time;
    }

    public  static String translateFromatThree(long millis){

        Date date = new Date(millis);

        SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return s1.format(date);
    }
    //	将long 转为yyyy/MM/dd 格式
    public static String transferFormatTwo(long inTime) throws ParseException{
        Date date = new Date(inTime);
        SimpleDateFormat s3 = new SimpleDateFormat("yyyy/MM/dd");

        return s3.format(date);
    }
    //	将long时间(秒)转换为HH:mm;
    public static String transferFormatHour(long inTime){

        SimpleDateFormat s4 = new SimpleDateFormat("HH:mm");
        // The input is in seconds; 90 becomes 90000 ms before formatting.
        Date  date = new Date(inTime*1000l);

        return s4.format(date);
    }
}
