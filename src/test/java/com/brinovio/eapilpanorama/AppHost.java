/*
 * Plays Android's part for Robolectric tests. It keeps a stack of ActivityController objects,
 * launches the activities and services the app asks for, and runs lifecycle callbacks in the
 * system's order. It also delivers results and binds services. Public calls act and then call run,
 * which alternates idling the main looper with step until a round changes nothing. The nested
 * shadow routes bindService and unbindService back to the host through the static current field.
 */
package com.brinovio.eapilpanorama;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part that Android does on a device: it creates the activities and services the
 * app starts or binds, runs their lifecycles, hands results back and runs the main looper and the
 * clock. The app's own code opens every screen after the first.
 */
public class AppHost {

    /** Told of each activity that comes to the front. */
    public interface Listener {
        /**
         * Called after the main looper has idled, so work the activity posted while resuming has
         * already run.
         */
        void onShown(Activity activity);
    }

    /**
     * The latest host. Robolectric creates the shadow itself, so this field is how the shadow
     * finds the host; the constructor sets it and close clears it.
     */
    private static AppHost current;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ordered bottom to top: the last controller holds the resumed activity, and those below are
     * stopped.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Who started an activity for a result, and with which request code. */
    private final Map<Activity, Object[]> resultTargets = new HashMap<>();
    /**
     * One instance per service class, keyed by class for start, bind and stop.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Classes started with startService. When the last client unbinds, only services not in this
     * list are destroyed.
     */
    private final List<Class<?>> startedServices = new ArrayList<>();
    /**
     * One binder per class, from a single onBind call, shared by every connection until the last
     * one unbinds.
     */
    private final Map<Class<?>, IBinder> binders = new HashMap<>();
    /**
     * Each live connection and the class it is bound to; a class that still appears as a value has
     * clients.
     */
    private final Map<ServiceConnection, Class<?>> connections = new HashMap<>();
    private Listener listener;

    public AppHost() {
        current = this;
        // Used by touch, as a phone is: lists then keep their scroll position when rows change.
        new Instrumentation().setInTouchMode(true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts the activity as the launcher would and runs until the app settles. */
    public Activity start(Intent intent) {
        // Request code -1, because the first activity has no caller to return a result to.
        launch(intent, -1);
        run();
        return top();
    }

    public Activity start(Class<? extends Activity> cls) {
        return start(new Intent(app, cls));
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> cls) {
        Activity top = top();
        if (!cls.isInstance(top)) {
            throw new AssertionError("expected " + cls.getSimpleName() + " on top, found "
                    + (top == null ? "none" : top.getClass().getSimpleName()));
        }
        return (T) top;
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : stack) {
            list.add(controller.get());
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        return controller == null ? null : (T) controller.get();
    }

    /** Clicks the view of the top activity and runs until the app settles. */
    public void click(int id) {
        View view = top().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + id + " in " + top().getClass().getSimpleName());
        }
        // performClick runs the view's listener synchronously; run then handles the activities,
        // services and posted work it caused.
        view.performClick();
        run();
    }

    /** Draws the top activity's window as the display does for a frame: views paint and scroll (computeScroll). */
    public Bitmap draw() {
        View root = top().getWindow().getDecorView();
        // Sized from the decor view's current layout, so the window must already have been laid
        // out.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(frame));
        return frame;
    }

    /** Presses the back key on the top activity. */
    public void back() {
        // Calls onBackPressed directly. If that finishes the activity, the next step removes it
        // and resumes the one below.
        top().onBackPressed();
        run();
    }

