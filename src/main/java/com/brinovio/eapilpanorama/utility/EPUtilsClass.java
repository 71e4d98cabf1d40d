/*
 * Keeps app-wide static helpers for a panorama client: login token and session storage, the local
 * cached-image and Wi-Fi password preferences, a Gson instance, a lazily created database, and a
 * small state machine for playback seeking. The token comes from a brinovio_token cookie and is
 * cached in temp_token; the typed-in session lives in database row 1 and in userToken;
 * getEncodeToken combines both into a time-stamped Base64 credential. Seek detection works in
 * pairs: setLastPlayIndex records how far playback moved, and isFinishSeek reads that result along
 * with its own timestamp history. forceToLogout flags local media for refresh, clears
 * notifications and shows a relogin dialog.
 */
package com.brinovio.eapilpanorama.utility;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.callback.BrinovioForceLogoutListener;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.EPSessionDao;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.utils.EPDateUtils;
import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.brinovio.master.BrinovioDb;
import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.core.EPActivityManager;
import org.brinovio.master.http.EPPreferencesCookieStore;

public class EPUtilsClass
{
    /**
     * 临时储存的token
     */
    private static String temp_token=null;
    private static Gson gson=new Gson();
    /**
     * 凭证
     */
    public static String vertify_token;
    private static BrinovioDb db;
    private static String userToken=null;
    //缓存名字
    private static final String LOCAL_SHARED_NAME="LOCAL_SHARED_NAME";

    /*---------------------控制流畅显示-----------------------**/
    private static int lastCurrentTimeStamp=0;

    /**
     * Zero means no play index has been recorded yet, so the first call only stores its value.
     */
    private static long lastPlayIndex=0;
    /**
     * Set by setLastPlayIndex and read by isFinishSeek, so a seek counts as finished once playback
     * advances steadily.
     */
    private static boolean isPlaySame=false;
    /**
     * Consecutive indices that differ by at most 10 count as the same play position; for example
     * 500 then 508 sets isPlaySame true, and 500 then 520 sets it false.
     */
    public static void setLastPlayIndex(long lastPlayIndex)
    {
        if (EPUtilsClass.lastPlayIndex==0){
            EPUtilsClass.lastPlayIndex=lastPlayIndex;
        }else{
            long temp=Math.abs(lastPlayIndex-EPUtilsClass.lastPlayIndex);
            isPlaySame=temp<=10;
            EPUtilsClass.lastPlayIndex=lastPlayIndex;
        }
    }

    /**
     * Returns false on the first sample after a reset, because that call only records the
     * timestamp. After that it returns true when the timestamp jumps by more than 90 or when the
     * play index is steady; for example 100 then 200 gives 100, which exceeds 90, so it returns
     * true.
     */
    public static boolean isFinishSeek(int currentTimeStamp)
    {
        boolean  flag=false;
        if (lastCurrentTimeStamp==0){
            lastCurrentTimeStamp= currentTimeStamp;
        }else{
            if (Math.abs(currentTimeStamp-lastCurrentTimeStamp)>90||isPlaySame) {
                flag = true;
            }
            lastCurrentTimeStamp= currentTimeStamp;
        }
        return  flag;
    }
    public static  void resetTimeStamp()
    {
        // Locks on the constant name string to serialise resets with setTimeStampWithLower.
        synchronized(LOCAL_SHARED_NAME){
            lastCurrentTimeStamp=0;
        }
    }

    public static void setTimeStampWithLower(){
        synchronized(LOCAL_SHARED_NAME){
            // A non-zero baseline makes the next isFinishSeek call compare instead of record; for
            // example 5 then 120 gives 115, which exceeds 90, so it returns true.
            lastCurrentTimeStamp=5;
        }
    }

    /**********************get and set user Input session ***************/
    public static void  setInputSession(String session)
    {
       // Session data is kept in the row with id 1. A missing row is created with save, and an
       // existing one is changed in place with update.
       EPSessionDao sessionDao= getDb().findById(1,EPSessionDao.class);
       if (sessionDao==null){
          sessionDao=new EPSessionDao();
          sessionDao.setSession(session);
          getDb().save(sessionDao);
       }else {
           sessionDao.setSession(session);
           getDb().update(sessionDao);
       }
      userToken=session;
    }

