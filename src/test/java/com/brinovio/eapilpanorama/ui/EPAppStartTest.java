/*
 * Drives the app from launch through the bottom bar, checking which pager page is current and
 * which of the three tab checkboxes is ticked. The welcome screen hands over to the main screen
 * once the host's clock moves on, and each tab row click must move the pager and the checkboxes
 * together.
 */
package com.brinovio.eapilpanorama.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import com.brinovio.eapilpanorama.AppTest;
import com.brinovio.eapilpanorama.R;
import com.jaldezo.ltpushtwo.main.LTAliPushServices;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EPAppStartTest extends AppTest {

    @Test
    public void welcomeOpensMainScreenOnDevicesTab() {
        host.start(EPWelcomeActivity.class);
        host.top(EPWelcomeActivity.class);
        assertNotNull(LTAliPushServices.getSingleton().getDeviceId());
        // The welcome screen's handover is timed: 1500 ms on the host's clock brings the main
        // screen to the top, opened on page 0.
        host.advance(1500);

        EPMainActivity main = host.top(EPMainActivity.class);
        assertEquals(0, page(main));
        assertChecked(main, R.id.ep_imb_equip);
    }

    @Test
    public void bottomBarSwitchesTabsAndTheirBoxes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage permissions are granted before the main screen starts, since the local tab is
        // visited below.
        EPMainActivity main = (EPMainActivity) host.start(EPMainActivity.class);

        host.click(R.id.ep_lr_account);
        // Page indices follow the bar: account is 2, local 1 and devices 0. Clicking out of order
        // checks each mapping separately.
        assertEquals(2, page(main));
        assertChecked(main, R.id.ep_imb_account);

        host.click(R.id.ep_lr_local);
        assertEquals(1, page(main));
        assertChecked(main, R.id.ep_imb_local);

        host.click(R.id.ep_lr_equip);
        assertEquals(0, page(main));
        assertChecked(main, R.id.ep_imb_equip);
    }

    /**
     * Reads the current item of the main pager, which is 0 for the devices page.
     */
    private static int page(Activity main) {
        return ((ViewPager) main.findViewById(R.id.ep_dev_main_pager)).getCurrentItem();
    }

    /**
     * Passes only if the box for checkedId is ticked and the other two are not, so a tab switch
     * that leaves an old box ticked fails.
     */
    private static void assertChecked(Activity main, int checkedId) {
        for (int id : new int[] {R.id.ep_imb_equip, R.id.ep_imb_local, R.id.ep_imb_account}) {
            boolean checked = ((CheckBox) main.findViewById(id)).isChecked();
            if (id == checkedId) {
                assertTrue(checked);
            } else {
                assertFalse(checked);
            }
        }
    }
}
