// Stand-in for the MP4 files the native recorder writes and the native player and Android's
// MediaMetadataRetriever read: a plain A/V file. Written by PlainAvFile.Writer, read by
// PlainAvFile.read. Big-endian, as DataOutputStream writes:
//   "EPAV"                                   magic
//   then records to the end of the file, each a tag byte and its body:
//   'M' UTF key, UTF value                   meta info (SimpleRecorder.addMetaInfo; "comment" is the template)
//   'V' long timestampMs, int size, bytes    a video frame as the camera sent it (FakeCamera.frame)
//   'A' long timestampMs, int size, bytes    audio as the camera sent it
// The duration is the last video timestamp less the first.
package com.brinovio.camera;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlainAvFile {
    private static final int MAGIC = 0x45504156;

    public final Map<String, String> meta = new HashMap<>();
    /** Video timestamps in ms from the first frame, and the frames. */
    public final List<Long> times = new ArrayList<>();
    public final List<byte[]> frames = new ArrayList<>();

    /** The file at path, or null when there is none or it is no plain A/V file. */
    public static PlainAvFile read(String path) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            if (in.readInt() != MAGIC) {
                return null;
            }
            PlainAvFile file = new PlainAvFile();
            long first = -1;
            while (true) {
                int tag;
                try {
                    tag = in.readByte();
                } catch (EOFException end) {
                    return file;
                }
                if (tag == 'M') {
                    file.meta.put(in.readUTF(), in.readUTF());
                    continue;
                }
                long time = in.readLong();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (tag == 'V') {
                    if (first < 0) {
                        first = time;
                    }
                    file.times.add(time - first);
                    file.frames.add(data);
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    public long duration() {
        return times.isEmpty() ? 0 : times.get(times.size() - 1);
    }

    /** Writes a plain A/V file record by record. */
    public static class Writer implements AutoCloseable {
        private final DataOutputStream out;

        public Writer(String path) throws IOException {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
            out.writeInt(MAGIC);
        }

        public void meta(String key, String value) throws IOException {
            out.writeByte('M');
            out.writeUTF(key);
            out.writeUTF(value);
        }

        public void video(long timestampMs, byte[] frame) throws IOException {
            out.writeByte('V');
            out.writeLong(timestampMs);
            out.writeInt(frame.length);
            out.write(frame);
        }

        @Override
        public void close() throws IOException {
            out.close();
        }
    }
}
