/*
 * Tests alarms end to end against the fake server and the local push service. It covers which
 * cameras the app registers with the server for alarm pushes across logout and login, how pushes
 * sent through LocalCloudPushService become one notification and turn on the list's reminder
 * checkbox, and how the alarm page groups a day's alarms and opens one. The static alarm(gid,
 * name, time) builds pushes stamped with DAY. alarmRows and the view overload alarm(camera, time)
 * read the page back. Each test starts with openAlicesList, which grants the phone permissions and
 * waits until the application's global list holds three cameras.
 */
package com.brinovio.eapilpanorama.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.LocalCloudPushService;
import com.brinovio.eapilpanorama.AppTest;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.jaldezo.ltpushtwo.main.LTAliPopupActivity;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Alarms: the cameras registered for alarm pushes, an alarm's notification, the day's alarm list. */
public class EPAlarmTest extends AppTest {
    /** The account the app registers under: no user was stored when it started. */
    private static final String ACCOUNT = "eapilpanorama";
    /**
     * DAY is computed once, when the class loads, in the device's default locale. The pushes and
     * the expected rows both use it: with its dashes removed and a time such as "124000" appended,
     * it forms a push's timestamp.
     */
    private static final String DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

    @Test
    public void ownedCamerasAreRegisteredForAlarmsUntilLogoutAndAgainAfterTheNextLogin() {
        openAlicesList();
        HashSet<String> owned = new HashSet<>(Arrays.asList("EPGID00001", "EPGID00002"));
        // The server's list is compared as a set, so order and duplicates do not matter. Only two
        // of the three listed cameras are expected to be registered.
        host.runUntil(() -> new HashSet<>(server.alarmGids(ACCOUNT)).equals(owned), 10000);

        host.back();
        host.click(R.id.ep_lr_account);
        host.click(R.id.ep_btn_user_logout);
        // Logout is confirmed through the latest dialog. The account's list on the server must
        // then be empty, and logging in again and opening the device list must register the same
        // two cameras again.
        ShadowDialog.getLatestDialog().findViewById(R.id.ep_btn_sport_setting_wifi).performClick();
        host.runUntil(() -> server.alarmGids(ACCOUNT).isEmpty(), 10000);

        host.top(EPLoginActivity.class);
        type(R.id.ep_edit_username, "13800000001");
        type(R.id.ep_edit_password, "alice1234");
        tap(R.id.ep_btn_login);
        host.runUntil(() -> host.top() instanceof EPMainActivity, 10000);
        tap(R.id.epl_chose_dev_list);
        host.runUntil(() -> new HashSet<>(server.alarmGids(ACCOUNT)).equals(owned), 10000);
    }

