// Stand-in for the MP4 container work of the native recorder, the native player and Android's media
// retriever: writes a plain MP4 (ftyp, mdat, moov with one video track and a udta comment) and reads
// one back (boxes, duration, sample times, samples, comment). The samples are what the stand-in camera
// sends as video (FakeCamera.frame), not H.264. Times are in the track's timescale, ms as written.
package com.brinovio.camera;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class Mp4 {
    private static final int[] MATRIX = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};

    private Mp4() {
    }

    /** Writes the video samples (times in ms) with their size and codec (1 H.264, 2 H.265) and the comment. */
    static void write(String path, int codec, int width, int height, List<byte[]> samples, List<Long> times,
            String comment) throws IOException {
        int count = samples.size();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ByteBuffer sizes = ByteBuffer.allocate(12 + 4 * count).putInt(0).putInt(0).putInt(count);
        ByteBuffer deltas = ByteBuffer.allocate(8 + 8 * count).putInt(0).putInt(count);
        int duration = 0;
        int delta = 0;
        for (int i = 0; i < count; i++) {
            data.write(samples.get(i));
            sizes.putInt(samples.get(i).length);
            // the last sample lasts as long as the one before it
            delta = i + 1 < count ? (int) (times.get(i + 1) - times.get(i)) : delta;
            deltas.putInt(1).putInt(delta);
            duration += delta;
        }
        byte[] ftyp = box("ftyp", ascii("isom"), ints(512), ascii("isommp41"));
        byte[] mdat = box("mdat", data.toByteArray());
        ByteBuffer entry = ByteBuffer.allocate(78).putInt(0).putShort((short) 0).putShort((short) 1).put(new byte[16])
                .putShort((short) width).putShort((short) height).putInt(0x480000).putInt(0x480000).putInt(0)
                .putShort((short) 1).put(new byte[32]).putShort((short) 0x18).putShort((short) -1);
        byte[] stbl = box("stbl",
                box("stsd", ints(0, 1), box(codec == 2 ? "hvc1" : "avc1", entry.array())),
                box("stts", deltas.array()),
                box("stsc", ints(0, 1, 1, count, 1)),
                box("stsz", sizes.array()),
                box("stco", ints(0, 1, ftyp.length + 8)));
        byte[] minf = box("minf", box("vmhd", ints(1, 0, 0)),
                box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
        byte[] mdia = box("mdia", box("mdhd", ints(0, 0, 0, 1000, duration, 0x55c40000)),
                box("hdlr", ints(0, 0), ascii("vide"), ints(0, 0, 0), ascii("VideoHandler\0")), minf);
        byte[] tkhd = box("tkhd", ints(3, 0, 0, 1, 0, duration, 0, 0, 0, 0), ints(MATRIX), ints(width << 16, height << 16));
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, duration, 0x10000, 0x1000000, 0, 0), ints(MATRIX), ints(0, 0, 0, 0, 0, 0, 2));
        byte[] text = comment == null ? new byte[0] : comment.getBytes(StandardCharsets.UTF_8);
        byte[] udta = box("udta", box("\u00a9cmt", ByteBuffer.allocate(4).putShort((short) text.length).putShort((short) 0x55c4).array(), text));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(ftyp);
        file.write(mdat);
        file.write(box("moov", mvhd, box("trak", tkhd, mdia), udta));
        Files.write(Paths.get(path), file.toByteArray());
    }

    /** The payload of the box at this path of types (e.g. "moov", "mvhd"), or null. */
    public static ByteBuffer find(ByteBuffer in, String... path) {
        ByteBuffer level = in.slice();
        for (String type : path) {
            ByteBuffer found = null;
            while (level.remaining() >= 8 && found == null) {
                // A box size of 1 (a 64-bit size follows) or 0 (the box runs to the end of the
                // file) is taken as is here, though ISO base media files allow both.
                int size = level.getInt();
                byte[] name = new byte[4];
                level.get(name);
                ByteBuffer payload = level.slice();
                payload.limit(size - 8);
                level.position(level.position() + size - 8);
                if (type.equals(new String(name, StandardCharsets.ISO_8859_1))) {
                    found = payload;
                }
            }
            if (found == null) {
                return null;
            }
            level = found;
        }
        return level;
    }

    /** The file's duration in ms (mvhd). */
    static long duration(ByteBuffer file) {
        ByteBuffer mvhd = find(file, "moov", "mvhd");
        // Only the version 0 layout is read. In a version 1 mvhd, which ISO base media files
        // allow, the times are 64-bit and the timescale and duration sit at 20 and 24.
        return mvhd.getInt(16) * 1000L / mvhd.getInt(12);
    }

    /** The file at path if it is an MP4 (its first box is ftyp), else null. */
    static ByteBuffer read(String path) {
        try {
            ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path)));
            return file.remaining() >= 8 && file.getInt(4) == 0x66747970 ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Each video sample's start time (stts). */
    static List<Long> times(ByteBuffer file) {
        ByteBuffer stts = find(file, "moov", "trak", "mdia", "minf", "stbl", "stts");
        List<Long> times = new ArrayList<>();
        long time = 0;
        for (int entry = 0; entry < stts.getInt(4); entry++) {
            for (int i = 0; i < stts.getInt(8 + 8 * entry); i++) {
                times.add(time);
                time += stts.getInt(12 + 8 * entry);
            }
        }
        return times;
    }

    /** The video samples, in the one chunk the writer makes (stsz, stco). */
    static List<byte[]> samples(ByteBuffer file) {
        ByteBuffer stbl = find(file, "moov", "trak", "mdia", "minf", "stbl");
        ByteBuffer stsz = find(stbl, "stsz");
        ByteBuffer data = file.slice().position(find(stbl, "stco").getInt(8));
        List<byte[]> samples = new ArrayList<>();
        for (int i = 0; i < stsz.getInt(8); i++) {
            byte[] sample = new byte[stsz.getInt(4) != 0 ? stsz.getInt(4) : stsz.getInt(12 + 4 * i)];
            data.get(sample);
            samples.add(sample);
        }
        return samples;
    }

    /** The comment (udta ©cmt), or null. */
    static String comment(ByteBuffer file) {
        ByteBuffer cmt = find(file, "moov", "udta", "\u00a9cmt");
        if (cmt == null) {
            return null;
        }
        byte[] text = new byte[cmt.getShort(0)];
        cmt.position(4).get(text);
        return new String(text, StandardCharsets.UTF_8);
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = 8;
        for (byte[] part : parts) {
            size += part.length;
        }
        out.write(ints(size));
        out.write(type.getBytes(StandardCharsets.ISO_8859_1));
        for (byte[] part : parts) {
            out.write(part);
        }
        return out.toByteArray();
    }

    private static byte[] ints(int... values) {
        ByteBuffer out = ByteBuffer.allocate(4 * values.length);
        for (int value : values) {
            out.putInt(value);
        }
        return out.array();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