    /**
     * A cached empty string is returned without reading the database. In every other case,
     * including a non-empty cached value, the session is reloaded from row 1, and a missing row
     * gives "".
     */
    private static String getInputSession() {
        if (userToken!=null&&userToken.isEmpty()){
            userToken="";
        }else{
            EPSessionDao sessionDao= getDb().findById(1,EPSessionDao.class);
            if (sessionDao!=null){
                userToken=sessionDao.getSession();
            }else{
                userToken="";
            }
        }
        return userToken;
    }
    /***********************************************************/
    public static String getToken()
    {
        // Without any cookies this returns temp_token unchanged, which may be null. When several
        // brinovio_token cookies exist, the last one wins.
        if (temp_token==null||temp_token.isEmpty())
        {
            EPPreferencesCookieStore cookieStore=new EPPreferencesCookieStore(EPApplication.getInstance());
            List<Cookie> cookies=cookieStore.getCookies();
            if (cookies==null||cookies.isEmpty()){
                return temp_token;
            }
            for (Cookie cookie:cookies)
            {
                if (cookie.getName().equals("brinovio_token"))
                {
                    temp_token=cookie.getValue();
                }
            }
        }
        return  temp_token;
    }
    public static  boolean isLogin()
    {
        boolean flag=false;
        EPPreferencesCookieStore cookieStore=new EPPreferencesCookieStore(EPApplication.getInstance());
        List<Cookie> cookies=cookieStore.getCookies();
        if (cookies==null||cookies.isEmpty()){
            return flag;
        }
        for (Cookie cookie:cookies)
        {
            if (cookie.getName().equals("brinovio_token"))
            {
                // This tests the cookie name, not its value. A present brinovio_token cookie
                // therefore counts as logged in even with an empty value.
                if (!cookie.getName().isEmpty()){
                    flag=true;
                    break;
                }
            }
        }
        return  flag;
    }
    
    public  static void setToken(String token)
    {
        EPPreferencesCookieStore cookieStore=new EPPreferencesCookieStore(EPApplication.getInstance());
        // Clearing the store first removes every other cookie, so only the new token cookie
        // remains.
        cookieStore.clear();
        EPCookie cookie=new EPCookie();
        cookie.setName("brinovio_token");
        cookie.setValue(token);
        // No expiry date is set, so the stored token does not expire.
        cookie.setExpiryDate(null);
        cookieStore.addCookie(cookie);
        // An empty cache makes the next getToken call read the token back from the cookie store.
        temp_token="";
    }
    /****************储存缓存图片**************/
    public static String getCachedImg(boolean isVideo)
    {
        String path="";
        SharedPreferences sharedPreferences= EPApplication.getInstance().getSharedPreferences("LOCAL_SHARED",Context.MODE_PRIVATE);
        if (sharedPreferences!=null){
            path=sharedPreferences.getString(LOCAL_SHARED_NAME,"");
        }
        // For images, the extension is replaced by the thumbnail suffix; for example "/a/pic.png"
        // becomes "/a/pic_mini.jpg". A path with no dot, or only a leading dot, gives "".
        if (isVideo==false){
            int index=path.lastIndexOf(".");
            if (index>0){
                String prefix=path.substring(0,index);
                path=prefix+"_mini.jpg";
            }else{
                path="";
            }
        }
        return  path;
    }

