package glnk.utils;

/**
 * Base64 as the SDK servers use it: encoded without line breaks.
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        // NO_WRAP leaves out line breaks, which the servers expect.
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        // DEFAULT decoding accepts the wrapped and the unwrapped form alike.
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
