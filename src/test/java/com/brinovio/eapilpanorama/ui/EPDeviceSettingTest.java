/*
 * Exercises a camera's settings screens against FakeCamera and the fake server, then checks both
 * the screen and the fake's status, firmware, recordings or motion map. Tests set up failures by
 * adding command names to the fake's refused or unanswered sets before opening. openSettings
 * reaches the settings through the live view, declines any firmware offer and waits for loading to
 * end. toggle, pick and tapInDialog each act and then run until loading ends or the limit passes,
 * which is how a test knows the camera has answered. The two firmware tests call
 * connectAfterReplies before opening the live view, so the version check is answered before the
 * camera connects.
 */
package com.brinovio.eapilpanorama.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovio.camera.FakeCamera;
import com.brinovio.eapilpanorama.AppTest;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.extendview.CropView;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** A camera's settings, reached from the device list through its live view, on the fake cameras and servers. */
public class EPDeviceSettingTest extends AppTest {

    @Before
    public void grant() {
        // Runs before every test, so storage and audio permissions are already held when the app
        // opens any screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void switchesReachTheCameraAndShowAfterReopening() {
        FakeCamera camera = FakeCamera.get("EPGID00001");
        openSettings(0);
        // The fake camera starts with the night, talk and watch notices on. Each toggle turns one
        // off, and the fake's status records "color", "off" and "off".
        assertTrue(on(R.id.ep_view_toggle_night));
        assertTrue(on(R.id.ep_view_toggle_audio));
        assertTrue(on(R.id.ep_view_toggle_video));

        toggle(R.id.ep_view_toggle_night);
        toggle(R.id.ep_view_toggle_audio);
        toggle(R.id.ep_view_toggle_video);
        assertEquals("color", camera.status.get("ict_status").getAsString());
        assertEquals("off", camera.status.get("talking_notice").getAsString());
        assertEquals("off", camera.status.get("watching_notice_status").getAsString());

        // Closing and reopening the settings makes the screen read the camera again, so the
        // toggles now come from the fake's stored status. The pano toggle, which was not touched,
        // is still on.
        tap(R.id.ep_lr_sys_setting_close);
        host.top(EPRemotePlayActivity.class);
        tap(R.id.ep_lr_remote_setting);
        host.top(EPDeviceSettingActivity.class);
        host.runUntil(() -> !loading(), 5000);
        assertFalse(on(R.id.ep_view_toggle_night));
        assertFalse(on(R.id.ep_view_toggle_audio));
        assertFalse(on(R.id.ep_view_toggle_video));
        assertTrue(on(R.id.ep_view_toggle_pano));
    }

    @Test
    public void aRefusedSwitchGoesBackToTheCamerasState() {
        FakeCamera camera = FakeCamera.get("EPGID00001");
        // The fake starts with the talk notice off and refuses set_talking_notice. After the
        // toast, the toggle is back to off and the fake's status is unchanged.
        camera.status.addProperty("talking_notice", "off");
        camera.refused.add("set_talking_notice");
        openSettings(0);
        assertFalse(on(R.id.ep_view_toggle_audio));
        toggle(R.id.ep_view_toggle_audio);
        assertEquals("Could not set the talk reminder", toast());
        assertFalse(on(R.id.ep_view_toggle_audio));
        assertEquals("off", camera.status.get("talking_notice").getAsString());
    }

    @Test
    public void aSwitchTheCameraNeverAnswersGoesBackAfterAMinute() {
        FakeCamera camera = FakeCamera.get("EPGID00001");
        camera.status.addProperty("talking_notice", "off");
        camera.unanswered.add("set_talking_notice");
        openSettings(0);
        // Tapped directly rather than through toggle, so no wait follows. The 61000 ms advance
        // goes past the minute, after which loading has ended and the switch is back to off.
        tap(R.id.ep_view_toggle_audio);
        // the app waits a minute for the answer
        host.advance(61000);
        assertFalse(loading());
        assertFalse(on(R.id.ep_view_toggle_audio));
    }