    /**
     * Returns the SSID of the connected Wi-Fi network without surrounding quotes,
     * or an empty string if none is known.
     */
    public static String getConnectWifiSsid(Context ctx)
    {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifi_ssid = wifiInfo.getSSID();
        // Gets the SSID from Wi-Fi first; when that is empty or unknown, it uses the active
        // network's extra info if the network is connected.
        if (wifi_ssid == null || wifi_ssid.length() == 0|| wifi_ssid.contains("<unknown ssid>"))
        {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected())
            {
                wifi_ssid = info.getExtraInfo();
            }
        }
        if (wifi_ssid == null){
            wifi_ssid = "";
        }
        else if (wifi_ssid.startsWith("\""))
        {
            wifi_ssid = wifi_ssid.substring(1);
            if (wifi_ssid.endsWith("\""))
            {
                wifi_ssid = wifi_ssid.substring(0, wifi_ssid.length() - 1).trim();
            }
        }
        return wifi_ssid;
    }

    public static Boolean getIsCacheVideo()
    {
        // Defaults to false when no cached-image type has been saved.
        Boolean isVideo=false;
        SharedPreferences sharedPreferences= EPApplication.getInstance().getSharedPreferences("LOCAL_SHARED",Context.MODE_PRIVATE);
        if (sharedPreferences!=null){
            isVideo=sharedPreferences.getBoolean("LOCAL_SHARE_TYPE",false);
        }
        return isVideo;
    }

    /**
     * Saves the password under the network id as its key in the LOCAL_WIFI preferences. commit
     * writes it before returning.
     */
    public static void setWifiStorage(String id,String pwd)
    {
        SharedPreferences sharedPreferences= EPApplication.getInstance().getSharedPreferences("LOCAL_WIFI",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString(id,pwd);
        editor.commit();
    }

    public static String getWifiStorage(String id)
    {
        // Unknown ids return an empty string, not null.
        String pwd="";
        SharedPreferences sharedPreferences= EPApplication.getInstance().getSharedPreferences("LOCAL_WIFI",Context.MODE_PRIVATE);
        if (sharedPreferences!=null){
            pwd=sharedPreferences.getString(id,"");
        }
        return pwd;
    }

    public static void setCachedImg(String name,boolean isVideo)
    {
        // Name and type are written in one commit, so getCachedImg and getIsCacheVideo read a
        // matching pair.
        SharedPreferences mSharedPreferences = EPApplication.getInstance().getSharedPreferences("LOCAL_SHARED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(LOCAL_SHARED_NAME,name);
        editor.putBoolean("LOCAL_SHARE_TYPE",isVideo);
        editor.commit();
    }

    public  static  void setShareCount(int count)
    {
        SharedPreferences mSharedPreferences = EPApplication.getInstance().getSharedPreferences("LOCAL_SHARED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("LOCAL_COUNT",count);
        editor.commit();
    }
    public  static int  getShareCount()
    {
        // Returns 0 until setShareCount has stored a value.
        int count=0;
        SharedPreferences mSharedPreferences = EPApplication.getInstance().getSharedPreferences("LOCAL_SHARED", Context.MODE_PRIVATE);
        if (mSharedPreferences!=null){
            count=mSharedPreferences.getInt("LOCAL_COUNT",0);
        }
        return count;
    }

    public  static String  ObjectToJson(Object object)
    {
       // Both conversions share the single static Gson instance.
       return  gson.toJson(object);
    }

    public  static  Object StringToObject(String json,Class<?> clz)
    {
        // The caller must cast the result to clz.
        return  (Object)gson.fromJson(json,clz);
    }

    /**
     * Built once, on first use, from the application context, and reused by every later call.
     */
    public static BrinovioDb getDb() {
        if (db==null){
            db=BrinovioDb.create(EPApplication.getInstance().getApplicationContext());
        }
        return db;
    }


    /**
     * 获取用户密钥
     * base64(session:时间:md5(token:时间))
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static String getEncodeToken() throws NoSuchAlgorithmException {
        String tokenTemp=getToken();
        // The timestamp is in whole seconds, so it matches the middle field of the encoded string
        // and the salt of the MD5.
        long nowsecond=System.currentTimeMillis()/1000;
        String md5= BrinovioUtilsClass.getMD5(tokenTemp+":"+nowsecond);
        String code=getInputSession()+":"+nowsecond+":"+md5;
        // Base64.DEFAULT inserts line breaks into long output, so all whitespace is removed to
        // give a single-line value.
        return  android.util.Base64.encodeToString(code.getBytes(),Base64.DEFAULT).replaceAll("\\s*", "");
    }

    public static synchronized void forceToLogout()
    {
        // Marks local media for refresh and cancels every notification before any dialog is shown.
        BrinovioLocalMeidaUtils.getInstance().setShouldRefresh(true);
        NotificationManager nm = (NotificationManager)EPApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        // Without a foreground activity no dialog can be attached, so the method ends after the
        // cleanup above.
        if (EPActivityManager.getActivityManager().getCurrentActivity()!=null)
        {
            EPNotifyCommonDialog dialog=new EPNotifyCommonDialog(EPActivityManager.getActivityManager().getCurrentActivity(),R.string.ep_tx_logout_notify,R.string.relogin,R.string.cancel, R.color.ep_color_common_first,R.color.red);
            String temp=EPApplication.getInstance().getResources().getString(R.string.ep_tx_logout_notify);
            String notifyMess ="";
            // The branches are tested in order: country CN, language en, language ja, country TW,
            // then the English fallback. A CN country uses the app's own date format; the other
            // branches use "MMM d, yyyy h:m:s aa", which prints single-digit hours, minutes and
            // seconds without padding, such as 9:5:3.
            if (EPCommonMethod.getlanguageCountry(EPApplication.getInstance()).contains("CN")){
                String logDate=EPDateUtils.translateFromatThree(System.currentTimeMillis());
                notifyMess=String.format(temp,logDate);
            }
            else if (EPCommonMethod.getlanguage(EPApplication.getInstance()).contains("en"))
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy h:m:s aa", Locale.ENGLISH);
                Date date=new Date();
                String format=dateFormat.format(date);
                notifyMess=String.format(temp,format);
            }
            else if(EPCommonMethod.getlanguage(EPApplication.getInstance()).contains("ja"))
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy h:m:s aa", Locale.JAPANESE);
                Date date=new Date();
                String format=dateFormat.format(date);
                notifyMess=String.format(temp,format);
            }
            else if(EPCommonMethod.getlanguageCountry(EPApplication.getInstance()).contains("TW"))
            {
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy h:m:s aa", Locale.TAIWAN);
                Date date=new Date();
                String format=dateFormat.format(date);
                notifyMess=String.format(temp,format);
            }
            else{
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy h:m:s aa", Locale.ENGLISH);
                Date date=new Date();
                String format=dateFormat.format(date);
                notifyMess=String.format(temp,format);
            }
            dialog.setNotifyMessage(notifyMess);
            // The dialog cannot be dismissed by back or by an outside touch, so the user must
            // answer through its buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setClicklistener(new BrinovioForceLogoutListener(dialog));
            dialog.show();
        }

    }
}
