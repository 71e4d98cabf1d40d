/*
 * Checks the local tab and its player against media created the way the app creates it. Videos
 * come through the download service, photos are written as JPEGs with a _mini copy, and each is
 * registered in the local media table. Tests open the main screen on the local tab and wait with
 * settle() for either the list or the empty state. shown() then reads each date row as text once
 * every cell shows its thumbnail. Opening a cell starts the player, whose time labels and button
 * backgrounds are polled on the host clock.
 */
package com.brinovio.eapilpanorama.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.brinovio.eapilpanorama.AppTest;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.dao.JaldeZoRecordInfoDao;
import com.brinovio.eapilpanorama.services.EPVideoRecordService;
import com.brinovio.eapilpanorama.utility.BrinovioLocalMeidaUtils;
import com.brinovio.eapilpanorama.utility.BrinovioLocalMeidaUtils.BrinovioLocalMediaDao;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The local tab and its player: photos and videos by date, deleting, playing a video or a photo,
 * screenshots and sharing. Photos and videos are kept as the app keeps them: the files where the
 * app writes snapshots (pictures folder, with the _mini copy) and SD-card downloads (video folder,
 * epc_&lt;ms&gt;.mp4, recorded by the app's download service), each registered with the app's own
 * BrinovioLocalMeidaUtils.addLocalMedia, as live view and the download do. The live-view snapshot
 * itself is EPRemotePlayTest's.
 */
public class EPLocalMediaTest extends AppTest {
    /**
     * One day in ms, 86,400,000, used to place media on earlier dates.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * The template written into each recorded clip's info. The player must receive it as the
     * videoTemplate extra.
     */
    private static final String TEMPLATE = "template-EPNC2-00001";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance, so every date label and file time in a test derives from the
     * same instant.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An earlier visit copied the sample video, since deleted: no late reload.
        EPLocalVideoFragment.setExampleVideoCopyed(true);
    }

    @Test
    public void firstVisitListsTheSampleVideoAndPlaysIt() {
        // Clearing the mark makes the tab copy the sample video, which is then the only media. Its
        // 5 s length shows as 00:00:05 under today's date.
        EPLocalVideoFragment.setExampleVideoCopyed(false);
        EPMainActivity main = openLocalTab();
        host.runUntil(() -> main.findViewById(R.id.ep_local_exlist).getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.GONE, main.findViewById(R.id.epr_nothing_show).getVisibility());
        assertEquals(Arrays.asList(date(now) + ": 00:00:05"), shown(main));

        EPLocalPlayActivity player = open(main, 0);
        host.runUntil(() -> player.findViewById(R.id.ep_lr_local_loading).getVisibility() == View.GONE, 5000);
        assertEquals("00:05", text(player, R.id.ep_tx_local_total_time));
        host.advance(1000);
        awaitText(player, "00:01");
    }

    @Test
    public void listsPhotosAndVideosByDateNewestFirst() throws IOException {
        video(now - DAY);
        // The photo is one second older than the video registered next. On the same date, the
        // video is therefore expected first.
        photo("ep_" + (now - 1000), now - 1000, false);
        video(now);
        // hidden alarm pictures and rows whose file is gone are not shown
        photo("alarm_7", now, true);
        // The two-day-old clip is registered and its file then deleted, so its table row exists
        // but must not be shown.
        new File(video(now - 2 * DAY)).delete();

        EPMainActivity main = openLocalTab();
        // Today's row holds the video and then the photo, and yesterday's row holds its clip. The
        // alarm picture and the deleted clip are absent, and no row exists for two days ago.
        assertEquals(Arrays.asList(date(now) + ": 00:00:03, photo", date(now - DAY) + ": 00:00:03"), shown(main));
    }

    @Test
    public void deletesTheChosenMedia() throws IOException {
        String kept = video(now - DAY);
        String chosen = photo("ep_" + now, now, false);
        EPMainActivity main = openLocalTab();

        // With nothing chosen, delete only raises the prompt toast.
        tap(R.id.ep_btn_local_del);
        assertEquals(app.getString(R.string.ep_del_chose), toast());

        // Choose mode comes first. The first cell of the first date is today's photo, since dates
        // run newest first.
        tap(R.id.ep_lr_local_choose_setting);
        cell(main, 0, 0).performClick();
        host.run();
        tap(R.id.ep_btn_local_del);
        // Confirming removes the photo, its _mini copy and its table row, while the day-old clip
        // and its row remain.
        ShadowDialog.getLatestDialog().findViewById(R.id.ep_btn_sport_setting_wifi).performClick();
        settle(main);

        assertFalse(new File(chosen).exists());
        assertFalse(new File(chosen.replace(".jpg", "_mini.jpg")).exists());
        assertTrue(new File(kept).exists());
        List<BrinovioLocalMediaDao> rows = EPUtilsClass.getDb().findAll(BrinovioLocalMediaDao.class);
        assertEquals(1, rows.size());
        assertEquals(kept, rows.get(0).getPath());
        assertEquals(Arrays.asList(date(now - DAY) + ": 00:00:03"), shown(main));
    }

    @Test
    public void playsPausesSeeksAndLoopsAVideo() throws IOException {
        video(now);
        EPLocalPlayActivity player = open(openLocalTab(), 0);
        assertEquals(TEMPLATE, player.getIntent().getStringExtra("videoTemplate"));
        host.runUntil(() -> player.findViewById(R.id.ep_lr_local_loading).getVisibility() == View.GONE, 5000);
        // The 3 s clip reports 00:03 once loading ends.
        assertEquals("00:03", text(player, R.id.ep_tx_local_total_time));
        host.advance(1000);
        awaitText(player, "00:01");

        // Tapping the play area toggles the play button's background, which the test tracks
        // through awaitIcon.
        tap(R.id.epl_local_play_container);
        awaitIcon(player, R.id.ep_img_local_play, R.drawable.ep_img_pause);
        SeekBar bar = player.findViewById(R.id.ep_progress_local_bar);
        // The seek bar's listener is driven by hand (start tracking, set progress 10, stop
        // tracking), as a finger drag would. The current-time label must go back to 00:00.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(10);
        drag.onStopTrackingTouch(bar);
        awaitText(player, "00:00");
        host.advance(2000);

        // on again from 0.4 s (the frame at 10 % of 3.1 s), not from where a running clip would be
        tap(R.id.epl_local_play_container);
        awaitIcon(player, R.id.ep_img_local_play, R.drawable.ep_img_play);
        host.advance(1000);
        awaitText(player, "00:01");

        // The reply control's background changes on each tap. The host clock then runs past the
        // clip's end to check the player's state in each mode.
        tap(R.id.epl_local_reply_container);
        assertEquals(R.drawable.ep_img_loop, icon(player, R.id.ep_img_local_reply));
        host.advance(2000);
        awaitText(player, "00:00");
        assertEquals(R.drawable.ep_img_play, icon(player, R.id.ep_img_local_play));

        tap(R.id.epl_local_reply_container);
        host.advance(3500);
        awaitIcon(player, R.id.ep_img_local_play, R.drawable.ep_img_pause);
    }

    @Test
    public void switchesTheViewAndKeepsAScreenshotTakenDuringPlay() throws IOException {
        video(now - DAY);
        EPMainActivity main = openLocalTab();
        EPLocalPlayActivity player = open(main, 0);
        host.advance(500);

        tap(R.id.epl_local_rotate_container);
        // The view choice opens as a popup window. Picking four-screen sets the rotate button's
        // background to four_screen_icon.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ep_four_screen).performClick();
        host.run();
        assertEquals(R.drawable.four_screen_icon, icon(player, R.id.ep_img_local_rotate));

        tap(R.id.epl_local_screen_shoot_container);
        // The screenshot is confirmed by a toast. It is then found as the first isVideo = 0 row,
        // and both its picture and its _mini copy must be non-empty.
        host.runUntil(() -> ShadowToast.getLatestToast() != null, 5000);
        assertEquals(app.getString(R.string.ep_cut_img_success), toast());
        BrinovioLocalMediaDao shot = EPUtilsClass.getDb().findAllByWhere(BrinovioLocalMediaDao.class, "isVideo = 0").get(0);
        assertTrue(new File(shot.getPath()).length() > 0);
        assertTrue(new File(shot.getPath().replace(".jpg", "_mini.jpg")).length() > 0);

        tap(R.id.ep_lr_local_video_nav_back);
        settle(main);
        // Back on the tab, the screenshot appears as today's photo above the day-old clip.
        assertEquals(Arrays.asList(date(now) + ": photo", date(now - DAY) + ": 00:00:03"), shown(main));
    }

    @Test
    public void opensAPhoto() throws IOException {
        photo("ep_" + now, now, false);
        EPLocalPlayActivity player = open(openLocalTab(), 0);
        host.runUntil(() -> player.findViewById(R.id.ep_lr_local_loading).getVisibility() == View.GONE, 5000);
        // For a photo the bottom playback bar is gone, and the rotate and share controls are
        // visible.
        assertEquals(View.GONE, player.findViewById(R.id.epr_local_bottom_container).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.ep_img_local_img_rotate).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.ep_lr_local_video_nav_share).getVisibility());
    }

    @Test
    public void sharesAPhotoToAnInstalledApp() throws IOException {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        logIn("13800000001", "alice1234");
        String path = photo("ep_" + now, now, false);
        open(openLocalTab(), 0);

        tap(R.id.ep_lr_local_video_nav_share);
        host.top(EPViedioFilectivity.class);
        // The second share target has no installed client, so a toast names it. The first target,
        // installed above, shares the photo's path as an image, read back from
        // Platform.lastShare().
        shareTo(1);
        assertEquals(app.getString(R.string.ep_no_client, app.getString(R.string.ep_tx_qq)), toast());
        shareTo(0);
        assertEquals(app.getString(R.string.ep_tx_share_success), ShadowToast.getTextOfLatestToast());
        assertEquals(path, Platform.lastShare().getImagePath());
        assertEquals(Platform.SHARE_IMAGE, Platform.lastShare().getShareType());
    }

    @Test
    public void sharingAsksForLoginWhenLoggedOut() throws IOException {
        photo("ep_" + now, now, false);
        EPLocalPlayActivity player = open(openLocalTab(), 0);

        tap(R.id.ep_lr_local_video_nav_share);
        EPLoginActivity login = host.top(EPLoginActivity.class);
        // When logged out, share opens login with the "user" extra. After logging in, the player
        // must return to the top, and share then opens the file screen.
        assertEquals("user", login.getIntent().getStringExtra("login"));
        type(R.id.ep_edit_username, "13800000001");
        type(R.id.ep_edit_password, "alice1234");
        tap(R.id.ep_btn_login);
        host.runUntil(() -> host.top() == player, 10000);
        tap(R.id.ep_lr_local_video_nav_share);
        host.top(EPViedioFilectivity.class);
    }

    /** Starts the app's main screen, opens the local tab and waits for its list. */
    private EPMainActivity openLocalTab() {
        EPMainActivity main = (EPMainActivity) host.start(EPMainActivity.class);
        tap(R.id.ep_lr_local);
        settle(main);
        return main;
    }

    /** Runs until the tab shows its list or its empty state. */
    private void settle(EPMainActivity main) {
        // Either view becoming visible ends the wait, so the helper also suits an empty tab.
        host.runUntil(() -> main.findViewById(R.id.ep_local_exlist).getVisibility() == View.VISIBLE
                || main.findViewById(R.id.epr_nothing_show).getVisibility() == View.VISIBLE, 5000);
    }

    /** Taps the first date's cell and returns the player it opens. */
    private EPLocalPlayActivity open(EPMainActivity main, int index) {
        pause();
        // Only the first date row's cells are reached here, because the row is fixed at 0.
        cell(main, 0, index).performClick();
        host.run();
        return host.top(EPLocalPlayActivity.class);
    }

    private static View cell(EPMainActivity main, int row, int index) {
        RecyclerView list = main.findViewById(R.id.ep_local_exlist);
        // RecyclerView and GridView children are the laid-out views, so row and index count only
        // the cells currently shown.
        return ((GridView) list.getChildAt(row).findViewById(R.id.ep_local_video_grd)).getChildAt(index);
    }

    /**
     * Each date the tab shows with its cells, a video's length or "photo", once every cell's default
     * picture has given way to its thumbnail (a video's first frame, a photo's _mini copy).
     */
    private List<String> shown(EPMainActivity main) {
        // Waits up to 5000 until no cell carries "?", then reads the cells again. For example, a
        // video cell with its frame reads "00:00:03", and a photo still on the default picture
        // reads "photo?".
        host.runUntil(() -> !cells(main).toString().contains("?"), 5000);
        return cells(main);
    }

    /** As shown, with "?" for a cell that still shows the default picture. */
    private static List<String> cells(EPMainActivity main) {
        RecyclerView list = main.findViewById(R.id.ep_local_exlist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            GridView grid = row.findViewById(R.id.ep_local_video_grd);
            List<String> cells = new ArrayList<>();
            for (int j = 0; j < grid.getChildCount(); j++) {
                View cell = grid.getChildAt(j);
                ImageView thumbnail = cell.findViewById(R.id.ep_img_local_video);
                // A visible shadow overlay marks a video cell, whose length text is used; any
                // other cell counts as a photo.
                cells.add((cell.findViewById(R.id.epr_local_video_shadow).getVisibility() == View.VISIBLE
                        ? ((TextView) cell.findViewById(R.id.ep_tx_local_video_time)).getText().toString() : "photo")
                        + (shadowOf(thumbnail.getDrawable()).getCreatedFromResId() == R.drawable.ep_img_default ? "?" : ""));
            }
            // The row title is its date, joined with its cells as "date: a, b".
            rows.add(((TextView) row.findViewById(R.id.ep_tx_local_title)).getText() + ": " + String.join(", ", cells));
        }
        return rows;
    }

    private void shareTo(int position) {
        pause();
        tap(R.id.ep_btn_nav_share);
        // The share targets are children of a RecyclerView in the latest popup, so the position
        // counts the shown targets in order.
        RecyclerView targets = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ep_recycle_share);
        targets.getChildAt(position).performClick();
        host.run();
    }

    private void awaitText(EPLocalPlayActivity player, String time) {
        host.runUntil(() -> time.equals(text(player, R.id.ep_tx_local_current_time)), 5000);
    }

    private void awaitIcon(EPLocalPlayActivity player, int id, int drawable) {
        host.runUntil(() -> icon(player, id) == drawable, 5000);
    }

    private static int icon(EPLocalPlayActivity player, int id) {
        // Compares the resource id the background drawable was created from, as recorded by the
        // shadow, so it tracks background changes rather than the image.
        return shadowOf(player.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String text(EPLocalPlayActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static String date(long when) {
        // A new formatter on each call, in the default locale, matches the yyyy/MM/dd titles the
        // tab is expected to show.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(when));
    }

    /**
     * A 3 s clip downloaded from the first camera's SD card at when by the app's download service,
     * with its template, as the playback screen starts it.
     */
    private String video(long when) {
        JaldeZoRecordInfoDao info = new JaldeZoRecordInfoDao();
        info.setGid("EPGID00001");
        info.setTemplate(TEMPLATE);
        info.setFilename(EPApplication.getInstance().getRecordFileDirOut() + "epc_" + when + ".mp4");
        // Begin and end are in seconds, when / 1000 and three more, giving a 3 s clip. The host
        // then advances 3.5 s so the download can complete.
        info.setBeignDate(when / 1000);
        info.setEndDate(when / 1000 + 3);
        app.startService(new Intent(app, EPVideoRecordService.class).putExtra("info", info));
        host.run();
        host.advance(3500);
        // The file's modification time is set to when, the same time that is registered.
        new File(info.getFilename()).setLastModified(when);
        BrinovioLocalMeidaUtils.getInstance().addLocalMedia(info.getFilename(), when, true, "EPGID00001", false);
        return info.getFilename();
    }

    /** A picture of the first camera kept at when as name.jpg with its _mini copy; alarm pictures are kept hidden. */
    private String photo(String name, long when, boolean alarm) throws IOException {
        String path = EPApplication.getInstance().getImageFileDirOut() + name + ".jpg";
        // A 64×48 solid blue picture is compressed at quality 90 for both the full file and the
        // _mini copy, and each file is stamped with when.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        for (String file : new String[] {path, path.replace(".jpg", "_mini.jpg")}) {
            try (OutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            new File(file).setLastModified(when);
        }
        // The alarm flag passes through to the registration. The listing test shows that alarm
        // pictures are not listed.
        BrinovioLocalMeidaUtils.getInstance().addLocalMedia(path, when, false, "EPGID00001", alarm);
        return path;
    }
}
