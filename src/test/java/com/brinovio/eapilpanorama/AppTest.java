package com.brinovio.eapilpanorama;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.brinovio.alarmpush.BrinovioAlarmPushTools;
import com.brinovio.camera.FakeCamera;
import com.brinovio.camera.ShadowDataChannel;
import com.brinovio.camera.ShadowGlnkService;
import com.brinovio.camera.ShadowJNIDataAdapter;
import com.brinovio.camera.ShadowMediaRetriever;
import com.brinovio.camera.ShadowSimplePlayer;
import com.brinovio.camera.ShadowSimpleRecorder;
import com.brinovio.eapilpanorama.core.EPApplication;
import com.brinovio.eapilpanorama.core.SmartLinkManager;
import com.brinovio.eapilpanorama.extendview.EPVideoImageManager;
import com.brinovio.eapilpanorama.ui.EPChooseDeviceActivity;
import com.brinovio.eapilpanorama.ui.EPLoginActivity;
import com.brinovio.eapilpanorama.ui.EPMainActivity;
import com.brinovio.eapilpanorama.ui.EPRemotePlayActivity;
import com.brinovio.eapilpanorama.ui.EPWelcomeActivity;
import com.brinovio.eapilpanorama.utility.BrinovioLocalMeidaUtils;
import com.brinovio.eapilpanorama.utility.EPUtilsClass;
import com.brinovio.eapilpanorama.utility.dialog.EPDeviceLoadingDialog;
import com.brinovio.eapilpanorama.utility.utils.EPNoFastClickUtils;
import com.brinovio.server.ReplacementServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.gsdk.task.RemoteSearchTask;

import cn.jpush.android.api.JPushInterface;

import org.brinovio.master.BrinovioDb;
import org.brinovio.master.BrinovioUtilsClass;
import org.brinovio.master.core.EPActivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the app under the host with the replacement servers on loopback, at the port of ep.base.url,
 * and the fake cameras of the seed behind the camera SDK's natives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.ShadowHostInstrumentation.class, ShadowDataChannel.class, ShadowJNIDataAdapter.class,
        ShadowGlnkService.class, ShadowSimplePlayer.class, ShadowSimpleRecorder.class, ShadowMediaRetriever.class})
public abstract class AppTest {
    protected ReplacementServer server;
    protected AppHost host;
    /** HTTP requests the app has queued and not yet had answered. */
    private final AtomicInteger pending = new AtomicInteger();

