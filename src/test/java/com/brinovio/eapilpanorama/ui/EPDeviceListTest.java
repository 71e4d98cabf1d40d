/*
 * Exercises the devices-tab list against the test server: which cameras each account sees,
 * deleting and removing cameras, adding one by share code with limited tries, logging out when the
 * server no longer knows the token, sharing and revoking shares, and renaming. Assertions read the
 * list back as text rows built by rows(). expectRows keeps advancing the host clock and sleeping
 * in real time until the list matches, because server answers arrive asynchronously. Dialog steps
 * go through the latest shadow dialog: awaitDialog waits for the dialog, and tapInDialog clicks
 * inside it and then lets the host run.
 */
package com.brinovio.eapilpanorama.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinovio.eapilpanorama.AppTest;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.dialog.EPNotifyCommonDialog;
import com.brinovio.eapilpanorama.utility.dialog.EPShareCodeDialog;
import com.brinovio.server.ReplacementServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device list from the devices tab, and sharing and renaming from a camera's settings. */
public class EPDeviceListTest extends AppTest {
    /**
     * These are the two accounts' logins. As the expected rows show, the first account owns
     * "Living room" and "Front door" and sees "Garage" as shared, while the second owns "Garage"
     * and sees "Living room" as shared.
     */
    private static final String ALICE = "13800000001";
    private static final String BOB = "13800000002";

    @Test
    public void listShowsMyAndSharedCamerasWithStatusAndPullRefreshes() {
        openList(ALICE, "alice1234");
        expectRows(R.id.ep_list_choose_device, "Living room Online", "Front door Offline", "Garage Shared Online");

        // Marks one camera online on the server by its id, then calls the screen's refresh handler
        // directly. The "Front door" row must change from Offline to Online.
        server.setOnline("3b9f2c7a10000002", true);
        host.top(EPChooseDeviceActivity.class).onRefresh();
        expectRows(R.id.ep_list_choose_device, "Living room Online", "Front door Online", "Garage Shared Online");
    }

    @Test
    public void deletesMyCameraAndRemovesOneSharedWithMe() {
        openList(ALICE, "alice1234");
        expectRows(R.id.ep_list_choose_device, "Living room Online", "Front door Offline", "Garage Shared Online");

        // The delete control sits inside the row, so the click goes to that view rather than to
        // the list item.
        row(R.id.ep_list_choose_device, "Front door").findViewById(R.id.ep_lr_del_device).performClick();
        assertEquals("Delete this camera?", dialogText(R.id.ep_tx_dialog_message));
        // ep_btn_sport_setting_wifi is the confirm button of the delete dialog.
        tapInDialog(R.id.ep_btn_sport_setting_wifi);
        expectRows(R.id.ep_list_choose_device, "Living room Online", "Garage Shared Online");
        assertEquals("Camera deleted", toast());

        // A shared camera goes through the same delete control and confirm button, and removing it
        // drops it from this list.
        row(R.id.ep_list_choose_device, "Garage").findViewById(R.id.ep_lr_del_device).performClick();
        tapInDialog(R.id.ep_btn_sport_setting_wifi);
        expectRows(R.id.ep_list_choose_device, "Living room Online");
    }

    @Test
    public void addsCameraSharedWithMeByItsCodeAfterAWrongOne() {
        openList(BOB, "bob12345");
        expectRows(R.id.ep_list_choose_device, "Garage Online", "Living room Shared Online");

        // A wrong code costs one try and reports how many remain. With five tries at the start,
        // the first miss leaves 4.
        enterShareCode("WRONG123");
        awaitDialog(EPNotifyCommonDialog.class);
        assertEquals("4 tries left", dialogText(R.id.ep_tx_dialog_notify_message));
        tapInDialog(R.id.ep_btn_notify_common_first);

        // The right code appends the camera as shared, showing the status the server reports for
        // it.
        enterShareCode("FRNTDOOR");
        expectRows(R.id.ep_list_choose_device, "Garage Online", "Living room Shared Online", "Front door Shared Offline");
    }

    @Test
    public void shareCodeEntryClosesAfterFiveWrongCodes() {
        openList(BOB, "bob12345");
        // Five wrong codes count the remaining tries down 4, 3, 2, 1, 0. Each notice must be
        // dismissed before the next entry.
        for (int left = 4; left >= 0; left--) {
            enterShareCode("WRONG123");
            awaitDialog(EPNotifyCommonDialog.class);
            assertEquals(left + " tries left", dialogText(R.id.ep_tx_dialog_notify_message));
            tapInDialog(R.id.ep_btn_notify_common_first);
        }
        // After the fifth miss, tapping the code entry must open no new dialog: the latest dialog
        // stays the one dismissed last, and a toast gives the reason.
        Dialog last = ShadowDialog.getLatestDialog();
        host.click(R.id.ep_tx_invitation_code);
        assertEquals(last, ShadowDialog.getLatestDialog());
        assertEquals("Too many tries. Please try again later.", toast());
    }

