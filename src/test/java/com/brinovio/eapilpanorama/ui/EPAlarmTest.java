package com.brinovio.eapilpanorama.ui;

import static org.junit.Assert.assertEquals;

import android.Manifest;

import com.brinovio.eapilpanorama.AppTest;
import com.brinovio.eapilpanorama.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import static org.robolectric.Shadows.shadowOf;

/** Alarms: the cameras registered for alarm pushes, an alarm's notification, the day's alarm list. */
public class EPAlarmTest extends AppTest {
    /** The account the app registers under: no user was stored when it started. */
    private static final String ACCOUNT = "eapilpanorama";

    @Test
    public void ownedCamerasAreRegisteredForAlarmsUntilLogout() {
        openList("13800000001", "alice1234");
        host.runUntil(() -> new HashSet<>(server.alarmGids(ACCOUNT)).equals(new HashSet<>(Arrays.asList("EPGID00001", "EPGID00002"))), 10000);

        host.back();
        host.click(R.id.ep_lr_account);
        host.click(R.id.ep_btn_user_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.ep_btn_sport_setting_wifi).performClick();
        host.runUntil(() -> server.alarmGids(ACCOUNT).isEmpty(), 10000);
    }

    /** From the app's start: the devices tab opens the list of the logged-in user. */
    private void openList(String user, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pause();
        logIn(user, password);
        host.start(EPWelcomeActivity.class);
        host.advance(1500);
        tap(R.id.epl_chose_dev_list);
        host.top(EPChooseDeviceActivity.class);
    }
}
