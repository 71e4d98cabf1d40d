/*
 * Runs the legacy push demo screen against an embedded MQTT broker that is started before each
 * test and stopped after it. The broker's address reaches the app through a system property, and
 * an interceptor records every topic a client subscribes to. The tests press the demo's buttons
 * and check the server's registered device list, the alarm broadcast that follows a published MQTT
 * message, and the alarm-files answer the demo logs.
 */
package com.sydefen.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.brinovio.eapilpanorama.AppTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sydefen.LTJNYJBase64_RC4;
import com.sydefen.net.HttpUtil;
import com.sydefen.service.AlarmMessage;
import com.sydefen.service.PushServices;
import com.sydefen.testing.R;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The legacy push SDK's demo screen: its buttons start and stop the MQTT push, which shows alarms,
 * register the phone's devices for alarms and ask the files of alarms.
 */
public class TestActivityTest extends AppTest {
    /** The phone and app the demo registers as, also the topic its alarms come on. */
    private static final String PHONE = "com.syl.pano/9774d56d682e549c";
    /**
     * Created anew before each test and stopped after it, so no state is carried from one test to
     * the next.
     */
    private Server broker;
    /**
     * Filled from the broker's interceptor while the test polls it, hence a copy-on-write list.
     */
    private final List<String> subscribed = new CopyOnWriteArrayList<>();

    @Before
    public void startBroker() throws Exception {
        // The interceptor only records subscription topic filters; the other callbacks do nothing.
        broker = broker(Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "subscriptions";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage message) {
                subscribed.add(message.getTopicFilter());
            }
        }));
    }

    /** An MQTT broker on a free loopback port, named by ep.push.mqtt.url; also used by the launcher. */
    public static Server broker(List<InterceptHandler> handlers) throws IOException {
        int port;
        // Binding port 0 makes the system pick a free port, which is read and released for the
        // broker to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(port));
        // Persistence is off, so the broker keeps sessions only in memory.
        config.setProperty("persistence_enabled", "false");
        Server broker = new Server();
        broker.startServer(new MemoryConfig(config), handlers);
        System.setProperty("ep.push.mqtt.url", "127.0.0.1:" + port);
        // As on a phone: the device has an id, and the system keeps the last connectivity change.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // A sticky connectivity broadcast is kept, so a receiver registered later still gets it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return broker;
    }

    @After
    public void stopBroker() {
        broker.stopServer();
    }

    @Test
    public void startedPushShowsAPublishedAlarmUntilItIsStopped() throws Exception {
        host.start(TestActivity.class);
        host.click(R.id.button1);
        // A result of 0 in the toast marks the start as successful, and the server then lists one
        // registered device.
        assertEquals("设置结果：0", shownToast());
        assertEquals(Collections.singletonList("bl090c7ea8"), server.alarmGids(PHONE));
        // Alarms are published only after the demo subscribes, or the message would reach no
        // subscriber.
        host.runUntil(() -> subscribed.contains(PHONE), 10000);

        MqttClient alarmServer = new MqttClient("tcp://127.0.0.1:" + broker.getPort(), "alarm-server", new MemoryPersistence());
        alarmServer.connect();
        // Fields are separated by pipes, and the last holds the device name and alarm time in
        // brackets; the broadcast alarm must carry these back.
        alarmServer.publish(PHONE, "YOUR_COMPANY_ID|EPGID00001|C|1|E|0[Living room][0][motion][20261213124000]".getBytes(StandardCharsets.UTF_8), 0, false);
        alarmServer.disconnect();
        host.runUntil(() -> alarm() != null, 10000);
        assertEquals("EPGID00001", alarm().getGid());
        assertEquals("Living room", alarm().getDeviceName());
        assertEquals("20261213124000", alarm().getAlarmTime());
        host.run();
        assertTrue(shows("Living room"));

        // Stopping registers no devices, disconnects every client from the broker and stops the
        // push service.
        host.click(R.id.button2);
        assertEquals("设置结果：0", shownToast());
        assertEquals(Collections.emptyList(), server.alarmGids(PHONE));
        host.runUntil(() -> broker.listConnectedClients().isEmpty(), 10000);
        assertEquals(null, host.service(PushServices.class));
    }

    @Test
    public void openAndCloseDeviceChangeTheRegisteredDevices() {
        host.start(TestActivity.class);
        host.click(R.id.button1);
        assertEquals("设置结果：0", shownToast());
        host.click(R.id.button3);
        assertEquals("设置结果：0", shownToast());
        // Opening a device adds a second registered device; closing it removes the first one and
        // leaves the other.
        assertEquals(Arrays.asList("bl090c7ea8", "jaldezo014"), server.alarmGids(PHONE));
        host.click(R.id.button4);
        assertEquals("设置结果：0", shownToast());
        assertEquals(Collections.singletonList("jaldezo014"), server.alarmGids(PHONE));
    }

    @Test
    public void alarmFilesOfKnownAlarmsAndNoneOfUnknownOnes() {
        host.start(TestActivity.class);
        host.click(R.id.button5);
        host.runUntil(() -> answer() != null, 10000);
        // The demo's own request finds no files.
        assertEquals("返回：{\"re\":1,\"fileInfoList\":[]}", answer());

        // The demo's request, coded as the SDK codes it, for Living room's first alarm of today too.
        String day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        // The request is RC4-coded as the SDK codes it, and the answer is decoded the same way
        // before parsing.
        byte[] request = LTJNYJBase64_RC4.encodeWithRC4("{\"id\":1,\"alarmIdList\":[" + day + "0000,213268]}");
        JsonArray files = JsonParser.parseString(LTJNYJBase64_RC4.decodeWithRC4(HttpUtil.getInstance()
                .post(System.getProperty("ep.push.alarm.files.url"), request))).getAsJsonObject().getAsJsonArray("fileInfoList");
        assertEquals(1, files.size());
        // The one file returned is named after the camera, today's date and a time of day.
        assertEquals("EPGID00001_" + day + "081500.jpg", files.get(0).getAsJsonObject().get("file").getAsString());
    }

    /** The answer to the alarm-files request, as the demo logs it; null before it comes. */
    private static String answer() {
        // Returns the first NetRequest log line that begins with the answer prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NetRequest")) {
            if (item.msg.startsWith("返回：")) {
                return item.msg;
            }
        }
        return null;
    }

    /** The text of the demo's last toast, once shown; then forgets it. */
    private String shownToast() {
        host.runUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        String text = ShadowToast.getTextOfLatestToast();
        // Resetting the toast makes the next call wait for a new toast instead of returning this
        // one again.
        ShadowToast.reset();
        return text;
    }

    /** The demo screen's PushReceiver writes each alarm it gets to the log. */
    private static boolean shows(String text) {
        // Looks through log entries with an empty tag for one that ends with the text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("")) {
            if (item.msg.endsWith(text)) {
                return true;
            }
        }
        return false;
    }

    private AlarmMessage alarm() {
        // Returns the alarm carried by the first broadcast with the push action, or null while
        // none has been sent.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (PushServices.BD_ACTION_NAME.equals(intent.getAction())) {
                return (AlarmMessage) intent.getSerializableExtra("Push_Data");
            }
        }
        return null;
    }
}