    @Test
    public void listAnsweredWith401LogsOut() throws Exception {
        pause();
        logIn(ALICE, "alice1234");
        // The cloud server restarts: the login token it gave out is no longer known.
        server.stop();
        // A new server on the port of the configured base URL keeps the app's address valid but
        // does not know the token, so the next list request is refused.
        server = ReplacementServer.start(URI.create(System.getProperty("ep.base.url")).getPort());
        host.start(EPWelcomeActivity.class);
        // Passes the welcome screen's 1500 ms handover, so the main screen is on top before the
        // list button is clicked.
        host.advance(1500);
        pause();
        host.click(R.id.epl_chose_dev_list);
        awaitDialog(EPNotifyCommonDialog.class);
        assertTrue(dialogText(R.id.ep_tx_dialog_notify_message).startsWith("Your account was logged in on another device"));
        tapInDialog(R.id.ep_btn_notify_common_first);
        host.top(EPLoginActivity.class);
        // After logout the stored token is empty, as read back through EPUtilsClass.
        assertEquals("", EPUtilsClass.getToken());
    }

    @Test
    public void sharesMyCameraByCodeAndRevokesEachShare() throws Exception {
        // Registering the package with the shadow package manager makes the app see it as
        // installed, so the share button for it can complete and raise the "Shared" toast.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        openList(ALICE, "alice1234");
        openSettings("Living room");
        host.click(R.id.epl_device_video_share);
        EPActivityVidioShare share = host.top(EPActivityVidioShare.class);
        expectRows(R.id.ep_list_share_vidio, "Bobby");
        // The count reads 1/2 with one share listed, and 0/2 once both shares are revoked.
        assertEquals("Sharing(1/2)", ((TextView) share.findViewById(R.id.ep_tx_share_viedio_count)).getText().toString());

        host.click(R.id.ep_btn_add_share);
        awaitDialog(EPShareCodeDialog.class);
        // The share-code dialog shows its code in the notify message view. The code must be
        // exactly eight capital letters or digits.
        String code = dialogText(R.id.ep_tx_dialog_notify_message);
        assertTrue(code.matches("[A-Z0-9]{8}"));
        tapInDialog(R.id.ep_btn_notify_common_second);
        // The channel choice appears as a popup window, not a dialog, so it is found through the
        // shadow application.
        PopupWindow channels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        channels.getContentView().findViewById(R.id.ep_btn_wechat).performClick();
        host.run();
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());

        // Dave uses the code on his phone; the share list, opened again, shows him.
        fromAnotherPhone("13800000004", "dave12345", "/user/employtsharecode?sharecode=" + code, "");
        // Leaving the share screen and opening it again reloads its list, which must now include
        // the account that redeemed the code.
        host.back();
        host.click(R.id.epl_device_video_share);
        share = host.top(EPActivityVidioShare.class);
        expectRows(R.id.ep_list_share_vidio, "Bobby", "Dave");

