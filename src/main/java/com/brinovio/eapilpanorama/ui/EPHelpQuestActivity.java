/*
 * Shows a list of help questions for one category, and opens the chosen answer in
 * EPActivityHelpContent. onCreate reads the "deviceType" string extra into deviceType. It hides
 * the rows and the matching epv_ views that the category does not use, then fills the visible
 * rows' labels and the title. A tap on row N reaches onClick, which calls startIntent(N).
 * startIntent combines N with deviceType to pick a QuestType and passes its name as the
 * "questType" extra. deviceType is written only in onCreate and read in startIntent, so every row
 * tap depends on onCreate having parsed a valid category.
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

public class EPHelpQuestActivity extends BrinovioActivity {
    /**
     * Category parsed from the launching intent. It decides which rows are shown, what they say,
     * and which QuestType each row opens.
     */
    private EPConstantValue.DeviceType deviceType;

    /**
     * The back area's click is routed to onClick, which closes this screen.
     */
    @ViewInject(click = "onClick", id = R.id.ep_lr_nav_local_back)
    private RelativeLayout navBackLayout;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton shareBtn;
    /**
     * The title text is replaced per category in onCreate. Its click reaches onClick, but no case
     * there matches its id, so a tap on it starts nothing.
     */
    @ViewInject(click = "onClick",id = R.id.ep_local_nav_title)
    private TextView titleTx;

    /**
     * Labels for rows one to nine. Only the labels of rows left visible for the current category
     * are given text in onCreate; the others keep the layout's text.
     */
    @ViewInject(id = R.id.ep_tx_help_first)
    private TextView firstText;
    @ViewInject(id = R.id.ep_tx_help_second)
    private TextView secondText;
    @ViewInject(id = R.id.ep_tx_help_third)
    private TextView thirdText;
    @ViewInject(id = R.id.ep_tx_help_fourth)
    private TextView fourthText;
    @ViewInject(id = R.id.ep_tx_help_fifth)
    private TextView fifthText;
    @ViewInject(id = R.id.ep_tx_help_sixth)
    private TextView sixthText;
    @ViewInject(id = R.id.ep_tx_help_sevth)
    private TextView sevthText;
    @ViewInject(id = R.id.ep_tx_help_eighth)
    private TextView eighthText;
    @ViewInject(id = R.id.ep_tx_help_nineth)
    private TextView nineText;


    /**
     * Clickable rows one to nine. onClick turns each row's id into the index 1 to 9 that
     * startIntent expects, so a row's position and its index must stay in step.
     */
    @ViewInject(click ="onClick",id = R.id.epl_help_first)
    private EPPercentLinearLayout firtLayout;
    @ViewInject(click ="onClick",id = R.id.epl_help_second)
    private EPPercentLinearLayout secondLayout;
    @ViewInject(click ="onClick",id = R.id.epl_help_third)
    private EPPercentLinearLayout thirdLayout;
    @ViewInject(click ="onClick",id = R.id.epl_help_fourth)
    private EPPercentLinearLayout fourthLayout;
    @ViewInject(click ="onClick",id = R.id.epl_help_fifth)
    private EPPercentLinearLayout fifthLayout;
    @ViewInject(click ="onClick",id = R.id.epl_help_sixth)
    private EPPercentLinearLayout sixthLayout;
    @ViewInject(click ="onClick",id = R.id.epl_help_sevth)
    private EPPercentLinearLayout sevthLayout;
    @ViewInject(click ="onClick",id = R.id.epl_help_eighth)
    private EPPercentLinearLayout eighthLayout;
    @ViewInject(click ="onClick",id = R.id.epl_help_nineth)
    private EPPercentLinearLayout ninethLayout;


    /**
     * Views hidden alongside the rows in onCreate. The set hidden differs slightly per category,
     * so check each case before adding or removing a row.
     */
    @ViewInject(id = R.id.epv_help_first)
    private View epv_first;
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



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enum.valueOf throws IllegalArgumentException when the extra names no DeviceType
        // constant, and NullPointerException when the extra is absent. Every caller must therefore
        // pass an exact constant name.
        deviceType=EPConstantValue.DeviceType.valueOf(getIntent().getStringExtra("deviceType"));
        // The annotated fields are first touched just below. The layout must be set before any of
        // them is used.
        setContentView(R.layout.ep_activity_help);
        // The share button is hidden for every category, including the default case.
        shareBtn.setVisibility(View.GONE);
        // Visible rows by category: PANOC_CONNECT and PANOC_SHARE show rows 1–4, PANOC_FUNCTION
        // shows all 9, and PANOC_TF and PANOC_SHARE_OTHER show rows 1–2.
        switch (deviceType){
            // Rows 5–9 are hidden, and the epv_ views from fourth to ninth are hidden too.
            case PANOC_CONNECT:
              fifthLayout.setVisibility(View.GONE);
                sixthLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                eighthLayout.setVisibility(View.GONE);
                ninethLayout.setVisibility(View.GONE);

                epv_fourth.setVisibility(View.GONE);
                epv_fifth.setVisibility(View.GONE);
                epv_sixth.setVisibility(View.GONE);
                epv_sevth.setVisibility(View.GONE);
                epv_eighth.setVisibility(View.GONE);
                epv_nineth.setVisibility(View.GONE);

                firstText.setText(getResources().getString(R.string.ep_tx_panoc_quest_add));
                secondText.setText(getResources().getString(R.string.ep_tx_panoc_quest_qr));
                thirdText.setText(getResources().getString(R.string.ep_tx_panoc_quest_connect));
                fourthText.setText(getResources().getString(R.string.ep_tx_panoc_quest_offline));
                titleTx.setText(getResources().getString(R.string.ep_tx_panoc_quest_device_connect));
                break;
            // No row is hidden here, so all nine labels are set. Rows 6–9 only lead anywhere
            // useful for this category, because startIntent maps them without checking deviceType.
            case PANOC_FUNCTION:
                firstText.setText(getResources().getString(R.string.ep_tx_panoc_quest_light));
                secondText.setText(getResources().getString(R.string.ep_tx_panoc_quest_video));
                thirdText.setText(getResources().getString(R.string.ep_tx_panoc_quest_record));
                fourthText.setText(getResources().getString(R.string.ep_tx_panoc_quest_download));
                fifthText.setText(getResources().getString(R.string.ep_tx_panoc_quest_notify));
                sixthText.setText(getResources().getString(R.string.ep_tx_panoc_quest_delete));
                sevthText.setText(getResources().getString(R.string.ep_tx_panoc_quest_share));
                eighthText.setText(getResources().getString(R.string.ep_tx_panoc_quest_reset));
                titleTx.setText(getResources().getString(R.string.ep_tx_panoc_quest_device_function));
            nineText.setText(getResources().getString(R.string.ep_tx_use_auto));
                break;
            // Rows 3–9 and the epv_ views from second to ninth are hidden. This leaves two
            // question rows, matching startIntent's PANOC_TF cases for rows 1 and 2.
            case PANOC_TF:
                thirdLayout.setVisibility(View.GONE);
                fourthLayout.setVisibility(View.GONE);
                fifthLayout.setVisibility(View.GONE);
                sixthLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                eighthLayout.setVisibility(View.GONE);
                ninethLayout.setVisibility(View.GONE);

                epv_third.setVisibility(View.GONE);
                epv_second.setVisibility(View.GONE);
                epv_fourth.setVisibility(View.GONE);
                epv_fifth.setVisibility(View.GONE);
                epv_sixth.setVisibility(View.GONE);
                epv_sevth.setVisibility(View.GONE);
                epv_eighth.setVisibility(View.GONE);
                epv_nineth.setVisibility(View.GONE);
                firstText.setText(getResources().getString(R.string.ep_tx_panoc_quest_TF_save));
                secondText.setText(getResources().getString(R.string.ep_tx_panoc_quest_TF_over));
                titleTx.setText(getResources().getString(R.string.ep_tx_panoc_quest_device_TF));
                break;
            // Same hiding pattern as PANOC_TF, with sharing labels. startIntent maps only rows 1
            // and 2 for this category, and the hidden rows cannot be tapped.
            case PANOC_SHARE_OTHER:
                thirdLayout.setVisibility(View.GONE);
                fourthLayout.setVisibility(View.GONE);
                fifthLayout.setVisibility(View.GONE);
                sixthLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                eighthLayout.setVisibility(View.GONE);
                ninethLayout.setVisibility(View.GONE);

                epv_third.setVisibility(View.GONE);
                epv_second.setVisibility(View.GONE);
                epv_fourth.setVisibility(View.GONE);
                epv_fifth.setVisibility(View.GONE);
                epv_sixth.setVisibility(View.GONE);
                epv_sevth.setVisibility(View.GONE);
                epv_eighth.setVisibility(View.GONE);
                epv_nineth.setVisibility(View.GONE);
                firstText.setText(getResources().getString(R.string.ep_tx_panoc_quest_share_other_ping));
                secondText.setText(getResources().getString(R.string.ep_tx_panoc_quest_share_other_witch));
                titleTx.setText(getResources().getString(R.string.ep_tx_question_share_other));
             break;
            // Rows 5–9 are hidden, as for PANOC_CONNECT, but here epv_fourth stays visible and
            // only the epv_ views from fifth onward are hidden.
            case PANOC_SHARE:
                fifthLayout.setVisibility(View.GONE);
                sixthLayout.setVisibility(View.GONE);
                sevthLayout.setVisibility(View.GONE);
                eighthLayout.setVisibility(View.GONE);
                ninethLayout.setVisibility(View.GONE);

                epv_fifth.setVisibility(View.GONE);
                epv_sixth.setVisibility(View.GONE);
                epv_sevth.setVisibility(View.GONE);
                epv_eighth.setVisibility(View.GONE);
                epv_nineth.setVisibility(View.GONE);
                firstText.setText(getResources().getString(R.string.ep_tx_quest_share_video));
                secondText.setText(getResources().getString(R.string.ep_tx_quest_share_code_error));
                thirdText.setText(getResources().getString(R.string.ep_tx_quest_share_used));
                fourthText.setText(getResources().getString(R.string.ep_tx_share_code_stop));
                titleTx.setText(getResources().getString(R.string.ep_tx_question_share_code));
                break;
            // Any other DeviceType leaves the inflated layout unchanged. startIntent has no
            // mapping for such a type, so its row taps open nothing.
            default:break;
        }
    }

    /**
     * The lifecycle overrides below only delegate to the base class.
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
     * Translates a clicked view's id into a row index for startIntent, or closes the screen for
     * the back area. Ids with no case, such as the title's, fall to default and do nothing.
     */
    public void onClick(View view){
        switch (view.getId()){
            case R.id.ep_lr_nav_local_back:
                finish();
                break;
            case R.id.epl_help_first:
                startIntent(1);
            break;
            case R.id.epl_help_second:
                startIntent(2);
                break;
            case R.id.epl_help_third:
                startIntent(3);
                break;
            case R.id.epl_help_fourth:
                startIntent(4);
                break;
            case R.id.epl_help_fifth:
                startIntent(5);
                break;
            case R.id.epl_help_sixth:
                startIntent(6);
                break;
            case R.id.epl_help_sevth:
                startIntent(7);
                break;
            case R.id.epl_help_eighth:
                startIntent(8);
                break;
            case R.id.epl_help_nineth:
                startIntent(9);
                break;
            default:break;
        }
    }
    /**
     * Builds the intent for EPActivityHelpContent, then chooses a QuestType from the row index i
     * and deviceType. It passes the constant's name() string, so the receiver must read
     * "questType" back by name. For example, i = 2 with PANOC_TF sends "PANOC_TF_OVER_TOP", and i
     * = 1 with PANOC_SHARE sends "PANOC_SHARE_KADUN". startActivity is called only inside a
     * matched case, so an unmatched pair opens nothing.
     */
    private void startIntent(int i) {
        Intent intent = new Intent(this, EPActivityHelpContent.class);
        // Rows 1–5 depend on deviceType. Rows 6–9 map to one QuestType each whatever the category.
        switch (i){
            case 1:
                switch (deviceType){
                    case PANOC_CONNECT:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_ADD_DEVICE.name());
                        startActivity(intent);
                        break;
                    case PANOC_FUNCTION:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_LIGHT.name());
                        startActivity(intent);
                        break;
                    case PANOC_TF:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_TF_SAVE_NONE.name());
                        startActivity(intent);
                        break;
                    case PANOC_SHARE_OTHER:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_SHARE_PING.name());
                        startActivity(intent);
                        break;
                    case PANOC_SHARE:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_SHARE_KADUN.name());
                        startActivity(intent);
                        break;
                    default:break;
                }
                break;
            // Row 2 is visible for all five handled categories, and each has its own QuestType
            // here.
            case 2:
                switch (deviceType){
                    case PANOC_CONNECT:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_ADD_QR.name());
                        startActivity(intent);
                        break;
                    case PANOC_FUNCTION:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_VIDEO_KA.name());
                        startActivity(intent);
                        break;
                    case PANOC_TF:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_TF_OVER_TOP.name());
                        startActivity(intent);
                        break;
                    case PANOC_SHARE_OTHER:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_SHARE_SWITCH.name());
                        startActivity(intent);
                        break;
                    case PANOC_SHARE:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_SHARE_CODE_ERROR.name());
                        startActivity(intent);
                        break;
                    default:break;
                }
                break;
            // Row 3 has no PANOC_SHARE_OTHER entry. onCreate hides row 3 for that category, so it
            // cannot be tapped there.
            case 3:
                switch (deviceType){
                    case PANOC_CONNECT:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_CONNECT_FAILED.name());
                        startActivity(intent);
                        break;
                    case PANOC_FUNCTION:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_VIDEO_RECORD.name());
                        startActivity(intent);
                        break;
                    case PANOC_TF:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_TF_ENCRYPT.name());
                        startActivity(intent);
                        break;
                    case PANOC_SHARE:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_SHARE_CODE_USED.name());
                        startActivity(intent);
                        break;
                    default:break;
                }
                break;
            case 4:
                switch (deviceType){
                    case PANOC_CONNECT:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_OFFINE.name());
                        startActivity(intent);
                        break;
                    case PANOC_FUNCTION:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_VIDEO_DOWNLOAD.name());
                        startActivity(intent);
                        break;
                    case PANOC_TF:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_TF_UN_ENCRYPT.name());
                        startActivity(intent);
                        break;
                    case PANOC_SHARE:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_SHARE_CODE_STOP.name());
                        startActivity(intent);
                        break;
                    default:break;
                }
                break;
            // Row 5 is left visible only for PANOC_FUNCTION in onCreate. That category maps to the
            // motion-notification question.
            case 5:
                switch (deviceType){
                    case PANOC_FUNCTION:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_MOTION_NOTIFY.name());
                        startActivity(intent);
                        break;
                    case PANOC_SHARE:
                        intent.putExtra("questType",EPConstantValue.QuestType.PANOC_SHARE_AUTO_CHANGE.name());
                        startActivity(intent);
                        break;
                    default:break;
                }
                break;
            // No deviceType check is made for rows 6 to 9. They rely on onCreate having hidden
            // them for every category except PANOC_FUNCTION.
            case 6:
                intent.putExtra("questType",EPConstantValue.QuestType.PANOC_DEIVCE_DELETE.name());
                startActivity(intent);
                break;
            case 7:
                intent.putExtra("questType", EPConstantValue.QuestType.PANOC_DEVICE_SHARE.name());
                startActivity(intent);
                break;
            case 8:
                intent.putExtra("questType",EPConstantValue.QuestType.PANOC_DEIVCE_RESET.name());
                startActivity(intent);
                break;
            case 9:
                intent.putExtra("questType",EPConstantValue.QuestType.PANOC_DEVICE_AUTO_CAL.name());
                startActivity(intent);
            default:break;
        }
    }

}
