/*
 * Drives the app under Robolectric, through the host and helpers inherited from AppTest, along
 * each way of adding a camera: a QR code that a FakeCamera scans, the smart-link search offered
 * after the QR flow times out, the camera's own access point, and the sound-wave screen. Most
 * tests begin with openWifiInput, which opens the device list, puts the phone on the home Wi-Fi
 * with onWifi and reaches the password screen. showQrCode then returns the bitmap that a fake
 * camera is given. Success is checked by nameCamera, which waits for the naming screen and then
 * for the list to show the name, and by the ssid the fake camera reports. Failure paths end on a
 * dialog, a toast or the screen the app stays on.
 */
package com.brinovio.eapilpanorama.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovio.camera.FakeCamera;
import com.brinovio.eapilpanorama.AppTest;
import com.brinovio.eapilpanorama.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Adding a camera from the device list: by QR code, smart link, the camera's access point, sound. */
public class EPAddCameraTest extends AppTest {
    /**
     * ALICE is the user name handed to openList or openWifiInput together with its password. NEW
     * is the id by which the joining FakeCamera is looked up, so its status can be read once the
     * flow ends.
     */
    private static final String ALICE = "13800000001";
    private static final String NEW = "3b9f2c7a10000004";

    @Test
    public void addsACameraThatReadsTheQrCode() {
        openWifiInput(ALICE, "alice1234");
        Bitmap qr = showQrCode("s3cret pass");

        // The fake camera receives the bitmap the app drew, so the joining data travels from the
        // screen to the camera as it would in a real scan.
        FakeCamera.get(NEW).scan(qr);
        tap(R.id.ep_chk_notice);
        tap(R.id.ep_btn_qr_next);
        host.top(EPConWiWattingActivity.class);
        // Advancing the clock by FakeCamera.JOIN_MS gives the fake camera time to finish joining
        // before the naming screen is awaited.
        host.advance(FakeCamera.JOIN_MS);

        nameCamera("Porch");
        // The ssid the camera reports is the network onWifi put the phone on inside openWifiInput,
        // and the password screen took that name from there.
        assertEquals("Flat 3B", FakeCamera.get(NEW).status.get("ssid").getAsString());
    }

