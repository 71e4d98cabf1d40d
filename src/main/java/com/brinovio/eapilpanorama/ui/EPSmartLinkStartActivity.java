/*
 * First step of adding a device by smart link. Ticking the notice checkbox restyles Next between
 * its enabled and disabled looks, and Next only moves on when the box is checked at the time of
 * the click. Moving on closes this screen and opens the waiting screen with waitType 1. The back
 * button finishes the screen.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

public class EPSmartLinkStartActivity extends BrinovioActivity {

    /*控件定义*/
    @ViewInject(id = R.id.ep_tx_chodev_middle)
    TextView tx_middle_title;//标题
    @ViewInject(id = R.id.ep_lr_qr_left,click = "OnCancelClick")
    RelativeLayout btn_back;//返回键
    @ViewInject(id = R.id.ep_lr_qr_right,click = "OnCancelClick")
    RelativeLayout btn_cancel;//取消按钮
    @ViewInject(id = R.id.ep_chk_notice,click = "OnQRClick")
    CheckBox chk_notice;
    @ViewInject(id = R.id.btn_next,click = "OnQRClick")
    Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ep_smart_link_start);
        tx_middle_title.setText(R.string.ep_tx_device_add);
        // The right-hand slot is hidden, so it cannot be tapped and only the back button reaches
        // OnCancelClick.
        btn_cancel.setVisibility(View.GONE);
    }
    /*
    * 控件点击事件
     * */
    public void OnCancelClick(View view){
        finish();
    }

    /**
     * The checkbox and Next are both routed here by their ViewInject click names and told apart by
     * view id.
     */
    public void OnQRClick(View view) {
        switch (view.getId()) {
            case R.id.ep_chk_notice:
                if (chk_notice.isChecked()) {
                    btnNext.setBackground(getResources().getDrawable(R.drawable.shape_ep_connect_normal));
                    btnNext.setTextColor(getResources().getColor(R.color.ep_theme_color));
                } else {
                    btnNext.setBackground(getResources().getDrawable(R.drawable.shape_ep_connect_disabled));
                    btnNext.setTextColor(getResources().getColor(R.color.ep_small_text_color));
                }
                break;
            case R.id.btn_next:
                if (chk_notice.isChecked()) {
                    // Finishing before the waiting screen starts removes this step from the back
                    // stack.
                    finish();
                    Intent intent = new Intent(this,EPConWiWattingActivity.class);
                    intent.putExtra("waitType",1);
                    startActivity(intent);
                }
                break;
        }
    }

}
