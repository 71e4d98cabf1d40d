/*
 * Shows a camera's network name, ip and signal strength from the intent extras wifi_name, wifi_ip
 * and wifi_quality. The quality text is parsed as an integer and mapped to a low, middle or high
 * label. A missing or empty value shows high.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

/**
 * WiFi信息设置
 */
public class EPWIFISettingActivity extends BrinovioActivity {

    /*控件定义*/
    @ViewInject(id = R.id.ep_tx_wifi_name)
    private TextView tv_wifi_name;//设备名称
    @ViewInject(id = R.id.ep_tx_wifi_ip)
    private TextView tv_wifi_ip;//ip 地址
    @ViewInject(id = R.id.ep_tx_wifi_strength)
    private TextView tv_strength;//信号强度
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tv_title;//标题

    //导航键
    @ViewInject(id=R.id.ep_btn_nav_share)
    private ImageButton btn_share;        //分享
    @ViewInject(id =R.id.ep_lr_nav_local_back,click = "onClick")
    private RelativeLayout btn_back;     //返回键

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_wifisetting);

        tv_title.setText(R.string.ep_tx_camera_network_info);
        btn_share.setVisibility(View.GONE);

        Intent intent = getIntent();
        // This raw text never stays on screen: every path below sets tv_strength again with a
        // label.
        tv_strength.setText(intent.getStringExtra("wifi_quality"));
        tv_wifi_name.setText(intent.getStringExtra("wifi_name"));
        tv_wifi_ip.setText(intent.getStringExtra("wifi_ip"));
        String wifi_quality = intent.getStringExtra("wifi_quality");
        if (wifi_quality == null || wifi_quality.isEmpty()) {
            tv_strength.setText(R.string.ep_sensity_high);
            return;
        }
        // Trimmed before parsing, and text that is not a number throws here. Values of 30 or
        // below, negatives included, are low; 31 to 60 are middle; anything above 60 is high. For
        // example, "45" shows middle.
        int quality = Integer.parseInt(wifi_quality.trim());
        if (quality <= 30) {
            tv_strength.setText(R.string.ep_sensity_low);
        } else if (quality > 30 && quality <= 60) {
            tv_strength.setText(R.string.ep_sensity_middle);
        } else {
            tv_strength.setText(R.string.ep_sensity_high);
        }
    }

    /*
    * 控件点击事件
     * */
    public void onClick(View view){
        // Compares against the injected back view itself; it is the only view routed here.
        if (view == btn_back){
            finish();
        }

    }
}
