/*
 * Exercises SD-card playback on the live screen against a FakeCamera: the timeline ruler's
 * recording spans, how long the search session stays open, playing from a dragged time, and saving
 * a 30 s clip into local media. watch() opens the live screen, timeline() waits for spans, and
 * drag() moves the ruler by the pixels px() gives. The camera's playedFrom shows where the app
 * asked playback to start. The ruler's internal fields are read by reflection.
 */
package com.brinovio.eapilpanorama.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brinovio.camera.FakeCamera;
import com.brinovio.camera.ShadowDataChannel;
import com.brinovio.eapilpanorama.AppTest;
import com.brinovio.eapilpanorama.R;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.services.EPVideoRecordService;
import com.brinovio.eapilpanorama.utility.BrinovioLocalMeidaUtils.BrinovioLocalMediaDao;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** SD-card playback on the live screen: the recordings on the timeline, playing from a time, saving a clip. */
public class EPPlaybackTest extends AppTest {
    private static final long MINUTE = 60_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fetched anew in each setup for the gid. Tests change its recordings or its answering before
     * watching.
     */
    private FakeCamera camera;

    @Before
    public void grant() {
        camera = FakeCamera.get("EPGID00001");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // an earlier visit copied the sample video, since deleted: what the test saves is the only local media
        EPLocalVideoFragment.setExampleVideoCopyed(true);
    }

    @Test
    public void showsTheSearchedHoursOfRecordingsOnTheTimelineNormalAndMotionApart() {
        View ruler = timeline(watch(0));
        for (int type = 1; type <= 2; type++) {
            List<String> shown = spans(ruler, type == 2);
            List<String> recorded = new ArrayList<>();
            for (long[] recording : camera.recordings) {
                if (recording[0] == type) {
                    // Each recording entry holds the type, the begin in ms and the end in ms, and
                    // the text drops to seconds. For example, 10800000 to 10803000 reads
                    // "10800-10803".
                    recorded.add(recording[1] / 1000 + "-" + recording[2] / 1000);
                }
            }
            // the camera's newest recordings of the 36 hours searched, one every 3 hours
            assertTrue(shown.size() >= 11);
            // Only the tail of the camera's list, the same length as the ruler's list, is
            // compared. Older recordings are ignored, but order must match.
            assertEquals(recorded.subList(recorded.size() - shown.size(), recorded.size()), shown);
        }
    }

    @Test
    public void emptyCardLeavesNothingToDownload() {
        camera.recordings.clear();
        EPRemotePlayActivity live = watch(0);
        View ruler = live.findViewById(R.id.ep_hs_scale);
        // The test waits until the ruler's nowPlayMillis is nonzero before checking the search.
        host.runUntil(() -> ReflectionHelpers.<Long>getField(ruler, "nowPlayMillis") != 0, 5000);
        // the empty answer closes the search at once
        assertEquals(0, ShadowDataChannel.sessions(camera, 2, 0));
        tap(R.id.epl_remote_file_download);
        // With nothing found, the download button only raises the no-card toast.
        assertEquals(app.getString(R.string.ep_tx_no_tf), toast());
    }

    @Test
    public void unansweredSearchIsClosedAfterAMinute() {
        camera.searchAnswered = false;
        watch(0);
        // At 58 s the unanswered search session is still open; two seconds later, at 60 s, it must
        // be closed.
        host.advance(58000);
        assertEquals(1, ShadowDataChannel.sessions(camera, 2, 0));
        host.advance(2000);
        assertEquals(0, ShadowDataChannel.sessions(camera, 2, 0));
        tap(R.id.epl_remote_file_download);
        assertEquals(app.getString(R.string.ep_tx_no_tf), toast());
    }

    @Test
    public void playsFromTheTimeChosenOnTheTimelineAndSeeks() {
        EPRemotePlayActivity live = watch(0);
        View ruler = timeline(live);
        // The reference is the begin time of the second-to-last recording, and playback is asked
        // for 15 minutes past it.
        long newest = camera.recordings.get(camera.recordings.size() - 2)[1];
        playFrom(ruler, newest + 15 * MINUTE);
        // The time the app stored for playback must equal what the camera was asked for, and lie
        // within a minute of the dragged time, allowing for pixel rounding.
        assertEquals(chosen(), camera.playedFrom);
        assertTrue(Math.abs(camera.playedFrom - (newest + 15 * MINUTE)) < MINUTE);
        assertEquals(View.VISIBLE, live.findViewById(R.id.ep_chk_back_real).getVisibility());

        // three hours back: the clip before, on the same playback session
        drag(ruler, px(ruler, 3 * 60 * MINUTE));
        // The camera must be asked to play from before the reference begin time, and 300 ms later
        // loading must be over.
        host.runUntil(() -> camera.playedFrom < newest, 5000);
        host.advance(300);
        assertFalse(loading());
        assertEquals(chosen(), camera.playedFrom);
        assertTrue(Math.abs(camera.playedFrom - (newest - 3 * 60 * MINUTE + 15 * MINUTE)) < 2 * MINUTE);
        assertEquals(1, ShadowDataChannel.sessions(camera, 2, 2));
        // The now-day label is hidden while playing back.
        assertEquals(View.GONE, live.findViewById(R.id.ep_tx_remote_now_day).getVisibility());
    }

