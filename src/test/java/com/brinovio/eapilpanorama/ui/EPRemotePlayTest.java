/*
 * Runs the live-view screen against fake cameras, each opened by tapping a row in the device list
 * after logging in. In these tests, rows 0, 1 and 2 show cameras EPGID00001, EPGID00002 and
 * EPGID00003. Most tests wait with runUntil for the loading indicator to clear before acting. The
 * checks read on-screen labels, popup buttons, the fake camera's recorded state, the local media
 * table and the player's shadowed volume.
 */
package com.brinovio.eapilpanorama.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovio.camera.FakeCamera;
import com.brinovio.camera.ShadowSimplePlayer;
import com.brinovio.eapilpanorama.AppTest;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.JaldeZoCameraInfoDao;
import com.brinovio.eapilpanorama.utility.BrinovioLocalMeidaUtils.BrinovioLocalMediaDao;
import com.brinovio.eapilpanorama.utility.EPCommonMethod;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.zalmetro.SimplePlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** Live view from the device list on the fake cameras: watch, resolution and views, snapshot, talk, calibration. */
public class EPRemotePlayTest extends AppTest {
    /**
     * The application every test reads strings, permissions and popup windows from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // RECORD_AUDIO is granted along with storage so the talk test can capture audio without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // an earlier visit copied the sample video, since deleted: what the test saves is the only local media
        EPLocalVideoFragment.setExampleVideoCopyed(true);
    }

    @Test
    public void watchesACameraLive() {
        EPRemotePlayActivity live = openLive(0);
        // A short advance lets the stream start before the test polls for loading to end.
        host.advance(200);
        host.runUntil(() -> !loading(), 5000);
        // The snapshot control becomes clickable only once video plays; the resolution label
        // starts at high.
        assertTrue(live.findViewById(R.id.epl_remote_cut_container).isClickable());
        assertEquals(live.getString(R.string.ep_tx_resolution_high), text(live, R.id.ep_tx_res_fisrt));
    }

    @Test
    public void asleepCameraIsWokenFromTheScreen() {
        FakeCamera camera = FakeCamera.get("EPGID00001");
        // A sleeping camera shows no loading indicator, but the ep_lr_loading_video panel is
        // visible.
        camera.setAsleep(true);
        EPRemotePlayActivity live = openLive(0);
        host.advance(200);
        assertFalse(loading());
        assertEquals(View.VISIBLE, live.findViewById(R.id.ep_lr_loading_video).getVisibility());

        // The open-device button wakes the camera; once video plays, that panel is gone.
        tap(R.id.ep_btn_open_device);
        host.advance(200);
        host.runUntil(() -> !loading(), 5000);
        assertFalse(camera.asleep());
        assertEquals(View.GONE, live.findViewById(R.id.ep_lr_loading_video).getVisibility());
    }

    @Test
    public void offlineCameraIsRefusedAndALostOneOffersToReconnect() {
        ListView rows = openList();
        List<JaldeZoCameraInfoDao> cameras = EPApplication.getInstance().getGlobalInfoList();
        // Waits until the first camera is online and the second has finished refreshing, so the
        // offline state checked next is final.
        host.runUntil(() -> cameras.get(0).isOnline() && cameras.get(1).isRefresh(), 5000);
        assertFalse(cameras.get(1).isOnline());
        pause();
        // Tapping the offline camera keeps the device list on top and only shows the offline
        // toast.
        rows.performItemClick(null, 1, 0);
        host.run();
        host.top(EPChooseDeviceActivity.class);
        assertEquals(app.getString(R.string.ep_tx_device_offline), toast());

        // the shared camera: no firmware prompt, which would hold the notice back
        tapCamera(rows, 2);
        host.advance(200);
        host.runUntil(() -> !loading(), 5000);
        // The camera drops out while its live view is playing.
        FakeCamera.get("EPGID00003").setOnline(false);
        host.advance(200);
        // the first notice reconnects at once, which fails too: the second offers to try again
        assertTrue(dialogTexts().contains(app.getString(R.string.ep_tx_reconnect_second)));
    }

    @Test
    public void noFirstFrameInFiveSecondsRetriesOnTheSubStream() {
        // The main stream sends no frames, so only a fallback to another stream can end the
        // loading.
        FakeCamera.get("EPGID00001").mainFrames = false;
        EPRemotePlayActivity live = openLive(0);
        // At 4800 ms the five-second limit has not passed and the view is still loading.
        host.advance(4800);
        assertTrue(loading());

        // Another 400 ms makes 5200 ms, past the limit, so the view retries on the sub stream and
        // the label shows normal resolution.
        host.advance(400);
        host.runUntil(() -> !loading(), 5000);
        assertEquals(live.getString(R.string.ep_tx_resolution_normal), text(live, R.id.ep_tx_res_fisrt));
    }

    @Test
    public void switchesResolutionAndViewAndKeepsTheFourScreenViewsPerCamera() {
        FakeCamera camera = FakeCamera.get("EPGID00002");
        // The second camera is offline by default here, so it is brought online before watching.
        camera.setOnline(true);
        EPRemotePlayActivity live = watch(1);

        // Choosing low resolution shows the normal label, and the control is clickable again for
        // the next change.
        tap(R.id.ep_tx_res_fisrt);
        popupClick(R.id.ep_btn_res_low);
        host.advance(300);
        assertEquals(live.getString(R.string.ep_tx_resolution_normal), text(live, R.id.ep_tx_res_fisrt));
        assertTrue(live.findViewById(R.id.ep_tx_res_fisrt).isClickable());

        tap(R.id.ep_tx_res_fisrt);
        popupClick(R.id.ep_btn_res_chao);
        host.advance(300);
        // The highest choice is sent to the camera, which records 2592*1520 in its status.
        assertEquals("2592*1520", camera.status.get("resulotion").getAsString());
        assertEquals(live.getString(R.string.ep_tx_resolution_highest), text(live, R.id.ep_tx_res_fisrt));
        assertTrue(live.findViewById(R.id.ep_tx_res_fisrt).isClickable());

        // The four-screen view choice changes the rotate icon to the four-screen drawable.
        tap(R.id.epl_remote_file_roate_container);
        popupClick(R.id.ep_four_screen);
        assertEquals(R.drawable.four_screen_icon,
                shadowOf(live.findViewById(R.id.ep_img_remote_file_rotate).getBackground()).getCreatedFromResId());
        // Leaving the live view stores four view states for this camera only; the first camera has
        // none.
        host.back();
        assertEquals(4, EPCommonMethod.getFourPlayerMatrixState("EPGID00002").size());
        assertNull(EPCommonMethod.getFourPlayerMatrixState("EPGID00001"));
    }

    @Test
    public void snapshotIsKeptAsLocalMediaAndShownOnTheLocalTab() {
        watch(0);
        tap(R.id.epl_remote_cut_container);
        // Waits both for loading to end and for the snapshot row to appear in the local media
        // table.
        host.runUntil(() -> !loading() && !EPUtilsClass.getDb().findAll(BrinovioLocalMediaDao.class).isEmpty(), 5000);
        BrinovioLocalMediaDao saved = EPUtilsClass.getDb().findAll(BrinovioLocalMediaDao.class).get(0);
        assertEquals("EPGID00001", saved.getGid());
        assertFalse(saved.isVideo());
        assertTrue(new File(saved.getPath()).length() > 0);
        // The thumbnail path is built by replacing .jpg with _mini.jpg, so x.jpg gives x_mini.jpg;
        // both files must be non-empty.
        assertTrue(new File(saved.getPath().replace(".jpg", "_mini.jpg")).length() > 0);

        // Two backs leave the live view and then the device list, reaching the main screen.
        host.back();
        host.back();
        EPMainActivity main = host.top(EPMainActivity.class);
        tap(R.id.ep_lr_local);
        RecyclerView list = main.findViewById(R.id.ep_local_exlist);
        host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 5000);
        // With the snapshot saved, the local tab hides its empty placeholder.
        assertEquals(View.GONE, main.findViewById(R.id.epr_nothing_show).getVisibility());
    }

    @Test
    public void talksToTheCameraAndListens() {
        FakeCamera camera = FakeCamera.get("EPGID00001");
        EPRemotePlayActivity live = watch(0);
        // The player is read by reflection so its shadow can report the speaker volume.
        SimplePlayer player = ReflectionHelpers.getField(live, "simplePlayer");
        ShadowSimplePlayer sound = Shadow.extract(player);
        // Sound starts muted at 0; the voice box toggles between 65 and 0.
        assertEquals(0, sound.getVolume());
        tap(R.id.ep_chk_voice);
        assertEquals(65, sound.getVolume());
        tap(R.id.ep_chk_voice);
        assertEquals(0, sound.getVolume());

        // Starting talk turns the speaker to 65 and captures audio the camera hears, yet leaves
        // the voice box unchecked.
        tap(R.id.epl_remote_talk_container);
        host.advance(1500);
        assertEquals(live.getString(R.string.ep_tx_connect_talk_success), text(live, R.id.ep_tx_talk_time));
        assertTrue(player.isAudioCapture());
        assertTrue(camera.heardAudio > 0);
        assertEquals(65, sound.getVolume());
        assertFalse(((CheckBox) live.findViewById(R.id.ep_chk_voice)).isChecked());

        // Stopping talk ends capture: the camera hears nothing more and the volume returns to 0.
        tap(R.id.epl_remote_talk_container);
        int heard = camera.heardAudio;
        host.advance(500);
        assertFalse(player.isAudioCapture());
        assertEquals(heard, camera.heardAudio);
        assertEquals(0, sound.getVolume());
    }

    @Test
    public void calibratesFromTheSettingsAndSendsTheTemplateToTheCamera() {
        // Garage, not the first camera: the app checks over the LAN that its address is this camera
        FakeCamera camera = FakeCamera.get("EPGID00003");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeWiFi");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        EPRemotePlayActivity live = watch(2);

        tap(R.id.ep_lr_remote_setting);
        View auto = host.top(EPDeviceSettingActivity.class).findViewById(R.id.epl_device_setting_auto);
        // Waits for the automatic-calibration entry to become visible before tapping it.
        host.runUntil(() -> auto.getVisibility() == View.VISIBLE, 5000);
        tap(R.id.epl_device_auto);
        host.runUntil(() -> host.top() instanceof EPAutoCalibrationActivity, 5000);
        EPAutoCalibrationActivity calibration = (EPAutoCalibrationActivity) host.top();

        host.advance(200);
        // Dismisses the first popup, then waits for the activity's isAutoTest flag before choosing
        // the times option.
        popupClick(R.id.ep_btn_auto_know);
        host.runUntil(() -> ReflectionHelpers.<Boolean>getField(calibration, "isAutoTest"), 5000);
        popupClick(R.id.ep_btn_autocal_times);
        host.advance(200);
        // The save button is shown only once calibration has finished, so the test polls for it.
        host.runUntil(() -> shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ep_btn_auto_save).isShown(), 5000);
        popupClick(R.id.ep_btn_auto_save);
        // Saving sends the template to the camera and returns to the same live view.
        host.runUntil(() -> camera.template != null && host.top() == live, 5000);
        assertEquals("template-EPNC2-00003", camera.template);
    }

    /** Logs in as alice and opens the device list from the main screen. */
    private ListView openList() {
        logIn("13800000001", "alice1234");
        host.start(EPMainActivity.class);
        tap(R.id.epl_chose_dev_list);
        ListView rows = host.top(EPChooseDeviceActivity.class).findViewById(R.id.ep_list_choose_device);
        // Waits for more than two rows, so positions 0 to 2 all exist.
        host.runUntil(() -> rows.getAdapter().getCount() > 2, 10000);
        return rows;
    }

    private EPRemotePlayActivity tapCamera(ListView rows, int position) {
        pause();
        rows.performItemClick(null, position, 0);
        host.run();
        return host.top(EPRemotePlayActivity.class);
    }

    private EPRemotePlayActivity openLive(int position) {
        return tapCamera(openList(), position);
    }

    /**
     * Clicks a button inside the most recent popup window, then runs pending tasks so the click
     * takes effect.
     */
    private void popupClick(int id) {
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        host.run();
    }

    private static String text(EPRemotePlayActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }




}
