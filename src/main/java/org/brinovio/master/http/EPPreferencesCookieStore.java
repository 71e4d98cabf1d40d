package org.brinovio.master.http;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Cookies kept in shared preferences, one entry per cookie name, so every instance sees the same
 * cookies. Expired cookies are kept and returned like any other.
 */
public class EPPreferencesCookieStore {

    private static final String COOKIE_PREFS = "EPCookiePrefs";

    private final SharedPreferences cookiePrefs;

    public EPPreferencesCookieStore(Context context) {
        cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stored as "expiryMillis:value"; the expiry part is empty without an expiry date and the
     * ":value" part is absent for a null value. A cookie of the same name is replaced.
     */
    public void addCookie(Cookie cookie) {
        Date expiry = cookie.getExpiryDate();
        // For example, expiry 1000 and value abc store "1000:abc", and no expiry with value abc
        // stores ":abc".
        String stored = (expiry == null ? "" : String.valueOf(expiry.getTime()))
                + (cookie.getValue() == null ? "" : ":" + cookie.getValue());
        // Keyed by name only, so cookies of the same name from different domains or paths replace
        // each other.
        cookiePrefs.edit().putString(cookie.getName(), stored).apply();
    }

    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<Cookie>();
        for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
            // Every entry in this preferences file is read as a String.
            String stored = (String) entry.getValue();
            // Splits at the first colon only, so values containing ':' come back whole.
            int separator = stored.indexOf(':');
            String expiry = separator < 0 ? stored : stored.substring(0, separator);
            BasicClientCookie cookie = new BasicClientCookie(entry.getKey(),
                    separator < 0 ? null : stored.substring(separator + 1));
            if (!expiry.isEmpty()) {
                // Long.parseLong throws NumberFormatException on a non-numeric expiry part.
                cookie.setExpiryDate(new Date(Long.parseLong(expiry)));
            }
            cookies.add(cookie);
        }
        return cookies;
    }

    public void clear() {
        // apply writes to disk later, but the in-memory preferences are cleared at once.
        cookiePrefs.edit().clear().apply();
    }
}
