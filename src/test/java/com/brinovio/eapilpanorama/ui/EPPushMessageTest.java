/*
 * Drives the app through push messages that arrive while a user is logged in. Each message comes
 * from an action another phone takes through fromAnotherPhone, or is delivered directly with
 * JPushInterface.deliverMessage. Each test first opens the device list and waits for the expected
 * number of cameras. It then checks what the push leaves behind: a toast, a shorter list, a notice
 * dialog whose first button leads to another screen, or a cleared token.
 */
package com.brinovio.eapilpanorama.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovio.eapilpanorama.AppTest;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.UUIDS;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The cloud server's messages to this phone (JPush), caused by what a user does on another phone. */
public class EPPushMessageTest extends AppTest {

    @Test
    public void theOwnerIsToldOfAUsedShareCodeAndTheRecipientOfAStoppedShare() throws Exception {
        // The first account starts with three cameras in the global list, which must be loaded
        // before any push is sent.
        openList("13800000001", "alice1234", 3);
        fromAnotherPhone("13800000002", "bob12345", "/user/employtsharecode?sharecode=FRNTDOOR", "");
        assertEquals("Share code FRNTDOOR was used by Bobby", toast());

        // The other phone stops a share, named by its share code; this phone shows a toast and
        // then drops that camera, so the count goes from 3 to 2.
        fromAnotherPhone("13800000002", "bob12345", "/user/removeShareCamera", "[{\"sharecode\":\"GRGE2ALC\"}]");
        assertEquals("Sharing of Garage has been stopped", toast());
        host.runUntil(() -> EPApplication.getInstance().getGlobalInfoList().size() == 2, 10000);
    }

    @Test
    public void theOwnerTurningTheCameraOffClosesItsSharedLiveView() throws Exception {
        // The second account's list holds two cameras; the second row is opened in live view.
        ListView rows = openList("13800000002", "bob12345", 2);
        pause();
        rows.performItemClick(null, 1, 0);
        host.run();
        host.top(EPRemotePlayActivity.class);

        // The owner shuts the camera down from another phone, and the viewer gets a notice dialog
        // on top of the live view.
        fromAnotherPhone("13800000001", "alice1234", "/camera/shutdown", "{\"uuid\":\"3b9f2c7a10000001\"}");
        awaitReplies();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The owner has turned off this shared camera.", ((TextView) dialog.findViewById(R.id.ep_tx_dialog_notify_message)).getText().toString());
        // Confirming the notice closes the live view and returns to the device list.
        dialog.findViewById(R.id.ep_btn_notify_common_first).performClick();
        host.run();
        host.top(EPChooseDeviceActivity.class);
    }

    @Test
    public void aLoginOnAnotherPhoneLogsThisOneOutButNotAStaleOrEmptyMessage() throws Exception {
        openList("13800000001", "alice1234", 3);
        String alias = UUIDS.getUniquePsuedoID(false);
        // A login message with a token other than this session's is ignored, and so is one whose
        // recvMessage is empty; neither may show a dialog.
        JPushInterface.deliverMessage(alias, "{\"code\":1,\"recvMessage\":\"{\\\"token\\\":\\\"an-older-login\\\"}\"}");
        JPushInterface.deliverMessage(alias, "{\"code\":1,\"recvMessage\":\"\"}");
        host.run();
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // A new login of the same account on another phone, with no path or body, sends the real
        // notice.
        fromAnotherPhone("13800000001", "alice1234", null, null);
        awaitReplies();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.ep_tx_dialog_notify_message)).getText().toString()
                .startsWith("Your account was logged in on another device"));
        dialog.findViewById(R.id.ep_btn_notify_common_first).performClick();
        host.run();
        host.top(EPLoginActivity.class);
        // Confirming logs this phone out: the login screen is on top and the stored token becomes
        // the empty string.
        assertEquals("", EPUtilsClass.getToken());
    }

    /** From the app's start: the devices tab opens the list of the logged-in user, with that many cameras. */
    private ListView openList(String user, String password, int cameras) {
        // Storage permissions are granted first, so no permission prompt stops the list from
        // opening.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView rows = openList(user, password).findViewById(R.id.ep_list_choose_device);
        // Waits up to 10000 ms until the list holds exactly the given number of cameras.
        host.runUntil(() -> EPApplication.getInstance().getGlobalInfoList().size() == cameras, 10000);
        return rows;
    }
}