    @Test
    public void savesAClipAroundThePlayedTimeAsLocalMediaWithItsThumbnail() {
        EPRemotePlayActivity live = watch(0);
        View ruler = timeline(live);
        long newest = camera.recordings.get(camera.recordings.size() - 2)[1];
        playFrom(ruler, newest + 15 * MINUTE);
        long played = camera.playedFrom;

        tap(R.id.epl_remote_file_download);
        // Waits for the download service to exist, then gives it 200 ms to ask the camera.
        host.runUntil(() -> host.service(EPVideoRecordService.class) != null, 5000);
        host.advance(200);
        // the 30 s around the played time
        assertTrue(Math.abs(camera.playedFrom - (played - 15000)) < 10000);
        // 31 s covers the 30 s clip, after which the saved row must appear in the local media
        // table.
        host.advance(31000);
        host.runUntil(() -> !EPUtilsClass.getDb().findAll(BrinovioLocalMediaDao.class).isEmpty(), 5000);
        assertEquals(app.getString(R.string.ep_tx_download_success), toast());
        BrinovioLocalMediaDao saved = EPUtilsClass.getDb().findAll(BrinovioLocalMediaDao.class).get(0);
        assertEquals("EPGID00001", saved.getGid());
        assertTrue(saved.isVideo());
        assertTrue(saved.getPath().startsWith(EPApplication.getInstance().getRecordFileDirOut() + "epc_"));
        MediaMetadataRetriever file = new MediaMetadataRetriever();
        file.setDataSource(saved.getPath());
        // The duration metadata is in ms, and whole seconds must be 30, so anything from 30000 to
        // 30999 passes.
        assertEquals(30, Long.parseLong(file.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
        // Saving also sets a thumbnail on the live screen's cut image.
        assertNotNull(((ImageView) live.findViewById(R.id.ep_img_remote_cut)).getDrawable());

        // Two backs reach the main screen, whose local tab must list the saved clip rather than
        // the empty state.
        host.back();
        host.back();
        EPMainActivity main = host.top(EPMainActivity.class);
        tap(R.id.ep_lr_local);
        RecyclerView list = main.findViewById(R.id.ep_local_exlist);
        host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 5000);
        assertEquals(View.GONE, main.findViewById(R.id.epr_nothing_show).getVisibility());
    }

    /** Runs until the search's recordings are on the ruler, and shows it. */
    private View timeline(EPRemotePlayActivity live) {
        View ruler = live.findViewById(R.id.ep_hs_scale);
        // Waits up to 5000 for normal spans, then has the host draw.
        host.runUntil(() -> !spans(ruler, false).isEmpty(), 5000);
        host.draw();
        return ruler;
    }

    /** Drags the ruler from the live edge back to this time and runs until it plays. */
    private void playFrom(View ruler, long time) {
        // The distance from now back to the time becomes pixels, and the ruler is dragged right by
        // that many, back in time.
        drag(ruler, px(ruler, System.currentTimeMillis() - time));
        host.runUntil(() -> camera.playedFrom != 0 && !loading(), 5000);
    }

    /** The ruler's spans "begin-end" (s) of normal or motion recordings. */
    private static List<String> spans(View ruler, boolean motion) {
        List<String> spans = new ArrayList<>();
        // Both span lists are read, and each span is filtered by its isMotion flag, so a span held
        // in both lists is counted twice.
        for (String list : new String[] {"keyListAll", "keyListOnlyMotion"}) {
            for (Object span : ReflectionHelpers.<List<?>>getField(ruler, list)) {
                if (ReflectionHelpers.<Boolean>getField(span, "isMotion") == motion) {
                    spans.add(ReflectionHelpers.getField(span, "begin") + "-" + ReflectionHelpers.getField(span, "end"));
                }
            }
        }
        return spans;
    }

    /** The ruler's length for this time: two hours a screen width. */
    private static int px(View ruler, long ms) {
        // Two hours (7200 s) span one screen width. At a width of 480 px, three hours is 10800 ×
        // 480 / 7200 = 720 px, rounded to the nearest pixel.
        return Math.round(ms / 1000f * ruler.getResources().getDisplayMetrics().widthPixels / 7200f);
    }

    /** A finger drags the ruler right by dx px (back in time), rests and lifts (no fling); the display draws. */
    private void drag(View ruler, int dx) {
        long t = SystemClock.uptimeMillis();
        // The drag starts a quarter of the width in from the left, at mid height.
        int x = ruler.getWidth() / 4;
        int y = ruler.getHeight() / 2;
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 20 ms apart, each add a tenth of dx with integer division. A dx of 725 goes
        // 72, 145, and so on up to 725.
        for (int i = 1; i <= 10; i++) {
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        // Holding at the end until 1000 ms and lifting 100 ms later leaves no speed for a fling.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x + dx, y, 0));
        host.draw();
        host.advance(200);
    }

    /** The time the app chose to play, in ms. */
    private static long chosen() {
        try {
            // The play time is parsed in the default time zone with the pattern yyyy-MM-dd
            // HH:mm:ss, and a parse failure fails the test.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(EPApplication.getInstance().getPlayHisTime()).getTime();
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }


}
