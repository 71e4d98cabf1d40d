// Stand-in for the P2P SDK's channel natives (glnk.client.DataChannel): each channel is one session
// with a FakeCamera. It authorises (permission 129 when the camera is asleep), and by the session kind
// that setMetaData names: live (mediatype 0 main or 1 sub, connect mode 2) sends the stream format
// and every 100 ms a video frame and 100 ms of audio; control (3, 0) answers the transparent-data
// commands and the firmware TLVs. A camera that is offline or unknown disconnects at once (code -1),
// a live session as soon as its camera goes offline. Events go to the
// channel's JNIDataAdapter on the main looper: numbered ones through postEventFromNative, the rest
// as calls of its callback methods. While FakeCamera.connectAfter says no, a new session waits to connect.
// SD card: a search (2, 0) reports record version 1 and answers searchRemoteFile2 with the camera's
// recordings in the range; playback (2, 2) streams as live from the time remoteFileRequest2 names,
// and a seek (remoteFileCtrlRequest2 7) is acknowledged.
package com.brinovio.camera;

import glnk.client.DataChannel;
import glnk.client.JNIDataAdapter;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(DataChannel.class)
public class ShadowDataChannel {
    private static final int H264 = 875967048;
    private static final int G711A = 0x7A19;
    /** 100 ms of A-law silence. */
    static final byte[] SILENCE = new byte[800];
    private static final Map<Long, ShadowDataChannel> channels = new ConcurrentHashMap<>();
    private static long lastContext;

    static {
        Arrays.fill(SILENCE, (byte) 0xD5);
    }

    @RealObject
    private DataChannel real;
    private WeakReference<?> adapter;
    private FakeCamera camera;
    private int mediaType;
    private int connectMode;
    private boolean sub;
    private boolean streaming;
    private int index;

    private final Runnable pump = new Runnable() {
        @Override
        public void run() {
            if (streaming && adapter.get() != null) {
                if (!camera.online) {
                    // the camera dropped off: the stream stops and the SDK reports the lost session
                    streaming = false;
                    event(3, -1, 0, null);
                    return;
                }
                if (sub || camera.mainFrames) {
                    byte[] frame = camera.frame(sub ? FakeCamera.SUB_SIZE : camera.mainSize(), index);
                    call("onVideoData", ClassParameter.from(byte[].class, frame), ClassParameter.from(int.class, index),
                            ClassParameter.from(int.class, index * 100), ClassParameter.from(boolean.class, index % 10 == 0));
                    call("onAudioData", ClassParameter.from(byte[].class, SILENCE), ClassParameter.from(int.class, index * 100));
                }
                index++;
                FakeCamera.clock().postDelayed(this, 100);
            }
        }
    };

    /** Links a JNIDataAdapter to the channel whose context it was given. */
    static void attach(long context, Object adapter) {
        ShadowDataChannel channel = channels.get(context);
        if (channel != null) {
            channel.adapter = (WeakReference<?>) adapter;
        }
    }

    @Implementation
    protected void native_setup(Object self, long service) {
        long context;
        synchronized (channels) {
            context = ++lastContext;
        }
        ReflectionHelpers.setField(real, "mNativeContext", context);
        channels.put(context, this);
    }

    @Implementation
    protected int native_setMetaData(byte[] gid, byte[] user, byte[] password, int channel, int mediaType, int connectMode) {
        camera = FakeCamera.get(new String(gid, StandardCharsets.UTF_8));
        this.mediaType = mediaType;
        this.connectMode = connectMode;
        sub = mediaType == 1;
        return 0;
    }

    @Implementation
    protected int native_start() {
        final BooleanSupplier ready = FakeCamera.connectAfter;
        if (ready != null && !ready.getAsBoolean()) {
            Thread wait = new Thread(() -> {
                while (!ready.getAsBoolean()) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                FakeCamera.clock().post(this::connect);
            }, "camera-connect");
            wait.setDaemon(true);
            wait.start();
            return 0;
        }
        connect();
        return 0;
    }

