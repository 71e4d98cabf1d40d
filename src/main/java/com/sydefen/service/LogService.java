package com.sydefen.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by PushServices on the "look log service" broadcast.
 */
public class LogService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service can only be started.
        return null;
    }
}
