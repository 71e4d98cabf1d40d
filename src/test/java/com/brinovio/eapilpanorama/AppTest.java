package com.brinovio.eapilpanorama;

import android.content.Intent;
import android.widget.EditText;

import com.brinovio.camera.FakeCamera;
import com.brinovio.camera.ShadowDataChannel;
import com.brinovio.camera.ShadowGlnkService;
import com.brinovio.camera.ShadowJNIDataAdapter;
import com.brinovio.camera.ShadowSimplePlayer;
import com.brinovio.eapilpanorama.ui.EPLoginActivity;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;
import com.brinovio.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.URI;

/**
 * Runs the app under the host with the replacement servers on loopback, at the port of ep.base.url,
 * and the fake cameras of the seed behind the camera SDK's natives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.ShadowHostInstrumentation.class, ShadowDataChannel.class, ShadowJNIDataAdapter.class,
        ShadowGlnkService.class, ShadowSimplePlayer.class})
public abstract class AppTest {
    protected ReplacementServer server;
    protected AppHost host;

    @Before
    public void startHost() throws IOException {
        server = ReplacementServer.start(URI.create(System.getProperty("ep.base.url")).getPort());
        ReplacementServer.pointAppAt(server);
        FakeCamera.reset();
        // taps guarded against fast repeats (real time) must not be blocked by a tap of the test before
        ReflectionHelpers.setStaticField(EPNoFastClickUtils.class, "lastClickTime", 0L);
        host = new AppHost();
    }

    /** Logs in on the login screen as the user does, and runs until the app holds the login. */
    protected void logIn(String name, String password) {
        host.start(new Intent(RuntimeEnvironment.getApplication(), EPLoginActivity.class).putExtra("login", "user"));
        ((EditText) host.top().findViewById(R.id.ep_edit_username)).setText(name);
        ((EditText) host.top().findViewById(R.id.ep_edit_password)).setText(password);
        host.click(R.id.ep_btn_login);
        host.runUntil(() -> host.top() == null, 10000);
        if (!EPUtilsClass.isLogin()) {
            throw new AssertionError("login failed for " + name);
        }
    }

    @After
    public void stopHost() throws IOException {
        host.close();
        server.stop();
        FakeCamera.stop();
    }
}
