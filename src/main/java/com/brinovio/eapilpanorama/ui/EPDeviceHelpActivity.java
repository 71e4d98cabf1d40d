/*
 * Shows the device help menu: onCreate fills in the shared navigation bar, and onClick either
 * closes the screen or opens EPHelpBaseActivity for the PANOC device type. Views are bound through
 * ViewInject fields, whose click attribute points both clickable layouts at onClick.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPConstantValue;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

public class EPDeviceHelpActivity extends BrinovioActivity {
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton btn_share;

    /**
     * The click value must match the handler method name, so renaming onClick means updating both
     * annotations.
     */
    @ViewInject(click = "onClick", id = R.id.ep_lr_nav_local_back)
    private RelativeLayout lr_back;

    @ViewInject(click = "onClick", id = R.id.ep_lr_panoc_help)
    private LinearLayout btn_panoc_help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById call below, which would otherwise find
        // nothing and fail on setVisibility.
        setContentView(R.layout.ep_activity_device_help);
        // The icon is shown only in the Brinovio build.
        if(!EPConstantValue.isBrinovioApp()) {
            findViewById(R.id.iv_icon).setVisibility(View.GONE);
        }
        EPNavHelpUtils.initState(this);
        tx_title.setText(getResources().getString(R.string.ep_tx_help_info));
        btn_share.setVisibility(View.GONE);
    }

    /**
     * These lifecycle overrides only delegate to the superclass and add no behavior.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ep_lr_nav_local_back:
                finish();
                break;
            case R.id.ep_lr_panoc_help:
                Intent i = new Intent(this, EPHelpBaseActivity.class);
                // The type is sent by enum name; EPHelpBaseActivity turns it back with valueOf, so
                // the key "deviceType" and the name must match exactly, here "PANOC".
                i.putExtra("deviceType", EPConstantValue.DeviceType.PANOC.name());
                startActivity(i);
                break;
        }
    }

}
