/*
 * Shows the welcome layout. After a 1500 ms delay posted on a BrinovioWeakHandler, it starts the
 * version-check service and then opens the main screen, in that order.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.brinovio.eapilpanorama.R;
import com.brinovio.core.BrinovioWeakHandler;
import com.brinovio.eapilpanorama.services.EPCheckAPPVersionService;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;

import org.brinovio.master.BrinovioActivity;

/**
 * 欢迎界面，延时后启动版本检查并跳转 Main 界面
 */
public class EPWelcomeActivity extends BrinovioActivity {

    private BrinovioWeakHandler backHandler = new BrinovioWeakHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_welcome);
        EPNavHelpUtils.initState(this);
        backHandler.postDelayed(runnable, 1500);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //版本升级
    private void checkForUpdate() {
        //启动版本升级服务
        Intent intent = new Intent(this, EPCheckAPPVersionService.class);
        // As a started service, the version check runs apart from this screen's lifecycle.
        startService(intent);
    }

    /**
     * Being a field initializer, the runnable already exists when onCreate posts it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            checkForUpdate();
            startMainActivity();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //启动mainActivity
    private void startMainActivity() {
        Intent intent = new Intent(this, EPMainActivity.class);
        startActivity(intent);
    }
}