    /** Runs the main looper and the host's work until nothing is left at the current time. */
    public void run() {
        // Each round idles the looper and does one step, and the method returns on the first round
        // with no change. The limit of 1000 rounds stops an app that keeps starting or stopping
        // things forever.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!step()) {
                return;
            }
        }
        throw new AssertionError("the app does not settle");
    }

    /** Moves the clock on by ms, running what falls due on the way. */
    public void advance(long ms) {
        long step = 100;
        // Moves the clock at most 100 ms at a time and settles after each slice, so work triggered
        // by one timer is handled before the next one falls due. For example, 250 ms runs slices
        // of 100, 100 and 50; 0 or less does nothing.
        for (long done = 0; done < ms; done += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, ms - done)));
            run();
        }
    }

    /** Runs, letting real time pass for background threads and servers, until the condition holds. */
    public void runUntil(BooleanSupplier condition, long timeoutMs) {
        // A wall-clock deadline rather than Robolectric's clock, because the awaited work runs on
        // real threads.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            run();
            // Checked before the deadline, so a condition that holds on the last pass still
            // succeeds.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on " + top());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Finishes every activity and stops every service, as the system would on leaving. */
    public void close() {
        // Goes from the top down, in reverse launch order. Only the top is resumed, so only it
        // needs a pause; the others were stopped when they were covered.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (i == stack.size() - 1) {
                controller.pause();
            }
            controller.stop().destroy();
        }
        stack.clear();
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
        shadowOf(Looper.getMainLooper()).idle();
        current = null;
    }

    /** One round of the host's work; true when something happened. */
    private boolean step() {
        ShadowApplication shadowApp = shadowOf(app);
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        // Each launch pushes a new top, and the loop then asks that activity for its own starts,
        // so a chain of starts is launched in one pass.
        while (top() != null && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            launch(started.intent, started.requestCode);
            changed = true;
        }
        Intent intent;
        // Drains the application's queue every round. An intent here is launched only when no
        // activity is on the stack; otherwise it is dropped.
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            if (top() == null) {
                launch(intent, -1);
                changed = true;
            }
        }
        Intent service;
        while ((service = shadowApp.getNextStartedService()) != null) {
            Class<?> cls = componentClass(service);
            if (cls != null && Service.class.isAssignableFrom(cls)) {
                // The service is created on its first start and reused afterwards; startId is 1
                // every time.
                serviceFor(cls, service).startCommand(0, 1);
                startedServices.add(cls);
                changed = true;
            }
        }
        while ((service = shadowApp.getNextStoppedService()) != null) {
            // Not forced: a stopService call leaves the service running while a connection still
            // binds it.
            changed |= stopService(componentClass(service), false);
        }
        // Iterates over a copy because stopService removes entries from services.
        for (Class<?> cls : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(cls).get()).isStoppedBySelf()) {
                changed |= stopService(cls, true);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            // Works from the top down, so an activity above is removed before the one below is
            // considered for resuming. The size check keeps i valid as the stack shrinks.
            if (i < stack.size() && stack.get(i).get().isFinishing()) {
                finishAt(i);
                changed = true;
            }
        }
        return changed;
    }

    private void launch(Intent intent, int requestCode) {
        Class<?> cls = componentClass(intent);
        // Only explicit intents for activity classes in the app's class loader are launched;
        // anything else is logged and skipped.
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            System.out.println("[host] not an activity of the app: " + intent);
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                // Takes the topmost instance of the class. For example, with a stack of A, B, C
                // and an intent for B, B and C are finished, step removes them and delivers their
                // results, and a fresh B is then pushed onto A.
                if (stack.get(i).get().getClass() == cls) {
                    for (int j = stack.size() - 1; j >= i; j--) {
                        stack.get(j).get().finish();
                    }
                    step();
                    break;
                }
            }
        }
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) cls, marshalled(intent));
        Activity previous = top();
        if (previous != null) {
            // Follows Android's order: the old top pauses, the new activity is set up, then the
            // old top stops.
            stack.get(stack.size() - 1).pause();
        }
        stack.add(controller);
        if (previous != null && requestCode >= 0) {
            // Keyed by the new activity instance. A result is delivered only when there was a
            // caller and the request code was 0 or more.
            resultTargets.put(controller.get(), new Object[] {previous, requestCode});
        }
        controller.setup();
        if (previous != null) {
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get() == previous) {
                    c.stop();
                }
            }
        }
        shown(controller.get());
    }

    private void finishAt(int index) {
        ActivityController<? extends Activity> controller = stack.get(index);
        Activity finished = controller.get();
        boolean wasTop = index == stack.size() - 1;
        // Only the top is resumed; lower activities were stopped when they were covered.
        if (wasTop) {
            controller.pause();
        }
        stack.remove(index);
        Object[] target = resultTargets.remove(finished);
        if (target != null) {
            ShadowActivity shadow = shadowOf(finished);
            // Reaches the caller's onActivityResult with the finished activity's result code and a
            // parcel copy of its result intent, before the caller is restarted.
            shadowOf((Activity) target[0]).callOnActivityResult((Integer) target[1], shadow.getResultCode(),
                    marshalled(shadow.getResultIntent()));
        }
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> next = stack.get(stack.size() - 1);
            // An activity below that is itself finishing is not resumed; the top-down scan in step
            // removes it next.
            if (!next.get().isFinishing()) {
                next.restart().start().resume().visible();
                shown(next.get());
            }
        }
        // The finished activity stops and is destroyed only after the one beneath is visible, as
        // on a device.
        controller.stop().destroy();
    }

    /** A copy of the intent as Android hands it to another activity: its extras go through a parcel. */
    private static Intent marshalled(Intent intent) {
        // Null stays null, for a finish that set no result data.
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private void shown(Activity activity) {
        if (listener != null) {
            // Lets work the activity posted during setup or resume run before the listener looks
            // at it.
            shadowOf(Looper.getMainLooper()).idle();
            listener.onShown(activity);
        }
    }

    private ServiceController<? extends Service> serviceFor(Class<?> cls, Intent intent) {
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            @SuppressWarnings("unchecked")
            ServiceController<? extends Service> created =
                    Robolectric.buildService((Class<? extends Service>) cls, intent).create();
            controller = created;
            services.put(cls, controller);
        }
        return controller.withIntent(intent);
    }

    private IBinder bind(Intent intent, ServiceConnection connection) {
        Class<?> cls = componentClass(intent);
        ServiceController<? extends Service> controller = serviceFor(cls, intent);
        IBinder binder = binders.get(cls);
        if (binder == null) {
            // onBind runs only when the class has no binder yet; later connections get the same
            // binder.
            binder = controller.get().onBind(intent);
            binders.put(cls, binder);
        }
        connections.put(connection, cls);
        return binder;
    }

    private void unbind(ServiceConnection connection) {
        Class<?> cls = connections.remove(connection);
        // Unknown connections, and classes that other connections still bind, are left alone.
        if (cls == null || connections.containsValue(cls)) {
            return;
        }
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller != null) {
            controller.get().onUnbind(controller.getIntent());
            binders.remove(cls);
            // A service that was also started stays alive after its last client leaves, until
            // something stops it or it stops itself.
            if (!startedServices.contains(cls)) {
                stopService(cls, true);
            }
        }
    }

    private boolean stopService(Class<?> cls, boolean force) {
        ServiceController<? extends Service> controller = services.get(cls);
        // An unforced stop gives way to bound clients. Returns true only when a service was
        // destroyed.
        if (controller == null || (!force && connections.containsValue(cls))) {
            return false;
        }
        services.remove(cls);
        binders.remove(cls);
        startedServices.remove(cls);
        controller.destroy();
        return true;
    }

    private Class<?> componentClass(Intent intent) {
        ComponentName component = intent.getComponent();
        // Implicit intents have no component and give null, as do names the app's class loader
        // cannot load.
        if (component == null) {
            return null;
        }
        try {
            // initialize false loads the class without running its static initializers.
            return Class.forName(component.getClassName(), false, app.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Lets bindService reach the host, which creates the service and binds it as Android does. */
    @Implements(Instrumentation.class)
    public static class ShadowHostInstrumentation extends ShadowInstrumentation {
        /**
         * getServiceConnectionDataWrapper receives only the intent, so the connection from the
         * latest bindService is kept here for it.
         */
        private ServiceConnection binding;

        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            binding = connection;
            return super.bindService(intent, connection, flags);
        }

        @Override
        protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
            // Intents naming a loadable class are bound through the host while a host is live;
            // everything else gets Robolectric's default.
            if (current != null && current.componentClass(intent) != null) {
                return new ServiceConnectionDataWrapper(intent.getComponent(), current.bind(intent, binding));
            }
            return super.getServiceConnectionDataWrapper(intent);
        }

        @Override
        protected void unbindService(ServiceConnection connection) {
            // Robolectric's own bookkeeping runs first, then the host drops the connection and
            // possibly the service.
            super.unbindService(connection);
            if (current != null) {
                current.unbind(connection);
            }
        }
    }
}
