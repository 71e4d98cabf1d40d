/*
 * Stores the application context statically when the application is created; it is null before
 * then.
 */
package org.brinovio.master;

import android.app.Application;
import android.content.Context;

public class BrinovioApplication extends Application {

    public static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
    }
}
