/*
 * Static helpers for three things: the login token, kept as a cookie named brinovio_token in
 * EPPreferencesCookieStore; a user-entered session string, kept in database record id 1; and a
 * lazily created BrinovioDb. getToken caches the cookie value in temp_token. setToken replaces
 * every stored cookie with one new token cookie and resets the cache to an empty string, so the
 * next getToken reads the store again. getEncodeToken joins the session, the current second and an
 * MD5 of token and second into one Base64 string.
 */
package com.brinovio.eapilpanorama.utility.utils;

import android.net.ConnectivityManager;
import android.util.Base64;

import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.EPSessionDao;
import com.brinovio.eapilpanorama.utility.EPCookie;
import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.brinovio.master.BrinovioDb;
import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.http.EPPreferencesCookieStore;

public class EPUtilsClass {
    private static final String LOCAL_SHARED_NAME = "LOCAL_SHARED_NAME";

    private static ConnectivityManager connectivityManager;
    private static BrinovioDb db;
    private static String temp_token = null;
    private static Gson gson = new Gson();
    private static String userToken = null;
    private static int lastCurrentTimeStamp = 0;

    /**
     * 静态方法(获取token)
     * @return 获取的值
     */
    public static String getToken() {

        // An empty cache counts as unset, which is how setToken forces a reread.
        if (temp_token == null || temp_token.isEmpty()) {
            EPPreferencesCookieStore cookieStore = new EPPreferencesCookieStore(EPApplication.getInstance());

            List<Cookie> cookies = cookieStore.getCookies();
            if (cookies != null && !cookies.isEmpty()) {
                // If several cookies named brinovio_token exist, the last one wins. With no match the
                // result stays null.
                for (Cookie cookie : cookies) {
                    if (cookie.getName().equals("brinovio_token")) {
                        temp_token = cookie.getValue();
                    }
                }
                return temp_token;
            }
        } else {
            return temp_token;
        }
        // Reached only when the store holds no cookies; the cache is returned as it was, null or
        // empty.
        return temp_token;
    }

    /**
     * True as soon as a cookie named brinovio_token is stored. Its value is not read.
     */
    public static boolean isLogin() {
        boolean result = false;
        EPPreferencesCookieStore cookieStore = new EPPreferencesCookieStore(EPApplication.getInstance());

        List<Cookie> cookies = cookieStore.getCookies();
        if (cookies!=null &&  !cookies.isEmpty()) {

            for (Cookie cookie:cookies) {

                if (cookie.getName().equals("brinovio_token")) {

                    if (!cookie.getName().isEmpty()) {

                        result = true;
                        break;
                    } else {

                        result  =  false;
                    }
                    break;
                }
            }

            return result;

        } else {

            return  result;
        }
    }

    /**
     * 设置输入的序列号
     */
    public static void setInputSession(String userInput) {

        // The record with id 1 is used; a missing record is created with save, and an existing one
        // is changed with update.
        EPSessionDao userSessionDao = getDb().findById(1, EPSessionDao.class);
        // 如果对象为null,就生成该对象
        if (userSessionDao == null) {
            userSessionDao = new EPSessionDao();
            userSessionDao.setSession(userInput);
            getDb().save(userSessionDao);
        } else {
            userSessionDao.setSession(userInput);
            getDb().update(userSessionDao);
        }
        userToken = userInput;
    }

    /**
     * 获取用户输入的序列号
     *
     * @return 返回序列号
     */
    public static String getInputSession() {
        // Only a cached empty string skips the database; a null or non-empty cache is reloaded
        // from record 1, and a missing record gives an empty string.
        if (userToken != null && userToken.isEmpty()) {
            userToken = "";
        } else {
            EPSessionDao userSessionDao = getDb().findById(1, EPSessionDao.class);

            if (userSessionDao == null) {
                userToken = "";
            } else {
                userToken = userSessionDao.getSession();
            }
        }
        return userToken;
    }

    /**
     * 设置cookie
     */
    public static void setToken(String token) {

        EPPreferencesCookieStore sharedPreferencesCookieStore = new EPPreferencesCookieStore(EPApplication.getInstance());
        // 清除所有的cookie
        sharedPreferencesCookieStore.clear();
        //重新生成cookie对象
        EPCookie cookie = new EPCookie();
        cookie.setName("brinovio_token");
        cookie.setValue(token);
        cookie.setExpiryDate(null);
        //添加cookie
        sharedPreferencesCookieStore.addCookie(cookie);
        // Empty rather than null; getToken treats both as unset and loads the new value from the
        // store.
        temp_token = "";

    }

    public static String ObjectToJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * 获取数据库
     */
    public static BrinovioDb getDb() {
        // Created on the first call with the application context and reused after that.
        if (db == null) {
            db = BrinovioDb.create(EPApplication.getInstance().getApplicationContext());
        }
        return db;
    }




    public static String getEncodeToken() throws NoSuchAlgorithmException {
        String tokenTemp = getToken();
        // Whole seconds since the epoch; the same value goes into the hash and into the clear
        // text.
        long nowsecond = System.currentTimeMillis()/1000;
        // MD5 of token:seconds; for example, token abc at second 100 hashes abc:100.
        String md5 = BrinovioUtilsClass.getMD5(tokenTemp+":"+nowsecond);

        // The layout is session:seconds:md5; for example, session s1 at second 100 gives s1:100
        // followed by the hash.
        String code = getInputSession()+":"+nowsecond +":"+md5;

        // Base64.DEFAULT wraps lines and adds a trailing newline; the regex strips all whitespace
        // so the result is a single line.
        String token = Base64.encodeToString(code.getBytes(), Base64.DEFAULT).replaceAll("\\s*", "");

        return token;

    }

}
