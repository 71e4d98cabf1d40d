/*
 * Hosts three fragments (device selection, local video and account) in an EPViewPager, switched by
 * tapping three bottom tabs whose CheckBoxes mark the current page. onCreate reads a
 * device-specific suit value from the asset suit.txt on the application's executor, builds the
 * pager, and starts EPCheckAPPVersionService. Each resume asks for phone-state permission,
 * registers for alarm push once it is granted, and re-syncs the tab checkboxes with the pager's
 * current page. Opening the local-video tab needs read and write storage permission, tracked by
 * two flags set in onRequestPermissionsResult. The activity is pushed onto EPActivityManager when
 * paused and popped when resumed.
 */
package com.brinovio.eapilpanorama.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.brinovio.alarmpush.BrinovioAlarmPushTools;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.adapter.SimpleFragmentPagerAdapter;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.services.EPCheckAPPVersionService;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPViewPager;
import com.brinovio.eapilpanorama.utility.utils.EPNavHelpUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brinovio.master.core.EPActivityManager;

public class EPMainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * List order fixes page indexes: 0 device, 1 local video, 2 account. These match the cases in
     * swithBottomChecked and onClick.
     */
    private List<Fragment> views = new ArrayList<Fragment>();
    // 选择设备
    private EPChoseDevFragment devFragment;
    // 本地视频
    private EPLocalVideoFragment localFragment;
    // 个人账号
    private EPAccountFragment accountFragment;

    private RelativeLayout lrEquip, lrLocal, lrAcount;
    private CheckBox imbEquip, imbLocal, imbAcount;

    /**
     * viewpager的Adapter
     **/
    private SimpleFragmentPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;
    private EPViewPager viewPager;

    /**
     * Initial page index, set to 0 in onCreate before initialize passes it to the pager.
     */
    private int showPosition;

    /**
     * Both flags are set only in onRequestPermissionsResult (codes 3 and 1) and never cleared.
     * Once both are true, the local tab opens without calling the EPCommonMethod checks again.
     */
    private boolean isRequestReadPermission = false;
    private boolean isRequestWritePermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ep_activity_change_device);
        // initSuitOS only queues background work, so the suit value may be set after onCreate has
        // returned.
        initSuitOS();
        EPNavHelpUtils.initState(this);
        showPosition = 0;
        initialize();

        // The update check runs in EPCheckAPPVersionService, separate from this activity's
        // lifecycle.
        checkForUpdate();
    }

    /**
     * 检查app最新版本
     */
    private void checkForUpdate() {
        Intent intent = new Intent(this, EPCheckAPPVersionService.class);
        startService(intent);
    }

    /**
     * 根据 suit.txt 中的机型列表设置当前手机的适配值
     *
     * @param
     * @return void
     */
    private void initSuitOS() {
        // This runs off the main thread. Any exception, such as a missing asset or a malformed
        // entry, is caught and printed, and the suit value is left unchanged.
        EPApplication.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 手机型号 + 系统版本 + SDK 作为查找键
                    String Android_SUIT = Build.MODEL + Build.VERSION.RELEASE + Build.VERSION.SDK;
                    HashMap<String, Integer> listSuit = new HashMap<>();

                    //首先读取suit.txt中的标识
                    InputStreamReader isr = new InputStreamReader(getAssets()
                            .open("suit.txt"), "UTF-8");
                    BufferedReader br = new BufferedReader(isr);
                    StringBuilder str_suit = new StringBuilder();
                    String line;
                    // Lines are joined without newlines, so entries in the file are delimited only
                    // by "-".
                    while ((line = br.readLine()) != null) {
                        str_suit.append(line);
                    }

                    br.close();
                    isr.close();

                    // Expected format is "key,value" entries separated by "-", with integer
                    // values. For example, "A,1-B,2" maps A to 1 and B to 2. A repeated key keeps
                    // its last value, and an entry without a comma throws at bit[1], which ends
                    // the whole lookup.
                    String[] arrSuit = str_suit.toString().split("-");
                    for (int i = 0; i < arrSuit.length; i++) {
                        String[] bit = arrSuit[i].split(",");
                        listSuit.put(bit[0], Integer.valueOf(bit[1]));
                    }

                    // If no entry matches this device, the application's suit value stays as it
                    // was.
                    if (listSuit.containsKey(Android_SUIT)) {
                        EPApplication.getInstance().setSuit(listSuit.get(Android_SUIT));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化
     */
    private void initialize() {

        lrEquip = (RelativeLayout) findViewById(R.id.ep_lr_equip);
        lrLocal = (RelativeLayout) findViewById(R.id.ep_lr_local);
        lrAcount = (RelativeLayout) findViewById(R.id.ep_lr_account);

        imbEquip = (CheckBox) findViewById(R.id.ep_imb_equip);
        imbLocal = (CheckBox) findViewById(R.id.ep_imb_local);
        imbAcount = (CheckBox) findViewById(R.id.ep_imb_account);

        // Click listeners go on the three tab containers; onClick maps each container id to a
        // page.
        lrEquip.setOnClickListener(this);
        lrLocal.setOnClickListener(this);
        lrAcount.setOnClickListener(this);

        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new SimpleFragmentPagerAdapter(fragmentManager);

        devFragment = new EPChoseDevFragment();
        localFragment = new EPLocalVideoFragment();
        accountFragment = new EPAccountFragment();
        views.add(devFragment);
        views.add(localFragment);
        views.add(accountFragment);

        pagerAdapter.setFragments(views);
        viewPager = (EPViewPager) findViewById(R.id.ep_dev_main_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(showPosition, false);
        // With three pages, a limit of 3 keeps every fragment alive when switching tabs.
        viewPager.setOffscreenPageLimit(3);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with popActivity in onResume, so the manager holds this activity only while it is
        // in the background.
        EPActivityManager.getActivityManager().pushActivity(this);
    }

    @Override
    protected void onResume() {
        //请求获取系统权限
        requestPhoneStatePermission();
        // Re-syncs the tab checkboxes with whatever page the pager shows on return.
        swithBottomChecked();
        super.onResume();
        EPActivityManager.getActivityManager().popActivity(this);
    }

    /**
     * 切换到指定Fragment时，设置对应的CBBox是否被选中
     */
    private void swithBottomChecked() {
        // Positions other than 0 to 2 leave the checkboxes untouched.
        if (viewPager != null) {
            int setPosition = viewPager.getCurrentItem();
            switch (setPosition) {
                case 0:
                    imbEquip.setChecked(true);
                    imbLocal.setChecked(false);
                    imbAcount.setChecked(false);
                    break;
                case 1:
                    imbEquip.setChecked(false);
                    imbLocal.setChecked(true);
                    imbAcount.setChecked(false);
                    break;
                case 2:
                    imbEquip.setChecked(false);
                    imbLocal.setChecked(false);
                    imbAcount.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Page-change callbacks do nothing; tab state is set directly in onClick,
     * requestReadPermission and swithBottomChecked.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back moves the whole task to the background instead of going to a previous screen; the
        // event still reaches super afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 是否获取了读sd卡权限
     **/
    private void requestReadPermission() {
        // The read check runs first, and && skips the write check unless the read check returns
        // true. The page switches only when both return true.
        if (isRequestReadPermission && isRequestWritePermission) {
            imbEquip.setChecked(false);
            imbLocal.setChecked(true);
            imbAcount.setChecked(false);
            viewPager.setCurrentItem(1, false);
        } else {
            if (EPCommonMethod.requestReadPermission(this) && EPCommonMethod.requestWritePermission(this)) {
                imbEquip.setChecked(false);
                imbLocal.setChecked(true);
                imbAcount.setChecked(false);
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    private void requestPhoneStatePermission() {

        // Runs on every resume. Once the check passes, it marks the permission in the application
        // and registers the push IMEI each time.
        if (EPCommonMethod.reuqestPhoneStatePermission(EPMainActivity.this)) {
            //注册推送IMEI
            EPApplication.getInstance().setHasPhoneStatePermission(true);
            BrinovioAlarmPushTools.getInstance().registerIMEI();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 3 sets the read flag, code 1 the write flag, and code 7 registers push. Only the
        // first grant result is checked. A grant does not switch pages by itself; the local tab
        // must be tapped again.
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isRequestReadPermission = true;
            }
        }
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isRequestWritePermission = true;
            }
        }
        if (requestCode == 7) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //注册推送IMEI
                EPApplication.getInstance().setHasPhoneStatePermission(true);
                BrinovioAlarmPushTools.getInstance().registerIMEI();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tab 0 and tab 2 switch immediately; the local tab goes through the storage-permission
        // gate in requestReadPermission.
        switch (v.getId()) {
            case R.id.ep_lr_equip:
            case R.id.ep_imb_equip:
                imbEquip.setChecked(true);
                imbLocal.setChecked(false);
                imbAcount.setChecked(false);
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.ep_lr_local:
            case R.id.ep_imb_local:
                requestReadPermission();
                break;
            case R.id.ep_lr_account:
            case R.id.ep_imb_account:
                imbEquip.setChecked(false);
                imbLocal.setChecked(false);
                imbAcount.setChecked(true);
                viewPager.setCurrentItem(2, false);
                break;
            default:
                break;
        }
    }

}
