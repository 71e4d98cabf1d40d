/*
 * Opens the app as far as the main screen, confirms the version-check service is running, then
 * checks that no path in the replacement server's request log contains queryVersion.
 */
package com.brinovio.eapilpanorama.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.brinovio.eapilpanorama.AppTest;
import com.brinovio.eapilpanorama.ui.EPMainActivity;
import com.brinovio.eapilpanorama.ui.EPWelcomeActivity;

import org.junit.Test;

public class EPCheckAPPVersionServiceTest extends AppTest {

    @Test
    public void versionCheckAsksNothingInThisFlavour() throws InterruptedException {
        host.start(EPWelcomeActivity.class);
        host.advance(1500);
        host.top(EPMainActivity.class);
        assertNotNull(host.service(EPCheckAPPVersionService.class));

        host.advance(3000);
        // Unlike advance, this real-time pause gives requests sent off the test thread time to
        // reach the server before its log is read.
        Thread.sleep(500);
        for (String path : server.requestLog()) {
            assertFalse(path, path.contains("queryVersion"));
        }
    }
}
