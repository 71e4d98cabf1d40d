/*
 * Presents a list of up to nine help questions for the device type named in the launching intent,
 * and opens EPHelpQuestActivity for the chosen topic. onCreate parses the deviceType extra into an
 * enum, then hides rows and dividers and sets question texts according to that type. onClick maps
 * each of the first five rows to a fixed PANOC_* topic, which startIntent forwards by enum name.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPConstantValue;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.ui.EPPercentLinearLayout;

public class EPHelpBaseActivity extends BrinovioActivity {
    /**
     * Set once in onCreate from the intent and read only by the switch there; startIntent's
     * parameter of the same name shadows it.
     */
    private EPConstantValue.DeviceType deviceType;
    @ViewInject(click = "onClick", id = R.id.ep_lr_nav_local_back)
    private RelativeLayout navBackLayout;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView titleTx;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton shareBtn;

    //ViewDivider
    @ViewInject(id = R.id.epv_help_first)
    private View epv_first;
    /**
     * Divider views, one per question row; the PANOC/PANO branch hides the last four together with
     * their rows.
     */
    @ViewInject(id = R.id.epv_help_second)
    private View epv_second;
    @ViewInject(id = R.id.epv_help_third)
    private View epv_third;
    @ViewInject(id = R.id.epv_help_fourth)
    private View epv_fourth;
    @ViewInject(id = R.id.epv_help_fifth)
    private View epv_fifth;
    @ViewInject(id = R.id.epv_help_sixth)
    private View epv_sixth;
    @ViewInject(id = R.id.epv_help_sevth)
    private View epv_sevth;
    @ViewInject(id = R.id.epv_help_eighth)
    private View epv_eighth;
    @ViewInject(id = R.id.epv_help_nineth)
    private View epv_nineth;

    //以下是页面布局问题选择区域
    @ViewInject(click = "onClick", id = R.id.epl_help_first)
    private EPPercentLinearLayout firtLayout;

    @ViewInject(id = R.id.ep_tx_help_first)
    private TextView firstText;

    @ViewInject(click = "onClick", id = R.id.epl_help_second)
    private EPPercentLinearLayout secondLayout;

    @ViewInject(id = R.id.ep_tx_help_second)
    private TextView secondText;

    @ViewInject(click = "onClick", id = R.id.epl_help_third)
    private EPPercentLinearLayout thirdLayout;

    @ViewInject(id = R.id.ep_tx_help_third)
    private TextView thirdText;

    @ViewInject(click = "onClick", id = R.id.epl_help_fourth)
    private EPPercentLinearLayout fourthLayout;

    @ViewInject(id = R.id.ep_tx_help_fourth)
    private TextView fourthText;

    @ViewInject(click = "onClick", id = R.id.epl_help_fifth)
    private EPPercentLinearLayout fifthLayout;

    @ViewInject(id = R.id.ep_tx_help_fifth)
    private TextView fifthText;

    @ViewInject(click = "onClick", id = R.id.epl_help_sixth)
    private EPPercentLinearLayout sixthLayout;

    @ViewInject(id = R.id.ep_tx_help_sixth)
    private TextView sixthText;

    @ViewInject(click = "onClick", id = R.id.epl_help_sevth)
    private EPPercentLinearLayout sevthLayout;

    @ViewInject(id = R.id.ep_tx_help_sevth)
    private TextView sevthText;

    @ViewInject(click = "onClick", id = R.id.epl_help_eighth)
    private EPPercentLinearLayout eighthLayout;

    @ViewInject(id = R.id.ep_tx_help_eighth)
    private TextView eighthText;

    @ViewInject(click = "onClick", id = R.id.epl_help_nineth)
    private EPPercentLinearLayout ninethLayout;

    @ViewInject(id = R.id.ep_tx_help_nineth)
    private TextView nineText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when the extra is absent, and valueOf then throws
        // NullPointerException; an unknown name throws IllegalArgumentException, so every launcher
        // must pass an exact DeviceType name such as "PANOC".
        String deviceTypeStr = getIntent().getStringExtra("deviceType");
        deviceType = EPConstantValue.DeviceType.valueOf(deviceTypeStr);
        setContentView(R.layout.ep_activity_help);

        shareBtn.setVisibility(View.GONE);
        // Only PANOC, PANO and CONTENT have cases; any other type, such as PANOC_CONNECT, leaves
        // all nine rows with the texts and title from the layout.
        switch (deviceType) {
            case PANOC:
            case PANO:
                // PANOC and PANO share one branch: rows six to nine and their dividers disappear,
                // leaving five questions whose texts are set just below.
                sixthLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                eighthLayout.setVisibility(View.GONE);
                ninethLayout.setVisibility(View.GONE);

                epv_sixth.setVisibility(View.GONE);
                epv_sevth.setVisibility(View.GONE);
                epv_eighth.setVisibility(View.GONE);
                epv_nineth.setVisibility(View.GONE);

                //设置问题文字
                firstText.setText(getResources().getString(R.string.ep_tx_question_device_connect));
                secondText.setText(getResources().getString(R.string.ep_tx_question_device_function));
                thirdText.setText(getResources().getString(R.string.ep_tx_question_device_tf));
                // setText with a resource id resolves the same string as the
                // getResources().getString calls above, so the two forms are interchangeable.
                fourthText.setText(R.string.ep_tx_question_share_code);
                fifthText.setText(R.string.ep_tx_question_share_other);

                titleTx.setText(R.string.ep_tx_equit_help_info);
                break;
            // Every row except the second is hidden, but no divider is, and neither the texts nor
            // the title are set, so what shows comes from the layout.
            case CONTENT:
                firtLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                thirdLayout.setVisibility(View.GONE);
                fourthLayout.setVisibility(View.GONE);
                fifthLayout.setVisibility(View.GONE);

                sixthLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                eighthLayout.setVisibility(View.GONE);
                ninethLayout.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * Lifecycle overrides that only call the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Topics are fixed per row and do not depend on deviceType, so in the CONTENT case the lone
     * second row still opens PANOC_FUNCTION; rows six to nine have click bindings but no case, so
     * their taps do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ep_lr_nav_local_back:
                finish();
                break;
            case R.id.epl_help_first:
                startIntent(EPConstantValue.DeviceType.PANOC_CONNECT);
                break;
            case R.id.epl_help_second:
                startIntent(EPConstantValue.DeviceType.PANOC_FUNCTION);
                break;
            case R.id.epl_help_third:
                startIntent(EPConstantValue.DeviceType.PANOC_TF);
                break;
            case R.id.epl_help_fourth:
                startIntent(EPConstantValue.DeviceType.PANOC_SHARE);
                break;
            case R.id.epl_help_fifth:
                startIntent(EPConstantValue.DeviceType.PANOC_SHARE_OTHER);
                break;
        }
    }

    /**
     * The topic travels by enum name under the same deviceType key this activity reads.
     */
    private void startIntent(EPConstantValue.DeviceType deviceType) {
        Intent i = new Intent(EPHelpBaseActivity.this, EPHelpQuestActivity.class);
        i.putExtra("deviceType", deviceType.name());
        startActivity(i);
    }
}
