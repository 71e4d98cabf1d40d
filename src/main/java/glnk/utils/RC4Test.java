/*
 * Runs RC4 over the whole buffer with state built fresh on each call, so one key always yields the
 * same keystream from its first byte.
 */
package glnk.utils;

/**
 * RC4 stream cipher; the same call encrypts and decrypts.
 */
public class RC4Test {

    public static byte[] RC4(byte[] data, String key) {
        // The key needs at least one byte: an empty key makes i % k.length below divide by zero.
        byte[] k = key.getBytes();
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }
}