    @Test
    public void motionAlarmSensitivityPushScheduleAndAreaReachTheCamera() {
        FakeCamera camera = FakeCamera.get("EPGID00001");
        openSettings(0);
        tap(R.id.epl_device_motion);
        host.top(EPActicityAlarmSetting.class);
        tap(R.id.epl_alarm_sensitivity);
        // pick(3) chooses the fourth sensitivity item. The camera then holds "3", and the alarm
        // screen later shows it as "High".
        pick(3);
        tap(R.id.ep_view_toggle_alarm_push);

        tap(R.id.epl_alarm_time);
        host.top(EPMotionTimeActivity.class);
        tap(R.id.epl_motion_time_begin);
        // Begin 8 and end 18 become "08:00:00-18:59:00" on the camera, so the end hour runs to
        // minute 59. After Sat and Sun are tapped on the week screen, Sun holds the all-zero
        // range.
        pick(8);
        tap(R.id.epl_motion_time_end);
        pick(18);
        tap(R.id.epl_motion_repeat);
        host.top(EPMotionWeekActivity.class);
        tap(R.id.epl_device_week_sat);
        tap(R.id.epl_device_week_sun);
        tap(R.id.ep_lr_nav_local_back);
        tap(R.id.ep_lr_sys_setting_save);

        tap(R.id.epl_alarm_area);
        host.top(EPMotionAreaActivity.class);
        host.runUntil(() -> !loading(), 5000);
        // After area two is chosen, refreshed and saved, the camera's detecting_area reads "left".
        tap(R.id.ep_circle_view_area_two);
        tap(R.id.ep_btn_motion_refresh);
        tap(R.id.ep_lr_sys_setting_save);
        host.top(EPDeviceSettingActivity.class);
        host.runUntil(() -> !loading(), 5000);

        JsonObject status = camera.status;
        assertEquals("3", status.get("sensitivity").getAsString());
        assertEquals("false", status.get("push_alarm").getAsString());
        assertEquals("left", status.get("detecting_area").getAsString());
        JsonObject period = status.getAsJsonObject("detecting_period");
        assertEquals("08:00:00-18:59:00", period.get("Mon").getAsString());
        assertEquals("08:00:00-18:59:00", period.get("Fri").getAsString());
        assertEquals("00:00:00-00:00:00", period.get("Sun").getAsString());
        assertEquals("On", text(R.id.ep_tx_pano_alarm_tog));

        tap(R.id.epl_device_motion);
        assertEquals("High", text(R.id.ep_tx_alarm_sensitivity));
        assertFalse(on(R.id.ep_view_toggle_alarm_push));
    }

    @Test
    public void aRefusedMotionSettingKeepsTheCamerasAlarmState() {
        FakeCamera camera = FakeCamera.get("EPGID00001");
        // The fake refuses set_motion_detection, so saving sensitivity 0 leaves the camera at "2"
        // and the settings still showing the alarm as On.
        camera.refused.add("set_motion_detection");
        openSettings(0);
        tap(R.id.epl_device_motion);
        tap(R.id.epl_alarm_sensitivity);
        pick(0);
        tap(R.id.ep_lr_sys_setting_save);
        host.runUntil(() -> !loading(), 5000);
        assertEquals("On", text(R.id.ep_tx_pano_alarm_tog));
        assertEquals("2", camera.status.get("sensitivity").getAsString());
    }

    @Test
    public void detectionZoneIsMovedOnThePictureAndSetOnTheCamera() {
        FakeCamera camera = FakeCamera.get("EPGID00001");
        // the top left quarter of the picture
        camera.mdMap = "{\"md_map\":[],\"ori_rect\":[0,0,0,0,0.5,0.5]}";
        openSettings(0);
        tap(R.id.epl_device_motion);
        tap(R.id.epl_alarm_md_map);
        EPMotionAreaActivity2 zone = host.top(EPMotionAreaActivity2.class);
        host.runUntil(() -> !loading(), 5000);
        // The frame rect is compared in view pixels. ori_rect's 0.5 entries therefore become half
        // the CropView's width and height, anchored at 0, 0.
        CropView frame = find(zone.getWindow().getDecorView(), CropView.class);
        RectF shown = new RectF(frame.getFrameRect());
        assertEquals(new RectF(0, 0, frame.getWidth() / 2f, frame.getHeight() / 2f), shown);

        // Dragging from the frame's centre by an eighth of the width moves the zone right, so
        // ori_rect's third value becomes about 0 + 1/8 = 0.125, within 0.01. The toast and
        // isFinishing then show that the zone was sent and the screen closed.
        drag(frame, shown.centerX(), shown.centerY(), frame.getWidth() / 8f);
        tap(R.id.btn_ok);
        assertEquals("Areas set", toast());
        assertTrue(zone.isFinishing());
        JsonObject set = JsonParser.parseString(camera.mdMap).getAsJsonObject();
        assertEquals(0.125, set.getAsJsonArray("ori_rect").get(2).getAsDouble(), 0.01);
        // the 16 x 8 cells of the zone's first row now start two cells in
        JsonArray cells = set.getAsJsonArray("md_map");
        // 128 cells are 16 columns by 8 rows. The quarter zone first covered 8 columns from index
        // 0, and after moving two columns it covers indexes 2 to 9 of the first row: index 1 is 0,
        // 2 and 9 are 1, and 10 is 0.
        assertEquals(128, cells.size());
        assertEquals(0, cells.get(1).getAsInt());
        assertEquals(1, cells.get(2).getAsInt());
        assertEquals(1, cells.get(9).getAsInt());
        assertEquals(0, cells.get(10).getAsInt());
    }