    @Test
    public void aCamerasLatestAlarmNotificationOpensThatCamerasAlarmsOfTheDay() {
        openAlicesList();
        // Two alarms from one camera, at 08:15 and 12:40, leave a single notification that carries
        // the later one's text, and the reminder checkbox is turned on.
        LocalCloudPushService.sendNotification("Camera alarm", "Living room", alarm("EPGID00001", "Living room", "081500"));
        LocalCloudPushService.sendNotification("Camera alarm", "Living room", alarm("EPGID00001", "Living room", "124000"));
        host.run();

        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Living room " + DAY + " 12:40:00 motion detected", shadowOf(shown.get(0)).getContentText().toString());
        assertTrue(((CheckBox) host.top().findViewById(R.id.ep_check_reminder)).isChecked());

        // The notification's saved content intent opens the motion page. Its row for the camera
        // also lists 19:05:00, an alarm this test never pushed, and the times run newest first.
        host.start(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        host.top(EPActivityMotionPage.class);
        expectAlarms("Living room: 19:05:00 12:40:00 08:15:00");
    }

    @Test
    public void alarmOpenedFromTheTrayClearsTheReminder() {
        openAlicesList();
        Map<String, String> extras = alarm("EPGID00001", "Living room", "124000");
        LocalCloudPushService.sendNotification("Camera alarm", "Living room", extras);
        host.run();
        assertTrue(((CheckBox) host.top().findViewById(R.id.ep_check_reminder)).isChecked());

        // A vendor channel's notification opens the SDK's popup screen with the push, which it reports.
        List<String> debug = new ArrayList<>();
        // The receiver collects the "debug_info" extra of each DEBUG_INFO broadcast. This lets the
        // check require the text "key:<EXTRA_MAP> value:<extras as JSON>".
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                debug.add(intent.getStringExtra("debug_info"));
            }
        }, new IntentFilter("com.jaldezo.ltpushtwo.DEBUG_INFO"));
        host.start(new Intent(RuntimeEnvironment.getApplication(), LTAliPopupActivity.class)
                .putExtra(MessageReceiver.EXTRA_TITLE, "Camera alarm").putExtra(MessageReceiver.EXTRA_MAP, new JSONObject(extras).toString()));
        assertTrue(debug.contains("key:" + MessageReceiver.EXTRA_MAP + " value:" + new JSONObject(extras)));

        // The push service's own notification opened from the tray: the alarms are being seen to.
        LocalCloudPushService.sendNotificationOpened("Camera alarm", "Living room", extras);
        host.back();
        assertFalse(((CheckBox) host.top(EPChooseDeviceActivity.class).findViewById(R.id.ep_check_reminder)).isChecked());
    }

    @Test
    public void alarmsOfUnknownCamerasMalformedOnesAndThoseWhileTheAlarmsAreShownRaiseNoNotification() {
        openAlicesList();
        // None of these three pushes raises a notification or turns on the reminder. The first
        // comes from EPGID00004, which is not among the account's cameras. The second has a body
        // cut short after a few pipe fields, and the third has a body of five unrelated fields.
        LocalCloudPushService.sendNotification("Camera alarm", "", alarm("EPGID00004", "Attic", "124000"));
        LocalCloudPushService.sendNotification("Camera alarm", "", Collections.singletonMap("pushBody", "YOUR_COMPANY_ID|EPGID00001|C|1]"));
        LocalCloudPushService.sendNotification("Camera alarm", "", Collections.singletonMap("pushBody", "token|1|message|remark|pem"));
        host.run();
        assertFalse(((CheckBox) host.top().findViewById(R.id.ep_check_reminder)).isChecked());

        tap(R.id.ep_lr_remind_unread);
        host.top(EPActivityMotionPage.class);
        // Even a well-formed alarm for a listed camera raises no notification while the motion
        // page is showing.
        LocalCloudPushService.sendNotification("Camera alarm", "", alarm("EPGID00001", "Living room", "124000"));
        host.run();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void alarmListFromTheDeviceListOpensAnAlarmsPictureFromTheCamera() throws Exception {
        openAlicesList();
        tap(R.id.ep_lr_remind_unread);
        host.top(EPActivityMotionPage.class);
        // By camera, the page shows two rows. Tapping ep_rad_alarm_time regroups them into one row
        // for DAY holding all five times, newest first. Tapping ep_rad_alarm_device restores
        // grouping by camera for the clicks that follow.
        expectAlarms("Living room: 19:05:00 12:40:00 08:15:00", "Front door: 21:10:00 07:30:00");
        tap(R.id.ep_rad_alarm_time);
        expectAlarms(DAY + ": 21:10:00 19:05:00 12:40:00 08:15:00 07:30:00");
        tap(R.id.ep_rad_alarm_device);

        // Front door is offline: its picture cannot be fetched.
        pause();
        alarm("Front door", "07:30:00").performClick();
        assertEquals("Alarm video download failed", toast());

        pause();
        alarm("Living room", "12:40:00").performClick();
        host.runUntil(() -> host.top() instanceof EPLocalPlayActivity, 10000);
        // A fetched picture opens local play with its file path in "videoPath". The file name ends
        // in alarm_, DAY without dashes and 0001.jpg, and its first byte is checked to be 0xFF,
        // the byte a JPEG file starts with.
        String path = host.top().getIntent().getStringExtra("videoPath");
        assertTrue(path.endsWith("alarm_" + DAY.replace("-", "") + "0001.jpg"));
        assertEquals(0xFF, Files.readAllBytes(Paths.get(path))[0] & 0xFF);
    }

    @Test
    public void aRowViewTheListHandsOnShowsItsNewCamerasAlarms() {
        openAlicesList();
        tap(R.id.ep_lr_remind_unread);
        host.top(EPActivityMotionPage.class);
        expectAlarms("Living room: 19:05:00 12:40:00 08:15:00", "Front door: 21:10:00 07:30:00");
        // as on a scroll, the list asks the second row with the first row's view
        ListView list = host.top().findViewById(R.id.ep_list_alarm);
        // Passing the first row's view as the convertView checks that the adapter rebinds it
        // fully. The title, the grid count of 2 and the first time, 21:10:00, all belong to Front
        // door and not to Living room.
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);
        assertEquals("Front door", ((TextView) row.findViewById(R.id.ep_tx_alarm_title)).getText().toString());
        GridView grid = row.findViewById(R.id.ep_alarm_video_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        TextView first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.ep_tx_local_video_time);
        assertTrue(first.getText().toString().endsWith("21:10:00"));
    }

    /** An alarm push as the alarm server sends it through the push service, in the pipe format. */
    private static Map<String, String> alarm(String gid, String name, String time) {
        // The body joins fields with "|" and ends in four bracketed parts: the name, 0, motion and
        // the timestamp. For example, alarm("EPGID00001", "Living room", "124000") ends in [Living
        // room][0][motion][<DAY digits>124000].
        Map<String, String> extras = new HashMap<>();
        extras.put("pushBody", "YOUR_COMPANY_ID|" + gid + "|C|1|E|0[" + name + "][0][motion][" + DAY.replace("-", "") + time + "]");
        return extras;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Each row on the alarm page, by camera or by day: "title: time time ...", newest first. */
    private List<String> alarmRows() {
        // Only laid-out rows and grid cells are read. Each time text is cut to its last 8
        // characters, so any prefix before the HH:mm:ss part, such as a date, is dropped.
        List<String> rows = new ArrayList<>();
        ListView list = host.top().findViewById(R.id.ep_list_alarm);
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder(((TextView) list.getChildAt(i).findViewById(R.id.ep_tx_alarm_title)).getText() + ":");
            GridView grid = list.getChildAt(i).findViewById(R.id.ep_alarm_video_gridview);
            for (int j = 0; j < grid.getChildCount(); j++) {
                String text = ((TextView) grid.getChildAt(j).findViewById(R.id.ep_tx_local_video_time)).getText().toString();
                row.append(' ').append(text.substring(text.length() - 8));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private void expectAlarms(String... rows) {
        // The wait ends only when the rows equal the given strings exactly and in order, so both
        // the grouping and the newest-first order are checked.
        host.runUntil(() -> alarmRows().equals(Arrays.asList(rows)), 10000);
    }

    /** The alarm of the camera at that time on the alarm page. */
    private View alarm(String camera, String time) {
        // Matches the title exactly and the time as a suffix of the cell text. When nothing
        // matches, it throws with the page's current rows, so a failure shows what was listed.
        ListView list = host.top().findViewById(R.id.ep_list_alarm);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.ep_tx_alarm_title)).getText().toString().equals(camera)) {
                GridView grid = list.getChildAt(i).findViewById(R.id.ep_alarm_video_gridview);
                for (int j = 0; j < grid.getChildCount(); j++) {
                    if (((TextView) grid.getChildAt(j).findViewById(R.id.ep_tx_local_video_time)).getText().toString().endsWith(time)) {
                        return grid.getChildAt(j);
                    }
                }
            }
        }
        throw new AssertionError("no alarm " + camera + " " + time + " in " + alarmRows());
    }

    /** From the app's start, with the phone's permissions: alice's device list, once her three cameras are in. */
    private void openAlicesList() {
        // The permissions are granted before openList, so the app already holds them when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openList("13800000001", "alice1234");
        host.runUntil(() -> EPApplication.getInstance().getGlobalInfoList().size() == 3, 10000);
    }
}
