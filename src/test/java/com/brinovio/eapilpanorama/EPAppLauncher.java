package com.brinovio.eapilpanorama;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinovio.eapilpanorama.ui.EPWelcomeActivity;
import com.sydefen.test.TestActivity;
import com.sydefen.test.TestActivityTest;

import io.moquette.broker.Server;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts the app as Android would: the replacement servers on loopback, EPApplication from the
 * manifest, then the activity of launch.activity (EPWelcomeActivity by default; for the legacy push
 * SDK's com.sydefen.test.TestActivity also an MQTT broker on loopback), and runs the clock
 * (launch.seconds, 10 by default). Each activity that comes up is printed with its visible texts and
 * drawn to target/screens/.
 * Run it with: mvn -q test -Dtest=EPAppLauncher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EPAppLauncher extends AppTest {
    /**
     * Numbers the screenshot files in the order activities were drawn. It counts only screens that
     * were actually saved, not every activity that came up.
     */
    private int shown;

    @Test
    public void launch() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        // asSubclass throws ClassCastException when launch.activity names a class that is not an
        // Activity. That happens before any broker or listener is set up.
        Class<? extends Activity> start = Class.forName(System.getProperty("launch.activity", EPWelcomeActivity.class.getName())).asSubclass(Activity.class);
        // The MQTT broker is started only for TestActivity and is given an empty list.
        Server broker = start == TestActivity.class ? TestActivityTest.broker(Collections.emptyList()) : null;
        // The listener is set before start, so the first activity is captured as well.
        host.setListener(activity -> show(activity, dir));
        host.start(start);
        // launch.seconds is in seconds, and the clock takes milliseconds: the default 10 gives
        // 10000. Long.getLong falls back to 10 when the property is absent or not a number.
        host.advance(Long.getLong("launch.seconds", 10) * 1000);
        if (broker != null) {
            broker.stopServer();
        }
    }

    private void show(Activity activity, File dir) {
        View root = activity.getWindow().getDecorView().getRootView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("[screen] " + activity.getClass().getSimpleName() + ": " + texts);
        // A view that has not been laid out has zero size, and createBitmap rejects a zero width
        // or height. Such screens are printed but not drawn.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The third drawn EPMainActivity becomes "03_EPMainActivity.png". Two-digit padding
            // keeps name order equal to arrival order up to 99 files.
            File file = new File(dir, String.format("%02d_%s.png", ++shown, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // This turns the checked IOException into a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Depth-first, parent before children. isShown is false when the view or any ancestor is not
     * visible, so a whole hidden subtree is skipped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out of the printed list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
