package com.brinovio.eapilpanorama;

import com.brinovio.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.URI;

/** Runs the app under the host with the replacement servers on loopback, at the port of ep.base.url. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.ShadowHostInstrumentation.class)
public abstract class AppTest {
    protected ReplacementServer server;
    protected AppHost host;

    @Before
    public void startHost() throws IOException {
        server = ReplacementServer.start(URI.create(System.getProperty("ep.base.url")).getPort());
        ReplacementServer.pointAppAt(server);
        host = new AppHost();
    }

    @After
    public void stopHost() {
        host.close();
        server.stop();
    }
}