    @Test
    public void showsTheCamerasWifiAndFormatsItsCard() {
        FakeCamera camera = FakeCamera.get("EPGID00001");
        // wifi_quality "45" is shown as "Medium". The recording added here lets the format check
        // that the fake's recordings end up empty.
        camera.status.addProperty("wifi_quality", "45");
        camera.recordings.add(new long[] {1, 0, 60000});
        openSettings(0);
        tap(R.id.epl_device_setting_rel);
        host.top(EPWIFISettingActivity.class);
        assertEquals("HomeWiFi", text(R.id.ep_tx_wifi_name));
        assertEquals("127.0.0.11", text(R.id.ep_tx_wifi_ip));
        assertEquals("Medium", text(R.id.ep_tx_wifi_strength));
        tap(R.id.ep_lr_nav_local_back);

        // The card text comes from the fake's status before the format and from the camera's
        // answer after it; the fake's used_space becomes "0MB".
        assertEquals("512.0MB/30.0G", text(R.id.ep_tx_tf_user_content));
        tap(R.id.epl_storage_card_management);
        tapInDialog(R.id.ep_btn_sport_setting_wifi);
        assertEquals("Memory card cleared", toast());
        assertEquals("0MB/29.7G", text(R.id.ep_tx_tf_user_content));
        assertEquals("0MB", camera.status.get("used_space").getAsString());
        assertTrue(camera.recordings.isEmpty());
    }

