/*
 * Shows seven weekday check boxes, Monday to Sunday, for the motion-detection repeat days and
 * returns the choice to the screen that started it. The boxes are checked on each resume from the
 * EPDetectPerid passed as "perid", and tapping a row flips its box. Leaving by the nav back button
 * or the back key copies the boxes into isSet and returns it as "result" with RESULT_OK.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.dao.JaldeZoDeviceInfoAll;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;

/**
 * 移动侦测重复日期设置
 */

public class EPMotionWeekActivity extends BrinovioActivity {
    @ViewInject(id = R.id.ep_chk_week_one)
    private CheckBox chk_one;
    @ViewInject(id = R.id.ep_chk_week_two)
    private CheckBox chk_two;
    @ViewInject(id = R.id.ep_chk_week_third)
    private CheckBox chk_third;
    @ViewInject(id = R.id.ep_chk_week_foth)
    private CheckBox chk_foth;
    @ViewInject(id = R.id.ep_chk_week_fiv)
    private CheckBox chk_fiv;
    @ViewInject(id = R.id.ep_chk_week_sat)
    private CheckBox chk_sat;
    @ViewInject(id = R.id.ep_chk_week_sun)
    private CheckBox chk_sun;

    @ViewInject(id = R.id.ep_local_nav_title)
    private TextView tx_title;
    @ViewInject(click = "onClick", id = R.id.ep_lr_nav_local_back)
    private RelativeLayout img_back;
    @ViewInject(id = R.id.ep_btn_nav_share)
    private ImageButton imgbtn_share;

    @ViewInject(id = R.id.epl_device_week_one, click = "onClick")
    private LinearLayout epl_one;
    @ViewInject(id = R.id.epl_device_week_two, click = "onClick")
    private LinearLayout epl_two;
    @ViewInject(id = R.id.epl_device_week_third, click = "onClick")
    private LinearLayout epl_third;
    @ViewInject(id = R.id.epl_device_week_foth, click = "onClick")
    private LinearLayout epl_foth;
    @ViewInject(id = R.id.epl_device_week_fiv, click = "onClick")
    private LinearLayout epl_five;
    @ViewInject(id = R.id.epl_device_week_sat, click = "onClick")
    private LinearLayout epl_sat;
    @ViewInject(id = R.id.epl_device_week_sun, click = "onClick")
    private LinearLayout epl_sun;
    /**
     * Returned flags, index 0 Monday to 6 Sunday, matching the caller's bitSet indexes; filled
     * only by checkSet, just before the result is set.
     */
    private boolean[] isSet = new boolean[7];
    private JaldeZoDeviceInfoAll.EPDetectPerid detectPerid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_view_motion_week);
        // May be null, in which case setCheck leaves every box as the layout defines it.
        detectPerid = (JaldeZoDeviceInfoAll.EPDetectPerid) getIntent().getSerializableExtra("perid");
        imgbtn_share.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the boxes are reset from detectPerid each time this screen
        // returns to the foreground.
        setCheck();
        super.onResume();

    }

    /**
     * A row tap flips its matching box; only the nav back row ends the screen, after storing the
     * boxes as the result.
     */
    public void onClick(View view) {
        Intent intent = null;
        Bundle bundle = null;
        switch (view.getId()) {
            case R.id.ep_lr_nav_local_back:// 返回
                checkSet();
                intent = new Intent();
                bundle = new Bundle();
                bundle.putBooleanArray("result", isSet);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.epl_device_week_one:// 周一
                chk_one.setChecked(!chk_one.isChecked());
                break;
            case R.id.epl_device_week_two:// 周二
                chk_two.setChecked(!chk_two.isChecked());
                break;
            case R.id.epl_device_week_third:// 周三
                chk_third.setChecked(!chk_third.isChecked());
                break;
            case R.id.epl_device_week_foth:// 周四
                chk_foth.setChecked(!chk_foth.isChecked());
                break;
            case R.id.epl_device_week_fiv:// 周五
                chk_fiv.setChecked(!chk_fiv.isChecked());
                break;
            case R.id.epl_device_week_sat:// 周六
                chk_sat.setChecked(!chk_sat.isChecked());
                break;
            case R.id.epl_device_week_sun:// 周日
                chk_sun.setChecked(!chk_sun.isChecked());
                break;
            default:
                break;
        }
    }

    /**
     * Any back key event sets the same result as the nav back button before the superclass handles
     * the key, so both ways out return the current boxes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            checkSet();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBooleanArray("result", isSet);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * @Title: checkSet
     * @Description: 检查周几是否被选中
     */
    public void checkSet() {
        // isSet is updated only here, so this must run right before isSet is put into the result
        // bundle.
        isSet[0] = chk_one.isChecked();
        isSet[1] = chk_two.isChecked();
        isSet[2] = chk_third.isChecked();
        isSet[3] = chk_foth.isChecked();
        isSet[4] = chk_fiv.isChecked();
        isSet[5] = chk_sat.isChecked();
        isSet[6] = chk_sun.isChecked();
    }

    /**
     * @Title: setCheck
     * @Description: 设置显示
     */
    public void setCheck() {
        // A day is checked unless its period is the "00:00:00-00:00:00" marker; a null day leaves
        // its box unchanged. The title is set even when detectPerid is null.
        if (detectPerid != null) {
            if (detectPerid.getMon() != null) {
                chk_one.setChecked(!detectPerid.getMon().equals("00:00:00-00:00:00"));
            }
            if (detectPerid.getTue() != null) {
                chk_two.setChecked(!detectPerid.getTue().equals("00:00:00-00:00:00"));
            }
            if (detectPerid.getWed() != null) {
                chk_third.setChecked(!detectPerid.getWed().equals("00:00:00-00:00:00"));
            }


            if (detectPerid.getThur() != null) {
                chk_foth.setChecked(!detectPerid.getThur().equals("00:00:00-00:00:00"));
            }


            if (detectPerid.getFri() != null) {
                chk_fiv.setChecked(!detectPerid.getFri().equals("00:00:00-00:00:00"));
            }


            if (detectPerid.getSat() != null) {
                chk_sat.setChecked(!detectPerid.getSat().equals("00:00:00-00:00:00"));
            }

            if (detectPerid.getSun() != null) {
                chk_sun.setChecked(!detectPerid.getSun().equals("00:00:00-00:00:00"));
            }

        }
        tx_title.setText(getResources().getString(R.string.ep_tx_repeat_setting));
    }
}
