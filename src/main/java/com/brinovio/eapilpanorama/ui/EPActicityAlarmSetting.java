/*
 * Edits the motion-alarm fields of a camera description held in infoAll, and shows them.
 * Sensitivity comes from a bottom picker and push from a toggle. The schedule and area come back
 * from child screens through onActivityResult under REQUEST_TIME and REQUEST_AREA. Every edit
 * changes infoAll in place. Nothing is returned until save hands the whole object back as a
 * result.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.EPTypeBean;
import com.brinovio.eapilpanorama.dao.JaldeZoDeviceInfoAll;
import com.brinovio.eapilpanorama.pickerview.Util;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import java.util.ArrayList;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.ui.EPToggleButton;

/**
 * Motion alarm settings of one camera: sensitivity, alarm push, schedule and area. The edited
 * "info" goes back to EPDeviceSettingActivity as "infoAll", which sends it to the camera. The
 * detection zone on the picture is set on the camera directly by EPMotionAreaActivity2.
 */
public class EPActicityAlarmSetting extends BrinovioActivity {

    /**
     * Request codes that onActivityResult uses to tell the schedule result from the area result.
     */
    private static final int REQUEST_TIME = 1;
    private static final int REQUEST_AREA = 2;

    @ViewInject(id = R.id.ep_lr_sys_setting_close, click = "onClick")
    private RelativeLayout rl_close;
    @ViewInject(id = R.id.ep_tx_sys_setting_title)
    private TextView tx_title;
    @ViewInject(id = R.id.ep_lr_sys_setting_save, click = "onClick")
    private RelativeLayout rl_save;
    @ViewInject(id = R.id.epl_alarm_sensitivity, click = "onClick")
    private LinearLayout epl_sensitivity;
    @ViewInject(id = R.id.ep_tx_alarm_sensitivity)
    private TextView tx_sensitivity;
    @ViewInject(id = R.id.ep_view_toggle_alarm_push)
    private EPToggleButton tog_push;
    @ViewInject(id = R.id.epl_alarm_time, click = "onClick")
    private LinearLayout epl_time;
    @ViewInject(id = R.id.epl_alarm_area, click = "onClick")
    private LinearLayout epl_area;
    @ViewInject(id = R.id.epl_alarm_md_map, click = "onClick")
    private LinearLayout epl_md_map;

    /**
     * Camera description read from the "info" extra; every edit on this screen is written into its
     * DESC part.
     */
    private JaldeZoDeviceInfoAll infoAll;
    private String gid;
    /**
     * Passed on unchanged to EPMotionAreaActivity2.
     */
    private String template;
    /**
     * Sensitivity levels; the position is the value sent, and 0 turns the alarm off.
     */
    private ArrayList<EPTypeBean> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_alarm_setting);
        infoAll = (JaldeZoDeviceInfoAll) getIntent().getSerializableExtra("info");
        gid = getIntent().getStringExtra("gid");
        template = getIntent().getStringExtra("template");
        tx_title.setText(R.string.ep_scr_tx_alarm_setting);
        // Added in level order, so a list index equals the sensitivity level it names.
        mList = new ArrayList<>();
        mList.add(new EPTypeBean(0, getResources().getString(R.string.ep_alarm_close)));
        mList.add(new EPTypeBean(1, getResources().getString(R.string.ep_sensity_low)));
        mList.add(new EPTypeBean(2, getResources().getString(R.string.ep_sensity_middle)));
        mList.add(new EPTypeBean(3, getResources().getString(R.string.ep_sensity_high)));
        // Read as EPDeviceSettingActivity reads it: empty, or 0 and below, means the alarm is off.
        String sensitivity = infoAll.getDESC().getSensitivity();
        int level = (sensitivity == null || sensitivity.isEmpty()) ? 0 : Integer.parseInt(sensitivity);
        // Out-of-range levels are clamped before the lookup, so "5" shows the high label
        // (min(3,5)=3) and "-1" shows the off label (max(0,-1)=0).
        tx_sensitivity.setText(mList.get(Math.max(0, Math.min(3, level))).getName());
        // Push is stored as the text "true" or "false"; any other value leaves the toggle off.
        if (Boolean.parseBoolean(infoAll.getDESC().getPush_alarm())) {
            tog_push.setToggleOn();
        }
        tog_push.setOnToggleChanged(new EPToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on, int id) {
                // The new state goes into infoAll at once, but reaches the caller only when the
                // user saves.
                infoAll.getDESC().setPush_alarm(String.valueOf(on));
            }
        });
    }

    public void onClick(View view) {
        // Close is checked before the fast-click filter so it always works, and it sets no result,
        // so the caller gets none of the edits.
        if (view == rl_close) {
            finish();
            return;
        }
        if (EPNoFastClickUtils.isFastClick()) {
            return;
        }
        if (view == rl_save) {
            Intent intent = new Intent();
            intent.putExtra("infoAll", infoAll);
            setResult(RESULT_OK, intent);
            finish();
        } else if (view == epl_sensitivity) {
            Util.alertBottomWheelOption(this, mList, new Util.OnWheelViewClick() {
                @Override
                public void onClick(View view, int postion) {
                    // The picked index is stored as the level itself, for example picking the
                    // third row stores "2" (middle).
                    infoAll.getDESC().setSensitivity(String.valueOf(postion));
                    tx_sensitivity.setText(mList.get(postion).getName());
                }
            });
        } else if (view == epl_time) {
            Intent intent = new Intent(this, EPMotionTimeActivity.class);
            // The current schedule is handed over, and the edited one comes back as "new_perid".
            intent.putExtra("period_time", infoAll.getDESC().getDetecting_period());
            startActivityForResult(intent, REQUEST_TIME);
        } else if (view == epl_area) {
            // The area screens take the gid under "uuid".
            Intent intent = new Intent(this, EPMotionAreaActivity.class);
            intent.putExtra("uuid", gid);
            // The current area is handed over, and the edited one comes back as "newArea".
            intent.putExtra("area", infoAll.getDESC().getDetecting_area());
            startActivityForResult(intent, REQUEST_AREA);
        } else if (view == epl_md_map) {
            Intent intent = new Intent(this, EPMotionAreaActivity2.class);
            intent.putExtra("uuid", gid);
            intent.putExtra("template", template);
            // Started without a result, so nothing in infoAll changes from this screen.
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves infoAll as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TIME) {
            infoAll.getDESC().setDetecting_period(
                    (JaldeZoDeviceInfoAll.EPDetectPerid) data.getSerializableExtra("new_perid"));
        } else if (requestCode == REQUEST_AREA) {
            infoAll.getDESC().setDetecting_area(data.getStringExtra("newArea"));
        }
    }
}
