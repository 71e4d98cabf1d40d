/*
 * JNI declarations only: every call runs in the native library, which must already be loaded, or
 * the call throws UnsatisfiedLinkError. All the methods are static, so no instance is ever
 * created. The int[] arguments are Java arrays shared with the native side for pixels, rectangles
 * and output images.
 */
package com.zenratro.yuyan;

/**
 * Native fisheye correction used by YuYanOperate. The long values are native image handles; the
 * boxed Long and Float arguments are the caller's position, angle and table holders.
 */
public class ImageProc {

    public static native void getEffectiveRect(int[] pixels, int width, int height, int[] rect);

    public static native int getEffectiveImgSize(int[] rect, int[] roi);

    public static native long getEffectiveImg(int[] pixels, int width, int height, long effImg, int[] rect,
            int length, int[] roi);

    public static native int getPartCorImgWidth(int length);

    public static native int getPartCorImgHeight(int length, float y2xRatio);

    public static native int getPartCorImgWidth2(int length);

    public static native int getPartCorImgHeight2(int length, float y2xRatio);

    public static native int getAllCorWidth2(int length);

    public static native int getAllCorHeight2(int length);

    /**
     * Long and Float objects are immutable in Java, so anything passed back through these boxed
     * arguments must be written into the object itself; the caller has to keep and reuse the same
     * instances.
     */
    public static native void createTable2(long effImg, Long cosTable, Long sinTable);

    public static native void releaseMat(long effImg);

    public static native void allCorrection(long effImg, int width, int height, int[] dst, Long cosTable,
            Long sinTable);

    public static native void reversePartCorrection(long effImg, int[] dst, int y, Float angle, float y2xRatio);

    public static native void reversePartCorrection2(long effImg, int[] dst, int x, int y, int direction,
            float y2xRatio);

    /**
     * up, down, left and right return nothing. up2, down2, left2 and right2 return an int. Each
     * takes the current position as a plain value alongside a boxed holder.
     */
    public static native void up(Long y, int step, int length, int corHeight, int curY);

    public static native void down(Long y, int step, int curY);

    public static native void left(Float angle, float step, Float curAngle);

    public static native void right(Float angle, float step, Float curAngle);

    public static native int up2(Long y, int step, int length, int corHeight, int curY);

    public static native int down2(Long y, int step, int curY);

    public static native int left2(Long x, int step, int length, int corWidth, int curX);

    public static native int right2(Long x, int step, int curX);
}