    @Before
    public void startHost() throws IOException, ReflectiveOperationException {
        // The port comes from ep.base.url so the app's configured base URL reaches the loopback
        // server.
        server = ReplacementServer.start(URI.create(System.getProperty("ep.base.url")).getPort());
        ReplacementServer.pointAppAt(server);
        // The cloud's pushes reach the app through the JPush stand-in, on the main thread as JPush delivers.
        Handler main = new Handler(Looper.getMainLooper());
        server.setPushSink((alias, message) -> main.post(() -> JPushInterface.deliverMessage(alias, message)));
        FakeCamera.reset();
        // Robolectric keeps one class loader for many tests: the app's static caches start as declared.
        forget(EPUtilsClass.class, "temp_token", "userToken", "vertify_token", "db");
        forget(BrinovioDb.class, "instance");
        forget(BrinovioLocalMeidaUtils.class, "_instance");
        forget(SmartLinkManager.class, "mSmartLinkManager");
        forget(RemoteSearchTask.class, "singleton");
        forget(EPVideoImageManager.class, "_instance");
        // Primitive fields cannot take null, so they get zero values of their own type instead of
        // going through forget.
        ReflectionHelpers.setStaticField(EPUtilsClass.class, "lastCurrentTimeStamp", 0);
        ReflectionHelpers.setStaticField(EPUtilsClass.class, "lastPlayIndex", 0L);
        ReflectionHelpers.setStaticField(EPUtilsClass.class, "isPlaySame", false);
        forget(BrinovioAlarmPushTools.class, "_instance");
        // The SDK's HTTP helper hands each reply to the oldest waiting callback: none is left from a test before.
        forget(com.jaldezo.gsdk.net.NetRequest.class, "singleton");
        forget(com.jaldezo.gsdk.net.HttpUtil.class, "httpUtil");
        ReflectionHelpers.setStaticField(BrinovioAlarmPushTools.class, "hasPushImei", false);
        // Counts from queueing to finish, so awaitReplies also waits for the reply handlers of
        // requests still in flight.
        EPApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                pending.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                pending.decrementAndGet();
            }
        });
        // Created last, after every static has been reset.
        host = new AppHost();
    }

    private static void forget(Class<?> cls, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            // Static fields: the receiver is null.
            field.set(null, null);
        }
    }

    /** Runs until every request the app has sent is answered and its reply handled. */
    protected void awaitReplies() {
        host.runUntil(() -> pending.get() == 0, 10000);
    }

    /** The cameras' sessions connect only once the app's requests are answered, as on a slower network. */
    protected void connectAfterReplies() {
        // FakeCamera checks this condition before a session connects.
        FakeCamera.connectAfter = () -> pending.get() == 0;
    }

    /** From the app's start: the devices tab opens the device list of the user, logged in first. */
    protected EPChooseDeviceActivity openList(String user, String password) {
        pause();
        logIn(user, password);
        host.start(EPWelcomeActivity.class);
        host.advance(1500);
        tap(R.id.epl_chose_dev_list);
        return host.top(EPChooseDeviceActivity.class);
    }

    /** Logs in as alice, opens the camera at position of her list from the main screen and runs until its first frame. */
    protected EPRemotePlayActivity watch(int position) {
        logIn("13800000001", "alice1234");
        host.start(EPMainActivity.class);
        tap(R.id.epl_chose_dev_list);
        ListView rows = host.top(EPChooseDeviceActivity.class).findViewById(R.id.ep_list_choose_device);
        host.runUntil(() -> rows.getAdapter().getCount() > 2, 10000);
        // performItemClick does not go through tap, so the pause is taken by hand.
        pause();
        rows.performItemClick(null, position, 0);
        host.run();
        EPRemotePlayActivity live = host.top(EPRemotePlayActivity.class);
        host.advance(200);
        host.runUntil(() -> !loading(), 5000);
        return live;
    }

    /** Logs in on the login screen as the user does, and runs until the app holds the login. */
    protected void logIn(String name, String password) {
        host.start(new Intent(RuntimeEnvironment.getApplication(), EPLoginActivity.class).putExtra("login", "user"));
        type(R.id.ep_edit_username, name);
        type(R.id.ep_edit_password, password);
        tap(R.id.ep_btn_login);
        // The login screen leaves the stack empty once done; only then is the login state checked.
        host.runUntil(() -> host.top() == null, 10000);
        if (!EPUtilsClass.isLogin()) {
            throw new AssertionError("login failed for " + name);
        }
    }

    /**
     * The user's pause between taps. The app drops a tap within 600 ms of the last one by real time
     * (EPNoFastClickUtils, not on Robolectric's clock): the pause puts that last tap long past.
     */
    protected void pause() {
        ReflectionHelpers.setStaticField(EPNoFastClickUtils.class, "lastClickTime", 0L);
    }

    /** Clicks a view of the top activity after the user's pause. */
    protected void tap(int id) {
        pause();
        host.click(id);
    }

    /** Types text into a field of the top activity. */
    protected void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    /** Once the app's requests are answered: the text of the last toast (ShowToast's own view), then forgets it. */
    protected String toast() {
        // Waiting first makes a toast shown by a reply handler the latest one.
        awaitReplies();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            throw new AssertionError("no toast on " + host.top());
        }
        // Reset so the next call sees only newer toasts.
        ShadowToast.reset();
        return ((TextView) toast.getView().findViewById(R.id.ep_tv_toast)).getText().toString();
    }

    /** What the replacement server answers a login from a phone with this JPush alias. */
    protected JsonObject login(String name, String password, String phone) {
        try {
            JsonObject body = new JsonObject();
            body.addProperty("logname", name);
            body.addProperty("password", BrinovioUtilsClass.getMD5(password));
            body.addProperty("uniqueidf", phone);
            HttpURLConnection connection = post("/user/loginV2", null, body.toString());
            return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    /** The user logs in on another phone and, unless path is null, sends one request from it. */
    protected void fromAnotherPhone(String user, String password, String path, String body) throws Exception {
        // A uniqueidf other than the app's makes the server see a second phone.
        String token = login(user, password, "another-phone").get("token").getAsString();
        if (path != null) {
            long now = System.currentTimeMillis() / 1000;
            // The session is "phone:seconds:MD5(token:seconds)" with the same seconds twice, then
            // Base64 in the Authorization header.
            String session = "another-phone:" + now + ":" + BrinovioUtilsClass.getMD5(token + ":" + now);
            // getResponseCode sends the request and waits for the answer; the body is not read.
            post(path, Base64.getEncoder().encodeToString(session.getBytes(StandardCharsets.UTF_8)), body).getResponseCode();
        }
    }

    /** A request to the replacement server as another client sends it. */
    protected HttpURLConnection post(String path, String authorization, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        // setDoOutput turns the connection's default GET into POST.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    /** The text of a TextView of the top activity. */
    protected String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /** The text of a TextView of the latest dialog. */
    protected static String dialogText(int id) {
        // The latest dialog may already be dismissed; its views are still read.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Whether the app's loading dialog is showing. */
    protected static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof EPDeviceLoadingDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The texts of the dialogs showing. */
    protected static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also lists dismissed dialogs, so only those still showing count.
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @After
    public void stopHost() throws IOException {
        // Host first, so activities are finished through their lifecycles before the app's own
        // stack is emptied.
        host.close();
        // Activities the app's stack still names (EPMainActivity adds itself on pause) are gone.
        EPActivityManager.getActivityManager().popAllActivity();
        server.stop();
        FakeCamera.stop();
    }
}