    @Test
    public void aShortStatusReplyIsReported() {
        // With get_all_status refused, the live view's worker thread toasts the failure. The wait
        // reads the toast's own ep_tv_toast text, and the reset that follows means the settings
        // screen's identical toast is seen as a new one.
        FakeCamera.get("EPGID00001").refused.add("get_all_status");
        openLive(0);
        // the live view reads the reply on a worker thread
        host.runUntil(() -> ShadowToast.getLatestToast() != null && "Could not read the camera settings".equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ep_tv_toast)).getText().toString()), 5000);
        ShadowToast.reset();
        tap(R.id.ep_lr_remote_setting);
        host.top(EPDeviceSettingActivity.class);
        host.runUntil(() -> !loading(), 5000);
        assertEquals("Could not read the camera settings", toast());
        // Without a status reply, the card line falls back to "No memory card".
        assertEquals("No memory card", text(R.id.ep_tx_tf_user_content));
    }

    @Test
    public void aRefusedFormatLeavesTheCard() {
        FakeCamera camera = FakeCamera.get("EPGID00001");
        // A refused format_sd_card leaves both the card line and the fake's used_space as they
        // were.
        camera.refused.add("format_sd_card");
        openSettings(0);
        tap(R.id.epl_storage_card_management);
        tapInDialog(R.id.ep_btn_sport_setting_wifi);
        assertEquals("Could not clear the memory card", toast());
        assertEquals("512.0MB/30.0G", text(R.id.ep_tx_tf_user_content));
        assertEquals("512MB", camera.status.get("used_space").getAsString());
    }

    @Test
    public void upgradesFromTheSettingsThroughTheIotServer() {
        openSettings(0);
        // The settings show the newer version, and the confirm dialog starts the upgrade. The loop
        // runs at most 8 rounds of 10000 ms, collecting dialog texts each round, until the label
        // reads "Up to date", so the 40% progress dialog is caught on the way.
        assertEquals("New version 20190315.H01", text(R.id.ep_img_device_setting_update));
        tap(R.id.epl_device_setting_update);
        tapInDialog(R.id.ep_btn_sport_setting_wifi);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 8 && !text(R.id.ep_img_device_setting_update).equals("Up to date"); i++) {
            awaitReplies();
            seen.addAll(dialogTexts());
            host.advance(10000);
        }
        assertTrue(seen.contains("Downloading firmware 40%"));
        assertEquals("Up to date", text(R.id.ep_img_device_setting_update));
        assertEquals("20190315.H01", text(R.id.ep_img_device_setting_version));
    }

    @Test
    public void upgradesFromTheLiveViewThroughTheCamera() {
        FakeCamera camera = FakeCamera.get("EPGID00001");
        // setOnIot(false) for this camera id sends the upgrade along the camera route, which the
        // fake's changed ReleaseTime confirms.
        server.setOnIot("3b9f2c7a10000001", false);
        // the IOT server answers the firmware check before the camera is reached, as the live view expects
        connectAfterReplies();
        EPRemotePlayActivity live = openLive(0);
        // The server log must hold the version-check request, and the live view must be offering
        // the upgrade. The first button of the dialog accepts it.
        assertTrue(server.requestLog().contains("/g_version_match.php"));
        assertTrue(dialogTexts().contains("Upgrade the camera firmware?"));
        tapInDialog(R.id.ep_btn_notify_common_first);
        List<String> seen = new ArrayList<>();
        // Four 1000 ms steps collect the progress dialogs. By then the fake camera's ReleaseTime
        // reads the new "20190315".
        for (int i = 0; i < 4; i++) {
            host.advance(1000);
            seen.addAll(dialogTexts());
        }
        assertTrue(seen.contains("Downloading firmware 50%"));
        assertEquals("20190315", camera.firmware.get("ReleaseTime").getAsString());
        // the live view waits for the camera to restart, at most 110 s
        host.advance(110000);
        host.runUntil(live::isFinishing, 5000);
        assertEquals("Firmware updated", toast());
    }

    @Test
    public void aRefusedUpgradeClosesTheLiveView() {
        FakeCamera camera = FakeCamera.get("EPGID00001");
        camera.refused.add("upgrade");
        server.setOnIot("3b9f2c7a10000001", false);
        // the IOT server answers the firmware check before the camera is reached, as the live view expects
        connectAfterReplies();
        EPRemotePlayActivity live = openLive(0);
        tapInDialog(R.id.ep_btn_notify_common_first);
        // One second after the refused upgrade, the live view has toasted and is finishing, and
        // the fake's firmware is unchanged at "20180301".
        host.advance(1000);
        assertEquals("Firmware update failed", toast());
        assertTrue(live.isFinishing());
        assertEquals("20180301", camera.firmware.get("ReleaseTime").getAsString());
    }

    @Test
    public void turnsTheLensDownAndSwitchesTheCameraOff() {
        FakeCamera camera = FakeCamera.get("EPGID00001");
        openSettings(0);
        tap(R.id.epl_device_rotation);
        // pick(1) sets the rotation to upside down. Switching pano off then puts the fake camera
        // to sleep, and "/camera/shutdown" reaches the server.
        pick(1);
        assertEquals("Upside down", text(R.id.ep_tx_pano_rotation_show));
        toggle(R.id.ep_view_toggle_pano);
        assertTrue(camera.asleep());
        awaitReplies();
        assertTrue(server.requestLog().contains("/camera/shutdown"));

        tap(R.id.ep_lr_sys_setting_close);
        EPRemotePlayActivity live = host.top(EPRemotePlayActivity.class);
        // Back on the live view, the open-device button is visible because the camera is asleep.
        assertEquals(View.VISIBLE, live.findViewById(R.id.ep_btn_open_device).getVisibility());
        host.back();
        host.top(EPChooseDeviceActivity.class);
        awaitReplies();
        // the list from the cloud server holds the new matrix: lens down
        List<JaldeZoCameraInfoDao> cameras = EPApplication.getInstance().getGlobalInfoList();
        // Waits until the first listed camera has a non-empty matrix that getMatrixType reads as
        // 1.
        host.runUntil(() -> !cameras.get(0).getMatrix().isEmpty() && EPCommonMethod.getMatrixType(cameras.get(0).getMatrix()) == 1, 5000);
    }

    @Test
    public void removesTheCameraAndReturnsToTheListWithoutIt() {
        FakeCamera camera = FakeCamera.get("EPGID00001");
        openSettings(0);
        // Deleting through the confirm dialog unbinds the fake camera and returns to the main
        // screen. The reloaded list then holds 2 cameras with "Front door" first.
        tap(R.id.ep_btn_delete_device);
        tapInDialog(R.id.ep_btn_sport_setting_wifi);
        host.runUntil(() -> host.top() instanceof EPMainActivity, 10000);
        assertFalse(camera.bound);
        assertEquals("Camera deleted", toast());
        tap(R.id.epl_chose_dev_list);
        ListView rows = host.top(EPChooseDeviceActivity.class).findViewById(R.id.ep_list_choose_device);
        List<JaldeZoCameraInfoDao> cameras = EPApplication.getInstance().getGlobalInfoList();
        host.runUntil(() -> cameras.size() == 2, 10000);
        assertEquals("Front door", cameras.get(0).getName());
        // The list's adapter is a HeaderViewListAdapter, so the wrapped adapter's count is the one
        // compared with the global list.
        assertEquals(cameras.size(), ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void aCameraRefusingToUnbindStays() {
        FakeCamera camera = FakeCamera.get("EPGID00001");
        // With unbind_device refused, the toast is shown, the settings stay open, the fake stays
        // bound and no "/camera/remove" request follows.
        camera.refused.add("unbind_device");
        openSettings(0);
        tap(R.id.ep_btn_delete_device);
        tapInDialog(R.id.ep_btn_sport_setting_wifi);
        assertEquals("Could not delete the camera", toast());
        host.top(EPDeviceSettingActivity.class);
        assertTrue(camera.bound);
        assertFalse(server.requestLog().contains("/camera/remove"));
    }

    /** The camera at position of alice's list, playing, with the live view's requests answered. */
    private EPRemotePlayActivity openLive(int position) {
        // watch opens the camera at position in the list, and awaitReplies lets the live view's
        // requests be answered before the top screen is read.
        watch(position);
        awaitReplies();
        return host.top(EPRemotePlayActivity.class);
    }

    /** The live view of the camera at position, then its settings; the firmware offer on the live view is declined. */
    private EPDeviceSettingActivity openSettings(int position) {
        openLive(position);
        // The firmware offer depends on the fake server. When its text is among the dialogs, it is
        // declined with the second button so that the settings button can be reached.
        if (dialogTexts().contains("Upgrade the camera firmware?")) {
            tapInDialog(R.id.ep_btn_notify_common_second);
        }
        tap(R.id.ep_lr_remote_setting);
        EPDeviceSettingActivity settings = host.top(EPDeviceSettingActivity.class);
        awaitReplies();
        host.runUntil(() -> !loading(), 5000);
        return settings;
    }

    /** Switches a toggle of the settings and runs until the camera has answered. */
    private void toggle(int id) {
        tap(id);
        host.runUntil(() -> !loading(), 5000);
    }

    /** Picks the item at position of the bottom picker. */
    private void pick(int position) {
        // Items are counted from 0. host.run then lets the picker's selection handler run before
        // the next step.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        host.run();
    }

    /** Taps a button of the last dialog and runs until the camera has answered. */
    private void tapInDialog(int id) {
        pause();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        host.runUntil(() -> !loading(), 5000);
    }

    /** Drags with one finger from (x, y) by dx. */
    private void drag(View view, float x, float y, float dx) {
        // All three events share the down time now and are 50 ms apart. MOVE and UP both sit at x
        // + dx with y unchanged, so the drag is purely horizontal.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        host.run();
    }

    /**
     * Searches depth-first in child order and returns the first view of the class, or null when
     * the tree holds none.
     */
    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean on(int id) {
        // The toggle's state is read by reflection from its "toggleOn" field on the current top
        // screen.
        return ReflectionHelpers.<Boolean>getField(host.top().findViewById(id), "toggleOn");
    }





}