    private void connect() {
        event(1, 0, 0, null);
        if (camera == null || !camera.online) {
            event(3, -1, 0, null);
            return;
        }
        String ip = camera.status.get("localIP").getAsString();
        event(2, 2, 0, ip);
        boolean asleep = camera.asleep();
        event(5, 1, asleep ? 129 : 0, null);
        if (connectMode == 2 && mediaType < 2 && !asleep) {
            int[] size = sub ? FakeCamera.SUB_SIZE : camera.mainSize();
            byte[] format = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN).putInt(2).putInt(H264).putInt(10)
                    .putInt(size[0]).putInt(size[1]).putInt(10).putInt(G711A).putInt(1).putInt(8000).putInt(16).array();
            later("onAVStreamFormat", ClassParameter.from(byte[].class, format));
            streaming = true;
            FakeCamera.clock().post(pump);
        }
    }

    @Implementation
    protected void native_stop() {
        streaming = false;
    }

    @Implementation
    protected void native_release() {
        streaming = false;
        channels.remove(ReflectionHelpers.<Long>getField(real, "mNativeContext"));
    }

    @Implementation
    protected int native_sendManuData(byte[] data) {
        String reply = camera.command(new String(data, StandardCharsets.UTF_8));
        if (reply != null) {
            later("onIOCtrlByManu", ClassParameter.from(byte[].class, reply.getBytes(StandardCharsets.UTF_8)));
        }
        return 0;
    }

    @Implementation
    protected int native_sendTalkCmd(int command) {
        if (command == 1) {
            later("onTalkingResp", ClassParameter.from(int.class, 1), ClassParameter.from(int.class, G711A),
                    ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 8000), ClassParameter.from(int.class, 16));
        }
        return 0;
    }

    @Implementation
    protected int native_sendAudioData(int timeMs, byte[] data) {
        camera.heardAudio += data.length;
        return 0;
    }

    /** 7 switches the live session to the main stream, 6 to the sub stream; the reply is the new stream's format. */
    @Implementation
    protected int native_switchStream(int channel, int type) {
        sub = type == 6;
        int[] size = sub ? FakeCamera.SUB_SIZE : camera.mainSize();
        byte[] reply = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putShort((short) channel)
                .putShort((short) 0).putInt(H264).putInt(sub ? 256 : 1024).putShort((short) size[0])
                .putShort((short) size[1]).put((byte) 10).put((byte) 24).put((byte) 10).put((byte) 0).array();
        later("onSwitchStreamResp", ClassParameter.from(byte[].class, reply));
        return 0;
    }

    /**
     * TLVs on the control session: firmware (0x1D5 asks the version, 0x4C4 starts the upgrade, 0x4CA
     * stops it) and files of the card (0x152).
     */
    @Implementation
    protected int native_sendData2(int type, byte[] data) {
        if (type == 0x1D5) {
            later("onIOCtrl", ClassParameter.from(int.class, 0x1D6), ClassParameter.from(byte[].class, camera.version()));
        } else if (type == 0x4C4) {
            camera.upgradePercent = 0;
            FakeCamera.clock().postDelayed(upgrade, 1000);
        } else if (type == 0x4CA) {
            FakeCamera.clock().removeCallbacks(upgrade);
            later("onIOCtrl", ClassParameter.from(int.class, 0x4CB),
                    ClassParameter.from(byte[].class, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(1).array()));
        } else if (type == 0x152) {
            downloadRecord(data);
        }
        return 0;
    }

    /** Record version 1: the app searches with searchRemoteFile2. */
    @Implementation
    protected int native_getPlayBackVerRsp() {
        event(60, 1, 0, null);
        return 0;
    }

    /** The search's result (42: result, count), then each recording found as onRemoteFileSearchItem2. */
    @Implementation
    protected int native_searchRemoteFile2(long channelMask, int recordType, int startYear, int startMonth, int startDay,
            int startHour, int startMinute, int startSecond, int endYear, int endMonth, int endDay, int endHour,
            int endMinute, int endSecond) {
        if (camera.searchAnswered) {
            List<long[]> found = camera.recordings(time(startYear, startMonth, startDay, startHour, startMinute, startSecond),
                    time(endYear, endMonth, endDay, endHour, endMinute, endSecond));
            event(42, 0, found.size(), null);
            for (long[] recording : found) {
                later("onRemoteFileSearchItem2", item(recording));
            }
        }
        return 0;
    }

    /** Each second the upgrade moves on and the camera reports {status, total, done} (0x4C5); refused, a total of 0. */
    private final Runnable upgrade = new Runnable() {
        @Override
        public void run() {
            boolean refused = camera.refused.contains("upgrade");
            if (!refused) {
                camera.upgradeStep();
            }
            if (channels.containsValue(ShadowDataChannel.this)) {
                call("onIOCtrl", ClassParameter.from(int.class, 0x4C5), ClassParameter.from(byte[].class, ByteBuffer.allocate(12)
                        .order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(refused ? 0 : 100).putInt(camera.upgradePercent).array()));
            }
            if (!refused && camera.upgradePercent < 100) {
                FakeCamera.clock().postDelayed(this, 1000);
            }
        }
    };

    /** Plays the SD card from this time: the stream format, then frames as live. */
    @Implementation
    protected int native_remoteFileRequest2(int year, int month, int day, int hour, int minute, int second) {
        camera.playedFrom = time(year, month, day, hour, minute, second);
        int[] size = camera.mainSize();
        byte[] format = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN).putInt(2).putInt(H264).putInt(10)
                .putInt(size[0]).putInt(size[1]).putInt(10).putInt(G711A).putInt(1).putInt(8000).putInt(16).array();
        later("onAVStreamFormat", ClassParameter.from(byte[].class, format));
        if (!streaming) {
            streaming = true;
            FakeCamera.clock().post(pump);
        }
        return 0;
    }

    /** Seek (7) to date (y << 16 | M << 8 | d) and time (h << 16 | m << 8 | s): acknowledged with 53 (0, 7). */
    @Implementation
    protected int native_remoteFileCtrlRequest2(int command, int value, int date, int time) {
        if (command == 7) {
            camera.playedFrom = time(date >> 16, date >> 8 & 0xFF, date & 0xFF, time >> 16, time >> 8 & 0xFF, time & 0xFF);
            event(53, 0, 7, null);
        }
        return 0;
    }

    /** How many channels of this session kind the app holds open (set up, not released) with the camera. */
    public static int sessions(FakeCamera camera, int mediaType, int connectMode) {
        int open = 0;
        for (ShadowDataChannel channel : channels.values()) {
            if (channel.camera == camera && channel.mediaType == mediaType && channel.connectMode == connectMode) {
                open++;
            }
        }
        return open;
    }

    /** A local date and time (month from 1) in ms. */
    private static long time(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    /** The arguments of onRemoteFileSearchItem2: type, then start and end as y, M (from 1), d, h, m, s, ms. */
    private static ClassParameter<?>[] item(long[] recording) {
        ClassParameter<?>[] args = new ClassParameter<?>[15];
        args[0] = ClassParameter.from(int.class, (int) recording[0]);
        for (int i = 0; i < 2; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(recording[1 + i]);
            int[] fields = {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
                    calendar.get(Calendar.MILLISECOND)};
            for (int j = 0; j < fields.length; j++) {
                args[1 + 7 * i + j] = ClassParameter.from(int.class, fields[j]);
            }
        }
        return args;
    }

    /**
     * TLV 0x152 on a control session asks for a file of the camera's card ({int, name[260], 0,
     * command 1 download or 2 stop, ...}). For a download the camera answers 0x153 {result, length}
     * (result 0: no such file), then the file in 0x1C8 chunks and 0x1D7 at its end.
     */
    private void downloadRecord(byte[] request) {
        if (request[265] != 1) {
            return;
        }
        int end = 4;
        while (end < 264 && request[end] != 0) {
            end++;
        }
        byte[] file = camera.file(new String(request, 4, end - 4, StandardCharsets.UTF_8));
        later("onIOCtrl", ClassParameter.from(int.class, 0x153), ClassParameter.from(byte[].class, ByteBuffer.allocate(8)
                .order(ByteOrder.LITTLE_ENDIAN).putInt(file == null ? 0 : 1).putInt(file == null ? 0 : file.length).array()));
        if (file != null) {
            for (int from = 0; from < file.length; from += 1024) {
                later("onIOCtrl", ClassParameter.from(int.class, 0x1C8),
                        ClassParameter.from(byte[].class, Arrays.copyOfRange(file, from, Math.min(file.length, from + 1024))));
            }
            later("onIOCtrl", ClassParameter.from(int.class, 0x1D7), ClassParameter.from(byte[].class, new byte[0]));
        }
    }

    /** A numbered event through the adapter's postEventFromNative. */
    private void event(int what, int arg1, int arg2, Object obj) {
        ReflectionHelpers.callStaticMethod(JNIDataAdapter.class, "postEventFromNative",
                ClassParameter.from(Object.class, adapter), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, obj));
    }

    /** A call of the adapter's callback method, posted on the main looper. */
    private void later(final String method, final ClassParameter<?>... args) {
        FakeCamera.clock().post(new Runnable() {
            @Override
            public void run() {
                call(method, args);
            }
        });
    }

    private void call(String method, ClassParameter<?>... args) {
        Object target = adapter.get();
        if (target != null) {
            ReflectionHelpers.callInstanceMethod(target, method, args);
        }
    }
}
