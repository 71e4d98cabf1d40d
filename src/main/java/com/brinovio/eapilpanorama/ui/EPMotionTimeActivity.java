/*
 * Lets the user edit a device's motion-detection schedule: one start and end time shared by the
 * chosen weekdays, plus an on/off switch. onCreate reads the EPDetectPerid passed as
 * "period_time", takes the times from its first enabled day, and loads the weekday flags into
 * bitSet (index 0 is Monday, 6 is Sunday). The hour pickers, the week screen's reply and the
 * toggle then update the text views and bitSet. Turning the toggle off stores the current times
 * and days in a local database row, and turning it on restores them. On save or back, setResult
 * writes everything into the same perid and returns it as "new_perid".
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.EPLocalMotionDateDao;
import com.brinovio.eapilpanorama.dao.EPTypeBean;
import com.brinovio.eapilpanorama.dao.JaldeZoDeviceInfoAll;
import com.brinovio.eapilpanorama.pickerview.Util;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.brinovio.master.BrinovioActivity;
import org.brinovio.master.annotation.view.ViewInject;
import org.brinovio.master.ui.EPToggleButton;

/**
 * @Description: 移动侦测时间段连续设置
 */

public class EPMotionTimeActivity extends BrinovioActivity {

    //返回按钮
    @ViewInject(id = R.id.ep_lr_sys_setting_close, click = "onClick")
    RelativeLayout rl_setting_close;
    //标题
    @ViewInject(id = R.id.ep_tx_sys_setting_title)
    TextView tx_view_title;
    /**
     * Save button, made visible in onCreate; its click builds the result before finishing.
     */
    @ViewInject(id = R.id.ep_lr_sys_setting_save, click = "onClick")
    RelativeLayout rl_setting_save;
    //开启关闭toggle
    @ViewInject(id = R.id.ep_tog_motion_time)
    EPToggleButton tog_motion_control;
    //设置布局
    @ViewInject(id = R.id.ep_lr_sensity_auto)
    LinearLayout lr_sensity_auto;

    //开启时间
    @ViewInject(id = R.id.ep_tx_motion_begin_time)
    TextView tx_motion_begin;
    //结束时间
    @ViewInject(id = R.id.ep_tx_motion_end_time)
    TextView tx_motion_end;
    //重复时间
    @ViewInject(id = R.id.ep_tx_motion_repeat_time)
    TextView tx_motion_repeat;

    //起止时间布局
    @ViewInject(id = R.id.epl_motion_time_begin, click = "onClick")
    LinearLayout lr_motion_begin;
    @ViewInject(id = R.id.epl_motion_time_end, click = "onClick")
    LinearLayout lr_motion_end;

    //重复时间布局
    @ViewInject(id = R.id.epl_motion_repeat, click = "onClick")
    LinearLayout lr_motion_repeat;

    //开始时间集合
    private ArrayList<EPTypeBean> mList;
    //结束时间集合
    private ArrayList<EPTypeBean> endList;

    //开始时间
    private String beginTime = "";
    //结束时间
    private String endTime = "";

    /**
     * Format pattern for the start-hour picker labels, filled with a two-digit hour in
     * showSelector; loaded in onCreate before any picker can open.
     */
    private String beginValue;
    /**
     * Same as beginValue, but used for the end-hour labels.
     */
    private String parseValue;

