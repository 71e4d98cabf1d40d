/*
 * Lets the user pick how a new device is added: each of the two mode rows opens a follow-on
 * activity, and the back button closes this screen. All three views share the activity as their
 * click listener, so every tap lands in the one switch in onClick.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPConstantValue;

import org.brinovio.master.BrinovioActivity;

public class EPConnectModSelectActivity extends BrinovioActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epadd_dev_mod_select);

        findViewById(R.id.ll_mode_wif).setOnClickListener(this);
        findViewById(R.id.ll_mode_ap).setOnClickListener(this);
        findViewById(R.id.ep_btn_nav_local_back).setOnClickListener(this);

        TextView textView = (TextView) findViewById(R.id.ep_local_nav_title);
        textView.setText(getResources().getString(R.string.add_mode));

        // GONE rather than INVISIBLE, so the share button also gives up its space in the
        // navigation bar.
        findViewById(R.id.ep_btn_nav_share).setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_mode_wif:
                // The ll_mode_wif target depends on the app variant: when isOpsseeApp() is true
                // the serial-input screen opens with devtype preset to EPNC2, otherwise
                // EPActivityChooseDeviceType opens with no extras.
                if (EPConstantValue.isOpsseeApp()){
                    intent = new Intent(EPConnectModSelectActivity.this, EPConWiInputSerialActivity.class);
                    intent.putExtra("devtype", EPConstantValue.DeviceInfoType.EPNC2);
                }else {
                    intent = new Intent(EPConnectModSelectActivity.this, EPActivityChooseDeviceType.class);
                }
                startActivity(intent);
                break;
            case R.id.ll_mode_ap:
                intent = new Intent(EPConnectModSelectActivity.this, EPAddDevWithAPActivity.class);
                startActivity(intent);
                break;
            case R.id.ep_btn_nav_local_back:
                finish();
                break;
        }

    }
}