        // Each confirm names the person whose row was tapped, in the reloaded list too.
        pause();
        row(R.id.ep_list_share_vidio, "Bobby").findViewById(R.id.ep_lr_del_share).performClick();
        assertEquals("Stop sharing with Bobby?", dialogText(R.id.ep_tx_dialog_notify_message));
        tapInDialog(R.id.ep_btn_notify_common_first);
        // The revoked row disappears and the other one stays.
        expectRows(R.id.ep_list_share_vidio, "Dave");
        pause();
        row(R.id.ep_list_share_vidio, "Dave").findViewById(R.id.ep_lr_del_share).performClick();
        assertEquals("Stop sharing with Dave?", dialogText(R.id.ep_tx_dialog_notify_message));
        tapInDialog(R.id.ep_btn_notify_common_first);
        // expectRows with no names waits for an empty list.
        expectRows(R.id.ep_list_share_vidio);
        assertEquals("Sharing(0/2)", ((TextView) share.findViewById(R.id.ep_tx_share_viedio_count)).getText().toString());
    }

    @Test
    public void renamesMyCameraFromItsSettings() {
        openList(ALICE, "alice1234");
        openSettings("Living room");
        pause();
        host.click(R.id.epl_device_setting_name);
        EditText name = host.top(EPNamedCUActivity.class).findViewById(R.id.ep_edit_pano_name);
        // a paste that the name rule refuses, before a name that the rule refuses too: the name is restored
        name.setSelection(0);
        // Inserting through the Editable at the caret passes the field's input filters as a paste
        // would. The assert shows that refused text leaves the old name in place.
        name.getText().insert(0, "#1!");
        assertEquals("Living room", name.getText().toString());
        name.setText("Hall");
        host.click(R.id.ep_btn_named_pano_submit);
        // Submitting the name waits on the host clock, up to 10000, until the settings screen is
        // back on top.
        host.runUntil(() -> host.top() instanceof EPDeviceSettingActivity, 10000);
        assertEquals("Hall", ((TextView) host.top().findViewById(R.id.ep_tx_pano_name_show)).getText().toString());

        // Two backs leave settings and the live screen, returning to the device list, whose row
        // must now carry the new name.
        host.back();
        host.back();
        expectRows(R.id.ep_list_choose_device, "Hall Online", "Front door Offline", "Garage Shared Online");
    }

    /** Live view from the camera's row, then its settings. */
    private void openSettings(String camera) {
        // Storage permissions are granted before the live screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Asserts the first account's three rows, so this helper only suits tests logged in as
        // that account.
        expectRows(R.id.ep_list_choose_device, "Living room Online", "Front door Offline", "Garage Shared Online");
        pause();
        ListView list = host.top().findViewById(R.id.ep_list_choose_device);
        View row = row(R.id.ep_list_choose_device, camera);
        // The row is clicked as a list item, with its child index as the position and 0 as the id.
        list.performItemClick(row, list.indexOfChild(row), 0);
        host.run();
        host.top(EPRemotePlayActivity.class);
        pause();
        host.click(R.id.ep_lr_remote_setting);
        host.top(EPDeviceSettingActivity.class);
    }

    /** Types the code into the invitation-code entry and sends it. */
    private void enterShareCode(String code) {
        // Clicking the invitation-code view opens the entry dialog, which is then taken as the
        // latest shadow dialog.
        host.click(R.id.ep_tx_invitation_code);
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.ep_edit_dialog_invation_code)).setText(code);
        tapInDialog(R.id.ep_btn_sport_setting_wifi);
    }

    private void awaitDialog(Class<? extends Dialog> type) {
        // Waits up to 10000 on the host clock until the latest dialog is of the given type and
        // showing. A dialog of another type that is still on top does not satisfy it.
        host.runUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 10000);
    }

    /** Each row's text: name, "Shared" when shared with me, and the status once known. */
    private List<String> rows(int listId) {
        // Only children that have the name view count. The device list adds " Shared" and the
        // status text when those views are visible, so a shared online camera named Garage reads
        // "Garage Shared Online". Share-list rows carry only the user name.
        List<String> rows = new ArrayList<>();
        ListView list = host.top().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(listId == R.id.ep_list_choose_device ? R.id.ep_tx_remdevice_name : R.id.ep_tx_share_username);
            if (name == null) {
                continue;
            }
            String text = name.getText().toString().trim();
            if (listId == R.id.ep_list_choose_device) {
                if (row.findViewById(R.id.ep_tx_device_share).getVisibility() == View.VISIBLE) {
                    text += " Shared";
                }
                if (row.findViewById(R.id.ep_device_target).getVisibility() == View.VISIBLE) {
                    text += " " + ((TextView) row.findViewById(R.id.ep_tx_device_status)).getText();
                }
            }
            rows.add(text);
        }
        return rows;
    }

    /** Lets the servers answer and the screen redraw, a few seconds of the clock at most. */
    private void expectRows(int listId, String... expected) {
        List<String> want = Arrays.asList(expected);
        // Runs up to 250 rounds of 20 ms on the host clock plus 20 ms of real sleep, about five
        // seconds in all. A final assert then reports the difference if the list still does not
        // match.
        for (int i = 0; i < 250 && !want.equals(rows(listId)); i++) {
            host.advance(20);
            sleep(20);
        }
        assertEquals(want, rows(listId));
    }

    private View row(int listId, String name) {
        // Matches the trimmed name exactly, so "Front door" would not match a row named "Front
        // door 2". When no row matches, it throws with the rows that were seen.
        ListView list = host.top().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(listId == R.id.ep_list_choose_device ? R.id.ep_tx_remdevice_name : R.id.ep_tx_share_username);
            if (text != null && text.getText().toString().trim().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + rows(listId));
    }


    private void tapInDialog(int id) {
        // A dialog must already be showing, since the click goes to the latest one. The host then
        // runs whatever the click posted.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        host.run();
    }

    private static void sleep(long ms) {
        try {
            // An interrupt becomes an AssertionError, so the test fails instead of carrying on
            // early.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