    /**
     * Whether detection is switched on; set from the incoming periods and by the toggle, and
     * decides which branch setResult writes.
     */
    private boolean hasOpened = false;
    //移动侦测时间段
    private JaldeZoDeviceInfoAll.EPDetectPerid perid;
    //存放移动侦测重复日期
    private BitSet bitSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_motion_time);
        // Bits 0–6 are Monday to Sunday and all start cleared, so a day whose period string is
        // null stays off.
        bitSet = new BitSet(7);
        // The periods arrive under "period_time" and are edited in place; the same object is
        // passed to the week screen and returned as the result.
        perid = (JaldeZoDeviceInfoAll.EPDetectPerid) getIntent().getSerializableExtra("period_time");
        // Must run before the begin and end text views are filled below, because it sets beginTime
        // and endTime.
        setMotionTime(perid);
        tx_view_title.setText(R.string.ep_tx_pano_motion_time);
        rl_setting_save.setVisibility(View.VISIBLE);
        beginValue = getResources().getString(R.string.ep_tx_sensity_begin_time);
        parseValue = getResources().getString(R.string.ep_tx_sensity_time);
        // Reads the weekday flags from perid into bitSet and shows them in the repeat text.
        setMotionWeek(true);
        if (hasOpened) {
            tog_motion_control.setToggleOn();
            // The open height is 141 scaled by screen density, plus 0.5, then rounded; for
            // example, density 2.0 gives 282.5, which rounds to 283 pixels.
            EPCommonMethod.animateOpen(lr_sensity_auto, Math.round(EPApplication.getInstance().getDensity() * 141.0f + 0.5f));
        }
        // The listener is attached only after the initial setToggleOn, so restoring the on state
        // here cannot reach switchMotion.
        tog_motion_control.setOnToggleChanged(new EPMotionTimeToggleChanged());

        tx_motion_begin.setText(beginTime);
        tx_motion_end.setText(endTime);
    }

    /**
     * Scans Monday to Sunday and takes the times from the first day whose period is neither null
     * nor the "00:00:00-00:00:00" marker; finding such a day means detection is on. The string is
     * read as HH:MM:SS-HH:MM:SS: for "08:00:00-18:00:00" the first ":00-" is at index 5, so
     * beginTime is "08:00" and endTime is characters 9–13, "18:00". The fixed end index 14 relies
     * on that layout. If every day is null or the marker, both times become "00:00" and detection
     * is off; a null argument leaves the times empty.
     */
    private void setMotionTime(JaldeZoDeviceInfoAll.EPDetectPerid detectPerids) {
        if (detectPerids == null) {
            hasOpened = false;
        } else {
            if (detectPerids.getMon() != null && !detectPerids.getMon().equals("00:00:00-00:00:00")) {
                hasOpened = true;
                int index = perid.getMon().indexOf(":00-");
                beginTime = perid.getMon().substring(0, index);
                endTime = perid.getMon().substring(index + 4, 14);
            } else {
                if (detectPerids.getTue() != null && !detectPerids.getTue().equals("00:00:00-00:00:00")) {
                    hasOpened = true;
                    int index = perid.getTue().indexOf(":00-");
                    beginTime = perid.getTue().substring(0, index);
                    endTime = perid.getTue().substring(index + 4, 14);
                } else {
                    if (detectPerids.getWed() != null && !detectPerids.getWed().equals("00:00:00-00:00:00")) {
                        hasOpened = true;
                        int index = perid.getWed().indexOf(":00-");
                        beginTime = perid.getWed().substring(0, index);
                        endTime = perid.getWed().substring(index + 4, 14);
                    } else {
                        if (detectPerids.getThur() != null && !detectPerids.getThur().equals("00:00:00-00:00:00")) {
                            hasOpened = true;
                            int index = perid.getThur().indexOf(":00-");
                            beginTime = perid.getThur().substring(0, index);
                            endTime = perid.getThur().substring(index + 4, 14);
                        } else {
                            if (detectPerids.getFri() != null && !detectPerids.getFri().equals("00:00:00-00:00:00")) {
                                hasOpened = true;
                                int index = perid.getFri().indexOf(":00-");
                                beginTime = perid.getFri().substring(0, index);
                                endTime = perid.getFri().substring(index + 4, 14);
                            } else {
                                if (detectPerids.getSat() != null && !detectPerids.getSat().equals("00:00:00-00:00:00")) {
                                    hasOpened = true;
                                    int index = perid.getSat().indexOf(":00-");
                                    beginTime = perid.getSat().substring(0, index);
                                    endTime = perid.getSat().substring(index + 4, 14);
                                } else {
                                    if (detectPerids.getSun() != null && !detectPerids.getSun().equals("00:00:00-00:00:00")) {
                                        hasOpened = true;
                                        int index = perid.getSun().indexOf(":00-");
                                        beginTime = perid.getSun().substring(0, index);
                                        endTime = perid.getSun().substring(index + 4, 14);
                                    } else {
                                        beginTime = "00:00";
                                        endTime = "00:00";
                                        hasOpened = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * @param TAG 为true时从移动侦测时间段读取重复日期
     * @Title: setMotionWeek
     * @Description: 设置重复日期
     */
    private void setMotionWeek(boolean TAG) {
        // With TAG true, each non-null day in perid first sets its bit (true unless it is the
        // marker), while null days keep their bit. With TAG false, bitSet is used as it stands.
        // Either way, all seven bits set shows the single everyday label; otherwise the labels of
        // the set days are joined, Monday first.
        StringBuilder showStr = new StringBuilder();
        if (TAG) {
            if (perid.getMon() != null) {
                bitSet.set(0, !perid.getMon().equals("00:00:00-00:00:00"));
                if (bitSet.get(0)) {
                    showStr.append(getResources().getString(R.string.ep_tx_mon));
                }
            }
            if (perid.getTue() != null) {
                bitSet.set(1, !perid.getTue().equals("00:00:00-00:00:00"));
                if (bitSet.get(1)) {
                    showStr.append(getResources().getString(R.string.ep_tx_tues));
                }
            }
            if (perid.getWed() != null) {
                bitSet.set(2, !perid.getWed().equals("00:00:00-00:00:00"));
                if (bitSet.get(2)) {
                    showStr.append(getResources().getString(R.string.ep_tx_wednes));
                }
            }
            if (perid.getThur() != null) {
                bitSet.set(3, !perid.getThur().equals("00:00:00-00:00:00"));
                if (bitSet.get(3)) {
                    showStr.append(getResources().getString(R.string.ep_tx_thurs));
                }
            }
            if (perid.getFri() != null) {
                bitSet.set(4, !perid.getFri().equals("00:00:00-00:00:00"));
                if (bitSet.get(4)) {
                    showStr.append(getResources().getString(R.string.ep_tx_fri));
                }
            }
            if (perid.getSat() != null) {
                bitSet.set(5, !perid.getSat().equals("00:00:00-00:00:00"));
                if (bitSet.get(5)) {
                    showStr.append(getResources().getString(R.string.ep_tx_satur));
                }
            }
            if (perid.getSun() != null) {
                bitSet.set(6, !perid.getSun().equals("00:00:00-00:00:00"));
                if (bitSet.get(6)) {
                    showStr.append(getResources().getString(R.string.ep_tx_sun));
                }
            }
            // The early return skips the joined labels built above, so the everyday text replaces
            // them.
            if (bitSet.get(0) && bitSet.get(1) && bitSet.get(2) && bitSet.get(3) && bitSet.get(4) && bitSet.get(5) && bitSet.get(6)) {
                tx_motion_repeat.setText(R.string.ep_tx_everyday);
                return;
            }

        } else {
            // Here the flags come from the week screen's reply or from the row restored by
            // switchMotion, not from perid.
            if (bitSet.get(0) && bitSet.get(1) && bitSet.get(2) && bitSet.get(3) && bitSet.get(4) && bitSet.get(5) && bitSet.get(6)) {
                tx_motion_repeat.setText(R.string.ep_tx_everyday);
                return;
            } else {
                if (bitSet.get(0)) {
                    showStr.append(getResources().getString(R.string.ep_tx_mon));
                }
                if (bitSet.get(1)) {
                    showStr.append(getResources().getString(R.string.ep_tx_tues));
                }
                if (bitSet.get(2)) {
                    showStr.append(getResources().getString(R.string.ep_tx_wednes));
                }
                if (bitSet.get(3)) {
                    showStr.append(getResources().getString(R.string.ep_tx_thurs));
                }
                if (bitSet.get(4)) {
                    showStr.append(getResources().getString(R.string.ep_tx_fri));
                }
                if (bitSet.get(5)) {
                    showStr.append(getResources().getString(R.string.ep_tx_satur));
                }
                if (bitSet.get(6)) {
                    showStr.append(getResources().getString(R.string.ep_tx_sun));
                }
            }

        }
        // 去掉末尾的分隔符
        int index = showStr.lastIndexOf("、");
        // Only a separator in the very last position is removed, so separators between labels
        // stay; with no days set the builder is empty, index is -1, and the text is cleared.
        if (index >= 0 && index + 1 == showStr.length()) {
            showStr.deleteCharAt(index);
        }
        tx_motion_repeat.setText(showStr.toString());
    }

    /**
     * Mirrors the toggle into the layout animation and hasOpened, then passes the new value to
     * switchMotion, which saves the schedule on off and restores it on on.
     */
    private class EPMotionTimeToggleChanged implements EPToggleButton.OnToggleChanged {

        @Override
        public void onToggle(boolean on, @IdRes int id) {
            if (on) {// 打开
                EPCommonMethod.animateOpen(lr_sensity_auto, Math.round(EPApplication.getInstance().getDensity() * 141.0f + 0.5f));
                hasOpened = true;
            } else {// 关闭
                EPCommonMethod.TxanimateClose(lr_sensity_auto);
                hasOpened = false;
            }
            switchMotion(hasOpened);

        }
    }


    /**
     * @param id 被点击的布局id
     * @Title: showSelector
     * @Description: 时间选择
     */
    private void showSelector(@IdRes int id) {
        // Both 24-entry hour lists are built on first use and reused by later calls. Entry i has
        // id i and a label made by formatting its two-digit hour (7 becomes "07") into beginValue
        // or parseValue. Picking a wheel position copies that entry's label into the begin or end
        // text view, which setResult reads back later. Ids other than the two time rows do
        // nothing.
        if (mList == null) {
            mList = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                String index = String.format("%02d", i);
                String value = String.format(beginValue, index);
                EPTypeBean typeBean = new EPTypeBean(i, value);
                mList.add(typeBean);
            }
        }
        if (endList == null) {
            endList = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                String index = String.format("%02d", i);
                String value = String.format(parseValue, index);
                EPTypeBean typeBean = new EPTypeBean(i, value);
                endList.add(typeBean);
            }
        }
        switch (id) {
            case R.id.epl_motion_time_begin:
                Util.alertBottomWheelOption(this, mList, new Util.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        // postion is the wheel index, which equals the hour, because the lists are
                        // filled in order from 0.
                        tx_motion_begin.setText(mList.get(postion).getName());
                    }
                });
                break;
            case R.id.epl_motion_time_end:
                Util.alertBottomWheelOption(this, endList, new Util.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        tx_motion_end.setText(endList.get(postion).getName());
                    }
                });
                break;
        }
    }


    /**
     * Click target for every view injected with click = "onClick"; it dispatches on the view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.epl_motion_time_begin:
                showSelector(R.id.epl_motion_time_begin);
                break;
            case R.id.epl_motion_time_end:
                showSelector(R.id.epl_motion_time_end);
                break;
            case R.id.epl_motion_repeat:
                // The repeat row passes perid to the week screen under request code 1, which
                // onActivityResult matches. The week screen checks its boxes from perid, and this
                // screen rewrites perid only in setResult.
                if (!EPNoFastClickUtils.isFastClick()) {
                    Intent intent = new Intent(EPMotionTimeActivity.this, EPMotionWeekActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("perid", perid);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
                break;
            // Close finishes without calling setResult, so no "new_perid" result is set.
            case R.id.ep_lr_sys_setting_close:
                finish();
                break;
            case R.id.ep_lr_sys_setting_save:
                if (!EPNoFastClickUtils.isFastClick()) {
                    setResult();
                    finish();
                }
                break;
        }
    }

    /**
     * Only the first back event (repeat count 0) builds the result, before the superclass handles
     * the key, so back returns the schedule the same way save does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Writes the schedule into perid and sets it as "new_perid" with RESULT_OK. When on, each day
     * whose bit is set gets the text-view times plus seconds ("08:00" and "18:00" give
     * "08:00:00-18:00:00"), and every other day gets the marker. The times must stay in HH:MM form
     * for setMotionTime to parse them next time.
     */
    private void setResult() {
        Intent resultIntent = new Intent();
        if (hasOpened) {
            beginTime = tx_motion_begin.getText().toString().trim();
            endTime = tx_motion_end.getText().toString().trim();

            if (bitSet.get(0)) {
                perid.setMon(beginTime + ":00-" + endTime + ":00");
            } else {
                perid.setMon("00:00:00-00:00:00");
            }

            if (bitSet.get(1)) {
                perid.setTue(beginTime + ":00-" + endTime + ":00");
            } else {
                perid.setTue("00:00:00-00:00:00");
            }
            if (bitSet.get(2)) {
                perid.setWed(beginTime + ":00-" + endTime + ":00");
            } else {
                perid.setWed("00:00:00-00:00:00");
            }
            if (bitSet.get(3)) {
                perid.setThur(beginTime + ":00-" + endTime + ":00");
            } else {
                perid.setThur("00:00:00-00:00:00");
            }

            if (bitSet.get(4)) {
                perid.setFri(beginTime + ":00-" + endTime + ":00");
            } else {
                perid.setFri("00:00:00-00:00:00");
            }
            if (bitSet.get(5)) {
                perid.setSat(beginTime + ":00-" + endTime + ":00");
            } else {
                perid.setSat("00:00:00-00:00:00");
            }
            if (bitSet.get(6)) {
                perid.setSun(beginTime + ":00-" + endTime + ":00");
            } else {
                perid.setSun("00:00:00-00:00:00");
            }
        } else {
            // When off, every day gets the marker whatever bitSet holds; the chosen days and times
            // survive only in the row switchMotion saved.
            beginTime = "00:00:00";
            endTime = "00:00:00";
            perid.setMon(beginTime + "-" + endTime);
            perid.setTue(beginTime + "-" + endTime);
            perid.setThur(beginTime + "-" + endTime);
            perid.setWed(beginTime + "-" + endTime);
            perid.setFri(beginTime + "-" + endTime);
            perid.setSat(beginTime + "-" + endTime);
            perid.setSun(beginTime + "-" + endTime);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("new_perid", perid);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);

    }

    /**
     * Only the week screen's reply (request code 1 with RESULT_OK) is handled: each flag in
     * "result" overwrites the bit at the same index, Monday at 0, and the repeat text is redrawn
     * from bitSet. A reply without the array still redraws from the unchanged bits.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data.getBooleanArrayExtra("result") != null) {
                boolean[] motions = data.getBooleanArrayExtra("result");
                for (int i = 0; i < motions.length; i++) {
                    bitSet.set(i, motions[i]);
                }
            }
            setMotionWeek(false);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 关闭时保存当前设置，开启时恢复已保存的设置
     *
     * @param TAG 是否开启
     */
    private void switchMotion(boolean TAG) {
        // Only the first EPLocalMotionDateDao row is used. Turning off copies the begin and end
        // text and bitSet, written as one '1' or '0' per bit, into that row, or saves a new row if
        // none exists. Turning on reads that row back into the bits, the text views and the repeat
        // text; with no row, the current values stay.
        if (!TAG) {
            List<EPLocalMotionDateDao> existDaos = EPUtilsClass.getDb().findAll(EPLocalMotionDateDao.class);
            if(existDaos != null && existDaos.size() > 0){
                EPLocalMotionDateDao existDao = existDaos.get(0);
                existDao.setBeginTime(tx_motion_begin.getText().toString().trim());
                existDao.setEndTime(tx_motion_end.getText().toString().trim());
                StringBuilder builder = new StringBuilder();
                // size() is the BitSet's bit capacity, at least 7, so the string can hold more
                // digits than there are days. On restore each digit goes back to the same index,
                // so bits 0–6 keep their days.
                for (int i = 0; i < bitSet.size(); i++) {
                    builder.append(bitSet.get(i) ? 1 : 0);
                }
                existDao.setBitSet(builder.toString());
                EPUtilsClass.getDb().update(existDao);
            }else {
                EPLocalMotionDateDao localMotionDateDao = new EPLocalMotionDateDao();
                localMotionDateDao.setBeginTime(tx_motion_begin.getText().toString().trim());
                localMotionDateDao.setEndTime(tx_motion_end.getText().toString().trim());
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < bitSet.size(); i++) {
                    builder.append(bitSet.get(i) ? 1 : 0);
                }
                localMotionDateDao.setBitSet(builder.toString());
                EPUtilsClass.getDb().save(localMotionDateDao);
            }
        } else {
            List<EPLocalMotionDateDao> existDaos = EPUtilsClass.getDb().findAll(EPLocalMotionDateDao.class);
            if(existDaos != null && existDaos.size() > 0){
                EPLocalMotionDateDao existDao = existDaos.get(0);
                String set = existDao.getBitSet();

                for (int i = 0; i < set.length(); i++) {
                    bitSet.set(i, set.charAt(i) == '1');
                }
                tx_motion_begin.setText(existDao.getBeginTime());
                tx_motion_end.setText(existDao.getEndTime());
                setMotionWeek(false);
            }
        }
    }

}
