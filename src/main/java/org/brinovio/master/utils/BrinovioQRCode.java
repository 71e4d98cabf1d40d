/*
 * Turns an SSID, a password and a token into a black-on-white QR bitmap. It joins them with
 * newlines and encodes them as UTF-8, so non-ASCII text survives.
 */
package org.brinovio.master.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class BrinovioQRCode {

    private static final int QR_SIZE_DP = 250;

    /**
     * A QR image of the Wi-Fi settings for a camera to scan: the SSID, the password and the
     * token, one per line. Null when the text cannot be encoded.
     */
    public static Bitmap generateQRCode(Context context, String ssid, String password, String token) {
        // 250 dp in pixels, for both sides: 500 px at density 2.
        int size = EPDensityUtil.dp2px(context, QR_SIZE_DP);
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(ssid + "\n" + password + "\n" + token, BarcodeFormat.QR_CODE,
                    size, size, hints);
        } catch (WriterException e) {
            // An encoding failure, such as text too long for a QR code, gives null instead of an
            // exception.
            return null;
        }
        // The bitmap takes its size from the matrix, not from the requested size.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order: pixel (x, y) lands at index y * width + x, matching the layout
                // createBitmap reads with a stride of width.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