    @Test
    public void addsACameraBySmartLinkWhenTheQrCodeTimesOut() {
        openWifiInput(ALICE, "alice1234");
        showQrCode("s3cret pass");
        tap(R.id.ep_chk_notice);
        tap(R.id.ep_btn_qr_next);
        // No camera scans the code here, so 90000 ms of clock lets the waiting screen report the
        // failure and show the smart-link link.
        host.advance(90000);
        assertEquals("The camera could not connect", text(R.id.ep_tx_conn_wifi_state));
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.tv_using_smart_link).getVisibility());

        tap(R.id.tv_using_smart_link);
        host.top(EPSmartLinkStartActivity.class);
        tap(R.id.ep_chk_notice);
        tap(R.id.btn_next);
        // the screen goes off and on again while the search runs
        EPConWiWattingActivity waiting = host.top(EPConWiWattingActivity.class);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(waiting);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(waiting);
        // Each of these waits ends once the named screen is on top, with 10000 given as the limit.
        host.runUntil(() -> host.top() instanceof EPSmartLinkDevListActivity, 10000);
        assertEquals("1 cameras found", text(R.id.tv_smartlink_dev_number));
        tap(R.id.btn_connect);
        host.runUntil(() -> host.top() instanceof EPConWiWattingActivity, 10000);
        host.advance(FakeCamera.JOIN_MS);

        nameCamera("Porch");
        assertEquals("Flat 3B", FakeCamera.get(NEW).status.get("ssid").getAsString());
    }

    @Test
    public void addsACameraThroughItsAccessPoint() {
        openList(ALICE, "alice1234");
        // With the phone on the camera's own network "OPSSEE-00004", choosing access-point mode
        // fills the name field with "EPGID00004", which the wait checks for.
        onWifi("OPSSEE-00004");
        host.start(EPConnectModSelectActivity.class);
        tap(R.id.ll_mode_ap);
        host.runUntil(() -> text(R.id.ep_input_wifi_name).equals("EPGID00004"), 10000);
        tap(R.id.ep_btn_wifi_ok);
        host.runUntil(() -> host.top() instanceof EPLocalPlayActivity, 10000);
        // A further 200 ms must be enough for the local play screen to hide its loading view.
        host.advance(200);
        assertEquals(View.GONE, host.top().findViewById(R.id.ep_lr_local_loading).getVisibility());

        tap(R.id.ep_lr_setting);
        host.top(EPWifiConfifActivity.class);
        // The home network is typed in by hand on the local play settings because the phone is
        // still on the camera's network.
        type(R.id.ep_input_wifi_name, "Flat 3B");
        type(R.id.ep_input_wifi_password, "s3cret pass");
        tap(R.id.ep_btn_wifi_ok);
        host.runUntil(() -> host.top() instanceof EPConWiWattingActivity, 10000);
        host.advance(FakeCamera.JOIN_MS);

        nameCamera("Porch");
        assertEquals("Flat 3B", FakeCamera.get(NEW).status.get("ssid").getAsString());
    }

    @Test
    public void anErrorPageFromTheAccessPointShowsTheConnectionFailed() {
        // webError makes the access point's fake camera answer with an error page, so the app
        // shows the toast and stays on the access-point screen.
        FakeCamera.get("EPGID00004").webError = true;
        openList(ALICE, "alice1234");
        onWifi("OPSSEE-00004");
        host.start(EPConnectModSelectActivity.class);
        tap(R.id.ll_mode_ap);
        tap(R.id.ep_btn_wifi_ok);
        assertEquals("Could not connect to the camera", toast());
        host.top(EPAddDevWithAPActivity.class);
    }

    @Test
    public void accessPointFlowAsksForTheCamerasWifiOnAnotherNetwork() {
        openList(ALICE, "alice1234");
        // On the home Wi-Fi instead of a camera's network, the name field stays empty and the
        // notify dialog is shown instead of the app moving on.
        onWifi("Flat 3B");
        host.start(EPConnectModSelectActivity.class);
        tap(R.id.ll_mode_ap);
        tap(R.id.ep_btn_wifi_ok);

        assertEquals("Please connect the phone to Wi-Fi first.", dialogText(R.id.ep_tx_dialog_notify_message));
        assertEquals("", text(R.id.ep_input_wifi_name));
        host.top(EPAddDevWithAPActivity.class);
    }

    @Test
    public void soundWaveScreenGoesOnOnlyOnceTheSoundIsHeard() {
        openWifiInput(ALICE, "alice1234");
        tap(R.id.ep_tx_sound_wave);
        host.top(EPSoundWaveActivity.class);
        // The next button stays unclickable until the sound notice is ticked. The link for an
        // unheard sound leads to the help content.
        assertFalse(host.top().findViewById(R.id.ep_btn_sound_next).isClickable());
        tap(R.id.ep_chk_sound_notice);
        assertTrue(host.top().findViewById(R.id.ep_btn_sound_next).isClickable());

        tap(R.id.ep_not_sound_notice);
        host.top(EPActivityHelpContent.class);
    }

    @Test
    public void unknownAndAlreadyBoundCamerasEndWithTheirDialogs() {
        openWifiInput("13800000002", "bob12345");
        Bitmap qr = showQrCode("s3cret pass");

        // This test uses a second account. A camera id created through FakeCamera.unknown scans
        // first and ends on the not-registered dialog. Backing out of that dialog returns to the
        // QR screen, where "3b9f2c7a10000001" scans the same code and gets the already-bound
        // dialog. Confirming that dialog leads to the device list.
        FakeCamera.unknown("3b9f2c7a1000ffff").scan(qr);
        tap(R.id.ep_chk_notice);
        tap(R.id.ep_btn_qr_next);
        host.advance(FakeCamera.JOIN_MS);
        assertEquals("This camera is not registered.", dialogText(R.id.ep_tx_dialog_message_bind));
        ShadowDialog.getLatestDialog().onBackPressed();
        // host.run lets the dialog's back handling finish before the top screen is checked.
        host.run();
        host.top(EPAddDevQRActivity.class);

        FakeCamera.get("3b9f2c7a10000001").scan(qr);
        host.advance(FakeCamera.JOIN_MS);
        assertEquals("This camera is already bound to another account.", dialogText(R.id.ep_tx_dialog_message_bind));
        pause();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm_bind).performClick();
        host.run();
        host.top(EPChooseDeviceActivity.class);
    }

    /** From the device list's add entry, the camera type, to the Wi-Fi password with the phone on the home Wi-Fi. */
    private void openWifiInput(String user, String password) {
        openList(user, password);
        onWifi("Flat 3B");
        // The add entry is found by its "add_target" tag inside the list. The click sits between
        // pause() and host.run(), so the list's handling has run before the camera type is tapped.
        ListView list = host.top().findViewById(R.id.ep_list_choose_device);
        pause();
        list.findViewWithTag("add_target").performClick();
        host.run();
        tap(R.id.epl_chose_panoc_200);
        host.top(EPConWiInputSerialActivity.class);
        // The password screen fills in the Wi-Fi name from the ssid that onWifi set.
        assertEquals("Flat 3B", text(R.id.ep_input_wifi_name));
    }

    /** Enters the Wi-Fi password and returns the QR code the next screen shows. */
    private Bitmap showQrCode(String wifiPassword) {
        type(R.id.ep_input_wifi_password, wifiPassword);
        tap(R.id.ep_btn_wifi_ok);
        host.runUntil(() -> host.top() instanceof EPAddDevQRActivity, 10000);
        // The QR image must be a BitmapDrawable; any other drawable fails the cast and the test.
        return ((BitmapDrawable) ((ImageView) host.top().findViewById(R.id.ep_img_scan_code)).getDrawable()).getBitmap();
    }

    /** Names the new camera once the cloud said it is bound; the device list then shows it. */
    private void nameCamera(String name) {
        // later always returns true, so each check of the condition only moves the clock on. The
        // first wait then depends only on the naming screen being on top; the second also needs
        // listed(name) to find the row.
        host.runUntil(() -> later(100) && host.top() instanceof EPNamedCUActivity, 10000);
        type(R.id.ep_edit_pano_name, name);
        tap(R.id.ep_btn_named_pano_submit);
        host.runUntil(() -> later(20) && host.top() instanceof EPChooseDeviceActivity && listed(name), 10000);
    }

    /** Lets the clock run on by ms as the app waits. */
    private boolean later(long ms) {
        host.advance(ms);
        return true;
    }

    private boolean listed(String name) {
        // Only rows the ListView has laid out as children are searched. Each row's name text is
        // trimmed before comparing, and rows without that TextView are skipped.
        ListView list = host.top().findViewById(R.id.ep_list_choose_device);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.ep_tx_remdevice_name);
            if (row != null && row.getText().toString().trim().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The phone is on this Wi-Fi. */
    private void onWifi(String ssid) {
        // Both WifiManager's connection info and ConnectivityManager's active network are set, so
        // code reading either one sees a connected Wi-Fi with this SSID.
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }



}
