/*
 * Shows one help text chosen by the "questType" string extra, which is converted to an
 * EPConstantValue.QuestType constant and mapped to a string resource in onCreate. Only three types
 * also get a title; for every other type the title view is hidden. The share button is always
 * hidden here. Tapping the back layout calls onClick, which closes the screen.
 */
package com.brinovio.eapilpanorama.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPConstantValue;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

/**
 * description:帮助内容页面
 * */
public class EPActivityHelpContent extends BrinovioActivity{

    /**
     * The annotation binds this layout's click to onClick, which is the only click handler on this
     * screen.
     */
    @ViewInject(id = R.id.ep_lr_nav_local_back, click = "onClick")
    private RelativeLayout navBackLayout;
    @ViewInject(id = R.id.ep_tx_help_content)
    private TextView epTxContent;
    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView titleTx;

    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton shareBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_help_content);
        // valueOf needs the extra to be the exact name of a QuestType constant, for example
        // "PANOC_WIFI_ERROR". A missing extra throws NullPointerException, and an unknown name
        // throws IllegalArgumentException, so callers should pass QuestType.name().
        EPConstantValue.QuestType typeName = EPConstantValue.QuestType.valueOf(getIntent().getStringExtra("questType"));
        // Each listed type sets its own string resource. A constant that is not listed leaves the
        // text as it is in the layout.
        switch (typeName){
            case PANOC_ADD_DEVICE:
                epTxContent.setText(R.string.ep_tx_panoc_quest_add_content);
                break;
            case PANOC_ADD_QR:
                epTxContent.setText(R.string.ep_tx_panoc_quest_qr_content);
                break;
            case PANOC_CONNECT_FAILED:
                epTxContent.setText(R.string.ep_tx_panoc_quest_connect_content);
                break;
            case PANOC_OFFINE:
                epTxContent.setText(R.string.ep_tx_panoc_quest_offline_content);
                break;
            case PANOC_LIGHT:
                epTxContent.setText(R.string.ep_tx_panoc_quest_light_content);
                break;
            case PANOC_VIDEO_RECORD:
                epTxContent.setText(R.string.ep_tx_panoc_quest_record_content);
                break;
            case PANOC_VIDEO_KA:
                epTxContent.setText(R.string.ep_tx_panoc_quest_video_content);
                break;
            case PANOC_VIDEO_DOWNLOAD:
                epTxContent.setText(R.string.ep_tx_panoc_quest_download_content);
                break;
            case PANOC_DEIVCE_DELETE:
                epTxContent.setText(R.string.ep_tx_panoc_quest_delete_content);
                break;
            case PANOC_DEIVCE_RESET:
                epTxContent.setText(R.string.ep_tx_panoc_quest_reset_device);
                break;
            case PANOC_DEVICE_SHARE:
                epTxContent.setText(R.string.ep_tx_panoc_quest_share_content);
                break;
            case PANOC_MOTION_NOTIFY:
                epTxContent.setText(R.string.ep_tx_panoc_quest_notify_content);
                break;
            case PANOC_TF_ENCRYPT:
                epTxContent.setText(R.string.ep_tx_panoc_quest_TF_encrypt_content);
                break;
            case PANOC_TF_UN_ENCRYPT:
                epTxContent.setText(R.string.ep_tx_panoc_quest_TF_deciphering_content);
                break;
            case PANOC_TF_SAVE_NONE:
                epTxContent.setText(R.string.ep_tx_panoc_quest_TF_save_content);
                break;
            case PANOC_TF_OVER_TOP:
                epTxContent.setText(R.string.ep_tx_panoc_quest_TF_over_content);
                break;
            case PANOC_SHARE_CODE_USED:
                epTxContent.setText(R.string.ep_tx_panoc_code_used);
                break;
            case PANOC_SHARE_CODE_ERROR:
                epTxContent.setText(R.string.ep_tx_panoc_code_error);
                break;
            case PANOC_SHARE_CODE_STOP:
                epTxContent.setText(R.string.ep_tx_panoc_share_stop);
                break;
            case PANOC_SHARE_AUTO_CHANGE:
                epTxContent.setText(R.string.ep_tx_panoc_share_auto_change);
                break;
            case PANOC_DEVICE_AUTO_CAL:
                epTxContent.setText(R.string.ep_tx_panoc_quest_auto_cal);
                break;
            case PANOC_ADD_QR_VOICE:
                epTxContent.setText(R.string.ep_tx_panoc_quest_add_qr_voice);
                break;
            case PANOC_ADD_SOUND_WAVE:
                epTxContent.setText(R.string.ep_tx_panoc_no_sound);
                break;
            case PANOC_SHARE_KADUN:
                epTxContent.setText(R.string.ep_tx_panoc_share_video);
                break;
            case PANOC_WIFI_ERROR:
                epTxContent.setText(R.string.ep_tx_panoc_quest_wifi_error);
                break;
            case PANOC_SHARE_SWITCH:
                epTxContent.setText(R.string.ep_tx_panoc_quest_switch);
                break;
            case PANOC_SHARE_PING:
                epTxContent.setText(R.string.ep_tx_panoc_quest_content_ping);
                break;
        }
        // Only the QR-voice, Wi-Fi-error and sound-wave types show a title. For all other types
        // the title view is removed from the layout with GONE, so only the body text appears.
        if (typeName == EPConstantValue.QuestType.PANOC_ADD_QR_VOICE)
        {
            titleTx.setText(R.string.ep_tx_qr_scan);
        }else if (typeName == EPConstantValue.QuestType.PANOC_WIFI_ERROR)
        {
            titleTx.setText(R.string.ep_tx_conection_solution);
        }else if (typeName == EPConstantValue.QuestType.PANOC_ADD_SOUND_WAVE)
        {
            titleTx.setText(R.string.ep_tx_sound_wave_help);
        }else
        {
            titleTx.setVisibility(View.GONE);
        }

        // The navigation layout's share button has no use on a help page, so it is hidden for
        // every type.
        shareBtn.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only the back layout is wired to this method, so any click here just closes the page.
     */
    public void onClick(View view)
    {
        finish();
    }
}
